package com.bridania.webservicetask;

import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Runs one request off the UI thread. Parameters: url, "BOTH", get map, post map. The reply text
 * goes to OnTaskFihishedEvent, a failure to OnTasKError, a cancel to OnTaskCancel.
 */
public class JSONArrayWebService extends AsyncTask<Object, Void, Object> {

    private TaskFinish taskFinish;

    public void setOnTaskFinish(TaskFinish taskFinish) {
        this.taskFinish = taskFinish;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object doInBackground(Object... params) {
        try {
            return WebseriveTaskUtil.httpRequest((String) params[0], (String) params[1],
                    (HashMap<String, String>) params[2], (HashMap<String, String>) params[3]);
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Exception) {
            taskFinish.OnTasKError((Exception) result);
        } else {
            taskFinish.OnTaskFihishedEvent(result);
        }
    }

    @Override
    protected void onCancelled() {
        taskFinish.OnTaskCancel();
    }

    /**
     * The reply as a JSON array; JSONException when it is no JSON array.
     */
    public static JSONArray objectToJsonArray(Object result) throws JSONException {
        return new JSONArray(String.valueOf(result));
    }
}
