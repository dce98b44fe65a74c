/*
 * Reads and updates notification rows in one local database file and turns them into JSON objects
 * or plain maps for callers. Construction builds the file path under the app's external documents
 * folder, creates any missing folders, and passes the path and table name to
 * util.DerParser.createAlarmTable before any query method runs. Each query method opens its own
 * DatabaseWrapper on dbPath, builds the SQL text, reads the rows and closes the wrapper in
 * finally, so calls share no open connection. The three JSON readers select the same 27 columns
 * and copy them under the camelCase keys held in WelsaNiaColumns. selectAllNotifications renames
 * the columns in SQL with aliases, and updateRequestCode writes REQUEST_CODE and LT_DT back for
 * one SNO.
 */
package app.welsania.db

import android.content.Context
import android.os.Environment
import android.util.Log
import app.database.DatabaseWrapper
import app.hira.ImageUtils
import com.yagins.hiraportal.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * One instance is bound to one database file and one table. Every method reads the public fields
 * set in init, so reassigning dbPath or tableName after construction redirects all later calls.
 */
class WelsaNiaDbManager(mContext: Context) {

    /**
     * Holds the key names used when rows are turned into JSON or aliased maps. Each key is the
     * upper snake-case column name passed through ImageUtils.snakeToCamel, and it is computed
     * once, when the companion object is first accessed.
     */
    class WelsaNiaColumns {
        companion object {
            /**
             * These keys also serve as SQL column aliases in selectAllNotifications, where they
             * are concatenated without quoting. A key therefore has to remain a plain identifier
             * the database accepts.
             */
            val sno                 = ImageUtils.snakeToCamel("SNO") // 고유번호
            val bizTpCd             = ImageUtils.snakeToCamel("BIZ_TP_CD") // 업무유형
            val ntfcNm              = ImageUtils.snakeToCamel("NTFC_NM") // 알림명
            val ntfcStaDd           = ImageUtils.snakeToCamel("NTFC_STA_DD") // 알림시작일
            val ntfcEndDd           = ImageUtils.snakeToCamel("NTFC_END_DD") // 알림종료일
            val ntfcWdy             = ImageUtils.snakeToCamel("NTFC_WDY") // 알림요일값
            val ntfcAmPm1           = ImageUtils.snakeToCamel("NTFC_AM_PM_1") // 오전, 오후 구분 1
            val ntfcHour1           = ImageUtils.snakeToCamel("NTFC_HOUR_1") // 시간대 1
            val ntfcMinute1         = ImageUtils.snakeToCamel("NTFC_MINUTE_1") // 분 1
            val ntfcAmPm2           = ImageUtils.snakeToCamel("NTFC_AM_PM_2") // 오전, 오후 구분 2
            val ntfcHour2           = ImageUtils.snakeToCamel("NTFC_HOUR_2") // 시간대 2
            val ntfcMinute2         = ImageUtils.snakeToCamel("NTFC_MINUTE_2") // 분 2
            val ntfcAmPm3           = ImageUtils.snakeToCamel("NTFC_AM_PM_3") // 오전, 오후 구분 3
            val ntfcHour3           = ImageUtils.snakeToCamel("NTFC_HOUR_3") // 시간대 3
            val ntfcMinute3         = ImageUtils.snakeToCamel("NTFC_MINUTE_3") // 분 3
            val ntfcAmPm4           = ImageUtils.snakeToCamel("NTFC_AM_PM_4") // 오전, 오후 구분 4
            val ntfcHour4           = ImageUtils.snakeToCamel("NTFC_HOUR_4") // 시간대 4
            val ntfcMinute4         = ImageUtils.snakeToCamel("NTFC_MINUTE_4") // 분 4
            val ntfcAmPm5           = ImageUtils.snakeToCamel("NTFC_AM_PM_5") // 오전, 오후 구분 5
            val ntfcHour5           = ImageUtils.snakeToCamel("NTFC_HOUR_5") // 시간대 5
            val ntfcMinute5         = ImageUtils.snakeToCamel("NTFC_MINUTE_5") // 분 5
            val ltermTkmdNtfcDay    = ImageUtils.snakeToCamel("LTERM_TKMD_NTFC_DAY") // 알림전 알람시점
            val ntfcYn              = ImageUtils.snakeToCamel("NTFC_YN") // 알림상태
            val atoRegYn            = ImageUtils.snakeToCamel("ATO_REG_YN")
            val atoRegNtfcNm        = ImageUtils.snakeToCamel("ATO_REG_NTFC_NM")
            val requestCode         = ImageUtils.snakeToCamel("REQUEST_CODE") // Request Code
            val ltDt                = ImageUtils.snakeToCamel("LT_DT") // 최종
            // The same JSON keys under the names the web bridge reads
            val COLUMN_SNO = sno
            /**
             * Each COLUMN_ name refers to the same string as its camelCase twin above, so a change
             * to one key changes both. REQUEST_CODE and LT_DT have no COLUMN_ name.
             */
            val COLUMN_BIZ_TP_CD = bizTpCd
            val COLUMN_NTFC_NM = ntfcNm
            val COLUMN_NTFC_STA_DD = ntfcStaDd
            val COLUMN_NTFC_END_DD = ntfcEndDd
            val COLUMN_NTFC_WDY = ntfcWdy
            val COLUMN_NTFC_AM_PM_1 = ntfcAmPm1
            val COLUMN_NTFC_HOUR_1 = ntfcHour1
            val COLUMN_NTFC_MINUTE_1 = ntfcMinute1
            val COLUMN_NTFC_AM_PM_2 = ntfcAmPm2
            val COLUMN_NTFC_HOUR_2 = ntfcHour2
            val COLUMN_NTFC_MINUTE_2 = ntfcMinute2
            val COLUMN_NTFC_AM_PM_3 = ntfcAmPm3
            val COLUMN_NTFC_HOUR_3 = ntfcHour3
            val COLUMN_NTFC_MINUTE_3 = ntfcMinute3
            val COLUMN_NTFC_AM_PM_4 = ntfcAmPm4
            val COLUMN_NTFC_HOUR_4 = ntfcHour4
            val COLUMN_NTFC_MINUTE_4 = ntfcMinute4
            val COLUMN_NTFC_AM_PM_5 = ntfcAmPm5
            val COLUMN_NTFC_HOUR_5 = ntfcHour5
            val COLUMN_NTFC_MINUTE_5 = ntfcMinute5
            val COLUMN_LTERM_TKMD_NTFC_DAY = ltermTkmdNtfcDay
            val COLUMN_NTFC_YN = ntfcYn
            val COLUMN_ATO_REG_YN = atoRegYn
            val COLUMN_ATO_REG_NTFC_NM = atoRegNtfcNm
            /**
             * Unlike the other keys, this is a literal string. It does not go through snakeToCamel
             * and does not match any column selected in this class.
             */
            val COLUMN_TARGET_SNO = "targetSno" // 수정 대상 고유번호
        }
    }

    /**
     * Used to open every DatabaseWrapper and to read the success message string that the JSON
     * envelopes carry.
     */
    var context = mContext
    /**
     * Prefix for the Log.v tags written in the catch blocks.
     */
    var tag : String
    var dbFileName: String // DB 파일명
    /**
     * Holds only the folder until init appends dbFileName. After init it is the full file path
     * that every method opens.
     */
    var dbPath: String = "" // 로컬 DB 경로
    /**
     * Read from resources and concatenated into every SQL statement. It is also the table argument
     * of update.
     */
    var tableName: String = ""

    /**
     * The order matters: the folder has to exist and dbPath has to be complete before the
     * table-creation call below receives it.
     */
    init {
        tag = "WelsaNiaDBManager"

        // DB 정보
        dbFileName = mContext.getResources().getString(R.string.db_welsania_file_name)

        // getExternalFilesDir returns null when shared storage is unavailable, and the !! then
        // makes construction throw. The resource path is appended to the folder as raw text.
        dbPath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath + mContext.getResources().getString(R.string.db_welsania_path)

        // 경로가 없으면 만들어줌
        if(!(File(dbPath)).exists()){
            // mkdirs creates every missing parent folder, so a first run on a fresh install still
            // ends with an existing folder for the file.
            File(dbPath).mkdirs()
        }

        // The file name is appended with no separator, so the path resource must end with one for
        // the file to land inside the folder created above.
        dbPath += dbFileName

        // 테이블명
        tableName = mContext.getResources().getString(R.string.db_welsania_table_name)
        // Runs on every construction, with the finished file path and table name. Because it
        // receives both values, it must stay after they are assigned.
        util.DerParser.createAlarmTable(mContext, dbPath, tableName)
    }

    /**
     * Returns the matching rows as a bare JSON array, one object per row, highest SNO first. On
     * any exception it logs the message and returns the array as it stands, so an error and an
     * empty match both yield an empty array.
     */
    fun queryNotificationList(request: JSONObject): JSONArray{
        val contents = ArrayList<HashMap<String, Any?>>()
        val returnJsonArray: JSONArray = JSONArray()

        var db: DatabaseWrapper? = null
        try{
            db = DatabaseWrapper(context, dbPath)

            val query = StringBuffer()
            query.append("select SNO,")
            query.append("       BIZ_TP_CD,")
            query.append("       NTFC_NM,")
            query.append("       NTFC_STA_DD,")
            query.append("       NTFC_END_DD,")
            query.append("       NTFC_WDY,")
            query.append("       NTFC_AM_PM_1,")
            query.append("       NTFC_HOUR_1,")
            query.append("       NTFC_MINUTE_1,")
            query.append("       NTFC_AM_PM_2,")
            query.append("       NTFC_HOUR_2,")
            query.append("       NTFC_MINUTE_2,")
            query.append("       NTFC_AM_PM_3,")
            query.append("       NTFC_HOUR_3,")
            query.append("       NTFC_MINUTE_3,")
            query.append("       NTFC_AM_PM_4,")
            query.append("       NTFC_HOUR_4,")
            query.append("       NTFC_MINUTE_4,")
            query.append("       NTFC_AM_PM_5,")
            query.append("       NTFC_HOUR_5,")
            query.append("       NTFC_MINUTE_5,")
            query.append("       LTERM_TKMD_NTFC_DAY,")
            query.append("       NTFC_YN,")
            query.append("       ATO_REG_YN,")
            query.append("       ATO_REG_NTFC_NM,")
            query.append("       REQUEST_CODE,")
            query.append("       LT_DT")
            query.append("  from ")
            query.append(tableName)

            // Both keys must be present in request and hold strings. A missing key makes get
            // throw, a non-string value fails the cast, and either case ends in the catch block
            // with an empty array.
            val stDt    =  request.get(WelsaNiaColumns.ntfcStaDd) as String
            val edDt    =  request.get(WelsaNiaColumns.ntfcEndDd) as String

            // 조회 기간의 시작일 또는 종료일을 포함하는 알림만 조회
            if(stDt.length > 0 && stDt != "" && edDt.length > 0 && edDt != ""){
                // trim lets padded text such as " 15 " parse as 15. Any other non-digit text
                // throws NumberFormatException. Only the parsed number, never the caller's text,
                // is concatenated into the SQL.
                val stDtNum = stDt.trim().toLong()
                val edDtNum = edDt.trim().toLong()
                query.append("  where (NTFC_END_DD >= " + edDtNum)
                query.append("         and NTFC_STA_DD <= " + edDtNum + ")")
                query.append("     or  (NTFC_END_DD >= " + stDtNum)
                query.append("          and NTFC_STA_DD <= " + stDtNum + ")")
            }
            // Sorting by SNO descending puts the row with the largest SNO first, both in the
            // result and in the returned array.
            query.append(" order by SNO DESC")

            // No selection arguments are passed because every value was already written into the
            // SQL text.
            val sub_contents = db!!.query(query.toString(), null, null, null)

            // When there are no rows, size-1 is -1 and the range 0..-1 is empty, so the loop does
            // not run and the empty array is returned.
            for(i in 0..sub_contents.size-1){
                var subItem: JSONObject = JSONObject()
                // Row maps are read with the raw column names because this query has no aliases.
                // The JSON keys come from WelsaNiaColumns instead. org.json's put removes the key
                // for a null value, so a null column is absent from subItem rather than present as
                // null.
                subItem.put(WelsaNiaColumns.sno, sub_contents[i].get("SNO"))
                subItem.put(WelsaNiaColumns.bizTpCd, sub_contents[i].get("BIZ_TP_CD"))
                subItem.put(WelsaNiaColumns.ntfcNm, sub_contents[i].get("NTFC_NM"))
                subItem.put(WelsaNiaColumns.ntfcStaDd, sub_contents[i].get("NTFC_STA_DD"))
                subItem.put(WelsaNiaColumns.ntfcEndDd, sub_contents[i].get("NTFC_END_DD"))
                subItem.put(WelsaNiaColumns.ntfcWdy, sub_contents[i].get("NTFC_WDY"))
                subItem.put(WelsaNiaColumns.ntfcAmPm1, sub_contents[i].get("NTFC_AM_PM_1"))
                subItem.put(WelsaNiaColumns.ntfcHour1, sub_contents[i].get("NTFC_HOUR_1"))
                subItem.put(WelsaNiaColumns.ntfcMinute1, sub_contents[i].get("NTFC_MINUTE_1"))
                subItem.put(WelsaNiaColumns.ntfcAmPm2, sub_contents[i].get("NTFC_AM_PM_2"))
                subItem.put(WelsaNiaColumns.ntfcHour2, sub_contents[i].get("NTFC_HOUR_2"))
                subItem.put(WelsaNiaColumns.ntfcMinute2, sub_contents[i].get("NTFC_MINUTE_2"))
                subItem.put(WelsaNiaColumns.ntfcAmPm3, sub_contents[i].get("NTFC_AM_PM_3"))
                subItem.put(WelsaNiaColumns.ntfcHour3, sub_contents[i].get("NTFC_HOUR_3"))
                subItem.put(WelsaNiaColumns.ntfcMinute3, sub_contents[i].get("NTFC_MINUTE_3"))
                subItem.put(WelsaNiaColumns.ntfcAmPm4, sub_contents[i].get("NTFC_AM_PM_4"))
                subItem.put(WelsaNiaColumns.ntfcHour4, sub_contents[i].get("NTFC_HOUR_4"))
                subItem.put(WelsaNiaColumns.ntfcMinute4, sub_contents[i].get("NTFC_MINUTE_4"))
                subItem.put(WelsaNiaColumns.ntfcAmPm5, sub_contents[i].get("NTFC_AM_PM_5"))
                subItem.put(WelsaNiaColumns.ntfcHour5, sub_contents[i].get("NTFC_HOUR_5"))
                subItem.put(WelsaNiaColumns.ntfcMinute5, sub_contents[i].get("NTFC_MINUTE_5"))
                subItem.put(WelsaNiaColumns.ltermTkmdNtfcDay, sub_contents[i].get("LTERM_TKMD_NTFC_DAY"))
                subItem.put(WelsaNiaColumns.ntfcYn, sub_contents[i].get("NTFC_YN"))
                subItem.put(WelsaNiaColumns.atoRegYn, sub_contents[i].get("ATO_REG_YN"))
                subItem.put(WelsaNiaColumns.atoRegNtfcNm, sub_contents[i].get("ATO_REG_NTFC_NM"))
                subItem.put(WelsaNiaColumns.requestCode, sub_contents[i].get("REQUEST_CODE"))
                subItem.put(WelsaNiaColumns.ltDt, sub_contents[i].get("LT_DT"))

                returnJsonArray.put(subItem)
            }

        }catch (e: Exception){
            // e.message can be null, and toString then logs the word null instead of a message.
            Log.v(tag + " Exception", e.message.toString())
        }finally {
            // db stays null if the DatabaseWrapper constructor itself threw, and the safe call
            // then skips close. Otherwise the wrapper is closed on both the success and the
            // failure path.
            db?.close()
        }

        return returnJsonArray

    }

    /**
     * Same selection and row mapping as queryNotificationList, but the rows come back inside an
     * envelope with status, errMsg and list. That way a caller can tell a failure ("500") from an
     * empty result ("200" with an empty list).
     */
    fun queryNotificationListAsJson(request: JSONObject): JSONObject{
        val contents = ArrayList<HashMap<String, Any?>>()

        val returnJsonArray: JSONArray = JSONArray()
        val returnJson: JSONObject = JSONObject()

        var db: DatabaseWrapper? = null
        try{
            db = DatabaseWrapper(context, dbPath)

            val query = StringBuffer()
            query.append("select SNO,")
            query.append("       BIZ_TP_CD,")
            query.append("       NTFC_NM,")
            query.append("       NTFC_STA_DD,")
            query.append("       NTFC_END_DD,")
            query.append("       NTFC_WDY,")
            query.append("       NTFC_AM_PM_1,")
            query.append("       NTFC_HOUR_1,")
            query.append("       NTFC_MINUTE_1,")
            query.append("       NTFC_AM_PM_2,")
            query.append("       NTFC_HOUR_2,")
            query.append("       NTFC_MINUTE_2,")
            query.append("       NTFC_AM_PM_3,")
            query.append("       NTFC_HOUR_3,")
            query.append("       NTFC_MINUTE_3,")
            query.append("       NTFC_AM_PM_4,")
            query.append("       NTFC_HOUR_4,")
            query.append("       NTFC_MINUTE_4,")
            query.append("       NTFC_AM_PM_5,")
            query.append("       NTFC_HOUR_5,")
            query.append("       NTFC_MINUTE_5,")
            query.append("       LTERM_TKMD_NTFC_DAY,")
            query.append("       NTFC_YN,")
            query.append("       ATO_REG_YN,")
            query.append("       ATO_REG_NTFC_NM,")
            query.append("       REQUEST_CODE,")
            query.append("       LT_DT")
            query.append("  from ")
            query.append(tableName)

            // An empty request object skips the filter entirely and returns every row. A non-empty
            // request must carry both date keys as strings, or the lookup throws and the method
            // answers with status 500.
            if(request.length() > 0){
                val stDt = request.get(WelsaNiaColumns.ntfcStaDd) as String
                val edDt = request.get(WelsaNiaColumns.ntfcEndDd) as String

                // The filter is the same as in queryNotificationList: a row is kept only if its
                // start–end span covers the requested start or the requested end.
                if(stDt.length > 0 && stDt != "" && edDt.length > 0 && edDt != ""){
                    val stDtNum = stDt.trim().toLong()
                    val edDtNum = edDt.trim().toLong()
                    query.append("  where (NTFC_END_DD >= " + edDtNum)
                    query.append("         and NTFC_STA_DD <= " + edDtNum + ")")
                    query.append("     or  (NTFC_END_DD >= " + stDtNum)
                    query.append("          and NTFC_STA_DD <= " + stDtNum + ")")
                }
            }

            // The order clause is appended after the optional where clause, so it applies whether
            // or not the filter is present.
            query.append(" order by SNO DESC")

            val sub_contents = db!!.query(query.toString(), null, null, null)

            for(i in 0..sub_contents.size-1){
                var subItem: JSONObject = JSONObject()
                subItem.put(WelsaNiaColumns.sno, sub_contents[i].get("SNO"))
                subItem.put(WelsaNiaColumns.bizTpCd, sub_contents[i].get("BIZ_TP_CD"))
                subItem.put(WelsaNiaColumns.ntfcNm, sub_contents[i].get("NTFC_NM"))
                subItem.put(WelsaNiaColumns.ntfcStaDd, sub_contents[i].get("NTFC_STA_DD"))
                subItem.put(WelsaNiaColumns.ntfcEndDd, sub_contents[i].get("NTFC_END_DD"))
                subItem.put(WelsaNiaColumns.ntfcWdy, sub_contents[i].get("NTFC_WDY"))
                subItem.put(WelsaNiaColumns.ntfcAmPm1, sub_contents[i].get("NTFC_AM_PM_1"))
                subItem.put(WelsaNiaColumns.ntfcHour1, sub_contents[i].get("NTFC_HOUR_1"))
                subItem.put(WelsaNiaColumns.ntfcMinute1, sub_contents[i].get("NTFC_MINUTE_1"))
                subItem.put(WelsaNiaColumns.ntfcAmPm2, sub_contents[i].get("NTFC_AM_PM_2"))
                subItem.put(WelsaNiaColumns.ntfcHour2, sub_contents[i].get("NTFC_HOUR_2"))
                subItem.put(WelsaNiaColumns.ntfcMinute2, sub_contents[i].get("NTFC_MINUTE_2"))
                subItem.put(WelsaNiaColumns.ntfcAmPm3, sub_contents[i].get("NTFC_AM_PM_3"))
                subItem.put(WelsaNiaColumns.ntfcHour3, sub_contents[i].get("NTFC_HOUR_3"))
                subItem.put(WelsaNiaColumns.ntfcMinute3, sub_contents[i].get("NTFC_MINUTE_3"))
                subItem.put(WelsaNiaColumns.ntfcAmPm4, sub_contents[i].get("NTFC_AM_PM_4"))
                subItem.put(WelsaNiaColumns.ntfcHour4, sub_contents[i].get("NTFC_HOUR_4"))
                subItem.put(WelsaNiaColumns.ntfcMinute4, sub_contents[i].get("NTFC_MINUTE_4"))
                subItem.put(WelsaNiaColumns.ntfcAmPm5, sub_contents[i].get("NTFC_AM_PM_5"))
                subItem.put(WelsaNiaColumns.ntfcHour5, sub_contents[i].get("NTFC_HOUR_5"))
                subItem.put(WelsaNiaColumns.ntfcMinute5, sub_contents[i].get("NTFC_MINUTE_5"))
                subItem.put(WelsaNiaColumns.ltermTkmdNtfcDay, sub_contents[i].get("LTERM_TKMD_NTFC_DAY"))
                subItem.put(WelsaNiaColumns.ntfcYn, sub_contents[i].get("NTFC_YN"))
                subItem.put(WelsaNiaColumns.atoRegYn, sub_contents[i].get("ATO_REG_YN"))
                subItem.put(WelsaNiaColumns.atoRegNtfcNm, sub_contents[i].get("ATO_REG_NTFC_NM"))
                subItem.put(WelsaNiaColumns.requestCode, sub_contents[i].get("REQUEST_CODE"))
                subItem.put(WelsaNiaColumns.ltDt, sub_contents[i].get("LT_DT"))

                returnJsonArray.put(subItem)
            }

            // 리스트자료.
            returnJson.put("status", "200")
            returnJson.put("errMsg", context.getString(R.string.common_success_msg))
            returnJson.put("list", returnJsonArray)
        }catch (e: Exception){
            // Only the tag is logged here, not the exception. The error text reaches the caller
            // through errMsg instead.
            Log.v(tag + " Exception", tag + " Exception")
            returnJson.put("status", "500")
            // When e.message is null, the put removes the key, so a failure envelope may have
            // status and list but no errMsg.
            returnJson.put("errMsg", e.message)
            // The failure branch still puts an empty list, so callers can read list on both paths
            // without checking whether it exists.
            returnJson.put("list", JSONArray())
        }finally {
            db?.close()
        }

        return returnJson
    }

    /**
     * Returns the single row whose SNO equals sno, wrapped in the same status/errMsg/list envelope
     * as queryNotificationListAsJson, with list holding one object.
     */
    fun queryNotificationBySno(sno: String) : JSONObject{
        val contents = ArrayList<HashMap<String, Any?>>()
        val returnJson = JSONObject()

        var db: DatabaseWrapper? = null
        try{
            db = DatabaseWrapper(context, dbPath)

            val query = StringBuffer()
            query.append("select SNO,")
            query.append("       BIZ_TP_CD,")
            query.append("       NTFC_NM,")
            query.append("       NTFC_STA_DD,")
            query.append("       NTFC_END_DD,")
            query.append("       NTFC_WDY,")
            query.append("       NTFC_AM_PM_1,")
            query.append("       NTFC_HOUR_1,")
            query.append("       NTFC_MINUTE_1,")
            query.append("       NTFC_AM_PM_2,")
            query.append("       NTFC_HOUR_2,")
            query.append("       NTFC_MINUTE_2,")
            query.append("       NTFC_AM_PM_3,")
            query.append("       NTFC_HOUR_3,")
            query.append("       NTFC_MINUTE_3,")
            query.append("       NTFC_AM_PM_4,")
            query.append("       NTFC_HOUR_4,")
            query.append("       NTFC_MINUTE_4,")
            query.append("       NTFC_AM_PM_5,")
            query.append("       NTFC_HOUR_5,")
            query.append("       NTFC_MINUTE_5,")
            query.append("       LTERM_TKMD_NTFC_DAY,")
            query.append("       NTFC_YN,")
            query.append("       ATO_REG_YN,")
            query.append("       ATO_REG_NTFC_NM,")
            query.append("       REQUEST_CODE,")
            query.append("       LT_DT")
            query.append("  from ")
            query.append(tableName)
            // sno is trimmed and parsed before it is concatenated, so " 7 " selects SNO 7. Text
            // that is not a number throws, and the catch block returns status 500 with an empty
            // list.
            query.append(" where SNO = " + sno.trim().toLong())

            val sub_contents = db!!.query(query.toString(), null, null, null)

            var subItem: JSONObject = JSONObject()
            // Only the first row is read. If no row matches, indexing row 0 throws and the method
            // answers with the status 500 envelope. If several rows matched, every row after the
            // first would be ignored.
            subItem.put(WelsaNiaColumns.sno, sub_contents[0].get("SNO"))
            subItem.put(WelsaNiaColumns.bizTpCd, sub_contents[0].get("BIZ_TP_CD"))
            subItem.put(WelsaNiaColumns.ntfcNm, sub_contents[0].get("NTFC_NM"))
            subItem.put(WelsaNiaColumns.ntfcStaDd, sub_contents[0].get("NTFC_STA_DD"))
            subItem.put(WelsaNiaColumns.ntfcEndDd, sub_contents[0].get("NTFC_END_DD"))
            subItem.put(WelsaNiaColumns.ntfcWdy, sub_contents[0].get("NTFC_WDY"))
            subItem.put(WelsaNiaColumns.ntfcAmPm1, sub_contents[0].get("NTFC_AM_PM_1"))
            subItem.put(WelsaNiaColumns.ntfcHour1, sub_contents[0].get("NTFC_HOUR_1"))
            subItem.put(WelsaNiaColumns.ntfcMinute1, sub_contents[0].get("NTFC_MINUTE_1"))
            subItem.put(WelsaNiaColumns.ntfcAmPm2, sub_contents[0].get("NTFC_AM_PM_2"))
            subItem.put(WelsaNiaColumns.ntfcHour2, sub_contents[0].get("NTFC_HOUR_2"))
            subItem.put(WelsaNiaColumns.ntfcMinute2, sub_contents[0].get("NTFC_MINUTE_2"))
            subItem.put(WelsaNiaColumns.ntfcAmPm3, sub_contents[0].get("NTFC_AM_PM_3"))
            subItem.put(WelsaNiaColumns.ntfcHour3, sub_contents[0].get("NTFC_HOUR_3"))
            subItem.put(WelsaNiaColumns.ntfcMinute3, sub_contents[0].get("NTFC_MINUTE_3"))
            subItem.put(WelsaNiaColumns.ntfcAmPm4, sub_contents[0].get("NTFC_AM_PM_4"))
            subItem.put(WelsaNiaColumns.ntfcHour4, sub_contents[0].get("NTFC_HOUR_4"))
            subItem.put(WelsaNiaColumns.ntfcMinute4, sub_contents[0].get("NTFC_MINUTE_4"))
            subItem.put(WelsaNiaColumns.ntfcAmPm5, sub_contents[0].get("NTFC_AM_PM_5"))
            subItem.put(WelsaNiaColumns.ntfcHour5, sub_contents[0].get("NTFC_HOUR_5"))
            subItem.put(WelsaNiaColumns.ntfcMinute5, sub_contents[0].get("NTFC_MINUTE_5"))
            subItem.put(WelsaNiaColumns.ltermTkmdNtfcDay, sub_contents[0].get("LTERM_TKMD_NTFC_DAY"))
            subItem.put(WelsaNiaColumns.ntfcYn, sub_contents[0].get("NTFC_YN"))
            subItem.put(WelsaNiaColumns.atoRegYn, sub_contents[0].get("ATO_REG_YN"))
            subItem.put(WelsaNiaColumns.atoRegNtfcNm, sub_contents[0].get("ATO_REG_NTFC_NM"))
            subItem.put(WelsaNiaColumns.requestCode, sub_contents[0].get("REQUEST_CODE"))
            subItem.put(WelsaNiaColumns.ltDt, sub_contents[0].get("LT_DT"))

            returnJson.put("status", "200")
            returnJson.put("errMsg", context.getString(R.string.common_success_msg))
            val returnArray = JSONArray()
            // Putting at index 0 into an empty array yields a one-element array. This gives the
            // result the same list shape as the list methods, so callers can handle both alike.
            returnArray.put(0, subItem)

            returnJson.put("list", returnArray)

        }catch (e: Exception){
            Log.v(tag + " Exception", tag + " Exception")
            returnJson.put("status", "500")
            returnJson.put("errMsg", e.message)
            returnJson.put("list", JSONArray())
        }finally {
            db?.close()
        }

        return returnJson
    }

    /**
     * Returns every row, highest SNO first, as maps keyed directly by the WelsaNiaColumns names
     * rather than by raw column names. On any exception it returns the empty list created below.
     */
    fun selectAllNotifications(): ArrayList<HashMap<String, String>>{
        var contents = ArrayList<HashMap<String, String>>()

        var db: DatabaseWrapper? = null
        try{
            db = DatabaseWrapper(context, dbPath)

            val query = StringBuffer()
            // Each column is aliased to its camelCase key, so the row maps already use the JSON
            // key names. The other readers instead read raw names and rename them in Kotlin.
            query.append("select SNO as " + WelsaNiaColumns.sno + ",")
            query.append("       BIZ_TP_CD as " + WelsaNiaColumns.bizTpCd + ",")
            query.append("       NTFC_NM as " + WelsaNiaColumns.ntfcNm + ",")
            query.append("       NTFC_STA_DD as " + WelsaNiaColumns.ntfcStaDd + ",")
            query.append("       NTFC_END_DD as " + WelsaNiaColumns.ntfcEndDd + ",")
            query.append("       NTFC_WDY as " + WelsaNiaColumns.ntfcWdy + ",")
            query.append("       NTFC_AM_PM_1 as " + WelsaNiaColumns.ntfcAmPm1 + ",")
            query.append("       NTFC_HOUR_1 as " + WelsaNiaColumns.ntfcHour1 + ",")
            query.append("       NTFC_MINUTE_1 as " + WelsaNiaColumns.ntfcMinute1 + ",")
            query.append("       NTFC_AM_PM_2 as " + WelsaNiaColumns.ntfcAmPm2 + ",")
            query.append("       NTFC_HOUR_2 as " + WelsaNiaColumns.ntfcHour2 + ",")
            query.append("       NTFC_MINUTE_2 as " + WelsaNiaColumns.ntfcMinute2 + ",")
            query.append("       NTFC_AM_PM_3 as " + WelsaNiaColumns.ntfcAmPm3 + ",")
            query.append("       NTFC_HOUR_3 as " + WelsaNiaColumns.ntfcHour3 + ",")
            query.append("       NTFC_MINUTE_3 as " + WelsaNiaColumns.ntfcMinute3 + ",")
            query.append("       NTFC_AM_PM_4 as " + WelsaNiaColumns.ntfcAmPm4 + ",")
            query.append("       NTFC_HOUR_4 as " + WelsaNiaColumns.ntfcHour4 + ",")
            query.append("       NTFC_MINUTE_4 as " + WelsaNiaColumns.ntfcMinute4 + ",")
            query.append("       NTFC_AM_PM_5 as " + WelsaNiaColumns.ntfcAmPm5 + ",")
            query.append("       NTFC_HOUR_5 as " + WelsaNiaColumns.ntfcHour5 + ",")
            query.append("       NTFC_MINUTE_5 as " + WelsaNiaColumns.ntfcMinute5 + ",")
            query.append("       LTERM_TKMD_NTFC_DAY as " + WelsaNiaColumns.ltermTkmdNtfcDay + ",")
            query.append("       NTFC_YN as " + WelsaNiaColumns.ntfcYn + ",")
            query.append("       ATO_REG_YN as " + WelsaNiaColumns.atoRegYn + ",")
            query.append("       ATO_REG_NTFC_NM as " + WelsaNiaColumns.atoRegNtfcNm + ",")
            query.append("       REQUEST_CODE as " + WelsaNiaColumns.requestCode + ",")
            query.append("       LT_DT as " + WelsaNiaColumns.ltDt)
            query.append("  from ")
            query.append(tableName)
            query.append(" order by SNO DESC")

            // Because of type erasure, this cast checks only the outer list type. The String type
            // of the map values is not verified at this point.
            contents = db.query(query.toString(), null, null, null) as ArrayList<HashMap<String, String>>
        }catch (e: Exception){
            Log.v(tag + " Exception", tag + " Exception")
        }finally {
            db?.close()
        }

        return contents
    }

    /**
     * Stamps one row, found by SNO, with a new request code and the current local time in LT_DT.
     * It returns true when update finishes without an exception and false when one is thrown; it
     * never returns null.
     */
    fun updateRequestCode(sno: String, requestCode: String): Boolean?{
        // The pattern yields text such as 2-digit hours on a 24-hour clock. The default locale
        // decides the digits and the calendar used for the time written to LT_DT.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val date = Date()
        val logJson = JSONObject()

        var db: DatabaseWrapper? = null
        try{
            db = DatabaseWrapper(context, dbPath)

            val values = hashMapOf<String, String>()

            // The keys here are raw column names, not the camelCase keys, because they name the
            // columns being set.
            values.put("REQUEST_CODE", requestCode)
            values.put("LT_DT", now.format(date))

            // Unlike the readers, this call passes sno as a bound argument for the placeholder
            // instead of concatenating it into the SQL, so no numeric parsing happens here.
            db.update(
                tableName,
                "SNO=?",
                arrayOf(sno),
                values
            )
            // The value update returns is not read, so true means only that no exception was
            // thrown, whether or not a row with that SNO existed.
            return true
        }catch (e: Exception){
            Log.v(tag + " Exception", tag + " Exception")
            return false
        }finally {
            // The finally block runs after the return value is chosen but before the method exits,
            // so the wrapper is closed on both the true and the false path.
            db?.close()
        }
    }
}
