package com.zaltatro.common.datacollect.player;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.manager.Initiator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps which page (initiator) started what the player and the downloads handle: the initiator
 * bound last, the one bound for each download state, and the source path of each song, file and
 * video by its hash, so that later records of them can name where they came from.
 */
public final class PlayerCollector {
    /** The oldest source paths are dropped past this many. */
    private static final int MAX_SOURCES = 500;

    private static Initiator current;
    private static final Map<Integer, Initiator> byType = new HashMap<>();
    private static final Map<String, String> sources = new LinkedHashMap<String, String>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > MAX_SOURCES;
        }
    };

    private PlayerCollector() {
    }

    public static synchronized void bindInitiator(Initiator initiator) {
        current = initiator;
    }

    public static synchronized void bindInitiatorForType(int type, Initiator initiator) {
        byType.put(type, initiator);
    }

    private static synchronized void source(String key, Initiator initiator, String path) {
        if (key != null) {
            String p = path != null ? path : initiator == null ? null : initiator.getPath();
            if (p != null) {
                sources.put(key, p);
            }
        }
    }

    public static void collectMusicList(Initiator initiator, List<KGMusic> musics) {
        if (musics != null) {
            for (KGMusic music : musics) {
                if (music != null) {
                    source(music.getHash(), initiator, null);
                }
            }
        }
    }

    public static void collectMv(Initiator initiator, MV mv) {
        if (mv != null) {
            source(mv.getHash(), initiator, mv.getSourceName());
        }
    }

    public static void collectFile(Initiator initiator, KGFile file) {
        if (file != null) {
            source(file.getHash(), initiator, null);
        }
    }

    /** Binds the initiator and keeps the path it gives for what it shares. */
    public static void collectSource(Initiator initiator, String path) {
        bindInitiator(initiator);
        if (initiator != null) {
            source(String.valueOf(initiator.getPageKey()), initiator, path);
        }
    }
}
