/*
 * Implemented by the host activity; its one method returns the theme's colour array.
 */
package com.jallevo.educatednumbers;

/**
 * Gives the colours of the custom theme: the accent first, then the title colours.
 */
public interface ThemeProvider {
    int[] getColors();
}
