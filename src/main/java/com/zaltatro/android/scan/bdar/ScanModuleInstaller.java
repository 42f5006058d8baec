/*
 * Runs the AR module install for BdarPluginLoader, passing the listener straight to f_2's install
 * call. installAsync posts the work to BackgroundExecutor, and installScanModule holds
 * mInstallLock around the call so that concurrent requests run one after the other.
 */
package com.zaltatro.android.scan.bdar;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;

import net.wequick.small.a.f_2;
import net.wequick.small.g_2;
import net.wequick.small.h;

public class ScanModuleInstaller {

    private volatile static ScanModuleInstaller sInstance;

    private volatile boolean mInstalled = false;

    private final byte[] mInitLock = new byte[0];

    private final byte[] mInstallLock = new byte[0];

    private ScanModuleInstaller() {
    }

    public static ScanModuleInstaller getInstance() {
        if (sInstance == null) {
            synchronized (ScanModuleInstaller.class) {
                if (sInstance == null) {
                    sInstance = new ScanModuleInstaller();
                }
            }
        }

        return sInstance;
    }

    public void installAsync(final h.a_2 listener) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                installScanModule(listener);
            }
        });
    }

    public void installScanModule(h.a_2 listener) {
        // The lock belongs to the single instance behind the private constructor, so every install
        // made through getInstance is serialised; the log line runs after the lock is released.
        synchronized (mInstallLock) {
            f_2.a(KGCommonApplication.getContext()).a(g_2.ANDROIDBAIDUAR, listener);
        }

        DebugLog.info("BDARScanManager", "installScanModule --- end:");
    }
}
