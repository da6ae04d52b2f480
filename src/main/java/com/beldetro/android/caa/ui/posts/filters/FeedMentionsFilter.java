/*
 * Supplies mention suggestions for the token at the cursor by asking the server through the
 * injected BlabberApi and blocking until the reply arrives. The constructor injects the API, and
 * each filterSync call cancels the previous call's request, sends a new one with the constraint
 * and the text after the cursor, and turns the reply into MentionModel objects.
 */
package com.beldetro.android.caa.ui.posts.filters;

import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.ui.posts.BlabberApi;
import com.beldetro.android.caa.ui.posts.MentionModel;
import com.beldetro.android.caa.ui.posts.MentionsResponse;
import com.beldetro.android.caa.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

import com.android.volley.toolbox.RequestFuture;

public class FeedMentionsFilter extends MentionsFilter {

    private static final String TAG = FeedMentionsFilter.class.getSimpleName();

    /**
     * Package-private so the injection adapter can assign it; it is filled in the constructor and
     * is null before that.
     */
    @Inject
    BlabberApi mBlabberApi;

    /**
     * Holds the latest request between calls so the next filterSync can cancel it; it is not
     * guarded for concurrent callers.
     */
    private RequestFuture<MentionsResponse> mMentionsFuture;

    public FeedMentionsFilter(MultiAutoCompleteTextView multiAutoCompleteTextView, MultiAutoCompleteTextView.Tokenizer tokenizer) {
        super(multiAutoCompleteTextView, tokenizer);
        // Runs after super so mBlabberApi is set before any filterSync call can use it.
        BeldetroApplication.inject(this);
    }

    @Override
    protected List<MentionModel> filterSync(CharSequence constraint) {
        if (mMentionsFuture != null) { // cancel the previously pending request
            mMentionsFuture.cancel(true);
        }
        final List<MentionModel> mentions = new ArrayList<MentionModel>(5);
        if (!TextUtils.isEmpty(constraint)) {
            mMentionsFuture = RequestFuture.newFuture();
            try {
                int cursor = mMultiAutoCompleteTextView.getSelectionEnd();

                String text = mMultiAutoCompleteTextView.getText().toString();
                String prevText = null;
                // Text after the cursor, or null when the cursor is at the end; for "hi @jo there"
                // with the cursor at 6 this is " there".
                if (cursor < text.length()) {
                    prevText = text.substring(cursor);
                }
                // The future is both the success and the error listener, so either outcome
                // completes it.
                mBlabberApi.getMentions(constraint.toString(), prevText, mMentionsFuture, mMentionsFuture);
                // Blocks the calling thread; a request error comes back as ExecutionException.
                final MentionsResponse mentionsResponse = mMentionsFuture.get();
                if (mentionsResponse != null && mentionsResponse.getMentions() != null) {
                    for (MentionsResponse.MentionResponse mentionResponse : mentionsResponse.getMentions()) {
                        final MentionModel mentionModel = BlabberApi.getMentionsModelForResponse(mentionResponse);
                        mentions.add(mentionModel);
                    }
                }
            } catch (InterruptedException e) {
                // On interruption or request failure the list is still empty, so no suggestions
                // are shown.
                Logger.w(TAG, "Feed mention error", e);
            } catch (ExecutionException e) {
                Logger.w(TAG, "Feed mention error", e);
            }
        }
        return mentions;
    }

}
