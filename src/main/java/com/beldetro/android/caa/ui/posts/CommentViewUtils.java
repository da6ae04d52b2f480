/*
 * Turns a feed comment's text into the text shown in a TextView, marking mention ranges with
 * clickable spans, and caches the typeface that MentionSpan uses to draw mentions.
 * populateContentTextView decides whether spans are needed and delegates the span building to
 * createClickableMentionSpan.
 */
package com.beldetro.android.caa.ui.posts;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.tvrooms.models.data.EmbeddedEntity;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.links.ClickableMentionSpan;
import com.beldetro.android.caa.ui.shared.links.LinkMovementMethodWithHitState;

import java.util.List;

import tracking.easytracker.beldetro.GaLocation;

public class CommentViewUtils {

    /**
     * Built on the first call to getMentionTypeface and reused for the rest of the process, so
     * later Context arguments are ignored.
     */
    private static Typeface sMentionTypeface;

    public static Typeface getMentionTypeface(Context context) {
        if (sMentionTypeface == null) {
            sMentionTypeface = TypefaceUtil.getRobotoMedium(context);
        }
        return sMentionTypeface;
    }

    public static void populateContentTextView(TextView textView, FeedContent comment, GaLocation loc) {
        CharSequence text;
        List<EmbeddedEntity> embeddedEntities = comment.getEmbeddedEntities();
        // Spans are added only when there is at least one embedded entity and the comment reports
        // it is safe to show; otherwise the raw content is set as plain text.
        if (embeddedEntities != null && embeddedEntities.size() != 0 && comment.isSafeToShowContent()) {
            text = createClickableMentionSpan(textView, comment.getContent(), comment.getContentId(), comment.getContentType(), embeddedEntities, loc);
        } else {
            text = comment.getContent();
        }
        textView.setText(text);
    }

	public static SpannableString createClickableMentionSpan(TextView textView, final String content, final String contentId,
                                                             final String contentType, final List<EmbeddedEntity> embeddedEntities, final GaLocation loc) {
		SpannableString spannedContent = new SpannableString(content);
		int contentLength = content.length();

		// Entities of any type other than the three mention types are skipped without a span.
		for (EmbeddedEntity entity : embeddedEntities) {
			if (entity.getType() != EmbeddedEntity.EmbeddedEntityType.USER_MENTION && entity.getType() != EmbeddedEntity.EmbeddedEntityType.FEED_MENTION
                    && entity.getType() != EmbeddedEntity.EmbeddedEntityType.TV_ROOM_MENTION) {
				continue;
			}
			ClickableMentionSpan span = new ClickableMentionSpan(textView.getContext(), entity.getType(), entity.getData(), loc, contentId, contentType);
			final int offset = entity.getOffset();
			// The end is clamped to the text length: with content length 10, offset 6 and length
			// 8, end becomes min(14, 10) = 10 and the span covers 6..10.
			final int end = Math.min(entity.getLength() + offset, contentLength);
			// An offset past the text (e.g. 12 on length 10) or a negative length that makes end
			// smaller than offset drops the entity.
			if (offset < 0 || offset > contentLength || end < offset) {
				continue;
			}
			spannedContent.setSpan(span, offset, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// The movement method is set even when no span was added.
		textView.setMovementMethod(LinkMovementMethodWithHitState.getInstance());
		return spannedContent;
	}

}
