/*
 * Shows a user's list of short-video works in a RecyclerView and tracks which of them are ticked
 * for deletion. getItemViewType picks one of three row kinds: a work card, a single empty/retry
 * cell when there is no data, and a single loading cell while editMode is set. Selected work ids
 * live in one adapter-wide set that the inner OpusViewHolder reads and changes directly. The set
 * is capped at 100 ids and is pruned on each setData, so it only keeps ids that are in the current
 * list. Taps on a card's select badge and on the empty cell go to the adapter's listener when that
 * listener implements OpusSelectionListener.
 */
package com.zaltatro.android.app.navigation.cctab.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.fanxing.core.util.NumberUtils;
import com.zaltatro.shortvideo.util.DrawableBuilder;
import com.zaltatro.shortvideo.widget.SVRoundRelativeLayout;
import com.zaltatro.shortvideoplay.shortvideo.usercenter.entity.SvpLvOpus;
import com.zaltatro.shortvideorecord.base.adapter.AbsRecyclerAdapter.BaseRecyclerHolder;
import com.zaltatro.shortvideorecord.base.adapter.AbsRecyclerAdapter.RecyclerListener;
import com.zaltatro.shortvideorecord.base.adapter.BaseRecyclerAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OpusListAdapter extends BaseRecyclerAdapter<SvpLvOpus.SvpLvItem> {

    /**
     * Ids (from getLvId) of the currently ticked works. OpusViewHolder instances read and change
     * this set directly, and getSelectedIds hands out this same set rather than a copy.
     */
    private Set<String> selectedIds = new HashSet<>();
    /**
     * When true, the list collapses to one loading cell (see getItemViewType and getItemCount).
     */
    public boolean editMode;
    /**
     * Set through setEmptyState. When true, the empty cell shows the retry icon and message
     * instead of the plain empty message.
     */
    private boolean emptyState = false;

    @Override
    public void bindHolder(final BaseRecyclerHolder holder, int position) {
        // Both bind entry points lead to bindItemViewHolder, so every holder this adapter creates
        // must be a BaseOpusViewHolder.
        bindItemViewHolder((BaseOpusViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((BaseOpusViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // createItemViewHolder resolves the view types, and any unknown type falls back to the
        // base adapter.
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Ticks every deletable work up to the canSelectMore limit. The limit is tested before each
     * item: with 150 deletable works the loop adds 100, then shows the limit toast on the next
     * pass and stops. With exactly 100 works, all are added and no toast appears. Items flagged
     * unDeletable are skipped and do not count toward the limit.
     */
    public void selectAll() {
        for (SvpLvOpus.SvpLvItem item : dataList) {
            if (!canSelectMore()) {
                ToastUtils.show(KGCommonApplication.getContext(), "已达到本次勾选的最大值");
                break;
            }
            if (!item.unDeletable) {
                selectedIds.add(item.getLvId());
            }
        }
        // One full refresh redraws every card's check state after the batch change.
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    public Set<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Caps the selection at 100 ids. Both selectAll and the per-card select tap check this before
     * adding.
     */
    public boolean canSelectMore() {
        return selectedIds.size() < 100;
    }

    @Override
    public void setData(List dataset) {
        editMode = false;
        // Skipping the loop when nothing is selected avoids walking the whole dataset.
        if (selectedIds.size() > 0) {
            Set vidSet = new HashSet();
            for (SvpLvOpus.SvpLvItem item : (List<SvpLvOpus.SvpLvItem>)dataset) {
                String vid = item.getLvId();
                if (selectedIds.contains(vid)) {
                    vidSet.add(vid);
                }
            }
            selectedIds.clear();
            selectedIds.addAll(vidSet);
        }
        super.setData(dataset);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only linear managers are tuned, which includes GridLayoutManager since it extends
        // LinearLayoutManager. Their child views go back to the recycled pool when the
        // RecyclerView is detached from the window, and auto-measure lets the list size itself
        // when it wraps its content.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            llm.setRecycleChildrenOnDetach(true);
            llm.setAutoMeasureEnabled(true);
        }
    }

    /**
     * Refreshes only on an actual change, so repeated calls with the same value cost nothing.
     */
    public void setEditMode(boolean enabled) {
        if (editMode != enabled) {
            editMode = enabled;
            notifyDataSetChanged();
        }
    }

    /**
     * The parameter becomes emptyState. EmptyViewHolder.bind reads it through its adapter
     * reference, so this refresh is what switches the empty cell between its two looks.
     */
    public void setEmptyState(boolean noPermission) {
        if (emptyState != noPermission) {
            emptyState = noPermission;
            notifyDataSetChanged();
        }
    }

    // 1: item, 2: empty, 3: loading
    @Override
    public int getItemViewType(int position) {
        // editMode wins over data: even with items loaded, the list shows the loading cell.
        if (editMode) {
            return 3;
        }
        return (!isDataEmpty()) ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        // Must agree with getItemViewType: editMode or empty data gives exactly one row, at
        // position 0, which is the loading or empty cell. Otherwise the base adapter supplies the
        // count.
        if (editMode || isDataEmpty()) {
            return 1;
        }
        return super.getItemCount();
    }

    /**
     * Maps the view types from getItemViewType to layouts: 1 is a work card, 2 is the empty cell,
     * and 3 is the loading cell. The empty cell receives this adapter so it can read emptyState.
     */
    public BaseOpusViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_fav_cc_item_layout_new, parent, false);
            return new OpusViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.svp_adapter_comm_item_empty, parent, false);
            return new EmptyViewHolder(view, this);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.svp_adapter_comm_item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return (BaseOpusViewHolder) super.onCreateViewHolder(parent, viewType);
    }

    public void bindItemViewHolder(BaseOpusViewHolder holder, int position) {
        // The base bindHolder is what hands the item to the holder's bindData, which then casts it
        // and calls bind.
        super.bindHolder(holder, position);
        if (holder instanceof OpusViewHolder) {
            OpusViewHolder vh = (OpusViewHolder) holder;
            if (getListener() instanceof OpusSelectionListener) {
                OpusSelectionListener listener = (OpusSelectionListener) getListener();
            }
        }
    }

    /**
     * Common parent, so the adapter can cast any holder it creates. bindData casts the raw item to
     * SvpLvItem and forwards it to bind, which does nothing here and is overridden by the holders
     * that show content.
     */
    static class BaseOpusViewHolder extends BaseRecyclerHolder {
        public void bind(SvpLvOpus.SvpLvItem item) {

        }

        @Override
        public void bindData(Object data) {
            bind((SvpLvOpus.SvpLvItem) data);
        }

        public BaseOpusViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class LoadingViewHolder extends BaseOpusViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
            // In a staggered grid, the inflated layout params are StaggeredGridLayoutManager
            // params. Full span makes this single cell stretch across all columns.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams slp = (StaggeredGridLayoutManager.LayoutParams) params;
                slp.setFullSpan(true);
            }
        }
    }

    static class EmptyViewHolder extends BaseOpusViewHolder {
        /**
         * Needed to read emptyState at bind time, because this static holder has no implicit link
         * to the adapter.
         */
        public OpusListAdapter adapter;
        private ImageView iconView;
        private TextView messageView;
        /**
         * Set by bind: true for the plain empty look, false for the retry look. It is passed to
         * onCheckChanged on tap.
         */
        private boolean playable;

        public EmptyViewHolder(View itemView, OpusListAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams slp = (StaggeredGridLayoutManager.LayoutParams) params;
                slp.setFullSpan(true);
            }
            iconView = (ImageView) itemView.findViewById(com.zaltatro.android.remix.R.id.d5r);
            messageView = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.d5s);
            // Tapping the empty cell reports onCheckChanged with the current playable flag. This
            // lets the listener tell a retry tap (false) from a tap on a truly empty list (true).
            itemView.setOnClickListener(new View.OnClickListener() {
                private void onItemClick(View v) {
                    RecyclerListener listener = getItemListener();
                    if (listener instanceof OpusSelectionListener) {
                        ((OpusSelectionListener) listener).onCheckChanged(v, playable);
                    }
                }

                @Override
                public void onClick(View v) {
                    // Click tracking is wrapped so that any error it throws cannot stop the tap
                    // from being handled.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    onItemClick(v);
                }
            });
        }

        @Override
        public void bind(SvpLvOpus.SvpLvItem item) {
            final Context ctx = itemView.getContext();
            // If there is no network, the user is not logged in, or emptyState is set, the cell
            // shows the retry icon and message and is marked not playable. The early return keeps
            // the plain empty look from overwriting this.
            if (!DisplayUtil.isNetworkConnected(ctx) || !UserPrefs.isLoggedIn() || adapter.emptyState) {
                iconView.setImageResource(com.zaltatro.android.remix.R.drawable.e6_);
                messageView.setText(R.string.svp_comm_single_tap_retry);
                playable = false;
                return;
            }
            iconView.setImageResource(R.drawable.empty_icon);
            messageView.setText("暂无竖屏MV作品");
            playable = true;
        }
    }

    /**
     * Listener the hosting screen can give the adapter. onSelectionChanged follows every
     * select-badge tap, and onCheckChanged follows taps on the empty cell.
     */
    abstract public static interface OpusSelectionListener extends RecyclerListener {
        public void onSelectionChanged();

        public void onCheckChanged(View view, boolean toggleState);
    }

    /**
     * Non-static, so each card can read and change the adapter's selectedIds and call
     * canSelectMore.
     */
    class OpusViewHolder extends BaseOpusViewHolder {

        public SVRoundRelativeLayout cardLayout;

        public LinearLayout montageLayout;
        public ImageView montageImage;
        public ImageView montageImage1;
        public ImageView montageImage2;
        public ImageView montageImage3;
        public ImageView montageImage4;
        public TextView songNameView;

        public ImageView playIcon;
        private final View infoLayout;
        private TextView likeView;
        private FrameLayout editLayout;
        private ImageView selectView;

        /**
         * Pixel sizes are converted from dp once per holder, using the application context.
         */
        int imageSize = DisplayUtil.dip2px(KGCommonApplication.getContext(), 45);
        int margin12 = DisplayUtil.dip2px(KGCommonApplication.getContext(), 12);
        int margin10 = DisplayUtil.dip2px(KGCommonApplication.getContext(), 10);
        int margin7 = DisplayUtil.dip2px(KGCommonApplication.getContext(), 7);
        /**
         * Outline circle shown on an unticked badge: a 17dp oval with a 0.5dp stroke in the skin's
         * widget color. It is built once per holder and reused by setChecked.
         */
        Drawable uncheckedDrawable = new DrawableBuilder()
                .setStroke(DisplayUtil.dip2px(KGCommonApplication.getContext(), .5f),
                        SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET))
                .setShape(GradientDrawable.OVAL)
                .setSize(
                        DisplayUtil.dip2px(KGCommonApplication.getContext(), 17),
                        DisplayUtil.dip2px(KGCommonApplication.getContext(), 17)
                )
                .build();
        private int songTextSize = DisplayUtil.dip2px(KGCommonApplication.getContext(), 11);

        public OpusViewHolder(View itemView) {
            super(itemView);
            itemView.getContext();

            cardLayout = (SVRoundRelativeLayout) itemView.findViewById(R.id.rl_sv_cc);
            infoLayout = itemView.findViewById(R.id.ll_cc_info_layout);
            // Tints the info strip with the skin's primary text color at 0.04 alpha.
            infoLayout.setBackgroundColor(SkinManager2.getInstance().getColorWithAlpha(SkinColorType.PRIMARY_TEXT, 0.04f));

            montageLayout = (LinearLayout) itemView.findViewById(R.id.dk_montage_imgs_layout);
            montageImage = (ImageView) itemView.findViewById(R.id.dk_montage_img);
            montageImage1 = (ImageView) itemView.findViewById(R.id.dk_montage_img_1);
            montageImage2 = (ImageView) itemView.findViewById(R.id.dk_montage_img_2);
            montageImage3 = (ImageView) itemView.findViewById(R.id.dk_montage_img_3);
            montageImage4 = (ImageView) itemView.findViewById(R.id.dk_montage_img_4);
            playIcon = (ImageView) itemView.findViewById(R.id.dk_montage_play_icon);

            songNameView = (TextView) itemView.findViewById(R.id.tv_song_name);
            likeView = (TextView) itemView.findViewById(R.id.svp_like_tv);

            editLayout = (FrameLayout) itemView.findViewById(R.id.fl_edit_layout);
            selectView = (ImageView) itemView.findViewById(com.zaltatro.android.remix.R.id.nn);
        }

        private void loadCover(ImageView imageView, String url, int defId) {
            // A null URL becomes the empty string, so the tag comparison and setTag always work on
            // a non-null value. Glide is asked to load only when the view's tag differs from the
            // URL, so rebinding the same work does not restart its image load. Placeholder and
            // error both use the given default drawable.
            url = url == null ? "" : url;
            if (!ViewUtils.hasSameTag(imageView, url)) {
                imageView.setTag(url);
                Glide.with(imageView.getContext())
                        .load(url)
                        .placeholder(defId)
                        .error(defId)
                        .into(imageView);
            }
        }

        @Override
        public void bind(SvpLvOpus.SvpLvItem item) {
            if (item == null) {
                return;
            }
            cardLayout.setVisibility(View.VISIBLE);

            List<String> covers = item.covers;
            String cover = item.cover;
            // With a covers list, an empty main cover falls back to the first entry. Landscape
            // works of type 1 also show a four-tile montage from the first four covers. coverAt
            // returns an empty string for missing entries, so with two covers, tiles three and
            // four get an empty URL. All other works hide the montage but keep its space
            // (INVISIBLE).
            if (!CollectionUtils.isEmpty(covers)) {
                if (TextUtils.isEmpty(cover)) {
                    cover = coverAt(covers, 0);
                }
                if (!item.vertical && item.type == 1) {
                    loadCover(montageImage, cover, R.drawable.fx_listen_short_video_default_img);
                    montageLayout.setVisibility(View.VISIBLE);
                    loadCover(montageImage1, coverAt(covers, 0), R.drawable.fx_listen_short_video_default_img);
                    loadCover(montageImage2, coverAt(covers, 1), R.drawable.fx_listen_short_video_default_img);
                    loadCover(montageImage3, coverAt(covers, 2), R.drawable.fx_listen_short_video_default_img);
                    loadCover(montageImage4, coverAt(covers, 3), R.drawable.fx_listen_short_video_default_img);
                } else {
                    montageLayout.setVisibility(View.INVISIBLE);
                    // Here the main image uses the resolved cover.
                    loadCover(montageImage, cover, R.drawable.fx_listen_short_video_default_img);
                }
            } else {
                // Without covers, every image is reset to the default drawable. Here the montage
                // shows for any landscape work, without the type check used in the branch above.
                montageImage.setImageResource(R.drawable.fx_listen_short_video_default_img);
                if (!item.vertical) {
                    montageLayout.setVisibility(View.VISIBLE);
                    montageImage1.setImageResource(R.drawable.fx_listen_short_video_default_img);
                    montageImage2.setImageResource(R.drawable.fx_listen_short_video_default_img);
                    montageImage3.setImageResource(R.drawable.fx_listen_short_video_default_img);
                    montageImage4.setImageResource(R.drawable.fx_listen_short_video_default_img);
                } else {
                    montageLayout.setVisibility(View.INVISIBLE);
                }
            }

            // The label shows item.views, formatted by NumberUtils.formatCount.
            likeView.setText(NumberUtils.formatCount(item.views));

            // The song line needs both a song name and a hash. It reads "song - singer", and
            // highlightSuffix styles the " - singer" suffix in the secondary text color at 11dp.
            if (!TextUtils.isEmpty(item.songName) && !TextUtils.isEmpty(item.hash)) {
                String singer = " - ";
                singer += item.singer;
                String songName = item.songName + singer;
                CharSequence tag = StringUtils.highlightSuffix(songName, singer,
                        SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), songTextSize);
                if (tag != null) {
                    songNameView.setVisibility(View.VISIBLE);
                    songNameView.setText(tag);
                }
            } else {
                songNameView.setVisibility(View.INVISIBLE);
            }

            // A new listener is set on every bind so it captures the current item. A tap on a
            // ticked work removes it. A tap on an unticked work adds it only under the 100 limit,
            // otherwise it shows the limit toast. The badge is redrawn directly instead of
            // refreshing the adapter, and onSelectionChanged is sent in every case, even when the
            // limit blocked the add.
            selectView.setOnClickListener(new View.OnClickListener() {
                private void onSelectClick(View v) {
                    String vid = item.getLvId();
                    if (selectedIds.contains(vid)) {
                        selectedIds.remove(vid);
                        setChecked(false);
                    } else {
                        if (canSelectMore()) {
                            selectedIds.add(vid);
                            setChecked(true);
                        } else {
                            ToastUtils.show(KGCommonApplication.getContext(), "已达到本次勾选的最大值");
                        }
                    }
                    RecyclerListener listener = getItemListener();
                    if (listener instanceof OpusSelectionListener) {
                        ((OpusSelectionListener) listener).onSelectionChanged();
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    onSelectClick(v);
                }
            });

            // An empty listener makes the info strip consume its own taps without doing anything.
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Recycled holders keep the previous item's badge, so the check state is reset from
            // selectedIds for the new item.
            setChecked(selectedIds.contains(item.getLvId()));
        }

        void setChecked(boolean checked) {
            // Ticked cards get the black_30 background and the selected icon. Unticked cards get
            // the other background and the outline circle.
            editLayout.setBackgroundResource(checked ? R.color.black_30 : com.zaltatro.android.remix.R.color.a44);
            if (checked) {
                selectView.setImageResource(R.drawable.kg_scan_result_selected);
            } else {
                selectView.setImageDrawable(uncheckedDrawable);
            }
        }

        /**
         * Returns the cover at the given index, or an empty string when the list is shorter; for
         * example, index 3 on a two-entry list gives "".
         */
        private String coverAt(List<String> covers, int index) {
            String cover;
            if (covers.size() > index) {
                cover = covers.get(index);
            } else {
                cover = "";
            }
            return cover;
        }
    }
}
