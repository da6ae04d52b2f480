/*
 * A LinearLayout that inflates a two-item contextual bar layout and wraps its left and right
 * containers as ActionBarContextualItem objects. setLeft and setRight set the label, icon and
 * click listener and return this, so calls can be chained. The getters hand out the items for
 * later changes such as enabling or disabling them.
 */
package com.beldetro.android.caa.ui.shared.actionbar;

import android.content.Context;
import android.widget.LinearLayout;

import com.beldetro.android.caa.R;

public class ActionBarTwoButtonCabView extends LinearLayout {

    private ActionBarContextualItem mLeft;
    private ActionBarContextualItem mRight;

    public ActionBarTwoButtonCabView(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.actionbar_cab, this);
        // Each item gets its container view plus the ids of its text and image children, and it
        // looks those children up inside that container.
        mLeft = new ActionBarContextualItem(findViewById(R.id.actionbar_cab_left) , R.id.actionbar_cab_left_text, R.id.actionbar_cab_left_image);
        mRight = new ActionBarContextualItem(findViewById(R.id.actionbar_cab_right) , R.id.actionbar_cab_right_text, R.id.actionbar_cab_right_image);
    }

    public ActionBarTwoButtonCabView setLeft(int stringResId, int imageResId, OnClickListener onClickListener) {
        mLeft.setText(stringResId);
        // An imageResId of 0 hides the icon on this side.
        mLeft.setImageResource(imageResId);
        mLeft.setOnClickListener(onClickListener);
        return this;
    }

    public ActionBarTwoButtonCabView setRight(int stringResId, int imageResId, OnClickListener onClickListener) {
        mRight.setText(stringResId);
        mRight.setImageResource(imageResId);
        mRight.setOnClickListener(onClickListener);
        return this;
    }

    public ActionBarContextualItem getCabRight() {
        return mRight;
    }

    public ActionBarContextualItem getCabLeft() {
        return mLeft;
    }

}
