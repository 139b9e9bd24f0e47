/*
 * Robolectric tests of screen 9: backing up, deleting and restoring the user archive, re-importing
 * the bundled draws, and the update button without a network. Each test builds the activity with
 * AsyncTasks sent to a paused executor. run then drains both the main looper and that executor
 * before the test checks button states, the info text and the database rows read through query.
 */
package com.jallevo.thunderballin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.*;

import com.jallevo.educatednumbers.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.*;

/** Screen 9: its buttons and info. */
@RunWith(RobolectricTestRunner.class)
public class DataInfoTest {
    /**
     * It is static so the helpers here and DrawListTest share the executor of the latest build.
     */
    static PausedExecutorService executor;
    MainActivityFragment a;

    static void run() {
        // Idling the looper can start new tasks, and a finished task can post to the looper, so
        // the two are drained in turn until a pass runs no task.
        do shadowOf(Looper.getMainLooper()).idle(); while (executor.runAll() > 0);
    }

    static MainActivityFragment build(Intent intent) {
        // The executor must be replaced before the activity is built, so AsyncTasks started during
        // setup already go to the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(executor = new PausedExecutorService());
        return Robolectric.buildActivity(MainActivityFragment.class, intent).setup().get();
    }

    static String query(Context c, String sql) {
        // This opens a separate connection to the same database file; openDatabase allows the null
        // state.
        SQLiteDatabase db = Utils.openDatabase(c, null, MainActivityFragment.DB_NAME);
        Cursor cursor = db.rawQuery(sql, null);
        String rows = "";
        // Cells are split by | and each row ends with ;, so two rows of two columns read
        // "a|b;c|d;". An SQL null becomes the text null, and no rows give an empty string. Inserts
        // and deletes also run here, on the first moveToNext, and return an empty string.
        while (cursor.moveToNext())
            for (int i = 0; i < cursor.getColumnCount(); i++)
                rows += cursor.getString(i) + (i + 1 < cursor.getColumnCount() ? "|" : ";");
        cursor.close();
        db.close();
        return rows;
    }

    Button button(int id) {
        return (Button) a.findViewById(id);
    }

    String enabled() {
        // The three flags are concatenated in the order backup, restore, delete, for example
        // "truefalsetrue".
        return "" + button(R.id.btnBackup).isEnabled() + button(R.id.btnRestore).isEnabled() + button(R.id.btnDeleteUserArchive).isEnabled();
    }

    String info() {
        return ((TextView) a.findViewById(R.id.tvDataInfo)).getText().toString();
    }

    void screen9() {
        a.showScreen(9);
        run();
    }

    @Test
    public void backupDeleteRestore() {
        a = build(null);
        run();
        screen9();
        // With the user archive still empty, all three buttons are expected to be disabled.
        assertEquals("falsefalsefalse", enabled());
        assertEquals(MainActivityFragment.getAppInfo() + "\nhttps://lotto-stats.example\n40 draws stored, the last: 1040 of May 19, 2026", info());
        query(a, "insert into userarchivenumbers values (1041, 1, 7, null), (1041, 1, 12, 1)");
        query(a, "insert into userarchivejokers values (1041, 1, 3, 0)");
        String archive = "select * from userarchivenumbers union all select * from userarchivejokers";
        // The screen is rebuilt so it sees the rows inserted directly into the database.
        screen9();
        assertEquals("truefalsetrue", enabled());
        button(R.id.btnBackup).performClick();
        // After a backup, restore is enabled as well.
        assertEquals("truetruetrue", enabled());
        button(R.id.btnDeleteUserArchive).performClick();
        // Delete asks for confirmation; its positive button is pressed, and run lets the deletion
        // finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run();
        assertEquals("", query(a, archive));
        assertEquals("falsetruefalse", enabled());
        button(R.id.btnRestore).performClick();
        // Restore brings back the three rows exactly, including the null is_shared value.
        assertEquals("1041|1|7|null;1041|1|12|1;1041|1|3|0;", query(a, archive));
        assertEquals("truetruetrue", enabled());
    }

    @Test
    public void reInsertAndNoInternet() {
        a = build(null);
        run();
        query(a, "delete from drawsnumbers");
        query(a, "delete from drawsjokers");
        screen9();
        assertTrue(info().endsWith("\nNo draws stored."));
        button(R.id.btnReInsertDrawData).performClick();
        run();
        assertTrue(info().endsWith("\n40 draws stored, the last: 1040 of May 19, 2026"));
        // 40 draws with five main numbers each give 200 rows.
        assertEquals("200;", query(a, "select count(*) from drawsnumbers"));
        // With a null active network the update button reports no connection instead of fetching.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Update from the internet", button(R.id.doInternetUpdate).getText());
        button(R.id.doInternetUpdate).performClick();
        assertEquals("No internet connection\nConnect to the internet and try again.", ShadowToast.getTextOfLatestToast());
    }
}
