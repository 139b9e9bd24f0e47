package com.jallevo.educatednumbers;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Shows the rows of the shared numbers list.
 */
public class StatsAdapter extends ArrayAdapter<StatsRow> {
    public StatsAdapter(Context context, ArrayList<StatsRow> rows) {
        super(context, android.R.layout.simple_list_item_1, rows);
    }
}
