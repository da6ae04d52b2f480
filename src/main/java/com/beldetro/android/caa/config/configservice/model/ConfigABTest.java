/*
 * Holds one A/B test entry as a name plus a winner kept as text, which getWinner turns into an int
 * on each call.
 */
package com.beldetro.android.caa.config.configservice.model;

import android.text.TextUtils;

import com.beldetro.android.caa.utils.Logger;

public class ConfigABTest {
    private static final String TAG = ConfigABTest.class.getSimpleName();

    private String name;
    private String winner;


    public ConfigABTest(String name, String winner) {
        this.name = name;
        this.winner = winner;
    }


    public String getName() {
        return name;
    }

    /**
     * Parses winner on every call: "3" gives 3, while null, empty or non-numeric text such as "2a"
     * gives -1, and only the parse failure is logged.
     */
    public int getWinner() {
        int w = -1;
        if (!TextUtils.isEmpty(winner)) {
            try {
                w = Integer.valueOf(winner);
            } catch (NumberFormatException e) {
                Logger.e(TAG, "Couldn't convert to int", e);
            }
        }
        return w;
    }

    @Override
    public String toString() {
        return name + " " + winner;
    }
}
