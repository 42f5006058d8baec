package com.zaltatro.android.app.eq.entity;

import java.util.List;

/** The answer of the sound square: {"status":1,"data":{"list":[sound...]}}. */
public class VirSurSoundResponse {
    public int status;
    public Data data;

    public static class Data {
        public List<SoundItem> list;

        /** One sound as the server describes it. */
        public static class SoundItem {
            private long id;
            private String title;
            private String filePath;
            private String fileName;
            private int bitrate;
            private String artist;
            private int duration;
            private String albumName;
            private int quality;
            private long uid;
            private String coverUrl;
            private String lyricUrl;
            private String hash;
            private String source;
            private String format;
            private int channelCount;

            public long getId() { return id; }
            public String getTitle() { return title; }
            public String getFilePath() { return filePath; }
            public String getFileName() { return fileName; }
            public int getBitrate() { return bitrate; }
            public String getArtist() { return artist; }
            public int getDuration() { return duration; }
            public String getAlbumName() { return albumName; }
            public int getQuality() { return quality; }
            public long getUid() { return uid; }
            public String getCoverUrl() { return coverUrl; }
            public String getLyricUrl() { return lyricUrl; }
            public String getHash() { return hash; }
            public String getSource() { return source; }
            public String getFormat() { return format; }
            public int getChannelCount() { return channelCount; }
        }
    }
}
