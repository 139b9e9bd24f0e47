/*
 * onCreate builds the shared static state: preferences, version info, the purchased level, the
 * game state and its theme. It then shows InitFragment, whose report through onInitFinished picks
 * the first screen, or reruns the init after a migration or a bundled import. Screens are
 * fragments swapped into content_frame by showScreen, which the drawer and the Home button also
 * reach. Fragments call back through the package-private methods for MainData, re-importing the
 * bundled draws, fetching new draws in the background, purchases and selections. Static getters
 * that read gameState or preferences need onCreate to have run first.
 */
package com.jallevo.thunderballin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.jallevo.educatednumbers.BackupManager;
import com.jallevo.educatednumbers.AppTheme;
import com.jallevo.educatednumbers.DrawerEntry;
import com.jallevo.educatednumbers.FilterResult;
import com.jallevo.educatednumbers.FilterState;
import com.jallevo.educatednumbers.GameState;
import com.jallevo.educatednumbers.MainData;
import com.jallevo.educatednumbers.PurchaseManager;
import com.jallevo.educatednumbers.ThemeProvider;
import com.jallevo.educatednumbers.Utils;
import com.jallevo.educatednumbers.ViewSettings;
import com.jallevo.educatednumbers.WebClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * The app's activity: it builds the game state, hosts the screens as fragments and offers them
 * in a navigation drawer. It starts with InitFragment, whose result chooses the first screen.
 */
public class MainActivityFragment extends Activity implements ThemeProvider {

    /**
     * This intent extra holds a JSON string; onCreate reads isDraw, isMessage and the message
     * fields from it.
     */
    static final String EXTRA_MESSAGE = "com.jallevo.thunderballin.DISPLAY_MESSAGE";
    /**
     * This is the file name every open of the draw database uses, in this class and in the tests.
     */
    static final String DB_NAME = "jallevo.thunderballin.db";

    static boolean drawDataEnabled = true;
    /**
     * It is static, so it outlives the activity instance and is rebuilt on each onCreate.
     */
    static GameState gameState;
    static AppTheme appTheme;
    static int versionCode;
    private static String versionName;
    private static String appInfo;
    static PurchaseManager purchaseManager;
    /** True once the store is connected for a purchase. */
    static boolean purchaseState;
    /** True when the last sync found no newer draw on the server than the local ones. */
    static boolean syncState;
    /** The period options of the draw list's history: month or year. */
    static String[] listOptions;
    /**
     * It is set in onCreate; getRegistrationId and hasRegistrationId throw a NullPointerException
     * if they are called before that.
     */
    private static SharedPreferences preferences;

    /**
     * It is set only by onInitFinished, so getMainData returns null until the init has reported.
     */
    private MainData mainData;
    private ArrayAdapter<DrawerEntry> drawerItems;
    /**
     * This is the id last passed to setActiveScreen; fetchNewDraws re-shows it, and
     * reInsertDrawData checks whether it is 9.
     */
    private int activeScreen;
    /**
     * When true, Home acts as Up and returns to the draw list instead of toggling the drawer.
     */
    private boolean subScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences = Utils.getPreferences(this);
        try {
            // If the lookup fails, versionCode stays 0 and versionName stays null, so appInfo then
            // holds the word null.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.log("MainActivityFragment", e.toString());
        }
        appInfo = getString(R.string.app_name) + " " + versionName + " (" + versionCode + ")";
        listOptions = getResources().getStringArray(R.array.period_options);

        // The store decides the level: the saved level follows what it says was bought.
        purchaseManager = new PurchaseManager();
        int savedUserLevel = purchaseManager.getPurchasedLevel();
        // apply writes to disk in the background, but the in-memory preferences hold the new level
        // at once for the calls that follow.
        preferences.edit().putInt("savedUserLevel", savedUserLevel).apply();
        // The game state is built for the level just stored; appTheme then points at that state's
        // theme so other classes can reach it statically.
        gameState = new DrawConfigs().createState(savedUserLevel, this, this);
        appTheme = gameState.theme;

        setupDrawer();
        Bundle initArguments = null;
        // A message extra chooses how the app starts: isDraw passes selectedScreen 3 to the init,
        // and isMessage shows a dialog with the title, the body and the link over the init.
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        if (message != null) {
            JSONObject json = new JSONObject();
            try {
                // Unparsable text leaves the empty object in place, whose optBoolean calls return
                // false, so neither branch runs.
                json = new JSONObject(message);
            } catch (org.json.JSONException e) {
                Utils.log("MainActivityFragment message", e.toString());
            }
            if (json.optBoolean("isDraw")) {
                initArguments = new Bundle();
                initArguments.putInt("selectedScreen", 3);
            } else if (json.optBoolean("isMessage"))
                new AlertDialog.Builder(this).setTitle(json.optString("messageTitle"))
                        .setMessage(json.optString("messageBody") + "\n" + json.optString("messageURL"))
                        .setPositiveButton(R.string.wordAcceptValueWindowButton, null).show();
        }
        // With no message, or one that sets neither flag, the arguments stay null and the init
        // runs with none.
        showInit(initArguments);
    }

    private void setupDrawer() {
        // A title's index in the array is its screen id, so an empty title skips its id without
        // shifting the others: titles A, empty, B give entries with ids 0 and 2.
        String[] titles = getResources().getStringArray(R.array.nav_drawer_items);
        drawerItems = new ArrayAdapter<DrawerEntry>(this, android.R.layout.simple_list_item_1);
        for (int screenId = 0; screenId < titles.length; screenId++)
            if (!titles[screenId].isEmpty())
                drawerItems.add(DrawerEntry.create(titles[screenId], null, null, null, false, false, screenId));
        final ListView drawer = (ListView) findViewById(R.id.navDrawer);
        drawer.setAdapter(drawerItems);
        // The drawer is hidden before the switch, so the new screen is not covered by it.
        drawer.setOnItemClickListener((parent, view, position, id) -> {
            drawer.setVisibility(View.GONE);
            showScreen(drawerItems.getItem(position).screenId);
        });
    }

    private void showFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the swap happen even after the activity's state was saved,
        // as can occur when a background task finishes late; a swap made then may be lost on
        // restore.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
    }

    private void showInit(Bundle arguments) {
        InitFragment init = new InitFragment();
        init.setArguments(arguments);
        showFragment(init);
    }

    /** Shows the screen with the given id; an id with no screen shows the draw list. */
    void showScreen(int screenId) {
        // Screen 3 has no case of its own; it reaches the draw list through default, as ids 8, 10
        // and 11 also do.
        switch (screenId) {
            case 4: showFragment(new StatisticsFragment()); break;
            case 5: showFragment(new AllocationsFragment()); break;
            case 6: showFragment(new CombinationsFragment()); break;
            case 7: showFragment(new UserSharedNumbersFragment()); break;
            case 9: showFragment(new DataInfoFragment()); break;
            case 12: showFragment(new HelpFragment()); break;
            default: showFragment(new DrawListFragment()); break;
        }
    }

    /**
     * The init's result: 99 imports the bundled draws and runs the init again, null (after the
     * migration) saves the version and runs it again, 0 and 10 show the draw list, any other
     * code shows that screen.
     */
    void onInitFinished(Integer resultCode, String lastDrawId, FilterState extra, FilterResult filterResult) {
        // mainData is replaced on every report, including the ones that only rerun the init.
        mainData = new MainData(lastDrawId, filterResult);
        // syncState compares the last local id with config.latestDrawId: 1040 against 1040 gives
        // true, and 1039 gives false. A null id gives false, and a non-numeric one throws
        // NumberFormatException.
        syncState = lastDrawId != null && Integer.parseInt(lastDrawId) >= gameState.config.latestDrawId;
        // resultCode is an Integer, so null must be tested first; the == comparisons below unbox
        // it and would throw on null.
        if (resultCode == null) {
            preferences.edit().putInt("storedVersionNumber", versionCode).apply();
            showInit(null);
        } else if (resultCode == 99) {
            // The import runs synchronously on this thread and is finished before the init is
            // shown again.
            reInsertDrawData(null, null, null, null);
            showInit(null);
        } else if (resultCode == 0 || resultCode == 10)
            showScreen(3);
        else
            showScreen(resultCode);
    }

    MainData getMainData() {
        return mainData;
    }

    /** Sets the action-bar title from the drawer's items, and the home button: Up for sub-screens, else the drawer's indicator. */
    void setActiveScreen(int screenId, boolean subScreen) {
        activeScreen = screenId;
        this.subScreen = subScreen;
        // The title is looked up by screen id in the drawer's titles, so the id must be a valid
        // index into nav_drawer_items.
        getActionBar().setTitle(getResources().getStringArray(R.array.nav_drawer_items)[screenId]);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Passing 0 restores the theme's default Up indicator for sub-screens.
        getActionBar().setHomeAsUpIndicator(subScreen ? 0 : android.R.drawable.ic_menu_sort_by_size);
        getActionBar().setHomeButtonEnabled(true);
    }

    static void trackScreen(Activity activity, String screenName) {
        // Writes the screen name to the info log under the tag Screen.
        Utils.log("Screen", screenName);
    }

    /** Up leaves a sub-screen for the draw list; on the other screens Home opens or closes the drawer. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home)
            return super.onOptionsItemSelected(item);
        View drawer = findViewById(R.id.navDrawer);
        if (subScreen)
            showScreen(3);
        else
            drawer.setVisibility(drawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        return true;
    }

    ArrayAdapter<DrawerEntry> getDrawerItems() {
        return drawerItems;
    }

    /**
     * Replaces the stored draws with the bundled ones of assets/draws.txt. The import flag
     * becomes 1 on success and -1 on failure. The data screen, when shown, shows the new figures.
     */
    void reInsertDrawData(BackupManager backupHelper, Button btnBackup, Button btnRestore, Button btnDelete) {
        // This runs on the caller's thread. The deletes and every insert share one transaction, so
        // a failure anywhere rolls back to the draws stored before.
        SQLiteDatabase db = Utils.openDatabase(this, gameState, DB_NAME);
        boolean success = false;
        db.beginTransaction();
        try {
            // The asset is read before the deletes run, so a missing or unreadable file fails
            // before anything changes.
            String text = Utils.readText(getAssets().open("draws.txt"));
            db.execSQL("delete from drawsnumbers");
            db.execSQL("delete from drawsjokers");
            DrawDatabaseWriter writer = new DrawDatabaseWriter(db);
            // Records are blocks separated by a blank line that may hold spaces, and each block is
            // split into lines with the spaces around the breaks trimmed; "a\nb\n\nc\nd" gives the
            // records {a, b} and {c, d}.
            for (String record : text.trim().split("\\n\\s*\\n"))
                writer.storeDrawFromStrings(record.trim().split("\\s*\\n"));
            // This is reached only when every record was stored; without it, endTransaction rolls
            // the whole import back.
            db.setTransactionSuccessful();
            success = true;
        } catch (IOException | RuntimeException e) {
            Utils.log("reInsertDrawData", e.toString());
        } finally {
            db.endTransaction();
            db.close();
        }
        // The version is stored only after a successful import; a failure changes only the import
        // flag.
        SharedPreferences.Editor editor = preferences.edit().putInt("initialDataImportSuccess", success ? 1 : -1);
        if (success)
            editor.putInt("storedVersionNumber", versionCode);
        editor.apply();
        // Re-showing screen 9 builds a new fragment, which reads the new figures.
        if (activeScreen == 9)
            showScreen(9);
    }

    /** Fetches and stores the draws after the last stored one; the data screen then shows the new figures. */
    void startInternetUpdate(Activity activity, BackupManager backupHelper, Button btnBackup, Button btnRestore, Button btnDelete) {
        fetchNewDraws(activity);
    }

    /** Fetches and stores the draws after the newest stored one, whatever the list shows, then reloads the list. */
    void checkRemoteForNewDraw(Activity activity, String lastDrawId, View rootView, boolean statsEnabled) {
        fetchNewDraws(activity);
    }

    /**
     * In the background: asks the draw server for the draws after the last stored one and stores
     * each; then re-shows the screen and tells how many came.
     */
    private void fetchNewDraws(final Activity activity) {
        // THREAD_POOL_EXECUTOR runs this task in parallel instead of queueing it behind other
        // AsyncTasks on the serial executor.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                SQLiteDatabase db = Utils.openDatabase(activity, gameState, DB_NAME);
                try {
                    // ifnull gives 0 on an empty table, so the first fetch asks for every draw
                    // after id 0.
                    String after = DatabaseUtils.stringForQuery(db, "select ifnull(max(draw_id), 0) from drawsnumbers", null);
                    JSONObject answer = WebClient.getJson(activity, "https://draw-data.example/draws.php?after=" + after);
                    // A null answer or a missing draws array gives null, which onPostExecute shows
                    // as a failure; an empty array counts as a success with 0.
                    JSONArray draws = answer == null ? null : answer.optJSONArray("draws");
                    if (draws == null)
                        return null;
                    DrawDatabaseWriter writer = new DrawDatabaseWriter(db);
                    for (int i = 0; i < draws.length(); i++)
                        writer.storeDrawFromJson(draws.optJSONObject(i));
                    return draws.length();
                } finally {
                    // The database is closed on every path, including the early null return.
                    db.close();
                }
            }

            @Override
            protected void onPostExecute(Integer count) {
                // This runs on the main thread; MessageFormat puts the count into the drawsAdded
                // text.
                Toast.makeText(activity, count == null ? getString(R.string.updateFailed)
                        : MessageFormat.format(getString(R.string.drawsAdded), count), Toast.LENGTH_LONG).show();
                // Only a success re-shows the active screen, even when the count is 0; a failure
                // leaves the screen as it is.
                if (count != null)
                    showScreen(activeScreen);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Connects to the store before the upgrade options are shown. */
    void prepareUpgrade() {
        // The connect result is kept in a static field so that other screens can read it.
        purchaseState = purchaseManager.connect();
    }

    /** Keeps the chosen counts of main and Thunderball numbers for the level. */
    void applySelection(int numbers, int jokers, int level) {
        // The keys end in the level, so each level keeps its own pair: level 2 writes
        // selectedNumbers2 and selectedJokers2.
        preferences.edit().putInt("selectedNumbers" + level, numbers).putInt("selectedJokers" + level, jokers).apply();
    }

    ViewSettings getViewSettings() {
        // A new instance is made on each call, so the width follows the current display, for
        // example after a rotation.
        return new ViewSettings(this);
    }

    /** True only at the top level, which only a purchase reaches. */
    static boolean isFullVersion() {
        // Returns false until onCreate has built the state.
        return gameState != null && gameState.level.unlocked;
    }

    @Override
    public int[] getColors() {
        return DrawConfigs.getColors(this);
    }

    static String getAppTag() {
        return "thunderballin";
    }

    static String getAppVersion() {
        return versionName;
    }

    static String getAppInfo() {
        return appInfo;
    }

    static String getDrawTable() {
        return "drawsnumbers";
    }

    static String getUserDrawTable() {
        return "userarchivenumbers";
    }

    /** The id that the stats server gave for the push token (NotificationHelper.registerToken). */
    static String getRegistrationId() {
        // An empty string means that no id has been stored; hasRegistrationId relies on that.
        return preferences.getString("registrationId", "");
    }

    static boolean hasRegistrationId() {
        return !getRegistrationId().isEmpty();
    }
}
