/*
 * Builds form-encoded text from maps and sends one blocking request: the get map in the query
 * string, the post map as the body. The reply body comes back as a UTF-8 string.
 * JSONArrayWebService calls this on its background thread; it must not run on the UI thread.
 */
package com.bridania.webservicetask;

import com.bridania.util.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WebseriveTaskUtil {

    /**
     * URL-encoded "key=value&key=value" text of the map.
     */
    public static String appendParam(HashMap<String, String> params) throws IOException {
        StringBuilder builder = new StringBuilder();
        // HashMap order is unspecified, so parameter order can change from one call to the next;
        // the server must not rely on it.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // URLEncoder uses form encoding: "a b&c" becomes "a+b%26c". A null key or value throws
            // NullPointerException.
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return builder.toString();
    }

    /**
     * Sends the request on the calling thread and returns the reply body. With "BOTH", the only
     * method used, the get map goes in the query string and the post map as a form body.
     */
    public static String httpRequest(String url, String method, HashMap<String, String> get,
                                     HashMap<String, String> post) throws IOException {
        String query = appendParam(get);
        // An empty get map gives the bare url without a trailing '?'.
        HttpURLConnection connection = (HttpURLConnection) new URL(query.isEmpty() ? url : url + "?" + query).openConnection();
        // A timeout raises SocketTimeoutException, an IOException, which the caller gets like any
        // other failure.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try {
            OutputStream output = connection.getOutputStream();
            output.write(appendParam(post).getBytes("UTF-8"));
            output.close();
            // Any status but 200, 204 included, becomes an IOException, and the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            return new String(Util.getBytes(connection.getInputStream()), "UTF-8");
        } finally {
            // Runs after success and failure alike, so the connection is always released.
            connection.disconnect();
        }
    }
}
