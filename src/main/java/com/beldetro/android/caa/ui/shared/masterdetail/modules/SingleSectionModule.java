/*
 * Wraps one Section as a titled row with an inset divider, and lets callers set its count,
 * selected background and click listener at any time. Until inflation those values wait in
 * temporary fields. inflateAndAttach then builds a view holder, gives it to the section and
 * replays them. A null view holder on the section is the test for not yet inflated.
 */
package com.beldetro.android.caa.ui.shared.masterdetail.modules;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.masterdetail.sections.Section;
import com.beldetro.android.caa.ui.shared.masterdetail.sections.SectionViewHolder;

public class SingleSectionModule extends MasterDetailModule {

    private final Section mSection;

    private String mTmpCount;
    /**
     * -1 marks no pending colour, so a colour equal to -1 requested before inflation is not
     * replayed.
     */
    private int mTmpSelectedBgColor = -1;
    private boolean mTmpFadeIn;
    private View.OnClickListener mTmpClickListener;

    public SingleSectionModule(Context context, Section section) {
        super(context);
        mSection = section;
        setDivider(ModuleUtils.getInsetHorizontalDivider(context));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.master_section_view;
    }

    public Section getSection() {
        return mSection;
    }

    @Override
    public View inflateAndAttach(ViewGroup root) {
        View newRoot = super.inflateAndAttach(root);
        SectionViewHolder viewHolder = new SectionViewHolder(newRoot);
        viewHolder.setTitle(mContext.getResources().getString(mSection.getTitleResId()));
        // The holder must be on the section before the replays below, otherwise each setter would
        // find it null and store its value again.
        mSection.setViewHolder(viewHolder);
        // A null or empty count set before inflation is dropped rather than replayed.
        if (!TextUtils.isEmpty(mTmpCount)) {
            setCount(mTmpCount);
            mTmpCount = null;
        }
        if (mTmpSelectedBgColor != -1) {
            setSelectedBackgroundColor(mTmpSelectedBgColor, mTmpFadeIn);
            mTmpSelectedBgColor = -1;
            mTmpFadeIn = false;
        }
        if (mTmpClickListener != null) {
            setOnClickListener(mTmpClickListener);
            mTmpClickListener = null;
        }
        return newRoot;
    }

    public void setCount(String count) {
        if (mSection.getViewHolder() == null) {
            mTmpCount = count;
        } else {
            ((SectionViewHolder)mSection.getViewHolder()).setCount(count);
        }
    }

    public void setSelectedBackgroundColor(int selectedBgColor, boolean fadeIn) {
        if (mSection.getViewHolder() == null) {
            mTmpSelectedBgColor = selectedBgColor;
            mTmpFadeIn = fadeIn;
        } else {
            ((SectionViewHolder)mSection.getViewHolder()).setSelectedBackgroundColor(selectedBgColor, fadeIn);
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        if (mSection.getViewHolder() == null) {
            mTmpClickListener = onClickListener;
        } else {
            ((SectionViewHolder)mSection.getViewHolder()).getView().setOnClickListener(onClickListener);
        }
    }

}
