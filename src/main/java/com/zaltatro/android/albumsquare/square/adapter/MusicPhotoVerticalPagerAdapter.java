/*
 * Gives each AlbumContentEntity in items its own AlbumContentDetailFragment, reusing an existing
 * fragment, then a cached one, and only then creating a new one. Each fragment receives the
 * entity, source and from-outside flag as arguments, and only page 0 also receives the
 * show-comment flag. setData replaces and addData appends the items under a lock, then notifies
 * the pager. Pull-to-refresh is turned off in the constructor.
 */
package com.zaltatro.android.albumsquare.square.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zaltatro.android.albumsquare.square.content.AlbumContentDetailFragment;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class MusicPhotoVerticalPagerAdapter extends MusicPhotoAbsFragmentStatePagerAdapter {
    public final String TAG = "MusicPhotoVerticalPagerAdapter";
    private final List<AlbumContentEntity> items = new ArrayList<>();
    /**
     * Lock object that guards items for getCount, setData and addData.
     */
    private final Byte[] lock = new Byte[]{};
    private String source = "";
    private boolean fromOutside = false;
    private boolean showComment; // 首次进入Fragment，是否展示评论
    private DelegateFragment delegate;

    public MusicPhotoVerticalPagerAdapter(FragmentManager fm, DelegateFragment delegateFragment, String source, boolean fromOutside, boolean showComment) {
        super(fm);
        delegate = delegateFragment;
        this.source = source;
        this.fromOutside = fromOutside;
        this.showComment = showComment;
        setRefreshEnabled(false);
    }

    /**
     * Returns the primary page typed as AlbumContentDetailFragment.
     */
    @Override
    public Fragment getCurrentPrimaryItem() {
        return getCurrentDetailFragment();
    }

    @Override
    public Fragment getItem(int i) {
        AlbumContentDetailFragment fragment = null;

        ArrayList<Fragment> fragments = getFragments();
        // A fragment from the list is reused only when size > i + 1; for i = 2 the list needs at
        // least 4 entries, so the last slot in the list is never reused here.
        if (fragments != null && fragments.size() > i + 1) {
            fragment = (AlbumContentDetailFragment) fragments.get(i);
        }

        if (fragment == null) {
            // The cache is tried second and a new fragment is created only when both lookups come
            // back null.
            fragment = getFragmentFromCache();
        }
        if (fragment == null) {
            fragment = new AlbumContentDetailFragment();
        }

        if (DebugLog.enabled) {
            DebugLog.info(TAG, "getItem: index=" + i + " fragment=" + fragment + fragment.getState());
        }

        // A new Bundle is built every time, so a reused fragment gets fresh arguments for this
        // position's entity.
        Bundle bundle = new Bundle();
        bundle.putSerializable("album_comment_data", items.get(i));
        bundle.putString("key_source", source);
        bundle.putBoolean("key_from_outside", fromOutside);
        // Only the first page gets the show-comment flag; other pages get no value for that key.
        if (i == 0) {
            bundle.putBoolean("album_comment_show", showComment);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        synchronized (lock) {
            return items.size();
        }
    }

    public void setData(List<AlbumContentEntity> data) {
        synchronized (lock) {
            // Clearing and refilling happen under the lock, and the pager is notified before the
            // lock is released.
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void addData(List<AlbumContentEntity> data) {
        synchronized (lock) {
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    public AlbumContentDetailFragment getCurrentDetailFragment() {
        // Casts the base class's primary item, or returns null when no page is primary yet.
        Fragment fragment = super.getCurrentPrimaryItem();
        if (fragment != null) {
            return (AlbumContentDetailFragment) fragment;
        }
        return null;
    }

    /**
     * 从缓存中寻找fragment
     */
    private AlbumContentDetailFragment getFragmentFromCache() {
        // Only the first cache entry is checked; it is taken and removed only when its state is 0,
        // otherwise null is returned even if later entries are idle.
        if ((mCacheFragments != null && mCacheFragments.size() > 0)) {
            AlbumContentDetailFragment cacheFragment = (AlbumContentDetailFragment) mCacheFragments.get(0);
            if (cacheFragment != null) {
                int cacheFragmentState = cacheFragment.getState();
                if (DebugLog.enabled) {
                    DebugLog.debug("MusicPhotoVerticalPagerAdapter", "getFragmentFromCache: state=" + cacheFragmentState + " mCacheFragmentsSize=" + mCacheFragments.size());
                }

                if (cacheFragmentState == 0) { // 在等待复用
                    mCacheFragments.remove(cacheFragment);
                    return cacheFragment;
                }
            }
        }
        return null;
    }
}
