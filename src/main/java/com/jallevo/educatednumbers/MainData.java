/*
 * Keeps the last complete draw id and its filter result together in one immutable value.
 */
package com.jallevo.educatednumbers;

/**
 * What the init found: the last complete draw id and the filters computed up to it.
 */
public class MainData {
    public final String lastDrawId;
    public final FilterResult filterResult;

    public MainData(String lastDrawId, FilterResult filterResult) {
        this.lastDrawId = lastDrawId;
        this.filterResult = filterResult;
    }
}
