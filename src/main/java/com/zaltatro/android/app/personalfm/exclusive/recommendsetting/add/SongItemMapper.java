package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add;

import android.text.TextUtils;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingModel.RecommendSettingRecord;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;

/** Turns the songs of a song source into the rows of the add-song list. */
public class SongItemMapper {

    public static SongSource.SongItem2 toSongItem(KGSong song) {
        return new SongItem(song);
    }

    public static SongSource.SongItem2 toSongItem(KGMusic music) {
        return toSongItem(music.toSong());
    }

    public static SongSource.SongItem2 toSongItem(CloudMusicItem item) {
        return toSongItem(item.getMusic());
    }

    /** A song row: the song's name over its singer; a song without a hash can't be picked. */
    private static class SongItem implements SongSource.SongItem2 {
        private final KGSong song;
        private int status;

        SongItem(KGSong song) {
            this.song = song;
        }

        @Override
        public String getSongHash() {
            return song.getHash();
        }

        @Override
        public String getName() {
            return song.getSongName();
        }

        @Override
        public boolean isAvailable() {
            return !TextUtils.isEmpty(song.getHash());
        }

        @Override
        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public int getStatus() {
            return status;
        }

        @Override
        public String getSubtitle() {
            return song.getSingerName();
        }

        /** The record that picking the song stores, made at the time of the pick. */
        @Override
        public RecommendSettingRecord getRecord() {
            RecommendSettingRecord record = new RecommendSettingRecord();
            record.setType(8);
            record.setTime(System.currentTimeMillis());
            record.setSongId(song.getSongId());
            record.setSongHash(song.getHash());
            record.setSongName(song.getSongName());
            record.setStatus(1);
            return record;
        }

        @Override
        public String getExtra() {
            return song.getSource();
        }
    }
}
