/*
 * Shows a message as a long toast over the given activity, with no other display or logging.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.widget.Toast;

/**
 * A short message to the user.
 */
public class InfoMessage {
    public static void show(Activity activity, String message) {
        // A toast has to be made on a thread with a looper, normally the main thread.
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
