package com.beldetro.android.caa.ui.shared;

import android.content.Intent;
import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.utils.LoginChecker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ScratchTimingTest {
    @Test
    public void t() throws Exception {
        long t0 = System.currentTimeMillis();
        BackendServer.start();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TimingGameActivity.class);
        LoginChecker.addIsProtectedByLoginExtraToIntent(i, false);
        System.out.println("SCRATCH before start " + (System.currentTimeMillis() - t0));
        TimingGameActivity g = AppDriver.start(TimingGameActivity.class, i);
        System.out.println("SCRATCH started " + (System.currentTimeMillis() - t0));
        android.animation.ValueAnimator.class.getName();
        System.out.println("SCRATCH score vis " + g.findViewById(R.id.score).getVisibility());
        g.findViewById(R.id.b).performClick();
        System.out.println("SCRATCH after click score vis " + g.findViewById(R.id.score).getVisibility() + " rot " + g.findViewById(R.id.b).getRotation());
        System.out.println("SCRATCH end " + (System.currentTimeMillis() - t0));
    }
}
