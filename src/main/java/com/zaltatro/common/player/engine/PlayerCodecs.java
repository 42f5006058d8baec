package com.zaltatro.common.player.engine;

/**
 * How the MV player decodes: in hardware onto the page's SurfaceHolder, or in software onto the
 * page's GL surface (PlayerEngine.onSurfaceCreated, setViewport, drawFrame).
 */
public final class PlayerCodecs {

    public enum DecodeType {
        HardDeCodePlayer,
        SoftDeCodePlayer
    }

    private PlayerCodecs() {
    }
}
