package com.zaltatro.ktv.android.song.helper;

import android.content.Context;

import com.zaltatro.dto.sing.event.EventInfo;
import com.zaltatro.dto.sing.opus.OpusBaseInfo;
import com.zaltatro.dto.sing.opus.ZoneHomeOpusInfo;
import com.zaltatro.dto.sing.rank.LBSOpus;
import com.zaltatro.dto.sing.song.newsongs.RespSongStatus;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.song.SongStatusProtocol;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps, for the works a list page shows, which of their songs were taken down: each song is
 * asked once (SongStatusProtocol, status 0 means taken down), and the page skips playing or
 * sharing a work whose song is blocked. The page clears it when it loads its first page again.
 */
public class SongHelper {

    private final Context context;
    /** Songs already asked about (or being asked). */
    private final Set<Integer> checkedSongIds = new HashSet<>();
    private final Set<Integer> blockedSongIds = new HashSet<>();
    /** Moves on with each clear, so that answers to earlier questions are dropped. */
    private int generation;

    public SongHelper(Context context) {
        this.context = context;
    }

    /** Forgets every song asked about and every answer. */
    public synchronized void clear() {
        generation++;
        checkedSongIds.clear();
        blockedSongIds.clear();
    }

    /**
     * Asks about the songs of the listed works that were not asked about yet. The items are the
     * works as the pages get them: songs known by their id (SongHelperCallback), a zone's works
     * or the favourite works.
     */
    public void addOpusList(List<?> items) {
        if (items == null) {
            return;
        }
        for (Object item : items) {
            int songId = 0;
            String songHash = "";
            if (item instanceof EventInfo && ((EventInfo) item).getOpusBaseInfo() != null) {
                OpusBaseInfo baseInfo = ((EventInfo) item).getOpusBaseInfo();
                songId = baseInfo.getSongId();
                songHash = baseInfo.getSongHash();
            } else if (item instanceof SongHelperCallback) {
                songId = ((SongHelperCallback) item).getSongId();
            } else if (item instanceof ZoneHomeOpusInfo && ((ZoneHomeOpusInfo) item).getBaseInfo() != null) {
                OpusBaseInfo baseInfo = ((ZoneHomeOpusInfo) item).getBaseInfo();
                songId = baseInfo.getSongId();
                songHash = baseInfo.getSongHash();
            } else if (item instanceof LBSOpus) {
                songId = ((LBSOpus) item).getSongId();
            }
            if (songId > 0) {
                requestStatus(songId, songHash == null ? "" : songHash);
            }
        }
    }

    /** Whether the song was found taken down; false while its answer has not come. */
    public synchronized boolean isSongBlocked(int songId) {
        return blockedSongIds.contains(songId);
    }

    private void requestStatus(final int songId, String songHash) {
        final int askedGeneration;
        synchronized (this) {
            if (!checkedSongIds.add(songId)) {
                return;
            }
            askedGeneration = generation;
        }
        new SongStatusProtocol(context).request(songHash, songId, 0, new SongStatusProtocol.Callback() {
            @Override
            public void onSuccess(Object result) {
                if (!(result instanceof RespSongStatus) || ((RespSongStatus) result).getStatus() != 0) {
                    return;
                }
                synchronized (SongHelper.this) {
                    if (askedGeneration == generation) {
                        blockedSongIds.add(songId);
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage, ProtocolError error) {
                // A song whose state could not be had is asked again with the next list.
                synchronized (SongHelper.this) {
                    if (askedGeneration == generation) {
                        checkedSongIds.remove(songId);
                    }
                }
            }
        });
    }
}
