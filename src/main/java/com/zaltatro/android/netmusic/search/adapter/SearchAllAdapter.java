/*
 * Renders the combined search results list, where one list mixes section headers, "more" footers,
 * name chips, photo feeds, ads and rows drawn by several category adapters. Each item's
 * getItemType picks its row kind. getView hands category rows to a lazily created sub-adapter,
 * along with the row's entry in positionIndexes, which maps a list position to the row's position
 * inside that sub-adapter. setResult pushes each category of a HomePageResult into its sub-adapter
 * and swaps in a new index map, but it does not set this adapter's own item list. When the main
 * song adapter reports an insert or removal, rebuildDatas moves the song groups back under the
 * music title and rewrites their index entries before the list refreshes.
 */
package com.zaltatro.android.netmusic.search.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.albumsquare.square.content.AlbumContentSearchFragment;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.player.domain.live.entity.AdItem;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.adapter.SearchResultAdapter.OnDataChangeListener;
import com.zaltatro.android.netmusic.search.adapter.SearchResultAdapter.OnItemActionListener;
import com.zaltatro.android.netmusic.search.adapter.SearchResultAdapter.OnItemButtonListener;
import com.zaltatro.android.netmusic.search.adapter.SearchResultAdapter.OnMenuItemListener;
import com.zaltatro.android.netmusic.search.adapter.SearchResultAdapter.OnSingerListener;
import com.zaltatro.android.netmusic.search.adapter.SearchResultAdapter2.ItemActionListener;
import com.zaltatro.android.netmusic.search.adapter.SingerAlbumAdapter.Listener;
import com.zaltatro.android.netmusic.search.adapter2.MusicListViewBuilder;
import com.zaltatro.android.netmusic.search.adapter2.PlaylistViewBuilder;
import com.zaltatro.android.netmusic.search.adapter2.SearchAdItemBuilder;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.netmusic.search.recommendsong.SearchRecommendSongFragment;
import com.zaltatro.android.netmusic.search.widget.FlowLayout2;
import com.zaltatro.android.netmusic.search.widget.MusicPhotoLayout;
import com.zaltatro.android.netmusic.search.widget.MusicPhotoLayout.OnPhotoItemClickListener;
import com.zaltatro.android.netmusic.search.widget.SearchFilterTagView;
import com.zaltatro.android.netmusic.search.widget.SearchFilterTagView.OnTagClickListener;
import com.zaltatro.android.netmusic.search.widget.SearchLiveEntry;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.searchhistory.SearchHistory;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.SongZtcHelper;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.entity.ItemList;
import com.zaltatro.framework.netmusic.entity.ItemType;
import com.zaltatro.framework.netmusic.entity.HomePageResult;
import com.zaltatro.framework.netmusic.entity.MessageItem;
import com.zaltatro.framework.netmusic.search.entity.MoreItem;
import com.zaltatro.framework.netmusic.entity.NameList;
import com.zaltatro.framework.netmusic.entity.PhotoFeed;
import com.zaltatro.framework.netmusic.entity.SearchItemData;
import com.zaltatro.framework.netmusic.entity.SecTagInfo;
import com.zaltatro.framework.netmusic.entity.SongGroup;
import com.zaltatro.framework.netmusic.entity.SongMeta;
import com.zaltatro.framework.netmusic.entity.TagItem;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the "more" click handler for footer rows, as the data-change listener of the main song
 * adapter, and as a relay for singer events that the main song adapter raises.
 */
public class SearchAllAdapter extends AbstractKGAdapter<ItemType> implements OnClickListener, OnDataChangeListener, OnSingerListener {

    // 每个条目在其对应子适配器中的位置
    private ArrayList<Integer> positionIndexes = new ArrayList<>();

    /**
     * Snapshot of the main song adapter's groups: replaced wholesale by setResult and refilled
     * from that adapter by rebuildDatas.
     */
    private ArrayList<SongGroup> songGroups = new ArrayList<>();

    private SearchResultAdapter resultAdapter;
    private AlbumAdapter albumAdapter;
    private SearchResultAdapter2 resultAdapter2;
    private SongListAdapter songListAdapter;
    private SingerAlbumAdapter singerAlbumAdapter;
    /**
     * Secondary tag data taken from the result's head info; the tag header row shows it only when
     * it holds at least one tag.
     */
    private SecTagInfo secTagInfo;
    private MvAdapter mvAdapter;

    private ListView listView = null;

    private SearchMainFragment fragment = null;

    private Menu menu = null;
    private Menu secondaryMenu;
    private Context context;
    private OnMenuItemListener menuItemListener;
    private OnClickListener songListener;
    private ItemClickListener itemClickListener;
    /**
     * Built eagerly in the constructor, unlike the lazily created sub-adapters, so view type 11
     * never has to check for null.
     */
    private MusicListViewBuilder musicListViewBuilder;
    private ItemActionListener adapter2ItemListener;
    private OnItemButtonListener itemButtonListener;
    private OnItemActionListener itemActionListener;
    private SearchLiveEntry searchLiveEntry;
    private OnClickListener musicClickListener;
    private OnSingerListener singerListener;
    private OnTagClickListener tagViewClickListener;
    private Listener singerAlbumListener;
    private TagClickListener tagClickListener;
    private OnPhotoItemClickListener photoItemClickListener;
    private SearchAdItemBuilder adItemBuilder;
    private SourceProvider sourceProvider;
    private PlaylistViewBuilder playlistViewBuilder;
    /**
     * A second SearchResultAdapter, separate from resultAdapter, that holds the rank songs and
     * draws rows of view type 14.
     */
    private SearchResultAdapter songAdapter;
    /**
     * Taken from the result's cursor in setResult and handed to the recommended-songs page when
     * its "more" footer is tapped.
     */
    private String musicHash;

    /**
     * Only stores the collaborators. The context is read from the fragment once here, so the
     * fragment must already be attached when this runs.
     */
    public SearchAllAdapter(SearchMainFragment fragment, Menu menu, Menu secondaryMenu, ListView listView, OnMenuItemListener menuItemListener, OnItemButtonListener itemButtonListener,
                            OnItemActionListener itemActionListener, OnClickListener listener, ItemClickListener itemClickListener,
                            ItemActionListener adapter2ItemListener, OnClickListener musicClickListener, Listener singerAlbumListener,
                            OnSingerListener singerListener, OnTagClickListener tagViewClickListener, TagClickListener tagClickListener,
                            OnPhotoItemClickListener photoItemClickListener, SourceProvider sourceProvider,
                            SearchLiveEntry searchLiveEntry) {
        this.fragment = fragment;
        this.menu = menu;
        this.secondaryMenu = secondaryMenu;
        this.menuItemListener = menuItemListener;
        this.listView = listView;
        this.songListener = listener;
        this.itemClickListener = itemClickListener;
        this.adapter2ItemListener = adapter2ItemListener;
        this.itemButtonListener = itemButtonListener;
        this.itemActionListener = itemActionListener;
        this.searchLiveEntry = searchLiveEntry;
        this.musicClickListener = musicClickListener;
        this.singerListener = singerListener;
        this.tagViewClickListener = tagViewClickListener;
        this.singerAlbumListener = singerAlbumListener;
        this.tagClickListener = tagClickListener;
        this.photoItemClickListener = photoItemClickListener;
        this.sourceProvider = sourceProvider;
        context = fragment.getContext();
        // Created with the music click listener and a true flag, and shared by every row of view
        // type 11.
        musicListViewBuilder = new MusicListViewBuilder(fragment, musicClickListener, true);
        playlistViewBuilder = new PlaylistViewBuilder(fragment);
    }

    @Override
    public int getViewTypeCount() {
        // Item types run from 0 to 15 and getView handles each of them, so the framework has to
        // keep 16 separate recycling pools.
        return 16;
    }

    @Override
    public int getItemViewType(int position) {
        // An item type of 0 defers to the base class, while any other value is used directly as
        // the view type.
        if (getItem(position).getItemType() == 0) {
            return super.getItemViewType(position);
        } else {
            return getItem(position).getItemType();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Category cases pass positionIndexes.get(position) so the sub-adapter can find its own
        // row. This needs positionIndexes to run parallel to the item list, with at least as many
        // entries. Cases 3, 10, 11, 12, 13 and 15 bind straight from the item and never read the
        // index map.
        switch (getItemViewType(position)) {
            case 9: return getSingerAlbumAdapter()
                    .bindView(positionIndexes.get(position), convertView, parent);
            case 8: return getSongListAdapter()
                    .bindView(positionIndexes.get(position),
                            convertView, (MessageItem) getItem(position));
            case 7: return getResultAdapter2().renderItem(positionIndexes.get(position),
                    convertView, (ItemList) getItem(position));
            case 6: return getAlbumAdapter()
                    .bindView(positionIndexes.get(position),
                            convertView, (SingerAlbum) getItem(position));
            case 5: return getMvAdapter()
                    .bindView(positionIndexes.get(position),
                            convertView, (MV) getItem(position));
            case 4: return playlistViewBuilder.getView(positionIndexes.get(position),
                    convertView, (AlbumSong) getItem(position));
            case 3: return getTagItemView(position, convertView, parent); // 公共性的视图， Tag
            case 10: return getMoreView(position, convertView, parent); // 公共性的视图， More
            case 11: return musicListViewBuilder.getView(convertView,
                    (SearchItemData) getItem(position));
            case 12: return renderNameList(position, convertView, (NameList) getItem(position));
            case 13: return renderPhotoFeed(position, convertView, (PhotoFeed) getItem(position));
            case 15: return getAdItemBuilder().bindView(convertView, (SongMeta) getItem(position));

            // Types 0 to 2 all come from the main song adapter, which receives the playlists in
            // setResult and draws the matching song row from its own data.
            case 0:
            case 1:
            case 2:
                return getResultAdapter()
                        .getSongView(positionIndexes.get(position),
                                convertView, parent);
            // Rank songs use the separate songAdapter, so their index in positionIndexes counts
            // from the start of the rank list and not from the playlist songs.
            case 14:
                return getSongAdapter()
                        .getSongView(positionIndexes.get(position),
                                convertView, parent);
            default:
                // Any other type gives the ListView a null row; getItemType must therefore stay
                // within the cases above.
                return null;
        }
    }

    /**
     * Created lazily on the first ad row (type 15) and reused after that.
     */
    public SearchAdItemBuilder getAdItemBuilder() {
        if (adItemBuilder == null) {
            adItemBuilder = new SearchAdItemBuilder(fragment);
        }
        return adItemBuilder;
    }

    /**
     * Marked as a rank list and left unregistered as a data-change listener, so edits to its data
     * do not trigger rebuildDatas.
     */
    public SearchResultAdapter getSongAdapter() {
        if (songAdapter == null) {
            songAdapter = new SearchResultAdapter(fragment, menu, secondaryMenu, listView, menuItemListener,
                    itemButtonListener, itemActionListener);
            songAdapter.setMenuOpen(true);
            songAdapter.markAsRankList();
        }
        return songAdapter;
    }

    /**
     * Uses the usual holder pattern. A recycled view keeps its PhotoHolder in the tag, and both
     * the feed and the click listener are set again on every bind because the view may last have
     * shown another feed.
     */
    private View renderPhotoFeed(int position, View convertView, PhotoFeed photoFeed) {
        View convertView1 = null;
        PhotoHolder holder = null;
        if (convertView == null) {
            convertView1 = LayoutInflater.from(context).inflate(R.layout.buw, null);
            holder = new PhotoHolder();
            holder.photoLayout = convertView1.findViewById(R.id.kmy);
            convertView1.setTag(holder);
        } else {
            convertView1 = convertView;
            holder = (PhotoHolder)convertView1.getTag();
        }
        holder.photoLayout.setMusicPhoto(photoFeed);
        holder.photoLayout.setOnMusicPhotoItemClickListener(photoItemClickListener);
        return convertView1;
    }

    /**
     * Draws a row of name chips inside a flow layout, one chip per name in the list.
     */
    private View renderNameList(int position, View convertView, NameList nameList) {
        View convertView1 = null;
        TagsHolder holder = null;
        if (convertView == null) {
            convertView1 = LayoutInflater.from(context).inflate(R.layout.bux, null);
            holder = new TagsHolder();
            holder.tagLayout = convertView1.findViewById(R.id.eus);
            convertView1.setTag(holder);
        } else {
            convertView1 = convertView;
            holder = (TagsHolder)convertView1.getTag();
        }

        // A recycled row still holds the chips from its previous item, so they are cleared before
        // the new names are added; an empty name list leaves the row with no chips.
        holder.tagLayout.removeAllViews();
        for (String tagString : nameList.getNames()) {
            holder.tagLayout.addView(createTagView(tagString));
        }

        holder.tagLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return convertView1;
    }

    /**
     * Builds one pill-shaped chip. A 30dp height and a 15dp corner radius make the short ends
     * fully round.
     */
    private View createTagView(final String tag) {
        KGTransTextView tagView = new KGTransTextView(context);

        int padddingHorizontal = DisplayUtils.dip2px(context, 12f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = DisplayUtils.dip2px(context, 10f);
        layoutParams.topMargin = DisplayUtils.dip2px(context, 1f);
        layoutParams.bottomMargin = DisplayUtils.dip2px(context, 11f);
        layoutParams.height = DisplayUtils.dip2px(context, 30f);
        tagView.setLayoutParams(layoutParams);
        tagView.setPadding(padddingHorizontal, 0, padddingHorizontal, 0);
        tagView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));

        // The size comes from dp and is passed as raw pixels, so it follows screen density but not
        // the user's font scale setting.
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dip2px(context, 11f));
        tagView.setText(tag);
        tagView.setGravity(Gravity.CENTER);
        tagView.setIncludeFontPadding(false);
        tagView.setSingleLine(true);
        tagView.setEllipsize(TextUtils.TruncateAt.END);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DisplayUtil.dp2px(context, 15f));
        drawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.LINE));
        tagView.setBackground(drawable);

        // Tapping a chip passes its own text to the tag click listener.
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Click tracking is kept inside try/catch so that an error from the collector
                // cannot stop the listener callback below.
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable t) {}
                if (tagClickListener != null) {
                    tagClickListener.onTagClick(tag);
                }
            }
        });
        return tagView;
    }

    /**
     * Draws a section header row: its title, a selection action, an optional live entry attached
     * below it and an optional row of secondary filter tags.
     */
    private View getTagItemView(int position, View convertView, ViewGroup parent) {
        View convertView1 = null;
        ViewHolder viewHolder = null;
        // A new row is inflated with a null parent, and all six child views are looked up once and
        // kept in the holder.
        if (convertView == null) {
            convertView1 = LayoutInflater.from(context).inflate(R.layout.bup, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = convertView1.findViewById(R.id.e38);
            viewHolder.actionView = convertView1.findViewById(R.id.kmi);
            viewHolder.containerView = convertView1.findViewById(R.id.kmg);
            viewHolder.attachContainer = convertView1.findViewById(R.id.kmj);
            viewHolder.attachAnchor = convertView1.findViewById(R.id.kmh);
            viewHolder.tagView = convertView1.findViewById(R.id.kmk);
            convertView1.setTag(viewHolder);
        } else {
            convertView1 = convertView;
            viewHolder = (ViewHolder)convertView1.getTag();
        }

        final TagItem tagItem = (TagItem)getItem(position);

        // Both branches set width, visibility and padding on purpose, because a recycled row may
        // come from an item in the other state. An expanded header attaches the live entry and
        // gains 10dp of top padding, while a collapsed one hides the attach area and drops the
        // padding.
        if (!tagItem.getExpanded()) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            viewHolder.containerView.getLayoutParams().width = width;
            viewHolder.attachContainer.setVisibility(View.GONE);
            viewHolder.containerView.setPadding(0, 0, 0, 0);
        } else {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            viewHolder.containerView.getLayoutParams().width = width;
            searchLiveEntry.attachTo(viewHolder.attachContainer, viewHolder.attachAnchor);
            viewHolder.attachContainer.setVisibility(View.VISIBLE);
            viewHolder.containerView.setPadding(0, DisplayUtils.dip2px(context, 10f), 0, 0);
        }

        viewHolder.textView.setText(tagItem.getTitle());
        // INVISIBLE rather than GONE keeps the action's space in the layout, so the title does not
        // shift when the selection changes.
        viewHolder.actionView.setVisibility(tagItem.getSelected() ? View.VISIBLE : View.INVISIBLE);
        // The listener captures this bind's tagItem and is replaced on each bind, so a recycled
        // row always reports its current item.
        viewHolder.actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable t) {}
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, tagItem);
                }
            }
        });

        // 当二级标签有数据的时候才显示
        if (tagItem.getCount() == 0 && secTagInfo != null && secTagInfo.getTags() != null && !secTagInfo.getTags().isEmpty()) {
            // The secondary tag row only appears on headers whose count is 0. Every other header
            // hides it, which also clears a recycled row that showed it before.
            viewHolder.tagView.setVisibility(View.VISIBLE);
            viewHolder.tagView.setTagInfo(secTagInfo);
            viewHolder.tagView.setOnTagItemClickListener(tagViewClickListener);
            fragment.addIgnoredView2(viewHolder.tagView);
        } else {
            viewHolder.tagView.setVisibility(View.GONE);
        }

        return convertView1;
    }

    /**
     * Draws a section footer. It reuses the shared ViewHolder but fills only textView, which is
     * safe because the ListView only recycles a view into rows of the same view type.
     */
    private View getMoreView(int position, View convertView, ViewGroup parent) {
        View convertView1 = null;
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView1 = LayoutInflater.from(context).inflate(R.layout.bun, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = convertView1.findViewById(R.id.e1j);
            convertView1.setTag(viewHolder);
        } else {
            convertView1 = convertView;
            viewHolder = (ViewHolder)convertView1.getTag();
        }

        MoreItem moreItem = (MoreItem)getItem(position);

        // The footer stores its category type as the view tag, and onMoreClick later reads that
        // tag back to choose a destination. Example: a MoreItem of type 5 named "MV" shows "更多MV",
        // and a tap opens the MV tab.
        if (moreItem.isShowMore()) {
            viewHolder.textView.setVisibility(View.VISIBLE);
            viewHolder.textView.setText("更多" + moreItem.getName());
            viewHolder.textView.setTag(moreItem.getType());
            viewHolder.textView.setOnClickListener(this);
        } else {
            viewHolder.textView.setVisibility(View.GONE);
        }

        return convertView1;
    }

    /**
     * Called when the action view of a header row is tapped, with the header's TagItem.
     */
    public interface ItemClickListener {
        void onItemClick(View view, TagItem item);
    }

    /**
     * Called with the text of a tapped name chip.
     */
    public interface TagClickListener {
        void onTagClick(String text);
    }

    /**
     * Both insertions and removals in the main song adapter re-place the song groups first, then
     * refresh, so getView never reads stale indexes.
     */
    @Override
    public void onItemInserted(int position) {
        rebuildDatas();
        notifyDataSetChanged();
    }

    @Override
    public void onItemRemoved(int position) {
        rebuildDatas();
        notifyDataSetChanged();
    }

    /**
     * Resyncs the song groups in this list with the main song adapter's current groups. The scan
     * runs from the end so that removing an element never shifts indexes still to be visited.
     * Since the scan moves downward, the music title index it keeps is the lowest one it finds.
     */
    private void rebuildDatas() {
        ArrayList<ItemType> allDatas = this.getDatas();
        // With no items there is no header to place songs under, so nothing is rebuilt.
        if (allDatas == null || allDatas.size() == 0) {
            return;
        }

        // This local list shadows the field; the field is refreshed from it below.
        ArrayList<SongGroup> songGroups = getResultAdapter().getDatas();

        // 找出SongGroup生成的位置
        int index = allDatas.size() - 1;
        int musicTitleIndex = -1;
        int removedCount = 0;
        while(index >= 0) {
            ItemType item = allDatas.get(index);
            if (item instanceof SongGroup) {
                // 先删除掉，再添加到新的位置
                allDatas.remove(item);
                removedCount++;
            }
            if (item instanceof TagItem) {
                TagItem tagItem = (TagItem) item;
                if (KGApplication.getContext().getResources().getString(com.zaltatro.common.R.string.kg_search_all_music_title).equals(tagItem.getTitle())) {
                    musicTitleIndex = index;
                }
            }
            index--;
        }

        this.songGroups.clear();
        this.songGroups.addAll(songGroups);

        // If no music title header is found, the removed groups are not put back. The index
        // surgery assumes that the old groups sat contiguously right after the title. Example:
        // title at 2 with 3 old groups means entries 5, 4 and 3 are removed. Then 2 new groups
        // insert index values 0 and 1 at positions 3 and 4, and the groups themselves go to those
        // same positions.
        if (musicTitleIndex != -1) {
            for (int i = removedCount + musicTitleIndex; i > musicTitleIndex; i--) {
                positionIndexes.remove(i);
            }
            int start = musicTitleIndex + 1;
            int j = 0;
            for (int i = start; i < songGroups.size() + musicTitleIndex + 1; i++) {
                positionIndexes.add(i, j);
                j++;
            }
            allDatas.addAll(start, songGroups);
        }
    }

    /**
     * Only the footer's text view is acted on, identified by its id; any other view passed here is
     * ignored.
     */
    public void onMoreClick(View view) {
        if (view.getId() == R.id.e1j) {
            openMoreTarget((Integer)view.getTag());
        }
    }

    /**
     * Maps a footer's category type to a destination. Most types switch to a tab, found through
     * the fragment's getTabIndex. Types 13, 14 and 15 open pages instead and first require a
     * network connection and online mode. Because every failed check returns before
     * reportTabClick, a click is traced only when the navigation actually happens, and an unknown
     * type does nothing.
     */
    private void openMoreTarget(int type) {
        switch (type){
            case 5:
                reportTabClick("MV");
                fragment.switchToTab(fragment.getTabIndex(2));
                break;
            case 6:
                reportTabClick("专辑");
                fragment.switchToTab(fragment.getTabIndex(3));
                break;
            case 7:
                reportTabClick("K歌");
                fragment.switchToTab(fragment.getTabIndex(6));
                break;
            case 4:
                reportTabClick("歌单");
                fragment.switchToTab(fragment.getTabIndex(4));
                break;
            case 11:
                reportTabClick("歌手");
                fragment.switchToTab(fragment.getTabIndex(7));
                break;
            case 9:
                reportTabClick("有声电台");
                // 有声电台
                fragment.switchToTab(fragment.getTabIndex(5));
                break;
            case 8: // 达人
                reportTabClick("达人");
                fragment.switchToTab(fragment.getTabIndex(8));
                break;
            case 0: // 歌曲
                reportTabClick("单曲");
                fragment.switchToTab(fragment.getTabIndex(1));
                break;
            case 13: {
                // Type 13 adds one more readiness check before the shared network and online
                // checks.
                if (!NavigationUtils.checkNetworkAndOsReady(fragment)) {
                    return;
                }
                if (!DisplayUtils.isNetworkAvailable(fragment.getContext())) {
                    fragment.showToast(R.string.c2a);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineModeDialog(fragment.getContext());
                    return;
                }
                reportTabClick("音乐画报");
                Bundle bundle = new Bundle();
                bundle.putString("key_search_word", fragment.getSearchKeyword());
                fragment.startFragment(AlbumContentSearchFragment.class, bundle);
                break;
            }

            case 14: {
                if (!DisplayUtils.isNetworkAvailable(fragment.getContext())) {
                    fragment.showToast(R.string.c2a);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineModeDialog(fragment.getContext());
                    return;
                }
                reportTabClick("推荐单曲");
                Bundle bundle = new Bundle();
                bundle.putString("key_music_hash", musicHash);
                // The source is added only when a provider was supplied. getSource(true) tells the
                // provider that the request comes from the combined results.
                if (sourceProvider != null) {
                    bundle.putString("key_music_source", sourceProvider.getSource(true));
                }
                fragment.startFragment(SearchRecommendSongFragment.class, bundle);
                break;
            }

            case 15:
                if (!DisplayUtils.isNetworkAvailable(fragment.getContext())) {
                    fragment.showToast(R.string.c2a);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineModeDialog(fragment.getContext());
                    return;
                }
                reportTabClick("小程序");
                // 打开小程序
                NavigationUtils.openMiniAppOrH5("综合搜索", "?direct=search&searchcontent=" + EncodeUtils.encode(fragment.getSearchKeyword()));
                break;
        }
    }

    /**
     * Sends a "more" click event carrying the keyword path, the tab name and the raw search text.
     */
    private void reportTabClick(String tabName) {
        EasyTraceTask task = new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SEARCH_ALL_MORE_CLICK)
                .setFo("/搜索/" + fragment.getKeyword()).setSvar1(tabName).setKw(fragment.searchText);
        SearchTraceReporter.traceEvent(task);
    }

    /**
     * Forcing the song list adapter into existence here means the helper is kept even if
     * setFollowManager runs before any results arrive.
     */
    public void setFollowManager(CommentFollowManager followManager) {
        getSongListAdapter().setFollowHelper(followManager);
    }

    /**
     * Ad items are handed to the main song adapter, which shows them as singer entries.
     */
    public void setAdItems(ArrayList<AdItem> adItems) {
        getResultAdapter().addSingerInfos(adItems);
    }

    @Override
    public void onSingerSelected(View view, int visibleIndex, AdItem data) {
        if (singerListener != null) {
            singerListener.onSingerSelected(view, visibleIndex, data);
        }
    }

    @Override
    public void onSingersShown(int position, List<AdItem> datas) {
        if (singerListener != null) {
            singerListener.onSingersShown(position, datas);
        }
    }

    public void clearSingerCache() {
        getResultAdapter().clearSingerCache();
    }

    /**
     * Shared by every footer text view. The tracking failure is swallowed so the navigation in
     * onMoreClick still runs.
     */
    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable t) {

        }

        onMoreClick(view);

    }

    /**
     * Each category either replaces its sub-adapter's data or clears it when it is null or empty,
     * so categories left over from an earlier search do not linger. This neither sets this
     * adapter's items nor refreshes the list, so the caller must do both. Playlists feed the main
     * song adapter, artists feed the song list adapter and ranks feed songAdapter.
     */
    public void setResult(HomePageResult data) {
        if (data.getPlaylists() != null && data.getPlaylists().size() > 0) {
            getResultAdapter().setData(data.getPlaylists());
        } else {
            getResultAdapter().clearData();
        }
        if (data.getMvs() != null && data.getMvs().size() > 0) {
            getMvAdapter().setData(data.getMvs());
        } else {
            getMvAdapter().clearData();
        }

        if (data.getAlbums() != null && data.getAlbums().size() > 0) {
            getAlbumAdapter().setData(data.getAlbums());
        } else {
            getAlbumAdapter().clearData();
        }
        if (data.getSongLists() != null && data.getSongLists().size() > 0) {
            getResultAdapter2().setData(data.getSongLists());
        } else {
            getResultAdapter2().clearData();
        }
        if (data.getArtists() != null && data.getArtists().size() > 0) {
            getSongListAdapter().setData(data.getArtists());
        } else {
            getSongListAdapter().clearData();
        }
        if (data.getRecentAlbums() != null && data.getRecentAlbums().size() > 0) {
            getSingerAlbumAdapter().setData(data.getRecentAlbums());
        } else {
            getSingerAlbumAdapter().clearData();
        }
        if (data.getRanks() != null && data.getRanks().size() > 0) {
            getSongAdapter().setData(data.getRanks());
        } else {
            getSongAdapter().clearData();
        }
        // The index map is replaced wholesale, so it must match the item list that the caller sets
        // next.
        this.positionIndexes = data.getIds();
        // A null playlist list becomes an empty list, so songGroups is never null after this call.
        this.songGroups = data.getPlaylists() != null ? data.getPlaylists() : new ArrayList<SongGroup>();
        this.secTagInfo = data.getHeadInfo();
        this.musicHash = data.getCursor();
    }

    /**
     * Both song adapters refresh their modes before the base refresh, so rows redrawn by it read
     * current state. After that, ztc marks are recomputed over the whole list.
     */
    @Override
    public void notifyDataSetChanged() {
        getResultAdapter().refreshModes();
        getSongAdapter().refreshModes();
        super.notifyDataSetChanged();

        final String ztcFlag = SearchHistory.getZtcMark(fragment.searchText);
        // realPosition counts only song groups that actually hold a song, so a song's mark
        // reflects its order among songs and not its list position. Example: items [title, group
        // a, footer, group without song, group b] give a=0 and b=1.
        int realPosition = 0;
        ArrayList<ItemType> data = this.getDatas();
        for (int i = 0; i < data.size(); i++) {
            ItemType type = data.get(i);
            if (type instanceof SongGroup) {
                KGSong song = ((SongGroup) type).getSong();
                if (song != null) {

                    if (DebugLog.isDebug) {
                        DebugLog.d("SearchAllAdapter", "notifyDataSetChanged() " + song.getDisplayName() + ", " + ztcFlag + ", realPosition " + realPosition);
                    }

                    SongZtcHelper.markZtc(song, ztcFlag, realPosition);
                    realPosition++;
                }
            }
        }
    }

    /**
     * Created lazily and registered as both data-change and singer listener. That registration is
     * what drives onItemInserted, onItemRemoved and the singer relay.
     */
    public SearchResultAdapter getResultAdapter() {
        if (resultAdapter == null) {
            resultAdapter = new SearchResultAdapter(fragment, menu, secondaryMenu, listView, menuItemListener,
                    itemButtonListener, itemActionListener);
            resultAdapter.setMenuOpen(true);
            resultAdapter.setOnDataChangeListener(this);
            resultAdapter.setSingerListener(this);
        }
        return resultAdapter;
    }

    /**
     * Every sub-adapter is created on first use with its all-results mode enabled, so it shares
     * the fragment and the listeners supplied to this class.
     */
    private MvAdapter getMvAdapter() {
        if (mvAdapter == null) {
            mvAdapter = new MvAdapter(fragment);
            mvAdapter.setFromAll(true);
        }
        return mvAdapter;
    }

    private AlbumAdapter getAlbumAdapter() {
        if (albumAdapter == null) {
            albumAdapter = new AlbumAdapter(fragment);
            albumAdapter.setFromAll(true);
        }
        return albumAdapter;
    }

    private SearchResultAdapter2 getResultAdapter2() {
        if (resultAdapter2 == null) {
            resultAdapter2 = new SearchResultAdapter2(fragment, listView, adapter2ItemListener);
            resultAdapter2.setSelectMode(true);
        }
        return resultAdapter2;
    }

    private SongListAdapter getSongListAdapter() {
        if (songListAdapter == null) {
            songListAdapter = new SongListAdapter(fragment, songListener);
            songListAdapter.setFromAll(true);
        }
        return songListAdapter;
    }

    /**
     * Album rows here are created with highlighting turned on.
     */
    private SingerAlbumAdapter getSingerAlbumAdapter() {
        if (singerAlbumAdapter == null) {
            singerAlbumAdapter = new SingerAlbumAdapter(fragment, singerAlbumListener);
            singerAlbumAdapter.setUseHighlight(true);
        }
        return singerAlbumAdapter;
    }

    /**
     * Answers only from the song list adapter, which holds the artists data from setResult.
     */
    public boolean hasSong(String id) {
        return getSongListAdapter().hasSong(id);
    }

    /**
     * Supplies the source string that is sent with the recommended-songs page.
     */
    public interface SourceProvider {
        String getSource(boolean fromAll);
    }

    /**
     * Shared by header and footer rows; footers fill only textView and leave the other fields
     * null.
     */
    private class ViewHolder
    {
        TextView textView;
        TextView actionView;
        RelativeLayout containerView;
        SearchFilterTagView tagView;
        LinearLayout attachContainer;
        View attachAnchor;
    }

    /**
     * Holds the flow layout that renderNameList clears and refills on each bind.
     */
    private class TagsHolder
    {
        FlowLayout2 tagLayout;
    }

    /**
     * Holds the photo layout that renderPhotoFeed rebinds on each call.
     */
    private class PhotoHolder
    {
        MusicPhotoLayout photoLayout;
    }

}
