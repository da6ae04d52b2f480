/*
 * Holds a profile photo upload response; getImageUrl returns the image URI, or null when no
 * profile image is present.
 */
package com.beldetro.android.caa.user;

import java.util.List;

public class ProfilePhotoUploadResponse {

    private ProfileImage profile_image;

    private static class ProfileImage {
        private List<String> sizes;
        private String uri;
    }

    public String getImageUrl() {
        return profile_image == null ? null : profile_image.uri;
    }
}
