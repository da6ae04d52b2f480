/*
 * Binds one item to a list-style row: the tag line goes into the origin text, the title into the
 * main text, and the image is shown only when its URL is not empty. Each bind sets a click
 * listener that passes the current item to the base holder's click handling.
 */
package com.beldetro.android.caa.home.discover.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.discover.DiscoverAdapter;
import com.beldetro.android.caa.home.discover.DiscoverModel.DiscoverItem;

import images.ZeeNetworkImageView;

public class DiscoverListItemViewHolder extends DiscoverViewHolder{

    private final View mRootView;
    private final TextView mOriginText;
    private final TextView mMainText;
    private final ZeeNetworkImageView mImageView;
    public DiscoverListItemViewHolder(final View view) {
        super();
        mRootView = view;
        mOriginText = (TextView) view.findViewById(R.id.origin);
        mMainText = (TextView) view.findViewById(R.id.text);
        mImageView = (ZeeNetworkImageView) view.findViewById(R.id.image);
    }

    @Override
    public void setItem(final DiscoverAdapter.DiscoverAdapterItem adapterItem, final int position) {
        final DiscoverItem item = (DiscoverItem) adapterItem;
        // Tag line is shown as the origin text even when it is null or empty.
        mOriginText.setText(item.getTagLine());
        mMainText.setText(item.getTitle());
        String imageUrl = item.getImage();
        // An empty or null image URL hides the image view instead of loading it; a reused holder
        // shows it again for the next item that has one.
        if (TextUtils.isEmpty(imageUrl)) {
            mImageView.setVisibility(View.GONE);
        } else {
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageUrl(imageUrl);
        }

        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onItemClicked(item, view.getContext());
            }
        });
    }
}
