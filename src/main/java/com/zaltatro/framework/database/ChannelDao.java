package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.contract.ProviderContract;

/**
 * The radio channels of the kugou_channellists table (served by DatabaseProvider), each with the
 * song last heard on it.
 */
public class ChannelDao {
    private static final ChannelDao INSTANCE = new ChannelDao();

    public static ChannelDao getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the song last heard on the channel (fmId, fmType): the channel's row takes the song's
     * fields, and a channel with no row yet gets one.
     */
    public void saveChannelSong(int fmId, int fmType, String fmName, KGSong song) {
        if (song == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("hashvalue", song.getHashValue());
        values.put("m4a_hash", song.getM4aHash());
        values.put("size_320", song.getSize320());
        values.put("hash_320", song.getHash320());
        values.put("displayname", song.getDisplayName());
        values.put("trackname", song.getTrackName());
        values.put("artistname", song.getArtistName());
        values.put("extname", song.getExtName());
        values.put("duration", song.getDuration());
        values.put("bitrate", song.getBitrate());
        values.put("modified_date", System.currentTimeMillis());
        try {
            ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
            int updated = resolver.update(ProviderContract.ChannelLists.contentUri, values,
                    "fmid = ? AND fmtype = ?", new String[]{String.valueOf(fmId), String.valueOf(fmType)});
            if (updated <= 0) {
                values.put("fmid", fmId);
                values.put("fmtype", fmType);
                if (!TextUtils.isEmpty(fmName)) {
                    values.put("fmname", fmName);
                }
                resolver.insert(ProviderContract.ChannelLists.contentUri, values);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }
}
