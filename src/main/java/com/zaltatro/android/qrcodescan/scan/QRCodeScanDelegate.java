package com.zaltatro.android.qrcodescan.scan;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.qrcodescan.decode.ScanHandler;
import com.zaltatro.android.scan.bdar.IScanDelegate;
import com.zaltatro.common.R;
import com.zaltatro.common.camera.HandlerCenter;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;

/**
 * The QR-code mode of the scan page: shows the camera preview under the page's views, reads each
 * frame's centre square on a decode thread, and hands what it read to QRCodeDecodeDelegate.
 */
public class QRCodeScanDelegate implements IScanDelegate, SurfaceHolder.Callback {
    private static final String TAG = "QRCodeScanDelegate";
    /** The request code of the picture that the scan page lets the user pick from the gallery. */
    private static final int REQUEST_PICK_IMAGE = 116;
    /** The scanned square is this share of the shorter side of the frame. */
    private static final float CROP_RATIO = 0.625f;

    private final DelegateFragment fragment;
    private final QRCodeDecodeDelegate decodeDelegate;
    private SurfaceView surfaceView;
    private boolean hasSurface;
    private boolean cameraWanted;
    private boolean paused;
    private ScanHandler scanHandler;
    private volatile Handler decodeHandler;

    // The scanned square, in the frame turned upright (portrait)
    private volatile int cropX;
    private volatile int cropY;
    private volatile int cropWidth;
    private volatile int cropHeight;

    public QRCodeScanDelegate(DelegateFragment fragment) {
        this.fragment = fragment;
        this.decodeDelegate = new QRCodeDecodeDelegate(fragment);
    }

    @Override
    public boolean isSucceed() {
        return true;
    }

    @Override
    public void startView() {
        if (surfaceView == null) {
            View root = fragment.getView();
            if (!(root instanceof ViewGroup)) {
                return;
            }
            surfaceView = new SurfaceView(fragment.getContext());
            surfaceView.getHolder().addCallback(this);
            ((ViewGroup) root).addView(surfaceView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        surfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopView() {
        if (surfaceView != null) {
            surfaceView.setVisibility(View.GONE);
        }
    }

    @Override
    public void start() {
        cameraWanted = true;
        resumeCamera();
    }

    @Override
    public void stop() {
        cameraWanted = false;
        pauseCamera();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_IMAGE) {
            decodeDelegate.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        paused = false;
        resumeCamera();
    }

    @Override
    public void onPause() {
        paused = true;
        pauseCamera();
    }

    @Override
    public void onFragmentPause() {
        onPause();
    }

    @Override
    public void onFragmentResume() {
        onResume();
    }

    @Override
    public void onFragmentResumeAfterPause() {
        onResume();
    }

    @Override
    public void onDestroy() {
        stop();
        decodeDelegate.release();
    }

    /** Opens the camera and starts reading once it is wanted, the page shows and the surface exists. */
    private void resumeCamera() {
        if (!cameraWanted || paused || !hasSurface || scanHandler != null) {
            return;
        }
        try {
            HandlerCenter.getInstance().openCamera(surfaceView.getHolder());
        } catch (IOException e) {
            if (DebugLog.isDebug) DebugLog.printException(e);
            fragment.showToast("没有相机权限或者相机被其他程序占用");
            return;
        }
        scanHandler = new ScanHandler(this);
        decodeDelegate.setMessageHandler(scanHandler);
    }

    private void pauseCamera() {
        if (scanHandler != null) {
            scanHandler.quit();
            scanHandler = null;
            decodeDelegate.setMessageHandler(null);
        }
        Handler decoder = decodeHandler;
        decodeHandler = null;
        if (decoder != null) {
            Message.obtain(decoder, R.id.kg_qrcode_scan_quit).sendToTarget();
        }
        HandlerCenter.getInstance().closeCamera();
    }

    /** The handler of the thread that reads the frames, so that it can be ended with the camera. */
    public void setDecodeHandler(Handler handler) {
        this.decodeHandler = handler;
    }

    /** The handler on the main thread that takes what the frames gave. */
    public Handler getHandler() {
        return scanHandler;
    }

    /** A frame is about to be read: the scanned square follows the size of the camera's frames. */
    public void onPreview() {
        Point size = HandlerCenter.getInstance().getPreviewSize();
        if (size == null) {
            return;
        }
        // The frame is turned upright before reading, so its width is the camera's height.
        int width = size.y;
        int height = size.x;
        int side = (int) (Math.min(width, height) * CROP_RATIO);
        cropX = (width - side) / 2;
        cropY = (height - side) / 2;
        cropWidth = side;
        cropHeight = side;
    }

    public int getX() {
        return cropX;
    }

    public int getY() {
        return cropY;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void showProgressDialog() {
        fragment.showProgressDialog();
    }

    public void handleDecode(String result) {
        if (DebugLog.isDebug) DebugLog.debug(TAG, "decoded: " + result);
        decodeDelegate.handleDecodeResult(result);
    }

    public Bundle getArguments() {
        return fragment.getArguments();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        resumeCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        pauseCamera();
    }
}
