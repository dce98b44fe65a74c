package logging;

import android.util.Log;

// Logs a message prefix followed by a boolean value.
public final class Logger {
	public static void log(StringBuilder prefix, boolean value, String tag) {
		Log.d(tag, prefix.append(value).toString());
	}
}
