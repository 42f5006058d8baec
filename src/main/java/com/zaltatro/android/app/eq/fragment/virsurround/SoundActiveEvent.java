package com.zaltatro.android.app.eq.fragment.virsurround;

import com.zaltatro.android.app.eq.entity.VirSurSound;

/** A sound of the custom scene is switched (active false) or taken out (active true). */
public class SoundActiveEvent {
    public final VirSurSound soundId;
    public final boolean active;

    public SoundActiveEvent(VirSurSound soundId, boolean active) {
        this.soundId = soundId;
        this.active = active;
    }
}
