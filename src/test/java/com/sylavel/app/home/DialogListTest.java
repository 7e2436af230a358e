/*
 * Drives the all-apps sort dialog through the launcher's menu. Cancel must leave the sort type
 * unchanged, and OK must store it both on the launcher and in its preferences.
 */
package com.sylavel.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;
import android.widget.TextView;

import com.sylavel.app.dialog.ListDialog;
import com.sylavel.app.home.util.HelpPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The list dialog and its string rows, as the all-apps screen's sort choice opens them. */
@RunWith(RobolectricTestRunner.class)
public class DialogListTest extends LauncherTestBase {
    @Test
    public void sortChoiceIsTakenOnlyWithOk() throws Exception {
        MLauncher home = HelpPopupTest.allAppsMenu();
        home.menu.getContentView().findViewById(7).performClick();
        ListDialog dialog = (ListDialog) ShadowDialog.getLatestDialog();
        // Lets pending main-thread work run, so the menu's dismissal has taken effect before the
        // check.
        SettingsTest.idle();
        assertFalse(home.menu.isShowing());
        ListView rows = dialog.getListView();
        assertEquals(home.getString(R.string.allapps_sort), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Oldest first", ((TextView) rows.getChildAt(2)).getText().toString());
        // Row 0 is checked at first, matching the starting sortType of 0.
        assertEquals(0, rows.getCheckedItemPosition());
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        // A row is selected, but Cancel closes the dialog without applying it.
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, home.sortType);

        HelpPopupTest.menuKey(home);
        home.menu.getContentView().findViewById(7).performClick();
        // Reopening from the menu shows the same dialog object, so the earlier row views are
        // reused.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, home.sortType);
        // The chosen row index is also saved as "sortType" in the MLauncher_Other preferences.
        assertEquals(1, SettingsTest.prefs("MLauncher_Other").getInt("sortType", -1));
        // The help popup comes from a static getInstance, so it is dismissed here instead of being
        // left showing.
        HelpPopup.getInstance().dismiss();
    }
}
