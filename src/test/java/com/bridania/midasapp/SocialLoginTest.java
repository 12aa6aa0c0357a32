/*
 * Runs Facebook and Google sign-in through the bridge. The bridge starts the sign-in activity for
 * a result. The test then answers with a result intent shaped as the stubs read it. Finally, it
 * waits for the javascript: URL that Main loads and the dialog it shows.
 */
package com.bridania.midasapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bridania.AppTestBase;
import com.bridania.constant.Constant;
import com.bridania.util.AppPreference;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Facebook and Google sign-in: the sign-in apps answer Main as the host delivers their results. */
public class SocialLoginTest extends AppTestBase {

    @Before
    public void start() {
        startMain();
    }

    @Test
    public void facebookLoginThenEmailRegistersTheMember() throws Exception {
        bridge.fbLogin();
        // The intent recorded here is used below, so receiveResult can find the matching request
        // code and hand the result to Main's onActivityResult.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
        String profile = "{\"id\":\"fb-77\",\"first_name\":\"Dee\",\"last_name\":\"O'Hara\",\"gender\":\"female\","
                + "\"picture\":{\"data\":{\"url\":\"https://img.example.com/dee.jpg\"}}}";
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("profile", profile));
        // The profile reaches the page inside a single-quoted JavaScript string, so the apostrophe
        // must arrive escaped. The Java literal "O\\'Hara" is the text O\'Hara.
        waitFor(() -> lastUrl().startsWith("javascript:fbLoginCallback('") && lastUrl().contains("O\\'Hara"));
        // The Graph profile is kept for the next step
        JSONObject stored = new JSONObject(AppPreference.getString("fbobject", ""));
        assertEquals("fb-77", stored.getString("id"));
        // The second step passes the email and the string "false", and it ends in registration,
        // not login.
        bridge.fbLoginWithEmailIsVerified("dee@example.com", "false");
        waitForUrl("javascript:registrationCallback()");
        waitForDialog("Registration Completed", "dee@example.com");
    }

    private void googleSignIn(Intent account) throws Exception {
        // Loading a blank page first means a later wait on the last URL sees only what this
        // sign-in loads, not a URL left by an earlier one.
        main.webView.loadUrl("about:blank");
        bridge.gLogin();
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Auth.ACTION_SIGN_IN, signIn.intent.getAction());
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, account);
    }

    @Test
    public void googleSignInRegistersThenLogsInWithTheAccountsNames() throws Exception {
        Intent account = new Intent().putExtra("id", "g-42").putExtra("email", "gus@example.com").putExtra("givenName", "Gus")
                .putExtra("familyName", "Tan").putExtra("photoUrl", "https://img.example.com/gus.jpg");
        googleSignIn(account);
        // The same account is used twice: the first sign-in registers and shows a dialog, and the
        // second logs in and loads loginCallback.
        waitForDialog("Registration Completed", "gus@example.com");
        googleSignIn(account);
        waitForUrl("javascript:loginCallback()");
        assertEquals("true", bridge.loggedIn());
        // The loyal table's first row holds the profile. The given name is stored as fname, the
        // family name as lname and the photo URL as image.
        JSONObject profile = new JSONArray(bridge.getJSON(Constant.TABLE_LOYAL)).getJSONObject(0).getJSONObject("profile");
        assertEquals("Gus", profile.getString("fname"));
        assertEquals("Tan", profile.getString("lname"));
        assertEquals("https://img.example.com/gus.jpg", profile.getString("image"));
    }

    @Test
    public void googleAccountWithoutEmailAsksThePageForOne() throws Exception {
        // An account with no "email" extra makes Main ask the page for one.
        googleSignIn(new Intent().putExtra("id", "g-43").putExtra("givenName", "Hal"));
        waitForUrl("javascript:showEmailInput()");
    }
}
