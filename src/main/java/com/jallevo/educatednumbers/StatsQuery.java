package com.jallevo.educatednumbers;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

/**
 * The query engine of the extended statistics screens: sums, allocations and combinations.
 */
public class StatsQuery {

    public StatsQuery(Activity activity) {
        throw new UnsupportedOperationException("Extended statistics: sums, allocations, combinations, their sorting, export and purchase popups");
    }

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

    public static class Sorter {
    }

    public static class QueryTask extends AsyncTask<Params, Void, Void> {
        public QueryTask(StatsQuery query, Params params, Sorter sorter, Object extra) {
        }

        @Override
        protected Void doInBackground(Params... params) {
            throw new UnsupportedOperationException("Extended statistics: sums, allocations, combinations, their sorting, export and purchase popups");
        }
    }

    public static void createOptionsMenu(Menu menu, MenuInflater inflater) {
        throw new UnsupportedOperationException("Extended statistics: sums, allocations, combinations, their sorting, export and purchase popups");
    }

    public static void setClickListeners(View rootView, View.OnClickListener listener) {
        throw new UnsupportedOperationException("Extended statistics: sums, allocations, combinations, their sorting, export and purchase popups");
    }

    public static void setLongClickListeners(View rootView, View.OnLongClickListener listener) {
        throw new UnsupportedOperationException("Extended statistics: sums, allocations, combinations, their sorting, export and purchase popups");
    }

    public static Params handleClick(int viewId, Params params, StatsQuery query, Sorter sorter) {
        throw new UnsupportedOperationException("Extended statistics: sums, allocations, combinations, their sorting, export and purchase popups");
    }

    public static void setupUpgradeImage(View rootView, int image, int visibleRows) {
        throw new UnsupportedOperationException("Extended statistics: sums, allocations, combinations, their sorting, export and purchase popups");
    }

    public static void setViewsVisibility(View rootView, int[] viewIds, int visibility) {
        throw new UnsupportedOperationException("Extended statistics: sums, allocations, combinations, their sorting, export and purchase popups");
    }
}
