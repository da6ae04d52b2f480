package com.beldetro.android.caa.ui.shared.masterdetail.sections;

/**
 * Lets a Section set its row view as selected or not selected.
 */
public interface SelectableViewHolder {

    public void setSelected(boolean selected);

}
