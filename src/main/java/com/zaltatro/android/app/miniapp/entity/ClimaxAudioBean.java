package com.zaltatro.android.app.miniapp.entity;

import java.util.List;

/**
 * The request for songs' climax parts (written as JSON by Gson): the protocol version, the fields
 * wanted and one entry a song.
 */
public class ClimaxAudioBean {
    private int version;
    private String fields;
    private List<data> data;

    public void setVersion(int version) {
        this.version = version;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public void setData(List<data> data) {
        this.data = data;
    }

    /** One song, by its album audio id. */
    public static class data {
        private long album_audio_id;

        public void setAlbum_audio_id(long album_audio_id) {
            this.album_audio_id = album_audio_id;
        }
    }
}
