/*
 * Fills a popup's text with the current sum and odd-count filter ranges, then builds view settings
 * and a style from the game state and shows the popup at the given view.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.widget.TextView;

import java.text.MessageFormat;

/**
 * Handles a statistics screen's tap that the query engine leaves.
 */
public class ActionDispatcher {
    /** Shows the popup at the view with the filter ranges of the state. */
    public static void dispatch(Activity activity, GameState state, Popups.Popup popup, int viewId,
                                FilterState filterState, MainData mainData, Object extra) {
        ((TextView) popup.view.findViewById(R.id.filtersWindowText)).setText(MessageFormat.format(
                activity.getString(R.string.filterRanges), filterState.minSum, filterState.maxSum, filterState.minOdd, filterState.maxOdd));
        ViewSettings settings = new ViewSettings(activity);
        PopupStyle style = new PopupStyle(state);
        // Settings are adjusted here, before show receives them together with the style.
        PopupSettings.apply(settings, style, true);
        PopupWindows.show(activity, state, popup, viewId, style, settings, extra);
    }
}
