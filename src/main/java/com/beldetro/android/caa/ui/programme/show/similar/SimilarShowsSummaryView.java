/*
 * Programme-page section showing up to two similar shows, built on ScheduleSummaryView's header,
 * item container, brand fields and divider helper. setSimilarShows stores the list and brand,
 * inflates one row per shown item, then checks the current user's contextual-recommendation
 * opt-in. Without opt-in the rows are hidden behind an opt-in panel whose button records consent
 * and reveals them. updateRecommendations shows the header's more label only when opted in and
 * there are more than two shows, and the header click opens SimilarShowsActivity with the full
 * list.
 */
package com.beldetro.android.caa.ui.programme.show.similar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.entity.EntityType;
import com.beldetro.android.caa.entity.json.EntitySummary;
import com.beldetro.android.caa.entity.ui.EntityMasterDetailActivity;
import com.beldetro.android.caa.ui.programme.show.upcoming.ScheduleSummaryView;
import com.beldetro.android.caa.ui.shared.lists.BmyListItemViewHolder;
import com.beldetro.android.caa.ui.shared.lists.BmyListStyleShow;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.connector.user.UserPrivacyManager;

import images.ZeeNetworkImageView;

import java.util.ArrayList;

import tracking.easytracker.beldetro.GaLocation;

public class SimilarShowsSummaryView extends ScheduleSummaryView {
    /**
     * Full list, kept for the more-label check and for the screen opened by the header.
     */
    private ArrayList<EntitySummary> brands;

    public SimilarShowsSummaryView(Context context) {
        super(context);
    }

    public SimilarShowsSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimilarShowsSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSimilarShows(ArrayList<EntitySummary> brands, String brandId, String brandTitle) {
        // The list and brand are stored even when empty or null, but then the rows and visibility
        // are left as they were.
        this.brands = brands;

        mBrandId = brandId;
        mBrandTitle = brandTitle;

        if (brands != null && !brands.isEmpty()) {
            // Clears rows from any earlier call so they don't pile up.
            itemViewsContainer.removeAllViews();

            final LayoutInflater layoutInfalator = LayoutInflater.from(getContext());
            final int len = brands.size();

            // At most two rows are shown, however long the list.
            for (int i = 0; i < len && i < 2; i++) {
                final EntitySummary brand = brands.get(i);

                final View upcomingView = layoutInfalator.inflate(R.layout.bmy_list_item_show_with_foreground_state, itemViewsContainer, false);

                upcomingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each listener uses the brand of its own iteration, captured as a final
                        // local.
                        final EntityMasterDetailActivity.IntentBuilder intentBuilder = new EntityMasterDetailActivity.IntentBuilder(getContext(), EntityType.BRAND, brand.getId(), GaLocation.SHOW);
                        intentBuilder
                                .setName(brand.getTitle())
                                .setImageUrl(brand.getImageUrl())
                                .startActivity();
                    }
                });

                // The holder binds the summary into the row and uses the show style's default
                // image.
                BmyListItemViewHolder<EntitySummary> similarShowsListItemViewHolder = new BmyListItemViewHolder<>(upcomingView, new BmyListStyleShow().getDefaultImageResId());
                similarShowsListItemViewHolder.setItem(brand);

                itemViewsContainer.addView(upcomingView);

                // Add divider for all items except the last
                if (len > 1 && i < len - 1 && i < 1) {
                    // The extra i < 1 limits this to one divider between the two visible rows:
                    // with 1 item none is added, with 5 items only i = 0 gets one.
                    itemViewsContainer.addView(createListDivider());
                }
            }

            final AppPreferences appPreferences = BeldetroApplication.get(AppPreferences.class);
            // Opt-in is read for the current user each time the list is set.
            final boolean hasOptedInToContextualRecommendations = appPreferences.hasOptedInToContextualRecommendations(BeldetroApplication.get(CurrentUserManager.class));

            updateRecommendations(hasOptedInToContextualRecommendations);

            if (!hasOptedInToContextualRecommendations) {
                // Without opt-in the rows are hidden and the opt-in panel with a placeholder image
                // is shown instead.
                itemViewsContainer.setVisibility(GONE);
                final RelativeLayout optIn = (RelativeLayout) findViewById(R.id.programme_info_upcoming_optin);
                final ZeeNetworkImageView imageView = (ZeeNetworkImageView) findViewById(R.id.programme_info_upcoming_image);
                imageView.setImageResource(R.drawable.missing_image_small_with_bg);
                optIn.setVisibility(VISIBLE);

                findViewById(R.id.programme_info_upcoming_optin_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Consent is saved before the panel is swapped for the rows, then the more
                        // label is re-evaluated as opted in.
                        appPreferences.setOptedInToContextualRecommendations(BeldetroApplication.get(CurrentUserManager.class), BeldetroApplication.get(UserPrivacyManager.class));
                        optIn.setVisibility(GONE);
                        itemViewsContainer.setVisibility(VISIBLE);
                        updateRecommendations(true);
                    }
                });
            } else {
                itemViewsContainer.setVisibility(VISIBLE);
            }

            // The section becomes visible only once a non-empty list has been bound.
            setVisibility(VISIBLE);
        }
    }

    /**
     * Reads brands.size(), so it may only run after setSimilarShows stored a non-null list, as
     * both of its callers ensure.
     */
    private void updateRecommendations(boolean hasOptedInToContextualRecommendations) {
        final int len = brands.size();
        // With 3 shows and opt-in the label shows; with 2 it doesn't, since both are already on
        // screen.
        final boolean showViewMore = hasOptedInToContextualRecommendations && len > 2;
        mHeader.showMoreLabel(showViewMore);
        if (showViewMore) {
            mHeader.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Passes the full list, not just the two rows shown, along with the stored brand id and
        // title.
        SimilarShowsActivity.startActivity(getContext(), mBrandId, mBrandTitle, brands);
    }
}
