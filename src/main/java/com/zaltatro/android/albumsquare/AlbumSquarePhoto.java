package com.zaltatro.android.albumsquare;

import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;

import java.io.Serializable;

/**
 * A picture picked for the album square: the picked image and the path of the file to use, which
 * becomes the cropped copy once the user crops it.
 */
public class AlbumSquarePhoto implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ChatImageItem image;
    private String path;

    public AlbumSquarePhoto(ChatImageItem image) {
        this.image = image;
        this.path = image.getPath();
    }

    public ChatImageItem getImage() {
        return image;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
