/*
 * Shows recommended albums as grid cells, one layout per cell, each filled from an
 * AlbumRecommendBean with its cover, name and tag label, and opens the album when tapped.
 * onCreateViewHolder and onBindViewHolder pass straight to createItem and bindItem. The holder's
 * bind casts every item to AlbumRecommendBean, so the items set on the base adapter must be of
 * that type. The fragment supplies the inflater, the Glide request scope and the source path used
 * when an album is opened.
 */
package com.zaltatro.android.audiobook.recommend;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.audiobook.entity.AudioBookYuekuRecommendEntity;
import com.zaltatro.android.audiobook.helper.AlbumLauncher;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.rec.BookRecAdapter;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;

public class AlbumRecAdapter extends BookRecAdapter {
    private DelegateFragment fragment;

    private LayoutInflater inflater;
    /**
     * The inflater is taken once from the fragment, with a null saved state, and reused for every
     * cell.
     */
    public AlbumRecAdapter(DelegateFragment fragment) {
        super(fragment.getContext());
        this.fragment = fragment;
        inflater = this.fragment.getLayoutInflater(null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast only holds for holders made by createItem.
        bindItem((KGBookRecRecyclerView.BookRecViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    public KGBookRecRecyclerView.BookRecViewHolder createItem(ViewGroup parent, int viewType) {
        // With a null parent, the layout params of the cell's root from the XML are not applied
        // against the RecyclerView.
        View view = inflater.inflate(R.layout.apy,null);
        return new AlbumViewHolder(view,fragment);
    }

    public void bindItem(KGBookRecRecyclerView.BookRecViewHolder holder, int position) {
        if (holder!=null){
            // getItem comes from BookRecAdapter, and the holder decides how to show the item.
            holder.bind(getItem(position),position);
        }
    }


    /**
     * Each holder keeps the album it last bound, so a tap opens what the cell shows now, even
     * after the holder is recycled to another position.
     */
    public static class AlbumViewHolder extends KGBookRecRecyclerView.BookRecViewHolder<Object> implements View.OnClickListener{
        protected DelegateFragment fragment;
        public ImageView cover;
        public TextView title;
        public BookTagMixLayout tagLayout;

        private AudioBookYuekuRecommendEntity.DataBean.AlbumRecommendBean album;
        public AlbumViewHolder(View view, DelegateFragment frag) {
            super(view);
            this.fragment = frag;
            cover = (ImageView)findView(R.id.ao8);
            title = (TextView) findView(R.id.aov);
            tagLayout = (BookTagMixLayout) findView(R.id.gk6);
        }

        @Override
        public void bind(Object o, int position) {
            // Any item that is not an AlbumRecommendBean makes this throw ClassCastException.
            bindAlbum((AudioBookYuekuRecommendEntity.DataBean.AlbumRecommendBean) o,position);
        }

        public void bindAlbum(AudioBookYuekuRecommendEntity.DataBean.AlbumRecommendBean album, int position){
            super.bind(album,position);
            this.album = album;
            title.setText(this.album.getAlbum_name());
            String url = this.album.getSizable_cover();
            // A null cover URL becomes an empty path instead of being passed to DisplayUtils, and
            // Glide then loads that path with the default playlist icon as placeholder.
            String path = url == null ? "" : DisplayUtils.getSizedImageUrl(KGCommonApplication.getContext(), url, 3, false);
            com.bumptech.glide.Glide.with(fragment).load(path).placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon).into(cover);
            // The listener is set again on every bind, and the holder itself handles the tap
            // through onClick.
            this.itemView.setOnClickListener(this);
            AudiobookViewUtils.setBookTagLabel(this.album.getSpecial_tag(),tagLayout);
        }
        public void onAlbumClick(View view) {
            // This reads the album stored by bindAlbum, so it needs at least one bind before a
            // click.
            AlbumLauncher.openAlbumByIdentifier(fragment, this.album.getAlbum_id(),fragment.getSourcePath());
        }

        /**
         * Returns null when the holder has no itemView. Otherwise the result is cast to whatever
         * view type the caller expects.
         */
        public <T extends View> T findView(int viewId){
            if (itemView != null){
                return itemView.findViewById(viewId);
            }
            return null;
        }

        @Override
        public void onClick(View v) {
            // Any error from click tracking is swallowed, so the album still opens if tracking
            // fails.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            onAlbumClick(v);

        }
    }
}
