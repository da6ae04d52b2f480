package com.beldetro.android.caa.ui.shared;

/**
 * The timing game started from the testing settings ("spin") and the "beam" easter egg: the
 * spinning-logo game of {@link B} (tap when the logo is upright), under the name its callers use.
 */
public class TimingGameActivity extends B {
}
