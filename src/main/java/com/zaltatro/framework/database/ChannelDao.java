package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.Channel;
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

    /** Stores the channel's row, not marked as heard. */
    public void saveChannel(Channel channel) {
        saveChannel(channel, false);
    }

    /**
     * Stores the channel's row, keyed by its category id and source type: an existing row takes the
     * channel's name, pictures and order, and a channel with no row yet gets one. history marks it
     * as heard.
     */
    public void saveChannel(Channel channel, boolean history) {
        if (channel == null) {
            return;
        }
        ContentValues values = new ContentValues();
        putText(values, "fmname", channel.getChannelName());
        putText(values, "imageurl", channel.getImageUrl());
        values.put("bannerurl", channel.getBannerUrl());
        values.put("fmorder", channel.getSortIndex());
        values.put("history", history ? 1 : 0);
        long now = System.currentTimeMillis();
        values.put("modified_date", now);
        try {
            ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
            int updated = resolver.update(ProviderContract.ChannelLists.contentUri, values, "fmid = ? AND fmtype = ?",
                    new String[]{String.valueOf(channel.getCategoryId()), String.valueOf(channel.getSourceType())});
            if (updated <= 0) {
                values.put("fmid", channel.getCategoryId());
                values.put("fmtype", channel.getSourceType());
                values.put("add_date", now);
                resolver.insert(ProviderContract.ChannelLists.contentUri, values);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Stores the rows of a loaded channel list, as saveChannel does but leaving each row's heard
     * mark as it is (a new row starts unheard); returns how many channels were stored.
     */
    public static int insertChannels(java.util.List<Channel> channels) {
        if (channels == null) {
            return 0;
        }
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        int stored = 0;
        for (Channel channel : channels) {
            if (channel == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            putText(values, "fmname", channel.getChannelName());
            putText(values, "imageurl", channel.getImageUrl());
            values.put("bannerurl", channel.getBannerUrl());
            values.put("fmorder", channel.getSortIndex());
            long now = System.currentTimeMillis();
            values.put("modified_date", now);
            try {
                int updated = resolver.update(ProviderContract.ChannelLists.contentUri, values, "fmid = ? AND fmtype = ?",
                        new String[]{String.valueOf(channel.getCategoryId()), String.valueOf(channel.getSourceType())});
                if (updated <= 0) {
                    values.put("fmid", channel.getCategoryId());
                    values.put("fmtype", channel.getSourceType());
                    values.put("history", 0);
                    values.put("add_date", now);
                    resolver.insert(ProviderContract.ChannelLists.contentUri, values);
                }
                stored++;
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
        return stored;
    }

    /** How many channels were heard (marked as history). */
    public int getCount() {
        android.database.Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(ProviderContract.ChannelLists.contentUri,
                    new String[]{"fmid"}, "history = ?", new String[]{"1"}, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            DebugLog.e(e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The channels that were heard, the latest first. */
    public java.util.List<Channel> queryChannels() {
        java.util.List<Channel> channels = new java.util.ArrayList<>();
        android.database.Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(ProviderContract.ChannelLists.contentUri,
                    null, "history = ?", new String[]{"1"}, "modified_date DESC");
            while (cursor != null && cursor.moveToNext()) {
                Channel channel = new Channel();
                channel.setCategoryId(cursor.getInt(cursor.getColumnIndexOrThrow("fmid")));
                channel.setSourceType(cursor.getInt(cursor.getColumnIndexOrThrow("fmtype")));
                channel.setChannelName(cursor.getString(cursor.getColumnIndexOrThrow("fmname")));
                channel.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("imageurl")));
                channel.setBannerUrl(cursor.getString(cursor.getColumnIndexOrThrow("bannerurl")));
                channel.setSortIndex(cursor.getInt(cursor.getColumnIndexOrThrow("fmorder")));
                channels.add(channel);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return channels;
    }

    /** Forgets which channels were heard; the channels' rows stay. */
    public void clearChannels() {
        ContentValues values = new ContentValues();
        values.put("history", 0);
        try {
            KGCommonApplication.getContext().getContentResolver().update(ProviderContract.ChannelLists.contentUri, values,
                    "history = ?", new String[]{"1"});
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /** The table refuses empty texts in these columns: an empty one is left out. */
    private static void putText(ContentValues values, String column, String text) {
        if (!TextUtils.isEmpty(text)) {
            values.put(column, text);
        }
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
