/*
 * Swaps an entry into the drawer's adapter at the position of the first item whose title matches.
 */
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
        for (int i = 0; i < items.getCount(); i++) {
            DrawerEntry old = items.getItem(i);
            // Titles must match exactly; with no match the adapter is left unchanged.
            if (old.title.equals(entry.title)) {
                if (entry.screenId == null)
                    entry.screenId = old.screenId;
                // Removing and then inserting at the same index keeps the order of the other
                // items.
                items.remove(old);
                items.insert(entry, i);
                return;
            }
        }
    }
}
