/*
 * Builds and shows the app's dialogs and popup windows. The help, column, history and level popups
 * use one inflated layout from createHelpPopup. The private show fills that layout and centres it
 * on the activity's decor view; the column, history and level popups first build their text from
 * the local database or the game config. showUpgradeOptions and createSelectionPopup use
 * AlertDialogs instead. Methods that cast their context to Activity need an activity context, and
 * each database read opens and closes its own connection.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
                                          boolean purchaseState, int[] levels, int savedLevel, View anchorView) {
        final ArrayList<Integer> offered = new ArrayList<Integer>();
        // Given levels are filtered to those above the saved one. Otherwise every level from the
        // next one up to TOP_LEVEL is offered. Example: saved level 2 offers 3 and 4; saved level
        // 4 leaves the list empty.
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
                    // which is the tapped row, and its index matches offered because names was
                    // built in the same order.
                    int level = offered.get(which);
                    if (purchaseManager != null && purchaseManager.purchase(level)) {
                        // commit writes synchronously, so the recreated activity already reads the
                        // new level.
                        Utils.getPreferences(context).edit().putInt("savedUserLevel", level).commit();
                        // Recreating the activity applies the new level to every screen.
                        activity.recreate();
                    } else
                        Toast.makeText(context, R.string.purchaseNotCompleted, Toast.LENGTH_LONG).show();
                })
                .show();
    }

    /** A dialog with the bars of the main and Thunderball numbers at the given values, and OK. */
    public static SelectionPopup createSelectionPopup(Context context, GameState state, ScrollView mainLayout,
                                                      TextView anchorView, int number, int joker) {
        SelectionPopup popup = new SelectionPopup();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Each bar runs from 0 to the config's largest number; the caller gives the OK button its
        // behaviour and reads the bars.
        popup.numberBar = addBar(layout, R.string.userChosenNumbersTitle, state.config.maxNumber, number);
        popup.jokerBar = addBar(layout, R.string.bonusNumber, state.config.maxBonusNumber, joker);
        popup.okButton = new Button(context);
        popup.okButton.setText(R.string.wordAcceptValueWindowButton);
        layout.addView(popup.okButton);
        // show() puts the dialog on screen at once, so the caller gets a visible dialog.
        popup.dialog = new AlertDialog.Builder(context).setView(layout).show();
        return popup;
    }

    private static SeekBar addBar(LinearLayout layout, int label, int max, int value) {
        TextView text = new TextView(layout.getContext());
        text.setText(label);
        layout.addView(text);
        SeekBar bar = new SeekBar(layout.getContext());
        // The SeekBar keeps its progress within 0..max, so a value above max shows as max.
        bar.setMax(max);
        bar.setProgress(value);
        layout.addView(bar);
        return bar;
    }

    /** The popup of the layout all popups share: a title, a text and the upgrade section. */
    public static Popup createHelpPopup(Context context, View parent) {
        Popup popup = new Popup();
        popup.view = LayoutInflater.from(context).inflate(R.layout.popup, null);
        // The true makes the window focusable, so it takes key input such as back; the parent
        // argument is not used.
        popup.window = new PopupWindow(popup.view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        return popup;
    }

    /** Puts the title and text into the popup and shows it over the activity. */
    private static Popup show(Context context, Popup popup, CharSequence title, CharSequence text) {
        ((TextView) popup.view.findViewById(R.id.popupTitle)).setText(title);
        ((TextView) popup.view.findViewById(R.id.popupText)).setText(text);
        // Centred on the activity's decor view with no offset.
        popup.window.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        return popup;
    }

    /** Shows the help text and the section, with the upgrade button when there is a level to upgrade to. */
    public static void showHelp(Context context, GameState state, String dbName, Popup popup,
                                View.OnClickListener upgradeListener, String help, HelpContent.Section section,
                                PurchaseManager purchaseManager) {
        // The upgrade section is filled only when there is a level to offer. Example:
        // upgradeVersion 3 puts 3 into the purchase message.
        if (state.level.upgradeVersion > 0) {
            popup.view.findViewById(R.id.upgradeMsgContainer).setVisibility(View.VISIBLE);
            ((TextView) popup.view.findViewById(R.id.popupWindowTvUpgrade)).setText(
                    MessageFormat.format(context.getString(R.string.purchaseMsgToUpgradeVersion), state.level.upgradeVersion));
            popup.view.findViewById(R.id.popupWindowBtnUpgrade).setOnClickListener(upgradeListener);
        }
        // The section title becomes the popup title, and the general help comes before the section
        // text.
        show(context, popup, section.title, help + "\n\n" + section.text);
    }

    /** For each prize tier, how many stored draws the column (numbers "3,12,25,31,40", Thunderball "7") matched. */
    public static Popup showColumnPopup(Context context, GameState state, String dbName, Map<Integer, String> column,
                                       String numCol, String jokerCol, String lname, String fname,
                                       PurchaseManager purchaseManager) {
        PrizeTier[] tiers = state.config.prizeTiers;
        int[] counts = new int[tiers.length];
        SQLiteDatabase db = Utils.openDatabase(context, state, dbName);
        // For each draw, summing instr over its numbers counts how many of them are in the column.
        // The commas around both sides stop 1 from matching inside 12. Example: ",3,12,25,31,40,"
        // holds ",12," but not ",1,". The second value is 1 when the Thunderball equals jokerCol,
        // else 0.
        Cursor cursor = db.rawQuery("select sum(instr(','||?||',', ','||n.draw_number||',')>0), j.draw_number_joker=?"
                + " from drawsnumbers n join drawsjokers j on j.draw_id=n.draw_id group by n.draw_id", new String[] {numCol, jokerCol});
        while (cursor.moveToNext())
            for (int i = 0; i < tiers.length; i++)
                if (tiers[i].matchedNumbers == cursor.getInt(0) && tiers[i].matchedBonus == cursor.getInt(1))
                    counts[i]++;
        cursor.close();
        db.close();
        StringBuilder text = new StringBuilder();
        // Tiers are listed from last to first, one per line, with no newline after the final one.
        for (int i = tiers.length - 1; i >= 0; i--)
            text.append(tiers[i].name).append(" (").append(tiers[i].matchedNumbers).append('+').append(tiers[i].matchedBonus)
                    .append("): ").append(counts[i]).append(i > 0 ? "\n" : "");
        // The title is the column itself, for example "3,12,25,31,40 +7".
        return show(context, createHelpPopup(context, null), numCol + " +" + jokerCol, text);
    }

    /** The stored draws of the month ("yyyy-MM") or, when not monthly, of the year ("yyyy"). */
    public static Popup showColumnHistoryPopup(Context context, GameState state, String dbName,
                                              Map<Integer, String> headerImages, boolean monthly, String year,
                                              String selectedTime, String month, String selectedItemText,
                                              PurchaseManager purchaseManager) {
        StringBuilder text = new StringBuilder(selectedTime);
        // The pattern is the chosen month or year followed by "-%", so it matches every draw date
        // that starts with it. Each draw is added on its own line after selectedTime.
        for (DrawList.Draw draw : DrawList.query((Activity) context, state, dbName, "drawsnumbers", "userarchivenumbers",
                "having n.draw_date like ?", new String[] {(monthly ? month : year) + "-%"}, 0, -1))
            text.append('\n').append(draw);
        return show(context, createHelpPopup(context, null), selectedItemText, text);
    }

    /**
     * The level popup: the level's name (lname) and feature (fname), then the prize tiers it
     * covers, with (flag) or without the Thunderball tiers, and only those of four or more numbers
     * when fours. Its items are kept by the holder.
     */
    public static Popup showLevelPopup(Context context, GameState state, String dbName, PopupItemsHolder holder,
                                      PurchaseManager purchaseManager, int level, String lname, String fname,
                                      boolean flag, boolean fours) {
        ArrayList<PopupItem> items = new ArrayList<PopupItem>();
        StringBuilder text = new StringBuilder(fname);
        for (PrizeTier tier : state.config.prizeTiers)
            if ((flag || tier.matchedBonus == 0) && (!fours || tier.matchedNumbers >= 4)) {
                PopupItem item = new PopupItem();
                item.text = tier.name + " (" + tier.matchedNumbers + "+" + tier.matchedBonus + ")";
                items.add(item);
                text.append('\n').append(item.text);
            }
        // The holder gets the items before the popup shows, so it can use them while the popup is
        // on screen.
        holder.setItems(items);
        return show(context, createHelpPopup(context, null),
                MessageFormat.format(context.getString(R.string.upgradeLevelItem), level) + " " + lname, text);
    }
}
