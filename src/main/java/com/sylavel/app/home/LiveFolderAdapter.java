/*
 * Binds each provider row to a TextView inflated from folder_boxed, with the name as text, the
 * icon on top and a LiveFolderTag holding the row id and parsed intent. The icon comes from the
 * row's package resource, else from the folder's own bitmap, else there is none. The cursor is
 * requeried automatically and released by cleanup.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.LiveFolders;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.net.URISyntaxException;

/**
 * Rows of a live folder provider shown as boxed icons. Each view is tagged with a LiveFolderTag.
 */
final class LiveFolderAdapter extends CursorAdapter {
	private final LiveFolderInfo info;
	private final LayoutInflater inflater;

	LiveFolderAdapter(Context context, LiveFolderInfo info, Cursor cursor) {
		super(context, cursor, true);
		this.info = info;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.folder_boxed, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final LiveFolderTag tag = new LiveFolderTag();
		// getColumnIndexOrThrow throws when the provider lacks a column, so all five live folder
		// columns must be present.
		tag.id = cursor.getLong(cursor.getColumnIndexOrThrow(LiveFolders._ID));
		final String uri = cursor.getString(cursor.getColumnIndexOrThrow(LiveFolders.INTENT));
		if (uri != null) {
			try {
				tag.intent = Intent.parseUri(uri, 0);
			} catch (URISyntaxException e) {
				// A malformed uri ends the same way as a missing one, with no intent, so
				// useBaseIntent is set.
				tag.intent = null;
			}
		}
		tag.useBaseIntent = tag.intent == null;
		// The root of folder_boxed must be a TextView for this cast to hold.
		final TextView text = (TextView) view;
		text.setText(cursor.getString(cursor.getColumnIndexOrThrow(LiveFolders.NAME)));
		Drawable icon = null;
		final String iconPackage = cursor.getString(cursor.getColumnIndexOrThrow(LiveFolders.ICON_PACKAGE));
		final String iconResource = cursor.getString(cursor.getColumnIndexOrThrow(LiveFolders.ICON_RESOURCE));
		if (iconPackage != null && iconResource != null) {
			try {
				final android.content.res.Resources res = context.getPackageManager().getResourcesForApplication(iconPackage);
				// With null type and package, the resource name must be fully qualified. An
				// unknown name gives id 0, whose lookup throws NotFoundException and drops to the
				// fallback.
				icon = res.getDrawable(res.getIdentifier(iconResource, null, null));
			} catch (PackageManager.NameNotFoundException | android.content.res.Resources.NotFoundException e) {
				icon = null;
			}
		}
		if (icon == null && info.icon != null) {
			icon = new android.graphics.drawable.BitmapDrawable(context.getResources(), info.icon);
		}
		text.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		view.setTag(tag);
	}

	/**
	 * Closes the cursor; the adapter shows nothing afterwards.
	 */
	void cleanup() {
		changeCursor(null);
	}
}
