/*
 * Shows a programme-info section with at most two download items from a DownloadsManager, plus a
 * header "more" label that opens the full list. refresh(DownloadsManager) stores the manager and
 * registers this view as a listener. onGotDownloads then rebuilds the container with
 * DownloadsSummaryItemView rows separated by dividers and makes the section visible. The header
 * click opens a DownloadsPopup that reuses the same manager, so refresh must have run before that
 * click. The no-downloads and error callbacks leave the view as it is.
 */
package com.beldetro.android.caa.ui.programme.show.downloads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.downloads.DownloadsItem;
import com.beldetro.android.caa.downloads.DownloadsManager;
import com.beldetro.android.caa.downloads.DownloadsResponse;
import com.beldetro.android.caa.ui.programme.show.ProgrammeInfoSection;
import com.beldetro.android.caa.ui.programme.show.ProgrammeInfoSectionHeader;
import com.beldetro.android.caa.ui.shared.downloads.DownloadsItemView;
import com.beldetro.android.caa.ui.shared.downloads.popup.DownloadItemPopup;

import java.util.List;

public class DownloadsSummaryView extends ProgrammeInfoSection implements DownloadsItemView.DownloadsItemClickListener,
        DownloadsManager.DownloadsListener, View.OnClickListener {

    /**
     * Number of rows shown in the summary; any more items than this turn on the header's more
     * label.
     */
    private static final int MAX_DOWNLOADS_TO_SHOW = 2;

    private DownloadsPopup downloadsPopup;
    private DownloadItemPopup itemPopup;
    private LinearLayout itemViewsContainer;
    private DownloadsManager downloadsManager;

    public DownloadsSummaryView(Context context) {
        super(context);
        init();
    }

    public DownloadsSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadsSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.programme_info_downloads_summary, this);
        mHeader = (ProgrammeInfoSectionHeader) findViewById(R.id.programme_info_downloads_header);
        itemViewsContainer = (LinearLayout) findViewById(R.id.downloads_summary_items);
    }

    public void refresh(DownloadsManager downloadsManager) {
        this.downloadsManager = downloadsManager;
        downloadsManager.addListener(this);
    }

    @Override
    public void onGotDownloads(DownloadsResponse downloadsResponse) {
        // A missing or empty summary returns without touching the container, header or visibility,
        // so whatever was shown before stays.
        if (downloadsResponse != null && downloadsResponse.getSummary() != null && !downloadsResponse.getSummary().isEmpty()) {
            List<DownloadsItem> downloadItems = downloadsResponse.getSummary();
            itemViewsContainer.removeAllViews();

            View itemView;
            DownloadsSummaryItemView summaryItemView;
            int len = downloadItems.size();
            // The loop stops at the smaller of the list size and the cap: 5 items give rows 0 and
            // 1, and 1 item gives only row 0.
            for (int i = 0; i < len && i < MAX_DOWNLOADS_TO_SHOW; i++) {
                summaryItemView = new DownloadsSummaryItemView(getContext());
                summaryItemView.setDownloadsItem(downloadItems.get(i));
                itemViewsContainer.addView(summaryItemView);

                // add list divider
                if (len > 1 && i < len - 1 && i < MAX_DOWNLOADS_TO_SHOW - 1) {
                    // A divider follows a row only when another row will be added after it: with 5
                    // items one divider sits between rows 0 and 1, and with 1 item there is none.
                    itemView = createListDivider();
                    itemViewsContainer.addView(itemView);
                }
            }

            // show view all link?
            boolean showVisitWebsiteLabel = len > MAX_DOWNLOADS_TO_SHOW;
            // The label appears only when items were left out, for example 3 items against a cap
            // of 2, and the header listener is attached only in that case.
            mHeader.showMoreLabel(showVisitWebsiteLabel);
            if (showVisitWebsiteLabel) {
                mHeader.setOnClickListener(this);
            }

            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNoDownloads() {

    }

    @Override
    public void onGetDownloadsNoInternetConnectionError() {

    }

    @Override
    public void onGetDownloadsError() {

    }

    /**
     * Every click shares one lazily created item popup, which is given the clicked item each time.
     */
    @Override
    public void onDownsloadItemClicked(DownloadsItem item) {
        if (itemPopup == null) {
            itemPopup = new DownloadItemPopup(getContext());
        }
        itemPopup.setDownloadsItem(item);
        itemPopup.show();
    }

    /**
     * The popup is built once and shown again with the current manager on each call, which
     * registers it as a listener again.
     */
    private void showDownloadsPopup() {
        if (downloadsPopup == null) {
            downloadsPopup = new DownloadsPopup(getContext());
        }
        downloadsPopup.show(downloadsManager);
    }

    @Override
    public void onClick(View v) {
        showDownloadsPopup();
    }

}
