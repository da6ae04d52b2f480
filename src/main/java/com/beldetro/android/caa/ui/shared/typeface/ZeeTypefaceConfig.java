/*
 * Holds one process-wide default font in a static instance that initDefault replaces and get
 * returns. When get finds no instance or a null font, it throws IllegalStateException in debug
 * mode and otherwise only logs an error. Outside debug mode, callers can therefore still receive
 * null or an instance without a font.
 */
package com.beldetro.android.caa.ui.shared.typeface;

import android.util.Log;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;

public class ZeeTypefaceConfig {

    private static final String TAG = ZeeTypefaceConfig.class.getSimpleName();

    private static ZeeTypefaceConfig mInstance;

    private final TypefaceUtil.Font mFont;

    public static void initDefault(TypefaceUtil.Font defaultFont) {
        mInstance = new ZeeTypefaceConfig(defaultFont);
    }

    static ZeeTypefaceConfig get() {
        if (mInstance == null || mInstance.getFont() == null) {
            crashOrLogError();
        }
        return mInstance;
    }

    private ZeeTypefaceConfig(TypefaceUtil.Font defaultFont) {
        mFont = defaultFont;
    }

    TypefaceUtil.Font getFont() {
        return mFont;
    }

    String getFontPath() {
        // Throws NullPointerException when the font is null, a case that get only logs outside
        // debug mode.
        return mFont.getPath();
    }

    private static void crashOrLogError() {
        String errorMessage = "You must call "
                + ZeeTypefaceConfig.class.getSimpleName()
                + ".initDefault(TypefaceUtil.Font) with a valid Font, if you want to use the "
                + ZeeLayoutInflaterFactory.class.getSimpleName()
                + ".";

        if (BeldetroApplication.get(AppPreferences.class).isDebugMode()) {
            throw new IllegalStateException(errorMessage);
        }
        Log.e(TAG, errorMessage);
    }
}
