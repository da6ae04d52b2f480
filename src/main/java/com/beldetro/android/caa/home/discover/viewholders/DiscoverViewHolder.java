/*
 * Base class for the discover view holders. It fetches the URI router from the application once
 * per holder and gives subclasses one click path: resolve an intent from the item's internal URL,
 * start it if one came back, then send a feature-click analytics event. Subclasses implement
 * setItem to bind their adapter item type.
 */
package com.beldetro.android.caa.home.discover.viewholders;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.home.discover.DiscoverAdapter;
import com.beldetro.android.caa.home.discover.DiscoverModel.DiscoverEntityType;
import com.beldetro.android.caa.home.discover.DiscoverModel.DiscoverItem;
import com.beldetro.android.caa.utils.BeldetroURIRouter;
import com.beldetro.android.caa.utils.collections.Maps;

import java.util.Locale;
import java.util.Map;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaLocation;

public abstract class DiscoverViewHolder {

    /**
     * Fetched in the constructor, so each holder keeps its own router reference.
     */
    private final BeldetroURIRouter mUriRouter;

    public DiscoverViewHolder() {
        mUriRouter = BeldetroApplication.get(BeldetroURIRouter.class);
    }

    public abstract void setItem(final DiscoverAdapter.DiscoverAdapterItem item, final int position);

    /**
     * Resolves the internal URL with the HOME default intent type and the DISCOVER location. When
     * no intent comes back, nothing is started, but the click is still tracked.
     */
    protected void onItemClicked(final DiscoverItem item, final Context context) {
        final Intent intent = mUriRouter.getIntentForAction(context, item.getInternalUrl(), true, BeldetroURIRouter.DefaultIntentType.HOME,
                GaLocation.DISCOVER);
        if (intent != null) {
            // Only FEED items carry the auto-launch flag; for every other type the flag is not
            // passed.
            if (item.getEntityType() == DiscoverEntityType.FEED) {
                intent.putExtra("shouldAutoLaunchGame", item.shouldAutoLaunch());
            }
            context.startActivity(intent);
        }

        trackFeatureClick(item);
    }

    private void trackFeatureClick(final DiscoverItem item) {
        Map<String, Object> gaParams = Maps.newHashMap();
        gaParams.put("ft", "discover");
        gaParams.put("loc", GaLocation.DISCOVER.getLabel());
        gaParams.put("typ", "discover-content");
        // The lowercased type name is used, for example FEEDITEM gives "feeditem", and Locale.ROOT
        // keeps it the same on every device locale.
        gaParams.put("token", item.getEntityType().name().toLowerCase(Locale.ROOT));

        // The id goes in only when it is neither null nor empty.
        if(!TextUtils.isEmpty(item.getId())) {
            gaParams.put("id", item.getId());
        }

        BeldetroApplication.get(EasyTracker.class).trackEvent(EasyTracker.GaEvent.FEATURE_CLICK, gaParams);
    }

}
