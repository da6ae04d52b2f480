/*
 * Shows a sample of an entity's TV rooms and their count, keeping a response that arrives before
 * inflation and applying it from inflateAndAttach.
 */
package com.beldetro.android.caa.ui.shared.masterdetail.modules;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.entity.json.EntityResponse;
import com.beldetro.android.caa.ui.programme.show.tvrooms.TvRoomsSummaryView;

public class TvRoomsExpandedModule extends MasterDetailModule {
    private TvRoomsSummaryView mView;
    private EntityResponse mData;

    public TvRoomsExpandedModule(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.master_module_expanded_tvrooms;
    }

    @Override
    public View inflateAndAttach(ViewGroup root) {
        mView = (TvRoomsSummaryView) super.inflateAndAttach(root);
        if (mData != null) {
            setData(mData);
        }
        return mView;
    }

    public void setData(EntityResponse data) {
        // A null response, or one with no TV rooms, is ignored entirely: it neither clears the
        // view nor replaces a stored response. Otherwise the brand id, feed id, title, sample
        // rooms and count go to the view.
        if (data != null && data.getTvRooms() != null) {
            if (mView == null) {
                mData = data;
            } else {
                mView.setRooms(data.getBrandId(), data.getFeedId(), data.getTitle(), data.getTvRooms().getSampleRooms(), data.getTvRooms().getCount());
            }
        }
    }

}
