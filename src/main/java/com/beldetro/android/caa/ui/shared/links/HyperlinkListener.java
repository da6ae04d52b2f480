/*
 * Callback for each URL found while scanning editable comment text.
 */
package com.beldetro.android.caa.ui.shared.links;

public interface HyperlinkListener {
    public void onHyperlinkDetected(Hyperlink hyperlink, int totalDetected);
}
