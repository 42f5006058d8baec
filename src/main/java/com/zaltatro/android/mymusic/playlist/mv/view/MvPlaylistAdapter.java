/*
 * Shows a playlist's MV songs in a KGRecyclerView, and also serves as the MvPlaylistView that its
 * MvPresenter talks back to. The constructor builds the presenter around this adapter. The host
 * must then call setRecyclerView, because each row turns its layout position into a data index by
 * subtracting the recycler view's header count. Each row holder wires a more button, an inline
 * MenuGridView and a ListMoreDialog that share one Menu, and it sends menu picks to the presenter
 * or to the CommentListCallback delegate. Binding reads the shared editMode flag to swap the more
 * button for a check box.
 */
package com.zaltatro.android.mymusic.playlist.mv.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.SongHashUtil;
import com.zaltatro.android.common.widget.MenuGridView;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.mymusic.playlist.mv.event.MvItemClickEvent;
import com.zaltatro.android.mymusic.playlist.mv.entity.MvSong;
import com.zaltatro.android.mymusic.playlist.mv.entity.PlaylistMvItem;
import com.zaltatro.android.mymusic.playlist.mv.presenter.MvPresenter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.skinpro.widget.SkinDrawableTextView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class MvPlaylistAdapter extends BaseRecyclerAdapter<PlaylistMvItem> implements MvPlaylistView {

    private LayoutInflater inflater;
    private Context context;

    private KGRecyclerView recyclerView;

    private MvPresenter presenter;
    private CommentListCallback delegate;
    private boolean editMode;

    /**
     * The context is stored before the inflater is made from it, and the presenter gets this
     * adapter as its view so it can call back into the getters below.
     */
    public MvPlaylistAdapter(Context context, CommentListCallback delegate) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        presenter = new MvPresenter(this);
        this.delegate = delegate;
    }

    /**
     * Caches the row's views and menu objects once per inflated row, so bind only refreshes their
     * contents for the song at the current position.
     */
    private static class MvViewHolder extends KGRecyclerView.ViewHolder {
        public MenuGridView menuGrid;
        private AdapterView.OnItemClickListener itemClickListener;
        private SongItemToggleBtn toggleButton;
        private Menu menu;
        /**
         * The dialog helper and the dialog share the holder's menu, so an item changed in bind
         * changes what both the grid and the dialog show.
         */
        private ListMoreDialog.ListMoreAdapter moreDialogHelper;
        private ListMoreDialog moreDialog;
        private MvPlaylistAdapter adapter;

        private ImageView coverView;
        private ImageView badgeView;
        private TextView titleView;
        private SkinDrawableTextView subtitleView;
        private CheckBox checkBox;
        private View checkArea;
        private LinearLayout contentLayout;

        MvViewHolder(MvPlaylistAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = new WeakReference<>(adapter).get();
            // Each row owns its own Menu, so the like state set in bind stays with that row.
            menu = AnimationHelper.createMvMenu(this.adapter.getContext());
            moreDialogHelper = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
                @Override
                public void onItemClick3(MenuItem item, View view) {
                    // Picks in the more dialog go to the outside delegate together with the
                    // presenter's playlistView, not to the presenter.
                    MvViewHolder.this.adapter.delegate.onMenuItemClick(item, MvViewHolder.this.adapter.presenter.playlistView, view);
                }
            });
            moreDialog = new ListMoreDialog(this.adapter.getContext(), moreDialogHelper);
            itemClickListener = new AdapterView.OnItemClickListener() {

                public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid uses the helper's item order, so grid position n maps to the menu
                    // item at position n in the dialog list.
                    MenuItem item = moreDialogHelper.getMenuItem(position);
                    adapter.presenter.onMenuItemClick(item, view);
                }

                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // collection failures must not block the click
                    try {
                        DataCollector.getInstance().onItemClick(parent, view, position, id);
                    } catch (Throwable e) {
                    }
                    // Runs whether or not collection worked, since any Throwable from the
                    // collector is swallowed.
                    handleItemClick(parent, view, position, id);
                }
            };

            toggleButton = (SongItemToggleBtn) itemView.findViewById(R.id.b9o);
            // The button drops to 0.3 opacity while pressed, and 0.6 is the alpha given to its
            // color.
            toggleButton.setPressAlpha(0.3f);
            toggleButton.setColorAlpha(0.6f);
            toggleButton.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (adapter != null) {
                        // Layout position minus header count gives the data index; for example,
                        // layout position 3 with one header gives index 2. The same index goes to
                        // the dialog and into the MvItemClickEvent posted on the default EventBus
                        // with type 297.
                        adapter.presenter.showMoreDialog(getLayoutPosition() - adapter.recyclerView.headerAreaCount(), moreDialog);
                        EventBus.getDefault().post(new MvItemClickEvent(297,
                                getLayoutPosition() - adapter.recyclerView.headerAreaCount()));
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });
            menuGrid = (MenuGridView) itemView.findViewById(R.id.fq);
            menuGrid.setOnItemClickListener(itemClickListener);
            // The menu is attached only after the dialog and the grid listener exist, so both read
            // the same items.
            moreDialogHelper.setMenu(menu);

            coverView = itemView.findViewById(R.id.b9p);
            badgeView = itemView.findViewById(R.id.b9q);
            titleView = itemView.findViewById(R.id.b9r);
            subtitleView = itemView.findViewById(R.id.b9s);
            checkBox = itemView.findViewById(R.id.qa);
            checkArea = itemView.findViewById(R.id.qb);
            contentLayout = itemView.findViewById(R.id.b9n);
        }

        void bind(MvSong mvSong) {
            // The grid is hidden only when AnimationHelper reports this index as closed and the
            // song's own flag also says closed. Otherwise the grid keeps its current visibility
            // and the song's flag is set back to true.
            if (!AnimationHelper.isOpened(getLayoutPosition() - adapter.recyclerView.headerAreaCount()) && mvSong.isMenuClosed()) {
                menuGrid.setVisibility(View.GONE);
            } else {
                mvSong.setMenuClosed(true);
            }

            String thumb = mvSong.getThumbUrl();
            // The width comes from DisplayUtils for a two-column layout and is the size placed
            // into either URL.
            int thumbWidth = DisplayUtils.getImageWidth(adapter.getContext(), 2, false);
            String thumbUrl = null;
            if (!TextUtils.isEmpty(thumb)) {
                // A direct URL carries a "{size}" placeholder, so a width of 360 turns it into
                // "360".
                thumbUrl = thumb.replace("{size}", String.valueOf(thumbWidth));
            } else {
                // no direct url: build one from the hash with a 3:2 size
                String thumbFormat = ConfigManager.getInstance().getConfig(AppConstants.MV_THUMB_URL);
                String hash = mvSong.getHash();
                // The height is the width divided by 1.5, so a width of 360 gives a height of 240.
                thumbUrl = SongHashUtil.getMvThumbUrl(hash, thumbWidth, (int) (thumbWidth / 1.5d), thumbFormat);
            }
            if (DebugLog.isDebug) {
                DebugLog.d("cwt_MV", "initDownloadingView,thumbnailURL=" + thumbUrl);
            }
            // The URL is stored as the view's tag before Glide loads it, and a placeholder
            // drawable shows until the load finishes.
            coverView.setTag(thumbUrl);
            Glide.with(coverView.getContext())
                    .load(thumbUrl)
                    .placeholder(R.drawable.d1n)
                    .into(coverView);

            // Recycled rows always start with the badge hidden.
            badgeView.setVisibility(View.GONE);

            String name = mvSong.getName();
            titleView.setText(name);
            // Tagged songs get a leading drawable with 5dp padding, and the else branch clears it
            // so a recycled row doesn't keep it.
            if (mvSong.isTagged()) {
                subtitleView.setCompoundDrawablesWithIntrinsicBounds(adapter.getContext().getResources().getDrawable(R.drawable.b9l), null, null, null);
                subtitleView.setCompoundDrawablePadding(DisplayUtils.dip2px(adapter.getContext(), 5.0F));
            } else {
                subtitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            String author = mvSong.getAuthor();
            if (!TextUtils.isEmpty(author)) {
                // The creator suffix is added only when the author is non-empty, so an empty or
                // null author is set as the subtitle unchanged.
                author = author + KGCommonApplication.getContext().getString(com.zaltatro.common.R.string.local_by_createusername, mvSong.getCreatorName());
            }
            subtitleView.setText(author);

            if (adapter.isEditMode()) {
                checkArea.setVisibility(View.VISIBLE);
                // The checked state comes from EnvManager's selected list, keyed by song id rather
                // than held in the view, so it survives recycling. The tag holds the data index
                // for the check box's handler.
                checkBox.setChecked(EnvManager.isSelectedListContain(mvSong.getSong().getSongId()));
                checkBox.setTag(getLayoutPosition() - adapter.recyclerView.headerAreaCount());
                toggleButton.setVisibility(View.GONE);
                // Edit mode reserves right padding from the arrow-padding dimension where the more
                // button was, and normal mode sets that padding to zero.
                contentLayout.setPadding(contentLayout.getPaddingLeft(),
                        contentLayout.getPaddingTop(),
                        contentLayout.getContext().getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_group_item_arrow_padding_right),
                        contentLayout.getPaddingBottom());
            } else {
                checkArea.setVisibility(View.GONE);
                toggleButton.setVisibility(View.VISIBLE);
                contentLayout.setPadding(contentLayout.getPaddingLeft(),
                        contentLayout.getPaddingTop(),
                        0,
                        contentLayout.getPaddingBottom());
            }

            if (menu != null) {
                // mutate gives this row its own drawable state, so the color filter doesn't tint
                // other uses of the same resource.
                Drawable normal = adapter.getContext().getResources().getDrawable(R.drawable.fje).mutate();
                normal.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
                Drawable recovery = adapter.getContext().getResources().getDrawable(R.drawable.fio);
                // Menu item 1 shows the liked or not-liked icon and title, and
                // notifyDataSetChanged makes the dialog list pick up the change.
                menu.getItem(1).setIcon(mvSong.isLiked() ? recovery : normal);
                menu.getItem(1).setTitle(mvSong.isLiked() ? com.zaltatro.common.R.string.pop_menu_has_liked : R.string.c8x);
                moreDialogHelper.notifyDataSetChanged();
            }
            // Runs last so that edit mode hides the grid even when the earlier check left it
            // visible.
            if (adapter.isEditMode()) {
                menuGrid.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Only view type 297 is built, and any other type returns null.
     */
    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int type) {
        switch (type) {
            case 297:
                return new MvViewHolder(this, inflater.inflate(R.layout.ak2, viewGroup, false));
        }
        return null;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder viewHolder, int position) {
        int type = viewHolder.getItemViewType();
        switch (type) {
            case 297:
                MvViewHolder holder = (MvViewHolder) viewHolder;
                // The cast here means each item of type 297 must be an MvSong.
                holder.bind((MvSong) getDatas().get(position));
                break;
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return getDatas() == null ? 0 : getDatas().size();
    }

    @Override
    public int getItemType(int position) {
        // Each item's own type picks the holder that onMakeViewHolder builds.
        return getDatas().get(position).getType();
    }

    @Override
    public int[] getSelectedIds() {
        // Returns the indices 0 to size-1 in order; for example, three items give {0, 1, 2}.
        int[] array = new int[mDatas.size()];
        for (int i = 0; i < mDatas.size(); i++) {
            array[i] = i;
        }
        return array;
    }

    @Override
    public void setPlaybackListener(AnimationHelper.AnimationCallback callback) {
        // Hands the callback to the presenter's refresh, with false as its second argument.
        presenter.refresh(callback, false);
    }

    @Override
    public long[] getItemIdArray() {
        // The ids are song ids in list order, and each item is cast to MvSong, so the list must
        // hold only MvSong items.
        long[] ids = new long[getDatas().size()];
        for (int i = 0; i < getDatas().size(); i++) {
            ids[i] = ((MvSong) getDatas().get(i)).getSong().getSongId();
        }
        return ids;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public KGRecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public CommentListCallback getDelegate() {
        return delegate;
    }

    /**
     * Must be set before rows are bound or clicked, since they read its header count.
     */
    public void setRecyclerView(KGRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** In edit mode the rows show their check boxes instead of the more button and menu. */
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Only rows bound after the change read the new flag, so visible rows keep their old layout
     * until they are bound again.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public long getItemId(int position) {
        // Returns -1 only when the list is null, and otherwise the item's own id.
        return getDatas() == null ? -1 : getDatas().get(position).getId();
    }

    @Override
    public MvPlaylistAdapter asAdapter() {
        return this;
    }
}
