/*
 * Tests the Main activity under Robolectric, using the app, main, mainController, bridge and
 * server fields inherited from AppTestBase. On first use, Main loads the bundled default page,
 * writes each synced table to a JSON file and starts push registration, and a failed sync reports
 * how many tables failed in a dialog. The bundled page must define each JavaScript callback the
 * app loads. The push token must reach the API server stub. Broadcast and intent messages each
 * show a dialog, and destroying Main unregisters its message receiver.
 */
package com.bridania.midasapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.bridania.AppTestBase;
import com.bridania.constant.Constant;
import com.bridania.constant.FunctionAndParameter;
import com.bridania.pushnotification.RegistrationIntentService;
import com.bridania.util.Util;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

public class MainScreenTest extends AppTestBase {

    @Test
    public void firstUseLoadsPageSyncsTablesAndStartsPushRegistration() throws Exception {
        // The json data folder is created before Main is built, so the first-use sync can write
        // table files that the loop below reads back.
        Util.getDataApplicationFolder(app, Constant.PROJECT_NAME, "json").mkdirs();
        main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals("file:///android_asset/defaultpage/index.html", shadowOf(main.webView).getLastLoadedUrl());
        // For each table in ITEMTOSYNC, the test waits until its file holds exactly the text of
        // dataRows(name), so key order and spacing must match too. The string is built once
        // outside the lambda so the lambda captures a final value.
        for (final String name : Constant.ITEMTOSYNC) {
            final String rows = dataRows(name).toString();
            waitFor(() -> rows.equals(file(Constant.JSONPATH + name + ".json")));
        }
        // getNextStartedService takes the oldest service start not yet read, so push registration
        // must be the first service Main starts.
        ShadowApplication application = shadowOf(app);
        assertEquals(RegistrationIntentService.class.getName(), application.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void firstUseCountsTheTablesThatFailedToSync() throws Exception {
        FunctionAndParameter.API_URL = "http://127.0.0.1:9/api.php";
        Robolectric.buildActivity(Main.class).setup();
        waitForDialog("Syncing", "There are 3 Item(s) That Were Unable to Sync");
    }

    @Test
    public void pageDefinesEveryCallbackTheAppLoads() throws Exception {
        startMain();
        // The "\A" delimiter matches only at the start of input, so next() returns the whole page
        // as one string.
        String page = new Scanner(main.getAssets().open("defaultpage/index.html"), "UTF-8").useDelimiter("\\A").next();
        for (String callback : new String[]{"loginCallback", "registrationCallback", "resetPasswordCallback", "syncCallback",
                "getMyCampaignsCallback", "getMyVouchersCallback", "getAccountDetailsCallback", "updateAccountDetailsCallback",
                "verifyCardCallback", "verifyAccountCallback", "resendActivationCallback", "renewAccountCallback",
                "fbLoginCallback", "showEmailInput", "getLatLongCallback", "scanCardCallback", "scanNewCardCallback",
                "updateProfileImage"}) {
            // Only the literal text "function name(" counts, and the callback name is the
            // assertion message, so a failure says which callback is not found.
            assertTrue(callback, page.contains("function " + callback + "("));
        }
    }

    @Test
    public void pushTokenReachesServer() throws Exception {
        startMain();
        // A one-element array lets the anonymous receiver set a flag that the lambda below reads,
        // since captured locals must be effectively final.
        final boolean[] complete = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                complete[0] = true;
            }
        }, new IntentFilter("registrationComplete"));
        // Runs the service's start directly with an empty intent, flags 0 and start ID 1, rather
        // than waiting for the system to start it.
        Robolectric.buildService(RegistrationIntentService.class).create().get().onStartCommand(new Intent(), 0, 1);
        final String deviceID = Util.getDeviceId(app);
        // Waits until the local "registrationComplete" broadcast has arrived and the server has
        // stored the Firebase token under this device's ID.
        waitFor(() -> complete[0] && FirebaseInstanceId.getInstance().getToken().equals(server.pushToken(deviceID)));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
    }

    @Test
    public void notificationsShowTheirMessages() throws Exception {
        startMain();
        // The "OPEN_NEW_ACTIVITY" broadcast carries its text in "title" and "body", and the dialog
        // shows both.
        main.sendBroadcast(new Intent("OPEN_NEW_ACTIVITY").putExtra("title", "Sale").putExtra("body", "Half price today"));
        waitForDialog("Sale", "Half price today");
        // Opened from a notification, through the splash screen or directly
        Robolectric.buildActivity(Main.class, new Intent(Constant.NOTIFICATION).putExtra(Constant.MESSAGE, "Points added")).setup();
        // The NOTIFICATION intent carries only MESSAGE, so the dialog is checked for that text
        // alone.
        waitForDialog("Points added");
        // The "OPEN_MAIN_ACTIVITY" intent uses the extra "message", not "body".
        Robolectric.buildActivity(Main.class, new Intent("OPEN_MAIN_ACTIVITY").putExtra("title", "News").putExtra("message", "New store")).setup();
        waitForDialog("News", "New store");
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Constant.DISPLAY_MESSAGE_ACTION)));
    }

    @Test
    public void mainIsTheStaticInstanceAndDropsItsMessageReceiverWhenDestroyed() {
        startMain();
        assertSame(main, Main.getInstance());
        // Runs the controller through pause, stop and destroy, in lifecycle order, before checking
        // that the DISPLAY_MESSAGE_ACTION receiver is gone.
        mainController.pause().stop().destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Constant.DISPLAY_MESSAGE_ACTION)));
    }
}
