/*
 * Shows an entity's related links, holding a response that arrives before inflation and passing
 * its links to the summary view once inflation happens.
 */
package com.beldetro.android.caa.ui.shared.masterdetail.modules;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.entity.json.EntityResponse;
import com.beldetro.android.caa.ui.programme.show.relatedlinks.RelatedLinksSummaryView;

import java.util.ArrayList;

public class RelatedLinkModule extends MasterDetailModule {

    private EntityResponse mData;
    private RelatedLinksSummaryView mView;

    public RelatedLinkModule(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.master_module_related_link;
    }

    @Override
    public View inflateAndAttach(ViewGroup root) {
        mView = (RelatedLinksSummaryView) super.inflateAndAttach(root);
        if (mData != null) {
            setData(mData);
        }
        return mView;
    }

    /**
     * Null data is ignored. Before inflation the response is stored for inflateAndAttach; after
     * it, the links go straight to refresh, and the cast requires getLinks to return an ArrayList.
     */
    public void setData(EntityResponse data) {
        if (data != null) {
            if (mView == null) {
                mData = data;
            } else {
                mView.refresh((ArrayList)data.getLinks());
            }
        }
    }

}
