package com.beldetro.android.caa.config;

/**
 * Holds the environment tiers used to control application behaviour.
 */
public class Environment {

    public static enum Tier {
        LIVE, STAGE, DEV
    }

    public static Tier[] getAvailableTiers(AppPreferences prefs) {
        if (prefs.getTVC().equalsIgnoreCase("us")) {
            return Tier.values();
        }
        return new Tier[]{Tier.LIVE, Tier.STAGE};
    }

}
