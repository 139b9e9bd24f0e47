/*
 * Applies a popup style to an already built popup and shows it as a dropdown under a view of the
 * activity.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a popup at a view.
 */
public class PopupWindows {
    /** Colours the popup's texts, sizes it and shows it below the view with the given id. */
    public static void show(Activity activity, GameState state, Popups.Popup popup, int viewId, PopupStyle style,
                            ViewSettings settings, Object extra) {
        ViewGroup content = (ViewGroup) popup.view;
        // Every direct child of the popup's view has to be a TextView for these casts.
        for (int i = 0; i < content.getChildCount(); i++)
            ((TextView) content.getChildAt(i)).setTextColor(style.textColor);
        popup.window.setWidth(style.width);
        // The style's gravity sets how the popup lines up with the anchor view, with no extra
        // offset.
        popup.window.showAsDropDown(activity.findViewById(viewId), 0, 0, style.gravity);
    }
}
