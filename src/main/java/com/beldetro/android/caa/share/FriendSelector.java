/*
 * Wraps one invite candidate as a User plus a mutable selected flag and a string id whose source
 * depends on the constructor used. FriendsToInvite sorts candidates into lists by the two source
 * flags, matches Facebook duplicates through getFacebookId, and removes excluded candidates by
 * their id.
 */
package com.beldetro.android.caa.share;

import com.beldetro.android.caa.user.connector.user.User;
import com.beldetro.android.caa.user.connector.user.UserFacebook;
import com.beldetro.android.caa.user.connector.user.UserSocialNetworks;
import com.beldetro.android.caa.user.contacts.LocalContact;

import java.util.List;

/**
 * One invite candidate from the Beldetro friends list, Facebook or local contacts, with its
 * selection state; equality uses only the id.
 */
public class FriendSelector {

	private boolean mSelected;
	private final boolean mIsFriendFromFb;
	private final boolean mIsEmailContact;
	private User mFriend;
	private String mId;

	public FriendSelector(User friend) {
		mSelected = false;
		mFriend = friend;
		// The id comes from the user id and both source flags stay false, so FriendsToInvite files
		// this candidate as an in-app friend.
		mId = friend.getUserId();
		mIsFriendFromFb = false;
		mIsEmailContact = false;
	}

	public FriendSelector(UserFacebook userFacebook) {
		mSelected = false;
		UserSocialNetworks userSocialNetworks = new UserSocialNetworks();
		// Placing the Facebook record under social networks is what lets getFacebookId return its
		// id later, which FriendsToInvite requires for Facebook candidates.
		userSocialNetworks.setFacebook(userFacebook);
		mFriend = new User(null, userFacebook.getName(), null, userSocialNetworks, null);

		mIsFriendFromFb = true;
		mIsEmailContact = false;
		mId = userFacebook.getId();
	}

	/**
	 * The e-mail address is the candidate id.
	 */
	public FriendSelector(LocalContact contact) {
		mSelected = false;
		mId = contact.getEmail();
		mFriend = new User(null, contact.getName(), contact.getPic(), null, null);
		mFriend.setEmailAddress(contact.getEmail());
		mIsFriendFromFb = false;
		mIsEmailContact = true;
	}

	public User getFriend() {
		return mFriend;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	public void toggleSelection() {
		if (isSelected()) {
			setSelected(false);
		} else {
			setSelected(true);
		}
	}

	public boolean isFriendFromFb() {
		return mIsFriendFromFb;
	}

	public boolean isFriendFromContacts() {
		return mIsEmailContact;
	}

	public String getFacebookId() {
		if (mFriend != null && mFriend.getSocialNetworks() != null && mFriend.getSocialNetworks().getFacebook() != null
		        && mFriend.getSocialNetworks().getFacebook().getId() != null)
			return mFriend.getSocialNetworks().getFacebook().getId();
		else
			return null;
	}

	/**
	 * Changing the id changes hashCode, so an item already stored in a HashSet or as a HashMap key
	 * would no longer be found under its new hash.
	 */
	public void setId(String id) {
		this.mId = id;
	}
	
	public String getId() {
		return mId;
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FriendSelector)) return false;

        FriendSelector that = (FriendSelector) o;

        if (mId != null ? !mId.equals(that.mId) : that.mId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return mId != null ? mId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return mFriend.getName();
	}

	/**
	 * Returns true for an empty list and stops at the first unselected item.
	 */
	public static boolean areAllFriendsSelected(List<FriendSelector> friendsModelList) {
		boolean friendsSelected = true;
		for (FriendSelector f : friendsModelList) {
			if (!f.isSelected()) {
				friendsSelected = false;
				break;
			}
		}
		return friendsSelected;
	}
}
