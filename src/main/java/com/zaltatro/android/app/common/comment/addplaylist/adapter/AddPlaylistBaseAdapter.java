/*
 * Adapts a list of PlaylistItem entries into two kinds of rows, group headers and playlist rows,
 * and leaves cover, tag, subtitle and margin binding to subclasses. getItemType reads each item's
 * own type field, and onMakeViewHolder turns that type into a holder. Each holder stores its item
 * as the tag of its clickable container, so the two shared click listeners can get the item back
 * from the clicked view. A header click flips the item's selected flag, animates the arrow and
 * notifies itemListener. A playlist-row click checks the playlist, may rename it from its owner
 * name, and posts a SelectionEvent on the default EventBus.
 */
package com.zaltatro.android.app.common.comment.addplaylist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.addplaylist.event.SelectionEvent;
import com.zaltatro.android.app.common.comment.addplaylist.entity.PlaylistItem;
import com.zaltatro.android.app.common.comment.addplaylist.widget.SkinRotatableArrowView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.android.app.fanxing.SkinSecondaryIconText;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ViewClickUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import de.greenrobot.event.EventBus;

public abstract class AddPlaylistBaseAdapter extends AbstractKGRecyclerAdapter<PlaylistItem> {
    /**
     * Gets header expand/collapse clicks after the selected flag has flipped; when null, the
     * toggle still happens but nobody is told.
     */
    public ItemListener itemListener;
    public SelectionObserver selectionObserver;
    /**
     * Taken once from the fragment at construction and used later for inflation, toasts and string
     * lookups.
     */
    protected Context context;
    protected DelegateFragment fragment;

    public AddPlaylistBaseAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getContext();
    }

    /**
     * Any type other than 0 or 1, including the -1 that getItemType returns for out-of-range
     * positions, gives a null holder.
     */
    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // type 0 is a group header, type 1 a playlist row
        if (i == 0) {
            return new HeaderViewHolder(inflater.inflate(R.layout.a1u, viewGroup, false));
        } else if (i == 1) {
            return new PlaylistViewHolder(inflater.inflate(R.layout.a1v, viewGroup, false));
        }
        return null;
    }

    /**
     * The null check matches the null holder that onMakeViewHolder can return; refresh sends the
     * item to the holder's own bind method.
     */
    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            holder.refresh(getItem(position), position);
        }
    }

    /**
     * Example: with 3 items, position 3 fails the bounds check and returns -1 instead of throwing.
     */
    @Override
    public int getItemType(int position) {
        if (position >= 0 && position < mDatas.size()) {
            return mDatas.get(position).type;
        }
        return -1;
    }

    /**
     * Default title binding; subclasses may override it, as CompactPlaylistAdapter does to render
     * HTML from the item title.
     */
    public void bindTitle(PlaylistItem items, TextView title) {
        PlaylistActions.bindPlaylistTitle(items.playlist, title);
    }

    /**
     * Called for each playlist row with the main cover and an overlay mask that the implementation
     * shows or hides.
     */
    public abstract void bindCover(PlaylistItem items, KGCornerImageView cover, KGCornerImageView mask);

    public abstract void bindTags(Playlist playlist, PlaylistTagView tagView);

    public abstract void bindSubtitle(PlaylistItem items, TextView subTitle, SkinSecondaryIconText count);

    /**
     * Receives the adapter position so an implementation can give the first row a different top
     * margin.
     */
    public abstract void bindItemMargin(int position, RelativeLayout layout);

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setSelectionObserver(SelectionObserver selectionObserver) {
        this.selectionObserver = selectionObserver;
    }

    public interface ItemListener {
        void onItemClick(PlaylistItem item);
    }

    public interface SelectionObserver {

    }

    /**
     * Header row whose whole container is the click target that toggles the group's expanded
     * state.
     */
    private class HeaderViewHolder extends KGRecyclerView.ViewHolder {
        private FrameLayout container;
        private TextView titleView;
        private TextView countView;
        private SkinRotatableArrowView arrowView;

        public HeaderViewHolder(View view) {
            super(view);
            container = (FrameLayout) view.findViewById(R.id.gdu);
            titleView = (TextView) view.findViewById(R.id.gdw);
            countView = (TextView) view.findViewById(R.id.gdx);
            arrowView = (SkinRotatableArrowView) view.findViewById(R.id.gdv);
            // The adapter's listener fields are set when the adapter is built, so they already
            // exist when holders are created.
            container.setOnClickListener(arrowClickListener);
        }

        @Override
        public void refresh(Object item, int position) {
            bindHeader((PlaylistItem) item, position);
        }

        /**
         * super.refresh runs before the null check, so the base holder is updated even for an item
         * that is then skipped.
         */
        public void bindHeader(PlaylistItem items, int position) {
            super.refresh(items, position);
            if (items == null || items.playlist == null) {
                return;
            }
            Playlist playlist = items.playlist;
            // The recycled container's tag is replaced on every bind, so a click always acts on
            // the item shown now.
            container.setTag(items);
            titleView.setText(playlist.getListName());
            countView.setText(String.valueOf(playlist.getSongCount()));
            countView.setTypeface(AkrobatFont.getInstance().getTypeface());
            // No animation here, so recycled or rebound headers jump straight to their stored
            // state; only a click animates.
            arrowView.setExpanded(items.selected, false);
        }
    }

    private class PlaylistViewHolder extends KGRecyclerView.ViewHolder {
        private RelativeLayout root;
        private TextView titleView;
        private KGCornerImageView coverView;
        private KGCornerImageView coverOverlayView;
        private PlaylistTagView tagView;
        private TextView subtitleView;
        private SkinSecondaryIconText iconTextView;

        public PlaylistViewHolder(View view) {
            super(view);
            root = (RelativeLayout) view.findViewById(R.id.gdu);
            coverView = (KGCornerImageView) view.findViewById(R.id.cv_);
            coverOverlayView = (KGCornerImageView) view.findViewById(R.id.gdy);
            tagView = (PlaylistTagView) view.findViewById(R.id.gdz);
            titleView = (TextView) view.findViewById(R.id.ge1);
            subtitleView = (TextView) view.findViewById(R.id.ge3);
            iconTextView = (SkinSecondaryIconText) view.findViewById(R.id.ge4);

            root.setOnClickListener(playClickListener);
        }

        @Override
        public void refresh(Object item, int position) {
            bindItem((PlaylistItem) item, position);
        }

        /**
         * Items that are not type 1 or have no playlist leave the row as it was; otherwise the
         * fixed order is cover, title, tags, subtitle, margin.
         */
        public void bindItem(PlaylistItem items, int position) {
            super.refresh(items, position);
            if (items == null || items.type != 1 || items.playlist == null) {
                return;
            }
            root.setTag(items);
            Playlist playlist = items.playlist;
            bindCover(items, coverView, coverOverlayView);
            bindTitle(items, titleView);
            bindTags(playlist, tagView);
            bindSubtitle(items, subtitleView, iconTextView);
            bindItemMargin(position, root);
        }
    }

    /**
     * Handles taps on playlist rows by turning the tagged item into a SelectionEvent.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        public void dispatchPlayClick(View view) {
            if (view != null && view.getTag() instanceof PlaylistItem) {
                PlaylistItem items = (PlaylistItem) view.getTag();
                Playlist playlist = items.playlist;
                if (playlist == null) {
                    return;
                }
                // A playlist with zero or negative song count only shows a toast and posts no
                // event.
                if (playlist.getSongCount() <= 0) {
                    ToastUtils.show(context, "歌单没有歌曲，无法分享哦");
                    return;
                }
                // The rename writes into the shared Playlist object, so later binds and clicks see
                // the new name rather than the resource string; an empty owner name leaves the
                // name unchanged.
                if (context.getResources().getString(R.string.b1h).equals(playlist.getListName())) {
                    if (!TextUtils.isEmpty(playlist.getOname())) {
                        playlist.setListName(playlist.getOname() + "喜欢的音乐");
                    }
                } else if (context.getResources().getString(R.string.az2).equals(playlist.getListName())
                        && !TextUtils.isEmpty(playlist.getOname())) {
                    playlist.setListName(playlist.getOname() + "的默认收藏");
                }
                // The position starts at 0 and is replaced by the fragment's "source_from"
                // argument; Bundle.getInt also gives 0 when that key is absent.
                final SelectionEvent event = new SelectionEvent(items, 0);
                if (fragment.getArguments() != null) {
                    event.setPosition(fragment.getArguments().getInt("source_from"));
                }
                EventBus.getDefault().post(event);
            }
        }

        @Override
        public void onClick(View view) {
            // Click collection failures are swallowed so they can never stop the click from being
            // dispatched.
            try {
                DataCollector.getInstance().collectClick(view);
            } catch (Throwable ignore) {

            }
            dispatchPlayClick(view);
        }
    };

    private View.OnClickListener arrowClickListener = new View.OnClickListener() {
        public void dispatchArrowClick(View view) {
            if (view.getTag() != null && view.getTag() instanceof PlaylistItem) {
                ViewClickUtils.preventRepeatClick(view, 400);
                PlaylistItem items = (PlaylistItem) view.getTag();
                // The flag flips first, so both the animated arrow and itemListener see the new
                // state.
                items.selected = !items.selected;
                // The arrow is looked up inside the clicked view, so it must be a child of the
                // header container that carries the click listener.
                SkinRotatableArrowView arrowView = (SkinRotatableArrowView) view.findViewById(R.id.gdv);
                arrowView.setExpanded(items.selected, true);
                if (itemListener != null) {
                    itemListener.onItemClick(items);
                }
            }
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().collectClick(view);
            } catch (Throwable ignore) {

            }
            dispatchArrowClick(view);
        }
    };
}
