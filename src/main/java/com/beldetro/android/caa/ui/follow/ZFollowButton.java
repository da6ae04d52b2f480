/*
 * Checkable button that shows and toggles whether the user follows a Followable. setupFollowButton
 * binds it to one item, and each toggle from the user then calls FollowManager follow or unfollow.
 * The button stays disabled until that request reports completion. The setIsFollowing methods set
 * the checked state with or without animation.
 */
package com.beldetro.android.caa.ui.follow;

import android.content.Context;
import android.util.AttributeSet;

import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.widget.ZCheckableButton;

import tracking.easytracker.beldetro.event.GaFollowEvent;

public class ZFollowButton extends ZCheckableButton implements FollowableViewHolder {
	public static final String TAG = ZFollowButton.class.getSimpleName();

	public ZFollowButton(Context context) {
		super(context);
	}

	public ZFollowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZFollowButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setIsFollowing(boolean follow) {
		setChecked(follow, false, AnimationType.OUT_IN, true);
	}

	@Override
	public void setIsFollowingWithoutAnimation(boolean follow) {
		setChecked(follow, false, AnimationType.NONE, true);
	}

	@Override
	public void setIsCurrentUser(boolean isCurrentUser) {
		if (isCurrentUser) {
			setVisibility(GONE);
		}
	}

	@Override
	public void setupFollowButton(final FollowManager followManager, final Followable followable, final GaFollowEvent data, final String brandId, final FollowManager.FollowCallback callback) {
		// The old listener is removed first, so the initial checked state is applied with no
		// listener attached and an earlier item bound to this button is no longer acted on.
		setOnCheckedChangeListener(null);
		setVisibility(VISIBLE);
		setIsFollowingWithoutAnimation(followable.isFollowing());
		setOnCheckedChangeListener(new ZCheckableButton.OnCheckedChangeListener() {
			@Override
            public void onCheckedChanged(ZCheckableButton buttonView, boolean isChecked) {
				Logger.d(TAG, "onCheckedChanged from doSetup: " + isChecked);
				// Stays disabled until callbackWrapper runs, which blocks a second toggle while a
				// request is in flight; callback may be null.
				setEnabled(false);

                FollowManager.FollowCallback callbackWrapper = new FollowManager.FollowCallback() {
                    @Override
                    public void onFollowComplete(boolean isFollowing) {
                        setEnabled(true);
                        if(callback != null)
                            callback.onFollowComplete(isFollowing);
                    }
                };

                if (isChecked) {
                    followManager.follow(followable, data, brandId, callbackWrapper);
                } else {
                    followManager.unfollow(followable, data, brandId, callbackWrapper);
                }
            }
		});
	}
}
