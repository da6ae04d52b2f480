/*
 * Defines the tab and subtab name constants, the three Openbox access levels and a factory for the
 * matching web view. A level is read from text by OpenboxType.parse, which never returns null. It
 * is then passed to createWebView, which picks PrivilegedWebView, ManagedWebView or a plain
 * ZeeWebView.
 */
package com.beldetro.android.caa.openbox;

import android.content.Context;

import com.beldetro.android.caa.ui.openbox.ManagedWebView;
import com.beldetro.android.caa.ui.openbox.PrivilegedWebView;
import com.beldetro.android.caa.ui.openbox.ZeeWebView;
import com.beldetro.android.caa.utils.Logger;

import java.util.Locale;

public class Openbox {
    public static final String TAB_SHOW = "info";
    public static final String TAB_SHOWTIME = "showtime";
    public static final String TAB_LIVE = "live";
    public static final String TAB_SOCIAL = "social";
    public static final String TAB_FEED = "feed";
    /**
     * TVROOMS is an alias that holds the same "social" value as TAB_SOCIAL, so comparisons cannot
     * tell the two apart.
     */
    public static final String TAB_TVROOMS = TAB_SOCIAL;
    public static final String SUBTAB_TWITTER = "twitter";
    public static final String SUBTAB_COMMENTS = "comments";

    private static final String TAG = Openbox.class.getSimpleName();

    /**
     * Each level is a pair of flags in which privileged implies managed: isManaged is true for
     * both MANAGED and PRIVILEGED, while only PRIVILEGED reports isPrivileged.
     */
    public enum OpenboxType {
        UNMANAGED(false, false), MANAGED(true, false), PRIVILEGED(true, true);

        private final boolean mManaged;
        private final boolean mPrivileged;

        OpenboxType(boolean managed, boolean privileged) {
            mManaged = managed;
            mPrivileged = privileged;
        }

        public boolean isManaged() {
            return mManaged;
        }

        public boolean isPrivileged() {
            return mPrivileged;
        }

        public static OpenboxType parse(String type) {
            OpenboxType result = null;

            if (type != null) {
                try {
                    // Upper-casing with Locale.ENGLISH keeps the match independent of the device
                    // locale; for example "privileged" becomes "PRIVILEGED" and resolves to
                    // PRIVILEGED.
                    result = valueOf(type.toUpperCase(Locale.ENGLISH));
                    if (result == null) {
                        throw new NullPointerException();
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "parse was given invalid value \"" + type + "\" - fell back to UNMANAGED");
                    result = UNMANAGED;
                }
            } else {
                result = UNMANAGED;
            }

            return result;
        }
    }

    /**
     * The type must not be null, since switching on a null enum throws NullPointerException;
     * UNMANAGED goes through the default branch.
     */
    public static ZeeWebView createWebView(Context context, OpenboxType type) {
        ZeeWebView webView;

        switch (type) {
        case PRIVILEGED:
            webView = new PrivilegedWebView(context);
            break;
        case MANAGED:
            webView = new ManagedWebView(context);
            break;
        default:
            webView = new ZeeWebView(context);
        }

        return webView;
    }
}
