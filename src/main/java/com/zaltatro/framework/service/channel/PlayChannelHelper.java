package com.zaltatro.framework.service.channel;

import android.os.Parcel;
import android.util.Base64;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.common.preferences.BasePreference;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Saves the radio channel that the queue plays (the channel, its index and its songs) with the
 * queue, so that a restored queue resumes the same channel.
 */
public final class PlayChannelHelper {
    static final String KEY_CHANNEL = "channel";
    static final String KEY_CHANNEL_INDEX = "channel_index";
    static final String KEY_CHANNEL_WRAPPERS = "channel_wrappers";

    private static final BasePreference PREFS = new BasePreference("play_channel") {
    };

    private PlayChannelHelper() {
    }

    /** Saves the channel and the songs the service holds for it; null forgets both. */
    public static void saveChannel(Channel channel) {
        if (channel == null) {
            PREFS.removeKey(KEY_CHANNEL);
            PREFS.removeKey(KEY_CHANNEL_WRAPPERS);
            return;
        }
        Parcel parcel = Parcel.obtain();
        try {
            channel.writeToParcel(parcel, 0);
            PREFS.writeString(KEY_CHANNEL, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
        } finally {
            parcel.recycle();
        }
        JSONArray array = new JSONArray();
        KGMusicWrapper[] wrappers = PlaybackServiceUtil.getChannelWrappers();
        if (wrappers != null) {
            for (KGMusicWrapper wrapper : wrappers) {
                if (wrapper != null) {
                    array.put(wrapper.toJsonObject());
                }
            }
        }
        PREFS.writeString(KEY_CHANNEL_WRAPPERS, array.toString());
    }

    public static Channel getSavedChannel() {
        String saved = PREFS.readString(KEY_CHANNEL, "");
        if (saved.isEmpty()) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(saved, Base64.NO_WRAP);
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return Channel.CREATOR.createFromParcel(parcel);
        } catch (RuntimeException e) {
            PREFS.removeKey(KEY_CHANNEL);
            return null;
        } finally {
            parcel.recycle();
        }
    }

    public static void saveChannelIndex(int index) {
        PREFS.writeInt(KEY_CHANNEL_INDEX, index);
    }

    public static int getSavedChannelIndex() {
        return PREFS.readInt(KEY_CHANNEL_INDEX, 0);
    }

    public static KGMusicWrapper[] getSavedWrappers() {
        try {
            JSONArray array = new JSONArray(PREFS.readString(KEY_CHANNEL_WRAPPERS, "[]"));
            KGMusicWrapper[] wrappers = new KGMusicWrapper[array.length()];
            for (int i = 0; i < wrappers.length; i++) {
                wrappers[i] = new KGMusicWrapper(array.getJSONObject(i));
            }
            return wrappers;
        } catch (JSONException e) {
            return new KGMusicWrapper[0];
        }
    }
}
