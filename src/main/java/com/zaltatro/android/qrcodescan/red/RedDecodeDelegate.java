/*
 * Runs a throttled red-colour check on camera preview frames for a QR scan screen and reports a
 * hit through that screen's handler. The constructor reads the start delay and red ratio from the
 * screen's arguments. For each frame, tryDecodeRed checks the global switch and the delay, crops
 * the frame through RedRecognizeUtils, extracts ARGB pixels and asks RedColorClassifier for a
 * verdict. startTimeMs is the only state that changes after construction.
 */
package com.zaltatro.android.qrcodescan.red;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;

import com.zaltatro.android.qrcodescan.scan.QRCodeScanDelegate;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.feesmgr.log.FeesLog;

import java.lang.ref.WeakReference;

/**
 * 红包扫码委托类，解包YUV数据，检测是否有红色指定区域
 */

public class RedDecodeDelegate{
    
    /**
     * Held weakly so this object does not keep the scan delegate reachable; once it has been
     * collected, tryDecodeRed returns false.
     */
    private WeakReference<QRCodeScanDelegate> delegateRef;
    
    //开始扫码后延迟识别红包的时间，默认3秒
    private int recognizeDelay=3000;
    /**
     * Zero means not started. It is set by the first isWithinDelay call, so the delay counts from
     * the first frame checked after the switch is on, not from construction.
     */
    private long startTimeMs=0;
    // 红色像素占比阈值
    private float redRatio=RedRecognizeUtils.DEFAULT_RED_RATIO/1000f;
    
    public RedDecodeDelegate(QRCodeScanDelegate delegate) {
        delegateRef=new WeakReference<QRCodeScanDelegate>(delegate);
        
        Bundle bundle=null;
        if(delegate!=null&&(bundle=delegate.getArguments())!=null){
            recognizeDelay = bundle.getInt("red_recognize_delay", 3000);
            // The ratio arrives in thousandths, as written by RedRecognizeUtils.buildRedArgs, so
            // 100 becomes 0.1; a non-positive ratio falls back to the default and a negative delay
            // is clamped to 0.
            redRatio = bundle.getInt("red_recognize_ratio", RedRecognizeUtils.DEFAULT_RED_RATIO) / 1000f;
            if(recognizeDelay<=0){
                recognizeDelay=0;
            }
            if(redRatio<=0){
                redRatio=RedRecognizeUtils.DEFAULT_RED_RATIO/1000f;
            }
        }

        if (DebugLog.isDebug) {
            DebugLog.info("KGRedDecodeDelegate", "mRedRecognizeDelay:" + recognizeDelay + ",mRedRecognizeRatio:" + redRatio);
        }
    }
    
    private boolean isWithinDelay() {
        if (startTimeMs == 0) {
            startTimeMs = SystemClock.elapsedRealtime();
        }
        

        // The comparison is inclusive, so with a delay of 0 the first frame is still skipped
        // whenever both clock reads return the same millisecond.
        if(SystemClock.elapsedRealtime() - startTimeMs <= recognizeDelay){
            return true;
        }
        return false;
    }
    
    public boolean tryDecodeRed(byte[] yuvBuffer, int yuvWidth, int yuvHeght){
        if(!RedRecognizeUtils.isRedRecognizeEnabled()){
            if (DebugLog.isDebug) {
                DebugLog.info("KGRedDecodeDelegate", "isStartRed false");
            }
            return false;
        }
        
        if(isWithinDelay()){
            if (DebugLog.isDebug) {
                DebugLog.info("KGRedDecodeDelegate", "checkDelay false");
            }
            return false;
        }
        
        QRCodeScanDelegate qrcodeScanDelegate;
        if(delegateRef==null||(qrcodeScanDelegate=delegateRef.get())==null){
            return false;
        }
        
        int angle=0;
        Bitmap bitmap = RedRecognizeUtils.cropYuvToBitmap(yuvBuffer, yuvWidth, yuvHeght,qrcodeScanDelegate.getX(),qrcodeScanDelegate.getY(),qrcodeScanDelegate.getCropWidth(),qrcodeScanDelegate.getCropHeight(),angle);
        if(bitmap==null){
            return false;
        }
        
        if (DebugLog.isDebug) {
            FeesLog.start("KGRedDecodeDelegate");
        }
        int w = bitmap.getWidth();//x.length宽
        int h = bitmap.getHeight();//y.length 长
        int mPixels[] = new int[w * h];//像素数组
        bitmap.getPixels(mPixels, 0, w, 0, 0, w, h);
        
        // The handler is checked first, so the pixel scan is skipped when there is nowhere to post
        // the result.
        boolean validPos=qrcodeScanDelegate.getHandler() != null
                && RedColorClassifier.containsRedPixels(mPixels,0, 0,w, h,redRatio);

        if (validPos) {
            if (DebugLog.isDebug) {
                FeesLog.end("KGRedDecodeDelegate", "");
            }
            // A hit is sent with the same what id as a QR decode success, carrying
            // RESULT_RED_PACKET_VIP as obj.
            Message message = new Message();
            message.obj = RedRecognizeUtils.RESULT_RED_PACKET_VIP;
            message.what = R.id.kg_qrcode_scan_decode_succeeded;
            qrcodeScanDelegate.getHandler().sendMessage(message);
            if (DebugLog.isDebug) {
                DebugLog.info("KGRedDecodeDelegate", "kg_qrcode_scan_decode_succeeded validPos:" + validPos);
            }
            return true;
        }else {
            if (DebugLog.isDebug) {
                DebugLog.info("KGRedDecodeDelegate", "kg_qrcode_scan_decode_fail validPos:" + validPos);
            }
            return false;
        }
        
    }

}
