/*
 * Scans a QR code from the rear camera preview and finishes with the decoded text as a result
 * extra. The camera opens only when a preview surface exists and the camera permission is held, so
 * surfaceCreated, onResume and the permission result each call openCamera, which returns early
 * unless both hold. Frames are requested one at a time through a one-shot preview callback. Each
 * frame is decoded on a background HandlerThread, the outcome is posted back to the main thread,
 * and only a failed decode re-arms the callback. onPause releases the camera and onDestroy stops
 * the decode thread.
 */
package com.sellario.QRCodeLib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sellario.QRCodeLib.R;

/**
 * Function: 二维码扫描页面
 * 相机预览帧交给ZXing解码，识别成功后以extra "qr_code_scan_result" 返回文本
 */
public class QRCodeScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String SCAN_RESULT = "qr_code_scan_result";
    /**
     * Request code checked in onRequestPermissionsResult, so results of other permission requests
     * are ignored.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    private SurfaceHolder surfaceHolder;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; openCamera needs the holder's surface
     * before setPreviewDisplay can show anything.
     */
    private boolean hasSurface;
    /**
     * Non-null only between a successful openCamera and closeCamera; the main-thread decode result
     * checks it to decide whether to ask for another frame.
     */
    private Camera camera;
    /**
     * Preview size read once when the camera opens; every frame is interpreted with these
     * dimensions.
     */
    private int previewWidth;
    private int previewHeight;
    private HandlerThread decodeThread;
    /**
     * Runs decode on the HandlerThread, so ZXing work does not block the main thread.
     */
    private Handler decodeHandler;
    /**
     * Created in onCreate on the main thread, so results posted through it run where the camera
     * and the activity are touched.
     */
    private Handler mainHandler;
    /**
     * Shared across frames but used only on the single decode thread, and decode resets it after
     * every attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_activity_scan);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.qrcode_preview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        mainHandler = new Handler();
        decodeThread = new HandlerThread("qrcode-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        // Without permission the camera stays closed here; onRequestPermissionsResult opens it
        // later if the surface already exists.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause the surface can still exist, so surfaceCreated does not fire again and the
        // camera must be reopened here.
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Releasing the camera here also ends the frame loop until onResume reopens it.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Quitting the looper discards decode tasks still queued.
        decodeThread.quit();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // An empty grantResults means the request was interrupted, and it is handled like a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (hasSurface) {
                openCamera();
            }
        } else {
            Toast.makeText(this, R.string.qrcode_no_camera_permission, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void openCamera() {
        // Guards against opening twice, since surfaceCreated, onResume and the permission result
        // can all call this.
        if (camera != null || !hasCameraPermission()) {
            return;
        }
        try {
            camera = Camera.open();
            // Rotates only the on-screen preview; the bytes passed to onPreviewFrame keep the
            // sensor orientation, which is why decode uses the unrotated previewWidth and
            // previewHeight.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.startPreview();
            // One-shot means the camera delivers a single frame and then stops calling back until
            // the callback is set again.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
            Toast.makeText(this, R.string.qrcode_open_camera_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling marks the camera closed, both for openCamera and for a decode result still
            // in flight, which then does not re-arm the callback.
            camera = null;
        }
    }

    /**
     * 每次只取一帧，在解码线程识别；失败则再取下一帧
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // The size is copied on the main thread, so the decode task uses the dimensions that were
        // current for this frame even if the camera is reopened meanwhile.
        final int width = previewWidth;
        final int height = previewHeight;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // Null means no code was found or the data could not be used.
                final String text = decode(data, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            Intent result = new Intent();
                            result.putExtra(SCAN_RESULT, text);
                            setResult(RESULT_OK, result);
                            finish();
                        } else if (camera != null) {
                            camera.setOneShotPreviewCallback(QRCodeScanActivity.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * 预览帧为NV21，前width*height字节是亮度，ZXing只需亮度
     */
    private String decode(byte[] data, int width, int height) {
        try {
            // The crop starts at 0,0 and covers the whole frame, so only the first width*height
            // luminance bytes are read, without a horizontal flip.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            return reader.decode(bitmap).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            // Runs after success and failure alike, so each frame starts from a reset reader.
            reader.reset();
        }
    }
}
