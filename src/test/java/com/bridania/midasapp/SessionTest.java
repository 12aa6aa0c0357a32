/*
 * Each test starts Main first, then calls bridge methods the way the page does. The bridge answers
 * with the strings "true" and "false" rather than booleans.
 */
package com.bridania.midasapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bridania.AppTestBase;
import com.bridania.constant.Constant;
import com.bridania.constant.FunctionAndParameter;
import com.bridania.util.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The page's session calls on the bridge. */
public class SessionTest extends AppTestBase {

    @Before
    public void start() {
        startMain();
    }

    @Test
    public void loggedInUntilLogoutWhichClearsAndReloads() throws Exception {
        assertEquals("false", bridge.loggedIn());
        loggedInMember();
        assertEquals("true", bridge.loggedIn());
        bridge.logout();
        // Logout reloads the WebView, so the test waits for exactly one reload before checking the
        // session state.
        waitFor(() -> shadowOf(main.webView).getReloadInvocations() == 1);
        assertEquals("false", bridge.loggedIn());
        // The default "x" tells an absent key from a stored empty one: getting "" proves logout
        // wrote an empty MEMBER_ID.
        assertEquals("", AppPreference.getString(FunctionAndParameter.MEMBER_ID, "x"));
    }

    @Test
    public void firstRunIsTrueOnce() {
        assertEquals("true", bridge.isFirstRun());
        // The first call clears the flag, so a second call in the same run returns "false".
        assertEquals("false", bridge.isFirstRun());
    }

    @Test
    public void jsonPathNamesTheFolderThatGetJsonReads() {
        assertEquals(Constant.JSONPATH, bridge.jsonPath());
        assertTrue(bridge.jsonPath().endsWith("app_Midas/json/"));
        // A table with no JSON file reads as an empty array, "[]".
        assertEquals("[]", bridge.getJSON("missingtable"));
    }

    @Test
    public void logAndMessageBox() throws Exception {
        bridge.log("Hello from the page");
        assertEquals("Hello from the page", ShadowToast.getTextOfLatestToast());
        bridge.msgBox("Your points were updated", "Points");
        waitForDialog("Points", "Your points were updated");
    }

    @Test
    public void loadMainViewCtrlKeepsItsDataAndFinishes() {
        bridge.loadMainViewCtrl("closed");
        // The argument is kept for getData, and the call also finishes Main.
        assertEquals("closed", bridge.getData());
        assertTrue(main.isFinishing());
    }
}
