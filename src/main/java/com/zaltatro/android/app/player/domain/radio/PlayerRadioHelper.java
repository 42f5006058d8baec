package com.zaltatro.android.app.player.domain.radio;

/**
 * The radio that the player page plays: its kind and id, and the channel and radio names that the
 * page shows for it. Empty (kind 0) while the page plays no radio.
 */
public class PlayerRadioHelper {
    private int kind;
    private int id;
    private String channelName;
    private String radioName;

    public void play(int kind, int id) {
        this.kind = kind;
        this.id = id;
    }

    public void stop() {
        kind = 0;
        id = 0;
        channelName = null;
        radioName = null;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }
}
