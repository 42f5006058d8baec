package com.zaltatro.android.qrcodescan.decode;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.qrcodescan.scan.QRCodeScanDelegate;

import java.util.concurrent.CountDownLatch;

/** The thread that reads the preview frames: its looper runs a DecodeHandler. */
final class DecodeThread extends Thread {
    private final QRCodeScanDelegate delegate;
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(QRCodeScanDelegate delegate) {
        super("QRCodeDecode");
        this.delegate = delegate;
    }

    /** Waits until the thread's handler exists. */
    Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(delegate);
        handlerReady.countDown();
        delegate.setDecodeHandler(handler);
        Looper.loop();
    }
}
