/*
 * Closes a Closeable, skipping null and printing an IOException instead of throwing.
 */
package app.stats;

import java.io.Closeable;
import java.io.IOException;

final class IoUtils {
	private IoUtils() {
	}

	static void closeQuietly(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
