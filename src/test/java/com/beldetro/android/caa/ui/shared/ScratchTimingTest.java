package com.beldetro.android.caa.ui.shared;

import android.content.Intent;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.utils.LoginChecker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScratchTimingTest {
    static String st(TimingGameActivity g) throws Exception {
        java.lang.reflect.Field f = B.class.getDeclaredField("mAnimator"); f.setAccessible(true);
        android.animation.ObjectAnimator an = (android.animation.ObjectAnimator) f.get(g);
        return "started=" + an.isStarted() + " running=" + an.isRunning();
    }
    @Test
    public void t() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TimingGameActivity.class);
        LoginChecker.addIsProtectedByLoginExtraToIntent(i, false);
        ActivityController<TimingGameActivity> c = Robolectric.buildActivity(TimingGameActivity.class, i);
        c.create();
        System.out.println("SCRATCH created " + st(c.get()));
        c.start(); System.out.println("SCRATCH start " + st(c.get()));
        c.postCreate(null); c.resume(); System.out.println("SCRATCH resume " + st(c.get()));
        c.visible(); System.out.println("SCRATCH visible " + st(c.get()));
        c.get().findViewById(R.id.b).performClick();
        System.out.println("SCRATCH after click score vis " + c.get().findViewById(R.id.score).getVisibility());
    }
}
