/*
 * Post screen targeting the viewer's own wall: it supplies WallPostActivity with the destination
 * label, the own-wall post URL, a share URL for cross-posting and the analytics action user_feed.
 */
package com.beldetro.android.caa.ui.profile.wall;

import com.beldetro.android.caa.R;

public class MyWallPostActivity extends WallPostActivity {

    @Override
    protected String getDestinationName() {
        return getString(R.string.post_activity_to_your_wall);
    }

    @Override
    protected String getPostEndpointUrl() {
        return mWallUrls.getMyWallUrl();
    }

    @Override
    protected String getCrosspostEndpointUrl() {
        return mWallUrls.getShareUrl();
    }

    @Override
    protected String getGaSocialCommentAction() {
        return "user_feed";
    }

    @Override
    protected String getGaSocialCommentContentID() {
        return ""; // this is blank for mywall
    }

}
