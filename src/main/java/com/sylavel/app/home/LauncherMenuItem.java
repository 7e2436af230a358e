package com.sylavel.app.home;

import android.content.Intent;
import android.graphics.Color;

/**
 * The menu item.
 * 
 */
public final class LauncherMenuItem {

    /**
     * The corresponding menu.
     */
    final MenuPopupWindow menu;

    final int titleResId;

    final int iconResId;

    final int id;

    private final int type;

    private final Intent intent;

    private MenuItemButton button;

    private boolean enabled;

    /**
     * Instantiates a new menu item.
     * 
     * @param menu
     *                The pop menu.
     * @param type
     *                The group type.
     * @param position
     *                The position.
     * @param titleId
     *                The title ID.
     * @param iconId
     *                The icon ID.
     * @param intent
     *                The intent used to start an activity.
     */
    public LauncherMenuItem(MenuPopupWindow menu, int type, int position, int titleId, int iconId,
            Intent intent) {
        this.menu = menu;
        enabled = true;
        this.type = type;
        // The position doubles as the map key in MenuPopupWindow and as the button's view id.
        id = position;
        titleResId = titleId;
        iconResId = iconId;
        this.intent = intent;
    }

    /**
     * Gets the type.
     * 
     * @return The type of the menu item.
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the button text.
	 * 
     * @param textId
     *                The resource ID of the text.
     */
    public void setButtonText(int textId) {
        // Requires setButton to have run first, which the MenuItemButton constructor does.
        button.setText(textId);
    }

    /**
     * Sets the button.
	 * 
     * @param button
     *                The menu item button to set.
     */
    public void setButton(MenuItemButton button) {
        this.button = button;
    }

    /**
     * Sets the enabled value.
	 * 
     * @param enabled
     *                If the item is enabled.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Enabling restores the button's initial dark gray text and full icon opacity (255).
        if (enabled) {
            button.setTextColor(Color.DKGRAY);
            button.setClickable(true);
            button.icon.setAlpha(255);
        } else {
            // Disabled items get light gray text, stop receiving clicks, and show the icon at
            // alpha 100 of 255.
            button.setTextColor(Color.parseColor("#c0c0c0"));
            button.setClickable(false);
            button.icon.setAlpha(100);
        }
    }

    /**
     * Gets the ID of the menu item.
     * 
     * @return The ID.
     */
    public int getId() {
        return id;
    }

    /**
     * Gets the intent of the item.
     * 
     * @return The intent.
     */
    public Intent getIntent() {
        return intent;
    }
}
