/*
 * Shows EntityOnDemandFragment inside a container activity and passes the activity's extras on as
 * the fragment's arguments, so the fragment can read the node list and the feed id stored under
 * the two keys declared here.
 */
package com.beldetro.android.caa.entity.ui.ondemand;

import com.beldetro.android.caa.ui.shared.ContainerActivity;

public class EntityOnDemandActivity extends ContainerActivity<EntityOnDemandFragment> {

    public static final String EXTRAS_ONDEMAND_NODES = "ondemand_nodes";
    public static final String EXTRAS_FEED_ID = "feedId";

    @Override
    protected boolean propagateActivityBundleToFragment() {
        return true;
    }

    @Override
    protected Class<EntityOnDemandFragment> getFragmentClass() {
        return EntityOnDemandFragment.class;
    }

}
