/*
 * Runs one step of the launch version check, picked by type. Type 0 reads version JSON from the
 * server with blocking network I/O, so it must run off the main thread, and it posts a follow-up
 * Runnable to the UI thread. Type 1 shows the optional update prompt and any other type shows the
 * error dialog; both build dialogs, which is why type 0 posts them to the UI thread.
 */
package app.intro.listener

import android.app.AlertDialog
import android.util.Log
import app.hira.DialogButtonListener
import app.hira.DialogNoOpListener
import app.hira.ServerPaths
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import kr.or.quaderel.mobile.activity.IntroActivity
import org.json.JSONObject

class UpdateCheckTask(
    @JvmField val activity: IntroActivity,
    @JvmField val type: Int
) : Runnable {
    override fun run() {
        when(type) {
            0 -> {
                var buffer: BufferedReader? = null
                try {
                    val url = URL(app.config.ServerSetting.url(ServerPaths.versionUrl))
                    val connection = url.openConnection()

                    var jsonString: String
                    val sb = StringBuffer()
                    buffer = BufferedReader(
                        InputStreamReader(connection.getInputStream())
                    )
                    // Lines are joined without separators, which JSON parsing does not need.
                    while (true) {
                        jsonString = buffer.readLine()?: break
                        sb.append(jsonString)
                    }
                    jsonString = sb.toString()

                    //Parsing
                    val json = JSONObject(jsonString)
                    Log.e("TEST", "json : $sb")
                    // 생성된 하나의 데이터 Object 를 가져옴.
                    val jsonObject = json.get("android") as JSONObject
                    val appVersion = jsonObject.get("version") as String

                    val forcedUpdate = jsonObject.get("forcedUpdateYn") as String
                    // 배포판 버전 정보 가져오기
                    val pi = activity.packageManager.getPackageInfo(activity.packageName, 1)
                    val localV = pi.versionName
                    // A newer server version with forcedUpdateYn Y goes to intro step 1, and a
                    // newer one without it goes to the update prompt. Anything else goes to step
                    // 2.
                    activity.runOnUiThread(
                        when {
                            isNewer(appVersion, localV ?: "") && (forcedUpdate == "Y") ->
                                IntroStepRunnable(activity, 1)
                            isNewer(appVersion, localV ?: "") ->
                                UpdateCheckTask(activity, 1)
                            else ->
                                IntroStepRunnable(activity, 2)
                        }
                    )
                } catch (e: Exception) {
                    // Network, parse and version-format failures all end in the error dialog.
                    Log.e("App", "yourDataTask", e)
                    activity.runOnUiThread(
                        UpdateCheckTask(activity, 2)
                    )
                } finally {
                    try {
                        buffer?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        1 -> {
            val negativeListener = IntroChoiceClickListener(activity, 1)
            val positiveListener = IntroPermissionClickListener(activity, 1)
            val builder = AlertDialog.Builder(
                activity,
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
            // The Korean title and message ask whether to update to the latest version. The dialog
            // cannot be cancelled, so the user must pick update or cancel, and the null neutral
            // label adds no third button.
            builder.setTitle("알림")
            builder.setMessage("최신버전으로 업데이트 하시겠습니까?")
            builder.setCancelable(false)
            builder.setPositiveButton("업데이트", positiveListener)
            builder.setNeutralButton(null, DialogButtonListener.neutralListener)
            builder.setNegativeButton("취소", negativeListener)
            builder.create().show()
        }
        else -> {
            val positiveListener = IntroChoiceClickListener(activity, 2)
            val builder2 = AlertDialog.Builder(
                activity,
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
            builder2.setTitle("알림")
            // The error dialog tells the user to try again later; the empty negative label leaves
            // only the confirm button shown.
            builder2.setMessage("예기치 않은 오류가 발생하였습니다.\n잠시후 이용해주세요.")
            builder2.setCancelable(false)
            builder2.setPositiveButton("확인", positiveListener)
            builder2.setNeutralButton(null, DialogButtonListener.neutralListener)
            builder2.setNegativeButton("", DialogNoOpListener.negativeListener)
            builder2.create().show()
        }
        }
    }

    /**
     * Compares dot-separated numbers part by part, treating missing parts as 0: 1.10 against 1.9
     * is newer since 10 > 9, and 2.0 against 2.0.0 is not. A non-numeric part, or an empty local
     * string from a null versionName, throws NumberFormatException, which run turns into the error
     * dialog.
     */
    private fun isNewer(server: String, local: String): Boolean {
        val s = server.split(".").map { it.toInt() }
        val l = local.split(".").map { it.toInt() }
        for (i in 0 until maxOf(s.size, l.size)) {
            val a = s.getOrElse(i) { 0 }
            val b = l.getOrElse(i) { 0 }
            if (a != b) return a > b
        }
        return false
    }
}
