/*
 * Base class for pages hosted inside a category page. It holds data of type T and defers
 * onLazyLoad until both the view exists and the parent has delivered data, whichever happens last.
 * The load then runs once, posted to the main looper. When the parent fragment is a
 * CategoryPageHost, fragment starts and downloads are routed to it. The lifecycle callbacks only
 * add debug logging.
 */
package com.zaltatro.android.audiobook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

public abstract class BookSubBaseFragment<T> extends DelegateFragment implements PlayerStateCallback<T> {
    protected T data;
    /**
     * Set only by onParentDataReady; setData does not set it.
     */
    private boolean isDataReady = false;
    private boolean viewCreated = false;
    protected CategoryPageHost parentCallback;
    private int pageOffset = 0;
    /**
     * Combines a fixed prefix with the runtime subclass name, so each subclass logs under its own
     * tag.
     */
    protected final String logTag = "zhangsan." + getClass().getSimpleName();
    private int parentIndex = 0;
    /**
     * Never reset, so onLazyLoad is posted at most once per instance.
     */
    private boolean isLoadTriggered = false;

    public BookSubBaseFragment() {
        setInvokeFragmentFirstStartBySelf();
    }

    @Override
    public void readArguments() {

    }

    public void setData(T data) {
        // Stores data without marking it ready, so no load is triggered.
        this.data = data;
    }

    public T getData2() {
        return this.data;
    }

    /**
     * Hook for subclasses; it runs on the main thread once both readiness conditions hold.
     */
    public void onLazyLoad() {

    }

    /** The host asks the page to come back to the top of its list (a tap on its title); a page with a list does it here. */
    public void pauseImageLoading() {
    }

    @Override
    public void setParentIndex(int index) {
        this.parentIndex = index;
    }

    public void setPageOffset(int offset) {
        this.pageOffset = offset;
    }

    @Override
    public void onParentDataReady(T data) {
        // If the view does not exist yet, tryLoadData does nothing here and onViewCreated triggers
        // the load later, so either order works.
        isDataReady = true;
        this.data = data;
        if (DebugLog.enabled) {
            DebugLog.log(logTag, "onParentDataReady");
        }
        tryLoadData();
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    protected boolean isReadyToLoad() {
        return viewCreated && isDataReady;
    }

    private void tryLoadData() {
        if (isLoadTriggered) {
            return;
        }

        if (isReadyToLoad()) {
            // The flag is set before posting, so a second call made before the post runs cannot
            // queue another load.
            isLoadTriggered = true;
            SafeHandler handler = new SafeHandler(Looper.getMainLooper());
            // 推迟到主线程下一轮再加载
            handler.post(new Runnable() {

                @Override
                public void run() {
                    onLazyLoad();
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        Fragment parentFragment = this.getParentFragment();
        // parentCallback stays null when the parent is not a host, and the base behaviour is then
        // used.
        if (parentFragment instanceof CategoryPageHost) {
            this.parentCallback = (CategoryPageHost) parentFragment;
        }
        tryLoadData();
        if (DebugLog.enabled) {
            DebugLog.log(logTag, "onViewCreated");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DebugLog.enabled) {
            DebugLog.log(logTag, "onCreate");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (DebugLog.enabled) {
            DebugLog.log(logTag, "onAttach");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (DebugLog.enabled) {
            DebugLog.log(logTag, "onDetach");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugLog.enabled) {
            DebugLog.log(logTag, "onCreateView");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (DebugLog.enabled) {
            DebugLog.log(logTag, "onActivityCreated");
        }
    }

    @Override
    public void startFragment(Class fragmentClass, Bundle args) {
        if (this.parentCallback != null) {
            // The host's arguments must be non-null; this page's identifier is stored there under
            // key_custom_identifier before the host starts the fragment.
            this.parentCallback.getHostFragment().getArguments().putString("key_custom_identifier", this.getIdentifier());
            this.parentCallback.startFragment(fragmentClass, args);
        } else {
            super.startFragment(fragmentClass, args);
        }
    }





    @Override
    public void downloadMusicWithSelector(KGSong song, String hash, boolean batch, DownloadTraceModel traceModel) {
        if (this.parentCallback != null) {
            // Downloads go through the host when there is one.
            this.parentCallback.downloadMusicWithSelector(song, hash, batch, traceModel);
        } else {
            super.downloadMusicWithSelector(song, hash, batch, traceModel);
        }
    }
}
