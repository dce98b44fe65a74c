/*
 * Runs a full-screen, title-less camera preview for barcode scanning and passes each decoded
 * result to a result handler. onCreate installs a bare SurfaceView and registers the activity as
 * its callback; when the surface is created the camera driver is opened and a
 * CaptureActivityHandler is stored in the static handler field, shared by every instance and
 * exposed by getHandler. onPause stops that handler, closes the camera and finishes the activity,
 * so a pause ends the scan. The result handler is only consulted when it is a SmartChannelHandler.
 */
package com.eldelor.wizsign.others.qrcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.eldelor.wizsign.others.qrcode.camera.CameraManager;
import com.eldelor.wizsign.others.qrcode.result.ResultHandler;
import com.eldelor.wizsign.others.qrcode.result.ResultHandlerFactory;

import java.io.IOException;
import java.util.Vector;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "CaptureActivity";
    public static final int ACTIVITY_REQUEST_CODE_CAPTURE = 1;
    private boolean hasSurface;
    
    private Source source;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private Result lastResult;

    /**
     * Static, so it outlives the instance that set it; onCreate and onPause reset it to null.
     */
    public static CaptureActivityHandler handler;
    
    public enum Source {
        NATIVE_APP_INTENT,
        PRODUCT_SEARCH_LINK,
        ZXING_LINK,
        NONE
    }

    /**
     * A valid barcode has been found; hands the result to its result handler.
     * @param rawResult The contents of the barcode.
     * @param barcode A bitmap of the camera data which was decoded.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        lastResult = rawResult;
        handleDecodeInternally(rawResult, ResultHandlerFactory.makeResultHandler(this, rawResult), barcode);
    }
    
    public void handleDecodeInternally(Result rawResult, ResultHandler resultHandler, Bitmap barcode) {
        launchSmartChannelIntentIfResultIsText(resultHandler);
    }
    
    public ViewfinderView getViewfinderView() {
         return null;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
    }

    @Override
    public void onCreate(Bundle icicle) {
        // requestWindowFeature has to run before any content is set, hence before setContentView
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // CameraManager is initialised here because initCamera calls CameraManager.get() once the
        // surface exists.
        CameraManager.init(getApplication());
        handler = null;
        lastResult = null;
        hasSurface = false;
        
        source = Source.NONE;

        // No layout resource is used; the SurfaceView is the whole content, and its holder
        // callbacks drive camera start-up.
        android.view.SurfaceView preview = new android.view.SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both are null whenever a handler is created after onResume, so the handler receives null
        // for formats and character set.
        decodeFormats = null;
        characterSet = null;
        
    }
    
    @Override
    public void onPause() {
        super.onPause();

        // The handler is stopped and cleared before the camera driver is closed; clearing it lets
        // the next initCamera build a fresh one.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }

        CameraManager.get().closeDriver();
        
        // Finishing here means the activity never resumes from a pause; scanning again needs a new
        // launch.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the scanner; focus and camera keys return true so they get no default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Consume focus and camera keys
            return true;
        } 
        return super.onKeyDown(keyCode, event);
    }
        
    /**
     * An IOException or RuntimeException while opening the camera is logged and closes the
     * activity; a handler is created only if none exists yet.
     */
    public void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
            if (handler == null) {
                handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
            }
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            finish();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            finish();
        }
    }
  
    
    public boolean launchSmartChannelIntentIfResultIsText(ResultHandler resultHandler) {
        // Only a SmartChannelHandler is asked whether it can launch; any other handler type gives
        // false.
        if( resultHandler instanceof SmartChannelHandler ) 
            return ((SmartChannelHandler)resultHandler).canLaunchSmartChannelActivity();
            
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // hasSurface stops a repeated surfaceCreated from opening the camera twice;
        // surfaceDestroyed clears it.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
