package com.zaltatro.android.mv;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a list of MVs, or of songs that have MVs, to the MV playback page and opens it on one of
 * them. Every entry point comes down to open(items, sourcePath, position, source, entryType):
 * items that carry no MV are left out, position counts in the list as given, and the page opens
 * from the fragment given at construction, or from the current one.
 */
public class MvBatchDownloader {
    private final AbsFrameworkFragment fragment;
    /** Start playing at once instead of waiting on the page. */
    private boolean autoStart;
    private final ArrayList<MV> pending = new ArrayList<>();
    /** Tell the user with a toast when the chosen item has no MV to open. */
    private boolean showToast;

    public MvBatchDownloader() {
        this(null);
    }

    public MvBatchDownloader(AbsFrameworkFragment fragment) {
        this.fragment = fragment;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public void setPlayDirectly(boolean playDirectly) {
        this.autoStart = playDirectly;
    }

    /** Queues one MV and opens the page on it. */
    public void add(MV mv, int entryType) {
        pending.add(mv);
        open(new ArrayList<>(pending), mv == null ? "" : mv.getSourceName(), pending.size() - 1, "", entryType);
    }

    public void playMv(MV mv, int entryType) {
        start(mv, entryType);
    }

    public void play(MV mv, int entryType) {
        start(mv, entryType);
    }

    public void start(MV mv, int entryType) {
        ArrayList<MV> list = new ArrayList<>(1);
        list.add(mv);
        open(list, mv == null ? "" : mv.getSourceName(), 0, "", entryType);
    }

    public void download(List<?> items, String sourcePath, int position, int entryType) {
        open(items, sourcePath, position, "", entryType);
    }

    public void download(List<?> items, String sourcePath, int position, String source, int entryType) {
        open(items, sourcePath, position, source, entryType);
    }

    public void start(List<?> items, String sourcePath, int position, String source, int entryType) {
        open(items, sourcePath, position, source, entryType);
    }

    public void startDownload(List<?> items, String sourcePath, int position, String source, int entryType) {
        open(items, sourcePath, position, source, entryType);
    }

    public void startPlay(List<?> items, String sourcePath, int position, String source, int entryType) {
        open(items, sourcePath, position, source, entryType);
    }

    public void play(List<?> items, String sourcePath, int position, String source, int entryType) {
        open(items, sourcePath, position, source, entryType);
    }

    public void playMvList(List<?> items, String sourcePath, int position, int entryType) {
        open(items, sourcePath, position, "", entryType);
    }

    public void playMvListWithHistory(List<?> items, String sourcePath, int position, String source, int entryType) {
        open(items, sourcePath, position, source, entryType);
    }

    public void openMvs(List<?> items, String sourcePath, int position, int entryType) {
        open(items, sourcePath, position, "", entryType);
    }

    public void openSongMvs(List<?> items, String sourcePath, int position, int entryType) {
        open(items, sourcePath, position, "", entryType);
    }

    /**
     * Opens the MV page on items.get(position). Does nothing when that item has no MV; other
     * items without one are dropped from the page's list.
     */
    public void open(List<?> items, String sourcePath, int position, String source, int entryType) {
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        MV selected = toMv(items.get(position), sourcePath);
        if (selected == null) {
            if (showToast) {
                Context context = fragment != null && fragment.getContext() != null
                        ? fragment.getContext() : KGCommonApplication.getContext();
                ToastUtils.show(context, context.getString(R.string.mv_batch_no_mv));
            }
            return;
        }
        ArrayList<MV> list = new ArrayList<>(items.size());
        int playPos = 0;
        for (int i = 0; i < items.size(); i++) {
            MV mv = i == position ? selected : toMv(items.get(i), sourcePath);
            if (mv == null) {
                continue;
            }
            if (i == position) {
                playPos = list.size();
            }
            list.add(mv);
        }
        Bundle args = new Bundle();
        args.putBoolean("mv_is_list_data", list.size() > 1);
        args.putString("mv_hash_key", selected.getHash());
        args.putString("mv_filename_key", selected.getFileName());
        args.putString("mv_singer_key", selected.getSingerName());
        args.putString("mv_source_key", TextUtils.isEmpty(source) ? sourcePath : source);
        args.putInt("mv_play_pos", playPos);
        args.putInt("mv_page_entry_key", entryType);
        args.putParcelableArrayList("mv_quick_play_array", list);
        args.putBoolean("mv_quick_play", autoStart || list.size() == 1);
        if (fragment != null) {
            fragment.startFragment(MVPlaybackFragment.class, args, true);
        } else {
            FragmentLauncher.startFragment(MVPlaybackFragment.class, args, true);
        }
    }

    /** The MV that an item of a list stands for, or null when it has none. */
    static MV toMv(Object item, String sourcePath) {
        if (item instanceof MV) {
            return (MV) item;
        }
        String hash = null, name = null, singer = null;
        if (item instanceof KGSong) {
            KGSong song = (KGSong) item;
            hash = song.getMvHash();
            name = song.getDisplayName();
            singer = song.getSingerName();
        } else if (item instanceof KGMusic) {
            KGMusic music = (KGMusic) item;
            hash = music.getMvHash();
            name = music.getDisplayName();
            singer = music.getSingerName();
        }
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        MV mv = new MV(sourcePath == null ? "" : sourcePath);
        mv.setHash(hash);
        mv.setFileName(name);
        mv.setSingerName(singer);
        return mv;
    }

    /** The list turned so that the item at index comes first, the rest following in order. */
    public static <T> ArrayList<T> reorderByIndex(List<T> list, int index) {
        ArrayList<T> out = new ArrayList<>(list.size());
        if (index < 0 || index >= list.size()) {
            out.addAll(list);
            return out;
        }
        out.addAll(list.subList(index, list.size()));
        out.addAll(list.subList(0, index));
        return out;
    }

    /** The list turned so that the first MV with the given file name comes first. */
    public static ArrayList<MV> indexOf(List<MV> list, String fileName) {
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getFileName(), fileName)) {
                return reorderByIndex(list, i);
            }
        }
        return new ArrayList<>(list);
    }

    /** The list turned so that the first MV with the given singer name comes first. */
    public static ArrayList<MV> buildQueue(List<MV> list, String singerName) {
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getSingerName(), singerName)) {
                return reorderByIndex(list, i);
            }
        }
        return new ArrayList<>(list);
    }

    /** The list turned so that the MV with the given hash comes first. */
    public static ArrayList<MV> buildBatch(List<MV> list, String hash) {
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getHash(), hash)) {
                return reorderByIndex(list, i);
            }
        }
        return new ArrayList<>(list);
    }

    /** The list with the singer name filled in where an MV has none. */
    public static ArrayList<MV> buildList(List<MV> list, String singerName) {
        for (MV mv : list) {
            if (TextUtils.isEmpty(mv.getSingerName())) {
                mv.setSingerName(singerName);
            }
        }
        return new ArrayList<>(list);
    }

    /** The list with every MV set to play at the given quality. */
    public static ArrayList<MV> buildRequest(List<MV> list, int quality) {
        for (MV mv : list) {
            mv.setDefaultQuality(quality);
        }
        return new ArrayList<>(list);
    }

    /** The file name that an MV known only by its singer (or title) shows. */
    public static String buildFileName(String singerName) {
        return singerName == null ? "" : singerName;
    }
}
