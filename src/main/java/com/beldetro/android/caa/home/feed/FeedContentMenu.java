/*
 * Builds and handles the overflow popup menu for one feed post. The constructor keeps weak
 * references to the list adapter and model, then has Dagger fill in the bus, API and tracker. show
 * stores the post, views and position, lets the FeedContext fill the menu, opens it and logs an
 * analytics click. onMenuItemClick sends delete, feature, unfeature and report requests through
 * FeedApi, and their success callbacks update the model and refresh the adapter; every other id
 * goes back to the FeedContext. show must be called before a click arrives, because the click
 * handler reads the state it stores.
 */
package com.beldetro.android.caa.home.feed;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.events.feed.FeedContentDeletedEvent;
import com.beldetro.android.caa.home.feed.json.FeaturedFeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContentChronologicalResponse;
import com.beldetro.android.caa.ui.feed.FeedContext;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaFeatureType;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.GaType;
import tracking.easytracker.beldetro.event.FeatureClickEvent;

public class FeedContentMenu implements PopupMenu.OnMenuItemClickListener {

    /**
     * These aliases are the case labels in onMenuItemClick, so they must remain compile-time
     * constants for that switch to compile.
     */
    public static final int FEATURE_POST_ID = R.id.feed_menuitem_feature_post;
    public static final int UNFEATURE_POST_ID = R.id.feed_menuitem_unfeature_post;
    public static final int REPORT_ID = R.id.feed_menuitem_report;
    public static final int DELETE_ID = R.id.feed_menuitem_delete;
    public static final int BLOCK_USER_ID = R.id.feed_menuitem_block_user;
    public static final int UNBLOCK_USER_ID = R.id.feed_menuitem_unblock_user;
    public static final int HIDE_ID = R.id.feed_menuitem_hide;
    /**
     * Each entry pairs a menu item id with its title string; HIDE, BLOCK_USER and UNBLOCK_USER
     * have no case of their own and reach the FeedContext through the default branch.
     */
    public enum ItemType {
        HIDE (HIDE_ID, R.string.hide),
        REPORT (REPORT_ID, R.string.report),
        DELETE (DELETE_ID, R.string.delete),
        BLOCK_USER (BLOCK_USER_ID, R.string.tvrooms_block_user),
        UNBLOCK_USER (UNBLOCK_USER_ID, R.string.tvrooms_unblock_user),
        FEATURE_POST (FEATURE_POST_ID, R.string.tvrooms_feature_post),
        UNFEATURE_POST (UNFEATURE_POST_ID, R.string.tvrooms_unfeature_post);

        private int mId;
        private int mTitleResId;

        private ItemType(int id, int titleResId) {
            this.mId = id;
            this.mTitleResId = titleResId;
        }

        public int getId() {
            return mId;
        }

        public int getTitleResId() {
            return mTitleResId;
        }
    }

    public static MenuItem addToMenu(final Menu menu, final ItemType item) {
        // Group 0 and order 0 are used for every item, so items appear in the order they are
        // added.
        return menu.add(0, item.getId(), 0, item.getTitleResId());
    }

    @Inject
    protected Bus mBus;

    @Inject
    protected FeedApi mFeedApi;

    @Inject
    protected EasyTracker mEasyTracker;

    /**
     * Weak references let the adapter, model and activity be collected even while an API callback
     * still holds this menu; each stays null when no object was supplied.
     */
    private WeakReference<BaseAdapter> mAdapterReference;
    private WeakReference<FeedContentModel> mModelReference;
    /**
     * Set only through finishActivityOnDelete; while it is null, a successful delete leaves the
     * activity open.
     */
    private WeakReference<Activity> mActivityToFinish;
    private View mRootView;
    private View mAnchorView;
    private FeedContent mContent;
    private int mPosition;
    private GaLocation mGaLocation;
    private final FeedContext mFeedContext;

    public FeedContentMenu(final FeedContext feedContext, final BaseAdapter adapter,
                    final FeedContentModel model) {
        mFeedContext = feedContext;
        if(adapter != null)
            mAdapterReference = new WeakReference<BaseAdapter>(adapter);
        if(model != null)
            mModelReference = new WeakReference<FeedContentModel>(model);
        // The injected fields are null until this call, so nothing in the constructor may use the
        // bus, API or tracker before it.
        BeldetroApplication.inject(this);
    }

    public void show(final View rootView, final View anchorView, final FeedContent content,
                     final boolean isReply, final boolean isDetailActivity, int position) {
        mRootView = rootView;
        mAnchorView = anchorView;
        mContent = content;
        mPosition = position;

        PopupMenu popup = new PopupMenu(anchorView.getContext(), anchorView);
        popup.setOnMenuItemClickListener(this);
        // The FeedContext decides which items appear, based on the post and the reply and
        // detail-screen flags.
        mFeedContext.onCreateOptionsMenu(popup.getMenu(), content, isReply, isDetailActivity);
        popup.show();

        // Must come after the assignments above, because the tracking event reads mContent.
        trackFeatureClick();
    }

    public void finishActivityOnDelete(Activity activity) {
        if (activity != null) {
            mActivityToFinish = new WeakReference<Activity>(activity);
        }
    }

    public void setGaLocation(GaLocation loc) {
        this.mGaLocation = loc;
    }

    private GaLocation getGaLocation() {
        // An explicitly set location overrides the FeedContext's default one.
        return mGaLocation != null ? mGaLocation : mFeedContext.getGaLocation();
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        Context context = mAnchorView.getContext();
        // The final local pins the post that was clicked, so the feature callbacks still use it if
        // a later show call replaces mContent.
        final FeedContent clickedContent = mContent;
        boolean consumed;
        switch (item.getItemId()) {
            case DELETE_ID:
                // The result comes from deleteContent's return value; on success the callback
                // removes the post locally, posts a FeedContentDeletedEvent and closes the
                // activity if one was registered.
                consumed = mFeedApi.deleteContent(context, mContent.getContentId(),
                        mFeedContext, new FeedApi.OnPostDeletedCallback() {
                            @Override
                            public void onPostDeleted(String postId) {
                                removeFromModel(postId);
                                mBus.post(new FeedContentDeletedEvent(postId));
                                if (mActivityToFinish != null) {
                                    Activity activity = mActivityToFinish.get();
                                    // The weak reference may already have been cleared if the
                                    // activity was destroyed before the delete finished.
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                }
                            }
                        });
                break;
            case FEATURE_POST_ID:
                // Feature and unfeature report the click as consumed whatever the request's
                // outcome.
                consumed = true;
                mFeedApi.featureContent(context, mFeedContext.getEntityType(),
                        mFeedContext.getEntityId(), mContent.getContentId(),
                        new FeedApi.OnFeaturedPostChangedCallback() {
                            @Override
                            public void onFeaturedPostChanged(String postId) {
                                // The clicked post is copied into a FeaturedFeedContent and
                                // wrapped as the featured part of a chronological response, so the
                                // model takes it in through addLatest.
                                FeaturedFeedContent featuredFeed = new FeaturedFeedContent();
                                clickedContent.copyIntoNewContent(featuredFeed);

                                FeedContentChronologicalResponse featuredResponse =
                                        new FeedContentChronologicalResponse();
                                featuredResponse.setFeaturedContent(featuredFeed);

                                addToModel(featuredResponse);
                            }
                        });
                break;
            case UNFEATURE_POST_ID:
                consumed = true;
                mFeedApi.clearFeaturedContent(context, mFeedContext.getEntityType(),
                        mFeedContext.getEntityId(), new FeedApi.OnFeaturedPostChangedCallback() {
                            @Override
                            public void onFeaturedPostChanged(String postId) {
                                FeedContent unfeaturedContent = new FeedContent();
                                // A plain FeedContent copy is made first, then the existing entry
                                // is removed and the copy is added back as ordinary content in a
                                // new response.
                                clickedContent.copyIntoNewContent(unfeaturedContent);

                                removeFromModel(clickedContent.getId());
                                FeedContentChronologicalResponse unfeaturedResponse =
                                        new FeedContentChronologicalResponse();
                                unfeaturedResponse.addContent(unfeaturedContent);
                                addToModel(unfeaturedResponse);
                            }
                        });
                break;
            case REPORT_ID:
                consumed = mFeedApi.reportContent(context,mContent.getContentId());
                break;
            default:
                // The FeedContext also gets this menu, the root view and the stored position, so
                // it can act on the row.
                consumed = mFeedContext.onMenuItemClick(context, this, item, mContent, mRootView, mPosition);
        }
        return consumed;
    }

    private void removeFromModel(final String postId) {
        FeedContentModel model = getModelFromWeakRef();
        BaseAdapter adapter = getAdapterFromWeakRef();
        // If either reference is missing or has been collected, nothing happens; the model change
        // and notifyDataSetChanged always go together so the list matches the model.
        if (model != null && adapter != null) {
            model.remove(postId);
            adapter.notifyDataSetChanged();
        }
    }

    private void addToModel(final FeedContentChronologicalResponse content) {
        FeedContentModel model = getModelFromWeakRef();
        BaseAdapter adapter = getAdapterFromWeakRef();

        if (model != null && adapter != null) {
            model.addLatest(content);
            adapter.notifyDataSetChanged();
        }
    }

    private FeedContentModel getModelFromWeakRef() {
        // A null reference means the constructor got no model.
        return mModelReference == null ? null : mModelReference.get();
    }

    private BaseAdapter getAdapterFromWeakRef() {
        return mAdapterReference == null ? null : mAdapterReference.get();
    }

    private void trackFeatureClick() {
        // The event records the ellipsis tap with the resolved location, the post id, the feed's
        // entity id and the post's content type.
        FeatureClickEvent.FeedItemFeatureClickEvent clickEvent =
                new FeatureClickEvent.FeedItemFeatureClickEvent(GaType.FEEDITEM_ELLIPSIS,
                        getGaLocation(), GaFeatureType.FEEDS, mContent.getContentId())
                        .setFeedId(mFeedContext.getEntityId())
                        .setFeedContentType(mContent.getContentType());
        mEasyTracker.trackEvent(clickEvent);
    }
}
