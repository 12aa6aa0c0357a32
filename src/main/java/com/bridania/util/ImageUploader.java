package com.bridania.util;

import android.content.Context;
import android.util.Base64;

import com.bridania.constant.FunctionAndParameter;
import com.bridania.constant.JsonKey;
import com.bridania.webservicetask.JSONArrayWebService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Uploads a member's profile picture. Parameter: {file, memberID}, the JPEG file and the member
 * it belongs to. A success reply goes to OnTaskFihishedEvent; a failure, or a reply whose response
 * is "Error", to OnTasKError; a cancel to OnTaskCancel.
 */
public class ImageUploader extends JSONArrayWebService {

    private static final String UPLOAD_IMAGE = "upload_image";

    public ImageUploader(Context context) {
        // The context is not needed for the upload itself
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            Object[] upload = (Object[]) params[0];
            String image = Base64.encodeToString(Util.getBytes(new FileInputStream((File) upload[0])), Base64.NO_WRAP);

            CryptLib crypt = new CryptLib();
            String key = CryptLib.SHA256(CryptLib.generateRandomIV(16), 32);
            String iv = CryptLib.generateRandomIV(16);

            HashMap<String, String> get = new HashMap<>();
            HashMap<String, String> post = new HashMap<>();
            get.put(FunctionAndParameter.CATEGORY, crypt.encrypt(FunctionAndParameter.CORE, key, iv)[0]);
            get.put(FunctionAndParameter.FUNCTION, crypt.encrypt(UPLOAD_IMAGE, key, iv)[0]);
            post.put(FunctionAndParameter.MEMBER_ID, crypt.encrypt((String) upload[1], key, iv)[0]);
            post.put("image", crypt.encrypt(image, key, iv)[0]);
            post.put(FunctionAndParameter.OAUTH, key);
            post.put(FunctionAndParameter.TOKEN, iv);

            return super.doInBackground(FunctionAndParameter.API_URL, "BOTH", get, post);
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (!(result instanceof Exception)) {
            try {
                JSONArray reply = JSONArrayWebService.objectToJsonArray(result);
                if (GlobalAlert.checkIfResponseIsError(reply)) {
                    result = new IOException(reply.getJSONObject(0).optString(JsonKey.DESCRIPTION));
                }
            } catch (JSONException e) {
                // The reply is no JSON array
                result = e;
            }
        }
        super.onPostExecute(result);
    }
}
