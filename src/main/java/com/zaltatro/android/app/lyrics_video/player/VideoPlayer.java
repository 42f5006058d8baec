package com.zaltatro.android.app.lyrics_video.player;

import android.graphics.Bitmap;
import android.net.Uri;

import com.zaltatro.android.app.lyrics_video.LyricVideoLyricHelper;
import com.zaltatro.android.app.lyrics_video.LyricsSource;
import com.zaltatro.android.app.lyrics_video.LyricsTrack;
import com.zaltatro.android.app.lyrics_video.effect.LyricsEffectItem;
import com.zaltatro.android.splash.commission.encode.LyricsVideoGlProcessor;

import java.util.List;

/**
 * The lyric video page's frame source, for its preview and its export: the pictures switching on
 * the frame times, the lyrics with the chosen effect, the filter and the photo effect, drawn by the
 * lyric video processor. It also holds the song's title, artist, logo and user id images.
 */
public class VideoPlayer extends LyricsVideoGlProcessor {
    private int effectCategory;
    private Bitmap titleBitmap;
    private Bitmap artistBitmap;
    private Bitmap logoBitmap;
    private Bitmap userIdBitmap;

    public void setSource(LyricsSource source) {
        setLyricsSource(source);
    }

    public void setLyricHelper(LyricVideoLyricHelper lyricHelper) {
        setLyricsTimeline(lyricHelper);
    }

    /** The preview loads the next picture ahead while the current one shows. */
    public void setPreviewMode(boolean previewMode) {
        setPreloadEnabled(previewMode);
    }

    /** An export draws each picture in step with its frame. */
    public void setExportMode(boolean exportMode) {
        setForEncode(exportMode);
    }

    public void setHideLyrics(boolean hideLyrics) {
        setLyricsEnabled(hideLyrics);
    }

    public void setCustomCover(boolean customCover) {
        setHasImages(customCover);
    }

    /** The times (ms) at which the pictures switch. */
    public void setFrameIndexes(int[] frameTimes) {
        setBeatTimes(frameTimes);
    }

    public void setSegment(LyricsClip segment) {
        setTimeRange(segment);
    }

    public void setImages(List<Uri> images) {
        setBitmapUris(images);
    }

    public void setLyricsEffect(LyricsEffectItem effect) {
        setLyricsData(effect);
        setTextAlpha(effect.getTextAlpha());
    }

    public void setEffectShader(String shaderPath) {
        setEffectShaderPath(shaderPath);
    }

    public void setEffectCategory(int category) {
        this.effectCategory = category;
    }

    public void setFilterShader(String shaderPath) {
        setFragmentShaderPath(shaderPath);
    }

    public void setPhotoEffect(LyricsTrack track) {
        setLyricsTrack(track);
    }

    public void setOutputSize(int width, int height) {
        setSize(width, height);
    }

    public void setTitleBitmap(Bitmap titleBitmap) {
        this.titleBitmap = titleBitmap;
    }

    public void setArtistBitmap(Bitmap artistBitmap) {
        this.artistBitmap = artistBitmap;
    }

    public void setLogoBitmap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }

    public void setUserIdBitmap(Bitmap userIdBitmap) {
        this.userIdBitmap = userIdBitmap;
    }
}
