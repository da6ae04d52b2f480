/*
 * Hosts one profile screen per launch. It reads the user id and name extras and asks
 * currentUserManager whether the id is the current user's. It then puts either MyProfileFragment
 * or UserProfileFragment into profile_container, with the id as its argument. For another user it
 * also posts a UserProfileEvent on the bus. The static startActivity helpers launch only for a
 * non-empty id and only once LoginChecker reports connections; getLaunchIntent builds the intent
 * whose extras onCreate reads back.
 */
package com.beldetro.android.caa.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.events.profile.UserProfileEvent;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.utils.LoginChecker;

import misc.FragmentUtils;

import tracking.easytracker.beldetro.GaLocation;

public class ProfileActivity extends ZeeActivityBase {
    /**
     * These extra keys link getLaunchIntent to the reads in onCreate, so renaming one side breaks
     * the other.
     */
    public static final String INTENT_EXTRA_USER_ID = "userId";
    public static final String INTENT_EXTRA_NAME = "name";
    public static final String INTENT_EXTRA_FOLLOW_USER = "followUser";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_container);

        Intent intent = getIntent();
        String userId = intent.getStringExtra(INTENT_EXTRA_USER_ID);

        // This single result picks both whether the event is posted and which fragment class is
        // shown.
        boolean isMe = currentUserManager.isMe(userId);

        if (!isMe) {
            // This runs on every onCreate, so a recreated activity posts the event again.
            mBus.post(new UserProfileEvent(userId, GaLocation.FRIENDS_PROFILE));
        }

        String name = intent.getStringExtra(INTENT_EXTRA_NAME);
        // A null or empty name leaves the activity's default title in place.
        if (!TextUtils.isEmpty(name)) {
            setTitle(name);
        }

        Bundle args = ProfileFragment.createArgsBundle(userId);
        final String fragmentClassName;
        if (isMe) {
            fragmentClassName = MyProfileFragment.class.getName();
        } else {
            fragmentClassName = UserProfileFragment.class.getName();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment f = FragmentUtils.maybeInstantiateFragment(this, fragmentManager, fragmentClassName, args);
        // The fragment class name also serves as the transaction tag.
        FragmentUtils.replaceFragment(fragmentManager, R.id.profile_container, f, fragmentClassName);

        setActionBarColor(getResources().getColor(R.color.bmy_coral), false);
    }

    public static void startActivity(Context context, String userId) {
        startActivity(context, userId, null);
    }

    public static void startActivity(final Context context, final String userId, final String userName) {
        // A null or empty id does nothing: no login check and no launch.
        if (!TextUtils.isEmpty(userId)) {
            LoginChecker loginChecker = BeldetroApplication.get(LoginChecker.class);
            loginChecker.checkUserConnected(context, new LoginChecker.LoginCheckerCallback() {
                @Override
                public void onUserHasConnections() {
                    Intent intent = getLaunchIntent(context, userId, userName);
                    context.startActivity(intent);
                }

                @Override
                public void onUserDoesNotHaveConnections() {
                }
            });
        }
    }

    public static Intent getLaunchIntent(Context context, String userId, String userName) {
        // Passes followUser as false.
        return getLaunchIntent(context, userId, userName, false);
    }

    public static Intent getLaunchIntent(Context context, String userId, String userName, boolean followUser) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(INTENT_EXTRA_USER_ID, userId);
        intent.putExtra(INTENT_EXTRA_NAME, userName);
        intent.putExtra(INTENT_EXTRA_FOLLOW_USER, followUser);
        return intent;
    }
}
