/*
 * Result holder for a scene list request: status, message, theme name and the playlists.
 */
package com.zaltatro.android.recommend.scene.protocol;

import com.zaltatro.android.recommend.scene.enity.ScenePlaylist;

import java.util.List;

public class SceneListResponse {
    public int status;
    public String message;
    public List<ScenePlaylist> playlists;
    public String themeName;
}
