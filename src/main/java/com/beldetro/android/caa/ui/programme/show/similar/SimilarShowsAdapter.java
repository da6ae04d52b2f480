/*
 * Lists EntitySummary items through the shared list adapter, styled as shows and with no button
 * image.
 */
package com.beldetro.android.caa.ui.programme.show.similar;

import android.content.Context;

import com.beldetro.android.caa.entity.json.EntitySummary;
import com.beldetro.android.caa.ui.shared.lists.BmyListAdapter;
import com.beldetro.android.caa.ui.shared.lists.BmyListStyleShow;

public class SimilarShowsAdapter extends BmyListAdapter<EntitySummary> {
    public SimilarShowsAdapter(Context context) {
        super(context, new BmyListStyleShow());
    }

    @Override
    protected int getButtonImageResId() {
        // 0 is never a valid Android resource id, so no button image resource is supplied.
        return 0;
    }
}
