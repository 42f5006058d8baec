/*
 * Callbacks through which a fee task reports its progress and result. MusicFeesLauncher attaches
 * one to most tasks it queues through setListener.
 */
package com.zaltatro.common.musicfees2;

import com.zaltatro.common.base.AbsFrameworkActivity;

public interface MusicFeesListener {
    void onStart();

    void setActivity(AbsFrameworkActivity activity);

    void onProgress(int i);

    void onSuccess(Object obj);

    void onFailure(Object obj);

    void onCancel(Object obj);

    void onError(Object obj);

    void onFinish();

    void onRetry();

    int getRequestCode();

    void onResult(Object obj);
}
