/*
 * Runs the app's activity against a local stub HTTP server and checks what an update stores. serve
 * starts the server on a free port and writes its URL into the app preferences. start builds the
 * activity with background tasks queued on a paused executor, shared with DataInfoTest, and run
 * drains looper and executor until nothing is left. Each test then triggers an update, by a direct
 * call or a menu item, and checks the toast, the database via query and the draw list. The @After
 * hook stops the server, so every test must call serve before anything else.
 */
package com.jallevo.thunderballin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.widget.ListView;

import com.jallevo.educatednumbers.PurchaseManager;
import com.jallevo.educatednumbers.Utils;
import com.jallevo.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DrawServerTest {
    /**
     * Static so other test classes can reuse the helpers; each serve call replaces it, and stop
     * shuts whichever instance the latest serve started.
     */
    static HttpServer server;
    /**
     * Null until start runs, so run must not be called before start; each start installs a fresh
     * one.
     */
    static PausedExecutorService executor;
    /**
     * The highest stored draw id; the tests compare it with values such as "1040;", the row form
     * the query helper returns.
     */
    static final String MAX = "select max(draw_id) from drawsjokers";

    /** The stub server on a free port; the app's serverUrl points at it. */
    static void serve(File data) throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back from getAddress
        // for the URL; commit writes synchronously so the activity built afterwards already sees
        // the new serverUrl.
        server = StubServer.start(0, data);
        Utils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("serverUrl", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    static void serve() throws Exception {
        serve(new File("stubs/data"));
    }

    static MainActivityFragment start() {
        // The executor must be installed before the activity is built, so the tasks started during
        // setup land on it; DataInfoTest gets the same instance so its helpers drain the same
        // queue.
        DataInfoTest.executor = executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        MainActivityFragment a = Robolectric.buildActivity(MainActivityFragment.class).setup().get();
        // Drains the startup work, so the activity comes back with its init finished.
        run();
        return a;
    }

    /** Looper and tasks until done; 9 rounds at most (an init may loop). */
    static void run() {
        // Each round idles the main looper, which may post results that queue new tasks, then runs
        // every queued task; it stops at the first round that ran none, and after 9 rounds it
        // returns even if tasks remain.
        for (int i = 0; i < 9; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (executor.runAll() == 0)
                return;
        }
    }

    static String query(String sql) {
        return DataInfoTest.query(RuntimeEnvironment.getApplication(), sql);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void updateAddsNewerDraws() throws Exception {
        serve();
        MainActivityFragment a = start();
        // The server already knows draw 1044 while local data ends at 1040, so the update should
        // fetch 1044 - 1040 = 4 draws, which the toast below confirms.
        assertEquals(1044, MainActivityFragment.gameState.config.latestDrawId);
        assertEquals("1040", a.getMainData().lastDrawId);
        a.startInternetUpdate(a, null, null, null, null);
        // Lets the download tasks and their callbacks on the main thread finish before the toast
        // is read.
        run();
        assertEquals("4 new draws stored.", ShadowToast.getTextOfLatestToast());
        // 34 of 1041: drawn 8 times before (rank 39 of 42), 8 of 204 rows
        assertEquals("34 39 3.922;", query("select draw_number||' '||total_appear_order||' '||round(total_percent,3) from drawsnumbers where draw_id=1041 and draw_number=34"));
        // The list's first row is the newest draw, and its text starts with the draw id.
        assertEquals("1044", ((ListView) a.findViewById(R.id.drawList)).getItemAtPosition(0).toString().split(" ")[0]);
    }

    @Test
    public void withoutServerNothingIsStored() throws Exception {
        serve();
        // The preference still points at the now-closed port, so the update's connection fails.
        server.stop(0);
        MainActivityFragment a = start();
        a.startInternetUpdate(a, null, null, null, null);
        run();
        assertEquals(a.getString(R.string.updateFailed), ShadowToast.getTextOfLatestToast());
        // The maximum is still 1040, so a failed update leaves no partial draws behind.
        assertEquals("1040;", query(MAX));
    }

    @Test
    public void initDropsALaggingDrawId() throws Exception {
        // A temporary data directory holding one draw, 1400, which lags the bundled 1040 by 360,
        // more than the 295 that InitTest shows is kept; init therefore drops the stored last draw
        // id.
        File data = Files.createTempDirectory("far").toFile();
        // One CSV line: draw id, date, then the drawn numbers.
        Files.writeString(new File(data, "draws.csv").toPath(), "1400,2032-01-03,1,2,3,4,5,6\n");
        serve(data);
        MainActivityFragment a = start();
        assertEquals(1400, MainActivityFragment.gameState.config.latestDrawId);
        assertEquals(null, a.getMainData().lastDrawId);
    }

    @Test
    public void checkForNewDrawOnlyWhenPaidAfterTheNewestStored() throws Exception {
        serve();
        // At the default level the menu check stores nothing, and the maximum stays 1040.
        checkForNewDraw(start());
        assertEquals("1040;", query(MAX));
        // Level 4 is set for this part only; the finally block resets it to 1 so later tests in
        // the same runtime see the default level.
        PurchaseManager.markPaidForTest(4);
        try {
            MainActivityFragment a = start();
            DrawListTest.dialog(a, R.id.actionBar_search, "15");
            checkForNewDraw(a);
            assertEquals("4 new draws stored.", ShadowToast.getTextOfLatestToast());
            assertEquals("1044;", query(MAX));
        } finally {
            PurchaseManager.markPaidForTest(1);
        }
    }

    /**
     * Inflates the content fragment's options menu into a RoboMenu so the item exists, then
     * selects the check-for-new-draw item as an action bar tap would; run completes the tasks this
     * starts.
     */
    private static void checkForNewDraw(MainActivityFragment a) {
        Fragment list = a.getFragmentManager().findFragmentById(R.id.content_frame);
        RoboMenu menu = new RoboMenu(a);
        list.onCreateOptionsMenu(menu, a.getMenuInflater());
        list.onOptionsItemSelected(menu.findItem(R.id.actionBar_checkRemoteForNewDraw));
        run();
    }
}
