package com.zaltatro.fanxing.livehall.bean;

import java.io.Serializable;

/**
 * The live state of one room as the room lists poll it: whether it is in a PK, has a red packet,
 * a lucky-coin or lottery event running, is dancing, and its linked-mic topic. Flags are 1 when
 * set; read with Gson, so the field names are the JSON keys.
 */
public class PKStateEntity implements Serializable {
    public int roomId;
    private int pk;
    private int red;
    private int luckyCoin;
    private int lottery;
    private int dance;
    private String playuuid;
    private MicTopicEntity mic;

    public boolean isPK() {
        return pk == 1;
    }

    public boolean isRed() {
        return red == 1;
    }

    public boolean isLuckyCoin() {
        return luckyCoin == 1;
    }

    public boolean isLottery() {
        return lottery == 1;
    }

    public boolean isDanceStatus() {
        return dance == 1;
    }

    public String getPlayuuid() {
        return playuuid;
    }

    public MicTopicEntity getMic() {
        return mic;
    }
}
