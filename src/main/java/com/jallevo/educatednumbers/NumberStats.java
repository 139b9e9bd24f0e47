/*
 * Builds the shared-numbers statistics. parseShared merges the server's per-number pick counts
 * with totals and delays from the local draws database. sort orders the entries by the one column
 * a SortOrder marks. buildRows flattens the main and bonus entries into list rows, and
 * updateHeaders puts a direction arrow on the matching header. SortOrder, StatEntry and HEADERS
 * use the same column order (users, number, total, delay), so an index found in one fits the
 * others. Each database read opens and closes its own connection.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Statistics of each number with the counts of the picks that users shared.
 */
public class NumberStats {

    /** The sorted column: its one non-zero field, 1 ascending, 2 descending. */
    public static class SortOrder {
        public int userNumber;
        public int number;
        public int total;
        public int delay;

        int[] columns() {
            return new int[] {userNumber, number, total, delay};
        }
    }

    /** A number, how many shared picks hold it, its total and delay over the recent draws. */
    public static class StatEntry {
        public int users;
        public int number;
        public int total;
        public int delay;

        int[] columns() {
            return new int[] {users, number, total, delay};
        }
    }

    /**
     * Indexed like SortOrder.columns(), so header i shows the arrow for column i.
     */
    private static final int[] HEADERS = {R.id.tViewStatsNumberUser, R.id.tViewStatsNumber, R.id.tViewStatsTotal, R.id.tViewStatsDelay};
    private final Context context;
    private final String dbName;
    private final GameState state;

    public NumberStats(Context context, GameState state) {
        this(context, null, state);
    }

    public NumberStats(Context context, String dbName, GameState state) {
        this.context = context;
        this.dbName = dbName;
        this.state = state;
    }

    /** True when the local database holds draws. */
    public static boolean hasData(Context context, String dbName, GameState state) {
        SQLiteDatabase db = Utils.openDatabase(context, state, dbName);
        // Any row in drawsjokers counts as having data.
        boolean has = DatabaseUtils.queryNumEntries(db, "drawsjokers") > 0;
        db.close();
        return has;
    }

    public static void createOptionsMenu(Menu menu, MenuInflater inflater, boolean refresh) {
        inflater.inflate(R.menu.numbers_stats, menu);
        menu.findItem(R.id.actionBar_userSharedNumbersRefresh).setVisible(refresh);
    }

    /** Sorts by the order's column (the user count when none is set), then by number. */
    public void sort(StatEntry[] entries, SortOrder order) {
        int[] columns = order.columns();
        int column = 0;
        // Stops at index 3 at the latest, so columns[c] always stays in range. Example: number=2
        // and the others 0 gives column 1, sorted descending.
        while (column < 3 && columns[column] == 0)
            column++;
        final int c = column;
        Comparator<StatEntry> by = Comparator.comparingInt(e -> e.columns()[c]);
        // The tie-break by number stays ascending even when the column is reversed. Example: equal
        // users 5 for numbers 9 and 3 puts 3 first in either direction.
        Arrays.sort(entries, (columns[c] == 2 ? by.reversed() : by).thenComparingInt(e -> e.number));
    }

    /** The rows of the main numbers, then of the bonus numbers, each group under its header when asked. */
    public ArrayList<StatsRow> buildRows(StatEntry[] main, StatEntry[] bonus, Object extra, boolean withHeaders) {
        ArrayList<StatsRow> rows = new ArrayList<StatsRow>();
        // The newline is removed so a bonus label split over two lines in the layout fits on one
        // header row.
        String[] titles = {context.getString(R.string.mainNumbers), context.getString(R.string.bonusNumber).replace("\n", "")};
        StatEntry[][] groups = {main, bonus};
        for (int g = 0; g < 2; g++) {
            // A header row carries a title and no entry, and a number row the reverse;
            // StatsAdapter tells them apart this way.
            if (withHeaders)
                rows.add(new StatsRow(titles[g], null));
            for (StatEntry entry : groups[g])
                rows.add(new StatsRow(null, entry));
        }
        return rows;
    }

    /** Marks the sorted column's header with an arrow: up ascending, down descending. */
    public void updateHeaders(View rootView, SortOrder order) {
        int[] columns = order.columns();
        for (int i = 0; i < HEADERS.length; i++) {
            TextView header = (TextView) rootView.findViewById(HEADERS[i]);
            // The old arrow is stripped first, so repeated calls never stack arrows. Example:
            // "Total ▲" becomes "Total", then "Total ▼" when descending.
            String title = header.getText().toString().replaceAll(" [▲▼]$", "");
            header.setText(columns[i] == 0 ? title : title + (columns[i] == 1 ? " ▲" : " ▼"));
        }
    }

    /**
     * Each main (or bonus) number with the server's count of shared picks that hold it, and its
     * total and delay over the last given count of local draws.
     */
    public StatEntry[] parseShared(boolean bonus, JSONObject answer, int draws) {
        // One entry per possible number, indexed number - 1, sized from the config's largest main
        // or bonus number.
        StatEntry[] entries = new StatEntry[bonus ? state.config.maxBonusNumber : state.config.maxNumber];
        JSONObject counts = answer.optJSONObject(bonus ? "thunderballs" : "numbers");
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new StatEntry();
            entries[i].number = i + 1;
            entries[i].users = counts.optInt(String.valueOf(i + 1));
            // A number that never appears in the window keeps total 0 and delay equal to the whole
            // window.
            entries[i].delay = draws;
        }
        String column = bonus ? "draw_number_joker" : "draw_number";
        SQLiteDatabase db = Utils.openDatabase(context, state, dbName);
        // Keeps the newest draws by draw_id from drawsjokers and counts each number's appearances
        // in them. It also counts the drawsjokers draws newer than the number's latest appearance.
        // With draws=10, a number seen in the newest draw gets delay 0, and one last seen three
        // draws back gets 3.
        Cursor cursor = db.rawQuery("select " + column + ", count(*), (select count(*) from drawsjokers j where j.draw_id>max(n.draw_id))"
                + " from " + (bonus ? "drawsjokers" : "drawsnumbers") + " n where draw_id in"
                + " (select draw_id from drawsjokers order by draw_id desc limit ?) group by " + column, new String[] {String.valueOf(draws)});
        while (cursor.moveToNext()) {
            // The cursor gives the 1-based number, so it is shifted to the 0-based array index.
            entries[cursor.getInt(0) - 1].total = cursor.getInt(1);
            entries[cursor.getInt(0) - 1].delay = cursor.getInt(2);
        }
        cursor.close();
        db.close();
        return entries;
    }
}
