/*
 * Sets up the Weibo SDK at most once per process. On a supported device it loads the native core
 * library, then installs WbSdk with the application context and an AuthInfo. The installed flag is
 * set only after both steps succeed, so a failed or unsupported attempt is tried again on the next
 * call.
 */
package com.zaltatro.common.weibo;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.libloader.NativeLibLoader;
import com.zaltatro.common.libloader.NativeLibName;
import com.zaltatro.common.utils.device.DeviceCapability;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * 新浪微博安装类
 */
public class WeiboSdkInstaller {
    private static volatile boolean installed = false;

    public static void install() {
        // Double-checked locking: the volatile read skips the lock once the SDK is installed, and
        // the second check inside the lock keeps two threads that both passed the first check from
        // installing twice.
        if (!installed) {
            synchronized (WeiboSdkInstaller.class) {
                if (!installed) {
                    try {
                        if (DeviceCapability.isSupported()) {
                            Context context = KGCommonApplication.getContext();
                            NativeLibLoader.load(context, NativeLibName.LIB_WEIBOSDKCORE);

                            WbSdk.install(context, new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://www.music.example/", "all"));
                            installed = true;
                        }
                    } catch (UnsatisfiedLinkError e) {
                        // A failed native load throws an Error, not an Exception, so it needs its
                        // own catch; installed stays false either way.
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
