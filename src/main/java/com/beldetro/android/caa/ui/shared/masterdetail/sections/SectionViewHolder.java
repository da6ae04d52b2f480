/*
 * Holds the title and count views of a section row and paints its background. The selected
 * background color is stored first with setSelectedBackgroundColor. setSelected then shows that
 * color and hides the count while the row is selected, and removes the background otherwise.
 */
package com.beldetro.android.caa.ui.shared.masterdetail.sections;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.TextView;

import com.beldetro.android.caa.R;

import java.util.Locale;

public class SectionViewHolder implements SelectableViewHolder {
    private final TextView mTitleTextView;
    private final TextView mCountTextView;
    private final View mRootView;

    /**
     * A value of 0 means no color is set. setSelected then leaves the background empty even when
     * the row is selected.
     */
    private int mSelectedBgColor = 0;

    public SectionViewHolder(View view) {
        mRootView = view;
        mTitleTextView = (TextView) view.findViewById(R.id.title);
        mCountTextView = (TextView) view.findViewById(R.id.count);
    }

    public View getView() {
        return mRootView;
    }

    @SuppressWarnings("deprecation")
    public void setSelectedBackgroundColor(int selectedBgColor, boolean fadeIn) {
        mSelectedBgColor = selectedBgColor;

        
        // Refresh background color if item is selected already
        if (mRootView.isSelected()) {            
            Drawable newDrawable = new ColorDrawable(mSelectedBgColor);
            if (fadeIn) {                
                Drawable prev = new ColorDrawable(Color.WHITE);
                Drawable[] arrayDrawable = new Drawable[] { prev, newDrawable };
                final TransitionDrawable transitionDrawable = new TransitionDrawable(arrayDrawable);
                transitionDrawable.setCrossFadeEnabled(false);                
                mRootView.setBackgroundDrawable(transitionDrawable);                
                transitionDrawable.startTransition(250);
            } else { 
                mRootView.setBackgroundDrawable(newDrawable);
            }            
         }        
    }

    @Override
    public void setSelected(boolean selected) {
        mRootView.setSelected(selected);
        // INVISIBLE hides the count but keeps its space, so the title does not shift when
        // selection changes.
        mCountTextView.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);

        // this is the section's background which is only visible when the section is selected
        //noinspection deprecation
        Drawable newBackground = selected && mSelectedBgColor != 0 ?
            new ColorDrawable(mSelectedBgColor) : null;
        mRootView.setBackgroundDrawable(newBackground);
    }

    public void setTitle(String text) {
        // The title is upper-cased with the device's default locale. A null text throws a
        // NullPointerException.
        mTitleTextView.setText(text.toUpperCase(Locale.getDefault()));
    }

    public void setCount(String count) {
        mCountTextView.setText(count);
    }    
}
