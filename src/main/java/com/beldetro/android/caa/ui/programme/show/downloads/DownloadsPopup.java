/*
 * Shows the show's downloads in a full-screen popup whose content is a DownloadsView, passing each
 * DownloadsManager callback straight on to that view. The popup does not create the manager:
 * show(DownloadsManager) stores it, puts the view into its loading state, registers the popup as a
 * listener and then displays the popup. For that reason show must run before a reload or onStop
 * can reach the manager. onStop unregisters the popup so the manager no longer calls back into it
 * once it closes.
 */
package com.beldetro.android.caa.ui.programme.show.downloads;

import android.content.Context;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.downloads.DownloadsManager;
import com.beldetro.android.caa.downloads.DownloadsResponse;
import com.beldetro.android.caa.ui.shared.downloads.DownloadsView;
import com.beldetro.android.caa.ui.shared.popup.FullScreenPopup;

/**
 * DownloadsPopup provides a full screen popup window listing the show downloads.
 * 
 */
public class DownloadsPopup extends FullScreenPopup implements DownloadsView.DownloadsViewListener,
        DownloadsManager.DownloadsListener {

    /**
     * Assigned on every show call and null until the first one; reload and stop both go through
     * it.
     */
    private DownloadsManager downloadsManager;
    private DownloadsView downloadsView;

    public DownloadsPopup(Context context) {
        super(context);
        init();
    }

    private void init() {
        setTitle(R.string.programme_info_downloads_summary_title);
        downloadsView = new DownloadsView(getContext());
        downloadsView.setDownloadsViewListener(this);
        setContent(downloadsView);
    }

    public void show(DownloadsManager downloadsManager) {
        this.downloadsManager = downloadsManager;
        refresh();
        super.show();
    }

    @Override
    public void onReloadDownloads() {
        // The manager is asked to fetch again first, then the view goes back to loading and the
        // popup listens for the new result.
        downloadsManager.refresh();
        refresh();
    }

    private void refresh() {
        // The loading state is set before listening, so a result that arrives through the
        // callbacks below replaces it.
        downloadsView.onLoading();
        downloadsManager.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        downloadsManager.removeListener(this);
    }

    @Override
    public void onGotDownloads(DownloadsResponse downloadsResponse) {
        downloadsView.onGotDownloads(downloadsResponse);
    }

    @Override
    public void onNoDownloads() {
        downloadsView.onNoDownloads();
    }

    @Override
    public void onGetDownloadsNoInternetConnectionError() {
        downloadsView.onGetDownloadsNoInternetConnectionError();
    }

    @Override
    public void onGetDownloadsError() {
        downloadsView.onGetDownloadsError();
    }

}
