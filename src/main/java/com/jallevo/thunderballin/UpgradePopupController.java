/*
 * Builds the help, filter, column, column-history and level popups through the Popups and
 * FilterPopups helpers and gives each one an upgrade button; a static selection popup sends
 * changed slider values back to the activity. Every upgrade button runs the same sequence: it
 * dismisses its own popup, casts the context to MainActivityFragment, calls prepareUpgrade, then
 * opens Popups.showUpgradeOptions. That call gets the purchase state and levels captured at
 * construction and the level read from preferences at click time. The column, column-history and
 * level popups show their upgrade message only while userInfo.level.upgradeVersion is above 0. The
 * class also holds a PopupItem list for PopupItemsHolder and passes itself to the level popup.
 */
package com.jallevo.thunderballin;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallevo.educatednumbers.Utils;
import com.jallevo.educatednumbers.FilterPopups;
import com.jallevo.educatednumbers.GameState;
import com.jallevo.educatednumbers.HelpContent;
import com.jallevo.educatednumbers.PopupItem;
import com.jallevo.educatednumbers.PopupItemsHolder;
import com.jallevo.educatednumbers.Popups;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * Shows the help, selection and purchase popups, each offering the upgrade option.
 */
public class UpgradePopupController implements PopupItemsHolder {

    /**
     * Cast to MainActivityFragment whenever an upgrade button is clicked, so it must be that
     * activity or the click throws ClassCastException.
     */
    private Context context;
    /**
     * Handed unchanged to every Popups call that takes a database name.
     */
    private String dbName;
    /**
     * Read again each time a popup is shown, so the upgrade message follows the current
     * upgradeVersion.
     */
    private GameState userInfo;
    /**
     * Captured once here; a controller created before a purchase keeps passing this earlier value
     * to showUpgradeOptions.
     */
    private boolean purchaseState;
    /**
     * Passed unchanged to showUpgradeOptions on each upgrade click.
     */
    private int[] levels;
    /**
     * Package-visible and not final, so it can be reassigned after construction; the next upgrade
     * click uses whichever view it holds then.
     */
    View anchorView;

    UpgradePopupController(Context context,
                           String dbName,
                           GameState userInfo,
                           boolean purchaseState,
                           int[] levels,
                           View anchorView) {
        this.context = context;
        this.dbName = dbName;
        this.userInfo = userInfo;
        this.purchaseState = purchaseState;
        this.levels = levels;
        this.anchorView = anchorView;
    }

    /**
     * Static, so it needs no controller instance; the context is cast to MainActivityFragment only
     * when OK is pressed after a bar has moved.
     */
    static void showSelectionPopup(Context context,
                                   GameState userInfo,
                                   ScrollView mainLayout,
                                   TextView anchorView,
                                   int number,
                                   int joker,
                                   int level) {
        Popups.SelectionPopup popupItems =
                Popups.createSelectionPopup(context, userInfo, mainLayout, anchorView, number, joker);

        // applySelection runs only when either bar moved. For example, number 5 and joker 1 with
        // the bars now at 5 and 2 calls applySelection(5, 2, level). The dialog is dismissed
        // either way.
        popupItems.okButton.setOnClickListener(v -> {
            if (number != popupItems.numberBar.getProgress()
                    || joker != popupItems.jokerBar.getProgress()) {
                ((MainActivityFragment) context)
                        .applySelection(popupItems.numberBar.getProgress(),
                                popupItems.jokerBar.getProgress(),
                                level);
            }
            popupItems.dialog.dismiss();
        });
    }

    /**
     * Null until setItems is called; getItems returns whatever list was last stored.
     */
    private ArrayList<PopupItem> popupItems;

    @Override
    public ArrayList<PopupItem> getItems() {
        return popupItems;
    }

    @Override
    public void setItems(ArrayList<PopupItem> list) {
        popupItems = list;
    }

    /**
     * createHelpPopup gets null as its second argument. The upgrade listener is built before
     * showHelp so it can be passed in together with the popup it must close.
     */
    void showHelpPopup(String help, HelpContent.Section setup) {
        Popups.Popup popupItems =
                Popups.createHelpPopup(
                        context,
                        null);
        View.OnClickListener upgradeListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The help window is dismissed before prepareUpgrade runs, and prepareUpgrade runs
                // before showUpgradeOptions; every upgrade button in this class uses this order.
                popupItems.window.dismiss();

                MainActivityFragment activity = (MainActivityFragment) context;
                activity.prepareUpgrade();
                // The level is read from savedUserLevel at click time, with 1 when nothing is
                // stored, so a level saved after this controller was built is still used.
                Popups.showUpgradeOptions(
                        context,
                        activity,
                        MainActivityFragment.purchaseManager,
                        purchaseState,
                        levels,
                        Utils.getPreferences(context)
                                .getInt("savedUserLevel", 1),
                        anchorView
                );
            }
        };
        Popups.showHelp(context,
                userInfo,
                dbName,
                popupItems,
                upgradeListener,
                help,
                setup,
                MainActivityFragment.purchaseManager);
    }

    /**
     * Returns the filter popup with only its purchase button wired to the upgrade flow; unlike the
     * methods below, it sets no upgradeVersion message.
     */
    Popups.Popup createPurchasePopup() {
        Popups.Popup popupItems = FilterPopups.create(context);
        ((Button) popupItems.view.findViewById(R.id.filtersWindowPurchase))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupItems.window.dismiss();

                        MainActivityFragment activity = (MainActivityFragment) context;
                        activity.prepareUpgrade();
                        Popups.showUpgradeOptions(
                                context,
                                activity,
                                MainActivityFragment.purchaseManager,
                                purchaseState,
                                levels,
                                Utils.getPreferences(context)
                                        .getInt("savedUserLevel", 1),
                                anchorView
                        );
                    }
                });
        return popupItems;
    }

    /**
     * The upgrade container's visibility is set on every call, either visible or gone, so the
     * layout's own default never decides it.
     */
    void showPurchaseUpgrade(Map<Integer, String> col,
                             String numCol,
                             String jokerCol,
                             String lname,
                             String fname) {
        Popups.Popup popupItems =
                Popups.showColumnPopup(
                        context,
                        userInfo,
                        dbName,
                        col,
                        numCol,
                        jokerCol,
                        lname,
                        fname,
                        MainActivityFragment.purchaseManager);

        // With upgradeVersion 3, MessageFormat puts 3 into placeholder {0} of
        // purchaseMsgToUpgradeVersion. MessageFormat formats numbers for the locale, so 1000 would
        // appear grouped, as in 1,000.
        if (userInfo.level.upgradeVersion > 0) {
            ((LinearLayout) popupItems.view.findViewById(R.id.upgradeMsgContainer))
                    .setVisibility(View.VISIBLE);
            ((TextView) popupItems.view.findViewById(R.id.popupWindowTvUpgrade))
                    .setText(
                            MessageFormat.format(
                                    context.getString(R.string.purchaseMsgToUpgradeVersion),
                                    userInfo.level.upgradeVersion
                            )
                    );
            ((Button) popupItems.view.findViewById(R.id.popupWindowBtnUpgrade))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The handler takes purchaseState, levels and anchorView from the
                            // controller's fields, not from this method's arguments.
                            popupItems.window.dismiss();

                            MainActivityFragment activity = (MainActivityFragment) context;
                            activity.prepareUpgrade();
                            Popups.showUpgradeOptions(
                                    context,
                                    activity,
                                    MainActivityFragment.purchaseManager,
                                    purchaseState,
                                    levels,
                                    Utils.getPreferences(context)
                                            .getInt("savedUserLevel", 1),
                                    anchorView
                            );
                        }
                    });
        } else {
            ((LinearLayout) popupItems.view.findViewById(R.id.upgradeMsgContainer))
                    .setVisibility(View.GONE);
        }
    }

    /**
     * The arguments reach showColumnHistoryPopup in a different order from this method's
     * parameters (monthly, year, selectedTime, month, selectedItemText). Keep that mapping when
     * editing either side.
     */
    void showPurchaseUpgradeWithFlag(Map<Integer, String> headerImages,
                                     String month,
                                     String year,
                                     String selectedItemText,
                                     String selectedTime,
                                     boolean monthly) {
        Popups.Popup popupItems =
                Popups.showColumnHistoryPopup(
                        context,
                        userInfo,
                        dbName,
                        headerImages,
                        monthly,
                        year,
                        selectedTime,
                        month,
                        selectedItemText,
                        MainActivityFragment.purchaseManager);

        // The same test as in showPurchaseUpgrade; a value of 0 or below hides the container.
        if (userInfo.level.upgradeVersion > 0) {
            ((LinearLayout) popupItems.view.findViewById(R.id.upgradeMsgContainer))
                    .setVisibility(View.VISIBLE);
            ((TextView) popupItems.view.findViewById(R.id.popupWindowTvUpgrade))
                    .setText(
                            MessageFormat.format(
                                    context.getString(R.string.purchaseMsgToUpgradeVersion),
                                    userInfo.level.upgradeVersion
                            )
                    );
            ((Button) popupItems.view.findViewById(R.id.popupWindowBtnUpgrade))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popupItems.window.dismiss();

                            MainActivityFragment activity = (MainActivityFragment) context;
                            activity.prepareUpgrade();
                            Popups.showUpgradeOptions(
                                    context,
                                    activity,
                                    MainActivityFragment.purchaseManager,
                                    purchaseState,
                                    levels,
                                    Utils.getPreferences(context)
                                            .getInt("savedUserLevel", 1),
                                    anchorView
                            );
                        }
                    });
        } else {
            ((LinearLayout) popupItems.view.findViewById(R.id.upgradeMsgContainer))
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Passes this controller as the PopupItemsHolder argument of showLevelPopup. The popup is
     * returned only after its upgrade section is set, so the caller receives it with the message
     * already in its final state.
     */
    Popups.Popup showPurchaseWithLevel(int level,
                                       String lname,
                                       String fname,
                                       boolean flag,
                                       boolean fours) {
        Popups.Popup popupItems =
                Popups.showLevelPopup(
                        context,
                        userInfo,
                        dbName,
                        this,
                        MainActivityFragment.purchaseManager,
                        level,
                        lname,
                        fname,
                        flag,
                        fours
                );

        if (userInfo.level.upgradeVersion > 0) {
            ((LinearLayout) popupItems.view.findViewById(R.id.upgradeMsgContainer))
                    .setVisibility(View.VISIBLE);
            ((TextView) popupItems.view.findViewById(R.id.popupWindowTvUpgrade))
                    .setText(
                            MessageFormat.format(
                                    context.getString(R.string.purchaseMsgToUpgradeVersion),
                                    userInfo.level.upgradeVersion
                            )
                    );
            ((Button) popupItems.view.findViewById(R.id.popupWindowBtnUpgrade))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // popupItems here is this method's level popup, so this closes the
                            // level window only.
                            popupItems.window.dismiss();

                            MainActivityFragment activity = (MainActivityFragment) context;
                            activity.prepareUpgrade();
                            Popups.showUpgradeOptions(
                                    context,
                                    activity,
                                    MainActivityFragment.purchaseManager,
                                    purchaseState,
                                    levels,
                                    Utils.getPreferences(context)
                                            .getInt("savedUserLevel", 1),
                                    anchorView
                            );
                        }
                    });
        } else {
            ((LinearLayout) popupItems.view.findViewById(R.id.upgradeMsgContainer))
                    .setVisibility(View.GONE);
        }
        return popupItems;
    }

}
