/*
 * Reads the stats choice from the app's shared preferences, where an unset key counts as on.
 */
package com.jallevo.educatednumbers;

import android.content.Context;

/**
 * Whether the user chose to keep the draw statistics ("usrChooseStats", on by default).
 */
public class StatsSettings {
    public static boolean isEnabled(Context context) {
        return Utils.getPreferences(context).getBoolean("usrChooseStats", true);
    }
}
