/*
 * SongSource that supplies only a title chosen from its type and loads no songs and no icon.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add;

import android.content.Context;
import android.widget.ImageView;

import com.zaltatro.android.common.delegate.DelegateFragment;

import java.util.List;

public class DefaultSongSource implements SongSource {
    int type;

    public DefaultSongSource(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getTitle() {
        // Types 5 and 3 have fixed titles; any other type gets an empty string.
        switch (type) {
            case 5:
                return "收藏歌单";
            case 3:
                return "自建歌单";
            default:
                return "";
        }
    }

    @Override
    public void loadIcon(Context context, ImageView imageView) {

    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public List<SongItem2> loadSongItems(DelegateFragment fragment) {
        // Null means AddSongFragment emits no list for this source.
        return null;
    }
}
