/*
 * Turns strings with simple pairs of markers into styled Spannables. The three builders share one
 * method. They strip the marker character, then walk the original string and keep a count of
 * markers already seen, which maps each original position onto the stripped text. Each opening
 * marker records a start and each closing marker applies a span up to the current position. A
 * single instance is shared through getInstance. The medium typeface is loaded once, when the
 * class is first used.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.beldetro.android.caa.BeldetroApplication;

public class StylingSpannableFactory extends Spannable.Factory
{

    /**
     * Loaded once from the application instance, so BeldetroApplication must exist before this
     * class is first touched.
     */
    private static final Typeface ROBOTO_MEDIUM = TypefaceUtil.getRobotoMedium(BeldetroApplication.getInstance());

    private static StylingSpannableFactory sInstance = new StylingSpannableFactory();

    public static StylingSpannableFactory getInstance()
    {
        return sInstance;
    }

    @Override
    public Spannable newSpannable(CharSequence source)
    {
        // Every '*' is removed, paired or not; an unmatched last '*' is dropped from the text and
        // gives no span.
        final String format = source.toString().replace("*", "");
        final SpannableString s = new SpannableString(format);

        boolean inSpan = false;
        int spanStart = -1;

        int index = 0;
        for (int i = 0; i < source.length(); i++)
        {
            // Worked example: "a*bc*d" becomes "abcd". The first '*' is at i=1 with index 0, so
            // spanStart is 1. The second '*' is at i=4 with index 1, so the end is 3. The span
            // [1,3) covers "bc".
            switch (source.charAt(i))
            {
                case '*':
                    if (!inSpan)
                    {
                        inSpan = true;
                        // Subtracting the number of markers already removed turns a position in
                        // source into a position in the stripped text.
                        spanStart = i - index;
                        index++;
                    }
                    else
                    {
                        s.setSpan(new CustomTypefaceSpan("", ROBOTO_MEDIUM), spanStart, i - index, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                        inSpan = false;
                        index++;
                    }
                    break;
            }
        }
        return s;
    }

    /**
     * Applies a ForegroundColorSpan to text between ^
     * @param source - string with markup
     * @param context - context
     * @param colourResource - colour to use for span
     * @return spannable
     */
    public Spannable newColourizedSpannable(CharSequence source, Context context, int colourResource)
    {
        // The colour is looked up once, before the loop, and reused for every span.
        final int colour = context.getResources().getColor(colourResource); // prevent lookup during iteration

        final String format = source.toString().replace("^", "");
        final SpannableString s = new SpannableString(format);

        boolean inSpan = false;
        int spanStart = -1;

        int index = 0;
        for (int i = 0; i < source.length(); i++)
        {
            switch (source.charAt(i))
            {
                case '^':
                    if (!inSpan)
                    {
                        inSpan = true;
                        spanStart = i - index;
                        index++;
                    }
                    else
                    {
                        // Uses the same index mapping as newSpannable: "x^yz^" gives "xyz" with
                        // the colour on [1,3).
                        s.setSpan(new ForegroundColorSpan(colour), spanStart, i - index, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                        inSpan = false;
                        index++;
                    }
                    break;
            }
        }
        return s;
    }

    /**
     * Applies a ClickableSpan to text between ^
     * @param source - source string with markup
     * @param context - context
     * @param clickIntents - Intents to launch on click - must have the same number of
     *                     markup instances (i.e ^), otherwise some links will not work
     * @return spannable
     */
    public Spannable newClickableSpannable(CharSequence source, Context context, final Intent... clickIntents)
    {
        final String format = source.toString().replace("^", "");
        final SpannableString s = new SpannableString(format);

        boolean inSpan = false;
        int spanStart = -1;

        int index = 0;
        // Tracks the next intent to use. Intents are taken in order, one for each closed pair of
        // markers.
        int indexIntent = 0;

        for (int i = 0; i < source.length(); i++)
        {
            switch (source.charAt(i))
            {
                case '^':
                    if (!inSpan)
                    {
                        inSpan = true;
                        spanStart = i - index;
                        index++;
                    }
                    else
                    {
                        // If there are more pairs than intents, the extra pairs are still made
                        // bold but are not clickable. Intents left over are never used.
                        if (indexIntent < clickIntents.length)
                        {
                            final ClickableSpan linkSpan = new IntentSpan(context, clickIntents[indexIntent++]);
                            s.setSpan(linkSpan, spanStart, i - index, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                        }

                        final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                        s.setSpan(boldSpan, spanStart, i - index, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);


                        inSpan = false;
                        index++;
                    }
                    break;
            }
        }
        return s;
    }

    /**
     * Starts a fixed Intent from the given Context when tapped. Nothing happens if either one is
     * null.
     */
    private class IntentSpan extends ClickableSpan
    {
        private final Intent intent;
        private final Context context;

        public IntentSpan(final Context context, final Intent intent)
        {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void onClick(View widget)
        {
            if (context != null && intent != null)
            {
                context.startActivity(intent);
            }
        }

        /**
         * Leaving this empty stops ClickableSpan's default link colour and underline, so only the
         * bold StyleSpan changes how the text looks.
         */
        @Override
        public void updateDrawState(TextPaint ds)
        {
            // do nothing
        }
    }


}
