/*
 * Drives the web view screen through the WebViewClient that Robolectric's shadow exposes, calling
 * shouldOverrideUrlLoading and shouldInterceptRequest directly instead of loading real pages.
 * Before each test the back end is started and an access token is saved, so the screen runs signed
 * in. One test checks that the help URL is loaded and that an app link is intercepted and starts
 * the programme screen. Another serves an ISO-8859-1 page from a loopback HttpServer and checks
 * that the intercepted, rewritten page keeps its accented text and carries the custom viewport
 * tag. The last checks that the MANAGED openbox type produces a ManagedWebView that keeps a
 * permitted redirection inside it.
 */
package com.beldetro.android.caa.ui.openbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.openbox.Openbox;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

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

    /**
     * Runs before every test, unlike a class-level setup, so each test starts with the token
     * present.
     */
    @Before
    public void signedIn() throws Exception {
        BackendServer.start();
        // The final false is passed through to saveString unchanged.
        BeldetroApplication.get(SharedPreferencesWrapper.class)
                .saveString(SharedPreferencesWrapper.SharedPreferencesKey.ACCESS_TOKEN, "web-test-token", false);
    }

    /**
     * The web view is created in code and placed as the container's first child, so it is looked
     * up by position rather than by id.
     */
    private static WebView webView(WebViewActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.webview_webviewcontainer)).getChildAt(0);
    }

    @Test
    public void opensItsUrlAndRoutesAppLinksToTheirScreens() {
        String help = BeldetroApplication.get(ServiceUrls.class).getCorporateHelpUrl();
        Intent intent = new WebViewActivity.IntentBuilder(BeldetroApplication.getInstance(), help).setShowSubtitle(false).getIntent();
        WebViewActivity activity = AppDriver.start(WebViewActivity.class, intent);
        WebView web = webView(activity);
        // getLastLoadedUrl shows what the activity asked the web view to load on start.
        assertEquals(help, shadowOf(web).getLastLoadedUrl());

        // A true return means the web view does not load the link itself; the app opens its own
        // screen instead.
        assertTrue("an app link is not loaded", shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://au.beamly.com/tv/episode/3517044/minder"));
        // The intent started because of that app link must name ProgrammeActivity.
        Intent opened = AppDriver.nextStarted(activity);
        assertEquals(ProgrammeActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void rewrittenPageKeepsTheCharsetItsHeaderNames() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address, and the actual port is
        // read back when the URL is built.
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/page.html", exchange -> {
            // In ISO-8859-1 each accented letter is one byte, whereas UTF-8 would give two, so
            // decoding the reply with the wrong charset breaks the contains check below.
            byte[] body = "<html><head><meta name=\"viewport\" content=\"width=320\"/></head><body>Caf\u00e9 cr\u00e8me</body></html>"
                    .getBytes(StandardCharsets.ISO_8859_1);
            // The header names the charset that the interception must carry through to
            // page.getEncoding.
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=ISO-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        site.start();
        try {
            String help = BeldetroApplication.get(ServiceUrls.class).getCorporateHelpUrl();
            WebViewActivity activity = AppDriver.start(WebViewActivity.class,
                    new WebViewActivity.IntentBuilder(BeldetroApplication.getInstance(), help).getIntent());
            // With no openbox type set on the intent, this screen's web view is cast to
            // ZeeWebView, the type that accepts a custom meta tag.
            ZeeWebView web = (ZeeWebView) webView(activity);
            web.setCustomMetaTag("<meta name=\"viewport\" content=\"width=device-width\"/>");
            // The request is intercepted directly, so the returned response holds the rewritten
            // page's bytes and encoding.
            WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web,
                    "http://127.0.0.1:" + site.getAddress().getPort() + "/page.html");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = page.getData()) {
                in.transferTo(body);
            }
            // Decoding with the response's own encoding means the assertion passes only if that
            // encoding matches the bytes that were sent.
            String html = new String(body.toByteArray(), page.getEncoding());
            assertTrue(html, html.contains("width=device-width") && html.contains("Caf\u00e9 cr\u00e8me"));
        } finally {
            // Stopping in finally releases the server even when an assertion fails; a delay of 0
            // stops it without waiting for open exchanges.
            site.stop(0);
        }
    }

    @Test
    public void redirectionsStayInTheWebViewOnlyWhenAllowed() {
        // A page on the local back end, so that the redirect below stays on the same host.
        String page = "http://127.0.0.1:" + BackendServer.PORT + "/corporate/help/other-page";
        Intent intent = new WebViewActivity.IntentBuilder(BeldetroApplication.getInstance(), page)
                .setRedirectionPermitted(true).setOpenboxType(Openbox.OpenboxType.MANAGED).getIntent();
        WebViewActivity activity = AppDriver.start(WebViewActivity.class, intent);
        WebView web = webView(activity);
        assertTrue(web instanceof ManagedWebView);
        // False means the web view loads the redirected URL itself, which the
        // redirection-permitted flag allows.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "?next"));
    }
}
