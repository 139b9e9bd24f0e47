package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;

/**
 * The help screen's text.
 */
public class HelpScreen {
    public static void setup(Activity activity, View rootView) {
        throw new UnsupportedOperationException("Help screen and the upgrade popups of UpgradePopupController");
    }
}
