package com.zaltatro.android.app.kuqunfollow;

import com.zaltatro.android.kuqun.follow.MiniChildBean2;

import java.util.List;

/** Told on the main thread of the followed groups that KuqunFollowLiveLoader loaded. */
public interface KuqunFollowLiveCallback {
    void onFollowLiveLoaded(boolean success, List<MiniChildBean2> groups);
}
