/*
 * Receives Firebase Cloud Messaging data messages and turns them into stored draws or
 * notifications. onMessageReceived passes the jsonMessage value to showNotification, which parses
 * it and takes one of two paths. A draw message, when the stats preference is on, is written to
 * the database with up to five attempts and may produce a draw notification. A plain message
 * produces a notification only when it has a title. onNewToken hands each refreshed token to
 * NotificationHelper for registration.
 */
package com.jallevo.thunderballin;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jallevo.educatednumbers.DateFormatter;
import com.jallevo.educatednumbers.NotificationHelper;
import com.jallevo.educatednumbers.Utils;
import com.google.firebase.messaging.RemoteMessage;

import java.text.MessageFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static void showNotification(Context context, String extraKey, String jsonMessage) {
        // Taken once, before any retries, so the draw notification carries the time the message
        // arrived.
        long timeStamp = System.currentTimeMillis();
        JSONObject json = null;
        try {
            // When parsing fails the error is logged, json stays null and nothing is shown.
            json = new JSONObject(jsonMessage);
        }
        catch (JSONException jsonException) {
            Utils.log("MyFcmListenerService JSONException", jsonException.toString());
        }
        if (json != null) {
            boolean isDraw = json.optBoolean("isDraw");
            boolean isMessage = json.optBoolean("isMessage");
            // The preference defaults to true. A draw message with the preference off falls
            // through to the isMessage check.
            if (Utils.getPreferences(context).getBoolean("usrChooseStats", true) &&
                    (isDraw)) {
                //Draw message
                boolean success = false;
                int attempts = 0;
                // At most 5 tries; only an SQLiteException leads to another attempt.
                while (!success && attempts < 5) {
                    attempts++;
                    SQLiteDatabase sqlDb = null;
                    try {
                        String notificationTitle = context.getString(R.string.newDrawMessageGCM) + " " +
                                DateFormatter.format(json.optString("drawDate")) + ", " + json.optString("drawID");
                        sqlDb = Utils.openDatabase(context, MainActivityFragment.gameState, "jallevo.thunderballin.db");
                        DrawDatabaseWriter.DrawRecord dbDraw = new DrawDatabaseWriter(sqlDb).storeDrawFromJson(json);
                        // The database is closed right after storing, before the notification text
                        // is built.
                        sqlDb.close();
                        if (json.optBoolean("generateNotification")) {
                            String myNumbers = "";
                            // Each number gets a leading comma and substring(1) removes the first
                            // one, so {3, 17} gives ",3,17" and then "3,17".
                            for (int i = 0; i < dbDraw.numbers.length; i++)
                                myNumbers += "," + dbDraw.numbers[i];
                            // Uses the first word of the chosen numbers title, and the bonus label
                            // with CR and LF changed to spaces, giving placeholder {0} for the
                            // numbers and {1} for the thunderball.
                            String notificationTemplateMsg = (context.getString(R.string.userChosenNumbersTitle).split(" ")[0] + ": {0}\n" + context.getString(R.string.bonusNumber).replaceAll("(\\r|\\n)", " ") + ": {1}");
                            String notificationText = MessageFormat.format(notificationTitle + "\n" + notificationTemplateMsg, myNumbers.substring(1), dbDraw.thunderball);
                            NotificationHelper.showDrawNotification(context, MainActivityFragment.class, extraKey, jsonMessage, notificationText, notificationTitle, R.drawable.logo_smal_notificationl, timeStamp);
                        }
                        // Set only after both the store and any notification finish, so the loop
                        // stops.
                        success = true;
                    } catch (SQLiteException sqlException) {
                        Utils.log("MyFcmListenerService generateNotification SQLiteException", sqlException.toString());
                        // Closed here as well, since the exception may have happened after the
                        // database was opened.
                        if (sqlDb != null)
                            sqlDb.close();
                        // Waits 700 ms before the next attempt.
                        Utils.delay(700, null, null);
                    }
                }
            }
            else if (isMessage) {
                // optString returns an empty string for a missing key, so a missing title means no
                // notification.
                String messageTitle = json.optString("messageTitle"),
                        messageBody = json.optString("messageBody"),
                        messageURL = json.optString("messageURL");
                if (messageTitle.length() > 0)
                    NotificationHelper.showMessageNotification(context, MainActivityFragment.class, extraKey, jsonMessage, messageTitle, messageBody, messageURL, R.drawable.logo_smal_notificationl);
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // Messages without a jsonMessage entry are ignored.
        if (data.containsKey("jsonMessage"))
            showNotification(getApplicationContext(), "com.jallevo.thunderballin.DISPLAY_MESSAGE", data.get("jsonMessage"));
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Utils.log("GCM", "Refreshed token: " + token);
        // Each refreshed token is registered with NotificationHelper, using the application
        // context.
        NotificationHelper.registerToken(this.getApplication().getApplicationContext(), token, "https://lotto-stats.example", false);
    }
}
