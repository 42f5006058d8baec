package com.zaltatro.android.mv.social;

import com.zaltatro.android.app.remixflutter.follow.FollowRelationManager;
import com.zaltatro.android.mv.control.MvControlView;
import com.zaltatro.common.utils.DebugLog;

/**
 * The follow and like actions of the MV page's info panel: following the MV's uploader or singer
 * goes through the app's follow relation, and the panel shows the new state once it succeeds.
 */
public class MvActionPresenter {
    private static final String TAG = "MvActionPresenter";
    private final MvControlView controlView;
    private String lastLikedMvId;

    public MvActionPresenter(MvControlView controlView) {
        this.controlView = controlView;
    }

    public void followUser(long userId) {
        follow(userId, false);
    }

    public void followSinger(int singerId) {
        follow(singerId, true);
    }

    private void follow(long id, boolean singer) {
        FollowRelationManager.followUser(id, singer, new FollowRelationManager.FollowOperationCallback() {
            @Override
            public void onSuccess() {
                if (controlView != null) {
                    controlView.setFollowed(true);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DebugLog.log(TAG, "follow failed: " + errorCode + " " + errorMsg);
            }
        });
    }

    /** The MV liked or unliked last, so that the panel's counter follows it. */
    public void notifyLiked(String mvId) {
        this.lastLikedMvId = mvId;
    }

    public String getLastLikedMvId() {
        return lastLikedMvId;
    }
}
