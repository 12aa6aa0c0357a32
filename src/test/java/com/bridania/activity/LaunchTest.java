/*
 * Runs SplashScreen twice. With storage permission granted it must start Main, finish itself,
 * write an empty JSON array file for each table in Constant.ITEMTOSYNC and store version 1.
 * Without the grant, an answer to request code 2 that grants nothing must show the storage
 * settings dialog.
 */
package com.bridania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.bridania.AppTestBase;
import com.bridania.constant.Constant;
import com.bridania.constant.DisplayMessage;
import com.bridania.midasapp.Main;
import com.bridania.util.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher: storage permission, the JSON folder, then Main. */
public class LaunchTest extends AppTestBase {

    @Test
    public void splashWritesEmptyTablesThenOpensMain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Main is started asynchronously, so the test waits for a queued intent; peek leaves that
        // intent in place for the get on the next line.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        for (String table : Constant.ITEMTOSYNC) {
            assertEquals("[]", file(Constant.JSONPATH + table + ".json"));
        }
        assertEquals(1, AppPreference.getVersion(Constant.PREF_VERSION, 0));
    }

    @Test
    public void storageRefusedForGoodOffersTheSettings() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(2, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Empty permission and result arrays stand for an answer that grants nothing.
        splash.onRequestPermissionsResult(2, new String[0], new int[0]);
        waitForDialog(DisplayMessage.STORAGE);
    }
}
