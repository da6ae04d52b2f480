/*
 * Loads font files from the app's assets as Typefaces and applies them to TextViews, keeping each
 * loaded Typeface so an asset is read once per cache. The five getRoboto methods each fill their
 * own static field on first use. setTypeface and load instead go through sFontPaths, filled from
 * the Font enum in the static block, and the path-keyed sCachedFonts. The two caches are separate,
 * so the same font fetched both ways is created twice.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.collections.Maps;

import java.util.Map;

public class TypefaceUtil {
    private static final String TAG = TypefaceUtil.class.getSimpleName();

    /**
     * Each field is filled lazily by its getter without synchronization, so concurrent first calls
     * may each create a Typeface.
     */
    private static Typeface sRobotoLight;
    private static Typeface sRobotoMedium;
    private static Typeface sRobotoRegular;
    private static Typeface sRobotoBold;
    private static Typeface sRobotoItalic;

    /**
     * Font id to asset path, written only in the static block.
     */
    private static final Map<String, String> sFontPaths = Maps.newHashMap();
    /**
     * Asset path to Typeface, guarded by its own monitor in load; a null value records a path that
     * failed to load.
     */
    private static final Map<String, Typeface> sCachedFonts = Maps.newHashMap();

    static {
        // Every Font constant is registered by id, so a new constant becomes reachable through
        // setTypeface.
        for (Font font : Font.values()) {
            sFontPaths.put(font.getId(), font.getPath());
        }
    }
    //*****************************************
    // ROBOTO LIGHT
    //*****************************************

    public static Typeface getRobotoLight(Context context) {
        if (sRobotoLight == null) {
            // Only the first call's Context is used to reach the assets; later calls return the
            // stored Typeface.
            sRobotoLight = Typeface.createFromAsset(context.getAssets(), Font.ROBOTO_LIGHT.getPath());
        }
        return sRobotoLight;
    }

    public static void setRobotoLight(TextView textView) {
        // A null view is ignored; style NORMAL asks for no synthetic bold or italic on top of the
        // font.
        if (textView != null) {
            textView.setTypeface(getRobotoLight(textView.getContext()), Typeface.NORMAL);
        }
    }

    //*****************************************
    // ROBOTO MEDIUM
    //*****************************************

    public static Typeface getRobotoMedium(Context context) {
        if (sRobotoMedium == null) {
            sRobotoMedium = Typeface.createFromAsset(context.getAssets(), Font.ROBOTO_MEDIUM.getPath());
        }
        return sRobotoMedium;
    }

    public static void setRobotoMedium(TextView textView) {
        if (textView != null) {
            textView.setTypeface(getRobotoMedium(textView.getContext()), Typeface.NORMAL);
        }
    }

    //*****************************************
    // ROBOTO regular
    //*****************************************

    public static Typeface getRobotoRegular(Context context) {
        if (sRobotoRegular == null) {
            sRobotoRegular = Typeface.createFromAsset(context.getAssets(), Font.ROBOTO_REGULAR.getPath());
        }
        return sRobotoRegular;
    }

    public static void setRobotoRegular(TextView textView) {
        if (textView != null) {
            textView.setTypeface(getRobotoRegular(textView.getContext()), Typeface.NORMAL);
        }
    }

    //*****************************************
    // ROBOTO bold
    //*****************************************

    public static Typeface getRobotoBold(Context context) {
        if (sRobotoBold == null) {
            sRobotoBold = Typeface.createFromAsset(context.getAssets(), Font.ROBOTO_BOLD.getPath());
        }
        return sRobotoBold;
    }

    public static void setRobotoBold(TextView textView) {
        if (textView != null) {
            textView.setTypeface(getRobotoBold(textView.getContext()), Typeface.NORMAL);
        }
    }

    //*****************************************
    // ROBOTO italic
    //*****************************************

    public static Typeface getRobotoItalic(Context context) {
        if (sRobotoItalic == null) {
            sRobotoItalic = Typeface.createFromAsset(context.getAssets(), Font.ROBOTO_ITALIC.getPath());
        }
        return sRobotoItalic;
    }

    public static void setRobotoItalic(TextView textView) {
        if (textView != null) {
            textView.setTypeface(getRobotoItalic(textView.getContext()), Typeface.NORMAL);
        }
    }

    public static void setTypeface(TextView textView, String fontId) {
        // Unlike the setRoboto methods there is no null check on textView. An unknown fontId gives
        // a null path, which is passed on to load.
        String fontPath = getFontPath(fontId);
        Typeface typeface = load(textView.getContext().getAssets(), fontPath);
        textView.setTypeface(typeface, Typeface.NORMAL);
    }

    public static String getFontPath(String id) {
        return sFontPaths.get(id);
    }

    public static Typeface load(AssetManager assets, String fontPath) {
        // Returns the cached Typeface for the path, creating it on first request; an exception
        // from createFromAsset is logged and null returned. Because the lookup uses containsKey,
        // the null stored for a failed path is returned on later calls without another attempt.
        synchronized (sCachedFonts) {
            try {
                if (!sCachedFonts.containsKey(fontPath)) {
                    Typeface font = Typeface.createFromAsset(assets, fontPath);
                    sCachedFonts.put(fontPath, font);
                    return font;
                } else {
                    return sCachedFonts.get(fontPath);
                }
            } catch (Exception e) {
                Logger.e(TAG, "Can't create asset from: " + fontPath, e);
                sCachedFonts.put(fontPath, null);
            }
            return null;
        }
    }

    /**
     * Pairs the id looked up by setTypeface with the font's path inside the assets folder.
     */
    public enum Font {
        ROBOTO_LIGHT("robotoLight", "fonts/Roboto-Light.ttf"),
        ROBOTO_MEDIUM("robotoMedium", "fonts/Roboto-Medium.ttf"),
        ROBOTO_REGULAR("robotoRegular", "fonts/Roboto-Regular.ttf"),
        ROBOTO_BOLD("robotoBold", "fonts/Roboto-Bold.ttf"),
        ROBOTO_ITALIC("robotoItalic", "fonts/Roboto-MediumItalic.ttf");

        private final String mId;
        private final String mPath;

        Font(String id, String path) {
            mId = id;
            mPath = path;
        }

        public String getId() {
            return mId;
        }

        public String getPath() {
            return mPath;
        }
    }
}
