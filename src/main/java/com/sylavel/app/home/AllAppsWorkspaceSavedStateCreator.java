package com.sylavel.app.home;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds AllAppsWorkspace$SavedState from a parcel when state is restored.
 */
final class AllAppsWorkspaceSavedStateCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new AllAppsWorkspace$SavedState(parcel, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AllAppsWorkspace$SavedState[size];
	}
}
