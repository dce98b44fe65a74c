/*
 * Robolectric tests of the alarm receiver and AlarmScheduler. One test inserts a row through the
 * page's bridge and checks that neither updateAlarms nor a boot broadcast arms anything. Another
 * arms the same request code twice and checks which extras remain. The rest build receiver intents
 * with alarm(), varying the kind, the date range and whether today is a chosen weekday. They then
 * count or read the notifications posted under request code 1001.
 */
package kr.or.quaderel.mobile.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.alarm.AlarmScheduler;
import kr.or.quaderel.mobile.activity.IntroActivity;
import kr.or.quaderel.mobile.activity.MainActivity;
import kr.or.quaderel.mobile.web.Portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P10: arming from the DB rows stops at AlarmScheduler's hidden (blank) column keys, so nothing is armed, also on
 * boot; the receiver's rules (date range, weekday, kind) run on alarms as the receiver reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    /**
     * Both fields come from the Robolectric application, which every receiver call and shadow
     * lookup in this class shares.
     */
    final Context context = RuntimeEnvironment.getApplication();
    final NotificationManager notifications = context.getSystemService(NotificationManager.class);

    @Test
    public void armingStopsAtTheHiddenKeys() throws Exception {
        MainActivity main = Portal.start();
        // The row uses the column names the page sends: a full-year range, all seven weekdays, and
        // 08:30 in the afternoon.
        JSONObject row = new JSONObject().put("bizTpCd", "1").put("ntfcNm", "혈압약").put("ntfcStaDd", "20260101")
                .put("ntfcEndDd", "20261231").put("ntfcWdy", "일,월,화,수,목,금,토").put("ntfcYn", "Y")
                .put("ntfcAmPm1", "오후").put("ntfcHour1", "08").put("ntfcMinute1", "30");
        // insertAlarm expects a JSON object whose list array holds the rows.
        Portal.page(main).handleBridgeCall("insertAlarm", new JSONObject().put("list", new JSONArray().put(row)).toString());
        assertFalse(AlarmScheduler.INSTANCE.updateAlarms(context));
        // The boot broadcast re-arms from the same rows, so it ends in the same empty schedule.
        new AlarmReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void reschedulingACodeArmsTheNewDetails() {
        java.util.HashMap<String, String> data = new java.util.HashMap<>();
        data.put("name", "혈압약");
        // Both calls use request code 1001 with different kinds and times. The map is changed
        // between them, and an all-false weekday array is passed each time.
        AlarmScheduler.INSTANCE.scheduleAlarm(context, Calendar.getInstance(), "08:30", 1000, 1001, new boolean[7], data);
        data.put("name", "병원");
        AlarmScheduler.INSTANCE.scheduleAlarm(context, Calendar.getInstance(), "14:00", 2000, 1001, new boolean[7], data);
        // Reads the extras of the one alarm left armed. They belong to the second call, so a
        // second arming under the same code replaces the first.
        Intent armed = shadowOf(shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation)
                .getSavedIntent();
        assertEquals("병원", armed.getStringExtra("name"));
        assertEquals("14:00", armed.getStringExtra("alarmTime"));
    }

    /**
     * Builds a receiver intent whose date range runs from today plus dayOffsetFrom to today plus
     * dayOffsetTo. In the weekday array, index DAY_OF_WEEK minus 1 is set to today and every other
     * entry to the opposite. On a Wednesday (DAY_OF_WEEK 4), for example, index 3 is the only true
     * one when today is true, and the only false one otherwise.
     */
    static Intent alarm(int type, int dayOffsetFrom, int dayOffsetTo, boolean today) {
        // Locale.US keeps the yyyyMMdd digits ASCII whatever the default locale is.
        SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, dayOffsetFrom);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_MONTH, dayOffsetTo);
        boolean[] days = new boolean[7];
        java.util.Arrays.fill(days, !today);
        days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] = today;
        // requestCode 1001 is also the notification id that posted() reads back.
        return new Intent(RuntimeEnvironment.getApplication(), AlarmReceiver.class).putExtra("requestCode", 1001)
                .putExtra("alarmType", type).putExtra("alarmTime", "20:30").putExtra("name", "혈압약")
                .putExtra("fromDate", ymd.format(from.getTime())).putExtra("toDate", ymd.format(to.getTime()))
                .putExtra("daysOfWeek", days).putExtra("ltermTkmdNtfcDay", "3");
    }

    Notification posted() {
        // Exactly one notification is expected even after several posts, because each receiver
        // call posts under the same id and replaces the last one.
        assertEquals(1, shadowOf(notifications).size());
        return shadowOf(notifications).getNotification(1001);
    }

    @Test
    public void notifiesInRangeOnTheChosenWeekdaysByKind() {
        // Kind 1000 with a range of today to today, today ticked.
        new AlarmReceiver().onReceive(context, alarm(1000, 0, 0, true));
        Notification n = posted();
        assertEquals("[복약시간알림] 혈압약", shadowOf(n).getContentTitle().toString());
        assertEquals("건강e음에서 20시30분 약드실 시간임을 알려드립니다.", shadowOf(n).getContentText().toString());
        assertEquals("channel", n.getChannelId());
        // Tapping the notification opens the intro screen.
        assertEquals(IntroActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Kind 2000 with a range of yesterday to tomorrow.
        new AlarmReceiver().onReceive(context, alarm(2000, -1, 1, true));
        assertEquals("20시30분에 병원을 예약하셨습니다.", shadowOf(posted()).getContentText().toString());
        new AlarmReceiver().onReceive(context, alarm(4000, 0, 0, true));
        assertEquals("[장기복약사전알림] 혈압약", shadowOf(posted()).getContentTitle().toString());
        // The remaining-days count comes from the ltermTkmdNtfcDay extra, which alarm() sets to
        // "3".
        assertEquals("장기복약중인 약이 3일 남았습니다.", shadowOf(posted()).getContentText().toString());
    }

    @Test
    public void silentOutsideTheRangeOnOtherWeekdaysOrWithoutKind() {
        // Clears what the earlier test in this class may have posted, so that the count below
        // starts at zero.
        notifications.cancelAll();
        new AlarmReceiver().onReceive(context, alarm(1000, 1, 5, true));   // starts tomorrow
        new AlarmReceiver().onReceive(context, alarm(1000, -5, -1, true)); // ended yesterday
        new AlarmReceiver().onReceive(context, alarm(1000, -1, 1, false)); // not today's weekday
        // Kind 0 matches none of the kinds that post.
        new AlarmReceiver().onReceive(context, alarm(0, -1, 1, true));     // no kind
        assertEquals(0, shadowOf(notifications).size());
    }
}
