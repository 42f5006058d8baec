/*
 * Shows a flat list of playlists mixed with two synthetic group header rows, marked by list ids -1
 * (self-built group) and -2 (collected group). updatePlaylists decodes a two-bit status into the
 * open flag of each group and drops the ordinary rows of collapsed groups while keeping the
 * headers. setData then stores the list, and checkTopPlaylist finds the first matching entry of
 * each playlist type. getItemType splits header rows from playlist rows, and each kind has its own
 * view holder. Header holders share one click listener and read the open flags to draw their
 * arrow.
 */
package com.zaltatro.android.app.player.comment.topic;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.widget.PostTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends AbstractKGRecyclerAdapter {

    protected boolean groupExpandable = true;
    /**
     * View type codes returned by getItemType and matched again in onMakeViewHolder.
     */
    private final int headerType = 1;
    private final int itemType = 2;
    private LayoutInflater inflater;
    private DelegateFragment fragment;
    private Context context;
    private View.OnClickListener clickListener;
    /**
     * Recomputed by checkTopPlaylist on each setData, and set to null when nothing matches or the
     * list is empty.
     */
    private Playlist firstUserPlaylist = null;
    private Playlist firstCloudPlaylist = null;
    /**
     * Open flags decoded by setCloudGroupArrowStatus and read when binding header rows. Both start
     * open.
     */
    private boolean cloudGroupOpen = true;
    private boolean favouriteGroupOpen = true;


    /**
     * Both the context and the inflater are taken from the fragment once, here, and kept for the
     * adapter's lifetime.
     */
    public PlaylistAdapter(DelegateFragment fragment, ArrayList<Playlist> playlistArrayList, View.OnClickListener clickListener) {
        super(playlistArrayList);
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.clickListener = clickListener;
        inflater = fragment.getLayoutInflater(null);
    }

    /**
     * Ids -1 and -2 mark header rows, and any other id is a playlist row. Because getPlaylist
     * clamps, an out-of-range position is classified by the nearest end item.
     */
    @Override
    public int getItemType(int position) {
        Playlist playlist = getPlaylist(position);
        if (playlist.getListId() == -1 || playlist.getListId() == -2) {
            return headerType;
        } else {
            return itemType;
        }
    }

    /**
     * Any unknown view type yields null, which onBoundViewHolder then skips.
     */
    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        KGRecyclerView.ViewHolder viewHolder = null;
        if (viewType == headerType) {
            // Inflated with no parent, so the layout root's params are dropped. Each holder
            // constructor sets MATCH_PARENT width and WRAP_CONTENT height itself.
            View view = inflater.inflate(R.layout.b2a, null);
            viewHolder = new GroupHeaderViewHolder(view);
        } else if (viewType == itemType) {
            View view = inflater.inflate(R.layout.b2b, null);
            viewHolder = new PlaylistViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder != null) {
            viewHolder.refresh(getPlaylist(position), position);
        }
    }

    /**
     * Clamps the position into 0..size-1 before the lookup. With 5 items, -3 reads index 0 and 9
     * reads index 4.
     */
    public Playlist getPlaylist(int position) {
        if (position < 0) {
            position = 0;
        } else if (position >= getDatas().size()) {
            position = getDatas().size() - 1;
        }
        return (Playlist) super.getItem(position);
    }

    @Override
    public Object getItem(int position) {
        return getPlaylist(position);
    }

    /**
     * Header rows report their own negative ids. Stored playlists are expected to have
     * non-negative ids, the same split filterPlaylists relies on.
     */
    @Override
    public long getItemId(int position) {
        return getPlaylist(position) != null ? getPlaylist(position).getListId() : -1;
    }


    // bit 2: self-built group open, bit 1: collected group open
    public void setCloudGroupArrowStatus(int cloudGroupArrowStatus) {
        // Worked values: status 3 opens both groups, 2 only self-built, 1 only collected, 0
        // neither.
        boolean cloudGroupMiniMode = (cloudGroupArrowStatus & 2) > 0;
        cloudGroupOpen = cloudGroupMiniMode;
        if (DebugLog.enabled) {
            DebugLog.verbose("PlayListAdapter", "setCloudGroupArrowStatus mSelfBuiltCloudIsOpen: " + cloudGroupOpen);
        }
        favouriteGroupOpen = ((cloudGroupArrowStatus & 1) > 0) ? true : false;
    }


    /**
     * Decodes the flags, filters with the same status, then stores the result. Storing through
     * setData also refreshes firstUserPlaylist and firstCloudPlaylist.
     */
    public void updatePlaylists(ArrayList<Playlist> playlists, int cloudGroupArrowStatus) {
        this.setCloudGroupArrowStatus(cloudGroupArrowStatus);
        ArrayList<Playlist> filterPlaylists = this.filterPlaylists(playlists, cloudGroupArrowStatus);
        this.setData(filterPlaylists);
    }

    /**
     * Each data replacement through this override recomputes the first-playlist markers, keeping
     * them in step with mDatas.
     */
    @Override
    public void setData(List playlistArrayList) {
        super.setData(playlistArrayList);
        this.checkTopPlaylist();
    }


    /**
     * Two forward scans fill the markers. The first starts after a leading self-built header and
     * takes the first type-0 entry whose name is neither of two fixed names. The second starts at
     * an offset estimated past the self-built group and takes the first type-1 entry.
     */
    protected void checkTopPlaylist() {
        long startTime = SystemClock.elapsedRealtime();
        int startIndex = 0;
        int position;
        if (this.mDatas == null || this.mDatas.isEmpty()) {
            this.firstUserPlaylist = null;
            this.firstCloudPlaylist = null;
            return;
        }
        this.firstUserPlaylist = null;
        this.firstCloudPlaylist = null;
        // With a leading self-built header, the type-1 scan starts at index 2 if the group is
        // empty. Otherwise it starts at the header's song count plus 2, so a count of 4 gives
        // index 6.
        if (((Playlist) mDatas.get(0)).getListId() == -1) {
            startIndex = 1;
            if (isSelfBuiltGroupEmpty()) {
                position = 2;
            } else {
                position = ((Playlist) mDatas.get(0)).getSongCount() + 2;
            }
        } else {
            position = 0;
        }
        int i;
        Playlist playlist;
        int state;
        // Type-0 entries with either fixed name are skipped, and other types are passed over.
        // Reaching a type-1 entry first ends the scan with firstUserPlaylist left null.
        for (i = startIndex; i < this.getCount(); i++) {
            playlist = (Playlist) this.mDatas.get(i);
            state = playlist.getListType();
            if (state == 0) {
                if (!"\u6211\u559c\u6b22".equals(playlist.getListName()) && !"\u9ed8\u8ba4\u6536\u85cf".equals(playlist.getListName())) {
                    this.firstUserPlaylist = playlist;
                    break;
                }
                continue;
            } else if (state == 1) {
                break;
            }
        }

        // If the computed offset is at or past the end, the loop never runs and firstCloudPlaylist
        // stays null.
        for (i = position; i < this.getCount(); i++) {
            playlist = (Playlist) this.mDatas.get(i);
            state = playlist.getListType();
            if (state == 1) {
                this.firstCloudPlaylist = playlist;
                break;
            }
        }

        // Scan time is logged only when both debug mode and logging are on.
        if (DebugLog.isDebugMode()) {
            if (DebugLog.enabled) {
                DebugLog.debug("MyCloudPlayListAdapter", "checkTopPlaylist pay time:" + (SystemClock.elapsedRealtime() - startTime));
            }
        }
    }

    /**
     * True only when the list begins with the self-built header and that header is either the last
     * row or directly followed by the collected header, with no self-built rows between them.
     */
    private boolean isSelfBuiltGroupEmpty() {
        return mDatas != null && !mDatas.isEmpty() && ((Playlist) mDatas.get(0)).getListId() == -1 && (mDatas.size() <= 1 || ((Playlist) mDatas.get(1)).getListId() == -2);
    }


    /**
     * A null input gives an empty list, and null entries are dropped. Rows with negative ids are
     * always kept. Other rows are kept by status: 0 keeps none, 1 keeps type 1, 2 keeps type 0, 3
     * keeps all. Any other status value keeps only the header rows.
     */
    protected ArrayList<Playlist> filterPlaylists(ArrayList<Playlist> playlists, int cloudGroupArrowStatus) {
        ArrayList<Playlist> playlistArrayList = new ArrayList();
        if (playlists == null) {
            return playlistArrayList;
        } else {
            int count = playlists.size();

            for (int i = 0; i < count; i++) {
                Playlist playlist = playlists.get(i);
                if (playlist != null) {
                    if (playlist.getListId() >= 0) {
                        switch (cloudGroupArrowStatus) {
                            case 0:
                                break;
                            case 1:
                                if (playlist.getListType() == 1) {
                                    playlistArrayList.add(playlist);
                                }
                                break;
                            case 2:
                                if (playlist.getListType() == 0) {
                                    playlistArrayList.add(playlist);
                                }
                                break;
                            case 3:
                                playlistArrayList.add(playlist);
                        }
                    } else {
                        playlistArrayList.add(playlist);
                    }
                }
            }
            return playlistArrayList;
        }
    }


    /**
     * The constructor hides several optional widgets once. Those that bindPlaylist never touches
     * (subtitle, private icon, post state, cloud icon and divider, action button, share icon) stay
     * hidden across recycling.
     */
    private class PlaylistViewHolder extends KGRecyclerView.ViewHolder {
        TextView countText;
        ImageView coverImage;
        ImageView defaultCover;
        TextView songCountText;
        TextView creatorText;
        SongItemToggleBtn moreButton;
        ImageView cloudIcon;
        KGCommonButton actionButton;
        View divider;
        ImageView playingIcon;
        TextView subtitleText;
        ImageView privateIcon;
        PostTextView postStateText;
        ImageView shareIcon;
        ImageView redDot;
        PlaylistTagView tagView;
        View cloudDivider;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            playingIcon = (ImageView) itemView.findViewById(R.id.cuy);
            coverImage = (ImageView) itemView.findViewById(R.id.cv_);
            countText = (TextView) itemView.findViewById(R.id.cv3);
            creatorText = (TextView) itemView.findViewById(R.id.iu3);
            subtitleText = (TextView) itemView.findViewById(com.zaltatro.common.R.id.playlist_by_name);
            subtitleText.setVisibility(View.GONE);
            songCountText = (TextView) itemView.findViewById(R.id.cv9);
            moreButton = (SongItemToggleBtn) itemView.findViewById(R.id.nn);
            cloudIcon = (ImageView) itemView.findViewById(R.id.cvb);
            privateIcon = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.iv_private);
            privateIcon.setVisibility(View.GONE);
            postStateText = (PostTextView) itemView.findViewById(com.zaltatro.common.R.id.tv_poststate);
            postStateText.setVisibility(View.GONE);
            cloudIcon.setVisibility(View.GONE);
            divider = itemView.findViewById(R.id.b8m);
            cloudDivider = itemView.findViewById(R.id.ie4);
            cloudDivider.setVisibility(View.GONE);
            actionButton = (KGCommonButton) itemView.findViewById(R.id.ie5);
            actionButton.setVisibility(View.GONE);
            shareIcon = (ImageView) itemView.findViewById(R.id.cvc);
            shareIcon.setVisibility(View.GONE);
            redDot = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.iv_reddot);
            redDot.setVisibility(View.GONE);
            tagView = (PlaylistTagView) itemView.findViewById(R.id.hs2);
            tagView.applySmallBlueStyle();
            defaultCover = (ImageView) itemView.findViewById(R.id.gdg);
        }

        @Override
        public void refresh(Object data, int position) {
            Playlist playlist = (Playlist) data;
            bindPlaylist(playlist, position);
        }


        /**
         * The playing icon, more button and red dot are hidden again on every bind. Type-1 rows
         * show the creator name and add a trailing " by " to the song count text, while other rows
         * hide the creator view.
         */
        public void bindPlaylist(Playlist playlist, int position) {
            playingIcon.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            PlaylistActions.updatePlaylistTag(tagView, playlist);
            redDot.setVisibility(View.GONE);
            PlaylistActions.bindPlayCount(playlist, countText);
            if (playlist.getListType() == 1) {
                creatorText.setVisibility(View.VISIBLE);
                creatorText.setText(playlist.getUserName());
                songCountText.setText(fragment.getResources().getString(com.zaltatro.common.R.string.numofsongs, String.valueOf(playlist.getSongCount())) + "    by ");
            } else {
                creatorText.setVisibility(View.GONE);
                songCountText.setText(fragment.getResources().getString(com.zaltatro.common.R.string.numofsongs, String.valueOf(playlist.getSongCount())));
            }
            // A playlist named exactly like the b1h string resource gets a stretched cover, and
            // all other covers are center-cropped.
            coverImage.setScaleType(context.getString(R.string.b1h).equals(playlist.getListName()) ?
                    ImageView.ScaleType.FIT_XY :
                    ImageView.ScaleType.CENTER_CROP);
            moreButton.setTag(R.id.c7x, position);
            String url = playlist.getUrl(76);
            // Fallback cover choice: the b1h-named list gets f04, lists with songs get f07, and
            // empty lists get f08. A list of 0 songs with any other name therefore gets f08.
            int default_album_cover;
            if (context.getString(R.string.b1h).equals(playlist.getListName())) {
                default_album_cover = R.drawable.f04;
            } else if (playlist.getSongCount() > 0) {
                default_album_cover = R.drawable.f07;
            } else {
                default_album_cover = R.drawable.f08;
            }
            boolean queenHeadStatus = false;
            // Only when default covers are enabled and simple mode is on does the network load use
            // f0_ as its placeholder instead of the fallback.
            if (DisplayUtils.useDefaultCover() && UserPrefs.isSimpleMode()) {
                queenHeadStatus = true;
            }
            // For source type 1, the URL is loaded only for non-empty, non-b1h lists with a
            // non-empty URL, and the fallback is set directly otherwise. Other source types hand
            // both cover views to PlaylistActions.
            if (playlist.getSourceType() == 1) {
                if (playlist.getSongCount() > 0 && !TextUtils.isEmpty(url) && !context.getString(R.string.b1h).equals(playlist.getListName())) {
                    if (queenHeadStatus) {
                        Glide.with(fragment.getActivity()).load(url)
                                .placeholder(R.drawable.f0_).error(default_album_cover).crossFade().into(coverImage);
                    } else {
                        Glide.with(fragment.getActivity()).load(url)
                                .placeholder(default_album_cover).error(default_album_cover).crossFade()
                                .into(coverImage);
                    }
                } else {
                    coverImage.setImageResource(default_album_cover);
                }
            } else {
                PlaylistActions.loadPlaylistIcon(fragment.getActivity(), playlist, coverImage, defaultCover);
            }
        }
    }


    /**
     * Binds the -1 and -2 header rows. Only the title, arrow and bottom divider are clickable.
     */
    private class GroupHeaderViewHolder extends KGRecyclerView.ViewHolder {

        ImageView arrowIcon;
        TextView titleText;
        View topDivider;
        View bottomDivider;
        TextView countText;
        KGTransTextView moreText;
        SongItemToggleBtn toggleButton;

        public GroupHeaderViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            titleText = (TextView) itemView.findViewById(R.id.cuw);
            arrowIcon = (ImageView) itemView.findViewById(R.id.cuu);
            toggleButton = (SongItemToggleBtn) itemView.findViewById(R.id.iu2);
            toggleButton.setVisibility(View.GONE);
            moreText = (KGTransTextView) itemView.findViewById(R.id.iu1);
            moreText.setVisibility(View.GONE);
            countText = (TextView) itemView.findViewById(R.id.iu0);
            countText.setVisibility(View.GONE);
            topDivider = itemView.findViewById(R.id.itz);
            bottomDivider = itemView.findViewById(R.id.ity);

        }

        @Override
        public void refresh(Object data, int position) {
            Playlist playlist = (Playlist) data;
            bindHeader(playlist, position);
        }

        /**
         * The clickable views are tagged with the header's list id and share one listener, so a
         * click arrives with the group id in the view's tag. The count text and toggle button get
         * tags but no listener.
         */
        public void bindHeader(Playlist playlist, int position) {
            arrowIcon.setTag(playlist.getListId());
            titleText.setTag(playlist.getListId());
            countText.setTag(playlist.getListId());
            bottomDivider.setTag(playlist.getListId());
            titleText.setOnClickListener(clickListener);
            arrowIcon.setOnClickListener(clickListener);
            bottomDivider.setOnClickListener(clickListener);
            toggleButton.setTag(playlist.getListId());
            // The self-built header follows cloudGroupOpen: an unrotated arrow when open and -90
            // degrees when collapsed. Its top divider is hidden, as checkTopPlaylist expects this
            // header at index 0.
            if (playlist.getListId() == -1) {
                titleText.setText("\u81ea\u5efa\u6b4c\u5355");
                if (cloudGroupOpen) {
                    arrowIcon.setContentDescription("\u6536\u8d77");
                } else {
                    arrowIcon.setContentDescription("\u5c55\u5f00");
                }
                arrowIcon.setRotation(cloudGroupOpen ? 0.0F : -90.0F);
                topDivider.setVisibility(View.GONE);
            } else if (playlist.getListId() == -2) {
                titleText.setText("\u6536\u85cf\u6b4c\u5355");
                if (favouriteGroupOpen) {
                    arrowIcon.setContentDescription("\u6536\u8d77");
                } else {
                    arrowIcon.setContentDescription("\u5c55\u5f00");
                }
                arrowIcon.setRotation(favouriteGroupOpen ? 0.0F : -90.0F);
                moreText.setVisibility(View.GONE);
                // The collected header's top divider shows only while the self-built group above
                // it is open.
                topDivider.setVisibility(cloudGroupOpen ? View.VISIBLE : View.GONE);
            }
        }
    }

}
