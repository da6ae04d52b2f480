package com.beldetro.android.caa.home.mytv.views;

import com.beldetro.android.caa.home.mytv.json.MyTvNowData;

/**
 * An interface that identifies view holders used to represent my tv now list items.
 */
public interface MyTvWeekViewHolder {

    /**
     * Called when the view holder should represent the specified data.
     * @param element the data for this holder to represent
     */
    void setElement(MyTvNowData.MyTvWeekListElement element);

}
