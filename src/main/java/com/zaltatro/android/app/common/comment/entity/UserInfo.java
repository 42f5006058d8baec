package com.zaltatro.android.app.common.comment.entity;

import java.io.Serializable;

/** A user shown among a content's viewers: who, and the avatar shown for them. */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String avatarUrl;
}
