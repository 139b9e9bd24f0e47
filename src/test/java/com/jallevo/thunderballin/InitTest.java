/*
 * Tests the first-start import and the decisions the init makes on stored data, with AsyncTasks
 * held on a paused executor. start(true) lets the whole startup run, while start(false) only
 * builds the activity so that initOnce can step exactly one init task and report which screen it
 * chose. The database, preferences and static gameState survive between start calls in a test.
 * That lets a first full start import the bundled draws, after which the test tampers with them
 * and starts again. Navigation, version migration, repair of half-stored draws and writing one
 * draw record are covered too.
 */
package com.jallevo.thunderballin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jallevo.educatednumbers.DataSync;
import com.jallevo.educatednumbers.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    private final PausedExecutorService executor = new PausedExecutorService();
    private MainActivityFragment activity;

    @Before
    public void pauseTasks() {
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    private MainActivityFragment start(boolean toTheEnd) {
        // Runs any tasks left over from an earlier activity, so the next runNext in initOnce takes
        // the new activity's init and not a stale task.
        executor.runAll();
        activity = Robolectric.buildActivity(MainActivityFragment.class).setup().get();
        if (toTheEnd)
            do shadowOf(Looper.getMainLooper()).idle(); while (executor.runAll() > 0);
        return activity;
    }

    /** Runs one init and returns the screen it leads to. */
    private Fragment initOnce() {
        // Runs only the head of the queue, then idling delivers its result on the main thread,
        // which swaps the fragment in content_frame.
        executor.runNext();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private SQLiteDatabase db() {
        // Opens the same database file the app uses, so tests can change stored rows directly.
        return Utils.openDatabase(RuntimeEnvironment.getApplication(), null, "jallevo.thunderballin.db");
    }

    @Test
    public void firstStartImportsTheDrawsThenTheListShowsThem() {
        start(true);
        assertEquals(1, Utils.getPreferences(activity).getInt("initialDataImportSuccess", 0));
        assertEquals("Draws", activity.getActionBar().getTitle());
        ListView list = (ListView) activity.findViewById(R.id.drawList);
        // The list holds 30 rows, newest first.
        assertEquals(30, list.getCount());
        assertTrue(list.getItemAtPosition(0).toString().startsWith("1040  2026-05-19   6 7 26 32 37  +6"));

        // With the draws now stored, the single init step goes straight to the draw list rather
        // than the import screen.
        start(false);
        assertTrue(initOnce() instanceof DrawListFragment);
        ListView drawer = (ListView) activity.findViewById(R.id.navDrawer);
        // Seven drawer entries; position 6, the last, opens Help.
        assertEquals(7, drawer.getCount());
        homeButton().performClick();
        assertEquals(View.VISIBLE, drawer.getVisibility());
        drawer.performItemClick(null, 6, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof HelpFragment);
        assertEquals("Help", activity.getActionBar().getTitle());
        homeButton().performClick();
        homeButton().performClick();
        assertEquals(View.GONE, drawer.getVisibility());

        // From screen 9 a home tap returns to the draw list and leaves the drawer hidden, whereas
        // on the draw list the same tap opened it.
        activity.showScreen(9);
        shadowOf(Looper.getMainLooper()).idle();
        homeButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof DrawListFragment);
        assertEquals(View.GONE, drawer.getVisibility());
    }

    /** The action bar's home button (its content description is "Navigate up"). */
    private View homeButton() {
        ArrayList<View> found = new ArrayList<View>();
        // Searches the whole window by content description; asserting exactly one match makes the
        // test fail if a second view carries the same description, rather than tapping the wrong
        // one.
        activity.getWindow().getDecorView().findViewsWithText(found, "Navigate up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    public void aDrawLaggingMoreThanTheRangeIsDroppedAndImportedAgain() {
        start(true);
        start(false);
        // The boundary is 295: a server id of 1335 still keeps the stored 1040, while 1336 (296
        // ahead) makes init discard it, return to InitFragment and clear lastDrawId.
        MainActivityFragment.gameState.config.latestDrawId = 1040 + 295;
        assertTrue(initOnce() instanceof DrawListFragment);
        assertEquals("1040", activity.getMainData().lastDrawId);

        start(false);
        MainActivityFragment.gameState.config.latestDrawId = 1040 + 296;
        assertTrue(initOnce() instanceof InitFragment);
        assertNull(activity.getMainData().lastDrawId);
    }

    @Test
    public void anOldVersionIsMigratedThenSaved() {
        start(true);
        SQLiteDatabase db = db();
        // Rows for the migration to act on; after it the numbers row reads is_shared 1.
        db.execSQL("insert into userarchivenumbers values (1, 1, 5, null)");
        db.execSQL("insert into userarchivejokers values (1, 1, 7, 1)");
        db.close();
        // Pretends the stored data came from version 300, so the next init migrates it and then
        // stores 337.
        Utils.getPreferences(activity).edit().putInt("storedVersionNumber", 300).commit();
        start(false);
        assertTrue(initOnce() instanceof InitFragment);
        assertNull(activity.getMainData().lastDrawId);
        assertEquals(337, Utils.getPreferences(activity).getInt("storedVersionNumber", 0));
        assertEquals("1;", DataInfoTest.query(activity, "select is_shared from userarchivenumbers"));
    }

    @Test
    public void halfStoredDrawsAreRejectedThenRemoved() throws Exception {
        start(true);
        SQLiteDatabase db = db();
        // Three inconsistencies: numbers for 1041 with no joker row, a joker for 1042 with no
        // numbers, and 1039's joker removed.
        db.execSQL("insert into drawsnumbers (draw_id, draw_number) values (1041, 4)");
        db.execSQL("insert into drawsjokers (draw_id, draw_number_joker) values (1042, 4)");
        db.execSQL("delete from drawsjokers where draw_id=1039");
        // The method is private, so it is reached by reflection; on this inconsistent data it
        // returns null.
        Method findLastDrawId = InitFragment.class.getDeclaredMethod("findLastDrawId", SQLiteDatabase.class);
        findLastDrawId.setAccessible(true);
        assertNull(findLastDrawId.invoke(new InitFragment(), db));

        // verifyDatabase removes the mismatched rows, after which 1040 is found again and no
        // numbers rows remain for 1039 or 1041.
        DataSync.verifyDatabase(MainActivityFragment.gameState, db, "test");
        assertEquals("1040", findLastDrawId.invoke(new InitFragment(), db));
        db.close();
        assertEquals("0;", DataInfoTest.query(activity, "select count(*) from drawsnumbers where draw_id in (1039, 1041)"));
    }

    @Test
    public void aRecordIsStoredWithItsStatistics() {
        // No activity is started; the writer works on the bare database.
        SQLiteDatabase db = db();
        // Field layout as the query below reads it: id, date, the joker as
        // "number,delay,appearances" (9,3,4), then one field per number, e.g.
        // "13,2,1,1.5,3,2,12.5" becomes number 13, delay_number 2, delay_order 1, delay_avg 1.5,
        // total_appear_number 3, total_appear_order 2 and total_percent 12.5.
        String[] record = {"7", "2026-01-01", "9,3,4", "1,0,0,0,1,0,20", "13,2,1,1.5,3,2,12.5",
                "24,0,0,0,1,0,20", "32,0,0,0,1,0,20", "34,0,0,0,1,0,20"};
        new DrawDatabaseWriter(db).storeDrawFromStrings(record);
        // Stored twice on purpose: the count of 5 below shows the second store adds no duplicate
        // numbers rows.
        new DrawDatabaseWriter(db).storeDrawFromStrings(record);
        Cursor cursor = db.rawQuery("select draw_date, delay_number, delay_order, delay_avg, total_appear_number,"
                + " total_appear_order, total_percent, (select count(*) from drawsnumbers),"
                + " (select draw_number_joker || ',' || delay_number_joker || ',' || total_appear_number_joker from drawsjokers)"
                + " from drawsnumbers where draw_number=13", null);
        cursor.moveToFirst();
        assertEquals("2026-01-01 2 1 1.5 3 2 12.5 5 9,3,4", cursor.getString(0) + " " + cursor.getInt(1) + " "
                + cursor.getInt(2) + " " + cursor.getDouble(3) + " " + cursor.getInt(4) + " " + cursor.getInt(5)
                + " " + cursor.getDouble(6) + " " + cursor.getInt(7) + " " + cursor.getString(8));
        cursor.close();
        db.close();
    }
}
