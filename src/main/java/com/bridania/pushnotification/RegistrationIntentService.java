/*
 * IntentService runs each queued intent in turn on its worker thread: the token from FcmHelper and
 * the ANDROID_ID go to ServerUtilities. SENT_TOKEN_TO_SERVER is kept in the default shared
 * preferences, not in AppPreference's file.
 */
package com.bridania.pushnotification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.bridania.util.Util;

import java.io.IOException;

/**
 * Sends this install's FCM token to the server, records whether it was sent, and tells Main with
 * the local broadcast REGISTRATION_COMPLETE.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            String token = FcmHelper.getRegistrationId(this);
            ServerUtilities.get(token, Util.getDeviceId(this));
            // Set true only when ServerUtilities.get returned without an IOException.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (IOException e) {
            e.printStackTrace();
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        // Sent whatever the outcome, so a listener reads SENT_TOKEN_TO_SERVER to tell success from
        // failure.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
    }
}
