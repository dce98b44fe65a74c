/*
 * Builds notifications from resources looked up by name, and cancels or checks posted ones through
 * the system NotificationManager. createDefaultNotification resolves title, text and icon IDs at
 * run time and hands them to showNotification. showNotification creates a channel and then uses
 * Notification.Builder, or takes a legacy path with reflection when isSupported returns false. On
 * API 26 and later, the builder and the channel share the empty channel ID, so the channel is
 * created before the notification is built. Notifications are returned, not posted, so the caller
 * posts them.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.solrelia.smartmedic.VLog;

public final class NotificationHelper {

  private static String tag = "";

  /**
   * getIdentifier returns 0 when no resource matches, and c.getString(0) then throws
   * Resources.NotFoundException.
   */
  private static int getResourceId(Context c, String Type, String Name) {
    int resId = c.getResources().getIdentifier(Name, Type, c.getPackageName());

    return resId;
  }

  public static Notification createDefaultNotification(Context c) {
    String iconStr = StringResolver.decode("");

    c.getString(getResourceId(c, StringResolver.decode(""),
        FailureMessages.decode("")));
    String contentTitle = c.getString(getResourceId(c, StringResolver.decode(""),
        FailureMessages.decode("")));
    String contentText = c.getString(getResourceId(c, StringResolver.decode(""),
        FailureMessages.decode("")));

    // The content text doubles as the ticker. priority true keeps the notification dismissible,
    // and showBadge false turns off the channel badge.
    Notification androidV7Noti = showNotification(c, null, contentTitle, contentText,
        contentText,
        getResourceId(c, StringResolver.decode(""), iconStr), true, false);

    return androidV7Noti;
  }

  @TargetApi(11)
  private static Notification buildNotification(Context c,
      PendingIntent pendingIntent, String title, String ticker, String text,
      int drawable, boolean priority) {

    Notification.Builder builder;
    // From API 26, a builder needs a channel ID; the empty ID matches the channel created in
    // createChannel.
    if (Build.VERSION.SDK_INT >= 26) {

      builder = new Notification.Builder(c, "");

      builder.setSound(
          RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
          null);
    } else {
      builder = new Notification.Builder(c);
    }

    builder.setContentTitle(title);
    builder.setTicker(ticker);
    builder.setContentText(text);
    builder.setContentIntent(pendingIntent);
    builder.setSmallIcon(drawable);
    builder.setWhen(System.currentTimeMillis());

    // A non-priority notification is made ongoing, so the user cannot swipe it away.
    if (!priority) {
      builder.setOngoing(true);
    }

    return builder.build();
  }

  public static Notification showNotification(Context c,
      PendingIntent pendingIntent, String title, String ticker, String text,
      int drawable, boolean priority, boolean showBadge) {

    Notification retVal = null;

    if (isSupported()) {
      createChannel(c, title, showBadge);
      retVal = buildNotification(c, pendingIntent, title, ticker, text,
          drawable, priority);
    } else {
      retVal = buildLegacyNotification(c, pendingIntent, title, ticker, text,
          drawable, priority);
    }

    return retVal;
  }

  private static NotificationManager getNotificationManager(Context c) {
    return (NotificationManager) c
        .getSystemService(StringResolver.decode(""));
  }

  public static void cancelNotification(Context c, int notificationId) {
    NotificationManager notificationManager = (NotificationManager) c
        .getSystemService(StringResolver.decode(""));
    notificationManager.cancel(notificationId);
  }

  private static void createChannel(Context c, String channelName,
      boolean showBadge) {
    // Below API 26 no channel is needed and nothing happens.
    if (Build.VERSION.SDK_INT >= 26) {
      NotificationChannel channel;

      // Importance 2 is NotificationManager.IMPORTANCE_LOW. Re-creating an existing channel ID
      // updates only its name and description, so a later showBadge value does not change a
      // channel that already exists.
      channel = new NotificationChannel("", channelName, 2);

      channel.setShowBadge(showBadge);
      channel.enableVibration(false);
      channel.setSound(null, null);

      NotificationHelper.getNotificationManager(c)
          .createNotificationChannel(channel);
    }
  }

  // Always reports the builder path as supported; the SDK level is only logged.
  private static boolean isSupported() {
    boolean ret = true;

    int sdkVer = Build.VERSION.SDK_INT;
    VLog.log(tag, FailureMessages.decode("") + sdkVer);

    VLog.log(tag, StringResolver.decode("") + ret);

    return ret;
  }

  /**
   * getActiveNotifications lists only this app's notifications; the result is true when one of
   * them has ID 12345 or 123456.
   */
  public static boolean hasActiveNotification(Context c) {

    NotificationManager nm = (NotificationManager) c
        .getSystemService(FailureMessages.decode(""));

    StatusBarNotification[] actives = nm.getActiveNotifications();

    for (StatusBarNotification actived : actives) {
      if (actived.getId() == 12345 || actived.getId() == 123456)
        return true;
    }

    return false;
  }

  /**
   * Looks up by name a method taking Context, two CharSequences and a PendingIntent, then invokes
   * it. Any Throwable is swallowed, so the notification can come back without a title or text.
   */
  private static Notification buildLegacyNotification(Context c,
      PendingIntent pendingIntent, String title, String ticker, String text,
      int drawable, boolean priority) {
    Notification notification = new Notification(drawable, ticker,
        System.currentTimeMillis());

    try {
      notification.getClass()
          .getMethod(
              FailureMessages.decode(""),
              new Class[] { Context.class, CharSequence.class,
                  CharSequence.class, PendingIntent.class })
          .invoke(notification, new Object[] { c, title, text, pendingIntent });

    } catch (Throwable e) {
    }

    if (!priority) {
      // FLAG_NO_CLEAR matches setOngoing on the builder path: only non-priority notifications get
      // it.
      notification.flags |= Notification.FLAG_NO_CLEAR;
    }
    return notification;
  }
}
