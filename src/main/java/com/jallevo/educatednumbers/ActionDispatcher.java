package com.jallevo.educatednumbers;

import android.app.Activity;

/**
 * Handles a statistics screen's tap that the query engine leaves.
 */
public class ActionDispatcher {
    public static void dispatch(Activity activity, GameState state, Popups.Popup popup, int viewId,
                                FilterState filterState, MainData mainData, Object extra) {
        throw new UnsupportedOperationException("Extended statistics: sums, allocations, combinations, their sorting, export and purchase popups");
    }
}
