/*
 * Root layout of the EPG that claims touches near either side edge for itself and routes touches
 * that start on the time slider to that slider. The choice is made on the down event and kept in
 * mIsTargetingTimeSlider for the rest of the gesture.
 */
package com.beldetro.android.caa.home.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.beldetro.android.caa.R;

public class EpgRootView extends RelativeLayout {
    
	private EpgTimeSlider mTimeSlider;
	private boolean mIsTargetingTimeSlider;

	private int mEdgeSize;
    
    private static final int EDGE_SIZE = 20;

    public EpgRootView(Context context) {
        this(context, null);
    }

    public EpgRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EpgRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);        
        
        final float density = context.getResources().getDisplayMetrics().density;
        // The 20 dp edge is converted to pixels and rounded: at density 2 it is 40 px.
        mEdgeSize = (int)(EDGE_SIZE * density + 0.5f);
    }
    
    private EpgTimeSlider getTimeSlider() {   	
    	// Looked up by id once and then cached.
    	if (mTimeSlider == null) {
    		mTimeSlider = (EpgTimeSlider) findViewById(R.id.epg_timeslider);
    	}
    	
    	return mTimeSlider;
    }    
    
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN: {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            
            // Returning true intercepts the gesture, so its later events come to onTouchEvent here
            // with the slider flag cleared. Only x is tested.
            if (isLeftEdgeTouched(x, y)) {
            	mIsTargetingTimeSlider = false;
                return true;
            } else if (isRightEdgeTouched(x, y)) {
            	mIsTargetingTimeSlider = false;
                return true;
            }              
            
            // Slider touches are not intercepted; they reach onTouchEvent here only if no child
            // consumes the down event.
            mIsTargetingTimeSlider = hitTestTimeSlider((int) ev.getX(), (int) ev.getY());
            break;
        }
        }
        return super.onInterceptTouchEvent(ev);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mIsTargetingTimeSlider ?
				getTimeSlider().onExternalTouchEvent(ev) :
				super.onTouchEvent(ev);
	}		

	private boolean hitTestTimeSlider(int x, int y) {
        // Called only to fill mTimeSlider.
        getTimeSlider();
		
        return (x >= mTimeSlider.getLeft()) &&
        		(x <= mTimeSlider.getRight()) &&
        		(y >= mTimeSlider.getTop()) &&
        		(y <= mTimeSlider.getBottom());
	}
	
    private boolean isLeftEdgeTouched(int x, int y) {
        int left = 0;
        return x < left + mEdgeSize;
    }

    private boolean isRightEdgeTouched(int x, int y) {
        int right = getWidth();
        return x > right - mEdgeSize;
    }    
}
