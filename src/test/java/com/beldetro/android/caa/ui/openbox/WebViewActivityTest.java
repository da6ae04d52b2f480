package com.beldetro.android.caa.ui.openbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.openbox.Openbox;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * A web view screen opens its URL, a link to one of the app's own pages opens that screen
 * instead, and an openbox type picks the web view that loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Before
    public void signedIn() throws Exception {
        BackendServer.start();
        BeldetroApplication.get(SharedPreferencesWrapper.class)
                .saveString(SharedPreferencesWrapper.SharedPreferencesKey.ACCESS_TOKEN, "web-test-token", false);
    }

    private static WebView webView(WebViewActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.webview_webviewcontainer)).getChildAt(0);
    }

    @Test
    public void opensItsUrlAndRoutesAppLinksToTheirScreens() {
        String help = BeldetroApplication.get(ServiceUrls.class).getCorporateHelpUrl();
        Intent intent = new WebViewActivity.IntentBuilder(BeldetroApplication.getInstance(), help).setShowSubtitle(false).getIntent();
        WebViewActivity activity = AppDriver.start(WebViewActivity.class, intent);
        WebView web = webView(activity);
        assertEquals(help, shadowOf(web).getLastLoadedUrl());

        assertTrue("an app link is not loaded", shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://au.beamly.com/tv/episode/3517044/minder"));
        Intent opened = AppDriver.nextStarted(activity);
        assertEquals(ProgrammeActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void redirectionsStayInTheWebViewOnlyWhenAllowed() {
        String page = "http://127.0.0.1:" + BackendServer.PORT + "/corporate/help/other-page";
        Intent intent = new WebViewActivity.IntentBuilder(BeldetroApplication.getInstance(), page)
                .setRedirectionPermitted(true).setOpenboxType(Openbox.OpenboxType.MANAGED).getIntent();
        WebViewActivity activity = AppDriver.start(WebViewActivity.class, intent);
        WebView web = webView(activity);
        assertTrue(web instanceof ManagedWebView);
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "?next"));
    }
}
