/*
 * Renders one downloads item as a row with a network-loaded thumbnail, a title, a subtitle and a
 * price button, and handles two kinds of tap. Tapping the price button records a purchase event
 * with the item's tracking map and opens the item's more-href through an ACTION_VIEW intent.
 * Tapping anywhere else on the row opens a DownloadItemPopup for the item. Both handlers read the
 * item field when the tap happens, so setDownloadsItem has to be called before either tap does
 * anything useful.
 */
package com.beldetro.android.caa.ui.programme.show.downloads;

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
import com.beldetro.android.caa.ui.shared.downloads.popup.DownloadItemPopup;

import images.ZeeNetworkImageView;

import tracking.easytracker.beldetro.EasyTracker;

/**
 * Custom view that displays a downloads summary item with an image, a title, a subtitle and a price tag.
 * 
 */
public class DownloadsSummaryItemView extends RelativeLayout {

    private ZeeNetworkImageView image;
    private TextView txtTitle, txtSubtitle;
    private Button btnPrice;
    private DownloadsItem item;
    /**
     * Created on the first row tap and reused afterwards; each tap hands it the current item
     * before showing it.
     */
    private DownloadItemPopup itemPopup;

    public DownloadsSummaryItemView(Context context) {
        super(context);
        init();
    }

    public DownloadsSummaryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadsSummaryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor ends here, so the view gets the same child views and listeners whichever
     * constructor builds it.
     */
    private void init() {
        // layout
        inflate(getContext(), R.layout.programme_info_downloads_summary_item, this);

        // cache views
        image = (ZeeNetworkImageView) findViewById(R.id.programme_info_downloads_summary_item_image);
        txtTitle = (TextView) findViewById(R.id.programme_info_downloads_summary_item_title);
        txtSubtitle = (TextView) findViewById(R.id.programme_info_downloads_summary_item_subtitle);
        btnPrice = (Button) findViewById(R.id.programme_info_downloads_summary_item_price);

        // setup
        btnPrice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks guard the deep link: with no item, or an item without a target URI,
                // the tap is ignored and no event is tracked.
                if (item != null && item.getMoreHref() != null) {
                    // track the purchase, then deep link to the store
                    EasyTracker easyTracker = BeldetroApplication.get(EasyTracker.class);
                    easyTracker.trackEvent(EasyTracker.GaEvent.ECOMMERCE_APPSTORE, item.getGaMap(DownloadsItem.GaAction.PURCHASE));
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(item.getMoreHref()));
                    getContext().startActivity(i);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built lazily once per row view, and on each tap it is given
                // whatever item the row holds at that moment.
                if (itemPopup == null) {
                    itemPopup = new DownloadItemPopup(getContext());
                }
                itemPopup.setDownloadsItem(item);
                itemPopup.show();
            }
        });
    }

    /**
     * item must not be null, since its getters are called directly. When it has no thumbnail, the
     * image URL is set to null rather than left at the URL of an earlier item.
     */
    public void setDownloadsItem(DownloadsItem item) {
        this.item = item;
        if (item.getThumbnail() != null) {
            image.setImageUrl(item.getThumbnail().getHref());
        } else {
            image.setImageUrl(null);
        }
        txtTitle.setText(item.getTitle());
        txtSubtitle.setText(item.getSubtitle());
        btnPrice.setText(item.getPrice());
    }
}
