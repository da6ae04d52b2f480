/*
 * Wraps one clickable item view together with its text and image children, which are found once by
 * id, so callers can set the label, icon, enabled state and click handling of the item as a unit.
 */
package com.beldetro.android.caa.ui.shared.actionbar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ActionBarContextualItem {

    private View mView;
    private TextView mTextView;
    private ImageView mImageView;

    public ActionBarContextualItem(View itemView, int textViewId, int imageViewId) {
        mView = itemView;
        mTextView = (TextView) itemView.findViewById(textViewId);
        mImageView = (ImageView) itemView.findViewById(imageViewId);
    }

    public void setText(int stringResId) {
        mTextView.setText(stringResId);
    }

    public void setImageResource(int resId) {
        // A resource id of 0 means no icon: the image is hidden with GONE so it takes no space,
        // and any other id sets the image and shows it again.
        if (resId == 0) {
            mImageView.setVisibility(View.GONE);
        } else {
            mImageView.setImageResource(resId);
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    public void setEnabled(boolean enabled) {
        mView.setEnabled(enabled);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mView.setOnClickListener(listener);
    }
}
