package com.zaltatro.framework.avatar.util;

import com.zaltatro.framework.avatar.entity.AuthorAvatarEntity.AvatarImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Picks the singer pictures a song shows, at most a limit of them, in the order given, with where each is kept. */
public final class AvatarImageSelector {
    private AvatarImageSelector() {
    }

    /** Portraits: their kept file name becomes the file in the singer's folder. */
    public static List<AvatarImageItem> selectPortraitImages(List<AvatarImageItem> items, String authorDir, int limit) {
        List<AvatarImageItem> selected = new ArrayList<>();
        if (items == null) {
            return selected;
        }
        for (AvatarImageItem item : items) {
            if (selected.size() >= limit) {
                break;
            }
            if (item == null) {
                continue;
            }
            if (item.localPath != null && authorDir != null) {
                item.localPath = authorDir + item.localPath;
            }
            selected.add(item);
        }
        return selected;
    }

    /**
     * Other pictures: those already kept in the singer's folder (by the address's file name) get
     * that file as their kept path, so they are not fetched again.
     */
    public static List<AvatarImageItem> selectImages(List<AvatarImageItem> items, String authorDir, int limit) {
        List<AvatarImageItem> selected = new ArrayList<>();
        if (items == null) {
            return selected;
        }
        for (AvatarImageItem item : items) {
            if (selected.size() >= limit) {
                break;
            }
            if (item == null || item.path == null) {
                continue;
            }
            if (authorDir != null) {
                File kept = new File(authorDir, item.path.substring(item.path.lastIndexOf('/') + 1));
                if (kept.isFile() && kept.length() > 0) {
                    item.localPath = kept.getAbsolutePath();
                }
            }
            selected.add(item);
        }
        return selected;
    }
}
