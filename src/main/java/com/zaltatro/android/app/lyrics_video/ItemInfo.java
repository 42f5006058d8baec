package com.zaltatro.android.app.lyrics_video;

import com.zaltatro.android.app.lyrics_video.adapter.LyricsBaseAdapter;

/**
 * One picture filter of the lyric video's filter list: the name shown under it and the fragment
 * shader (an asset path) that draws the pictures with it.
 */
public class ItemInfo implements LyricsBaseAdapter.Item {
    public final String name;
    public final String shaderPath;

    public ItemInfo(String name, String shaderPath) {
        this.name = name;
        this.shaderPath = shaderPath;
    }

    @Override
    public String getName() {
        return name;
    }
}
