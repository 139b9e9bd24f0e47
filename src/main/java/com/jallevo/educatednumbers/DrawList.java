/*
 * Loads stored draws from SQLite and shows them in a ListView. One grouped query joins each draw's
 * main numbers to its bonus row and flags the draws the user has archived. LoadTask fetches pages
 * off the main thread and appends them to the host's Content, whose draw list also backs the
 * adapter, and the More button queues the next page starting at the current size. The add dialog
 * writes a user draw into both tables and asks the host to reload. The search dialog replaces the
 * content with all draws holding one number and hides More.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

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
            // The adapter shows this text, and the item click passes it on as the selected text.
            // The marker is appended without a separator.
            return id + "  " + date + "   " + numbers + "  +" + thunderball + userMarker;
        }
    }

    /** What the list shows: the loaded draws and, after a search, the number searched for. */
    public static class Content {
        /**
         * The host keeps this object between pages, so each appended page extends this same list.
         */
        public final ArrayList<Draw> draws = new ArrayList<Draw>();
        /**
         * Null for a normal page load; only the search dialog sets it.
         */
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
        /**
         * Recorded in doInBackground so onPostExecute can tell a first page (offset 0) from a
         * follow-up page.
         */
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
            // pages[0] is {offset, count}; a count of -1 leaves the SQLite limit unbounded.
            offset = pages[0][0];
            return query(activity, state, dbName, drawTable, userDrawTable, "", new String[0], pages[0][0], pages[0][1]);
        }

        @Override
        protected void onPostExecute(ArrayList<Draw> draws) {
            // Offset 0 starts a fresh Content and drops the earlier pages; a later page appends to
            // the host's Content. With a page size of 20, offsets 0 and then 20 give 40 draws in
            // one list.
            Content content = offset == 0 || host.getContent() == null ? new Content() : host.getContent();
            content.draws.addAll(draws);
            host.setContent(content);
            // The adapter is rebuilt over the whole content after each page.
            show(activity, rootView, content);
            ((ListView) rootView.findViewById(R.id.drawList)).setOnItemClickListener((parent, view, position, id) -> {
                Draw draw = (Draw) parent.getItemAtPosition(position);
                // Spinner position 0 means monthly; any other position means yearly.
                boolean monthly = ((Spinner) rootView.findViewById(R.id.periodSpinner)).getSelectedItemPosition() == 0;
                // Assumes a yyyy-MM-dd date: the first 7 characters are the year-and-month key and
                // the first 4 are the year.
                String month = draw.date.substring(0, 7), year = draw.date.substring(0, 4);
                // Passes an empty header-image map; the chosen period is the month when monthly
                // and the year otherwise.
                host.onPeriodSelected(new HashMap<Integer, String>(), month, year, draw.toString(), monthly ? month : year, monthly);
            });
            Button more = (Button) rootView.findViewById(R.id.drawListMore);
            // More shows only when this page came back full. If the last page happens to be
            // exactly full, More shows once more and the next load adds nothing.
            more.setVisibility(draws.size() == state.config.pageSize ? View.VISIBLE : View.GONE);
            // Each click starts a new task on the thread pool whose offset is the number of draws
            // already loaded, so paging continues where the list ends.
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
        // Limit and offset are bound after the caller's args because they come last in the SQL, so
        // all of the caller's ? placeholders must sit in condition.
        String[] allArgs = new String[args.length + 2];
        System.arraycopy(args, 0, allArgs, 0, args.length);
        allArgs[args.length] = String.valueOf(count);
        allArgs[args.length + 1] = String.valueOf(offset);
        // The inner select sorts by draw_number before grouping, which is the order group_concat
        // reads the rows in. The condition is placed after group by, so it must be a having
        // clause, as the search passes.
        Cursor cursor = db.rawQuery("select n.draw_id, n.draw_date, group_concat(n.draw_number, ' '), j.draw_number_joker,"
                + " exists(select 1 from " + userDrawTable + " u where u.user_draw_id=n.draw_id)"
                + " from (select * from " + drawTable + " order by draw_number) n join drawsjokers j on j.draw_id=n.draw_id"
                + " group by n.draw_id " + condition + " order by n.draw_id desc limit ? offset ?", allArgs);
        ArrayList<Draw> draws = new ArrayList<Draw>();
        // Read once per query rather than once per row.
        String marker = activity.getString(R.string.userDrawExists);
        while (cursor.moveToNext()) {
            Draw draw = new Draw();
            draw.id = cursor.getString(0);
            draw.date = cursor.getString(1);
            draw.numbers = cursor.getString(2);
            draw.thunderball = cursor.getString(3);
            // exists() yields 1 or 0, so only draws with a matching user_draw_id row get the
            // marker.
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
        // The adapter wraps content.draws itself.
        list.setAdapter(new ArrayAdapter<Draw>(activity, android.R.layout.simple_list_item_1, content.draws));
        // The empty message shows when the content holds no draws, for example after a search with
        // no hits.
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
        // Hidden for locked levels.
        menu.findItem(R.id.actionBar_checkRemoteForNewDraw).setVisible(state.level.unlocked);
    }

    /** The id of the newest draw the list shows, or null when it shows none. */
    public static String getLastDraw(View rootView) {
        ListView list = (ListView) rootView.findViewById(R.id.drawList);
        // Position 0 is the newest draw because the query sorts by draw_id descending; an empty
        // list gives null.
        return list.getCount() == 0 ? null : ((Draw) list.getItemAtPosition(0)).id;
    }

    /**
     * Asks for a draw: id, date (yyyy-MM-dd), five different main numbers and the Thunderball. A
     * wrong entry is refused with a message; a good one is stored as the user's input and the
     * list reloads.
     */
    public static void showAddDrawDialog(Activity activity, GameState state, String dbName, String drawTable,
                                         String userDrawTable, String drawId, String drawDate, View rootView,
                                         DrawListHost host, boolean statsEnabled) {
        // Eight fields in a vertical layout: 0 is the id, 1 the date, 2 to 6 the main numbers and
        // 7 the bonus.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText[] fields = new EditText[8];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new EditText(activity);
            // Field 1 uses the datetime keyboard; all other fields use the number keyboard.
            fields[i].setInputType(i == 1 ? InputType.TYPE_CLASS_DATETIME : InputType.TYPE_CLASS_NUMBER);
            // Hints show the valid range. For example, 1-39 for the main fields when maxNumber is
            // 39, and 1-14 for the bonus when maxBonusNumber is 14.
            fields[i].setHint(i == 0 ? activity.getString(R.string.addUserColumnDrawIDTitle) : i == 1 ? "yyyy-MM-dd"
                    : "1-" + (i < 7 ? state.config.maxNumber : state.config.maxBonusNumber));
            layout.addView(fields[i]);
        }
        // The fields are prefilled with the given id and date, which the user can change.
        fields[0].setText(drawId);
        fields[1].setText(drawDate);
        new AlertDialog.Builder(activity).setTitle(R.string.addDrawTitle).setView(layout)
                .setPositiveButton(R.string.wordAcceptValueWindowButton, (dialog, which) -> {
                    String[] values = new String[fields.length];
                    for (int i = 0; i < fields.length; i++)
                        values[i] = fields[i].getText().toString().trim();
                    // The id must be all digits and the date must have the yyyy-MM-dd shape; the
                    // date's parts are not range-checked.
                    boolean good = values[0].matches("\\d+") && values[1].matches("\\d{4}-\\d\\d-\\d\\d");
                    HashSet<Integer> numbers = new HashSet<Integer>();
                    // Because good is part of the loop condition, the loop stops at the first bad
                    // field.
                    for (int i = 2; good && i < fields.length; i++) {
                        // Anything other than one or two digits becomes 0, which fails the range
                        // test; both "" and "100" do.
                        int number = values[i].matches("\\d{1,2}") ? Integer.parseInt(values[i]) : 0;
                        // Main fields must lie between 1 and maxNumber and must be new to the set,
                        // so a repeated main number fails. The bonus (i == 7) skips the set, so it
                        // may equal a main number.
                        good = number >= 1 && number <= (i < 7 ? state.config.maxNumber : state.config.maxBonusNumber)
                                && (i == 7 || numbers.add(number));
                    }
                    if (!good) {
                        InfoMessage.show(activity, MessageFormat.format(activity.getString(R.string.addDrawWrongEntry),
                                state.config.maxNumber, state.config.maxBonusNumber));
                        return;
                    }
                    SQLiteDatabase db = Utils.openDatabase(activity, state, dbName);
                    // Both tables' rows for this id are deleted first, so entering an existing id
                    // replaces that draw instead of adding rows beside it.
                    db.execSQL("delete from " + drawTable + " where draw_id=?", new Object[] {values[0]});
                    db.execSQL("delete from drawsjokers where draw_id=?", new Object[] {values[0]});
                    // user_input 1 marks the rows entered by hand.
                    db.execSQL("insert into drawsjokers (draw_id, draw_date, draw_number_joker, user_input) values (?, ?, ?, 1)",
                            new Object[] {values[0], values[1], values[7]});
                    // The main numbers go to drawTable, while the bonus goes to drawsjokers; these
                    // writes are not wrapped in a transaction.
                    for (int i = 2; i < 7; i++)
                        db.execSQL("insert into " + drawTable + " (draw_id, draw_date, draw_number, user_input) values (?, ?, ?, 1)",
                                new Object[] {values[0], values[1], values[i]});
                    db.close();
                    // Reloading through the host makes the new draw visible in the list.
                    host.loadDraws();
                }).show();
    }

    /** Asks for a number; the list then shows only the draws holding it. */
    public static void showSearchDialog(Activity activity, GameState state, String dbName, View rootView, DrawListHost host) {
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(activity).setTitle(R.string.searchTitle).setView(input)
                .setPositiveButton(R.string.wordAcceptValueWindowButton, (dialog, which) -> {
                    Content content = new Content();
                    content.searchedNumber = input.getText().toString().trim();
                    if (content.searchedNumber.isEmpty()) {
                        InfoMessage.show(activity, activity.getString(R.string.searchEmpty));
                        return;
                    }
                    // sum(n.draw_number=?) counts the matching rows in a group, so having >0 keeps
                    // the draws that contain the number. This search uses drawsnumbers and
                    // userarchivenumbers and has no limit.
                    content.draws.addAll(query(activity, state, dbName, "drawsnumbers", "userarchivenumbers",
                            "having sum(n.draw_number=?)>0", new String[] {content.searchedNumber}, 0, -1));
                    host.setContent(content);
                    show(activity, rootView, content);
                    // All hits are already loaded, so More is hidden.
                    rootView.findViewById(R.id.drawListMore).setVisibility(View.GONE);
                }).show();
    }
}
