package com.zaltatro.android.app.lyrics_video;

import com.zaltatro.android.app.lyrics_video.adapter.LyricsBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo effect of a lyric video: the layouts its pictures take in turn, one a beat. The picture
 * at bitmapIndex takes layout bitmapIndex, wrapping round the list.
 */
public abstract class LyricsTrack implements LyricsBaseAdapter.Item {
    private final String name;
    protected final List<LyricLayout> layouts = new ArrayList<>();
    protected LyricLayout defaultLayout = new LyricLayout();

    protected LyricsTrack(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public LyricLayout getLayout(int bitmapIndex) {
        if (layouts.isEmpty()) {
            return defaultLayout;
        }
        return layouts.get(Math.abs(bitmapIndex) % layouts.size());
    }

    public LyricLayout getNextLayout(int bitmapIndex) {
        return getLayout(bitmapIndex + 1);
    }

    public LyricLayout getDefaultLayout() {
        return defaultLayout;
    }
}
