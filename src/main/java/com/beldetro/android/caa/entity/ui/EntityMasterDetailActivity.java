/*
 * Hosts an entity page, a brand or a feed, as a master-detail screen. The entity's id, type, name,
 * image URL and tracking location travel as intent extras. parseIntent copies them into fields
 * before the host's onCreate runs, and onSaveInstanceState writes them back under the same keys so
 * a restored bundle can be turned into a replacement intent. The master fragment reads these
 * fields through the getters and calls onDataLoaded when the entity response arrives, which sets
 * up a banner ad and the feed fragment's action bar colour. IntentBuilder and the static
 * startActivity build the launching intents.
 */
package com.beldetro.android.caa.entity.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.entity.EntityType;
import com.beldetro.android.caa.entity.json.EntityResponse;
import com.beldetro.android.caa.entity.ui.feed.EntityFeedFragment;
import com.beldetro.android.caa.entity.ui.sections.EntitySectionType;
import com.beldetro.android.caa.showtime.model.SponsorshipConfig;
import com.beldetro.android.caa.ui.programme.ads.AdsHandler;
import com.beldetro.android.caa.ui.shared.masterdetail.MasterDetailActivityHost;
import com.beldetro.android.caa.ui.shared.masterdetail.ModuledMasterFragment;
import com.beldetro.android.caa.ui.shared.masterdetail.sections.Section;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsEditorActivity;

import tracking.easytracker.beldetro.GaLocation;

public class EntityMasterDetailActivity extends MasterDetailActivityHost<EntitySectionType> implements EntityMasterFragment.EntityResponseCallback
{
    /**
     * These keys serve both intents and saved instance state, so a restored bundle parses exactly
     * like a launching intent.
     */
    public static final String EXTRAS_ID = "id";
    public static final String EXTRAS_ENTITY_TYPE = "entityType";
    public static final String EXTRAS_NAME = "name";
    public static final String EXTRAS_IMAGE_URL = "imageUrl";
    public static final String EXTRAS_LOCATION = "location";
    public static final String EXTRAS_SHOULD_AUTO_LAUNCH_GAME = "shouldAutoLaunchGame";

    private String mId;

    private EntityType mEntityType;

    private String mName;

    private String mImageUrl;

    private GaLocation mGaLocation;

    /**
     * Created in onCreate and driven by onResume and onPause; onDataLoaded later hands it the ad
     * URL and target views.
     */
    private AdsHandler mBannerAdsHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            // Instance state is non-null when restarting the app, so we recreate the intent based on the instance state
            Intent intent = new Intent();
            intent.putExtras(savedInstanceState);
            setIntent(intent);
        }
        // Fields are filled before super.onCreate because restored fragments can be attached
        // there, and EntityMasterFragment.onAttach reads getId and getEntityType.
        parseIntent(getIntent());

        super.onCreate(savedInstanceState);

        // onResume and onPause call the handler without a null check, relying on onCreate having
        // created it first.
        mBannerAdsHandler = new AdsHandler(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mBannerAdsHandler.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mBannerAdsHandler.onPause();
    }

    @Override
    public void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);
        // Only the fields change here; nothing in this method reloads the fragment's data.
        parseIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // mName includes any title set later through setName, so a restored page starts with the
        // latest title rather than the launch name.
        outState.putString(EXTRAS_NAME, mName);
        outState.putString(EXTRAS_ID, mId);
        outState.putSerializable(EXTRAS_ENTITY_TYPE, mEntityType);
        outState.putString(EXTRAS_IMAGE_URL, mImageUrl);
        outState.putSerializable(EXTRAS_LOCATION, mGaLocation);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Returning false hides the whole options menu.
        if (!shouldShowOptionsMenu()) {
            return false;
        }

        // The info menu item is offered only in ONE_PANE mode; subclasses that return another view
        // mode, such as the info screen, get no entity menu.
        if (getViewMode() == Section.EntityViewMode.ONE_PANE) {
            getMenuInflater().inflate(R.menu.entity_page, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item)
    {
        switch (item.getItemId()) {
            // Opens the info screen with the current field values, including a name or image URL
            // updated after launch.
            case R.id.entity_info:
                final Intent intent = new EntityInfoMasterDetailActivity.IntentBuilder(EntityMasterDetailActivity.this, mEntityType,
                                mId, mGaLocation)
                        .setImageUrl(mImageUrl)
                        .setName(mName).getIntent();
                startActivity(intent);
                return true;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

    @Override
    public void onDataLoaded(EntityResponse response)
    {
        // Load banner ad
        SponsorshipConfig sponsorshipConfig = response.getSponsorshipConfig();
        // Each step is guarded: no sponsorship config, no banner URL, or a layout without the
        // wrapper view simply leaves the banner out.
        if (sponsorshipConfig != null) {
            String adUrl = sponsorshipConfig.getBannerAdUrl();
            if (adUrl != null) {
                FrameLayout bannerAdsWrapper = (FrameLayout) findViewById(R.id.sponsorship_banner_wrapper);
                if (bannerAdsWrapper != null) {
                    View adBarSpaceHolder = findViewById(R.id.programme_margin_top_spacer);
                    mBannerAdsHandler.init(null, adUrl, bannerAdsWrapper, adBarSpaceHolder);
                }
            }
        }

        // Only a feed fragment in the current slot takes the entity's colour; any other fragment
        // keeps its own.
        if ((mCurrentFragment instanceof EntityFeedFragment)) {
            ((EntityFeedFragment) mCurrentFragment).setActionBarColor(response.getColor());
        }
    }

    @Override
    protected boolean hasItsActionBarColor()
    {
        return true;
    }

    @Override
    protected Class<? extends ModuledMasterFragment> getModuledMasterFragmentClass()
    {
        return EntityMasterFragmentWithFeed.class;
    }

    @Override
    protected boolean hasFadingActionBarInSinglePane()
    {
        return true;
    }

    private void parseIntent(final Intent intent)
    {
        // Without extras the fields keep their previous values, so an intent carrying no extras
        // does not clear the page.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        final Bundle extras = intent.getExtras();
        mId = extras.getString(EXTRAS_ID);
        mEntityType = (EntityType) extras.getSerializable(EXTRAS_ENTITY_TYPE);
        mName = extras.getString(EXTRAS_NAME);
        mImageUrl = extras.getString(EXTRAS_IMAGE_URL);
        mGaLocation = (GaLocation) extras.getSerializable(EXTRAS_LOCATION);
    }

    public String getId()
    {
        return mId;
    }

    public EntityType getEntityType()
    {
        return mEntityType;
    }

    public Section.EntityViewMode getViewMode()
    {
        return isTwoPane() ? Section.EntityViewMode.TWO_PANE : Section.EntityViewMode.ONE_PANE;
    }

    public void setName(final String name)
    {
        mName = name;
    }

    public String getName()
    {
        return mName;
    }

    public void setImageUrl(final String imageUrl)
    {
        mImageUrl = imageUrl;
    }

    public String getImageUrl()
    {
        return mImageUrl;
    }

    public GaLocation getGaLocation()
    {
        return mGaLocation;
    }

    @Override
    public void onSectionSelected(EntitySectionType as, Bundle source)
    {
        super.onSectionSelected(as, source);
    }

    public void onCreateTvRoomButtonClicked(final View view)
    {
        TvRoomsEditorActivity.start(view.getContext());
    }

    /**
     * Brand id takes precedence over feed id. An entity with brand id b1 and feed id f1 opens as
     * BRAND b1; with only feed id f1 it opens as FEED f1; with both empty nothing starts and false
     * is returned.
     */
    public static boolean startActivity(Context context, Entity entity, GaLocation location)
    {
        String brandId = entity.getBrandId();
        if (!TextUtils.isEmpty(brandId)) {
            new IntentBuilder(context, EntityType.BRAND, brandId, location)
                    .setName(entity.getName())
                    .setImageUrl(entity.getImageUrl())
                    .startActivity();
        } else {
            String feedId = entity.getFeedId();
            if (!TextUtils.isEmpty(feedId)) {
                new IntentBuilder(context, EntityType.FEED, feedId, location)
                        .setName(entity.getName())
                        .setImageUrl(entity.getImageUrl())
                        .startActivity();
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Collects the launch extras. Id, type and location are fixed at construction, while name and
     * image URL are optional and stay null unless set.
     */
    public static class IntentBuilder
    {
        /**
         * Package-private so the info screen's builder can reuse the context when retargeting the
         * intent.
         */
        final Context mContext;
        private final String mId;
        private final EntityType mEntityType;
        private final GaLocation mLocation;
        private String mName;
        private String mImageUrl;

        public IntentBuilder(Context context, EntityType entityType, String id, GaLocation location)
        {
            mContext = context;
            mId = id;
            mEntityType = entityType;
            mLocation = location;
        }

        public IntentBuilder setName(String name)
        {
            mName = name;
            return this;
        }

        public IntentBuilder setImageUrl(String imageUrl)
        {
            mImageUrl = imageUrl;
            return this;
        }

        public Intent getIntent()
        {
            // Every extra is put even when null, so the receiving parseIntent overwrites all five
            // fields.
            final Intent intent = new Intent(mContext, EntityMasterDetailActivity.class);
            intent.putExtra(EXTRAS_ID, mId);
            intent.putExtra(EXTRAS_ENTITY_TYPE, mEntityType);
            intent.putExtra(EXTRAS_NAME, mName);
            intent.putExtra(EXTRAS_IMAGE_URL, mImageUrl);
            intent.putExtra(EXTRAS_LOCATION, mLocation);
            return intent;
        }

        public void startActivity()
        {
            mContext.startActivity(getIntent());
        }
    }
}
