/*
 * Stand-in for AndroidX Activity's ActivityResultCallback under its shrunk name (AndroidX is not available here).
 */
package androidx.activity.result;

public interface b_2 {
    void a(Object result);
}
