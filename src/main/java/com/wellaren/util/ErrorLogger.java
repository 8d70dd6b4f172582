/*
 * Writes an exception and its stack trace to the Android log under the ErrorLogger tag.
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
	private ErrorLogger() {
	}

	public static void log(Exception ex) {
		Log.e("ErrorLogger", String.valueOf(ex.getMessage()), ex);
	}
}
