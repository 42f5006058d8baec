/*
 * Grid adapter that shows recommended cover images three per row and marks one as selected. The
 * cell size is worked out once from the screen width. getView reuses cells through a tag holder,
 * loads each cover url with Glide, and shows the indicator when the position equals
 * selectedPosition. selectedPosition is set either from outside or during binding, from the
 * keyword. A RadioSongLoader is created in the constructor, and the only thing done with it here
 * is cancelling it in stopLoading.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.playlist.cover.RecommendIconItem;
import com.zaltatro.common.R;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;

import java.util.ArrayList;

public class PlaylistCoverAdapter extends AbstractKGAdapter<RecommendIconItem> implements
        RadioSongLoader.RadioSongLoadListener {
    private Context context;
    private LayoutInflater inflater;
    private DelegateFragment fragment;
    private static final String emptyTag = null;
    /**
     * -1 means nothing is selected; both setSelectedPosition and the keyword match in getView
     * change it.
     */
    private int selectedPosition = -1;
    private int itemWidth, itemHeight;
    /**
     * The keyword is compared with each cover url, and null turns that matching off.
     */
    private String keyword;
    private RadioSongLoader songDataLoader;

    public PlaylistCoverAdapter(final DelegateFragment fragment, ArrayList<RecommendIconItem> datas) {
        super(datas);

        this.fragment = fragment;
        this.context = fragment.getContext();

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        songDataLoader = new RadioSongLoader(fragment, this, emptyTag);

        // 根据屏幕宽度，动态修改图片大小；总共可分三列
        int[] device = DisplayUtils.getScreenSize(this.context);
        // Three square cells share the screen width left after two grid paddings and two gaps,
        // with integer division. For example, a 1080 px screen with 30 px padding and 15 px
        // spacing gives (1080 - 60 - 30) / 3 = 330 px.
        itemWidth = (device[0] - 2 * context.getResources().getDimensionPixelSize(R.dimen.skin_grid_view_padding) - 2 * context.getResources().getDimensionPixelSize(R.dimen.skin_item_horizontal_spacing)) / 3;
        itemHeight = itemWidth;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        return getDatas().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CoverViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(com.zaltatro.android.remix.R.layout.c8v, null);

            viewHolder = new CoverViewHolder();
            viewHolder.coverImage = (KGImageView) convertView.findViewById(com.zaltatro.android.remix.R.id.dka);
            viewHolder.selectedIndicator = (KGImageView) convertView.findViewById(com.zaltatro.android.remix.R.id.dfv);

            convertView.setTag(viewHolder);

            // The size is set only when a cell is first inflated; recycled cells keep it.
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
        } else {
            viewHolder = (CoverViewHolder) convertView.getTag();
        }

        RecommendIconItem tCover = getItem(position);
        if (tCover != null) {
            String cover = tCover.getCoverUrl();
            // The first bound cell whose normalized url equals the keyword, ignoring case, becomes
            // the selection, but only while none is set. A later match never replaces it, so the
            // choice depends on which cells are drawn first.
            if (keyword != null
                    && StringUtils.normalize(cover).equalsIgnoreCase(keyword)) {
                if (selectedPosition == -1) {
                    selectedPosition = position;
                }
            }

            // The match above uses the url before the {size} placeholder is filled in, while the
            // image is loaded at size 150.
            cover = cover.replace("{size}", "150");
            viewHolder.coverImage.setTag(cover);

            com.bumptech.glide.Glide.with(fragment)
                .load(cover)
                .placeholder(com.zaltatro.android.remix.R.drawable.b7r)
                .into(viewHolder.coverImage);

            // Every bound cell sets the indicator either way, since a recycled cell may still show
            // it from a previous position.
            if (selectedPosition != -1 && selectedPosition == position) {
                viewHolder.selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedIndicator.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public void stopLoading() {
        songDataLoader.cancel();
    }

    /**
     * Setting -1 clears the mark, but a keyword match in getView can select that cover again on
     * the next bind.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    static class CoverViewHolder {
        KGImageView coverImage;
        KGImageView selectedIndicator;
    }

    /**
     * The loader's results leave the grid unchanged; the cells come from the adapter's data, not
     * from these callbacks.
     */
    @Override
    public void onGetSongDataComplete(KGSong[] songs) {
    }

    @Override
    public void onSongDataBatch(KGSong[] songs, long lastUpdateTime, int sourcecode) {
    }

    @Override
    public void onGetRadioSongDataComplete(KGSong[] arrayOfKGSong, int position, int mLoadStatus, Channel channel) {
    }
}
