package com.sylavel.app.dialog;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.sylavel.app.home.R;

/** The rows of a ListDialog from an array of strings, each checkable. */
public class StringListAdapter extends ArrayAdapter<String> {
	public StringListAdapter(Context context, String[] items) {
		super(context, R.layout.dialog_list_item, items);
	}
}
