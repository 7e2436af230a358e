/*
 * Popup menu that lays out items in rows of four inside the root view's group1 layout. addItem
 * stores each item under its id and records the insertion order in itemIds. layoutItems then
 * creates one button per item, starting a new horizontal row whenever count is a multiple of four.
 * The popup fills the parent's width, uses the input-method animation and closes on outside
 * touches.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.HashMap;
import java.util.Vector;

public final class MenuPopup extends PopupWindow {
	private final int columns = 4;

    final HashMap<Integer, MarketMenuItem> items = new HashMap<Integer, MarketMenuItem>();
	private final Vector<Integer> itemIds = new Vector<Integer>();
	private final LinearLayout container;
	final LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
	/**
	 * Running total of buttons placed so far. It decides both when a row break happens and which
	 * row receives the next button.
	 */
	private int count = 0;
	private final Context context;
	MarketActivity activity;

	public MenuPopup(Context context, View root) {
		super(root, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.context = context;

		container = (LinearLayout) root.findViewById(R.id.group1);

		this.setAnimationStyle(android.R.style.Animation_InputMethod);
		this.setOutsideTouchable(true);
    }

	public final void addItem(int itemId, int title, int iconRes) {
		this.items.put(itemId, new MarketMenuItem(this, itemId, title, iconRes));
		this.itemIds.add(itemId);
	}

	public final void layoutItems() {
		MarketMenuItem item;
		LinearLayout layout = null;
        for (int i = 0; i < this.itemIds.size(); i++) {
        	int id = this.itemIds.get(i);
			item = this.items.get(id);

			if ((this.count % columns) == 0) {
				LinearLayout line = new LinearLayout(this.context);
				line.setOrientation(LinearLayout.HORIZONTAL);
				line.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				container.addView(line);
				// The new row is child count/4, so the fifth button (count 4) lands in child 1.
				// This holds only while group1 has no other children.
				layout = (LinearLayout) container.getChildAt(this.count / columns);
			}

			MarketMenuItemButton button = new MarketMenuItemButton(this, this.context, item);
			layout.addView(button);
			this.count++;
        }
	}

	public final void setActivity(MarketActivity a) {
		this.activity = a;
	}
}
