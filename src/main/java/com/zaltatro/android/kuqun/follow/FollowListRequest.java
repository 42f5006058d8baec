package com.zaltatro.android.kuqun.follow;

import com.zaltatro.android.audiobook.kuqun.KuqunFollowApi;
import com.zaltatro.android.audiobook.kuqun.KuqunFollowResponse;
import com.zaltatro.common.utils.DebugLog;

/** Fetches the first page of the groups the user follows, on the calling thread. */
public class FollowListRequest {

    /** The page, or null when the request failed; {@code frm} tells the server where it is shown. */
    public FollowLiveResult fetchList(int frm, int pageSize) {
        try {
            KuqunFollowResponse response = KuqunFollowApi.fetchFollowPage(frm, pageSize).toBlocking().first();
            if (response == null) {
                return null;
            }
            FollowLiveResult result = new FollowLiveResult();
            result.code = response.getStatus();
            result.children = response.getInfo();
            return result;
        } catch (Exception e) {
            DebugLog.error(e);
            return null;
        }
    }
}
