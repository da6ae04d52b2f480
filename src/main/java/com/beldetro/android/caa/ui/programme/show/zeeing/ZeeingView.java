/*
 * Shows a horizontal strip of avatars for the stars currently viewing one broadcast. start
 * registers this view with StarwatchManager for a broadcast event id, replacing any earlier
 * registration, and onGotStars rebuilds the strip on each delivery. onStart and onStop tie
 * event-bus registration to the host's lifecycle, and onStop also removes the stars listener. In
 * edit mode init skips every lookup, so the other methods need a running application.
 */
package com.beldetro.android.caa.ui.programme.show.zeeing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.starwatch.StarwatchManager;
import com.beldetro.android.caa.starwatch.nowviewing.StarwatchNowViewingStar;

import java.util.List;

public class ZeeingView extends HorizontalScrollView implements StarwatchManager.BroadcastEventStarsListener {

    private LinearLayout starsLayout;

    /**
     * The id this view is currently registered for, kept so it can be unregistered later.
     */
    private String broadcasteventId;
    private int itemSize;
    private int spacing;

    private Bus mBus;

    private StarwatchManager mStarwatchManager;

    public ZeeingView(Context context) {
        super(context);
        init();
    }

    public ZeeingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZeeingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.zeeing_view, this);
        if (!isInEditMode()) {

            mBus = BeldetroApplication.get(Bus.class);
            mStarwatchManager = BeldetroApplication.get(StarwatchManager.class);

            itemSize = getResources().getDimensionPixelOffset(R.dimen.feed_item_header_img_size);
            spacing = getResources().getDimensionPixelOffset(R.dimen.margin_8_dip);

            starsLayout = (LinearLayout)findViewById(R.id.zeeingview_stars);
        }
    }

    private void reset() {
        starsLayout.removeAllViews();
    }

    public void onStart() {
        mBus.register(this);
    }

    public void start(String broadcasteventId) {

        // Removes the listener for the old id first, so switching broadcasts does not keep updates
        // for the previous one coming in.
        if (this.broadcasteventId != null) {
            mStarwatchManager.removeStarsListener(this.broadcasteventId, this);
        }
        this.broadcasteventId = broadcasteventId;

        // Clears the old avatars before subscribing, so the strip stays empty until the new list
        // arrives.
        reset();
        mStarwatchManager.addStarsListener(broadcasteventId, this, true);
    }

    public void onStop() {
        mBus.unregister(this);
        // If start was never called, the id is null and is passed as it is.
        mStarwatchManager.removeStarsListener(broadcasteventId, this);
    }

    @Override
    public void onGotStars(String broadcastEventId, List<StarwatchNowViewingStar> stars) {
        // Each delivery replaces the whole strip. The broadcastEventId argument is not checked
        // against the stored id.
        starsLayout.removeAllViews();
        for (StarwatchNowViewingStar star : stars) {
            ZeeingViewItem item = createNewItem();
            item.setStar(star);
            starsLayout.addView(item);
        }
    }

    private ZeeingViewItem createNewItem() {
        ZeeingViewItem item = new ZeeingViewItem(getContext());

        // Each avatar is an itemSize square with spacing on its right, so the last item also has a
        // trailing margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
        params.rightMargin = spacing;
        item.setLayoutParams(params);

        return item;
    }
}
