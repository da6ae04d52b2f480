/*
 * Compact form of a downloads item: the image above the title, centred horizontally, from the
 * downloads_item_compressed layout. Unlike DownloadsItemView, every constructor here inflates the
 * layout, but only the one taking a listener forwards taps. setDownloadsItem accepts null and then
 * clears the image URL and title text instead of hiding the children.
 */
package com.beldetro.android.caa.ui.shared.downloads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.downloads.DownloadsItem;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;

import images.ZeeNetworkImageView;

public class DownloadsItemViewCompressed extends LinearLayout {

    private DownloadsItem item;

    private ZeeNetworkImageView image;

    private TextView txtTitle;

    /**
     * Null with the framework constructors, in which case taps are ignored.
     */
    private DownloadsItemView.DownloadsItemClickListener clickListener;

    public DownloadsItemViewCompressed(Context context) {
        super(context);

        init();
    }

    public DownloadsItemViewCompressed(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public DownloadsItemViewCompressed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public DownloadsItemViewCompressed(Context context, DownloadsItemView.DownloadsItemClickListener clickListener) {
        super(context);

        this.clickListener = clickListener;

        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // A vertical orientation with centred gravity places the title under the image, both
        // centred.
        setGravity(Gravity.CENTER_HORIZONTAL);

        inflate(getContext(), R.layout.downloads_item_compressed, this);
        image = (ZeeNetworkImageView) findViewById(R.id.downloads_itemcompressed_image);
        txtTitle = (TextView) findViewById(R.id.downloads_itemcompressed_title);

        TypefaceUtil.setRobotoMedium(txtTitle);

        // Reports the item bound at tap time. Nothing happens with no listener or no item.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && item != null) {
                    clickListener.onDownsloadItemClicked(item);
                }
            }
        });
    }

    public void setDownloadsItem(DownloadsItem item) {
        this.item = item;

        // A null item and an item without a thumbnail both pass null as the URL, rather than
        // leaving the previous URL in place.
        if (item != null && item.getThumbnail() != null) {
            image.setImageUrl(item.getThumbnail().getHref());
        } else {
            image.setImageUrl(null);
        }
        // The title becomes null for a null item, so the view keeps its space but shows no text.
        txtTitle.setText(item != null ? item.getTitle() : null);
    }

}
