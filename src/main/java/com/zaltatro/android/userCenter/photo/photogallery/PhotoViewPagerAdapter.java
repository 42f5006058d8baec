package com.zaltatro.android.userCenter.photo.photogallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zaltatro.android.userCenter.photo.model.PhotoInfo;
import com.zaltatro.android.userCenter.photo.model.PhotoManager;

import java.util.List;

/**
 * The pages of the photo gallery: one PhotoFragment per photo of the user's album as PhotoManager
 * holds it, so a load-more or a deletion shows after notifyDataSetChanged. Until the album is
 * loaded the count given at construction is used.
 */
public class PhotoViewPagerAdapter extends FragmentStatePagerAdapter {
    private final int initialCount;
    private final long userId;
    private final boolean showOptions;

    public PhotoViewPagerAdapter(FragmentManager fm, int count, long userId, boolean showOptions) {
        super(fm);
        this.initialCount = count;
        this.userId = userId;
        this.showOptions = showOptions;
    }

    /** How many photos the gallery pages through now. */
    public int getPhotoCount() {
        List<PhotoInfo> photos = PhotoManager.getInstance().getPhotos();
        return photos == null ? initialCount : photos.size();
    }

    @Override
    public int getCount() {
        return getPhotoCount();
    }

    @Override
    public Fragment getItem(int position) {
        return PhotoFragment.newInstance(position, userId, showOptions);
    }

    /** Pages are rebuilt on every change, since a deletion shifts every later photo. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
