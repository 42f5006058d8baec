package com.zaltatro.android.musiccircle.bean;

import com.zaltatro.android.app.common.comment.entity.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

/** Who viewed a dynamic: how many, and the first of them. */
public class ContentViewerEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int count;
    private ArrayList<UserInfo> users = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public ArrayList<UserInfo> getUsers() {
        return users;
    }
}
