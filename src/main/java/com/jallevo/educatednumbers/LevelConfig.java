/*
 * Turns a purchased level number into what the screens unlock. The top level sees everything;
 * lower levels get an offer of the next level, the upgrade image and views to hide.
 */
package com.jallevo.educatednumbers;

/**
 * What a purchased level unlocks. Level 4 is the top level; the levels below it are offered the
 * next one and lose the views in lockedViews.
 */
public class LevelConfig {

    public static final int TOP_LEVEL = 4;

    public boolean unlocked;
    /** The level to upgrade to, 0 when there is none. */
    public int upgradeVersion;
    /** The image over the rows a locked level doesn't see, 0 when unlocked. */
    public int upgradeImage;
    public int[] lockedViews;

    /** Every level uses the same generate layout. */
    public static int layoutFor(int layoutId) {
        return layoutId;
    }

    public static LevelConfig resolveLevel(int purchasedLevel, GameState.Config config) {
        LevelConfig level = new LevelConfig();
        // Any level of 4 or above counts as unlocked, so levels past TOP_LEVEL act like it.
        level.unlocked = purchasedLevel >= TOP_LEVEL;
        // Example: purchased level 2 is offered level 3; at level 4, or with baseLevelOnly set, no
        // upgrade is offered (0).
        level.upgradeVersion = level.unlocked || config.baseLevelOnly ? 0 : purchasedLevel + 1;
        level.upgradeImage = level.unlocked ? 0 : R.drawable.upgrade_image;
        level.lockedViews = level.unlocked ? new int[0] : new int[] {R.id.statsSummary};
        return level;
    }
}
