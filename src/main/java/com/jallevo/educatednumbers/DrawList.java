package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The list of stored draws, newest first, a page at a time.
 */
public class DrawList {

    /** One stored draw as the list shows it. */
    public static class Draw {
        public String id;
        public String date;
        public String numbers;
        public String thunderball;
        /** The marker of a draw that has user columns, or "". */
        public String userMarker;

        @Override
        public String toString() {
            return id + "  " + date + "   " + numbers + "  +" + thunderball + userMarker;
        }
    }

    /** What the list shows: the loaded draws and, after a search, the number searched for. */
    public static class Content {
        public final ArrayList<Draw> draws = new ArrayList<Draw>();
        public String searchedNumber;
    }

    /** Loads the page {offset, count} given as the first argument and shows it in the host's list. */
    public static class LoadTask extends AsyncTask<int[], Void, ArrayList<Draw>> {
        private final Activity activity;
        private final String dbName;
        private final View rootView;
        private final DrawListHost host;
        private final String drawTable;
        private final String userDrawTable;
        private final GameState state;
        private int offset;

        public LoadTask(Activity activity, GameState state, String dbName, String url, View rootView, DrawListHost host,
                        String drawTable, String userDrawTable, boolean fullVersion, boolean purchaseState,
                        boolean syncState, PurchaseManager billing, boolean statsEnabled, boolean enabled) {
            this.activity = activity;
            this.state = state;
            this.dbName = dbName;
            this.rootView = rootView;
            this.host = host;
            this.drawTable = drawTable;
            this.userDrawTable = userDrawTable;
        }

        @Override
        protected ArrayList<Draw> doInBackground(int[]... pages) {
            offset = pages[0][0];
            return query(activity, state, dbName, drawTable, userDrawTable, "", new String[0], pages[0][0], pages[0][1]);
        }

        @Override
        protected void onPostExecute(ArrayList<Draw> draws) {
            Content content = offset == 0 || host.getContent() == null ? new Content() : host.getContent();
            content.draws.addAll(draws);
            host.setContent(content);
            show(activity, rootView, content);
            Button more = (Button) rootView.findViewById(R.id.drawListMore);
            more.setVisibility(draws.size() == state.config.pageSize ? View.VISIBLE : View.GONE);
            more.setOnClickListener(v -> new LoadTask(activity, state, dbName, null, rootView, host, drawTable,
                    userDrawTable, false, false, false, null, true, false)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new int[] {content.draws.size(), state.config.pageSize}));
        }
    }

    /**
     * The draws that meet the condition on the main numbers' table n, newest first. The
     * marker of the draws with user columns comes from the string userDrawExists.
     */
    static ArrayList<Draw> query(Activity activity, GameState state, String dbName, String drawTable, String userDrawTable,
                                 String condition, String[] args, int offset, int count) {
        SQLiteDatabase db = Utils.openDatabase(activity, state, dbName);
        String[] allArgs = new String[args.length + 2];
        System.arraycopy(args, 0, allArgs, 0, args.length);
        allArgs[args.length] = String.valueOf(count);
        allArgs[args.length + 1] = String.valueOf(offset);
        Cursor cursor = db.rawQuery("select n.draw_id, n.draw_date, group_concat(n.draw_number, ' '), j.draw_number_joker,"
                + " exists(select 1 from " + userDrawTable + " u where u.user_draw_id=n.draw_id)"
                + " from (select * from " + drawTable + " order by draw_number) n join drawsjokers j on j.draw_id=n.draw_id"
                + " group by n.draw_id " + condition + " order by n.draw_id desc limit ? offset ?", allArgs);
        ArrayList<Draw> draws = new ArrayList<Draw>();
        String marker = activity.getString(R.string.userDrawExists);
        while (cursor.moveToNext()) {
            Draw draw = new Draw();
            draw.id = cursor.getString(0);
            draw.date = cursor.getString(1);
            draw.numbers = cursor.getString(2);
            draw.thunderball = cursor.getString(3);
            draw.userMarker = cursor.getInt(4) == 1 ? marker : "";
            draws.add(draw);
        }
        cursor.close();
        db.close();
        return draws;
    }

    /** Shows the content's draws in the list, or the empty message. */
    static void show(Activity activity, View rootView, Content content) {
        ListView list = (ListView) rootView.findViewById(R.id.drawList);
        list.setAdapter(new ArrayAdapter<Draw>(activity, android.R.layout.simple_list_item_1, content.draws));
        rootView.findViewById(R.id.drawListEmpty).setVisibility(content.draws.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Puts the period options (month, year) for a draw's history in the list's header. */
    public static void setupView(Activity activity, GameState state, View rootView, PurchaseManager billing,
                                 String[] periodOptions, boolean statsEnabled) {
        ((Spinner) rootView.findViewById(R.id.periodSpinner)).setAdapter(
                new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, periodOptions));
        ((TextView) rootView.findViewById(R.id.drawListEmpty)).setText(statsEnabled ? R.string.noDrawsStored : R.string.noDataChosenMsg);
    }

    /** The draw list's actions; checking the server for a new draw is offered at the top level only. */
    public static void createOptionsMenu(Activity activity, Menu menu, GameState state, MenuInflater inflater) {
        inflater.inflate(R.menu.draw_list, menu);
        menu.findItem(R.id.actionBar_checkRemoteForNewDraw).setVisible(state.level.unlocked);
    }

    /** The id of the newest draw the list shows, or null when it shows none. */
    public static String getLastDraw(View rootView) {
        ListView list = (ListView) rootView.findViewById(R.id.drawList);
        return list.getCount() == 0 ? null : ((Draw) list.getItemAtPosition(0)).id;
    }

    public static void showAddDrawDialog(Activity activity, GameState state, String dbName, String drawTable,
                                         String userDrawTable, String drawId, String drawDate, View rootView,
                                         DrawListHost host, boolean statsEnabled) {
        throw new UnsupportedOperationException("Draw list screen: add a draw, search, export, a period's history");
    }

    public static void showSearchDialog(Activity activity, GameState state, String dbName, View rootView, DrawListHost host) {
        throw new UnsupportedOperationException("Draw list screen: add a draw, search, export, a period's history");
    }
}
