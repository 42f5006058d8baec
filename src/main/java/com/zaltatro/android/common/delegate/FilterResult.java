package com.zaltatro.android.common.delegate;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;

import java.util.List;

/**
 * The songs that may go to a cloud playlist after the checks, with the model that they go with.
 */
public class FilterResult {
    public CloudMusicModel model;
    public List<? extends KGMusic> musics;
}
