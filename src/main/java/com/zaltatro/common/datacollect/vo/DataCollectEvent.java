package com.zaltatro.common.datacollect.vo;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.manager.Initiator;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One user action on music that the data collect queue records (DataCollector.collect): what was
 * done (play, add, share, download), to what, from which page (the initiator), and the ids that
 * name it.
 */
public class DataCollectEvent {
    private final Map<String, String> fields = new LinkedHashMap<>();

    private DataCollectEvent(String action, String target, Initiator initiator) {
        fields.put("action", action);
        fields.put("target", target);
        if (initiator != null) {
            fields.put("page_key", String.valueOf(initiator.getPageKey()));
            if (initiator.getPath() != null) {
                fields.put("path", initiator.getPath());
            }
        }
    }

    private DataCollectEvent put(String name, Object value) {
        if (value != null) {
            fields.put(name, String.valueOf(value));
        }
        return this;
    }

    private DataCollectEvent songs(List<KGMusic> musics) {
        put("count", musics == null ? 0 : musics.size());
        if (musics != null) {
            StringBuilder hashes = new StringBuilder();
            for (KGMusic music : musics) {
                if (music != null && music.getHash() != null) {
                    hashes.append(hashes.length() == 0 ? "" : ",").append(music.getHash());
                }
            }
            put("hashes", hashes.toString());
        }
        return this;
    }

    /** A file at path was deleted. */
    public static DataCollectEvent fromDeletedFile(String path) {
        return new DataCollectEvent("delete", "file", null).put("path", path);
    }

    /** The recorded fields, in the order they were set. */
    public Map<String, String> getFields() {
        return fields;
    }

    // ---- lists played or added

    public static DataCollectEvent playTempList(Initiator initiator, List<KGMusic> musics) {
        return new DataCollectEvent("play", "temp_list", initiator).songs(musics);
    }

    public static DataCollectEvent addTempList(Initiator initiator, List<KGMusic> musics) {
        return new DataCollectEvent("add", "temp_list", initiator).songs(musics);
    }

    public static DataCollectEvent playSpecialList(Initiator initiator, int specialId, String globalId, List<KGMusic> musics) {
        return new DataCollectEvent("play", "special", initiator).put("special_id", specialId).put("global_id", globalId).songs(musics);
    }

    public static DataCollectEvent addSpecialList(Initiator initiator, int specialId, String globalId, List<KGMusic> musics) {
        return new DataCollectEvent("add", "special", initiator).put("special_id", specialId).put("global_id", globalId).songs(musics);
    }

    public static DataCollectEvent playRadioList(Initiator initiator, int sortIndex, String globalId, List<KGMusic> musics) {
        return new DataCollectEvent("play", "radio", initiator).put("sort_index", sortIndex).put("global_id", globalId).songs(musics);
    }

    public static DataCollectEvent addRadioList(Initiator initiator, int sortIndex, String globalId, List<KGMusic> musics) {
        return new DataCollectEvent("add", "radio", initiator).put("sort_index", sortIndex).put("global_id", globalId).songs(musics);
    }

    public static DataCollectEvent playSong(Initiator initiator, long songId, int mediaType) {
        return new DataCollectEvent("play", "song", initiator).put("song_id", songId).put("media_type", mediaType);
    }

    // ---- videos

    public static DataCollectEvent playMv(Initiator initiator, int status, String userId) {
        return new DataCollectEvent("play", "mv", initiator).put("status", status).put("user_id", userId);
    }

    public static DataCollectEvent addMv(Initiator initiator, int status, String userId) {
        return new DataCollectEvent("add", "mv", initiator).put("status", status).put("user_id", userId);
    }

    public static DataCollectEvent playMvList(Initiator initiator, List<?> mvs) {
        return new DataCollectEvent("play", "mv_list", initiator).put("count", mvs == null ? 0 : mvs.size());
    }

    // ---- downloads: one event per state a file reaches

    private static DataCollectEvent download(String state, Initiator initiator, KGFile file, int endId, long fileId) {
        return new DataCollectEvent("download", "file", initiator).put("state", state).put("hash", file.getHash())
                .put("mix_id", file.getMixId()).put("end_id", endId).put("file_id", fileId);
    }

    public static DataCollectEvent downloadWaiting(Initiator initiator, KGFile file, int endId, long fileId) {
        return download("waiting", initiator, file, endId, fileId);
    }

    public static DataCollectEvent downloadRunning(Initiator initiator, KGFile file, int endId, long fileId) {
        return download("running", initiator, file, endId, fileId);
    }

    public static DataCollectEvent downloadStopped(Initiator initiator, KGFile file, int endId, long fileId) {
        return download("stopped", initiator, file, endId, fileId);
    }

    public static DataCollectEvent downloadFailed(Initiator initiator, KGFile file, int endId, long fileId) {
        return download("failed", initiator, file, endId, fileId);
    }

    public static DataCollectEvent downloadSucceeded(Initiator initiator, KGFile file, int endId, long fileId) {
        return download("succeeded", initiator, file, endId, fileId);
    }

    // ---- shares

    public static DataCollectEvent shareSong(Initiator initiator, long songId, String hash) {
        return new DataCollectEvent("share", "song", initiator).put("song_id", songId).put("hash", hash);
    }

    public static DataCollectEvent shareSpecial(Initiator initiator, int privilege) {
        return new DataCollectEvent("share", "special", initiator).put("privilege", privilege);
    }

    public static DataCollectEvent shareAlbum(Initiator initiator, int privilege) {
        return new DataCollectEvent("share", "album", initiator).put("privilege", privilege);
    }

    public static DataCollectEvent sharePlaylist(Initiator initiator, long listId, int category) {
        return new DataCollectEvent("share", "playlist", initiator).put("list_id", listId).put("category", category);
    }

    public static DataCollectEvent shareRank(Initiator initiator, int rankType, long rankId) {
        return new DataCollectEvent("share", "rank", initiator).put("rank_type", rankType).put("rank_id", rankId);
    }

    public static DataCollectEvent shareSinger(Initiator initiator, long singerId) {
        return new DataCollectEvent("share", "singer", initiator).put("singer_id", singerId);
    }

    public static DataCollectEvent shareMv(Initiator initiator, int status, String userId) {
        return new DataCollectEvent("share", "mv", initiator).put("status", status).put("user_id", userId);
    }

    // ---- device state

    /** The headset was plugged (1) or unplugged (0). */
    public static DataCollectEvent headset(int state) {
        return new DataCollectEvent("device", "headset", null).put("state", state);
    }

    /** The network became available (1) or went away (0). */
    public static DataCollectEvent networkState(boolean available) {
        return new DataCollectEvent("device", "network", null).put("available", available ? 1 : 0);
    }
}
