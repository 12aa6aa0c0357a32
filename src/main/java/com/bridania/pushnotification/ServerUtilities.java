/*
 * Sends the device's push token and device ID to the app server in a single request. The static
 * get method encrypts each value with a fresh random key and IV through CryptLib. It puts the
 * category and function in one map, and the device fields plus the key and IV in another. It then
 * hands both maps to a JSONArrayWebService task whose listener only logs the outcome.
 */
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


        try {

            Log.v("GONGCHAPUSH", "Device ID: " + fcmID);


            CryptLib crypt = new CryptLib();

            // A new key and IV are made on every call, and both are also placed in the post map,
            // so each request carries the pair its fields were encrypted with.
            String key = CryptLib.SHA256(CryptLib.generateRandomIV(16), 32); //random oauth token
            String iv = CryptLib.generateRandomIV(16);

            // encrypt returns an array, and only element 0 is kept for every field.
            get.put(FunctionAndParameter.CATEGORY, crypt.encrypt(FunctionAndParameter.CORE,
                    key, iv)[0]);
            get.put(FunctionAndParameter.FUNCTION, crypt.encrypt(FunctionAndParameter.TOKENIZER,
                    key, iv)[0]);

            post.put(FunctionAndParameter.DEVICE_ID, crypt.encrypt(deviceID, key, iv)[0]);
            post.put(FunctionAndParameter.PLATFORM, crypt.encrypt("android", key, iv)[0]);
            post.put(FunctionAndParameter.PUSHID, crypt.encrypt(fcmID, key, iv)[0]);
            post.put(FunctionAndParameter.OAUTH, key);
            post.put(FunctionAndParameter.TOKEN, iv);

        } catch (Exception e) {

            e.printStackTrace();

            Log.v("GONGCHAPUSH", "error: " + e);
        }

        // This runs even if encryption threw, in which case the maps hold only the entries added
        // before the failure.
        Object[] params = {FunctionAndParameter.API_URL, "BOTH", get, post};

        JSONArrayWebService arrayWebService = new JSONArrayWebService();
        arrayWebService.execute(params);
        arrayWebService.setOnTaskFinish(new TaskFinish() {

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
