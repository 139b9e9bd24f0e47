package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * The app's popups: help, selection, a column's or a period's draws, levels and the upgrade
 * options.
 */
public class Popups {

    /** A popup window and the view it shows. */
    public static class Popup {
        public View view;
        public PopupWindow window;
    }

    /** The selection dialog with its two bars. */
    public static class SelectionPopup {
        public Dialog dialog;
        public SeekBar numberBar;
        public SeekBar jokerBar;
        public Button okButton;
    }

    /**
     * Lists the levels above the saved one (or the given levels) and asks the store for the
     * chosen one. A level is saved only when the store says it was paid; the app then restarts
     * to apply it.
     */
    public static void showUpgradeOptions(Context context, Activity activity, PurchaseManager purchaseManager,
                                          boolean showHints, int[] levels, int savedLevel, View anchorView) {
        final ArrayList<Integer> offered = new ArrayList<Integer>();
        if (levels != null) {
            for (int level : levels)
                if (level > savedLevel)
                    offered.add(level);
        } else
            for (int level = savedLevel + 1; level <= LevelConfig.TOP_LEVEL; level++)
                offered.add(level);
        String[] names = new String[offered.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = MessageFormat.format(context.getString(R.string.upgradeLevelItem), offered.get(i));
        new AlertDialog.Builder(context)
                .setTitle(R.string.upgradeOptionsTitle)
                .setItems(names, (dialog, which) -> {
                    int level = offered.get(which);
                    if (purchaseManager != null && purchaseManager.purchase(level)) {
                        Utils.getPreferences(context).edit().putInt("savedUserLevel", level).commit();
                        activity.recreate();
                    } else
                        Toast.makeText(context, R.string.purchaseNotCompleted, Toast.LENGTH_LONG).show();
                })
                .show();
    }

    public static SelectionPopup createSelectionPopup(Context context, GameState state, ScrollView mainLayout,
                                                      TextView anchorView, int number, int joker) {
        throw new UnsupportedOperationException("Help screen and the upgrade popups of UpgradePopupController");
    }

    public static Popup createHelpPopup(Context context, View parent) {
        throw new UnsupportedOperationException("Help screen and the upgrade popups of UpgradePopupController");
    }

    public static void showHelp(Context context, GameState state, String title, Popup popup,
                                View.OnClickListener upgradeListener, String help, HelpContent.Section section,
                                PurchaseManager purchaseManager) {
        throw new UnsupportedOperationException("Help screen and the upgrade popups of UpgradePopupController");
    }

    public static Popup showColumnPopup(Context context, GameState state, String title, Map<Integer, String> column,
                                       String numCol, String jokerCol, String lname, String fname,
                                       PurchaseManager purchaseManager) {
        throw new UnsupportedOperationException("Help screen and the upgrade popups of UpgradePopupController");
    }

    public static Popup showColumnHistoryPopup(Context context, GameState state, String title,
                                              Map<Integer, String> headerImages, boolean monthly, String year,
                                              String selectedTime, String month, String selectedItemText,
                                              PurchaseManager purchaseManager) {
        throw new UnsupportedOperationException("Draw list screen: add a draw, search, export, a period's history");
    }

    public static Popup showLevelPopup(Context context, GameState state, String title, PopupItemsHolder holder,
                                      PurchaseManager purchaseManager, int level, String lname, String fname,
                                      boolean flag, boolean fours) {
        throw new UnsupportedOperationException("Help screen and the upgrade popups of UpgradePopupController");
    }
}
