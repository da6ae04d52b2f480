/*
 * Base for show-page sections. It reads the spacerTop attribute once at construction and applies
 * it in onFinishInflate to the child with id spacer: a zero height hides it, and any other value
 * becomes its height. The title and more-label calls forward to mHeader, which is never assigned
 * here.
 */
package com.beldetro.android.caa.ui.programme.show;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.masterdetail.modules.ModuleUtils;

/**
 * Abstract Base class for spacing of the content on the show page
 */
public abstract class ProgrammeInfoSection extends RelativeLayout {

    private int mTopSpacerHeight;
    protected ProgrammeInfoSectionHeader mHeader;

    public ProgrammeInfoSection(Context context) {
        this(context, null);
    }

    public ProgrammeInfoSection(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors all end here, so every section reads its spacer attribute once.
     */
    public ProgrammeInfoSection(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgrammeInfoSection);
        mTopSpacerHeight = a.getDimensionPixelOffset(R.styleable.ProgrammeInfoSection_spacerTop, 0);
        // A TypedArray must be recycled after reading so the system can reuse it.
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        View spacer = findViewById(R.id.spacer);
        if (spacer != null) {
            // Zero, the default when spacerTop is absent, hides the spacer entirely; a value of
            // 16dp instead becomes 16dp in pixels as its height.
            if (mTopSpacerHeight == 0) {
                spacer.setVisibility(GONE);
            } else {
                ViewGroup.LayoutParams layoutParams = spacer.getLayoutParams();
                // Changed in place during inflation, before the first layout pass measures the
                // spacer.
                layoutParams.height = mTopSpacerHeight;
            }
        }
    }

    /**
     * A subclass must assign mHeader before this or showMoreLabel is called, or the call throws
     * NullPointerException.
     */
    public void setTitle(String title) {
        mHeader.setTitle(title);
    }

    public void showMoreLabel(boolean showMore) {
        mHeader.showMoreLabel(showMore);
    }

    protected View createListDivider() {
        return ModuleUtils.getInsetHorizontalDivider(getContext());
    }
}
