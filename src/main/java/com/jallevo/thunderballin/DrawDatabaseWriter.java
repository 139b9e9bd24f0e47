/*
 * Writes one draw into the drawsnumbers and drawsjokers tables, either from text lines that
 * already carry every statistic or from a JSON object whose statistics are computed here from the
 * draws stored before it. Both methods first delete the draw's existing rows, then insert one
 * joker row and one row per regular number, so storing a draw again replaces it instead of
 * duplicating it. The caller supplies the open database, and each method returns the DrawRecord it
 * built.
 */
package com.jallevo.thunderballin;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores draw numbers and their statistics in the local database.
 */
public class DrawDatabaseWriter {

    /**
     * Per-draw statistics kept as strings; every array is parallel to DrawRecord.numbers, so index
     * i describes the i-th regular number.
     */
    private static class DrawStatistics {

        String jokerDelay;
        String jokerTotal;
        String[] numberDelay;
        String[] numberTotal;
        String[] delayOrder;
        String[] delayAverage;
        String[] totalOrder;
        String[] totalPercent;
    }

    /**
     * The parsed draw handed back to the caller; statistics stays null when the record comes from
     * storeDrawFromJson.
     */
    public static class DrawRecord {

        String drawId;
        String drawDate;
        String[] numbers;
        String thunderball;
        DrawStatistics statistics;
    }

    /**
     * Owned by the caller; this class never opens or closes it.
     */
    private SQLiteDatabase database;

    DrawDatabaseWriter(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Expects lines[0] to be the draw id, lines[1] the date, lines[2] "joker,delay,total" and each
     * later line "number,delay,delayOrder,delayAvg,total,totalOrder,percent". Fewer than three
     * lines, or fewer fields on a line, throws ArrayIndexOutOfBoundsException.
     */
    DrawRecord storeDrawFromStrings(String[] lines) {
        DrawRecord draw = new DrawRecord();
        draw.drawId = lines[0];
        draw.drawDate = lines[1];

        String[] jokerStats = lines[2].split(",");
        DrawStatistics statistics = new DrawStatistics();
        draw.statistics = statistics;
        draw.thunderball = jokerStats[0];
        statistics.jokerDelay = jokerStats[1];
        statistics.jokerTotal = jokerStats[2];

        // Every line after the first three is one regular number, so 8 lines give 5 numbers, and
        // exactly 3 lines give a draw with only its joker row.
        int regularNumbersSize = lines.length - 3;
        draw.numbers = new String[regularNumbersSize];
        statistics.numberDelay = new String[regularNumbersSize];
        statistics.numberTotal = new String[regularNumbersSize];
        statistics.delayOrder = new String[regularNumbersSize];
        statistics.delayAverage = new String[regularNumbersSize];
        statistics.totalOrder = new String[regularNumbersSize];
        statistics.totalPercent = new String[regularNumbersSize];
        for (int index = 0; index < regularNumbersSize; index++) {
            String[] numberStats = lines[index + 3].split(",");
            draw.numbers[index] = numberStats[0];
            statistics.numberDelay[index] = numberStats[1];
            statistics.delayOrder[index] = numberStats[2];
            statistics.delayAverage[index] = numberStats[3];
            // The total is field 4, after the three delay fields, so it does not sit next to the
            // delay value.
            statistics.numberTotal[index] = numberStats[4];
            statistics.totalOrder[index] = numberStats[5];
            statistics.totalPercent[index] = numberStats[6];
        }

        // Delete if exist
        database.execSQL("delete from drawsnumbers where draw_id=?;", new Object[]{draw.drawId});
        // Together with the delete above, this clears rows by draw id alone, whatever their date,
        // so the inserts below become the draw's only rows.
        database.execSQL("delete from drawsjokers where draw_id=?;", new Object[]{draw.drawId});

        database.execSQL("INSERT INTO drawsjokers (draw_id, draw_date, draw_number_joker, delay_number_joker, total_appear_number_joker, user_input) VALUES (?, ?, ?, ?, ?, 0);",
                new Object[]{draw.drawId, draw.drawDate, draw.thunderball,
                        draw.statistics.jokerDelay, draw.statistics.jokerTotal});
        for (int index = 0; index < draw.numbers.length; index++) {
            database.execSQL("INSERT INTO drawsnumbers (draw_id, draw_date, draw_number, delay_number, delay_order, delay_avg, total_appear_number, total_appear_order, total_percent, user_input) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 0);",
                    new Object[]{draw.drawId, draw.drawDate, draw.numbers[index],
                            draw.statistics.numberDelay[index], draw.statistics.delayOrder[index],
                            draw.statistics.delayAverage[index], draw.statistics.numberTotal[index],
                            draw.statistics.totalOrder[index], draw.statistics.totalPercent[index]});
        }

        return draw;
    }

    /**
     * optString yields an empty string for a missing drawID, drawDate or thunderball. drawNumbers
     * must be present, because optJSONArray returns null and length() would then throw.
     */
    DrawRecord storeDrawFromJson(JSONObject obj) {
        DrawRecord draw = new DrawRecord();
        draw.drawId = obj.optString("drawID");
        draw.drawDate = obj.optString("drawDate");

        JSONArray drawNumbers = obj.optJSONArray("drawNumbers");
        draw.numbers = new String[drawNumbers.length()];
        for (int count = 0; count < draw.numbers.length; count++) {
            draw.numbers[count] = drawNumbers.optString(count);
        }
        draw.thunderball = obj.optString("thunderball");

        // All deletes, reads and inserts below share one transaction, so later queries in the loop
        // see rows inserted earlier in it.
        database.beginTransaction();
        // Delete draw if already exists
        database.execSQL("delete from drawsnumbers where draw_id=? and draw_date=?;",
                new Object[]{draw.drawId, draw.drawDate});
        // Unlike the text path, both deletes match on id and date, so rows with the same id and a
        // different date are kept.
        database.execSQL("delete from drawsjokers where draw_id=? and draw_date=?;",
                new Object[]{draw.drawId, draw.drawDate});

        database.execSQL("INSERT INTO drawsjokers (draw_id, draw_date, draw_number_joker, user_input) VALUES (?, ?, ?, 0);",
                new Object[]{draw.drawId, draw.drawDate, draw.thunderball});

        String delayorder = "";
        String delayavg = "";
        String appearorder = "";
        String percentappear = "";
        for (int count = 0; count < draw.numbers.length; count++) {
            // A number not drawn before keeps no order from the previous number.
            delayorder = "";
            appearorder = "";
            //Calculate the new data and insert them into db
            Cursor cur = database.rawQuery("select draw_number drawnumber from drawsnumbers a where draw_date<? group by draw_number order by delay_number;"
                    , new String[]{draw.drawDate});
            // delayorder becomes the zero-based position of this number among the distinct numbers
            // drawn strictly before drawDate, ordered by delay_number. For example, if that order
            // is 7, 3, 12 and the number is 12, it becomes "2".
            while (cur.moveToNext()) {
                if (cur.getString(0).equals(draw.numbers[count]))
                    delayorder = String.valueOf(cur.getPosition());
            }
            cur.close();

            // This averages the number's delay over earlier draws. With no earlier rows, avg gives
            // SQL NULL and delayavg becomes null.
            cur = database.rawQuery("select avg(delay_number) from drawsnumbers where draw_number = ? and draw_date<?;"
                    , new String[]{draw.numbers[count], draw.drawDate});
            cur.moveToFirst();
            delayavg = cur.getString(0);
            cur.close();

            cur = database.rawQuery("select draw_number from drawsnumbers where draw_date<? group by draw_number order by count(*);"
                    , new String[]{draw.drawDate});
            // This ranks by position, as delayorder does, but orders by how often each number
            // appeared, least frequent first.
            while (cur.moveToNext()) {
                if (cur.getString(0).equals(draw.numbers[count]))
                    appearorder = String.valueOf(cur.getPosition());
            }
            cur.close();

            // This is the share of all drawsnumbers rows, over every date, that hold this number,
            // rounded to 7 places. For example, 3 of 300 rows gives 1.0. No date is excluded, so
            // numbers already inserted in this loop are counted.
            cur = database.rawQuery("select round(CAST(count(*)*100 AS REAL)/CAST((select count(*) from drawsnumbers) AS REAL),7) from drawsnumbers where draw_number=? group by draw_number;"
                    , new String[]{draw.numbers[count]});

            // A number never stored yields no group and so no row, and is recorded as "0".
            percentappear = cur.moveToFirst() ? cur.getString(0) : "0";
            cur.close();

            database.execSQL("INSERT INTO drawsnumbers (draw_id, draw_date, draw_number, delay_order, delay_avg, total_appear_order, total_percent, user_input) VALUES (?, ?, ?, ?, ?, ?, ?, 0);",
                    new Object[]{draw.drawId, draw.drawDate, draw.numbers[count],
                            delayorder, delayavg, appearorder, percentappear});
        }

        // Without this mark, endTransaction rolls back every delete and insert above.
        database.setTransactionSuccessful();//All is OK
        database.endTransaction();

        return draw;
    }
}
