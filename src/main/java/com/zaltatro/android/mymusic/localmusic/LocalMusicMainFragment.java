package com.zaltatro.android.mymusic.localmusic;

/**
 * The local tab of the local audio page (LocalAudiosMainFragment): the local songs list. Its
 * statics are the switches that other pages set for the local list: where it was opened from
 * (sourceType, 1 from the playlist guide), a sort to reset to (shouldResetSort, sortIndex) and
 * whether the playing rows animate.
 */
public class LocalMusicMainFragment extends LocalMusicFragment {

    /** Where the local page was opened from; 0 for the usual entry, 1 from the playlist guide. */
    public static int sourceType;
    /** The next opening of the list starts from the sort at sortIndex. */
    public static boolean shouldResetSort;
    public static int sortIndex;
    /** The playing row of the list shows no animation. */
    public static boolean disablePlayingAnimation;
    /** The rows of the list show no animation. */
    public static boolean disableItemAnimation;

    /** The list's view stands, so that guides can point at it. */
    public boolean isContentReady() {
        return isAdded() && getView() != null;
    }

    /** The user left the local tab: the entry it was opened from no longer holds. */
    public void onLeaveTab() {
        sourceType = 0;
    }
}
