/*
 * A FrameLayout that shows a placeholder when a feed has no items. The chosen LayoutType decides
 * which layout resource is inflated into the frame and which image, text or border is applied
 * afterwards. The setters act on the title, body, image, button and spinner views found after
 * inflation. Changing the type later removes the inflated children and repeats the same setup.
 */
package com.beldetro.android.caa.ui.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetro.android.caa.R;

public class FeedEmptyView extends FrameLayout {

    private TextView mTitle;
    private TextView mBody;
    private Button mButton;
    private ImageView mImage;
    private View mLoadingView;

    /**
     * Type used for the last inflation. setButtonVisibility checks it, and getLayoutType returns
     * it to callers.
     */
    private LayoutType mLayoutType;

    public static enum LayoutType {
        DEFAULT,
        PHONE,
        GENRES,
        ENTITY,
        FOOTER
    }

    public FeedEmptyView(final Context context, LayoutType type) {
        super(context);
        init(type);
    }

    public FeedEmptyView(final Context context) {
        super(context);
        init(LayoutType.DEFAULT);
    }

    public FeedEmptyView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(LayoutType.DEFAULT);
    }

    public FeedEmptyView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(LayoutType.DEFAULT);
    }

    /**
     * Inflates the layout for the type straight into this frame, caches the child views, then
     * applies per-type changes. Cached view fields always point at the most recent inflation.
     */
    private void init(LayoutType type) {

        mLayoutType = type;
        int resource;
        switch (type) {
            // PHONE, FOOTER and GENRES share one layout and differ only in the changes applied
            // below. Any other value, including DEFAULT, uses the general layout.
            case PHONE:
            case FOOTER:
            case GENRES:
                resource = R.layout.feed_empty_phone;
                break;
            case ENTITY:
                resource = R.layout.feed_empty_entity_page;
                break;
            default:
                resource = R.layout.feed_empty;
                break;
        }

        View.inflate(getContext(), resource, this);

        mTitle = (TextView) findViewById(R.id.title);
        mBody = (TextView) findViewById(R.id.body);
        mImage = (ImageView) findViewById(R.id.img);
        mButton = (Button) findViewById(R.id.button);
        mLoadingView = findViewById(R.id.loading_spinner);

        switch (type) {
            case PHONE:
                mImage.setImageResource(R.drawable.ic_feed_empty_phone);
                break;
            case FOOTER:
                mImage.setImageResource(R.drawable.ic_feed_empty_phone);
                // Plain list-view params let the frame be added as a list footer that wraps its
                // height instead of filling the list.
                setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                setBackgroundResource(R.drawable.bg_white_top_bottom_border);
                break;
            case GENRES:
                mImage.setImageResource(R.drawable.ic_genre_empty);
                // GENRES never shows the button, because setButtonVisibility skips this type and
                // later calls cannot bring it back.
                mButton.setVisibility(View.GONE);
                break;
            case ENTITY:
                // The entity layout has its own text view, looked up only here, and gets no image
                // change.
                final TextView text = (TextView) findViewById(R.id.empty_view_text);
                text.setText(R.string.feed_empty_body_entity);
                break;
            default:
                mImage.setImageResource(R.drawable.ic_feed_empty);
                break;
        }
    }

    public void setLayoutType(LayoutType type) {
        // Clearing the current children first means only the new layout's views remain inside the
        // frame, instead of two layouts stacking.
        removeAllViews();
        init(type);
    }

    public LayoutType getLayoutType() {
        return mLayoutType;
    }

    public void setTitleText(int resId) {
        mTitle.setText(resId);
    }

    public void setBodyText(int resId) {
        mBody.setText(resId);
    }

    public void setButtonText(int resId) {
        mButton.setText(resId);
    }

    public void setOnButtonClickListener(View.OnClickListener l) {
        mButton.setOnClickListener(l);
    }

    public void setTitleVisibility(int visibility) {
        mTitle.setVisibility(visibility);
    }

    public void setBodyVisibility(int visibility) {
        mBody.setVisibility(visibility);
    }

    public void setImageVisibility(int visibility) {
        mImage.setVisibility(visibility);
    }

    public void setButtonVisibility(int visibility) {
        if (mLayoutType != LayoutType.GENRES) {
            mButton.setVisibility(visibility);
        }
    }

    /**
     * FeedEmptyViewManager.setIsLoading uses this to swap the spinner in for the other views.
     */
    public void setLoadingViewVisibility(int visibility) {
        mLoadingView.setVisibility(visibility);
    }
}
