/*
 * Tests the statistics screens 4, 5 and 6 by reading the rows built inside statsRows as text. open
 * builds a new activity, drains its startup, switches to the screen and drains again, so every
 * check sees finished work. The tests cover the first and last rows and the summary, sorting by
 * header taps, long presses that must not sort, rows hidden at the default level, the row popups
 * and CSV export. The paid level is changed only inside try blocks that reset it to 1.
 */
package com.jallevo.thunderballin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallevo.educatednumbers.FilterResult;
import com.jallevo.educatednumbers.PurchaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The sums, allocations and odd/even screens on the bundled draws 1001..1040. */
@RunWith(RobolectricTestRunner.class)
public class StatsScreensTest {

    private final PausedExecutorService executor = new PausedExecutorService();

    private MainActivityFragment open(int screen) {
        // Reinstalled on every open because each call builds a new activity.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        MainActivityFragment a = Robolectric.buildActivity(MainActivityFragment.class).setup().get();
        run();
        a.showScreen(screen);
        run();
        return a;
    }

    private void run() {
        do shadowOf(Looper.getMainLooper()).idle(); while (executor.runAll() > 0);
    }

    private void tap(MainActivityFragment a, int id) {
        a.findViewById(id).performClick();
        run();
    }

    /** A held touch: down, the long-press time, then up. */
    private void longPress(View view) {
        // Arguments are downTime, eventTime, action, x, y and meta state; idling the looper for
        // one second lets the pending long-press callback fire, since it is longer than the
        // platform's long-press timeout, and the up event then comes at 1000 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        run();
    }

    private static ViewGroup rows(MainActivityFragment a) {
        return (ViewGroup) a.findViewById(R.id.statsRows);
    }

    /** Row i as "key times lastAppearDrawID drawsSince". */
    private static String row(MainActivityFragment a, int i) {
        ViewGroup line = (ViewGroup) rows(a).getChildAt(i);
        String text = "";
        // Joins the row's cell texts with single spaces; substring(1) drops the leading space, and
        // a row without cells would make it throw.
        for (int c = 0; c < line.getChildCount(); c++)
            text += " " + ((TextView) line.getChildAt(c)).getText();
        return text.substring(1);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void eachScreenShowsItsRows() {
        // Per screen: first row, last row, summary; in "3-2 11 1036 4" key 3-2 came 11 times, last
        // in 1036, which is 1040 - 1036 = 4 draws ago, and the last row's 1040 gives 0.
        String[][] expected = {{"106 1 1002 38", "108 2 1040 0", "40 draws, 28 keys"},
                {"0-1-1-2-1 1 1005 35", "2-0-1-2-0 1 1040 0", "40 draws, 27 keys"},
                {"3-2 11 1036 4", "2-3 16 1040 0", "40 draws, 5 keys"}};
        for (int s = 0; s < 3; s++) {
            MainActivityFragment a = open(4 + s);
            assertEquals(expected[s][0], row(a, 0));
            assertEquals(expected[s][1], row(a, rows(a).getChildCount() - 1));
            // The summary is looked up from the root view, because it lies outside the rows
            // container.
            assertEquals(expected[s][2], text(rows(a).getRootView(), R.id.statsSummary));
        }
    }

    @Test
    public void headerSortsThenReverses() {
        MainActivityFragment a = open(6);
        // The first tap sorts by times ascending (0-5 with 2 first); the second reverses (2-3 with
        // 16 first); a tap on the key header then puts 0-5 first again.
        tap(a, R.id.statsTimes);
        assertEquals("0-5 2 1037 3", row(a, 0));
        tap(a, R.id.statsTimes);
        assertEquals("2-3 16 1040 0", row(a, 0));
        tap(a, R.id.statsKey);
        assertEquals("0-5 2 1037 3", row(a, 0));
    }

    @Test
    public void longPressOnAHeaderDoesNotSortToo() {
        for (int s = 4; s < 7; s++) {
            MainActivityFragment a = open(s);
            String first = row(a, 0);
            // The long press must neither sort the rows nor leave a click that sorts them.
            longPress(a.findViewById(R.id.statsTimes));
            assertEquals(first, row(a, 0));
        }
    }

    @Test
    public void lockedLevelSeesEightRows() {
        MainActivityFragment a = open(5);
        // All 27 allocation rows are built, but at the default level only indexes 0 to 7 are
        // visible and an upgrade image is shown.
        assertEquals(27, rows(a).getChildCount());
        assertEquals(View.VISIBLE, rows(a).getChildAt(7).getVisibility());
        assertEquals(View.GONE, rows(a).getChildAt(8).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.statsUpgradeImage).getVisibility());
        a.findViewById(R.id.popupWindowBtnUpgrade).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // At the default level screen 4 also hides its summary.
        assertEquals(View.GONE, open(4).findViewById(R.id.statsSummary).getVisibility());
        PurchaseManager.markPaidForTest(4);
        try {
            a = open(5);
            assertEquals(View.VISIBLE, rows(a).getChildAt(8).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.statsUpgradeImage).getVisibility());
        } finally {
            PurchaseManager.markPaidForTest(1);
        }
    }

    @Test
    public void rowTapsOpenThePopup() {
        MainActivityFragment a = open(4);
        // A tap on a sums row shows a popup whose text begins with the ranges held in the
        // activity's current filterResult.
        rows(a).getChildAt(0).performClick();
        FilterResult f = a.getMainData().filterResult;
        assertTrue(text(popup().getContentView(), R.id.filtersWindowText).startsWith("Last draws: sums " + f.minSum + "-" + f.maxSum
                + ", odd numbers " + f.minOdd + "-" + f.maxOdd));
        a = open(5);
        // At the default level a long press on an allocation row opens a popup whose purchase
        // button leads to a dialog.
        rows(a).getChildAt(2).performLongClick();
        popup().getContentView().findViewById(R.id.filtersWindowPurchase).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void exportWritesTheRowsShown() throws Exception {
        MainActivityFragment a = open(5);
        RoboMenu menu = new RoboMenu(a);
        Fragment screen = a.getFragmentManager().findFragmentById(R.id.content_frame);
        screen.onCreateOptionsMenu(menu, a.getMenuInflater());
        // Selecting the menu item directly writes allocations.csv into the app's files directory.
        screen.onOptionsItemSelected(menu.findItem(R.id.actionBar_exportData));
        File file = new File(a.getFilesDir(), "allocations.csv");
        var lines = Files.readAllLines(file.toPath());
        // A header plus 8 data lines: only the rows visible at the default level are exported,
        // each as its row text with commas.
        assertEquals(9, lines.size());
        assertEquals("drawKey,times,lastAppearDrawID,drawsSince", lines.get(0));
        assertEquals("0-1-1-2-1,1,1005,35", lines.get(1));
        assertEquals("Saved to " + file.getPath(), ShadowToast.getTextOfLatestToast());
    }
}
