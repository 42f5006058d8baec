package com.zaltatro.android.recentweek;

import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;

/**
 * The page that shows a user's listening rank list, as RecentWeekManager reports to it: the list
 * it holds, the songs the viewer listened to, and the loading outcome.
 */
public interface RankListCallback {

    /** The rank list the page shows; the manager adds the loaded songs to it. */
    ArrayList<KGSong> getRankSongs();

    /** The songs the viewer listened to, to light the shared ones; null before they are loaded. */
    ArrayList<KGSong> getListenedSongs();

    /** Whether the viewer's listened songs have finished loading. */
    boolean isListenRequestFinished();

    /** The rank song at the position is one the viewer listened to as well. */
    void onSongLit(int position);

    /** How many rank songs the viewer listened to as well. */
    void onLitCount(int count);

    void onRankListLoaded(ArrayList<KGSong> songs);

    /** Songs merged into the list shown (a mixed load); more tells that the list goes on. */
    void onMixSongs(boolean more, ArrayList<KGSong> songs);

    void onEmptyList();

    void onLoadFailed();
}
