/*
 * Puts an inflated ListView in the extra area of a ConfirmDialog; setAdapter supplies its rows and
 * tap listener, and setHeader shows a title.
 */
package com.sylavel.app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sylavel.app.home.R;

/** A ConfirmDialog holding a list; a tap on a row goes to the item listener. */
public class ListDialog extends ConfirmDialog {
	private final ListView listView;

	public ListDialog(Context context) {
		super(context);
		listView = (ListView) LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
		setExtraView(listView);
	}

	public void setHeader(int id) { setTitle(id); }

	public ListView getListView() {
		return listView;
	}

	/**
	 * Replaces any earlier adapter and listener; a tap does not dismiss the dialog here, so the
	 * listener must.
	 */
	public void setAdapter(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
	}
}
