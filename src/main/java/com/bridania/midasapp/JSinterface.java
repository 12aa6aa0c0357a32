/*
 * Bridges a WebView page to native Android work. Page scripts call the @JavascriptInterface
 * methods, which check connectivity or permissions, show a progress dialog and start a web-service
 * call through DefaultWebservice or JSONArrayWebService with a TaskFinish callback. On completion
 * the callbacks parse the JSON reply, often write its DATA array to a file under
 * Constant.JSONPATH, update AppPreference values such as isLogin and MEMBER_ID, and then call a
 * named function back in the page through webView.loadUrl("javascript:...") with quoted arguments
 * escaped by escapeJs. One shared dialogSnippet serves most flows, while sync, registration and
 * renewAccount build their own. setUserRequestPermission must be called before any
 * permission-checking method, because those methods dereference that field.
 */
package com.bridania.midasapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.bridania.activity.FullImageView;
import com.bridania.constant.Constant;
import com.bridania.constant.FunctionAndParameter;
import com.bridania.constant.JsonKey;
import com.bridania.pushnotification.FcmHelper;
import com.bridania.pushnotification.ServerUtilities;
import com.bridania.transaction.DefaultWebservice;
import com.bridania.util.AppPreference;
import com.bridania.util.ButtomDialog;
import com.bridania.util.DialogSnippet;
import com.bridania.util.GalleryAndCameraHelper;
import com.bridania.util.GlobalAlert;
import com.bridania.util.GpsTrackerClass;
import com.bridania.util.TimerToLogIn;
import com.bridania.util.Util;
import com.bridania.webservicetask.JSONArrayWebService;
import com.bridania.webservicetask.TaskFinish;
import com.bridania.webservicetask.WebseriveTaskUtil;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Facebook and Google sign-in callback interfaces, so Facebook results arrive at
 * onComplete, onError and onCancel once fbLogin registers this object, and a Google account
 * arrives at getAccountResult.
 */
public class JSinterface implements FbLogin.CallBack, GoogleSignIn.Callback {

    /**
     * Process-wide instance handed out by getInstance. It keeps the context and WebView it was
     * first built with for as long as it lives.
     */
    public static JSinterface appUser;
    /**
     * Must be an Activity, because the constructor casts it. Some methods also cast it to Main or
     * FragmentActivity, so those calls need the hosting activity to be of that type.
     */
    private Context context;
    /**
     * Progress dialog shared by most flows. Each flow calls setProgressDialog and then
     * showProgressDialog before its request, and its callbacks dismiss the same instance.
     */
    private DialogSnippet dialogSnippet;
    /**
     * Serialises the Google profile fields map into the JSON string stored in preferences and sent
     * with the Google login.
     */
    private Gson gson = new Gson();
    private GlobalAlert globalAlert;
    private FbLogin fbLogin;
    private WebView webView;
    private GpsTrackerClass tracker;
    private FcmHelper fcmHelper;
    /**
     * Permission helper set from outside through setUserRequestPermission. When a permission is
     * missing, methods ask this helper to request it and do nothing else, so the page must call
     * them again once permission is granted.
     */
    private UserRequestPermission userRequestPermission;
    /**
     * Only resetPassword assigns this callback, and clearValue resets it to null.
     */
    private TaskFinish taskFinish;
    private Activity activity;
    /**
     * Holds the string the page passed to loadMainViewCtrl, which can be read through getData once
     * the activity is finishing.
     */
    private String data;

    /**
     * Builds the collaborators once. The cast to Activity throws ClassCastException when the
     * context is not an Activity, so this object cannot be created from an application context.
     */
    public JSinterface(Context context, WebView webView) {
        super();
        this.globalAlert = new GlobalAlert(context);
        this.webView = webView;
        this.context = context;
        tracker = GpsTrackerClass.getInstance(context);
        dialogSnippet = new DialogSnippet();
        dialogSnippet.setProgressDialog(this.context);
        activity = (Activity) this.context;
        fbLogin = FbLogin.getInstance();
    }

    public void setUserRequestPermission(UserRequestPermission userRequestPermission) {
        this.userRequestPermission = userRequestPermission;
    }

    /**
     * Creates the instance only on the first call. Later calls return that same object and ignore
     * their arguments, so a new WebView passed in later never replaces the first one. There is no
     * locking, so two first calls racing on separate threads could each build an instance.
     */
    public static JSinterface getInstance(Context context, WebView webView) {
        if (appUser == null) {
            appUser = new JSinterface(context, webView);
        }
        return appUser;
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of
        // each quote is not doubled again. For example, O'Neil\x becomes O\'Neil\\x. Only these
        // two characters are changed.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    // Checks that a file path resolves to a location inside the JSON folder
    private static boolean isInsideJsonPath(String filePath) {
        try {
            // Takes the parent of JSONPATH + ".json" as the base folder. If JSONPATH is /a/b/, the
            // file is /a/b/.json and the base is /a/b. getCanonicalPath resolves "..", "." and
            // symbolic links, so the comparison below works on real locations.
            String base = new File(Constant.JSONPATH + ".json").getAbsoluteFile().getParentFile().getCanonicalPath();
            // The trailing separator keeps a sibling folder from passing the check. Without it,
            // /a/bc/x.json would start with /a/b and be accepted.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            // A table name such as ../../x resolves to a canonical path above the base, so the
            // prefix test fails and the caller refuses the name.
            return new File(filePath).getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            // Any failure to resolve a path is treated as lying outside the folder, so callers
            // fall back to rejecting the name.
            return false;
        }
    }

    /**
     * Stores the page's string before finishing the activity, so that code running as the activity
     * finishes can still read it through getData.
     */
    @JavascriptInterface
    public void loadMainViewCtrl(String fromServer) {
        setData(fromServer);
        activity.finish();
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Password login first obtains the FCM id and only sends the login request from inside the FCM
     * callback. The reply goes to loginCallback, which writes the profile file and sets isLogin.
     */
    @JavascriptInterface
    public void loginUserWithPW(final String username, final String password) {
        // Rebinds the shared progress dialog to the current context. The dialog is only shown
        // later, once an FCM id is in hand.
        dialogSnippet.setProgressDialog(context);
        if (Util.checkIntenetConnection(context)) {
            fcmHelper = new FcmHelper(context);
            fcmHelper.setCallback(new FcmHelper.Callback() {
                @Override
                public void onSucces(String gcmID) {
                    try {
                        String deviceID = Util.getDeviceId(context);
                        // A blank FCM id starts GCM registration and a ServerUtilities call
                        // instead of logging in. No request is sent in this case, so the page
                        // receives no callback.
                        if (Util.isBlank(gcmID)) {
                            GCMRegistrar.register(context, context.getString(R.string.google_app_id));
                            ServerUtilities.get(gcmID, deviceID);
                        } else if (!Util.isBlank(gcmID)) {
                            dialogSnippet.showProgressDialog();
                            TaskFinish taskFinish = loginCallback();
                            DefaultWebservice defaultWebservice = new DefaultWebservice();
                            // Credentials go in as deviceID, username and password, in that order,
                            // against the APP_LOGIN function. The null argument means no extra
                            // JSON object is sent, unlike the social logins.
                            defaultWebservice.login(new String[]{deviceID, username, password}, taskFinish, FunctionAndParameter.APP_LOGIN, null, "true");
                        } else {
                            dialogSnippet.dismissProgressDialog();
                            globalAlert.showPopUpError(true, "Login Failed:", "An error occurred while logging in. Please check your internet connection and try again.");
                        }
                    } catch (Exception e) {
                        globalAlert.showPopUpError(true, "Login Failed:", "An error occurred while logging in. Please check your internet connection and try again.");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {
                    globalAlert.showPopUpError(true, "Login Failed:", "An error occurred while logging in. Please check your internet connection and try again.");
                }
            });
            // Starts the id lookup. Everything above runs only when FcmHelper reports back through
            // onSucces or onError.
            fcmHelper.getFcmID();

        } else {
            globalAlert.showPopUpError(true, "Login Failed:", "An error occurred while logging in. Please check your internet connection and try again.");
        }
    }

    /**
     * Downloads one table from the API and stores it as tableName.json under JSONPATH, then tells
     * the page through syncCallback(). It uses its own progress dialog, so it does not disturb a
     * flow that is using the shared one.
     */
    @JavascriptInterface
    public void sync(final String tableName) {
        if (Util.checkIntenetConnection(context)) {
            final DialogSnippet dialogSnippet = new DialogSnippet();
            dialogSnippet.setProgressDialog(context);
            dialogSnippet.showProgressDialog();
            // createSyncParam returns two parameter maps. They are passed after the URL and the
            // "BOTH" mode in the order the JSONArrayWebService task expects.
            Object[] param = DefaultWebservice.getInstance().createSyncParam(tableName);
            Object[] params = new Object[]{FunctionAndParameter.API_URL, "BOTH", param[0], param[1]};
            JSONArrayWebService arrayWebService = new JSONArrayWebService();
            arrayWebService.execute(params);
            // The finish listener is attached after execute, so these callbacks rely on the task
            // not reporting before this call returns.
            arrayWebService.setOnTaskFinish(new TaskFinish() {
                @Override
                public void OnTaskFihishedEvent(Object result) {
                    dialogSnippet.dismissProgressDialog();
                    try {
                        // syncCallback() still runs when parseSyncData only showed a server error
                        // popup, because that path returns normally. Only a JSONException,
                        // including a rejected table name, skips the page callback.
                        parseSyncData(tableName, result);
                        webView.loadUrl("javascript:syncCallback()");
                        System.gc();

                    } catch (JSONException e) {
                        globalAlert.alertError(e, "Syncing Failed:");
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnTasKError(Exception result) {
                    // matches applies LOYALTY_PROFILE as a regular expression to the whole table
                    // name. Only a matching table gets the login-style connection message; every
                    // other table gets the generic sync error.
                    globalAlert.showPopUpError(true, "Syncing Failed:", !tableName.matches(FunctionAndParameter.LOYALTY_PROFILE) ? "There's an error while Syncing the data" : "An error occurred while logging in. Please check your internet connection and try again.");
                    dialogSnippet.dismissProgressDialog();
                }

                @Override
                public void OnTaskCancel() {
                    dialogSnippet.dismissProgressDialog();
                }
            });

        } else {
            globalAlert.alertError(new ConnectException(), "Syncing Failed:");
        }
    }

    @JavascriptInterface
    public void fbLogin() {
        if (userRequestPermission.isPermissionWasGrandted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (Util.checkIntenetConnection(context)) {
                LoginManager.getInstance().logInWithReadPermissions((Main) context, Arrays.asList("public_profile", "email"));
                fbLogin.setCallback(this);
            } else {
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        } else {
            userRequestPermission.requestPermission(UserRequestPermission.STORAGE);
        }
    }

    /**
     * Blocking variant of sync. It runs the HTTP request on the calling thread and shows no
     * dialog. synchronized keeps two such syncs on this instance from running together. The result
     * is false only when the request or parsing throws; a server error reply is still shown as a
     * popup by parseSyncData and returns true.
     */
    public synchronized boolean syncNoAlert(final String tableName) {
        Object[] param = DefaultWebservice.getInstance().createSyncParam(tableName);
        boolean success = false;
        try {
            // The casts rely on createSyncParam returning HashMap instances in both slots.
            // Anything else throws ClassCastException, which the catch turns into false.
            String result = WebseriveTaskUtil.httpRequest(FunctionAndParameter.API_URL, "BOTH", (HashMap) param[0], (HashMap) param[1]);
            parseSyncData(tableName, result);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;

        }
        return success;
    }

    /**
     * Shared by sync and syncNoAlert. An error reply only shows its DESCRIPTION and writes
     * nothing. Otherwise the DATA array of the first reply object is saved to tableName.json, so
     * getJSON(tableName) returns it afterwards.
     */
    private void parseSyncData(final String tableName, Object result) throws JSONException {
        JSONArray jsonArray = JSONArrayWebService.objectToJsonArray(result);
        if (globalAlert.checkIfResponseIsError(jsonArray)) {
            globalAlert.showPopUpError(true, "Error Syncing", JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION));
        } else {
            JSONArray dataJson = jsonArray.getJSONObject(0).getJSONArray(JsonKey.DATA);
            Util.capatalizeString(tableName);
            // An empty DATA array is stored as the literal [], which getJSON also returns when a
            // file cannot be read, so the page sees the same empty list either way.
            String json = "[]";
            if (dataJson.length() != 0) {
                json = dataJson.toString();
            }
            String filePath = Constant.JSONPATH + tableName + ".json";
            // Refusing the name as a JSONException sends it down the callers' existing JSON error
            // handling, so a table name such as ../x never reaches writeFile.
            if (!isInsideJsonPath(filePath)) {
                throw new JSONException("Invalid table name: " + tableName);
            }
            Util.writeFile(filePath, json);
            System.out.println("Sync = " + json);
        }
    }

    /**
     * Starts Google sign-in only when storage permission is held, and asks for it otherwise. 9001
     * is the request code the activity's result handling must match to hand the account on.
     */
    @JavascriptInterface
    public void gLogin() {
        if (userRequestPermission.isPermissionWasGrandted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(GoogleSignIn.getInstance((FragmentActivity) activity).getmGoogleApiClient());
            activity.startActivityForResult(signInIntent, 9001);
        } else {
            userRequestPermission.requestPermission(UserRequestPermission.STORAGE);
        }
    }

    /**
     * Both preferences are cleared before the reload, so the reloaded page reads "false" from
     * loggedIn(). The reload is posted to the WebView's thread because bridge methods are not
     * called on the UI thread, and WebView methods must run there.
     */
    @JavascriptInterface
    public void logout() {
        AppPreference.putString(FunctionAndParameter.MEMBER_ID, "");
        AppPreference.putString("isLogin", "false");
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        });
    }

    /**
     * Receives the Google account. The optional name and photo fields are packed into a JSON
     * object, stored under the preference key fbObject and sent with the login. Without an email
     * the page is asked for one instead of logging in. The reply goes through loginCallback, like
     * password login.
     */
    @Override
    public void getAccountResult(GoogleSignInAccount result) {
        if (Util.checkIntenetConnection(context)) {
            dialogSnippet.showProgressDialog();

            String email = result.getEmail();
            try {
                System.out.println("getPhotoUrl " + result.getPhotoUrl());
                // Only an account with a non-blank id goes on to login; the Google id is used as
                // the third credential.
                if (!Util.isBlank(result.getId())) {
                    String deviceID = Util.getDeviceId(context);
                    HashMap<String, String> params = new HashMap<>();
                    // Each field is added only when present and non-blank, so the stored JSON can
                    // be as small as {} when Google returns no names or photo.
                    if (result.getGivenName() != null && !Util.isBlank(result.getGivenName())) {
                        params.put("fname", result.getGivenName());
                    }
                    if (result.getFamilyName() != null && !Util.isBlank(result.getFamilyName())) {
                        params.put("last_name", result.getFamilyName());
                        System.out.println(result.getPhotoUrl());
                    }
                    if (result.getPhotoUrl() != null && !Util.isBlank(result.getPhotoUrl().toString())) {
                        params.put("image", result.getPhotoUrl().toString());
                    }
                    String gmailObj = gson.toJson(params);
                    AppPreference.putString("fbObject", gmailObj);

                    // A blank email stops the login here and calls showEmailInput() in the page,
                    // which is expected to collect the address.
                    if (Util.isBlank(email)) {
                        webView.loadUrl("javascript:showEmailInput()");
                    } else {
                        DefaultWebservice webservice = new DefaultWebservice();
                        TaskFinish taskFinish = loginCallback();
                        // Sent as deviceID, email and Google id with G_LOGIN, carrying the same
                        // JSON that was just stored in preferences.
                        webservice.login(new String[]{deviceID, email, result.getId()}, taskFinish, FunctionAndParameter.G_LOGIN, new JSONObject(gmailObj), "true");
                    }
                }

            } catch (Exception e) {
                dialogSnippet.dismissProgressDialog();
                e.printStackTrace();
                globalAlert.alertError(e, "Login Failed:");
            }
        } else {
            globalAlert.alertError(new ConnectException(), "Login Failed:");
        }
    }

    /**
     * Sends a password reset for the given email. Success shows a confirmation box and calls
     * resetPasswordCallback(); an error reply, detected with hasKeyError, shows the server's
     * DESCRIPTION.
     */
    @JavascriptInterface
    public void resetPassword(String email) {
        if (Util.checkIntenetConnection(context)) {
            createDialog();
            // This callback is kept in a field rather than a local, so a second reset request
            // replaces the first one's reference, and clearValue can drop it.
            taskFinish = new TaskFinish() {
                @Override
                public void OnTaskFihishedEvent(Object result) {
                    dialogSnippet.dismissProgressDialog();
                    try {
                        JSONArray jsonArray = JSONArrayWebService.objectToJsonArray(result);
                        if (globalAlert.hasKeyError(jsonArray)) {
                            globalAlert.showPopUpError(true, "There's Something Wrong", JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION));
                        } else {

                            msgBox("Please check your email for the reset password.", "Reset Password Sent");
                            webView.loadUrl(String.format("javascript:resetPasswordCallback()"));
                        }


                    } catch (JSONException e) {
                        globalAlert.alertError(e, "There's Something Wrong");
                    }
                }

                @Override
                public void OnTasKError(Exception result) {
                    dialogSnippet.dismissProgressDialog();
                    globalAlert.alertError(result, "There's Something Wrong");

                }

                @Override
                public void OnTaskCancel() {
                    dialogSnippet.dismissProgressDialog();
                }
            };

            // A synchronous exception while starting the request is handled like a failed request:
            // the dialog is closed and the error is shown.
            try {
                DefaultWebservice defaultWebservice = new DefaultWebservice();
                defaultWebservice.resetPassord(email, taskFinish);
            } catch (Exception e) {
                e.printStackTrace();
                dialogSnippet.dismissProgressDialog();
                globalAlert.alertError(e, "There's Something Wrong");
            }

        } else {
            globalAlert.alertError(new ConnectException(), "There's no Internet Connection");
        }

    }

    /**
     * Sends the page's registration JSON with APP_REGISTRAION. It creates its own dialog and shows
     * it before the connectivity check, which is why the offline branch has to dismiss it.
     */
    @JavascriptInterface
    public void registration(String jsonRegistration) {
        final DialogSnippet dialogSnippet = new DialogSnippet();
        dialogSnippet.setProgressDialog(context);
        dialogSnippet.showProgressDialog();

        if (Util.checkIntenetConnection(context)) {
            TaskFinish taskFinish = new TaskFinish() {
                @Override
                public void OnTaskFihishedEvent(Object result) {
                    dialogSnippet.dismissProgressDialog();
                    try {
                        JSONArray jsonArray = JSONArrayWebService.objectToJsonArray(result);
                        System.out.println("registration " + jsonArray);

                        if (globalAlert.checkIfResponseIsError(jsonArray)) {

                            globalAlert.showPopUpError(true, "Registration Failed:", JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION));
                        } else {
                            webView.loadUrl("javascript:registrationCallback()");
                            // The success text comes from DESCRIPTION in the first object of the
                            // DATA array of the first reply element. A reply without that shape
                            // raises JSONException, which the catch reports.
                            msgBox(JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getJSONArray(JsonKey.DATA).getJSONObject(0).getString(JsonKey.DESCRIPTION), "Registration Completed");


                        }
                    } catch (JSONException e) {
                        globalAlert.alertError(e, "Registration Failed:");
                    }
                }

                @Override
                public void OnTasKError(Exception result) {

                    dialogSnippet.dismissProgressDialog();
                    globalAlert.alertError(result, "Registration Failed:");

                }

                @Override
                public void OnTaskCancel() {
                    dialogSnippet.dismissProgressDialog();
                }
            };

            try {
                DefaultWebservice defaultWebservice = new DefaultWebservice();
                defaultWebservice.registrationOrUpdateProfile(jsonRegistration, taskFinish, FunctionAndParameter.APP_REGISTRAION);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            dialogSnippet.dismissProgressDialog();
            globalAlert.alertError(new ConnectException(), "Registration Failed:");
        }
    }

    /**
     * Shows a one-button alert; the OK handler does nothing, so the button only closes it. Used by
     * the callbacks for success messages and callable from the page.
     */
    @JavascriptInterface
    public void msgBox(String message, String title) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * Returns the string "true" or "false" stored by loginCallback and logout. When nothing has
     * been stored, the default "false" is returned.
     */
    @JavascriptInterface
    public String loggedIn() {
        System.out.println(AppPreference.getString("isLogin", "false"));
        return AppPreference.getString("isLogin", "false");
    }

    @JavascriptInterface
    public String jsonPath() {
        System.out.println("Path = " + Constant.JSONPATH);
        return Constant.JSONPATH;
    }

    /**
     * Reads tableName.json written by sync or the profile callbacks. A name resolving outside the
     * JSON folder, or any read failure, yields "[]", so the page always gets a JSON array string.
     * The file is read twice, once for the log line and once for the returned value.
     */
    @JavascriptInterface
    public String getJSON(String tableName) {
        System.out.println();
        try {
            String filePath = Constant.JSONPATH + tableName + ".json";
            if (!isInsideJsonPath(filePath)) {
                return "[]";
            }
            System.out.println("filePath = " + filePath);
            System.out.println("Value = " + Util.getStringFromFile(filePath));
            return Util.getStringFromFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            return "[]";
        }
    }

    @JavascriptInterface
    public void log(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        System.out.println(message);
    }

    /**
     * Tries the app-specific link first and falls back to the browser URL when starting the first
     * activity throws, for instance when no installed app handles it. A toast appears only if both
     * attempts fail.
     */
    @JavascriptInterface
    public void socialMediaLink(String apiUrl, String url) {
        System.out.println("api url - " + apiUrl + " 123 browser url - " + url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apiUrl));
            context.startActivity(intent);
        } catch (Throwable e) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } catch (Throwable e1) {
                Toast.makeText(context, "There's an Error With the social media link", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the current position to getLatLongCallback as one "lat,long" string. It needs
     * fine-location permission and a connection, and when the tracker cannot get a location it
     * shows the tracker's settings alert instead.
     */
    @JavascriptInterface
    public void getLatLong() {
        if (userRequestPermission.isPermissionWasGrandted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (Util.checkIntenetConnection(context)) {
                tracker.getLocation();
                if (tracker.canGetLocation()) {

                    String latitudeValue = "0.0";
                    // Only positive coordinates are passed on. A latitude of -33.9 or exactly 0 is
                    // reported as "0.0", so with latitude 14.5 and longitude -58.4 the page
                    // receives "14.5,0.0".
                    if (tracker.getLatitude() > 0) {
                        latitudeValue = String.valueOf(tracker.getLatitude());
                    }

                    String longitudeValue = "0.0";
                    if (tracker.getLongitude() > 0) {
                        longitudeValue = String.valueOf(tracker.getLongitude());
                    }


                    final String latitude = latitudeValue;
                    final String longitude = longitudeValue;

                    // Posted to the WebView's thread because loadUrl has to run there, while this
                    // method is called from the bridge thread.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println(String.format("javascript:getLatLongCallback('%s')", latitude + "," + longitude));
                            webView.loadUrl(String.format("javascript:getLatLongCallback('%s')", latitude + "," + longitude));
                        }
                    });

                } else {
                    tracker.showSettingsAlert();
                }
            } else {
                Toast.makeText(context, "Unable to Show Direction", Toast.LENGTH_LONG).show();
            }
        } else {
            userRequestPermission.requestPermission(UserRequestPermission.LOCATION);
        }
    }

    /**
     * Expects a data URL such as data:image/png;base64,AAAA. Only the text after the first comma,
     * AAAA here, is passed to FullImageView. Input without a comma throws
     * ArrayIndexOutOfBoundsException.
     */
    @JavascriptInterface
    public void viewImg(String dataUrl) {
        System.out.println(dataUrl);
        String imageDataBytes = dataUrl.split(",")[1];
        Intent intent = new Intent(context, FullImageView.class);
        intent.putExtra("dataUrl", imageDataBytes);
        context.startActivity(intent);
    }

    /**
     * Asks the server to resend the activation code. TimerToLogIn runs first and the request is
     * sent only from its onSucces; onFailed reports a connection error and closes the dialog. The
     * reply is handled by resendActivationCallback.
     */
    @JavascriptInterface
    public void resendActivation(final String mobile) {
        if (Util.isInternetOn(context)) {
            dialogSnippet.setProgressDialog(context);
            dialogSnippet.showProgressDialog();


            TimerToLogIn timer = new TimerToLogIn(context);
            timer.setJosephListerner(new TimerToLogIn.onJosephListerner() {
                @Override
                public void onSucces() {
                    TaskFinish taskFinish = new TaskFinish() {
                        @Override
                        public void OnTaskFihishedEvent(Object result) {
                            dialogSnippet.dismissProgressDialog();
                            resendActivationCallback(result);
                        }

                        @Override
                        public void OnTasKError(Exception result) {
                            globalAlert.alertError(result, "There's Something Wrong");
                            dialogSnippet.dismissProgressDialog();
                        }

                        @Override
                        public void OnTaskCancel() {
                            dialogSnippet.dismissProgressDialog();

                        }
                    };

                    try {
                        DefaultWebservice.getInstance().resendCode(taskFinish, mobile);
                    } catch (Exception e) {
                        e.printStackTrace();
                        globalAlert.alertError(e, "There's Something Wrong");
                    }
                }

                @Override
                public void onFailed() {
                    globalAlert.alertError(new ConnectException(), "There's Something Wrong");
                    dialogSnippet.dismissProgressDialog();
                }
            });

            timer.start();
        } else {
            globalAlert.alertError(new ConnectException(), "There's Something Wrong");
        }
    }

    /**
     * Lists the member's campaigns for the MEMBER_ID saved at login, or for an empty id when none
     * is stored. The reply is handed to myCampaignListCallback.
     */
    @JavascriptInterface
    public void getMyCampaigns() {
        if (Util.checkIntenetConnection(context)) {
            dialogSnippet.setProgressDialog(context);
            dialogSnippet.showProgressDialog();

            DefaultWebservice defaultWebservice = new DefaultWebservice();
            TaskFinish taskFinish = new TaskFinish() {
                @Override
                public void OnTaskFihishedEvent(Object result) {
                    dialogSnippet.dismissProgressDialog();
                    myCampaignListCallback(result);
                }

                @Override
                public void OnTasKError(Exception result) {
                    dialogSnippet.dismissProgressDialog();
                    globalAlert.alertError(result, "There's Something Wrong");
                }

                @Override
                public void OnTaskCancel() {
                    dialogSnippet.dismissProgressDialog();

                }
            };

            try {
                defaultWebservice.myCampaignList(AppPreference.getString(FunctionAndParameter.MEMBER_ID, ""), taskFinish);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            globalAlert.alertError(new ConnectException(), "There's Something Wrong");
        }
    }

    /**
     * On success, passes the DATA array as JSON text to getMyCampaignsCallback inside a
     * single-quoted argument, escaped so quotes in the data cannot end the string early.
     */
    public void myCampaignListCallback(Object result) {
        try {
            JSONArray jsonArray = JSONArrayWebService.objectToJsonArray(result);
            if (globalAlert.hasKeyError(jsonArray)) {
                globalAlert.showPopUpError(true, "There's Something Wrong", JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION));

            } else {
                webView.loadUrl(String.format("javascript:getMyCampaignsCallback('%s')", escapeJs(jsonArray.getJSONObject(0).getJSONArray(JsonKey.DATA).toString())));
            }
        } catch (JSONException e) {
            globalAlert.alertError(e, "There's Something Wrong");
        }
    }

    /**
     * Only signals the page; no reply data is forwarded when the resend succeeds.
     */
    public void resendActivationCallback(Object result) {
        try {
            JSONArray jsonArray = JSONArrayWebService.objectToJsonArray(result);
            if (globalAlert.hasKeyError(jsonArray)) {
                globalAlert.showPopUpError(true, "There's Something Wrong", JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION));

            } else {
                webView.loadUrl(String.format("javascript:resendActivationCallback()"));
            }
        } catch (JSONException e) {
            globalAlert.alertError(e, "There's Something Wrong");
        }
    }

    /**
     * Completes a Facebook login with an email the page supplies. It reads the stored Facebook
     * profile JSON from the preference key fbobject, uses its "id" as the credential, and sends
     * that profile with FB_LOGIN and "false". Nothing is sent when that preference is blank.
     */
    @JavascriptInterface
    public void fbLoginWithEmailIsVerified(final String email, String isFbLogin) {
        if (userRequestPermission.isPermissionWasGrandted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (Util.checkIntenetConnection(context)) {
                fcmHelper = new FcmHelper(context);
                fcmHelper.setCallback(new FcmHelper.Callback() {
                    @Override
                    public void onSucces(String gcmID) {

                        String deviceID = Util.getDeviceId(context);
                        try {
                            // As in password login, a blank FCM id leads only to the
                            // ServerUtilities call, with no login request.
                            if (Util.isBlank(gcmID)) {
                                ServerUtilities.get(gcmID, deviceID);
                            } else if (!Util.isBlank(gcmID)) {

                                String fbObjectString = AppPreference.getString("fbobject", "");
                                System.out.println("fbObjectString " + fbObjectString);
                                if (!Util.isBlank(fbObjectString)) {
                                    JSONObject fbObject = new JSONObject(fbObjectString);

                                    DefaultWebservice defaultWebservice = new DefaultWebservice();
                                    // registerFbCallBack shows the progress dialog as a side
                                    // effect while this argument list is being evaluated. The
                                    // reply is then handled as a registration by
                                    // successFbRegistrationCallback, not by loginCallback.
                                    defaultWebservice.login(new String[]{deviceID, email, fbObject.getString("id")}, registerFbCallBack(), FunctionAndParameter.FB_LOGIN, new JSONObject(fbObjectString), "false");
                                } else {
                                    globalAlert.showPopUpError(true, "Login Failed:", "An error occurred while logging in. Please check your internet connection and try again.");
                                }

                            }
                        } catch (Exception e) {
                            dialogSnippet.dismissProgressDialog();
                            e.printStackTrace();
                            globalAlert.alertError(e, "Login Failed:");
                        }
                    }

                    @Override
                    public void onError() {
                        globalAlert.showPopUpError(true, "Login Failed:", "An error occurred while logging in. Please check your internet connection and try again.");
                    }
                });
                fcmHelper.getFcmID();
            } else {
                globalAlert.alertError(new ConnectException(), "Login Failed:");
            }
        } else {
            userRequestPermission.requestPermission(UserRequestPermission.STORAGE);
        }
    }

    /**
     * Builds the callback for the Facebook email login and shows the shared progress dialog as it
     * does so. The finish and error paths close that dialog; the cancel path leaves it as it is.
     */
    private TaskFinish registerFbCallBack() {
        dialogSnippet.setProgressDialog(context);
        dialogSnippet.showProgressDialog();

        TaskFinish fbRegistrationCallback = new TaskFinish() {
            @Override
            public void OnTaskFihishedEvent(Object result) {
                dialogSnippet.dismissProgressDialog();
                successFbRegistrationCallback(result);
            }

            @Override
            public void OnTasKError(Exception result) {

                globalAlert.alertError(result, "There's Something Wrong");
                dialogSnippet.dismissProgressDialog();

            }

            @Override
            public void OnTaskCancel() {

            }
        };

        return fbRegistrationCallback;
    }

    /**
     * Same handling as registration: an error reply shows DESCRIPTION, and success calls
     * registrationCallback() and shows the DESCRIPTION from the first DATA entry.
     */
    private void successFbRegistrationCallback(Object result) {
        try {
            JSONArray jsonArray = JSONArrayWebService.objectToJsonArray(result);


            if (globalAlert.checkIfResponseIsError(jsonArray)) {

                globalAlert.showPopUpError(true, "Registration Failed:", JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION));
            } else {
                webView.loadUrl("javascript:registrationCallback()");
                msgBox(JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getJSONArray(JsonKey.DATA).getJSONObject(0).getString(JsonKey.DESCRIPTION), "Registration Completed");


            }
        } catch (JSONException e) {
            globalAlert.alertError(e, "Registration Failed:");
        }
    }

    /**
     * Sends profile changes with UPDATE_MEMBER_PROFILE. On success the returned DATA array
     * replaces the TABLE_LOYAL file, so the page reads the new profile through getJSON after
     * updateAccountDetailsCallback().
     */
    @JavascriptInterface
    public void updateAccountDetails(String jsonRegistration) {

        if (userRequestPermission.isPermissionWasGrandted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (Util.checkIntenetConnection(context)) {
                dialogSnippet.setProgressDialog(context);
                dialogSnippet.showProgressDialog();
                TaskFinish taskFinish = new TaskFinish() {
                    @Override
                    public void OnTaskFihishedEvent(Object result) {
                        // The callback closes the dialog through dismissOnMainThread, so the close
                        // runs on the UI thread whichever thread the task reports on.
                        dismissOnMainThread();


                        try {
                            JSONArray jsonArray = JSONArrayWebService.objectToJsonArray(result);
                            System.out.println("registration " + jsonArray);

                            if (globalAlert.checkIfResponseIsError(jsonArray)) {
                                globalAlert.showPopUpError(true, "Updating Error", JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION));
                            } else {
                                JSONArray dataJson = jsonArray.getJSONObject(0).getJSONArray(JsonKey.DATA);
                                System.out.println(dataJson);
                                String json = "[]";
                                if (dataJson.length() != 0) {
                                    json = dataJson.toString();
                                }

                                // The file name is TABLE_LOYAL + ".json", the same file
                                // loginCallback and getAccountDetailCallback write. An empty DATA
                                // array leaves [] in it.
                                Util.writeFile(Constant.JSONPATH + Constant.TABLE_LOYAL + ".json", json);
                                webView.loadUrl("javascript:updateAccountDetailsCallback()");
                                msgBox("User Profile Successfully Updated", "Update Success");
                            }
                        } catch (JSONException e) {
                            // The UPDATE_MEMBER_PROFILE constant is used as the alert title here
                            // and in OnTasKError.
                            globalAlert.alertError(e, FunctionAndParameter.UPDATE_MEMBER_PROFILE);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void OnTasKError(Exception result) {
                        dismissOnMainThread();

                        globalAlert.alertError(result, FunctionAndParameter.UPDATE_MEMBER_PROFILE);

                    }

                    @Override
                    public void OnTaskCancel() {
                        dismissOnMainThread();
                    }
                };

                try {
                    DefaultWebservice defaultWebservice = new DefaultWebservice();
                    defaultWebservice.registrationOrUpdateProfile(jsonRegistration, taskFinish, FunctionAndParameter.UPDATE_MEMBER_PROFILE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                dismissOnMainThread();
                globalAlert.showPopUpError(true, "Updating Profile Failed:", "There's an Error Your Profile");
            }
        } else {
            userRequestPermission.requestPermission(UserRequestPermission.STORAGE);
        }
    }

    /**
     * The Facebook Graph result is passed to fbLoginCallback as JSON text inside a single-quoted
     * argument, escaped for that literal.
     */
    @Override
    public void onComplete(JSONObject object, GraphResponse response) {
        webView.loadUrl(String.format("javascript:fbLoginCallback('%s')", escapeJs(object.toString())));
    }

    /**
     * Facebook errors and cancellations are only logged, so the page gets no callback for them.
     */
    @Override
    public void onError() {
        System.out.println("onError ");
    }

    @Override
    public void onCancel() {
        System.out.println("onCancel ");
    }

    /**
     * Shared result handler for password and Google login. An error reply shows DESCRIPTION.
     * Otherwise, a first DATA entry carrying "description" is treated as a completed registration;
     * any other entry is a profile, which is saved to the TABLE_LOYAL file and followed by setting
     * isLogin to "true", saving memberID from profile.memberID and calling loginCallback() in the
     * page.
     */
    public TaskFinish loginCallback() {
        TaskFinish taskFinish = new TaskFinish() {
            @Override
            public void OnTaskFihishedEvent(Object result) {
                // The dialog is closed through the UI thread first; the later direct dismiss calls
                // close the same shared dialog again.
                dismissOnMainThread();

                try {
                    JSONArray jsonArray = JSONArrayWebService.objectToJsonArray(result);

                    if (globalAlert.checkIfResponseIsError(jsonArray)) {
                        globalAlert.showPopUpError(true, "Login Failed:", JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION));
                    } else {
                        JSONArray dataJson = jsonArray.getJSONObject(0).getJSONArray(JsonKey.DATA);
                        // This test uses the literal key "description", while the message below
                        // reads JsonKey.DESCRIPTION.
                        if (dataJson.getJSONObject(0).has("description")) {
                            webView.loadUrl("javascript:registrationCallback()");
                            msgBox(dataJson.getJSONObject(0).getString(JsonKey.DESCRIPTION), "Registration Completed");
                        } else {
                            System.out.println(dataJson);
                            String json = "[]";
                            if (dataJson.length() != 0) {
                                json = dataJson.toString();
                            }

                            Util.writeFile(Constant.JSONPATH + Constant.TABLE_LOYAL + ".json", json);

                            // isLogin is set before memberID is read. If profile or memberID is
                            // missing, the JSONException comes after the file and flag were
                            // already written, and the catch shows the alert.
                            AppPreference.putString("isLogin", "true");

                            String memberID = dataJson.getJSONObject(0).getJSONObject("profile").getString("memberID");
                            System.out.println("toBeWriteValue ID " + memberID);
                            AppPreference.putString(FunctionAndParameter.MEMBER_ID, memberID);
                            webView.loadUrl("javascript:loginCallback()");
                        }
                    }
                    dialogSnippet.dismissProgressDialog();

                } catch (JSONException e) {
                    dialogSnippet.dismissProgressDialog();
                    globalAlert.alertError(e, "Login Failed:");
                    e.printStackTrace();
                }
            }

            @Override
            public void OnTasKError(Exception result) {
                dialogSnippet.dismissProgressDialog();
                dismissOnMainThread();
                globalAlert.alertError(result, "Login Failed:");
            }

            @Override
            public void OnTaskCancel() {
                dialogSnippet.dismissProgressDialog();
                dismissOnMainThread();
            }
        };
        return taskFinish;
    }

    /**
     * Fetches the profile for the stored MEMBER_ID. The reply is handled by
     * getAccountDetailCallback.
     */
    @JavascriptInterface
    public void getAccountDetails() {
        if (Util.checkIntenetConnection(context)) {
            dialogSnippet.setProgressDialog(context);
            dialogSnippet.showProgressDialog();

            DefaultWebservice defaultWebservice = new DefaultWebservice();
            TaskFinish taskFinish = new TaskFinish() {
                @Override
                public void OnTaskFihishedEvent(Object result) {
                    dialogSnippet.dismissProgressDialog();
                    getAccountDetailCallback(result);
                }

                @Override
                public void OnTasKError(Exception result) {
                    dialogSnippet.dismissProgressDialog();
                    globalAlert.alertError(result, "There's Something Wrong");
                }

                @Override
                public void OnTaskCancel() {
                    dialogSnippet.dismissProgressDialog();

                }
            };

            try {
                defaultWebservice.getUserProfile(taskFinish, AppPreference.getString(FunctionAndParameter.MEMBER_ID, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            globalAlert.alertError(new ConnectException(), "There's Something Wrong");
        }
    }

    /**
     * An error reply, detected with hasKeyError, shows DESCRIPTION. Otherwise the DATA array
     * replaces the TABLE_LOYAL file, and getAccountDetailsCallback() tells the page to reread it.
     */
    public void getAccountDetailCallback(Object result) {
        try {
            JSONArray jsonArray = JSONArrayWebService.objectToJsonArray(result);
            if (globalAlert.hasKeyError(jsonArray)) {
                globalAlert.showPopUpError(true, "There's Something Wrong", JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION));

            } else {
                JSONArray dataJson = jsonArray.getJSONObject(0).getJSONArray(JsonKey.DATA);
                System.out.println(dataJson);
                String json = "[]";
                if (dataJson.length() != 0) {
                    json = dataJson.toString();
                }
                Util.writeFile(Constant.JSONPATH + Constant.TABLE_LOYAL + ".json", json);
                webView.loadUrl(String.format("javascript:getAccountDetailsCallback()"));

            }
        } catch (JSONException e) {
            globalAlert.alertError(e, "There's Something Wrong");
        }
    }

    /**
     * Fetches the member's vouchers, but only when storage permission is held; otherwise it
     * requests the permission and stops. Results go to getMyVouchersCallback.
     */
    @JavascriptInterface
    public void getMyVouchers() {
        if (userRequestPermission.isPermissionWasGrandted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (Util.checkIntenetConnection(context)) {
                dialogSnippet.setProgressDialog(context);
                dialogSnippet.showProgressDialog();

                DefaultWebservice defaultWebservice = new DefaultWebservice();
                TaskFinish taskFinish = new TaskFinish() {
                    @Override
                    public void OnTaskFihishedEvent(Object result) {
                        dismissOnMainThread();
                        getMyVouchersCallback(result);
                    }

                    @Override
                    public void OnTasKError(Exception result) {
                        dismissOnMainThread();
                        globalAlert.alertError(result, "There's Something Wrong");

                    }

                    @Override
                    public void OnTaskCancel() {
                        dismissOnMainThread();
                    }
                };

                try {
                    defaultWebservice.getMyVoucherLists(taskFinish, AppPreference.getString(FunctionAndParameter.MEMBER_ID, ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                globalAlert.alertError(new ConnectException(), "There's no Internet Connection");
            }
        } else {
            userRequestPermission.requestPermission(UserRequestPermission.STORAGE);
        }
    }

    /**
     * Passes the DATA value as text to getMyVouchersCallback. getString turns an array value into
     * its JSON text, and escapeJs keeps single quotes from closing the JavaScript string.
     */
    private void getMyVouchersCallback(Object result) {
        try {
            JSONArray jsonArray = JSONArrayWebService.objectToJsonArray(result);
            if (globalAlert.hasKeyError(jsonArray)) {
                globalAlert.showPopUpError(true, "There's Something Wrong", JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION));

            } else {

                System.out.println(String.format("javascript:getMyVouchersCallback('%s')", jsonArray.getJSONObject(0).getString(JsonKey.DATA)));
                webView.loadUrl(String.format("javascript:getMyVouchersCallback('%s')", escapeJs(jsonArray.getJSONObject(0).getString(JsonKey.DATA))));

            }
        } catch (JSONException e) {
            globalAlert.alertError(e, "There's Something Wrong");
        }
    }

    /**
     * runOnUiThread runs the dismiss at once when already on the UI thread, and otherwise posts it
     * there. Task callbacks can therefore use it from any thread.
     */
    private void dismissOnMainThread() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogSnippet.dismissProgressDialog();
            }
        });
    }

    /**
     * Checks the reply twice. First hasKeyError decides on an error popup. Then the lower-cased
     * RESPONSE is matched as a whole against the JsonKey.ERROR pattern, and the top-level
     * DESCRIPTION or the first DATA entry's DESCRIPTION is shown under the title Product
     * Reservation.
     */
    private void reserveResult(Object result) {
        try {
            JSONArray jsonArray = JSONArrayWebService.objectToJsonArray(result);
            if (globalAlert.hasKeyError(jsonArray)) {
                globalAlert.showPopUpError(true, "There's Something Wrong", JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION));
            } else {
                if (jsonArray.getJSONObject(0).getString(JsonKey.RESPONSE).toLowerCase().matches(JsonKey.ERROR)) {
                    msgBox(JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION), "Product Reservation");
                } else {
                    msgBox(JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getJSONArray(JsonKey.DATA).getJSONObject(0).getString(JsonKey.DESCRIPTION), "Product Reservation");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            globalAlert.alertError(e, "There's Something Wrong");
        }
    }

    /**
     * Opens a bottom sheet offering the gallery or the camera. Both choices start an activity on
     * Main, and the chosen image comes back there under the request codes used below.
     */
    @JavascriptInterface
    public void selectPhoto() {
        final Main main = (Main) context;
        ButtomDialog buttomDialog = new ButtomDialog(context, R.style.MaterialDialogSheet);
        buttomDialog.setDialogAction(new ButtomDialog.DialogAction() {
            @Override
            public void callGallery() {
                // ACTION_OPEN_DOCUMENT exists only from API 19, so older devices use
                // ACTION_GET_CONTENT. The two request codes tell the two paths apart in
                // onActivityResult.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent();
                    intent.setType("image/jpeg");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    main.startActivityForResult(Intent.createChooser(intent, "Choose Images "),
                            Constant.GALLERY_INTENT_CALLED);
                } else {

                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/jpeg");
                    main.startActivityForResult(intent, Constant.GALLERY_KITKAT_INTENT_CALLED);

                }
            }

            @Override
            public void callTakePicture() {
                // resolveActivity returns null when no camera app is installed; in that case
                // nothing is started and the sheet action does nothing.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(main.getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        // A failure to create the file is swallowed, which leaves photoFile null,
                        // so the camera is not started.
                        photoFile = GalleryAndCameraHelper.createImageFile();
                    } catch (Exception ex) {
                        // Error occurred while creating the File

                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // With EXTRA_OUTPUT set, the camera writes the full image to photoFile.
                        // CAMERA_REQUEST identifies this result.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                        main.startActivityForResult(takePictureIntent, Constant.CAMERA_REQUEST);

                    }
                }

            }
        });
        buttomDialog.showDialog();

    }


    /**
     * Starts the card scanner with SCAN_RESULT once camera permission is held; otherwise it only
     * requests the permission.
     */
    @JavascriptInterface
    public void scanCard() {
        if (userRequestPermission.isPermissionWasGrandted(Manifest.permission.CAMERA)) {
            callCamera(Constant.SCAN_RESULT);
        } else {
            userRequestPermission.requestPermission(UserRequestPermission.CAMERA);
        }
    }


    /**
     * The parameter is passed as the request code. scanCard passes SCAN_RESULT and scanNewCard
     * passes SCAN_NEW_CARD_RESULT so onActivityResult can tell the two apart.
     */
    public void callCamera(int resultCode) {
        // An implicit intent with this custom action string. startActivityForResult throws
        // ActivityNotFoundException when no activity declares that action.
        Intent intent = new Intent("com.bridania.midasapp.Broadcast");
        intent.putExtra("CAMERA_TO_USE", 0);
        ((Activity) context).startActivityForResult(intent, resultCode);
    }

    /**
     * Returns "true" only on the first call. The flag is cleared before returning, so a second
     * call, even in the same session, returns "false".
     */
    @JavascriptInterface
    public String isFirstRun() {
        boolean isFirstRun = AppPreference.getBoolean("isFirstRun", true);
        AppPreference.setBoolean("isFirstRun", false);
        return String.valueOf(isFirstRun);
    }
    /**
     * Shows the shared progress dialog bound to the current context; resetPassword uses it before
     * building its callback.
     */
    private void createDialog() {
        dialogSnippet.setProgressDialog(context);
        dialogSnippet.showProgressDialog();
    }

    /**
     * Sends the scanned card's code for verification after TimerToLogIn reports success. A failed
     * timer shows a connection error. The reply goes to verifyCardCallback.
     */
    @JavascriptInterface
    public void verifyCard(final String qrCard) {

        if (Util.isInternetOn(context)) {
            dialogSnippet.setProgressDialog(context);
            dialogSnippet.showProgressDialog();
            TimerToLogIn timer = new TimerToLogIn(context);
            timer.setJosephListerner(new TimerToLogIn.onJosephListerner() {
                @Override
                public void onSucces() {
                    TaskFinish taskFinish = new TaskFinish() {
                        @Override
                        public void OnTaskFihishedEvent(Object result) {
                            dialogSnippet.dismissProgressDialog();
                            verifyCardCallback(result);
                        }

                        @Override
                        public void OnTasKError(Exception result) {
                            globalAlert.alertError(result, "There's Something Wrong");
                            dialogSnippet.dismissProgressDialog();
                        }

                        @Override
                        public void OnTaskCancel() {
                            dialogSnippet.dismissProgressDialog();
                        }
                    };
                    try {
                        DefaultWebservice.getInstance().verifyCard(taskFinish, qrCard);
                    } catch (Exception e) {
                        e.printStackTrace();
                        globalAlert.alertError(e, "There's Something Wrong");
                    }
                }

                @Override
                public void onFailed() {
                    globalAlert.alertError(new ConnectException(), "There's Something Wrong");
                    dialogSnippet.dismissProgressDialog();
                }
            });
            timer.start();
        } else {
            globalAlert.alertError(new ConnectException(), "There's Something Wrong");
        }

    }

    /**
     * Besides the hasKeyError check, a RESPONSE whose lower-cased text matches the ERROR pattern
     * shows the server's DESCRIPTION. Only the remaining case calls verifyCardCallback() in the
     * page.
     */
    public void verifyCardCallback(Object result) {
        try {
            JSONArray jsonArray = JSONArrayWebService.objectToJsonArray(result);
            if (globalAlert.hasKeyError(jsonArray)) {
                globalAlert.showPopUpError(true, "There's Something Wrong", JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION));
            } else {
                if (jsonArray.getJSONObject(0).getString(JsonKey.RESPONSE).toLowerCase().matches(JsonKey.ERROR)) {
                    msgBox(JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION), "Card Verification:");
                } else {
                    webView.loadUrl("javascript:verifyCardCallback()");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            globalAlert.alertError(e, "There's Something Wrong");
        }

    }

    /**
     * Drops the stored reset-password callback so it no longer holds the anonymous TaskFinish and,
     * through it, this object.
     */
    private void clearValue() {
        taskFinish = null;
        System.gc();
    }

    /**
     * Activates an account with the mobile number and code, following the same
     * TimerToLogIn-then-request pattern as verifyCard. The reply goes to verifyAccountCallback.
     */
    @JavascriptInterface
    public void verifyAccount(final String mobile, final String code) {

        if (Util.isInternetOn(context)) {
            dialogSnippet.setProgressDialog(context);
            dialogSnippet.showProgressDialog();
            TimerToLogIn timer = new TimerToLogIn(context);
            timer.setJosephListerner(new TimerToLogIn.onJosephListerner() {
                @Override
                public void onSucces() {
                    TaskFinish taskFinish = new TaskFinish() {
                        @Override
                        public void OnTaskFihishedEvent(Object result) {
                            dialogSnippet.dismissProgressDialog();
                            verifyAccountCallback(result);
                        }

                        @Override
                        public void OnTasKError(Exception result) {
                            globalAlert.alertError(result, "There's Something Wrong");
                            dialogSnippet.dismissProgressDialog();
                        }

                        @Override
                        public void OnTaskCancel() {
                            dialogSnippet.dismissProgressDialog();
                        }
                    };
                    try {
                        DefaultWebservice.getInstance().verifyAccount(taskFinish, mobile, code);
                    } catch (Exception e) {
                        e.printStackTrace();
                        globalAlert.alertError(e, "There's Something Wrong");
                    }
                }

                @Override
                public void onFailed() {
                    globalAlert.alertError(new ConnectException(), "There's Something Wrong");
                    dialogSnippet.dismissProgressDialog();
                }
            });

            timer.start();
        } else {
            globalAlert.alertError(new ConnectException(), "There's Something Wrong");
        }
    }

    /**
     * Parses the reply from its string form with literal keys rather than JsonKey constants.
     * Success requires the response to equal "Success" exactly, so "success" in lower case takes
     * the error path and shows the top-level description.
     */
    private void verifyAccountCallback(Object result) {
        try {
            JSONObject data = new JSONArray(result.toString()).getJSONObject(0);
            if (data.getString("response").equals("Success")) {
                msgBox(data.getJSONArray("data").getJSONObject(0).getString("description"), "Account Activated");
                webView.loadUrl("javascript:verifyAccountCallback()");
            } else {
                globalAlert.showPopUpError(data.getString("description"), "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            globalAlert.alertError(e, "There's Something Wrong");
        }
    }

    /**
     * Resends the verification code. Unlike resendActivation, a successful reply only closes the
     * dialog: nothing is shown and no page callback is made.
     */
    @JavascriptInterface
    public void resendCode(final String mobile) {
        if (Util.isInternetOn(context)) {
            dialogSnippet.setProgressDialog(context);
            dialogSnippet.showProgressDialog();
            TimerToLogIn timer = new TimerToLogIn(context);
            timer.setJosephListerner(new TimerToLogIn.onJosephListerner() {
                @Override
                public void onSucces() {
                    TaskFinish taskFinish = new TaskFinish() {
                        @Override
                        public void OnTaskFihishedEvent(Object result) {
                            dialogSnippet.dismissProgressDialog();

                        }

                        @Override
                        public void OnTasKError(Exception result) {
                            globalAlert.alertError(result, "There's Something Wrong");
                            dialogSnippet.dismissProgressDialog();
                        }

                        @Override
                        public void OnTaskCancel() {
                            dialogSnippet.dismissProgressDialog();
                        }
                    };
                    try {
                        DefaultWebservice.getInstance().resendCode(taskFinish, mobile);
                    } catch (Exception e) {
                        e.printStackTrace();
                        globalAlert.alertError(e, "There's Something Wrong");
                    }
                }

                @Override
                public void onFailed() {
                    globalAlert.alertError(new ConnectException(), "There's Something Wrong");
                    dialogSnippet.dismissProgressDialog();
                }
            });

            timer.start();
        } else {
            globalAlert.alertError(new ConnectException(), "There's Something Wrong");
        }

    }

    /**
     * Same as scanCard but uses SCAN_NEW_CARD_RESULT, so the activity result can tell a new card
     * scan from a normal one.
     */
    @JavascriptInterface
    public void scanNewCard() {
        if (userRequestPermission.isPermissionWasGrandted(Manifest.permission.CAMERA)) {
            callCamera(Constant.SCAN_NEW_CARD_RESULT);
        } else {
            userRequestPermission.requestPermission(UserRequestPermission.CAMERA);
        }
    }

    /**
     * Sends the renewal parameters with its own dialog, shown before the connectivity check. On
     * success the DESCRIPTION message is shown only when the first DATA entry has one, while
     * renewAccountCallback() is called in every success case.
     */
    @JavascriptInterface
    public void renewAccount(String params) {
        final DialogSnippet dialogSnippet = new DialogSnippet();
        dialogSnippet.setProgressDialog(context);
        dialogSnippet.showProgressDialog();

        if (Util.checkIntenetConnection(context)) {
            TaskFinish taskFinish = new TaskFinish() {
                @Override
                public void OnTaskFihishedEvent(Object result) {
                    dialogSnippet.dismissProgressDialog();
                    try {
                        JSONArray jsonArray = JSONArrayWebService.objectToJsonArray(result);
                        System.out.println("renewal " + jsonArray);

                        if (globalAlert.checkIfResponseIsError(jsonArray)) {
                            globalAlert.showPopUpError(true, "", JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION));
                        } else {
                            JSONObject renewalResult = JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getJSONArray(JsonKey.DATA).getJSONObject(0);
                            if (renewalResult.has(JsonKey.DESCRIPTION)) {
                                msgBox(renewalResult.getString(JsonKey.DESCRIPTION), "Account Renewed");
                            }
                            webView.loadUrl("javascript:renewAccountCallback()");
                        }
                    } catch (JSONException e) {
                        globalAlert.alertError(e, "");
                    }
                }

                @Override
                public void OnTasKError(Exception result) {
                    dialogSnippet.dismissProgressDialog();
                    globalAlert.alertError(result, "");
                }

                @Override
                public void OnTaskCancel() {
                    dialogSnippet.dismissProgressDialog();
                }
            };
            try {
                DefaultWebservice defaultWebservice = new DefaultWebservice();
                defaultWebservice.renewAccount(taskFinish, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dialogSnippet.dismissProgressDialog();
            globalAlert.alertError(new ConnectException(), "Registration Failed:");
        }
    }
}
