package com.zaltatro.framework.avatar.protocol;

import com.zaltatro.framework.avatar.entity.AuthorAvatarEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The singer pictures that the server gave for a song (SingerImageFetcher): the first author's id
 * and pictures; empty when nothing was found.
 */
public class SingerImageResult {
    private String authorId;
    private List<AuthorAvatarEntity.AvatarImageItem> imageList = new ArrayList<AuthorAvatarEntity.AvatarImageItem>();

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    /** Never null. */
    public List<AuthorAvatarEntity.AvatarImageItem> getImageList() {
        return imageList;
    }

    public void setImageList(List<AuthorAvatarEntity.AvatarImageItem> imageList) {
        this.imageList = imageList == null ? new ArrayList<AuthorAvatarEntity.AvatarImageItem>() : imageList;
    }
}
