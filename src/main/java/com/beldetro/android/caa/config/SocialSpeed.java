/*
 * Three delay presets in milliseconds (8000, 3700, 2000), read through getDelay.
 */
package com.beldetro.android.caa.config;

public enum SocialSpeed {
    SLOW(8 * 1000),
    MEDIUM(3700),
    FAST(2 * 1000);

    private int ms; // in milliseconds

    private SocialSpeed(int ms) {
        this.ms = ms;
    }

    public int getDelay() {
        return ms;
    }
}
