package com.zaltatro.android.netmusic.bills.singer.detail.data;

import java.util.List;

/**
 * The singer's honours as the server answers them (read by Gson): status 1 on success, and the
 * three kinds of medal: the energy-rank medals, the albums that earned one (each with its cover,
 * name and topic page) and the songs in the Top 500 (each with what plays it).
 */
public class SingerMedalEntity {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<EnergyBean> energy;
        private List<AlbumBean> album;
        private List<Top500Bean> top500;

        public List<EnergyBean> getEnergy() {
            return energy;
        }

        public List<AlbumBean> getAlbum() {
            return album;
        }

        public List<Top500Bean> getTop500() {
            return top500;
        }

        /** An energy-rank medal: its name and its icon. */
        public static class EnergyBean {
            private String medal_name;
            private String medal_icon;

            public String getMedal_name() {
                return medal_name;
            }

            public String getMedal_icon() {
                return medal_icon;
            }
        }

        /** An album that earned a medal: its cover, its name and its topic page. */
        public static class AlbumBean {
            private String album_cover;
            private String media_name;
            private String topic_url;

            public String getAlbum_cover() {
                return album_cover;
            }

            public String getMedia_name() {
                return media_name;
            }

            public String getTopic_url() {
                return topic_url;
            }
        }

        /** A song in the Top 500: its picture and name, and the ids and hashes that play it. */
        public static class Top500Bean {
            private String audio_pic;
            private String audio_name;
            private String hash;
            private String hash_320;
            private String file_name;
            private long album_audio_id;
            private long audio_id;
            private long album_id;

            public String getAudio_pic() {
                return audio_pic;
            }

            public String getAudio_name() {
                return audio_name;
            }

            public String getHash() {
                return hash;
            }

            public String getHash_320() {
                return hash_320;
            }

            public String getFile_name() {
                return file_name;
            }

            public long getAlbum_audio_id() {
                return album_audio_id;
            }

            public long getAudio_id() {
                return audio_id;
            }

            public long getAlbum_id() {
                return album_id;
            }
        }
    }
}
