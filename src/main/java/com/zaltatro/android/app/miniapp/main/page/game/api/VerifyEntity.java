package com.zaltatro.android.app.miniapp.main.page.game.api;

import java.util.List;

/** The confirmed match (read by Gson): the opponents found, errcode 0 on success. */
public class VerifyEntity {
    private int errcode;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<PersonsBean> persons;

        public List<PersonsBean> getPersons() {
            return persons;
        }

        /** An opponent: their game user id (kugouid), profile, level and whether a robot plays (ai 1). */
        public static class PersonsBean {
            private long kugouid;
            private String nickname;
            private String headimg;
            private int sex;
            private int segment;
            private int ai;
            private String fight_uuid;

            public long getKugouid() {
                return kugouid;
            }

            public String getNickname() {
                return nickname;
            }

            public String getHeadimg() {
                return headimg;
            }

            public int getSex() {
                return sex;
            }

            public int getSegment() {
                return segment;
            }

            public int getAi() {
                return ai;
            }

            public String getFight_uuid() {
                return fight_uuid;
            }
        }
    }
}
