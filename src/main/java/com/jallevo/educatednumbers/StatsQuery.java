/*
 * Runs the extended statistics screens. For every complete draw it computes a key: the sum, the
 * allocation across tens, or the odd-even split. It groups draws by key and shows how often each
 * key came up, the last draw id with it and how many draws followed. Params holds the kind and
 * sort; handleClick changes the sort from a header tap and starts a QueryTask, which reads in the
 * background and rebuilds the table on the main thread. Listeners and the visible-row limit live
 * in view tags, so each reload can put them back on the new rows.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * The query engine of the extended statistics screens: sums, allocations and combinations.
 */
public class StatsQuery {

    /** The columns of a row, as the query names them; the headers sort by them in this order. */
    static final String[] COLUMNS = {"drawKey", "times", "lastAppearDrawID", "drawsSince"};
    /**
     * Header i sorts by COLUMNS[i], so both arrays must keep the same order.
     */
    static final int[] HEADERS = {R.id.statsKey, R.id.statsTimes, R.id.statsLast, R.id.statsSince};
    /** A draw's key: its sum; its allocation, the counts of 1-9, 10-19, 20-29, 30-39, 40-42; its odd-even split. */
    static final String[] KEYS = {"sum(draw_number)",
            "sum(draw_number<10)||'-'||sum(draw_number/10=1)||'-'||sum(draw_number/10=2)||'-'||sum(draw_number/10=3)||'-'||sum(draw_number/10=4)",
            "sum(draw_number%2)||'-'||sum(1-draw_number%2)"};
    static final String[] NAMES = {"sums", "allocations", "combinations"};

    final Activity activity;
    /** The screen's kind, an index of KEYS, and the rows of its last load. */
    int kind;
    /**
     * Replaced as a whole by each finished load, never appended to.
     */
    ArrayList<String[]> rows = new ArrayList<String[]>();

    public StatsQuery(Activity activity) {
        this.activity = activity;
    }

    /** The screen's query, sort and views; the sums screen uses orderBy and descending. */
    public static class Params {
        public boolean reload;
        public String orderBy;
        public boolean descending;
        public boolean allocations;
        public String allocationsOrder;
        public boolean allocationsReversed;
        public boolean combinations;
        public String combinationsOrder;
        public boolean combinationsReversed;
        public Activity activity;
        public GameState gameState;
        public String dbName;
        public View rootView;
    }

    /** The list state a screen keeps between its loads. */
    public static class Sorter {
    }

    /** Reads the rows in the background, then shows them in the screen's table. */
    public static class QueryTask extends AsyncTask<Params, Void, ArrayList<String[]>> {
        private final StatsQuery query;
        private final Params params;

        public QueryTask(StatsQuery query, Params params, Sorter sorter, Object extra) {
            this.query = query;
            this.params = params;
        }

        @Override
        protected ArrayList<String[]> doInBackground(Params... ignored) {
            // Uses the params given to the constructor; the ones passed to execute are ignored.
            Params p = params;
            // Allocations win over combinations, and sums are the default. Example: draw 3, 12,
            // 25, 31, 40 has sum 111, allocation "1-1-1-1-1" and odd-even "3-2".
            query.kind = p.allocations ? 1 : p.combinations ? 2 : 0;
            String order = p.allocations ? p.allocationsOrder : p.combinations ? p.combinationsOrder : p.orderBy;
            boolean reversed = p.allocations ? p.allocationsReversed : p.combinations ? p.combinationsReversed : p.descending;
            SQLiteDatabase db = Utils.openDatabase(p.activity, p.gameState, p.dbName);
            // The inner query keeps only draws with exactly mainNumbersCount numbers, so
            // incomplete draws never count. The cast is needed because the bound value arrives as
            // text and count(*) would not equal it. drawKey is added as a last sort term so equal
            // values keep a fixed order. order must already hold an "order by" clause.
            Cursor c = db.rawQuery("select drawKey, count(*) times, max(draw_id) lastAppearDrawID, (select count(distinct draw_id)"
                    + " from drawsnumbers where draw_id>max(k.draw_id)) drawsSince from (select draw_id, " + KEYS[query.kind]
                    + " drawKey from drawsnumbers group by draw_id having count(*)=cast(? as integer)) k group by drawKey "
                    + order + (reversed ? " desc" : "") + ", drawKey",
                    new String[] {String.valueOf(p.gameState.config.mainNumbersCount)});
            ArrayList<String[]> rows = new ArrayList<String[]>();
            while (c.moveToNext())
                rows.add(new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
            c.close();
            db.close();
            return rows;
        }

        @Override
        protected void onPostExecute(ArrayList<String[]> rows) {
            // kind was set in doInBackground, and AsyncTask makes that write visible here.
            query.rows = rows;
            View root = params.rootView;
            ViewGroup table = (ViewGroup) root.findViewById(R.id.statsRows);
            table.removeAllViews();
            int draws = 0;
            for (String[] row : rows) {
                LinearLayout line = row(query.activity, row, 0);
                line.setId(View.generateViewId());
                table.addView(line);
                // The times of all keys add up to the number of complete draws counted, which the
                // summary shows next to the key count.
                draws += Integer.parseInt(row[1]);
            }
            ((TextView) root.findViewById(R.id.statsKey)).setText(query.activity.getResources().getStringArray(R.array.statsKeys)[query.kind]);
            ((TextView) root.findViewById(R.id.statsSummary)).setText(MessageFormat.format(query.activity.getString(R.string.statsSummary), draws, rows.size()));
            // The rows are new, so the upgrade lock is applied to them again.
            hideLockedRows(root);
            // The new rows have no listeners yet; the ones saved in the root's tags are set again
            // on every clickable view.
            setClickListeners(root, (View.OnClickListener) root.getTag(R.id.statsRows));
            setLongClickListeners(root, (View.OnLongClickListener) root.getTag(R.id.statsUpgradeImage));
        }
    }

    /** A table row: each cell, with the given padding, in an equal share of the width, as the headers above it. */
    static LinearLayout row(Context context, String[] cells, int padding) {
        LinearLayout line = new LinearLayout(context);
        for (String cell : cells) {
            TextView text = new TextView(context);
            text.setText(cell);
            text.setPadding(padding, padding, padding, padding);
            // Width 0 with weight 1 gives each cell an equal share, and -2 is WRAP_CONTENT height,
            // so cells line up under equally weighted headers.
            line.addView(text, new LinearLayout.LayoutParams(0, -2, 1));
        }
        return line;
    }

    public static void createOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.stats, menu);
    }

    /** The headers, the upgrade image and the rows shown. */
    static ArrayList<View> clickable(View rootView) {
        ArrayList<View> views = new ArrayList<View>();
        // Rows come last, so a tap on a row reaches the same listener, and handleClick returns
        // null for it.
        for (int id : HEADERS)
            views.add(rootView.findViewById(id));
        views.add(rootView.findViewById(R.id.statsUpgradeImage));
        ViewGroup table = (ViewGroup) rootView.findViewById(R.id.statsRows);
        for (int i = 0; i < table.getChildCount(); i++)
            views.add(table.getChildAt(i));
        return views;
    }

    /** Sets the listener on the clickable views; each load sets it again on its rows. */
    public static void setClickListeners(View rootView, View.OnClickListener listener) {
        // The listener is stored in a tag so onPostExecute can put it on rows made by later loads.
        rootView.setTag(R.id.statsRows, listener);
        for (View view : clickable(rootView))
            view.setOnClickListener(listener);
    }

    public static void setLongClickListeners(View rootView, View.OnLongClickListener listener) {
        // Stored under a separate tag key from the click listener, so each can be restored on its
        // own.
        rootView.setTag(R.id.statsUpgradeImage, listener);
        for (View view : clickable(rootView))
            view.setOnLongClickListener(listener);
    }

    /**
     * A header sorts by its column, a second tap on it reverses the order, and the rows load
     * again. Null for any other view.
     */
    public static Params handleClick(int viewId, Params params, StatsQuery query, Sorter sorter) {
        int column = 0;
        // Searches the view id among the headers; a row or the upgrade image runs past the end and
        // yields null.
        while (column < HEADERS.length && HEADERS[column] != viewId)
            column++;
        if (column == HEADERS.length)
            return null;
        String order = "order by " + COLUMNS[column];
        if (params.allocations) {
            // Tapping the current sort column flips the direction; any other column starts
            // ascending. Example: times → ascending, times again → descending, then total →
            // ascending.
            params.allocationsReversed = order.equals(params.allocationsOrder) && !params.allocationsReversed;
            params.allocationsOrder = order;
        } else if (params.combinations) {
            params.combinationsReversed = order.equals(params.combinationsOrder) && !params.combinationsReversed;
            params.combinationsOrder = order;
        } else {
            params.descending = order.equals(params.orderBy) && !params.descending;
            params.orderBy = order;
        }
        // The thread pool lets this load run beside other AsyncTasks rather than wait behind them
        // in the serial queue.
        new QueryTask(query, params, sorter, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return params;
    }

    /** Shows the upgrade image (0: none) and hides the rows past the first visibleRows behind it. */
    public static void setupUpgradeImage(View rootView, int image, int visibleRows) {
        ImageView upgrade = (ImageView) rootView.findViewById(R.id.statsUpgradeImage);
        // Image 0 clears the picture, and the next line hides the view.
        upgrade.setImageResource(image);
        upgrade.setVisibility(image == 0 ? View.GONE : View.VISIBLE);
        // The limit is kept in the image's tag, where hideLockedRows reads it after each load.
        upgrade.setTag(visibleRows);
        hideLockedRows(rootView);
    }

    /** While the upgrade image shows, the rows past the count it was set up with are hidden; each load hides them again. */
    static void hideLockedRows(View rootView) {
        View upgrade = rootView.findViewById(R.id.statsUpgradeImage);
        ViewGroup table = (ViewGroup) rootView.findViewById(R.id.statsRows);
        // Example: with the image visible and the tag 5, rows 0 to 4 show and the rest are gone;
        // with the image hidden, every row shows.
        for (int i = 0; i < table.getChildCount(); i++)
            table.getChildAt(i).setVisibility(upgrade.getVisibility() == View.VISIBLE && i >= (Integer) upgrade.getTag() ? View.GONE : View.VISIBLE);
    }

    public static void setViewsVisibility(View rootView, int[] viewIds, int visibility) {
        // Each id must exist in the root view; LevelConfig.lockedViews is one such list.
        for (int id : viewIds)
            rootView.findViewById(id).setVisibility(visibility);
    }
}
