package com.zaltatro.framework.avatar.protocol.search.entity;

import com.zaltatro.framework.avatar.entity.AuthorAvatarEntity;
import com.zaltatro.framework.avatar.entity.AvatarImage;

import java.util.ArrayList;
import java.util.List;

/** What the avatar search found for a song: its singer pictures, and its singers with their avatars. */
public class AvatarResult {
    public int status;
    public List<AvatarImage> avatarImages = new ArrayList<>();
    public List<AuthorAvatarEntity> authorAvatars = new ArrayList<>();
}
