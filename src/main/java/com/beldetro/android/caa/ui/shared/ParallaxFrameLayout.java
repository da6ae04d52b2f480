/*
 * Frame layout that shifts two registered views vertically as the caller reports a scroll offset:
 * the shadow view follows the full offset and the parallax view moves at 80 percent of it.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ParallaxFrameLayout extends FrameLayout {
    private View mParallaxView;
    private View mActionBarShadowView;

    public ParallaxFrameLayout(Context context) {
        this(context, null);
    }

    public ParallaxFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallaxFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fills the parent's width and wraps its content in height; a parent that adds this view
        // with its own params replaces these.
        this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setParallaxView(View view) {
        this.mParallaxView = view;
    }

    public void addActionBarShadowView(View actionBarShadowView) {
        this.mActionBarShadowView = actionBarShadowView;
        // The shadow view becomes a child of this layout, while the parallax view is only
        // referenced.
        this.addView(this.mActionBarShadowView);
    }

    public void onScroll(int scrollPosition) {
        if (mActionBarShadowView != null) {
            mActionBarShadowView.setTranslationY(scrollPosition);
        }
        // A scroll of 100 px moves the shadow 100 px and the parallax view 80 px. setParallaxView
        // must be called before the first onScroll.
        mParallaxView.setTranslationY(scrollPosition * .8f);
    }
}
