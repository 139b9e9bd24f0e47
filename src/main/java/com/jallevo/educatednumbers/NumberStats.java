package com.jallevo.educatednumbers;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Statistics of each number with the counts of the picks that users shared.
 */
public class NumberStats {

    public static class SortOrder {
        public int userNumber;
        public int number;
        public int total;
        public int delay;
    }

    public static class StatEntry {
    }

    public NumberStats(Context context, GameState state) {
        throw new UnsupportedOperationException("Shared numbers screen: the numbers other users chose, from the stats server");
    }

    public NumberStats(Context context, String dbName, GameState state) {
        throw new UnsupportedOperationException("Shared numbers screen: the numbers other users chose, from the stats server");
    }

    public static boolean hasData(Context context, String dbName, GameState state) {
        throw new UnsupportedOperationException("Shared numbers screen: the numbers other users chose, from the stats server");
    }

    public static void createOptionsMenu(Menu menu, MenuInflater inflater, boolean refresh) {
        throw new UnsupportedOperationException("Shared numbers screen: the numbers other users chose, from the stats server");
    }

    public void sort(StatEntry[] entries, SortOrder order) {
        throw new UnsupportedOperationException("Shared numbers screen: the numbers other users chose, from the stats server");
    }

    public ArrayList<StatsRow> buildRows(StatEntry[] main, StatEntry[] bonus, Object extra, boolean withHeaders) {
        throw new UnsupportedOperationException("Shared numbers screen: the numbers other users chose, from the stats server");
    }

    public void updateHeaders(View rootView, SortOrder order) {
        throw new UnsupportedOperationException("Shared numbers screen: the numbers other users chose, from the stats server");
    }

    public StatEntry[] parseShared(boolean bonus, JSONObject answer, int draws) {
        throw new UnsupportedOperationException("Shared numbers screen: the numbers other users chose, from the stats server");
    }
}
