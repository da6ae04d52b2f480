/*
 * Shows a list of downloads and switches between a loading spinner, a no-items message, a tappable
 * error message and one shared ListView. DownloadsManager callbacks drive it. onLoading empties
 * both adapters and hides every outcome view except the spinner, then onGotDownloads shows a flat
 * item list for a single category or a category list for several. The adapters and the item popup
 * are created on first use and reused. Tapping the error message asks the DownloadsViewListener to
 * reload, and item clicks open a DownloadItemPopup.
 */
package com.beldetro.android.caa.ui.shared.downloads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.downloads.DownloadsCategory;
import com.beldetro.android.caa.downloads.DownloadsItem;
import com.beldetro.android.caa.downloads.DownloadsManager;
import com.beldetro.android.caa.downloads.DownloadsResponse;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.downloads.popup.DownloadItemPopup;

import java.util.List;
import java.util.Locale;

/**
 * The main downloads view.  If the ui only has a single category then load the list of
 * items directly, otherwise load the list of categories.
 */
public class DownloadsView extends RelativeLayout implements DownloadsManager.DownloadsListener, DownloadsItemView.DownloadsItemClickListener {

    /**
     * One list serves both modes. Its adapter is swapped between categoriesAdapter and
     * categoryAdapter depending on how many categories arrive.
     */
    private ListView itemsList;
    private View loadingView;
    private TextView noitemsView;
    private TextView errorView;
    private DownloadsCategoriesAdapter categoriesAdapter;
    private DownloadsCategoryAdapter categoryAdapter;
    private View titlePanel;
    private TextView txtTitle;
    private TextView txtTitleCount;
    /**
     * Optional; while it is null, tapping the error view does nothing.
     */
    private DownloadsViewListener listener;
    private DownloadItemPopup popup;
    /**
     * Checked by loadCategory so the title panel is only revealed when allowed; it defaults to
     * shown.
     */
    private boolean mShowTitlePanel = true;

    public DownloadsView(Context context) {
        super(context);
        init();
    }

    public DownloadsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Delegates to the three-argument constructor with style 0, so init runs exactly once on every
     * construction path.
     */
    public DownloadsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the downloads layout into this RelativeLayout itself and caches its children. It
     * must run before any callback, since every other method uses these fields.
     */
    private void init() {
        View.inflate(getContext(), R.layout.downloads, this);
        titlePanel = findViewById(R.id.downloads_title_panel);
        txtTitle = (TextView) findViewById(R.id.downloads_title);
        txtTitleCount = (TextView) findViewById(R.id.downloads_title_count);
        itemsList = (ListView)findViewById(R.id.downloads_downloadslist);
        loadingView = findViewById(R.id.loading_spinner);
        noitemsView = (TextView) findViewById(R.id.downloads_noitems);
        errorView = (TextView) findViewById(R.id.downloads_error);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onReloadDownloads();
                }
            }
        });

        // Skipped in layout-editor previews, where isInEditMode is true, so the custom typefaces
        // are only applied on a real device.
        if(!isInEditMode()) {
            TypefaceUtil.setRobotoMedium(txtTitle);
            TypefaceUtil.setRobotoMedium(txtTitleCount);
            TypefaceUtil.setRobotoMedium(noitemsView);
            TypefaceUtil.setRobotoMedium(errorView);
        }
    }

    public void setDownloadsViewListener(DownloadsViewListener listener){
        this.listener = listener;
    }

    /**
     * Passing false hides the panel at once. Passing true does not show it; it only lets the next
     * loadCategory make it visible.
     */
    public void setShowTitlePanel(boolean showTitlePanel) {
        mShowTitlePanel = showTitlePanel;
        if (!showTitlePanel) {
            titlePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Resets to a loading state. Emptying whichever adapters exist blanks the list, and hiding the
     * empty and error views stops an earlier outcome from showing next to the spinner.
     */
    public void onLoading() {
        if(categoriesAdapter != null) {
            categoriesAdapter.clear();
        }
        if(categoryAdapter != null) {
            categoryAdapter.clear();
        }
        titlePanel.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        noitemsView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onGotDownloads(DownloadsResponse downloadsResponse) {
        // A null or empty category list counts as no downloads. Exactly one category is shown as
        // its items directly: a response with one category of 4 items gives 4 rows and a "(4)"
        // count. Two or more categories go through the categories adapter.
        if(downloadsResponse.getCategories() == null || downloadsResponse.getCategories().size() == 0) {
            onNoDownloads();
        } else if(downloadsResponse.getCategories().size() == 1) {
            loadCategory(downloadsResponse.getCategories().get(0));
        } else {
            loadCategories(downloadsResponse.getCategories());
        }
        // The spinner is hidden after every branch.
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The adapter is built with this view as its last argument. Calling setAdapter on each load is
     * what switches the list back to category mode after a single-category load.
     */
    private void loadCategories(List<DownloadsCategory> downloadsCategories) {
        if(categoriesAdapter == null) {
            categoriesAdapter = new DownloadsCategoriesAdapter(getContext(), false, 2, this);
        }
        itemsList.setAdapter(categoriesAdapter);
        categoriesAdapter.setDownloadCategories(downloadsCategories);
    }

    private void loadCategory(DownloadsCategory category) {
        if(categoryAdapter == null) {
            categoryAdapter = new DownloadsCategoryAdapter(getContext(), 2, this);
        }
        itemsList.setAdapter(categoryAdapter);
        // The title is the category type's plural string upper-cased in the device locale, with
        // the item count in brackets beside it.
        txtTitle.setText(getResources().getString(category.getType().getPluralTextResId()).toUpperCase(Locale.getDefault()));
        txtTitleCount.setText("(" + category.getDownloads().size() + ")");
        // After setShowTitlePanel(false), the panel stays hidden, as onLoading left it.
        if (mShowTitlePanel) {
            titlePanel.setVisibility(View.VISIBLE);
        }
        categoryAdapter.setDownloadItems(category.getDownloads());
    }

    @Override
    public void onNoDownloads() {
        // This is also reached from onGotDownloads for an empty response, so it hides the spinner
        // itself for when the manager calls it directly.
        noitemsView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Both failure callbacks show the same error view, and tapping it requests a reload through
     * the listener.
     */
    @Override
    public void onGetDownloadsNoInternetConnectionError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGetDownloadsError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDownsloadItemClicked(DownloadsItem item) {
        showPopup(item);
    }

    /**
     * One popup is created lazily and reused; setDownloadsItem refills it before each show.
     */
    private void showPopup(DownloadsItem item) {
        if(popup == null) {
            popup = new DownloadItemPopup(getContext());
        }
        popup.setDownloadsItem(item);
        popup.show();
    }

    /**
     * Implemented by the host to fetch downloads again when the user taps the error message.
     */
    public interface DownloadsViewListener{
        void onReloadDownloads();
    }
}
