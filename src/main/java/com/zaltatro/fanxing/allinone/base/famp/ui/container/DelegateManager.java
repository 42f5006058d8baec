/*
 * Keeps one delegate of each kind per app id and tears them down together. Index, title-bar and
 * popup delegates are created the first time they are requested and shared by later callers.
 * remove() releases every delegate held for an app id on the main thread. The single instance is
 * built by a nested holder class.
 */
package com.zaltatro.fanxing.allinone.base.famp.ui.container;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class DelegateManager {
    /**
     * Bound to the main looper, so the removal work in remove() always runs on the main thread,
     * whatever thread calls it.
     */
    private Handler handler;
    private Map<String, IndexDelegate> indexDelegates;
    private Map<String, AbstractWebViewDelegate> baseDelegates;
    private Map<String, TitleBarDelegate> titleBarDelegates;
    private Map<String, AboutViewDelegate> popupDelegates;

    public static DelegateManager getInstance() {
        return Holder.INSTANCE;
    }

    private DelegateManager() {
        handler = new Handler(Looper.getMainLooper());
        indexDelegates = new HashMap<>();
        baseDelegates = new HashMap<>();
        titleBarDelegates = new HashMap<>();
        popupDelegates = new HashMap<>();
    }


    /**
     * Lazily creates and caches the delegate, so repeated calls with the same app id return the
     * same object until remove() runs for that id.
     */
    public IndexDelegate getIndexDelegate(String appId) {
        IndexDelegate delegate = indexDelegates.get(appId);
        if (delegate == null) {
            delegate = new IndexDelegate(appId);
            indexDelegates.put(appId, delegate);
        }
        return delegate;
    }


    public TitleBarDelegate getTitleBarDelegate(String appId) {
        TitleBarDelegate delegate = titleBarDelegates.get(appId);
        if (delegate == null) {
            delegate = new TitleBarDelegate(appId);
            titleBarDelegates.put(appId, delegate);
        }
        return delegate;
    }


    public AboutViewDelegate getPopupDelegate(String appId) {
        AboutViewDelegate delegate = popupDelegates.get(appId);
        if (delegate == null) {
            delegate = new AboutViewDelegate(appId);
            popupDelegates.put(appId, delegate);
        }
        return delegate;
    }

    /**
     * Removal is posted rather than done at once. A get call made before the posted task runs
     * still returns the old cached delegate, which the task then removes and releases. Each map is
     * checked independently, so an app id with only some delegates created is handled.
     */
    public void remove(final String appId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AbstractWebViewDelegate delegate = indexDelegates.remove(appId);
                if (delegate != null) {
                    delegate.release();
                }

                TitleBarDelegate titleDelegate = titleBarDelegates.remove(appId);
                if (titleDelegate != null) {
                    titleDelegate.release();
                }

                AboutViewDelegate popupDelegate = popupDelegates.remove(appId);
                if (popupDelegate != null) {
                    popupDelegate.release();
                }

                AbstractWebViewDelegate baseDelegate  = baseDelegates.remove(appId);
                if (baseDelegate != null) {
                    baseDelegate.release();
                }
            }
        });
    }

    /**
     * The JVM initializes this class once, on the first getInstance() call, so exactly one
     * DelegateManager is created and only when it is first needed.
     */
    private static class Holder {
        private static final DelegateManager INSTANCE = new DelegateManager();
    }
}
