/*
 * Binds a list of VideoShow items into item views for a KGRecyclerView, sizing every item from the
 * screen width so that items at even and odd positions sit side by side with covers at a 9:16
 * width-to-height ratio. updateSizes computes the shared sizes and template layout params, and
 * each holder's refresh copies those params, adjusts margins and width by position, loads the
 * cover with Glide and fills in the name and like count. The adapter owns the list, which is
 * changed only through its list methods.
 */
package com.zaltatro.android.app.tabting.recommend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifResourceDecoder;
import com.zaltatro.common.R;
import com.zaltatro.common.module.ringtone.model.VideoShow;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends KGRecyclerView.Adapter {

    private RecyclerView.LayoutParams itemParams;
    private RelativeLayout.LayoutParams coverParams;
    /**
     * Backing list read by getCount and refresh; setVideos copies the given elements in rather
     * than keeping the caller's list.
     */
    private List<VideoShow> videoList = new ArrayList<>();
    /**
     * In refresh, any value other than 2 makes the like icon and count get set; 1 is the starting
     * value.
     */
    int style = 1;

    private Context context;
    private int itemWidth, itemHeight;
    private int sideMargin, gapMargin;
    com.bumptech.glide.load.ResourceDecoder imageLoader;

    /**
     * updateSizes must run here because refresh reads itemWidth, both margins and both template
     * params, which stay unset until it has run.
     */
    public VideoAdapter(Context context) {
        this.context = context;
        imageLoader = new GifResourceDecoder(context);
        updateSizes();
    }

    /**
     * Sizes follow the current screen width; for example a 1080 px screen with sideMargin 45 and
     * gapMargin 24 gives itemWidth (1080 - 90 - 24) / 2 = 483 and itemHeight 483 * 16 / 9 = 858
     * after truncation. Calling it again affects only items bound afterwards.
     */
    public void updateSizes() {
        int screenWidth = DisplayUtils.getScreenWidth(context);
        sideMargin = DisplayUtils.dip2px(15.0F);
        gapMargin = DisplayUtils.dip2px(8.0F);
        itemWidth = (screenWidth - sideMargin * 2 - gapMargin) / 2;
        itemHeight = (int) (itemWidth * 16f / 9f);
        // This instance is a template; each item view gets its own copy, and refresh sets all of
        // its margin and width fields each time.
        itemParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        // This one params object is set on every cover layout, so all covers share the same width
        // and height.
        coverParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
    }

    /**
     * Returns the backing list itself, so changes made through it show up in later binds and in
     * getCount.
     */
    public List<VideoShow> getVideos() {
        return videoList;
    }

    public void setVideos(List<VideoShow> list) {
        videoList.clear();
        videoList.addAll(list);
    }

    /**
     * pos must lie between 0 and the current size inclusive, or addAll throws
     * IndexOutOfBoundsException.
     */
    public void addVideos(int pos, List<VideoShow> list) {
        videoList.addAll(pos, list);
    }

    public void appendVideos(List<VideoShow> list) {
        videoList.addAll(list);
    }

    public void clearVideos() {
        videoList.clear();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ring_adapter_recycler_item_list_video, parent, false);
        return new VideoViewHolder(v);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // position indexes the backing list directly, so it must be below getCount.
        if (holder != null) {
            holder.refresh(videoList.get(position), position);
        }
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    class VideoViewHolder extends KGRecyclerView.ViewHolder {
        public View itemView;
        public KGCornerImageView cover;
        public TextView nameView;
        public TextView countView;
        public RelativeLayout itemLayout;
        public View coverLayout;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            coverLayout = itemView.findViewById(R.id.video_cover_layout);
            cover = itemView.findViewById(R.id.video_img);
            nameView = itemView.findViewById(R.id.tv_video_name);
            countView = itemView.findViewById(R.id.tv_num);
            itemLayout = itemView.findViewById(R.id.item_list_video);
            itemLayout.requestLayout();
        }

        @Override
        public void refresh(Object data, int position) {
            super.refresh(data, position);

            // Copying leaves the shared template untouched while this view's margins and width are
            // changed.
            RecyclerView.LayoutParams itemParams = new RecyclerView.LayoutParams(VideoAdapter.this.itemParams);
            // Positions 0 and 1 form the first row and get the larger side margin on top; later
            // rows are separated by gapMargin.
            itemParams.topMargin =
                    (position == 0 || position == 1) ? sideMargin : gapMargin;
            // Odd positions get a 4 dp left margin and a width widened by gapMargin, e.g. 483 + 24
            // = 507 with the numbers above, while even positions keep itemWidth and no left
            // margin.
            itemParams.leftMargin = (position % 2 == 0) ? 0 : DisplayUtils.dip2px(4.0F);
            itemParams.rightMargin = 0;
            itemParams.width =
                    (position % 2 == 0) ? itemWidth : (gapMargin + itemWidth);
            itemView.setLayoutParams(itemParams);


            coverLayout.setLayoutParams(coverParams);
            VideoShow video = videoList.get(position);
            com.bumptech.glide.Glide.with(context)
                    .load(video.cover_url)
                    .crossFade()
                    .into(cover);
            nameView.setText(video.content);
            if (style != 2) {
                if (video.collect_status != 1) {  // 若未曾点赞，显示点赞图标
                    countView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ring_video_icon_like, 0, 0, 0);
                }
                int collect_cnt = video.collect_cnt;
                // Counts of 10000 or more use the short form, e.g. 15000 becomes "1.5W".
                if (collect_cnt / 10000 > 0) {
                    countView.setText(String.format("%.1fW",(float) collect_cnt / 10000));
                } else {
                    // Below 10000 the exact count is shown, e.g. 9999 stays "9999".
                    countView.setText(String.valueOf(collect_cnt));
                }
            }

            VideoShow videoShow = videoList.get(position);
        }
    }
}
