/*
 * Shows StatsRow items in a list. Header rows go through ArrayAdapter's single text line, and
 * number rows become a fresh table row built by StatsQuery.row with the cells number, users, total
 * and delay.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Shows the rows of the shared numbers list: a group's title, or a number's values each under
 * its column's header.
 */
public class StatsAdapter extends ArrayAdapter<StatsRow> {
    public StatsAdapter(Context context, ArrayList<StatsRow> rows) {
        super(context, android.R.layout.simple_list_item_1, rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StatsRow row = getItem(position);
        // The recycled view is not passed on, since it may be a number row's LinearLayout, which
        // ArrayAdapter can't use as its text view.
        if (row.header != null)
            return super.getView(position, null, parent);
        // 8dp in pixels; at a density of 2.0 this gives 16.
        int padding = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        return StatsQuery.row(getContext(), new String[] {String.valueOf(row.entry.number), String.valueOf(row.entry.users),
                String.valueOf(row.entry.total), String.valueOf(row.entry.delay)}, padding);
    }
}
