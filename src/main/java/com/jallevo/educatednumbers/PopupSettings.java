/*
 * Copies the host's width and alignment into a popup style before the popup is shown.
 */
package com.jallevo.educatednumbers;

import android.view.Gravity;

/**
 * Puts the host's view settings into a popup style.
 */
public class PopupSettings {
    /** The popup takes the host's width; anchored, it aligns as the host says, else it is centred. */
    public static void apply(ViewSettings settings, PopupStyle style, boolean anchored) {
        style.width = settings.width;
        // Example: an anchored popup takes the host's gravity; an unanchored one always gets
        // Gravity.CENTER.
        style.gravity = anchored ? settings.gravity : Gravity.CENTER;
    }
}
