/*
 * SongSource for recently played songs: it reads play records from DownloadCacheDao, looks up
 * their KGMusic entries in one batch by song id, skips records with no entry and keeps the first
 * song per hash. Its icon is a bundled vector tinted with the skin widget color.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add;

import android.content.Context;
import android.widget.ImageView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.PlayRecord;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.DownloadCacheDao;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.glide.ColorFilterTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentPlaySongSource implements SongSource {

    int type = 0;

    public RecentPlaySongSource(int type) {
        this.type = type;
    }

    @Override
    public int getId() {
        // Returns the constructor value; getType is fixed at 1.
        return type;
    }

    @Override
    public List<SongItem2> loadSongItems(DelegateFragment fragment) {
        return toSongItems(DownloadCacheDao.queryAll());
    }

    @Override
    public void loadIcon(Context context, ImageView imageView) {
        imageView.setPadding(DisplayUtils.dip2px(context, 15.0F), 0, DisplayUtils.dip2px(context, 15.0F), 0);
        com.bumptech.glide.Glide.with(context).load(Integer.valueOf(R.drawable.svg_skin_kg_navigation_recent_normal)).bitmapTransform(new com.bumptech.glide.load.Transformation[]{new ColorFilterTransformation(context, SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET))}).into(imageView);
    }

    private List<SongItem2> toSongItems(List<PlayRecord> list) {
        List<SongItem2> list1 = new ArrayList<>();
        // A null record list returns an empty list.
        if (list != null) {
            // ids keeps record order, so index i pairs record i with its lookup result.
            long[] ids = new long[list.size()];
            for (int i = 0; i < list.size(); i++) {
                ids[i] = list.get(i).getSongId();
            }
            // One database query covers all ids instead of one query per record.
            Map<Long, KGMusic> musicMap = KGMusicDao.getKGMusicByIds(ids);
            List<KGMusic> musics = new ArrayList<>();

            Map<String, Integer> songHashes = new HashMap<>();
            for (int i = 0; i < list.size(); i++) {
                KGMusic kgMusic = musicMap.get(new Long(ids[i]));
                musics.add(kgMusic);
                // A record whose id has no KGMusic entry is skipped.
                if (kgMusic == null) {
                    continue;
                }

                // First occurrence wins: for ids 7, 8, 9, where 8 is missing and 7 and 9 share a
                // hash, the result is one item, from 7.
                if (!songHashes.containsKey(kgMusic.getHashValue())) {
                    // The stored value is the record's index; only the key is checked.
                    songHashes.put(kgMusic.getHashValue(), i);
                    list1.add(SongItemMapper.toSongItem(kgMusic.toSong()));
                }
            }
        }
        return list1;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getTitle() {
        return "最近播放";
    }
}
