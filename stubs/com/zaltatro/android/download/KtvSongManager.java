package com.zaltatro.android.download;

import android.content.Context;

import com.zaltatro.android.common.entity.KtvChorusOpus;
import com.zaltatro.android.common.entity.KtvSongInfo;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.ktv.level.KtvModuleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the karaoke plug-in's store of downloaded accompaniments and chorus works, which
 * the plug-in's code (loaded as a dex) provides and the first commit doesn't hold. The plug-in isn't
 * installed (KtvModuleManager reports it not ready): loading fails for the listeners, the store holds
 * no songs and opening the karaoke home opens nothing.
 */
public class KtvSongManager {

    /** Hears how loading the plug-in's code goes. */
    public interface DexLoadListener {
        void onDexLoaded();

        void onDexLoadStart();

        void onDexLoadStateChanged(int state);

        void onDexLoadProgress(int state, float progress, int total);

        void onDexLoadFailed(int code);
    }

    /** Hears accompaniments come and go, by their hash. */
    public interface SongChangeListener {
        void onSongAdded(String hash);

        void onSongRemoved(String hash);
    }

    /** The failure code when the plug-in is not installed. */
    public static final int ERROR_NOT_INSTALLED = -1;

    private static KtvSongManager instance;
    private final List<DexLoadListener> loadListeners = new ArrayList<DexLoadListener>();
    private final List<SongChangeListener> songListeners = new ArrayList<SongChangeListener>();

    public static synchronized KtvSongManager getInstance(Context context) {
        if (instance == null) {
            instance = new KtvSongManager();
        }
        return instance;
    }

    public void addDexLoadListener(DexLoadListener listener) {
        if (listener != null && !loadListeners.contains(listener)) {
            loadListeners.add(listener);
        }
    }

    /** Loads the plug-in's code; the listeners hear it loaded, or failed when it isn't installed. */
    public void load() {
        for (DexLoadListener listener : new ArrayList<DexLoadListener>(loadListeners)) {
            if (KtvModuleManager.isReady()) {
                listener.onDexLoaded();
            } else {
                listener.onDexLoadFailed(ERROR_NOT_INSTALLED);
            }
        }
    }

    public List<KtvSongInfo> getSongList() {
        return new ArrayList<KtvSongInfo>();
    }

    public List<KtvChorusOpus> getChorusOpusList() {
        return new ArrayList<KtvChorusOpus>();
    }

    public void addSongChangeListener(SongChangeListener listener) {
        if (listener != null && !songListeners.contains(listener)) {
            songListeners.add(listener);
        }
    }

    public void removeSongChangeListener(SongChangeListener listener) {
        songListeners.remove(listener);
    }

    /** Forgets the load listeners (the page that waited is gone). */
    public void release() {
        loadListeners.clear();
    }

    /** Opens the karaoke home from the page: nothing without the plug-in. */
    public void openKtv(AbsFrameworkFragment fragment) {
    }
}
