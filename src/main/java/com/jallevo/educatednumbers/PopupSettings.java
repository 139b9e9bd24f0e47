package com.jallevo.educatednumbers;

/**
 * Puts the host's view settings into a popup style.
 */
public class PopupSettings {
    public static void apply(ViewSettings settings, PopupStyle style, boolean anchored) {
        throw new UnsupportedOperationException("Extended statistics: sums, allocations, combinations, their sorting, export and purchase popups");
    }
}
