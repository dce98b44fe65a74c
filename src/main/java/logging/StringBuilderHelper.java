package logging;

import android.util.Log;

// Logs a message prefix followed by a boolean flag.
public final class StringBuilderHelper {
	public static void log(StringBuilder prefix, boolean value, String tag) {
		Log.d(tag, prefix.append(value).toString());
	}
	public static void logBoolean(StringBuilder prefix, boolean value, String tag) {
		log(prefix, value, tag);
	}
	public static void logFlag(StringBuilder prefix, boolean value, String tag) {
		log(prefix, value, tag);
	}
}
