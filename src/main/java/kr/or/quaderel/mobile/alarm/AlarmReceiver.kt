/*
 * Handles alarm broadcasts and shows a notification for each alarm that is due. A boot broadcast
 * only asks AlarmScheduler to update the alarms and then stops. Any other intent must carry a
 * nonzero request code, a nonzero alarm type and an alarm time. Today's date must fall within the
 * intent's fromDate to toDate range, and the weekday flag for today must be set. The alarm type
 * then picks the title and text, and the notification opens IntroActivity when tapped.
 */
package kr.or.quaderel.mobile.alarm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import app.alarm.AlarmScheduler
import com.yagins.hiraportal.R
import java.util.Calendar
import kr.or.quaderel.mobile.activity.IntroActivity

class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // On a boot broadcast the alarm extras are not read at all.
        if (intent.action != null && intent.action == "android.intent.action.BOOT_COMPLETED") {
            Log.d("AlarmReceiver", "onReceive: " + intent.action)
            AlarmScheduler.updateAlarms(context)
            return
        }

        val requestCode = intent.getIntExtra("requestCode", 0)
        val alarmType = intent.getIntExtra("alarmType", 0)
        val alarmTime = intent.getStringExtra("alarmTime")
        Log.d("AlarmReceiver", "onReceive: $requestCode $alarmType $alarmTime")
        // A request code or alarm type of 0 is also what getIntExtra returns when the extra is
        // missing, so such intents are dropped.
        if (requestCode == 0 || alarmType == 0 || alarmTime == null) {
            return
        }

        val cal = Calendar.getInstance()
        cal.timeInMillis = System.currentTimeMillis()
        val year = cal[Calendar.YEAR]
        val month = cal[Calendar.MONTH]
        val day = cal[Calendar.DAY_OF_MONTH]
        val dayOfWeek = cal[Calendar.DAY_OF_WEEK]
        // This builds a yyyyMMdd-style integer, so it can be compared directly with fromDate and
        // toDate. MONTH is zero-based, hence the +1; for MONTH 2 and day 5 the low four digits are
        // 0305.
        val date_now = (month+1) * 100 + (year * 10000) + day

        // If fromDate or toDate is missing, the !! throws, and parseInt throws if the value is not
        // a plain integer.
        val fromDate = Integer.parseInt(intent.getStringExtra("fromDate")!!)
        val toDate = Integer.parseInt(intent.getStringExtra("toDate")!!)

        // Both ends of the range are inclusive.
        if (date_now < fromDate || date_now > toDate) {
            return
        }

        val daysOfWeek = intent.getBooleanArrayExtra("daysOfWeek")
        // The time is expected as "hour:minute"; time[0] and time[1] are only read for types 1000
        // and 2000.
        val time = alarmTime.split(":")
        // The daysOfWeek array is indexed from Sunday at 0 to Saturday at 6, and a false entry
        // suppresses today's alarm.
        when (dayOfWeek) {
            Calendar.SUNDAY -> if (daysOfWeek!![0] == false) return
            Calendar.MONDAY -> if (daysOfWeek!![1] == false) return
            Calendar.TUESDAY -> if (daysOfWeek!![2] == false) return
            Calendar.WEDNESDAY -> if (daysOfWeek!![3] == false) return
            Calendar.THURSDAY -> if (daysOfWeek!![4] == false) return
            Calendar.FRIDAY -> if (daysOfWeek!![5] == false) return
            Calendar.SATURDAY -> if (daysOfWeek!![6] == false) return
        }

        val name = intent.getStringExtra("name")
        var title = ""
        var content = ""
        // Any type other than 1000, 2000, 3000 or 4000 leaves the title and the text empty, but a
        // notification is still posted.
        when (alarmType) {
            1000 -> {
                title = "[복약시간알림] $name"
                content = "건강e음에서 ${time[0]}시${time[1]}분 약드실 시간임을 알려드립니다."
            }
            2000 -> {
                title = "[병원예약알림] $name"
                content = "${time[0]}시${time[1]}분에 병원을 예약하셨습니다."
            }
            3000 -> {
                title = "[건강e음] $name"
                content = ""
            }
            4000 -> {
                val ltermTkmdNtfcDay = intent.getStringExtra("ltermTkmdNtfcDay")
                title = "[장기복약사전알림] $name"
                content = "장기복약중인 약이 " + ltermTkmdNtfcDay + "일 남았습니다."
            }
        }

        val builder: Notification.Builder
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationIntent = Intent(context, IntroActivity::class.java)

        val flag : Int
        // From Android S a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used
        // there.
        flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }

        // Every alarm uses request code 0 and the same intent, so all notifications share one
        // PendingIntent.
        val pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, flag)

        builder = Notification.Builder(context)
            .setSmallIcon(R.drawable.ic_launcher)
            .setTicker("")
            .setWhen(System.currentTimeMillis())
            .setNumber(1)
            .setContentTitle(title)
            .setContentText(content)
            .setContentIntent(pendingIntent)
            .setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND)
            .setAutoCancel(true)

        // From Android O a notification must belong to a channel; creating the channel again with
        // the same id is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // android O
            val ch  = NotificationChannel("channel", "channel title",
                NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(ch)
            builder.setChannelId("channel")
        } else {
            builder.setPriority(Notification.PRIORITY_HIGH)
        }

        val notification = builder.build()
        // requestCode is used as the notification id, so a later alarm with the same code replaces
        // the shown notification.
        notificationManager.notify(requestCode, notification)
    }
}
