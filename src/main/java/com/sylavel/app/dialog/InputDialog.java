/*
 * Puts one inflated EditText in the extra area of a ConfirmDialog; callers read and change it
 * through getEditText.
 */
package com.sylavel.app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.sylavel.app.home.R;

/** A ConfirmDialog holding one text field. */
public class InputDialog extends ConfirmDialog {
	private final EditText editText;

	public InputDialog(Context context) {
		super(context);
		editText = (EditText) LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
		setExtraView(editText);
	}

	public EditText getEditText() {
		return editText;
	}
}
