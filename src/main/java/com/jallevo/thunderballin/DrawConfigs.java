/*
 * Holds the game setup for this app and builds the GameState that screens share. createState makes
 * a fresh config with buildConfig, resolves the level from the given saved user level and that
 * config, and sets a theme only in some cases. buildConfig fixes the number counts and ranges and
 * gets its prize table from buildPositions. The static enabled flag and applyTheme are used by the
 * fragments of this app.
 */
package com.jallevo.thunderballin;

import android.content.Context;
import android.view.View;

import com.jallevo.educatednumbers.AppTheme;
import com.jallevo.educatednumbers.GameState;
import com.jallevo.educatednumbers.LevelConfig;
import com.jallevo.educatednumbers.PrizeTier;
import com.jallevo.educatednumbers.ThemeProvider;
import com.jallevo.educatednumbers.Utils;

import java.util.HashMap;

public class DrawConfigs {

    /**
     * Static and shared; the fragments pass it to backup and draw list calls.
     */
    static public boolean enabled;

    DrawConfigs() {
    }

    /**
     * Returns a new Config on each call, so changes to one state do not reach another.
     */
    private GameState.Config buildConfig() {
        GameState.Config conf = new GameState.Config();
        conf.defaults = Utils.getDefaults(null);
        conf.baseLevelOnly = false;
        conf.generateLayout = LevelConfig.layoutFor(R.layout.generate_main_container_ver_1);
        // (7*42)+1 = 295.
        conf.drawRange = ( (7*42) + 1);
        conf.drawOffset = 0;
        conf.pageSize = 30;
        conf.columnCount = 6;
        // Five main numbers, with exactly five picked because minPickCount equals maxPickCount,
        // plus one bonus number picked from its own pool.
        conf.mainNumbersCount = 5;
        conf.minPickCount = 5;
        conf.maxPickCount = 5;
        conf.bonusNumbersCount = 1;
        conf.bonusPickCount = 1;
        // 7*6 = 42 is the highest main number; the bonus numbers go up to 15.
        conf.maxNumber = 7*6;
        conf.maxBonusNumber = 15;
        conf.hasBonus = true;
        conf.bonusFromMainPool = false;
        conf.statsEnabled = true;
        conf.prizeTiers = buildPositions();
        conf.extraSettings = null;
        conf.versionLevels = new HashMap<String, Integer>();
        conf.versionLevels.put("1.00", 337);
        conf.versionLevels.put("9.1", 9999);
        return conf;
    }

    /**
     * Returns four colors: red first, then numbersTitleColor three times.
     */
    static int[] getColors(Context current) {
        return new int[] {
                current.getResources().getColor(R.color.red),
                current.getResources().getColor(R.color.numbersTitleColor),
                current.getResources().getColor(R.color.numbersTitleColor),
                current.getResources().getColor(R.color.numbersTitleColor)};
    }

    //prize tiers, index 7 is the top one: matched main numbers and matched bonus
    private PrizeTier[] buildPositions() {
        // Length 8, indices 0 to 7, and every slot is filled below. For example, 4 main numbers
        // plus the bonus match pos[5], "3rd".
        PrizeTier[]  pos = new PrizeTier[7 + 1];
        pos[7] = new PrizeTier();
        pos[7].name =  "1st";
        pos[7].matchedNumbers = 5;
        pos[7].matchedBonus =  1;
        pos[6] = new PrizeTier();
        pos[6].name =  "2nd";
        pos[6].matchedNumbers = 5;
        pos[6].matchedBonus =  0;
        pos[5] = new PrizeTier();
        pos[5].name =  "3rd";
        pos[5].matchedNumbers = 4;
        pos[5].matchedBonus =  1;
        pos[4] = new PrizeTier();
        pos[4].name =  "4th";
        pos[4].matchedNumbers = 4;
        pos[4].matchedBonus =  0;
        pos[3] = new PrizeTier();
        pos[3].name =  "5th";
        pos[3].matchedNumbers = 3;
        pos[3].matchedBonus =  1;
        pos[2] = new PrizeTier();
        pos[2].name =  "6th";
        pos[2].matchedNumbers = 3;
        pos[2].matchedBonus =  0;
        pos[1] = new PrizeTier();
        pos[1].name =  "7th";
        pos[1].matchedNumbers = 2;
        pos[1].matchedBonus =  1;
        pos[0] = new PrizeTier();
        // The lowest tier still requires the bonus: one main number plus the bonus.
        pos[0].name =  "8th";
        pos[0].matchedNumbers = 1;
        pos[0].matchedBonus =  1;
        return pos;
    }


    protected static final float[] weights = {0.7f, 0.8f, 0.8f, 0.8f, 0.8f, 0.85f, 0.75f, 0.85f};

    static void applyTheme(GameState screenState, AppTheme themeFromParentActivity, View v, int screenId) {
        // Only level.unlocked from the state is used to apply the theme.
        AppTheme.apply(screenState.level.unlocked, themeFromParentActivity, v);
    }

    GameState createState(int savedUserLevel, Context current, ThemeProvider themeProvider) {
        GameState scrState = new GameState();
        // Stays null unless the condition below holds.
        scrState.theme = null;
        scrState.config = buildConfig();
        // Resolving the level reads config, so config has to be set before this call.
        scrState.level = LevelConfig.resolveLevel(savedUserLevel, scrState.config);
        // The parameter and the stored preference are separate values. For example, a locked level
        // with a stored savedUserLevel of 5 leaves theme null.
        if ((scrState.level.unlocked ) || (Utils.getPreferences(current).getInt("savedUserLevel", 1) < 4)) //custom theme only when unlocked or the saved user level is below 4
            scrState.theme = AppTheme.create(themeProvider);
        return scrState;
    }

}
