package com.zaltatro.common.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;

/**
 * The one camera of the scanner: opens it on a preview surface, runs its preview, hands single
 * preview frames and auto-focus results to the handlers that ask for them.
 */
public final class HandlerCenter {
    private static final String TAG = "HandlerCenter";
    /** A finished focus is reported this much later, so that the next focus does not follow at once. */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private static final HandlerCenter INSTANCE = new HandlerCenter();

    private Camera camera;
    private Point previewSize;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;
    private Handler focusHandler;
    private int focusMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            Handler handler;
            int what;
            Point size;
            synchronized (HandlerCenter.this) {
                handler = previewHandler;
                what = previewMessage;
                size = previewSize;
                previewHandler = null;
            }
            // The frame goes with its width and height, the way the preview delivers it.
            if (handler != null && size != null) {
                handler.obtainMessage(what, size.x, size.y, data).sendToTarget();
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera cam) {
            Handler handler;
            int what;
            synchronized (HandlerCenter.this) {
                handler = focusHandler;
                what = focusMessage;
                focusHandler = null;
            }
            if (handler != null) {
                handler.sendMessageDelayed(handler.obtainMessage(what, success), AUTO_FOCUS_INTERVAL_MS);
            }
        }
    };

    private HandlerCenter() {
    }

    public static HandlerCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the back camera, once, on the given surface, turned for a portrait screen.
     *
     * @throws IOException when there is no camera or the surface can't take its preview
     */
    public synchronized void openCamera(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException("camera unavailable", e);
            }
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
        camera.setDisplayOrientation(90);
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewSize = new Point(size.width, size.height);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /** The size of the preview frames (landscape, as the camera gives them); null while closed. */
    public synchronized Point getPreviewSize() {
        return previewSize;
    }

    public synchronized void closeCamera() {
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /** Stops the preview; frames and focus results asked for before are not delivered any more. */
    public synchronized void stopPreview() {
        previewHandler = null;
        focusHandler = null;
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to handler as message what (arg1 width, arg2 height, obj the bytes). */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** Focuses once; handler then gets message what, with obj whether focusing succeeded. */
    public synchronized void requestAutoFocus(Handler handler, int what) {
        if (camera != null && previewing) {
            focusHandler = handler;
            focusMessage = what;
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // A camera without auto focus: the frames are read as they come.
                focusHandler = null;
                if (DebugLog.isDebug) DebugLog.printException(e);
            }
        }
    }
}
