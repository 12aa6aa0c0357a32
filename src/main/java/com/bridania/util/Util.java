/*
 * Static helpers for app files, whole-stream reads, network state, the device id and blank-string
 * checks. Text going to and from files is always UTF-8.
 */
package com.bridania.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {

    /**
     * The app's private folder named project, then sub, e.g. app_Midas/json. It is not created here.
     */
    public static File getDataApplicationFolder(Context context, String project, String sub) {
        // Context.getDir creates the project folder when missing.
        return new File(context.getDir(project, Context.MODE_PRIVATE), sub);
    }

    public static void writeFile(String path, String content) {
        try {
            // Replaces any existing file at path; an IOException is only printed, so the caller
            // cannot tell the write failed.
            OutputStream output = new FileOutputStream(path);
            output.write(content.getBytes("UTF-8"));
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getStringFromFile(String path) throws IOException {
        // getBytes closes the file stream, so nothing is left open.
        return new String(getBytes(new FileInputStream(path)), "UTF-8");
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Each read gives at most 8192 bytes, so a 20000-byte stream needs at least three reads;
        // read returns -1 only at the end.
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } finally {
            // In finally, so the stream is closed even when a read throws.
            inputStream.close();
        }
        return output.toByteArray();
    }

    /**
     * True when the active network is connected.
     */
    public static boolean checkIntenetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, which gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isInternetOn(Context context) {
        // Same as checkIntenetConnection.
        return checkIntenetConnection(context);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isBlank(String value) {
        // Whitespace-only text counts as blank.
        return value == null || value.trim().isEmpty();
    }

    /**
     * The text with its first letter in upper case.
     */
    public static String capatalizeString(String value) {
        // "ann" gives "Ann". Null and "  " come back unchanged, and so does " ann", because its
        // first character is a space.
        return isBlank(value) ? value : Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }
}
