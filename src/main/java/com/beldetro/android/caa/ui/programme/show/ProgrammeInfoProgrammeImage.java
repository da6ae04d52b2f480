/*
 * Programme header image that also holds a DurationView. showDurationView shows the bar only when
 * the start is at most five minutes ahead of server time or already past; it never hides the bar
 * again. imageView and durationView are found in onFinishInflate, and the fragment uses both.
 */
package com.beldetro.android.caa.ui.programme.show;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.config.TimeReference;

import images.ZeeNetworkImageView;

public class ProgrammeInfoProgrammeImage extends RelativeLayout {

    /**
     * 5 * 60000 = 300000 ms; a start at 10:03 with server time 10:00 gives 9:58, which is not
     * after 10:00, so the bar shows.
     */
    private static final long TIME_TO_SHOW_BAR = 5 * 60000L;
    public boolean isInFeaturedMode;
    public ZeeNetworkImageView imageView;
    private DurationView durationView;

    public ProgrammeInfoProgrammeImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.programme_info_programme_image, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Public so the fragment can set the image URL directly; null until inflation finishes.
        imageView = (ZeeNetworkImageView) findViewById(R.id.programme_image);
        durationView = (DurationView) findViewById(R.id.duration);
    }

    public void showDurationView(long startTimeMillis, long endTimeMillis, boolean animate) {
        if(startTimeMillis - TIME_TO_SHOW_BAR <= ServerTime.getInstance().getCurrentTimeMillis()) {
            durationView.setVisibility(View.VISIBLE);
            durationView.setStartAndEndTimes(startTimeMillis, endTimeMillis, animate);
        }
    }

    public void setTimeReference(TimeReference timeReference) {
        durationView.setTimeReference(timeReference);
    }
}
