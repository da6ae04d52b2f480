/*
 * Handles feed mentions. Its empty boundary range makes the base class remove any changed span
 * rather than trim it.
 */
package com.beldetro.android.caa.ui.posts.sanitizers;

import android.util.Pair;

import com.beldetro.android.caa.tvrooms.models.data.EmbeddedEntity;
import com.beldetro.android.caa.ui.posts.MentionSpan;

public class FeedMentionsSanitizer extends MentionsSanitizer {
    @Override
    public EmbeddedEntity.EmbeddedEntityType getSanitizerType() {
        return EmbeddedEntity.EmbeddedEntityType.FEED_MENTION;
    }

    @Override
    public Pair<Integer, Integer> getSanitizedMentionRelativeBoundaries(MentionSpan mention, String currentSpanText) {
        // A range of (0, 0) fails the base class's start-before-end check.
        return new Pair<Integer, Integer>(0, 0);
    }
}
