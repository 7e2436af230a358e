package com.sylavel.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.ycommonwidget.YCommonWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The rules the jobs rest on: containers, the span search for a new widget. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest extends ModelTestBase {
    @Test
    public void folderContentsLiveInTheFolderAndGoWithIt() throws Exception {
        ComponentName mail = install("com.example.mail", "Mail");
        long box = favorite(2, "Box", null, -100, 0, 0, 0);
        favorite(0, "Inside", launch(mail), box, 0, 0, 0);
        long keep = favorite(2, "Keep", null, -100, 0, 1, 0);
        MLauncher launcher = start();

        // A new shortcut (not stored yet) and a home shortcut put into folders, as the folder icons do.
        ShortcutInfo fresh = model(launcher).getShortcutInfo(launcher.getPackageManager(), launch(mail));
        fresh.intent = launch(mail);
        fresh.container = -1L;
        MLauncherModel.moveItemToContainer(launcher, fresh, box, 0, 0, 0);
        assertTrue(fresh.itemId > keep);
        favorite(0, "Moved", new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/")), -100, 1, 0, 0);
        launcher = restart();
        MLauncherModel.moveItemToContainer(launcher, (ItemInfo) viewAt(launcher, 1, 0, 0).getTag(), keep, 0, 0, 0);
        settle();

        launcher = restart();
        assertEquals("[Box 0 0 0, Keep 0 1 0]", sorted(home(launcher)));
        assertEquals(2, ((UserFolderInfo) MLauncher.folders.get(box)).items.size());
        assertEquals("Moved", ((UserFolderInfo) MLauncher.folders.get(keep)).items.get(0).title.toString());

        // Removing a folder removes what it holds, and only that.
        MLauncherModel.deleteUserFolderContentsFromDatabase(launcher, (UserFolderInfo) MLauncher.folders.get(box));
        settle();
        assertEquals("[Keep -100 0 1 0, Moved " + keep + " 0 0 0]", stored().toString());
    }

    private static MLauncherModel model(MLauncher launcher) {
        return ((MLauncherApplication) launcher.getApplication()).getModel();
    }

    /** The bundled widget as the system reads it from res/xml/ycommonwidget_provider.xml. */
    private static AppWidgetProviderInfo widgetProvider() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app(), YCommonWidgetProvider.class);
        float density = app().getResources().getDisplayMetrics().density;
        info.minWidth = Math.round(294 * density);
        info.minHeight = Math.round(146 * density);
        info.configure = new ComponentName(app(), "jp.co.weltalin.android.ycommonwidget.YCommonWidgetConfigerActivity");
        shadowOf(AppWidgetManager.getInstance(app())).addInstalledProvider(info);
        return info;
    }

    /** The widget picked and configured through the add dialog, as the system's picker answers. */
    private void addWidget(MLauncher launcher, int x, int y) throws Exception {
        ShadowActivity.IntentForResult pick = addDialog(launcher, x, y, 1);
        assertEquals(9, pick.requestCode);
        int id = pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        shadowOf(AppWidgetManager.getInstance(app())).bindAppWidgetId(id, widgetProvider().provider);
        Intent answer = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK, answer);
        ShadowActivity.IntentForResult configure = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(5, configure.requestCode);
        shadowOf(launcher).receiveResult(configure.intent, Activity.RESULT_OK, answer);
        settle();
    }

    @Test
    public void newWidgetTakesTheFirstAreaOfItsSpanOrIsNotStored() throws Exception {
        favorite(0, "Web", new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/")), -100, 0, 1, 0);
        MLauncher launcher = start();
        // 294x146dp needs 4x2 cells; row 0 is taken at (1,0), so the area starts at (0,1).
        addWidget(launcher, 3, 3);
        AppWidgetItem widget = (AppWidgetItem) viewAt(launcher, 0, 0, 1).getTag();
        assertEquals("4x2", widget.spanX + "x" + widget.spanY);
        assertEquals("[Web -100 0 1 0, null -100 0 0 1]", stored().toString());

        // No 4x2 area is left on the page: nothing is stored and the user is told.
        addWidget(launcher, 3, 3);
        assertEquals(launcher.getString(R.string.out_of_space), ShadowToast.getTextOfLatestToast());
        assertEquals("[Web -100 0 1 0, null -100 0 0 1]", stored().toString());
    }
}
