/* Stand-in for the Douyin open SDK, which no package registry serves: the Douyin client is never
 * installed here, so a share is not handed on and reports failure. Members are the ones the app calls. */
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;

import java.util.ArrayList;

public class Share {
    /** A share request. */
    public static class Request {
        public String mState;
        public String callerLocalEntry;
        public ArrayList<String> mHashTagList;
        public MicroAppInfo mMicroAppInfo;
        public MediaContent mMediaContent;
    }
}
