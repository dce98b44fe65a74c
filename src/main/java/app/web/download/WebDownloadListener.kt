/*
 * Turns a WebView download into a DownloadManager job. It derives a file name from the
 * Content-Disposition header or the URL and cuts it down to a bare name. It then enqueues a
 * request carrying the page's cookies and user agent, saved to the public Downloads folder. The
 * manager is also stored on the activity, and a short toast follows.
 */
package app.web.download

import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.widget.Toast
import kr.or.quaderel.mobile.web.BaseWebviewActivity

class WebDownloadListener(val activity: BaseWebviewActivity) : DownloadListener {
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        var filenames: String
        if (contentDisposition != null && contentDisposition.length > 0) {
            // Take the file name from the Content-Disposition header, dropping a trailing ';' and quotes
            filenames = contentDisposition
            val index = filenames.indexOf("filename=")
            if (index > -1) {
                // Adding 9 skips the nine characters of "filename=", so `attachment;
                // filename="a.pdf"` gives `"a.pdf"`, which the checks below turn into a.pdf.
                filenames = filenames.substring(index + 9).trim { it <= ' ' }
            } else {
                filenames = URLUtil.guessFileName(url, contentDisposition, mimetype)
            }
            if (filenames.endsWith(";")) {
                filenames = filenames.substring(0, filenames.length - 1)
            }
            if (filenames.startsWith("\"") && filenames.endsWith("\"")) {
                filenames = filenames.substring(1, filenames.length - 1)
            }
        } else {
            filenames = URLUtil.guessFileName(url, contentDisposition, mimetype)
        }
        // Only the part after the last path separator is kept, so "dir/../x.txt" becomes "x.txt"
        // before it is used as the destination name.
        filenames = baseName(filenames)
        // A name that is empty, "." or ".." cannot name a file, so one is guessed again from the
        // URL and MIME type without the header.
        if (filenames.isEmpty() || filenames == "." || filenames == "..") {
            filenames = baseName(URLUtil.guessFileName(url, null, mimetype))
        }
        val request = android.app.DownloadManager.Request(Uri.parse(url))
        // DownloadManager makes its own request, so the WebView's cookies for this URL are copied
        // onto it.
        request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
            .addRequestHeader("User-Agent", userAgent)
            .setDescription("다운로드 중 입니다.")
            .setTitle(filenames)
            .allowScanningByMediaScanner()
        request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filenames)

        val downloadManager = activity.getSystemService(android.content.Context.DOWNLOAD_SERVICE) as android.app.DownloadManager
        activity.downloadManager = downloadManager
        downloadManager.enqueue(request)

        Toast.makeText(activity, "다운로드가 시작되었습니다.", Toast.LENGTH_SHORT).show()
    }

    private fun baseName(name: String): String {
        // If neither separator occurs, both indexes are -1, so substring(0) keeps the whole name.
        val separator = maxOf(name.lastIndexOf('/'), name.lastIndexOf('\\'))
        return name.substring(separator + 1).trim { it <= ' ' }
    }
}
