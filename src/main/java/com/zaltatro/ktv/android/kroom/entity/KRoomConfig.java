package com.zaltatro.ktv.android.kroom.entity;

import java.util.List;

/**
 * The karaoke room settings that the room service gives: how the recommend tabs show, whether the
 * ranking is on, the ticket limits, whether the account may get tickets and open rooms, and the
 * rewards of the weekly ranking by singer level.
 */
public class KRoomConfig {
    public int cc_recommend_type;
    public int kg_recommend_type;
    public int rank_status;
    public List<RankReward> week_rank_reward;
    /** Where the rooms' mic-notice and applause sound resources are fetched from. */
    public String mic_notice_resource;
    public String applause_resource;

    private int enable_kugou_get_ticket;
    private int enable_kugou_create_room;
    private int launch_ticket_toplimit;
    private int got_amount_toplimit;

    public int getEnable_kugou_get_ticket() {
        return enable_kugou_get_ticket;
    }

    public int getEnable_kugou_create_room() {
        return enable_kugou_create_room;
    }

    public int getLaunch_ticket_toplimit() {
        return launch_ticket_toplimit;
    }

    public int getGot_amount_toplimit() {
        return got_amount_toplimit;
    }

    /** The weekly ranking's reward for a singer level. */
    public static class RankReward {
        public int level_id;
    }
}
