/*
 * Shows error alerts and inspects server JSON arrays for error markers. The showPopUpError
 * overloads and alertError each build an AlertDialog with a single button that only closes it.
 * They take the title and text from an options array, a response's first object or plain strings.
 * The static helpers check the first object of a response for an error key or an error response
 * value, and validJsonArray shows an alert when a result cannot be read as a JSON array.
 */
package com.bridania.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.bridania.constant.JsonKey;
import com.bridania.midasapp.R;
import com.bridania.webservicetask.JSONArrayWebService;

import java.io.IOException;
import java.net.ConnectException;

import org.json.JSONArray;
import org.json.JSONException;

public class GlobalAlert {

    private Context context;

    private static GlobalAlert instance;

    /**
     * Returns the stored instance when one is set, otherwise a new GlobalAlert bound to the given
     * context.
     */
    public static GlobalAlert getGlobalAlert(Context context) {
        if (instance == null) {
            return new GlobalAlert(context);
        } else {
            return instance;
        }
    }

    public GlobalAlert(Context context) {
        this.context = context;
    }

    public void showPopUpError(JSONArray response, Object[] array)
            throws JSONException {

        // array[0] is a Boolean show flag and array[1] the message, and a false flag shows
        // nothing. The title is the ERROR string of the response's first object, and a missing
        // object or key throws JSONException.
        if ((boolean) array[0]) {


            new AlertDialog.Builder(context)

                    .setTitle(response.getJSONObject(0).getString(JsonKey.ERROR))

                    .setMessage((String) array[1])

                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            }).show();
        }
    }

    public void showPopUpError(Object... array) {

        // Expects array[0] to be a Boolean show flag, array[1] the title and array[2] the message;
        // fewer elements throw ArrayIndexOutOfBoundsException.
        if ((boolean) array[0]) {

            new AlertDialog.Builder(context)


                    .setTitle((String) array[1])

                    .setMessage((String) array[2])
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            }).setIcon(R.drawable.error).show();
        }
    }

    public void showPopUpError(JSONArray response, String message) throws JSONException {
        // Unlike the options-array overload, here the caller's message is the title and the
        // response's ERROR string is the body.
        new AlertDialog.Builder(context)

                .setTitle(message)

                .setMessage(response.getJSONObject(0).getString(JsonKey.ERROR))
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).show();
    }

    public void showPopUpError(String response, String message) {

        new AlertDialog.Builder(context)

                .setTitle(message)

                .setMessage(response)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).show();
    }

    public static boolean hasKeyError(JSONArray jsonArray) {
        // Returns false when the array is empty or its first entry is not an object, since
        // getJSONObject then throws and the exception is ignored.
        boolean hasKeyError = false;
        try {
            if (jsonArray.getJSONObject(0).has(JsonKey.ERROR)) {
                hasKeyError = true;
            } else {
                hasKeyError = false;
            }
        } catch (JSONException e) {
        }

        return hasKeyError;
    }

    public static boolean checkIfResponseIsError(JSONArray jsonArray) {

        boolean hasKeyError = false;
        try {
            // matches is a whole-string regular expression test against JsonKey.ERROR, applied to
            // the lowercased RESPONSE value; a missing RESPONSE key yields false.
            if (jsonArray.getJSONObject(0).getString(JsonKey.RESPONSE)
                    .toLowerCase().matches(JsonKey.ERROR)) {
                hasKeyError = true;
            } else {
                hasKeyError = false;
            }
        } catch (JSONException e) {

        }

        return hasKeyError;

    }

    public boolean validJsonArray(Object result, Object[] taskDetails)
            throws JSONException {
        boolean valid = false;
        // instanceof is false when objectToJsonArray returns null or a non-array, which sends
        // control to the alert branch.
        if (JSONArrayWebService.objectToJsonArray(result) instanceof JSONArray) {
            valid = true;
        } else {
            // taskDetails[0] decides whether to alert and taskDetails[1] is the title; the method
            // returns false either way.
            if ((boolean) taskDetails[0]) {

                new AlertDialog.Builder(context)

                        .setTitle((String) taskDetails[1])

                        .setMessage("There's an error with the server response")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).show();
            }
        }
        return valid;
    }

    public void alertError(Exception e, String errorMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // ConnectException is a subclass of IOException, so it takes this branch.
        if (e instanceof IOException) {

            builder.setTitle(errorMessage)
                    .setMessage(
                            "Oh No! :( We couldn’t connect to our server. Please check your internet connection and try again in a moment.")
                    .setIcon(R.drawable.error);

        } else if (e instanceof JSONException) {

            builder.setTitle(errorMessage)
                    .setMessage("There's an error with the server response")
                    .setIcon(R.drawable.error);


        } else if (e instanceof ConnectException) {
            builder.setTitle(errorMessage)
                    .setMessage(
                            "Oh No! :( We couldn’t connect to our server. Please check your internet connection and try again in a moment.")
                    .setIcon(R.drawable.error);

        }

        // Any other exception type reaches here with no title or message set, giving a dialog with
        // only the Ok button.
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.show();

    }
}
