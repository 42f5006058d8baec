package com.zaltatro.android.app.eq.fragment.virsurround;

import com.zaltatro.android.app.eq.entity.VirSurSound;

/** The sound at path soundId is now the sound info. */
public class SoundInfoEvent {
    public final String soundId;
    public final VirSurSound info;

    public SoundInfoEvent(String soundId, VirSurSound info) {
        this.soundId = soundId;
        this.info = info;
    }
}
