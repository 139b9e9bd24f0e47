package com.jallevo.educatednumbers;

/**
 * The look of a popup.
 */
public class PopupStyle {
    public PopupStyle(GameState state) {
        throw new UnsupportedOperationException("Extended statistics: sums, allocations, combinations, their sorting, export and purchase popups");
    }
}
