/*
 * Static helpers that the whole app shares. One private preferences file is named after the
 * package and is read by StatsSettings, WebClient and the activity alike, so a key written in one
 * place is seen everywhere. The SQLite draw database has its four tables ensured on every open.
 * The class also has a stream-to-text reader, info logging, a defaults map that the stored
 * preferences override, and a runner that waits or posts an action after a delay.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared helpers: the app's preferences, its draw database, logging and the default settings.
 */
public class Utils {

    /**
     * Each statement uses "if not exists", so running them on every open leaves an existing
     * database as it is; a column added here never reaches a table that already exists.
     */
    private static final String[] SCHEMA = {
            "create table if not exists drawsnumbers (draw_id integer, draw_date text, draw_number integer, delay_number integer, delay_order integer, delay_avg real, total_appear_number integer, total_appear_order integer, total_percent real, user_input integer)",
            "create table if not exists drawsjokers (draw_id integer, draw_date text, draw_number_joker integer, delay_number_joker integer, total_appear_number_joker integer, user_input integer)",
            "create table if not exists userarchivenumbers (user_draw_id integer, user_draw_column integer, user_number integer, is_shared integer)",
            "create table if not exists userarchivejokers (user_draw_id integer, user_draw_column integer, user_joker integer, is_shared integer)"};

    public static SharedPreferences getPreferences(Context context) {
        // The package name plus "_preferences" is the name the framework gives the default shared
        // preferences, so settings saved that way land in this same file.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Opens the draw database, creating its tables when they are missing. The game state is not
     * needed for the schema, so it may be null.
     */
    public static SQLiteDatabase openDatabase(Context context, GameState state, String dbName) {
        // A new handle is opened on every call; the caller owns it and must close it, as the
        // activity and the tests do.
        SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        for (String statement : SCHEMA)
            db.execSQL(statement);
        return db;
    }

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String readText(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; each pass copies only
            // the n bytes actually read.
            for (int n; (n = stream.read(buffer)) > 0; )
                text.write(buffer, 0, n);
            return text.toString("UTF-8");
        }
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * The defaults of the settings the app reads. With a context, the stored values replace them.
     */
    public static Map<String, Object> getDefaults(Context context) {
        Map<String, Object> defaults = new HashMap<String, Object>();
        defaults.put("usrChooseStats", true);
        defaults.put("hotColdNoOfDraws", 20);
        defaults.put("savedUserLevel", 1);
        // putAll runs last, so stored values win over the three defaults; stored keys that have no
        // default are added too, so the map holds every stored preference.
        if (context != null)
            defaults.putAll(getPreferences(context).getAll());
        return defaults;
    }

    /**
     * Waits the given milliseconds, then runs the action on the handler (the main looper when
     * none is given). Without an action it just sleeps the calling thread.
     */
    public static void delay(int millis, Runnable action, Handler handler) {
        // This branch blocks the calling thread for the whole delay, unlike the posting branch,
        // which returns at once.
        if (action == null) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // sleep clears the interrupt status when it throws, so setting it again lets the
                // caller still see the interruption; the wait just ends early.
                Thread.currentThread().interrupt();
            }
        } else
            (handler == null ? new Handler(Looper.getMainLooper()) : handler).postDelayed(action, millis);
    }
}
