package com.zaltatro.android.audiobook.categoryRec.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * A featured banner of a book category page: it opens its redirect url, else its album.
 */
public class BookFeatureBean implements INotObfuscateEntity {
    private int album_id;
    private String name;
    private String sizable_cover;
    private String redirect_url;

    public int getAlbum_id() {
        return album_id;
    }

    public String getName() {
        return name;
    }

    public String getSizable_cover() {
        return sizable_cover;
    }

    public String getRedirect_url() {
        return redirect_url;
    }
}
