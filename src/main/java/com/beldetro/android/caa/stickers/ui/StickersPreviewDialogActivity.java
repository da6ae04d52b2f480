/*
 * Shows a preview dialog for one sticker set before it is added. startActivity packs the set's id,
 * icon, name, a page id and its stickers into the intent; onCreate reads them back, fills the
 * subtitle and shows the stickers as one pager page with the tab strip collapsed. Opening the
 * preview records a preview event. The add button asks StickersManager to add the set by id,
 * records an install event and closes. Both events share parameters built from the set id and page
 * id, and the event bus is registered only between onResume and onPause.
 */
package com.beldetro.android.caa.stickers.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.stickers.StickersManager;
import com.beldetro.android.caa.stickers.json.Sticker;
import com.beldetro.android.caa.stickers.json.StickerSet;
import com.beldetro.android.caa.ui.shared.PagerSlidingTabStrip;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Maps;

import images.ImageUtils;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaAction;
import tracking.easytracker.beldetro.GaFeature;

/**
 * Stickers preview dialog UI controller
 */
public class StickersPreviewDialogActivity extends ZeeActivityBase {

    private static final String LOG_TAG = StickersPreviewDialogActivity.class.getSimpleName();
    private static final String EXTRAS_STICKERS_SET_PREVIEW_PAGE_ID = "extras_stickers_set_preview_page_id";
    private static final String EXTRAS_STICKERS_SET_PREVIEW_TITLE = "extras_stickers_set_preview_title";
    private static final String EXTRAS_STICKERS_SET_PREVIEW_PAGE_ICON = "extras_stickers_set_preview_page_icon";
    private static final String EXTRAS_STICKERS_SET_PREVIEW_ID = "extras_stickers_set_preview_id";
    private static final String EXTRAS_STICKERS_SET_PREVIEW_LIST_STICKERS = "extras_stickers_set_preview_list_stickers";

    /**
     * Filled by member injection, which onCreate requests before any tracking call uses it.
     */
    protected @Inject EasyTracker mEasyTracker;

    private StickersPagerAdapter mPagerAdapter;
    private PagerSlidingTabStrip mIndicator;
    private ViewPager mViewPager;
    private String mStickersSetTitle;
    private String mStickersSetIcon;
    private String mStickersSetID;
    private ArrayList<Sticker> mStickers;
    private Button addSetButton;
    private TextView subtitle;
    private String mPageID;
    private Activity activity;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs right after super.onCreate, so mEasyTracker is ready for the preview
        // event at the end of onCreate.
        BeldetroApplication.inject(this);

        activity = this;
        setContentView(R.layout.stickers_preview_dialog);
        addSetButton = (Button) findViewById(R.id.stickers_preview_add_button);
        subtitle = (TextView) findViewById(R.id.stickers_preview_subtitle);

        Intent intent = getIntent();
        // Without an intent nothing is read, no pager is built, no listener is set and no event is
        // tracked.
        if (intent != null) {
            mPageID = intent.getStringExtra(EXTRAS_STICKERS_SET_PREVIEW_PAGE_ID);
            mStickersSetTitle = intent.getStringExtra(EXTRAS_STICKERS_SET_PREVIEW_TITLE);
            mStickersSetIcon = intent.getStringExtra(EXTRAS_STICKERS_SET_PREVIEW_PAGE_ICON);
            subtitle.setText(getResources().getString(R.string.stickers_preview_subtitle, mStickersSetTitle));
            setTitle(getResources().getString(R.string.stickers_preview_dialog_title));
            mStickersSetID = intent.getStringExtra(EXTRAS_STICKERS_SET_PREVIEW_ID);
            // Stickers arrive as a parcelable ArrayList, matching what startActivity puts in the
            // intent.
            mStickers = intent.getParcelableArrayListExtra(EXTRAS_STICKERS_SET_PREVIEW_LIST_STICKERS);

            // Must follow reading mStickers, since it builds the single page from that list.
            setStickersPager();

            addSetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Adds the set by id, records an install event with the same set and page ids
                    // as the preview event, then closes the dialog.
                    BeldetroApplication.get(StickersManager.class).addStickerSet(mStickersSetID);
                    trackStickersInstallEvent(EasyTracker.GaEvent.FEATURE_CLICK);
                    activity.finish();

                }
            });

            trackStickersPreviewEvent(EasyTracker.GaEvent.FEATURE_CLICK);
        }
    }


    private void trackStickersPreviewEvent(EasyTracker.GaEvent gaEvent) {
        Map<String, Object> gaParams = getTrackingParams();
        gaParams.put("action", GaAction.STICKER_PREVIEW.getLabel());
        mEasyTracker.trackEvent(gaEvent, gaParams);
    }

    private void trackStickersInstallEvent(EasyTracker.GaEvent gaEvent) {
        Map<String, Object> gaParams = getTrackingParams();
        gaParams.put("action", GaAction.STICKER_INSTALL.getLabel());
        mEasyTracker.trackEvent(gaEvent, gaParams);
    }

    /**
     * Shared event parameters: the feature label, a fixed "feed" location, the set id as token and
     * the page id as id. Each call returns a new map, to which the caller adds its action.
     */
    private Map<String, Object> getTrackingParams() {
        Map<String, Object> params = Maps.newHashMap();
        params.put("ft", GaFeature.SOCIAL.getLabel());
        params.put("loc", "feed");
        params.put("token", mStickersSetID);
        params.put("id", mPageID);
        return params;
    }

    @Override protected void onResume() {
        super.onResume();
        // The bus is registered only while resumed; onPause unregisters it before the superclass
        // pause.
        mBus.register(this);
    }

    @Override protected void onPause() {
        mBus.unregister(this);
        super.onPause();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The home button closes the dialog; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    /**
     * Shows the previewed sticker set as the single page of the pager, with the tab strip collapsed.
     */
    private void setStickersPager() {
        // The set built here carries only the stickers and the icon, which is all the pager and
        // tab strip read.
        StickerSet stickerSet = new StickerSet();
        stickerSet.setStickersList(mStickers);
        int stickerSize = (int) getResources().getDimension(R.dimen.stickers_preview_grid_cell_size);
        int tabsWidth = (int) getResources().getDimension(R.dimen.stickers_preview_tabs_icon_height);
        int tabsHeight = (int) getResources().getDimension(R.dimen.stickers_preview_tabs_icon_height);

        // The icon URL is rewritten to the tab size before the set takes it, and the field keeps
        // the rewritten URL.
        mStickersSetIcon = ImageUtils.replaceUrlParams(mStickersSetIcon, tabsWidth, tabsHeight);
        stickerSet.setIcon(mStickersSetIcon);

        ArrayList<StickerSet> singleStickerSetList = Lists.newArrayList();
        singleStickerSetList.add(stickerSet);
        int gridPadding = (int) getResources().getDimension(R.dimen.stickers_preview_grid_padding);
        mPagerAdapter = new StickersPagerAdapter(this, stickerSize, gridPadding, R.layout.stickers_item_preview);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter is attached first; setStickerSets then notifies the pager, which builds the
        // single page.
        mViewPager.setAdapter(mPagerAdapter);
        mPagerAdapter.setStickerSets(singleStickerSetList);

        mIndicator = (PagerSlidingTabStrip) findViewById(R.id.view_pager_indicator);
        // A zero height collapses the tab strip, since a single set needs no tabs.
        mIndicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * Entry point for other screens. The set's stickers must be held in an ArrayList for
     * getStickersAsArrayList's cast to work.
     */
    public static void startActivity(Context context, StickerSet stickerSet, String pageID) {
        Intent intent = new Intent(context, StickersPreviewDialogActivity.class);
        intent.putExtra(EXTRAS_STICKERS_SET_PREVIEW_ID, stickerSet.getId());
        intent.putExtra(EXTRAS_STICKERS_SET_PREVIEW_PAGE_ICON, stickerSet.getIcon());
        intent.putExtra(EXTRAS_STICKERS_SET_PREVIEW_TITLE, stickerSet.getName());
        intent.putExtra(EXTRAS_STICKERS_SET_PREVIEW_PAGE_ID, pageID);
        intent.putParcelableArrayListExtra(EXTRAS_STICKERS_SET_PREVIEW_LIST_STICKERS, stickerSet.getStickersAsArrayList());
        context.startActivity(intent);
    }
}
