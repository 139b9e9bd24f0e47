package com.jallevo.thunderballin;

import android.app.Activity;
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
import com.jallevo.educatednumbers.AppStorage;
import com.jallevo.educatednumbers.DataExporter;
import com.jallevo.educatednumbers.FilterState;
import com.jallevo.educatednumbers.FilterUtils;
import com.jallevo.educatednumbers.MainData;
import com.jallevo.educatednumbers.PurchaseHelper;
import com.jallevo.educatednumbers.StatsHelper;

import java.text.MessageFormat;

/**
 * Stats screen. A short click goes to StatsHelper first and falls back to ActionDispatcher only
 * when StatsHelper returns null. A long click always goes to ActionDispatcher.
 */
public class StatisticsFragment extends Fragment implements View.OnClickListener,View.OnLongClickListener
{
	private View rootView;


	//Data helper and loader
		private StatsHelper statsHelper;
        private StatsHelper.QueryParams queryParams;
        private StatsHelper.ListState listState;

    /**
     * Builds the purchase popup and a filter state from the host's current MainData, then
     * dispatches on the view id. The host activity must be a MainActivityFragment, or the cast
     * throws.
     */
    private void openStatsAction(View v)
        {
        // get the popup instance
        PurchaseHelper.Popup dataUpdateCostPopup = new UpgradePopupController(getActivity(),"jallevo.thunderballin.db",MainActivityFragment.gameData,MainActivityFragment.purchaseConfig,null,rootView).createPurchasePopup();
        MainData mainData =((MainActivityFragment)getActivity()).getMainData();
        FilterState filterState = new FilterState(MainActivityFragment.gameData);
        FilterUtils.fillFilterState(mainData, filterState, true);
        ActionDispatcher
                .dispatch(getActivity(), MainActivityFragment.gameData, dataUpdateCostPopup, v.getId(),
                        filterState, mainData, null);
        }

        public void onClick(View v)
            {

                // handleClick may return a new QueryParams that replaces this one (see below), so
                // the activity, game data and root view are set again on every click.
                queryParams.activity =getActivity();
                queryParams.gameData =MainActivityFragment.gameData;
                queryParams.dbName="jallevo.thunderballin.db";
                queryParams.rootView=rootView;

            StatsHelper.QueryParams retVal = StatsHelper.handleClick(v.getId(),queryParams,statsHelper,listState);

            // A null result means StatsHelper did not handle this id. The current queryParams is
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
            // Returning false leaves the long press unconsumed, so the framework may also deliver
            // onClick for the same touch.
            return false;
           }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
        StatsHelper.createOptionsMenu(menu,inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Without this call onCreateOptionsMenu is never invoked and the export action does not
		// appear.
		setHasOptionsMenu(true);
        MainActivityFragment mainAct =(MainActivityFragment) getActivity();

		mainAct.setCurrentScreen(4, false);

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.extened_statistics_screen_nums_sums, container, false);

		ScreenSetup.apply(MainActivityFragment.gameData, MainActivityFragment.screenSettings,rootView, 4);


        // The upgrade message and button show only when an upgrade version above 0 exists.
        // Otherwise the separator and the message container are removed from layout.
        if (MainActivityFragment.gameData.license.upgradeVersion>0)
            {

            ((TextView) rootView.findViewById(R.id.popupWindowTvUpgrade)).setText(MessageFormat.format(getActivity().getString(R.string.purchaseMsgToUpgradeVersion), MainActivityFragment.gameData.license.upgradeVersion));

            ((Button) rootView.findViewById(R.id.popupWindowBtnUpgrade)).setOnClickListener(new View.OnClickListener()
                {

                public void onClick(View v)
                    {

                final Activity activity=getActivity();
                MainActivityFragment mainActivity =(MainActivityFragment)getActivity();


                    mainActivity.onUpgradeRequested();
                    PurchaseHelper.showUpgradeDialog(
                        activity,mainActivity,MainActivityFragment.purchaseOptions,MainActivityFragment.purchaseConfig
                        ,null
                        ,AppStorage.getPreferences(getActivity()).getInt("savedUserLevel", 1), rootView);

                    }

                });

            } else {
            ((ImageView)rootView.findViewById(R.id.upgradeButtonSeperator)).setVisibility(View.GONE);
            ((LinearLayout) rootView.findViewById(R.id.upgradeMsgContainer)).setVisibility(View.GONE);
            }

		StatsHelper.setViewsVisibility(rootView, MainActivityFragment.gameData.license.lockedViews, View.GONE);

        // These must exist before the click listeners are registered below, because onClick passes
        // them to StatsHelper.
        statsHelper = new StatsHelper(mainAct);
        listState = new StatsHelper.ListState();

        //new update color filter data stats load
        queryParams = new StatsHelper.QueryParams();
        queryParams.reload=true;
        queryParams.orderBy="order by lastAppearDrawID";
        queryParams.descending=false;
        queryParams.activity =getActivity();
        queryParams.gameData =MainActivityFragment.gameData;
        queryParams.dbName="jallevo.thunderballin.db";
        queryParams.rootView=rootView;

        // Runs on the thread pool so the first load does not queue behind other AsyncTasks on the
        // default serial executor.
        new StatsHelper.LoadTask(statsHelper, queryParams, listState, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queryParams, null, null);

        StatsHelper.setClickListeners(rootView,this);
        StatsHelper.setLongClickListeners(rootView,this);


		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		MainActivityFragment.setScreenTitle(getActivity(),getResources().getString(R.string.screenExtenedStatistics));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		
		if (id == R.id.actionBar_exportData) 
			{
			// Export reads from statsHelper, which is filled by the asynchronous load started in
			// onCreateView.
			DataExporter.exportData(getActivity(),statsHelper, rootView);
			return true;
			}
		
		return super.onOptionsItemSelected(item);
	}
}
