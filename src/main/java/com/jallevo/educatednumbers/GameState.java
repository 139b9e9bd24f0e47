/*
 * Groups the shared game data that other classes read: the theme, the numeric rules in Config and
 * the user's level.
 */
package com.jallevo.educatednumbers;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's rules, the user's level and the theme of its screens.
 */
public class GameState {

    public AppTheme theme;
    public Config config;
    public LevelConfig level;

    public static class Config {
        public Map<String, Object> defaults;
        public boolean baseLevelOnly;
        public int generateLayout;
        /** How many draws the last local draw may lag behind the server's latest one. */
        public int drawRange;
        public int drawOffset;
        /**
         * Rows per draw-list page; a page that returns exactly this many rows shows the More
         * button.
         */
        public int pageSize;
        public int columnCount;
        /**
         * Main numbers per draw. verifyDatabase keeps only draws with this many rows, and
         * FilterState multiplies it by maxNumber to get the largest sum.
         */
        public int mainNumbersCount;
        public int minPickCount;
        public int maxPickCount;
        public int bonusNumbersCount;
        public int bonusPickCount;
        /**
         * The top of the main-number range that the add dialog accepts and shows in its hints.
         */
        public int maxNumber;
        /**
         * The top of the range the add dialog accepts for the bonus field.
         */
        public int maxBonusNumber;
        public boolean hasBonus;
        public boolean bonusFromMainPool;
        public boolean statsEnabled;
        public PrizeTier[] prizeTiers;
        public Object extraSettings;
        public HashMap<String, Integer> versionLevels;
        /** The server's latest draw id, set by DataSync.syncWithServer; 0 until a sync answers. */
        public int latestDrawId;
    }
}
