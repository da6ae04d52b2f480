/*
 * Turns colour strings into colour ints with Color.parseColor and returns a fallback whenever
 * parsing throws. The one-argument overload uses the application's coral colour resource as that
 * fallback.
 */
package com.beldetro.android.caa.utils;

import android.graphics.Color;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;

public class ColorUtils {

    public static int safelyParseColor(String colorString) {
        return safelyParseColor(colorString, getDefaultColor());
    }

    public static int getDefaultColor() {
        return BeldetroApplication.getInstance().getResources().getColor(R.color.bmy_coral);
    }

    public static int safelyParseColor(String colorString, int defaultColor) {
        // Starts as the fallback, so any exception from parseColor leaves it as the returned
        // value.
        int result = defaultColor;
        try {
            result = Color.parseColor(colorString);
        } catch (Exception e) {
            // unparseable colour: fall back to the default colour
        }
        return result;
    }
}
