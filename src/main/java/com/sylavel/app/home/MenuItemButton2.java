package com.sylavel.app.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

public final class MenuItemButton2 extends Button implements View.OnClickListener {
	MenuItem3 item;
	Drawable icon;
	final MenuPopup menu;

	public MenuItemButton2(MenuPopup menu, Context context, MenuItem3 item) {
		super(context);

		this.menu = menu;
        this.item = item;
		this.item.setButton(this);

		icon = context.getResources().getDrawable(item.iconRes);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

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
		MenuItem3 item = this.menu.items.get(itemId);
		this.menu.activity.onMenuActionSelected(item);
	}
}
