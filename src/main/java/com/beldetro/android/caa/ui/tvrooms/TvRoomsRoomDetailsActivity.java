/*
 * Shows the details of one TV room, picked by a room id from the launching intent, and keeps them
 * current by observing the shared TvRCurrentRoomManager while the screen is resumed. The manager
 * passes room data to onRoomChanged, which fills in the header, description, website link and
 * counts, and sets what each tap opens: shows, schedule, members, the editor or the website. The
 * follow button asks the manager to join or leave the room asynchronously, and a successful leave
 * closes this screen. The other observer callbacks are accepted but do nothing here.
 */
package com.beldetro.android.caa.ui.tvrooms;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsMembersManager;
import com.beldetro.android.caa.tvrooms.models.data.Nodes;
import com.beldetro.android.caa.tvrooms.models.data.RoomUserStatus;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomUser;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.ui.follow.ZFollowButton;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;
import com.beldetro.android.caa.ui.shared.TextViewMultilineEllipse;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.links.LinkEnabledTextViewMultilineEllipse;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;
import com.beldetro.android.caa.widget.ZCheckableButton;

import epg.ScheduleActivity;

import images.ZeeNetworkImageView;

import java.util.ArrayList;
import java.util.List;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class TvRoomsRoomDetailsActivity extends ZeeActivityBase implements TvRCurrentRoomManager.TvRCurrentRoomObserver {

    /**
     * Intent extra key: startActivity writes it, and onCreate and onNewIntent read it.
     */
    private static final String EXTRAS_ROOM_ID = "room_id";
    private TvRCurrentRoomManager mCurrentRoomManager;
    private ZeeNetworkImageView mImageView;
    private TextViewMultilineEllipse mTitleView;
    private TextView mMembersTextView;
    private TextView mShowsTextView;
    private TextView mScheduleTextView;
    private ZFollowButton mFollowButton;
    private Button mEditRoomButton;
    private LinkEnabledTextViewMultilineEllipse mDescriptionTextView;
    private View mDescriptionDivider;
    private View mOfficialWebSiteDivider;
    private View mOfficialWebSiteButton;
    private View mLoadingView;

    /**
     * Cached in onCreate for the plural lookup in getShowsText.
     */
    private Resources mResources;

    /**
     * Id of the room shown, or null if the intent lacked the extra; onResume registers for it and
     * the members and edit actions pass it on.
     */
    private String mRoomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResources = getResources();
        Intent intent = getIntent();
        if (intent != null) {
            mRoomId = intent.getStringExtra(EXTRAS_ROOM_ID);
        }

        // The layout must be set before initViews, or every findViewById there returns null.
        setContentView(R.layout.tvrooms_room_details);

        initViews();

        initActionBar();

        // Fetched once here; onResume needs it set before the first resume.
        mCurrentRoomManager = BeldetroApplication.get(TvRCurrentRoomManager.class);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with unregisterObserver in onPause, so this activity is registered only while
        // resumed, and each resume uses the current mRoomId, including one just replaced by
        // onNewIntent.
        mCurrentRoomManager.registerObserverOf(mRoomId, this, getSupportFragmentManager());
    }

    @Override
    public void onPause() {
        // Undoes the registration made in onResume.
        mCurrentRoomManager.unregisterObserver(this);

        super.onPause();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // With SINGLE_TOP another room's details reach this instance here; onResume, which
        // follows, registers for that room.
        setIntent(intent);
        mRoomId = intent.getStringExtra(EXTRAS_ROOM_ID);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;

        // The action bar home button just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onRoomChanged(final TvRoomsRoom room, final RoomUserStatus userStatus) {
        // The spinner is hidden on the first room delivery; later deliveries find it already GONE.
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }

        mImageView.setImageUrl(room.getImageTemplate());
        mTitleView.setText(room.getName());
        // The room name goes both in the header and in the action bar title, under the subtitle
        // set by initActionBar.
        actionBar.setTitle(room.getName());

        setDescriptionView(room.getDescription());

        setOfficialWebSiteButton(room.getExternalUrl());

        mShowsTextView.setText(getShowsText(room.getNodes().getSize()));
        // Listeners are replaced on every room update, so each tap uses the room object from the
        // latest delivery.
        mShowsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NodesActivity.startActivity(TvRoomsRoomDetailsActivity.this, room, room.getNodes());
            }
        });

        mScheduleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<Nodes.NodeBrand> brandList = room.getNodes().getBrands();
                // With no brand list the schedule tap does nothing; otherwise each brand id is
                // collected, in list order, as the schedule screen's TV room filter.
                if (brandList != null) {
                    ArrayList<String> brandIds = new ArrayList<>(brandList.size());
                    for (Nodes.NodeBrand nodeBrand : brandList) {
                        brandIds.add(nodeBrand.getBrandId());
                    }

                    new ScheduleActivity.IntentBuilder(v.getContext(), ScheduleActivity.ScheduleType.TV_ROOM, brandIds)
                            .setTitle(room.getName())
                            .setSubtitle(getString(R.string.full_schedule))
                            .startActivity();
                }
            }
        });

        mMembersTextView.setText(room.getMembersText(this, false));
        mMembersTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mRoomId and the title shown at tap time rather than the captured room.
                MembersActivity.startActivity(TvRoomsRoomDetailsActivity.this, mRoomId, mTitleView.getText().toString());
            }
        });

        // Admins get the edit button; everyone else, including a null status, gets the follow
        // button, set without animation to whether they have joined.
        if (userStatus != null && userStatus.isAdmin()) {
            mEditRoomButton.setVisibility(View.VISIBLE);
            mEditRoomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEditButtonClicked();
                }
            });
        } else {
            mFollowButton.setVisibility(View.VISIBLE);
            mFollowButton.setIsFollowingWithoutAnimation(userStatus != null && userStatus.isJoined());
            mFollowButton.setOnCheckedChangeListener(new ZCheckableButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ZCheckableButton buttonView, boolean isChecked) {
                    // Checked joins the room and unchecked leaves it; both go through the shared
                    // manager.
                    if (isChecked) {
                        followRoom();
                    } else {
                        unfollowRoom();
                    }
                }
            });
        }
    }

    @Override
    public void onMembersChanged(TvRoomsMembersManager.MembersType membersType, List<TvRoomUser> members) {
        // this view doesn't use members
    }

    /**
     * Hands the join to the shared manager with this activity and a null second argument; nothing
     * here waits on the result.
     */
    private void followRoom() {
        mCurrentRoomManager.joinRoomCheckingForLoginAsync(this, null);
    }

    /**
     * A successful leave closes the screen. With no connection only a toast is shown and the
     * screen stays open; any other error shows a generic server error toast and also closes it.
     */
    private void unfollowRoom() {
        mCurrentRoomManager.leaveRoomAsync(
                new RhetoricalZeeRequest.RhetoricalListener() {
                    @Override
                    public void onResponse() {
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError) {
                            BeldetroApplication.get(ToastManager.class).showNoInternetConnectionError();
                        } else {
                            BeldetroApplication.get(ToastManager.class).showGenericServerError();
                            finish();
                        }
                    }
                }
        );
    }

    @Override
    public void onCurrentRoomDataInvalidated() {
        // nothing to do here
    }

    /**
     * Request errors are not shown on this screen.
     */
    @Override
    public void onError(VolleyError error) {
        // nothing to do here
    }


    private void initActionBar() {
        actionBar.setSubtitle(R.string.tvrooms_room_details_title);
    }

    private void initViews() {
        mImageView = (ZeeNetworkImageView) findViewById(R.id.tvrooms_room_details_image);
        mTitleView = (TextViewMultilineEllipse) findViewById(R.id.tvrooms_room_details_title);
        mDescriptionTextView = (LinkEnabledTextViewMultilineEllipse) findViewById(R.id.tvrooms_room_details_decription_text);
        mDescriptionDivider = findViewById(R.id.tvrooms_room_details_decription_divider);
        mOfficialWebSiteButton = findViewById(R.id.tvrooms_room_details_linkbutton);
        mOfficialWebSiteDivider = findViewById(R.id.tvrooms_room_details_linkbutton_divider);
        mMembersTextView = (TextView) findViewById(R.id.tvrooms_room_details_button_members);
        mShowsTextView = (TextView) findViewById(R.id.tvrooms_room_details_button_shows);
        mScheduleTextView = (TextView) findViewById(R.id.tvrooms_room_details_button_schedule);
        mFollowButton = (ZFollowButton) findViewById(R.id.tvrooms_room_details_follow_button);
        mEditRoomButton = (Button) findViewById(R.id.tvrooms_room_details_edit_button);
        mLoadingView = findViewById(R.id.loading_spinner);

        // by default neither button view is shown until we know the detail object
        mFollowButton.setVisibility(View.GONE);
        mEditRoomButton.setVisibility(View.GONE);
    }

    /**
     * The count picks the plural form and also fills its placeholder, e.g. 1 takes the "one" form
     * and 5 the "other" form with 5 in the text.
     */
    private CharSequence getShowsText(int showsCount) {
        return mResources.getQuantityString(R.plurals.tvrooms_room_details_show_s, showsCount, showsCount);
    }

    /**
     * Checks again at tap time, against the manager's current status, that the user is an admin
     * and a room id is present; otherwise the tap does nothing.
     */
    private void onEditButtonClicked() {
        RoomUserStatus userStatus = mCurrentRoomManager.getUserStatus();
        if (userStatus != null && userStatus.isAdmin() && !TextUtils.isEmpty(mRoomId)) {
            TvRoomsEditorActivity.start(this, mRoomId);
        }
    }

    /**
     * An empty or null description hides both the text and its divider, so no empty section is
     * left.
     */
    private void setDescriptionView(String description) {
        if (TextUtils.isEmpty(description)) {
            mDescriptionDivider.setVisibility(View.GONE);
            mDescriptionTextView.setVisibility(View.GONE);
        } else {
            mDescriptionTextView.setText(description);
            mDescriptionDivider.setVisibility(View.VISIBLE);
            mDescriptionTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Follows the same empty or null rule as the description. A non-empty url gets a listener that
     * opens it in the in-app web view with redirects allowed; the next room update replaces that
     * listener along with the url.
     */
    private void setOfficialWebSiteButton(final String externalUrl) {
        if (TextUtils.isEmpty(externalUrl)) {
            mOfficialWebSiteDivider.setVisibility(View.GONE);
            mOfficialWebSiteButton.setVisibility(View.GONE);
        } else {
            mOfficialWebSiteDivider.setVisibility(View.VISIBLE);
            mOfficialWebSiteButton.setVisibility(View.VISIBLE);
            mOfficialWebSiteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new WebViewActivity.IntentBuilder(TvRoomsRoomDetailsActivity.this, externalUrl)
                            .setRedirectionPermitted(true)
                            .startActivity();

                }
            });
        }
    }

    /**
     * Entry point for other screens; the room id travels under EXTRAS_ROOM_ID.
     */
    public static void startActivity(Context context, String roomId) {
        Intent intent = new Intent(context, TvRoomsRoomDetailsActivity.class);
        intent.putExtra(EXTRAS_ROOM_ID, roomId);

        // With SINGLE_TOP, if this activity is already at the top of the stack, no new instance is
        // created; onNewIntent takes the new room id.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
