/*
 * Shows the user's week of TV as a detail list, plus a day list beside it when the layout has a
 * second pane. On start it registers on the event bus and asks MyTvManager for the week. A
 * MyTvWeekLoadedEvent then hides the spinner, chooses between the list and an empty view, and
 * passes the sections to both child fragments. The two children report back through their Contract
 * callbacks: choosing a day scrolls the detail list, and the section at the top highlights its
 * day. Excluding a recommendation keeps a copy of the sections, removes the item with an
 * animation, and a RecommendationsUndoEvent puts the copy back.
 */
package com.beldetro.android.caa.home.mytv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.events.recommendations.RecommendationsExcludeEvent;
import com.beldetro.android.caa.events.recommendations.RecommendationsUndoEvent;
import com.beldetro.android.caa.home.guide.GuideFragment;
import com.beldetro.android.caa.home.mytv.adapter.MyTvWeekDetailAdapter;
import com.beldetro.android.caa.home.mytv.json.MyTvNowData;
import com.beldetro.android.caa.home.mytv.json.MyTvWeekData;
import com.beldetro.android.caa.home.mytv.views.MyTvWeekFilterPopup;
import com.beldetro.android.caa.taskqueues.TaskQueueManager;
import com.beldetro.android.caa.taskqueues.recommendations.RecommendationsExcludeTaskQueue;
import com.beldetro.android.caa.ui.follow.FollowMoreActivity;
import com.beldetro.android.caa.undohandlers.RecommendationsExcludeUndoHandler;
import com.beldetro.android.caa.utils.collections.Lists;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import misc.FragmentUtils;
import misc.Utils;

import search.SectionedListView;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.GaType;
import tracking.easytracker.beldetro.event.RecommendationsDismissFeatureClickEvent;

public class MyTvWeekFragment extends GuideFragment implements
        MyTvWeekMasterFragment.Contract,
        MyTvWeekDetailFragment.Contract {

    /**
     * Filled by BeldetroApplication.inject during onAttach, so it is available from onCreateView
     * onward.
     */
    @Inject MyTvManager mMyTvManager;
    
    private View mEmptyView;
    
    private MyTvWeekDetailFragment mDetailFragment;
    private MyTvWeekMasterFragment mMasterFragment;
    
    private View mLoadingView;
    /**
     * The sections currently shown; onEvent copies this list as the undo snapshot before an item
     * is removed.
     */
    private List<MyTvWeekData.MyTvWeekSection> mSections = Lists.newArrayList();
    /**
     * Restored by onEvent(RecommendationsUndoEvent); each new exclusion replaces it, so undo
     * restores the state from before the latest exclusion only.
     */
    private List<MyTvWeekData.MyTvWeekSection> mSectionsToRestore = Lists.newArrayList();
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must run before onStart calls refresh, which uses mMyTvManager.
        BeldetroApplication.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        View view = inflater.inflate(R.layout.my_tv_week_activity, container, false);
        
        mLoadingView = view.findViewById(R.id.loading_spinner);
        mEmptyView = view.findViewById(R.id.mytvweek_empty);
        
        FragmentManager fm = getChildFragmentManager();
        mDetailFragment = (MyTvWeekDetailFragment) FragmentUtils
                .maybeInstantiateFragment(mActivity, fm, MyTvWeekDetailFragment.class.getName());
        FragmentUtils.replaceFragment(fm, R.id.detail_container, mDetailFragment);
        
        // Two-pane mode is detected from the inflated layout itself; in single-pane mode
        // mMasterFragment stays null, which is why every use of it is checked for null.
        boolean isTwoPane = view.findViewById(R.id.master_detail_container) != null;
        if (isTwoPane) {
            mMasterFragment = (MyTvWeekMasterFragment) FragmentUtils
                    .maybeInstantiateFragment(mActivity, fm, MyTvWeekMasterFragment.class.getName());
            FragmentUtils.replaceFragment(fm, R.id.master_detail_container, mMasterFragment);
        }
        
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering before refresh means this fragment is already subscribed when the loaded
        // event arrives, and it receives bus events only between onStart and onStop.
        mBus.register(this);
        refresh(false);
    }

    @Override
    public void onStop() {
        mBus.unregister(this);
        super.onStop();
    }

    @Override
    public void onSelection() {
        // The page view is tracked before the superclass handles selection, using the filter
        // labels in effect at that moment.
        trackPageView();
        super.onSelection();
        refresh(false);
    }

    /**
     * Clears the support library's child fragment manager through reflection once detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager =
                    Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // Both reflection failures are rethrown unchecked, so a support library without this
            // field makes detaching crash instead of being ignored.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Subscribe
    public void onMyTvWeekLoadedEvent(MyTvManager.MyTvWeekLoadedEvent e) {
        mLoadingView.setVisibility(View.GONE);
        
        List<MyTvWeekData.MyTvWeekSection> sections = e.getSections();
        // A null list is treated the same as an empty one for choosing the view.
        boolean isEmpty = sections == null || sections.isEmpty();
        if (isEmpty) {
            MyTvWeekFilter filter = BeldetroApplication.get(MyTvManager.class).getFilter();
            // The empty text depends on the filter: if any kind is excluded, the user is told to
            // change the filters, and otherwise to follow shows.
            showEmptyView(true, filter.isAnyExcluded());
        } else {
            // The second argument has no effect when the first is false.
            showEmptyView(false, true);
        }
        
        setSections(e.getSections());
    }
    
    private void showEmptyView(boolean isEmpty, boolean isFiltered) {
        SectionedListView detailList = mDetailFragment.getListView();
        if (isEmpty) {
            TextView title = (TextView) mEmptyView.findViewById(R.id.title);
            TextView body = (TextView) mEmptyView.findViewById(R.id.body);
            Button button = (Button) mEmptyView.findViewById(R.id.button);
            ImageView imageView = (ImageView) mEmptyView.findViewById(R.id.img);

            title.setText(isFiltered ? R.string.mytvweek_filtered_empty_title : R.string.mytvweek_noshows_empty_title);
            body.setText(isFiltered ? R.string.mytvweek_filtered_empty_body : R.string.mytvweek_noshows_empty_body);
            imageView.setImageResource(isFiltered ? R.drawable.ic_guide_empty_change_filters : R.drawable.ic_guide_empty_follow_shows);
            button.setText(isFiltered ? R.string.mytvweek_filtered_empty_action : R.string.mytvweek_noshows_empty_action);

            // The button action follows the same choice, opening the filter popup in the filtered
            // case and FollowMoreActivity otherwise.
            button.setOnClickListener(isFiltered ?
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showFilterPopup();
                    }
                }
            : new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FollowMoreActivity.startActivity(getActivity(), null);
                }
            });
            mEmptyView.setVisibility(View.VISIBLE);
            // The detail list can be null when the child fragment has no view yet, so only the
            // empty view is shown in that case.
            if (detailList != null) {
                detailList.setVisibility(View.GONE);
            }
        } else {
            if (detailList != null) {
                detailList.setVisibility(View.VISIBLE);
            }
            mEmptyView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onWeekDaySelected(int position) {
        mDetailFragment.smoothScrollToDay(position);
    }

    @Override
    public void onSectionAtTop(int index) {
        if (mMasterFragment != null) {
            mMasterFragment.selectSection(index);
        }
    }

    @Override
    public void onPullToRefresh() {
        refresh(true);
    }

    /**
     * A forced refresh clears MyTvManager's cache before fetching; onStart and onSelection pass
     * false.
     */
    private void refresh(boolean forceRefresh) {
        if (forceRefresh) {
            mMyTvManager.invalidateCache();
        }
        mMyTvManager.fetchWeek();
    }

    /**
     * Keeps the list and updates both panes, so the day list and detail list always show the same
     * sections.
     */
    private void setSections(List<MyTvWeekData.MyTvWeekSection> sections) {
        mSections = sections;
        mDetailFragment.setSections(sections);
        if (mMasterFragment != null) {
            mMasterFragment.setSections(sections);
        }
    }

    @Subscribe
    public void onEvent(RecommendationsExcludeEvent e) {
        trackRecommendationExclude(e);
        // Copies the list of sections before removal, so undo can restore the list in its earlier
        // state.
        mSectionsToRestore = new ArrayList<MyTvWeekData.MyTvWeekSection>(mSections);
        removeRecommendation(e.getSectionId(), e.getBrandId(), e.getView());

        RecommendationsExcludeTaskQueue excludeTaskQueue =
                BeldetroApplication.get(TaskQueueManager.class).getRecommendationsExcludeTaskQueue();
        RecommendationsExcludeUndoHandler undoHandler =
                new RecommendationsExcludeUndoHandler(excludeTaskQueue, mBus, e);
        // The undo handler gets the task queue, bus and event, so the exclusion can be queued or
        // cancelled through it.
        undoHandler.handleUndo(mActivity);
    }

    @Subscribe
    public void onEvent(RecommendationsUndoEvent e) {
        setSections(mSectionsToRestore);
    }


    /**
     * In each section it removes at most one item, the first whose section id and brand id both
     * match, because the break only leaves the inner loop. Nothing happens when the detail list is
     * null.
     */
    private void removeRecommendation(final String sectionId, String brandId, final View view) {
        SectionedListView mListView = mDetailFragment.getListView();
        if (mListView != null) {
            List<SectionedListView.Section> sections = mListView.getSections();
            for (SectionedListView.Section section : sections) {
                MyTvWeekDetailAdapter adapter = (MyTvWeekDetailAdapter) section.getAdapter();
                List<MyTvNowData.MyTvItem> results = adapter.getItems();
                Iterator<MyTvNowData.MyTvItem> iterator = results.iterator();
                while (iterator.hasNext()) {
                    MyTvNowData.MyTvItem item = iterator.next();
                    if (item.getSectionId().equals(sectionId) && item.getBrandId().equals(brandId)) {
                        iterator.remove();
                        break;
                    }
                }
            }
            // The row fades out over 500 ms; at the end its alpha is reset to 1 before the list
            // refreshes, so a recycled view is not left invisible.
            view.animate().alpha(0).setDuration(500).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setAlpha(1);
                        mDetailFragment.getListView().refresh();
                    }
                }
            );
            if (mMasterFragment != null) {
                final View masterView = mMasterFragment.getViewForSection(sectionId);
                // In two-pane mode the day row fades the same way, and its item count is lowered
                // only when the fade ends.
                masterView.animate().alpha(0).setDuration(500).setListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            masterView.setAlpha(1);
                            mMasterFragment.decreaseSectionCount(sectionId);
                        }
                    }
                );
            }
        }
    }

    /**
     * Builds the tracked path from the filter labels. For example, with nothing excluded the
     * single label gives "/guide/my" with "filter=everything" appended. Each label is appended as
     * its own parameter.
     */
    public static void trackPageView() {
        String path = "/guide/my";
        Set<String> filters = BeldetroApplication.get(MyTvManager.class).getFilter().getGaFilters();
        for (String filter : filters) {
            path = Utils.appendUrlParams(path, "filter=" + filter);
        }
        BeldetroApplication.get(EasyTracker.class).trackPageView(path);
    }

    private void trackRecommendationExclude(RecommendationsExcludeEvent e) {
        RecommendationsDismissFeatureClickEvent featureClickEvent =
                new RecommendationsDismissFeatureClickEvent(GaType.FEED, GaLocation.MY_GUIDE,
                        e.getBrandId());
        mEasyTracker.trackEvent(featureClickEvent);
    }

    private boolean isPhone() {
        return getResources().getBoolean(R.bool.is_swrve_phone);
    }

    @Override
    public void setSelectedOnStart(boolean selectedOnStart) {
        // Only records the flag; it does not trigger selection or tracking.
        mIsSelected = selectedOnStart;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem filterMenuItem = menu.findItem(R.id.guide_filter);
        if (filterMenuItem != null) {
            MyTvWeekFilter state = BeldetroApplication.get(MyTvManager.class).getFilter();
            // The icon is updated each time the menu is prepared, so a filter change shows up once
            // the menu is prepared again.
            filterMenuItem.setIcon(chooseFilterIcon(state));
        }
    }

    @Override
    protected void showFilterPopup() {
        MyTvWeekFilterPopup filterPopup = new MyTvWeekFilterPopup(this);
        filterPopup.show();
    }

    private int chooseFilterIcon(MyTvWeekFilter state) {
        // Uses the plain icon only when no flag is set; any exclusion shows the active version.
        return (state.isAllIncluded() ? R.drawable.ic_filter_01 : R.drawable.ic_filter_01_active);
    }

}
