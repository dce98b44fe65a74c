/*
 * Tests the QR capture screen through the camera shadow: frames are drawn as NV21 images carrying
 * a QR code, handed to the preview callback, and the test waits until the screen either sets a
 * result or asks for another frame. A parsed code finishes the activity with result code 1 and the
 * extras Operation and data. Text that does not parse restarts the preview, and a multi-part
 * import is joined in part order.
 */
package com.eldelor.wizsign.others.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.eldelor.wizsign.others.qrcode.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** W10 (part): the QR scanner screen decodes a camera frame holding a SMARTCHANNEL code and returns {Operation, data}. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * Colon-separated key:value pairs after the prefix; the return URL is percent-encoded, so it
     * carries no colons of its own to split pairs.
     */
    static final String QR = "SMARTCHANNEL:Operation:REGISTER:ReturnURL:https%3A%2F%2Fsvc.example.com%2Fwznet%2Fqr:SessionId:s-100";
    ActivityController<CaptureActivity> controller;
    CaptureActivity activity;
    ShadowCamera camera;
    int width, height;

    @Before
    public void startScanner() {
        controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        activity = controller.get();
        // The first child under the content root is taken as the preview surface.
        SurfaceView view = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // The fake holder does not announce the surface by itself; calling each callback's
        // surfaceCreated is what opens the camera and starts the preview asserted below.
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceCreated(holder);
        // Reads the open camera out of CameraManager's private field to reach its shadow.
        Camera cam = ReflectionHelpers.getField(CameraManager.get(), "camera");
        camera = shadowOf(cam);
        assertEquals(true, camera.isPreviewing());
        Camera.Size size = cam.getParameters().getPreviewSize();
        // Frames must match the preview size, since the decoder reads them as width by height
        // NV21.
        width = size.width;
        height = size.height;
    }

    @After
    public void stopScanner() {
        controller.pause();
    }

    @Test
    public void smartChannelQrGivesOperationAndData() throws Exception {
        feed(frame(null));                       // no code in view: the scan goes on
        assertNull(shadowOf(activity).getResultIntent());
        feed(frame(QR));
        ShadowActivity sa = shadowOf(activity);
        assertEquals(1, sa.getResultCode());
        assertEquals("REGISTER", sa.getResultIntent().getStringExtra("Operation"));
        assertEquals(QR, sa.getResultIntent().getStringExtra("data"));
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void brokenSmartChannelQrRestartsScan() throws Exception {
        feed(frame("SMARTCHANNEL:Operation"));   // key without value: not parsed, preview restarts
        assertNull(shadowOf(activity).getResultIntent());
        assertFalse(activity.isFinishing());
        feed(frame("SMARTCHANNEL:OP:OPERATION:SessionId:s-7"));
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("OPERATION", shadowOf(activity).getResultIntent().getStringExtra("Operation"));
    }

    @Test
    public void newCmrImportDropsPartsOfAnAbandonedOne() throws Exception {
        feed(frame("SMARTCHANNEL:OP:CMR:N:3:C:3:P:old"));   // a three-part import left unfinished
        // Part 1 of a two-part import drops the stored part of the three-part one, so the result
        // below joins only "new" and "two".
        feed(frame("SMARTCHANNEL:OP:CMR:N:2:C:1:P:new"));
        assertNull(shadowOf(activity).getResultIntent());
        feed(frame("SMARTCHANNEL:OP:CMR:N:2:C:2:P:two"));
        assertEquals("newtwo", shadowOf(activity).getResultIntent().getStringExtra("data"));
    }

    /** Hands one preview frame to the camera callback; waits until a result is set or the next frame is asked for. */
    void feed(byte[] frame) throws Exception {
        // The callback field is captured first: a new callback means the screen wants the next
        // frame, which counts as an answer to this one.
        Object before = ReflectionHelpers.getField(camera, "previewCallback");
        camera.invokePreviewCallback(frame);
        // Polls for up to 20 seconds, idling the main looper every 20 ms so posted results are
        // delivered.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(activity).getResultIntent() != null || ReflectionHelpers.getField(camera, "previewCallback") != before)
                return;
        }
        throw new AssertionError("no answer to the frame");
    }

    byte[] frame(String text) throws Exception {
        // The code takes three quarters of the shorter side, e.g. 360 pixels in a 640 by 480
        // preview.
        return frame(text, width, height, Math.min(width, height) * 3 / 4);
    }

    /** An NV21 frame whose Y plane shows text as a QR code of the given side in its middle (white when text is null). */
    public static byte[] frame(String text, int width, int height, int side) throws Exception {
        // NV21 is a width by height luma plane followed by half as many bytes of interleaved
        // chroma, hence 3/2.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        // Luma 255 is white and chroma 128 neutral, so the frame is plain white until modules are
        // drawn.
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            // Centres the matrix; each dark module sets luma 0 at row top+y, column left+x.
            int left = (width - m.getWidth()) / 2, top = (height - m.getHeight()) / 2;
            for (int y = 0; y < m.getHeight(); y++)
                for (int x = 0; x < m.getWidth(); x++)
                    if (m.get(x, y)) nv21[(top + y) * width + left + x] = 0;
        }
        return nv21;
    }
}
