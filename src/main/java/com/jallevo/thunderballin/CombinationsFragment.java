/*
 * Builds the combination statistics screen and routes its controls through StatsQuery.
 * onCreateView inflates and themes the layout, fills in or hides the upgrade message, and sets up
 * a params object for combinations that starts a background query. The adapter, sorter, params and
 * root view made there are reused by the click, long-click and export handlers. A click whose id
 * handleClick does not turn into new params opens the purchase popup; otherwise the new params are
 * kept for the next click.
 */
package com.jallevo.thunderballin;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevo.educatednumbers.DataExporter;
import com.jallevo.educatednumbers.PopupSettings;
import com.jallevo.educatednumbers.PopupStyle;
import com.jallevo.educatednumbers.PopupWindows;
import com.jallevo.educatednumbers.StatsQuery;
import com.jallevo.educatednumbers.Popups;
import com.jallevo.educatednumbers.Utils;
import com.jallevo.educatednumbers.ViewSettings;

import java.text.MessageFormat;

/**
 * Combination statistics screen.
 */
public class CombinationsFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private View rootView;
    /**
     * Starts with combination settings and is swapped for whatever handleClick returns.
     */
    private StatsQuery.Params queryParams;
    /**
     * A single sorter instance, shared by the first query and every later click.
     */
    private StatsQuery.Sorter sorter;
    /**
     * Holds the query results that the export menu item writes out.
     */
    private StatsQuery dataAdapter;

    public CombinationsFragment() {
        super();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        StatsQuery.createOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for the export entry from StatsQuery.createOptionsMenu to appear on this screen.
        setHasOptionsMenu(true);
        ( (MainActivityFragment)getActivity()).setActiveScreen(6, true );
        rootView = inflater.inflate(R.layout.extened_statistics_screen_combinations, container, false);

        // The same screen number as in setActiveScreen is passed for theming.
        DrawConfigs.applyTheme(MainActivityFragment.gameState, MainActivityFragment.appTheme, rootView, 6);

        // Only a positive upgradeVersion wires the upgrade button; otherwise its separator and
        // message block are removed from the layout.
        if (MainActivityFragment.gameState.level.upgradeVersion > 0) {
            TextView tv = (TextView)rootView.findViewById(R.id.popupWindowTvUpgrade);
            tv.setText(MessageFormat.format(getActivity().getString(R.string.purchaseMsgToUpgradeVersion), MainActivityFragment.gameState.level.upgradeVersion));
            Button upgradeButton = (Button)rootView.findViewById(R.id.popupWindowBtnUpgrade);
            upgradeButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivityFragment mainActivity = (MainActivityFragment) getActivity();
                    mainActivity.prepareUpgrade();
                    // If no savedUserLevel preference exists, level 1 is used.
                    Popups.showUpgradeOptions(mainActivity, mainActivity, MainActivityFragment.purchaseManager, MainActivityFragment.purchaseState, null, Utils.getPreferences(getActivity()).getInt("savedUserLevel", 1), rootView);
                }
            });
        }
        else {
            ((ImageView)rootView.findViewById(R.id.upgradeButtonSeperator)).setVisibility(View.GONE);
            ((LinearLayout)rootView.findViewById(R.id.upgradeMsgContainer)).setVisibility(View.GONE);
        }
        StatsQuery.setupUpgradeImage(rootView, MainActivityFragment.gameState.level.upgradeImage, 8);

        //search initialization
        dataAdapter = new StatsQuery(getActivity());

        sorter = new StatsQuery.Sorter();

        //query params starts building
        queryParams =  new StatsQuery.Params();
        // Requests combinations in normal order of lastAppearDrawID for the first query.
        queryParams.combinations = true;
        queryParams.combinationsOrder = "order by lastAppearDrawID";
        queryParams.combinationsReversed = false;
        // These values are copied in once more on every click before the query runs.
        queryParams.activity = getActivity();
        queryParams.gameState = MainActivityFragment.gameState;
        queryParams.dbName = "jallevo.thunderballin.db";
        queryParams.rootView = rootView;

        // The thread pool executor keeps this load from queuing behind other AsyncTasks; the
        // params object is both a constructor argument and the first execute argument.
        new StatsQuery.QueryTask(dataAdapter, queryParams, sorter, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queryParams, null, null);
        // Clicks and long clicks on the StatsQuery controls come back to this fragment.
        StatsQuery.setClickListeners(rootView, CombinationsFragment.this);
        StatsQuery.setLongClickListeners(rootView, CombinationsFragment.this);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionBar_exportData) {
            // The adapter's current results are exported and the event is marked as handled.
            DataExporter.exportStats(getActivity(), dataAdapter, rootView);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showPopup(View sender) {
        // The popup is built fresh each time and bound to the current root view.
        Popups.Popup sortPopup = new UpgradePopupController(getActivity(), "jallevo.thunderballin.db", MainActivityFragment.gameState, MainActivityFragment.purchaseState, null, rootView).createPurchasePopup();
        ViewSettings cfg = (( MainActivityFragment )getActivity()).getViewSettings();
        PopupStyle style = new PopupStyle(MainActivityFragment.gameState);
        // Copies the view settings into the style before it is used for display.
        PopupSettings.apply(cfg, style, true);
        // Anchored by the id of the view that was pressed.
        PopupWindows.show(getActivity(), MainActivityFragment.gameState, sortPopup, sender.getId(), style, cfg, null);
    }

    @Override
    public void onClick(View sender) {
        // Keeps the params pointing at the live activity, game state and view before handleClick
        // reads them.
        queryParams.activity = getActivity();
        queryParams.gameState = MainActivityFragment.gameState;
        queryParams.dbName = "jallevo.thunderballin.db";
        queryParams.rootView = rootView;
        StatsQuery.Params result = StatsQuery.handleClick(sender.getId(), queryParams, dataAdapter, sorter);
        // handleClick returns null when the control runs no query, and the purchase popup is shown
        // instead.
        if (result == null) {
            showPopup(sender);
        }
        else
            queryParams = result;
    }

    @Override
    public boolean onLongClick(View view) {
        showPopup(view);
        // Consumed, so the regular click does not also fire after the popup.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracking sits in onStart, so every return to this screen is logged.
        MainActivityFragment.trackScreen(getActivity(), getResources().getString(R.string.screenCombinations));
    }

}
