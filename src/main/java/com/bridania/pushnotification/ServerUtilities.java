package com.bridania.pushnotification;

import android.util.Log;

import com.bridania.constant.Constant;
import com.bridania.constant.FunctionAndParameter;
import com.bridania.util.CryptLib;
import com.bridania.webservicetask.JSONArrayWebService;
import com.bridania.webservicetask.TaskFinish;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

/**
 * Helper class used to communicate with the server.
 */
public class ServerUtilities {

    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();
    static final String TAG = Constant.APP_NAME;
    private boolean isSuccessRegistrating = false;

    /**
     * Register this account/device pair within the server.
     */
    public static void get(String fcmID, String deviceID) throws IOException {

        System.out.println(deviceID);
        HashMap<String, String> get = new HashMap<String, String>();
        HashMap<String, String> post = new HashMap<String, String>();


        // If any step below throws, it is only logged and the request still goes out with whatever
        // entries were already added.
        try {

            Log.v("GONGCHAPUSH", "Device ID: " + fcmID);


            CryptLib import_crypt = new CryptLib();

            // A new key and IV are made on every call. Both are sent unencrypted in the post map
            // as OAUTH and TOKEN, next to the values they encrypt.
            String oaut = CryptLib.SHA256(CryptLib.generateRandomIV(16), 32); //random oauth token
            String iv = CryptLib.generateRandomIV(16);

            // Every field is encrypted with the same key and IV, and only element [0] of each
            // encrypt result is sent.
            get.put(FunctionAndParameter.CATEGORY, import_crypt.encrypt(FunctionAndParameter.CORE,
                    oaut, iv)[0]);
            get.put(FunctionAndParameter.FUNCTION, import_crypt.encrypt(FunctionAndParameter.TOKENIZER,
                    oaut, iv)[0]);

            post.put(FunctionAndParameter.DEVICE_ID, import_crypt.encrypt(deviceID, oaut, iv)[0]);
            post.put(FunctionAndParameter.PLATFORM, import_crypt.encrypt("android", oaut, iv)[0]);
            post.put(FunctionAndParameter.PUSHID, import_crypt.encrypt(fcmID, oaut, iv)[0]);
            post.put(FunctionAndParameter.OAUTH, oaut);
            post.put(FunctionAndParameter.TOKEN, iv);

        } catch (Exception e) {

            e.printStackTrace();

            Log.v("GONGCHAPUSH", "error: " + e);
        }

        // Argument order for JSONArrayWebService is URL, mode, query map, then body map.
        Object[] arrayOfObject = {FunctionAndParameter.API_URL, "BOTH", get, post};

        JSONArrayWebService location_task = new JSONArrayWebService();
        location_task.execute(arrayOfObject);
        // Results and errors are only logged, so callers never learn whether registration worked.
        location_task.setOnTaskFinish(new TaskFinish() {

            @Override
            public void OnTaskFihishedEvent(Object result) {

                Log.v("GONGCHAPUSH", "result: " + result);

            }

            @Override
            public void OnTaskCancel() {

            }

            @Override
            public void OnTasKError(Exception result) {
                Log.v("GONGCHAPUSH", "result: " + result);
            }
        });
    }
}
