/*
 * Shares one local video to the Douyin app through the Douyin open SDK. The constructor
 * initialises the SDK and, given a non-null activity, creates the API client. shareVideo then
 * builds a Share.Request from the current state string and hash tags, attaches the video, and
 * passes it to doShare. doShare returns without sending when there is no activity, and shows a
 * toast when the Douyin package is not installed or the SDK reports failure. Set hash tags and
 * state before calling shareVideo, since buildRequest reads them at share time.
 */
package com.zaltatro.common.share.model;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.zaltatro.common.utils.ToastUtils;

import java.util.ArrayList;

public class DouyinShareHelper {
    private DouYinOpenApi douyinApi;
    /**
     * Default value copied into each request's mState; setShareState changes it only for shares
     * built afterwards.
     */
    private String shareState = "TiktokShare";
    private ArrayList<String> hashTags;
    private Activity activity;
    private MicroAppInfo microAppInfo;

    public DouyinShareHelper(Activity activity) {
        this.activity = activity;
        initApi();
    }

    private void initApi() {
        DouYinOpenConfig douYinOpenConfig = new DouYinOpenConfig("YOUR_DOUYIN_CLIENT_KEY");
        DouYinOpenApiFactory.init(douYinOpenConfig);
        // With a null activity the client is never created, so doShare later returns before
        // sending anything.
        if (activity != null) {
            douyinApi = DouYinOpenApiFactory.create(activity);
        }
    }

    private Share.Request buildRequest() {
        Share.Request request = new Share.Request();
        request.mState = getShareState();
        if (activity != null) {
            request.callerLocalEntry = activity.getClass().getName();
        }
        // A null or empty list leaves the request's tag field unset; a non-empty list is assigned
        // by reference, not copied.
        if (null != hashTags && hashTags.size() > 0) {
            request.mHashTagList = hashTags;
        }
        if (microAppInfo != null) {
            request.mMicroAppInfo = microAppInfo;
        }
        return request;
    }

    public void shareVideo(String localVideoPath) {
        Share.Request request = buildRequest();
        VideoObject videoObject = new VideoObject();
        ArrayList<String> videoPaths = new ArrayList<>();
        videoPaths.add(localVideoPath);
        videoObject.mVideoPaths = videoPaths;
        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = videoObject;
        request.mMediaContent = mediaContent;
        doShare(request);
    }

    private void doShare(Share.Request request) {
        if (activity == null) {
            return;
        }
        // The install check runs before sharing so the user sees an install prompt instead of a
        // silent failure.
        if (!isDouyinInstalled()) {
            ToastUtils.show(activity, "请安装抖音客户端");
            return;
        }
        if (douyinApi != null && request != null) {
            boolean share = douyinApi.share(request);
            if (!share) {
                ToastUtils.show(activity, "分享失败");
            }
        }
    }

    public void setHashTags(ArrayList<String> hashTags) {
        this.hashTags = hashTags;
    }

    public String getShareState() {
        return shareState;
    }

    public void setShareState(String shareState) {
        this.shareState = shareState;
    }

    /**
     * 是否安装了抖音客户端
     */
    private boolean isDouyinInstalled() {
        boolean ret = false;
        try {
            // Looks up the Douyin package; an absent package throws NameNotFoundException, which
            // is caught, so the method returns false.
            ret = activity.getPackageManager().getPackageInfo("com.ss.android.ugc.aweme", 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
