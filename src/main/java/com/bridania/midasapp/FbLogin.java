/*
 * A single lazily created instance registers itself once with the Facebook LoginManager through
 * its own CallbackManager, so the activity must pass its activity results to getCallbackManager()
 * for onSuccess, onCancel or onError to run at all. A login then triggers an asynchronous Graph
 * "me" request whose reply is saved through AppPreference and passed on. setCallback must be
 * called before any login outcome arrives, and AppPreference.SetPref before the profile comes
 * back.
 */
package com.bridania.midasapp;

import android.os.Bundle;

import com.bridania.util.AppPreference;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

/**
 * Facebook login: the LoginManager's outcome comes back through the CallbackManager, which the
 * activity feeds its results. On a login the Graph "me" profile is stored as "fbobject" and handed
 * to the callback.
 */
public class FbLogin implements FacebookCallback<LoginResult> {

    private static FbLogin instance;

    private CallbackManager callbackManager;

    private CallBack callBack;

    public interface CallBack {
        void onComplete(JSONObject object, GraphResponse response);

        void onError();

        void onCancel();
    }

    private FbLogin() {
        callbackManager = CallbackManager.Factory.create();
        // Runs only in the constructor, so the registration happens once per process however often
        // getInstance is called.
        LoginManager.getInstance().registerCallback(callbackManager, this);
    }

    public static FbLogin getInstance() {
        if (instance == null) {
            instance = new FbLogin();
        }
        return instance;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void setCallback(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // fbLoginWithEmailIsVerified reads the profile back from here
                AppPreference.putString("fbobject", object.toString());
                // Reads the field when the Graph reply arrives, so the callback set at that moment
                // is the one notified, not the one set when the login began.
                callBack.onComplete(object, response);
            }
        });
        // The fields that DefaultWebservice.login sends
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,email,first_name,middle_name,last_name,gender,picture");
        request.setParameters(parameters);
        // Returns at once; onSuccess ends before the profile exists, and the profile reaches
        // onCompleted later.
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        callBack.onCancel();
    }

    @Override
    public void onError(FacebookException error) {
        callBack.onError();
    }
}
