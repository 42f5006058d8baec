package com.zaltatro.android.app.eq.fragment.virsurround;

import com.zaltatro.android.app.eq.entity.VirSurSound;

/** A sound was picked for the custom scene, in the slot of the sound at path "sound". */
public class SoundApplyEvent {
    public final VirSurSound soundId;
    public final String sound;
    public final boolean index;

    public SoundApplyEvent(VirSurSound soundId, String sound, boolean index) {
        this.soundId = soundId;
        this.sound = sound;
        this.index = index;
    }
}
