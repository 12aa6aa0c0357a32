package com.bridania.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.bridania.constant.FunctionAndParameter;
import com.bridania.constant.JsonKey;
import com.bridania.webservicetask.JSONArrayWebService;
import com.bridania.webservicetask.TaskFinish;
import com.bridania.webservicetask.WebseriveTaskUtil;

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
public class ImageUploader extends AsyncTask<Object[], Void, Object> {

    private static final String UPLOAD_IMAGE = "upload_image";

    private TaskFinish taskFinish;

    public ImageUploader(Context context) {
        // The context is not needed for the upload itself
    }

    public void setOnTaskFinish(TaskFinish taskFinish) {
        this.taskFinish = taskFinish;
    }

    @Override
    protected Object doInBackground(Object[]... params) {
        try {
            File file = (File) params[0][0];
            String memberID = (String) params[0][1];
            String image = Base64.encodeToString(Util.getBytes(new FileInputStream(file)), Base64.NO_WRAP);

            CryptLib crypt = new CryptLib();
            String key = CryptLib.SHA256(CryptLib.generateRandomIV(16), 32);
            String iv = CryptLib.generateRandomIV(16);

            HashMap<String, String> get = new HashMap<>();
            HashMap<String, String> post = new HashMap<>();
            get.put(FunctionAndParameter.CATEGORY, crypt.encrypt(FunctionAndParameter.CORE, key, iv)[0]);
            get.put(FunctionAndParameter.FUNCTION, crypt.encrypt(UPLOAD_IMAGE, key, iv)[0]);
            post.put(FunctionAndParameter.MEMBER_ID, crypt.encrypt(memberID, key, iv)[0]);
            post.put("image", crypt.encrypt(image, key, iv)[0]);
            post.put(FunctionAndParameter.OAUTH, key);
            post.put(FunctionAndParameter.TOKEN, iv);

            return WebseriveTaskUtil.httpRequest(FunctionAndParameter.API_URL, "BOTH", get, post);
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Exception) {
            taskFinish.OnTasKError((Exception) result);
            return;
        }
        try {
            JSONArray reply = JSONArrayWebService.objectToJsonArray(result);
            if (GlobalAlert.checkIfResponseIsError(reply)) {
                taskFinish.OnTasKError(new IOException(reply.getJSONObject(0).optString(JsonKey.DESCRIPTION)));
            } else {
                taskFinish.OnTaskFihishedEvent(result);
            }
        } catch (JSONException e) {
            // The reply is no JSON array
            taskFinish.OnTasKError(e);
        }
    }

    @Override
    protected void onCancelled() {
        taskFinish.OnTaskCancel();
    }
}
