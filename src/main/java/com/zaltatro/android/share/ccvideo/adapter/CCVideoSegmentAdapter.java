/*
 * Feeds a RecyclerView of fixed-width segment thumbnails. replaceSegments fills the list, and
 * onBindViewHolder attaches a click handler and sets the visuals for each row that is in range.
 * The selected position shows a mark, and the badge position shows a badge while showBadge is
 * true. Each cover loads through Glide, and a loading view is shown if the load fails. Clicks go
 * to DataCollector first and then to the ItemClickListener. setSelectedPosition redraws every row,
 * but replaceSegments and setShowBadge do not notify the RecyclerView, so callers need to refresh
 * afterwards.
 */
package com.zaltatro.android.share.ccvideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class CCVideoSegmentAdapter extends RecyclerView.Adapter {

    private List<SvCCSegmentVideoInfo> segments = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;
    /**
     * Fixed at construction, so only the row at this position can ever show the badge.
     */
    private int badgePosition;
    private int selectedPosition;
    private boolean showBadge = true;

    private ItemClickListener clickListener;

    public CCVideoSegmentAdapter(Context context,int selectedPosition,int badgePosition, ItemClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.selectedPosition = selectedPosition;
        this.badgePosition= badgePosition;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SegmentViewHolder(inflater.inflate(R.layout.cj9, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (position >= 0 && position < segments.size()) {
            SvCCSegmentVideoInfo segment = segments.get(position);
            if (segment == null) {
                return;
            }
            SegmentViewHolder holder = (SegmentViewHolder) viewHolder;
            bindClickListener(holder, position);
            bindSegment(holder, segment,position);
        }
    }

    @Override
    public int getItemCount() {
        return segments.size();
    }

    public void replaceSegments(List<SvCCSegmentVideoInfo> list) {
        this.segments.clear();
        // Nothing is notified here, so the RecyclerView keeps its old rows until the caller
        // triggers a refresh such as setSelectedPosition.
        this.segments.addAll(list);
    }

    private void bindClickListener(SegmentViewHolder holder, int position) {
        if (position >= 0 && position < segments.size()) {
            final SvCCSegmentVideoInfo segment = segments.get(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Errors from the click collector are swallowed so that they never stop the
                    // listener below from running.
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable e) {
                    }
                    if (clickListener != null) {
                        if (segment != null) {
                            // The segment and position passed here are the ones captured when this
                            // row was last bound.
                            clickListener.onSegmentClick(segment, position);
                        }
                    }
                }
            });
        }

    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    private void bindSegment(SegmentViewHolder holder, SvCCSegmentVideoInfo segment,int position) {
        if (position == selectedPosition) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }
        // selectedMark uses GONE but the badge uses INVISIBLE, so a hidden badge still keeps its
        // space in the row.
        if (position == badgePosition && showBadge) {
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.INVISIBLE);
        }
        // Every row is forced to 70dp wide after conversion with the screen density, for example
        // 140 px at density 2.0.
        holder.itemView.getLayoutParams().width = DisplayUtil.dip2px(KGCommonApplication.getContext(), 70f);
        if (holder.coverTarget != null) {
            // A recycled holder may still have a bitmap request left from its previous segment;
            // clearing it keeps that late result from overwriting this row.
            Glide.clear(holder.coverTarget);
            holder.coverTarget = null;
        }
        if(segment!=null && !TextUtils.isEmpty(segment.getPlayCover())){
//        进行相关数据的显示
            Glide.with(context).load(segment.getPlayCover()).into(holder.cover);
            // The cover is loaded again as a bitmap to toggle the loading view
            holder.coverTarget = Glide.with(context).load(segment.getPlayCover()).asBitmap().into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, GlideAnimation animation) {
                    // The target is untyped, so Glide passes an Object here; asBitmap above is
                    // what makes the cast to Bitmap hold.
                    setBitmap((Bitmap) resource,animation);
                }

                public void setBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    if (bitmap != null) {
                        holder.cover.setImageBitmap(bitmap);
                        if (holder.loading != null) {
                            // The loading view is hidden only after a non-null bitmap arrives, and
                            // onLoadFailed shows it again.
                            holder.loading.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    if (holder.loading != null) {
                        holder.loading.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }

    static class SegmentViewHolder extends RecyclerView.ViewHolder {
        View badge;
        ImageView cover;
        View loading;
        View selectedMark;
        SimpleTarget coverTarget;

        public SegmentViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.ejk);
            selectedMark = itemView.findViewById(R.id.m9g);
            badge = itemView.findViewById(R.id.m9h);
            loading = itemView.findViewById(R.id.f_0);
        }
    }

    /**
     * Receives the tapped segment and its position; a click does not change selectedPosition
     * inside the adapter.
     */
    public interface ItemClickListener {
        void onSegmentClick(SvCCSegmentVideoInfo segmentVideoInfo, int position);
    }
}
