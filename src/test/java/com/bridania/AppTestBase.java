package com.bridania;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.constant.Constant;
import com.bridania.constant.FunctionAndParameter;
import com.bridania.midasapp.JSinterface;
import com.bridania.midasapp.Main;
import com.bridania.midasapp.UserRequestPermission;
import com.bridania.util.GpsTrackerClass;
import com.bridania.util.Util;

import java.io.File;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.api.ApiServer;

/**
 * Starts the stub API server once, points the app at it, and starts Main as the host does; the
 * bridge is then called as the page calls it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiServer server;
    protected static String serverUrl;
    private static int members;

    protected Application app;
    protected Main main;
    protected ActivityController<Main> mainController;
    protected JSinterface bridge;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            server = new ApiServer("stubs/api-data.json");
            serverUrl = server.start();
        }
        FunctionAndParameter.API_URL = serverUrl + "api.php";
        Constant.CONNECTIVITY_PROBE = serverUrl;
        // Singletons outlive a test's activity: start each test afresh
        JSinterface.appUser = null;
        for (Class<?> singleton : new Class<?>[]{UserRequestPermission.class, GpsTrackerClass.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + (++members));
    }

    /** Main as the host starts it after the splash screen, past its first use (MainScreenTest covers that). */
    protected Main startMain() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA);
        Util.getDataApplicationFolder(app, Constant.PROJECT_NAME, "json").mkdirs();
        Util.getDataApplicationFolder(app, Constant.PROJECT_NAME, "image").mkdirs();
        app.getSharedPreferences(Constant.PROJECT_NAME, Context.MODE_PRIVATE).edit().putBoolean(Constant.PREF_FIRSTUSE, false).commit();
        mainController = Robolectric.buildActivity(Main.class).setup();
        main = mainController.get();
        bridge = JSinterface.appUser;
        return main;
    }

    /** Runs the UI thread and lets time pass until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** A table's rows in the stub server's data file. */
    protected static JSONArray dataRows(String table) throws Exception {
        return new JSONObject(Util.getStringFromFile("stubs/api-data.json")).getJSONObject("tables").getJSONArray(table);
    }

    protected static String file(String path) throws Exception {
        return new File(path).exists() ? Util.getStringFromFile(path) : "";
    }

    protected String lastUrl() {
        return shadowOf(main.webView).getLastLoadedUrl();
    }

    /** Waits for the page to be called back with the given javascript: URL. */
    protected void waitForUrl(final String url) throws Exception {
        waitFor(() -> url.equals(lastUrl()));
    }

    /** Waits for a shown dialog holding all of the texts, and returns its text. */
    protected static String waitForDialog(final String... texts) throws Exception {
        final String[] found = new String[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                String text = dialog.isShowing() ? textOf(dialog.getWindow().getDecorView()) : "";
                boolean all = true;
                for (String wanted : texts) {
                    all &= text.contains(wanted);
                }
                if (all) {
                    found[0] = text;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** A new member, registered and activated through the bridge; returns {email, mobile, password}. */
    protected String[] activeMember() throws Exception {
        int n = ++members;
        String[] member = {"member" + n + "@example.com", "0917" + (1000000 + n), "secret" + n};
        bridge.registration(String.format("[{\"fname\":\"Ann\"},{\"lname\":\"Lee\"},{\"email\":\"%s\"},"
                + "{\"mobile\":\"%s\"},{\"password\":\"%s\"}]", member[0], member[1], member[2]));
        waitForUrl("javascript:registrationCallback()");
        bridge.verifyAccount(member[1], server.activationCode(member[1]));
        waitForUrl("javascript:verifyAccountCallback()");
        return member;
    }

    /** A logged-in member; returns {email, mobile, password}. */
    protected String[] loggedInMember() throws Exception {
        String[] member = activeMember();
        bridge.loginUserWithPW(member[0], member[2]);
        waitForUrl("javascript:loginCallback()");
        return member;
    }
}
