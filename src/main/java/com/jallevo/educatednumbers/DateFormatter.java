/*
 * Turns a stored yyyy-MM-dd date into the device locale's medium date style, and falls back to the
 * raw text when it can't be parsed.
 */
package com.jallevo.educatednumbers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Dates as the user reads them.
 */
public class DateFormatter {
    /** A yyyy-MM-dd date in the medium format of the user's locale; an unparsable one as given. */
    public static String format(String databaseDate) {
        try {
            // Parsing uses Locale.US so the pattern reads the same on every device; only the
            // output follows the default locale.
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(databaseDate));
        } catch (ParseException e) {
            return databaseDate;
        }
    }
}
