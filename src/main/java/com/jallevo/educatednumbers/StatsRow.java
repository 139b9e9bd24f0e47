package com.jallevo.educatednumbers;

/**
 * A row of the shared numbers list.
 */
public class StatsRow {
}
