/*
 * Header that shows a replay-time label. The label is a string resource filled with an offset
 * formatted as hours and minutes, then rendered as HTML.
 */
package com.beldetro.android.caa.ui.shared.tweets;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;

public class TweetsHtsHeader extends RelativeLayout {

	private TextView txtTime;
	
    public TweetsHtsHeader(Context context) {
        super(context);
    }

    public TweetsHtsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TweetsHtsHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	
    	// txtTime is found only after inflation from XML, so setTime must not run before then.
    	txtTime = (TextView) findViewById(R.id.hts_time);
    }
    
    public void setTime(long offsetInShow) {
    	String res = getResources().getString(R.string.tweets_replay_time);
    	String time = getFormattedTime(offsetInShow);
    	String label = String.format(res, time);
    	
    	txtTime.setText(Html.fromHtml(label));
    }

    /**
     * Turns a millisecond offset into text. For example, 5,400,000 gives 1 hour and 30 minutes, so
     * "1h 30m". Hours wrap at 24, and an offset under one minute gives an empty string.
     */
    private String getFormattedTime(long offsetInShow) {
    	StringBuilder time = new StringBuilder();
    	
    	//Hours
    	long hours = ((offsetInShow / 1000 / 60 / 60) % 24);
    	if(hours > 0) {
    		time.append(hours);
    		time.append("h");
    	}
    	if(time.length() > 0) {
    		time.append(" ");
    	}
    	//Minutes
    	long minutes = ((offsetInShow / 1000 / 60) % 60);
    	if(minutes > 0) {
    		time.append(minutes);
    		time.append("m");
    	}    	

    	return time.toString();
    }
}
