package com.zaltatro.android.audiobook.detail.util;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.framework.database.program.AudiobookListenRecordDao;

import java.util.List;

/**
 * Keeps the chapters of a list in step with how far each was listened to: the positions recorded
 * in the listen records are put on the chapters, and a position that playback reports is put on
 * its chapter. Reads the database, so it belongs off the main thread.
 */
public final class TrackStorage {

    private TrackStorage() {
    }

    /** Puts the recorded listen position (ms) on every chapter of the list that has one. */
    public static void saveTracks(List<KGLongAudio> tracks) {
        if (tracks == null) {
            return;
        }
        for (KGLongAudio track : tracks) {
            if (track == null || TextUtils.isEmpty(track.getHash())) {
                continue;
            }
            long position = AudiobookListenRecordDao.getPosition(track.getHash());
            if (position > 0) {
                track.setPlayedPosition(position);
            }
        }
    }

    /**
     * Puts the position playback reported for the chapter with this hash on it and answers the
     * chapter's index in the list, or -1 when the list does not hold it. Hashes are compared
     * without regard to case.
     */
    public static int appendTracks(List<KGLongAudio> tracks, String hash, long position) {
        if (tracks == null || TextUtils.isEmpty(hash)) {
            return -1;
        }
        String key = OpusPager.normalizeHash(hash);
        for (int i = 0; i < tracks.size(); i++) {
            KGLongAudio track = tracks.get(i);
            if (track != null && key.equals(OpusPager.normalizeHash(track.getHash()))) {
                track.setPlayedPosition(position);
                return i;
            }
        }
        return -1;
    }
}
