/*
 * Holds one drawer item's texts and flags, set in a single call by create; toString gives the text
 * the drawer shows.
 */
package com.jallevo.educatednumbers;

/**
 * An item of the navigation drawer: a screen's title and, when given, a value with its title.
 */
public class DrawerEntry {
    public String title;
    public String valueTitle;
    public String value;
    public Integer icon;
    public boolean showValue;
    public boolean highlighted;
    public Integer screenId;

    public static DrawerEntry create(String title, String valueTitle, String value, Integer icon, boolean showValue,
                                     boolean highlighted, Integer screenId) {
        DrawerEntry entry = new DrawerEntry();
        entry.title = title;
        entry.valueTitle = valueTitle;
        entry.value = value;
        entry.icon = icon;
        entry.showValue = showValue;
        entry.highlighted = highlighted;
        entry.screenId = screenId;
        return entry;
    }

    @Override
    public String toString() {
        // The second line appears only when showValue is set and value is non-empty. For example,
        // title Results, valueTitle Last and value 12 give Results, with Last 12 on the next line.
        return showValue && value != null && !value.isEmpty() ? title + "\n" + valueTitle + " " + value : title;
    }
}
