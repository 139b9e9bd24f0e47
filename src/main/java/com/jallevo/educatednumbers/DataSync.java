/*
 * verifyDatabase deletes, inside one transaction, the draws whose main-number rows and bonus rows
 * don't line up. syncWithServer asks the server for its latest draw id and stores it in the shared
 * config, where other code can compare against it.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Keeps the local draws consistent and in step with the draw server.
 */
public class DataSync {

    /**
     * Removes the draws that were stored only in part: a draw id that lacks its bonus row or
     * doesn't hold exactly the game's count of main numbers.
     */
    public static void verifyDatabase(GameState state, SQLiteDatabase db, String caller) {
        // Collects the ids of broken draws. These are draws with a main-row count other than
        // mainNumbersCount, main rows without a jokers row, jokers rows without main rows, or more
        // than one jokers row. With five main numbers, a draw holding four number rows is removed.
        String partial = "select draw_id from drawsnumbers group by draw_id having count(*)<>" + state.config.mainNumbersCount
                + " or draw_id not in (select draw_id from drawsjokers)"
                + " union select draw_id from drawsjokers where draw_id not in (select draw_id from drawsnumbers)"
                + " union select draw_id from drawsjokers group by draw_id having count(*)<>1";
        db.beginTransaction();
        // Main rows are deleted first, so the second delete also removes the jokers rows that were
        // just left without main rows.
        db.execSQL("delete from drawsnumbers where draw_id in (" + partial + ")");
        db.execSQL("delete from drawsjokers where draw_id not in (select draw_id from drawsnumbers)"
                + " or draw_id in (select draw_id from drawsjokers group by draw_id having count(*)<>1)");
        // Without setTransactionSuccessful, endTransaction would roll back both deletes.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Tells the draw server the app, its version and the stored version, and keeps the latest
     * draw id it answers in the config. A failure is logged and changes nothing.
     */
    public static void syncWithServer(Context context, GameState state, String url, boolean userData,
                                      String appTag, String appVersion, int storedVersion) {
        // The text parameters are URL-encoded; the integer ones are appended as they are.
        JSONObject answer = WebClient.getJson(context, url + "/sync.php?app=" + Uri.encode(appTag) + "&version="
                + Uri.encode(appVersion) + "&stored=" + storedVersion + "&userData=" + (userData ? 1 : 0));
        // A null answer, or one without latestDrawID, leaves latestDrawId unchanged.
        if (answer == null || !answer.has("latestDrawID"))
            Utils.log("DataSync", "no sync answer from " + url);
        else
            state.config.latestDrawId = answer.optInt("latestDrawID");
    }
}
