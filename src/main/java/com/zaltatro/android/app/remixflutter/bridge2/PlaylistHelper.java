/*
 * Looks up local playlists through KGPlayListDao, either from explicit fields or from a map
 * converted with Playlist.fromMap. queryPlaylistId is the shared lookup: it tries findPlaylistId
 * first and falls back to the fixed id, so a result of 0 means not found. getPlaylist adds a
 * valid-user check, and savePlaylist only reports whether the lookup found an id.
 */
package com.zaltatro.android.app.remixflutter.bridge2;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;

import java.util.HashMap;

public class PlaylistHelper {

    public static Playlist getPlaylist(String globalId, long userId, int playlistType, int plistid, int displayVersion,int plistFixedId) {
        // Without a valid user, null is returned before any database lookup.
        if(!UserPrefs.hasValidUser()){
           return null;
        }

        int id=queryPlaylistId(globalId,userId, playlistType,  plistid, displayVersion,plistFixedId);
        return KGPlayListDao.getPlaylistById(id);

    }

    public static int queryPlaylistId(String globalId, long userId, int playlistType, int plistid, int displayVersion,int plistFixedId) {
        int id;
        // This lookup uses userId, playlistType, the fixed value 2 and displayVersion.
        id = KGPlayListDao.findPlaylistId(userId, playlistType, 2, displayVersion);
        //未找到时再按 plistFixedId 查询
        if (id == 0) {
            try {
                id = KGPlayListDao.findPlaylistIdByFixedId(plistFixedId);
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
      return id;
    }

    public static boolean saveFromMap(HashMap<String, Object> playlist) {
        return savePlaylist(Playlist.fromMap(playlist));
    }

    public static boolean savePlaylist(Playlist playlist) {
        int id;
        // Fields map by position: objectId to userId, originId to playlistType, position to
        // plistid, source to displayVersion and specialId to plistFixedId. For source 2, the
        // origin id as a string takes globalId's place.
        if (playlist.getSource() == 2) {
            id = PlaylistHelper.queryPlaylistId(String.valueOf(playlist.getOriginId()), playlist.getObjectId(), playlist.getOriginId(), playlist.getPosition(), playlist.getSource(),playlist.getSpecialId());

        } else {
            id = PlaylistHelper.queryPlaylistId(playlist.getGlobalId(), playlist.getObjectId(), playlist.getOriginId(), playlist.getPosition(), playlist.getSource(),playlist.getSpecialId());
        }
        return id != 0;
    }

    public static Playlist getPlaylistFromMap(HashMap<String, Object> playlist) {
        Playlist _playlist = Playlist.fromMap(playlist);
        return PlaylistHelper.getPlaylist(_playlist.getGlobalId(), _playlist.getObjectId(), _playlist.getOriginId(), _playlist.getPosition(), _playlist.getSource(),_playlist.getSpecialId());
    }
}
