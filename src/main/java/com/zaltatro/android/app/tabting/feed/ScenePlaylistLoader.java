package com.zaltatro.android.app.tabting.feed;

import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.feed.model.ThemePlaylistModel;
import com.zaltatro.android.app.tabting.protocol.ThemePlayListProtocolHelper;
import com.zaltatro.android.app.tabting.x.feed.data.response.SceneResponse;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.x.queue.data.command.EnabledCommand;
import com.zaltatro.android.recommend.scene.enity.ScenePlaylist;
import com.zaltatro.android.recommend.scene.protocol.ThemePlaylistFetcher;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The "everydayrec" module of the listen tab: the playlists of the day's theme, shown as one
 * card. Every answer replaces the whole list; there is no paging.
 */
public class ScenePlaylistLoader extends PageLoader<ScenePlaylist, EnabledCommand, SceneResponse> {
    /** The module id the theme list is asked for. */
    private static final int THEME_MODULE_ID = 8;

    private final ThemePlayListProtocolHelper protocolHelper = new ThemePlayListProtocolHelper();
    /** The theme's name from the last answer, shown as the card's title. */
    private String themeName;

    @Override
    public JSONObject buildJson(PlayQueueState queueState, boolean order, QueueItem queueItem) {
        if (queueState == null) {
            return null;
        }
        EnabledCommand command = new EnabledCommand();
        command.enabled = true;
        command.setLevel(queueState.maxSize).setPriority(queueState.retryCount);
        if (!command.isValidType()) {
            return null;
        }
        JSONObject result = protocolHelper.getRequestJson(
                new ThemePlaylistFetcher.ThemeRequestParams(THEME_MODULE_ID));
        if (result != null) {
            queueState.putCommand("everydayrec", command);
        }
        return result;
    }

    @Override
    public void onResponse(PlayQueueState queueState, EnabledCommand command, SceneResponse response) {
        if (command == null || !command.isValidType() || response == null) {
            return;
        }
        response.sceneInfo = ThemePlaylistFetcher.parseThemePlaylists(response.responseBody);
    }

    @Override
    public boolean applyResponse(EnabledCommand command, SceneResponse response, int mode, int index) {
        if (response == null || response.sceneInfo == null || response.sceneInfo.playlists == null
                || response.sceneInfo.playlists.isEmpty()) {
            return false;
        }
        themeName = response.sceneInfo.themeName;
        replaceItems(new ArrayList<>(response.sceneInfo.playlists));
        return true;
    }

    /** One card with all the playlists kept; null while there are none. */
    @Override
    public TabModel createResult(int mode, QueueItem queueItem) {
        if (queueItem == null || items.isEmpty()) {
            return null;
        }
        List<ScenePlaylist> playlists = new ArrayList<>(items);
        ThemePlaylistModel model = new ThemePlaylistModel();
        model.setPlaylists(playlists);
        if (themeName != null) {
            model.setTitle(themeName);
        }
        model.setSortIndex(getBasePage());
        model.setLoader(queueItem);
        addNewItems(playlists);
        return model;
    }
}
