package com.zaltatro.framework.share.entity;

import com.zaltatro.framework.useraccount.entity.CommentUserSpecialInfoEntity;

/**
 * A user's comment contribution as the contribution service answers it (parsed by Gson from its
 * snake_case keys): the contribution value and the share of users it beats, the best comment, the
 * talent level, the account's certification and a slogan; the share card adds the current user's
 * special info before it draws.
 */
public class ShareCmtContributeEntity {
    public transient CommentUserSpecialInfoEntity specialInfoEntity;

    private Contribution contribution;
    private BestComment best_cmt;
    private TalentInfo talent_info;
    private UserInfo user_info;
    private String slogan;

    public Contribution getContribution() {
        return contribution;
    }

    public BestComment getBest_cmt() {
        return best_cmt;
    }

    public TalentInfo getTalent_info() {
        return talent_info;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public String getSlogan() {
        return slogan;
    }

    /** The contribution value, and the percentage of users whose value is lower. */
    public static class Contribution {
        private String val;
        private String over_percent;

        public String getVal() {
            return val;
        }

        public String getOver_percent() {
            return over_percent;
        }
    }

    /** The user's most liked comment and its like count. */
    public static class BestComment {
        private String content;
        private int count;

        public String getContent() {
            return content;
        }

        public int getCount() {
            return count;
        }
    }

    /** The user's comment talent level: its text and its badge picture. */
    public static class TalentInfo {
        private String level_text;
        private String level_pic;

        public String getLevel_text() {
            return level_text;
        }

        public String getLevel_pic() {
            return level_pic;
        }
    }

    /** The account's certification text. */
    public static class UserInfo {
        private String auth_info;

        public String getAuth_info() {
            return auth_info;
        }
    }
}
