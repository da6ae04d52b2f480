/*
 * Lets setup screens set the shared action bar's title and visibility, and the skip button's text,
 * enabled state and click listener.
 */
package com.beldetro.android.caa.setup;

import android.view.View;

public interface SetupActionBarController {

    void setSkipButtonText(int resId);

    void setTitle(int resId);

    void setSkipButtonEnabled(boolean enable);

    void setActionBarVisibility(boolean visible);

    void resetSkipButton();

    void setSkipButtonOnClickListener(View.OnClickListener listener);

}
