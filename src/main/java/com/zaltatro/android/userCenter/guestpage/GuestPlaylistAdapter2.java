/*
 * Feeds a recycler list on a user's guest page with that user's created and favorited playlists.
 * When the page is private, failed to load or is still loading, it shows a single status row
 * instead. setData copies incoming lists into three adapter-owned lists, and rebuildDisplayList
 * puts header rows marked by negative list ids (-1 created, -2 favorites, -3 multi-period) at
 * their front, then joins created and favorites into displayList. getItemType picks a header,
 * playlist or status row per position, and onMakeViewHolder and onBoundViewHolder build and fill
 * the matching holder from displayList. Row taps reach the listener with the position stored as
 * the view tag, and the retry button asks it to refresh.
 */
package com.zaltatro.android.userCenter.guestpage;

import com.zaltatro.framework.database.KGPlayListDao;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.widget.PostTextView;
import com.zaltatro.android.netmusic.discovery.post.PostListPostedFragment;
import com.zaltatro.android.userCenter.util.CountTextFormatter;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.userCenter.wid.SkinGuestHeadTextViewNew;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class GuestPlaylistAdapter2 extends KGRecyclerView.Adapter implements View.OnClickListener {
    /**
     * View types returned by getItemType; ordinary playlist rows use the literal type 1, which has
     * no constant.
     */
    public final int HEADER_VIEW_TYPE = 2;
    public final int EMPTY_VIEW_TYPE = 3;
    public final int REFRESH_VIEW_TYPE = 4;
    public final int LOADING_VIEW_TYPE = 5;
    /**
     * Owned by the adapter and never replaced, so setData copies into it; it also holds the -1
     * header row, which is added only when there are no favorites.
     */
    private ArrayList<Playlist> myCreatedList;
    private OnPlaylistActionListener actionListener;
    private DelegateFragment fragment;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Created rows followed by favorite rows, header rows included; the multi-period list gets a
     * header but is never merged in here.
     */
    private ArrayList<Playlist> displayList;
    /**
     * Fixed height given to the empty, refresh and loading rows so a single status row fills that
     * space.
     */
    private int itemHeight;
    /**
     * Read under the key "fav_img" when binding the like list, and cleared when that list has no
     * cover URL.
     */
    private HashMap<String, Drawable> drawableCache = new HashMap();
    private ArrayList<Playlist> multiPeriodList;
    private ArrayList<Playlist> favoriteList;
    private long userId = 0;
    /**
     * The three status flags are checked in the order private, failed, loading; while any is set,
     * getCount reports one row and that row's type wins over all data.
     */
    private boolean isPrivate = false;
    private boolean isLoadFailed = false;
    private boolean isLoading = false;

    private int multiPeriodCount = 0;   // 多期歌单被收藏次数
    private int collectCount = 0;       // 创建歌单被收藏次数

    /**
     * Callbacks for the host: onItemClicked receives the position stored in the row's tag, and
     * onRefresh is fired by the retry button.
     */
    public interface OnPlaylistActionListener {
        void onItemClicked(View v, int pos);

        void onRefresh();
    }

    /**
     * 设置多期歌单被收藏次数
     */
    public void setMultiPeriodCount(int count) {
        this.multiPeriodCount = count;
    }

    /**
     * 设置创建歌单被收藏次数
     */
    public void setCollectCount(int count) {
        this.collectCount = count;
    }

    public int getItemType(int position) {
        // Status flags override everything, so position is ignored while one is set.
        if (isPrivate) {
            return EMPTY_VIEW_TYPE;
        }
        if (isLoadFailed) {
            return REFRESH_VIEW_TYPE;
        }
        if (isLoading) {
            return LOADING_VIEW_TYPE;
        }
        // Example with 3 created and 2 favorites: favoriteList is header plus 2 (size 3), created
        // has no header, so position 3 (== created size) is the favorites header and every other
        // position is a playlist row; with created only, position 0 is the -1 header.
        if (!myCreatedList.isEmpty()){
            if (position != myCreatedList.size() && (position != 0 || !favoriteList.isEmpty())) {
                return 1;
            }
            return HEADER_VIEW_TYPE;
        } else if (!favoriteList.isEmpty()){
            if (position == 0 || position == favoriteList.size()){
                return HEADER_VIEW_TYPE;
            }else {
                return 1;
            }
        } else {
            return EMPTY_VIEW_TYPE;
        }
    }

    /**
     * Only non-null lists replace the current contents. The header rows are added to these same
     * lists afterwards, so every list that is kept has its old header rows removed before the next
     * rebuild.
     */
    public void setData(ArrayList<Playlist> dataList, ArrayList<Playlist> myCreatedList, ArrayList<Playlist> favoriteList, ArrayList<Playlist> multiPeriodList, boolean isPrivate) {
        // Non-null lists replace the current contents.
        if (myCreatedList != null) {
            this.myCreatedList.clear();
            this.myCreatedList.addAll(myCreatedList);
        } else {
            // A list that is kept still carries header rows from the previous rebuild; without
            // stripping them, rebuildDisplayList would stack a second header on top.
            removeHeaderRows(this.myCreatedList);
        }
        if (favoriteList != null) {
            this.favoriteList.clear();
            this.favoriteList.addAll(favoriteList);
        } else {
            removeHeaderRows(this.favoriteList);
        }
        if (multiPeriodList != null) {
            this.multiPeriodList.clear();
            this.multiPeriodList.addAll(multiPeriodList);
        } else {
            removeHeaderRows(this.multiPeriodList);
        }
        // Headers are re-derived from the final list contents, so they always match the section
        // sizes at this moment.
        rebuildDisplayList(userId);
        // Clearing all status flags makes getCount report the real displayList size again.
        this.isPrivate = false;
        isLoadFailed = false;
        isLoading = false;
        notifyDataSetChanged();
    }

    private void removeHeaderRows(ArrayList<Playlist> list) {
        // Walks from the end so removing an element never shifts an index still to be visited; any
        // negative id counts as a header.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getListId() < 0) {
                list.remove(i);
            }
        }
    }

    public void setPrivate(boolean isPrivate2) {
        // Turning privacy on also drops all data, so a later switch back shows nothing until
        // setData is called again.
        isPrivate = isPrivate2;
        if (isPrivate2) {
            displayList.clear();
            myCreatedList.clear();
            favoriteList.clear();
            multiPeriodList.clear();
        }
    }

    public void setLoadFailed(boolean failed) {
        isLoadFailed = failed;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setUserId(long id) {
        userId = id;
    }

    public ArrayList<Playlist> getDisplayList() {
        return displayList;
    }

    public GuestPlaylistAdapter2(DelegateFragment fragment, int itemHeight) {
        // The context comes from the fragment's activity, so the fragment must be attached when
        // the adapter is built.
        context = fragment.getActivity();
        this.fragment = fragment;
        this.itemHeight = itemHeight;
        inflater = LayoutInflater.from(context);
        displayList = new ArrayList<>();
        myCreatedList = new ArrayList<>();
        multiPeriodList = new ArrayList<>();
        this.favoriteList = new ArrayList<>();
    }

    private void rebuildDisplayList(long userId) {
        // 检查头部tab
        if (myCreatedList.size() > 0 && favoriteList.size() <= 0) {   // 只有创建列表
            Playlist localPlaylist1 = new Playlist();
            localPlaylist1.setListId(-1);
            // The count is taken before the header is inserted, so it is the number of real
            // playlists (3, not 4).
            localPlaylist1.setSongCount(myCreatedList.size());
            myCreatedList.add(0, localPlaylist1);
        }
        // 收藏列表头
        if (favoriteList.size() > 0) {
            Playlist localPlaylist2 = new Playlist();
            localPlaylist2.setListId(-2);
            localPlaylist2.setSongCount(favoriteList.size());
            favoriteList.add(0, localPlaylist2);
        }

        // 多期歌单头
        if (multiPeriodList.size() > 0) {
            Playlist multiPeriodHeader = new Playlist();
            multiPeriodHeader.setListId(-3); // 使用 -3 标识多期歌单头
            multiPeriodHeader.setSongCount(multiPeriodList.size());
            multiPeriodList.add(0, multiPeriodHeader);
        }

        // 合并列表（多期歌单不参与合并）
        displayList.clear();
        // Created rows come first, so a favorites row's display index is offset by the full
        // created size, header included.
        displayList.addAll(myCreatedList);
        displayList.addAll(favoriteList);

        notifyDataSetChanged();
    }

    public void onItemClick(View v) {
        if (actionListener != null) {
            // Requires the view's tag to be the Integer position that bindData stores; the cast
            // fails for any other tag.
            actionListener.onItemClicked(v, (Integer) v.getTag());
        }
    }

    public int getSectionCount() {
        // Returns 0 only when both created and favorite sections exist, otherwise 1;
        // getPlaylistForPosition and getHeaderCount branch on this.
        if (!CollectionUtils.isEmpty(myCreatedList) && !CollectionUtils.isEmpty(favoriteList)) {
            return 0;
        }
        return 1;
    }

    public Playlist getPlaylistForPosition(int position) {
        // 按头部偏移换算数据位置
        boolean shifted = (myCreatedList.size() > 0 && favoriteList.size() <= 0)
                || (getSectionCount() == 0 && (position >= myCreatedList.size() + 2 || position <= myCreatedList.size()));
        // Example with 3 created and 2 favorites (created size 3): positions up to 3 and from 5 up
        // read index position - 1, while position 4 reads index 4; with created only, every
        // position reads position - 1.
        return getPlaylistAt(shifted ? position - 1 : position);
    }

    public int getHeaderCount(int position) {
        // Example with 3 created and favorites: position 2 gives 1 and position 5 gives 2; with a
        // single section the result is always 2.
        int count = getSectionCount() == 0 ? 1 : 2;
        if (getSectionCount() == 0 && position > myCreatedList.size()) count += 1;
        return count;
    }

    /** The index among the playlists of the row at position: the rows above it that are headers don't count. */
    public int getExposureIndex(int position) {
        return position - getHeaderCount(position);
    }


    /**
     * 绑定副标题
     */
    private void bindSubtitle(SkinGuestHeadTextViewNew headerTitle, int count, int likeCount) {
        String subtitle;
        // Example: count 5 and likeCount 12000 give "(5个，被收藏1.2万次)"; a likeCount of 0 drops the
        // collected part and the parentheses.
        if (likeCount > 0) {
            subtitle = String.format(Locale.CHINA, "(%d个，被收藏%s次)", count, formatCount(likeCount));
        } else {
            subtitle = String.format(Locale.CHINA, "%d个", count);
        }
        headerTitle.setSubStr(subtitle);
    }

    /**
     * 格式化大数字（超过1万显示为x.x万，超过1亿显示为x.x亿）
     */
    private String formatCount(long count) {
        // Negative input is shown as 0.
        if (count < 0) count = 0;
        if (count < 10000) {
            return String.valueOf(count);
        } else if (count < 100000000) {
            // Example: 123456 / 10000 = 12.3456, printed as "12.3万"; 150000000 falls to the next
            // branch and prints "1.5亿".
            float num = count / 10000f;
            return String.format(Locale.CHINA, "%.1f万", num);
        } else {
            float num = count / 100000000f;
            return String.format(Locale.CHINA, "%.1f亿", num);
        }
    }

    public int getCount() {
        // One row is enough for the single empty, refresh or loading view.
        if (isPrivate || isLoadFailed || isLoading) {
            return 1;
        }
        return displayList.size();
    }

    public int getDataSize() {
        return displayList.size();
    }

    public void setActionListener(OnPlaylistActionListener listener) {
        actionListener = listener;
    }

    public Playlist getPlaylistAt(int position) {
        // Out-of-range positions are clamped rather than rejected: with 4 rows, -1 reads index 0
        // and 10 reads index 3.
        if (position < 0) {
            position = 0;
        } else if (position >= getDataSize()) {
            position = getDataSize() - 1;
        }
        // After clamping, this is reached only when displayList is empty.
        if (position < 0 || position >= getDataSize()) {
            return null;
        }
        return displayList.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows are inserted or removed.
        return position;
    }

    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // Only the last branch sets the adapter as click listener on the root view; type 1 rows
        // get their click handler on itemLayout during bindData instead.
        if (viewType == EMPTY_VIEW_TYPE) {
            return new EmptyViewHolder(inflater.inflate(R.layout.playlist_expert_detail_empty_layout, parent, false));
        } else if (viewType == REFRESH_VIEW_TYPE) {
            return new RefreshViewHolder(inflater.inflate(R.layout.playlist_expert_detail_refresh_layout, parent, false));
        } else if (viewType == LOADING_VIEW_TYPE) {
            return new LoadingViewHolder(inflater.inflate(R.layout.playlist_expert_detail_loading_layout, parent, false));
        } else if (viewType == 1){
            View normal_item = inflater.inflate(R.layout.kg_playlist_expert_detail_item, parent, false);
            return new PlaylistItemViewHolder(normal_item);
        } else if (viewType == HEADER_VIEW_TYPE) {
            return new HeaderViewHolder(inflater.inflate(com.zaltatro.android.remix.R.layout.c8l, parent, false));
        } else{
            View convertView = inflater.inflate(R.layout.kg_playlist_expert_detail_item, parent, false);
            PlaylistItemViewHolder holder = new PlaylistItemViewHolder(convertView);
            convertView.setOnClickListener(this);
            return holder;
        }
    }

    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // Refresh rows need no binding because their retry handler is wired in the constructor;
        // loading rows match no branch and stay as inflated.
        if (getItemViewType(position) == EMPTY_VIEW_TYPE) {
            ((EmptyViewHolder) holder).emptyText.setText("TA还没有任何音乐内容哦！");
        } else if (getItemViewType(position) == REFRESH_VIEW_TYPE) {
        } else if (holder != null && holder instanceof PlaylistItemViewHolder){
            // getPlaylistAt clamps, so a position past the end binds the last row instead of
            // throwing.
            Playlist playlist = getPlaylistAt(position);
            ((PlaylistItemViewHolder) holder).bindData(playlist, position);
        } else if (holder != null && holder instanceof HeaderViewHolder){
            Playlist playlist = getPlaylistAt(position);
            ((HeaderViewHolder)holder).bindData(playlist, position);
        }
    }

    /**
     * Binds both ordinary playlist rows and, for negative ids, header rows; it switches between
     * the two by toggling headerLayout and itemLayout visibility.
     */
    private class PlaylistItemViewHolder extends KGRecyclerView.ViewHolder {
        public TextView titleText;
        public TextView creatorText;
        public TextView byNameText;
        public View contentLayout;
        public View headerLayout;
        public View numLayout;
        public View dividerView;
        public View itemLayout;
        private View likeForeground;
        public ImageView coverImage;
        public TextView moreText;
        private SkinGuestHeadTextViewNew headerTitle;
        public PlaylistTagView tagView;
        public TextView joinedText;
        public View bottomLine;
        public View hiddenLine;
        public ImageView redDotImage;
        public ImageView privateImage;
        PostTextView postStateText;
        TextView playCountText;
        public ImageView favFlagImage;  // 收藏标志

        public PlaylistItemViewHolder(View itemView) {
            super(itemView);
            headerLayout = itemView.findViewById(com.zaltatro.android.remix.R.id.cut);
            itemLayout = itemView.findViewById(com.zaltatro.android.remix.R.id.cv1);
            contentLayout = itemView.findViewById(R.id.playlist_item_layout);
            headerTitle = (SkinGuestHeadTextViewNew) itemView.findViewById(com.zaltatro.android.remix.R.id.cuw);
            coverImage = (ImageView) itemView.findViewById(com.zaltatro.android.remix.R.id.cv_);
            titleText = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.cv3);
            creatorText = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.cv9);
            numLayout = itemView.findViewById(R.id.playlist_num_layout);
            byNameText = (TextView) itemView.findViewById(R.id.playlist_by_name);
            dividerView = itemView.findViewById(R.id.top_divider);
            likeForeground = itemView.findViewById(R.id.playlist_i_like_foreground);
            bottomLine = itemView.findViewById(com.zaltatro.android.remix.R.id.a5k);
            moreText = (TextView) itemView.findViewById(R.id.playlist_title_more);
            joinedText = (TextView) itemView.findViewById(R.id.playlist_joined);
            hiddenLine = itemView.findViewById(R.id.kg_ucenter_bottom_line);
            // Hidden once at creation; bindData never shows it again.
            hiddenLine.setVisibility(View.GONE);
            tagView = itemView.findViewById(R.id.playlist_good_tag);
            redDotImage = itemView.findViewById(R.id.iv_reddot);
            privateImage = itemView.findViewById(R.id.iv_private);
            postStateText = (PostTextView) itemView.findViewById(R.id.tv_poststate);
            playCountText = (TextView) itemView.findViewById(R.id.play_count);
            favFlagImage = (ImageView) itemView.findViewById(R.id.playlist_fav_default_flag_image);
        }

        @SuppressLint("SetTextI18n")
        public void bindData(Playlist playlist, int position) {

            // The position tag is what onItemClick reads, and it is reset on every bind because
            // holders are recycled.
            itemLayout.setTag(position);
            itemLayout.setOnClickListener(GuestPlaylistAdapter2.this);
            // Only the final row of displayList draws the bottom line.
            if (position == getDataSize() - 1) {
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.GONE);
            }

            // The more link is always hidden, yet it still gets a listener that opens
            // PostListPostedFragment.
            moreText.setVisibility(View.GONE);
            moreText.setOnClickListener(
                new View.OnClickListener() {
                    public void onPostedClicked(View view)
                    {
                        fragment.startFragment(PostListPostedFragment.class, null);
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            // Tracking failures of any kind are swallowed so they can't block the
                            // navigation after them.
                            com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                        } catch (Throwable th) {
                        }
                        onPostedClicked(v);
                    }

                }
            );

            if(DebugLog.isDebug == true){
                DebugLog.log("tester_guest", "playlist " + playlist.getListName());
            }
            // Ids -1, -2 and -3 are header markers; every other id is a real playlist.
            if (playlist.getListId() != -1 && playlist.getListId() != -2 && playlist.getListId() != -3) {
                    // A voice list (or special type 5) needs more than one voice for the blue tag;
                    // otherwise a featured list gets the gold tag.
                    boolean isTagVoicePlaylist = (playlist.isVoiceList() || playlist.getSpecialType() == 5) && playlist.getVoiceCount() > 1;
                    if ( isTagVoicePlaylist) {
                        tagView.setVisibility(View.VISIBLE);
                        tagView.applySmallBlueStyle();
                    } else if ( playlist.isFeatured()) {
                        tagView.setVisibility(View.VISIBLE);
                        tagView.applySmallGoldStyle();
                    } else {
                        tagView.setVisibility(View.GONE);
                    }
                    // Every optional view is set explicitly on each bind because a recycled holder
                    // may still show a header or another playlist's state.
                    headerLayout.setVisibility(View.GONE);
                    itemLayout.setVisibility(View.VISIBLE);
                    redDotImage.setVisibility(View.GONE);
                    postStateText.setVisibility(View.GONE);
                    byNameText.setVisibility(View.GONE);
                    privateImage.setVisibility(View.GONE);

                    // The creator suffix is never shown for list type 0, is shown for type 1 only
                    // when a user name exists, and is always shown for other types; 12 songs of
                    // type 0 show just "12首".
                    creatorText.setText(playlist.getSongCount() + "首" + (((playlist.getListType() != 0) && (playlist.getListType() != 1 || !TextUtils.isEmpty(playlist.getUserName()))) ? context.getString(R.string.local_by_createusername, playlist.getUserName()) : ""));
                    PlaylistActions.bindPlaylistTitle(playlist, titleText);
                    creatorText.setVisibility(View.VISIBLE);
                    numLayout.setClickable(false);

                    // 显示播放次数
                    if (playlist.getPlayCount() != 0) {
                        // A play count of 0 hides the line instead of showing "0次播放".
                        playCountText.setVisibility(View.VISIBLE);
                        playCountText.setText(formatCount(playlist.getPlayCount()) + "次播放");
                    } else {
                        playCountText.setVisibility(View.GONE);
                    }

                    String urlCover = "";

                    // The like list and default favorites are recognized by fixed names for list
                    // type 0, and default favorites also through KGPlayListDao.
                    boolean isLikeList = "我喜欢".equals(playlist.getListName()) && playlist.getListType() == 0;
                    boolean isDefaultFav = ("默认收藏".equals(playlist.getListName()) && playlist.getListType() == 0) || KGPlayListDao.isDefaultFavorite(playlist);
                    // This starting fallback is the empty-list image only when there are no songs,
                    // no extra items and the list is not special; the branches below may override
                    // it.
                    int defaultImg = playlist.getSongCount() <= 0 && playlist.getExtraCount() <= 0 && !PlaylistActions.isSpecialList(playlist)
                            ? com.zaltatro.android.remix.R.drawable.f08 : com.zaltatro.android.remix.R.drawable.f07;
                    int defaultSmallImg;

                    if (isLikeList) {
                        defaultSmallImg = R.drawable.kg_ucenter_my_fav_list_default_icon_small;
                        defaultImg = R.drawable.kg_ucenter_my_fav_list_default_icon_small;
                    } else if (isDefaultFav) {
                        defaultSmallImg = R.drawable.playlist_default_icon_without_song_small;
                        playlist.getSongCount();
                        defaultImg = R.drawable.playlist_default_icon_without_song_small;
                    } else {
                        defaultSmallImg = com.zaltatro.android.remix.R.drawable.f0a;
                    }
                    Drawable fav_drawable = null;

                    // Only the like list uses this cached drawable, as a placeholder when a cover
                    // URL exists.
                    if(drawableCache != null){
                        fav_drawable = drawableCache.get("fav_img");
                    } else {
                        fav_drawable = null;
                    }
                    favFlagImage.setVisibility(View.GONE);
                    // A like-style list other than the like list loads the empty URL with the
                    // like-list icon as placeholder.
                    if(!isLikeList && PlaylistActions.isLikeStyle(playlist)) {
                        favFlagImage.setVisibility(View.GONE);
                        coverImage.setTag(urlCover);
                        try {
                            Glide.with(fragment).load(urlCover)
                                    .placeholder(com.zaltatro.common.R.drawable.kg_ucenter_my_fav_list_default_icon_small).into(coverImage);
                        } catch (OutOfMemoryError localOutOfMemoryError) {
                            DebugLog.logException(localOutOfMemoryError);
                            coverImage.setImageResource(com.zaltatro.common.R.drawable.kg_ucenter_my_fav_list_default_icon_small);
                        }
                    } else if ( !TextUtils.isEmpty(playlist.getUrl(120))) {
                        // The real URL is kept in the tag even when the load below is switched to
                        // an empty URL.
                        urlCover = playlist.getUrl(120);
                        coverImage.setTag(urlCover);
                        // Lists with extra items or special lists don't load the cover URL, so
                        // their placeholder or error image is shown.
                        if(playlist.getExtraCount() > 0 || PlaylistActions.isSpecialList(playlist)){
                            urlCover = "";
                        }
                        try {
                            if(fav_drawable != null && isLikeList) {
                                Glide.with(fragment).load(urlCover).placeholder(fav_drawable).error(defaultImg).into(coverImage);
                            } else {
                                Glide.with(fragment).load(urlCover)
                                        .placeholder(defaultSmallImg).error(defaultImg).into(coverImage);
                            }
                            // The corner flag marks the default favorites or the like list with
                            // different icons; other lists hide it.
                            if (isDefaultFav || isLikeList) {
                                favFlagImage.setImageResource(isDefaultFav ? com.zaltatro.android.remix.R.drawable.fae : com.zaltatro.android.remix.R.drawable.fai);
                                favFlagImage.setVisibility(View.VISIBLE);
                            } else {
                                favFlagImage.setVisibility(View.GONE);
                            }
                        } catch (OutOfMemoryError localOutOfMemoryError) {
                            // If image loading runs out of memory, the fallback is set directly so
                            // the row never stays blank.
                            DebugLog.logException(localOutOfMemoryError);
                            coverImage.setImageResource(defaultImg);
                        }
                    } else {
                        // No cover URL: the fallback image is picked by list kind and song count,
                        // and the flag stays hidden.
                        if(isLikeList){
                            drawableCache.clear();
                        }
                        try {
                            favFlagImage.setVisibility(View.GONE);
                            // The like list keeps its small icon, while default favorites switch
                            // to the large empty-list image.
                            if(isLikeList || isDefaultFav) {
                                if(isLikeList){
                                    defaultImg = R.drawable.kg_ucenter_my_fav_list_default_icon_small;
                                } else {
                                    defaultImg = R.drawable.playlist_default_icon_without_song_large;
                                }
                                Glide.with(fragment).load(urlCover)
                                        .placeholder(defaultImg).error(defaultImg).crossFade().into(coverImage);
                                favFlagImage.setVisibility(View.GONE);
                            } else {
                                // Ordinary lists show the general cover when they have songs,
                                // otherwise the empty-list image.
                                if (playlist.getSongCount() > 0) {
                                    defaultImg = com.zaltatro.android.remix.R.drawable.f07;
                                } else {
                                    defaultImg = R.drawable.playlist_normal_icon_without_song_small;
                                }

                                Glide.with(fragment).load(urlCover)
                                        .placeholder(defaultImg).error(defaultImg).crossFade().into(coverImage);
                            }
                        } catch (OutOfMemoryError localOutOfMemoryError) {
                            DebugLog.logException(localOutOfMemoryError);
                            coverImage.setImageResource(defaultImg);
                        }
                    }

                    // Join states 1 and 2 both show the joined label; any other value hides it.
                    if (playlist.getJoinState() == 1 || playlist.getJoinState() == 2) {
                        joinedText.setVisibility(View.VISIBLE);
                    } else {
                        joinedText.setVisibility(View.GONE);
                    }
            } else {
                // Header row: the body and tag are hidden, and the subtitle shows the real
                // playlist count stored in songCount.
                headerLayout.setVisibility(View.VISIBLE);
                itemLayout.setVisibility(View.GONE);
                tagView.setVisibility(View.GONE);
                if (playlist.getListId() == -1) {
                    dividerView.setVisibility(View.VISIBLE);
                    headerTitle.setTitleText("创建的歌单/");
                    // Only created and multi-period headers pass a collected count; favorites pass
                    // 0, so their subtitle never has the collected part.
                    bindSubtitle(headerTitle, playlist.getSongCount(), collectCount);
                } else if (playlist.getListId() == -2) {
                    dividerView.setVisibility(View.VISIBLE);
                    headerTitle.setTitleText("收藏的歌单/");
                    bindSubtitle(headerTitle, playlist.getSongCount(), 0);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                    headerTitle.setTitleText("多期歌单");
                    bindSubtitle(headerTitle, playlist.getSongCount(), multiPeriodCount);
                    moreText.setVisibility(View.GONE);
                }
                // The top header needs no divider above it.
                if (position == 0) {
                    dividerView.setVisibility(View.GONE);
                }
                // 消费头部点击，不做处理
                headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tracking errors are swallowed so the item callback still runs.
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
        } catch (Throwable th) {
        }
        onItemClick(v);
    }

    /**
     * Shown when the page is private or both sections are empty.
     */
    class EmptyViewHolder extends KGRecyclerView.ViewHolder{

        private TextView emptyText;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.dus);
            // The height is forced through the layout params, which are set because the view was
            // inflated against the parent.
            itemView.getLayoutParams().height = itemHeight;
        }
    }

    class RefreshViewHolder extends KGRecyclerView.ViewHolder{

        private KGLoadFailureCommonView1 failureView;
        private Button retryButton;

        public RefreshViewHolder(View itemView) {
            super(itemView);
            // Uses the same fixed height as the empty and loading rows.
            itemView.getLayoutParams().height = itemHeight;
            retryButton = itemView.findViewById(com.zaltatro.android.remix.R.id.ml);
            failureView = itemView.findViewById(com.zaltatro.android.remix.R.id.igg);
            failureView.applyCompactLayout();
            failureView.onAttached();
            // Retry only forwards to the listener; the host is expected to reload and call
            // setData, which clears the failed flag.
            retryButton.setOnClickListener(new View.OnClickListener() {
                public void onRetryClicked(View view)
                {
                    if (actionListener != null) {
                        actionListener.onRefresh();
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                    } catch (Throwable th) {
                    }
                    onRetryClicked(v);
                }
            });
        }
    }

    class LoadingViewHolder extends KGRecyclerView.ViewHolder{

        public LoadingViewHolder(View itemView) {
            super(itemView);

            // Only fixes the height; nothing is bound at bind time.
            itemView.getLayoutParams().height = itemHeight;
        }
    }

    /**
     * Header rows get a lighter style when both sections are shown and a bold primary style when
     * there is only one.
     */
    private class HeaderViewHolder extends KGRecyclerView.ViewHolder{
        TextView titleText;

        public HeaderViewHolder(View v) {
            super(v);
            titleText = v.findViewById(com.zaltatro.android.remix.R.id.cuw);
        }

        public void bindData(Playlist item, int position) {
            // Typeface styles 0 and 1 are normal and bold.
            if (!myCreatedList.isEmpty() && !favoriteList.isEmpty()) {
                titleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                titleText.setTypeface(Typeface.defaultFromStyle(0));
            } else {
                titleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                titleText.setTypeface(Typeface.defaultFromStyle(1));
            }
            if (item.getListId() == -1) {
                // The count goes after the slash so CountTextFormatter can highlight it.
                titleText.setText(CountTextFormatter.highlightAfterSlash("创建的歌单/" + item.getSongCount(),11));
            } else {
                // When created playlists exist, the favorites title drops its count and is plain
                // text.
                titleText.setText(myCreatedList.isEmpty() ? CountTextFormatter.highlightAfterSlash("收藏的歌单/" + item.getSongCount(),11) : "收藏的歌单");
            }
        }
    }

    /** Takes the playlist off the page (as when the user removed it from the collection); the headers are counted again. */
    public void removePlaylist(Playlist pl) {
        // Each list drops only the first element equal to pl, and its header rows are removed too,
        // so rebuildDisplayList can add fresh ones with updated counts.
        for (ArrayList<Playlist> list : java.util.Arrays.asList(myCreatedList, favoriteList, multiPeriodList)) {
            list.remove(pl);
            // the header rows (negative ids) are built again from the lists that stay
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getListId() < 0) {
                    list.remove(i);
                }
            }
        }
        // Rebuilding with the smaller lists may remove a header entirely, for example when the
        // last favorite goes.
        rebuildDisplayList(userId);
    }

}
