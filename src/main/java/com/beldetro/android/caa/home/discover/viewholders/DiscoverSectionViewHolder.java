/*
 * Binds a section header by showing the section's title. The adapter item must be a
 * DiscoverSection, because it is cast without a check.
 */
package com.beldetro.android.caa.home.discover.viewholders;

import android.view.View;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.discover.DiscoverAdapter;
import com.beldetro.android.caa.home.discover.DiscoverModel.DiscoverSection;

public class DiscoverSectionViewHolder extends DiscoverViewHolder {
    private TextView mTitleView;

    public DiscoverSectionViewHolder(final View view) {
        super();
        mTitleView = (TextView) view.findViewById(R.id.title);

    }

    @Override
    public void setItem(final DiscoverAdapter.DiscoverAdapterItem item, final int position) {
        DiscoverSection section = (DiscoverSection) item;
        mTitleView.setText(section.getTitle());

    }

}
