/*
 * Adapts a list of listened programs (KGAudioListen) to a recycler view, with a per-row menu.
 * onMakeViewHolder wraps each inflated row in a ListenItemViewHolder, and onBoundViewHolder passes
 * the item to bindListen, which fills the text, cover, margin and group flag. The row's toggle
 * button opens a ListMoreDialog built from the shared menu, adjusted for the tapped item. A chosen
 * entry then goes to the CommentListCallback together with selectedPosition. A tap on the row's
 * more layout is forwarded to the host fragment instead.
 */
package com.zaltatro.android.audiobook.asset;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.audiobook.detail.ListenItemHolder;
import com.zaltatro.android.audiobook.entity.KGAudioListen;
import com.zaltatro.android.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.GoHotCountManager;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.entity.MusicFeeParams;

import java.lang.ref.WeakReference;
import java.util.List;

public class ProgramListenAdapter extends BaseRecyclerAdapter<KGAudioListen> {
    private Context context;
    private int listOffset;
    public LayoutInflater inflater;
    /**
     * Passed to holder.setSelectable on every bind.
     */
    private boolean showNumbers = true;
    private DelegateFragment fragment;
    /**
     * Passed to holder.bind for each row.
     */
    private boolean highlightPlaying = false;
    /**
     * Together with selectedPosition, this decides isPlay in showMoreDialog. refreshPlayingState
     * always resets it to false.
     */
    private boolean animating = false;

    /**
     * Position whose menu was last opened, or -1 before any. onMoreMenuItem reports this position
     * with the chosen entry.
     */
    private int selectedPosition = -1;

    private ListMoreDialog.ListMoreAdapter moreMenuAdapter;
    private ListMoreDialog moreDialog;
    private CommentListCallback menuHandler;
    /**
     * One menu is shared by all rows. showMoreDialog rewrites its download, favourite and
     * single-buy entries for each item before showing it.
     */
    private Menu menu;
    // 点击菜单
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            // The position is read from the view tag, which must hold an Integer or the cast
            // fails.
            int pos = (Integer) v.getTag();
            showMoreDialog(pos);
        }
    };
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            int pos = (Integer) v.getTag();
            // The host must be a MineProgramListenUpdateFragment, or this cast fails.
            MineProgramListenUpdateFragment listenFragment = (MineProgramListenUpdateFragment)fragment;
            listenFragment.onDelegateItemClick(pos, v);
        }
    };

    private CommentHelper commentHelper = null;

    public ProgramListenAdapter( DelegateFragment fragment,CommentListCallback menuHandler, Menu menu) {
        this.context = fragment.getActivity();
        this.fragment = (DelegateFragment)(new WeakReference(fragment)).get();
        this.listOffset = 0;
        this.inflater = (this.fragment).getLayoutInflater(null);
        // Entries picked in the dialog go to onMoreMenuItem, which adds selectedPosition.
        this.moreMenuAdapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
            @Override
            public void onItemClick3(MenuItem item, View view) {
                ProgramListenAdapter.this.onMoreMenuItem(item, view);
            }
        });
        this.moreDialog = new ListMoreDialog(this.context, this.moreMenuAdapter);
        this.menuHandler = menuHandler;
        this.menu = menu;
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the audio id. A position with no item falls back to the base id.
        if (getItem(position) != null) {
            return getItem(position).getAudioId();
        }
        return super.getItemId(position);
    }

    @Override
    public int[] getSelectedIds() {
        // Returns positions, not audio ids. For example, three items give {0, 1, 2}, because
        // ids[i] is stored before the post-increment takes effect.
        int[] ids = new int[this.mDatas.size()];
        int i = 0;

        while (i < this.mDatas.size()) {
            ids[i] = i++;
        }

        return ids;
    }

    @Override
    public void onBindViewHolder(KGRecyclerView.ViewHolder holder, int position, List payloads) {
        this.bindItemViewHolder(holder, position, payloads);
    }

    public void bindItemViewHolder(KGRecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int itemType) {
        View view = this.inflater.inflate(R.layout.apv, (ViewGroup)null);
        ListenItemHolder holder = new ListenItemHolder(view);
        KGRecyclerView.ViewHolder viewHolder = new ProgramListenAdapter.ListenItemViewHolder(holder, this, this.fragment);
        return viewHolder;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            holder.refresh(this.getItem(position), position);
        }
    }

    public void setShowNumbers(boolean showNumbers) {
        this.showNumbers = showNumbers;
    }

    @Override
    public long[] getItemIdArray() {
        // Audio ids in list order, unlike getSelectedIds.
        long[] ids = new long[this.getDatas().size()];

        for (int i = 0; i < this.getDatas().size(); ++i) {
            ids[i] = (this.getDatas().get(i)).getAudioId();
        }

        return ids;
    }

    public KGAudioListen[] getListenArray() {
        List songs = this.getDatas();
        // A null or empty list yields an empty array rather than null.
        return songs != null && songs.size() > 0 ? (KGAudioListen[]) songs
                .toArray(new KGAudioListen[songs.size()]) : new KGAudioListen[0];
    }

    @Override
    public int getDataCount() {
        return this.getCount();
    }

    @Override
    public void clearData() {
        // Clears the list while holding this adapter's lock.
        synchronized (this) {
            this.getDatas().clear();
        }
    }

    // popmenu
    private void onMoreMenuItem(MenuItem item, View p_view) {
        this.menuHandler.onMenuItemClick(item, this.selectedPosition, p_view);
    }

    public void showMoreDialog(int position) {
        // The host prepares the menu before it is adjusted per item below.
        this.fragment.prepareMoreMenu();
        // True only when the same row is reopened while the animating flag is set. It is computed
        // before selectedPosition is overwritten below, so it compares against the previous
        // selection.
        boolean isPlay = position == this.selectedPosition && this.animating;
        // A position outside the data, or a null or empty menu, shows nothing.
        if (position >= 0 && position < this.getDatas().size()) {
            if (this.menu != null && this.menu.size() >= 1) {
                KGSong song = (KGSong) this.getDatas().get(position);
                if (song == null) {
                    return;
                }
                // menu 下载
                if (song != null) {
                    // The download entry's state follows the fee bean and fee type. The favourite
                    // entry follows the tag built from the hash and mix id.
                    this.menu = KGSystemUtil.setDownloadMenuItemState(
                            FeeInfoFactory.buildFeeSongBean(song), this.menu,
                            song.getFeeType());
                    NetMusicMenuHelper.updateFavItem(
                            FavTagHelper.getFavTag(song.getHashValue(),
                                    song.getMixId()), this.menu);

                }
                KGSystemUtil.removeSingleBuyMenuItem(this.menu);
                this.dispatchComment(isPlay, song.getHashValue());

                GoHotCountManager.showGoHotMenu(isPlay, this.moreMenuAdapter,
                        this.menu, song.getMixId());

                this.moreMenuAdapter.setMenu(this.menu);
                this.moreMenuAdapter.notifyDataSetChanged();
                // Set before the dialog opens, so a menu pick reports this row.
                this.selectedPosition = position;
                this.moreDialog.setTitleText(song.getDisplayName());
                this.moreDialog
                        .showWithInfo(
                                this.fillFeeInfo(FeeInfoFactory.buildFeeStatisticsEntity(song), song),
                                song.getSubTitle(), song.getDisplayName());
                this.moreDialog
                        .setInfo(this.fillFeeInfo(FeeInfoFactory.buildFeeStatisticsEntity(song),
                                song));
                moreDialog.show();
            }
        }
    }

    private MusicFeeParams fillFeeInfo(MusicFeeParams params, KGSong kgSong) {
        if (params != null && kgSong != null) {
            // Marks the fee params with the item's playing state. Null params or a null song are
            // returned unchanged.
            params.isPlaying = ((KGAudioListen) kgSong).isPlaying();
        }
        return params;
    }

    private void dispatchComment(boolean isPlay, String tag) {
        // Created on the first menu open and reused afterwards.
        if (this.commentHelper == null) {
            this.commentHelper = new CommentHelper();
        }

        this.commentHelper.updateCommentMenu(isPlay, this.moreMenuAdapter, this.menu, tag);
    }

    public void refreshPlayingState(AnimationHelper.AnimationCallback callback, boolean absolutelever) {
        // The item animation runs only while animating with a selection. It targets
        // selectedPosition when a callback is given, and -1 otherwise. Afterwards the flag is
        // always cleared and the selected row is refreshed with a false payload.
        if (this.animating && this.selectedPosition >= 0) {
            KGRecyclerView recyclerView = this.fragment.getRecyclerViewDelegate().getRecyclerView();
            int targetPosition = callback == null ? -1 : this.selectedPosition;
            AnimationHelper.startItemAnimation(-1, targetPosition, recyclerView, true, absolutelever, callback);
        }

        this.animating = false;
        this.notifyItemChanged(this.selectedPosition, Boolean.valueOf(false));
    }

    @Override
    public void setPlaybackListener(AnimationHelper.AnimationCallback p_callback) {
        this.refreshPlayingState(p_callback, false);
    }

    /**
     * Each row holder keeps the adapter weakly and reads its flags and listeners through that
     * reference on each use.
     */
    public static class ListenItemViewHolder extends KGRecyclerView.ViewHolder {
        private WeakReference<ProgramListenAdapter> adapterRef;
        private ListenItemHolder itemBinder;
        private DelegateFragment fragment;

        @Override
        public void refresh(Object data, int position) {
            this.bindListen((KGAudioListen) data, position);
        }

        public ListenItemViewHolder(ListenItemHolder itemHolder, ProgramListenAdapter adapter, DelegateFragment fragment) {
            super(itemHolder.getItemView());
            this.adapterRef = new WeakReference<>(adapter);
            this.itemBinder = itemHolder;
            this.fragment = fragment;
            // The row gets full width here because it was inflated with no parent and so has no
            // layout params.
            this.itemView.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // The adapter must still be reachable at construction, since both listeners are taken
            // from it.
            this.itemBinder.holder.getToggleButton().setOnClickListener((this.adapterRef.get()).itemClickListener);
            this.itemBinder.holder.getToggleButton().setPressAlpha(0.3F);
            this.itemBinder.holder.getToggleButton().setColorAlpha(0.6F);
            this.itemBinder.holder.getMoreLayout().setOnClickListener((this.adapterRef.get()).moreClickListener);
        }

        public void bindListen(KGAudioListen listen, int position) {
            if (listen != null) {
                this.itemBinder.holder.getMoreLayout().setTag(Integer.valueOf(position));
                this.itemBinder.holder.setPosition(position);
                this.itemBinder.holder.bind(listen, (this.adapterRef.get()).highlightPlaying);
                this.itemBinder.holder.setSelectable((this.adapterRef.get()).showNumbers);
                // Listen time is divided by 1000 before formatting. For example, 90500 gives 90.
                this.itemBinder.holder.getSubtitleView().setText(DateUtils2.formatDuration((this.adapterRef.get()).context, listen.getListenTime() / 1000L));

                String imgurl = listen.getImageUrl();
                // Only a non-null URL is resized through resizeImageUrl. A null URL is passed to
                // Glide as is, with the placeholder drawable set.
                if (imgurl == null) {
                    imgurl = "";
                } else {
                    imgurl = DisplayUtils.resizeImageUrl(KGCommonApplication.getContext(), imgurl, 3, false);
                }

                com.bumptech.glide.Glide.with(this.fragment).load(imgurl).placeholder(R.drawable.f3d).into(this.itemBinder.holder.getCoverView());
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.itemBinder.holder
                        .getContentLayout().getLayoutParams();
                // The first row gets 13dp, a row with a group title gets 18dp, and any other row
                // gets 0. The margin is set on every bind because rows are recycled.
                if (position == 0) {
                    layoutParams.topMargin = DisplayUtils.dip2px(13.0F);
                } else if (TextUtils.isEmpty(listen.getGroupTitle())) {
                    layoutParams.topMargin = 0;
                } else {
                    layoutParams.topMargin = DisplayUtils.dip2px(18.0F);
                }

                // The group title, when present, is shown on the flag view; otherwise the flag is
                // hidden.
                if (!TextUtils.isEmpty(listen.getGroupTitle())) {
                    this.itemBinder.holder.bottomFlagIcon().setVisibility(View.VISIBLE);
                    this.itemBinder.holder.bottomFlagIcon().setText(listen.getGroupTitle());
                } else {
                    this.itemBinder.holder.bottomFlagIcon().setVisibility(View.GONE);
                }
            }
        }
    }
}
