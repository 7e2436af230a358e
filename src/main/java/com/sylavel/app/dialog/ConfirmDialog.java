/*
 * Shows a dialog from one layout with a title, message, check box, extra area and two buttons. The
 * constructor sets the layout and then looks up its parts, and every setter relies on those
 * lookups. Each setter fills one part and makes it visible, so a part never set keeps the
 * visibility the layout gives it. Subclasses put their own content in through setExtraView.
 */
package com.sylavel.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sylavel.app.home.R;

/** The app's dialog: title, message, optional check box and extra view, and up to two buttons. */
public class ConfirmDialog extends Dialog {
	private TextView title, message;
	private CheckBox check;
	private FrameLayout extra;
	private Button positive, negative;

	public ConfirmDialog(Context context) {
		super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		initLayout();
		// Must follow initLayout: findViewById finds nothing before the content view is set, and
		// the setters would then fail on null fields.
		initContent();
	}

	public void initLayout() {
		setContentView(R.layout.dialog_confirm);
	}

	/** Finds the parts of the layout; the ones not set yet stay hidden. */
	public void initContent() {
		title = (TextView) findViewById(R.id.dialog_title);
		message = (TextView) findViewById(R.id.dialog_message);
		check = (CheckBox) findViewById(R.id.dialog_check);
		extra = (FrameLayout) findViewById(R.id.dialog_extra);
		positive = (Button) findViewById(R.id.dialog_positive);
		negative = (Button) findViewById(R.id.dialog_negative);
	}

	@Override
	public void setTitle(CharSequence text) {
		title.setText(text);
		title.setVisibility(View.VISIBLE);
	}

	/**
	 * All three int aliases go through Dialog.setTitle(int), which turns the id into text for the
	 * override above.
	 */
	public void setTitleResource(int id) { setTitle(id); }

	public void setTitleText(int id) { setTitle(id); }

	public void setDialogTitle(int id) { setTitle(id); }

	public void setMessage(int id) {
		setMessage(getContext().getString(id));
	}

	/** The text may hold HTML line breaks. */
	public void setMessage(String text) {
		// Newlines become <br> first because HTML parsing folds raw newlines into spaces: "a\nb"
		// shows on two lines. Any '<' or '&' in the text is read as markup.
		message.setText(Html.fromHtml(text.replace("\n", "<br>")));
		message.setVisibility(View.VISIBLE);
	}

	public void setMessageText(String text) { setMessage(text); }

	public void setCheckListener(View.OnClickListener listener) {
		check.setOnClickListener(listener);
		check.setVisibility(View.VISIBLE);
	}

	public void setExtraView(View view) {
		// The extra view fills the width and wraps its height; each call adds another child and
		// keeps the earlier ones.
		extra.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		extra.setVisibility(View.VISIBLE);
	}

	public void setPositiveButton(int text, View.OnClickListener listener) {
		setButton(positive, text, listener);
	}

	public void setNegativeButton(int text, View.OnClickListener listener) {
		setButton(negative, text, listener);
	}

	/** A single button. */
	public void setConfirmButton(int text, View.OnClickListener listener) { setPositiveButton(text, listener); }

	public void setConfirmButton(View.OnClickListener listener) { setPositiveButton(android.R.string.ok, listener); }

	/**
	 * text is a string resource id; the button shows only once this is called.
	 */
	private void setButton(Button button, int text, View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}
}
