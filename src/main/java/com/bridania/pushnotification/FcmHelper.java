package com.bridania.pushnotification;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * Starts another thread to fetch the FCM ID from Google.
 * To start it, call the getFcmID() method
 */

public class FcmHelper {

    private Context context;
    private Callback callback;

    public FcmHelper(Context c) {
        this.context = c;
    }

    public void setCallback(Callback cb) {
        this.callback = cb;
    }

    public interface Callback {
        void onSucces(String fcmID);
        void onError();
    }

    /**
     * This method must be called in order to get the FCM ID
     */
    public void getFcmID() {
        final Message message = new Message();
        final Bundle bundle = new Bundle();
        // The Handler binds to the calling thread's Looper, so getFcmID must run on a thread that
        // has one, and both callbacks run on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                final Bundle b = message.getData();
                // The worker sets "fcmID" only when getRegistrationId returns normally, even if
                // the token is null. After an IOException only "error" is set, so onError fires.
                if (b.containsKey("fcmID")) {
                    callback.onSucces(b.getString("fcmID"));
                } else {
                    callback.onError();
                }
            }
        };
        Thread eventThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Runs on the worker thread so the token lookup does not block the caller.
                    String fcmID = getRegistrationId(context);
                    bundle.putString("fcmID", fcmID);
                } catch (IOException e) {
                    e.printStackTrace();
                    bundle.putString("error", "error");
                }
                message.setData(bundle);
                handler.sendMessage(message);
            }
        };
        eventThread.start();
    }

    // gets a registered ID, returns null if does not exist at the moment
    public static String getRegistrationId(Context context) throws IOException {
        Log.v("FAMILYMART", "token: " + FirebaseInstanceId.getInstance().getToken());

        return FirebaseInstanceId.getInstance().getToken();
    }
}
