/*
 * Turns app events into on-screen toast messages, with one named method per event for bookings, TV
 * rooms, social logins and posts, EPG sorting and environment switches. Almost every method passes
 * a string resource id to toast(int), which defaults to Duration.SHORT. A few first build their
 * text, either by replacing an {e} placeholder or through Context.getString format arguments, and
 * pass it to toast(String). All paths end in Toast.makeText with the injected Context and the
 * Duration's Toast length. The class is a Singleton, so one shared instance serves the app.
 */
package com.beldetro.android.caa.notifications;

import android.content.Context;
import android.widget.Toast;

import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.Environment;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A wrapper class for the {@link android.widget.Toast} class, that handles getting the strings from the
 * resources for common toasts.
 */
@Singleton
public class ToastManager {
    /**
     * The ForApplication-qualified Context, injected once and used both to look up strings and as
     * the context of every toast.
     */
    private final Context mContext;

    @Inject
    public ToastManager(@AppModule.ForApplication Context context) {
        mContext = context;
    }

    public void showNoInternetConnectionError() {
        toast(R.string.alert_no_internet);
    }

    //booking
    public void showBookingPostSuccess() {
        toast(R.string.toast_booking_successful);
    }

    public void showBookingPostError() {
        toast(R.string.toast_booking_failed);
    }

    public void showBookingDeleteSuccess() {
        toast(R.string.toast_booking_deleted);
    }

    public void showBookingDeleteError() {
        toast(R.string.toast_booking_deleted_failed);
    }

    public void showBookingNoSelectionError() {
        toast(R.string.toast_booking_no_selection);
    }

    //tv room
    public void showTvRoomJoinSuccess() {
        toast(R.string.toast_tv_room_join_success);
    }

    public void showTvRoomJoinError() {
        toast(R.string.toast_tv_room_join_fail);
    }

    public void showTvRoomContentDeleteError() {
        // The only resource-id message given Duration.LONG; the others fall back to SHORT.
        toast(R.string.toast_tv_room_content_delete_error, Duration.LONG);
    }

    public void showTvRoomContentReportSuccess() {
        toast(R.string.tvrooms_report_sent);
    }


    //errors
    public void showGenericServerError() {
        toast(R.string.toast_generic_server_error);
    }

    public void showCannotLoadProgramme() {
        toast(R.string.toast_cannot_fetch_programme);
    }

    public void showCannotLoadProgramme(String name) {
        toast(R.string.toast_cannot_fetch_programme);
    }

    public void showGenericClientError() {
        toast(R.string.toast_generic_client_error);
    }

    public void showTvRoomPostTooLong() {
        toast(R.string.toast_tv_room_post_too_long);
    }

    public void showBeldetroLoggedOut() {
        toast(R.string.toast_beldetro_logout_success);
    }

    //social
    public void showGoogleLoginFail() {
        toast(R.string.toast_google_login_fail);
    }

    public void showGoogleLogoutSuccess() {
        toast(R.string.toast_google_logout_success);
    }

    public void showGoogleLogoutFail() {
        toast(R.string.toast_google_logout_fail);
    }

    public void showFacebookLoginSuccess() {
        toast(R.string.toast_facebook_login_success);
    }

    public void showFacebookLoginFail() {
        toast(R.string.toast_facebook_login_fail);
    }

    public void showFacebookLogoutSuccess() {
        toast(R.string.toast_facebook_logout_success);
    }

    public void showFacebookLogoutFail() {
        toast(R.string.toast_facebook_logout_fail);
    }

    public void showFacebookPostSuccess() {
        toast(R.string.toast_facebook_post_success);
    }

    public void showFacebookPostCancel() {
        toast(R.string.toast_facebook_post_cancel);
    }

    public void showFacebookPostFail() {
        toast(R.string.toast_facebook_post_fail);
    }

    public void showTwitterLoginSuccess() {
        toast(R.string.toast_twitter_login_success);
    }

    public void showTwitterLoginFail() {
        toast(R.string.toast_twitter_login_fail);
    }

    public void showTwitterLogoutSuccess() {
        toast(R.string.toast_twitter_logout_success);
    }

    public void showTwitterLogoutFail() {
        toast(R.string.toast_twitter_logout_fail);
    }

    public void showTwitterPostSuccess() {
        toast(R.string.toast_twitter_post_success);
    }

    public void showTwitterServerError() {
        toast(R.string.toast_twitter_reconnect);
    }

    public void showTwitterPostFail() {
        toast(R.string.toast_twitter_post_fail);
    }

    public void showTwitterPostFailButRoomPostSucceeded() {
        toast(R.string.toast_twitter_post_fail_but_room_post_success);
    }

    public void showTwitterRetweetSuccess() {
        toast(R.string.toast_twitter_retweet_success);
    }

    public void showTwitterRetweetFail() {
        toast(R.string.toast_twitter_retweet_fail);
    }

    public void showTwitterFavouriteSuccess() {
        toast(R.string.toast_twitter_favourite_success);
    }

    public void showTwitterFavouriteFail() {
        toast(R.string.toast_twitter_favourite_fail);
    }

    public void showProviderChangedMsg(String newTvGuideStr) {
        // String.replace swaps every literal {e} in the template, so a template such as "Now using
        // {e}" with "Cable" gives "Now using Cable"; a null argument throws NullPointerException.
        String toastText = mContext.getResources().getString(R.string.alert_change_tvguide_success);
        toastText = toastText.replace("{e}", newTvGuideStr);
        toast(toastText);
    }

    public void showEnvironmentChangeSuccess(Environment.Tier newEnvironment) {
        String message = mContext.getResources().getString(R.string.toast_environment_change_success);
        // The shown name comes from the Tier's toString, and a null tier throws
        // NullPointerException before anything is shown.
        message = message.replace("{e}", newEnvironment.toString());
        toast(message);
    }

    public void showEnvironmentChangeError() {
        toast(R.string.toast_environment_change_fail);
    }

    public void showRecordFailed() {
        toast(R.string.toast_record_fail);
    }

    public void showVolleyCacheCleared() {
        toast(R.string.toast_volley_cache_cleared);
    }

    public void addStickerSetToUser() {
        toast(R.string.toast_stickers_set_added_to_user);
    }

    public void removeStickerSetToUser() {
        toast(R.string.toast_stickers_set_removed_from_user);
    }

    public void showStickersCacheCleared() {
        toast(R.string.toast_stickers_cache_cleared);
    }

    public void showEpgSortedBy(String sortedBy) {
        // Unlike the {e} replacement above, these strings take format arguments through getString,
        // so the value appears only where the resource holds a format specifier such as %1$s.
        toast(mContext.getString(R.string.epg_sorted_by, sortedBy));
    }

    public void showEpgFilteredBy(String filteredBy) {
        toast(mContext.getString(R.string.epg_filter_filtered_by, filteredBy));
    }

    public void showEpgFilterRemoved() {
        toast(R.string.epg_filter_filter_removed);
    }

    public void showFeedTypeChanged(boolean isBestOfBeamly) {
        // The label is a fixed literal picked by the flag rather than a localised resource, and
        // this message stays up for Duration.LONG.
        toast(mContext.getString(R.string.feed_type, isBestOfBeamly ? "Best Of Sampleapp" : "Chronological"), Duration.LONG);
    }

    /**
     * Shared default for every resource-id message: SHORT unless a caller picks otherwise.
     */
    public void toast(int textId) {
        toast(textId, Duration.SHORT);
    }

    public void toast(int textId, Duration duration) {
        // makeText resolves the id itself, so an id that is not a string resource fails with
        // Resources.NotFoundException. As with any Toast, the call needs a thread with a Looper,
        // normally the main thread.
        Toast.makeText(mContext, textId, duration.len).show();
    }

    public void toast(String text) {
        // String counterpart of the default above, used by the formatted messages.
        toast(text, Duration.SHORT);
    }

    public void toast(String text, Duration duration) {
        Toast.makeText(mContext, text, duration.len).show();
    }

    /**
     * Wraps Toast's two length constants so callers pass a type instead of a raw int.
     */
    public enum Duration {
        SHORT(Toast.LENGTH_SHORT),
        LONG(Toast.LENGTH_LONG);

        /**
         * Read directly by the outer class's toast methods, which nested-class access permits even
         * though the field is private.
         */
        private int len;

        private Duration(int len) {
            this.len = len;
        }
    }
}
