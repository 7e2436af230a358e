/*
 * Carries the workspace's current page index through a Parcel along with the base view state.
 * writeToParcel appends one int after the super state, and the Parcel constructor reads it back in
 * that same order.
 */
package com.sylavel.app.home;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class AllAppsWorkspace$SavedState extends View.BaseSavedState {
	public static final Parcelable.Creator<AllAppsWorkspace$SavedState> CREATOR = new AllAppsWorkspaceSavedStateCreator();
	/**
	 * Page index to restore. The value -1 means none, and onRestoreInstanceState then keeps its
	 * current page.
	 */
	int savedScreen;

	private AllAppsWorkspace$SavedState(final Parcel in) {
		super(in);
		savedScreen = -1;
		savedScreen = in.readInt();
	}

	AllAppsWorkspace$SavedState(final Parcel in, final byte marker) {
		this(in);
	}

	AllAppsWorkspace$SavedState(final Parcelable superState) {
		super(superState);
		savedScreen = -1;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(savedScreen);
	}
}
