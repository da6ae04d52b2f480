/*
 * Builds an Android Bundle of post fields one setter at a time, with each setter storing its value
 * under a fixed key. getBundle returns the live bundle, so later setter calls still change a
 * bundle that was already handed out.
 */
package com.beldetro.android.caa.externalnetworks.facebook;

import android.os.Bundle;

public class FBPostParams {

    private Bundle bundle = new Bundle();

    public void setMessage(String message) {
        bundle.putString("message", message);
    }

    public void setLink(String link) {
        bundle.putString("link", link);
    }

    public void setLinkName(String linkName) {
        // The link's display name is stored under the key name, not linkName.
        bundle.putString("name", linkName);
    }

    public void setLinkCaption(String linkCaption) {
        bundle.putString("caption", linkCaption);
    }

    public void setLinkDescription(String linkDescription) {
        bundle.putString("description", linkDescription);
    }

    public void setPictureUrl(String pictureUrl) {
        bundle.putString("picture", pictureUrl);
    }

    public void setSource(String source){
        bundle.putString("source", source);
    }

    public Bundle getBundle() {
        return bundle;
    }
}
