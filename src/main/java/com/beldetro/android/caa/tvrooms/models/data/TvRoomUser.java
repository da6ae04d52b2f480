/*
 * Room member model that extends the shared user type with a small profile picture. It adds
 * helpers to search a member list by id and to build a member from a feed author.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import com.beldetro.android.caa.home.feed.json.FeedAuthor;
import com.beldetro.android.caa.user.connector.user.User;
import com.beldetro.android.caa.user.connector.user.UserSocialNetworks;

import java.util.List;

public class TvRoomUser extends User {
	private String profile_pic_small;
	
	public TvRoomUser(String userId, String userName, String profilePic, UserSocialNetworks socialNetworks, String description) {
		super(userId, userName, profilePic, socialNetworks, description);
	}

	/**
	 * No constructor here sets this field, so members built by createTvRoomUserFromAuthor return
	 * null.
	 */
	public String getProfilePicSmall() {
		return profile_pic_small;
	}
	
	/**
	 * Linear scan that stops at the first user whose id equals the search id.
	 */
	public static boolean containsUserWithId(List<TvRoomUser> users, String idToSearch) {
		boolean result = false;
		for (TvRoomUser user : users) {
			if (user.getUserId().equals(idToSearch)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Takes the author's id, name and the getProfileImageUrl(false) image; social networks and
	 * description stay null.
	 */
	public static TvRoomUser createTvRoomUserFromAuthor(FeedAuthor author) {
	    return new TvRoomUser(author.getBeldetroId(), author.getName(), author.getProfileImageUrl(false), null, null);
    }	
}
