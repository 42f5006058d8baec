package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.black;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.entity.SearchItemData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The singers a black-list search found: a row each with the singer's picture and name, marked
 * when the singer is already on the black list.
 */
public class SingerAdapter extends AbstractKGAdapter<SearchItemData> {

    private final Fragment fragment;
    private final Set<Long> blockedSingerIds = new HashSet<>();

    public SingerAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    /** The singers on the black list now; their rows are marked. */
    public void setBlockedSingerIds(List<Long> singerIds) {
        blockedSingerIds.clear();
        if (singerIds != null) {
            blockedSingerIds.addAll(singerIds);
        }
    }

    public boolean isBlocked(int singerId) {
        return blockedSingerIds.contains((long) singerId);
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        if (view == null) {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.black_singer_item, container, false);
        }
        SearchItemData item = getItem(position);
        ImageView avatar = (ImageView) view.findViewById(R.id.black_singer_avatar);
        ((TextView) view.findViewById(R.id.black_singer_name)).setText(item.getSingerName());
        view.findViewById(R.id.black_singer_blocked).setVisibility(isBlocked(item.getSingerId()) ? View.VISIBLE : View.GONE);
        Glide.with(fragment).load(item.getCoverUrl()).into(avatar);
        return view;
    }
}
