package com.zaltatro.android.app.lyrics_video.player;

import android.text.TextUtils;

import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.android.app.lyrics_video.LyricsVideoPaths;
import com.zaltatro.common.utils.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the times at which a lyric video's pictures switch. The song's beats file (one beat a
 * line, its time in seconds first) is loaded once; each picture then starts on the beat nearest to
 * an even share of the section, so that the pictures change with the music. Without beats the
 * pictures share the section evenly. Times are ms on the song's timeline.
 */
public class FrameSelector {
    private static final String TAG = "FrameSelector";

    private final List<Long> beats = new ArrayList<>();

    /** Loads the beats of the song with this hash from the beats files already on the device. */
    public void setSource(String hash) {
        if (TextUtils.isEmpty(hash)) {
            reset();
            return;
        }
        String path = EqBroadcaster.beatsRootDir + hash + File.separator + "dbbeats";
        if (!new File(path).exists()) {
            path = LyricsVideoPaths.dbnDir + File.separator + hash;
        }
        loadBeats(path);
    }

    /** Loads the beat times of a beats file; a missing or unreadable file leaves no beats. */
    public synchronized void loadBeats(String path) {
        beats.clear();
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("[\\s,]+");
                if (parts.length == 0 || parts[0].length() == 0) {
                    continue;
                }
                try {
                    beats.add(Math.round(Double.parseDouble(parts[0]) * 1000));
                } catch (NumberFormatException e) {
                    // A header or comment line carries no beat.
                }
            }
        } catch (IOException e) {
            DebugLog.e(TAG, "loadBeats: " + e);
            beats.clear();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Forgets the loaded beats. */
    public synchronized void reset() {
        beats.clear();
    }

    /**
     * The start time of each of count pictures over [start, end]: the first at start, each other
     * on the beat nearest its even share of the section, kept in order and inside the section.
     */
    public synchronized int[] computeSwitchTimes(int count, long start, long end) {
        if (count <= 0) {
            return new int[0];
        }
        int[] times = new int[count];
        long span = Math.max(0, end - start);
        long previous = start;
        times[0] = (int) start;
        for (int i = 1; i < count; i++) {
            long even = start + span * i / count;
            long time = nearestBeat(even, previous, end);
            times[i] = (int) time;
            previous = time;
        }
        return times;
    }

    /** The beat nearest to time that lies after previous and before end; time itself if none does. */
    private long nearestBeat(long time, long previous, long end) {
        long best = time;
        long bestDistance = Long.MAX_VALUE;
        for (long beat : beats) {
            if (beat <= previous || beat >= end) {
                continue;
            }
            long distance = Math.abs(beat - time);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = beat;
            }
        }
        return Math.max(best, previous);
    }
}
