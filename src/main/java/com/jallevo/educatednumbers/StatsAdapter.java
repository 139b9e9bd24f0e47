package com.jallevo.educatednumbers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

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
        if (row.header != null)
            return super.getView(position, null, parent);
        LinearLayout line = new LinearLayout(getContext());
        int padding = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        for (Object value : new Object[] {row.entry.number, row.entry.users, row.entry.total, row.entry.delay}) {
            TextView cell = new TextView(getContext());
            cell.setText(String.valueOf(value));
            cell.setPadding(padding, padding, padding, padding);
            line.addView(cell, new LinearLayout.LayoutParams(0, -2, 1));
        }
        return line;
    }
}
