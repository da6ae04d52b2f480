/*
 * Shows one bordered, center-cropped avatar of a star viewing a broadcast, and opens
 * StarwatchActivity for that star when tapped. The image comes from the star user's low-resolution
 * profile URL.
 */
package com.beldetro.android.caa.ui.programme.show.zeeing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.starwatch.nowviewing.StarwatchNowViewingStar;
import com.beldetro.android.caa.ui.starwatch.StarwatchActivity;
import com.beldetro.android.caa.user.CurrentUserManager;

import images.ZeeNetworkImageView;

public class ZeeingViewItem extends ZeeNetworkImageView {

    private CurrentUserManager currentUserManager;

    public ZeeingViewItem(Context context) {
        super(context);
        init();
    }

    public ZeeingViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZeeingViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // In edit mode the manager lookup and scale type are skipped, so layout previews show a
        // plain image view.
        if (!isInEditMode()) {
            currentUserManager = BeldetroApplication.get(CurrentUserManager.class);
            setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    public void setStar(final StarwatchNowViewingStar star) {
        setBorder(R.drawable.imageborder_yellow, false);

            // A star without a user is hidden with GONE, so it takes no space in the strip, though
            // its click listener is still set.
            if (star.getUser() != null) {
                setImageUrl(star.getUser().getLowResProfileImageUrl());
            } else {
                setVisibility(GONE);
            }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (star != null)
                    StarwatchActivity.startStarwatchActivity(ZeeingViewItem.this.getContext(), star);
            }
        });
    }
}
