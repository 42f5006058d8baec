/*
 * Manages an in-ear monitoring feature, through a shared singleton, on devices whose manufacturer
 * or model is HUAWEI. initAudioKit builds a d_2 with audioKitCallback and calls a(). The
 * callback's result codes set the connection and karaoke flags, and on code 0 it fetches the c_2
 * feature object. The enable, volume and effect calls forward to that object only while it is
 * non-null. destroy releases both objects and clears the references.
 */
package com.zaltatro.common.player.kugouplayer;

import android.os.Build;

import com.huawei.b.b.a.c_2;
import com.huawei.b.b.a.d_2;
import com.huawei.b.b.a.e_2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;

/**
 * 华为耳返处理类
 *
 */
public class HwAudioHelper {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile HwAudioHelper instance = null;
    
    private d_2 mHwAudioKit = null;
    private c_2 mHwAudioKaraokeFeatureKit = null;
    private boolean mIsServiceConnected = false;
    private boolean mKaraokSuccess = false;
    
    public static HwAudioHelper getInstance() {
        if (instance == null) {
            synchronized (HwAudioHelper.class) {
                if (instance == null) {
                    instance = new HwAudioHelper();
                }
            }
        }
        return instance;
    }
    
    public void initAudioKit() {
        boolean isHuaweiPhone = isHuaweiPhone();
        if (isHuaweiPhone) {
            boolean isForceClose = ConfigManager.getInstance().getBoolean(KtvConfigKeys.huweiForceCloseEarback);
            if (!isForceClose) {  //非强制关闭，且为华为机型时，初始化
                // Flags are reset before each init so that results from an earlier session cannot
                // report support before the new callback arrives.
                mIsServiceConnected = false;
                mKaraokSuccess = false;
                mHwAudioKit = new d_2(KGCommonApplication.getContext(), audioKitCallback);
                mHwAudioKit.a();
            }
        }
    }
    
    /**
     * Code 0 marks the service connected and fetches the feature object if karaoke is reported;
     * codes 2, 4, 5 and 6 mark it disconnected; code 1000 marks karaoke success; any other code
     * leaves the flags unchanged.
     */
    private e_2 audioKitCallback = new e_2() {
        @Override
        public void onResult(int resultCode) {
            switch (resultCode) {
                case 0:
                    mIsServiceConnected = true;
                    if (isKaraokeFeature()) {
                        initKaraokeFeature();
                    }
                    break;
                case 2:
                    mIsServiceConnected = false;
                    break;
                case 4:
                case 5:
                case 6:
                    mIsServiceConnected = false;
                    break;
                case 1000:
                    mKaraokSuccess = true;
                    break;
            }
        }
    };
    
    private boolean isKaraokeFeature() {
        if (mHwAudioKit != null && mHwAudioKit.a(d_2.a_2.HWAUDIO_FEATURE_KARAOKE)) {
            return true;
        }
        return false;
    }
    
    /**
     * All three must hold: code 1000 seen, service still connected, and feature object fetched. A
     * later code 2 turns this false even though the object is kept.
     */
    public boolean isSupportHuweiEarback(){
        if(mKaraokSuccess && mIsServiceConnected && mHwAudioKaraokeFeatureKit != null){
            return true;
        }
        return false;
    }
    
    public void enableKaraokeFeature(boolean enable) {
        if (mHwAudioKaraokeFeatureKit != null) {
            mHwAudioKaraokeFeatureKit.a(enable);
        }
    }
    
    public void setVolumn(int volumn) {
        if (mHwAudioKaraokeFeatureKit != null) {
            // The volume is passed on unchecked, and the call does nothing until the code-0
            // callback has fetched the feature object.
            mHwAudioKaraokeFeatureKit.a(c_2.a_2.CMD_SET_VOCAL_VOLUME_BASE, volumn);
        }
    }
    
    public void setParameterAudioEffect(int audioEffect) {
        if (mHwAudioKaraokeFeatureKit != null) {
            mHwAudioKaraokeFeatureKit.a(c_2.a_2.CMD_SET_AUDIO_EFFECT_MODE_BASE, audioEffect);
        }
    }
    
    /**
     * Reached only from the code-0 branch of the callback, so mIsServiceConnected is already true
     * here.
     */
    private void initKaraokeFeature() {
        if (mIsServiceConnected && mHwAudioKit != null) {
            mHwAudioKaraokeFeatureKit = (c_2) mHwAudioKit.b(d_2.a_2.HWAUDIO_FEATURE_KARAOKE);
        }
    }

    public void destroy() {
        boolean isHuaweiPhone = isHuaweiPhone();
        if (isHuaweiPhone) {
            boolean isForceClose = ConfigManager.getInstance().getBoolean(KtvConfigKeys.huweiForceCloseEarback);
            if (!isForceClose) {  //非强制关闭，且为华为机型时，销毁
                // Each release is guarded by its flag, so after a disconnect code b() is skipped.
                // The references are still nulled, but the flags stay as they are until the next
                // initAudioKit.
                if (mHwAudioKit != null && mIsServiceConnected) {
                    mHwAudioKit.b();
                }
                if (mHwAudioKaraokeFeatureKit != null && mKaraokSuccess) {
                    mHwAudioKaraokeFeatureKit.a();
                }
                mHwAudioKit = null;
                mHwAudioKaraokeFeatureKit = null;
            }
        }
    }
    
    private boolean isHuaweiPhone() {
        String model = android.os.Build.MODEL;
        String manufacturer = android.os.Build.MANUFACTURER;
        
        // A case-insensitive match on either field is enough, so a MANUFACTURER of "huawei"
        // passes, and a null field simply counts as no match.
        if ((manufacturer != null && manufacturer.equalsIgnoreCase("HUAWEI")) || (model != null && model.equalsIgnoreCase("HUAWEI"))) {
            return true;
        }
        return false;
    }
    
}
