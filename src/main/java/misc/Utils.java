package misc;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.Toast;

import com.beldetro.android.caa.BuildConfig;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.notifications.Alert;
import com.beldetro.android.caa.ui.shared.TimingGameActivity;
import com.beldetro.android.caa.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * A hex color string in a format like "#FF00FF" (equivalent to 0xFF00FF)
     */
    public static final String HEX_COLOR_STRING_FORMAT = "#%06X";

    /**
     * Tell if this is the indicated process
     *
     * @param processName The name of the process to check
     * @return True if this is the indicated process. False otherwise.
     */
    public static boolean isProcess(String processName) {
        ActivityManager actMgr = (ActivityManager) BeldetroApplication.getInstance().getSystemService(
                Activity.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = actMgr.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo rapi : appList) {
            if (rapi.pid == android.os.Process.myPid() && processName.equals(rapi.processName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * This pattern matches Unicode characters that are outside the expected accepted range (those which
     * equate to ISO8859-1).
     */
    public static final Pattern UNICODE_OUTLIERS = Pattern.compile("[^\\u0000-\\u00FF]", Pattern.CASE_INSENSITIVE
            | Pattern.UNICODE_CASE);

    /**
     * This will remove unprintable characters - for now it just removes characters outside the range
     * 0x00 to 0xff
     */
    public static String removeUnprintableUnicodeCharacters(final String text) {
        return UNICODE_OUTLIERS.matcher(text).replaceAll(" ");
    }

    /**
     * Capitalize the first letter and decapitalize the rest of the string.
     */
    public static String capitalize(String string) {
        if (!TextUtils.isEmpty(string)) {
            return string.substring(0, 1).toUpperCase(Locale.getDefault())
                    + string.substring(1).toLowerCase(Locale.getDefault());
        }
        return string;
    }

    /**
     * Appends url params to a url.  Null urlParams strings will have no effect.
     *
     * @see Utils#appendUrlParams(String, Map) appendUrlParams - append a map of params
     */
    public static String appendUrlParams(String urlString, String urlParams) {
        String fullUrl = urlString;

        if (!TextUtils.isEmpty(urlParams)) {

            if (TextUtils.isEmpty(fullUrl)) {
                fullUrl = urlParams;
            } else {
                boolean hasParams = fullUrl.contains("?");
                String anchor = "";
                int indexOfAnchor = urlString.indexOf("#");
                if (indexOfAnchor != -1) {
                    anchor = urlString.substring(indexOfAnchor);
                    urlString = urlString.substring(0, indexOfAnchor);
                    urlParams = urlParams + urlString.substring(indexOfAnchor);
                }
                fullUrl = urlString + (hasParams ? "&" : "?") + urlParams + anchor;
            }
        }

        return fullUrl;
    }

    /**
     * Appends url params to a url.
     *
     * @param urlString URL to which params are added
     * @param urlParams Parameter map to append
     * @return url string with parameters
     */
    public static String appendUrlParams(String urlString, Map<String, Object> urlParams) {
        for (Map.Entry<String, Object> paramEntry : urlParams.entrySet()) {
            String paramString = paramEntry.getKey() + "=" + paramEntry.getValue();
            urlString = Utils.appendUrlParams(urlString, paramString);
        }
        return urlString;
    }

    /**
     * Removes url params from the given url string.
     *
     * @param urlString URL to remove parameters from
     * @return URL string without any parameters
     */
    public static String removeUrlParams(String urlString) {
        String newUrl = urlString;
        int indexOfParams = urlString.indexOf('?');
        if (indexOfParams != -1) {
            newUrl = urlString.substring(0, indexOfParams);
        }
        return newUrl;
    }

    /**
     * Close the input stream safely
     */
    public static void safeCloseInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                // Ignore exceptions while the stream is being closed
            }
        }
    }

    /**
     * Close the output stream safely
     */
    public static void safeCloseOutputStream(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                // Ignore exceptions while the stream is being closed
            }
        }
    }

    /**
     * Test if the device can connect to the internet
     *
     * @return True if an internet connection is available. False otherwise
     */
    public static boolean isInternetConnectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager) BeldetroApplication.getInstance().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isAvailable() && info.isConnected()) {
            return true;
        }
        Logger.i("Utils", "Internet Connection Unavailable");
        return false;
    }

    private static final String VALID_SLUG_CHARS = "abcdefghijklmnopqrstuvwxyz01234567890-";

    /**
     * Slugify the input
     *
     * @param input The input to slugify
     * @return slugified version in lowercase
     */
    public static String slugifyText(String input) {
        if (input == null) {
            return "";
        }

        String slug = input.toLowerCase(Locale.getDefault()).replace(" ", "-");
        StringBuilder cleanSlug = new StringBuilder();
        for (int i = 0; i < slug.length(); i++) {
            if (VALID_SLUG_CHARS.indexOf(slug.charAt(i)) > -1) {
                cleanSlug.append(slug.charAt(i));
            }
        }
        slug = cleanSlug.toString();

        while ((slug.indexOf("--") > -1)) {
            slug = slug.replace("--", "-");
        }

        return slug;
    }

    /**
     * Lowercase and remove spaces.
     */
    public static String lowerCaseAndCompound(String input) {
        if (input == null) {
            return "";
        }

        return input.toLowerCase(Locale.getDefault()).replace(" ", "");
    }

    /**
     * Encode the string
     *
     * @param string The string that must be encoded
     * @return encoded string
     */
    public static String urlEncode(String string) {
        String encodedString = null;
        if (string != null) {
            try {
                encodedString = URLEncoder.encode(string, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException ex) {
                Logger.e(TAG, "Error url encoding text: " + string, ex);
            }
        }
        return encodedString;
    }

    /**
     * Ellipsize a string so that it fits within a fixed width (must add '...' to the end of the ellipsized
     * string). Since this will be used to contract multi-line strings, it returns each line in a separate
     * element of the output[].
     *
     * @param input    The string to ellipsize
     * @param paint    The paint used to render the text
     * @param width    The width we must ellipsize to
     * @param output   An output param containing the ellipsized string
     * @return The width of the line we are outputting into. if there is 0 squished into output then we return 0.0f
     */
    public static float ellipsizeString(String input, TextPaint paint, float width, String[] output) {
        if (TextUtils.isEmpty(input)) {
            return 0.0f;
        }

        float[] measuredWidth = new float[] { 0f };
        int currentLine = 0;
        final int ELLIPSIS_OFFSET = 4; // '...' and a space
        final int ELLIPSIS_BUMP = 3; // length of the '...'
        while (input.length() > 0) {
            int charCount = paint.breakText(input, true, width, measuredWidth);

            if (charCount == input.length()) {
                // string fitted completely on this line, great!  Our work here is done.
                output[currentLine] = input;
                return measuredWidth[0];
            }

            if (charCount < ELLIPSIS_OFFSET) {
                // not showing anything, the screen is too small
                output[currentLine] = "";
                return measuredWidth[0];
            }

            if (currentLine == output.length - 1) {
                // if we got here we are out of space, add the ellipsis to the end of the last line
                output[currentLine] = input.substring(
                    0,
                    charCount
                            - (input.charAt(charCount - ELLIPSIS_OFFSET) == ' ' ? ELLIPSIS_OFFSET : ELLIPSIS_BUMP))
                        + "...";
                float oldWidth = measuredWidth[0];
                paint.breakText("...", true, width, measuredWidth);
                return oldWidth - measuredWidth[0];
            }

            // try and set the first characters that fit up to but not including the break char into output row
            int break_index = charCount;
            for (int i = charCount; i >= 0; i--) {
                if (input.charAt(i) == ' ') {
                    // found the whitespace that signifies a break in the text
                    break_index = i;
                    break;
                }
            }

            // output the line
            output[currentLine] = input.substring(0, break_index);
            // move up to the next character after the break
            input = input.substring(input.charAt(break_index) == ' ' ? break_index + 1 : break_index);
            currentLine += 1;
        }

        return measuredWidth[0];
    }

    /**
     * Return the MD5 hash of the string
     *
     * @param string String to hash
     * @return The MD5 has of the string
     */
    public static String md5(final String string) {
        String md5 = "";
        try {
            // Create MD5 Hash
            java.security.MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());

            byte messageDigest[] = md.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.e(TAG, "Failed to create MD5 hash", e);
        }

        return md5;
    }

    /**
     * This will log all the important specs for the device - screen size and resolution
     */
    public static void logDeviceSpecs() {
        Logger.d(TAG, "User agent:" + BeldetroApplication.get(AppPreferences.class).getUserAgent());

        int screenSize = BeldetroApplication.getInstance().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                Logger.d(TAG, "Screen size: LARGE");
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                Logger.d(TAG, "Screen size: NORMAL");
                break;

            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                Logger.d(TAG, "Screen size: SMALL");
                break;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                Logger.d(TAG, "Screen size: XLARGE");
                break;

            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                Logger.d(TAG, "Screen size: UNDEFINED");
                break;

            default:
                Logger.d(TAG, "Screen size: UNKNOWN");
                break;

        }

        DisplayMetrics dm = BeldetroApplication.getInstance().getResources().getDisplayMetrics();

        int dpiFlag = dm.densityDpi;
        float density = dm.density;

        switch (dpiFlag) {
            case DisplayMetrics.DENSITY_HIGH:
                Logger.d(TAG, "Screen density: HDPI");
                break;
            case DisplayMetrics.DENSITY_LOW:
                Logger.d(TAG, "Screen density: LDPI");
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                Logger.d(TAG, "Screen density: MDPI");
                break;
            case DisplayMetrics.DENSITY_TV:
                Logger.d(TAG, "Screen density: TV");
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                Logger.d(TAG, "Screen density: XHDPI");
                break;
            default:
                Logger.d(TAG, "Screen density: UNKNOWN");
                break;
        }

        Logger.d(TAG, "Screen px dimension: " + dm.widthPixels + "px x " + dm.heightPixels + "px");
        Logger.d(TAG, "Screen dp dimension at dp: " + density + " : " + dm.widthPixels / dm.density + "px x "
                + dm.heightPixels
                / dm.density + "px");

        Logger.d(TAG, "Screen x dpi: " + dm.xdpi);
        Logger.d(TAG, "Screen y dpi: " + dm.ydpi);

    }

    /**
     * Pull the domain name from the URL and return it
     *
     * @param urlString The string of the url to pull the domain name from
     * @return The domain name
     */
    public static String getDomainFromURL(String urlString) {
        String domain = urlString;

        if (urlString != null && urlString.indexOf("//") != -1) {

            // Cut off anything in front of the domain name
            domain = urlString.substring(urlString.indexOf("//") + 2);

            // Cut off anything after the domain name
            if (domain.indexOf("/") != -1) {
                domain = domain.substring(0, domain.indexOf("/"));
            }

            // Cut off anything after the domain name but before the parameters
            if (domain.indexOf("?") != -1) {
                domain = domain.substring(0, domain.indexOf("?"));
            }

        }

        return domain;
    }

    public static float convertDpToPixel(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    public static float convertSpToPixel(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, BeldetroApplication.getInstance().getResources().getDisplayMetrics());
    }

    public static float convertPixelsToDp(float px) {
        Resources resources = BeldetroApplication.getInstance().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    public static String getScreenDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return getScreenDensityString(metrics.density);
    }

    private static String getScreenDensityString(float deviceDensity) {
        String density = "";

        int roundedDensity = (int) (deviceDensity * 100); // return as int for easier comparison
        switch (roundedDensity) {
            case 75:
                density = "LDPI";
                break;
            case 100:
                density = "MDPI";
                break;
            case 150:
                density = "HDPI";
                break;
            case 200:
                density = "XHDPI";
                break;
            case 300:
                density = "XXHDPI";
                break;
            case 400:
                density = "XXXHDPI";
                break;
            default:
                break;
        }
        return density;
    }

    public static int getActionBarHeight(Context context) {
        int height;
        if (context instanceof Activity) {
            height = ((Activity) context).getActionBar().getHeight();
        } else {
            final TypedValue tv = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
            height = context.getResources().getDimensionPixelSize(tv.resourceId);
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && context.getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_PORTRAIT) {
            int shadowHeight = 24;
            height -= shadowHeight;
        }
        return height;
    }

    public static String sha1(byte[] convertme) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return byteArrayToHexString(md.digest(convertme));
    }

    public static String byteArrayToHexString(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            result +=
                    Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    /**
     *
     * round a millisecond time to a given stepSize
     *
     * e.g. roundTime(60, 100) = 100 e.g. roundTime(40, 100) = 0
     *
     * @param time
     *        Time to round
     * @param stepSize
     *        Step size to round to
     * @return Rounded time as a long
     */
    public static long roundTime(final long time, final long stepSize) {
        return roundTime(time, stepSize, false);
    }

    /**
     * round a millisecond time to a given stepSize
     *
     * e.g. roundTime(60, 100) = 100 e.g. roundTime(40, 100) = 0
     *
     * @param time
     *        Time to round
     * @param stepSize
     *        Step size to round to
     * @param floor
     *        If true, then we ignore rounding up
     * @return Rounded time as a long
     */
    public static long roundTime(final long time, final long stepSize, final boolean floor) {
        long remainder = time % stepSize;
        long snappedTime;

        if (floor) {
            snappedTime = time - remainder;
        } else if (remainder > stepSize / 2) {
            snappedTime = time + (stepSize - remainder);
        } else {
            snappedTime = time - remainder;
        }
        return snappedTime;
    }

    /**
     * This will return true if the given intent can be called by BeldetroApplication.getInstance() - i.e. an activity exists
     * that can deal with the intent.
     * 
     * @param intent The intent to run permission checks on
     * @return Whether we can safely launch the given intent
     */
    public static boolean isCallable(final Intent intent) {
        PackageManager packageManager = BeldetroApplication.getInstance().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;

    }

    /**
     * Makes sure that none of the elements in the list are equal to each other, preserving the first
     * instance.
     *
     * @param list list to remove duplicates from
     */
    public static void removeDuplicates(final List<?> list) {
        // prevent iteration over collection and collection modification from running at the same time
        Set<Object> uniqueEntries = new HashSet<Object>();
        for (final Iterator<?> iter = list.iterator(); iter.hasNext(); ) {
            final Object element = iter.next();
            if (!uniqueEntries.add(element)) {
                iter.remove();
            }
        }
    }

    /**
     * Generates the full calling thread name for the specified details.
     *
     * @param callingObject The object initialising the generation of the thread name.
     * @param outerClass    The outer class this call is running within.
     * @param thread        The thread being executed.
     * @return The name of the calling thread.
     */
    public static String generateThreadName(Object callingObject, Object outerClass, Object thread) {
        String completeThreadName = null;
        if (callingObject != null) {
            completeThreadName = callingObject.getClass().getSimpleName() + ":";
        } else if (outerClass != null) {
            completeThreadName = outerClass.getClass().getSimpleName() + ":";
        }
        if (thread != null) {
            completeThreadName = completeThreadName + thread.getClass().getName();
        } else {
            completeThreadName = completeThreadName.replace(":", "");
        }
        return completeThreadName;
    }

    /**
     * @return the app's version code
     */
    public static int getAppVersionCode() {
        int versionCode = 0;
        try {
            Context context = BeldetroApplication.getInstance();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Utils", "Cannot find version", e);
            // will default versionCode to 0
        }

        return versionCode;
    }

    /**
     * Remove the directory at the given path including everything within it.
     */
    public static boolean removeDirectory(File dir) {
        String[] children = dir.list();
        // list() returns null when the path is not a readable directory
        if (children != null) {
            for (String child : children) {
                File f = new File(dir, child);
                if (f.isDirectory()) {
                    removeDirectory(f);
                } else {
                    f.delete();
                }
            }
        }
        return dir.delete();
    }

    /**
     * Modifies whatever user agent WebView uses, replacing "Android" with "Andr" and removing "Mobile".
     */
    public static void pretendWebViewNotToBeAnAndroid(WebView webView) {
        String fakeUserAgent = "Andr " + android.os.Build.VERSION.RELEASE + " (from CAA "
                + BeldetroApplication.get(AppPreferences.class).getAppVersion() + "-" + BuildConfig.VERSION_CODE + ")";
        String userAgent = webView.getSettings().getUserAgentString()
                .replaceFirst("Android [^;]*",
                        fakeUserAgent)
                .replaceAll("Android", "Andr").replaceAll("[Mm]obile", "");
        webView.getSettings().setUserAgentString(userAgent);
    }

    /**
     * Create a case-insensitive "search" pattern that matches text containing a word which starts with the
     * search term (with punctuation removed).
     *
     * @param searchTerm to format for a regular expression
     * @return a formatted pattern using the searchTerm, or null if none could be made
     */
    public static Pattern makeSearchPattern(final String searchTerm) {
        Pattern result = null;

        if (searchTerm != null) {
            final String term = removePunctuation(searchTerm);
            try {
                result = Pattern.compile(".*\\b" + term + ".*", Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException e) {
                Logger.w("Utils.SearchPattern", "cannot regex search for " + term);
            }
        }

        return result;
    }

    /**
     * This will remove all punctuation (or any character which is not a letter/digit/whitespace
     *
     * @param input to remove punctuation from
     * @return a string with no punctuation
     */
    public static String removePunctuation(final String input) {
        if (input == null) {
            return input;
        }

        final StringBuilder sb = new StringBuilder();

        for (int i = 0; i < input.length(); i++) {
            final char c = input.charAt(i);
            if (Character.isWhitespace(c) || Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }

        return sb.toString();
    }

    /**
     * Checks if the input is some sort of hidden app gesture, and if so, will execute the appropriate action.
     *
     */
    public static Intent easterEgg(final String fullAction) {
        Intent actionIntent = null;

        if (!TextUtils.isEmpty(fullAction) && fullAction.startsWith("beamly")) {
            if (fullAction.equals("beamlycrashme")) {
                throw new RuntimeException("ACRA/HockeyApp Test");
            }

            if (fullAction.equals("beamlyldebugon")) {
                AppGlobals.setLiveDebug(true);
                Toast.makeText(BeldetroApplication.getInstance(), "live debug on", Toast.LENGTH_SHORT).show();
            } else if (fullAction.equals("beamlyldebugoff")) {
                AppGlobals.setLiveDebug(false);
                Toast.makeText(BeldetroApplication.getInstance(), "live debug off", Toast.LENGTH_SHORT).show();
            } else if (fullAction.equals("beamlyfof")) {
                AppGlobals.setAutoFocusEnabled(!AppGlobals.sAutoFocusEnabled);
                Toast.makeText(BeldetroApplication.getInstance(), "PIP auto-focus "
                        + (AppGlobals.sAutoFocusEnabled ? "enabled" : "disabled"), Toast.LENGTH_SHORT).show();
            } else if (fullAction.equals("beamlysayhello")) {
                new Alert().setTitle("Hello").setMessage("Howdy there :-)").setIconResId(R.drawable.ic_alert_general).show();
            } else if (fullAction.equals("beamlystartpage")) {
                AppGlobals.setAllowUserToChooseStartPage(true);
                Toast.makeText(BeldetroApplication.getInstance(), "You now can change your start page", Toast.LENGTH_SHORT).show();
            } else if (fullAction.equals("beamlybeam")) {
                actionIntent = new Intent();
                actionIntent.setComponent(new ComponentName(BeldetroApplication.getInstance(), TimingGameActivity.class));
                actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

        }
        return actionIntent;
    }

    public static String round(double val, int precision) {
        BigDecimal decimal = new BigDecimal(val).setScale(precision, RoundingMode.HALF_UP);

        // Converting back to double, changes 3.0 to 3, formats to preserve precision of 1
        DecimalFormat formatter = new DecimalFormat();
        formatter.setDecimalSeparatorAlwaysShown(false);

        return formatter.format(decimal.doubleValue());
    }

    /**
     * Equivalent to safelyParseInt(value, 0)
     *
     * @see #safelyParseInt(String, int)
     */
    public static int safelyParseInt(String value) {
        return safelyParseInt(value, 0);
    }

    /**
     * Tries to parse an integer from the given string, returning defaultValue if the string is null or does
     * not represent a valid integer.
     */
    public static int safelyParseInt(String value, int defaultValue) {
        int ret;

        try {
            ret = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            ret = defaultValue;
        }
        return ret;
    }

    /**
     * Equivalent to safelyParseLong(value, 0L)
     *
     * @see #safelyParseLong(String, long)
     */
    public static long safelyParseLong(String value) {
        return safelyParseLong(value, 0L);
    }

    /**
     * Tries to parse a long from the given string, returning defaultValue if the string is null or does not
     * represent a valid long.
     *
     * @param value String to parse
     * @param defaultValue Fallback long value
     * @return Parsed long, or fallback if the value is not a valid number
     */
    public static long safelyParseLong(String value, long defaultValue) {
        long ret;
        try {
            ret = Long.parseLong(value);
        } catch (NumberFormatException ex) {
            ret = defaultValue;
        }
        return ret;
    }

    /**
     * Format an integer; if it is 1000 or larger, round to nearest 'x.x k', e.g. 1200 = 1.2k, exactly 1000
     * = 1k
     *
     * @param value the num to format
     * @return a string representation of the value
     */
    public static String formatK(final int value) {
        if (value >= 1000) {
            return round(value / 1000d, 1) + "k";
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * Check if Voice Search method is available on the device
     *
     * @param context Context
     * @return Pair - 1st - supported or not, 2nd - in case of supported contains Intent for voice search
     */
    public static Pair<Boolean, Intent> isVoiceSearchSupported(Context context) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.search_google_voice_prompt));

        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return Pair.create(resolveInfo != null, intent);
    }

    /**
     * Like {@link android.text.TextUtils#join(CharSequence, Iterable)} but it will ignore null values in the
     * tokens collection and will call toString on objects to get their string representation.
     *
     * @param delimiter a sequence of characters that is used to separate each of
     *            the {@code tokens} in the output
     * @param tokens an {@link java.lang.Iterable} object whose string
     *            representations will be joined. Null entries are skipped
     * @return a {@link String} containing the joined and concatenated string representations of the
     *         iterable string entries with the delimiter string inserted between each of them
     */
    public static <T> String joinIfNotNull(CharSequence delimiter, Iterable<T> tokens) {
        final StringBuilder sb = new StringBuilder();
        boolean firstTime = true;
        for (final T token : tokens) {
            if (token == null) {
                continue;
            }
            String toString = token.toString();
            if (toString == null) {
                continue;
            }
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(delimiter);
            }
            sb.append(toString);
        }

        return sb.toString();
    }

    /**
     * Takes a relative alpha (whether something is visible) and returns the actual opacity offset for that
     * value
     *
     * @param alpha the amount visible (out of 255)
     * @return opacity the percentage visible (out of 1.0)
     */
    public static float alphaToOpacity(final float alpha) {
        final float cappedAlpha = clamp(alpha);

        float result = 0f;

        if (cappedAlpha <= 0) {
            result = 0f;
        } else {
            result = cappedAlpha / 255f;
        }

        return result;
    }

    /**
     * Clamps a float between 0 and 255
     *
     * @param input A value
     * @return {@param input} after placed in the range 0 to 255
     */
    public static float clamp(final float input) {
        float result = input;

        if (input < 0) {
            result = 0f;
        } else if (result > 255) {
            result = 255f;
        }
        return result;
    }

    /**
     * Simple check if URL contains a host name
     *
     * @param url The url string to perform a quick check upon
     * @return true if URL is null or empty, or if it can be parsed and contains a host name, otherwise
     *         returns false
     */
    public static boolean isUrlCorrect(String url) {
        boolean isCorrect = true;
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                if (uri == null) {
                    return false;
                }
                isCorrect = uri.getHost() != null;
            } catch (Exception ignored) {
                isCorrect = false;
            }
        }
        return isCorrect;
    }

    public static String convertBeldetroToBeamly(String actionWithBeldetro) {
        String convertedAction = actionWithBeldetro;
        if (actionWithBeldetro.startsWith("beldetro")) {
            convertedAction = actionWithBeldetro.replaceFirst("beldetro", "beamly");
        } else {
            Uri uri = Uri.parse(actionWithBeldetro);
            String uriHost = uri.getHost();
            if (!TextUtils.isEmpty(uriHost)) {
                if (uriHost.contains("beldetro")) {
                    convertedAction = actionWithBeldetro.replaceFirst("beldetro", "beamly");
                }
            }
        }
        return convertedAction;
    }

    /**
     * Tries cast object to given class type or returns null.
     *
     * @param object Object to cast
     * @param clazz Class type to cast.
     * @return T if object can be cast to T or null
     */
    public static <T> T parseOrNull(Object object, Class<T> clazz) {
        //noinspection unchecked
        return object != null && clazz != null && clazz.isAssignableFrom(object.getClass()) ? (T) object : null;
    }

    /**
     * Converts given color resource ID to Web color format
     *
     * @param context Context
     * @param colorID Color resource id
     * @return String formatted color
     */
    public static String getColor(Context context, int colorID) {
        int color = context.getResources().getColor(colorID);
        return String.format(Utils.HEX_COLOR_STRING_FORMAT, (color & 0x00FFFFFF));
    }

}
