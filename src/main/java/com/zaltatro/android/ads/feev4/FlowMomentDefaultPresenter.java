/*
 * Implements the moments zone contract with methods that do nothing beyond logging. Each lifecycle
 * and playback callback writes its own name to the debug log when DebugLog.isEnabled is set and
 * changes no state. Every getter returns null and both key handlers return false. The class has no
 * fields, so calls may come in any order.
 */
package com.zaltatro.android.ads.feev4;

import android.view.KeyEvent;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsPlayerView;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.utils.DebugLog;

public class FlowMomentDefaultPresenter implements MomentsContract.MomentsZoneData {
    @Override
    public void onLoadUriStart() {
        // Logging is guarded by isEnabled, so with debug logging off, each callback here returns
        // without effect.
        if (DebugLog.isEnabled) {
            DebugLog.log("FlowMomentDefaultPresenter"," onLoadUriStart");
        }
    }

    @Override
    public void onLoadUriFail(boolean b) {
        // The failure flag is ignored; only the method name is logged.
        if (DebugLog.isEnabled) {
            DebugLog.log("FlowMomentDefaultPresenter"," onLoadUriFail");
        }
    }

    @Override
    public void onLoadUriSuccess(String s) {
        if (DebugLog.isEnabled) {
            DebugLog.log("FlowMomentDefaultPresenter"," onLoadUriSuccess");
        }
    }

    @Override
    public void setData(VideoBean data, boolean hasCached, boolean isVerticalVideo) {
        if (DebugLog.isEnabled) {
            DebugLog.log("FlowMomentDefaultPresenter"," setData");
        }
    }

    @Override
    public void onOpen(boolean openMaybeFail, boolean openNewMoments, boolean openWithUri, AudioQuality quality) {
        if (DebugLog.isEnabled) {
            DebugLog.log("FlowMomentDefaultPresenter"," onOpen");
        }
    }

    @Override
    public void cancelPlay() {
        if (DebugLog.isEnabled) {
            DebugLog.log("FlowMomentDefaultPresenter"," cancelPlay");
        }
    }

    @Override
    public void continuePlay() {
        if (DebugLog.isEnabled) {
            DebugLog.log("FlowMomentDefaultPresenter"," continuePlay");
        }
    }

    @Override
    public void onStop() {
        if (DebugLog.isEnabled) {
            DebugLog.log("FlowMomentDefaultPresenter"," onStop");
        }
    }

    @Override
    public void onPause() {
        if (DebugLog.isEnabled) {
            DebugLog.log("FlowMomentDefaultPresenter"," onPause");
        }
    }

    @Override
    public void onResume() {
        if (DebugLog.isEnabled) {
            DebugLog.log("FlowMomentDefaultPresenter"," onResume");
        }
    }

    @Override
    public void onReset() {
        if (DebugLog.isEnabled) {
            DebugLog.log("FlowMomentDefaultPresenter"," onReset");
        }
    }

    @Override
    public void setPagePath(int page) {
        if (DebugLog.isEnabled) {
            DebugLog.log("FlowMomentDefaultPresenter"," setPagePath");
        }
    }

    @Override
    public void release() {
        if (DebugLog.isEnabled) {
            DebugLog.log("FlowMomentDefaultPresenter"," release");
        }
    }

    /**
     * Callers get null here and from getVideoFrame, so code driving this presenter must check for
     * null before touching a view or frame.
     */
    @Override
    public MomentsPlayerView getPlayView() {
        return null;
    }

    @Override
    public MomentsContract.MomentsVideoFrame getVideoFrame() {
        return null;
    }

    @Override
    public VideoBean getCurrentVideo() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onBackPressed(boolean inSpecialHorizontalVideoScene) {
        return false;
    }

    @Override
    public VideoBean getVideo() {
        return null;
    }
}
