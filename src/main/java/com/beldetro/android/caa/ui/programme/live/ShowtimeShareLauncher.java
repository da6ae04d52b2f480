/*
 * Builds a share item from text, network, link and image, and on launch routes it to Facebook or
 * Twitter by matching the network name case-insensitively; any other name does nothing. Each route
 * first asks LoginChecker whether the user has that account connected. Only in the connected
 * callback does it open the Facebook post dialog or a tweet popup. When the account is not
 * connected, nothing further happens here.
 */
package com.beldetro.android.caa.ui.programme.live;

import android.content.Context;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController;
import com.beldetro.android.caa.showtime.model.ShowtimeShareItem;
import com.beldetro.android.caa.ui.sharing.TwitterSharePopup;
import com.beldetro.android.caa.utils.LoginChecker;

import java.util.Locale;

public class ShowtimeShareLauncher {

	private ShowtimeShareItem item;
	
	private Context context;
	
	public ShowtimeShareLauncher(Context activity, String text, String network, String link, String image) {
		
		item = new ShowtimeShareItem(text, network, link, image);
		context = activity;
	}
	
	public void launch(){
		if(item!=null){
			// Lowercasing with the default locale lets "Facebook" or "FACEBOOK" match the same
			// branch as "facebook".
			if (item.getNetwork().toLowerCase(Locale.getDefault()).equals("facebook")){
				onShareViaFacebook();
			} else if (item.getNetwork().toLowerCase(Locale.getDefault()).equals("twitter")){
				onShareViaTwitter();
			}
		}
	}
	
	public void onShareViaFacebook(){
        BeldetroApplication.get(LoginChecker.class).checkUserHasFacebook(context, new LoginChecker.LoginCheckerCallback() {
                    
                    @Override
                    public void onUserHasConnections() {
                        // Runs only after the login check reports a Facebook connection, so the
                        // dialog always has an account to post from.
                        BeldetroApplication.get(FacebookAccountController.class).showFBPostDialog(context, item, null);
                    }
                    
                    @Override
                    public void onUserDoesNotHaveConnections() { }
                });
	}
	
	public void onShareViaTwitter(){
	    BeldetroApplication.get(LoginChecker.class).checkUserHasTwitter(context, new LoginChecker.LoginCheckerCallback() {
            
            @Override
            public void onUserHasConnections() {
                
                // The popup is built and shown only inside the connected callback, mirroring the
                // Facebook path.
                final TwitterSharePopup shareDialog = new TwitterSharePopup(
                        context);
                shareDialog.createTweetPopup(item).show();
            }
            
            @Override
            public void onUserDoesNotHaveConnections() { }
        });
	}
}
