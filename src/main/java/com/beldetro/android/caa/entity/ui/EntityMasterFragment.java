/*
 * Master fragment of an entity page that loads the entity through EntityManager and fills the
 * screen from the response. It reads id, type and name from the hosting EntityMasterDetailActivity
 * and shows the loading view while the request runs. On success it colours the action bar,
 * prefetches brand details, starts a schedule search for the response's brand ids, updates the
 * title and follower subtitle, and hands the data to EntityViewsController. It then forwards the
 * response to the host activity. The entity request and the search task are cancelled when the
 * view is destroyed.
 */
package com.beldetro.android.caa.entity.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.entity.EntityManager;
import com.beldetro.android.caa.entity.EntityType;
import com.beldetro.android.caa.entity.json.EntityResponse;
import com.beldetro.android.caa.share.EntityShare;
import com.beldetro.android.caa.ui.shared.ParallaxFrameLayout;
import com.beldetro.android.caa.ui.shared.masterdetail.ModuledMasterFragment;

import epg.ScheduleSearchResult;
import epg.ScheduleSearchTask;
import epg.SearchTask;

import images.ZeeNetworkImageView;

import java.util.ArrayList;

import misc.Utils;

import tracking.easytracker.beldetro.GaLocation;

public class EntityMasterFragment extends ModuledMasterFragment implements EntityManager.Callback<EntityResponse>
{
    /**
     * Set in onAttach; the host must be an EntityMasterDetailActivity or the cast throws.
     */
    EntityMasterDetailActivity mMasterActivity;

    private EntityManager mEntityManager;

    private ParallaxFrameLayout mSlidingOnParallaxLayout;

    private EntityViewsController mEntityViewController;

    private ScheduleSearchTask mSearchTask;

    /**
     * Schedule results go straight to the views controller, which onCreateView creates before any
     * search can start.
     */
    private final SearchTask.Callback mSearchTaskCallback = new SearchTask.Callback()
    {
        @Override
        public void onScheduleSearchTaskComplete(ArrayList<ScheduleSearchResult> results)
        {
            mEntityViewController.onEpgScheduleLoaded(results);
        }
    };
    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        mMasterActivity = (EntityMasterDetailActivity) activity;
        mEntityManager = BeldetroApplication.get(EntityManager.class);
        // A missing id or type fails loudly only in debug mode; otherwise loading goes ahead with
        // the missing values.
        if (TextUtils.isEmpty(mMasterActivity.getId()) || mMasterActivity.getEntityType() == null) {
            if (mAppPreferences.isDebugMode()) {
                throw new IllegalStateException("Can't launch an entity page without its id and entity type");
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // The image view returned here is null unless a subclass overrides
        // createParallaxImageView, so the layout and controller then receive null.
        final ZeeNetworkImageView imageView = createParallaxImageView();
        mSlidingOnParallaxLayout = createParallaxFrameLayout(imageView);
        mEntityViewController = new EntityViewsController(mMasterActivity, mSlidingOnParallaxLayout, imageView, this, mEasyTracker, mBus);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The name from the launching intent is shown at once, before the response arrives.
        if (!TextUtils.isEmpty(mMasterActivity.getName())) {
            setTitle(mMasterActivity.getName());
        }
        loadData(mMasterActivity.getId(), mMasterActivity.getEntityType());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        mEntityViewController.onStart();
    }

    @Override
    public void onDestroyView()
    {
        // Stops the pending entity request and the schedule search before the view is torn down.
        mEntityManager.cancel();

        if (mSearchTask != null) {
            mSearchTask.cancel(true);
        }

        super.onDestroyView();
    }

    @Override
    protected ParallaxFrameLayout getSlidingOnParallaxLayout()
    {
        return mSlidingOnParallaxLayout;
    }

    @Override
    protected ZeeNetworkImageView createParallaxImageView()
    {
        return null;
    }

    @Override
    protected void onActionBarAlphaChanged(int alpha)
    {
        super.onActionBarAlphaChanged(alpha);
        mEntityViewController.onActionBarAlphaChanged(alpha);
    }

    private void loadData(final String id, final EntityType entityType)
    {
        mMasterActivity.showLoadingView(true);
        mEntityManager.getEntity(id, entityType, this);
        // Brand details are prefetched right away; for other types the brand id is known only once
        // the response arrives, which onDataLoaded handles.
        if (EntityType.BRAND == entityType) {
            mEntityManager.prefetchDetails(id);
        }
    }

    @Override
    public void onDataLoaded(final EntityResponse result)
    {
        mMasterActivity.showLoadingView(false);

        mMasterActivity.setActionBarColor(result.getColor(), true);

        if (mMasterActivity.getEntityType() != EntityType.BRAND) {
            final String brandId = result.getBrandId();
            // if the requested result was not a brand, we can prefetch the brand once we know which one it is
            if (!TextUtils.isEmpty(brandId)) {
                mEntityManager.prefetchDetails(brandId);
            }
        }

        // Each load starts a new search; mSearchTask keeps only the latest for cancelling in
        // onDestroyView.
        loadFullSchedule(result);

        // Reset the title only if it changes
        if (TextUtils.isEmpty(mMasterActivity.getName()) || !TextUtils.isEmpty(result.getTitle()) && !mMasterActivity.getName().equals(result.getTitle())) {
            mMasterActivity.setName(result.getTitle());
            setTitle(result.getTitle());
        }

        int followerCount = result.getFollowerCount();
        // Zero followers means no subtitle. Otherwise the count is formatted through Utils.formatK
        // and the plural resource, and is shown only when the activity sets its own title.
        if (followerCount > 0) {
            String followersText = mMasterActivity.getResources().getQuantityString(R.plurals.follower_s, followerCount, Utils.formatK(followerCount));
            if (mMasterActivity.shouldSetActivityTitle()) {
                mMasterActivity.setSubtitleForced(followersText);
            }
        }

        mEntityViewController.onDataLoaded(result);

        // The adapter is set only when the response has a feed and the list view already exists.
        if (result.hasFeed() && getListView() != null) {
            setListAdapter(getListAdapter(result.getFeedId()));
        }

        // Sharing is wired only when both a host activity and a feed are present.
        if(mActivity != null && result.getFeed() != null)
            mActivity.setShareListener(new EntityShare(result.getFeed(), GaLocation.FEED));


        // Runs last, so the host sees the response only after this fragment has updated the
        // colour, title and views.
        if (mActivity instanceof EntityResponseCallback) {
            ((EntityResponseCallback) mActivity).onDataLoaded(result);
        }
    }

    @Override
    public void onDataError()
    {
        mToastManager.showCannotLoadProgramme();
        mEntityViewController.onDataError();
    }

    private void loadFullSchedule(final EntityResponse result)
    {
        // Searches the schedule for all brand ids in the response; results arrive through
        // mSearchTaskCallback.
        mSearchTask = new ScheduleSearchTask(mSearchTaskCallback, result.getBrandIds());
        mSearchTask.execute();
    }

    /**
     * Returns an adapter with zero items whatever feedId is passed.
     */
    ListAdapter getListAdapter(final String feedId)
    {
        final BaseAdapter baseAdapter = new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                return 0;
            }

            @Override
            public Object getItem(final int position)
            {
                return null;
            }

            @Override
            public long getItemId(final int position)
            {
                return 0;
            }

            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent)
            {
                return null;
            }
        };

        return baseAdapter;
    }

    public enum DisplayMode
    {
        EXPANDED_INFO,
        SINGLE_PANE,
        TWO_PANE
    }

    /**
     * Implemented by the host activity and called at the end of onDataLoaded when mActivity
     * implements it.
     */
    public interface EntityResponseCallback
    {
        void onDataLoaded(EntityResponse result);
    }
}
