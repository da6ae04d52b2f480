/*
 * Shows a programme-info section with up to three related links and, when there are more, a header
 * label that opens RelatedLinksActivity with the full list. refresh keeps the whole list and its
 * size. attachLinkView then adds each row up to the cap, a divider where another row follows, and
 * updates the header and visibility. Tapping a row with a non-empty URL opens WebViewActivity and
 * tracks a click event whose count is the full list size, not the number of rows shown.
 */
package com.beldetro.android.caa.ui.programme.show.relatedlinks;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.entity.json.AbstractLink;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;
import com.beldetro.android.caa.ui.programme.show.ProgrammeInfoSection;
import com.beldetro.android.caa.ui.programme.show.ProgrammeInfoSectionHeader;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.utils.collections.Maps;

import java.util.ArrayList;
import java.util.Map;

import misc.Utils;

import tracking.easytracker.beldetro.EasyTracker;

public class RelatedLinksSummaryView extends ProgrammeInfoSection implements View.OnClickListener {

    private static final int MAX_LINKS_TO_SHOW = 3;

    private LinearLayout itemViewsContainer;
    /**
     * Size of the whole list; the divider rule, the more-label check and the tracking payload all
     * read it.
     */
    private int mLinksSize;
    /**
     * The list is kept whole so the header click can pass every link, including those beyond the
     * cap, to the full-list screen.
     */
    private ArrayList<AbstractLink> mLinks;

    public RelatedLinksSummaryView(Context context) {
        super(context);
        init();
    }

    public RelatedLinksSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RelatedLinksSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.programme_info_related_links, this);
        mHeader = (ProgrammeInfoSectionHeader) findViewById(R.id.programme_info_related_links_header);
        itemViewsContainer = (LinearLayout) findViewById(R.id.programme_info_related_links_wrapper);
    }

    public void refresh(ArrayList<AbstractLink> links) {
        // A null or empty list changes nothing: the old rows, header state and visibility stay as
        // they were.
        if (links != null && !links.isEmpty()) {
            mLinks = links;

            mLinksSize = links.size();
            itemViewsContainer.removeAllViews();
            AbstractLink link;
            // For example, 5 links attach indexes 0 to 2, and 2 links attach 0 and 1.
            for (int i = 0; i < mLinksSize && i < MAX_LINKS_TO_SHOW; i++) {
                link = links.get(i);
                attachLinkView(i, link);
            }
        }
    }

    private void attachLinkView(int index, AbstractLink link) {
        View view = createFeaturedLink(link);
        if (view != null) {
            // add the link view
            itemViewsContainer.addView(view);

            // add list divider
            if (mLinksSize > 1 && index < mLinksSize - 1 && index < MAX_LINKS_TO_SHOW - 1) {
                // With 5 links, dividers follow indexes 0 and 1 but not 2, the last row shown;
                // with 2 links only index 0 gets one.
                view = createListDivider();
                itemViewsContainer.addView(view);
            }
        }

        // show view all link?
        boolean showViewAllLinks = mLinksSize > MAX_LINKS_TO_SHOW;
        // This runs once per attached row, but the result depends only on mLinksSize, so repeating
        // it gives the same state; for example, 4 links show the label.
        mHeader.showMoreLabel(showViewAllLinks);
        if (showViewAllLinks) {
            mHeader.setOnClickListener(this);
        }

        setVisibility(View.VISIBLE);
    }

    private View createFeaturedLink(final AbstractLink link) {
        TextView linkView = (TextView) View.inflate(getContext(), R.layout.programme_info_related_links_item, null);
        linkView.setText(link.getTitle());
        linkView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A link with a null or empty URL ignores taps and sends no tracking event.
                if (!TextUtils.isEmpty(link.getUrl())) {
                    new WebViewActivity.IntentBuilder(getContext(), link.getUrl())
                            .setRedirectionPermitted(true)
                            .startActivity();

                    BeldetroApplication.get(EasyTracker.class).trackEvent(EasyTracker.GaEvent.LINK_ONCLICK,
                            getGaMap(link.getTitle(), link.getUrl(), mLinksSize));
                }
            }
        });
        TypefaceUtil.setRobotoMedium(linkView);
        return linkView;
    }

    @Override
    public void onClick(View v) {
        // Reached only through the header, which gets this listener only when more links exist
        // than are shown; the full stored list is passed on.
        RelatedLinksActivity.startActivity(getContext(), mLinks);
    }

    /**
     * The payload has the same shape as the fragment's; num receives mLinksSize, for example 5
     * even though only 3 rows are visible.
     */
    public Map<String, Object> getGaMap(String title, String url, int itemCount) {
        Map<String, Object> gaParams = Maps.newHashMap();
        gaParams.put("typ", "relatedLink");
        gaParams.put("ttl", Utils.slugifyText(title));
        gaParams.put("url", url);
        gaParams.put("num", itemCount);
        return gaParams;
    }
}
