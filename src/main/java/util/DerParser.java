package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.yagins.hiraportal.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import app.alarm.AlarmScheduler;
import app.database.DatabaseWrapper;
import app.welsania.db.WelsaNiaDbManager;
import kr.or.quaderel.mobile.web.BaseWebviewActivity;

/**
 * The app's shared helpers under one obfuscated name: null checks and string joins of the compiled Kotlin code,
 * the common dialog, the alarm-table calls of the web bridge, the upload token, file paths, the string decoder
 * (hidden strings pass through unchanged) and the licence key table.
 */
public final class DerParser {

    /** The common dialog builder. */
    public static final DerParser dialogs = new DerParser();

    /** Key table of the licence check: 256 entries, each 0..255. */
    public static final int[] table = new int[256];

    static {
        for (int i = 0; i < table.length; i++) {
            table[i] = i;
        }
    }

    /** The alarm table's columns (all text but the key), as the bridge and the scheduler read them. */
    private static final String[] ALARM_COLUMNS = {
            "BIZ_TP_CD", "NTFC_NM", "NTFC_STA_DD", "NTFC_END_DD", "NTFC_WDY",
            "NTFC_AM_PM_1", "NTFC_HOUR_1", "NTFC_MINUTE_1", "NTFC_AM_PM_2", "NTFC_HOUR_2", "NTFC_MINUTE_2",
            "NTFC_AM_PM_3", "NTFC_HOUR_3", "NTFC_MINUTE_3", "NTFC_AM_PM_4", "NTFC_HOUR_4", "NTFC_MINUTE_4",
            "NTFC_AM_PM_5", "NTFC_HOUR_5", "NTFC_MINUTE_5", "LTERM_TKMD_NTFC_DAY", "NTFC_YN", "ATO_REG_YN",
            "ATO_REG_NTFC_NM", "REQUEST_CODE", "LT_DT"};

    public DerParser() {
    }

    public static void checkNotNullParameter(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }

    public static String concat(String first, Object second) {
        return first + second;
    }

    /** A "file://" URI string as a plain file path. */
    public static String toFilePath(String path) {
        if (path == null) {
            return null;
        }
        return path.startsWith("file://") ? path.substring("file://".length()) : path;
    }

    /** A one-off token the page receives with an uploaded image. */
    public static String generateToken() {
        return UUID.randomUUID().toString();
    }

    // The code's own strings are hidden; the decoder passes its argument through unchanged.
    public static String decode(String text) {
        return text;
    }

    /** width low bits set, moved up into the count-th byte from the top. */
    public static int mask(int width, int count) {
        return ((1 << width) - 1) << (32 - 8 * count);
    }

    /**
     * Shows an AlertDialog with a title, message and up to three buttons; a button with an empty or null label is
     * left out. The int arguments are resource ids used instead of the texts when not 0.
     */
    public void showDialog(Activity activity, int titleId, String title, int messageId, String message,
                           int positiveId, String positive, int negativeId, String negative,
                           int neutralId, String neutral, DialogInterface.OnClickListener onPositive,
                           DialogInterface.OnClickListener onNegative, DialogInterface.OnClickListener onNeutral,
                           boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String titleText = text(activity, titleId, title);
        if (titleText != null && !titleText.isEmpty()) {
            builder.setTitle(titleText);
        }
        builder.setMessage(text(activity, messageId, message));
        String label = text(activity, positiveId, positive);
        if (label != null && !label.isEmpty()) {
            builder.setPositiveButton(label, onPositive);
        }
        label = text(activity, negativeId, negative);
        if (label != null && !label.isEmpty()) {
            builder.setNegativeButton(label, onNegative);
        }
        label = text(activity, neutralId, neutral);
        if (label != null && !label.isEmpty()) {
            builder.setNeutralButton(label, onNeutral);
        }
        builder.setCancelable(cancelable);
        builder.show();
    }

    private static String text(Context context, int id, String text) {
        return id != 0 ? context.getString(id) : text;
    }

    /** Creates the alarm table in the database file when it is not there yet. */
    public static void createAlarmTable(Context context, String dbPath, String tableName) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (SNO INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : ALARM_COLUMNS) {
            sql.append(", ").append(column).append(" TEXT");
        }
        sql.append(')');
        try (SQLiteDatabase db = context.openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null)) {
            db.execSQL(sql.toString());
        } catch (Exception e) {
            Log.v("WelsaNiaDBManager", "create table failed: " + e.getMessage());
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    private static JSONObject result(Context context, boolean ok, String errMsg) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", ok ? "200" : "500");
            json.put("errMsg", ok ? context.getString(R.string.common_success_msg) : errMsg);
        } catch (Exception ignored) {
        }
        return json;
    }

    /** One write to the alarm table: the answer to the page, or an exception for a "500" answer. */
    private interface AlarmWrite {
        JSONObject run(DatabaseWrapper db, String tableName) throws Exception;
    }

    /** Runs the write on the alarm database (closed afterwards), answers "500" on failure, then re-arms the alarms. */
    private static JSONObject writeAlarms(BaseWebviewActivity activity, AlarmWrite write) {
        WelsaNiaDbManager manager = new WelsaNiaDbManager(activity);
        DatabaseWrapper db = null;
        JSONObject json;
        try {
            db = new DatabaseWrapper(activity, manager.getDbPath());
            json = write.run(db, manager.getTableName());
        } catch (Exception e) {
            Log.v("WelsaNiaDBManager Exception", String.valueOf(e.getMessage()));
            json = result(activity, false, e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        AlarmScheduler.INSTANCE.updateAlarms(activity);
        return json;
    }

    /** Inserts each alarm of the list (keys in camelCase, as the list query returns them), then re-arms the alarms. */
    public static JSONObject insertAlarmList(BaseWebviewActivity activity, JSONArray list) {
        return writeAlarms(activity, (db, tableName) -> {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                HashMap<String, String> values = new HashMap<>();
                for (String column : ALARM_COLUMNS) {
                    String key = app.hira.ImageUtils.snakeToCamel(column);
                    if (item.has(key) && !item.isNull(key)) {
                        values.put(column, String.valueOf(item.get(key)));
                    }
                }
                values.put("LT_DT", now());
                if (db.insert(tableName, values) < 0) {
                    throw new IllegalStateException("insert failed: " + i);
                }
            }
            return result(activity, true, null);
        });
    }

    /** Sets NTFC_YN of the alarm {sno, ntfcYn}, then re-arms the alarms. */
    public static JSONObject updateAlarmYn(BaseWebviewActivity activity, JSONObject request) {
        return writeAlarms(activity, (db, tableName) -> {
            String sno = String.valueOf(request.get(app.hira.ImageUtils.snakeToCamel("SNO")));
            HashMap<String, String> values = new HashMap<>();
            values.put("NTFC_YN", String.valueOf(request.get(app.hira.ImageUtils.snakeToCamel("NTFC_YN"))));
            values.put("LT_DT", now());
            long count = db.update(tableName, "SNO=?", new String[] {sno}, values);
            return result(activity, count > 0, "no alarm " + sno);
        });
    }

    /** The alarm {sno} as a one-element "list". */
    public static JSONObject getAlarm(BaseWebviewActivity activity, JSONObject request) {
        try {
            String sno = String.valueOf(request.get(app.hira.ImageUtils.snakeToCamel("SNO")));
            return new WelsaNiaDbManager(activity).queryNotificationBySno(sno);
        } catch (Exception e) {
            return result(activity, false, e.getMessage());
        }
    }
}
