package com.jallevo.educatednumbers;

import android.app.Activity;

/**
 * Shows a popup at a view.
 */
public class PopupWindows {
    public static void show(Activity activity, GameState state, Popups.Popup popup, int viewId, PopupStyle style,
                            ViewSettings settings, Object extra) {
        throw new UnsupportedOperationException("Extended statistics: sums, allocations, combinations, their sorting, export and purchase popups");
    }
}
