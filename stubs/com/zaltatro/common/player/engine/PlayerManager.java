// Stand-in for the software-decoding video player engine, which can't be had: the hardware player (PlayerEngine) plays every video, so there is no software player to hand out.
package com.zaltatro.common.player.engine;

public class PlayerManager {

    public enum PlayerType {
        HardDeCodePlayer,
        SoftDeCodePlayer
    }

    /** The software player's handle: what the pages release. */
    public interface Player {
        void release();
    }

    private static final PlayerManager INSTANCE = new PlayerManager();

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    /** The kind of player that PlayerEngine decodes with. */
    public PlayerType getPlayerType() {
        return PlayerEngine.getDecodeType() == PlayerCodecs.DecodeType.SoftDeCodePlayer
                ? PlayerType.SoftDeCodePlayer : PlayerType.HardDeCodePlayer;
    }

    /** The software player in use; none in this build. */
    public Player getPlayer() {
        return null;
    }
}
