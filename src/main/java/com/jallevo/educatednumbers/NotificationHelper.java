package com.jallevo.educatednumbers;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

/**
 * The app's notifications: new draws and messages pushed to it, and the push token.
 */
public class NotificationHelper {

    /** While false (during the init) no notification is shown. */
    public static void setEnabled(Context context, boolean enabled) {
        Utils.getPreferences(context).edit().putBoolean("notificationsEnabled", enabled).apply();
    }

    public static void showDrawNotification(Context context, Class<?> activity, String extraKey, String json,
                                            String text, String title, int icon, long timeStamp) {
        throw new UnsupportedOperationException("Push messages: a new draw, a message, the token");
    }

    public static void showMessageNotification(Context context, Class<?> activity, String extraKey, String json,
                                               String title, String body, String url, int icon) {
        throw new UnsupportedOperationException("Push messages: a new draw, a message, the token");
    }

    /** Posts the push token to the stats server and keeps the registration id it answers (call it off the main thread). */
    public static void registerToken(Context context, String token, String url, boolean userData) {
        JSONObject answer = WebClient.postForJson(context, url + "/register.php",
                "token=" + Uri.encode(token) + "&app=" + Uri.encode(context.getPackageName()));
        if (answer != null)
            Utils.getPreferences(context).edit().putString("registrationId", answer.optString("regID")).apply();
    }
}
