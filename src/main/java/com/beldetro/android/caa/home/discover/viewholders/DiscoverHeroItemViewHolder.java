/*
 * Binds one item to a hero-style row: image URL, title and an optional tag line. Each bind sets a
 * new click listener on the root view that passes the current item to the shared click handling in
 * the base holder.
 */
package com.beldetro.android.caa.home.discover.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.discover.DiscoverAdapter;
import com.beldetro.android.caa.home.discover.DiscoverModel.DiscoverItem;

import images.ZeeNetworkImageView;

public class DiscoverHeroItemViewHolder extends DiscoverViewHolder {

    /**
     * Root view that takes the click listener; the other fields are looked up once from it.
     */
    private final View mRootView;
    private final ZeeNetworkImageView mImageView;
    private final TextView mTextView;
    private final View mTagLineBg;
    private final TextView mTagLineTextView;

    public DiscoverHeroItemViewHolder(final View view) {
        super();
        mRootView = view;
        mImageView = (ZeeNetworkImageView) view.findViewById(R.id.image);
        mTextView = (TextView) view.findViewById(R.id.title);
        mTagLineBg = view.findViewById(R.id.tag_line_bg);
        mTagLineTextView = (TextView) view.findViewById(R.id.tag_line);
    }

    @Override
    public void setItem(final DiscoverAdapter.DiscoverAdapterItem adapterItem, final int position) {
        final DiscoverItem item = (DiscoverItem) adapterItem;
        mImageView.setImageUrl(item.getImage());
        mTextView.setText(item.getTitle());
        String tagLine = item.getTagLine();

        // TextUtils.isEmpty treats null and "" alike, so either hides the tag line background.
        if (TextUtils.isEmpty(tagLine)) {
            mTagLineBg.setVisibility(View.GONE);
        } else {
            mTagLineBg.setVisibility(View.VISIBLE);
            mTagLineTextView.setText(tagLine);
        }
        // Replaced on every bind, so a reused holder opens the item it now shows, not an earlier
        // one.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClicked(item, view.getContext());
            }
        });
    }
}
