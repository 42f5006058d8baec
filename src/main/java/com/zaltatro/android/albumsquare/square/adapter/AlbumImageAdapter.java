/*
 * Shows the user's picked images in a RecyclerView, followed by one trailing item of view type 1.
 * The trailing item is the only row that never moves. The constructor attaches an ItemTouchHelper
 * to the given RecyclerView. A long press on an image row starts a horizontal drag, and onMove
 * reorders both this adapter's list and AlbumDraftManager's image entries with the same swaps,
 * keeping the two lists in the same order. Clicks on any row, the trailing one included, report
 * the holder's current adapter position to the callback.
 */
package com.zaltatro.android.albumsquare.square.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.albumsquare.AlbumDraftManager;
import com.zaltatro.android.albumsquare.square.content.inter.AlbumContentCallback;
import com.zaltatro.android.albumsquare.square.entity.AlbumImageEntry;
import com.zaltatro.android.app.tabting.rclayout.RoundImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

import java.util.Collections;
import java.util.List;

public class AlbumImageAdapter extends RecyclerView.Adapter {

    private List<AlbumImageEntry> entities;

    private AlbumContentCallback listener;

    private ItemTouchHelper itemTouchHelper;

    /**
     * Controls only dragging. Swipe flags are 0, so onSwiped has nothing to handle.
     */
    private ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
        @Override
        public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds,
                                                int totalSize, long msSinceStartScroll) {
            // 以固定的已滚动时长计算越界滚动速度
            return super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize, 1700L);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Drags start only from startDrag in the long-click listener, which is limited to
            // image rows.
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                    0);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                // 选中Item后放大
                viewHolder.itemView.setScaleX(1.08F);
                viewHolder.itemView.setScaleY(1.08F);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current,
                                   RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public void clearView(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder) {
            // 恢复默认状态
            viewHolder.itemView.setScaleX(1F);
            viewHolder.itemView.setScaleY(1F);
            super.clearView(recyclerView, viewHolder);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder source,
                              RecyclerView.ViewHolder target) {
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // 末尾一项不参与拖动交换
            if (fromPosition == getItemCount() - 1 || toPosition == getItemCount() - 1) return false;

            // Adjacent swaps shift the rows in between by one. For example, a move from 0 to 2
            // swaps (0,1) then (1,2), so [a,b,c] becomes [b,c,a]. The draft manager's list gets
            // the same index swaps, so the two stay in step if they start in the same order.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(entities, i, i + 1);
                    Collections.swap(AlbumDraftManager.getInstance().getImageEntries(), i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(entities, i, i - 1);
                    Collections.swap(AlbumDraftManager.getInstance().getImageEntries(), i, i - 1);
                }
            }
            // A move notification, not a full refresh, lets the drag continue with the same
            // holder.
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    };

    public AlbumImageAdapter(RecyclerView recyclerView, List<AlbumImageEntry> entities) {
        super();
        this.entities = entities;

        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // The last adapter position is always the trailing item, whatever the list size.
        if (position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    public void setEntities(List<AlbumImageEntry> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageHolder((ImageViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // 最多9张图片，外加末尾一项
        if (entities == null) {
            return 1;
        }
        if (entities.size() > 9) {
            return 10;
        }
        return entities.size() + 1;
    }

    public List<AlbumImageEntry> getEntities() {
        // An empty list is returned as null, so callers see null rather than an empty list when no
        // images are picked.
        if (entities.size() > 0) {
            return entities;
        }
        return null;
    }

    public ImageViewHolder createImageHolder(ViewGroup parent, int view) {
        return new ImageViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.cn, parent, false));
    }

    public void bindImageHolder(final ImageViewHolder holder, int position) {
        final int itemType = getItemViewType(position);
        // The trailing row gets no image here, only the listeners below.
        if (itemType == 0) {
            // Image source in order of preference: the cropped bitmap in memory, then the cropped
            // file path, then the original path. Glide's disk cache is turned off for both file
            // loads.
            if (entities.get(position).getCropBitmap() != null) {
                holder.image.setImageBitmap(entities.get(position).getCropBitmap());
            } else if (entities.get(position).getCropPath() != null && !TextUtils.isEmpty(entities.get(position).getCropPath())) {
                com.bumptech.glide.Glide.with(holder.image.getContext())
                        .load(entities.get(position).getCropPath())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .into(holder.image);
            } else {
                com.bumptech.glide.Glide.with(holder.image.getContext())
                        .load(entities.get(position).getPath())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .into(holder.image);
            }
        }
        // Listeners are set again on every bind because holders are reused for other rows. Each
        // listener captures the type of the row just bound.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    DataCollector.getInstance().onViewLongClick(v);
                } catch (Throwable e) {
                    // 忽略统计异常
                }
                if (itemType == 0) {
                    itemTouchHelper.startDrag(holder);
                }
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                    // 忽略统计异常
                }
                if (listener != null) {
                    // getAdapterPosition reflects moves made since the bind; it can be
                    // RecyclerView.NO_POSITION while the holder is not attached to a position.
                    listener.onImageItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    public void setListener(AlbumContentCallback listener) {
        this.listener = listener;
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        RoundImageView image;

        public ImageViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.exn);
        }
    }
}
