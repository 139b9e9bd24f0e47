package com.jallevo.educatednumbers;

import android.content.Context;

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

    public static void registerToken(Context context, String token, String url, boolean userData) {
        throw new UnsupportedOperationException("Shared numbers screen: the numbers other users chose, from the stats server");
    }
}
