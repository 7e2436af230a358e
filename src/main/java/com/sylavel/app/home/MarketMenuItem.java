/*
 * Holds one popup menu entry: its id, title and icon resources, and the button that shows it.
 */
package com.sylavel.app.home;

import android.content.Intent;

public final class MarketMenuItem {
    private boolean enabled;
	private MarketMenuItemButton button;
	private final Intent intent;
	/**
	 * Also the button's view id, which is how a click finds this item again.
	 */
	final int itemId;
	final int title;
	final int iconRes;
	private final int flags;
	final MenuPopup menu;

	public MarketMenuItem(MenuPopup menu, int id, int title, int iconRes) {
		this.menu = menu;
        this.enabled = true;
        this.flags = 0;
        this.title = title;
        this.itemId = id;
        this.iconRes = iconRes;
        this.intent = null;
    }

	public final int getItemId() {
		return this.itemId;
	}

	public final void setButton(MarketMenuItemButton b) {
		this.button = b;
	}
}
