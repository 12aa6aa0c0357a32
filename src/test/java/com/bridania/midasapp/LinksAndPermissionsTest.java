/*
 * Feeds URLs straight to the WebViewClient that Main installed and checks the intents Main starts.
 * An http link goes to the browser and mailto goes to a mail chooser. A tel link becomes a call
 * once CALL_PHONE is granted, and socialMediaLink tries the app link before the web one. Main's
 * onRequestPermissionsResult is also called directly with empty arrays for three request codes,
 * and the test checks the toast, the settings dialog or the repeated request.
 */
package com.bridania.midasapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridania.AppTestBase;
import com.bridania.constant.DisplayMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Links that the page follows, and Main's permission results. */
public class LinksAndPermissionsTest extends AppTestBase {

    /**
     * Set in start from Main's WebView, so each test drives the client Main installed.
     */
    private WebViewClient client;

    @Before
    public void start() {
        startMain();
        client = shadowOf(main.webView).getWebViewClient();
    }

    @Test
    public void httpLinkOpensTheBrowser() {
        // Calling the client directly skips any page load; the http link must become an
        // ACTION_VIEW intent for the same Uri.
        client.shouldOverrideUrlLoading(main.webView, "https://www.example.com/offers");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://www.example.com/offers"), intent.getData());
        // After the tap only the link itself goes to the browser, not what the page loads next
        shadowOf(main.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://www.example.com/offers"));
        // With the hit test on the tapped anchor, loading a resource at another URL starts
        // nothing, while loading the anchor's own URL opens it in the browser again.
        client.onLoadResource(main.webView, "file:///android_asset/defaultpage/logo.png");
        assertNull(shadowOf(main).getNextStartedActivity());
        client.onLoadResource(main.webView, "https://www.example.com/offers");
        assertEquals(Uri.parse("https://www.example.com/offers"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void mailtoLinkOpensTheMailChooser() {
        client.shouldOverrideUrlLoading(main.webView, "mailto:help@example.com");
        // The started intent is a chooser that wraps the mail intent under EXTRA_INTENT, and the
        // address goes into EXTRA_EMAIL as a one-element array.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void telLinkAsksForTheCallPermissionThenCalls() {
        // While the permission is denied, the tel link only requests it with
        // CALL_PHONE_REQUEST_CODE; once it is granted, the same link starts ACTION_CALL with the
        // tel Uri.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        client.shouldOverrideUrlLoading(main.webView, "tel:09175550100");
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(UserRequestPermission.CALL_PHONE_REQUEST_CODE, request.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        client.shouldOverrideUrlLoading(main.webView, "tel:09175550100");
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:09175550100"), call.getData());
    }

    @Test
    public void socialMediaLinkFallsBackToItsWebAddress() {
        // checkActivities makes startActivity fail for intents that no registered activity
        // handles, so only https links resolve, through the browser filter added below; when
        // neither link resolves, the error toast is shown.
        shadowOf(app).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "Browser"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("browser", "Browser"), web);
        bridge.socialMediaLink("fb://page/0", "https://www.example.com/social");
        assertEquals(Uri.parse("https://www.example.com/social"), shadowOf(main).getNextStartedActivity().getData());
        bridge.socialMediaLink("fb://page/0", "fb://page/1");
        assertEquals("There's an Error With the social media link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionResults() throws Exception {
        // The location code with empty arrays must show the Permission Granted toast.
        main.onRequestPermissionsResult(UserRequestPermission.LOCATION_REQUEST_CODE, new String[0], new int[0]);
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        // Refused for good: the settings alert, in its storage wording
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(UserRequestPermission.WRITE_EXTERNAL_STORAGE_REQUEST_CODE, new String[0], new int[0]);
        waitForDialog("Help us make this app run better", DisplayMessage.STORAGE);
        // Refused once: asked again
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // A denial with the rationale flag set counts as refused once, so Main asks for the camera
        // permission again with the same code.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        main.onRequestPermissionsResult(UserRequestPermission.CAMERA_STORAGE_REQUEST_CODE, new String[0], new int[0]);
        assertEquals(UserRequestPermission.CAMERA_STORAGE_REQUEST_CODE, shadowOf(main).getLastRequestedPermission().requestCode);
    }
}
