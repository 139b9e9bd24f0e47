package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;

/**
 * Writes draws or statistics to a CSV file in the app's files folder.
 */
public class DataExporter {
    public static void exportDraws(Activity activity, GameState state, String dbName) {
        throw new UnsupportedOperationException("Draw list screen: add a draw, search, export, a period's history");
    }

    public static void exportStats(Activity activity, StatsQuery query, View rootView) {
        throw new UnsupportedOperationException("Extended statistics: sums, allocations, combinations, their sorting, export and purchase popups");
    }
}
