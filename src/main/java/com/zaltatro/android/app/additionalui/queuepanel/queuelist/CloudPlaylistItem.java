/*
 * Represents a user playlist entry in the queue panel and, when opened, navigates to that
 * playlist's page. openTarget casts queueInfo to UserPlaylistQueue and picks a destination by
 * musicLinkSource. Codes 1008 to 1011 go to MyCloudMusicListFragment with arguments from
 * buildArguments. Code 1012 goes to GuestCloudMusicListFragment with a bundle built inline. If a
 * page of the target class is on top and shows the same list, openTarget only calls handleClick on
 * it; otherwise it starts the fragment. isOwnList and isOnlineList branch on the same
 * musicLinkSource codes.
 */
package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.userCenter.GuestCloudMusicListFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.queue.UserPlaylistQueue;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * 个人或其他人创建的歌单
 */
public class CloudPlaylistItem extends QueueItem {

    public CloudPlaylistItem(Context context) {
        super(context);
    }

    @Override
    public void openTarget(KGMusicWrapper[] playList) {
        // dismissPanel runs before the top-fragment check, so it is called even when there is no
        // top fragment and nothing opens.
        dismissPanel();
        AbsFrameworkFragment topFragment = FragmentLauncher.getTopFragment();
        if (topFragment == null) {
            return;
        }
        // The cast happens before the switch, so queueInfo must be a UserPlaylistQueue for every
        // code, including codes that reach default; any other type throws ClassCastException here.
        UserPlaylistQueue userPlaylistQueue = (UserPlaylistQueue) queueInfo;
        switch (queueInfo.musicLinkSource) {
            case 1008:
            case 1009:
            case 1010:
            case 1011:
                // 我的歌单
                Bundle bundle = buildArguments(userPlaylistQueue);
                // A page of the same class on top is matched only on listId against getPlaylistId.
                // For example, listId 5 with the top page showing 5 reuses that page through
                // handleClick(null) and starts nothing.
                if (topFragment instanceof MyCloudMusicListFragment) {
                    MyCloudMusicListFragment topCloudMusicListFragment = (MyCloudMusicListFragment) topFragment;
                    if (userPlaylistQueue.listId == topCloudMusicListFragment.getPlaylistId()) {
                        topCloudMusicListFragment.handleClick((View) null);
                    } else {
                        // flag_new_instance is added only when a page of the same class is on top
                        // but shows a different list; from any other page the fragment starts
                        // without it.
                        bundle.putBoolean("flag_new_instance", true);
                        FragmentLauncher.startFragment(MyCloudMusicListFragment.class, bundle);
                    }
                } else {
                    FragmentLauncher.startFragment(MyCloudMusicListFragment.class, bundle);
                }
                break;
            case 1012:
                // 其他人的歌单
                bundle = new Bundle();
                bundle.putInt("playlist_id", userPlaylistQueue.listId);
                bundle.putLong("list_user_id", userPlaylistQueue.createUserId);
                bundle.putLong("userid", userPlaylistQueue.createUserId);
                bundle.putString("list_user_name", userPlaylistQueue.name);
                bundle.putInt("source_type", 0);
                bundle.putInt("list_source", userPlaylistQueue.playlistSource);
                bundle.putString("list_user_pix_path", userPlaylistQueue.coverUrl);
                bundle.putString("playlist_name", userPlaylistQueue.listName);
                bundle.putString("from", "linksource");
                bundle.putBoolean("KEY_IS_FROM_QUEUE", true);
                if (topFragment instanceof GuestCloudMusicListFragment) {
                    GuestCloudMusicListFragment topGuestCloudMusicListFragment = (GuestCloudMusicListFragment) topFragment;
                    // Here both the list id and the creator id must match the top page before it
                    // is reused; a matching list id with a different user still starts a new
                    // instance.
                    if (userPlaylistQueue.listId == topGuestCloudMusicListFragment.getPlaylistId()
                            && userPlaylistQueue.createUserId == topGuestCloudMusicListFragment.getUserId()) {
                        topGuestCloudMusicListFragment.handleClick((View) null);
                    } else {
                        bundle.putBoolean("flag_new_instance", true);
                        FragmentLauncher.startFragment(GuestCloudMusicListFragment.class, bundle);
                    }
                } else {
                    FragmentLauncher.startFragment(GuestCloudMusicListFragment.class, bundle);
                }
                break;
            // Other codes open nothing, although the panel was already dismissed.
            default:
                break;
        }
    }

    /**
     * list_id and create_list_id both take createListId, while cloudListId and playlist_id take
     * listId; cloudUserId is the current user's id, not the creator's.
     */
    private Bundle buildArguments(UserPlaylistQueue userPlaylistQueue) {
        Bundle bundle = new Bundle();
        bundle.putInt("list_id", userPlaylistQueue.createListId);
        bundle.putInt("create_list_id", userPlaylistQueue.createListId);
        bundle.putInt("cloudListId", userPlaylistQueue.listId);
        bundle.putLong("cloudUserId", UserPrefs.getValidUserId());
        bundle.putInt("source_type", 0);
        bundle.putLong("list_user_id", userPlaylistQueue.createUserId);
        bundle.putInt("playlist_id", userPlaylistQueue.listId);
        bundle.putInt("list_type", userPlaylistQueue.playlistType);
        // For playlistType 0, the avatar and name come from the logged-in user's stored prefs; for
        // any other type, the avatar path is empty and the name is the queue's name.
        if (userPlaylistQueue.playlistType == 0) {
            bundle.putString("list_user_pix_path", PreferenceManager2.getInstance().getAvatarPath());
            bundle.putString("list_user_name", UserPrefs.getNickname());
        } else {
            bundle.putString("list_user_pix_path", "");
            bundle.putString("list_user_name", userPlaylistQueue.name);
        }
        bundle.putString("playlist_name", userPlaylistQueue.listName);
        bundle.putInt("list_source", userPlaylistQueue.playlistSource);
        bundle.putInt("musiclib_id", userPlaylistQueue.musicLibId);
        bundle.putString("global_collection_id", userPlaylistQueue.globalCollectionId);
        bundle.putString("from", "linksource");
        // isfromnav receives this item's path key, the parent key extended by getPathKey below.
        bundle.putString("isfromnav", getPathKey());
        return bundle;
    }

    @Override
    protected String getTitle() {
        return "\u6b4c\u5355";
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
    public boolean isOwnList() {
        // For codes 1008 to 1012, the list is own only when playFromUserId equals the current
        // valid user id and the queue is flagged available. The && short-circuits, so the
        // UserPlaylistQueue cast runs only after the ids match. Every other code counts as own.
        boolean isOwnList;
        switch (queueInfo.musicLinkSource) {
            case 1008:
            case 1009:
            case 1010:
            case 1011:
            case 1012:
                isOwnList = queueInfo.playFromUserId == UserPrefs.getValidUserId() && ((UserPlaylistQueue) queueInfo).available;
                break;
            default:
                isOwnList = true;
                break;
        }
        return isOwnList;
    }

    @Override
    public String getPathKey() {
        // Appends a slash, the same string getTitle returns, and a trailing slash; a parent key P
        // becomes "P/<title>/".
        return super.getPathKey() + "/\u6b4c\u5355" + "/";
    }

    @Override
    public boolean isOnlineList() {
        // Only code 1012 counts as online; codes 1008 to 1011 do not.
        return queueInfo.musicLinkSource == 1012;
    }
}
