/*
 * Builds the header overlay and the ordered list of detail modules for an entity screen (a feed, a
 * brand or a game), and logs page views and impressions for it. onDataLoaded adds the header
 * overlay if none is attached, picks a background image, stores the response, tracks a page view
 * and rebuilds the modules. onEpgScheduleLoaded stores the schedule and rebuilds them again, so
 * either call may come first. Each rebuild reads the stored response, the stored schedule and the
 * activity's view mode and pane layout, then hands a new list to the ModulesChangeListener.
 * Section rows call back into the activity with a bundle from getDetailBundle and log their own
 * page view when clicked.
 */
package com.beldetro.android.caa.entity.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.entity.EntityFeedContext;
import com.beldetro.android.caa.entity.json.BrandTvRooms;
import com.beldetro.android.caa.entity.json.EntityResponse;
import com.beldetro.android.caa.entity.ui.sections.EntitySectionType;
import com.beldetro.android.caa.events.entity.EntityImpressionEvent;
import com.beldetro.android.caa.home.feed.json.FeedDescriptor;
import com.beldetro.android.caa.home.feed.json.node.OnDemandFeedNode;
import com.beldetro.android.caa.home.feed.json.node.TagNode;
import com.beldetro.android.caa.ui.programme.show.similar.SimilarShowsActivity;
import com.beldetro.android.caa.ui.shared.ParallaxFrameLayout;
import com.beldetro.android.caa.ui.shared.masterdetail.ModulesChangeListener;
import com.beldetro.android.caa.ui.shared.masterdetail.modules.CastAndCrewExpandedModule;
import com.beldetro.android.caa.ui.shared.masterdetail.modules.DescriptionModule;
import com.beldetro.android.caa.ui.shared.masterdetail.modules.FollowButtonModule;
import com.beldetro.android.caa.ui.shared.masterdetail.modules.FollowWatchButtonModule;
import com.beldetro.android.caa.ui.shared.masterdetail.modules.GameModule;
import com.beldetro.android.caa.ui.shared.masterdetail.modules.MasterDetailModule;
import com.beldetro.android.caa.ui.shared.masterdetail.modules.ModuleUtils;
import com.beldetro.android.caa.ui.shared.masterdetail.modules.NowNextOnModule;
import com.beldetro.android.caa.ui.shared.masterdetail.modules.RelatedLinkModule;
import com.beldetro.android.caa.ui.shared.masterdetail.modules.ScheduleExpandedModule;
import com.beldetro.android.caa.ui.shared.masterdetail.modules.SimilarShowsExpandedModule;
import com.beldetro.android.caa.ui.shared.masterdetail.modules.SingleSectionModule;
import com.beldetro.android.caa.ui.shared.masterdetail.modules.TvRoomsExpandedModule;
import com.beldetro.android.caa.ui.shared.masterdetail.overlays.TitleAndSquareImageOverlayViewHelper;
import com.beldetro.android.caa.ui.shared.masterdetail.overlays.TitleOnlyOverlayViewHelper;
import com.beldetro.android.caa.ui.shared.masterdetail.sections.Section;

import epg.ScheduleActivity;
import epg.ScheduleSearchResult;

import images.ZeeNetworkImageView;

import java.util.ArrayList;
import java.util.List;

import misc.Utils;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaLocation;

public class EntityViewsController {
    private final EntityMasterDetailActivity mMasterActivity;
    private final ParallaxFrameLayout mSlidingOnParallaxLayout;
    private final ZeeNetworkImageView mSlidingOnBgImageView;
    private final ModulesChangeListener mModulesChangeListener;
    private final EasyTracker mEasyTracker;
    private final Bus mBus;

    /**
     * Null until the first onDataLoaded. onStart and refreshModules test it before use, but the
     * private trackPageView() reads it without a check, so it must only run after data has
     * arrived.
     */
    private EntityResponse mEntityData;
    /**
     * Holds whichever overlay was added last. The square-image helper is also stored here, which
     * compiles only because it is a TitleOnlyOverlayViewHelper subtype.
     */
    private TitleOnlyOverlayViewHelper mOverlayViewHelper;
    /**
     * Null until onEpgScheduleLoaded. Its first item feeds the now/next module and the
     * follow-watch button, and its size becomes the schedule row's count.
     */
    private ArrayList<ScheduleSearchResult> mEpgSchedule;

    public EntityViewsController(EntityMasterDetailActivity masterActivity,
                                 ParallaxFrameLayout slidingOnParallaxLayout,
                                 ZeeNetworkImageView slidingOnBgImageView,
                                 ModulesChangeListener modulesChangeListener,
                                 EasyTracker easyTracker,
                                 Bus bus) {
        mMasterActivity = masterActivity;
        mSlidingOnParallaxLayout = slidingOnParallaxLayout;
        mSlidingOnBgImageView = slidingOnBgImageView;
        mModulesChangeListener = modulesChangeListener;
        mEasyTracker = easyTracker;
        mBus = bus;
    }

    /**
     * Forwards the action bar alpha so the overlay can take the inverse value. Before any overlay
     * exists the call does nothing.
     */
    public void onActionBarAlphaChanged(int alpha) {
        if (mOverlayViewHelper != null) {
            mOverlayViewHelper.setInverseAlphaOf(alpha);
        }
    }

    /**
     * Logs the page view again when the screen returns, but only once data has loaded, because
     * trackPageView() reads mEntityData.
     */
    public void onStart() {
        if (mEntityData != null) {
            trackPageView();
        }
    }

    public void onDataLoaded(EntityResponse data) {
        // A new overlay is made only when there is none or its view has been detached from its
        // parent. This stops repeated loads from stacking overlays on the parallax layout.
        if (mOverlayViewHelper == null || mOverlayViewHelper.getView().getParent() == null) {
            setOverlayView(data);
        }
        // The entity's own image URL wins and the activity's URL is the fallback. If both are
        // empty, the background keeps whatever it already shows.
        if (mSlidingOnBgImageView != null) {
            if (!TextUtils.isEmpty(data.getImageUrl())) {
                mSlidingOnBgImageView.setImageUrl(data.getImageUrl());
            } else if (!TextUtils.isEmpty(mMasterActivity.getImageUrl())) {
                mSlidingOnBgImageView.setImageUrl(mMasterActivity.getImageUrl());
            }
        }
        // Must be stored before trackPageView() and refreshModules(), which both read the field
        // rather than the parameter.
        mEntityData = data;
        trackPageView();
        refreshModules();
    }

    private void trackPageView() {
        // In two-pane mode this also opens the detail pane: the feed section if there is a feed,
        // otherwise the schedule if there is a brand. With neither, no section opens and no page
        // view is logged. Single-pane mode always logs against the FEED section.
        if (mMasterActivity.isTwoPane()) {
            if (mEntityData.hasFeed()) {
                mMasterActivity.onSectionSelected(EntitySectionType.FEED, getDetailBundle(EntitySectionType.FEED, mEntityData));
                trackPageView(mEntityData.getFeedId(), mEntityData.getBrandId(), mMasterActivity.getSection(EntitySectionType.FEED));
            } else if (mEntityData.hasBrand()) {
                mMasterActivity.onSectionSelected(EntitySectionType.SCHEDULE, getDetailBundle(EntitySectionType.SCHEDULE, mEntityData));
                trackPageView(mEntityData.getFeedId(), mEntityData.getBrandId(), mMasterActivity.getSection(EntitySectionType.SCHEDULE));
            }
        } else {
            trackPageView(mEntityData.getFeedId(), mEntityData.getBrandId(), mMasterActivity.getSection(EntitySectionType.FEED));
        }
        // The info screen logs a page view but posts no impression event on the bus.
        if (mMasterActivity.getViewMode() != Section.EntityViewMode.INFO_SCREEN) {
            mBus.post(new EntityImpressionEvent(mEntityData, mMasterActivity.getGaLocation()));
        }
    }

    /**
     * On a load failure only the fallback background is set; no overlay or modules are built.
     */
    public void onDataError() {
        if (mSlidingOnBgImageView != null && !TextUtils.isEmpty(mMasterActivity.getImageUrl())) {
            mSlidingOnBgImageView.setImageUrl(mMasterActivity.getImageUrl());
        }
    }

    /**
     * Overlays appear only for responses that have a feed descriptor. Celeb-tagged feeds get the
     * avatar-and-title overlay in any pane layout, plus a centre-cropped background. Other feeds
     * get a title-only overlay in single pane and no overlay in two-pane.
     */
    private void setOverlayView(EntityResponse data) {
        if (mSlidingOnParallaxLayout != null) {
            FeedDescriptor feedModel = data.getFeed();
            if (feedModel != null) {
                int followerCount = data.getFollowerCount();
                String followers = null;
                // The subtitle stays null when the count is zero or negative. The count picks the
                // plural form and its formatK text is the format argument; for 1500 the plural
                // form for 1500 is used with Utils.formatK(1500).
                if (followerCount > 0) {
                    followers = mMasterActivity.getResources().getQuantityString(R.plurals.follower_s, followerCount, Utils.formatK(followerCount));
                }

                if (feedModel.hasTag(TagNode.Tag.CELEB)) {
                    showSquareImageAndTitleOverlay(data.getTitle(), followers, data.getImageUrl());
                    if (mSlidingOnBgImageView != null) {
                        mSlidingOnBgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                } else if (!mMasterActivity.isTwoPane()) {
                    showTitleOnlyOverlay(data.getTitle(), followers);
                }
            }
        }
    }

    /**
     * The helper's view is added to the layout before its text is set. It is kept in
     * mOverlayViewHelper so alpha changes and reload checks can reach it.
     */
    private void showTitleOnlyOverlay(String title, String subtitle) {
        if (mSlidingOnParallaxLayout != null) {
            mOverlayViewHelper = new TitleOnlyOverlayViewHelper(mMasterActivity, mSlidingOnParallaxLayout);
            mSlidingOnParallaxLayout.addView(mOverlayViewHelper.getView());
            mOverlayViewHelper.setTitle(title);
            mOverlayViewHelper.setSubtitle(subtitle);
        }
    }

    /**
     * Same steps as the title-only overlay, plus an avatar image. The helper is stored only after
     * it is fully set up.
     */
    private void showSquareImageAndTitleOverlay(String title, String subtitle, String avatarImageUrl) {
        if (mSlidingOnParallaxLayout != null) {
            TitleAndSquareImageOverlayViewHelper titleAndSquareImageOverlayViewHelper = new TitleAndSquareImageOverlayViewHelper(mMasterActivity, mSlidingOnParallaxLayout);
            mSlidingOnParallaxLayout.addView(titleAndSquareImageOverlayViewHelper.getView());
            titleAndSquareImageOverlayViewHelper.setTitle(title);
            titleAndSquareImageOverlayViewHelper.setSubtitle(subtitle);
            titleAndSquareImageOverlayViewHelper.setAvatarImageUrl(avatarImageUrl);
            mOverlayViewHelper = titleAndSquareImageOverlayViewHelper;
        }
    }

    /**
     * Refresh modules method creates updated modules based on the show related data. This is called on load and
     * again when the epg schedule arrives, updating the modules within the same view instance.
     */
    private void refreshModules() {
        // Builds a fresh list on each call, so a rebuild after the schedule arrives replaces all
        // modules. Modules are added in a fixed order: description, follow or game, now/next,
        // feed, on demand, schedule, TV rooms, cast and crew, similar shows, then related links.
        if (mEntityData != null) {
            EntityResponse data = mEntityData;
            List<MasterDetailModule> modules = new ArrayList<MasterDetailModule>();
            modules.clear();

            // visibility flag of the description section
            if (mMasterActivity.getViewMode().isSectionVisible(Section.VISIBLE_IN_TWO_PANE | Section.VISIBLE_IN_INFO_SCREEN)) {
                DescriptionModule descModule = new DescriptionModule(mMasterActivity);
                descModule.setDescription(data.getTitle(), data.getDescription());
                modules.add(descModule);
            }

            // If showing the info page do not add follow watch game and epg modules
            if (mMasterActivity.getViewMode() != Section.EntityViewMode.INFO_SCREEN) {
                FollowButtonModule followModule = null;
                // Games get a GameModule even without a feed. Its play button is set up only when
                // there is a play URL, and auto-launch comes from a boolean intent extra that
                // defaults to false. Non-game entities without a feed get no follow module.
                if (data.isGame()) {
                    followModule = new GameModule(mMasterActivity);
                    if (data.hasPlayUrl()) {
                        boolean shouldAutoLaunchGame = mMasterActivity.getIntent().getBooleanExtra("shouldAutoLaunchGame", false);
                        ((GameModule) followModule).setupGameButton(data.getFeedId(), data.getPlayUrl(), shouldAutoLaunchGame);
                    }
                } else if (data.hasFeed()) {
                    followModule = new FollowWatchButtonModule(mMasterActivity);
                }

                if (followModule != null) {
                    followModule.setupFollowButton(data.getFeedId(), data.getBrandId(), GaLocation.FEED);
                    // Two-pane uses a full-width divider and single pane uses the list-view
                    // divider.
                    if (mMasterActivity.isTwoPane()) {
                        followModule.setDivider(ModuleUtils.getFullHorizontalDivider(mMasterActivity));
                    } else {
                        followModule.setDivider(ModuleUtils.getListViewDivider(mMasterActivity));
                    }
                    modules.add(followModule);
                }

                // The now/next module is added only once a non-empty schedule exists. Its first
                // item also updates the programme on a FollowWatchButtonModule; a GameModule is
                // left unchanged.
                if (mEpgSchedule != null && !mEpgSchedule.isEmpty()) {
                    ScheduleSearchResult firstScheduleItem = mEpgSchedule.get(0);
                    if (followModule != null && followModule instanceof FollowWatchButtonModule) {
                        ((FollowWatchButtonModule) followModule).mProgramme = firstScheduleItem.getProgramme();
                        ((FollowWatchButtonModule) followModule).updateProgramme();
                    }
                    NowNextOnModule nowNextOnModule = new NowNextOnModule(mMasterActivity);
                    nowNextOnModule.setupNowNextOnModule(firstScheduleItem, mMasterActivity.getActionBarColor());
                    modules.add(nowNextOnModule);
                }
            }

            if (data.hasFeed()) {
                addSectionModuleIfVisible(EntitySectionType.FEED, data, modules);
            }

            if (data.hasOnDemand()) {
                addSectionModuleIfVisible(EntitySectionType.ON_DEMAND, data.getFeed().getOnDemandCount(), data, modules);
            }

            if (data.hasBrand()) {
                addScheduleModuleIfVisible(data, modules);
                addTvRoomsModuleIfVisible(data, modules);
                addCastAndCrewModuleIfVisible(data, modules);
                addSimilarShowsModuleIfVisible(data, modules);
            }

            if (data.hasLinks()) {
                addRelatedLinkModuleIfVisible(data, modules);
            }

            // On the info screen every module gets the list-view divider, replacing any divider
            // set earlier.
            if (mMasterActivity.getViewMode() == Section.EntityViewMode.INFO_SCREEN) {
                for (MasterDetailModule module : modules) {
                    module.setDivider(ModuleUtils.getListViewDivider(mMasterActivity));
                }
            }

            // The listener gets a new list on each rebuild and sees none while mEntityData is
            // null.
            mModulesChangeListener.onModulesChanged(modules);
        }
    }

    /**
     * On the info screen, related links are shown inline in a RelatedLinkModule. Otherwise they
     * become a section row; the count passed is 0, so no count label appears.
     */
    private void addRelatedLinkModuleIfVisible(final EntityResponse data, List<MasterDetailModule> modules) {
        final EntitySectionType sectionType = EntitySectionType.RELATED;
        final Section section = mMasterActivity.getSection(sectionType);
        // As with every section helper here, the view holder is cleared on each rebuild, before
        // the visibility check and so even when the section ends up hidden.
        section.clearViewHolder();
        if (mMasterActivity.getViewMode().isSectionVisible(section.getSectionTypeVisibility())) {
            if (mMasterActivity.getViewMode() == Section.EntityViewMode.INFO_SCREEN) {
                RelatedLinkModule module = new RelatedLinkModule(mMasterActivity);
                module.setData(data);
                modules.add(module);
            } else {
                addSectionModuleIfVisible(sectionType, 0, data, modules, true);
            }
        }
    }

    // ////////// Helper methods for adding modules ////////////////

    private void addSectionModuleIfVisible(EntitySectionType sectionType, EntityResponse data, List<MasterDetailModule> modules) {
        // This overload never shows a count; the FEED row uses it.
        addSectionModuleIfVisible(sectionType, 0, data, modules, false);
    }

    /**
     * This overload shows the count when it is positive; the ON_DEMAND row uses it with the feed's
     * on-demand count.
     */
    private void addSectionModuleIfVisible(EntitySectionType sectionType, int sectionCount, EntityResponse data, List<MasterDetailModule> modules) {
        addSectionModuleIfVisible(sectionType, sectionCount, data, modules, true);
    }

    private void addSectionModuleIfVisible(final EntitySectionType sectionType, final int sectionCount, final EntityResponse data, List<MasterDetailModule> modules, boolean showSectionCount) {
        final Section section = mMasterActivity.getSection(sectionType);
        section.clearViewHolder();
        if (mMasterActivity.getViewMode().isSectionVisible(section.getSectionTypeVisibility())) {
            SingleSectionModule module = new SingleSectionModule(mMasterActivity, section);
            // A label appears only when the flag is set and the count is positive. A schedule of 3
            // items shows "3"; an empty or missing schedule shows no label.
            if (showSectionCount && sectionCount > 0) {
                module.setCount(Integer.toString(sectionCount));
            }
            module.setSelectedBackgroundColor(mMasterActivity.getActionBarColor(), false);
            // The click handler captures this rebuild's section type, response and section.
            // Clicking opens the detail with a freshly built bundle, which for the schedule reads
            // mEpgSchedule at click time, then logs a page view for that section.
            module.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMasterActivity.onSectionSelected(sectionType,
                            getDetailBundle(sectionType, data));
                    trackPageView(data.getFeedId(), data.getBrandId(), section);
                }
            });
            modules.add(module);
        }
    }

    /**
     * The schedule is expanded inline only on the info screen with a non-empty schedule. Otherwise
     * it is a section row whose count is the schedule size, 0 before the EPG arrives.
     * onEpgScheduleLoaded triggers a rebuild that fills the count in.
     */
    private void addScheduleModuleIfVisible(final EntityResponse data, List<MasterDetailModule> modules) {
        final EntitySectionType sectionType = EntitySectionType.SCHEDULE;
        final Section section = mMasterActivity.getSection(sectionType);
        section.clearViewHolder();
        if (mMasterActivity.getViewMode().isSectionVisible(section.getSectionTypeVisibility())) {
            if (mMasterActivity.getViewMode() == Section.EntityViewMode.INFO_SCREEN && mEpgSchedule != null && mEpgSchedule.size() > 0) {
                ScheduleExpandedModule module = new ScheduleExpandedModule(mMasterActivity);
                module.setData(data.getBrandId(), data.getFeedId(), data.getTitle(), mEpgSchedule);
                modules.add(module);
            } else {
                int i = mEpgSchedule != null ? mEpgSchedule.size() : 0;
                addSectionModuleIfVisible(sectionType, i, data, modules, true);
            }
        }
    }

    /**
     * TV rooms expand inline only on the info screen with a room count above zero. Otherwise they
     * become a row with count 0, so no label shows.
     */
    private void addTvRoomsModuleIfVisible(final EntityResponse data, List<MasterDetailModule> modules) {
        final EntitySectionType sectionType = EntitySectionType.TV_ROOMS;
        final Section section = mMasterActivity.getSection(sectionType);
        section.clearViewHolder();
        if (mMasterActivity.getViewMode().isSectionVisible(section.getSectionTypeVisibility())) {
            BrandTvRooms rooms = data.getTvRooms();
            if (mMasterActivity.getViewMode() == Section.EntityViewMode.INFO_SCREEN && rooms != null && rooms.getCount() > 0) {
                TvRoomsExpandedModule module = new TvRoomsExpandedModule(mMasterActivity);
                module.setData(data);
                modules.add(module);
            } else {
                addSectionModuleIfVisible(EntitySectionType.TV_ROOMS, 0, data, modules, true);
            }
        }
    }

    /**
     * With a similar-brand count of 0 the section is skipped entirely, and its view holder is not
     * cleared either.
     */
    private void addSimilarShowsModuleIfVisible(EntityResponse data, List<MasterDetailModule> modules) {
        if (data.getSimilarBrandsCount() != 0) {
            final EntitySectionType sectionType = EntitySectionType.SIMILAR;
            final Section section = mMasterActivity.getSection(sectionType);
            section.clearViewHolder();
            if (mMasterActivity.getViewMode().isSectionVisible(section.getSectionTypeVisibility())) {
                if (mMasterActivity.getViewMode() == Section.EntityViewMode.INFO_SCREEN) {
                    SimilarShowsExpandedModule module = new SimilarShowsExpandedModule(mMasterActivity);
                    module.setData(data.getBrandId(), data.getTitle(), data.getSimilarBrands());
                    modules.add(module);
                } else {
                    addSectionModuleIfVisible(sectionType, data.getSimilarBrandsCount(), data, modules, true);
                }
            }
        }
    }

    /**
     * Like similar shows, a cast-and-crew count of 0 skips the section and leaves its view holder
     * untouched.
     */
    private void addCastAndCrewModuleIfVisible(EntityResponse data, List<MasterDetailModule> modules) {
        if (data.getCastAndCrewCount() != 0) {
            final EntitySectionType sectionType = EntitySectionType.CAST_AND_CREW;
            final Section section = mMasterActivity.getSection(sectionType);
            section.clearViewHolder();
            if (mMasterActivity.getViewMode().isSectionVisible(section.getSectionTypeVisibility())) {
                if (mMasterActivity.getViewMode() == Section.EntityViewMode.INFO_SCREEN) {
                    CastAndCrewExpandedModule module = new CastAndCrewExpandedModule(mMasterActivity);
                    module.setData(data);
                    modules.add(module);
                } else {
                    addSectionModuleIfVisible(sectionType, data.getCastAndCrewCount(), data, modules, true);
                }
            }
        }
    }

    /**
     * Populate the bundle that will be used to launch the detail view for a section.
     */
    private Bundle getDetailBundle(EntitySectionType sectionType, EntityResponse data) {
        // The string keys here are what the detail screens receive in their arguments. Section
        // types without a case get an empty bundle. The schedule bundle carries mEpgSchedule as it
        // is at call time, which may still be null.
        Bundle bundle = new Bundle();
        switch (sectionType) {
            case SCHEDULE:
                Bundle scheduleBundle = new ScheduleActivity.IntentBuilder(mMasterActivity, ScheduleActivity.ScheduleType.SHOW, data.getBrandIds())
                        .setSearchResults(mEpgSchedule)
                        .setTitle(data.getTitle())
                        .setSubtitle(mMasterActivity.getString(R.string.full_schedule))
                        .getBundle();
                bundle.putAll(scheduleBundle);
                break;
            case FEED:
                bundle.putParcelable("feedContext", new EntityFeedContext(data.getFeed(), GaLocation.FEED));
                break;
            case ON_DEMAND:
                // The on-demand case reads data.getFeed() without a null check. Within this class
                // it is reached only from a row built when data.hasOnDemand() is true.
                ArrayList<OnDemandFeedNode> nodes = data.getFeed().getOnDemandNodes();
                bundle.putString("feedId", data.getFeedId());
                bundle.putParcelableArrayList("ondemand_nodes", nodes);
                break;
            case TV_ROOMS:
                bundle.putString("brandId", data.getBrandId());
                bundle.putString("brandTitle", mMasterActivity.getName());
                break;
            case CAST_AND_CREW:
                bundle.putString("brandId", data.getBrandId());
                bundle.putString("showName", mMasterActivity.getName());
                bundle.putSerializable("location", GaLocation.FEED);
                bundle.putParcelableArrayList("credits", data.getCastAndCrew());
                break;
            case SIMILAR:
                bundle.putAll(SimilarShowsActivity.getBundle(data.getBrandId(), mMasterActivity.getName(), data.getSimilarBrands()));
                break;
            case RELATED:
                bundle.putParcelableArrayList("links", (ArrayList) data.getLinks());
                break;
            default:
                break;
        }
        return bundle;
    }

    /**
     * The section name is "info" on the info screen, otherwise the section's analytics data cast
     * to String. A feed id takes precedence over a brand id. For example, feed "abc" with section
     * name "schedule" gives "/feed/abc/schedule?ref=" followed by the activity's GaLocation text.
     * With both ids empty, pageView stays null and is passed as null.
     */
    private void trackPageView(String feedId, String brandId, Section section) {
        String sectionName;
        if (mMasterActivity.getViewMode() == Section.EntityViewMode.INFO_SCREEN) {
            sectionName = "info";
        } else {
            sectionName = (String) section.getAnalyticsData();
        }

        String pageView = null;
        if (!TextUtils.isEmpty(feedId)) {
            pageView = "/feed/:feed_id/:section_name?ref=:ref".replace(":feed_id", feedId).
                    replace(":section_name", sectionName).
                    replace(":ref", mMasterActivity.getGaLocation().toString());
        } else if (!TextUtils.isEmpty(brandId)) {
            pageView = "/brand/:brand_id/:section_name?ref=:ref".replace(":brand_id", brandId).
                    replace(":section_name", sectionName).
                    replace(":ref", mMasterActivity.getGaLocation().toString());
        }
        mEasyTracker.trackPageView(pageView);
    }

    /**
     * The schedule is stored even if entity data has not loaded. In that case refreshModules does
     * nothing now, and the stored list is used when onDataLoaded rebuilds.
     */
    public void onEpgScheduleLoaded(ArrayList<ScheduleSearchResult> scheduleItems) {
        mEpgSchedule = scheduleItems;
        refreshModules();
    }

}
