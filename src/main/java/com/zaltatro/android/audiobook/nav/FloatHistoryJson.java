/*
 * Serializes followed programs and recent playlist rows into JSON array strings, one object per
 * item. Both use the same key set except the time key, which is collect_time for programs and
 * recent_time for recent rows. Each builder returns an empty string rather than an empty array
 * when its source list has no items.
 */
package com.zaltatro.android.audiobook.nav;

import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.android.mymusic.program.sync.ProgramFollowSyncMgr;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.program2.PlaylistDao;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatHistoryJson {

    public static final ConfigKey floatHistorySwitch = new ConfigKey("listen.switchparam.audio_fm_listen_history_floating");

    public static String buildLocalProgramsJson(){
        List<LocalProgram> list = ProgramFollowSyncMgr.getInstance().getLocalPrograms();
        if (!CollectionUtils.isNotEmpty(list)) {
            return "";
        }
        JSONArray array = new JSONArray();
        for(LocalProgram program : list){
            JSONObject obj = programToJson(program);
            array.put(obj);
        }
        return array.toString();
    }

    public static String buildRecentAlbumsJson(){
        // Rows are read for the current user id; the other two arguments are passed through
        // unchanged.
        List<SongItem2> list = PlaylistDao.queryList(UserPrefs.getValidUserId(), -1, null);
        if (!CollectionUtils.isNotEmpty(list)) {
            return "";
        }
        JSONArray array = new JSONArray();
        for(SongItem2 item : list){
            JSONObject obj = recordToJson(item);
            array.put(obj);
        }
        return array.toString();
    }

    private static JSONObject programToJson(LocalProgram program){
        JSONObject obj = new JSONObject();
        // A failed put is logged and the partly filled object is still returned, so the array
        // keeps one entry per item.
        try {
            obj.put("album_id", program.getAlbumId());
            obj.put("album_name", program.getAlbumName());
            obj.put("audio_total", program.getSongCount());
            obj.put("sizable_cover", program.getImgUrl());
            obj.put("collect_time", program.getSequence());
        }catch (JSONException e){
            DebugLog.logError(e);
            e.printStackTrace();
        }
        return obj;
    }

    private static JSONObject recordToJson(SongItem2 item){
        JSONObject obj = new JSONObject();
        try {
            obj.put("album_id", item.getTotal());
            obj.put("album_name", item.getTitle());
            obj.put("audio_total", item.getQuality());
            obj.put("sizable_cover", item.getAuthor());
            obj.put("recent_time", item.getAddTime());
        }catch (JSONException e){
            DebugLog.logError(e);
            e.printStackTrace();
        }
        return obj;
    }
}
