/*
 * Runs the app's startup work off the UI thread and reports a result code to the hosting
 * MainActivityFragment through onInitFinished. onCreateView inflates the init layout and calls
 * runInitProcedure, which packs the stored version number and the progress views into an
 * InitParams and starts an AsyncTask. In the background the draws database is verified; when a
 * consistent last draw id is found, the app syncs with the server and, for stored versions below
 * level 1.00, copies is_shared between archive tables. Filters are then calculated. Progress
 * reaches the UI thread as InitProgress objects and the outcome as an InitResult, and
 * notifications stay disabled from task start until that result is delivered.
 */
package com.jallevo.thunderballin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallevo.educatednumbers.Utils;
import com.jallevo.educatednumbers.DataSync;
import com.jallevo.educatednumbers.FilterResult;
import com.jallevo.educatednumbers.FilterState;
import com.jallevo.educatednumbers.FilterUtils;
import com.jallevo.educatednumbers.NotificationHelper;
import com.jallevo.educatednumbers.PackageCheck;

public class InitFragment extends Fragment
{
	private View rootView;

	
	// Returns the last draw id when numbers and jokers tables are complete and consistent, else null
	private String findLastDrawId(SQLiteDatabase db)
	{
		String maxDrawIdNumbersDB = null;
		if (MainActivityFragment.drawDataEnabled)
		{
			// One query returns a single row holding both tables' highest draw ids and both row
			// counts.
			Cursor drawIdCursor = db.rawQuery("select  (select max(draw_id) draw_id from drawsnumbers) maxDrawIdNumbers,(select max(draw_id) draw_id from drawsjokers) maxDrawIdJokers ,(select count(*) draw_id from drawsnumbers) numbersCount ,(select count(*) draw_id from drawsjokers) jokersCount;",
                    null);
			drawIdCursor.moveToFirst();
			// max() yields NULL on an empty table, so this check fails whenever either table has
			// no rows.
			if (!drawIdCursor.isNull(drawIdCursor.getColumnIndex("maxDrawIdNumbers")) && !drawIdCursor.isNull(drawIdCursor.getColumnIndex("maxDrawIdJokers")))
			{
                int maxDrawIdNumbers = drawIdCursor.getInt(drawIdCursor.getColumnIndex("maxDrawIdNumbers"));
				int maxDrawIdJokers = drawIdCursor.getInt(drawIdCursor.getColumnIndex("maxDrawIdJokers"));
				int numbersCount = drawIdCursor.getInt(drawIdCursor.getColumnIndex("numbersCount"));
                int jokersCount = drawIdCursor.getInt(drawIdCursor.getColumnIndex("jokersCount"));

                // With mainNumbersCount 5, ten draws give numbersCount 50 and jokersCount 10: 50/5
                // == 10 and 50%5 == 0. mainNumbersCount must be non-zero, or the division throws.
                if ((maxDrawIdNumbers == maxDrawIdJokers) && (numbersCount / MainActivityFragment.gameState.config.mainNumbersCount == jokersCount &&
                        numbersCount % MainActivityFragment.gameState.config.mainNumbersCount == 0))
                    maxDrawIdNumbersDB = String.valueOf(maxDrawIdNumbers);


			}
			
			drawIdCursor.close();
		}

		// Stays null when draw data is disabled, when a table is empty, or when the ids or counts
		// disagree.
		return maxDrawIdNumbersDB;
	}
    /**
     * Inputs handed to the background task; the views are touched only from onProgressUpdate, on
     * the UI thread.
     */
    private class InitParams
        {
        Context context;
        ProgressBar spinner;
        TextView messageView;
        ProgressBar progressBar;
        Integer storedVersion;
        }
    /**
     * Outcome passed unchanged to onInitFinished; any field may be null.
     */
    private class InitResult
        {
        FilterResult filterResult;
        FilterState extra;
        Integer resultCode;
        String lastDrawId;

        }
    /**
     * Message and progress state published from the background thread; showingProgress selects the
     * spinner or the determinate bar.
     */
    private class InitProgress
        {
        ProgressBar spinner;
        TextView messageView;
        ProgressBar progressBar;
        String message;
        int maxProgress;
        int progress;
        boolean showingProgress;
        }
	private void runInitProcedure(final Activity activity, Integer selectedScreenId)
	{
        InitParams myParams = new InitParams();

        // A missing preference gives 0, which skips the draw-id lookup, the server sync and the
        // is_shared migration in doInBackground.
        myParams.storedVersion=Utils.getPreferences(activity).getInt("storedVersionNumber",0);
        myParams.context = activity;
        myParams.messageView=(TextView) rootView.findViewById(R.id.tvInitMsg);
        myParams.spinner = (ProgressBar) rootView.findViewById(R.id.pbInit);
        myParams.progressBar = (ProgressBar) rootView.findViewById(R.id.pbInitUpdateProcedure);


        // Runs on the thread pool executor rather than the default serial one; only the first of
        // the three params passed is read.
        new AsyncTask<InitParams,InitProgress,InitResult>()
            {

            protected void onPreExecute()
                {
                super.onPreExecute();
                NotificationHelper.setEnabled(activity, false);
                }

            // A false showingProgress shows the indeterminate spinner; a true one shows the bar
            // with its max and current value.
            protected void onProgressUpdate(InitProgress... values)
                {
                if (!values[0].showingProgress)
                    {
                    values[0].spinner.setVisibility(View.VISIBLE);
                    values[0].progressBar.setVisibility(View.GONE);
                    values[0].messageView.setText(values[0].message);
                    } else
                    {
                    values[0].spinner.setVisibility(View.GONE);
                    values[0].progressBar.setVisibility(View.VISIBLE);
                    values[0].progressBar.setMax(values[0].maxProgress);
                    values[0].progressBar.setProgress(values[0].progress);
                    values[0].messageView.setText(values[0].message);
                    }
                super.onProgressUpdate(values);
                }
            protected void onPostExecute(InitResult result)
                {
                super.onPostExecute(result);
                // Turns notifications back on, matching onPreExecute, before the result goes to
                // the activity.
                NotificationHelper.setEnabled(activity, true);
                ((MainActivityFragment) activity).onInitFinished(result.resultCode, result.lastDrawId, result.extra, result.filterResult);
                }

            protected InitResult doInBackground(InitParams... params)
                {
                final InitProgress progress = new InitProgress();
                progress.messageView = params[0].messageView;
                progress.spinner = params[0].spinner;
                progress.progressBar = params[0].progressBar;
                progress.showingProgress = false;

                // Held open through the lookup and migration, and closed further down before
                // filters are calculated.
                SQLiteDatabase drawsDB = Utils.openDatabase(params[0].context, MainActivityFragment.gameState, "jallevo.thunderballin.db");

                progress.message = params[0].context.getResources().getString(R.string.initProcedureMsgDBCheck);


                // Published before the check, so its message is on screen while verifyDatabase
                // runs.
                publishProgress(progress);
                DataSync.verifyDatabase(MainActivityFragment.gameState, drawsDB, "Init procedure");


                String maxUpdatedDrawIdNumbersDB = null;
                if (params[0].storedVersion> 0)
                    {
                    maxUpdatedDrawIdNumbersDB = findLastDrawId(drawsDB);

                    if (maxUpdatedDrawIdNumbersDB != null)
                        {
                        DataSync.syncWithServer(activity,
                                MainActivityFragment.gameState, "https://draw-data.example", false, MainActivityFragment.getAppTag(), MainActivityFragment.getAppVersion(), params[0].storedVersion);
                        // versionLevels.get returns a boxed value that is unboxed here for the
                        // comparison.
                        if (params[0].storedVersion< MainActivityFragment.gameState.config.versionLevels.get("1.00") && params[0].storedVersion> 0)
                            {

                            // copy is_shared from userarchivejokers to userarchivenumbers
                            progress.showingProgress =true;
                            // Every archived user draw is visited once, in ascending draw id and
                            // column order.
                            Cursor cursorUpdate = drawsDB.rawQuery("select user_draw_id usrDrawID, user_draw_column userDrawColumn from userarchivenumbers order by user_draw_id asc, user_draw_column asc;", null);
                            int lastPosition = cursorUpdate.getCount() - 1;

                            progress.maxProgress = 100;
                            progress.message = params[0].context.getResources().getString(R.string.initProcedureMsgUpdate);
                            while (cursorUpdate.moveToNext())
                                {

                                final String user_draw_id = cursorUpdate.getString(cursorUpdate.getColumnIndex("usrDrawID"));
                                final String user_draw_column = cursorUpdate.getString(cursorUpdate.getColumnIndex("userDrawColumn"));

                                // If userarchivejokers has no row for the pair, the subquery
                                // yields NULL and is_shared becomes NULL.
                                drawsDB.execSQL("update userarchivenumbers set is_shared=(select is_shared from userarchivejokers where user_draw_id=? and user_draw_column=?) where user_draw_id=? and user_draw_column=?",
                                        new Object[]{user_draw_id, user_draw_column, user_draw_id, user_draw_column});

                                // With 5 rows lastPosition is 4, so position 2 gives 2/4*100 = 50
                                // and the last row gives 100.
                                progress.progress = Math.round((float) cursorUpdate.getPosition() / lastPosition * 100f);
                                publishProgress(progress);

                                }
                            cursorUpdate.close();

                            }

                        } else maxUpdatedDrawIdNumbersDB = null;

                    }//end if(storedVersion>0)
                // FilterUtils.calculateFilters receives the database name rather than this handle.
                drawsDB.close();
                // Later messages go back to the spinner instead of the migration bar.
                progress.showingProgress = false;
                FilterResult filterObj = null;


                Integer resultCode = null;
                // For an upgrade from below level 1.00 with draw data enabled, no filters are
                // calculated and the result carries a null code and a null draw id.
                if (!(params[0].storedVersion< MainActivityFragment.gameState.config.versionLevels.get("1.00") && params[0].storedVersion> 0 && MainActivityFragment.drawDataEnabled))
                    {
                    // discard a draw id that lags too far behind the latest draw
                    if (maxUpdatedDrawIdNumbersDB != null && Integer.valueOf(maxUpdatedDrawIdNumbersDB) + MainActivityFragment.gameState.config.drawRange < MainActivityFragment.gameState.config.latestDrawId)
                        {
                        // Example: last id 100, drawRange 5, latest 106. Since 105 < 106, the id
                        // is dropped.
                        maxUpdatedDrawIdNumbersDB = null;
                        }
                    if (maxUpdatedDrawIdNumbersDB != null)
                        {
                        progress.message = params[0].context.getResources().getString(R.string.initProcedureMsgFiltersCalc);
                        publishProgress(progress);


                        filterObj = FilterUtils.calculateFilters(activity, MainActivityFragment.gameState, "jallevo.thunderballin.db", Integer.valueOf(maxUpdatedDrawIdNumbersDB), MainActivityFragment.gameState.config.pageSize, MainActivityFragment.gameState.config.mainNumbersCount, null, false);

                        // When the current versionCode is 337 and the stored one is lower, the
                        // stored version is left unchanged and code 10 is returned instead of the
                        // screen id.
                        if (!(params[0].storedVersion< MainActivityFragment.versionCode && MainActivityFragment.versionCode == 337 && params[0].storedVersion!= 337))
                            {


                            Utils.getPreferences(params[0].context).edit().putInt("storedVersionNumber", MainActivityFragment.versionCode).apply();
                            // Without a requested screen the code is 0; otherwise the requested
                            // screen id is returned.
                            resultCode = (selectedScreenId == null) ? 0 : selectedScreenId;


                            } else
                            {
                            resultCode = 10;
                            }
                        } else if (maxUpdatedDrawIdNumbersDB == null && MainActivityFragment.drawDataEnabled && Utils.getPreferences(params[0].context).getInt("initialDataImportSuccess", 0) > -1)
                        resultCode = 99;


                    else if (!(maxUpdatedDrawIdNumbersDB != null || MainActivityFragment.drawDataEnabled) || Utils.getPreferences(params[0].context).getInt("initialDataImportSuccess", 0) == -1)
                        {
                        // Reached with no draw id, when draw data is disabled or the import
                        // preference is -1; the version is still recorded.
                        Utils.getPreferences(params[0].context).edit().putInt("storedVersionNumber", MainActivityFragment.versionCode).apply();
                        resultCode = (selectedScreenId == null) ? 0 : selectedScreenId;

                        }
                    } else
                    {
                    // Ensures the activity gets no draw id, matching the null code and filter
                    // result.
                    maxUpdatedDrawIdNumbersDB = null;
                    }

                // Shown while the result travels to the activity in onPostExecute.
                progress.message = params[0].context.getResources().getString(R.string.initProcedureMsgLoading);
                publishProgress(progress);

                InitResult result = new InitResult();
                result.filterResult = filterObj;
                result.lastDrawId = maxUpdatedDrawIdNumbersDB;
                result.resultCode = resultCode;
                // No FilterState is produced here, so onInitFinished always receives null for it.
                result.extra = null;


                return result;
                }


            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, myParams, null, null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
        // Keeps the display awake while startup runs; HelpFragment clears this flag.
        getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 rootView = inflater.inflate(R.layout.init_screen, container,false);

        PackageCheck.check(getActivity().getPackageName(),false,null);

		Integer selectedScreenId = null;

			// Bundle.getInt gives 0 when the bundle has other keys but no selectedScreen, so the
			// id is 0 rather than null in that case.
			if(getArguments()!=null && !getArguments().isEmpty())selectedScreenId=getArguments().getInt("selectedScreen");
		
		// rootView must already be inflated, since runInitProcedure looks up the progress views in
		// it.
		runInitProcedure(getActivity(),selectedScreenId);


	    return rootView;
		
	}

}
