package com.jallevo.educatednumbers;

/**
 * Dates as the user reads them.
 */
public class DateFormatter {
    public static String format(String databaseDate) {
        throw new UnsupportedOperationException("Push messages: a new draw, a message, the token");
    }
}
