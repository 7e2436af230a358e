/*
 * Stand-in for com.facebook.android.DialogError of the old Facebook Android SDK: a failure of the
 * sign-in dialog (which the stand-in never shows).
 */
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
