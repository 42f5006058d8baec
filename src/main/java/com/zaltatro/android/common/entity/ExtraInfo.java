package com.zaltatro.android.common.entity;

import com.zaltatro.android.recommend.scene.enity.ScenePlaylist;
import com.zaltatro.common.musicfees.mediastore.entity.TrackerInfo;

/** Extra display and tracking data that a song item carries. */
public class ExtraInfo {


    public String tagText;
    public String sourceTag;
    /** The search that the song was played from, reported with its plays. */
    public String recommendSource;
    public TrackerInfo trackerInfo;
    /** The theme playlist that the song was listed in. */
    public ScenePlaylist scenePlaylist;
    /** Whether the list marked the song with its own source flag. */
    public boolean flag;
    public String extraTag;
    /** Whether the playlist shows its badge beside the song (in place of the playing mark). */
    public boolean showBadge;
}
