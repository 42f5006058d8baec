/*
 * Keeps the cloud-sync and playlist-import settings of the music library in one shared preference
 * file named cloud_lost, reached through a lazily created singleton. Most settings live under a
 * prefix joined with a user id, either passed in as uid or read from UserPrefs.getValidUserId().
 * Import history is a JSON object whose "array" holds up to 20 entries, oldest first:
 * addImportPlaylist appends, updateImportPlaylist rewrites matching entries, and
 * loadImportPlaylists reads them back newest first. Pending imports, split counts, forbidden
 * counts and flagged uids live only in fields of the instance and are never written to the
 * preference file.
 */
package com.zaltatro.framework.mymusic;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.ImportPlaylist;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.preferences.BasePreference;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.schedulers.Schedulers;

public class CloudPlaylistPrefs extends BasePreference {
    /**
     * In-memory list of imports started in this process, created lazily by addPendingImport or
     * getPendingImports and set back to null by clearPendingImports; each entry carries only a
     * list id and a start time.
     */
    private List<ImportPlaylist> importPlaylists;
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile CloudPlaylistPrefs instance;
    /**
     * Split counts keyed by key_split_playlist plus uid; getSplitPlaylistCount falls back to 3 for
     * any uid not set here.
     */
    private HashMap<String, Integer> splitCounts = new HashMap(5);
    /**
     * Counts keyed by prefix, current user id and list id; getForbiddenCount reads an absent key
     * as 0.
     */
    private HashMap<String, Integer> forbiddenCounts = new HashMap(5);
    /**
     * Uids added through addFlaggedUid; only membership is kept, with no count or time.
     */
    private HashSet<Long> flaggedUids = new HashSet(3);

    protected CloudPlaylistPrefs(String sp_name) {
        super(sp_name);
    }

    /**
     * Checks instance twice, before and inside the class lock, so only the first callers contend
     * for the lock and getInstance creates at most one instance.
     */
    public static CloudPlaylistPrefs getInstance() {
        if (instance == null) {
            synchronized (CloudPlaylistPrefs.class) {
                if (instance == null) {
                    instance = new CloudPlaylistPrefs("cloud_lost");
                }
            }
        }

        return instance;
    }

    /**
     * Stores the cloud string under keys_uid plus uid; when writeString reports false, the
     * sync-success flag for that uid is cleared so isSyncSucc returns false.
     */
    public void putCloudUid(long uid, String content) {
        if (!this.writeString("keys_uid" + uid, content)) {
            this.setSyncSucc(uid, false);
        }

        if (DebugLog.isDebug) {
            DebugLog.debug("mymusic_lost", "cloud put " + content);
        }

    }

    public String getCloudUid(long uid) {
        // Returns an empty string when nothing has been stored for the uid.
        String cloudStr = this.readString("keys_uid" + uid, "");
        if (DebugLog.isDebug) {
            DebugLog.debug("mymusic_lost", "cloud get " + cloudStr);
        }

        return cloudStr;
    }

    public void setSyncSucc(long uid, boolean isSucc) {
        this.writeBoolean("keys_sync_succ" + uid, isSucc);
    }

    public boolean isSyncSucc(long uid) {
        // Defaults to false, so a uid that was never synced counts as not successful.
        return this.readBoolean("keys_sync_succ" + uid, false);
    }

    public void setFavListId(long uid, int id) {
        this.writeInt("keys_fav_listid" + uid, id);
    }

    public void setAllListFetched(long uid) {
        this.writeBoolean("keys_get_all_list" + uid, true);
    }

    public boolean isAllListFetched(long uid) {
        return this.readBoolean("keys_get_all_list" + uid, false);
    }

    public int getFavListId(long uid) {
        // -1 when no favorite list id has been stored for the uid.
        return this.readInt("keys_fav_listid" + uid, -1);
    }

    public void setUidRegTime(long uid, String time) {
        this.writeString("keys_uid_reg_time" + uid, time);
    }

    public String getUidRegTime(long uid) {
        return this.readString("keys_uid_reg_time" + uid, "");
    }

    public int getFavListCount(long uid) {
        // -1 marks a count never stored, which keeps it apart from a real count of 0.
        return this.readInt("keys_fav_listcount" + uid, -1);
    }

    public void setFavListCount(long uid, int count) {
        this.writeInt("keys_fav_listcount" + uid, count);
    }

    public void hideAddMusicNewTips() {
        this.writeBoolean("keys_can_show_add_music_new_tips", false);
    }

    public boolean canShowAddMusicNewTips() {
        // Defaults to true until hideAddMusicNewTips writes false.
        return this.readBoolean("keys_can_show_add_music_new_tips", true);
    }

    /**
     * An empty stored string, or a missing or empty array, gives an empty list. If the stored text
     * cannot be parsed as a JSON object, the exception is caught and the still-empty list is
     * returned.
     */
    public ArrayList<ImportPlaylist> loadImportPlaylists() {
        String json = this.readString("keys_import_playlist_screen" + UserPrefs.getValidUserId(), "");
        ArrayList<ImportPlaylist> list = new ArrayList(20);
        if (TextUtils.isEmpty(json)) {
            return list;
        } else {
            try {
                JSONObject objectJson = new JSONObject(json);
                JSONArray jsonArray = objectJson.optJSONArray("array");
                if (jsonArray == null || jsonArray.length() <= 0) {
                    return list;
                }

                // newest entries are stored last, so read them in reverse
                for(int i = jsonArray.length() - 1; i >= 0; --i) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    ImportPlaylist playlist = parseImportPlaylist(object);
                    if (DebugLog.isDebug) {
                        DebugLog.debug("mymusic_import", "get import list: " + playlist.getListName() + ", time:" + playlist.getStartTime());
                    }

                    list.add(playlist);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return list;
        }
    }

    /**
     * Overwrites the whole history for the current user id, so every caller passes the full object
     * with its array.
     */
    private void saveImportPlaylistJson(String json) {
        this.writeString("keys_import_playlist_screen" + UserPrefs.getValidUserId(), json);
    }

    /**
     * Records the import in the pending list first, so it stays tracked in memory even when the
     * JSON step fails and false is returned. Being synchronized with updateImportPlaylist keeps
     * two writers on this instance from reading the same saved text and dropping each other's
     * entries.
     */
    public synchronized boolean addImportPlaylist(Playlist playlist, long importTime) {
        this.addPendingImport(playlist, importTime);
        String savedJson = this.readString("keys_import_playlist_screen" + UserPrefs.getValidUserId(), "");

        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(savedJson)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(savedJson);
            }

            JSONObject object = buildImportJson(playlist, importTime);
            if (object == null) {
                return false;
            }

            JSONArray array;
            int size;
            int i;
            // With no saved text or no array, a fresh array holding only the new entry is stored.
            if (TextUtils.isEmpty(savedJson) || jsonObject.optJSONArray("array") == null) {
                array = new JSONArray();
                array.put(object);
                jsonObject.put("array", array);
                this.saveImportPlaylistJson(jsonObject.toString());
                return true;
            }

            array = jsonObject.optJSONArray("array");
            array.put(object);
            size = array.length();
            // The new entry is already appended. For example, 20 stored plus 1 gives size 21, and
            // the loop copies indices 1 to 20, dropping the oldest; at exactly 20 it copies all 20
            // unchanged.
            if (size >= 20) {
                // keep only the newest 20 entries
                JSONArray newArray = new JSONArray();

                for( i = size - 20; i < size; ++i) {
                    newArray.put(array.optJSONObject(i));
                }

                jsonObject.put("array", newArray);
                this.saveImportPlaylistJson(jsonObject.toString());
                return true;
            }

            jsonObject.put("array", array);
            this.saveImportPlaylistJson(jsonObject.toString());
        } catch (JSONException e) {
            // A history that cannot be parsed is deleted outright, so the next add starts a fresh
            // array.
            this.removeKey("keys_import_playlist_screen" + UserPrefs.getValidUserId());
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public void updateImportPlaylistInBackground(ImportPlaylist playlist) {
        // The map step calls updateImportPlaylist; its boolean result is discarded and null is
        // passed on, and subscribe starts the chain.
        rx.Observable.just(playlist).map(new rx.functions.Func1() {
            public Object updateImport(ImportPlaylist playlist) {
               CloudPlaylistPrefs.this.updateImportPlaylist(playlist);
                return null;
            }

            @Override
            public Object call(Object importPlaylist) {
                return updateImport((ImportPlaylist) importPlaylist);
            }
        }).observeOn(Schedulers.io()).subscribe();
    }

    /**
     * Only entries whose id and import_time both match the playlist are rewritten, so repeated
     * imports of one list at different times remain separate records. With no stored array, a new
     * array is created with this single entry carrying its current count, state and icon url. When
     * nothing matches, the history is saved back unchanged.
     */
    private synchronized boolean updateImportPlaylist(ImportPlaylist playlist) {
        if (playlist == null) {
            return false;
        } else {
            String savedJson = this.readString("keys_import_playlist_screen" + UserPrefs.getValidUserId(), "");

            try {
                JSONObject jsonObject;
                if (TextUtils.isEmpty(savedJson)) {
                    jsonObject = new JSONObject();
                } else {
                    jsonObject = new JSONObject(savedJson);
                }

                // buildImportJson fills import_num and status with defaults; the branches below
                // overwrite them from the playlist.
                JSONObject object = buildImportJson(playlist, playlist.getStartTime());
                if (object == null) {
                    return false;
                }

                JSONArray array;
                JSONObject o;
                if (TextUtils.isEmpty(savedJson) || jsonObject.optJSONArray("array") == null) {
                    array = new JSONArray();
                    object.put("import_num", playlist.getSongCount());
                    object.put("status", playlist.getImportState());
                    object.put("pic_url", playlist.getIconUrl());
                    array.put(object);
                    jsonObject.put("array", array);
                    this.saveImportPlaylistJson(jsonObject.toString());
                    return true;
                }

                array = jsonObject.optJSONArray("array");

                for(int i = array.length() - 1; i >= 0; --i) {
                    o = array.optJSONObject(i);
                    // Scans from newest to oldest and continues after a hit, so every entry with
                    // the same id and time is updated.
                    if (o.optInt("id") == playlist.getListId() && playlist.getStartTime() == o.optLong("import_time")) {
                        o.put("import_num", playlist.getSongCount());
                        o.put("status", playlist.getImportState());
                        o.put("import_time", playlist.getStartTime());
                        o.put("pic_url", playlist.getIconUrl());
                    }
                }

                jsonObject.put("array", array);
                this.saveImportPlaylistJson(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }
    }

    public void setImportReadDot(boolean isReaded) {
        this.writeBoolean("keys_import_playlist_readdot", isReaded);
    }

    /** Whether the share-import entry of the import menu still shows its red dot. */
    public void setShareImportRedDot(boolean show) {
        this.writeBoolean("keys_share_import_playlist_reddot", show);
    }

    public void setCapturePicImportNew(boolean isNew) {
        this.writeBoolean("keys_capture_pic_import_playlist_new", isNew);
    }

    public boolean isCapturePicImportNew() {
        return this.readBoolean("keys_capture_pic_import_playlist_new", true);
    }

    public void setImportAnimAsync(final boolean doAnim) {
        // Hands the write to ThreadUtils.runOnWorkerThread instead of writing on the calling
        // thread.
        ThreadUtils.runOnWorkerThread(new Runnable() {
            public void run() {
                CloudPlaylistPrefs.this.writeBoolean("keys_import_playlist_anim", doAnim);
            }
        });
    }

    /**
     * Absent fields come back as the org.json opt defaults, 0 for numbers and an empty string for
     * the name. pic_url is not read back into the entry.
     */
    public static ImportPlaylist parseImportPlaylist(JSONObject object) {
        ImportPlaylist playlist = new ImportPlaylist();
        playlist.setListId(object.optInt("id"));
        playlist.setImportState(object.optInt("status"));
        playlist.setListName(object.optString("name"));
        playlist.setSongCount(object.optInt("import_num"));
        playlist.setStartTime(object.optLong("import_time"));
        return playlist;
    }

    /**
     * Returns null only when a put throws JSONException, and callers treat null as failure. The
     * entry carries no pic_url.
     */
    public static JSONObject buildImportJson(Playlist playlist, long time) {
        JSONObject jsonObject = new JSONObject();

        try {
            // import count and status start at the defaults of a new entry
            ImportPlaylist importPlaylist = new ImportPlaylist();
            jsonObject.put("id", playlist.getListId());
            jsonObject.put("name", playlist.getListName());
            jsonObject.put("import_num", importPlaylist.getSongCount());
            jsonObject.put("status", importPlaylist.getImportState());
            jsonObject.put("import_time", time);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The second argument becomes the entry's start time, which removePendingImport later matches
     * on; duplicates are not checked.
     */
    public void addPendingImport(Playlist playlist, long playlistId) {
        if (this.importPlaylists == null) {
            this.importPlaylists = new ArrayList();
        }

        ImportPlaylist importPlaylist = new ImportPlaylist();
        importPlaylist.setListId(playlist.getListId());
        importPlaylist.setStartTime(playlistId);
        this.importPlaylists.add(importPlaylist);
    }

    /**
     * Drops the whole list; the next add or get creates a new empty one.
     */
    public void clearPendingImports() {
        this.importPlaylists = null;
    }

    /**
     * Removes every pending entry whose start time equals the argument. A null list makes this a
     * no-op.
     */
    public void removePendingImport(long playlistId) {
        if (this.importPlaylists == null) {
            return;
        }

        Iterator iter = this.importPlaylists.iterator();

        while(iter.hasNext()) {
            ImportPlaylist importPlaylist = (ImportPlaylist)iter.next();
            if (importPlaylist.getStartTime() == playlistId) {
                iter.remove();
            }
        }

    }

    /**
     * Like the other put...Async methods, it passes the write to ThreadUtils.runOnWorkerThread and
     * accepts any preference key, not only those used in this class.
     */
    public void putStringAsync(final String key, final String value) {
        ThreadUtils.runOnWorkerThread(new Runnable() {
            public void run() {
                CloudPlaylistPrefs.this.writeString(key, value);
            }
        });
    }

    public void putBooleanAsync(final String key, final boolean value) {
        ThreadUtils.runOnWorkerThread(new Runnable() {
            public void run() {
                CloudPlaylistPrefs.this.writeBoolean(key, value);
            }
        });
    }

    public void putIntAsync(final String key, final int value) {
        ThreadUtils.runOnWorkerThread(new Runnable() {
            public void run() {
                CloudPlaylistPrefs.this.writeInt(key, value);
            }
        });
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller alter the pending
     * set.
     */
    public List<ImportPlaylist> getPendingImports() {
        if (this.importPlaylists == null) {
            this.importPlaylists = new ArrayList();
        }

        return this.importPlaylists;
    }

    public int getSplitPlaylistCount(long uid) {
        // 3 is the default for an unset uid, and is also returned if the map is null.
        if (this.splitCounts == null) {
            return 3;
        }
        Integer count = this.splitCounts.get("key_split_playlist" + uid);
        return count == null ? 3 : count;
    }

    public void setSplitPlaylistCount(long uid, int count) {
        this.splitCounts.put("key_split_playlist" + uid, count);
    }

    /**
     * Key is the prefix, then the current user id, then an underscore and the list id. User 12
     * with list 3 gives key_forbidden_count_12_3.
     */
    public void setForbiddenCount(int id, int count) {
        this.forbiddenCounts.put("key_forbidden_count_" + UserPrefs.getValidUserId() + "_" + id, count);
    }

    public int getForbiddenCount(int listId) {
        String key = "key_forbidden_count_" + UserPrefs.getValidUserId() + "_" + listId;
        // 0 when no count has been set for this user and list.
        return this.forbiddenCounts.containsKey(key) ? this.forbiddenCounts.get(key).intValue() : 0;
    }

    public int getLocalRecoveryDialogState() {
        // -1 when no state has been stored for the current user.
        return this.readInt("key_can_show_local_recovery_dialog_" + UserPrefs.getValidUserId(), -1);
    }

    public void setLocalRecoveryDialogState(int state) {
        this.writeInt("key_can_show_local_recovery_dialog_" + UserPrefs.getValidUserId(), state);
    }

    public void addFlaggedUid(long uid) {
        this.flaggedUids.add(uid);
    }

    public boolean isFlaggedUid(long uid) {
        return this.flaggedUids.contains(uid);
    }

    /**
     * Removes only the cloud string, sync flag, favorite list id and favorite count for the
     * current user id. Registration time, the all-list flag and import history stay, and the
     * in-memory maps are untouched.
     */
    public void clearUserPrefs() {
        this.removeKey("keys_uid" + UserPrefs.getValidUserId());
        this.removeKey("keys_sync_succ" + UserPrefs.getValidUserId());
        this.removeKey("keys_fav_listid" + UserPrefs.getValidUserId());
        this.removeKey("keys_fav_listcount" + UserPrefs.getValidUserId());
    }
}
