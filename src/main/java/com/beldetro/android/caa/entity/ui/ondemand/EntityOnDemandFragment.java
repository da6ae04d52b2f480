/*
 * Shows an entity's on-demand services as a list built from OnDemandFeedNode items passed in the
 * arguments. Tapping a row first sends a feature-click analytics event carrying the feed id and
 * the node's tracking token. It then opens the node's URL with an ACTION_VIEW intent.
 */
package com.beldetro.android.caa.entity.ui.ondemand;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.feed.json.node.OnDemandFeedNode;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;

import java.util.List;

import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.GaType;
import tracking.easytracker.beldetro.event.FeatureClickEvent;

public class EntityOnDemandFragment extends ZeeFragmentBase {

    private String mFeedId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setSubtitle(R.string.on_demand);

        ListView listView = (ListView) inflater.inflate(R.layout.entity_ondemand_fragment, container, false);
        // The listener uses mFeedId, which is assigned further down. Clicks can only arrive once
        // the view is shown, and by then mFeedId holds the argument value.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnDemandFeedNode onDemandFeedNode = (OnDemandFeedNode) parent.getItemAtPosition(position);
                if (onDemandFeedNode != null) {
                    FeatureClickEvent event = new FeatureClickEvent(GaType.ON_DEMAND, GaLocation.FEED, null);
                    event.setId(mFeedId);
                    event.setToken(onDemandFeedNode.getGaToken());
                    mEasyTracker.trackEvent(event);

                    // The platform hands the parsed URL to whichever app resolves ACTION_VIEW for
                    // it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(onDemandFeedNode.getOnDemandUrl()));
                    getActivity().startActivity(intent);
                }
            }
        });

        Bundle args = getArguments();
        if (args != null) {
            List<OnDemandFeedNode> onDemandNodes = args.getParcelableArrayList(EntityOnDemandActivity.EXTRAS_ONDEMAND_NODES);
            // With a missing or empty node list, no adapter is set and the list shows no rows.
            if (onDemandNodes != null && onDemandNodes.size() > 0) {
                listView.setAdapter(new OnDemandAdapter(onDemandNodes));
            }
            mFeedId = args.getString(EntityOnDemandActivity.EXTRAS_FEED_ID);
        }
        return listView;
    }
}
