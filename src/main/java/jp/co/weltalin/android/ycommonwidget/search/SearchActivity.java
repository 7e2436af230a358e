/*
 * Reads two extras in onCreate, then sets the layout and calls initSearch, which needs that
 * content view. The app id falls back to the default tag when the extra is missing. The
 * task-to-back flag decides whether onPause finishes the screen.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.os.Bundle;

import jp.co.weltalin.android.ycommonwidget.R;
import jp.co.weltalin.android.ycommonwidget.preinstall.PreinstallTag;

/**
 * The search screen opened from the widget's search box and the home-screen shortcut. Opened from
 * the widget (EXTRA_TASK_TO_BACK_WHEN_ONPAUSE) it leaves when paused.
 */
public class SearchActivity extends AbsSearchActivity {
    protected String appId;
    private boolean taskToBackOnPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appId = getIntent().getStringExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_APP_ID");
        if (appId == null) {
            appId = PreinstallTag.getDefaultTag();
        }
        taskToBackOnPause = getIntent().getBooleanExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_TASK_TO_BACK_WHEN_ONPAUSE", false);
        setContentView(R.layout.ycw_search);
        initSearch();
    }

    @Override
    public String getTrackingId() {
        return appId;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped when the activity is already finishing, for example after Back, so finish is not
        // called a second time.
        if (taskToBackOnPause && !isFinishing()) {
            finish();
        }
    }
}
