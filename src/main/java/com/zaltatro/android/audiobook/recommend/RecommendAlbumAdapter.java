/*
 * Shows recommended albums, typed AudioBookAlbumBean, in grid cells. Each cell holder fills cover,
 * name and tag label, and hides a badge view. onCreateViewHolder and onBindViewHolder pass to
 * createItem and bindItem, and bind casts each item to AudioBookAlbumBean. A tap records the click
 * with DataCollector, then opens the album with "/为你推荐" added to the fragment's source path, and
 * then reports a recommend-album click event with the album id and source tag.
 */
package com.zaltatro.android.audiobook.recommend;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.helper.AlbumLauncher;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.rec.BookRecAdapter;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.localmusic.support.LocalMusicStatHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class RecommendAlbumAdapter extends BookRecAdapter {
    private final Initiator initiator = Initiator.create(2147483648L);
    private DelegateFragment fragment;

    private String tag;

    private LayoutInflater inflater;
    public RecommendAlbumAdapter(DelegateFragment fragment, String tag) {
        super(fragment.getContext());
        this.fragment = fragment;
        this.tag = tag;
        // The inflater is taken once from the fragment and shared by every cell.
        inflater = fragment.getLayoutInflater(null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((KGBookRecRecyclerView.BookRecViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    public KGBookRecRecyclerView.BookRecViewHolder createItem(ViewGroup parent, int viewType) {
        // Inflated without a parent, like the other recommendation adapter, but from a different
        // layout.
        View view = inflater.inflate(R.layout.anm,null);
        return new RecommendAlbumViewHolder(view, fragment);
    }

    public void bindItem(KGBookRecRecyclerView.BookRecViewHolder holder, int position) {
        if (holder!=null){
            holder.bind(getItem(position),position);
        }
    }


    /**
     * Holds the album bound last, so a tap acts on the cell's current album after recycling.
     */
    public static class RecommendAlbumViewHolder extends KGBookRecRecyclerView.BookRecViewHolder<Object> implements View.OnClickListener{
        protected DelegateFragment fragment;
        public ImageView cover;
        public TextView title;
        public ImageView badge;
        private AudioBookAlbumBean album;
        private BookTagMixLayout tagLayout;

        public RecommendAlbumViewHolder(View view, DelegateFragment frag) {
            super(view);
            this.fragment= frag;
            cover = (ImageView)findView(R.id.ao8);
            title = (TextView) findView(R.id.aov);
            badge = (ImageView) findView(R.id.aob);
            tagLayout = (BookTagMixLayout) findView(R.id.gk6);
            // The badge is hidden here and bindAlbum never shows it, so it stays hidden in every
            // cell.
            badge.setVisibility(View.GONE);
        }


        @Override
        public void bind(Object o, int position) {
            // An item of any other type makes this throw ClassCastException.
            bindAlbum((AudioBookAlbumBean) o,position);
        }

        public void bindAlbum(AudioBookAlbumBean album, int position){
            super.bind(album, position);
            this.album = album;
            title.setText(this.album.getAlbum_name());
            // The tag label is set before the cover starts loading.
            AudiobookViewUtils.setBookTagLabel(this.album.getSpecial_tag(),tagLayout);
            String url = this.album.getSizable_cover();
            // A null cover URL becomes an empty path instead of a sized URL built by DisplayUtils.
            String path = url == null ? "" : DisplayUtils.getSizedImageUrl(KGCommonApplication.getContext(), url, 3, false);
            com.bumptech.glide.Glide.with(
                    fragment).load(path).placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon).into(cover);
            itemView.setOnClickListener(this);
        }

        public void onAlbumClick(View view) {
            // The album is opened with "/为你推荐" added to the fragment's source path. The report
            // below uses the path without the suffix.
            AlbumLauncher.openAlbumByIdentifier(fragment, this.album.getAlbum_id(), fragment.getSourcePath() + "/为你推荐");

            // The numeric album id is turned into a string for the ivar1 field of the event.
            String albumId = String.valueOf(this.album.getAlbum_id());

            // The event carries the plain source path in fo, the album id in ivar1, and the source
            // tag from LocalMusicStatHelper in ivarr2.
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.RECOMMEND_ALBUM_CLICK)
                    .setFo(fragment.getSourcePath())
                    .setIvar1(albumId)
                    .setIvarr2(LocalMusicStatHelper.getSourceTag(fragment)));
        }

        public <T extends View> T findView(int viewId){
            if (itemView != null){
                return itemView.findViewById(viewId);
            }
            return null;
        }

        @Override
        public void onClick(View v) {
            try {
                // Any error from click tracking is swallowed, so opening and reporting still
                // happen.
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            onAlbumClick(v);

        }
    }
}
