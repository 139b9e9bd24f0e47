/*
 * Copies the two user archive tables to and from a separate SQLite file in the app's files folder
 * by attaching that file to the app database, and empties the tables once the user confirms. After
 * each change the backup, restore and delete buttons are re-enabled from the current state. Backup
 * and delete follow whether the archive holds rows, and restore follows whether the backup file
 * exists. showInfo reads the drawsjokers table of a fixed database to report how many draws are
 * stored.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

/**
 * Backup, restore and deletion of the user archive, and the data screen's information.
 */
public class BackupManager {

    /**
     * The copy and delete loops cover these tables, but initButtons counts these two by name, so
     * this list and that query must stay in step.
     */
    private static final String[] TABLES = {"userarchivenumbers", "userarchivejokers"};
    private final Activity activity;
    private final String dbName;
    private final GameState state;

    public BackupManager(Activity activity, String dbName, GameState state, View rootView, boolean enabled) {
        this.activity = activity;
        this.dbName = dbName;
        this.state = state;
    }

    /** The backup: a SQLite file in the app's files folder holding copies of the archive tables. */
    private static File backupFile(Activity activity) {
        return new File(activity.getFilesDir(), "userarchive-backup.db");
    }

    /** Copies the archive tables into the attached backup file, or back from it on restore. */
    private static void copy(Activity activity, GameState state, String dbName, boolean restore) {
        SQLiteDatabase db = Utils.openDatabase(activity, state, dbName);
        // Attaching lets single statements read from or write to the backup file under the schema
        // name bak; SQLite creates the file if it doesn't exist yet.
        db.execSQL("attach database ? as bak", new Object[]{backupFile(activity).getPath()});
        for (String table : TABLES) {
            if (restore) {
                // Restore deletes first so the archive ends up equal to the backup instead of
                // holding both sets. The insert ... select * needs the backup table's columns to
                // match the live table's in count and order.
                db.execSQL("delete from " + table);
                db.execSQL("insert into " + table + " select * from bak." + table);
            } else {
                // Each backup drops and recreates its copy, so a new backup replaces the previous
                // one. Create table as select copies the rows and column names but not constraints
                // or indexes.
                db.execSQL("drop table if exists bak." + table);
                db.execSQL("create table bak." + table + " as select * from " + table);
            }
        }
        db.execSQL("detach database bak");
        db.close();
    }

    private static void refresh(Activity activity, GameState state, String dbName, View rootView, boolean enabled) {
        // Builds a short-lived manager only to rerun initButtons on the three buttons found in the
        // root view, so every static change refreshes the same button states.
        new BackupManager(activity, dbName, state, rootView, enabled).initButtons((Button) rootView.findViewById(R.id.btnBackup),
                (Button) rootView.findViewById(R.id.btnRestore), (Button) rootView.findViewById(R.id.btnDeleteUserArchive));
    }

    /** Writes the archive to the backup file. */
    public void backup(Button backup, Button restore, Button delete) {
        copy(activity, state, dbName, false);
        // The refresh enables restore, because the backup file now exists.
        initButtons(backup, restore, delete);
    }

    /** Replaces the archive with the backup. */
    public static void restore(Activity activity, GameState state, String dbName, View rootView, boolean enabled,
                               String drawTable, String userDrawTable) {
        // Relies on the restore button being enabled only when the backup file exists, as
        // initButtons arranges.
        copy(activity, state, dbName, true);
        refresh(activity, state, dbName, rootView, enabled);
    }

    /** Empties the archive once the user confirms. */
    public static void deleteArchive(final Activity activity, final GameState state, final String dbName, final View rootView,
                                     final boolean enabled, String drawTable, String userDrawTable) {
        // Nothing is deleted unless the positive button is pressed; cancel only dismisses the
        // dialog.
        new AlertDialog.Builder(activity).setMessage(R.string.deleteArchiveQuestion).setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.wordAcceptValueWindowButton, (dialog, which) -> {
                    // The deletion runs in the click callback on its own connection. It then
                    // refreshes the buttons, so backup and delete turn off for the now empty
                    // archive.
                    SQLiteDatabase db = Utils.openDatabase(activity, state, dbName);
                    for (String table : TABLES)
                        db.execSQL("delete from " + table);
                    db.close();
                    refresh(activity, state, dbName, rootView, enabled);
                }).show();
    }

    /** The update button's text; it stays enabled, the click checks the connection. */
    public static void setupUpdateButton(Activity activity, Button button, View rootView) {
        // Only the text and the enabled state are set here; this method attaches no click
        // listener.
        button.setText(R.string.updateButton);
        button.setEnabled(true);
    }

    /** Backup and delete need archive rows, restore needs the backup file. */
    public void initButtons(Button backup, Button restore, Button delete) {
        SQLiteDatabase db = Utils.openDatabase(activity, state, dbName);
        // Returns one row with one value: the two archive tables' row counts added together. For
        // example, 3 number rows plus 1 joker row gives 4.
        Cursor cursor = db.rawQuery("select (select count(*) from userarchivenumbers) + (select count(*) from userarchivejokers)", null);
        cursor.moveToFirst();
        // Rows in either table count, so backup and delete are enabled even when only one of the
        // tables holds data.
        boolean rows = cursor.getInt(0) > 0;
        cursor.close();
        db.close();
        backup.setEnabled(rows);
        delete.setEnabled(rows);
        // Restore depends only on the file being there, not on what it contains.
        restore.setEnabled(backupFile(activity).exists());
    }

    /** The app info, the stats site and the number of stored draws with the last one. */
    public static void showInfo(Activity activity, View rootView, String url, String appInfo) {
        // Passes a null state and a fixed database name, unlike the other methods, which use the
        // game's dbName.
        SQLiteDatabase db = Utils.openDatabase(activity, null, "jallevo.thunderballin.db");
        // An aggregate query without group by returns one row, so moveToFirst succeeds even on an
        // empty table, where the count is 0.
        Cursor cursor = db.rawQuery("select count(*), max(draw_id), draw_date from drawsjokers", null);
        cursor.moveToFirst();
        // The drawsStored text gets the count, the highest draw id and the formatted date. With
        // zero draws the noDrawsStored text is used instead.
        String draws = cursor.getInt(0) == 0 ? activity.getString(R.string.noDrawsStored) : activity.getString(R.string.drawsStored,
                cursor.getInt(0), cursor.getString(1), DateFormatter.format(cursor.getString(2)));
        cursor.close();
        db.close();
        ((TextView) rootView.findViewById(R.id.tvDataInfo)).setText(appInfo + "\n" + url + "\n" + draws);
    }
}
