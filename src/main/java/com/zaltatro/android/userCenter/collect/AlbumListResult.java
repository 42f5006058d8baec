package com.zaltatro.android.userCenter.collect;

import com.zaltatro.android.userCenter.photo.model.PhotoInfo;

import java.util.ArrayList;

/**
 * A user's photo album as the photo list request reads it: status 1 with the photos and their
 * total, and the raw response that the pages cache. An album the user may not see comes back
 * without status 1, so only a read album counts as public.
 */
public class AlbumListResult {

    private int status;
    private int total;
    private ArrayList<PhotoInfo> photos = new ArrayList<>();
    public String response;
    public String rawJson;
    public String rawData;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotalCount() {
        return total;
    }

    public ArrayList<PhotoInfo> getPhotos() {
        return photos;
    }

    public ArrayList<PhotoInfo> getList() {
        return photos;
    }

    public void setPhotoList(ArrayList<PhotoInfo> photos) {
        this.photos = photos;
    }

    public boolean isPublic() {
        return status == 1;
    }
}
