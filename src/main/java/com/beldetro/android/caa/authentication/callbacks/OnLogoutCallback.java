package com.beldetro.android.caa.authentication.callbacks;

/**
 * Reports only that logout finished; it does not say whether logout succeeded.
 */
public interface OnLogoutCallback {

    /**
     * Callback after logout finished.
     */
    void onFinished();
}
