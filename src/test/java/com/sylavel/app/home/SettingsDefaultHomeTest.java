/*
 * Tests the default-home check in PreferenceSettings and MLauncher. The launcher_default_set title
 * and the set_mLauncher button depend on which home activity the package manager prefers. prefer()
 * installs a second home app and records a preferred home. The tests then read dialogs through
 * ShadowDialog and started activities through the activity shadow. The last test starts the home
 * screen several times and follows the prompt it shows until "do not ask" is ticked.
 */
package com.sylavel.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The default-home check: the settings screen's button and dialogs, and the home screen's prompt. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDefaultHomeTest extends LauncherTestBase {
    /**
     * The system resolver activity, which the tests expect the settings screen to start when no
     * home is the default.
     */
    private static final ComponentName CHOOSER = new ComponentName("android", "com.android.internal.app.ResolverActivity");
    /**
     * A second home app that exists only in the shadow package manager.
     */
    private static final ComponentName OTHER = new ComponentName("com.other.home", "com.other.home.Home");

    /**
     * MAIN with the HOME and DEFAULT categories; the same filter registers OTHER and records the
     * preferred home, so the two match.
     */
    private static IntentFilter homeFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    /** The user's choice of default home, after another home app was installed. */
    private static PackageManager prefer(ComponentName home) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Adding OTHER with a home filter gives the package manager a second home candidate beside
        // this app.
        shadowOf(pm).addActivityIfNotPresent(OTHER);
        shadowOf(pm).addIntentFilterForActivity(OTHER, homeFilter());
        // Records the given component as the preferred handler of the home filter; the null
        // argument leaves the set of alternatives unspecified.
        pm.addPreferredActivity(homeFilter(), IntentFilter.MATCH_CATEGORY_EMPTY, null, home);
        return pm;
    }

    private static String text(Dialog dialog, int id) {
        // The cast assumes the id names a TextView inside the dialog.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void setButtonOpensTheHomeChooserWhenNoHomeIsDefault() {
        // With no preferred home, the preference title is the "set default" string.
        PreferenceSettings settings = SettingsTest.settings(new Intent());
        assertEquals(settings.getString(R.string.pref_setting_defaultLauncher_title), settings.findPreference("launcher_default_set").getTitle());
        SettingsTest.click(settings, R.id.set_mLauncher);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        // The started intent targets the resolver and carries the HOME category, so the user picks
        // the home app there.
        assertEquals(CHOOSER, chooser.getComponent());
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void anotherDefaultHomeGetsADialogLeadingToItsDetailsAndBackToTheChooser() throws Exception {
        PackageManager pm = prefer(OTHER);
        PreferenceSettings settings = SettingsTest.settings(new Intent());
        SettingsTest.click(settings, R.id.set_mLauncher);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.preference_default_home_dialog_message), text(dialog, R.id.dialog_message));
        // The positive button dismisses the dialog and opens OTHER's app-details page for result
        // with request code 100.
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult details = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(100, details.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.intent.getAction());
        assertEquals(Uri.parse("package:com.other.home"), details.intent.getData());
        // There the user clears the other home's defaults, then comes back.
        pm.clearPackagePreferredActivities(OTHER.getPackageName());
        // The result comes back cancelled, yet the screen still opens the chooser, which the test
        // expects once OTHER's preference has been cleared.
        shadowOf(settings).receiveResult(details.intent, Activity.RESULT_CANCELED, null);
        assertEquals(CHOOSER, shadowOf(settings).getNextStartedActivity().getComponent());
    }

    @Test
    public void thisDefaultHomeIsOfferedToBeCleared() throws Exception {
        // This app's own MLauncher is now the preferred home, so the title switches to the "clear"
        // string.
        prefer(new ComponentName(RuntimeEnvironment.getApplication(), MLauncher.class));
        PreferenceSettings settings = SettingsTest.settings(new Intent());
        assertEquals(settings.getString(R.string.pref_setting_clearShakeHome_title), settings.findPreference("launcher_default_set").getTitle());
        SettingsTest.click(settings, R.id.set_mLauncher);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.preference_clear_shake_home_dialog_message), text(dialog, R.id.dialog_message));
        // The extra area is hidden in this dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_extra).getVisibility());
        dialog.findViewById(R.id.dialog_positive).performClick();
        // The positive button opens this app's own details page, where its defaults can be
        // cleared.
        assertEquals(Uri.parse("package:com.sylavel.app.home"), shadowOf(settings).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void homeScreenAsksAtEachStartUntilDoNotAskIsTicked() throws Exception {
        prefer(OTHER);
        // Each launcher() call starts a new home activity, and with OTHER preferred each start
        // shows the prompt.
        SettingsTest.launcher();
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.dialog_negative).performClick();
        assertFalse(first.isShowing());
        SettingsTest.launcher();
        Dialog second = ShadowDialog.getLatestDialog();
        // Dismissing with the negative button did not stop the prompt; the next start shows a new
        // dialog.
        assertNotSame(first, second);
        // The checkbox is the first child of the dialog's extra area.
        CheckBox box = (CheckBox) ((ViewGroup) second.findViewById(R.id.dialog_extra)).getChildAt(0);
        assertEquals(second.getContext().getString(R.string.preference_default_home_dialog_checkbox), box.getText().toString());
        box.performClick();
        second.findViewById(R.id.dialog_negative).performClick();
        SettingsTest.launcher();
        // After the box is ticked and the dialog dismissed, the next start shows no dialog, so the
        // latest one is still the second.
        assertSame(second, ShadowDialog.getLatestDialog());
    }
}
