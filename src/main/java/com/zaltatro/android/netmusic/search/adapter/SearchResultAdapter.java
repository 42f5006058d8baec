/*
 * Binds search-result song groups to list rows and handles each row's buttons, the per-song "more"
 * dialog, inline expansion of a group's child songs, and live-room icons for singers. ListView
 * rendering runs getView, then getSongView, then bindSongView, which caches the row's child views
 * and then sets listeners, menu state, text colours, the live icon and the tag margin in a fixed
 * order. singerMap, filled by addSingerInfos, and singerPositions, filled while rows bind,
 * together decide which single row shows each live singer. The menu code relies on call order:
 * SongMenuClickListener records clickedPosition, and showMenuAt builds currentMenu and records
 * menuPosition, before any dialog click reads them. insertSubItems and removeSubItems shift the
 * edit-mode selections kept in EnvManager so that they follow the rows they refer to.
 */
package com.zaltatro.android.netmusic.search.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.common.comment.helper.CommentMenuHelper;
import com.zaltatro.android.app.player.domain.live.entity.AdItem;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.adapter.BaseSongAdapter;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.songItem.SearchParentLayout;
import com.zaltatro.android.common.widget.songItem.SearchSongItem;
import com.zaltatro.android.mymusic.widget.LocalPlayingItem;
import com.zaltatro.android.netmusic.GoHotCountManager;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.netmusic.bills.localplaying.IndexRange;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.event.SearchResultChangedEvent;
import com.zaltatro.android.netmusic.search.exposure.SearchSongUtils;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.netmusic.search.widget.LiveEntryListDialog;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.config.mv.MvConfig;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.entity.MusicFeeParams;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceTask;
import com.zaltatro.framework.netmusic.entity.SongGroup;
import com.zaltatro.framework.netmusic.label.SongModeUtils;
import com.zaltatro.framework.scan.ScanStateHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceState;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also serves as the item-click listener for the more dialog's list, so the position passed to
 * onItemClick is an index into that dialog's menu items, not a row of the song list.
 */
public class SearchResultAdapter extends BaseSongAdapter<SongGroup> implements AdapterView.OnItemClickListener {

    /**
     * Used only by onMenuDismissed, to animate the row at menuPosition back when the menu closes.
     */
    private ListView listView = null;
    public LayoutInflater inflater;
    private boolean visible = true;
    private CharSequence emptyText = "";
    private DelegateFragment fragment;
    /**
     * Sent as the keyword of the trace event that showMenuAt reports when a row's more button is
     * clicked.
     */
    private String searchWord;  //搜索关键字
    private int pageNumber; //歌曲列表页数
    private String sessionId;

    private Context context;
    private boolean loading = false;
    /**
     * Keys are singer ids as strings; lookups use String.valueOf of the int singer id, so
     * addSingerInfos must supply ids in plain decimal form or they will never match.
     */
    private HashMap<String, AdItem>  singerMap = new HashMap<String, AdItem>();
    /**
     * Maps a singer id to the adapter position of the one row allowed to show that singer's live
     * icon; a missing key, read back as -1, means no row has claimed the singer yet.
     */
    private SparseIntArray singerPositions = new SparseIntArray();
    private OnMenuItemListener menuListener;    //菜单点击监听
    private OnItemButtonListener itemActionListener;
    private OnItemActionListener itemClickCallback;
    private OnSingerListener singerListener;    //演唱人点击监听
    /**
     * Holds the items of the more dialog. Its click callback looks up the row at clickedPosition
     * when the click happens and forwards the item with that song's type.
     */
    private ListMoreDialog.ListMoreAdapter moreDialogListener;
    private ListMoreDialog moreDialog;
    /**
     * Read and possibly cleared by refreshModes on the next notifyDataSetChanged; setting it has
     * no effect until then.
     */
    private boolean autoPlay;
    private long playingMixId;

    /**
     * menuTemplate is the starting menu, and downloadMenu is reused for every song of type 1.
     * currentMenu is whichever of the two, or a freshly created menu, showMenuAt chose last, and
     * the set*Item helpers edit it in place.
     */
    private Menu menuTemplate;
    private Menu downloadMenu;
    private Menu currentMenu;   // 当前选择的菜单

    private float itemHeight;
    private float moreSongHeight;

    public int clickedPosition;     //当前点击菜单的item的位置
    /**
     * One listener is shared by every row's menu button; the row is found from the Integer
     * position tag that setupItemListeners puts on the button at bind time.
     */
    private View.OnClickListener toggleMenuClick = new SongMenuClickListener(false);

    // 展开或收起子项
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().onClick(view);
            } catch (Throwable e) {
            }
            // The tag is the row position set on the more icon layout in setupItemListeners; a
            // view bound by other code carries no tag and the click is ignored.
            if (view.getTag() == null) {
                return;
            }
            int position = (Integer) view.getTag();
            if (getItem(position) == null) {
                return;
            }
            // insertSubItems places a group's songs and then one trailing row without a song
            // directly after the group, so that trailing row sits at position + size + 1. Example:
            // a group at 4 with 3 songs has children at 5, 6, 7 and the trailing row at 8, which
            // is the index passed to removeSubItems.
            boolean expanded = getItem(position).isVisible();
            ArrayList<KGSong> songs = getItem(position).getSongs();
            int size = songs != null ? songs.size() : 0;
            if (expanded) {
                if (!getItem(position).isVisible()) {
                    return;
                }
                removeSubItems(position + size + 1);
            } else {
                if (getItem(position).isVisible()) {
                    return;
                }
                // The group is flagged as expanded before the rows are inserted, so the rebind
                // triggered by insertSubItems already sees the new state.
                getItem(position).setVisible(true);
                // While a menu is open, expanding a group also opens the more menu for the group
                // row before its children are inserted.
                if (menuOpen && position >= 0) {
                    showMenuAt(position);
                }
                insertSubItems(position);
            }
        }
    };

    /**
     * The fragment must already be attached to a context and an activity: the inflater, the more
     * dialog and the dimension lookups all come from it. commentCallback is inherited from the
     * base adapter and routes comment-menu clicks to the same menuListener that the row menus use.
     */
    public SearchResultAdapter(DelegateFragment fragment, Menu menuTemplate, Menu downloadMenu, ListView listView,
                               OnMenuItemListener itemMenuAction, OnItemButtonListener itemActionListener,
                               OnItemActionListener itemAction) {
        this.fragment = fragment;
        context = fragment.getContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        moreDialogListener = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {

            @Override
            public void onItemClick3(MenuItem item, View actionView) {
                // Reads clickedPosition when the click happens, so it depends on
                // SongMenuClickListener having stored the row before the dialog was shown.
                SongGroup dataItem = getItem(clickedPosition);
                if (dataItem != null && dataItem.getSong() != null) {
                    dispatchMenuClick(item, actionView, dataItem.getSong().getSongType());
                }
            }
        });
        moreDialog = new ListMoreDialog(fragment.getActivity(), moreDialogListener);
        this.listView = listView;
        this.menuTemplate = menuTemplate;
        this.downloadMenu = downloadMenu;
        menuListener = itemMenuAction;
        this.itemActionListener = itemActionListener;
        this.itemClickCallback = itemAction;
        commentCallback = new CommentListCallback() {
            @Override
            public void onMenuItemClick(MenuItem item, int pos, View action) {
                if (menuListener != null) {
                    menuListener.onMenuAction(item, pos, action, getItem(pos));
                }
            }
        };
        currentMenu = menuTemplate;
        itemHeight = context.getResources().getDimension(R.dimen.ajk);
        moreSongHeight = context.getResources().getDimension(com.zaltatro.common.R.dimen.kg_result_list_item_more_song_height);
        // -1 means no row is known to hold the playing song; setSongMarker, getSongView and
        // getPlayingPosition update it later.
        playingPosition = -1;
    }

    /**
     * The base adapter handles the action first; only then is the outside callback told, together
     * with the group at that position.
     */
    @Override
    public void onItemAction(IndexRange rang, final int position, View actionView) {
        super.onItemAction(rang,position, actionView);
        if (itemClickCallback != null) {
            itemClickCallback.onItemAction(rang,position, actionView, getItem(position));
        }
    }

    /**
     * After removing the row, trims leftover rows: when a single item remains, it is removed as
     * well; otherwise, when index 0 holds item type 2 followed by type 3, index 0 is removed, else
     * the same check runs at indexes 2 and 3. Any exception, such as a short list or a row without
     * a song, ends the checks with nothing further removed.
     */
    public void removeSongAt(int position){
        removeData(position);
        ArrayList<SongGroup> arr = getDatas();
        try {
            if (arr.size() == 1) { // 此时只剩一项
                removeData(0);
            } else if (arr.get(0).getSong().getItemTypeValue() == 2 &&
                    arr.get(1).getSong().getItemTypeValue() == 3) {
                removeData(0);
            } else if (arr.get(2).getSong().getItemTypeValue() == 2 &&
                    arr.get(3).getSong().getItemTypeValue() == 3) {
                removeData(2);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return getSongView(position, view, parent);
    }

    /**
     * The base adapter builds or reuses the view first. View type 2 and LocalPlayingItem rows are
     * returned without binding, and the latter also records its index as playingPosition; every
     * other row goes through bindSongView.
     */
    @SuppressLint("NewApi")
    public View getSongView(int position, View convertView, final ViewGroup parent) {
        View cv = super.getView(position, convertView, parent);
        if (getItemViewType(position) == 2) {
            return cv;
        }
        if (cv != null && cv instanceof LocalPlayingItem) {
            playingPosition = position;
            return cv;
        }
        return bindSongView(position, cv, getItem(position));
    }

    /**
     * Binding order matters: setupItemListeners binds the song data first, and applyTextColors,
     * which ends with applyNameStyle, runs after it, because applyNameStyle recolours whatever
     * text the views hold at that point. Returns null when inflating the row runs out of memory.
     */
    public View bindSongView(final int position, View convertView, final SongGroup dataItem) {
        ViewHolder holder = null;
        if (convertView == null) {
            try {
                // Inflated with no parent, so the layout's root layout parameters are not applied
                // from a parent.
                convertView = inflater.inflate(R.layout.cc6, null);
            } catch (OutOfMemoryError e) {
                DebugLog.printException(e);
                return null;
            }
            holder = new ViewHolder();
            bindViewHolder((SearchParentLayout) convertView, holder);
            // The holder is kept in the view's tag so a recycled row reuses its cached child views
            // instead of looking them up again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setupItemListeners(position, holder, dataItem);
        // 恢复菜单展开状态
        restoreMenuState(position, holder, dataItem);
        //更多按钮
        bindMoreButton(position, holder, dataItem);
        //绑定文字颜色
        applyTextColors(convertView, holder, dataItem, position);
        checkTail(position, holder);
        return convertView;
    }

    private void checkTail(int position, ViewHolder holder) {
        if (position + 1 >= getCount()) {
        }
    }

    /**
     * Caches the three child views the adapter changes, all taken from the SearchParentLayout that
     * the inflated row is cast to.
     */
    private void bindViewHolder(SearchParentLayout searchlayout, ViewHolder holder) {
        holder.songItem = searchlayout.getSongItem();
        holder.hideMoreLayout = searchlayout.getHideMoreLayout();
        holder.hideContentView = searchlayout.getHideContentView();
    }

    /**
     * Runs on every bind, including recycled rows, so the anonymous listeners always capture the
     * current position and group rather than those of the row the view last showed. The edit,
     * ringtone, accompaniment and network flags come from the last refreshModes call.
     */
    private void setupItemListeners(final int position, ViewHolder holder, SongGroup dataItem) {
        holder.songItem.setEditMode(isEditMode());
        holder.songItem.setRingtoneMode(ringtoneMode);
        holder.songItem.setAccompanyMode(accompanyMode);
        holder.songItem.setAudioSelectedPos(position);
        holder.songItem.bindData(dataItem, true);
        // The Integer position tags are what the shared toggleMenuClick and moreClickListener read
        // to find their row.
        holder.songItem.getInsetPlayIcon().setTag(Integer.valueOf(position));
        holder.songItem.getToggleMenuBtn().setTag(Integer.valueOf(position));
        holder.songItem.getRingtoneMenuBtn().setTag(Integer.valueOf(position));
        holder.songItem.getAccompanyBtn().setTag(Integer.valueOf(position));
        holder.songItem.getMoreIconViewLy().setTag(Integer.valueOf(position));
        holder.songItem.setCanUseNetService(networkAvailable);
        final SongGroup group = dataItem;
        //播放按钮
        holder.songItem.getInsetPlayIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Click data collection is wrapped in a catch of Throwable, so a failure there
                    // never stops the button's own action.
                    DataCollector.getInstance().onClick(view);
                } catch (Throwable e) {
                }
                if (itemActionListener != null) {
                    itemActionListener.onItemButtonClick(view, group, position);
                }
            }
        });
        //菜单按钮
        holder.songItem.getToggleMenuBtn().setOnClickListener(toggleMenuClick);
        //伴奏按钮
        holder.songItem.getAccompanyBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().onClick(view);
                } catch (Throwable e) {
                }
                if (itemActionListener != null) {
                    itemActionListener.onAccompanyClick(view, group, position);
                }
            }
        });
        // 铃声按钮
        holder.songItem.getRingtoneMenuBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().onClick(view);
                } catch (Throwable e) {
                }
                if (itemActionListener != null) {
                    itemActionListener.onRingtoneClick(view, group, position);
                }
            }
        });
        // MV按钮
        holder.songItem.getMvIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().onClick(view);
                } catch (Throwable e) {
                }
                if (itemActionListener != null) {
                    // The MV callback also receives the full data list, not only the clicked
                    // group.
                    itemActionListener.onMvClick(view, group, position, getDatas());
                }
            }
        });
        //演唱人点击
        holder.songItem.getSearchSongItemLiveStatusLy().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().onClick(view);
                } catch (Throwable e) {
                }
                // The preference is recorded before the dialog logic runs, even when the song
                // turns out to have no singer with a live entry.
                PreferenceManager2.getInstance().setLiveStatusClicked(true);
                showSingerDialog(view, position);
            }
        });
        holder.hideMoreLayout.setTag(position);
    }

    /**
     * Collects the live entries in singerMap for each singer of the song. None leaves the call
     * with no effect, one opens that room directly, and two or more open a chooser dialog and tell
     * singerListener which were shown. Example: singers 11 and 22, with only "22" in singerMap,
     * results in one entry and the room opens at once.
     */
    private void showSingerDialog(View view, int position) {
        SongGroup group = mDatas.get(position);
        if (group == null) {
            return;
        }
        KGSong song = group.getSong();
        if (song == null) {
            return;
        }
        SingerInfo[] singerInfos = song.getSingerInfos();
        List<AdItem> singers = new ArrayList<>();
        if (singerInfos != null && singerInfos.length > 0) {
            for (int i = 0; i < singerInfos.length; i++) {
                SingerInfo info = singerInfos[i];
                AdItem adItem = singerMap.get(String.valueOf(info.getSingerId()));
                if (adItem != null) {
                    singers.add(adItem);
                }
            }
            if (!singers.isEmpty()) {
                if (singers.size() == 1) {//直接进入直播间
                   openSingerRoom(view,position,singers.get(0));
                } else {//弹出多直播间处理
                    LiveEntryListDialog dialog = new LiveEntryListDialog(context, singers);
                    dialog.setOnLiveEntryClickListener(new LiveEntryListDialog.OnLiveEntryClickListener() {
                        @Override
                        public void onItemClick(View view, AdItem data) {
                            // The chooser is dismissed before the room opens, so it does not stay
                            // over the next screen.
                            dialog.dismiss();
                            //打开演唱人直播间
                            openSingerRoom(view,position,data);
                        }
                    });
                    dialog.show();
                    if (singerListener != null) {
                        singerListener.onSingersShown(position, singers);
                    }
                }
            }
        }
    }

    /**
     * Any exception while building or entering the room is logged, and in that case singerListener
     * is not told of the selection.
     */
    private void openSingerRoom(View view, int position, AdItem data) {
        try {
            if (data != null) {
                LiveRoomEnterBuilder.obtain().setRoomId(data.roomId)
                        .setKugouId(Long.valueOf(data.kugouId).longValue())
                        .setSource(Source.SEARCH_SONG_ITEM_SINGER_ENTRY_ROOM)
                        .setLiveRoomType(LiveRoomType.PC)
                        .enter(fragment.getContext());
                if (singerListener != null) {
                    singerListener.onSingerSelected(view, position, data);
                }
            }
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

    /**
     * Picks the text colours for the row. The current song gets the pressed background, and in
     * edit mode highlighted names in the headline colour. Otherwise a fee song that is buyable,
     * with scan state 0 and not playable, is dimmed to 30% alpha, and all other rows use the
     * normal primary and secondary colours. Non-current rows also get the live-singer icon logic.
     * applyNameStyle and the tag margin fix always run last.
     */
    private void applyTextColors(View convertView, ViewHolder holder, SongGroup folder, int position) {
        int mainColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        int subColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        int selectedColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
        // Computed once here because both the fee-song branch and applyNameStyle test it against
        // 0.
        int status = ScanStateHelper.getScanState(folder.getSong(), 1000);

        if (SearchSongUtils.isCurrentSong(folder.getSong())) {
            holder.songItem.getSongNameView().setTextColor(mainColor);
            holder.songItem.getSingerNameView().setTextColor(subColor);
            holder.songItem.getTopicView().setTextColor(subColor);
            convertView.setBackgroundColor(context.getResources().getColor(com.zaltatro.common.R.color.search_item_press_color));
            if (isEditMode()) {
                holder.songItem.getSongNameView().setText(folder.getSong().getHighlightSongName());
                holder.songItem.getSingerNameView().setText(folder.getSong().getHighlightSingerName());
                holder.songItem.getTopicView().setText(folder.getSong().getTopic());
                holder.songItem.getSongNameView().setTextColor(selectedColor);
                holder.songItem.getSingerNameView().setTextColor(selectedColor);
                holder.songItem.getTopicView().setTextColor(selectedColor);
            }
        } else {
            if (MusicFeeUtils.isFeeSong(folder.getSong().getPrivilege())
                    && MusicFeeUtils.isBuyable(folder.getSong().getPrivilege())) {
                if (status == 0) {
                    if (SongModeUtils.isPlayable(folder.getSong())) {
                        holder.songItem.getSongNameView().setTextColor(mainColor);
                        holder.songItem.getSingerNameView().setTextColor(subColor);
                        holder.songItem.getTopicView().setTextColor(subColor);
                    } else {
                        holder.songItem.getSongNameView().setTextColor(SkinColorUtils.withAlpha(mainColor, 0.3f));
                        holder.songItem.getSingerNameView().setTextColor(SkinColorUtils.withAlpha(subColor, 0.3f));
                        holder.songItem.getTopicView().setTextColor(SkinColorUtils.withAlpha(subColor, 0.3f));
                    }
                } else {
                    holder.songItem.getSongNameView().setTextColor(mainColor);
                    holder.songItem.getSingerNameView().setTextColor(subColor);
                    holder.songItem.getTopicView().setTextColor(subColor);
                }
            } else {
                holder.songItem.getSongNameView().setTextColor(mainColor);
                holder.songItem.getSingerNameView().setTextColor(subColor);
                holder.songItem.getTopicView().setTextColor(subColor);
            }

            // Child rows created by insertSubItems are marked selected, so an expanded group's
            // songs get the blended highlight background.
            if (folder.isSelected()) {
                setHighlightBackground(convertView);
            } else {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.a44));
            }

            // The first living singer that no row has claimed, or that this row already claimed,
            // wins, and the claim is stored so only one row per singer shows the live icon.
            // Example: singer 7 is live and appears in rows 3 and 5; row 3 binds first and stores
            // 7 as 3, so row 5 sees 3, not -1 or 5, and shows no icon. Claims last until
            // clearSingerCache.
            boolean hasSpecial = false;
            SingerInfo[] infos = folder.getSong().getSingerInfos();
            if (infos != null && infos.length > 0) {
                for (SingerInfo info : infos) {
                    if (info == null) continue;
                    AdItem adItem = singerMap.get(String.valueOf(info.getSingerId()));
                    if (adItem != null && adItem.isLiving()) {
                        if (singerPositions.get(info.getSingerId(), -1) == -1 ||
                                singerPositions.get(info.getSingerId(), -1) == position) {
                            // With a topic tag present, the singer name is re-rendered from its
                            // highlight markup with Html.fromHtml before the live icon is shown.
                            if (!TextUtils.isEmpty(folder.getSong().getTopicTag())) {
                                CharSequence html = folder.getSong().getHighlightSingerName();
                                String str = html.toString();
                                holder.songItem.getSingerNameView().setText(Html.fromHtml(str));
                            }
                            hasSpecial = true;
                            singerPositions.put(info.getSingerId(), position);
                            break;
                        }
                    }
                }
            }
            if (hasSpecial) {
                //显示直播图标
                holder.songItem.getSearchSongItemLiveStatusLy().setVisibility(View.VISIBLE);
                holder.songItem.getSearchSongItemLiveStatusLy().showLiveAnim();
            } else {
                holder.songItem.getSearchSongItemLiveStatusLy().hideLiveAnim();
                holder.songItem.getSearchSongItemLiveStatusLy().setVisibility(View.GONE);
            }
        }

        // 无法使用网络服务时的灰色显示
        applyNameStyle(holder, folder, mainColor, subColor, status);
        adjustTagIconMargin(holder);
    }

    /**
     * Removes the 2dp right margin when no child of the tag icon layout is visible; a layout with
     * no children also counts as all hidden. Only LinearLayout.LayoutParams are adjusted, and
     * other parameter types are left unchanged.
     */
    private void adjustTagIconMargin(ViewHolder holder) {
        LinearLayout TagIconLayout = holder.songItem.getTagIconLayout();
        if (TagIconLayout != null) {
            boolean isAllHide = true;
            for (int i = 0; i < TagIconLayout.getChildCount(); i++) {
                if (TagIconLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                    isAllHide = false;
                    break;
                }
            }
            if (isAllHide) {
                if (TagIconLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) TagIconLayout.getLayoutParams();
                    params.rightMargin = 0;
                    TagIconLayout.setLayoutParams(params);
                }
            } else {
                if (TagIconLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) TagIconLayout.getLayoutParams();
                    params.rightMargin = DisplayUtils.dip2px(context, 2.0F);
                    TagIconLayout.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * When the network service cannot be used and scan state is 0, the text already on the three
     * views is wrapped in 30%-alpha colour spans and the forbidden-info layout is hidden; empty
     * text is left as it is. The topic row is shown only when both topic and topic tag are
     * non-empty, and the minimum row height switches between the two-line and three-line
     * dimensions to match.
     */
    private void applyNameStyle(ViewHolder holder, SongGroup folder, int mainColor,
                                int subColor, int status) {
        if (!networkAvailable && status == 0) {
            CharSequence songNameText = holder.songItem.getSongNameView().getText();
            CharSequence singerNameText = holder.songItem.getSingerNameView().getText();
            CharSequence albumNameText = holder.songItem.getTopicView().getText();
            final int disableMain = SkinColorUtils.withAlpha(mainColor, 0.3f);
            final int disableSub = SkinColorUtils.withAlpha(subColor, 0.3f);
            songNameText = TextUtils.isEmpty(songNameText) ? songNameText : StringUtils.colorText(songNameText.toString(), disableMain);
            singerNameText = TextUtils.isEmpty(singerNameText) ? singerNameText : StringUtils.colorText(singerNameText.toString(), disableSub);
            albumNameText = TextUtils.isEmpty(albumNameText) ? albumNameText : StringUtils.colorText(albumNameText.toString(), disableSub);
            holder.songItem.getSongNameView().setText(songNameText);
            holder.songItem.getSingerNameView().setText(singerNameText);
            holder.songItem.getTopicView().setText(albumNameText);
            holder.songItem.getSongNameView().setTextColor(disableMain);
            holder.songItem.getSingerNameView().setTextColor(disableSub);
            holder.songItem.getTopicView().setTextColor(disableSub);
            //屏蔽显示权限限制
            holder.songItem.getForbiddenSongInfoLayout().setVisibility(View.GONE);
        }
        String topic = folder.getSong().getTopic();
        String tag = folder.getSong().getTopicTag();
        if (TextUtils.isEmpty(topic) || TextUtils.isEmpty(tag)) {
            holder.songItem.getTopicLayout().setVisibility(View.GONE);
            holder.songItem.getTopicView().setVisibility(View.GONE);
            holder.songItem.setMinimumHeight((int) KGApplication.getContext().getResources().getDimension(com.zaltatro.common.R.dimen.search_list_two_item_height));
        } else {
            holder.songItem.getTopicLayout().setVisibility(View.VISIBLE);
            holder.songItem.getTopicView().setVisibility(View.VISIBLE);
            holder.songItem.setMinimumHeight((int) KGApplication.getContext().getResources().getDimension(com.zaltatro.common.R.dimen.search_list_three_item_height));
        }
    }

    /**
     * Only the row holding the open menu, opened from the right side as showMenuAt records it, is
     * touched. Because the rebind mutates currentMenu, the accompaniment, MV and KTV items stay in
     * step with the song after the list refreshes.
     */
    private void restoreMenuState(int position, ViewHolder holder, SongGroup dataItem) {
        if (menuPosition == position && menuOpen) {
            if (!menuSide.equals("left")) {
                setAccompanyMenuItem(dataItem.getSong().getAccompanyFlag() == 1);
                if (!TextUtils.isEmpty(dataItem.getSong().getMvHash()) && MvConfig.isMvEnabled()) {
                    setDownloadItem(true);
                }
                NetMusicMenuHelper.updateKtvItem(true, currentMenu);
            }
        }
    }

    private void bindMoreButton(int position, ViewHolder holder, SongGroup dataItem) {
        holder.songItem.getMoreIconViewLy().setOnClickListener(moreClickListener);
    }

    /**
     * Modes are refreshed before the base adapter triggers the rebind, so every row binds with
     * current network, ringtone and accompaniment state. Expansion, collapse and menu dismissal
     * all end up here.
     */
    @Override
    public void notifyDataSetChanged() {
        refreshModes();
        if (isMenuOpen()) {
            EventBus.getDefault().post(new SearchResultChangedEvent());
        }
        super.notifyDataSetChanged();
    }

    private boolean networkAvailable = true;
    private boolean ringtoneMode = false;
    private boolean accompanyMode = false;
    /**
     * Modes come from the search text of a SearchMainFragment: "铃声" (ringtone) and "伴奏"
     * (accompaniment). Either keyword cancels auto play, ringtone wins when both appear, and auto
     * play that is still on forces ringtone mode and clears the stored auto-play flag. Example:
     * "伴奏 铃声" turns off auto play and accompaniment, leaving only ringtone mode. Other fragments
     * keep the previous modes.
     */
    public void refreshModes() {
        networkAvailable = NetworkChecker.canUseNetService();
        if (fragment instanceof SearchMainFragment) {
            ringtoneMode = ((SearchMainFragment) fragment).searchText.contains("铃声");
            accompanyMode = ((SearchMainFragment) fragment).searchText.contains("伴奏");
            if (autoPlay && (accompanyMode || ringtoneMode)) {
                autoPlay = false;
            }
            if (ringtoneMode && accompanyMode) {
                accompanyMode = false;
            }
            if (autoPlay) {
                ringtoneMode = true;
            }
            //自动播放效果
            if (autoPlay) {
                PreferenceManager2.getInstance().setAutoPlayFlag(false);
            }
        }
    }


    /**
     * The item is removed before it is re-added, so it appears once and at the end (order size +
     * 1) however often a menu is rebuilt.
     */
    private void setSongDetailItem(boolean isVisible){
        if (isVisible) {
            if (currentMenu.findItem(R.id.d00) != null) {
                currentMenu.removeItem(R.id.d00);
            }
            currentMenu.add(Menu.NONE,R.id.d00, currentMenu.size()+1, R.string.c_l).setIcon(R.drawable.cg);
        } else {
            if (currentMenu.findItem(R.id.d00) != null) {
                currentMenu.removeItem(R.id.d00);
            }
        }
    }

    /**
     * Uses the same remove-then-add pattern as setSongDetailItem, which matters because
     * downloadMenu is reused across songs and would otherwise collect duplicates.
     */
    private void setAccompanyMenuItem(boolean isVisible) {
        if (isVisible) {
            if (currentMenu.findItem(R.id.cyu) != null) {
                currentMenu.removeItem(R.id.cyu);
            }
            currentMenu.add(Menu.NONE,R.id.cyu, currentMenu.size()+1, com.zaltatro.common.R.string.pop_rightmenu_accom).setIcon(com.zaltatro.common.R.drawable.svg_kg_common_ic_menu_ktv);
        } else {
            if (currentMenu.findItem(R.id.cyu) != null) {
                currentMenu.removeItem(R.id.cyu);
            }
        }
    }

    /**
     * Despite its name, toggles the MV item through NetMusicMenuHelper.updateMvItem.
     */
    private void setDownloadItem(boolean isVisible) {
        NetMusicMenuHelper.updateMvItem(isVisible, currentMenu);
    }

    private void addTransferMenuItem() {
        if (currentMenu.findItem(com.zaltatro.common.R.id.pop_rightmenu_transfer) != null) {
            currentMenu.removeItem(com.zaltatro.common.R.id.pop_rightmenu_transfer);
        }
        currentMenu.add(Menu.NONE,com.zaltatro.common.R.id.pop_rightmenu_transfer, currentMenu.size()+1, com.zaltatro.common.R.string.pop_rightmenu_transfer).setIcon(com.zaltatro.common.R.drawable.audio_list_item_rightmenu_transfer);
    }

    private CommentHelper commentHelper = null;
    /**
     * The helper is created on first use and then reused. isRefresh is the needRefresh value
     * showMenuAt computes when the menu is reopened on the same row.
     */
    private void updateCommentMenu(boolean isRefresh, String hashash) {
            if (commentHelper == null)
                commentHelper = new CommentHelper();
            commentHelper.updateCommentItem(isRefresh, moreDialogListener, currentMenu, hashash);
    }


    /**
     * Holds the value isMenuOpen returns; only setMenuOpen changes it, and it is separate from the
     * menuOpen field the menu code clears.
     */
    private boolean dataChanged = false;
    private String pageTag;
    public void setPageTag(String pageTag){
        this.pageTag = pageTag;
    }
    /**
     * The row background is the primary text colour blended at a 0.02 ratio, which gives a faint
     * tint that follows the skin.
     */
    private void setHighlightBackground(View convertView) {
        int color = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        float textRatio = 0.02f;
        convertView.setBackgroundColor(SkinColorUtils.blendAlpha(color, textRatio));
    }

    /**
     * Inserts count = songs + 1 rows after the group: one selected row per child song in the
     * headline highlight colour, then a trailing row with no song, marked expanded. Every new row
     * stores count as its position; removeSubItems reads it back from the trailing row. Example:
     * group at 4 with 3 songs gives count 4, songs at 5 to 7 and the trailing row at 8.
     */
    private void insertSubItems(int position) {
        SongGroup selectedFolder = getDatas().get(position);
        final ArrayList<KGSong> songs = selectedFolder.getSongs();
        int color = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
        final int count = songs.size() + 1;
        if (count > 0) {
            ArrayList<SongGroup> list = new ArrayList<SongGroup>();
            for (int i = 0; i < count; i++) {
                final SongGroup f = new SongGroup();
                if (i == count -1) {
                    f.setExpanded(true);
                    f.setPosition(count);
                    f.setSelectedIndex(getDatas().get(position).getSelectedIndex());
                } else {
                    songs.get(i).setHighlightColor(color);
                    f.setSong(songs.get(i));
                    f.setSelected(true);
                    f.setPosition(count);
                    f.setSelectedIndex(getDatas().get(position).getSelectedIndex());
                }
                list.add(f);
            }
            ArrayList<Integer> selectedPositions1 = new ArrayList<Integer>();
            // Edit-mode selections below the group are pulled out of EnvManager before the insert
            // and re-added count places later. Example: with count 4, a selection at 6 is stored
            // again at 10.
            if(isEditMode()) {
                //如果是编辑模式,则先从selectList中将新增加的子项位置之上的项位置移除,后面再增加
                for(int i=position+1;i<getCount();i++) {
                    if(EnvManager.isSelectedListContain((int) getItemId(i))) {
                        EnvManager.removeFromSelectedList(i, getItemId(i));
                        selectedPositions1.add(Integer.valueOf(i));
                    }
                }
            }
            // Inserted at position + 1, so the child rows sit directly under their group, as
            // moreClickListener's index arithmetic expects.
            addData(position + 1, list);
            // Only the song rows are checked; the trailing row has no song, so the playing marker
            // moves to a child if it holds the current song.
            for (int i = 0; i < count - 1; i++) {
                setSongMarker(position + 1 + i);
            }
            if(isEditMode()) {
                //从缓存移除的位置都++后重新存入selectList
                for (Integer tempPos:selectedPositions1) {
                    int newPos = tempPos.intValue()+count;
                    EnvManager.addToSelectedList(Integer.valueOf(newPos), Long.valueOf(getItemId(newPos)));
                }
            }
            notifyDataSetChanged();
            if (dataChangeListener != null) {
                dataChangeListener.onItemInserted(position);
            }
        }
    }

    /**
     * The argument is the index of the trailing row, whose stored position gives how many rows to
     * remove. Example: index 8 storing 4 removes rows 8, 7, 6 and 5, then marks the group at 8 - 4
     * = 4 as collapsed. An index past the end, or a stored count of 0 or less, leaves the list
     * unchanged.
     */
    @Override
    protected void removeSubItems(final int parentPosition) {
        if (parentPosition >= getDatas().size()) {
            return;
        }
        SongGroup dataItem = getDatas().get(parentPosition);
        int arraySize = dataItem.getPosition();
        if (arraySize > 0) {
            ArrayList<Integer> selectedPositions1 = new ArrayList<Integer>();
            // Every selection from the first child down is removed from EnvManager; only those
            // below the trailing row are kept and re-added arraySize places higher, so selections
            // on removed children are dropped.
            if(isEditMode()) {
                //如果是编辑模式,则将要删除的子项位置及之后的都先移除,加入缓存列表,再重新调整位置
                int startPosition = parentPosition - arraySize;
                for(int i=startPosition+1;i<getCount();i++) {
                    if(EnvManager.isSelectedListContain((int) getItemId(i))) {
                        EnvManager.removeFromSelectedList(i, getItemId(i));
                        if(i>parentPosition) {
                            selectedPositions1.add(Integer.valueOf(i));
                        }
                    }
                }
            }
            // Removal goes from the highest index downward, so each lower index still points at
            // the same row while the loop runs.
            for (int i = parentPosition; i > parentPosition - arraySize; i--) {
                // The marker is cleared before the row disappears, so a playing child does not
                // leave playingPosition pointing at a row that no longer exists.
                clearSongMarker(i);
                removeData(i);
            }
            if(isEditMode()) {
                //从缓存移除的位置都--后重新存入selectList
                for (Integer tempPos:selectedPositions1) {
                    int newPos = tempPos.intValue()-arraySize;
                    EnvManager.addToSelectedList(Integer.valueOf(newPos), Long.valueOf(getItemId(newPos)));
                }
                if(fragment.getEditModeDelegate()!=null) {
                    fragment.getEditModeDelegate().refreshSelection();
                }
            }
            // An open menu on the group, a child or the trailing row is marked closed, because the
            // row it belongs to has been removed or collapsed.
            if (menuPosition <= parentPosition && menuPosition >= parentPosition - arraySize && menuOpen) {
                menuOpen = false;
            }
            getItem(parentPosition - arraySize).setVisible(false);
            notifyDataSetChanged();
            if (dataChangeListener != null) {
                dataChangeListener.onItemRemoved(clickedPosition);
            }
        }
    }

    /**
     * Resets playingHash to "" and playingPosition to -1 only when the row holds the current song;
     * rows without a group or song are ignored.
     */
    private void clearSongMarker(int position){
        SongGroup item = getItem(position);
        if(item == null) return;
        KGSong song = item.getSong();
        if(song == null) return;
        if (SearchSongUtils.isCurrentSong(song)) {
            playingHash = "";
            playingPosition = -1;
        }
    }

    private void setSongMarker(int position){
        SongGroup item = getItem(position);
        if(item == null) return;
        final KGSong song = item.getSong();
        if(song == null) return;
        if (SearchSongUtils.isCurrentSong(song)) {
            playingHash = song.getHash();
            playingPosition = position;
        }
    }

    /**
     * Walks upward from pos to index 1 and returns the first row not marked selected, which is how
     * child rows of an expanded group are marked, so a child maps to its group. Example: children
     * at 5 to 7 under group 4, pos 6: 6 and 5 are selected, 4 is not, so 4 is returned. If no row
     * qualifies, pos is returned.
     */
    public int findLastEnabled(int pos) {
        int first = pos;
        for (int i = first; i > 0; i--) {
            if(getItem(i) != null){
                if (!getItem(i).isSelected()) {
                    return i;
                }
            }
        }
        return pos;
    }

    @Override
    public DelegateFragment getDelegateFragment() {
        return fragment;
    }

    /** The hash of the playing song the list marks. */
    public void setPlayingHash(String hash) {
        playingHash = hash;
    }

    /** The mix id of the playing song the list marks, beside its hash. */
    public void setPlayingMixId(long mixId) {
        playingMixId = mixId;
    }

    /**
     * Takes effect only at the next refreshModes, which runs inside notifyDataSetChanged.
     */
    public void setAutoPlay(boolean auto){
        autoPlay = auto;
    }

    /**
     * Returns the flag set through setMenuOpen, which is not the menuOpen field that showMenuAt
     * and the dismiss handlers work with.
     */
    public boolean isMenuOpen() {
        return dataChanged;
    }

    public void setMenuOpen(boolean showOpenMenu) {
        dataChanged = showOpenMenu;
    }

    /** Whether the rows are the rank list's of the mixed search list. */
    private boolean rankList;

    public void markAsRankList() {
        rankList = true;
    }

    /** The favourite state the rows show: a song's (key, state), or null after any change, so it is read again. */
    private Pair favState;
    /** The last action taken on each row (by adapter position) since the result came. */
    private final SparseIntArray itemActions = new SparseIntArray();
    private boolean showGuide;
    private int searchMode;

    public void setFavState(Pair favState) {
        this.favState = favState;
    }

    public Pair getFavState() {
        return favState;
    }

    /**
     * Overwrites any earlier action stored for the same position.
     */
    public void markItemAction(int position, int action) {
        itemActions.put(position, action);
    }

    /**
     * Returns 0 when no action has been recorded for the position.
     */
    public int getItemAction(int position) {
        return itemActions.get(position, 0);
    }

    /** A new result: the row actions and the favourite state are forgotten. */
    public void resetState() {
        itemActions.clear();
        favState = null;
        // -1 marks that no row's menu button has been clicked for the new result.
        clickedPosition = -1;
    }

    /** Whether the rows show the edit guide (once the user has seen it, not again). */
    public void setShowGuide(boolean showGuide) {
        this.showGuide = showGuide;
    }

    public boolean isShowGuide() {
        return showGuide;
    }

    /** How the search was made (the search page's searchMode), which the rows' reports carry. */
    public void setSearchMode(int searchMode) {
        this.searchMode = searchMode;
    }

    public int getSearchMode() {
        return searchMode;
    }

    /** Rows are not counted as seen while a row's menu is open over the list. */
    public boolean isExposurePaused() {
        return isMenuOpen();
    }

    /**
     * Entries are keyed by the item's singerId as given, and an entry with the same id replaces
     * the earlier one. The rebind lets rows pick up the new live entries through applyTextColors.
     */
    public void addSingerInfos(ArrayList<AdItem> list) {
        for(AdItem item:list) {
            singerMap.put(item.singerId, item);
        }
        notifyDataSetChanged();
    }

    /**
     * 找出当前position的演唱人
     */
    public AdItem findSingerInfo(int position) {
        // Returns a singer only if this row claimed it in singerPositions while binding and the
        // singer is still living; a row that has not been bound yet returns null.
        SongGroup item = getItem(position);
        if (item == null || item.getSong() == null) {
            return null;
        }
        SingerInfo[] singerInfos = item.getSong().getSingerInfos();
        if (singerInfos != null && singerInfos.length > 0) {
            for (SingerInfo info : singerInfos) {
                if (info == null) continue;
                if (singerPositions.get(info.getSingerId(), -1) == position) {
                    AdItem singer = singerMap.get(String.valueOf(info.getSingerId()));
                    if (singer != null && singer.isLiving()) {
                        return singer;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Clears both maps without a rebind, so rows keep their current icons until they are next
     * bound, and the next bind assigns the live-icon claims afresh.
     */
    public void clearSingerCache() {
        if (singerMap != null) {
            singerMap.clear();
        }
        if (singerPositions != null) {
            singerPositions.clear();
        }
    }

    /**
     * needRefresh is computed before menuPosition changes, so it is true only when the menu is
     * reopened on the row that already has it. Type 0 songs get a new menu with comment, go-hot,
     * detail, accompaniment (when an accompany hash exists) and transfer items. Type 1 songs reuse
     * downloadMenu with accompaniment, download state, comment and go-hot items. Any other type
     * keeps the previous currentMenu.
     */
    @Override
    public void showMenuAt(int menuAt) {
        boolean needRefresh = menuAt == menuPosition && menuOpen;
        // Reported before any guard, so the click is counted even when no menu is shown
        // afterwards.
        SearchTraceReporter.traceEvent(new EasyTraceTask(context, EasyTraceEvent.CLICK_SONG_MORE).setSource(14));
        if (currentMenu == null || currentMenu.size() < 1 || menuAt < 0)
            return;
        SongGroup item = getItem(menuAt);
        if (item == null) {
            return;
        }
        final KGSong song = item.getSong();
        if (song == null) {
            return;
        }
        SearchTraceReporter.traceEvent(new SearchTraceTask(context.getApplicationContext(), EasyTraceEvent.CLICK_SEARCH_SONG_MORE, searchWord)
                                               .setSn(song.getDisplayName()).setSvar1(isMenuOpen() ? "综合tab" : "单曲tab"));
        if (song.getSongType() == 0) {
            currentMenu = AnimationHelper.createMenu(fragment);
            final KGMusic m = song.getMusic();
            //添加评论菜单项
            updateCommentMenu(needRefresh, song.getHash());
            //添加去热度榜单
            GoHotCountManager.showGoHotMenu(needRefresh, moreDialogListener, currentMenu, song.getMixId());
            setSongDetailItem(true);
            setAccompanyMenuItem(!TextUtils.isEmpty(m.getAccompanyHash()));
            addTransferMenuItem();
        } else if (song.getSongType() == 1) {
            currentMenu = downloadMenu;
            setAccompanyMenuItem(song.getAccompanyFlag() == 1);
            // setDownloadMenuItemState returns the menu to show, and currentMenu takes that
            // result.
            currentMenu = KGSystemUtil.setDownloadMenuItemState(FeeInfoFactory.buildFeeSongBean(song), currentMenu, song.getDownloadFlag());
            updateCommentMenu(needRefresh, song.getHash());
            //添加去热度榜单
            GoHotCountManager.showGoHotMenu(needRefresh, moreDialogListener, currentMenu, song.getMixId());
        }
        // Item types 1 to 3 never show the MV item. Other songs show it only with an MV hash, MV
        // enabled and a song type of 0 or 1.
        if (song.getItemTypeValue() >= 1 && song.getItemTypeValue() <= 3) {
            setDownloadItem(false);
        } else if (!TextUtils.isEmpty(song.getMvHash()) && MvConfig.isMvEnabled() && (song.getSongType() == 1 || song.getSongType() == 0)) {
            setDownloadItem(true);
        } else {
            setDownloadItem(false);
        }
        NetMusicMenuHelper.updateFavItem(
                FavTagHelper.getFavState(song.getHash(), song.getMixId()), currentMenu);
        NetMusicMenuHelper.updateKtvItem(true, currentMenu);
        moreDialogListener.setMenu(currentMenu);
        // Recorded here because dispatchMenuClick, restoreMenuState and onMenuDismissed all locate
        // the menu's row through menuPosition and menuSide.
        menuPosition = menuAt;
        menuSide = "right";
        // For songs with accompany flag 1, CommentMenuHelper adjusts currentMenu for the song
        // before the dialog opens.
        if (song.getAccompanyFlag() == 1) {
            showShareDialog(song);
        }

        moreDialog.setTitleText(song.getSongName());
        moreDialog.showWithInfo(FeeInfoFactory.buildFeeStatisticsEntity(song), song.getSingerName(), song.getSongName());
        // A second fee entity is built for setInfo and marked hasFreeAccess; a null result is
        // passed on without being marked.
        MusicFeeParams musicFeeStat = FeeInfoFactory.buildFeeStatisticsEntity(song);
        if (musicFeeStat != null) {
            musicFeeStat.hasFreeAccess = true;
        }
        moreDialog.setInfo(musicFeeStat);
        moreDialog.show();
    }

    /**
     * Animates the row back only when a menu was open on a real row; a callback whose item id is
     * R.id.czr uses the variant with options. menuOpen is cleared and the list rebound whatever
     * the state.
     */
    public void onMenuDismissed(AnimationHelper.AnimationCallback callback) {
        if (menuOpen && menuPosition >= 0) {
            if (callback != null && callback.getMenuItemId() == R.id.czr)
                AnimationHelper.animateItemWithOptions(-1, menuPosition, listView, false, true, callback);
            else
                AnimationHelper.animateItem(-1, menuPosition, listView, callback);
        }
        menuOpen = false;
        notifyDataSetChanged();
    }

    /**
     * Only calls with t == 1 reach menuListener, with the row at menuPosition; calls for type 0
     * songs pass 0 and are not forwarded here.
     */
    private void dispatchMenuClick(final MenuItem item, View actionView, int t) {
        if (moreDialogListener != null && t == 1) {
            if (menuListener != null) {
                menuListener.onMenuAction(item, menuPosition, actionView, getItem(menuPosition));
            }
        }
    }

    public void onMenuHidden(AnimationHelper.AnimationCallback callback) {
        menuOpen = false;
        notifyDataSetChanged();
    }

    // 返回当前播放歌曲所在的位置
    @Override
    public int getPlayingPosition() {
        // Scans for the current song and caches its index. If none matches, the previous
        // playingPosition is returned unchanged; an empty or null list gives -1.
        if (getDatas() != null && getDatas().size() > 0) {
            int count = getDatas().size();
            for (int i = 0; i < count; i++) {
                if (SearchSongUtils.isCurrentSong(getDatas().get(i).getSong())) {
                    playingPosition = i;
                    break;
                }
            }
            return playingPosition;
        }

        return -1;
    }

    static class ViewHolder {
        SearchSongItem songItem;
        LinearLayout hideMoreLayout;
        TextView  hideContentView;
    }

    /**
     * Starts as "left" and becomes "right" once showMenuAt has run; restoreMenuState and
     * onMenuItemSelected branch on it.
     */
    private String menuSide = "left";
    /**
     * -1 means no row's menu has been placed yet; showMenuAt sets it.
     */
    public int menuPosition = -1;
    public boolean menuOpen = false;
    /**
     * Looks at the song of the nearest non-child row at or above the first visible one. Each
     * SearchTraceState flag is cleared once it fires, so the valid-use log and the valid-play
     * event for source flag 2 are each sent once until something sets the flag again.
     */
    public void reportSearchStat(int firstVisiblePosition, int lastVisibleItem) {
        final KGSong song = getItem(findLastEnabled(firstVisiblePosition)).getSong();
        if (song != null && SearchTraceState.needValidUseTrace) {
            SearchTraceState.needValidUseTrace = false;
            if (DebugLog.isDebug) {
                DebugLog.debug("search_debug", "用户有效使用网络搜索结果");
            }
        }
        if (SearchTraceState.needSourceTrace && song != null && song.getSourceFlag() == 2) {
            SearchTraceReporter.traceEvent(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.SEARCH_VALID_PLAY));
            SearchTraceState.needSourceTrace = false;
        }
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        dataChangeListener = listener;
    }

    /**
     * onItemInserted receives the group's position after insertSubItems; onItemRemoved is called
     * after removeSubItems has collapsed a group.
     */
    public interface OnDataChangeListener {
        public void onItemInserted(int position);
        public void onItemRemoved(int position);
    }

    /**
     * Called by the comment callback with that row's position, and by dispatchMenuClick with
     * menuPosition.
     */
    public interface OnMenuItemListener {
        public void onMenuAction(MenuItem item, int position, View actionView, SongGroup group);
    }

    /**
     * Each method is called from the matching button on a row, with the group and position
     * captured when the row was last bound.
     */
    public interface OnItemButtonListener {
        public void onItemButtonClick(View playBtn, SongGroup info, int position);
        public void onMvClick(View mvBtn, SongGroup info, int position, List<SongGroup> list);
        public void onAccompanyClick(View ac, SongGroup info, int position);
        public void onRingtoneClick(View rt, SongGroup info, int position);
    }

    public interface OnItemActionListener {
        public void onItemAction(IndexRange rang, int position, View actionView, SongGroup group);
    }

    /**
     * onSingerSelected is called after a room has been entered; onSingersShown is called when the
     * chooser for several live singers opens.
     */
    public interface OnSingerListener {

        public void onSingerSelected(View view, int position, AdItem singer);

        public void onSingersShown(int position, List<AdItem> adItems);

    }

    private OnDataChangeListener dataChangeListener;
    /**
     * Outside edit mode every index is returned; in edit mode only rows whose song type is 1,
     * packed into a right-sized array. Example: song types [1, none, 0, 1] give [0, 3].
     */
    @Override
    public int[] getSelectedPositions() {
        if (!isEditMode()) {
            int[] result = new int[getDatas().size()];
            for (int i = 0; i < getDatas().size(); i++) {
                result[i] = i;

            }
            return result;
        } else {
            int[] temp = new int[getDatas().size()];
            int selectNum = 0;
            for (int i = 0; i < getDatas().size(); i++) {
                KGSong song = getDatas().get(i).getSong();
                if (song != null && song.getSongType() == 1) {
                    temp[selectNum++] = i;
                }
            }
            int[] result = new int[selectNum];
            for (int i = 0; i < selectNum; i++) {
                result[i] = temp[i];
            }
            return result;
        }
    }

    /**
     * Outside edit mode there is one slot per row, with 0 for rows without a song; in edit mode
     * only the ids of type 1 songs are returned, in row order.
     */
    @Override
    public long[] getSelectedIds() {
        if (!isEditMode()) {
            long[] result = new long[getDatas().size()];
            for (int i = 0; i < getDatas().size(); i++) {
                if (getDatas().get(i).getSong() != null) {
                    result[i] = getDatas().get(i).getSong().getSongId();
                }
            }
            return result;
        } else {
            long[] temp = new long[getDatas().size()];
            int selectNum = 0;
            for (int i = 0; i < getDatas().size(); i++) {
                if (getDatas().get(i).getSong() != null && getDatas().get(i).getSong().getSongType() == 1) {
                    temp[selectNum++] = getDatas().get(i).getSong().getSongId();
                }
            }
            long[] result = new long[selectNum];
            for (int i = 0; i < selectNum; i++) {
                result[i] = temp[i];
            }
            return result;
        }
    }

    /**
     * In edit mode this counts type 1 songs through getSelectedPositions, not the selections
     * stored in EnvManager.
     */
    @Override
    public int getSelectedCount() {
        if (!isEditMode()) {
            return getCount();
        }
        return getSelectedPositions().length;
    }



    @Override
    public void onMenuClosed(AnimationHelper.AnimationCallback callback) {
        onMenuHidden(callback);
    }

    public void onSearchEvent(String pkg, int path){

    }

    /**
     * The keyword is attached to the trace event sent when a row's more menu opens.
     */
    public void setKeyword(String searchWord) {
        this.searchWord = searchWord;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSingerListener(OnSingerListener singerListener) {
        this.singerListener = singerListener;
    }

    /**
     * Despite its name, no dialog is shown here: CommentMenuHelper is created on first use and
     * prepares currentMenu for the song, and nothing happens without moreDialogListener.
     */
    private void showShareDialog(KGSong song) {
        if (moreDialogListener == null) {
            return;
        }
        if (songMenuHelper == null) {
            songMenuHelper = new CommentMenuHelper();
        }
        songMenuHelper.prepareMenuForSong(moreDialogListener, currentMenu, song);
    }

    private CommentMenuHelper songMenuHelper = null;
    private Handler playHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int i = (Integer) msg.obj;
                    Initiator initiator = Initiator.create(fragment.getPageKey());
                    SongGroup item = getItem(i);
                    if (item == null) {
                        return;
                    }
                    KGSong song = item.getSong();
                    if (song == null) {
                        return;
                    }
                    song.setPlayFrom(257);
                    if (song.getListType() == 1012) {
                        song.setListSource(0);
                    }
                    PlaybackServiceUtil.playSong(context, song, false, initiator,
                                                                     fragment.getContext().getMusicFeesDelegate());
                    onSearchEvent(song.getDisplayName(), i);
                    break;
                default:
                    break;
            }
        }
    };

    public class SongMenuClickListener  implements View.OnClickListener {
        private boolean enabled;
        public SongMenuClickListener(boolean enable) {
            enabled = enable;
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().onClick(v);
            } catch (Throwable e) {
            }
            if (v.getTag() == null) {
                return;
            }
            // clickedPosition is stored before showMenuAt runs, because the dialog's click
            // handlers later read the row from it.
            int clicked_position = (Integer)v.getTag();
            clickedPosition = clicked_position;
            SongGroup item = getItem(clickedPosition);
            if (item == null) {
                return;
            }
            showMenuAt(clickedPosition);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * The position here indexes the more dialog's menu items; onMenuItemSelected resolves the
     * actual item through moreDialogListener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            DataCollector.getInstance().onItemClick(parent, view, position, id);
        } catch (Throwable e) {
        }
        onMenuItemSelected(parent, view, position, id);
    }

    /**
     * The song row comes from clickedPosition, not from the click position. When the menu was
     * opened from the right, the click is forwarded only after the dismiss animation ends, and the
     * callback exposes the item id so onMenuDismissed can choose the animation. Otherwise it is
     * forwarded at once. Only song types 0 and 1 are forwarded, each with its own type.
     */
    public void onMenuItemSelected(AdapterView<?> parent, final View actionView, final int position, long id) {
        final MenuItem item = moreDialogListener.getMenuItem(position);
        SongGroup dataItem = getItem(clickedPosition);
        if (dataItem == null) {
            return;
        }
        if (menuSide == "right") {
            onMenuDismissed(new AnimationHelper.AnimationCallback() {
                @Override
                public void onAnimationEnd(Animation anim) {
                    if (getItem(clickedPosition).getSong().getSongType() == 1) {
                        dispatchMenuClick(item, actionView, 1);
                    } else if (getItem(clickedPosition).getSong().getSongType() == 0) {
                        dispatchMenuClick(item, actionView, 0);
                    }
                }

                @Override
                public int getMenuItemId() {
                    return item.getItemId();
                }
            });
        } else {
            if (getItem(clickedPosition).getSong().getSongType() == 1) {
                dispatchMenuClick(item, actionView, 1);
            } else if (getItem(clickedPosition).getSong().getSongType() == 0) {
                dispatchMenuClick(item, actionView, 0);
            }
        }
    }
}
