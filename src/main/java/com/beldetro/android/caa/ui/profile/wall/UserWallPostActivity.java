/*
 * Post screen targeting another user's wall, whose User arrives as the user parcelable extra.
 * Without it the activity finishes right after base setup; otherwise the user is added to the text
 * field's autocomplete and its id builds the post URL.
 */
package com.beldetro.android.caa.ui.profile.wall;

import android.content.Intent;
import android.os.Bundle;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.user.connector.user.User;
import com.beldetro.android.caa.utils.Logger;

public class UserWallPostActivity extends WallPostActivity {

    private static final String TAG = UserWallPostActivity.class.getSimpleName();

    public static final String EXTRA_USER = "user";

    private User mUser;

    @Override
    protected String getDestinationName() {
        // Returns an empty label when no user was passed.
        return (mUser != null) ? getString(R.string.post_activity_to_user_wall, mUser.getName()) : "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // parse intent
        Intent intent = getIntent();
        if (intent != null) {
            // Read before super.onCreate so mUser is already set while the base setup runs.
            mUser = intent.getParcelableExtra(EXTRA_USER);
        }

        super.onCreate(savedInstanceState);

        // finish() only schedules closing, so the method returns at once.
        if (mUser == null) {
            Logger.e(TAG, "User not given so activity finished");
            finish();
            return;
        }

        // add thread user to auto complete
        mText.addUserToAutoComplete(mUser);
    }

    @Override
    protected String getPostEndpointUrl() {
        // Needs mUser to be set; without a user the activity has already finished in onCreate.
        return mWallUrls.getUserWallUrl(mUser.getId());
    }

    @Override
    protected String getCrosspostEndpointUrl() {
        // No cross-post URL is given for another user's wall.
        return null;
    }

    @Override
    protected String getGaSocialCommentAction() {
        return "user_to_user";
    }

    @Override
    protected String getGaSocialCommentContentID() {
        return ""; // this is blank for user to user
    }

}
