/*
 * Every request goes through request. First resolve rewrites the URL from the serverUrl
 * preference. Then an HttpURLConnection sends a GET, or a form POST when a body is given, and the
 * body of a 200 answer is parsed as one JSON object. Every failure comes back as null, whether it
 * is another status code, an I/O error, a timeout or unparsable JSON, so callers only need to
 * check for null.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Every network call of the app. The "serverUrl" preference, when set, replaces the scheme and
 * host of each URL, so that the app can be pointed at another server.
 */
public class WebClient {

    static String resolve(Context context, String url) {
        String server = Utils.getPreferences(context).getString("serverUrl", null);
        // A preference that is unset or empty leaves the URL exactly as passed.
        if (server == null || server.isEmpty())
            return url;
        Uri original = Uri.parse(url);
        Uri target = Uri.parse(server);
        // Only the scheme and the encoded authority (host, port and any user info) come from the
        // preference; the path, query and fragment of the original URL are kept.
        return original.buildUpon().scheme(target.getScheme()).encodedAuthority(target.getEncodedAuthority()).build().toString();
    }

    /** A GET answered with a JSON object, or null when the server can't be reached or answers wrong. */
    public static JSONObject getJson(Context context, String url) {
        return request(context, url, null);
    }

    /** A form POST answered with a JSON object, or null as for getJson. */
    public static JSONObject postForJson(Context context, String url, String form) {
        return request(context, url, form);
    }

    private static JSONObject request(Context context, String url, String form) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(resolve(context, url)).openConnection();
            // A timeout throws an IOException (SocketTimeoutException), which ends in the catch
            // below and gives null, so a dead server holds the calling thread for at most about 5
            // plus 10 seconds.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            // Setting doOutput makes HttpURLConnection send a POST; the form is written as is in
            // UTF-8, so it must already be URL-encoded.
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request if it has not gone yet; any code other than 200,
            // including other 2xx codes, gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            // readText closes the input stream after reading it.
            return new JSONObject(Utils.readText(connection.getInputStream()));
        } catch (IOException | JSONException e) {
            // The log tag holds the URL as passed, before resolve, so the logs show the app's own
            // address even when the server was replaced.
            Utils.log("WebClient " + url, e.toString());
            return null;
        } finally {
            // The connection is released on every path, including the early null return for a bad
            // status code.
            if (connection != null)
                connection.disconnect();
        }
    }
}
