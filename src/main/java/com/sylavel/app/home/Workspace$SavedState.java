/*
 * Saves the workspace's page index with the view state: writeToParcel appends it after the
 * superclass fields, and the Parcel constructor reads it back in that same order.
 */
package com.sylavel.app.home;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class Workspace$SavedState extends View.BaseSavedState {
		public static final Parcelable.Creator<Workspace$SavedState> CREATOR = new WorkspaceSavedStateCreator();

		/**
		 * A value of -1 means no page was saved, so a restore keeps the current page.
		 */
		int savedPage = -1;

		private Workspace$SavedState(final Parcel parcel) {
			super(parcel);
			savedPage = parcel.readInt();
		}

		Workspace$SavedState(final Parcel parcel, final byte unused) {
			this(parcel);
		}

		Workspace$SavedState(final Parcelable parcelable) {
			super(parcelable);
		}

		@Override
		public void writeToParcel(final Parcel out, final int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(savedPage);
		}
	}
