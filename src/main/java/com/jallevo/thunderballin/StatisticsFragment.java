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

import com.jallevo.educatednumbers.ActionDispatcher;
import com.jallevo.educatednumbers.Utils;
import com.jallevo.educatednumbers.DataExporter;
import com.jallevo.educatednumbers.FilterState;
import com.jallevo.educatednumbers.FilterUtils;
import com.jallevo.educatednumbers.MainData;
import com.jallevo.educatednumbers.Popups;
import com.jallevo.educatednumbers.StatsQuery;

import java.text.MessageFormat;

/**
 * Stats screen. A short click goes to StatsQuery first and falls back to ActionDispatcher only
 * when StatsQuery returns null. A long click always goes to ActionDispatcher.
 */
public class StatisticsFragment extends Fragment implements View.OnClickListener,View.OnLongClickListener
{
	private View rootView;


	//Data helper and loader
		private StatsQuery statsHelper;
        private StatsQuery.Params queryParams;
        private StatsQuery.Sorter listState;

    /**
     * Builds the purchase popup and a filter state from the host's current MainData, then
     * dispatches on the view id. The host activity must be a MainActivityFragment, or the cast
     * throws.
     */
    private void openStatsAction(View v)
        {
        // get the popup instance
        Popups.Popup dataUpdateCostPopup = new UpgradePopupController(getActivity(),"jallevo.thunderballin.db",MainActivityFragment.gameState,MainActivityFragment.purchaseState,null,rootView).createPurchasePopup();
        MainData mainData =((MainActivityFragment)getActivity()).getMainData();
        FilterState filterState = new FilterState(MainActivityFragment.gameState);
        FilterUtils.fillFilterState(mainData, filterState, true);
        ActionDispatcher
                .dispatch(getActivity(), MainActivityFragment.gameState, dataUpdateCostPopup, v.getId(),
                        filterState, mainData, null);
        }

        public void onClick(View v)
            {

                // handleClick may return new Params that replace these (see below), so
                // the activity, game data and root view are set again on every click.
                queryParams.activity =getActivity();
                queryParams.gameState =MainActivityFragment.gameState;
                queryParams.dbName="jallevo.thunderballin.db";
                queryParams.rootView=rootView;

            StatsQuery.Params retVal = StatsQuery.handleClick(v.getId(),queryParams,statsHelper,listState);

            // A null result means StatsQuery did not handle this id. The current queryParams is
            // kept and the click goes to the dispatcher.
            if (retVal ==null)
                {
                openStatsAction(v);
                return;
                }

            queryParams=retVal;

            }
        public boolean onLongClick(View v)
           {
                openStatsAction(v) ;
            // Consumed, so the same touch does not also deliver onClick.
            return true;
           }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
        StatsQuery.createOptionsMenu(menu,inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Without this call onCreateOptionsMenu is never invoked and the export action does not
		// appear.
		setHasOptionsMenu(true);
        MainActivityFragment mainAct =(MainActivityFragment) getActivity();

		mainAct.setActiveScreen(4, false);

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.extened_statistics_screen_nums_sums, container, false);

		DrawConfigs.applyTheme(MainActivityFragment.gameState, MainActivityFragment.appTheme,rootView, 4);


        // The upgrade message and button show only when an upgrade version above 0 exists.
        // Otherwise the separator and the message container are removed from layout.
        if (MainActivityFragment.gameState.level.upgradeVersion>0)
            {

            ((TextView) rootView.findViewById(R.id.popupWindowTvUpgrade)).setText(MessageFormat.format(getActivity().getString(R.string.purchaseMsgToUpgradeVersion), MainActivityFragment.gameState.level.upgradeVersion));

            ((Button) rootView.findViewById(R.id.popupWindowBtnUpgrade)).setOnClickListener(new View.OnClickListener()
                {

                public void onClick(View v)
                    {

                MainActivityFragment mainActivity =(MainActivityFragment)getActivity();


                    mainActivity.prepareUpgrade();
                    Popups.showUpgradeOptions(
                        mainActivity,mainActivity,MainActivityFragment.purchaseManager,MainActivityFragment.purchaseState
                        ,null
                        ,Utils.getPreferences(getActivity()).getInt("savedUserLevel", 1), rootView);

                    }

                });

            } else {
            ((ImageView)rootView.findViewById(R.id.upgradeButtonSeperator)).setVisibility(View.GONE);
            ((LinearLayout) rootView.findViewById(R.id.upgradeMsgContainer)).setVisibility(View.GONE);
            }

		StatsQuery.setViewsVisibility(rootView, MainActivityFragment.gameState.level.lockedViews, View.GONE);

        // These must exist before the click listeners are registered below, because onClick passes
        // them to StatsQuery.
        statsHelper = new StatsQuery(mainAct);
        listState = new StatsQuery.Sorter();

        //new update color filter data stats load
        queryParams = new StatsQuery.Params();
        queryParams.reload=true;
        queryParams.orderBy="order by lastAppearDrawID";
        queryParams.descending=false;
        queryParams.activity =getActivity();
        queryParams.gameState =MainActivityFragment.gameState;
        queryParams.dbName="jallevo.thunderballin.db";
        queryParams.rootView=rootView;

        // Runs on the thread pool so the first load does not queue behind other AsyncTasks on the
        // default serial executor.
        new StatsQuery.QueryTask(statsHelper, queryParams, listState, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queryParams, null, null);

        StatsQuery.setClickListeners(rootView,this);
        StatsQuery.setLongClickListeners(rootView,this);


		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		MainActivityFragment.trackScreen(getActivity(),getResources().getString(R.string.screenExtenedStatistics));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		
		if (id == R.id.actionBar_exportData) 
			{
			// Export reads from statsHelper, which is filled by the asynchronous load started in
			// onCreateView.
			DataExporter.exportStats(getActivity(),statsHelper, rootView);
			return true;
			}
		
		return super.onOptionsItemSelected(item);
	}
}
