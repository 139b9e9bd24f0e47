/*
 * Static one-call helpers for an activity's window and views: they block or allow touches, show or
 * hide a view, and pop up a one-button dialog.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

/**
 * Small changes of the user interface.
 */
public class UiUtils {
    /** While disabled, the window takes no touches. */
    public static void setInputEnabled(Activity activity, boolean enabled) {
        // While FLAG_NOT_TOUCHABLE is set, the window receives no touch events, so each disabling
        // call needs a matching call with true.
        if (enabled)
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        else
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public static void setVisible(View view, boolean visible) {
        // GONE is used rather than INVISIBLE, so a hidden view also gives up its layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** A dialog with the title, icon, text and one button that closes it. */
    public static void showMessage(Activity activity, String title, String text, int icon, String button) {
        // The positive button has a null listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setIcon(icon).setMessage(text).setPositiveButton(button, null).show();
    }
}
