/*
 * ProgressDialog whose style is fixed when built, spinner by default, with message setters taking
 * a resource id or a string.
 */
package com.sylavel.app.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/** A ProgressDialog of the given style: 0 spinner, 1 horizontal bar. */
public class ProgressDialog2 extends ProgressDialog {
	public ProgressDialog2(Context context) {
		this(context, STYLE_SPINNER);
	}

	public ProgressDialog2(Context context, int style) {
		super(context);
		setProgressStyle(style);
	}

	public void setMessage(int id) {
		// getText keeps any styled spans of the resource.
		setMessage(getContext().getText(id));
	}

	public void setMessageText(String text) { setMessage(text); }
}
