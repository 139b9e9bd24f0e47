/*
 * Tests the help screen and the popups of UpgradePopupController. Each test first opens a screen
 * through DrawListTest.start, then calls the controller directly. For the tier popup it checks the
 * counts shown and that the upgrade button opens the options dialog. For the selection dialog it
 * checks that preferences change only when a bar is moved.
 */
package com.jallevo.thunderballin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.*;

import com.jallevo.educatednumbers.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

/** Screen 12 and the popups of UpgradePopupController. */
@RunWith(RobolectricTestRunner.class)
public class UpgradePopupControllerTest {

    @Test
    public void helpScreenShowsTheHelpText() {
        MainActivityFragment a = DrawListTest.start(12);
        assertEquals("Help", a.getActionBar().getTitle());
        assertEquals(a.getString(R.string.helpText), ((TextView) a.findViewById(R.id.helpText)).getText().toString());
    }

    @Test
    public void columnPopupCountsTheDrawsOfEachTier() {
        MainActivityFragment a = DrawListTest.start(3);
        new UpgradePopupController(a, MainActivityFragment.DB_NAME, MainActivityFragment.gameState, false, null, null)
                .showPurchaseUpgrade(new HashMap<Integer, String>(), "1,13,24,32,34", "9", "", "");
        assertEquals("1st (5+1): 1\n2nd (5+0): 0\n3rd (4+1): 0\n4th (4+0): 0\n5th (3+1): 0\n6th (3+0): 0\n7th (2+1): 1\n8th (1+1): 3",
                DrawListTest.popupText());
        PopupWindow popup = DrawListTest.popup();
        popup.getContentView().findViewById(R.id.popupWindowBtnUpgrade).performClick();
        // The upgrade button closes the popup before opening the upgrade options dialog.
        assertFalse(popup.isShowing());
        assertEquals(a.getString(R.string.upgradeOptionsTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void selectionIsAppliedOnlyWhenABarMoved() {
        MainActivityFragment a = DrawListTest.start(3);
        for (int moved = 0; moved < 2; moved++) {
            UpgradePopupController.showSelectionPopup(a, MainActivityFragment.gameState, null, null, 5, 1, 2);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ViewGroup layout = (ViewGroup) shadowOf(dialog).getView();
            ((SeekBar) layout.getChildAt(1)).setProgress(5 + moved * 2);
            layout.getChildAt(4).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(moved * 7, Utils.getPreferences(a).getInt("selectedNumbers2", 0));
            assertEquals(moved, Utils.getPreferences(a).getInt("selectedJokers2", 0));
        }
    }
}
