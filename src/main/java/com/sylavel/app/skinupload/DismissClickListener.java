/*
 * Button listener that dismisses the ConfirmDialog passed at construction when clicked, without
 * confirming or cancelling any JavaScript result.
 */
package com.sylavel.app.skinupload;

import android.view.View;

import com.sylavel.app.dialog.ConfirmDialog;

final class DismissClickListener implements View.OnClickListener {
	final UploadView.CustomWebViewClient client;
	final private ConfirmDialog dialog;
	
	DismissClickListener(final UploadView.CustomWebViewClient _client, final ConfirmDialog _dialog){
		super();
		client = _client;
		dialog = _dialog;
	}
	
	@Override
	public final void onClick(final View v) {
		dialog.dismiss();
	}
}
