package com.zaltatro.android.app.player.blur;

import com.zaltatro.android.app.player.palette.PaletteTask;

/**
 * A background blur of the player page: the cover is blurred into {@link #bitmap}, then the
 * colours are picked from it as for any {@link PaletteTask}.
 */
public class PaletteRequest extends PaletteTask {
    /** The blurred bitmap is there. */
    public boolean paletteReady;
}
