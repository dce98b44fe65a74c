package logging;

import android.util.Log;

// Logs a message prefix followed by a boolean value.
public final class BoolLog {
	public static void logDebug(StringBuilder prefix, boolean value, String tag) {
		Log.d(tag, prefix.append(value).toString());
	}
	public static void logVerbose(StringBuilder prefix, boolean value, String tag) {
		Log.v(tag, prefix.append(value).toString());
	}
}
