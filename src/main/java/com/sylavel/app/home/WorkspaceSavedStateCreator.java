package com.sylavel.app.home;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that restores Workspace$SavedState from a parcel.
 */
final class WorkspaceSavedStateCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new Workspace$SavedState(parcel, (byte) 0);
	}

    @Override
    public final Object[] newArray(int i) {
        return new Workspace$SavedState[i];
    }
}
