/*
 * Launches the app for inspection rather than assertion. It can point the app at a server given by
 * the serverUrl system property, and drains the main looper and the paused executor until no task
 * remains. It then prints the screen title, the server's latest draw id and every draw list row.
 * Finally it renders the window into a 480 by 800 PNG, which needs the NATIVE graphics mode so
 * drawing actually fills the bitmap.
 */
package com.jallevo.thunderballin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jallevo.educatednumbers.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;

/**
 * The start: Robolectric is the host that launches the app's activity, lets its background work
 * run, then prints the first screen and writes it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String serverUrl = System.getProperty("serverUrl");
        // Without the property the stored preference is left as it is.
        if (serverUrl != null)
            Utils.getPreferences(RuntimeEnvironment.getApplication()).edit().putString("serverUrl", serverUrl).commit();
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        MainActivityFragment activity = Robolectric.buildActivity(MainActivityFragment.class).setup().get();
        // Loops until a pass runs no task, so an init that keeps queueing work would not stop.
        do
            shadowOf(Looper.getMainLooper()).idle();
        while (executor.runAll() > 0);
        System.out.println("Screen: " + activity.getActionBar().getTitle());
        System.out.println("Server's latest draw: " + MainActivityFragment.gameState.config.latestDrawId);
        ListView list = (ListView) activity.findViewById(R.id.drawList);
        // The list is null when the first screen has no draw list, for example while the import
        // screen is still shown.
        for (int i = 0; list != null && i < list.getCount(); i++)
            System.out.println(list.getItemAtPosition(i));
        View window = activity.getWindow().getDecorView();
        // The window is measured and laid out at exactly the bitmap's size first; without layout
        // its views would have no size and draw nothing.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist; the quality argument is ignored for lossless PNG.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
