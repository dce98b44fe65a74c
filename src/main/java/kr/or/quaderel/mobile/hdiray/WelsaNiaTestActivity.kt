/*
 * A debug screen that runs notification queries, inserts and deletes against the WelsaNiaDbManager
 * table, and can trigger alarm rescheduling. onCreate sends every button to the one onClick
 * handler, which clears the text view and then dispatches on the view id. The select buttons go
 * through the manager's query methods and show the result's toString. The insert and delete
 * buttons each open their own DatabaseWrapper on the manager's context and dbPath, and close it in
 * finally. textView and manager are lateinit and set in onCreate, so they must be assigned before
 * any click is handled.
 */
package kr.or.quaderel.mobile.hdiray

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.yagins.hiraportal.R

import app.alarm.AlarmScheduler
import app.database.DatabaseWrapper
import app.welsania.db.WelsaNiaDbManager
import util.snakeToCamel

import java.util.Date
import java.util.TreeMap

import org.json.JSONObject

/**
 * Test screen that wires buttons to WelsaNiaDbManager queries and to direct DatabaseWrapper inserts
 * and deletes on the manager's table.
 */
class WelsaNiaTestActivity : AppCompatActivity(), View.OnClickListener  {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welsania_test)

        // The text view is bound first because every onClick branch writes to it.
        textView = findViewById<TextView>(R.id.textView)

        findViewById<View>(R.id.select).setOnClickListener(this)
        findViewById<View>(R.id.selectOne).setOnClickListener(this)
        findViewById<View>(R.id.insert).setOnClickListener(this)
        findViewById<View>(R.id.update).setOnClickListener(this)
        findViewById<View>(R.id.delete).setOnClickListener(this)
        findViewById<View>(R.id.delete_all).setOnClickListener(this)
        findViewById<View>(R.id.alarm_register).setOnClickListener(this)

        // The manager is created after the listeners are registered, but that is still in time:
        // clicks arrive on the main thread and cannot be handled until onCreate returns.
        manager = WelsaNiaDbManager(this)
    }

    /**
     * Reading either lateinit field before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var textView: TextView
    lateinit var manager: WelsaNiaDbManager

    override fun onClick(view: View) {
        // The view is cleared first, so an action that sets no text (a failed insert or delete,
        // update, alarm registration) leaves it blank rather than showing the previous result.
        textView.text = ""
        when (view.id) {
            R.id.select -> {

                var param = JSONObject()
                // Dates are passed as yyyyMMdd strings. The keys are converted with snakeToCamel
                // to match the names WelsaNiaDbManager reads.
                param.put("NTFC_STA_DD".snakeToCamel().toString(), "20220421")
                param.put("NTFC_END_DD".snakeToCamel().toString(), "20220530")

                // The filter holds only the start and end dates, and whatever the manager returns
                // is shown through its toString.
                var result = manager.queryNotificationList(param)

                textView.text = result.toString()

            }
            R.id.selectOne -> {

                // The serial number is passed as the string "3", not as a number.
                var result = manager.queryNotificationBySno("3")

                textView.text = result.toString()

            }
            R.id.insert -> {

                var param = JSONObject()
                // The insert values use the same camelCase keys as the select filter; the try
                // block below maps them back to upper snake-case column names.
                param.put("BIZ_TP_CD".snakeToCamel().toString(), "1")
                param.put("NTFC_NM".snakeToCamel().toString(), "테스트 알림 3 - 진료과")
                param.put("NTFC_STA_DD".snakeToCamel().toString(), "20220504")
                param.put("NTFC_END_DD".snakeToCamel().toString(), "20220530")
                param.put("NTFC_WDY".snakeToCamel().toString(), "일,월,화,수,목,금,토")
                param.put("NTFC_AM_PM_1".snakeToCamel().toString(), "오후")
                param.put("NTFC_HOUR_1".snakeToCamel().toString(), "04")
                param.put("NTFC_MINUTE_1".snakeToCamel().toString(), "00")
                param.put("NTFC_AM_PM_2".snakeToCamel().toString(), "오후")
                param.put("NTFC_HOUR_2".snakeToCamel().toString(), "05")
                param.put("NTFC_MINUTE_2".snakeToCamel().toString(), "30")
                param.put("NTFC_AM_PM_3".snakeToCamel().toString(), "오후")
                param.put("NTFC_HOUR_3".snakeToCamel().toString(), "07")
                param.put("NTFC_MINUTE_3".snakeToCamel().toString(), "30")
                param.put("NTFC_AM_PM_4".snakeToCamel().toString(), "오후")
                param.put("NTFC_HOUR_4".snakeToCamel().toString(), "07")
                param.put("NTFC_MINUTE_4".snakeToCamel().toString(), "35")
                param.put("NTFC_AM_PM_5".snakeToCamel().toString(), "오전")
                param.put("NTFC_HOUR_5".snakeToCamel().toString(), "09")
                param.put("NTFC_MINUTE_5".snakeToCamel().toString(), "00")
                param.put("LTERM_TKMD_NTFC_DAY".snakeToCamel().toString(), "10")
                param.put("NTFC_YN".snakeToCamel().toString(), "Y")
                param.put("ATO_REG_YN".snakeToCamel().toString(), "Y")
                param.put("ATO_REG_NTFC_NM".snakeToCamel().toString(), "테스트 알림 3 - 진료과")
                param.put("REQUEST_CODE".snakeToCamel().toString(), "0")

                // This format stamps the LT_DT column, so a click on 4 May 2022 at 16:00 would
                // store "2022-05-04 16:00:00" in the default locale.
                val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    java.util.Locale.getDefault())
                val date = Date()

                // The wrapper opens the same database path and uses the same table name as the
                // manager, so rows written here are the ones its queries read.
                var db: DatabaseWrapper? = DatabaseWrapper(
                    manager.context,
                    manager.dbPath
                )
                // success stays 0 unless the insert result parses to a positive integer, and only
                // then is a message shown.
                var success = 0
                try {

                    // The TreeMap keeps column names in sorted order, so the map passed to insert
                    // is ordered alphabetically by column rather than in the order the entries are
                    // added.
                    val map: MutableMap<String, String> =
                        TreeMap<String, String>()
                    // Each value is read back using the WelsaNiaColumns names. That only works if
                    // snakeToCamel produced exactly those keys in param. A missing key makes
                    // JSONObject.get throw, the outer catch takes over and no row is written.
                    map["BIZ_TP_CD"] = param[WelsaNiaDbManager.WelsaNiaColumns.bizTpCd] as String
                    map["NTFC_NM"] = param[WelsaNiaDbManager.WelsaNiaColumns.ntfcNm] as String
                    map["NTFC_STA_DD"] = param[WelsaNiaDbManager.WelsaNiaColumns.ntfcStaDd] as String
                    map["NTFC_END_DD"] = param[WelsaNiaDbManager.WelsaNiaColumns.ntfcEndDd] as String
                    map["NTFC_WDY"] = param[WelsaNiaDbManager.WelsaNiaColumns.ntfcWdy] as String
                    map["NTFC_AM_PM_1"] = param[WelsaNiaDbManager.WelsaNiaColumns.ntfcAmPm1] as String
                    map["NTFC_HOUR_1"] = param[WelsaNiaDbManager.WelsaNiaColumns.ntfcHour1] as String
                    map["NTFC_MINUTE_1"] = param[WelsaNiaDbManager.WelsaNiaColumns.ntfcMinute1] as String
                    map["NTFC_AM_PM_2"] = param[WelsaNiaDbManager.WelsaNiaColumns.ntfcAmPm2] as String
                    map["NTFC_HOUR_2"] = param[WelsaNiaDbManager.WelsaNiaColumns.ntfcHour2] as String
                    map["NTFC_MINUTE_2"] = param[WelsaNiaDbManager.WelsaNiaColumns.ntfcMinute2] as String
                    map["NTFC_AM_PM_3"] = param[WelsaNiaDbManager.WelsaNiaColumns.ntfcAmPm3] as String
                    map["NTFC_HOUR_3"] = param[WelsaNiaDbManager.WelsaNiaColumns.ntfcHour3] as String
                    map["NTFC_MINUTE_3"] = param[WelsaNiaDbManager.WelsaNiaColumns.ntfcMinute3] as String
                    map["NTFC_AM_PM_4"] = param[WelsaNiaDbManager.WelsaNiaColumns.ntfcAmPm4] as String
                    map["NTFC_HOUR_4"] = param[WelsaNiaDbManager.WelsaNiaColumns.ntfcHour4] as String
                    map["NTFC_MINUTE_4"] = param[WelsaNiaDbManager.WelsaNiaColumns.ntfcMinute4] as String
                    map["NTFC_AM_PM_5"] = param[WelsaNiaDbManager.WelsaNiaColumns.ntfcAmPm5] as String
                    map["NTFC_HOUR_5"] = param[WelsaNiaDbManager.WelsaNiaColumns.ntfcHour5] as String
                    map["NTFC_MINUTE_5"] = param[WelsaNiaDbManager.WelsaNiaColumns.ntfcMinute5] as String
                    map["LTERM_TKMD_NTFC_DAY"] = param[WelsaNiaDbManager.WelsaNiaColumns.ltermTkmdNtfcDay] as String
                    map["NTFC_YN"] = param[WelsaNiaDbManager.WelsaNiaColumns.ntfcYn] as String
                    map["ATO_REG_YN"] = param[WelsaNiaDbManager.WelsaNiaColumns.atoRegYn] as String
                    map["ATO_REG_NTFC_NM"] = param[WelsaNiaDbManager.WelsaNiaColumns.atoRegNtfcNm] as String
                    map["REQUEST_CODE"] = ""

                    val ldt = dateFormat.format(date)
                    map["LT_DT"] = ldt

                    // The insert result is not used directly; it is turned into a string and
                    // parsed below.
                    val res = db!!.insert(
                        manager.tableName,
                        map
                    )

                    // For example, a result of 7 becomes "7", then 7, and the success message
                    // appears; a result that does not parse gives 0, with no message and no log
                    // entry.
                    success = try {
                        res.toString().toInt()

                    } catch (e: Exception) {
                        0
                    }

                } catch (e: Exception) {
                    // Closing here and then nulling db makes the finally block's db?.close() do
                    // nothing, so the wrapper is not closed twice on the failure path.
                    db?.close()
                    db = null
                    Log.v("insertPhoto Exception", "insertPhoto Exception")
                } finally {
                    db?.close()
                }
                // On failure the view stays blank from the reset at the top of onClick.
                if (success > 0) {
                    textView.text = "insert 성공!!!!"
                }

            }
            R.id.update -> {
            }
            R.id.delete -> {
                var success = false

                // db is declared outside the try as null, so if the constructor throws, catch and
                // finally see null and skip close.
                var db: DatabaseWrapper? = null
                try {
                    db = DatabaseWrapper(
                        manager.context,
                        manager.dbPath
                    )
                    // The row is selected through a bound "?" argument with the SNO value "2".
                    // success is true only if the returned count is above zero, so deleting a row
                    // that does not exist shows nothing.
                    success = db.delete(
                        manager.tableName,
                        "SNO=?",
                        arrayOf("2")
                    ) > 0
                } catch (e: Exception) {
                    db?.close()
                    db = null
                    Log.v("deletePhoto Exception", "deletePhoto Exception")
                } finally {
                    db?.close()
                }
                if (success) {
                    textView.text = "delete 성공!!!!"
                }
            }
            R.id.delete_all -> {
                var success = false
                var db: DatabaseWrapper? = null
                try {
                    db = DatabaseWrapper(
                        manager.context,
                        manager.dbPath
                    )
                    // An empty selection string and an empty argument array are passed to the
                    // wrapper as they are; as with the single delete, the message appears only
                    // when the returned count is positive, so an already empty table shows
                    // nothing.
                    success = db.delete(
                        manager.tableName,
                        "",
                        arrayOf()
                    ) > 0
                } catch (e: Exception) {
                    db?.close()
                    db = null
                    // This uses the same log tag as the single-row delete, so the log cannot tell
                    // the two failures apart.
                    Log.v("deletePhoto Exception", "deletePhoto Exception")
                } finally {
                    db?.close()
                }
                if (success) {
                    textView.text = "delete 성공!!!!"
                }
            }
            R.id.alarm_register -> {
                // The activity is passed as the context; nothing is written to the text view, so
                // it stays blank after this button.
                AlarmScheduler.updateAlarms(this@WelsaNiaTestActivity)
            }
        }

    }
}
