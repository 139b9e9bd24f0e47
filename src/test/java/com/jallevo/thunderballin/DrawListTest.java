/*
 * Robolectric tests of screen 3, the draw list, which reuse DataInfoTest's activity setup and
 * runner. Helpers send action-bar items straight to the fragment on screen, fill the dialog that
 * opens and confirm it, count the rows a user entered, and read the latest popup. The cases add
 * one draw and refuse five faulty ones, search by number, export to CSV, show a period's draws in
 * a popup, and run with statistics turned off.
 */
package com.jallevo.thunderballin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.*;

import com.jallevo.educatednumbers.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.List;

/** Screen 3: adding a draw, search, export and a row's period popup. */
@RunWith(RobolectricTestRunner.class)
public class DrawListTest {
    /** Starts the app, lets the init import the bundled draws, then opens the screen. */
    static MainActivityFragment start(int screen) {
        MainActivityFragment a = DataInfoTest.build(null);
        DataInfoTest.run();
        a.showScreen(screen);
        DataInfoTest.run();
        return a;
    }

    static void pick(MainActivityFragment a, int item) {
        // Calls the fragment's onOptionsItemSelected directly with a fake item, so no action bar
        // needs to be shown.
        a.getFragmentManager().findFragmentById(R.id.content_frame).onOptionsItemSelected(new RoboMenuItem(item));
    }

    /** Picks the action-bar item, fills the dialog's fields and presses OK. */
    static void dialog(MainActivityFragment a, int item, String... values) {
        pick(a, item);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < values.length; i++) {
            // A single value fills the dialog's view itself; several values fill the children of
            // its layout in order, so the values must follow the field order.
            EditText field = (EditText) (values.length == 1 ? shadowOf(d).getView() : ((ViewGroup) shadowOf(d).getView()).getChildAt(i));
            field.setText(values[i]);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // run lets any background work started by the OK click finish before the caller checks the
        // result.
        DataInfoTest.run();
    }

    static String userRows(MainActivityFragment a) {
        // Counts the rows with user_input 1 in both draw tables; one stored draw gives "5|1;",
        // five numbers and one Thunderball.
        return DataInfoTest.query(a, "select (select count(*) from drawsnumbers where user_input=1),"
                + " (select count(*) from drawsjokers where user_input=1)");
    }

    /** The latest popup window. */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String popupText() {
        return ((TextView) popup().getContentView().findViewById(R.id.popupText)).getText().toString();
    }

    @Test
    public void addDrawStoresGoodEntryAndRefusesWrongOnes() {
        MainActivityFragment a = start(3);
        // Each entry differs from the good one below in one field: an empty number, a repeated
        // number, a number above 42, a Thunderball above 15, or a date in another format.
        String[][] wrong = {{"1041", "2026-05-09", "3", "9", "", "27", "41", "5"},
                {"1041", "2026-05-09", "3", "9", "9", "27", "41", "5"},
                {"1041", "2026-05-09", "3", "9", "18", "27", "43", "5"},
                {"1041", "2026-05-09", "3", "9", "18", "27", "41", "16"},
                {"1041", "9.5.2026", "3", "9", "18", "27", "41", "5"}};
        for (String[] entry : wrong) {
            dialog(a, R.id.actionBar_addNewDraw, entry);
            // Every refusal shows the same message with the limits 42 and 15, and stores no row.
            assertEquals(MessageFormat.format(a.getString(R.string.addDrawWrongEntry), 42, 15), ShadowToast.getTextOfLatestToast());
            assertEquals("0|0;", userRows(a));
        }
        dialog(a, R.id.actionBar_addNewDraw, "1041", "2026-05-09", "3", "9", "18", "27", "41", "5");
        assertEquals("5|1;", userRows(a));
        // The new draw is expected at the top of the list.
        assertEquals("1041  2026-05-09   3 9 18 27 41  +5", ((ListView) a.findViewById(R.id.drawList)).getItemAtPosition(0).toString());
    }

    @Test
    public void searchShowsTheDrawsHoldingTheNumber() {
        MainActivityFragment a = start(3);
        // An empty search is refused with a toast.
        dialog(a, R.id.actionBar_search, "");
        assertEquals(a.getString(R.string.searchEmpty), ShadowToast.getTextOfLatestToast());
        dialog(a, R.id.actionBar_search, "7");
        ListView list = (ListView) a.findViewById(R.id.drawList);
        // Number 7 is expected in exactly three of the bundled draws.
        assertEquals(3, list.getCount());
        assertEquals("1021  2026-03-14   4 7 30 31 38  +2", list.getItemAtPosition(2).toString());
    }

    @Test
    public void exportWritesAllDraws() throws Exception {
        MainActivityFragment a = start(3);
        pick(a, R.id.actionBar_exportData);
        File file = new File(a.getFilesDir(), "draws.csv");
        List<String> lines = Files.readAllLines(file.toPath());
        // The file has 41 lines for the 40 bundled draws, and the last line is draw 1001.
        assertEquals(41, lines.size());
        assertEquals("1001,2026-01-03,1,13,24,32,34,9", lines.get(40));
        assertEquals("Saved to " + file.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowTapShowsThePeriodsDraws() {
        MainActivityFragment a = start(3);
        ListView list = (ListView) a.findViewById(R.id.drawList);
        // Tapping position 28 opens a popup whose first line is the month heading, followed by
        // that period's lines, nine lines in all.
        list.performItemClick(null, 28, 0);
        PopupWindow popup = popup();
        String[] lines = popupText().split("\n");
        assertEquals(9, lines.length);
        assertEquals("2026-02", lines[0]);
        assertEquals("1012  2026-02-10   5 6 13 14 34  +9", lines[6]);
        // The upgrade button closes the popup and opens the upgrade options dialog.
        popup.getContentView().findViewById(R.id.popupWindowBtnUpgrade).performClick();
        assertFalse(popup.isShowing());
        assertEquals(a.getString(R.string.upgradeOptionsTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ((Spinner) a.findViewById(R.id.periodSpinner)).setSelection(1);
        // With the spinner on its second period option, the same tap gives 41 lines.
        list.performItemClick(null, 28, 0);
        assertEquals(41, popupText().split("\n").length);
    }

    @Test
    public void statsOffLoadsNothing() {
        // commit writes synchronously, so the flag is stored before the activity starts and reads
        // it.
        Utils.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("usrChooseStats", false).commit();
        MainActivityFragment a = start(3);
        // With statistics off, the screen reports that no data was chosen and the list stays
        // empty.
        assertEquals(a.getString(R.string.noDataChosenMsg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) a.findViewById(R.id.drawList)).getCount());
    }
}
