/*
 * Shortcut item model holding an intent, title and icon, which writeToValues writes into
 * ContentValues for storage. The title is stored as text and the intent as a URI string. A custom
 * icon is always written, with iconType 1. Otherwise the bitmap is written only if loadIcon did
 * not flag it as the cache default, and iconType 0 is stored with any icon resource names.
 */
package com.sylavel.app.home;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Shortcut info class
 */
class ShortcutInfo extends ItemInfo {
			Intent intent;
			boolean customIcon;
			CharSequence title;
			Bitmap icon;
			boolean iconIsEmpty;
			Intent.ShortcutIconResource iconResource;

			ShortcutInfo() {
				// The no-argument form sets type 1; the ApplicationInfo form leaves the type to
				// the parent constructor.
				type = 1;
			}

			public ShortcutInfo(ApplicationInfo appInfo) {
				super(appInfo);
				title = appInfo.title.toString();
				// The intent is copied, so changes made through this shortcut do not alter the
				// application's intent.
				intent = new Intent(appInfo.intent);
				customIcon = false;
			}
			
			/* (non-Javadoc)
			 * @see com.sylavel.app.home.ItemInfo#release()
			 */
			@Override
			final void release() {
				super.release();
			}
			
			/* (non-Javadoc)
			 * @see com.sylavel.app.home.ItemInfo#writeToValues(android.content.ContentValues)
			 */
			@Override
			final void writeToValues(ContentValues values) {
				super.writeToValues(values);
				String titleString;
				if (title != null) {
					titleString = title.toString();
				} else {
					titleString = null;
				}
				values.put("title", titleString);
				String intentUri = null;
				if (intent != null) {
					// toUri(0) gives a string that Intent.parseUri can turn back into an intent.
					intentUri = intent.toUri(0);
				}
				values.put("intent", intentUri);
				if (customIcon) {
					values.put("iconType", Integer.valueOf(1));
					writeBitmap(values, icon);
				} else {
					// iconIsEmpty is set by loadIcon when the cache returned its default icon, so
					// that default bitmap is not stored.
					if (!iconIsEmpty) {
						writeBitmap(values, icon);
					}
					values.put("iconType", Integer.valueOf(0));
					if (iconResource != null) {
						values.put("iconPackage", iconResource.packageName);
						values.put("iconResource", iconResource.resourceName);
					}
				}
			}

			public void setIcon(Bitmap icon) {
				this.icon = icon;
			}
			
			/**
			 * get icon
			 * @return Bitmap
			 */
			public Bitmap getIcon() {
				return icon;
			}

			/* (non-Javadoc)
			 * @see java.lang.Object#toString()
			 */
			public String toString() {
				String resultString = null;
				StringBuilder builder = new StringBuilder();
				builder.append("ShortcutInfo");
				builder.append("(title=");
				builder.append(title.toString());
				builder.append(")");
				resultString = builder.toString();
				return resultString;
			}

			/**
			 * Loads the icon only once. A null icon is fetched from the cache by intent and
			 * flagged when it is the cache's default; an icon already present is returned as it
			 * is.
			 */
			public Bitmap loadIcon(IconCache iconcache) {
				if (icon == null) {
					icon = iconcache.getIcon(intent);
					iconIsEmpty = iconcache.isDefaultIcon(icon);
				}
				return icon;
			}
		}
