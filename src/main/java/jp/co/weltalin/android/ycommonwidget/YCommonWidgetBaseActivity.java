/*
 * Base activity that places each subclass's content inside a shared container layout with a custom
 * title bar and a two-button soft-key bar. onCreate reads the display density, requests the custom
 * title feature and takes the app id from the launching intent or the default preinstall tag.
 * onStart and onNewIntent copy the widget type extra into widgetType. onResume and
 * onConfigurationChanged both call updateButtons, so the button bar follows the current
 * configuration. While the bar is visible, dispatchKeyEvent mirrors soft-left and soft-right key
 * presses onto the buttons, and subclasses react to soft-right release by overriding
 * onSecondaryAction.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.weltalin.android.ycommonwidget.preinstall.PreinstallTag;

public class YCommonWidgetBaseActivity extends Activity {

    protected static void init() {
    }

    /**
     * Set in onCreate from scaledDensity, so it includes the user's font scale; it stays 1.0 until
     * then.
     */
    protected float density = 1.0f;
    /**
     * When a subclass sets this to false, updateButtons keeps the soft-key bar hidden in every
     * configuration.
     */
    protected boolean showButtons = true;
    /**
     * Taken from the EXTRA_APP_ID extra in onCreate, or from PreinstallTag.getDefaultTag() when
     * that extra is missing, so it is not null after onCreate.
     */
    protected String appId;
    protected String appPackage;

    /**
     * Replaced by the EXTRA_WIDGET_TYPE extra in onStart and onNewIntent whenever that extra is
     * present; otherwise it keeps its last value.
     */
    protected String widgetType = "common";
    protected TrackingUrlBuilder settings = null;

    /**
     * The buttons are looked up in the window and used without a null check, so the content must
     * already be set through setContentView. Listeners are attached only while the bar is visible
     * and cleared when it is hidden, so hidden buttons hold no reference to this activity.
     */
    protected final void updateButtons(Configuration newConfig) {
        Button backButton = (Button) findViewById(R.id.left_button);
        Button forwardButton = (Button) findViewById(R.id.right_button);
        RelativeLayout buttonContainer = (RelativeLayout) findViewById(R.id.buttons);
        // The soft key buttons are shown only for an open 12-key keypad in portrait
        if (newConfig != null && showButtons
                && newConfig.keyboard == Configuration.KEYBOARD_12KEY
                && newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO
                && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            buttonContainer.setVisibility(View.VISIBLE);
            backButton
                    .setOnClickListener(new LeftButtonClickListener(
                            this));
            forwardButton
                    .setOnClickListener(new RightButtonClickListener(
                            this));
        } else {
            buttonContainer.setVisibility(View.GONE);
            backButton.setOnClickListener(null);
            forwardButton.setOnClickListener(null);
        }
    }

    /**
     * A progress of 0 selects the default title_bar layout; any other value is passed to
     * setFeatureInt as the custom title layout. This works only because onCreate requested
     * FEATURE_CUSTOM_TITLE. The text is set only if that layout has an R.id.title view.
     */
    protected final void setTitleWithProgress(String title, int progress) {
        if (progress == 0) {
            progress = R.layout.title_bar;
        }
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, progress);
        TextView titleView = (TextView) findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        RelativeLayout buttonContainer = (RelativeLayout) findViewById(R.id.buttons);
        Button backButton = (Button) findViewById(R.id.left_button);
        Button forwardButton = (Button) findViewById(R.id.right_button);
        if (buttonContainer.getVisibility() == View.VISIBLE) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT) {
                    if (backButton.isEnabled()) {
                        backButton.setPressed(true);
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT) {
                    if (forwardButton.isEnabled()) {
                        forwardButton.setPressed(true);
                    }
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT) {
                    if (backButton.isEnabled()) {
                        backButton.setPressed(false);
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT) {
                    if (forwardButton.isEnabled()) {
                        forwardButton.setPressed(false);
                        onSecondaryAction();
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Hook for subclasses; it does nothing by default.
     */
    protected void onSecondaryAction() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateButtons(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density = displayMetrics.scaledDensity;
        // This must come before any setContentView call, because a window feature cannot be
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        appId = getIntent().getStringExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_APP_ID");
        if (appId == null) {
            appId = PreinstallTag.getDefaultTag();
        }
        appPackage = "jp.co.weltalin.android.ycommonwidget";

        settings = new TrackingUrlBuilder(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the wrapped subclass content from the shared container when the activity is
        // destroyed.
        FrameLayout container = (FrameLayout) findViewById(R.id.ycommon_widget_container);
        if (container != null) {
            container.removeAllViews();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onStart reads getIntent() again, so it must give the new intent.
        setIntent(intent);
        String widgetTypeInIntent = intent.getStringExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_WIDGET_TYPE");
        if (widgetTypeInIntent != null) {
            widgetType = widgetTypeInIntent;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume with the current resources configuration, which sets up the buttons
        // for the first display as well as after later changes.
        updateButtons(getResources().getConfiguration());
    }

    @Override
    protected void onStart() {
        super.onStart();
        String widgetTypeInIntent = getIntent()
                .getStringExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_WIDGET_TYPE");
        if (widgetTypeInIntent != null) {
            widgetType = widgetTypeInIntent;
        }
    }

    @Override
    public void setContentView(int layoutResourceID) {
        // Each setContentView overload first installs R.layout.container and then nests the given
        // content in ycommon_widget_container, so subclass content never replaces the shared
        // layout.
        super.setContentView(R.layout.container);
        FrameLayout layout = (FrameLayout) findViewById(R.id.ycommon_widget_container);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because the parent is null, the root layout params from the XML are dropped; addView
        // then gives the child FrameLayout's default MATCH_PARENT params.
        View child = inflater.inflate(layoutResourceID, null);
        layout.addView(child);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(R.layout.container);
        FrameLayout layout = (FrameLayout) findViewById(R.id.ycommon_widget_container);
        layout.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(R.layout.container);
        FrameLayout layout = (FrameLayout) findViewById(R.id.ycommon_widget_container);
        layout.addView(view, layoutParams);
    }
}
