package com.zaltatro.android.app.player.domain.presenter;

import android.graphics.Bitmap;

import com.zaltatro.android.app.player.domain.PlayerDomainBase;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * A panel of the player page that opens over the page's blurred background for the song that
 * plays, and closes again.
 */
public abstract class PlayerDomainPresenter extends PlayerDomainBase {

    /** Opens the panel for the song, over the blurred page background (which may be null). */
    public abstract void show(KGMusicWrapper song, Bitmap blurredBackground);

    /** Closes the panel and stops hearing the page's events. */
    public abstract void dismiss();
}
