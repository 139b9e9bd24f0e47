/*
 * Posts the app's notifications and registers its push token with the stats server. Both public
 * show methods go through show, which checks the flag that setEnabled writes to the shared
 * preferences, makes sure the channel exists and posts a notification whose tap opens the given
 * activity with the JSON payload as an extra. registerToken sends the token over the network and
 * keeps the server's answer in the same preferences.
 */
package com.jallevo.educatednumbers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

/**
 * The app's notifications: new draws and messages pushed to it, and the push token.
 */
public class NotificationHelper {

    /** While false (during the init) no notification is shown. */
    public static void setEnabled(Context context, boolean enabled) {
        // apply writes in the background, so a notification shown right after may still read the
        // old value.
        Utils.getPreferences(context).edit().putBoolean("notificationsEnabled", enabled).apply();
    }

    public static void showDrawNotification(Context context, Class<?> activity, String extraKey, String json,
                                            String text, String title, int icon, long timeStamp) {
        // This method takes text before title and show takes title before text; the call swaps
        // them back.
        show(context, activity, extraKey, json, title, text, icon, timeStamp);
    }

    public static void showMessageNotification(Context context, Class<?> activity, String extraKey, String json,
                                               String title, String body, String url, int icon) {
        // A non-empty url goes on its own line under the body; an empty url leaves the body as it
        // is.
        show(context, activity, extraKey, json, title, url.isEmpty() ? body : body + "\n" + url, icon, System.currentTimeMillis());
    }

    /** Posts the notification (one per payload) whose tap opens the activity with the payload under extraKey. */
    private static void show(Context context, Class<?> activity, String extraKey, String json, String title, String text,
                             int icon, long when) {
        // The default is true, so notifications show until setEnabled(false) has been called.
        if (!Utils.getPreferences(context).getBoolean("notificationsEnabled", true))
            return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8 and later need the channel to exist before notify; creating it with the same
        // id on each call saves a separate setup step.
        manager.createNotificationChannel(new NotificationChannel("draws", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        Intent intent = new Intent(context, activity).putExtra(extraKey, json).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The payload's hash is both the request code and the notification id, so the same payload
        // posted twice replaces its earlier notification. FLAG_UPDATE_CURRENT makes a tap deliver
        // the latest extras.
        PendingIntent tap = PendingIntent.getActivity(context, json.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(json.hashCode(), new Notification.Builder(context, "draws").setSmallIcon(icon).setContentTitle(title)
                .setContentText(text).setStyle(new Notification.BigTextStyle().bigText(text)).setWhen(when)
                .setContentIntent(tap).setAutoCancel(true).build());
    }

    /** Posts the push token to the stats server and keeps the registration id it answers (call it off the main thread). */
    public static void registerToken(Context context, String token, String url, boolean userData) {
        // Token and package name are URL-encoded, so characters such as '&' or '=' in them can't
        // split the form fields.
        JSONObject answer = WebClient.postForJson(context, url + "/register.php",
                "token=" + Uri.encode(token) + "&app=" + Uri.encode(context.getPackageName()));
        // With no answer the earlier id stays. optString gives an empty string when regID is
        // missing, and that empty string is saved.
        if (answer != null)
            Utils.getPreferences(context).edit().putString("registrationId", answer.optString("regID")).apply();
    }
}
