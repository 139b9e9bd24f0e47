/*
 * Shows the data backup screen and dispatches its buttons. onCreateView wires five buttons to this
 * fragment as click listener, prepares the internet update button, creates the BackupManager that
 * the backup and update actions use, and shows the info block. onClick picks the action by view
 * id: backup runs through the instance helper, restore and archive deletion go through static
 * BackupManager calls, and re-inserting draw data is handed to the activity. The helper is only
 * created in onCreateView, so onClick depends on it having run.
 */
package com.jallevo.thunderballin;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.jallevo.educatednumbers.BackupManager;
import com.jallevo.educatednumbers.NetworkState;

/**
 * Data backup information about this activity
 */
public class DataInfoFragment extends Fragment implements View.OnClickListener{


    private View rootView;
    /**
     * Package-private and null until onCreateView creates it.
     */
    BackupManager backupHelper;

    @Override
    public void onClick(View view){
        //backup data
        if (view.getId() == R.id.btnBackup) {
            // The backup, restore and delete buttons are all handed over so the helper can update
            // them together.
            backupHelper.backup((Button) rootView.findViewById(R.id.btnBackup),(Button) rootView.findViewById(R.id.btnRestore), (Button) rootView.findViewById(R.id.btnDeleteUserArchive));
       }
       else if (view.getId() == R.id.btnRestore) {
            // The restore works on the draw table and user draw table reported by the activity.
            BackupManager.restore(getActivity(), MainActivityFragment.gameState, "jallevo.thunderballin.db", rootView, DrawConfigs.enabled, MainActivityFragment.getDrawTable(), MainActivityFragment.getUserDrawTable());
        }
        else if (view.getId() == R.id.btnDeleteUserArchive) {
            BackupManager.deleteArchive(getActivity(), MainActivityFragment.gameState, "jallevo.thunderballin.db", rootView, DrawConfigs.enabled, MainActivityFragment.getDrawTable(), MainActivityFragment.getUserDrawTable());
        }
        else if ( view.getId() == R.id.doInternetUpdate ) {
            // The update only starts when NetworkState reports a connection; otherwise a long
            // toast joins the title and message strings with a newline.
            if ( new NetworkState(getActivity()).isConnected() ) //check if internet connection is active
            (( MainActivityFragment ) getActivity()).startInternetUpdate(getActivity(), backupHelper, (Button) rootView.findViewById(R.id.btnBackup),(Button) rootView.findViewById(R.id.btnRestore), (Button) rootView.findViewById(R.id.btnDeleteUserArchive) );
            else
                Toast.makeText(getActivity(), getResources().getString(R.string.noInternetTitle)+ "\n" + getResources().getString(R.string.noInternetMsg), Toast.LENGTH_LONG).show();
        }
        else if ( view.getId() == R.id.btnReInsertDrawData ) {
            ((MainActivityFragment) getActivity()).reInsertDrawData(null, null, null, null );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ( (MainActivityFragment)getActivity()).setActiveScreen(9, true );
        // The view must be inflated before any of the button lookups below.
        rootView = inflater.inflate(R.layout.data_info_main, container, false);

        DrawConfigs.applyTheme(MainActivityFragment.gameState, MainActivityFragment.appTheme, rootView, 9);

        Button btnBackup = (Button) rootView.findViewById(R.id.btnBackup);
        btnBackup.setOnClickListener(this);
        Button btnRestore = (Button) rootView.findViewById(R.id.btnRestore);
        btnRestore.setOnClickListener(this);
        Button internetUpdateButton = (Button) rootView.findViewById(R.id.doInternetUpdate);
        internetUpdateButton.setOnClickListener(this);
        Button btnDeleteUserArchive = (Button) rootView.findViewById(R.id.btnDeleteUserArchive);
        btnDeleteUserArchive.setOnClickListener(this);
        Button btnReInsertDrawData = (Button) rootView.findViewById(R.id.btnReInsertDrawData);
        btnReInsertDrawData.setOnClickListener(this);

        // Sets up the internet update button before the backup helper exists.
        BackupManager.setupUpdateButton(getActivity(), internetUpdateButton, rootView);

        // The helper keeps the activity, database name, game state, root view and enabled flag for
        // its later backup calls.
        backupHelper = new BackupManager(getActivity(),"jallevo.thunderballin.db" , MainActivityFragment.gameState, rootView, DrawConfigs.enabled);
        // Receives the same three buttons that onClick passes to backup.
        backupHelper.initButtons(btnBackup, btnRestore, btnDeleteUserArchive);

        BackupManager.showInfo(getActivity(), rootView, "https://lotto-stats.example", MainActivityFragment.getAppInfo());

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        MainActivityFragment.trackScreen(getActivity(), getResources().getString(R.string.screenDataInfo));
    }

}
