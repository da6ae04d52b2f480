/*
 * Hosts four pages in a ViewPager with a tab strip (shows, celebs, people, genres), and each page
 * is a FollowFragment that gets its follow type through its arguments. The static startActivity
 * methods build the launching intent, which carries an analytics location and the starting tab as
 * an ordinal. getFollowType(int) maps a page position to a follow type and is used both when a
 * page fragment is created and when a page-selection event is tracked. The shows page chooses
 * suggested or hot shows depending on whether the user already follows any shows in the
 * FollowManager cache.
 */
package com.beldetro.android.caa.ui.follow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.follow.FollowableType;
import com.beldetro.android.caa.ui.shared.PagerSlidingTabStrip;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.GaType;
import tracking.easytracker.beldetro.event.FeatureClickEvent;

public class FollowMoreActivity extends ZeeActivityBase implements FollowFragment.Contract {

    @Inject protected FollowManager mFollowManager;
    @Inject protected EasyTracker mEasyTracker;

    public static final String EXTRAS_USERID = "userId";
    public static final String EXTRAS_FOLLOW_TYPE = "followType";
    public static final String EXTRAS_FEED_FOLLOW_LOCATION = "feedFollowType";
    /**
     * EXTRAS_SELECTED_TAB holds a Tab ordinal, which is also the page position.
     */
    public static final String EXTRAS_SELECTED_TAB = "selectedTab";

    /**
     * The value is null when the launching intent carried no location, and trackFeatureShown then
     * leaves out the "loc" entry.
     */
    private GaLocation mFeedFollowLocation;

    /**
     * The declaration order must match the page titles and the cases in getFollowType, because
     * ordinals are used as page positions.
     */
    public enum Tab {
        SHOWS,
        CELEBS,
        USERS,
        GENRES
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BeldetroApplication.inject(this);

        // Without an intent or the extra, the pager starts on the shows page, position 0.
        int selectedTab = Tab.SHOWS.ordinal();
        Intent intent = getIntent();
        if(intent != null) {
            mFeedFollowLocation = (GaLocation) intent.getSerializableExtra(EXTRAS_FEED_FOLLOW_LOCATION);
            // For example, startActivity(ctx, loc, Tab.GENRES) stores 3, and page 3 resolves to
            // SUGGESTED_GENRES.
            selectedTab = intent.getIntExtra(EXTRAS_SELECTED_TAB, Tab.SHOWS.ordinal());
        }

        setTitle(R.string.follow);
        setContentView(R.layout.follow_more_activity);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip)findViewById(R.id.view_pager_indicator);
        pagerSlidingTabStrip.setViewPager(viewPager);
        // Page-selection tracking is attached through the tab strip, which was just bound to the
        // pager.
        pagerSlidingTabStrip.setOnPageChangeListener(mOnPageChangeListener);
        viewPager.setCurrentItem(selectedTab);
    }

    private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        // Each page selection resolves its follow type again and logs a feature-shown event for
        // it.
        public void onPageSelected(int position) {
            trackFeatureShown(position);
        }
    };


    /**
     * This host supplies no follow type or profile user through the contract; each page reads its
     * type from its fragment arguments instead.
     */
    @Override
    public FollowFragment.FollowType getFollowType() {
        return null;
    }

    @Override
    public String getProfileUserId() {
        return null;
    }

    private List<String> getPageTitles() {
        // The order of this list decides which title each position gets, and its size of four sets
        // the page count.
        return Arrays.asList(getString(R.string.shows), getString(R.string.celebs), getString(R.string.people), getString(R.string.genres));
    }

    private class PagerAdapter extends FragmentPagerAdapter {

        private final List<String> mPageTitles;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            // The titles are read once when the adapter is built, so the page count stays fixed
            // for the adapter's life.
            mPageTitles = getPageTitles();
        }

        @Override
        public int getCount() {
            return mPageTitles.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no fragment for a position yet,
            // so the shows page's hot-or-suggested choice is made when its fragment is created.
            return getFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPageTitles.get(position);
        }
    }

    private Fragment getFragment(int position) {
        FollowFragment.FollowType followType = getFollowType(position);

        if (followType == FollowFragment.FollowType.HOT_SHOWS) {
            // The hot-shows click event is logged each time a hot-shows page fragment is created,
            // not on each selection.
            mEasyTracker.trackEvent(new FeatureClickEvent(GaType.FEED_SETUP, GaLocation.FEED));
        }

        Bundle args = new Bundle();
        // The type is passed as a Serializable argument and the fragment is instantiated by class
        // name with those arguments.
        args.putSerializable(EXTRAS_FOLLOW_TYPE, followType);
        return Fragment.instantiate(this, FollowFragment.class.getName(), args);
    }

    private FollowFragment.FollowType getFollowType(int position) {
        FollowFragment.FollowType followType;
        switch (position) {
            // For example, with two followed shows in the cache, page 0 becomes SUGGESTED_SHOWS;
            // with none it becomes HOT_SHOWS.
            case 0:
                // if user already follows any shows --> SUGGESTED SHOWS else HOT SHOWS
                if (mFollowManager.getCachedFollowedEntitesByType(FollowableType.SHOW).size() > 0) {
                    followType = FollowFragment.FollowType.SUGGESTED_SHOWS;
                } else {
                    followType = FollowFragment.FollowType.HOT_SHOWS;
                }
                break;
            case 1:
                followType = FollowFragment.FollowType.SUGGESTED_CELEBS;
                break;
            case 2:
                followType = FollowFragment.FollowType.SUGGESTED_USERS;
                break;
            case 3:
                followType = FollowFragment.FollowType.SUGGESTED_GENRES;
                break;
            // Any position outside 0 to 3 falls back to suggested shows.
            default:
                followType = FollowFragment.FollowType.SUGGESTED_SHOWS;
                break;
        }

        return followType;
    }

    public static void startActivity(Context context, GaLocation loc) {
        // Opens the activity on the shows tab.
        FollowMoreActivity.startActivity(context, loc, Tab.SHOWS);
    }

    public static void startActivity(Context context, GaLocation loc, Tab selectedTab) {
        Intent intent = new Intent(context, FollowMoreActivity.class);
        intent.putExtra(EXTRAS_FEED_FOLLOW_LOCATION, loc);
        // The tab travels as an int ordinal and is read back in onCreate with getIntExtra.
        intent.putExtra(EXTRAS_SELECTED_TAB, selectedTab.ordinal());
        context.startActivity(intent);
    }

    private void trackFeatureShown(int position) {
        FollowFragment.FollowType followType = getFollowType(position);
        // The payload shape is {"items": [item]}, where the item holds "ft", "ityp", an optional
        // "loc" and "cnt".
        Map<String, Object> gaParams = Maps.newHashMap();
        Map<String, Object> item = Maps.newHashMap();
        item.put("ft", "feeds");

        // For example, position 2 resolves to SUGGESTED_USERS and sets "ityp" to
        // "suggested-users"; a type with no case here leaves "ityp" unset.
        switch (followType) {
            case SUGGESTED_CELEBS:
                item.put("ityp", "suggested-celebs");
                break;

            case SUGGESTED_SHOWS:
                item.put("ityp", "suggested-shows");
                break;

            case SETUP_FOLLOW_HOT_CELEBS:
                item.put("ityp", "hotcelebs");
                break;

            case HOT_SHOWS:
                item.put("ityp", "hotshows");
                break; 
                
            case SUGGESTED_USERS:
                item.put("ityp", "suggested-users");
                break;                

            case SUGGESTED_GENRES:
                item.put("ityp", "suggested-genres");
                break;
        }

        if (mFeedFollowLocation != null) {
            item.put("loc", mFeedFollowLocation.toString());
        }

        // Each selection reports a single item, so the count is always 1.
        item.put("cnt", 1);
        List<Map<String, Object>> itemList = Lists.newArrayList();
        itemList.add(item);

        gaParams.put("items", itemList);
        mEasyTracker.trackEvent(EasyTracker.GaEvent.FEATURE_SHOWN, gaParams);
    }
}
