package com.zaltatro.android.app.minigame.achievement.api;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

import java.util.List;

/**
 * A player's game profile as the server answers it (read by Gson, and cached as JSON): an error
 * code and the user's name, avatar, signature, age, city, star sign, gender (0 or 1), cover, the
 * relation to the asking user, and the games played, each with when it was last played.
 */
public class AchieveUserEntity implements INoProguard {

    private int errcode;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements INoProguard {
        private String nickname;
        private String headimg;
        private String user_sign;
        private int age;
        private String city;
        private String constellation;
        private int gender;
        private String cover_url;
        private int relation;
        private List<GamelistBean> gamelist;

        public String getNickname() {
            return nickname;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getUser_sign() {
            return user_sign;
        }

        public int getAge() {
            return age;
        }

        public String getCity() {
            return city;
        }

        public String getConstellation() {
            return constellation;
        }

        public int getGender() {
            return gender;
        }

        public String getCover_url() {
            return cover_url;
        }

        public int getRelation() {
            return relation;
        }

        public List<GamelistBean> getGamelist() {
            return gamelist;
        }

        public static class GamelistBean implements INoProguard {
            /** "yyyy-MM-dd HH:mm:ss". */
            private String update_time;

            public String getUpdate_time() {
                return update_time;
            }
        }
    }
}
