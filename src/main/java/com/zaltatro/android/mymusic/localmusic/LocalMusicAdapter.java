package com.zaltatro.android.mymusic.localmusic;

import android.widget.ListView;

import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.mymusic.localmusic.adapter.LocalMusicListAdapter;
import com.zaltatro.common.utils.FavTagHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local songs of a page (the search page's local results): the local list's rows, read back
 * by position, as an array or as a list for playing them all.
 */
public class LocalMusicAdapter extends LocalMusicListAdapter {

    private boolean searchStyle;

    public LocalMusicAdapter(DelegateFragment fragment, ListView listView, CommentListCallback menuCallback,
                             AnimationHelper animationHelper, int menuType, FavTagHelper.FavTagInfo favTagInfo) {
        super(fragment.getContext());
    }

    /** The local file of the song is gone: the user is told so. */
    public static void handleUnavailable(LocalMusic music, DelegateFragment fragment) {
        if (fragment != null) {
            fragment.showToast("本地文件不存在");
        }
    }

    /** Whether the rows show as search results. */
    public void setSearchStyle(boolean searchStyle) {
        this.searchStyle = searchStyle;
    }

    public boolean isSearchStyle() {
        return searchStyle;
    }

    /** Starts with no songs, as the page shows before its first local search. */
    public void applyDefaults() {
        setData(null);
    }

    public LocalMusic getLocalMusic(int position) {
        return position >= 0 && position < getCount() ? getItem(position) : null;
    }

    public List<LocalMusic> getItemList() {
        List<LocalMusic> list = new ArrayList<>(getCount());
        for (int i = 0; i < getCount(); i++) {
            list.add(getItem(i));
        }
        return list;
    }

    public LocalMusic[] getItemArray() {
        return getItemList().toArray(new LocalMusic[0]);
    }
}
