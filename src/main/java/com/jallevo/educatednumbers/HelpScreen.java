/*
 * Puts the help string resource into the root view's helpText view, which that view must contain;
 * the activity argument is not used.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * The help screen's text.
 */
public class HelpScreen {
    public static void setup(Activity activity, View rootView) {
        ((TextView) rootView.findViewById(R.id.helpText)).setText(R.string.helpText);
    }
}
