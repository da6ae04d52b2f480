package com.beldetro.android.caa.home.mytv;

import com.beldetro.android.caa.home.mytv.json.MyTvWeekData;

import java.util.List;

/**
 * Receives the week's section list and follows the selected section by its index.
 */
public interface MyTvWeekSectionHost {
    /**
     * Populates the section bar with the section names
     */
    public void setSections(List<MyTvWeekData.MyTvWeekSection> sections);

    /**
     * Selects the page represented by the section header at position 'index'
     */
    public void selectSection(int index);

}
