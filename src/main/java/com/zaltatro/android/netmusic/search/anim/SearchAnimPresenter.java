package com.zaltatro.android.netmusic.search.anim;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.anim.model.SearchAnimItem;
import com.zaltatro.android.netmusic.search.anim.model.SearchAnimType;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Chooses the animation of the search entrance for the current type, shows it through the
 * callback, opens its page when it is tapped and keeps it hidden once it is closed.
 */
public class SearchAnimPresenter {
    private final SearchMainFragment fragment;
    private final SearchAnimCallback callback;
    private final Map<SearchAnimType, SearchAnimItem> items = new EnumMap<>(SearchAnimType.class);
    private final Map<SearchAnimType, Bitmap> bitmaps = new EnumMap<>(SearchAnimType.class);
    private final Set<SearchAnimType> closed = EnumSet.noneOf(SearchAnimType.class);
    private SearchAnimType animType;

    public SearchAnimPresenter(SearchMainFragment fragment, SearchAnimCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    public void setAnimType(SearchAnimType type) {
        this.animType = type;
        showIfReady();
    }

    public void setAnimItem(SearchAnimItem item, Bitmap bitmap) {
        if (item == null || item.getType() == null || bitmap == null) {
            return;
        }
        items.put(item.getType(), item);
        bitmaps.put(item.getType(), bitmap);
        showIfReady();
    }

    private void showIfReady() {
        if (animType == null || closed.contains(animType)) {
            return;
        }
        SearchAnimItem item = items.get(animType);
        Bitmap bitmap = bitmaps.get(animType);
        if (item != null && bitmap != null) {
            callback.showAnimItem(item, bitmap);
        }
    }

    public void onItemAction(View v, SearchAnimItem item) {
        if (item != null && !TextUtils.isEmpty(item.getJumpUrl())) {
            fragment.openWebPage(item.getJumpUrl());
        }
    }

    public void hideAnim() {
        if (animType != null) {
            closed.add(animType);
        }
    }
}
