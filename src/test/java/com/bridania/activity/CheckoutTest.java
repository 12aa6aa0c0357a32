/*
 * Checks the checkout hand-off from start to finish. LoadBrowser is started with a tray and a
 * delivery detail as extras, and the PostingWebView shadow records the URL and body it posts. The
 * test then sends that same POST to the API with a plain HttpURLConnection and checks that the
 * reply holds the ordered item and the address. The recorded url and data are static, so they hold
 * only the most recent post.
 */
package com.bridania.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import com.bridania.AppTestBase;
import com.bridania.constant.FunctionAndParameter;
import com.bridania.util.Util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Checkout: LoadBrowser posts the encrypted order in its WebView, and the server's reply is the page. */
@Config(shadows = CheckoutTest.PostingWebView.class)
public class CheckoutTest extends AppTestBase {

    /** The host's WebView, keeping what is posted to it. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static so the test can read them after the activity is set up; each postUrl call
         * overwrites both.
         */
        static String url;
        static byte[] data;

        /**
         * Replaces the real postUrl, so the WebView loads nothing and the request is only
         * recorded.
         */
        @Implementation
        protected void postUrl(String url, byte[] data) {
            PostingWebView.url = url;
            PostingWebView.data = data;
        }
    }

    @Test
    public void checkoutPostIsAnsweredWithThePageOfTheTray() throws Exception {
        startMain();
        loggedInMember();
        Robolectric.buildActivity(LoadBrowser.class, new Intent(app, LoadBrowser.class)
                .putExtra("tray", "[{\"name\":\"Mango Fruit Tea\",\"qty\":2}]")
                .putExtra("deliveryDetail", "{\"address\":\"12 River Road\"}")).setup();
        // The post must go to the API endpoint followed by a query string, and the body is carried
        // separately in data.
        assertTrue(PostingWebView.url.startsWith(FunctionAndParameter.API_URL + "?"));
        HttpURLConnection connection = (HttpURLConnection) new URL(PostingWebView.url).openConnection();
        // setDoOutput turns the request into a POST that carries the recorded bytes, as the
        // WebView would have sent them.
        connection.setDoOutput(true);
        OutputStream output = connection.getOutputStream();
        output.write(PostingWebView.data);
        output.close();
        // The whole reply is read and decoded as UTF-8, and the page is used as the assertion
        // message so a failure shows what came back.
        String page = new String(Util.getBytes(connection.getInputStream()), "UTF-8");
        assertTrue(page, page.contains("Mango Fruit Tea") && page.contains("12 River Road"));
    }
}
