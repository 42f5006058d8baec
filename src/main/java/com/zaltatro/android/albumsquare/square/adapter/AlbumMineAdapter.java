/*
 * Shows a user's videos as a grid of fixed-size cells with cover and like count, and keeps a set
 * of the listed video ids alongside the entity list. setData and appendData fill the list, gather
 * ids on an IO thread and refresh through notifyChanged, which needs the RecyclerView captured in
 * onAttachedToRecyclerView. removeItem and removeEntity drop one entry from both the list and the
 * id set, while updateFollowState rewrites follow flags in place. Cell size is computed once in
 * the constructor from the screen width, and row taps go to an optional OnItemClickListener.
 */
package com.zaltatro.android.albumsquare.square.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.albumsquare.square.entity.AlbumMineEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumVideoEntity;
import com.zaltatro.android.albumsquare.square.mine.AlbumMineTabBaseFragment;
import com.zaltatro.android.albumsquare.square.util.AlbumSquareUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AlbumMineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Taken from the fragment's activity at construction, so the fragment must already be
     * attached.
     */
    private final Context context;
    private LayoutInflater inflater;
    /**
     * Backing list; the methods that change it also keep videoIds in step.
     */
    private ArrayList<AlbumMineEntity> entities = new ArrayList<>();
    /**
     * Ids of listed videos, exposed by getVideoIds. The copy-on-write set lets collectVideoIds add
     * from an IO thread while other threads read it.
     */
    private CopyOnWriteArraySet<String> videoIds = new CopyOnWriteArraySet<>();
    /**
     * Set on attach; until then notifyChanged skips its refresh.
     */
    private RecyclerView recyclerView;

    /**
     * Cell width and height in pixels, shared by every cell and fixed by computeSizes.
     */
    private int itemWidth;
    private int itemHeight;
    private AlbumMineTabBaseFragment fragment;
    private OnItemClickListener itemClickListener;
    private final int columns;

    public AlbumMineAdapter(AlbumMineTabBaseFragment fragment, int columns) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.columns = columns;
        inflater = LayoutInflater.from(context);
        computeSizes();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.d1, viewGroup, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        if (viewHolder == null || !(viewHolder instanceof VideoViewHolder)) {
            return;
        }
        // getItem clamps the index, so this is null only when the list is empty.
        final AlbumMineEntity entity = getItem(i);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                if (itemClickListener != null) {
                    // The entity is the one captured at bind time, but the position is read at tap
                    // time and follows later inserts and removals. It can be
                    // RecyclerView.NO_POSITION while an update is pending.
                    itemClickListener.onItemClick(v, viewHolder.getAdapterPosition(), entity);
                }
            }
        });
        ((VideoViewHolder) viewHolder).bind(i, entity);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Out-of-range indexes are ignored. The id is removed first because it is read from the
     * entity. The range change then rebinds every later row, whose index shifted by one: with 5
     * items, removing index 1 notifies removal at 1 and a change over 3 rows from 1.
     */
    public void removeItem(int index) {
        if (DebugLog.isDebug) {
            DebugLog.debug("AlbumMineAdapter", "removeItem position = " + index);
        }
        if (index < 0 || index >= entities.size()) {
            return;
        }
        videoIds.remove(entities.get(index).video_id);
        entities.remove(index);
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, entities.size() - index);
    }

    public void removeEntity(final AlbumVideoEntity entity) {
        if (DebugLog.isDebug) {
            DebugLog.debug("AlbumMineAdapter", "removeItem entity = " + entity);
        }
        // Finds the entity by video id and removes it, with both steps posted to the main thread,
        // so the call returns before anything is removed. Entries with an empty video id never
        // match.
        Observable.just("").subscribeOn(AndroidSchedulers.mainThread()).map(new Func1<String, Integer>() {
            @Override
            public Integer call(String s) {
                for (int i = 0; i < entities.size(); i++) {
                    AlbumMineEntity e = entities.get(i);
                    if (!TextUtils.isEmpty(e.video_id) && e.video_id.equals(entity.video_id)) {
                        return i;
                    }
                }
                return -1;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // The list may have changed between the search and this step, so the index and id
                // are checked again; a -1 from the search also stops here.
                if (integer < 0 || integer >= entities.size()
                        || !entity.video_id.equals(entities.get(integer).video_id)) {
                    return;
                }
                videoIds.remove(entities.get(integer).video_id);
                entities.remove((int) integer);
                notifyItemRemoved(integer);
                notifyItemRangeChanged(integer, entities.size() - integer);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Adds each non-empty video id from the batch on an IO thread; null entries are skipped and
     * repeats collapse in the set. The result and errors are ignored, and because the work runs
     * later, getVideoIds can lack a new batch's ids right after setData or appendData returns.
     */
    private void collectVideoIds(final ArrayList<AlbumMineEntity> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        Observable.just(data).subscribeOn(Schedulers.io()).map(new Func1<ArrayList<AlbumMineEntity>, Boolean>() {
            @Override
            public Boolean call(ArrayList<AlbumMineEntity> inPut) {
                for (AlbumMineEntity e : inPut) {
                    if (e == null || TextUtils.isEmpty(e.video_id)) {
                        continue;
                    }
                    videoIds.add(e.video_id);
                }
                return true;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });

    }

    /**
     * Sets is_follow to 1 or 0 on every entity whose userid, as a string, equals userId; a null
     * userId matches nothing. The loop runs later on the main thread, and no notify is sent here,
     * so rows are not redrawn by this call.
     */
    public void updateFollowState(final boolean followed, final String userId) {
        if (DebugLog.isDebug) {
            DebugLog.debug("AlbumMineAdapter", "updateFollowState followed = " + followed + ", userId = " + userId);
        }
        Observable.just("").subscribeOn(AndroidSchedulers.mainThread()).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String input) {
                for (int i = 0; i < entities.size(); i++) {
                    AlbumMineEntity e = entities.get(i);
                    if (userId != null && userId.equals(String.valueOf(e.userid))) {
                        e.is_follow = followed ? 1 : 0;
                    }
                }
                return true;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("AlbumMineAdapter", "updateFollowState throwable " + throwable);
                }
            }
        });
    }

    /**
     * Returns the live field rather than a copy, so callers see later additions and removals.
     */
    public CopyOnWriteArraySet<String> getVideoIds() {
        return videoIds;
    }

    /**
     * RecyclerView rejects adapter notifications while it computes layout, so in that case the
     * full refresh is posted to run after the current pass.
     */
    private void notifyChanged() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Out-of-range indexes clamp to the nearest end: with 4 items, -1 gives item 0 and 7 gives
     * item 3. On an empty list the index becomes -1 and null is returned.
     */
    public AlbumMineEntity getItem(int i) {
        if (i < 0) {
            i = 0;
        } else if (i >= getEntityCount()) {
            i = getEntityCount() - 1;
        }
        if (i >= 0 && i < getEntityCount()) {
            return entities.get(i);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return getEntityCount();
    }

    private int getEntityCount() {
        return entities.size();
    }

    /**
     * Width is a third of the screen after 9 dp on each side, and height is 1.54 times that: a
     * 1080 px screen at density 3 gives (1080 - 54) / 3 = 342 and 526 px.
     */
    private void computeSizes() {
        final int parentWidth = DisplayUtil.getScreenSize(context)[0] - DisplayUtil.dip2px(context, 9f * 2f);
        itemWidth = parentWidth / 3;

        itemHeight = (int) (itemWidth * 1.54f);
    }

    /**
     * The id set is cleared before collecting so ids from the previous data do not linger.
     */
    public void setData(ArrayList<AlbumMineEntity> data) {
        entities.clear();
        entities.addAll(data);
        videoIds.clear();
        collectVideoIds(data);
        notifyChanged();
    }

    /**
     * Appends without removing repeated entities from the list; the id set ignores repeats.
     */
    public void appendData(ArrayList<AlbumMineEntity> data) {
        entities.addAll(data);
        collectVideoIds(data);
        notifyChanged();
    }

    /**
     * A single view type, so every row uses the layout inflated in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout container;
        private final View topDivider;
        private final View bottomDivider;
        private final ImageView coverImage;
        private final TextView likeCountText;
        private final TextView titleText;

        private final int leftMargin;
        private final int rightMargin;
        private final int topMargin;

        /**
         * Margins are converted from dp once per holder.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.ez5);
            topDivider = itemView.findViewById(R.id.ez9);
            topDivider.setBackgroundColor(Color.parseColor("#24666666"));
            bottomDivider = itemView.findViewById(R.id.ez6);
            bottomDivider.setBackgroundColor(Color.parseColor("#24666666"));
            coverImage = (ImageView) itemView.findViewById(R.id.ez8);
            likeCountText = (TextView) itemView.findViewById(R.id.eza);
            titleText = (TextView) itemView.findViewById(R.id.ezc);

            leftMargin = DisplayUtils.dip2px(container.getContext(), 7);
            rightMargin = DisplayUtils.dip2px(container.getContext(), 7);
            topMargin = DisplayUtils.dip2px(container.getContext(), 1.0f);
        }

        /**
         * Every cell takes the size from computeSizes, aligned left, with topMargin (1 dp) used as
         * both side margins.
         */
        public void bind(int position, AlbumMineEntity entity) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            layoutParams.setMargins(topMargin, 0, topMargin, 0);
            container.setLayoutParams(layoutParams);

            if (entity != null) {
                // Clearing the old cover first keeps a recycled cell from showing the previous
                // video's image, including when no new cover loads.
                coverImage.setImageDrawable(null);
                // Videos whose status AlbumSquareUtil does not support show only the top divider
                // and no cover. Supported ones show the bottom divider and load the cover as a
                // bitmap through Glide tied to the fragment.
                if (!AlbumSquareUtil.isSupportedType(entity.video_status)) {
                    topDivider.setVisibility(View.VISIBLE);
                    bottomDivider.setVisibility(View.INVISIBLE);
                } else {
                    topDivider.setVisibility(View.GONE);
                    bottomDivider.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(entity.cover)) {
                        com.bumptech.glide.Glide.with(fragment).load(entity.cover).asBitmap().into(coverImage);
                    }
                }

                // Counts above zero go through formatCount; zero or negative counts show 0.
                if (entity.like_num > 0) {
                    likeCountText.setText(AlbumSquareUtil.formatCount(entity.like_num));
                } else {
                    likeCountText.setText("0");
                }
            }
        }
    }

    public interface OnItemClickListener {
        /**
         * ralAdapterPosition is the holder's adapter position when tapped.
         */
        void onItemClick(View itemView, int ralAdapterPosition, AlbumMineEntity entity);
    }
}
