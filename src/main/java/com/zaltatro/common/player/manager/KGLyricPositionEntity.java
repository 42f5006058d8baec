package com.zaltatro.common.player.manager;

/** Where the lyric of the playing song stands: its offset, and whether the kuqun's lyric is used. */
public class KGLyricPositionEntity {
    private int useKuqunLyric;
    private long lyricOffset;

    public void setUseKuqunLyric(int useKuqunLyric) {
        this.useKuqunLyric = useKuqunLyric;
    }

    public void setLyricOffset(long lyricOffset) {
        this.lyricOffset = lyricOffset;
    }

    @Override
    public String toString() {
        return "KGLyricPositionEntity{useKuqunLyric=" + useKuqunLyric + ", lyricOffset=" + lyricOffset + '}';
    }
}
