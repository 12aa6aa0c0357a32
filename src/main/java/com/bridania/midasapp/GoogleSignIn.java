package com.bridania.midasapp;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Google sign-in: holds the API client that the sign-in intent is asked for, and the callback that
 * the activity hands the signed-in account to.
 */
public class GoogleSignIn {

    private static GoogleSignIn instance;

    private GoogleApiClient mGoogleApiClient;

    private Callback callback;

    public interface Callback {
        void getAccountResult(GoogleSignInAccount result);
    }

    private GoogleSignIn(FragmentActivity activity) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The activity must implement OnConnectionFailedListener, as Main does
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, (GoogleApiClient.OnConnectionFailedListener) activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .build();
    }

    public static GoogleSignIn getInstance(FragmentActivity activity) {
        if (instance == null) {
            instance = new GoogleSignIn(activity);
        }
        return instance;
    }

    public GoogleApiClient getmGoogleApiClient() {
        return mGoogleApiClient;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
