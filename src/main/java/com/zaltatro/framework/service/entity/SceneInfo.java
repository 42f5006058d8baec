package com.zaltatro.framework.service.entity;

import com.zaltatro.android.recommend.scene.enity.ScenePlaylist;

/** The scene (mood or moment playlist) that a queued song was played from. */
public class SceneInfo {
    public ScenePlaylist playlist;
}
