/*
 * Computes a popup width and gravity once per instance, from the given activity's display.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.Gravity;

/**
 * How the host shows popups.
 */
public class ViewSettings {
    public final int width;
    public final int gravity;

    /** Popups take four fifths of the display's width and align with the start of their view. */
    public ViewSettings(Activity activity) {
        // The multiplication comes before the division so integer maths keeps precision: a display
        // 1080 pixels wide gives 1080*4=4320, then 4320/5=864 pixels.
        width = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        gravity = Gravity.START;
    }
}
