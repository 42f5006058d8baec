package com.zaltatro.common.module.fm;

import com.google.gson.Gson;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.utils.DebugLog;

/**
 * The FM module as the rest of the app reaches it. trace records a step of FM playback (its
 * type and the values that go with it) in the log.
 */
public class FmModule {

    private static final String TAG = "FmModule";
    private static final String KEY_CURRENT_RADIO = "current_radio";
    private static final String KEY_CHANNEL_ID = "current_channel_id";
    private static final String KEY_CHANNEL_NAME = "current_channel_name";
    private static final String KEY_QUEUE_POSITION = "queue_position";

    /** The radio that plays, as last read from the FM settings; null until read. */
    private static volatile RadioEntry currentRadio;

    /** The radio that plays (kept in the FM settings), or null when none was kept. */
    public static RadioEntry getCurrentRadio() {
        RadioEntry radio = currentRadio;
        if (radio == null) {
            String json = FmSettings.getInstance().readString(KEY_CURRENT_RADIO, "");
            if (json.length() > 0) {
                try {
                    radio = new Gson().fromJson(json, RadioEntry.class);
                } catch (Exception e) {
                    DebugLog.e(e);
                }
            }
            currentRadio = radio;
        }
        return radio;
    }

    /** The name of the radio that plays, or null. */
    public static String getRadioName() {
        RadioEntry radio = getCurrentRadio();
        return radio == null ? null : radio.getRadioName();
    }

    /** The name of the channel that plays, or null when none was kept. */
    public static String getChannelName() {
        String name = FmSettings.getInstance().readString(KEY_CHANNEL_NAME, "");
        return name.length() == 0 ? null : name;
    }

    /** The channel that plays now; the radio kept for another channel no longer stands. */
    public static void setChannelId(long channelId) {
        FmSettings.getInstance().writeLong(KEY_CHANNEL_ID, channelId);
        RadioEntry radio = getCurrentRadio();
        if (radio != null && radio.getChannelId() != channelId) {
            currentRadio = null;
            FmSettings.getInstance().writeString(KEY_CURRENT_RADIO, "");
        }
    }

    /** Reads the playing radio from the FM settings again. */
    public static void refresh() {
        currentRadio = null;
        getCurrentRadio();
    }

    /** Where in the channel's queue playback goes on next time. */
    public static void setQueuePosition(int position) {
        FmSettings.getInstance().writeInt(KEY_QUEUE_POSITION, position);
    }

    public static void trace(int type, long channelId, long value, int from, int extra) {
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "trace type=" + type + " channel=" + channelId + " value=" + value
                    + " from=" + from + " extra=" + extra);
        }
    }
}
