/*
 * Drives the check-in and reminder buttons on a programme page, keeping at most one of the three
 * visible: past "watched", present "watching", or the future reminder. onProgrammeUpdated works
 * out the broadcast timing through TimeUtils. For a programme that has started, it checks the
 * booking or asks WatchingManager whether the user has already checked in, then shows the past or
 * present button. For a future programme, it lets BookingManager drive the reminder button through
 * the BookingButtonHost methods and posts a Handler runnable that re-runs the update at the start
 * time. Checking a watch button posts a check-in after LoginChecker confirms the user is
 * connected, and a successful check-in offers a share dialog. onProgrammeUpdated must run before
 * check-ins or share dialogs can work, because it stores the activity and programme they use; stop
 * cancels the pending start-time refresh.
 */
package com.beldetro.android.caa.ui.programme.show;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.bookings.BookableProgramme;
import com.beldetro.android.caa.bookings.BookableProgrammeWithMasterBrandId;
import com.beldetro.android.caa.bookings.Booking;
import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.ui.bookings.BookingButtonHost;
import com.beldetro.android.caa.ui.programme.social.SocialPostActivity;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.connector.watching.HasWatchedResponse;
import com.beldetro.android.caa.user.connector.watching.WatchingManager;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.TimeUtils;
import com.beldetro.android.caa.widget.ZCheckableButton;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogListener;

import tracking.easytracker.beldetro.EasyTracker;

public class WatchingButtonsController implements BookingButtonHost {

    /**
     * setButton maps each value to one button field: past to the watched button, present to the
     * watching button, future to the reminder button.
     */
    public enum WatchButtonType {
        PAST_WATCHED,
        PRESENT_WATCHING,
        FUTURE_REMINDER
    }

    private final Context mContext;
    private final ZCheckableButton mButtonPastWatched;
    private final ZCheckableButton mButtonPresentWatching;
    private final ZCheckableButton mButtonFutureReminder;
    private final CurrentUserManager mCurrentUserManager;
    private final WatchingManager mWatchingManager;
    private final BookingManager mBookingManager;
    private final EasyTracker mEasyTracker;
    private final Handler mHandler;

    /**
     * Set only by onProgrammeUpdated; it is used for the booking toast, the share dialog's
     * fragment manager and getZeeActivityBase.
     */
    private ZeeActivityBase mActivity;

    private BookableProgrammeWithMasterBrandId mProgramme;
    /**
     * Guards onProgrammeUpdated so that repeated non-forced calls after the first one are ignored.
     */
    private boolean mOnProgrammeUpdateCalled;

    public WatchingButtonsController(View parentView, int watchedBtnId, int watchingBtnId, int bookBtnId) {
        mContext = parentView.getContext();

        // A zero id means the layout has no past-watched button; the field stays null, and every
        // later use either null-checks it or compares it by reference.
        if(watchedBtnId != 0){
            mButtonPastWatched = (ZCheckableButton) parentView.findViewById(watchedBtnId);
        }else{
            mButtonPastWatched = null;
        }

        mButtonPresentWatching = (ZCheckableButton) parentView.findViewById(watchingBtnId);
        mButtonFutureReminder = (ZCheckableButton) parentView.findViewById(bookBtnId);
        mCurrentUserManager = BeldetroApplication.get(CurrentUserManager.class);
        mWatchingManager = BeldetroApplication.get(WatchingManager.class);
        mBookingManager = BeldetroApplication.get(BookingManager.class);
        mEasyTracker = BeldetroApplication.get(EasyTracker.class);
        mHandler = new Handler();

        // We want the API calls to be taken care of by the BookingManager, so prevent the button to
        // respond to the user's interactions automatically
        mButtonFutureReminder.setIsUserClickPerformingToggleAction(false);

        // Only a change to checked posts a check-in. The button is then disabled so it cannot be
        // toggled again, and the failure paths in postWatching re-enable it.
        if (mButtonPastWatched != null) {
            mButtonPastWatched.setOnCheckedChangeListener(new ZCheckableButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ZCheckableButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        postWatching(buttonView);
                        mEasyTracker.trackEvent(EasyTracker.GaEvent.CHECKIN_WATCHED);
                        buttonView.setEnabled(false);
                    }
                }
            });
        }

        // Unlike the past button, the watching button stays enabled after checking in.
        mButtonPresentWatching.setOnCheckedChangeListener(new ZCheckableButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ZCheckableButton buttonView, boolean isChecked) {
                if(isChecked) {
                    postWatching(buttonView);
                    mEasyTracker.trackEvent(EasyTracker.GaEvent.CHECKIN_CHECK_IN);
                }
            }
        });
    }

    /**
     * Runs once per instance unless force is true, which is how the start-time runnable and
     * refreshWatchingButton re-evaluate a programme. It returns at once when activity or programme
     * is null, leaving the earlier state untouched.
     */
    public void onProgrammeUpdated(ZeeActivityBase activity, BookableProgrammeWithMasterBrandId programme, boolean force) {
        if(activity == null || programme == null) {
            return;
        }

        // Don't call this twice (unless force = true)
        if(!mOnProgrammeUpdateCalled || force) {
            // The activity and programme are stored before the master brand check, so a later
            // refresh can re-run with them even when that check returns early.
            mActivity = activity;
            mProgramme = programme;
            mOnProgrammeUpdateCalled = true;

            // Cancel any previous Live timer
            mHandler.removeCallbacks(mOnLiveRunnable);

            // Without a master brand id, no watching or booking call is made and no live timer is
            // started, so the buttons keep their current state.
            if(programme.getMasterBrandId() == null) {
                return;
            }

            // Is programme broadcasting?
            if(TimeUtils.hasProgrammeStarted(programme) || TimeUtils.isInTheWatchingBoundaries(programme)) {
                // A booked programme inside the watching boundaries is shown as already checked,
                // with no server query. A started programme outside those boundaries falls through
                // to the hasWatched lookup and ends up on the past button.
                if (isBooked(programme) && TimeUtils.isInTheWatchingBoundaries(programme)) {
                    setInitialStatus(true);
                } else {
                    // Logged-out users cannot have a check-in, so the button is set unchecked
                    // without asking the server.
                    if (mCurrentUserManager.isLoggedIn()){
                        // Has the user watched this programme before?
                        mWatchingManager.hasWatched(programme.getBroadcastEventId(), programme.getMasterBrandId(), new WatchingManager.CompareWatchingCallback() {
                            @Override
                            public void onCompareWatchingResponse(HasWatchedResponse response) {
                                boolean hasWatched = response.hasWatched();
                                setInitialStatus(hasWatched);
                            }

                            @Override
                            public void onCompareWatchingError() {
                                // On a lookup error the button is still shown, but unchecked,
                                // alongside the server error toast.
                                setInitialStatus(false);
                                BeldetroApplication.get(ToastManager.class).showGenericServerError();
                            }
                        });
                    }else{
                        setInitialStatus(false);
                    }
                }
            } else { // Not broadcasting yet
                // Set up the booking button
                mBookingManager.setupBookingButton(this, programme, BookingManager.BookingLocation.SHOW_PAGE);

                // Set up a Handler so that the Booking/Watching button becomes
                // active at the right time
                startLiveTimer();
            }
        }
    }

    private void startLiveTimer() {
        // The delay is the start time minus the server's current time, e.g. a start of 10,000 ms
        // and a now of 4,000 ms posts the refresh 6,000 ms from now.
        long timeToLive = mProgramme.getStartTime() - ServerTime.getInstance().getNow();
        mHandler.postDelayed(mOnLiveRunnable, timeToLive);
    }

    /**
     * Re-runs onProgrammeUpdated with force set and the stored activity; once the start time has
     * passed, the broadcasting branch replaces the reminder button with a watch button.
     */
    private Runnable mOnLiveRunnable = new Runnable() {
        @Override
        public void run() {
            refreshWatchingButton(mActivity);
        }
    };

    /**
     * Removes only the pending start-time refresh; a hasWatched or booking request already in
     * flight still delivers its callback.
     */
    public void stop() {
        mHandler.removeCallbacks(mOnLiveRunnable);
    }

    public void refreshWatchingButton(ZeeActivityBase activity) {
        // Does nothing until onProgrammeUpdated has stored a programme.
        if(mProgramme != null) {
            onProgrammeUpdated(activity, mProgramme, true);
        }
    }

    /**
     * Inside the watching boundaries the present button is used, otherwise the past button. If the
     * layout has no past button, setVisibleOnlyButton(null) hides every button.
     */
    private void setInitialStatus(boolean checked) {
        if(TimeUtils.isInTheWatchingBoundaries(mProgramme))
        {
            setButton(WatchButtonType.PRESENT_WATCHING, checked, true);
        } else
        {
            setButton(WatchButtonType.PAST_WATCHED, checked, true);
        }
    }

    /**
     * isInitial true applies the state without animation, e.g. when restoring a check-in. False
     * animates with OUT_IN, as the booking state updates do.
     */
    public void setButton(WatchButtonType buttonType, boolean checked, boolean isInitial) {
        switch(buttonType)
        {
            case PAST_WATCHED:
                setButton(mButtonPastWatched, checked, isInitial);
                break;
            case PRESENT_WATCHING:
                setButton(mButtonPresentWatching, checked, isInitial);
                break;
            case FUTURE_REMINDER:
                setButton(mButtonFutureReminder, checked, isInitial);
                break;
            default:
                setButtonVisibility(mButtonPastWatched, false);
                setButtonVisibility(mButtonPresentWatching, false);
                setButtonVisibility(mButtonFutureReminder, false);
                break;
        }
    }

    private void setButton(ZCheckableButton button, boolean checked, boolean isInitial) {
        setVisibleOnlyButton(button);
        if(button != null) {
            boolean isReminderButton = (button == mButtonFutureReminder);

            if(isInitial){
                // The last argument is false only for a checked past or present button; it is true
                // for an unchecked button and always true for the reminder button, e.g. checked =
                // true on the watching button gives !(true && true) = false.
                button.setChecked(checked, false, ZCheckableButton.AnimationType.NONE, !(checked && !isReminderButton));
            }else{
                button.setChecked(checked, true, ZCheckableButton.AnimationType.OUT_IN, !(checked && !isReminderButton));
            }
        }
    }

    /**
     * Make the button passed in parameter the only one to be visible.
     * @param onlyButtonToBeVisible button that will be displayed; other ones will be hidden.
     */
    private void setVisibleOnlyButton(ZCheckableButton onlyButtonToBeVisible) {
        // Buttons are compared by reference, so passing null matches no button: every non-null
        // button is hidden and the null past button is skipped.
        setButtonVisibility(mButtonPastWatched, mButtonPastWatched == onlyButtonToBeVisible);
        setButtonVisibility(mButtonPresentWatching, mButtonPresentWatching == onlyButtonToBeVisible);
        setButtonVisibility(mButtonFutureReminder, mButtonFutureReminder == onlyButtonToBeVisible);
    }

    /**
     * The visibility is set only when it differs from the current one, and hidden buttons use GONE
     * so they take no space. A null button is ignored.
     */
    private void setButtonVisibility(ZCheckableButton button, boolean visible) {
        if(button != null) {
            // Set Visible
            if(visible && (button.getVisibility() != View.VISIBLE)) {
                button.setVisibility(View.VISIBLE);
            }
            // Set Gone
            else if(!visible && (button.getVisibility() != View.GONE)) {
                button.setVisibility(View.GONE);
            }
        }
    }

    private boolean isBooked(BookableProgramme programme) {
        // Reports not booked when there is no booking manager, rather than failing.
        return mBookingManager != null && mBookingManager.isBooked(programme.getBroadcastEventId());
    }

    /**
     * Does nothing before onProgrammeUpdated has stored a programme. LoginChecker decides whether
     * the user is connected; only then is the check-in posted for the stored broadcast event and
     * master brand.
     */
    public void postWatching(final ZCheckableButton button) {
        if(mCurrentUserManager != null && mProgramme != null) {
            BeldetroApplication.get(LoginChecker.class).checkUserConnected(mContext, new LoginChecker.LoginCheckerCallback() {
                @Override
                public void onUserHasConnections() {
                    mWatchingManager.postWatching(
                            mProgramme.getBroadcastEventId(),
                            mProgramme.getMasterBrandId(),
                            new WatchingManager.PostWatchingCallback() {
                                @Override
                                public void onPostWatchingSuccess() {
                                    showShareWatchingPopup();
                                }

                                @Override
                                public void onPostWatchingError() {
                                    // On failure the check is reverted without animation, and the
                                    // button is re-enabled because the past button's listener
                                    // disabled it.
                                    button.setChecked(false, false, ZCheckableButton.AnimationType.NONE, true);
                                    button.setEnabled(true);
                                    showWatchingErrorToast();
                                }
                            });
                }

                @Override
                public void onUserDoesNotHaveConnections() {
                    // Without a connection nothing is posted, and the button is reset as it is on
                    // a post error but with no toast.
                    button.setChecked(false, false, ZCheckableButton.AnimationType.NONE, true);
                    button.setEnabled(true);
                }

                public void showWatchingErrorToast() {
                    BeldetroApplication.get(ToastManager.class).showGenericServerError();
                }
            });
        }
    }

    /**
     * mActivity is non-null here because postWatching requires mProgramme, and onProgrammeUpdated
     * stores both together.
     */
    private void showShareWatchingPopup() {
        // Don't show if no buttons are displayed
        if((mButtonPastWatched != null && mButtonPastWatched.isShown()) ||
                mButtonPresentWatching.isShown() || mButtonFutureReminder.isShown()) {
            SimpleDialogFragment.createBuilder(mContext, mActivity.getSupportFragmentManager())
                    .setTitle(R.string.bookings_share_watching_popup_title)
                    .setMessage(R.string.bookings_share_watching_popup_message)
                    .setPositiveButtonText(R.string.bookings_share_dialog_share)
                    .setNegativeButtonText(R.string.bookings_share_dialog_cancel)
                    .setListener(new SimpleDialogListener() {
                        @Override
                        public void onPositiveButtonClicked(int requestCode) {
                            super.onPositiveButtonClicked(requestCode);
                            Intent postActitivyIntent = new Intent(mContext, SocialPostActivity.class);
                            // The share activity receives mode 3 and the broadcast event id of the
                            // current programme.
                            postActitivyIntent.putExtra("mode", 3);
                            postActitivyIntent.putExtra("broadcastEventId", mProgramme.getBroadcastEventId());
                            mContext.startActivity(postActitivyIntent);
                        }
                }).show();
        }
    }

    /**
     * Outside the bookable time frame only a toast is shown. An already booked event is left
     * alone. Otherwise BookingManager books it with this controller as host, and the result comes
     * back through updateBookingState.
     */
    public void bookProgramme(BookableProgramme programme) {
        if (!mBookingManager.isInBookableTimeFrame(programme)) {
            Toast.makeText(mActivity, R.string.push_notifications_not_bookable, Toast.LENGTH_LONG).show();
        } else if (!mBookingManager.isBooked(programme.getBroadcastEventId())) {
            mBookingManager.bookProgramme(programme, this, BookingManager.BookingLocation.SHOW_PAGE, null, false);
        }
    }

    /* BookingButtonHost implementation */
    @Override
    public void setBookingButtonVisibility(int visibility) {
       // Not implemented
    }

    @Override
    public void setOnBookingButtonClickListener(final View.OnClickListener listener) {
        // The reminder button does not toggle itself on click (see the constructor), so the click
        // only reaches BookingManager's listener, and the checked state changes later through
        // updateBookingState.
        mButtonFutureReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    @Override
    public void updateBookingState(BookingState state) {
        switch (state) {
            case LOADING:
                // Disabled while a booking request is in progress, so the user cannot send a
                // second one.
                mButtonFutureReminder.setEnabled(false);
                break;
            case BOOKED:
                mButtonFutureReminder.setEnabled(true);
                // A brand booking uses the series drawable as its active image, and any other
                // booking type uses the single-programme one; the images are set before the
                // animated check so the animation uses them.
                boolean isBrandBooking = state.type == Booking.BookingType.BRAND;
                mButtonFutureReminder.setDrawables(R.drawable.ic_book_normal, isBrandBooking ?
                        R.drawable.ic_book_series_active : R.drawable.ic_book_active);
                setButton(WatchButtonType.FUTURE_REMINDER, true, false);
                break;
            case UNBOOKED:
                mButtonFutureReminder.setEnabled(true);
                // Unbooking shows the reminder button unchecked, with animation.
                setButton(WatchButtonType.FUTURE_REMINDER, false, false);
                break;
        }
    }

    @Override
    public View getBookingButtonAnchorView() {
        return mButtonFutureReminder;
    }

    @Override
    public ZeeActivityBase getZeeActivityBase() {
        return mActivity;
    }
}
