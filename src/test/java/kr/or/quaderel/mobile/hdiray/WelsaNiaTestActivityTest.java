/*
 * Builds the alarm DB test screen and presses its buttons in order: three inserts, a full select,
 * a single select, two deletes, then register, delete-all and a final select. After each press it
 * reads the screen's one text view.
 */
package kr.or.quaderel.mobile.hdiray;

import android.widget.TextView;

import com.yagins.hiraportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** P11: the alarm DB test screen's buttons, output in its text view. */
@RunWith(RobolectricTestRunner.class)
public class WelsaNiaTestActivityTest {

    @Test
    public void buttonsRunTheirQueries() {
        WelsaNiaTestActivity screen = Robolectric.buildActivity(WelsaNiaTestActivity.class).setup().get();
        TextView out = screen.findViewById(R.id.textView);
        // Three inserts, and each one must report success on its own.
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.insert).performClick();
            assertEquals("insert 성공!!!!", out.getText().toString());
        }
        screen.findViewById(R.id.select).performClick();
        // Splitting on the marker gives one more piece than the marker occurs, so minus one counts
        // the inserted rows: three.
        assertEquals(3, out.getText().toString().split("테스트 알림 3 - 진료과\",\"ntfcStaDd").length - 1);
        screen.findViewById(R.id.selectOne).performClick();
        // The single select shows the row with sno 3, the last one inserted.
        assertTrue(out.getText().toString(), out.getText().toString().contains("\"sno\":\"3\""));
        screen.findViewById(R.id.delete).performClick();
        assertEquals("delete 성공!!!!", out.getText().toString());
        screen.findViewById(R.id.delete).performClick();
        assertEquals("", out.getText().toString()); // SNO 2 is gone
        // Register is pressed with nothing checked, and delete-all must still succeed afterwards.
        screen.findViewById(R.id.alarm_register).performClick();
        screen.findViewById(R.id.delete_all).performClick();
        assertEquals("delete 성공!!!!", out.getText().toString());
        screen.findViewById(R.id.select).performClick();
        // An empty table selects as an empty JSON array.
        assertEquals("[]", out.getText().toString());
    }
}
