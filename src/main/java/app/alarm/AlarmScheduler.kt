/*
 * Schedules daily repeating broadcast alarms from notification rows stored in the app database,
 * and cancels the alarms set on the previous pass. updateAlarms drives the flow. It cancels the
 * alarms whose request codes are stored on each row, derives times with getNotifyTimes, sets one
 * alarm per time through scheduleAlarm, may add a pre-alert dated by addDays, and saves the used
 * codes with saveRequestCodes. cancelAlarms reads those saved comma-separated codes, so they must
 * be written on every pass for the next pass to clear them.
 */
package app.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import app.welsania.db.WelsaNiaDbManager
import kr.or.quaderel.mobile.alarm.AlarmReceiver
import org.json.JSONException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap

object AlarmScheduler {

    // 요일별 알림 설정 (전체 요일 설정)
    private val EVERYDAY = booleanArrayOf(true, true, true, true, true, true, true)

    /**
     * Sets one alarm at notifyTime on the calendar's date, or on the next day if that time has
     * already passed. The request code is both the PendingIntent identity and an extra, so a
     * second call with the same code replaces the earlier alarm instead of adding one.
     */
    fun scheduleAlarm(
        context: Context,
        calendar: Calendar,
        notifyTime: String,
        alarmType: Int,
        requestCode: Int,
        dayOfWeekFlags: BooleanArray,
        data: HashMap<String, String>
    ) {
        val currYear = calendar.get(Calendar.YEAR)
        val currMonth = calendar.get(Calendar.MONTH)
        val currDay = calendar.get(Calendar.DAY_OF_MONTH)

        val currHour = calendar.get(Calendar.HOUR_OF_DAY)
        val currMinute = calendar.get(Calendar.MINUTE)

        // Only the first two parts are read as numbers, so "9:5" and "09:05" give the same time.
        val alarmTime = notifyTime.split(":").toTypedArray()
        val hour = alarmTime[0].toInt()
        val minute = alarmTime[1].toInt()

        // 특정 시간으로 알람 시간 설정
        val date = Calendar.getInstance()
        date.set(currYear, currMonth, currDay, hour, minute, 0)

        // Compares minutes since midnight. Example: at 14:30 (870), a notifyTime of 9:15 (555)
        // gives -315, so the alarm moves to tomorrow at 09:15. A diff of 0 keeps today.
        val diff = hour * 60 + minute - (currHour * 60 + currMinute)

        if (diff < 0) {
            date.add(Calendar.DAY_OF_MONTH, 1)
        }

        val intent = Intent(context, AlarmReceiver::class.java)
        intent.putExtra("requestCode", requestCode)
        intent.putExtra("alarmType", alarmType)
        intent.putExtra("alarmTime", notifyTime)
        intent.putExtra("", dayOfWeekFlags)
        intent.putExtra("name", data["name"])
        intent.putExtra("fromDate", data["fromDate"])
        intent.putExtra("toDate", data["toDate"])

        // Only the pre-alert type copies this extra; updateAlarms fills the same data key with
        // beforeDate before making that call.
        if (alarmType == 4000) {
            intent.putExtra("", data[""])
        }

        // Android 12 and later require an explicit mutability flag. FLAG_UPDATE_CURRENT puts the
        // new extras into an existing PendingIntent that has the same code.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        val pendingIntent =
            PendingIntent.getBroadcast(context, requestCode, intent, flags)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Inexact repeating lets the system batch triggers, so delivery can drift from the set
        // minute. The alarm repeats every INTERVAL_DAY whatever dayOfWeekFlags hold, because the
        // flags travel only as an extra.
        alarmManager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            date.timeInMillis,
            AlarmManager.INTERVAL_DAY,
            pendingIntent
        )

        Log.d(
            "Alarms",
            "set alarm : " + requestCode + " - " + SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                date.time
            )
        )
    }

    // 동적으로 값이 정해진 알람들
    fun getNotifyTimes(data: kotlin.collections.HashMap<String, String>): ArrayList<String> {
        // Builds 24-hour "H:minute" strings from the hour slots ntfcHour1 to ntfcHour5 and ignores
        // every other key. The order follows the map's key iteration, not the slot number.
        val notifyTimes: ArrayList<String> = ArrayList<String>()

        for (key in data.keys) {
            if (!data.containsKey(key)) {
                continue
            }

            val value: String? = data.getValue(key)

            when (key) {
                "ntfcHour1", "ntfcHour2", "ntfcHour3", "ntfcHour4", "ntfcHour5" -> {
                    // An empty slot yields no time, so a row can give fewer than five entries or
                    // none.
                    if (value.isNullOrEmpty()) {
                        continue
                    }
                    // The slot digit, such as "3" for ntfcHour3, selects the matching period, hour
                    // and ntfcMinute keys.
                    val num = key.substring(key.lastIndex)
                    // getValue throws NoSuchElementException when the key is absent. In
                    // updateAlarms that exception reaches the outer catch, which returns false.
                    val period = data.getValue("" + num)
                    val timeSplit = data.getValue("" + num)
                        .split(":")
                        .toTypedArray()

                    var h = timeSplit[0].toInt()
                    // A match adds 12 to the hour; for example, hour 7 with minute "05" becomes
                    // "19:05". The minute is copied exactly as stored.
                    if (period == "") {
                        h += 12
                    }
                    notifyTimes.add("$h:${data.getValue("ntfcMinute$num")}")
                }
            }
        }
        return notifyTimes
    }

    /**
     * Rebuilds every alarm from the database. Returns false on any exception and true otherwise,
     * including when there are no rows.
     */
    fun updateAlarms(context: Context): Boolean {
        try {
            // Codes restart at 1001 on each pass and rise by one for each scheduled alarm across
            // all rows, so a row's codes depend on the rows scheduled before it.
            var requestCodeStart = 1001
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()

            val manager = WelsaNiaDbManager(context)
            val tmdcAlarms = manager.selectAllNotifications()

            Log.d("Alarms", "updateTmdcAlarms: \ntmdcAlarms = $tmdcAlarms")
            // Cancelling must come before scheduling. New alarms reuse the same numbers, and any
            // old code above the new highest would otherwise keep firing.
            cancelAlarms(context)

            try {
                val count: Int = tmdcAlarms.size ?: 0
                if (count <= 0) {
                    return true
                }
                for (i in 0 until count) {
                    val tmdc = tmdcAlarms[i]

                    val scheduleId = tmdc.getValue("")
                    val inf = tmdc.getValue("")
                    val flag = tmdc.getValue("")
                    val beforeDate = tmdc.getValue("")

                    if (flag == "") {
                        val dayOfWeek = tmdc.getValue("")

                        val dayOfWeekFlags = booleanArrayOf(
                            dayOfWeek.contains("", false),
                            dayOfWeek.contains("", false),
                            dayOfWeek.contains("", false),
                            dayOfWeek.contains("", false),
                            dayOfWeek.contains("", false),
                            dayOfWeek.contains("", false),
                            dayOfWeek.contains("", false)
                        )

                        val data = HashMap<String, String>()
                        data["name"] = tmdc.getValue("")
                        data["fromDate"] = tmdc.getValue("")
                        data["toDate"] = tmdc.getValue("")

                        var requestCodeStr = ""
                        val notifyTimes: java.util.ArrayList<String> = getNotifyTimes(tmdc)
                        for (notifyTime in notifyTimes) {
                            if (notifyTime.isNullOrEmpty()) {
                                continue
                            }

                            // "1", "2" and "3" map to alarm types 1000, 2000 and 3000. Any other
                            // value schedules nothing and uses no request code.
                            when (inf) {
                                "1" -> {
                                    scheduleAlarm(
                                        context,
                                        calendar,
                                        notifyTime,
                                        1000,
                                        requestCodeStart,
                                        dayOfWeekFlags,
                                        data
                                    )
                                    // Every per-time code is followed by a comma, so two times
                                    // give "1001,1002,". cancelAlarms skips the empty piece after
                                    // the last comma.
                                    requestCodeStr += requestCodeStart.toString() + ","
                                    requestCodeStart += 1
                                }
                                "2" -> {
                                    scheduleAlarm(
                                        context,
                                        calendar,
                                        notifyTime,
                                        2000,
                                        requestCodeStart,
                                        dayOfWeekFlags,
                                        data
                                    )
                                    requestCodeStr += requestCodeStart.toString() + ","
                                    requestCodeStart += 1
                                }
                                "3" -> {
                                    scheduleAlarm(
                                        context,
                                        calendar,
                                        notifyTime,
                                        3000,
                                        requestCodeStart,
                                        dayOfWeekFlags,
                                        data
                                    )
                                    requestCodeStr += requestCodeStart.toString() + ","
                                    requestCodeStart += 1
                                }
                            }
                        }

                        // The pre-alert reuses the row's data with a prefixed name and a one-day
                        // range set beforeDate days before toDate. A non-numeric beforeDate throws
                        // NumberFormatException, which reaches the outer catch.
                        if (!beforeDate.isNullOrEmpty()) {
                            data["name"] =
                                "[" + "장기복약 사전알림" + "] " + data.getValue("name")
                            val targetDate = addDays(data.getValue("toDate"), beforeDate.toInt() * (-1))
                            data["fromDate"] = targetDate
                            data["toDate"] = targetDate
                            data[""] = beforeDate.toString()

                            scheduleAlarm(
                                context, calendar, "", 4000,
                                requestCodeStart, dayOfWeekFlags, data
                            )
                            // No comma is added here, so two times plus a pre-alert store
                            // "1001,1002,1003".
                            requestCodeStr += requestCodeStart.toString()
                            requestCodeStart += 1
                        }
                        saveRequestCodes(context, scheduleId, requestCodeStr)
                        Log.d("TEST", "requestCodeStr =====> " + requestCodeStr)
                    }
                }
            } catch (e: JSONException) {
                // Only JSON errors are caught here. Other exceptions reach the outer handler,
                // which also returns false.
                e.printStackTrace()
                return false
            }

        } catch (e: java.lang.Exception) {
            Log.d("Alarms", "updateTmdcAlarms: $e")
            return false
        }
        return true
    }

    /**
     * Stores the codes on the row with scheduleId, using an empty id when it is null. A
     * JSONException is logged and swallowed, so updateAlarms still reports success; other
     * exceptions propagate to it.
     */
    fun saveRequestCodes(context: Context, scheduleId: String?, requestCodeStr: String) {
        Log.d("Alarms", "addRequestCodeToProperty: $requestCodeStr")
        try {
            WelsaNiaDbManager(context).updateRequestCode(scheduleId ?: "", requestCodeStr)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Shifts a date string by addDays days; a negative value moves it back. It parses and formats
     * with the same SimpleDateFormat, so the output keeps the input's shape, and Calendar handles
     * month and year rollover. An unparsable string throws ParseException.
     */
    @Throws(ParseException::class)
    fun addDays(oldDate: String, addDays: Int): String {
        val dateFormat = SimpleDateFormat("")
        val date: Date = dateFormat.parse(oldDate)
        val cal = Calendar.getInstance()
        cal.time = date
        cal.add(Calendar.DAY_OF_MONTH, addDays)
        return dateFormat.format(cal.time)
    }

    /**
     * Cancels every alarm whose request code is stored on any row, using the codes saved by the
     * last pass.
     */
    fun cancelAlarms(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // No extras are set because PendingIntent matching ignores extras. The receiver class plus
        // the request code is enough to match the alarm set by scheduleAlarm.
        val intent = Intent(context, AlarmReceiver::class.java)

        val manager = WelsaNiaDbManager(context)
        val alarmDataList = manager.selectAllNotifications()

        try {
            val size: Int = alarmDataList.size ?: 0
            if (size > 0) {
                for (i in 0 until size) {

                    val property = alarmDataList.get(i)

                    if (property.containsKey("requestCode")) {
                        val requestCodeStr = property.getValue("requestCode")
                        val codes = requestCodeStr.split(",")
                        var pendingIntent: PendingIntent?
                        for (code in codes) {
                            if (code.isNullOrEmpty()) {
                                continue
                            }

                            pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                PendingIntent.getBroadcast(
                                    context,
                                    code.toInt(),
                                    intent,
                                    PendingIntent.FLAG_IMMUTABLE
                                )
                            } else {
                                PendingIntent.getBroadcast(
                                    context,
                                    code.toInt(),
                                    intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                                )
                            }

                            // AlarmManager.cancel stops future triggers. Cancelling the
                            // PendingIntent also removes the system's record of it.
                            if (pendingIntent != null) {
                                // 알람 취소
                                alarmManager.cancel(pendingIntent)

                                // 알람 삭제
                                pendingIntent.cancel()

                                Log.d("Alarms", "removeTmdcAlarms - requestCode:$code")
                            }
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

}
