/*
 * Handles results returned from launched child screens, and the kind fixed at construction picks
 * the branch. Kind 0 answers the web page's pending single-file chooser callback. Kind 1 reads one
 * picked image, and kind 2 reads a list of image paths. Any other kind turns a signing result code
 * into a message for the page. The image branches decode each picture, rotate it by its EXIF angle
 * and encode it to Base64, then schedule an upload task 100 ms later on a Timer, but only while
 * the activity holds a non-empty pendingCallback. State is shared through the owning
 * BaseWebviewActivity: singleFileCallback, pendingCallback and the webViews stack whose top view
 * receives script calls.
 */
package app.web.download;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.hira.ImageUtils;
import kr.or.quaderel.mobile.web.BaseWebviewActivity;
import ref.ValueHolder;
import util.DerParser;

/** 자식창에서 돌아온 결과 처리 */
public final class ActivityResultHandler2 implements androidx.activity.result.b_2 {
    /**
     * Selects the branch in a(); it is set once by the caller, so one instance serves one kind of
     * launch.
     */
    public final int kind;
    public final BaseWebviewActivity activity;

    public ActivityResultHandler2(BaseWebviewActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Receives the launcher's result; every branch casts obj to the result holder, so any other
     * type throws ClassCastException.
     */
    @Override
    public final void a(Object obj) {
        switch (kind) {
            case 0: {
                BaseWebviewActivity activity = this.activity;
                androidx.activity.result.a_2 result = (androidx.activity.result.a_2) obj;
                // 단일 이미지 선택 결과
                Intent intent = result.b;
                int resultCode = result.a;
                // -1 is Activity.RESULT_OK. On any other code the pending chooser callback is
                // answered with null and cleared.
                if (resultCode == -1) {

                    // With no waiting callback there is nothing to answer, so a successful result
                    // is dropped.
                    if (activity.singleFileCallback == null) {
                        return;
                    }
                    // A successful result without an intent still answers the callback, with a
                    // null Uri.
                    Uri selectedUri = intent != null && resultCode == -1 ? intent.getData() : null;
                    ValueCallback<Uri> valueCallback = activity.singleFileCallback;
                    valueCallback.onReceiveValue(selectedUri);
                    // Clearing after the answer keeps a later result from firing the same callback
                    // again.
                    activity.singleFileCallback = null;
                } else if (activity.singleFileCallback != null) {
                    activity.singleFileCallback.onReceiveValue(null);
                    activity.singleFileCallback = null;
                }
                break;
            }
            case 1: {
                BaseWebviewActivity activity = this.activity;
                androidx.activity.result.a_2 activityResult = (androidx.activity.result.a_2) obj;
                // 갤러리 이미지 선택 결과

                Intent intent = activityResult.b;
                // No intent means nothing was returned; the branch ends without any callback.
                if (intent != null) {

                    Uri imageUri = intent.getData();
                    ValueHolder<String> imgString = new ValueHolder<>();
                    // Stays empty if reading fails, because the upload is only scheduled after
                    // encoding succeeds.
                    imgString.value = "";

                    if (imageUri != null) {
                        try {

                            // The holders let the scheduled ImageUploadTask read the file and the
                            // Base64 string filled in here.
                            ValueHolder<File> file = new ValueHolder<>();
                            Context context = activity.getApplicationContext();

                            // Asks the content provider for the MediaStore _data column, which
                            // holds the file system path behind the Uri.
                            String[] filePathColumn = {"_data"};

                            Cursor imageCursor = context.getContentResolver().query(imageUri, filePathColumn, null, null, null);

                            String realPath;
                            try {
                                int columnIndex = imageCursor.getColumnIndexOrThrow("_data");
                                imageCursor.moveToFirst();
                                realPath = imageCursor.getString(columnIndex);
                            } catch (Throwable e) {
                                // Closes the cursor on any failure before rethrowing, so the outer
                                // catch logs it and the rest of the branch is skipped.
                                if (imageCursor != null) {
                                    imageCursor.close();
                                }
                                throw e;
                            }
                            imageCursor.close();

                            String msg = DerParser.concat("realPath: ", realPath);

                            file.value = new File(realPath);

                            // The bitmap is decoded with 32-bit ARGB pixels from the file at the
                            // resolved path, not through the Uri.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            FileInputStream inStream = new FileInputStream(file.value);
                            Bitmap bitmap;
                            try {
                                bitmap = BitmapFactory.decodeStream(inStream, null, options);
                            } finally {
                                // The stream is closed even when decoding throws.
                                inStream.close();
                            }

                            String imgPath = file.value.getPath();
                            // The file's EXIF rotation angle is applied before encoding, so the
                            // Base64 sent to the page holds the turned image.
                            int angle = ImageUtils.getExifRotation(DerParser.toFilePath(imgPath));

                            bitmap = ImageUtils.rotateBitmap(bitmap, angle);
                            imgString.value = ImageUtils.bitmapToBase64(bitmap);

                            String pendingCallback = activity.pendingCallback;
                            // The upload is scheduled only when the page left a callback name;
                            // UiActionRunnable kind 1 clears that name after calling it.
                            if (pendingCallback != null && pendingCallback.length() != 0) {

                                // 업로드 대기를 위해 0.1초 후에 수행할 작업을 예약
                                TimerTask uploadTask = new ImageUploadTask(activity, imgString, file);
                                // This Timer fires once after 100 ms, and the wrapper cancels it
                                // after the run so that its thread ends.
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            uploadTask.run();
                                        } finally {
                                            timer.cancel();
                                        }
                                    }
                                }, 100L);

                            }

                        } catch (Exception e) {
                            // Any failure in the query, decoding or encoding is only logged, and
                            // the page receives no callback.
                            Log.e("SHOW_GALLERY_REQ_CODE", String.valueOf(e.getMessage()));
                        }
                    }
                }
                break;
            }
            case 2: {
                BaseWebviewActivity activity = this.activity;
                androidx.activity.result.a_2 activityResult = (androidx.activity.result.a_2) obj;
                // 진료영수증 업로드 이미지 선택 결과
                Intent intent = activityResult.b;
                if (intent != null) {

                    try {

                        // The extra must be a serializable ArrayList of path strings; a missing
                        // extra makes size() throw, and the catch below logs that.
                        @SuppressWarnings("unchecked") ArrayList<String> checkList = (ArrayList<String>) intent.getSerializableExtra("selected_img");

                        // listSize is the last index. For three paths it is 2, so positions 0, 1
                        // and 2 are processed; an empty list gives -1 and skips the loop.
                        int listSize = checkList.size() - 1;
                        if (0 <= listSize) {
                            int i = 0;
                            while (true) {
                                int position = i;
                                i++;

                                String imgPath = checkList.get(position);

                                String realPath = DerParser.toFilePath(imgPath);

                                String msg = DerParser.concat("realPath: ", realPath);

                                File file = new File(realPath);
                                // Unlike branch 1, each image is decoded straight from its path
                                // with default options, then rotated by its EXIF angle and
                                // Base64-encoded.
                                Bitmap bitmap = BitmapFactory.decodeFile(realPath);
                                int angle = ImageUtils.getExifRotation(DerParser.toFilePath(realPath));
                                bitmap = ImageUtils.rotateBitmap(bitmap, angle);
                                String imgData = ImageUtils.bitmapToBase64(bitmap);

                                msg = position + "=========> " + imgData;

                                String pendingCallback = activity.pendingCallback;
                                // The check runs per image, so each image gets its own 100 ms
                                // Timer and FileUploadTask while pendingCallback stays non-empty.
                                if (pendingCallback != null && pendingCallback.length() != 0) {

                                    // 업로드 대기를 위해 0.1초 후에 수행할 작업을 예약

                                    TimerTask uploadTask = new FileUploadTask(activity, imgData, file);
                                    new Timer().schedule(uploadTask, 100L);

                                }
                                // The exit test sits at the end of the loop, so position 0 is
                                // always processed once the list is non-empty.
                                if (position >= listSize) break;
                            }
                        }

                    } catch (Exception e) {
                        // An exception stops the remaining images, while the ones already
                        // scheduled still run.
                        Log.e("SHOW_RECEIPT_UPLOAD_REQ_CODE", String.valueOf(e.getMessage()));
                    }
                }
                break;
            }
            default: {
                BaseWebviewActivity activity = this.activity;
                androidx.activity.result.a_2 activityResult = (androidx.activity.result.a_2) obj;
                /*
                 * 공동인증 결과.
                 *    0: 서명 데이터가 있으면 전달, 없으면 100(인증서 선택 취소)
                 *    1: 전자서명 데이터입력이 잘못되었습니다.
                 *    2: 인증서 파일을 찾지 못하였습니다.
                 *    3: 인증서 유효성 검증에 실패하였습니다.
                 *    4: 전자서명 생성에 실패하였습니다.
                 *    5: 인증서 패스워드가 맞지 않습니다.
                 *    그 외: 알 수 없는 에러입니다.
                 */

                Intent intent1 = activityResult.b;

                String resultWin;
                // Stays empty unless signing succeeded, so error calls pass '' as the third script
                // argument.
                String encSymm = "";

                // The result code carries the signing outcome and may be replaced by 100 below.
                int resultCa = activityResult.a;

                switch (resultCa) {
                    // Code 0 counts as success only when both encrypted extras are present;
                    // otherwise it is reported as 100 with the cancelled-selection message.
                    case 0:
                        if (intent1 != null && intent1.getStringExtra("encSymm") != null
                                && intent1.getStringExtra("encSignedData") != null) {
                            resultWin = intent1.getStringExtra("encSignedData");
                            encSymm = intent1.getStringExtra("encSymm");
                        } else {
                            resultCa = 100;
                            resultWin = "인증서 선택을 취소했습니다.";
                        }
                        break;
                    case 1:
                        resultWin = "전자서명 데이터입력이 잘못되었습니다.";
                        break;
                    case 2:
                        resultWin = "인증서 파일을 찾지 못하였습니다.";
                        break;
                    case 3:
                        resultWin = "인증서 유효성 검증에 실패하였습니다.";
                        break;
                    case 4:
                        resultWin = "전자서명 생성에 실패하였습니다.";
                        break;
                    case 5:
                        resultWin = "인증서 패스워드가 맞지 않습니다.";
                        break;
                    default:
                        resultWin = "알 수 없는 에러입니다.";
                        break;
                }

                // 자바스크립트 문자열 리터럴 안에 들어가므로 따옴표와 역슬래시를 이스케이프
                resultWin = resultWin.replace("\\", "\\\\").replace("'", "\\'");
                // As above, backslashes are doubled before quotes are escaped, so the backslash
                // added for a quote is not doubled again: a'b becomes a\'b.
                encSymm = encSymm.replace("\\", "\\\\").replace("'", "\\'");

                // The script goes to the top of the webViews stack; lastElement throws on an empty
                // Vector, so at least one view must exist.
                WebView mWebView = activity.webViews.lastElement();

                if (mWebView != null) {
                    // For example, result code 2 makes the page run eldelorVidCert(2, '인증서 파일을 찾지
                    // 못하였습니다.', '').
                    mWebView.loadUrl("javascript:eldelorVidCert(" + resultCa + ", '" + resultWin + "', '" + encSymm + "');");
                }
                break;
            }
        }
    }

}
