package com.zaltatro.framework.avatar.net.request;

import com.zaltatro.framework.avatar.SingerImageFetcher;
import com.zaltatro.framework.avatar.entity.AuthorAvatarEntity;
import com.zaltatro.framework.avatar.entity.AvatarImage;
import com.zaltatro.framework.avatar.protocol.SingerImageResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the singer-picture service for the pictures of a song's singer (by the song's hash, mix id
 * and file name) and gives them as avatar pictures, in the service's order. Synchronous: the
 * caller runs it on a worker thread.
 */
public class AvatarHttpClient {

    /** The pictures of the song's first singer; empty when the service found none or failed. */
    public List<AvatarImage> requestAvatars(String hash, String fileName, long mixId) {
        SingerImageResult result = SingerImageFetcher.fetchSingerImage(hash, mixId, 0L, fileName);
        List<AvatarImage> images = new ArrayList<AvatarImage>();
        for (AuthorAvatarEntity.AvatarImageItem item : result.getImageList()) {
            if (item == null || item.path == null || item.path.length() == 0) {
                continue;
            }
            AvatarImage image = new AvatarImage();
            image.setUrl(item.path);
            images.add(image);
        }
        return images;
    }
}
