package com.zaltatro.lyricvideoeffect;

import android.view.View;

import com.zaltatro.framework.lyric.LyricData;

/**
 * The lyric effect view of the short-video plug-in. The app creates it by class name
 * (LyricVideoImplViewWrapper, with a Context) once the plug-in is loaded, adds getView() to its
 * layout and plays one material's lyric effect over a song section through it.
 */
public interface ILyricVideoView {

    /** Told when the effect has played to the end of its section. */
    interface OnLVCompletionListener {
        void onCompletion();
    }

    /** Told when the first frame of the effect is drawn. */
    interface OnLVRenderStartListener {
        void onRenderStart();
    }

    /** The view to add to a layout. */
    View getView();

    /** The lyrics to show, and the index of the material they are shown with. */
    void setLyricData(LyricData lyricData, int position);

    /**
     * The audio file to play from startMs, the material's lyric colour mode, the material's
     * folder (with a trailing separator) and the song's beats file.
     */
    void setMusicConfig(String audioPath, long startMs, int mode, String materialDir, String beatsPath);

    /** Sets mode, the material folder and the lyrics at once and starts playing. */
    void setLyricEffectAndPlay(int mode, String materialDir, LyricData lyricData);

    void updateLyricColor(int mode);

    void setOnCompletionListener(OnLVCompletionListener listener);

    void setOnRenderStartListener(OnLVRenderStartListener listener);

    /** Puts back the completion listener set through setOnCompletionListener after the view moved. */
    void resetCompletionListenerFromOut();

    void start();

    void pause();

    void seekTo(int positionMs);

    void stop();

    void release();
}
