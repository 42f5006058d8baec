/*
 * SongSource for songs stored on the device: it reads them through LocalMusicHelper, keeps the
 * first song for each hash and maps each one to a SongItem2. Its icon is a bundled vector tinted
 * with the current skin widget color.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add;

import android.content.Context;
import android.widget.ImageView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.glide.ColorFilterTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalMusicSongSource implements SongSource {

    int type;

    public LocalMusicSongSource(int type) {
        this.type = type;
    }

    /**
     * The type is fixed at 2; the constructor value is returned by getId instead.
     */
    @Override
    public int getType() {
        return 2;
    }

    @Override
    public int getId() {
        return type;
    }

    @Override
    public String getTitle() {
        return "本地歌曲";
    }

    @Override
    public List<SongItem2> loadSongItems(DelegateFragment fragment) {
        List<LocalMusic> list = queryLocalMusic();
        List<SongItem2> songItems = new ArrayList<>();
        // A null query result yields an empty list, never null.
        if (list != null) {
            for (LocalMusic localMusic : list) {
                songItems.add(SongItemMapper.toSongItem(localMusic));
            }
        }
        return songItems;
    }

    @Override
    public void loadIcon(Context context, ImageView imageView) {
        // Adds 15dp padding on the left and right, and tints the icon with the skin color read at
        // load time.
        imageView.setPadding(DisplayUtils.dip2px(context, 15.0F), 0, DisplayUtils.dip2px(context, 15.0F), 0);
        com.bumptech.glide.Glide.with(context).load(Integer.valueOf(R.drawable.svg_skin_kg_navigation_local_music_normal))
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new ColorFilterTransformation(context,
                        SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET))}).into(imageView);
    }

    // drops songs whose hash was already seen
    private List<LocalMusic> queryLocalMusic() {
        List<LocalMusic> list = LocalMusicHelper.getLocalMusics(false);
        List<LocalMusic> list1 = new ArrayList<>();
        Map<String, Boolean> songHashes = new HashMap<>();

        // Keeps the first song per hash; hashes A, B, A give songs A and B in that order.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                LocalMusic localMusic = list.get(i);
                if (!songHashes.containsKey(localMusic.getHashValue())) {
                    list1.add(localMusic);
                    songHashes.put(localMusic.getHashValue(), false);
                }
            }
            // Replaced only when the query returned a list; a null query result is returned as
            // null.
            list = list1;
        }
        return list;
    }
}
