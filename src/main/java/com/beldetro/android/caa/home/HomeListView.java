/*
 * A ListView that can add fixed, non-selectable spacer rows at the top and bottom, holds back a
 * single-argument header view until an infinite adapter is attached, and swaps loading or error
 * overlays into its parent FrameLayout. Every constructor calls init, which reads the two spacer
 * flags from XML before the spacers are added. setAdapter links the adapter back to this list and
 * then passes it to ListView. Each overlay view is inflated once and reused, and mCurrentOverlay
 * records the one on screen so the next call can remove it first.
 */
package com.beldetro.android.caa.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;

/**
 * {@link com.beldetro.android.caa.home.HomeListView} is a {@link android.widget.ListView}
 * which takes an {@link com.beldetro.android.caa.home.HomeListInfiniteAdapter}, optionally adds header & footer
 * spacer views and can show loading and error overlays in its parent.
 */
public class HomeListView extends ListView {

    /**
     * The field initializers run before init, so a view built in code without attributes gets both
     * spacers; the flags are only read inside init, and changing them later has no effect.
     */
    private boolean mAddHeaderSpacer = true;
    private boolean mAddFooterSpacer = true;

    public HomeListView(Context context) {
        super(context);
        init(null);
    }

    public HomeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public HomeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Reads the two HomeListView style attributes. Both default to true, including when there are
     * no attributes.
     */
    @SuppressLint("InflateParams")
    private void init(AttributeSet attrs) {
        setVerticalFadingEdgeEnabled(false);
        setCacheColorHint(Color.TRANSPARENT);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HomeListView);
            mAddHeaderSpacer = a.getBoolean(R.styleable.HomeListView_addHeaderSpacer, true);
            mAddFooterSpacer = a.getBoolean(R.styleable.HomeListView_addFooterSpacer, true);
            a.recycle();
        }

        final LayoutInflater inflater = LayoutInflater.from(getContext());

        if (mAddHeaderSpacer) {
            // Spacers go through the three-argument addHeaderView, which this class does not
            // override, so they are added at once and are not selectable. The layout is inflated
            // separately for header and footer because a view can have only one parent.
            addHeaderView(inflater.inflate(R.layout.main_list_header_footer_spacer, null), null, false);
        }

        if (mAddFooterSpacer) {
            addFooterView(inflater.inflate(R.layout.main_list_header_footer_spacer, null), null, false);
        }
    }

    /**
     * The held header is added before super.setAdapter, so it comes after the spacer from init. It
     * is then cleared, so a second setAdapter call does not add it again.
     */
    public void setAdapter(final HomeListInfiniteAdapter<?, ?> adapter) {
        if (mHeaderView != null) {
            super.addHeaderView(mHeaderView);
            mHeaderView = null;
        }
        adapter.setListView(this);
        super.setAdapter(adapter);
    }

    private View mHeaderView;

    @Override
    public void addHeaderView(final View v) {
        // Only the last view passed is kept, and earlier ones are never shown. Nothing is added to
        // the list until setAdapter runs.
        mHeaderView = v;
    }

    public ViewGroup getView() {
        return this;
    }

    private View mLoadingOverlay;
    private View mErrorOverlay;

    private View mCurrentOverlay;

    /**
     * The spinner layout is inflated on first use and reused after that.
     */
    public void setLoadingOverlay() {
        if (mLoadingOverlay == null) {
            mLoadingOverlay = View.inflate(getContext(), R.layout.loading_spinner, null);
        }
        setOverlayView(mLoadingOverlay);
    }

    public void setErrorOverlay(final String errorText) {
        clearOverlay();

        if (mErrorOverlay == null) {
            mErrorOverlay = View.inflate(getContext(), R.layout.home_error, null);
        }
        // The error view is reused, so its text and click listener are set again on every call;
        // tapping the text removes the overlay.
        final TextView errorTextView = ((TextView) mErrorOverlay.findViewById(R.id.errortext));
        errorTextView.setText(errorText);
        //Hide myself when pressed
        errorTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeListView.this.clearOverlay();
            }
        });
        TypefaceUtil.setRobotoMedium(errorTextView);
        setOverlayView(mErrorOverlay);
    }

    public void clearOverlay() {
        setOverlayView(null);
    }

    /**
     * Removes the current overlay and shows the given one, if any, over the whole parent
     */
    protected void setOverlayView(View overlayView) {
        final FrameLayout frame = (FrameLayout) getParent(); // the parent is expected to be a FrameLayout
        // Without a parent nothing changes and the requested overlay is not remembered, so calls
        // made before the view is attached have no effect.
        if (frame != null) {
            if (mCurrentOverlay != null) {
                ((ViewGroup) mCurrentOverlay.getParent()).removeView(mCurrentOverlay);
                mCurrentOverlay = null;
            }
            if (overlayView != null) {
                frame.addView(overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mCurrentOverlay = overlayView;
            }
        }
    }
}
