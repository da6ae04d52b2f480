/*
 * Lists every related link as a tappable row in a vertical, padded, white container built in code.
 * onCreateView creates the container. onViewCreated then sets the title, reads the parcelable
 * links list from the fragment arguments under the key RelatedLinksActivity uses, and fills the
 * container. Each row opens its URL in WebViewActivity with redirection permitted and sends a
 * link-click event carrying the link's slugified title, its URL and the total link count.
 */
package com.beldetro.android.caa.ui.programme.show.relatedlinks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.entity.json.AbstractLink;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.ui.shared.masterdetail.modules.ModuleUtils;
import com.beldetro.android.caa.utils.collections.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import misc.Utils;

import tracking.easytracker.beldetro.EasyTracker;

public class RelatedLinksFragment extends ZeeFragmentBase {

    private LinearLayout itemViewsContainer;

    /**
     * Holds the total number of links received rather than the rows added; it becomes the num
     * tracking value for every click.
     */
    private int itemCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        itemViewsContainer = new LinearLayout(getActivity());
        itemViewsContainer.setOrientation(LinearLayout.VERTICAL);

        // Dimensions are truncated to whole pixels; margin is applied left and right, padding top
        // and bottom.
        int padding = (int) getActivity().getResources().getDimension(R.dimen.padding);
        int margin = (int) getActivity().getResources().getDimension(R.dimen.margin);
        itemViewsContainer.setPadding(margin, padding, margin, padding);
        itemViewsContainer.setBackgroundColor(getResources().getColor(R.color.white));
        return itemViewsContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.programme_info_related_links_summary_title);

        Bundle args = getArguments();
        // With no arguments the container stays empty, but the title has already been set.
        if (args != null) {
            ArrayList<AbstractLink> links = args.getParcelableArrayList(RelatedLinksActivity.INTENT_EXTRA_LINKS);
            show(links);
        }
    }

    private void show(List<AbstractLink> links) {
        // fill the view
        itemViewsContainer.removeAllViews();

        // create link views and attach them
        View itemView;
        AbstractLink link;
        // Expects a non-null list; the container is cleared first, so calling this again replaces
        // the rows instead of appending.
        itemCount = links.size();
        for (int i = 0; i < itemCount; i++) {
            link = links.get(i);
            itemView = createFeaturedLink(link);
            if (itemView != null) {
                itemViewsContainer.addView(itemView);

                // add list divider
                if (i < itemCount - 1) {
                    // Dividers go only between rows: 3 links give rows 0, 1 and 2 with dividers
                    // after 0 and 1.
                    itemView = ModuleUtils.getInsetHorizontalDivider(getActivity());
                    itemViewsContainer.addView(itemView);
                }
            }
        }
    }

    private View createFeaturedLink(final AbstractLink link) {
        TextView linkView = (TextView) View.inflate(getActivity(), R.layout.programme_info_related_links_item, null);
        linkView.setText(link.getTitle());
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (link != null) {
                    new WebViewActivity.IntentBuilder(getActivity(), link.getUrl()).setRedirectionPermitted(true).startActivity();
                    // The event is sent after the web screen is started, with num set to the full
                    // link count, for example 4 for any of four links.
                    mEasyTracker.trackEvent(EasyTracker.GaEvent.LINK_ONCLICK, getGaMap(link.getTitle(), link.getUrl(), itemCount));
                }
            }
        });
        TypefaceUtil.setRobotoMedium(linkView);
        return linkView;
    }

    /**
     * Builds the link-click payload: typ is always relatedLink, ttl is the slugified title, url is
     * the raw URL and num is the count passed in.
     */
    private Map<String, Object> getGaMap(String title, String url, int itemCount) {
        Map<String, Object> gaParams = Maps.newHashMap();
        gaParams.put("typ", "relatedLink");
        gaParams.put("ttl", Utils.slugifyText(title));
        gaParams.put("url", url);
        gaParams.put("num", itemCount);
        return gaParams;
    }
}
