package com.zaltatro.android.netmusic.radio.runner.voice;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the songs that the run's voice prompts announce. They are kept in memory and
 * written to the "runner_voice" preferences by syncTrackNames, so that they outlast the service.
 */
public class RunnerSongHelper {

    private static final String PREFS = "runner_voice";
    private static final String KEY_NAMES = "track_names";

    private static final RunnerSongHelper INSTANCE = new RunnerSongHelper();

    private final List<String> trackNames = new ArrayList<>();
    private Context context;

    public static RunnerSongHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void setTrackNames(Context context, String[] names) {
        this.context = context;
        trackNames.clear();
        if (names != null) {
            for (String name : names) {
                if (name != null && name.length() > 0) {
                    trackNames.add(name);
                }
            }
        }
    }

    public synchronized void setTrackName(Context context, String name) {
        this.context = context;
        if (name != null && name.length() > 0 && !trackNames.contains(name)) {
            trackNames.add(name);
        }
    }

    public synchronized void clearTrackNames() {
        trackNames.clear();
    }

    /** Writes the names to the preferences, one a line. */
    public synchronized void syncTrackNames() {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        StringBuilder joined = new StringBuilder();
        for (String name : trackNames) {
            if (joined.length() > 0) {
                joined.append('\n');
            }
            joined.append(name);
        }
        prefs.edit().putString(KEY_NAMES, joined.toString()).apply();
    }
}
