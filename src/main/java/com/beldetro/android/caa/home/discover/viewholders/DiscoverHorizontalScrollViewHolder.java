/*
 * Fills one row with a horizontal strip of item cards, inflating a card per item in the wrapper's
 * list. Cards alternate with fixed-width spacers, so n items give 2n+1 children, for example 3
 * items give 7. Each card is registered with the shared impression tracker under a key made from
 * the row position and card index, and a click on a card goes to the base holder's click handling.
 */
package com.beldetro.android.caa.home.discover.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.discover.DiscoverAdapter;
import com.beldetro.android.caa.home.discover.DiscoverImpressionTrackerInfo;
import com.beldetro.android.caa.home.discover.DiscoverModel.DiscoverItem;

import images.ZeeNetworkImageView;

import java.util.List;

import tracking.impressiontracker.ImpressionTrackerManager;

public class DiscoverHorizontalScrollViewHolder extends DiscoverViewHolder {

    private final LinearLayout mHScrollViewContainer;
    /**
     * Passed in from outside, so every row can report to the same tracker.
     */
    private final ImpressionTrackerManager<DiscoverImpressionTrackerInfo> mImpressionTrackerManager;

    public DiscoverHorizontalScrollViewHolder(final View view, final ImpressionTrackerManager<DiscoverImpressionTrackerInfo> impressionTrackerManager) {
        super();
        mHScrollViewContainer = (LinearLayout) view.findViewById(R.id.horizontal_scrollview_container);
        mImpressionTrackerManager = impressionTrackerManager;
    }

    @Override
    public void setItem(final DiscoverAdapter.DiscoverAdapterItem adapterItem, final int position) {
        final List<DiscoverItem> items = ((DiscoverAdapter.DiscoverHorizontalScrollItemsWrapper) adapterItem).getItems();
        // Clears cards from an earlier bind; without this a reused holder would keep adding cards
        // to the end of the strip.
        mHScrollViewContainer.removeAllViews();

        final Context context = mHScrollViewContainer.getContext();
        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        // Leading spacer; each card below adds a trailing one, so spacing sits before, between and
        // after the cards.
        mHScrollViewContainer.addView(getNewHSpace(context));

        for (int i = 0; i < items.size(); i++) {
            final DiscoverItem item = items.get(i);
            final View view = layoutInflater.inflate(R.layout.discover_horizontal_scrollview_item, mHScrollViewContainer, false);

            setHorizontalItem(view, item);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClicked(item, view.getContext());
                }
            });
            // note: put "position" in the view-key bound to the impression,
            // so the impression keys stay unique across rows.
            mImpressionTrackerManager.putView(view, position + " horizontal-" + i, new DiscoverImpressionTrackerInfo(item.getId(), item.getEntityType().name()));
            mHScrollViewContainer.addView(view);
            mHScrollViewContainer.addView(getNewHSpace(context));
        }
    }

    private View getNewHSpace(final Context context) {
        Space horizSpace = new Space(context);
        // Spacer is margin_8_dip wide in pixels and wraps its height.
        horizSpace.setLayoutParams(new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.margin_8_dip), ViewGroup.LayoutParams.WRAP_CONTENT));
        return horizSpace;
    }

    /**
     * Looks up the views inside each freshly inflated card, since cards are not kept in fields.
     */
    private void setHorizontalItem(final View view, final DiscoverItem item) {

        ((TextView) view.findViewById(R.id.title)).setText(item.getTitle());

        ((ZeeNetworkImageView) view.findViewById(R.id.image)).setImageUrl(item.getImage());

        final View tagLineContainerView = view.findViewById(R.id.tag_line_bg);
        final TextView tagLineView = (TextView) view.findViewById(R.id.tag_line);

        String tagLine = item.getTagLine();
        // A null or empty tag line hides its container; otherwise the container is shown and the
        // text set.
        if (TextUtils.isEmpty(tagLine)) {
            tagLineContainerView.setVisibility(View.GONE);
        } else {
            tagLineContainerView.setVisibility(View.VISIBLE);
            tagLineView.setText(tagLine);
        }
    }
}
