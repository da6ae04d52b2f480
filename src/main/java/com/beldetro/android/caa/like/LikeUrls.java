/*
 * Builds like and unlike endpoint URLs on the MSP global base, filling in the content id, the
 * Build_TVC value and the access token that is current when the method is called.
 */
package com.beldetro.android.caa.like;

import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.home.feed.json.FeedContentType;

import javax.inject.Inject;

public class LikeUrls {

	private final ServiceUrls mServiceUrls;
	private final String mTvc;

	@Inject
	public LikeUrls(ServiceUrls serviceUrls, @AppModule.Build_TVC String tvc) {
		mServiceUrls = serviceUrls;
		mTvc = tvc;
	}

	String getLikeUrl(String contentId, String contentType) {
		String mspBase = mServiceUrls.getMspGlobalBase();
		// Like and unlike share this URL; LikeManager tells them apart by sending PUT or DELETE.
		return String.format(mspBase +
						"sentiments/1/content/%s/sentiment/like?tvc=%s&access_token=%s", contentId, mTvc, AuthenticationFacade.getAccessToken()
		);
	}

	String getUnlikeUrl(String contentId, String contentType, FeedContentType feedEntityType) {
		if(contentType == null) {
			feedEntityType.getLabel();
		}
		String mspBase = mServiceUrls.getMspGlobalBase();
		return String.format(mspBase +
						"sentiments/1/content/%s/sentiment/like?tvc=%s&access_token=%s", contentId, mTvc, AuthenticationFacade.getAccessToken()
		);
	}
}
