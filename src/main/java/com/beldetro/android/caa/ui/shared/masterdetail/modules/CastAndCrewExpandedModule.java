/*
 * Module showing a cast and crew summary; data set before its view exists is buffered and applied
 * once inflateAndAttach has created the view.
 */
package com.beldetro.android.caa.ui.shared.masterdetail.modules;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.entity.json.EntityResponse;
import com.beldetro.android.caa.ui.programme.show.castandcrew.CastAndCrewSummaryView;

public class CastAndCrewExpandedModule extends MasterDetailModule {
    private CastAndCrewSummaryView mView;
    private EntityResponse mData;

    public CastAndCrewExpandedModule(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.master_module_expanded_cast_and_crew;
    }

    @Override
    public View inflateAndAttach(ViewGroup root) {

        // The cast assumes the root of the layout is a CastAndCrewSummaryView.
        mView = (CastAndCrewSummaryView)super.inflateAndAttach(root);

        // Replays buffered data. mData is not cleared, so any later inflation replays it again.
        if (mData != null) {
            setData(mData);
        }

        return mView;
    }

    public void setData(EntityResponse data) {

        if (data != null) {
            // Before inflation the data is kept in mData; after it, the view is refreshed
            // directly. Null data is ignored in both states.
            if (mView == null) {
                // store this temp data for later use
                mData = data;
            } else {
                mView.refresh(data.getTitle(), data.getCastAndCrew(), data.getBrandId(), data.getFeedId(), false);
            }
        }
    }
}
