/*
 * Tests the shared-numbers features against the stub server that DrawServerTest.serve starts
 * before each test and that is stopped after it. A new push token is sent to the server, which
 * records it in StubServer.TOKENS under the app's registrationId. Screen 7 loads the shared counts
 * for a known id, and its number header cycles the sort order. parseShared merges server counts
 * with statistics from the local draws. An id the server does not know leads to an error dialog.
 */
package com.jallevo.thunderballin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevo.educatednumbers.NumberStats;
import com.jallevo.educatednumbers.StatsRow;
import com.jallevo.educatednumbers.Utils;
import com.jallevo.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class UserSharedNumbersFragmentTest {
    SharedPreferences prefs = Utils.getPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void serve() throws Exception {
        DrawServerTest.serve();
    }

    @After
    public void stop() {
        DrawServerTest.server.stop(0);
    }

    @Test
    public void aNewTokenIsRegistered() {
        Robolectric.setupService(MyFcmListenerService.class).onNewToken("tok");
        // The server holds the token under the registration id that the app saved in its
        // preferences.
        assertEquals("tok", StubServer.TOKENS.get(prefs.getString("registrationId", "")));
    }

    @Test
    public void screenLoadsAndHeadersSort() {
        // Registering first gives the app an id the server knows; without it the screen ends in
        // the error dialog shown in the last test.
        Robolectric.setupService(MyFcmListenerService.class).onNewToken("tok");
        MainActivityFragment a = DrawServerTest.start();
        a.showScreen(7);
        DrawServerTest.run();
        // Drawer item 4 shows the server's latest draw id.
        assertEquals("1044", a.getDrawerItems().getItem(4).value);
        ListView list = (ListView) a.findViewById(R.id.numbers_stats_main_layout);
        // 59 items: position 0 and position 43 are not number rows, with main numbers 1 to 42 at
        // positions 1 to 42 and thunderballs at 44 to 58.
        assertEquals(1 + 42 + 1 + 15, list.getCount());
        // most shared first: 13 in 4 picks; of the last 20 draws in 1033, 7 ago
        assertEquals("13\t\t4\t\t1\t\t7", list.getItemAtPosition(1).toString());
        // thunderball 2: 2 picks, drawn 1021 and 1029
        assertEquals("2\t\t2\t\t2\t\t11", list.getItemAtPosition(44).toString());
        // Child 1 is the row at position 1; each cell must start at the same left edge as its
        // column header.
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        int[] headers = {R.id.tViewStatsNumber, R.id.tViewStatsNumberUser, R.id.tViewStatsTotal, R.id.tViewStatsDelay};
        for (int i = 0; i < 4; i++)
            assertEquals(a.findViewById(headers[i]).getLeft(), row.getChildAt(i).getLeft());
        assertEquals("4", ((TextView) row.getChildAt(1)).getText());
        UserSharedNumbersFragment screen = (UserSharedNumbersFragment) a.getFragmentManager().findFragmentById(R.id.content_frame);
        // Three taps on the number header: the selection goes 1, 2, 1 and the first row shows 1,
        // then 42, then 1 again, so the second tap reverses the order.
        int[] states = {1, 2, 1}, first = {1, 42, 1};
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.tViewStatsNumber).performClick();
            assertEquals(states[i], screen.selection.number);
            assertEquals(first[i], ((StatsRow) list.getItemAtPosition(1)).entry.number);
        }
    }

    @Test
    public void parseSharedMergesLocalStats() throws Exception {
        MainActivityFragment a = DrawServerTest.start();
        NumberStats stats = new NumberStats(a, MainActivityFragment.DB_NAME, MainActivityFragment.gameState);
        // the last 3 draws: 1038 3,17,26,31,37 +7; 1039 4,8,16,24,33 +10; 1040 6,7,26,32,37 +6
        NumberStats.StatEntry[] main = stats.parseShared(false, new JSONObject("{\"numbers\":{\"37\":3}}"), 3);
        NumberStats.StatEntry[] bonus = stats.parseShared(true, new JSONObject("{\"thunderballs\":{\"7\":2}}"), 3);
        // Entry n sits at index n - 1; 37 has 3 shares, came in 2 of the last 3 draws (1038 and
        // 1040) and has delay 0, 24 came once (1039) with delay 1, and 1 never came, so its delay
        // is 3.
        assertEquals("37\t\t3\t\t2\t\t0", new StatsRow(null, main[36]).toString());
        assertEquals("24\t\t0\t\t1\t\t1", new StatsRow(null, main[23]).toString());
        assertEquals("1\t\t0\t\t0\t\t3", new StatsRow(null, main[0]).toString());
        assertEquals(15, bonus.length);
        // Thunderball 7 came once, in 1038, two draws before 1040, so its delay is 2.
        assertEquals("7\t\t2\t\t1\t\t2", new StatsRow(null, bonus[6]).toString());
    }

    @Test
    public void anUnknownIdIsRefused() {
        // An id the server never registered, so the screen's request is refused and the
        // unknown-problem dialog is shown.
        prefs.edit().putString("registrationId", "nobody").commit();
        MainActivityFragment a = DrawServerTest.start();
        a.showScreen(7);
        DrawServerTest.run();
        assertEquals(a.getString(R.string.unknownProblemText), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
