/*
 * Holds two colours taken from a ThemeProvider and paints a view tree with them. Buttons get the
 * accent colour, text views tagged "title" get the title colour, and view groups are walked
 * recursively. Nothing changes when the level is locked or there is no theme.
 */
package com.jallevo.educatednumbers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * The custom colours of the screens: titles in the title colour, buttons in the accent colour.
 */
public class AppTheme {

    public int accentColor;
    public int titleColor;

    /**
     * Expects getColors to return at least two entries: index 0 becomes the accent and index 1 the
     * title colour. A shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static AppTheme create(ThemeProvider provider) {
        int[] colors = provider.getColors();
        AppTheme theme = new AppTheme();
        theme.accentColor = colors[0];
        theme.titleColor = colors[1];
        return theme;
    }

    /**
     * Colours the view tree. Locked levels keep the plain look, and so does a null theme.
     */
    public static void apply(boolean unlocked, AppTheme theme, View view) {
        if (!unlocked || theme == null)
            return;
        // Button is tested first because Button extends TextView, so a button tagged "title" still
        // takes the accent colour. The recursion passes true because the lock was already checked
        // at the top.
        if (view instanceof Button)
            ((Button) view).setTextColor(theme.accentColor);
        else if (view instanceof TextView && "title".equals(view.getTag()))
            ((TextView) view).setTextColor(theme.titleColor);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                apply(true, theme, ((ViewGroup) view).getChildAt(i));
    }
}
