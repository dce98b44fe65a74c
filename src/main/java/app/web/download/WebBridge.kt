/*
 * Routes string-keyed calls from a web page to a local alarm-notification table and to native
 * Android actions. handleBridgeCall parses the JSON parameter text and dispatches on the call id:
 * a query, a delete or update through DatabaseWrapper, or helpers in DerParser. It returns the
 * resulting JSON object as a string. The delete and update branches both build the database path
 * from string resources and end by calling AlarmScheduler.updateAlarms. The other methods save
 * settings into AgreementStore and report 1 or 0 to a JavaScript callback, start the signature or
 * scanner screens through caller-supplied launchers, or place a phone call after a permission
 * check.
 */
package app.web.download

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.webkit.WebView
import androidx.activity.result.ActivityResultLauncher
import app.alarm.AlarmScheduler
import app.database.DatabaseWrapper
import app.welsania.db.WelsaNiaDbManager
import app.welsania.db.WelsaNiaDbManager.WelsaNiaColumns
import app.hira.AgreementStore
import com.eldelor.wizsign.others.ui.SignatureActivity
import com.yagins.hiraportal.R
import compat.ContextPermissions
import kr.or.quaderel.mobile.web.BaseWebviewActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import scan.ScanOptions
import util.DerParser
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class WebBridge(@JvmField var activity: BaseWebviewActivity) {

    /**
     * A null strParam is parsed as an empty object, while malformed text makes the JSONObject
     * constructor throw out of this method. An unknown or null strUcid matches no branch, so the
     * empty object is returned as "{}".
     */
    fun handleBridgeCall(strUcid: String?, strParam: String?): String {
        var returnObject = JSONObject()
        val json: JSONObject = JSONObject(strParam ?: "{}")
        when (strUcid) {
            "selectAlarmList" -> {
                returnObject = WelsaNiaDbManager(activity).queryNotificationListAsJson(json)
            }
            "deleteAlarm" -> {
                val dbName = activity.getResources().getString(R.string.db_welsania_file_name)
                // The path is plain string concatenation of the documents directory,
                // db_welsania_path and later db_welsania_file_name, so the resource values must
                // carry their own separators.
                val dbPath =
                    activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath + activity.getResources()
                        .getString(R.string.db_welsania_path)
                val dir = File(dbPath)

                if (!dir.exists()) {
                    dir.mkdirs()
                }
                val dbPathFinal = dbPath + dbName
                var dataBaseWrapper: DatabaseWrapper? = null
                val tableName: String = activity.getResources().getString(R.string.db_welsania_table_name)
                // Alarms are cancelled before the row is removed, and updateAlarms runs after the
                // finally block, so rescheduling happens whether the delete succeeded, matched
                // nothing or threw.
                AlarmScheduler.cancelAlarms(activity)

                returnObject = JSONObject()
                try {
                    dataBaseWrapper = DatabaseWrapper(activity, dbPathFinal)
                    // The row is matched on the value under WelsaNiaColumns.COLUMN_SNO, which must
                    // be a JSON string. A missing key (JSONException) or a non-string value
                    // (ClassCastException) lands in the catch as status 500. When zero rows match,
                    // neither branch writes, so the caller receives "{}" with no status.
                    if (dataBaseWrapper.delete(
                            tableName,
                            "SNO=?",
                            arrayOf(json.get(WelsaNiaColumns.COLUMN_SNO) as String)
                        ) > 0
                    ) {
                        returnObject.put("status", "200")
                        returnObject.put("errMsg", activity.getString(R.string.common_success_msg))
                    }
                } catch (e: Exception) {
                    Log.v("deletePhoto Exception", "deletePhoto Exception")
                    returnObject.put("status", "500")
                    returnObject.put("errMsg", e.message)
                } finally {
                    // Closing in finally releases the connection on success and failure alike; the
                    // wrapper is still null if its constructor threw.
                    dataBaseWrapper?.close()
                }
                AlarmScheduler.updateAlarms(activity);
            }
            "updateAlarm" -> {
                val dbName: String = activity.getResources().getString(R.string.db_welsania_file_name)
                val dbPath =
                    activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath + activity.getResources()
                        .getString(R.string.db_welsania_path)
                val dir: File = File(dbPath)

                if (!dir.exists()) {
                    dir.mkdirs()
                }
                val dbPathFinal: String = dbPath + dbName
                var dataBaseWrapper: DatabaseWrapper? = null
                val tableName: String = activity.getResources().getString(R.string.db_welsania_table_name)
                // Produces the LT_DT stamp in the device's default locale at the moment of the
                // call.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

                val date = Date()


                returnObject = JSONObject()
                try {
                    // The update payload sits under "data", and the target row is chosen by
                    // COLUMN_TARGET_SNO inside it rather than by COLUMN_SNO at the top level.
                    val jsonObj = json.getJSONObject("data");
                    dataBaseWrapper = DatabaseWrapper(activity, dbPathFinal)
                    // Keys are the literal column names written by the update. Each of the 23
                    // fields read from jsonObj is required and must be a JSON string: one number
                    // or missing key aborts the whole update with status 500. Each of the five
                    // notification slots carries an AM/PM flag, an hour and a minute.
                    val photoInfoHashMap: MutableMap<String, String> = HashMap()
                    photoInfoHashMap["BIZ_TP_CD"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_BIZ_TP_CD) as String
                    photoInfoHashMap["NTFC_NM"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_NTFC_NM) as String
                    photoInfoHashMap["NTFC_STA_DD"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_NTFC_STA_DD) as String
                    photoInfoHashMap["NTFC_END_DD"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_NTFC_END_DD) as String
                    photoInfoHashMap["NTFC_WDY"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_NTFC_WDY) as String
                    photoInfoHashMap["NTFC_AM_PM_1"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_NTFC_AM_PM_1) as String
                    photoInfoHashMap["NTFC_HOUR_1"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_NTFC_HOUR_1) as String
                    photoInfoHashMap["NTFC_MINUTE_1"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_NTFC_MINUTE_1) as String
                    photoInfoHashMap["NTFC_AM_PM_2"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_NTFC_AM_PM_2) as String
                    photoInfoHashMap["NTFC_HOUR_2"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_NTFC_HOUR_2) as String
                    photoInfoHashMap["NTFC_MINUTE_2"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_NTFC_MINUTE_2) as String
                    photoInfoHashMap["NTFC_AM_PM_3"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_NTFC_AM_PM_3) as String
                    photoInfoHashMap["NTFC_HOUR_3"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_NTFC_HOUR_3) as String
                    photoInfoHashMap["NTFC_MINUTE_3"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_NTFC_MINUTE_3) as String
                    photoInfoHashMap["NTFC_AM_PM_4"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_NTFC_AM_PM_4) as String
                    photoInfoHashMap["NTFC_HOUR_4"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_NTFC_HOUR_4) as String
                    photoInfoHashMap["NTFC_MINUTE_4"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_NTFC_MINUTE_4) as String
                    photoInfoHashMap["NTFC_AM_PM_5"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_NTFC_AM_PM_5) as String
                    photoInfoHashMap["NTFC_HOUR_5"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_NTFC_HOUR_5) as String
                    photoInfoHashMap["NTFC_MINUTE_5"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_NTFC_MINUTE_5) as String
                    photoInfoHashMap["LTERM_TKMD_NTFC_DAY"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_LTERM_TKMD_NTFC_DAY) as String
                    photoInfoHashMap["NTFC_YN"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_NTFC_YN) as String
                    photoInfoHashMap["ATO_REG_YN"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_ATO_REG_YN) as String
                    photoInfoHashMap["ATO_REG_NTFC_NM"] =
                        jsonObj.get(WelsaNiaColumns.COLUMN_ATO_REG_NTFC_NM) as String
                    photoInfoHashMap["LT_DT"] = dateFormat.format(date)




                    // As in the delete branch, an update that matches no row leaves returnObject
                    // empty.
                    if (dataBaseWrapper.update(
                            tableName,
                            "SNO=?",
                            arrayOf(jsonObj.get(WelsaNiaColumns.COLUMN_TARGET_SNO) as String),
                            photoInfoHashMap
                        ) > 0
                    ) {
                        returnObject.put("status", "200")
                        returnObject.put("errMsg", activity.getString(R.string.common_success_msg))
                    }
                } catch (e: Exception) {
                    Log.v("WelsaNiaDBManager Exception", "WelsaNiaDBManager Exception")
                    returnObject.put("status", "500")
                    returnObject.put("errMsg", e.message)
                } finally {
                    dataBaseWrapper?.close()
                }
                // Unlike the delete branch, no cancelAlarms call precedes this reschedule.
                AlarmScheduler.updateAlarms(activity);
            }
            "insertAlarm" -> {
                // "list" must be a JSONArray; a missing key or a wrong type throws here, outside
                // any try, and propagates to the caller.
                val array = json.get("list") as JSONArray
                returnObject = DerParser.insertAlarmList(activity, array)
            }
            "updateAlarmYn" -> returnObject =
                DerParser.updateAlarmYn(activity, json)
            "getAlarm" -> {
                returnObject = DerParser.getAlarm(activity, json)
            }
        }

        // If serialising fails, the caller receives an empty string rather than JSON.
        return try {
            returnObject.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Each key is copied as a string into AgreementStore.properties. A key whose getString throws
     * is stored as an empty string and turns result into "0". The properties are touched only when
     * getInstance(activity) returns non-null.
     */
    fun saveSettingsAndNotify(obj: JSONObject, strCallback: String?, wv: WebView) {

        val iter: Iterator<String> = obj.keys()
        var result = "1"
        while (iter.hasNext()) {
            val key = iter.next()
            try {
                val check = obj.getString(key)
                if(AgreementStore.getInstance(activity) != null) {
                    AgreementStore.properties!!.setProperty(key, check)
                }
            } catch (e: JSONException) {
                Log.e("CHECK", "", e)
                if(AgreementStore.getInstance(activity) != null)
                    AgreementStore.properties!!.setProperty(key, "")
                result = "0"
            }
        }
        if(AgreementStore.getInstance(activity) != null) {
            try {
                // append=false rewrites the whole file with every property held in memory, not
                // just the keys in obj. An IOException reports "0", while a ClassCastException
                // leaves result unchanged.
                AgreementStore.fileOutput = FileOutputStream(AgreementStore.agreementFile, false)
                AgreementStore.properties!!.store(AgreementStore.fileOutput, "savedata")
            } catch (c: ClassCastException) {
                println("예외발생")
            } catch (e: IOException) {
                println("예외발생")
                result = "0"
            } finally {
                try {
                    // fileOutput is a shared field on AgreementStore, so it is closed and reset to
                    // null here; the next save then starts with no open stream.
                    AgreementStore.fileOutput?.close()
                } catch (e: IOException) {
                    println("예외발생")
                }
                AgreementStore.fileOutput = null
            }
        }
        // The callback runs only when isFunctionName accepts it. The result is passed as a quoted
        // string, e.g. a save with one failing key calls name('0').
        if (UiActionRunnable.isFunctionName(strCallback)) wv.loadUrl("javascript:" + strCallback + "('" + result + "')")
    }

    /**
     * Starts SignatureActivity in login mode with certType 90; the caller's launcher receives the
     * result.
     */
    fun launchLoginSign(launcher: ActivityResultLauncher<Intent>) {
        val intent = Intent(activity, SignatureActivity::class.java)
        intent.putExtra("signMode", "login")
        intent.putExtra("certType", 90)
        launcher.launch(intent, null)
    }

    /**
     * Settings go into the ScanOptions options map before launch.
     */
    fun launchScanner(launcher: ActivityResultLauncher<ScanOptions>) {
        val options = ScanOptions()
        options.options.put("SCAN_ORIENTATION_LOCKED", false) //자동으로 회전
        options.options.put("BEEP_ENABLED", false) //사운드 끔
        launcher.launch(options, null)
    }

    /**
     * Same signature screen as launchLoginSign, but with certType 91 and the given juminNo instead
     * of a signMode extra.
     */
    fun launchJuminSign(juminNo: String?, launcher: ActivityResultLauncher<Intent>) {

        val intent = Intent(activity, SignatureActivity::class.java)
        intent.putExtra("juminNo", juminNo)
        intent.putExtra("certType", 91)
        launcher.launch(intent, null)
    }

    /**
     * Without CALL_PHONE permission, a dialog is shown through DialogClickHandler with code 2 and
     * no call is attempted. Otherwise an ACTION_CALL intent and a confirmation message are handed
     * to UiActionRunnable on the UI thread, also with code 2. A null phoneNumber appears as the
     * text "null" in both the tel: URI and the message.
     */
    fun callPhone(phoneNumber: String?) {
        if (ContextPermissions.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            DerParser.dialogs.showDialog(
                activity, 0, "확인", 0, "전화걸기 권한을 허용해 주셔야 합니다.",
                0, "확인", 0, "", 0, "",
                DialogClickHandler(
                    this, 2
                ), null, null, false
            )
        } else {
            val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber"))
            val callMsg = "$phoneNumber 번호로 통화하시겠습니까?"
            activity.runOnUiThread(
                UiActionRunnable(
                    this,
                    callMsg,
                    intent,
                    2
                )
            )
        }
    }
}
