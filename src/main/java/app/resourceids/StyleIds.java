/*
 * Lists integer IDs for compat notification text appearances and widget styles; as compile-time
 * constants, their values are copied into any code that reads them when it is compiled.
 */
package app.resourceids;

public final class StyleIds {
    public static final int TextAppearance_Compat_Notification = 0x7f1201a3;
    public static final int TextAppearance_Compat_Notification_Info = 0x7f1201a4;
    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f1201a6;
    public static final int TextAppearance_Compat_Notification_Time = 0x7f1201a9;
    public static final int TextAppearance_Compat_Notification_Title = 0x7f1201ab;
    public static final int Widget_Compat_NotificationActionContainer = 0x7f1202f3;
    public static final int Widget_Compat_NotificationActionText = 0x7f1202f4;
    public static final int Widget_Support_CoordinatorLayout = 0x7f120404;
}
