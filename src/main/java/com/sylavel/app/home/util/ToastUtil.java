/*
 * Shows short toasts one at a time, cancelling the previous one first.
 */
package com.sylavel.app.home.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {
	public static Toast toast = null;

	private static String lastMessage;

	public static void show(Context cxt, String message) {
		if (toast != null) {
			toast.cancel();
		}

		// A repeat of the last message re-shows the existing Toast without using cxt; a null
		// message always builds a new one.
		if (message != null && message.equals(lastMessage)) {
			toast.show();
		} else {
			lastMessage = message;
			toast = Toast.makeText(cxt, message, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
