/*
 * A header transformer for the pull-to-refresh library that paints the header background in one
 * solid color, which starts as ColorUtils' default. Callers can change that color and the progress
 * bar's color together.
 */
package com.beldetro.android.caa.ui.shared.actionbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.beldetro.android.caa.utils.ColorUtils;

import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;

public class ActionBarPullToRefreshCustomHeaderTransformer extends DefaultHeaderTransformer {
    private final Activity mActivity;
    private int mColor = ColorUtils.getDefaultColor();

    public ActionBarPullToRefreshCustomHeaderTransformer(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected Drawable getActionBarBackground(Context context) {
        return new ColorDrawable(mColor);
    }

    public void setColor(int color) {
        // The color is stored before onConfigurationChanged runs because getActionBarBackground
        // reads mColor.
        mColor = color;
        onConfigurationChanged(mActivity, null);
        setProgressBarColor(color);
    }
}
