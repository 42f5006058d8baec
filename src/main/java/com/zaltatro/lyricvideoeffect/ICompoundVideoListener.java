package com.zaltatro.lyricvideoeffect;

/** Told how saving a lyric effect video goes (ILyricEffectVideoHelp.saveVideo). */
public interface ICompoundVideoListener {
    /** currpos: the position written so far in ms; percent: 0 to 100. */
    void updateProgress(int currpos, int percent);

    void onSuccess();

    void onFail(String msg);
}
