package com.zaltatro.android.audiobook.entity;

import java.util.List;

/**
 * The "taginfo" object of a listen-book jump link: the category tag to open, the sub-tag to
 * select first and the sub-tags shown beside it. Read with Gson, so the field names are the
 * JSON keys.
 */
public class ListenbookJumpEntity {
    private int tag_id;
    private String tag_name;
    private int default_tag_id;
    private List<ProgramPartitionsContentBean.ProgramTagsBean> son;

    public int getTag_id() {
        return tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public int getDefault_tag_id() {
        return default_tag_id;
    }

    public List<ProgramPartitionsContentBean.ProgramTagsBean> getSon() {
        return son;
    }
}
