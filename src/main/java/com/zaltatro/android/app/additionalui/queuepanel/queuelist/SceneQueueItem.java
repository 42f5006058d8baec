/*
 * Opens SceneSongListFragment for a SceneQueue entry, passing its scenePlaylist as a Parcelable.
 * The fragment is always started as a new instance through hostFragment rather than
 * FragmentLauncher. scenePlaylist.titleCn serves as the type name, and fixed strings serve as the
 * label and title.
 */
package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.android.recommend.scene.SceneSongListFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.player.queue.SceneQueue;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

public class SceneQueueItem extends QueueItem {
    public SceneQueueItem(Context context) {
        super(context);
    }

    @Override
    public void openTarget(KGMusicWrapper[] playList) {
        super.openTarget(playList);
        // queueInfo must be a SceneQueue or this cast throws.
        SceneQueue item = (SceneQueue) queueInfo;
        FragmentLauncher.getTopFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("BUNDLE_KEY_SCENE_LIST", item.scenePlaylist);
        // The new-instance flag is set unconditionally; the fragment on top is never compared with
        // the entry.
        bundle.putBoolean("flag_new_instance", true);
        hostFragment.startFragment(SceneSongListFragment.class, bundle);
    }

    @Override
    public String getLabel() {
        return "\u79c1\u4eba\u4e3b\u9898\u6b4c\u5355";
    }

    @Override
    protected String getTitle() {
        return "\u4e3b\u9898\u6b4c\u5355";
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isOnlineList() {
        return true;
    }

    @Override
    public String getPathKey() {
        // The path key is the parent key, a slash and the same string getTitle returns, with no
        // trailing slash.
        return super.getPathKey() + "/" + "\u4e3b\u9898\u6b4c\u5355";
    }

    @Override
    public String getTypeName() {
        SceneQueue item = (SceneQueue) queueInfo;
        // The try covers only the field access, so a null scenePlaylist yields an empty string;
        // the cast above sits outside it and is not caught.
        try {
            return item.scenePlaylist.titleCn;
        } catch (Exception e) {
            return "";
        }
    }
}
