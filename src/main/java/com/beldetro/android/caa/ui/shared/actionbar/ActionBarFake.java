/*
 * A RelativeLayout with the platform action bar style that inflates its own title, up arrow, home
 * and right-button views and lets screens drive them like an action bar. Each constructor runs
 * init, because every setter uses the child views that init finds. During measurement the height
 * is fixed to the theme's action bar size, or a 48 dp default when the theme gives none, while the
 * width follows the parent's spec.
 */
package com.beldetro.android.caa.ui.shared.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;

import misc.Utils;

public class ActionBarFake extends RelativeLayout {

    private TextView mTitle;
    private TextView mRightButton;
    private ImageView mUp;
    private ImageView mHome;
    private static final int DEFAULT_ACTION_BAR_HEIGHT = 48;

    public ActionBarFake(Context context) {
        super(context, null, android.R.attr.actionBarStyle);
        init();
    }

    public ActionBarFake(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.actionBarStyle);
        init();

    }

    public ActionBarFake(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, android.R.attr.actionBarStyle);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout's children directly, so the
        // findViewById calls below search among them.
        inflate(getContext(), R.layout.actionbar_fake, this);
        mUp = (ImageView) findViewById(R.id.up);
        mHome = (ImageView) findViewById(R.id.home);
        mTitle = (TextView) findViewById(R.id.title);
        mRightButton = (TextView) findViewById(R.id.right_button);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is replaced with an EXACTLY spec, so whatever height the parent or the
        // XML asks for, the view measures to getActionBarHeight.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getActionBarHeight(), MeasureSpec.EXACTLY));
    }

    private int getActionBarHeight() {
        // The fallback is DEFAULT_ACTION_BAR_HEIGHT (48 dp) converted by Utils, and it is used
        // only when the theme does not resolve actionBarSize.
        int height = (int) Utils.convertDpToPixel(getContext(), DEFAULT_ACTION_BAR_HEIGHT);
        TypedValue tv = new TypedValue();
        if (
                getContext()
                .getTheme()
                .resolveAttribute(
                        android.R.attr.actionBarSize, tv, true))
            height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        return height;
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        // INVISIBLE rather than GONE keeps the arrow's place in the layout while it is hidden.
        mUp.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    public void setOnHomeButtonClickListener(OnClickListener listener) {
        mHome.setOnClickListener(listener);
    }

    public void setTitle(int titleResId) {
        mTitle.setText(titleResId);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setOnRightButtonClickListener(OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    public void setRightButtonText(int resId) {
        mRightButton.setText(resId);
        // Setting text also makes the right button visible, so giving it a label is what shows it.
        mRightButton.setVisibility(View.VISIBLE);
    }

    public void setRightButtonText(String title) {
        mRightButton.setText(title);
        mRightButton.setVisibility(View.VISIBLE);
    }

    public void setRightButtonEnabled(boolean enabled) {
        mRightButton.setEnabled(enabled);
    }
}
