package com.zaltatro.android.app.player.shortvideo.entity;

import java.util.List;

/**
 * The video themes of a song: status 1 with one DataBean a theme.
 */
public class SvThemeEntity {
    public int status;
    public List<DataBean> data;

    public static class DataBean {
        public int theme_id;
        public String theme_name;
        public String img;
    }
}
