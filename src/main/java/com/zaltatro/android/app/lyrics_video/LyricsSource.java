package com.zaltatro.android.app.lyrics_video;

import android.net.Uri;

import com.zaltatro.android.app.lyrics_video.effect.LyricsEffectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What a lyric video is made of, as the user chose it: the song (name, title, artist, whether it
 * is pure music), the pictures and whether they are the user's own, the filter shader, the lyric
 * effect and the photo effect.
 */
public class LyricsSource {
    private String songName;
    private String title;
    private String artist;
    private boolean pureMusic;
    private boolean customCover;
    private List<Uri> images = new ArrayList<>();
    private String filterShader;
    private LyricsEffectItem effectItem;
    private LyricsTrack photoEffect;

    /** True while no lyric effect is chosen, so there are no lyrics to draw. */
    public boolean isEmpty() {
        return effectItem == null;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public boolean isPureMusic() {
        return pureMusic;
    }

    public void setPureMusic(boolean pureMusic) {
        this.pureMusic = pureMusic;
    }

    /** Whether the pictures are the user's own rather than the song's default cover. */
    public boolean isCustomCover() {
        return customCover;
    }

    public void setCustomCover(boolean customCover) {
        this.customCover = customCover;
    }

    public List<Uri> getImages() {
        return images;
    }

    public void setImages(List<Uri> images) {
        this.images = images == null ? new ArrayList<Uri>() : images;
    }

    public String getFilterShader() {
        return filterShader;
    }

    public void setFilterShader(String filterShader) {
        this.filterShader = filterShader;
    }

    public LyricsEffectItem getEffectItem() {
        return effectItem;
    }

    public void setEffectItem(LyricsEffectItem effectItem) {
        this.effectItem = effectItem;
    }

    public LyricsTrack getPhotoEffect() {
        return photoEffect;
    }

    public void setPhotoEffect(LyricsTrack photoEffect) {
        this.photoEffect = photoEffect;
    }
}
