/*
 * Builds the button for one menu item, with the icon above its title, and passes clicks on to the
 * menu's activity.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

public final class MarketMenuItemButton extends Button implements View.OnClickListener {
	MarketMenuItem item;
	Drawable icon;
	final MenuPopup menu;

	public MarketMenuItemButton(MenuPopup menu, Context context, MarketMenuItem item) {
		super(context);

		this.menu = menu;
        this.item = item;
		// Registers this button on the item, so the item can reach the view that shows it.
		this.item.setButton(this);

		icon = context.getResources().getDrawable(item.iconRes);
		// setCompoundDrawables draws within the drawable's bounds, so they are set to the
		// intrinsic size first.
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

	    // The view id is the item id; onClick looks the item up in menu.items by this id.
	    setId(this.item.itemId);

	    setLayoutParams(this.menu.itemParams);

	    setGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.selector_menu);

		setTextColor(Color.DKGRAY);
		setText(this.item.title);
        setTextSize(12.0f);
        setMaxWidth(40);
        setPadding(2, 2, 2, 2);
        setCompoundDrawables(null, icon, null, null);

        setOnClickListener(this);
        setSingleLine(true);
    }

	public final void onClick(View v) {
		final int itemId = v.getId();
		MarketMenuItem item = this.menu.items.get(itemId);
		this.menu.activity.onMenuActionSelected(item);
	}
}
