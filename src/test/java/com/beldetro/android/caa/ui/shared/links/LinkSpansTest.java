/*
 * Checks how LinkEnabledTextView treats a spannable that already carries a mention span. Only the
 * full http address becomes a HyperlinkURLSpan, the mention span over a bare domain is kept and is
 * not turned into a link, and the view uses the shared LinkMovementMethodWithHitState. Clicking
 * the link starts WebViewActivity with the address as an extra, which Robolectric records as the
 * next started activity.
 */
package com.beldetro.android.caa.ui.shared.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;

import com.beldetro.android.caa.tvrooms.models.data.EmbeddedEntity;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tracking.easytracker.beldetro.GaLocation;

/** Text shown in the app's link views: web addresses become links that open in the web view, mentions stay mentions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkSpansTest {

    @Test
    public void webAddressesBecomeLinksButMentionsAreLeftAlone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The text holds one address with a scheme and one bare domain, so the test can tell the
        // two cases apart.
        String text = "Watch http://beamly.tv/show with bbc.co.uk tonight";
        int mentionStart = text.indexOf("bbc.co.uk");
        SpannableString spannable = new SpannableString(text);
        // The mention span covers exactly the bare domain's characters. SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge out of the span.
        spannable.setSpan(new ClickableMentionSpan(activity, EmbeddedEntity.EmbeddedEntityType.USER_MENTION, "u1",
                GaLocation.FEED, "c1", "post"), mentionStart, mentionStart + "bbc.co.uk".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        LinkEnabledTextView view = new LinkEnabledTextView(activity);
        view.setText(spannable);

        Spanned shown = (Spanned) view.getText();
        HyperlinkURLSpan[] links = shown.getSpans(0, shown.length(), HyperlinkURLSpan.class);
        // There is exactly one link: the domain under the mention span got no link of its own.
        assertEquals(1, links.length);
        assertEquals("http://beamly.tv/show", shown.subSequence(shown.getSpanStart(links[0]), shown.getSpanEnd(links[0])).toString());
        assertEquals(1, shown.getSpans(0, shown.length(), ClickableMentionSpan.class).length);
        // assertSame checks for the single shared instance, not just an equal movement method.
        assertSame(LinkMovementMethodWithHitState.getInstance(), view.getMovementMethod());

        // Calling onClick directly checks where the link leads, without needing a touch event.
        links[0].onClick(view);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://beamly.tv/show", opened.getStringExtra(WebViewActivity.URL_INTENTKEY));
    }
}
