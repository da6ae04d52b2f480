/*
 * Displays one downloads item as an image, title, subtitle, price button and optional rating,
 * inflated from downloads_item. setDownloadsItem binds an item, or with null hides every child so
 * the view acts as an empty slot. A tap on the whole view passes the bound item to the
 * DownloadsItemClickListener. A tap on the price button logs a purchase event with the tracker and
 * opens the item's more link with an ACTION_VIEW intent. Both click handlers read the item field
 * at click time, so they act on whatever item was bound last.
 */
package com.beldetro.android.caa.ui.shared.downloads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.downloads.DownloadsItem;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.downloads.popup.DownloadRatingView;

import images.ZeeNetworkImageView;

import tracking.easytracker.beldetro.EasyTracker;

public class DownloadsItemView extends RelativeLayout {

    private DownloadsItem item;

    private ZeeNetworkImageView image;

    private TextView txtTitle;

    private TextView txtSubtitle;

    private Button btnPrice;

    private DownloadRatingView ratingView;

    /**
     * Set only by the two-argument constructor.
     */
    private DownloadsItemClickListener clickListener;

    /**
     * Only this constructor inflates the layout and wires the click handlers. The other
     * constructors leave the child views unset.
     */
    public DownloadsItemView(Context context, DownloadsItemClickListener clickListener) {
        super(context);

        this.clickListener = clickListener;
        init();
    }

    public DownloadsItemView(Context context) {
        super(context);
    }

    public DownloadsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init() {
        inflate(getContext(), R.layout.downloads_item, this);
        image = (ZeeNetworkImageView) findViewById(R.id.downloads_item_image);
        txtTitle = (TextView) findViewById(R.id.downloads_item_title);
        txtSubtitle = (TextView) findViewById(R.id.downloads_item_subtitle);
        btnPrice = (Button) findViewById(R.id.downloads_item_price);
        btnPrice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no bound item or no link, the tap does nothing, so empty slots and items
                // without a link neither log nor navigate.
                if (item != null && item.getMoreHref() != null) {
                    // The tracker is fetched from the application at click time, and the event is
                    // logged before the activity starts.
                    EasyTracker easyTracker = BeldetroApplication.get(EasyTracker.class);
                    easyTracker.trackEvent(EasyTracker.GaEvent.ECOMMERCE_APPSTORE,
                            item.getGaMap(DownloadsItem.GaAction.PURCHASE));

                    // ACTION_VIEW on the parsed link lets the system choose which app handles it.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(item.getMoreHref()));
                    getContext().startActivity(i);
                }
            }
        });

        ratingView = (DownloadRatingView) findViewById(R.id.downloads_item_rating);

        TypefaceUtil.setRobotoMedium(txtTitle);
        TypefaceUtil.setRobotoRegular(txtSubtitle);
        TypefaceUtil.setRobotoMedium(btnPrice);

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
        if (item != null) {
            if (item.getThumbnail() != null) {
                image.setImageUrl(item.getThumbnail().getHref());
            } else {
                image.setVisibility(GONE);
            }
            txtTitle.setText(item.getTitle());
            txtSubtitle.setText(item.getSubtitle());
            btnPrice.setText(item.getPrice());

            // Visibility is reset on every bind because a reused slot may have been hidden by an
            // earlier null item. The image is shown only when a thumbnail exists.
            image.setVisibility(item.getThumbnail() != null ? VISIBLE : GONE);
            txtTitle.setVisibility(VISIBLE);
            txtSubtitle.setVisibility(VISIBLE);
            btnPrice.setVisibility(VISIBLE);

            // The rating view is shown only when the item carries a user rating.
            if (item.getUserRating() != null) {
                ratingView.setRating(item.getUserRating());
                ratingView.setVisibility(VISIBLE);
            } else {
                ratingView.setVisibility(GONE);
            }

        } else {
            // Null item: every child is hidden, which is how rows render slots past the last item.
            image.setVisibility(GONE);
            txtTitle.setVisibility(GONE);
            txtSubtitle.setVisibility(GONE);
            btnPrice.setVisibility(GONE);
            ratingView.setVisibility(GONE);
        }
    }

    /**
     * Called with the item bound to the view that was tapped.
     */
    public interface DownloadsItemClickListener {
        public void onDownsloadItemClicked(DownloadsItem item);
    }

}
