package com.jallevo.educatednumbers;

import android.widget.ArrayAdapter;

/**
 * Changes the items of the navigation drawer.
 */
public class DrawerItems {

    /**
     * Puts the entry in place of the item with the same title. An entry without a screen id
     * keeps the replaced item's one.
     */
    public static void replaceItem(ArrayAdapter<DrawerEntry> items, DrawerEntry entry) {
        throw new UnsupportedOperationException("Shared numbers screen: the numbers other users chose, from the stats server");
    }
}
