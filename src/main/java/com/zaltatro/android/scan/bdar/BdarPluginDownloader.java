/*
 * Downloads the AR plugin one attempt at a time and reports the outcome through a single stored
 * callback. If the plugin is already installed, startDownload calls the callback's a() at once.
 * While a download is in flight it ignores further calls; otherwise it asks PluginManager to check
 * the plugin, and that listener moves on to the download itself. Whichever way an attempt ends
 * (complete, error, stop or check exception), mDownloading is cleared so a later call can retry;
 * completion calls a(), and the three failure paths call b().
 */
package com.zaltatro.android.scan.bdar;

import com.zaltatro.android.support.plugin.PluginManager;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import net.wequick.small.a.k;
import net.wequick.small.g_2;
import net.wequick.small.h;

public class BdarPluginDownloader {

    private volatile static BdarPluginDownloader sInstance;

    /**
     * Set before the check starts and cleared in every terminal callback; while it is true,
     * startDownload returns without calling back, so only the current mCallback hears the outcome.
     */
    private boolean mDownloading = false;

    private h.a_2 mCallback;

    public static BdarPluginDownloader getInstance() {
        if (sInstance == null) {
            synchronized (BdarPluginDownloader.class) {
                if (sInstance == null) {
                    sInstance = new BdarPluginDownloader();
                }
            }
        }

        return sInstance;
    }

    private BdarPluginDownloader() {
    }

    /**
     * Replaces any earlier callback; since only one is kept, a caller whose callback is
     * overwritten by a later setCallback is not notified.
     */
    public void setCallback(h.a_2 callback) {
        mCallback = callback;
    }

    public void startDownload() {
        if (BdarPluginLoader.isPluginInstalled()) {
            if (mCallback != null) {
                mCallback.a();
            }
            return;
        }

        if (mDownloading) {
            return;
        }

        mDownloading = true;
        PluginManager.getInstance().checkPlugin(g_2.ANDROIDBAIDUAR, createDownloadListener());
    }

    private k.c_2 createDownloadListener() {
        return new k.c_2() {
            @Override
            public void a(long spaceRequired) {
                // spaceRequired is divided twice by 1024 with integer truncation before it is
                // compared with available MB, e.g. 52428800 becomes 50 and anything under 1 MB
                // becomes 0; a shortfall is only logged in debug builds and the download still
                // proceeds.
                if (DisplayUtils.getAvailableStorageMb() < (spaceRequired / 1024 / 1024) && DebugLog.isDebug) {
                    DebugLog.debug("arlog2", "空间不足，请清理手机空间");
                }
                downloadPlugin();
            }

            @Override
            public void a(k.d_2 exception) {
                if (DebugLog.isDebug) {
                    if (exception != null) {
                        DebugLog.debug("arlog2", "onException --- errorMsg:" + exception.toString());
                    }

                    DebugLog.printStack("arlog2");
                }

                if (mCallback != null) {
                    mCallback.b();
                }

                mDownloading = false;
            }
        };
    }

    private void downloadPlugin() {
        if (DebugLog.isDebug) {
            DebugLog.debug("arlog2", "download plugin");
        }
        PluginManager.getInstance().download(g_2.ANDROIDBAIDUAR, new net.wequick.small.a.e_2.a_2() {
            @Override
            public void a(KGDownloadJob downloadJob) {
                // The start notice may carry a null job; both cases only log.
                if (downloadJob == null) {
                    if (DebugLog.isDebug) {
                        DebugLog.debug("arlog2", "onStart:null");
                    }
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.debug("arlog2", "onStart" + downloadJob.toString());
                    }
                }
            }

            @Override
            public void a(long downSize, long totalSize) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("arlog2", "downloadSize:" + downSize + " fileSize:" + totalSize);
                }
            }

            @Override
            public void a() {
                if (DebugLog.isDebug) {
                    DebugLog.debug("arlog2", "onComplete");
                }

                if (mCallback != null) {
                    mCallback.a();
                }

                mDownloading = false;
            }

            @Override
            public void a(String errorMsg, int positionWhenError) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("arlog2", "error:" + errorMsg + " position:" + positionWhenError);
                }

                if (mCallback != null) {
                    mCallback.b();
                }

                mDownloading = false;
            }

            @Override
            public void b() {
                if (DebugLog.isDebug) {
                    DebugLog.debug("arlog2", "onStop");
                }

                if (mCallback != null) {
                    mCallback.b();
                }

                mDownloading = false;
            }
        });
    }


}
