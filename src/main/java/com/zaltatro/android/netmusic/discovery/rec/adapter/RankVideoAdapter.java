package com.zaltatro.android.netmusic.discovery.rec.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the video chart (RankingVideoListFragment): each video's place, cover, title and
 * owner, in the order the chart's pages came.
 */
public class RankVideoAdapter extends BaseAdapter {

    private final DelegateFragment fragment;
    private final RequestManager imageLoader;
    private final LayoutInflater inflater;
    private final ArrayList<FanxingRoomItem> items = new ArrayList<>();

    public RankVideoAdapter(DelegateFragment fragment, RequestManager imageLoader, LayoutInflater inflater) {
        this.fragment = fragment;
        this.imageLoader = imageLoader;
        this.inflater = inflater;
    }

    public void clear() {
        items.clear();
    }

    public void addItems(List<FanxingRoomItem> list) {
        if (list != null) {
            items.addAll(list);
        }
    }

    /** The videos shown, as a copy. */
    public ArrayList<FanxingRoomItem> getItems() {
        return new ArrayList<>(items);
    }

    /** The video at the row, or null when the row is out of the list (a header or footer). */
    public FanxingRoomItem getItemAt(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rank_video_list_item, parent, false);
        }
        FanxingRoomItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.rank_video_rank)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.rank_video_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.rank_video_owner)).setText(item.getOwnerName());
        ImageView cover = (ImageView) convertView.findViewById(R.id.rank_video_cover);
        imageLoader.load(item.getCoverUrl(fragment.getContext())).into(cover);
        return convertView;
    }
}
