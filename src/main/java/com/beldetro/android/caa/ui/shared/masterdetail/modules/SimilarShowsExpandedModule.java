/*
 * Shows programmes similar to a brand. The brand id, title and list are stored if setData comes
 * before inflation and handed to the summary view afterwards.
 */
package com.beldetro.android.caa.ui.shared.masterdetail.modules;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.entity.json.EntitySummary;
import com.beldetro.android.caa.ui.programme.show.similar.SimilarShowsSummaryView;

import java.util.ArrayList;

public class SimilarShowsExpandedModule extends MasterDetailModule {
    private SimilarShowsSummaryView mView;
    private ArrayList<EntitySummary> mBrands;
    private String mBrandId;
    private String mBrandTitle;

    public SimilarShowsExpandedModule(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.master_module_expanded_similar_shows;
    }

    @Override
    public View inflateAndAttach(ViewGroup root) {
        mView = (SimilarShowsSummaryView) super.inflateAndAttach(root);
        // Only a non-null list triggers the replay; a null list set before inflation leaves the
        // view unfilled.
        if (mBrands != null) {
            setData(mBrandId, mBrandTitle, mBrands);
        }
        return mView;
    }

    public void setData(String brandId, String brandTitle, ArrayList<EntitySummary> brands) {
        if (mView == null) {
            mBrandId = brandId;
            mBrandTitle = brandTitle;
            mBrands = brands;
        } else {
            // The view takes the list first, then id and title, unlike setData's argument order.
            mView.setSimilarShows(brands, brandId, brandTitle);
        }
    }

}
