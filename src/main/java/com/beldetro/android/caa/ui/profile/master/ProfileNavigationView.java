/*
 * Shows a profile header (cover, avatar, name, label, description, follow button) above a row of
 * section tabs, with every child looked up by id in onFinishInflate after XML inflation. The
 * owning screen fills it through package-private setters, which choose between real content,
 * placeholders and hidden states depending on whether data is present and whether the profile is
 * the viewer's own. Clicks on the five section views all pass through one internal listener that
 * turns the view id into a ProfileSection for the single external listener, and setActiveSection
 * marks the matching view as selected. Every setter depends on onFinishInflate having run, because
 * all view fields are null until then.
 */
package com.beldetro.android.caa.ui.profile.master;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.follow.ZFollowButton;
import com.beldetro.android.caa.ui.profile.ProfileSection;
import com.beldetro.android.caa.ui.shared.ExpandableTextViewMultilineEllipse;
import com.beldetro.android.caa.ui.shared.UserLabelView;
import com.beldetro.android.caa.ui.shared.ViewUtils;
import com.beldetro.android.caa.user.connector.user.UserLabelHost;

import images.ZeeNetworkImageView;

import java.util.HashSet;
import java.util.Set;

public class ProfileNavigationView extends LinearLayout {

    /**
     * Receives the section a tapped tab maps to; only one listener is held at a time, and
     * registering another replaces it.
     */
    public static interface OnProfileSectionClickListener {

        public void onProfileSectionClicked(ProfileSection profileSection);

    }

    private View mCoverWrapper;
    private ZeeNetworkImageView mCoverImage;
    private ZeeNetworkImageView mAvatar;
    private TextView mMissingCover;

    private TextView mUserName;

    private UserLabelView mUserLabel;

    private View mDescriptionWrapper;
    private ExpandableTextViewMultilineEllipse mDescription;
    private TextView mMissingDescription;

    private ZFollowButton mFollowButton;

    private ProfileSectionView mSectionRooms;
    private ProfileSectionView mSectionBooking;
    private ProfileSectionView mSectionFollowing;
    private ProfileSectionView mSectionFollowers;

    /**
     * Holds every section view, including the activity view, which has no field of its own; only
     * setActiveSection reads it, so the unordered iteration of a HashSet does not matter.
     */
    private Set<ProfileSectionView> mAllSections = new HashSet<ProfileSectionView>();

    private OnProfileSectionClickListener mClickListener;

    /**
     * Shared by all five section views. With no listener registered the click is dropped, and an
     * id outside the five cases also returns without calling back.
     */
    private final OnClickListener mInternalClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mClickListener == null) {
                return;
            }

            ProfileSection profileSection;
            switch (v.getId()) {
                case R.id.activity:
                    profileSection = ProfileSection.ACTIVITY;
                    break;
                case R.id.bookings:
                    profileSection = ProfileSection.BOOKINGS;
                    break;
                case R.id.rooms:
                    profileSection = ProfileSection.ROOMS;
                    break;
                case R.id.following:
                    profileSection = ProfileSection.FOLLOWING;
                    break;
                case R.id.followers:
                    profileSection = ProfileSection.FOLLOWERS;
                    break;
                default:
                    return;
            }

            mClickListener.onProfileSectionClicked(profileSection);
        }
    };

    public ProfileNavigationView(Context context) {
        super(context);
    }

    public ProfileNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Orientation is set here after inflation, so any orientation given in XML is overridden.
        setOrientation(LinearLayout.VERTICAL);

        mCoverWrapper = findViewById(R.id.cover_wrapper);
        mCoverImage = (ZeeNetworkImageView) findViewById(R.id.cover_image);
        mAvatar = (ZeeNetworkImageView) findViewById(R.id.avatar);
        mMissingCover = (TextView) findViewById(R.id.missing_cover);

        mUserName = (TextView) findViewById(R.id.user_name);

        mUserLabel = (UserLabelView) findViewById(R.id.user_label);

        mDescriptionWrapper = findViewById(R.id.description_wrapper);
        mDescription = (ExpandableTextViewMultilineEllipse) findViewById(R.id.user_description);
        mMissingDescription = (TextView) findViewById(R.id.missing_description);

        mFollowButton = (ZFollowButton) findViewById(R.id.follow_button);

        // The activity section is reachable only through mAllSections and its id, but it still
        // needs the shared listener so that tapping it reports ACTIVITY.
        ProfileSectionView sectionActivity = (ProfileSectionView) findViewById(R.id.activity);
        sectionActivity.setOnClickListener(mInternalClickListener);
        mAllSections.add(sectionActivity);

        mSectionBooking = (ProfileSectionView) findViewById(R.id.bookings);
        mSectionBooking.setOnClickListener(mInternalClickListener);
        mAllSections.add(mSectionBooking);

        mSectionRooms = (ProfileSectionView) findViewById(R.id.rooms);
        mSectionRooms.setOnClickListener(mInternalClickListener);
        mAllSections.add(mSectionRooms);

        mSectionFollowing = (ProfileSectionView) findViewById(R.id.following);
        mSectionFollowing.setOnClickListener(mInternalClickListener);
        mAllSections.add(mSectionFollowing);

        mSectionFollowers = (ProfileSectionView) findViewById(R.id.followers);
        mSectionFollowers.setOnClickListener(mInternalClickListener);
        mAllSections.add(mSectionFollowers);
    }

    /**
     * With a URL the image loads from it and the hint is hidden. Without one the default cover is
     * drawn and the missing-cover hint is shown only on the viewer's own profile; for other
     * profiles its visibility is left as it was.
     */
    void setCover(String coverImageUrl, boolean mineProfile) {
        if (!TextUtils.isEmpty(coverImageUrl)) {
            mCoverImage.setImageUrl(coverImageUrl);
            mMissingCover.setVisibility(GONE);
        } else {
            mCoverImage.setImageDrawable(getResources().getDrawable(R.drawable.profile_default_cover_picture));
            if (mineProfile) {
                mMissingCover.setVisibility(VISIBLE);
            }
        }
    }

    void setAvatar(String avatarImageUrl) {
        mAvatar.setImageUrl(avatarImageUrl);
    }

    /**
     * A null or empty name falls back to the default name string, so the field never shows blank.
     */
    void setUserName(String userName) {
        if (!TextUtils.isEmpty(userName)) {
            mUserName.setText(userName);
        } else {
            mUserName.setText(R.string.profile_default_user_name);
        }
    }

    /**
     * A null host hides the label; otherwise it is made visible before being bound.
     */
    void setUserLabel(UserLabelHost userLabelHost) {
        if (userLabelHost != null) {
            mUserLabel.setVisibility(VISIBLE);
            mUserLabel.bind(userLabelHost);
        } else {
            mUserLabel.setVisibility(GONE);
        }
    }

    /**
     * Three outcomes: text present shows the description and hides the hint; empty text on one's
     * own profile shows only the hint, which setOnMissingDescriptionClickListener can make
     * tappable; empty text on another profile hides the whole wrapper. The wrapper is made visible
     * first so an earlier hidden state does not carry over.
     */
    void setDescription(String userDescription, boolean mineProfile) {
        mDescriptionWrapper.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(userDescription)) {
            mDescription.setText(userDescription);
            mDescription.setVisibility(VISIBLE);
            mMissingDescription.setVisibility(GONE);
        } else if (mineProfile) {
            mDescription.setVisibility(GONE);
            mMissingDescription.setVisibility(VISIBLE);
        } else {
            mDescriptionWrapper.setVisibility(GONE);
        }
    }

    void setBookingsCount(int count) {
        mSectionBooking.setCount(count);
    }

    void setRoomsCount(int count) {
        mSectionRooms.setCount(count);
    }

    /**
     * Both follow counts are set together, as onFollowComplete in UserProfileMasterFragment needs
     * after each follow change.
     */
    void setFollowCount(int following, int followers) {
        mSectionFollowing.setCount(following);
        mSectionFollowers.setCount(followers);
    }

    void setOnAvatarClickListener(OnClickListener listener) {
        mAvatar.setOnClickListener(listener);
    }

    /**
     * The listener goes on the wrapper rather than the image, so the whole cover area reacts.
     */
    void setOnCoverClickListener(OnClickListener listener) {
        mCoverWrapper.setOnClickListener(listener);
    }

    void setOnMissingDescriptionClickListener(OnClickListener listener) {
        mMissingDescription.setOnClickListener(listener);
    }

    void setOnProfileSectionClickListener(OnProfileSectionClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * Handed out so the caller can wire follow behaviour; this view never sets up the button
     * itself.
     */
    ZFollowButton getFollowButton() {
        return mFollowButton;
    }

    /**
     * The separator is looked up by id on each call instead of being kept in a field.
     */
    void hideFollowButton() {
        ViewUtils.setVisibilityIfPresent(findViewById(R.id.follow_button_separator), GONE);
        ViewUtils.setVisibilityIfPresent(mFollowButton, GONE);
    }

    /**
     * Hides both the section view and its separator, using the two ids the ProfileSection value
     * supplies.
     */
    void hideSection(ProfileSection profileSection) {
        int layoutResId = profileSection.getLayoutResId();
        int separatorResId = profileSection.getSeparatorResId();

        findViewById(layoutResId).setVisibility(GONE);
        findViewById(separatorResId).setVisibility(GONE);
    }

    /**
     * A view is selected when its id equals the section's layout id and deselected otherwise;
     * passing ROOMS selects the view with id rooms only if ROOMS.getLayoutResId() returns
     * R.id.rooms.
     */
    void setActiveSection(ProfileSection profileSection) {
        for (ProfileSectionView sectionView : mAllSections) {
            sectionView.setSelected(sectionView.getId() == profileSection.getLayoutResId());
        }
    }

}
