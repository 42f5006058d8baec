package com.zaltatro.android.app.tabting.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.tabting.feed.model.PlaylistModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.x.TingTrackUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlists of the listen tab's playlist module (PlaylistModel): each shows its cover and its
 * name, side by side in a row when the module's list runs vertically, stacked in a card when it
 * runs horizontally, and opens the playlist's detail page when tapped.
 */
public class DefaultRoomAdapter extends KGRecyclerView.Adapter {

    private final DelegateFragment fragment;
    private final int orientation;
    private final List<CategorySpecialResult.SpecialItem> playlists = new ArrayList<>();
    private TabModel currentData;

    public DefaultRoomAdapter(DelegateFragment fragment, int orientation) {
        this.fragment = fragment;
        this.orientation = orientation;
    }

    /** Shows the playlists of a PlaylistModel; any other model leaves the playlists shown. */
    public void setData(TabModel data) {
        if (!(data instanceof PlaylistModel)) {
            return;
        }
        currentData = data;
        playlists.clear();
        List<CategorySpecialResult.SpecialItem> list = ((PlaylistModel) data).playlists;
        if (list != null) {
            playlists.addAll(list);
        }
        notifyDataSetChanged();
    }

    public CategorySpecialResult.SpecialItem getItem(int position) {
        return position >= 0 && position < playlists.size() ? playlists.get(position) : null;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        boolean row = orientation == LinearLayout.VERTICAL;
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(row ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        item.setGravity(row ? Gravity.CENTER_VERTICAL : Gravity.CENTER_HORIZONTAL);
        int padding = dp(context, 6);
        item.setPadding(padding, padding, padding, padding);
        int size = dp(context, row ? 56 : 100);
        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item.addView(cover, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setTextColor(0xFF333333);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        name.setMaxLines(2);
        name.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams nameParams = row
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.leftMargin = row ? padding : 0;
        item.addView(name, nameParams);
        item.setLayoutParams(new ViewGroup.LayoutParams(
                row ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PlaylistHolder(item, cover, name);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        final CategorySpecialResult.SpecialItem playlist = getItem(position);
        if (!(holder instanceof PlaylistHolder) || playlist == null) {
            return;
        }
        PlaylistHolder playlistHolder = (PlaylistHolder) holder;
        final String name = !TextUtils.isEmpty(playlist.specialName) ? playlist.specialName : playlist.name;
        playlistHolder.name.setText(name);
        String cover = !TextUtils.isEmpty(playlist.imgUrl) ? playlist.imgUrl : playlist.imageUrl;
        Glide.with(fragment).load(cover).into(playlistHolder.cover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaylist(playlist, name);
            }
        });
    }

    private void openPlaylist(CategorySpecialResult.SpecialItem playlist, String name) {
        Bundle bundle = new Bundle();
        bundle.putInt("specialid", playlist.specialId);
        bundle.putString("global_collection_id", playlist.globalCollectionId);
        bundle.putString("playlist_name", name);
        bundle.putLong("list_user_id", playlist.suid);
        fragment.startFragment(SpecialDetailFragment.class, bundle);
        TingTrackUtils.trackClick(currentData, "全部", "进入歌单详情页");
    }

    @Override
    public int getCount() {
        return playlists.size();
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    static class PlaylistHolder extends KGRecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        PlaylistHolder(View itemView, ImageView cover, TextView name) {
            super(itemView);
            this.cover = cover;
            this.name = name;
        }
    }
}
