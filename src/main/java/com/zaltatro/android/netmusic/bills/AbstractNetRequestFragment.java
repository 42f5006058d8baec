package com.zaltatro.android.netmusic.bills;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.BaseAdapter;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * A page that fetches its data from the network: message 1 on its {@link RequestHandler} runs the
 * request on the work thread, and the page hears on the main thread whether it succeeded.
 *
 * The pages name their hooks in several ways; each family is one step, and a page overrides one name
 * of each: the request (loadData, requestData; true when the data came), success (onDataLoaded,
 * onRequestSuccess, onLoadSuccess) and failure (onLoadFailed, onRequestFailed, onLoadFailure,
 * showLoadFailed).
 */
public abstract class AbstractNetRequestFragment extends DelegateFragment {

    /** Message 1 runs one request on the work looper and hands its result to the main thread. */
    public class RequestHandler extends Handler {

        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                return;
            }
            final boolean loaded = runRequest();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    if (loaded) {
                        onDataLoaded();
                    } else {
                        onLoadFailed();
                    }
                }
            });
        }
    }

    /** A handler on the work looper; send it message 1 to load. */
    protected RequestHandler createRequestHandler() {
        return new RequestHandler(getWorkLooper());
    }

    /** Runs on the work thread. */
    boolean runRequest() {
        return loadData();
    }

    /** Whether the page keeps the answers it loaded for its next visit; a page that always asks anew says false. */
    protected boolean isCacheEnabled() {
        return true;
    }

    protected boolean loadData() {
        return requestData();
    }

    protected boolean requestData() {
        return false;
    }

    protected void onDataLoaded() {
        onRequestSuccess();
    }

    protected void onRequestSuccess() {
        onLoadSuccess();
    }

    protected void onLoadSuccess() {
    }

    protected void onLoadFailed() {
        onRequestFailed();
    }

    protected void onRequestFailed() {
        onLoadFailure();
    }

    protected void onLoadFailure() {
        showLoadFailed();
    }

    protected void showLoadFailed() {
    }

    protected void showDownloadErrorMsg(String message) {
        showToast(message);
    }

    /** Refreshes the adapter on the main thread. */
    protected void notifyDataSetChanged(final BaseAdapter adapter) {
        if (adapter == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
