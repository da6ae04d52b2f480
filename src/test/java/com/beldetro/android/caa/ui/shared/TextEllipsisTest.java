/*
 * Robolectric tests, with native graphics on, for two custom text views: each test sets text, lays
 * the view out and draws it at 300 px, then checks the text the view now holds. layOutAndDraw is
 * called after every setText, because the checks only hold once the view has been laid out and
 * drawn. The first test covers the end ellipsis after a set number of lines and the events sent to
 * listeners. The second covers the ellipsis inside a single line that keeps the text from the
 * break index onward.
 */
package com.beldetro.android.caa.ui.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The ellipsis rules of the app's text views: cut at the end after N lines, or inside one line before a kept tail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEllipsisTest {

    /**
     * Long enough to need more than two lines at 300 px, and made of words so the test can check
     * that the cut falls at a word boundary.
     */
    private static final String LONG = "The quick brown fox jumps over the lazy dog while the band plays on and on "
            + "through the night until the very last song of the evening is over";

    /** Lays the view out at the width and draws it, which is when these views fit their text. */
    private static void layOutAndDraw(TextView view, int widthPx) {
        view.setLayoutParams(new ViewGroup.LayoutParams(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An exact width fixes where lines break, and an unspecified height lets the view report
        // the full height its lines need.
        view.measure(View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Bitmap.createBitmap rejects a height of zero, so Math.max(1, …) keeps the canvas valid
        // even when the view measures zero pixels tall.
        view.draw(new Canvas(Bitmap.createBitmap(widthPx, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void multilineTextIsCutAtAWordWithAnEllipsisAndListenersHearOfIt() {
        TextViewMultilineEllipse view = new TextViewMultilineEllipse(RuntimeEnvironment.getApplication());
        view.setMaxLines(2);
        final List<Boolean> states = new ArrayList<Boolean>();
        // Stores each reported state in order, so the final assertion can check the full sequence
        // of changes.
        view.addEllipsizeListener(new TextViewMultilineEllipse.EllipsizeListener() {
            @Override
            public void onEllipsizeStateChanged(TextViewMultilineEllipse v, boolean ellipsized) {
                states.add(ellipsized);
            }
        });
        view.setText(LONG);
        layOutAndDraw(view, 300);

        String shown = view.getText().toString();
        assertTrue(view.isEllipsized());
        assertTrue(shown, shown.endsWith("…") && shown.length() < LONG.length());
        // Dropping the trailing ellipsis gives the kept text. If it were "The quick" (9
        // characters), LONG.charAt(9) is a space, so the cut ends on a whole word.
        String kept = shown.substring(0, shown.length() - 1);
        assertTrue(shown, LONG.startsWith(kept) && LONG.charAt(kept.length()) == ' ');
        // The cut text must fit within the two lines set by setMaxLines.
        assertTrue(view.getLayout().getLineCount() <= 2);

        view.setText("Short");
        layOutAndDraw(view, 300);
        assertEquals("Short", view.getText().toString());
        assertFalse(view.isEllipsized());
        // The test expects three reports in this order: a false before the cut, true when LONG is
        // cut, and false again once "Short" fits whole.
        assertEquals("[false, true, false]", states.toString());
    }

    @Test
    public void innerEllipsisKeepsTheTextFromTheBreakIndex() {
        String tail = " | BBC One 21:00";
        String full = "A very long programme title that cannot fit on the line" + tail;
        TextViewWithInnerEllipsis view = new TextViewWithInnerEllipsis(RuntimeEnvironment.getApplication());
        view.setText(full);
        // The break index is where the tail starts in full (full.length() minus tail.length()), so
        // everything from that index onward must survive the cut.
        view.setEllipsisBreakIndex(full.length() - tail.length());
        layOutAndDraw(view, 300);

        String shown = view.getText().toString();
        assertTrue(shown, shown.endsWith("…" + tail));
        // The text before the ellipsis must be a prefix of full, which shows the cut only removes
        // characters just before the tail.
        assertTrue(shown, full.startsWith(shown.substring(0, shown.indexOf('…'))));
        assertEquals(1, view.getLayout().getLineCount());

        // Text that fits is left whole.
        view.setText("Title" + tail);
        // Index 5 is where the tail starts, because "Title" is five characters long.
        view.setEllipsisBreakIndex(5);
        layOutAndDraw(view, 300);
        assertEquals("Title" + tail, view.getText().toString());
    }
}
