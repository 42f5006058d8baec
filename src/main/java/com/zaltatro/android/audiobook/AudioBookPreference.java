/*
 * Lazily created singleton over the preference store named long_audio_preference, exposing two
 * boolean flags that both read as false until written.
 */
package com.zaltatro.android.audiobook;

import com.zaltatro.common.preferences.BasePreference;

public class AudioBookPreference extends BasePreference {

    private AudioBookPreference(String name) {
        super(name);
    }

    private volatile static AudioBookPreference instance;

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance is
     * published, and the second null check inside the lock stops two threads from each creating
     * one.
     */
    public static AudioBookPreference getInstance() {
        if (instance == null) {
            synchronized (AudioBookPreference.class) {
                if (instance == null) {
                    instance = new AudioBookPreference("long_audio_preference");
                }
            }
        }
        return instance;
    }

    public boolean needShowShortDialog(){
        return readBoolean(KEY_NEED_SHOW_SHORT_DIALOG, false);
    }

    public void setNeedShowShortDialog(boolean needShowShortDialog){
        writeBoolean(KEY_NEED_SHOW_SHORT_DIALOG, needShowShortDialog);
    }

    public boolean hasPlayedAudioBook() {
        return readBoolean(KEY_HAS_PLAYED_AUDIOBOOK, false);
    }

    public void setHasPlayedAudioBook(boolean hasPlayedAudioBook) {
        writeBoolean(KEY_HAS_PLAYED_AUDIOBOOK, hasPlayedAudioBook);

    }

    private static final String KEY_NEED_SHOW_SHORT_DIALOG = "long_audio.need_show_short_dialog";
    private static final String KEY_HAS_PLAYED_AUDIOBOOK = "long_audio.has_play_audiobook";

}
