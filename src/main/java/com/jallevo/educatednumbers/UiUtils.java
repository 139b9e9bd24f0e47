package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;

/**
 * Small changes of the user interface.
 */
public class UiUtils {
    public static void setInputEnabled(Activity activity, boolean enabled) {
        throw new UnsupportedOperationException("Shared numbers screen: the numbers other users chose, from the stats server");
    }

    public static void setVisible(View view, boolean visible) {
        throw new UnsupportedOperationException("Shared numbers screen: the numbers other users chose, from the stats server");
    }

    public static void showMessage(Activity activity, String title, String text, int icon, String button) {
        throw new UnsupportedOperationException("Shared numbers screen: the numbers other users chose, from the stats server");
    }
}
