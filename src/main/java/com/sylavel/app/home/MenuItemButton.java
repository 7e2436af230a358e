/*
 * Builds a popup menu button that shows a LauncherMenuItem's icon above its title, and handles
 * clicks on it. An item with no intent is passed to the launcher's onMenuItemClick. An item with
 * an intent is started as a shortcut, and then the popup is dismissed. Ids 10 and 12 first log an
 * event and check some conditions.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sylavel.app.home.util.NetworkUtil;
import com.sylavel.app.home.util.StatisticsReporter;

/**
 * The menu item button for showing text and icons.
 * 
 */
public final class MenuItemButton extends Button implements View.OnClickListener {

    LauncherMenuItem item;

    Drawable icon;

    final MenuPopupWindow menu;

    /**
     * Instantiates a new menu item button.
     * 
     * @param menu
     *                The menu popup window.
     * @param context
     *                The context.
     * @param item
     *                The item to be displayed by the button.
     */
    public MenuItemButton(MenuPopupWindow menu, Context context, LauncherMenuItem item) {
        super(context);
        this.menu = menu;
        this.item = item;
        // Links the item back to this button, because setEnabled and setButtonText on the item act
        // on this button.
        this.item.setButton(this);
        icon = context.getResources().getDrawable(item.iconResId);
        // The bounds are set to the icon's natural size because setCompoundDrawables draws a
        // drawable at the bounds it already has.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        // The view id equals the item id, so onClick can use v.getId() as the key into itemsById.
        setId(this.item.id);
        setLayoutParams(menu.itemLayoutParams);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.selector_menu);
        setTextColor(Color.DKGRAY);
        setText(this.item.titleResId);
        setTextSize(12);
        setMaxWidth(40);
        setPadding(2, 2, 2, 2);
        setCompoundDrawables(null, icon, null, null);
        setOnClickListener(this);
        setSingleLine(false);
        setMaxLines(2);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View
     * )
     */
    public void onClick(View v) {
        int id = v.getId();
        Button b = (Button) v;
        // An item without an intent is handled by the launcher; if no launcher is set, the click
        // does nothing and the popup stays open.
        if (menu.itemsById.get(id).getIntent() == null) {
            if (menu.launcher != null) {
                menu.launcher.onMenuItemClick(menu.itemsById.get(id));
            }
        } else {
            if (id == 10) {
                menu.launcher.analytics.tagEvent("enter_market_by_workspace_menu");
                StatisticsReporter.getInstance().reportMarketRoute("M");
                SharedPreferences sPF = PreferenceManager.getDefaultSharedPreferences(mContext);
                boolean layerFlag = sPF.getBoolean("3g_checkbox_preference", false);
                // A nonzero id from mapping the 3g preference and the current network type shows
                // that dialog instead of launching.
                final int dialogId = NetworkUtil.mapNetworkState(layerFlag, NetworkUtil.getNetworkType(mContext));
                if (dialogId != 0) {
                    menu.launcher.showDialog(dialogId);
                    return;
                }
                // Launching also needs mounted external storage; otherwise a toast is shown and
                // the popup stays open.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(mContext, R.string.usb_unmount_message, Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (id == 12) {
                menu.launcher.analytics.tagEvent("enter_vikini_by_workspace_menu");
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(mContext, R.string.usb_unmount_message, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            ((MLauncher) mContext).startShortcutIntent(menu.itemsById.get(id).getIntent(),
                    "Menu " + b.getText());
            // Reached only after a launch; each early return above leaves the popup showing.
            menu.dismiss();
        }
    }
}
