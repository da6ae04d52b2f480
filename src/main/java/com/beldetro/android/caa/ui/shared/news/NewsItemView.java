/*
 * A compound view for one news item. Each constructor inflates the item layout into this view and
 * caches its child views. setNewsItem then copies the title, content, source name, time and
 * optional image into them.
 */
package com.beldetro.android.caa.ui.shared.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.news.NewsItem;

import images.ZeeNetworkImageView;

public class NewsItemView extends RelativeLayout {

    private ZeeNetworkImageView image;
    private TextView txtTitle;
    private TextView txtContent;
    private TextView txtSource;
    private TextView txtWhen;

    public NewsItemView(Context context) {
        super(context);
        init();
    }

    public NewsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout as children, so the findViewById calls
        // below find its views.
        inflate(getContext(), R.layout.programme_info_news_item, this);
        txtTitle = (TextView) findViewById(R.id.programme_news_item_title);
        txtContent = (TextView) findViewById(R.id.programme_news_item_content);
        txtSource = (TextView) findViewById(R.id.programme_news_item_source);
        txtWhen = (TextView) findViewById(R.id.programme_news_item_when);
        image = (ZeeNetworkImageView) findViewById(R.id.programme_news_item_image);
    }

    public void setNewsItem(NewsItem newsItem) {
        // A null item changes nothing.
        if (newsItem != null) {
            txtTitle.setText(newsItem.getTitle());
            String imageUrl = newsItem.getImageUrl();
            // Without an image URL, the image is set to GONE and gives up its space in the layout.
            if (imageUrl != null) {
                image.setImageUrl(imageUrl);
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.GONE);
            }
            txtContent.setText(newsItem.getContent());
            // When the source or time is null, the text those views already hold stays as it is.
            if (newsItem.getSource() != null) {
                txtSource.setText(newsItem.getSource().getName());
            }
            if (newsItem.getWhen() != null) {
                // The " - " prefix separates the time from the source text shown before it.
                txtWhen.setText(" - " + newsItem.getWhen());
            }
        }
    }
}
