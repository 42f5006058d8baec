/*
 * Backs a sectioned RecyclerView of playlists with two expandable groups, each registered through
 * addOrUpdatePlaylist. Each section reports its own header and row view types: 1 and 2 for
 * CreatedPlaylistSection, 10 and 13 for FavoritePlaylistSection. onCreateViewHolder turns header
 * types into a HeaderViewHolder and row types into a PlaylistViewHolder, and onBindViewHolder
 * fills them. Header clicks toggle the matching section through the base adapter; row clicks go to
 * the OnPlaylistClickListener given at construction.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.eq.adapter.Section;
import com.zaltatro.android.app.eq.adapter.SectionAdapter;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.List;

public class PlaylistAdapter extends SectionAdapter {

    private OnPlaylistClickListener listener;

    /**
     * Its header uses view type 1 and every row uses view type 2; bindHeader finds it through
     * section type 1.
     */
    public static class CreatedPlaylistSection extends SectionAdapter.BaseSection {
        private List<Playlist> playlists;
        private boolean expanded;
        private int viewType;


        @Override
        public Object getItem(int position) {
            return getPlaylist(position);
        }

        public CreatedPlaylistSection(List<Playlist> playlists, boolean expanded) {
            this.playlists = playlists;
            this.expanded = expanded;
            this.viewType = 1;
        }

        @Override
        public int getCount() {
            // Adds one position per playlist on top of the base count. For example, 3 playlists
            // give the base count plus 3, while a null or empty list gives just the base count.
            if (playlists == null || playlists.isEmpty())
                return super.getCount();
            else
                return super.getCount() + playlists.size();
        }

        @Override
        public int getViewType(int position) {
            // Positions outside 0 to getCount()-1 fall back to the base section's type; every
            // in-range position is reported as a playlist row.
            if ((position < 0 || position >= getCount())) {
                return super.getViewType(position);
            }
            return 2;
        }

        public Playlist getPlaylist(int position) {
            // In-range positions index playlists directly; out-of-range positions defer to the
            // base item, which is cast to Playlist.
            if (position < 0 || position >= getCount()) {
                return (Playlist) super.getItem(position);
            }
            return playlists.get(position);
        }

        @Override
        public int getSectionType() {
            return 1;
        }

        @Override
        public int getHeaderViewType() {
            return viewType;
        }

        @Override
        public void toggleExpanded() {
            this.expanded = !this.expanded;
        }

        @Override
        public boolean isExpanded() {
            return expanded;
        }

    }

    /**
     * Same structure as CreatedPlaylistSection, but with header type 10, row type 13 and section
     * type 10. These keep its view types apart from the other section's, so the adapter can tell
     * the two groups apart.
     */
    public static class FavoritePlaylistSection extends SectionAdapter.BaseSection {
        private List<Playlist> playlists;
        private boolean expanded;
        private int viewType;


        @Override
        public Object getItem(int position) {
            return getPlaylist(position);
        }

        public FavoritePlaylistSection(List<Playlist> playlists, boolean expanded) {
            this.playlists = playlists;
            this.expanded = expanded;
            this.viewType = 10;
        }

        @Override
        public int getCount() {
            if (playlists == null || playlists.isEmpty())
                return super.getCount();
            else
                return super.getCount() + playlists.size();
        }

        @Override
        public int getViewType(int position) {
            // Uses the same bounds rule as the created section, but in-range rows report type 13.
            if ((position < 0 || position >= getCount())) {
                return super.getViewType(position);
            }
            return 13;
        }

        public Playlist getPlaylist(int position) {
            if (position < 0 || position >= getCount()) {
                return (Playlist) super.getItem(position);
            }
            return playlists.get(position);
        }

        @Override
        public int getSectionType() {
            return 10;
        }

        @Override
        public int getHeaderViewType() {
            return viewType;
        }

        @Override
        public void toggleExpanded() {
            this.expanded = !this.expanded;
        }

        @Override
        public boolean isExpanded() {
            return expanded;
        }

    }

    /**
     * Holds the header title, which shows a label with a count, and the arrow whose rotation shows
     * the expanded state.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private ImageView headerArrow;
        private TextView headerTitle;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerTitle = (TextView) itemView.findViewById(R.id.e38);
            headerArrow = (ImageView) itemView.findViewById(R.id.ay4);
        }
    }

    /**
     * Views for one playlist row: cover, name, song count and a second icon that loadPlaylistIcon
     * also receives.
     */
    public static class PlaylistViewHolder extends RecyclerView.ViewHolder {

        private ImageView cover;
        private TextView title;
        private ImageView expandIcon;
        private TextView count;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.muu);
            title = (TextView) itemView.findViewById(R.id.e1o);
            count = (TextView) itemView.findViewById(R.id.dzy);
            expandIcon = (ImageView) itemView.findViewById(R.id.gdg);
        }
    }

    public interface OnPlaylistClickListener {
        void onPlaylistClick(Playlist playlist);
    }

    public PlaylistAdapter(OnPlaylistClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sections are matched with indexOf, that is by equals. A match is replaced at the same index,
     * so section order is kept; otherwise the section is appended. The whole list is then redrawn.
     */
    public void addOrUpdatePlaylist(Section section) {
        int index = sections.indexOf(section);
        if (index != -1) {
            sections.remove(index);
            sections.add(index, section);
        } else {
            sections.add(section);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header types 1 and 10 break out of the switch to share the header layout below, row
        // types 2 and 13 share the row layout, and any other type returns null.
        switch (viewType) {
            case 1:
                break;
            case 2: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ctd, parent, false);
                return new PlaylistViewHolder(view);
            }
            case 10: {
                break;
            }
            case 13: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ctd, parent, false);
                return new PlaylistViewHolder(view);
            }
            default:
                return null;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cte, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = holder.getItemViewType();
        switch (itemViewType) {
            case 1: {
                bindHeader((HeaderViewHolder) holder, 1);
                break;
            }
            case 2:
            case 13: {
                // The cast holds only for row types 2 and 13, whose positions map to a section's
                // Playlist.
                final Playlist playlist = (Playlist) getItemAt(position);
                PlaylistViewHolder viewHolder = (PlaylistViewHolder) holder;
                viewHolder.title.setText(playlist.getListName());
                // The count text is the number with the 首 suffix appended, for example 12首 for
                // twelve songs.
                viewHolder.count.setText(playlist.getSongCount() + "首");
                Context context = holder.itemView.getContext();
                String picUrl = playlist.getUrl(76);
                int coverResId;
                // A playlist whose name equals string b1h gets cover f04; any other gets f07 when
                // it has songs and f08 when empty, so a second playlist with 0 songs gets f08.
                if (context.getString(R.string.b1h).equals(playlist.getListName())) {
                    coverResId = R.drawable.f04;
                } else {
                    if (playlist.getSongCount() > 0) {
                        coverResId = R.drawable.f07;
                    } else {
                        coverResId = R.drawable.f08;
                    }
                }
                int placeholderResId = R.drawable.f0_;
                // The default skin uses a shared placeholder; any other skin reuses the chosen
                // cover as the placeholder.
                if (!SkinUtils.isDefaultSkin()) {
                    placeholderResId = coverResId;
                }
                // Playlists at position 1 load through Glide, falling back to coverResId on error;
                // all others go to loadPlaylistIcon.
                if (playlist.getPosition() == 1) {
                    // load the remote cover only for non-empty playlists with a cover url
                    (playlist.getSongCount() > 0 && !TextUtils.isEmpty(picUrl) && !context.getString(R.string.b1h).equals(playlist.getListName())
                            ? Glide.with(context).load(picUrl)
                            : Glide.with(context).load(Integer.valueOf(coverResId)))
                            .placeholder(placeholderResId)
                            .error(coverResId)
                            .crossFade()
                            .into(viewHolder.cover);
                } else {
                    PlaylistActions.loadPlaylistIcon(context, playlist, viewHolder.cover, viewHolder.expandIcon);
                }
                // The listener captures this row's Playlist at bind time, so a recycled holder
                // gets a fresh listener for its new playlist.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View v) {
                        if (listener != null) {
                            listener.onPlaylistClick(playlist);
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                            // click tracking must never block the click itself
                        }
                        handleClick(v);
                    }
                });
                break;
            }
            case 10: {
                bindHeader((HeaderViewHolder) holder, 10);
                break;
            }
        }
    }

    /**
     * Looks up the section by the header's view type, which equals its section type (1 or 10),
     * then writes the title and count and sets the arrow and the click action.
     */
    private void bindHeader(HeaderViewHolder holder, int itemViewType) {
        final Section section = getSectionByType(itemViewType);
        if (itemViewType == 1) {
            // section.getCount() includes the base count as well as the playlists, so the number
            // shown is the section's full position count.
            holder.headerTitle.setText("自建歌单（" + section.getCount() + "）");
        } else if (itemViewType == 10) {
            holder.headerTitle.setText("收藏歌单（" + section.getCount() + "）");
        }
        // A 180-degree rotation about the X axis flips the arrow vertically when expanded; 0
        // restores it when collapsed.
        holder.headerArrow.setRotationX(section.isExpanded() ? 180.0f : 0f);
        // Each bind replaces the click listener, so a header click toggles the section it was last
        // bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                toggleSection(section);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // click tracking must never block the click itself
                }
                handleClick(v);
            }
        });
    }

}
