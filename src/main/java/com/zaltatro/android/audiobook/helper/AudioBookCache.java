package com.zaltatro.android.audiobook.helper;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.api.BookRecCache;
import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.entity.AudiobookRecPartionsModel;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the audio book screens keep of the data they loaded: the chapters of the albums last opened (by album id and
 * by hash), the albums of a list by its name, the tags of the recommendation page; the recommendation partitions go
 * to the disk cache.
 */
public class AudioBookCache {
    /** The chapters of this many albums are kept. */
    private static final int MAX_ALBUMS = 20;

    private static final Map<Integer, List<KGLongAudio>> albumAudios =
            new LinkedHashMap<Integer, List<KGLongAudio>>(MAX_ALBUMS, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Integer, List<KGLongAudio>> eldest) {
                    return size() > MAX_ALBUMS;
                }
            };
    private static final Map<String, KGLongAudio> audiosByHash = new HashMap<>();
    private static final Map<String, com.zaltatro.android.common.entity.LocalProgramAudio> localAudiosByHash = new HashMap<>();
    private static final Map<String, List<AudioBookAlbumBean>> albumLists = new HashMap<>();
    private static final List<ProgramPartitionsContentBean.TagsBean> recTags = new ArrayList<>();

    /** Brings a list back to its first row, as a tap on the page's title does. */
    public static void scrollToTop(android.support.v7.widget.RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public static synchronized void cacheAudioList(List<KGLongAudio> audios, int albumId) {
        if (audios == null) {
            return;
        }
        albumAudios.put(albumId, new ArrayList<>(audios));
        cacheAudios(audios);
    }

    public static void cacheAudios(List<KGLongAudio> audios, int albumId) {
        cacheAudioList(audios, albumId);
    }

    public static void save(List<KGLongAudio> audios, int albumId) {
        cacheAudioList(audios, albumId);
    }

    /** Keeps the chapters by hash only. */
    public static synchronized void cacheAudios(List<KGLongAudio> audios) {
        if (audios == null) {
            return;
        }
        for (KGLongAudio audio : audios) {
            if (audio != null && !TextUtils.isEmpty(audio.getHash())) {
                audiosByHash.put(audio.getHash().toLowerCase(), audio);
            }
        }
    }

    /** Keeps downloaded episodes by hash too, for a lookup while their program page is gone. */
    public static synchronized void cacheAudios(ArrayList<com.zaltatro.android.common.entity.LocalProgramAudio> audios) {
        if (audios == null) {
            return;
        }
        for (com.zaltatro.android.common.entity.LocalProgramAudio audio : audios) {
            if (audio != null && !TextUtils.isEmpty(audio.getHash())) {
                localAudiosByHash.put(audio.getHash().toLowerCase(), audio);
            }
        }
    }

    public static synchronized com.zaltatro.android.common.entity.LocalProgramAudio getLocalAudio(String hash) {
        return TextUtils.isEmpty(hash) ? null : localAudiosByHash.get(hash.toLowerCase());
    }

    public static synchronized List<KGLongAudio> getAudios(int albumId) {
        return albumAudios.get(albumId);
    }

    public static synchronized KGLongAudio getAudio(String hash) {
        return TextUtils.isEmpty(hash) ? null : audiosByHash.get(hash.toLowerCase());
    }

    public static synchronized void saveAlbums(List<AudioBookAlbumBean> albums, String listName) {
        if (albums == null || listName == null) {
            return;
        }
        albumLists.put(listName, new ArrayList<>(albums));
    }

    public static synchronized List<AudioBookAlbumBean> getAlbums(String listName) {
        return albumLists.get(listName);
    }

    public static void saveRecPartitions(AudiobookRecPartionsModel model) {
        if (model != null && model.isSuccess() && !model.isCache()) {
            new BookRecCache().saveBookRec(model);
        }
    }

    /** Keeps the tags of the recommendation page's partitions. */
    public static synchronized void saveRecTags(AudiobookRecPartionsModel model) {
        if (model == null || model.getData() == null || model.getData().getPartitions() == null) {
            return;
        }
        recTags.clear();
        for (ProgramPartitionsContentBean partition : model.getData().getPartitions()) {
            if (partition != null && partition.getTags() != null) {
                recTags.addAll(partition.getTags());
            }
        }
    }

    public static synchronized List<ProgramPartitionsContentBean.TagsBean> getRecTags() {
        return new ArrayList<>(recTags);
    }
}
