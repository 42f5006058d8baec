package com.zaltatro.android.app.player.rightpage.entity;

import java.util.List;

/**
 * Who else listens to the playing song now: the listener service's answer, a list of users
 * with their id, name, picture address, listening time (seconds) and sex (0 or 1).
 */
public class RelatedListenerEntity {

    public DataBean data;

    public static class DataBean {
        public List<UserListBean> userList;

        public static class UserListBean {
            public long id;
            public String name;
            public String uri;
            public long time;
            public int sex;
        }
    }
}
