package com.zaltatro.android.app.player.rightpage.entity;

import java.util.List;

/**
 * The karaoke works recommended for the playing song, as the KTV service's JSON gives them: code 0
 * with data is a good answer; data lists the works, each with its singer.
 */
public class RelatedKtvEntity {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public int totalCount;
        public List<RecommendOpusListBean> recommendOpusList;

        /** One karaoke work: its ids and name, the song it sings, its score and its singer. */
        public static class RecommendOpusListBean {
            public long opusId;
            public String opusName;
            public String opusHash;
            public long songId;
            public int score;
            public String scoreLevel;
            public PlayerBaseBean playerBase;

            /** The singer of the work. */
            public static class PlayerBaseBean {
                public long playerId;
                public String nickname;
                public String headImg;
            }
        }
    }
}
