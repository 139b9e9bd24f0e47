/*
 * Reads the last stored draws in one query and folds each draw's main-number sum and odd count
 * into minimum and maximum values. fillFilterState then copies those values from MainData into a
 * FilterState.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Computes the filter ranges from the stored draws.
 */
public class FilterUtils {

    /**
     * Over the last depth draws up to lastDrawId: the range of the sums of their columns main
     * numbers and of their odd counts. Null when no draw is found.
     */
    public static FilterResult calculateFilters(Context context, GameState state, String dbName, int lastDrawId,
                                                int depth, int columns, int[] numbers, boolean userDraws) {
        SQLiteDatabase db = Utils.openDatabase(context, state, dbName);
        // The inner select picks the newest depth draw ids at or below lastDrawId. The outer
        // select groups their rows by draw and gives each draw's sum, its odd count (each number %
        // 2 adds 1 when the number is odd) and its row count.
        Cursor cursor = db.rawQuery("select sum(draw_number), sum(draw_number % 2), count(*) from drawsnumbers where draw_id in"
                + " (select distinct draw_id from drawsnumbers where draw_id<=? order by draw_id desc limit ?) group by draw_id",
                new String[] {String.valueOf(lastDrawId), String.valueOf(depth)});
        FilterResult result = null;
        while (cursor.moveToNext()) {
            // Draws whose row count differs from columns are skipped, so partly stored draws don't
            // widen the ranges.
            if (cursor.getInt(2) != columns)
                continue;
            int sum = cursor.getInt(0), odd = cursor.getInt(1);
            // The first counted draw sets all four values; draws with sums 120, 95 and 140 end
            // with a sum range of 95 to 140.
            if (result == null) {
                result = new FilterResult();
                result.minSum = result.maxSum = sum;
                result.minOdd = result.maxOdd = odd;
            }
            // depth ends as the number of draws actually used, which can be fewer than requested.
            result.depth++;
            result.minSum = Math.min(result.minSum, sum);
            result.maxSum = Math.max(result.maxSum, sum);
            result.minOdd = Math.min(result.minOdd, odd);
            result.maxOdd = Math.max(result.maxOdd, odd);
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Copies the computed ranges into the state. With overwrite false only an unset state takes
     * them.
     */
    public static void fillFilterState(MainData data, FilterState state, boolean overwrite) {
        // A positive minSum marks the state as already set, so with overwrite false it keeps its
        // values. A missing result never clears them.
        if (data == null || data.filterResult == null || (!overwrite && state.minSum > 0))
            return;
        state.minSum = data.filterResult.minSum;
        state.maxSum = data.filterResult.maxSum;
        state.minOdd = data.filterResult.minOdd;
        state.maxOdd = data.filterResult.maxOdd;
    }
}
