/*
 * Calls the bridge's account methods on a started Main and checks what they lead to: the callback
 * URL loaded in the page, the dialog text, the profile.json file and the stored member ID. The
 * stub server keeps state across calls within a test, such as the activation code it prints for a
 * mobile number. The test reads that code back to activate the account.
 */
package com.bridania.midasapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.bridania.AppTestBase;
import com.bridania.constant.Constant;
import com.bridania.constant.FunctionAndParameter;
import com.bridania.util.AppPreference;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Registration, activation, login, reset password and account details against the stub API server. */
public class AccountJobsTest extends AppTestBase {

    @Before
    public void start() {
        startMain();
    }

    /**
     * Reads the profile object from the first element of the array in profile.json, and throws if
     * the file is absent or shaped differently.
     */
    private JSONObject profile() throws Exception {
        return new JSONArray(file(Constant.JSONPATH + "profile.json")).getJSONObject(0).getJSONObject("profile");
    }

    @Test
    public void registrationCallsBackWithTheServersMessage() throws Exception {
        // Fields are passed as an array of one-key objects; the second call has no name and
        // repeats the first email, and it must end in a dialog starting Registration Failed.
        bridge.registration("[{\"fname\":\"Bea\"},{\"email\":\"bea@example.com\"},{\"mobile\":\"09175550001\"},{\"password\":\"pw\"}]");
        waitForUrl("javascript:registrationCallback()");
        waitForDialog("Registration Completed", "09175550001");
        bridge.registration("[{\"email\":\"bea@example.com\"},{\"mobile\":\"09175550002\"},{\"password\":\"pw\"}]");
        waitForDialog("Registration Failed:");
    }

    @Test
    public void registrationAndRenewalWithoutConnectionCloseTheirSpinners() {
        // Clearing the active network makes the device look offline for both calls.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        bridge.registration("[]");
        bridge.renewAccount("{}");
        // Every dialog shown during the test is checked, closed ones included, so a spinner left
        // open by either call fails the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The spinner is a plain Dialog, the error alert a subclass
            assertFalse(dialog.getClass() == Dialog.class && dialog.isShowing());
        }
    }

    @Test
    public void activationTakesThePrintedCodeAndResendsANewOne() throws Exception {
        bridge.registration("[{\"email\":\"cy@example.com\"},{\"mobile\":\"09175550003\"},{\"password\":\"pw\"}]");
        waitForUrl("javascript:registrationCallback()");
        // The code is read from the stub server; a resend must replace it, so the first code is
        // then rejected as wrong.
        String first = server.activationCode("09175550003");
        bridge.resendActivation("09175550003");
        waitForUrl("javascript:resendActivationCallback()");
        assertNotEquals(first, server.activationCode("09175550003"));
        bridge.verifyAccount("09175550003", first);
        waitForDialog("The activation code is wrong.");
        bridge.verifyAccount("09175550003", server.activationCode("09175550003"));
        waitForUrl("javascript:verifyAccountCallback()");
        waitForDialog("Account Activated");
    }

    @Test
    public void loginStoresProfileAndSession() throws Exception {
        String[] member = loggedInMember();
        assertEquals(member[0], profile().getString("email"));
        // Login must store the same member ID in preferences that the profile file holds.
        assertEquals(profile().getString("memberID"), AppPreference.getString(FunctionAndParameter.MEMBER_ID, ""));
        assertEquals("true", bridge.loggedIn());
        bridge.loginUserWithPW(member[1], "wrong");
        waitForDialog("Login Failed:", "password");
    }

    @Test
    public void resetPasswordForKnownAndUnknownEmail() throws Exception {
        String[] member = activeMember();
        bridge.resetPassword(member[0]);
        waitForUrl("javascript:resetPasswordCallback()");
        waitForDialog("Reset Password Sent");
        bridge.resetPassword("nobody@example.com");
        waitForDialog("There's Something Wrong");
    }

    @Test
    public void accountDetailsAreFetchedAndUpdated() throws Exception {
        loggedInMember();
        // Deleting the file first shows that getAccountDetails writes it again from the server
        // reply, not from the copy left by login.
        new File(Constant.JSONPATH + "profile.json").delete();
        bridge.getAccountDetails();
        waitForUrl("javascript:getAccountDetailsCallback()");
        assertEquals("Ann", profile().getString("fname"));
        bridge.updateAccountDetails("[{\"fname\":\"Zoe\"},{\"lname\":\"Cruz\"}]");
        waitForUrl("javascript:updateAccountDetailsCallback()");
        waitForDialog("Update Success");
        assertEquals("Zoe", profile().getString("fname"));
        assertEquals("Cruz", profile().getString("lname"));
    }
}
