/*
 * Holds one list row that is either a header string or a StatEntry; toString prints the header
 * when one is set, else the entry's number, users, total and delay, separated by tabs.
 */
package com.jallevo.educatednumbers;

/**
 * A row of the shared numbers list: a group's header or a number's statistics.
 */
public class StatsRow {
    public final String header;
    public final NumberStats.StatEntry entry;

    public StatsRow(String header, NumberStats.StatEntry entry) {
        this.header = header;
        this.entry = entry;
    }

    @Override
    public String toString() {
        return header != null ? header : entry.number + "\t\t" + entry.users + "\t\t" + entry.total + "\t\t" + entry.delay;
    }
}
