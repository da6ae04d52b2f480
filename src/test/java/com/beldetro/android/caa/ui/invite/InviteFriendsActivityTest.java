/*
 * Tests the invite screen against a local backend and a contacts provider registered under the
 * platform contacts authority. The first test sets up a followed user, a room, a Facebook
 * connection with one Facebook friend, and two contacts. It then invites the followed user and one
 * contact and checks that the backend counts two invites. The second test checks that the spinner
 * goes away when the Facebook token has expired. It also checks that a refused invite shows the
 * generic server error toast and leaves the screen open. connectFacebook runs the authentication
 * facade's Facebook connect with the result fed in by hand.
 */
package com.beldetro.android.caa.ui.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.externalnetworks.ExternalNetwork;
import com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController;
import com.beldetro.android.caa.profile.SocialTests;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.user.CurrentUserManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.AuthHandler;
import backend.BackendServer;

/**
 * Friends invited to a new room, one the user follows and one from the phone's contacts; Facebook friends listed. A failed
 * friends load or invite is reported to the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = SocialTests.TALL_SCREEN)
public class InviteFriendsActivityTest {

    /** The phone's address book: two contacts with e-mail addresses. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns the same two rows in the caller's projection.
            // MatrixCursor.addRow throws unless the projection has exactly five columns. The
            // values fill those columns by position, the third one being null.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {1, "Cara Contact", null, "cara@example.com", 7});
            cursor.addRow(new Object[] {2, "Dan Contact", null, "dan@example.com", 8});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query returns data; the type lookup and the writes report nothing found or
            // changed.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @After
    public void stopApp() {
        SocialTests.stopApp();
    }

    @Test
    public void aFriendAndAContactAreInvited() throws Exception {
        SocialTests.signUp("Ivy Inviter");
        // The token is taken right after sign-up, so the set-up calls below act as the new user.
        String token = AuthenticationFacade.getAccessToken();
        String[] bob = SocialTests.otherUser("Bob Friend");
        // Following the second user makes them one of the friends the screen is expected to list.
        SocialTests.call("PUT", "/connector/1/me/follows/" + bob[0], token, null);
        // The room is created directly on the backend; the room_id from its response is passed to
        // the screen as the room_id extra.
        String roomId = SocialTests.call("POST", "/connector/1/feeds/tv_rooms", token, "{\"name\":\"Ivy's Lounge\",\"privacy\":\"public\","
                + "\"room_state\":\"open\",\"nodes\":[{\"brand_id\":\"104\"}]}").get("room_id").getAsString();
        // Ivy connects Facebook; Fay is her friend there
        connectFacebook("Ivy Inviter", "ivy@example.com");
        AuthHandler.addFacebookUser("Fay Facebook", "fay@example.com", null);
        // The permission is granted and the provider registered under the contacts authority
        // before the screen starts, so the screen's contact queries reach the provider above.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        ProviderInfo contacts = new ProviderInfo();
        contacts.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(Contacts.class).create(contacts);

        // as a new room opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFriendsActivity.class).putExtra("room_id", roomId);
        ZeeActivityBase invite = Robolectric.buildActivity(InviteFriendsActivity.class, intent).setup().get();
        // All four names must appear: the followed user, the Facebook friend and both contacts. On
        // failure, the assertion message shows the texts on screen.
        assertTrue(AppDriver.texts(invite).toString(), SocialTests.shows(invite, "Cara Contact", 10000) && SocialTests.shows(invite, "Bob Friend", 10000)
                && SocialTests.shows(invite, "Fay Facebook", 10000) && SocialTests.shows(invite, "Dan Contact", 10000));
        SocialTests.tapRow(invite, "Bob Friend");
        SocialTests.tapRow(invite, "Cara Contact");
        // The right button of the two-button contextual action bar sends the invites for the two
        // tapped rows; the screen finishes once the invites go through.
        invite.getTwoButtonCAB().findViewById(R.id.actionbar_cab_right).performClick();
        assertTrue(AppDriver.waitFor(invite::isFinishing, 10000));

        // The result is checked from two sides: the invited user's own invites list holds the
        // room, and the room's public stats count two invites, including the contact.
        assertTrue(SocialTests.text("GET", "/connector/1/me/feeds/tv_rooms/invites", bob[1], null).contains("Lounge"));
        assertEquals(2, SocialTests.call("GET", "/connectorPublic/1/feeds/tv_room/" + roomId, null, null)
                .getAsJsonObject("stats").get("users_invited").getAsInt());
    }

    @Test
    public void failedRequestsAreReported() throws Exception {
        SocialTests.signUp("Ina Inviter");
        connectFacebook("Ina Inviter", "ina@example.com");
        // her Facebook token has since expired and she has no friends yet: the screen stops waiting all the same
        BeldetroApplication.get(FacebookAccountController.class).setToken("expired");
        // Started without a room_id extra; the spinner has to hide even though the friends load
        // fails.
        ZeeActivityBase invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        assertTrue(AppDriver.waitFor(() -> invite.findViewById(R.id.loading_spinner).getVisibility() == View.GONE, 10000));

        // an invite to a room that isn't there is refused, and she is told so
        String[] bob = SocialTests.otherUser("Bob Friend");
        SocialTests.call("PUT", "/connector/1/me/follows/" + bob[0], AuthenticationFacade.getAccessToken(), null);
        // The backend refuses invites to this room id, while the friends list still loads and
        // shows the followed user.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFriendsActivity.class).putExtra("room_id", "no-such-room");
        ZeeActivityBase roomInvite = Robolectric.buildActivity(InviteFriendsActivity.class, intent).setup().get();
        assertTrue(SocialTests.shows(roomInvite, "Bob Friend", 10000));
        SocialTests.tapRow(roomInvite, "Bob Friend");
        roomInvite.getTwoButtonCAB().findViewById(R.id.actionbar_cab_right).performClick();
        // The toast is read through Robolectric's shadow; the screen must still be open after the
        // failure.
        assertTrue(AppDriver.waitFor(() -> roomInvite.getString(R.string.toast_generic_server_error).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(roomInvite.isFinishing());
    }

    /** The user connects Facebook (as Edit Profile does), the Facebook app answering for her. */
    private static void connectFacebook(String name, String email) {
        // The backend registers a Facebook user and returns its access token, which is later
        // handed back as the connect result.
        String fb = AuthHandler.addFacebookUser(name, email, null);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers the Facebook app's auth activity with the package manager, so the facade's
        // request has an activity to resolve to.
        shadowOf(from.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.facebook.katana", "com.facebook.katana.ProxyAuth"));
        // (the facade injects the parts it uses but these two, so the others are left null)
        AuthenticationFacade.AuthenticationFacadeWithActivity facade = new AuthenticationFacade.AuthenticationFacadeWithActivity(from,
                null, null, null, BeldetroApplication.get(AppPreferences.class), BeldetroApplication.get(AppGlobals.class), null);
        // connectTo only sends the request. The connect completes when onActivityResult gets the
        // Facebook request code, an OK result and the token.
        facade.connectTo(ExternalNetwork.FACEBOOK, null);
        facade.onActivityResult(AuthenticationFacade.AuthenticationFacadeWithActivity.REQUEST_CODE_AUTH_FACEBOOK, Activity.RESULT_OK,
                new Intent().putExtra("access_token", fb));
        CurrentUserManager users = BeldetroApplication.get(CurrentUserManager.class);
        // The current user is updated asynchronously, so it is polled until it holds a Facebook
        // entry that has an id.
        assertTrue(AppDriver.waitFor(() -> users.getCurrentUser().getSocialNetworks().getFacebook() != null
                && users.getCurrentUser().getSocialNetworks().getFacebook().getId() != null, 10000));
    }
}
