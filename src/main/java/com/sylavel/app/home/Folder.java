/*
 * Shows a folder's shortcuts in an AbsListView, and in a Gallery when the layout has one.
 * onFinishInflate finds the views and makes this object their click, long-click and selection
 * listener. setLauncher, setDragController and setFolderInfo must be called before user input,
 * because the handlers use those fields directly. A click closes the folder and launches the
 * tagged shortcut. A long press either starts a drag of the shortcut or opens folder rename. Item
 * views built by createItemView record their icons in icons so that release can detach them.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Folder extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,
		AdapterView.OnItemSelectedListener, DropTarget {

	protected AbsListView contentList;
	protected MLauncher launcher;
	protected DragController dragController;
	protected FolderData folderInfo;
	protected ShortcutInfo currentItem;
	protected Button closeButton;
	private View nameView;
	private Gallery gallery;

	/**
	 * Filled by createItemView and emptied by setItems and release. After release the list is
	 * null, so the folder must not build item views again.
	 */
	ArrayList<Drawable> icons = new ArrayList<Drawable>();
	final ArrayList<String> labels = new ArrayList<String>();

	/**
	 * Fetched from the application object, so the application context must be an
	 * MLauncherApplication or the cast in the constructor fails.
	 */
	final IconCache iconCache;

	ArrayList<ShortcutInfo> items = new ArrayList<ShortcutInfo>();

	public Folder(Context context, AttributeSet attrs) {
		super(context, attrs);
		iconCache = ((MLauncherApplication) context.getApplicationContext())
				.getIconCache();
		this.setAlwaysDrawnWithCacheEnabled(false);
	}

	// Inflates the boxed view for a folder item and records its icon and label
	static View createItemView(Folder folder, ShortcutInfo info) {
		// The view is inflated without a parent and is attached later by whichever adapter returns
		// it.
		TextView view = (TextView) ((LayoutInflater) folder.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.folder_boxed, null);
		BoxedIconDrawable icon = new BoxedIconDrawable(
				info.loadIcon(folder.iconCache));
		// Kept so that release can later clear the drawable's callback.
		folder.icons.add(icon);
		view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		// The ShortcutInfo tag is how onClick, onLongClick and onItemSelected find the item behind
		// a view.
		view.setTag(info);
		folder.labels.add(info.title.toString());
		return view;
	}

	/**
	 * closeButton is set in onFinishInflate, so this has to be called after inflation.
	 */
	void setFolderInfo(FolderData info) {
		folderInfo = info;
		closeButton.setText(info.title);
	}

	public final void setDragController(final DragController dragController) {
		this.dragController = dragController;
	}

	final void setLauncher(final MLauncher launcher) {
		this.launcher = launcher;
	}

	final void setContentAdapter(final BaseAdapter adapter) {
		((AdapterView) contentList).setAdapter(adapter);
	}

	/**
	 * The cast means this only works for user folders. The item is removed from the data first,
	 * and then the launcher is asked to redraw the folder.
	 */
	final void removeItem(final ShortcutInfo item) {
		((UserFolderInfo) folderInfo).items.remove(item);
		launcher.refreshUserFolder((UserFolderInfo) folderInfo);
	}

	final void refreshItems() {
		((BaseAdapter) contentList.getAdapter()).notifyDataSetChanged();
	}

	final FolderData getFolderInfo() {
		return folderInfo;
	}

	final void setItems(ArrayList<ShortcutInfo> items) {
		int size = items.size();

		icons.clear();
		this.items.clear();
		// The caller's list object becomes the folder's list, so later changes made through either
		// reference are shared.
		this.items = items;

		if (gallery != null) {
			// A new adapter is created on every call, so the gallery rebuilds its views from the
			// new items.
			gallery.setAdapter(new FolderContentAdapter(this));
		}

		if (size == 0) {

			TextView name = new TextView(getContext());
			name.setText("");
			WindowManager w = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			Display d = w.getDefaultDisplay();

			int width = d.getWidth();
			int height = d.getHeight();

			Rect rectangle = new Rect();
			Window window = launcher.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			// The top of the window's visible frame is the height taken by the status bar. For
			// example, with a screen height of 800 and a top of 38, the landscape height becomes
			// 762.
			int statusBarHeight = rectangle.top;

			Configuration config = getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				name.setWidth(200);
				name.setHeight(height - statusBarHeight);
			} else {
				name.setWidth(width);
				name.setHeight(130);
			}

		}

	}

	void invalidateLayout() {
		contentList.requestLayout();
	}

	void release() {

		Workspace workspace = launcher.getWorkspace();
		// Focus moves to the workspace's current page so that it does not stay inside the folder
		// that is going away.
		workspace.getChildAt(workspace.getTargetPage()).requestFocus();

		final int size = icons.size();
		for (int i = 0; i < size; i++) {
			Drawable dr = icons.get(i);
			// Clearing the callback stops each icon drawable from holding a reference back to its
			// view.
			dr.setCallback(null);
		}
		icons.clear();
		icons = null;

	}

	@Override
	public void onClick(final View v) {

		// Every click closes the folder first, including clicks on the close button and the name
		// view. Only non-Button views that carry a ShortcutInfo tag go on to launch.
		launcher.closeFolder(this);
		ShortcutInfo tag = (ShortcutInfo) v.getTag();
		if (!(v instanceof Button) && (tag != null)) {
			int[] pos = new int[2];
			v.getLocationOnScreen(pos);
			// The source bounds are the view's rectangle on screen. For example, position (40,300)
			// with size 96x120 gives Rect(40,300,136,420).
			tag.intent.setSourceBounds(new Rect(pos[0], pos[1], pos[0]
					+ v.getWidth(), pos[1] + v.getHeight()));

			launcher.startShortcutIntent(tag.intent, tag);

		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		contentList = (AbsListView) findViewById(R.id.folder_content);
		contentList.setOnItemClickListener(this);
		contentList.setOnItemLongClickListener(this);

		closeButton = (Button) findViewById(R.id.folder_close);
		closeButton.setOnClickListener(this);
		closeButton.setOnLongClickListener(this);

		nameView = findViewById(R.id.folder_name);
		if (nameView != null) {
			nameView.setOnClickListener(this);
			nameView.setOnLongClickListener(this);
		}

		gallery = (Gallery) findViewById(R.id.folder_gallery);
		if (gallery != null) {
			gallery.setOnItemSelectedListener(this);
			gallery.setCallbackDuringFling(false);
			gallery.setCallbackOnUnselectedItemClick(false);
			gallery.setOnItemClickListener(this);
			gallery.setOnItemLongClickListener(this);
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		onClick(view);
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			final int position, final long id) {
		onLongClick(view);
		// Returning true always consumes the long press, whether or not onLongClick acted on it.
		return true;
	}

	@Override
	public void onItemSelected(AdapterView parent, final View view,
			final int position, final long id) {
		// Only the gallery registers this listener. The selected item's title is copied into the
		// icon_name text view.
		ShortcutInfo info = (ShortcutInfo) view.getTag();
		TextView name = (TextView) findViewById(R.id.icon_name);
		name.setText(info.title.toString());
	}

	@Override
	public void onDragResult(View dragView, boolean result) {
	}

	@Override
	public boolean onLongClick(final View v) {
		// Outside touch mode, for example with keyboard or trackball input, the long press is not
		// consumed and nothing happens.
		if (!v.isInTouchMode()) {
			return false;
		}
		ShortcutInfo tag = (ShortcutInfo) v.getTag();
		if (!(v instanceof Button) && (tag != null)) {
			// The drag is started before the folder closes, so the dragged view is captured while
			// it is still visible. currentItem then remembers which shortcut is being dragged.
			dragController.startDragWithCache(v, this, tag,
					DragController.HIDE_NONE);

			launcher.closeFolder(this);

			currentItem = tag;
		} else {

			// Reached for buttons and for views without a tag, such as the close button and the
			// name view. These open the rename dialog for this folder.
			launcher.closeFolder(this);

			launcher.showFolderRename(folderInfo);
		}

		return true;
	}
}
