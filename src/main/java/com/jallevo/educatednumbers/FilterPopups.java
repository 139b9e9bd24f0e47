package com.jallevo.educatednumbers;

import android.content.Context;

/**
 * The purchase popup of the statistics screens.
 */
public class FilterPopups {
    public static Popups.Popup create(Context context) {
        throw new UnsupportedOperationException("Extended statistics: sums, allocations, combinations, their sorting, export and purchase popups");
    }
}
