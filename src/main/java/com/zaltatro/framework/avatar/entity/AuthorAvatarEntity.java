package com.zaltatro.framework.avatar.entity;

import java.util.List;

/**
 * A singer (author) with the avatar and the images that the avatar service gave for a song.
 */
public class AuthorAvatarEntity {

    public int authorId;
    public String authorName;
    private String avatarUrl;
    /** Whether the images are portraits (the vertical kind) rather than plain pictures. */
    private boolean portrait;
    private List<AvatarImageItem> imageList;

    public int getAuthorId() {
        return authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public List<AvatarImageItem> getImageList() {
        return imageList;
    }

    public void setImageList(List<AvatarImageItem> imageList) {
        this.imageList = imageList;
    }

    /** One image of the author: where it is fetched from, its file hash and where it is kept. */
    public static class AvatarImageItem {
        public String path;
        public String hash;
        public String localPath;

        public AvatarImageItem(String path, String hash, String localPath) {
            this.path = path;
            this.hash = hash;
            this.localPath = localPath;
        }
    }
}
