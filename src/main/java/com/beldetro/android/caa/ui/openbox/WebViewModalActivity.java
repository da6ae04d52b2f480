/*
 * Subclass that adds nothing, so it keeps all of WebViewActivity's behaviour under its own
 * activity class.
 */
package com.beldetro.android.caa.ui.openbox;

public class WebViewModalActivity extends WebViewActivity {


}
