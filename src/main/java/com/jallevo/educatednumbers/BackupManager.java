package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

/**
 * Backup, restore and deletion of the user archive, and the data screen's information.
 */
public class BackupManager {

    public BackupManager(Activity activity, String dbName, GameState state, View rootView, boolean enabled) {
    }

    public void backup(Button backup, Button restore, Button delete) {
        throw new UnsupportedOperationException("Data screen: backup, restore, delete the user archive, re-insert the draws, app info");
    }

    public static void restore(Activity activity, GameState state, String dbName, View rootView, boolean enabled,
                               String drawTable, String userDrawTable) {
        throw new UnsupportedOperationException("Data screen: backup, restore, delete the user archive, re-insert the draws, app info");
    }

    public static void deleteArchive(Activity activity, GameState state, String dbName, View rootView, boolean enabled,
                                     String drawTable, String userDrawTable) {
        throw new UnsupportedOperationException("Data screen: backup, restore, delete the user archive, re-insert the draws, app info");
    }

    public static void setupUpdateButton(Activity activity, Button button, View rootView) {
        throw new UnsupportedOperationException("Data screen: backup, restore, delete the user archive, re-insert the draws, app info");
    }

    public void initButtons(Button backup, Button restore, Button delete) {
        throw new UnsupportedOperationException("Data screen: backup, restore, delete the user archive, re-insert the draws, app info");
    }

    public static void showInfo(Activity activity, View rootView, String url, String appInfo) {
        throw new UnsupportedOperationException("Data screen: backup, restore, delete the user archive, re-insert the draws, app info");
    }
}
