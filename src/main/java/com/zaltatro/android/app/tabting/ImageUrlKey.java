package com.zaltatro.android.app.tabting;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * The disk cache key of an image's source data: its url and signature, keyed as Glide keys the
 * source data it caches, so that a lookup finds the file a load of the same url wrote.
 */
public class ImageUrlKey implements Key {
    private final String url;
    private final Key signature;

    public ImageUrlKey(String url, Key signature) {
        this.url = url;
        this.signature = signature;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
        messageDigest.update(url.getBytes(STRING_CHARSET_NAME));
        signature.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageUrlKey)) {
            return false;
        }
        ImageUrlKey other = (ImageUrlKey) o;
        return url.equals(other.url) && signature.equals(other.signature);
    }

    @Override
    public int hashCode() {
        return 31 * url.hashCode() + signature.hashCode();
    }
}
