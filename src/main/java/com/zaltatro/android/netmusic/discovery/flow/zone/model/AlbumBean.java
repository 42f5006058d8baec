package com.zaltatro.android.netmusic.discovery.flow.zone.model;

import java.util.ArrayList;
import java.util.List;

/** An album posted in a feed, with its singers. */
public class AlbumBean extends BaseFlowBean {

    public long albumId;
    public String albumName;
    public List<Singer> singers = new ArrayList<>();

    public static class Singer {
        public long id;
        public String name;
    }
}
