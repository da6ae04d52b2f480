/*
 * A frameless dialog fragment shown while a single feed item is fetched by id; it then opens that
 * item's user-generated content and closes itself. newInstance packs the feed id, item id and
 * analytics location into the arguments. Each onResume reads them back, builds a GET request and
 * queues it under TAG, and onPause cancels every request queued with that tag. On a response, the
 * URI of the first content entry's UGC is routed to an intent. Social action data is added when
 * the target is the web view and the feed context asks for it. Missing arguments, empty content,
 * missing UGC, no matching intent or a network error all show a generic server error toast and
 * dismiss.
 */
package com.beldetro.android.caa.home.tvpicks;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.entity.EntityFeedContext;
import com.beldetro.android.caa.home.feed.FeedUrls;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContentChronologicalResponse;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.tvrooms.models.data.UserGeneratedContent;
import com.beldetro.android.caa.ui.feed.FeedContext;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;
import com.beldetro.android.caa.utils.BeldetroURIRouter;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.List;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import tracking.easytracker.beldetro.GaLocation;

public class TransparentFeedItemLoadingDialogFragment extends DialogFragment {
    /**
     * Also used as the Volley request tag, which lets onPause cancel the requests queued by
     * onResume.
     */
    public static final String TAG = TransparentFeedItemLoadingDialogFragment.class.getSimpleName();
    public static final String EXTRAS_FEED_ITEM_ID = "feedItemId";
    public static final String EXTRAS_FEED_ID = "feedId";
    public static final String EXTRAS_GA_LOCATION = "gaLocation";

    private final BeldetroURIRouter mUriRouter;
    private final VolleyRequestQueue mVolleyRequestQueue;

    /**
     * The location is stored as a Serializable, and onResume casts it back to GaLocation.
     */
    public static TransparentFeedItemLoadingDialogFragment newInstance(String feedId, String feedItemId, GaLocation gaLocation) {
        TransparentFeedItemLoadingDialogFragment f = new TransparentFeedItemLoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString(TransparentFeedItemLoadingDialogFragment.EXTRAS_FEED_ID, feedId);
        args.putString(TransparentFeedItemLoadingDialogFragment.EXTRAS_FEED_ITEM_ID, feedItemId);
        args.putSerializable(TransparentFeedItemLoadingDialogFragment.EXTRAS_GA_LOCATION, gaLocation);
        f.setArguments(args);
        return f;
    }
    /**
     * Dependencies are fetched from the application here rather than passed in, so a fragment the
     * framework re-creates through this no-argument constructor still has them.
     */
    public TransparentFeedItemLoadingDialogFragment() {
        // Indicate we don't want a frame around the dialog.
        setStyle(STYLE_NO_FRAME, 0);
        mUriRouter = BeldetroApplication.get(BeldetroURIRouter.class);
        mVolleyRequestQueue = BeldetroApplication.get(VolleyRequestQueue.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        // A fragment built without newInstance has no usable arguments and goes straight to the
        // error path.
        if (args != null && !args.isEmpty()) {
            String feedId = args.getString(EXTRAS_FEED_ID);
            String feedItemId = args.getString(EXTRAS_FEED_ITEM_ID);
            GaLocation gaLocation = (GaLocation)args.getSerializable(EXTRAS_GA_LOCATION);
            // The context decides later whether social options are added, and it supplies the
            // location handed to the router.
            final FeedContext feedContext = new EntityFeedContext(feedId, gaLocation);
            String url = BeldetroApplication.get(FeedUrls.class).getIndividualContentUrl(feedItemId);
            GsonZeeRequest<FeedContentChronologicalResponse> request = new GsonZeeRequest<FeedContentChronologicalResponse>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET, url, FeedContentChronologicalResponse.class,
                    new Response.Listener<FeedContentChronologicalResponse>() {
                        @Override
                        public void onResponse(FeedContentChronologicalResponse response) {
                            List<FeedContent> comments = response.getContent();
                            // Only the first content entry is used, and any further entries are
                            // ignored. An empty list counts as a failure.
                            if (comments.size() >= 1) {
                                FeedContent content = comments.get(0);
                                UserGeneratedContent ugc = content.getUGC();
                                if (ugc == null) {
                                    dismissWithErrorToast();
                                } else {
                                    // The router turns the UGC URI into an intent. A null result
                                    // means no route was found and is treated as an error.
                                    final Intent intent = mUriRouter.getIntentForAction(getActivity(), ugc.getUri(), true, BeldetroURIRouter.DefaultIntentType.WEBVIEW, feedContext.getGaLocation());
                                    if (intent == null) {
                                        dismissWithErrorToast();
                                    } else {
                                        if (feedContext.shouldAddSocialOptionsToUGC()) {
                                            ComponentName intentComponent = intent.getComponent();
                                            // getComponent is null for implicit intents, so social
                                            // data is attached only to intents explicitly aimed at
                                            // WebViewActivity.
                                            if (intentComponent != null && WebViewActivity.class.getName().equals(intentComponent.getClassName())) {
                                                WebViewActivity.SocialActionsData data = new WebViewActivity.SocialActionsData(feedContext, content.getContentId(), content.getLikeSentiment());
                                                intent.putExtra("socialActionsData", data);
                                            }
                                        }
                                        getActivity().startActivity(intent);
                                        // The dialog is dismissed after the target activity
                                        // starts, so the loading overlay disappears once the
                                        // content screen opens.
                                        dismiss();
                                    }
                                }
                            } else {
                                dismissWithErrorToast();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissWithErrorToast();
                        }
                    }
            );
            mVolleyRequestQueue.add(request);
        } else {
            dismissWithErrorToast();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops a late response from running its listeners while the fragment is
        // paused. The next onResume sends the request again.
        mVolleyRequestQueue.cancelAll(TAG);
    }

    /**
     * Shared by every failure path, so each one ends with the same toast and dismissal.
     */
    private void dismissWithErrorToast() {
        BeldetroApplication.get(ToastManager.class).showGenericServerError();
        dismiss();
    }
}
