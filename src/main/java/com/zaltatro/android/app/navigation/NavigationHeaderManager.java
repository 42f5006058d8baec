/*
 * Drives the first navigation entry on the mine page from download activity and page state.
 * Download state changes arrive through a weakly held DownloadStateListener. Each change, resume,
 * tab selection or guide dismissal re-queries download counts on the io scheduler and passes the
 * result to NavigationEntryController, but only while isEntryReady holds. The guide tip is shown
 * under the same condition. The setters register entries with the guide, and release must run to
 * unregister the listener and cancel a pending query.
 */
package com.zaltatro.android.app.navigation;

import android.os.RemoteException;
import android.view.View;

import com.zaltatro.android.app.NavigationFragment;
import com.zaltatro.android.download.guide.DownloadGuideTipController;
import com.zaltatro.android.download.tracker.DownloadCounter;
import com.zaltatro.common.filemanager.DownloadListenerHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.KGNavigationLocalEntry;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NavigationHeaderManager implements NavigationEntryController.NavigationEntryHost, DownloadGuideTipController.DismissListener {
    private KGNavigationLocalEntry firstEntry;
    private KGNavigationLocalEntry secondEntry;
    private KGNavigationLocalEntry thirdEntry;
    private KGNavigationLocalEntry fourthEntry;
    private KGNavigationLocalEntry fifthEntry;
    private KGNavigationLocalEntry sixthEntry;
    private KGNavigationLocalEntry seventhEntry;
    /**
     * tabSelected and pageResumed are the lifecycle half of isEntryReady.
     * onTabSelected/onTabDeselected and onResume/onPause set them.
     */
    private boolean tabSelected;
    private NavigationFragment fragment;
    private KtvScrollableLayout scrollLayout;
    private DownloadGuideTipController guideController;
    /**
     * Holds the download listener, kept so release can unregister the same instance.
     */
    private DownloadStateListener followInfoManager;
    private NavigationEntryController entryController;
    /**
     * Only the latest download status query is kept; starting a new one cancels the previous one.
     */
    private Subscription downloadSubscription;
    private boolean pageResumed;

    public NavigationHeaderManager(NavigationFragment fragment, View rootView, KtvScrollableLayout scrollLayout) {
        this.fragment = fragment;
        this.scrollLayout = scrollLayout;
        // One listener instance is registered for both download holder types.
        registerDownloadListeners();
        guideController = new DownloadGuideTipController(fragment.getContext(), rootView);
        guideController.setDismissListener(this);
    }

    /**
     * The first entry is the one getEntry exposes, so the entry controller is created here. If
     * this has not run, applyEntryStatus creates it lazily.
     */
    public void setFirstEntry(KGNavigationLocalEntry firstEntry) {
        this.firstEntry = firstEntry;
        guideController.addEntry(firstEntry);
        entryController = new NavigationEntryController(this, scrollLayout);
    }

    public void setSecondEntry(KGNavigationLocalEntry secondEntry) {
        this.secondEntry = secondEntry;
        guideController.addEntry(secondEntry);
    }

    public void setThirdEntry(KGNavigationLocalEntry thirdEntry) {
        this.thirdEntry = thirdEntry;
        guideController.addEntry(thirdEntry);
    }

    public void setFourthEntry(KGNavigationLocalEntry fourthEntry) {
        this.fourthEntry = fourthEntry;
        guideController.addEntry(fourthEntry);
    }

    public void setFifthEntry(KGNavigationLocalEntry fifthEntry) {
        this.fifthEntry = fifthEntry;
        guideController.addEntry(fifthEntry);
    }

    public void setSixthEntry(KGNavigationLocalEntry sixthEntry) {
        this.sixthEntry = sixthEntry;
        guideController.addEntry(sixthEntry);
    }

    private void registerDownloadListeners() {
        followInfoManager = new DownloadStateListener(this);
        DownloadManager2.register(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue(), followInfoManager, true);
        DownloadManager2.register(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue(), followInfoManager, true);
    }

    public void release() {
        if (followInfoManager != null) {
            DownloadManager2.unregister(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue(), followInfoManager);
            DownloadManager2.unregister(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue(), followInfoManager);
        }
        if (downloadSubscription != null && !downloadSubscription.isUnsubscribed()) {
            downloadSubscription.unsubscribe();
        }
    }

    /**
     * loadStatus 0 means no count was available, 1 that something is actively downloading, and 2
     * that a count exists with nothing active.
     */
    private DownloadEntryStatus buildEntryStatus(DownloadCounter.DownloadCount count) {
        DownloadEntryStatus status = new DownloadEntryStatus();
        status.loadStatus = 0;
        if (count != null) {
            if (count.hasActive) {
                status.loadStatus = 1; // 有正在下载的
            } else {
                status.loadStatus = 2; // 没有正在下载的
            }
        }
        return status;
    }

    /**
     * Type 0 wins if it is active, then type 1 if it is active; otherwise type 0 if it reported a
     * count, else type 1. Example: type 0 has nothing active (2) and type 1 has no count (0), so
     * the result is 2. If both are missing the result is 0.
     */
    public DownloadEntryStatus resolveEntryStatus() {
        DownloadEntryStatus musicStatus = buildEntryStatus(DownloadCounter.getInstance().getDownloadCount(0));
        if (musicStatus.loadStatus == 1) {
            return musicStatus;
        }
        DownloadEntryStatus videoStatus = buildEntryStatus(DownloadCounter.getInstance().getDownloadCount(1));
        if (videoStatus.loadStatus == 1) {
            return videoStatus;
        }
        if (musicStatus.loadStatus == 2) {
            return musicStatus;
        }
        return videoStatus;
    }

    /**
     * Skipped unless the entry is ready. The status is built off the main thread and applied on
     * it, and only when firstEntry is set. Errors are dropped, leaving the entry as it was.
     */
    private void refreshDownloadStatus() {
        if (!isEntryReady()) {
            return;
        }
        if (downloadSubscription != null && !downloadSubscription.isUnsubscribed()) {
            downloadSubscription.unsubscribe();
        }
        downloadSubscription = Observable.just("").subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(Object o) {
                return queryStatus((String) o);
            }

            public DownloadEntryStatus queryStatus(String str) {
                return resolveEntryStatus();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DownloadEntryStatus>() {
            @Override
            public void call(DownloadEntryStatus entryStatus) {
                onStatusLoaded(entryStatus);
            }

            public void onStatusLoaded(DownloadEntryStatus entryStatus) {
                if (DebugLog.enabled) {
                    DebugLog.info("NavigationHeaderManager", "handleDownloadEntryStatus loadStatus: " + entryStatus.loadStatus);
                }
                if (firstEntry != null) {
                    applyEntryStatus(entryStatus);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            public void onError(Throwable throwable) {
            }
        });
    }

    /**
     * Status 2 hides and 0 resets to STATE_INIT, which also hides. Status 1 becomes ready only if
     * isEntryReady still holds when the result lands; otherwise it changes nothing.
     */
    public void applyEntryStatus(DownloadEntryStatus entryStatus) {
        if (entryController == null) {
            entryController = new NavigationEntryController(this, scrollLayout);
        }
        if (entryStatus.loadStatus == 2) {
            entryController.setState(NavigationEntryController.STATE_HIDDEN);
        } else if (entryStatus.loadStatus == 1 && isEntryReady()) {
            entryController.setState(NavigationEntryController.STATE_READY);
        } else if (entryStatus.loadStatus == 0) {
            entryController.setState(NavigationEntryController.STATE_INIT);
        }
    }

    private void hideNavigationEntry() {
        if (entryController != null) {
            entryController.hideEntry();
        }
    }

    private void scheduleDownloadRefresh() {
        refreshDownloadStatus();
    }

    @Override
    public boolean isEntryReady() {
        // All three must hold: the fragment is on the mine tab, the page is resumed and the tab is
        // selected.
        return fragment.isOnMineTab() && pageResumed && tabSelected;
    }

    @Override
    public KGNavigationLocalEntry getEntry() {
        return firstEntry;
    }

    /**
     * tabType is not read; readiness alone decides. When leaving, an open guide is set to
     * intercept touches.
     */
    public void onTabChanged(int tabType) {
        if (isEntryReady()) {
            scheduleDownloadRefresh();
            refreshGuide();
        } else {
            hideNavigationEntry();
            if (DownloadGuideTipController.guideShown) {
                guideController.setInterceptTouch(true);
            }
        }
    }

    public void onResume() {
        pageResumed = true;
        if (isEntryReady()) {
            scheduleDownloadRefresh();
            refreshGuide();
        } else {
            hideNavigationEntry();
        }
    }

    /**
     * Clears readiness before hiding, so a query result that lands later cannot mark the entry
     * ready.
     */
    public void onPause() {
        pageResumed = false;
        hideNavigationEntry();
        if (DownloadGuideTipController.guideShown) {
            guideController.setInterceptTouch(true);
        }
    }

    public void onTabSelected() {
        tabSelected = true;
        if (isEntryReady()) {
            scheduleDownloadRefresh();
            refreshGuide();
        } else {
            hideNavigationEntry();
        }
    }

    public void onTabDeselected() {
        tabSelected = false;
        hideNavigationEntry();
    }

    /**
     * Refreshes the skin of every entry that has been set and skips unset ones.
     */
    public void updateSkin() {
        if (firstEntry != null) {
            firstEntry.updateSkin();
        }
        if (seventhEntry != null) {
            seventhEntry.updateSkin();
        }
        if (secondEntry != null) {
            secondEntry.updateSkin();
        }
        if (fifthEntry != null) {
            fifthEntry.updateSkin();
        }
        if (thirdEntry != null) {
            thirdEntry.updateSkin();
        }
        if (fourthEntry != null) {
            fourthEntry.updateSkin();
        }
        if (sixthEntry != null) {
            sixthEntry.updateSkin();
        }
    }

    /**
     * loadStatus uses the 0, 1 and 2 meanings from buildEntryStatus.
     */
    public static class DownloadEntryStatus {
        public int loadStatus;
    }

    /**
     * Holds the manager weakly, so registration with DownloadManager2 does not keep it alive. Once
     * the manager is collected, callbacks do nothing.
     */
    public static class DownloadStateListener extends DownloadListenerHolder.DownloadListener2 {
        private WeakReference<NavigationHeaderManager> controllerRef;

        DownloadStateListener(NavigationHeaderManager controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        /**
         * Any state change, whatever its id or state value, triggers a full status refresh;
         * progress updates are ignored.
         */
        @Override
        public void onStateChanged(long l, KGDownloadingInfo kgDownloadingInfo, int i) throws RemoteException {
            NavigationHeaderManager controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            controller.refreshDownloadStatus();
        }

        @Override
        public void onProgressChanged(long l, KGDownloadingInfo kgDownloadingInfo) throws RemoteException {
        }
    }


    /**
     * Shows the guide only once the first entry exists and the entry is ready.
     */
    public void refreshGuide() {
        if (guideController != null && firstEntry != null && isEntryReady()) {
            guideController.show();
        }
    }

    /**
     * The entry status is re-queried after the guide closes, because refreshEntry does nothing
     * while the guide is shown.
     */
    @Override
    public void onDismiss() {
        scheduleDownloadRefresh();
    }
}
