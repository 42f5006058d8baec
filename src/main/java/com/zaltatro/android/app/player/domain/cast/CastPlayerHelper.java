package com.zaltatro.android.app.player.domain.cast;

import com.zaltatro.common.module.dlna.tools.IDLNATools;

/**
 * Readies the player for casting to the desktop client scanned from its QR code: the PC renderer
 * is switched on, so that the player that opens next plays through it.
 */
public final class CastPlayerHelper {
    private CastPlayerHelper() {
    }

    public static void prepare() {
        IDLNATools.setKGPCSwitchOn(true);
    }
}
