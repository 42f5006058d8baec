/*
 * Helpers for the red check: converting and cropping NV21 preview frames into bitmaps, reading the
 * remote switch and default ratio, packing launch arguments, and opening the configured web page.
 * cropYuvToBitmap is the frame path used by RedDecodeDelegate, and buildRedArgs writes the bundle
 * keys that RedDecodeDelegate reads back. isRedRecognizeEnabled and jumpToRed both depend on the
 * same configured page URL.
 */
package com.zaltatro.android.qrcodescan.red;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKeys;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;
import com.zaltatro.framework.musicfees.feesmgr.log.FeesLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

/**
 * 
 * 相关工具类
 */

public class RedRecognizeUtils {

    /**
     * Converts an NV21 frame by encoding the whole frame to JPEG at quality 100 and decoding that
     * back into an RGB_565 bitmap; a null result from decodeByteArray is passed on to the caller.
     */
    private static Bitmap yuvToBitmap(byte[] yuvBuffer, int yuvWidth, int yuvHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        // 得到Image对象
        YuvImage mYuvImage = new YuvImage(yuvBuffer, ImageFormat.NV21, yuvWidth, yuvHeight, null);
        if(DebugLog.isDebug){
            FeesLog.mark("RedRecognizeUtils","1");
        }
        // 得到bos
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Rect对象是安卓图形上下文的一个类
        mYuvImage.compressToJpeg(new Rect(0, 0, yuvWidth, yuvHeight), 100, bos);
        if(DebugLog.isDebug){
            FeesLog.mark("RedRecognizeUtils","2");
        }
        byte[] newData = bos.toByteArray();

        if(DebugLog.isDebug){
            FeesLog.mark("RedRecognizeUtils","3");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeByteArray(newData, 0, newData.length, options);
        if(DebugLog.isDebug){
            FeesLog.mark("RedRecognizeUtils","4");
        }
        return bitmap;
    }

    /**
     * The caller's y offset is used as the bitmap x offset and the crop height as the bitmap
     * width, e.g. mx 40, my 10, cropWidth 300 and cropHeight 200 cut an area 200 wide and 300
     * high, starting at column 10, row 40.
     */
    public static Bitmap cropYuvToBitmap(byte[] yuvBuffer, int yuvWidth, int yuvHeight,
            int mx, int my,
            int cropWidth, int cropHeight,int angle) {
        Bitmap mBitmap=null;
        try{
            if(DebugLog.isDebug){
                FeesLog.start("RedRecognizeUtils");
            }
            mBitmap = yuvToBitmap(yuvBuffer,yuvWidth,yuvHeight);
            if(DebugLog.isDebug){
                FeesLog.mark("RedRecognizeUtils","5");
            }
            
            mBitmap = Bitmap.createBitmap(mBitmap, my, mx, cropHeight, cropWidth);
            if(DebugLog.isDebug){
                FeesLog.mark("RedRecognizeUtils","7");
            }
          // Debug builds write every crop to external storage as a JPEG named by the current time
          // in milliseconds.
          if(DebugLog.isDebug){
              BitmapUtil.saveBitmap(mBitmap, StoragePaths.resolveExternalPath(StoragePaths.mixesDir+".scan")+File.separator+System.currentTimeMillis()+".jpg", Bitmap.CompressFormat.JPEG);    
          }
            
            if(DebugLog.isDebug){
                FeesLog.end("RedRecognizeUtils","");
            }
        }catch (Throwable e) {
            mBitmap = null;
            //oom==>BitmapFactory.decodeByteArray
            //内存不足，闪退==>Bitmap.createBitmap
        }
        
        
        return mBitmap;
    }
    public static final String RESULT_RED_PACKET_VIP="red_packet_vip";
    /**
     * Read from config once, when the class is initialised; the value is in thousandths, so the
     * fallback 100 means a red ratio of 0.1.
     */
    static final int DEFAULT_RED_RATIO = ConfigManager.getInstance().getInt(ConfigKeys.RED_RECOGNIZE_RATIO, 100);
    
	/**
	 * 
     * 
     * @return true 可给开关打开，委托类可调用 ;false 反之.
	 */
	public static boolean isRedRecognizeEnabled() {
	    // An empty page URL disables the feature whatever the switch says; jumpToRed reads the
	    // same value.
	    if(TextUtils.isEmpty(FeeConfigManager.getInstance().getValue(FeeConfigKeys.VIP_URL_RED_PACKAGE_H5))){
	        return false;
	    }
	    
        return ConfigManager.getInstance().getBoolean(ConfigKeys.RED_RECOGNIZE_SWITCH);
	}
    
    /**
     * Uses the same keys that RedDecodeDelegate reads, clamping a negative delay to 0 and
     * replacing a non-positive ratio with DEFAULT_RED_RATIO. A null JSON object yields an empty
     * bundle, so the reader's own defaults apply.
     */
    public static Bundle buildRedArgs(JSONObject jsonObject){
        Bundle bundle=new Bundle();
        
        if(jsonObject!=null){
            int redRecognizeDelay=jsonObject.optInt( "red_recognize_delay", 3000);
            redRecognizeDelay=redRecognizeDelay<=0?0:redRecognizeDelay;
            bundle.putInt("red_recognize_delay", redRecognizeDelay);
            int redRecognizeRatio=jsonObject.optInt("red_recognize_ratio", DEFAULT_RED_RATIO);
            redRecognizeRatio=redRecognizeRatio<=0?DEFAULT_RED_RATIO:redRecognizeRatio;
            bundle.putInt("red_recognize_ratio", redRecognizeRatio);      
        }
        
        return bundle;
    }
    
    public static void jumpToRed(DelegateFragment delegateFragment){
        String url=FeeConfigManager.getInstance().getValue(FeeConfigKeys.VIP_URL_RED_PACKAGE_H5);
        if(TextUtils.isEmpty(url)){
            if(DebugLog.isDebug){
                DebugLog.info("RedRecognizeJump", "jumpRed url is null");
            }
            return;            
        }
        
        // The borderless page is the default when the switch is absent; the jump statistic is
        // reported only when a URL exists.
        boolean noBorder=FeeConfigManager.getInstance().getBooleanValue(FeeConfigKeys.VIP_SWITCH_RED_PACKAGE_NO_BORDER, true);
        if(DebugLog.isDebug){
            DebugLog.info("RedRecognizeJump", "jumpRed url:"+url+",noBorder:"+noBorder);
        }
        if(noBorder){
            KugouWebUtils.startNoBorderWebActivity(delegateFragment.getContext(), url, true);                        
        }else{
            KugouWebUtils.startWebActivity(delegateFragment.getContext(), url, url);
        }
        
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.RED_PACKET_JUMP));
        
    }
}
