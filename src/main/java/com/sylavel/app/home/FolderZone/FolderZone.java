/*
 * A RelativeLayout that shows FolderInfo entries as icons in its FolderZoneWorkspace, four to a
 * page. onFinishInflate must run first, because it finds the workspace by tag and creates the item
 * list. Before that, addItem or clearItems would hit a null list. Callers set the screen, launcher
 * and adapter, add items, and then call populate, which rebuilds the pages, adds a FolderZoneIcon
 * for each item and registers the workspace for the adapter's page-scroll callbacks. detach
 * removes that registration and releases the workspace. Drags over an icon come back through
 * moveItem, which forwards them to AllAppsScreen.moveIntoFolder.
 */
package com.sylavel.app.home.FolderZone;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sylavel.app.home.AllAppsScreen;
import com.sylavel.app.home.DragController;
import com.sylavel.app.home.FolderInfo;
import com.sylavel.app.home.MLauncher;
import com.sylavel.app.home.R;
import com.sylavel.app.home.ScrollListener;

import java.util.ArrayList;

public class FolderZone extends RelativeLayout implements View.OnLongClickListener
{
	private final Context context;
	private FolderZoneWorkspace workspace;
	private AllAppsScreen screen;
	private ArrayList<FolderInfo> items;
	private MLauncher launcher;
	private DragController adapter;
	public FolderZone(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		this.context  = context;
	}
	

	public void clearItems() {
		items.clear();
	}

	public void moveItem(int from, int to) {
		screen.moveIntoFolder(from, to);
	}

	public void setScreen(AllAppsScreen screen2) {
		screen = screen2;
	}

	public void setLauncher(MLauncher launcher2) {
		launcher = launcher2;
	}

	public void setAdapter(DragController dragController) {
		adapter=dragController;
	}

	public void addItem(FolderInfo item) {
		items.add(item);
	}

	public void detach() {
		if (adapter != null) {
			adapter.setPageScrollCallbacks((ScrollListener) null);
		}
		if (workspace != null) {
			workspace.release();
		}
	}


	public void stopAnimations() {
		if (workspace != null) {
			workspace.stopAnimations();
		}
	}
	
	public void populate()
	{
		final FolderZoneWorkspace myWorkspace = workspace;
		myWorkspace.removeAllViews();
		myWorkspace.setAdapter(adapter);

		// Worked examples: 9 items give 9/4 = 2 pages plus one for the remainder of 1, so 3 pages.
		// 8 items give exactly 2 pages, and 0 items give 0 pages.
		final int itemCount = items.size();
		// 4 items per page, one extra page for a partly filled one
		final int pages = (itemCount / 4) 
		+ ( ((itemCount % 4) / 4) > 0 
		|| ((itemCount % 4) % 4)>0 ? 1:0);

		for (int i = 0; i < pages; i++) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null root, so the workspace supplies the layout params when the page
			// is added.
			View screenView = inflater.inflate(R.layout.folder_zone_workspace_screen, null);
			
			myWorkspace.addView(screenView);
		}

		
		// screen and adapter must be set before populate runs, or these calls throw
		// NullPointerException.
		myWorkspace.setBackgroundDrawable(screen.getIconProvider().getDockbarBackground());
		myWorkspace.setOnLongClickListener(this);
		adapter.setPageScrollCallbacks((ScrollListener) myWorkspace);
		for (int i = 0; i < itemCount; i++) {
			// Add the item to its page
			final int page = i / 4;
			// x is the slot within the page and y is always 0, so each page is one row of four.
			// For example, item 6 goes to page 1, x 2, y 0.
			final int x = ( (i % 4) ) % 4;
			final int y = ( (i % 4) ) / 4;

			final FolderInfo fI = items.get(i);
			if (fI instanceof FolderInfo) {
				final FolderZoneIcon icon = FolderZoneIcon.createIcon(launcher, fI);
				icon.setOwner(this);
				icon.setOnClickListener(screen);
				
				workspace.addIcon(icon,page,x,y);
			}
		} // for items...
		
		// Keeps the page the user was on unless it no longer exists, in which case it jumps to
		// page 0. For example, being on page 2 when only 2 pages remain gives page 0. With 0
		// pages, any current page exceeds -1 and becomes 0.
		int currentPage = myWorkspace.getCurrentPage();
		if (currentPage>pages-1) currentPage=0;
		myWorkspace.setFocusable(true);
		myWorkspace.setScreen(screen);
		myWorkspace.requestLayout();
		myWorkspace.resetScroll();
		myWorkspace.setCurrentPage(currentPage);
		
	} // populate()


	@Override
	protected void onFinishInflate()
	{
		// The inflated layout must contain a FolderZoneWorkspace tagged "folderzone_workspace", or
		// inflation fails with NotFoundException.
		workspace = (FolderZoneWorkspace) findViewWithTag("folderzone_workspace");
		if (workspace == null) {
			throw new Resources.NotFoundException();
		}

		if (items!=null) items.clear();
		items = new ArrayList<FolderInfo>();
	}

	
	@Override
	public boolean onLongClick(final View arg0) {
		return false;
	}
}
