package com.sylavel.app.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.HashMap;
import java.util.Vector;

/**
 * The menu popup window.
 * 
 */
public final class MenuPopupWindow extends PopupWindow {

    /**
     * Index of the visible page in the group last passed to setPage.
     */
    private int currentPage;

    private int groupOneCount;

    private int groupTwoCount;

    private final int columnCount;

    private final int rowCount;

    final HashMap<Integer, LauncherMenuItem> itemsById;

    private final Vector<Integer> itemIds;

    MLauncher launcher;

    private final Context context;

    private final LinearLayout groupOne;

    private final LinearLayout groupTwo;

    final LinearLayout.LayoutParams itemLayoutParams;

    /**
     * Instantiates a new menu popup window.
     * 
     * @param context
     *                The context.
     * @param parent
     *                The parent view.
     */
    public MenuPopupWindow(Context context, View parent) {
        super(parent, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Each row holds at most four buttons and a page shows two rows, so one page displays up
        // to eight items per group.
        columnCount = 4;
        rowCount = 2;

        itemsById = new HashMap<Integer, LauncherMenuItem>();
        itemIds = new Vector<Integer>();
        // Weight 1 makes the buttons in a row share its width equally.
        itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT, 1f);

        groupOneCount = 0;
        groupTwoCount = 0;

        currentPage = 0;
        this.context = context;
        // Both group containers are looked up in the content view passed in, so it must contain
        // views with ids group1 and group2.
        groupOne = (LinearLayout) parent.findViewById(R.id.group1);
        groupTwo = (LinearLayout) parent.findViewById(R.id.group2);

        setAnimationStyle(android.R.style.Animation_InputMethod);
        setOutsideTouchable(true);
    }

    private LinearLayout createRow() {
        LinearLayout newRow = new LinearLayout(context);
        newRow.setOrientation(LinearLayout.HORIZONTAL);
        newRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return newRow;
    }

    /**
     * Adds the item views.
     */
    public void addItemViews() {
        LauncherMenuItem item = null;
        LinearLayout currentRow = null;

        // Items are laid out in the order they were added; type 1 goes to group one and every
        // other type to group two.
        for (int i = 0; i < itemIds.size(); i++) {
            item = itemsById.get(itemIds.get(i));

            if (item.getType() == 1) {
                // add to the first group
                if (groupOneCount % columnCount == 0) {
                    groupOne.addView(createRow());
                    // The row index is count / columnCount, which is the row just added only if
                    // the group started with no children.
                    currentRow = (LinearLayout) groupOne.getChildAt(groupOneCount / columnCount);
                }
                currentRow.addView(new MenuItemButton(this, context, item));
                groupOneCount++;

            } else {
                // add to the second group
                if (groupTwoCount % columnCount == 0) {
                    groupTwo.addView(createRow());
                    currentRow = (LinearLayout) groupTwo.getChildAt(groupTwoCount / columnCount);
                }
                currentRow.addView(new MenuItemButton(this, context, item));
                groupTwoCount++;
            }
        }
    }

    /**
     * Show group.
     * 
     * @param type
     *                The type of the group.
     */
    public void showGroup(int type) {
        // Every group switch starts again from the first page.
        setPage(type, 0);

        if (type == 1) {
            // group 1 is shown, hide group 2
            groupOne.setVisibility(View.VISIBLE);
            groupTwo.setVisibility(View.GONE);
        } else {
            // group 2 is shown, hide group 1
            groupOne.setVisibility(View.GONE);
            groupTwo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the page.
	 * 
     * @param type
     *                The type of the group.
     * @param dir
     *                The index of the page to show.
     */
    public void setPage(int type, int dir) {
        currentPage = dir;
        if (type == 1) {
            for (int i = 0; i < groupOne.getChildCount(); i++) {
                // Row i belongs to page i / rowCount; with two rows per page, rows 0 and 1 form
                // page 0 and rows 2 and 3 form page 1. A page index with no rows hides every row.
                if ((i / rowCount) == currentPage) {
                    groupOne.getChildAt(i).setVisibility(View.VISIBLE);
                } else {
                    groupOne.getChildAt(i).setVisibility(View.GONE);
                }
            }
        } else {
            for (int i = 0; i < groupTwo.getChildCount(); i++) {
                if ((i / rowCount) == currentPage) {
                    groupTwo.getChildAt(i).setVisibility(View.VISIBLE);
                } else {
                    groupTwo.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Adds the item.
	 * 
     * @param groupId
     *                The group the item belongs to.
     * @param position
     *                The ID of the item added.
     * @param textId
     *                The ID of the text.
     * @param iconId
     *                The ID of the icon.
     * @param intent
     *                The intent used to start a activity.
     */
    public void addItem(int groupId, int position, int textId, int iconId, Intent intent) {

        // A repeated position replaces the map entry but is appended to itemIds again, so
        // addItemViews would visit it twice.
        itemsById.put(position, new LauncherMenuItem(this, groupId, position, textId, iconId, intent));
        itemIds.add(position);
    }

    /**
     * Sets the item enabled.
     * 
     * @param position
     *                The position of the item.
     * @param enabled
     *                If the item is enabled.
     */
    public void setItemEnabled(int position, boolean enabled) {
        // The position must already be added and its button built by addItemViews, because
        // setEnabled changes the button.
        itemsById.get(position).setEnabled(enabled);
    }

    /**
     * Sets the launcher.
	 * 
     * @param launcher
     *                The launcher to set.
     */
    public void setLauncher(MLauncher launcher) {
        this.launcher = launcher;
    }

    /**
     * Sets the change item text.
     * 
     * @param textId
     *                The text ID.
     */
    public void setItemText(int textId) {
        // Always changes the item added with position 8; that item must exist and have its button.
        itemsById.get(8).setButtonText(textId);
    }

}
