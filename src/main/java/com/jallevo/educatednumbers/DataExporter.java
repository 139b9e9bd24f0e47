/*
 * Builds CSV text in memory and hands it to writeCsv, which saves it as UTF-8 in the app's files
 * folder and shows a toast with either the path or a failure message. exportDraws takes every
 * stored draw through DrawList.query. exportStats takes the StatsQuery rows whose matching table
 * rows are visible.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

/**
 * Writes draws or statistics to a CSV file in the app's files folder.
 */
public class DataExporter {

    /** Writes the CSV text to the named file in the files folder and tells the user its path. */
    static void writeCsv(Activity activity, String fileName, CharSequence csv) {
        File file = new File(activity.getFilesDir(), fileName);
        // Try-with-resources closes the stream on both paths; an existing file of the same name is
        // overwritten.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(csv.toString().getBytes(StandardCharsets.UTF_8));
            Toast.makeText(activity, MessageFormat.format(activity.getString(R.string.exportedTo), file.getPath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Utils.log("DataExporter", e.toString());
            Toast.makeText(activity, R.string.exportFailed, Toast.LENGTH_LONG).show();
        }
    }

    /** Writes all stored draws, newest first, to draws.csv: id,date,five numbers,thunderball. */
    public static void exportDraws(Activity activity, GameState state, String dbName) {
        StringBuilder csv = new StringBuilder("id,date,n1,n2,n3,n4,n5,thunderball\n");
        // With offset 0 and count -1, SQLite's limit is unbounded and all draws come back in one
        // list. The empty condition adds no having clause.
        for (DrawList.Draw draw : DrawList.query(activity, state, dbName, "drawsnumbers", "userarchivenumbers", "", new String[0], 0, -1))
            csv.append(draw.id).append(',').append(draw.date).append(',').append(draw.numbers.replace(' ', ','))
                    .append(',').append(draw.thunderball).append('\n');
        writeCsv(activity, "draws.csv", csv);
    }

    /** Writes the rows the screen shows (not those a locked level hides) with a header line. */
    public static void exportStats(Activity activity, StatsQuery query, View rootView) {
        StringBuilder csv = new StringBuilder(String.join(",", StatsQuery.COLUMNS)).append('\n');
        ViewGroup table = (ViewGroup) rootView.findViewById(R.id.statsRows);
        // Expects statsRows to hold one child per query row, in the same order; row i is written
        // only when child i is visible.
        for (int i = 0; i < query.rows.size(); i++)
            if (table.getChildAt(i).getVisibility() == View.VISIBLE)
                csv.append(String.join(",", query.rows.get(i))).append('\n');
        // The file name comes from NAMES, indexed by the query kind.
        writeCsv(activity, StatsQuery.NAMES[query.kind] + ".csv", csv);
    }
}
