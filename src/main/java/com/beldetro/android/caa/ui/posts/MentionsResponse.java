/*
 * Holds a list of mention results. getMentions returns an empty list when the field is absent, so
 * callers never see null there.
 */
package com.beldetro.android.caa.ui.posts;

import com.beldetro.android.caa.home.feed.json.FeedDescriptor;

import java.util.Collections;
import java.util.List;

public class MentionsResponse {
	private List<MentionResponse> mentions;

	public List<MentionResponse> getMentions() {
		if (mentions == null) {
			mentions = Collections.emptyList();
		}
		return mentions;
	}

	public static class MentionResponse {
		private FeedDescriptor feed;
		private String substitution_text;
		private List<String> matched_text;

		public String getSubstitutionText() {
			return substitution_text;
		}

		public String getMatchedText() {
			// Returns only the first matched text; the list must be present and non-empty, or this
			// call throws.
			return matched_text.get(0);
		}

		public FeedDescriptor getFeed() {
			return feed;
		}

	}

}
