/*
 * Runs the page's alarm calls through the web bridge from Java. Each test starts the main activity
 * with Portal and takes its JsInterface, and call sends a JSON string through handleBridgeCall and
 * parses the answer back. The first test takes one alarm's sno from a list answer and reuses it
 * for update, switch, get and delete, so those steps depend on their order and on the rows stored
 * so far. The second test checks that incomplete or unknown input answers status "500", and that
 * an unknown call name answers "{}".
 */
package app.web.download;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.or.quaderel.mobile.activity.MainActivity;
import kr.or.quaderel.mobile.web.BaseWebviewActivity;
import kr.or.quaderel.mobile.web.Portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** P3: the page's alarm DB calls through the bridge, and the status codes of their answers. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    static JSONObject alarm(String name) throws Exception {
        // Fills every column key the bridge reads, so only the name differs between alarms, and
        // the yyyyMMdd start and end dates span the whole of one year.
        JSONObject a = new JSONObject().put("bizTpCd", "1").put("ntfcNm", name).put("ntfcStaDd", "20260101")
                .put("ntfcEndDd", "20261231").put("ntfcWdy", "월,수,금").put("ltermTkmdNtfcDay", "3")
                .put("ntfcYn", "Y").put("atoRegYn", "N").put("atoRegNtfcNm", "");
        // Keys are numbered 1 to 5, and only slot 1 gets a time (08:30); slots 2 to 5 carry empty
        // hour and minute strings.
        for (int i = 1; i <= 5; i++) {
            a.put("ntfcAmPm" + i, "오전").put("ntfcHour" + i, i == 1 ? "08" : "").put("ntfcMinute" + i, i == 1 ? "30" : "");
        }
        return a;
    }

    static JSONObject call(BaseWebviewActivity.JsInterface page, String ucid, JSONObject param) throws Exception {
        // The bridge takes and returns JSON text, so an answer that is not a JSON object fails the
        // test here with a JSONException.
        return new JSONObject(page.handleBridgeCall(ucid, param.toString()));
    }

    @Test
    public void alarmsInsertListUpdateSwitchGetDelete() throws Exception {
        MainActivity main = Portal.start();
        BaseWebviewActivity.JsInterface page = Portal.page(main);
        // Both alarms go in one insertAlarm call as an array under "list".
        JSONObject inserted = call(page, "insertAlarm", new JSONObject().put("list", new JSONArray().put(alarm("혈압약")).put(alarm("병원"))));
        assertEquals("200", inserted.getString("status"));

        JSONArray list = call(page, "selectAlarmList", new JSONObject()).getJSONArray("list");
        assertEquals(2, list.length());
        // The first inserted alarm is at index 1, so the list comes back with the later insert
        // first; String.valueOf accepts sno whether it is a number or a string.
        String sno = String.valueOf(list.getJSONObject(1).get("sno"));
        assertEquals("혈압약", list.getJSONObject(1).getString("ntfcNm"));

        // updateAlarm takes the whole record under "data", and targetSno picks the row to
        // overwrite; only the name changes here.
        JSONObject changed = alarm("혈압약 저녁").put("targetSno", sno);
        assertEquals("200", call(page, "updateAlarm", new JSONObject().put("data", changed)).getString("status"));
        assertEquals("200", call(page, "updateAlarmYn", new JSONObject().put("sno", sno).put("ntfcYn", "N")).getString("status"));
        // getAlarm answers with a "list" array even when asking for a single sno.
        JSONObject got = call(page, "getAlarm", new JSONObject().put("sno", sno)).getJSONArray("list").getJSONObject(0);
        assertEquals("혈압약 저녁", got.getString("ntfcNm"));
        assertEquals("N", got.getString("ntfcYn"));

        assertEquals("200", call(page, "deleteAlarm", new JSONObject().put("sno", sno)).getString("status"));
        assertEquals(1, call(page, "selectAlarmList", new JSONObject()).getJSONArray("list").length());
        // the date filter: alarms running on some day of the range
        JSONObject range = new JSONObject().put("ntfcStaDd", "20270101").put("ntfcEndDd", "20270131");
        // A January range in the next year does not overlap the remaining alarm's dates, so no row
        // matches.
        assertEquals(0, call(page, "selectAlarmList", range).getJSONArray("list").length());
    }

    @Test
    public void errorsAnswer500() throws Exception {
        MainActivity main = Portal.start();
        BaseWebviewActivity.JsInterface page = Portal.page(main);
        // A record holding only targetSno and none of the columns is refused with 500 and a
        // non-null errMsg.
        JSONObject missing = call(page, "updateAlarm", new JSONObject().put("data", new JSONObject().put("targetSno", "1")));
        assertEquals("500", missing.getString("status"));
        assertFalse(missing.isNull("errMsg"));
        assertEquals("500", call(page, "updateAlarmYn", new JSONObject().put("sno", "99").put("ntfcYn", "N")).getString("status"));
        JSONObject unknown = call(page, "getAlarm", new JSONObject().put("sno", "99"));
        assertEquals("500", unknown.getString("status"));
        // Even a refused getAlarm still carries an empty "list" array.
        assertEquals(0, unknown.getJSONArray("list").length());
        assertEquals("500", call(page, "getAlarm", new JSONObject()).getString("status"));
        // A range with only a start date is refused.
        assertEquals("500", call(page, "selectAlarmList", new JSONObject().put("ntfcStaDd", "20260101")).getString("status"));
        assertEquals("{}", page.handleBridgeCall("noSuchCall", "{}"));
    }
}
