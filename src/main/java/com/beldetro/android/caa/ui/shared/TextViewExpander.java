/*
 * Lets one or more views make a TextViewMultilineEllipse expand or collapse, and shows an
 * indicator image only when the text is longer than the collapsed line limit. The trigger views
 * stay disabled after init until the text view reports its ellipsize state. The state listener
 * then enables or disables the triggers and fades the image in or turns it. Clicking a trigger
 * animates the text view's maxLines between the collapsed and expanded limits held in the Pair.
 */
package com.beldetro.android.caa.ui.shared;

import android.animation.ObjectAnimator;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

/**
 * Sets up a TextViewMultilineEllipsize and an ImageView or 'read more'
 * TextView to be used as triggers for expanding the text.
 *
 * Hides the trigger when the text fits within the collapsed line count
 * and shows it otherwise.
 */
public class TextViewExpander
{

    private final TextViewMultilineEllipse mTextView;
    private final ImageView mImageView;
    private View[] mTriggerViews;

    /**
     * first is the collapsed line limit and second is the expanded one.
     */
    private final Pair<Integer, Integer> mMaxLines;

    public TextViewExpander(TextViewMultilineEllipse textView, ImageView imageView, Pair<Integer, Integer> maxLines)
    {
        mTextView = textView;
        mImageView = imageView;
        // It starts INVISIBLE rather than GONE so that the first time it is needed it fades in. It
        // becomes GONE only once the text is known to fit.
        mImageView.setVisibility(View.INVISIBLE);
        mMaxLines = maxLines;
    }

    public void init(View... triggerViews)
    {
        this.mTriggerViews = triggerViews;

        for (View view : triggerViews)
        {
            view.setOnClickListener(mExpandClickListener);
            // Triggers stay disabled until the first ellipsize callback shows whether there is
            // more text to reveal.
            view.setEnabled(false);
        }

        mTextView.addEllipsizeListener(mEllipsizeListener);
    }

    private final TextViewMultilineEllipse.EllipsizeListener mEllipsizeListener = new TextViewMultilineEllipse.EllipsizeListener()
    {
        @Override
        public void onEllipsizeStateChanged(TextViewMultilineEllipse view, boolean isEllipsized)
        {
            // The trigger is also needed when the text is expanded and not ellipsized but still
            // runs past the collapsed limit. Example: collapsed 3, text showing 5 lines, gives a
            // trigger so the text can be collapsed again.
            boolean needsTrigger = isEllipsized || (view.getLineCount() > getMaxLinesCollapsed());

            if (!needsTrigger)
            {
                setTriggerViewsEnabled(false);
                mImageView.setVisibility(View.GONE);
            }
            else
            {
                setTriggerViewsEnabled(true);
                boolean wasVisible = mImageView.getVisibility() == View.VISIBLE;
                mImageView.setVisibility(View.VISIBLE);
                if (!wasVisible)
                {
                    AnimationUtils.animateFadeIn(mImageView);
                }
                else
                {
                    // Once the image is already showing, it turns 180 degrees one way on collapse
                    // and back on expand, acting as an up or down arrow.
                    if (isEllipsized)
                    {
                        AnimationUtils.animateRotation(mImageView, 180f, 0f);
                    }
                    else
                    {
                        AnimationUtils.animateRotation(mImageView, 0f, 180f);
                    }
                }
            }
        }
    };

    private View.OnClickListener mExpandClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Ellipsized text expands to the second limit; anything else collapses to the first.
            int to = mTextView.isEllipsized() ? getMaxLinesExpanded() : getMaxLinesCollapsed();

            // With a single value, ObjectAnimator reads the start value from getMaxLines and
            // writes each step through setMaxLines, so the line count changes over the animation
            // rather than all at once.
            final ObjectAnimator animator = ObjectAnimator.ofInt(mTextView, "maxLines", to);
            animator.start();
        }
    };

    private int getMaxLinesCollapsed()
    {
        return mMaxLines.first;
    }

    private int getMaxLinesExpanded()
    {
        return mMaxLines.second;
    }

    private void setTriggerViewsEnabled(boolean enabled)
    {
        // Stays null until init is called, so state changes before then leave the triggers alone.
        if (mTriggerViews != null)
        {
            for (View view : mTriggerViews)
            {
                view.setEnabled(enabled);
            }
        }
    }
}
