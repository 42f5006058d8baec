/*
 * Feeds a KGRecyclerView with album content entities taken from an AlbumStoryModel. setDataSource
 * copies the model's album list into the adapter's own list and triggers a full refresh. getCount
 * and onBoundViewHolder then read that copy. Each row is an AlbumArticleViewHolder that receives
 * its entity, the whole model and its position.
 */
package com.zaltatro.android.app.tabting.adapter2;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.app.tabting.holder.AlbumArticleViewHolder;
import com.zaltatro.android.app.tabting.feed.model.AlbumStoryModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑内容列表适配器
 */
public class AlbumContentAdapter extends KGRecyclerView.Adapter {
    private DelegateFragment fragment;
    private LayoutInflater inflater;
    /**
     * The adapter's own list, cleared and refilled on each setDataSource call, so later changes to
     * the model's list are not shown until the next call.
     */
    private List<AlbumContentEntity> albums = new ArrayList<>();
    /**
     * Kept so that every bound holder gets the same model that supplied the albums.
     */
    private TabModel dataSource;

    public AlbumContentAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(fragment.getContext());
    }

    /**
     * 设置数据源
     */
    public void setDataSource(TabModel model) {
        // A null model leaves the current list and model unchanged, and no refresh is sent.
        if (model == null)
            return;
        dataSource = model;
        // The model is cast straight to AlbumStoryModel, so callers must pass that subtype.
        AlbumStoryModel storyModel = (AlbumStoryModel) model;
        List<AlbumContentEntity> albumList = storyModel.albums;
        albums.clear();
        if (albumList != null) {
            albums.addAll(albumList);
        }
        notifyDataSetChanged();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int position) {
        // Every row uses the same layout and holder type; the position argument is not consulted.
        KGRecyclerView.ViewHolder holder = new AlbumArticleViewHolder(inflater.inflate(R.layout.bm0, null), fragment);
        return holder;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder == null)
            return;
        AlbumArticleViewHolder vHolder = (AlbumArticleViewHolder) holder;
        vHolder.bind(getAlbum(position), dataSource, position);
    }

    @Override
    public int getCount() {
        if (albums != null)
            return albums.size();
        return 0;
    }

    /**
     * 根据位置获取专辑内容实体
     */
    private AlbumContentEntity getAlbum(int position) {
        // A position outside the list yields null, which is still passed on to bind.
        if (albums != null && position >= 0 && position < albums.size()) {
            return albums.get(position);
        }
        return null;
    }

}
