/*
 * Inflates the filters window layout and wraps it in a PopupWindow. The returned Popup pairs the
 * view with its window so that ActionDispatcher can fill it and show it.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The purchase popup of the statistics screens.
 */
public class FilterPopups {
    /** The popup of res/layout/filters_window.xml in a focusable window that fits its content. */
    public static Popups.Popup create(Context context) {
        Popups.Popup popup = new Popups.Popup();
        popup.view = LayoutInflater.from(context).inflate(R.layout.filters_window, null);
        // The last argument, true, makes the window focusable, so it receives focus and key input.
        popup.window = new PopupWindow(popup.view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        return popup;
    }
}
