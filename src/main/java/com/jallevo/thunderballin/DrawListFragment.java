/*
 * Shows the draw list screen and acts as its DrawListHost. DrawList stores and reads its content
 * through setContent and getContent, and loadDraws starts a background LoadTask for the first
 * page. onCreateView reads the stats setting, themes and sets up the view, then either enables the
 * options menu and loads draws or shows a message when stats are not chosen. The menu handler runs
 * the add draw, remote check, export and search actions; onPeriodSelected opens an upgrade popup
 * for the chosen period.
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

import com.jallevo.educatednumbers.DataExporter;
import com.jallevo.educatednumbers.DrawList;
import com.jallevo.educatednumbers.DrawListHost;
import com.jallevo.educatednumbers.InfoMessage;
import com.jallevo.educatednumbers.StatsSettings;
import com.jallevo.educatednumbers.Utils;

import java.util.Map;

public class DrawListFragment extends Fragment implements DrawListHost {

    private View rootView;
    /**
     * Null until DrawList calls setContent.
     */
    private DrawList.Content helper;
    /**
     * Overwritten in onCreateView before loading, and then passed to the load task and the menu
     * actions.
     */
    boolean statsEnabled = true;

    @Override
    public DrawList.Content getContent() {
        return helper;
    }

    @Override
    public void setContent(DrawList.Content newHelper) {
        helper = newHelper;
     }

    /**
     * Uses the thread pool, so the load can run alongside other AsyncTasks. The first argument row
     * is {0, pageSize}: the first page of draws.
     */
    @Override
    public void loadDraws() {
        // With pageSize 30 from DrawConfigs, the first row is {0, 30}.
        new DrawList.LoadTask(getActivity(), MainActivityFragment.gameState, "jallevo.thunderballin.db",
                "https://lotto-stats.example", rootView, DrawListFragment.this, MainActivityFragment.getDrawTable(), MainActivityFragment.getUserDrawTable(), MainActivityFragment.isFullVersion(), MainActivityFragment.purchaseState, MainActivityFragment.syncState, MainActivityFragment.purchaseManager, statsEnabled, DrawConfigs.enabled).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new int[][] {{0, MainActivityFragment.gameState.config.pageSize}, null, null} );
    }

    @Override
    public void onPeriodSelected(Map<Integer, String> headerImages, String chosenMonthFormatedDatabase, String chosenYearFormatedDatabase, String selectedItemText, String selectedTime, boolean monthly) {
        UpgradePopupController  controller = new UpgradePopupController(getActivity(), "jallevo.thunderballin.db", MainActivityFragment.gameState, MainActivityFragment.purchaseState, null, rootView);
        // The userDrawExists marker text is removed from the selected label before it is passed
        // on.
        controller.showPurchaseUpgradeWithFlag(headerImages, chosenMonthFormatedDatabase, chosenYearFormatedDatabase, selectedItemText.replace(getActivity().getResources().getString(R.string.userDrawExists), ""), selectedTime, monthly);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        DrawList.createOptionsMenu(getActivity(), menu, MainActivityFragment.gameState, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ( (MainActivityFragment)getActivity()).setActiveScreen(3, false);
        rootView = inflater.inflate(R.layout.draw_list_main_stats, container, false);
        // Must be read before setupView and loadDraws, which both take the value.
        statsEnabled = StatsSettings.isEnabled(getActivity());

        DrawConfigs.applyTheme(MainActivityFragment.gameState, MainActivityFragment.appTheme, rootView, 3);

        DrawList.setupView(getActivity(), MainActivityFragment.gameState, rootView, MainActivityFragment.purchaseManager, MainActivityFragment.listOptions, statsEnabled);
        // The preference defaults to true; when it is false there is no options menu, no load, and
        // only the info message.
        if (Utils.getPreferences(getActivity()).getBoolean("usrChooseStats", true )) {
            setHasOptionsMenu(true);
            loadDraws();
        }
        else
            InfoMessage.show(getActivity(), getString(R.string.noDataChosenMsg));

        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the four listed items; only the default case clears it and falls back to
        // the parent handler.
        boolean actionFound = true;
        switch (item.getItemId()) {
            case R.id.actionBar_addNewDraw:
                DrawList.showAddDrawDialog(getActivity(), MainActivityFragment.gameState, "jallevo.thunderballin.db", MainActivityFragment.getDrawTable(), MainActivityFragment.getUserDrawTable(), "", "", rootView, DrawListFragment.this, statsEnabled);
                break;
            case R.id.actionBar_checkRemoteForNewDraw:
                // For a non-full version nothing happens, but the item is still reported as
                // handled.
                if (MainActivityFragment.isFullVersion())
                    ((MainActivityFragment)getActivity()).checkRemoteForNewDraw(getActivity(), DrawList.getLastDraw(rootView), rootView, statsEnabled);
                break;
            case R.id.actionBar_exportData:
                DataExporter.exportDraws(getActivity(), MainActivityFragment.gameState, "jallevo.thunderballin.db");
                break;
            case R.id.actionBar_search:
                DrawList.showSearchDialog( getActivity(), MainActivityFragment.gameState, "jallevo.thunderballin.db", rootView, DrawListFragment.this );
                break;
            default:
                actionFound = false;
                break;
        }
        if (actionFound)
            return true;

        //try parent action handler code too
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        MainActivityFragment.trackScreen(getActivity(), getResources().getString(R.string.screenDrawslist));
    }
}
