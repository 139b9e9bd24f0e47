/*
 * Holds a popup's text colour, width and gravity.
 */
package com.jallevo.educatednumbers;

import android.graphics.Color;

/**
 * The look of a popup.
 */
public class PopupStyle {
    public int textColor;
    public int width;
    public int gravity;

    /** The text takes the theme's title colour, black without a theme. */
    public PopupStyle(GameState state) {
        // width and gravity stay 0 until PopupSettings.apply fills them.
        textColor = state.theme == null ? Color.BLACK : state.theme.titleColor;
    }
}
