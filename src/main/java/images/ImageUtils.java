/*
 * Rewrites thumbnail image URLs into larger variants and fills width and height placeholders in
 * URL templates.
 */
package images;

import misc.Utils;

public class ImageUtils {

    public static String getHiResLink(String imageUrl) {
        if (imageUrl != null) {
            int colonPos = imageUrl.lastIndexOf(":thumb");
            if (colonPos != -1) {
                imageUrl = imageUrl.substring(0, colonPos);
            }
            
            if (imageUrl.contains("twimg.com")) {
                // Only a lowercase extension at the very end matches, so "p_normal.jpg" becomes
                // "p_reasonably_small.jpg".
                imageUrl = imageUrl.replaceFirst("_(normal|bigger)\\.([a-z]+)$", "_reasonably_small.$2");
            } else if (imageUrl.contains("graph.facebook.com")) {
                //Facebook only
                if(!imageUrl.contains("type=large")) {
                    //Add the large attribute
                    imageUrl = Utils.appendUrlParams(imageUrl, "type=large");
                }
            }
        }

        return imageUrl;
    }

    /**
     * For example, "img/{width}x{height}" with 100 and 50 gives "img/100x50". A null URL returns
     * null.
     */
    public static String replaceUrlParams(String initialUrl, int width, int height) {
        return initialUrl == null ? null 
                : initialUrl.replace("{width}", Integer.toString(width)).replace("{height}", Integer.toString(height));
    }

}
