/*
 * Supplies a skin's background image URLs and panel opacities. The mobile and slither images may
 * be templates containing {width} and {height}: the no-argument getters return a template only
 * when it has neither placeholder, otherwise background_image, while the sized getters substitute
 * the numbers.
 */
package com.beldetro.android.caa.showtime.model;

public class ShowtimeSkin {
    private String background_image, mobile_background_image, mobile_slither_background_image, programme_image;
    private float top_bar_background_opacity, right_column_background_opacity;

    public String getProgrammeImage() {
        return programme_image;
    }

    public String getBackgroundImage() {
        return background_image;
    }

    public String getMobileBackgroundImage() {
        return (mobile_background_image != null) && !mobile_background_image.contains("{width}") && !mobile_background_image.contains("{height}")
                ? mobile_background_image : background_image;
    }

    public String getBackgroundImage(int width, int height) {
        // For example "img/{width}x{height}.jpg" with 640 and 360 gives "img/640x360.jpg"; a
        // template without placeholders is returned unchanged.
        return mobile_background_image != null ? (mobile_background_image
                .replace("{width}", Integer.toString(width))
                .replace("{height}", Integer.toString(height)))
                : background_image;
    }

    /**
     * A template with even one placeholder falls back to background_image here.
     */
    public String getSlitherBackgroundImage() {
        return (mobile_slither_background_image != null) && !mobile_slither_background_image.contains("{width}") && !mobile_slither_background_image.contains("{height}")
                ? mobile_slither_background_image : background_image;
    }

    public String getSlitherBackgroundImage(int width, int height) {
        return mobile_slither_background_image != null ? (mobile_slither_background_image
                .replace("{width}", Integer.toString(width))
                .replace("{height}", Integer.toString(height)))
                : background_image;
    }

    public float getTopBarBackgroundOpacity() {
        return top_bar_background_opacity;
    }

    public float getRightColumnBackgroundOpacity() {
        return right_column_background_opacity;
    }


}
