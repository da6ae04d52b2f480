/*
 * Checks under Robolectric which callbacks an undo bar's listener receives, and in what order.
 * Each bar made by bar() logs its own name plus ":undo" or ":hide" to the events list, so a test
 * can check the whole callback history in one string comparison. Timed dismissal is driven by
 * advancing the main looper's clock with idleFor, so no test waits in real time.
 */
package com.allavel.libs.undobar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The undo bar's rules: Undo reverts and never commits; going away on its own (or being replaced) commits. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UndoBarTest {

    private Activity activity;
    /**
     * JUnit makes a new test instance for each test, so this list starts empty in every test.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Tags both callbacks with the bar's message, so two bars in one test can be told apart, for
     * example "a:hide" against "b:hide".
     */
    private UndoBar.Builder bar(final String name) {
        return new UndoBar.Builder(activity).setMessage(name).setListener(new UndoBar.Listener() {
            @Override
            public void onUndo(Parcelable token) {
                events.add(name + ":undo");
            }

            @Override
            public void onHide() {
                events.add(name + ":hide");
            }
        });
    }

    @Test
    public void undoRevertsAndTheBarLeavesWithoutCommitting() {
        bar("a").show();
        TextView message = (TextView) activity.findViewById(R.id.message);
        assertEquals("a", message.getText().toString());

        activity.findViewById(R.id.button).performClick();
        // Ten seconds runs well past any timeout, so a hide fired after Undo would show up in the
        // assertion below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals("[a:undo]", events.toString());
        assertNull(activity.findViewById(R.id.undoBar));
    }

    @Test
    public void timeoutOrAReplacingBarCommits() {
        bar("a").show();
        bar("b").show();
        // Showing b commits a at once, before any looper time passes, and b's bar stays on screen.
        assertEquals("[a:hide]", events.toString());
        assertNotNull(activity.findViewById(R.id.undoBar));

        // One hundred milliseconds past the default duration is just enough for b to time out on
        // its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UndoBar.DEFAULT_DURATION_MS + 100));
        assertEquals("[a:hide, b:hide]", events.toString());
        assertNull(activity.findViewById(R.id.undoBar));
    }
}
