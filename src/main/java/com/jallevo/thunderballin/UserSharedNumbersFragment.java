/*
 * Shows statistics for the numbers users have shared, fetched from a remote service and ranked in
 * a sortable list. onCreateView sizes empty numberStats and bonusStats arrays from the game
 * config. When the usrChooseStats preference allows it and local data exists, onCreateView starts
 * loadSharedStats, whose background task posts the registration id and parses the JSON reply into
 * both arrays through NumberStats. refreshStats sorts the arrays by the current SortOrder,
 * rebuilds rows and sets a new adapter; header taps lead back to it, and the refresh menu item
 * starts a new load.
 */
package com.jallevo.thunderballin;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevo.educatednumbers.Utils;
import com.jallevo.educatednumbers.DrawerEntry;
import com.jallevo.educatednumbers.DrawerItems;
import com.jallevo.educatednumbers.NetworkState;
import com.jallevo.educatednumbers.NumberStats;
import com.jallevo.educatednumbers.StatsAdapter;
import com.jallevo.educatednumbers.StatsRow;
import com.jallevo.educatednumbers.UiUtils;
import com.jallevo.educatednumbers.WebClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSharedNumbersFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	/**
	 * The current sort; a header tap replaces it with a new object instead of editing it.
	 */
	NumberStats.SortOrder selection;
	/**
	 * Sized in onCreateView, then replaced by the parsed arrays after a successful load;
	 * bonusStats is replaced only when the game has a bonus number.
	 */
	NumberStats.StatEntry[] numberStats, bonusStats;

	@Override
	public void onClick(View v) {
		NumberStats.SortOrder rowSelect = new NumberStats.SortOrder();

		SharedPreferences settings = Utils.getPreferences(getActivity());
		if ( !settings.getBoolean("usrChooseStats", true) )
			return; //Do nothing

		// rows is null until the first refreshStats, so taps made before data has loaded change
		// nothing.
		if (rows != null) {
			switch (v.getId()) {
			case R.id.tViewStatsNumberUser:
				// The test reduces to userNumber != 1: a column at 1 flips to 2 and any other
				// value becomes 1, so repeated taps on one header alternate 1, 2, 1. rowSelect is
				// new, so every other column takes a fresh SortOrder's starting value.
				rowSelect.userNumber = selection.userNumber==0 || selection.userNumber!=1?1:2;
				selection = rowSelect;
				break;
			case R.id.tViewStatsNumber:
				rowSelect.number = selection.number==0 || selection.number!=1?1:2;
				selection = rowSelect;
				break;
			case R.id.tViewStatsTotal:
				rowSelect.total = selection.total==0 || selection.total!=1?1:2;
				selection = rowSelect;
				break;
			case R.id.tViewStatsDelay:
				rowSelect.delay = selection.delay==0 || selection.delay!=1?1:2;
				selection = rowSelect;
				break;
			}
			// An id outside the four headers leaves selection unchanged but still rebuilds the
			// list.
			refreshStats(selection);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		NumberStats.createOptionsMenu(menu, inflater, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Set empty stat array. The arrays must has the size with design size
		numberStats = new NumberStats.StatEntry[MainActivityFragment.gameState.config.maxNumber];
		bonusStats = new NumberStats.StatEntry[MainActivityFragment.gameState.config.maxBonusNumber];

		// The list starts sorted on the user-number column at 2, so a first tap on that header
		// switches it to 1.
		selection = new NumberStats.SortOrder();
		selection.userNumber = 2;

		//Set Action bar title
		((MainActivityFragment)getActivity()).setActiveScreen( 7, false );

		rootView = inflater.inflate(R.layout.numbers_stats_main_3, container, false);

		//hide total hot cold from count from start tittle
		((TextView) rootView.findViewById(R.id.tViewStatsTotalHotCold)).setVisibility(View.INVISIBLE);

		DrawConfigs.applyTheme(MainActivityFragment.gameState, MainActivityFragment.appTheme, rootView, 7);

		SharedPreferences settings = Utils.getPreferences(getActivity());
		// Without usrChooseStats, no header gets a listener, no data loads and no options menu is
		// offered; a toast is shown instead.
		if ( settings.getBoolean("usrChooseStats", true) ) {
			//Load data if exist
			if (NumberStats.hasData(getActivity(), "jallevo.thunderballin.db", MainActivityFragment.gameState))
				loadSharedStats();

			((TextView) rootView.findViewById(R.id.tViewStatsDelay)).setOnClickListener(this);
			((TextView) rootView.findViewById(R.id.tViewStatsNumber)).setOnClickListener(this);
			((TextView) rootView.findViewById(R.id.tViewStatsTotal)).setOnClickListener(this);
			((TextView) rootView.findViewById(R.id.tViewStatsNumberUser)).setOnClickListener(this);

			setHasOptionsMenu(true);
		}
		else {
			Toast.makeText(getActivity(), getString(R.string.noDataChosenMsg), Toast.LENGTH_LONG).show();
		}

		LinearLayout llayout = (LinearLayout) rootView.findViewById(R.id.selectedNumbersCompinationsConteiner);
		//set visibility to gone
		llayout.setVisibility(LinearLayout.GONE);

		LinearLayout userArchiveSummariesLayout = (LinearLayout) rootView.findViewById(R.id.userArchiveNumberStatSummaries);
		userArchiveSummariesLayout.setVisibility(LinearLayout.GONE);

		ListView data = (ListView) rootView.findViewById(R.id.numbers_stats_main_layout);
		ViewGroup.MarginLayoutParams params= (ViewGroup.MarginLayoutParams)data.getLayoutParams();
		params.setMargins(0,0,0,0);

		return rootView;
	}

	/**
	 * The sort happens in place on the arrays, and a new StatsAdapter is set each time, so the
	 * list shows only rows built from the latest sort.
	 */
	private void refreshStats(NumberStats.SortOrder rowSelect) {
		NumberStats stats = new NumberStats(
				getActivity(),
				MainActivityFragment.gameState);
		stats.sort(numberStats, rowSelect);
		if (MainActivityFragment.gameState.config.hasBonus) {
			stats.sort(bonusStats, rowSelect);
		}
		// Storing rows here is what lets onClick react to header taps.
		rows = stats.buildRows(
				numberStats,
				bonusStats, null, true);
		stats.updateHeaders(rootView, rowSelect);
		StatsAdapter adapter = new StatsAdapter(
				getActivity(),
				rows);
		ListView rankedList = (ListView) rootView
				.findViewById(R.id.numbers_stats_main_layout);
		rankedList.setAdapter(adapter);
	}

	private void loadSharedStats() {
		final NetworkState net = new NetworkState(getActivity());
		// The connection is checked before the registration id, so when both are missing only the
		// no-internet toast appears.
		if ( net.isConnected() && MainActivityFragment.hasRegistrationId() ) {
			final ProgressDialog pd = new ProgressDialog(getActivity());
			// The task runs on AsyncTask's thread-pool executor, not the default serial one, so it
			// does not wait behind other tasks.
			new AsyncTask<Void, Void, JSONObject>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Input stays disabled and the dialog cannot be cancelled until onPostExecute,
					// which re-enables input on both the success and the failure branch.
					UiUtils.setInputEnabled(getActivity(), false);
					pd.setTitle(getString(R.string.genMsgReadData));
					pd.setMessage(getString(R.string.readingDataPleaseWait));
					pd.setCancelable(false);
					pd.show();
				}

				@Override
				protected JSONObject doInBackground(Void... params) {
					// Sends the registration id and a plusplus flag of "1" or "0" from
					// DrawConfigs.enabled. A null reply sends onPostExecute to its error branch.
					return WebClient.postForJson(
							getActivity(),
							"https://lottery-stats.example/getusrnumsstat.php",
							"regID=" + MainActivityFragment.getRegistrationId() +
									"&plusplus=" + (DrawConfigs.enabled ? "1" : "0"));
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					if (result != null){
						String maxDrawIDRemote = "";

						try {
							// Only the first entry of JsonRespDrawID is read; if the array or key
							// is missing, the drawer shows an empty string.
							JSONArray jsonArr = result.getJSONArray("JsonRespDrawID");
							maxDrawIDRemote = jsonArr.getJSONObject(0).getString("drawID");
						}
						catch (JSONException jexc) {
							Utils.log("Shared numbers remote data JSONException",
									jexc.toString());
						}
						try {
							// Replaces the drawer entry at index 7 with the latest shared draw id.
							// A NullPointerException here is logged, so the statistics below still
							// load.
							DrawerItems.replaceItem(
									((MainActivityFragment) getActivity()).getDrawerItems(),
									DrawerEntry.create(
										getActivity().getResources().getStringArray(R.array.nav_drawer_items)[7],
										getActivity().getString(R.string.addUserColumnDrawIDTitle),
										maxDrawIDRemote,
										null,
										true,
										false,
										null));
						} catch (NullPointerException npex) {
							Utils.log("Shared numbers remote data NullPointerException",
									npex.toString());
						}

						NumberStats stats = new NumberStats(
								getActivity(),
								"jallevo.thunderballin.db",
								MainActivityFragment.gameState);

						SharedPreferences settings = Utils.getPreferences(getActivity());
						// The hotColdNoOfDraws preference, 20 when never set, is given to
						// parseShared for both arrays.
						int hotColdDays = settings.getInt("hotColdNoOfDraws", 20);
						numberStats = stats.parseShared(false, result, hotColdDays);

						if (MainActivityFragment.gameState.config.hasBonus) {
							bonusStats = stats.parseShared(true, result, hotColdDays);
						}

						refreshStats(selection);

						// The hot/cold heading hidden in onCreateView appears only after data has
						// loaded.
						UiUtils.setVisible((TextView) rootView.findViewById(R.id.tViewStatsTotalHotCold), true);
						pd.dismiss();
					}
					else {
						pd.dismiss();
						UiUtils.showMessage(getActivity(),
								getString(R.string.unknownProblemTitle),
								getString(R.string.unknownProblemText),
								R.drawable.warning,
								getActivity().getResources().getString(R.string.wordAcceptValueWindowButton));
					}
					UiUtils.setInputEnabled(getActivity(), true);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
		}
		else if ( !net.isConnected() ) {
			Toast.makeText(getActivity(), getResources().getString(R.string.noInternetTitle), Toast.LENGTH_LONG).show();
		}
		else if ( !MainActivityFragment.hasRegistrationId() ) {
			Toast.makeText(getActivity(), getResources().getString(R.string.unknownProblemText), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.actionBar_userSharedNumbersRefresh:
			//Load data if exist
			if (NumberStats.hasData(getActivity(), "jallevo.thunderballin.db", MainActivityFragment.gameState))
				loadSharedStats();
			break;
		default:
			break;
		}

		// Returns true for every item, including ids this method does not handle.
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		MainActivityFragment.trackScreen(getActivity(), getResources().getString(R.string.screenUserSharedNumbers));
	}

	/**
	 * Null until the first refreshStats; onClick checks it before re-sorting.
	 */
	ArrayList<StatsRow> rows;
}
