/*
 * Shows a list of SongGroup rows in a ListView, where a row can expand inline into extra album or
 * version rows and any row can open a more-actions dialog. getView reuses a ViewHolder and binds
 * each row in a fixed order: item data and click tags, menu state, the collapse bar, then colors
 * and texts, so the text pass reads back whatever the views hold after setData. Expanding inserts
 * child rows after the parent in the shared data list and collapsing removes them, and in edit
 * mode both shift the EnvManager selection entries by the same count. showMoreMenu builds the menu
 * for the tapped song, records menuPos and shows the dialog; menu clicks reach invokeMenuCallback
 * either through handleItemClick or through the dialog adapter. notifyDataSetChanged re-reads
 * network availability before every redraw.
 */
package com.zaltatro.android.app.player.comment.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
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
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.adapter.BaseSongAdapter;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.songItem.TagSongItem;
import com.zaltatro.android.common.widget.songItem.TagSongItemLayout;
import com.zaltatro.android.netmusic.GoHotCountManager;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.config.mv.MvConfig;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.netmusic.entity.SongGroup;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

/**
 * 歌曲列表Adapter
 */
public class SongListAdapter extends BaseSongAdapter<SongGroup> implements AdapterView.OnItemClickListener {


    /**
     * Inflates new rows in createItemView whenever the list has no recycled view to hand back.
     */
    public LayoutInflater inflater;
    /**
     * Read only by onMoreMenuResult, which animates the row at menuPos inside this list.
     */
    private ListView listView = null;
    private Context context;
    private float itemMinHeight;
    /**
     * menu is the starting value of currentMenu; trackMenu is the menu showMoreMenu reuses for
     * songs of source type 1.
     */
    private Menu menu, trackMenu;
    /**
     * Every menu helper (setAccompMenuItem, setFeatureMenuItem, addTransferMenuItem,
     * updateFlagMenu, showCommentMenu) edits this field, so showMoreMenu must assign it before
     * calling them.
     */
    private Menu currentMenu;
    /**
     * Holds the previous menuPos when showMoreMenu is called while a menu is already shown.
     */
    private int lastPos = 0;
    private CommentListCallback menuCallback;
    /**
     * Shared with the dialog, CommentHelper and GoHotCountManager; a click inside it resolves its
     * song through selectedPos, so selectedPos must be set before the dialog opens.
     */
    private ListMoreDialog.ListMoreAdapter moreMenuAdapter;
    private ListMoreDialog moreDialog;
    /**
     * A single listener serves every row because it finds the row from the view tag; its false
     * flag reaches showMoreMenu as isExtand.
     */
    private View.OnClickListener toggleMenuClickListener = new ToggleMenuClickListener(false);
    private DelegateFragment fragment;
    /**
     * Index of the row whose song is playing, found once in the constructor; stays 0 when nothing
     * matches.
     */
    private int playingPos; // 播放到的哪个位置

    public SongListAdapter(DelegateFragment fragment, ArrayList<SongGroup> datas, Menu menu, Menu trackMenu,
                           ListView list,
                           CommentListCallback callback) {
        // The base adapter keeps this list, and expandGroup and collapseGroup insert into and
        // remove from it through addData and removeData.
        super(datas);
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        moreMenuAdapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {

            @Override
            public void onItemClick3(MenuItem item, View v) {
                // Uses selectedPos, set by ToggleMenuClickListener just before showMoreMenu opens
                // this dialog.
                invokeMenuCallback(item, v,
                        getItem(selectedPos).getSong().getSourceType());
            }
        });
        moreDialog = new ListMoreDialog(context, moreMenuAdapter);

        this.listView = list;
        this.menu = menu;
        this.trackMenu = trackMenu;
        this.menuCallback = callback;
        this.currentMenu = this.menu;
        this.itemMinHeight = context.getResources().getDimension(
                R.dimen.ajk);

        // The search for the playing row is skipped for network playback and for an empty or null
        // list, which leave playingPos at 0.
        if (datas != null && datas.size() > 0 && !PlaybackServiceUtil.isNetPlay()) {
            int count = datas.size();
            for (int i = 0; i < count; i++) {
                KGSong song = datas.get(i).getSong();
                // Source type 0 songs are matched through a KGFile carrying the song id, the
                // others are matched as songs; e.g. if the second row matches, playingPos becomes
                // 1 and the loop stops at the first hit.
                if (song.getSourceType() == 0) {
                    if (PlaybackServiceUtil
                            .comparePlaySongAndInputSong(new KGFile().setFileId(song.getId()))) {
                        playingPos = i;
                        break;
                    }
                } else {
                    if (PlaybackServiceUtil.comparePlaySongAndInputSong(song)) {
                        playingPos = i;
                        break;
                    }
                }

            }
        } else {
            playingPos = 0;
        }
    }

    private static int STATE_SINGLE = 1, STATE_MULTI = 2;

    // 网络状态
    private boolean canUseNetService = true;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = createItemView(position, convertView, parent);
        return rowView;
    }

    @SuppressLint("NewApi")
    private View createItemView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Inflates and builds the holder only for a fresh row; a recycled row already carries its
        // ViewHolder as its tag.
        if (convertView == null) {
            try {
                convertView = inflater.inflate(R.layout.ck5, null);
            } catch (OutOfMemoryError e) {
                DebugLog.e(e);
                // On OutOfMemoryError while inflating, the row is logged and null is handed back
                // to the ListView instead of a view.
                return null;
            }
            viewHolder = new ViewHolder();
            initHolder((TagSongItemLayout) convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SongGroup songGroup = getItem(position);

        // bindColors runs last because it sets text colors and backgrounds over whatever the
        // earlier steps left on the recycled row.
        bindSongItem(position, viewHolder, songGroup);
        refreshMenuState(position, viewHolder, songGroup);
        bindMoreButton(position, viewHolder, songGroup);
        bindColors(convertView, viewHolder, songGroup);

        return convertView;
    }

    private void initHolder(TagSongItemLayout root, ViewHolder viewHolder) {
        viewHolder.songItem = root.getSongItem();
        viewHolder.moreLayout = root.getHideMoreLayout();
        viewHolder.moreText = root.getHideContentView();
    }

    private void bindSongItem(int position, ViewHolder viewHolder, SongGroup songGroup) {
        viewHolder.songItem.setEditMode(isEditMode());
        viewHolder.songItem.setAudioSelectedPos(position);
        viewHolder.songItem.setData(songGroup);
        // 标记都是下标
        viewHolder.songItem.getInsetPlayIcon().setTag(position);
        viewHolder.songItem.getToggleMenuBtn().setTag(position);
        viewHolder.songItem.getMoreIconView().setTag(position);
        viewHolder.songItem.setCanUseNetService(canUseNetService);
        // A new PlayClickListener is created on every bind so it captures this row's group, while
        // the toggle listener is shared and reads the position from its tag.
        viewHolder.songItem.getInsetPlayIcon().setOnClickListener(new PlayClickListener(songGroup));
        viewHolder.songItem.getToggleMenuBtn().setOnClickListener(toggleMenuClickListener);
        // This tag is the index collapseGroup receives from the collapse bar, and the bar is
        // visible only on the last child row of a group.
        viewHolder.moreLayout.setTag(position);
    }

    private void bindColors(View convertView, ViewHolder viewHolder, SongGroup songGroup) {
        String lastestAlbum = PlaybackServiceUtil.getAlbumName();
        // A null or empty album becomes "" so the equals check below never runs on null.
        if (TextUtils.isEmpty(lastestAlbum))
            lastestAlbum = "";
        int textPrimaryColor = SkinManager2.getInstance()
                .getColor(SkinColorType.PRIMARY_TEXT);
        int textSecondaryTextColor = SkinManager2.getInstance()
                .getColor(SkinColorType.SECONDARY_TEXT);

        // Highlights the row only when it holds the playing song and its album name equals the
        // album being played, so the same song listed under another album row stays plain.
        if (PlaybackServiceUtil.comparePlaySongAndInputSong(songGroup.getSong()) &&
                lastestAlbum.equals(songGroup.getSong().getAlbumName())) {
            viewHolder.songItem.getSongNameView().setTextColor(textPrimaryColor);
            viewHolder.songItem.getSingerNameView().setTextColor(textSecondaryTextColor);
            viewHolder.songItem.getTopicView().setTextColor(textSecondaryTextColor);
            viewHolder.songItem.getIndicator().setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(context.getResources().getColor(
                    com.zaltatro.common.R.color.search_item_press_color));
        } else {
            viewHolder.songItem.getIndicator().setVisibility(View.INVISIBLE);
            // A fee song that is not playable has its texts drawn at 30% alpha of the skin colors.
            if (com.zaltatro.framework.musicfees.MusicFeeUtils.isFeeSong(songGroup.getSong().getPrivilege())
                    && !com.zaltatro.framework.musicfees.MusicFeeUtils.isPlayable(songGroup.getSong().getPrivilege())) {

                viewHolder.songItem.getSongNameView().setTextColor(SkinColorUtils.getAlphaColor(textPrimaryColor, 0.3f));
                viewHolder.songItem.getSingerNameView().setTextColor(SkinColorUtils.getAlphaColor(textSecondaryTextColor, 0.3f));
                viewHolder.songItem.getTopicView().setTextColor(SkinColorUtils.getAlphaColor(textSecondaryTextColor, 0.3f));

            } else {
                viewHolder.songItem.getSongNameView().setTextColor(textPrimaryColor);
                viewHolder.songItem.getSingerNameView().setTextColor(textSecondaryTextColor);
                viewHolder.songItem.getTopicView().setTextColor(textSecondaryTextColor);
            }

            // expandGroup marks every child row selected, so child rows get the skin-dependent
            // "more" background from setRowBackground.
            if (songGroup.isSelected()) {
                setRowBackground(convertView);
            } else {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.a44));
            }

        }
        // Runs after the color choice so the offline dimming in bindTexts overrides it.
        bindTexts(viewHolder, songGroup, textPrimaryColor, textSecondaryTextColor);
    }

    private void bindTexts(ViewHolder viewHolder, SongGroup songGroup,
                           int textPrimaryColor, int textSecondaryTextColor) {
        // When the network is unavailable and the song is not local (local icon hidden), the
        // current texts are rebuilt as colored text and also recolored at 30% alpha.
        if (!canUseNetService && viewHolder.songItem.getLocalIconView().getVisibility() != View.VISIBLE) {

            CharSequence songName = viewHolder.songItem.getSongNameView().getText();
            CharSequence singerName = viewHolder.songItem.getSingerNameView().getText();
            CharSequence topicName = viewHolder.songItem.getTopicView().getText();

            int songColor = SkinColorUtils.getAlphaColor(textPrimaryColor, 0.3f);
            int sTopColor = SkinColorUtils.getAlphaColor(textSecondaryTextColor, 0.3f);
            // Empty texts are left as they are and not wrapped.
            if (!TextUtils.isEmpty(songName))
                songName = StringUtils.getColoredText(songName.toString(), songColor);
            if (!TextUtils.isEmpty(singerName))
                singerName = StringUtils.getColoredText(singerName.toString(), sTopColor);
            if (!TextUtils.isEmpty(topicName))
                topicName = StringUtils.getColoredText(topicName.toString(), sTopColor);

            viewHolder.songItem.getSongNameView().setText(songName);
            viewHolder.songItem.getSingerNameView().setText(singerName);
            viewHolder.songItem.getTopicView().setText(topicName);
            viewHolder.songItem.getSongNameView().setTextColor(songColor);
            viewHolder.songItem.getSingerNameView().setTextColor(sTopColor);
            viewHolder.songItem.getTopicView().setTextColor(sTopColor);
        }

        String singer = songGroup.getSong().getArtistName();
        String album = songGroup.getSong().getAlbumName();
        // Only a song with both an artist and an album shows the third (topic) line and uses the
        // three-line minimum height; otherwise the topic view is removed and the two-line height
        // is used.
        if (!TextUtils.isEmpty(singer) && !TextUtils.isEmpty(album)) {
            viewHolder.songItem.getTopicView().setVisibility(View.VISIBLE);
            viewHolder.songItem.setMinimumHeight((int) KGApplication.getContext().getResources()
                    .getDimension(com.zaltatro.common.R.dimen.search_list_three_item_height));
        } else {
            viewHolder.songItem.getTopicView().setVisibility(View.GONE);
            viewHolder.songItem.setMinimumHeight((int) KGApplication.getContext().getResources()
                    .getDimension(com.zaltatro.common.R.dimen.search_list_two_item_height));
        }
    }

    private void bindMoreButton(int position, ViewHolder viewHolder, SongGroup songGroup) {

        // The label depends on selectedIndex, copied from the parent row in expandGroup: 0 reads
        // "more albums" and any other value reads "more versions"; the number is getPosition, the
        // child count stored on the last child, e.g. 3 for three extra albums.
        if (songGroup.getSelectedIndex() == 0) {
            viewHolder.moreText.setText("收起更多专辑（" + songGroup.getPosition() + "）");
        } else if (songGroup.getSelectedIndex() == 1) {
            viewHolder.moreText.setText("收起更多版本（" + songGroup.getPosition() + "）");
        } else {
            viewHolder.moreText.setText("收起更多版本（" + songGroup.getPosition() + "）");
        }
        viewHolder.moreLayout.setOnClickListener(collapseClickListener);
        viewHolder.songItem.getMoreIconView().setOnClickListener(expandClickListener);

        // 展开后显示收起更多专辑文字
        if (getItem(position).isExpanded()) {
            // Only the last child row of an expanded group has isExpanded set, so only that row
            // shows the collapse bar.
            viewHolder.moreLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.moreLayout.setVisibility(View.GONE);
        }
    }

    //根据当前信息，刷新出菜单按钮的状态
    private void refreshMenuState(int position, ViewHolder viewHolder, SongGroup songGroup) {
        {
            // Touches the menu only for the row whose menu is open on the right side, re-syncing
            // the accompaniment, MV flag and KTV entries with that song.
            if (menuPos == position && menuShown  && !menuSide.equals("left")) {
                setAccompMenuItem(songGroup.getSong().getAccompanyState() == 1);
                if(!TextUtils.isEmpty(songGroup.getSong().getMvHash()) && MvConfig.isMvEnabled()) {
                    updateFlagMenu(true);
                }
                NetMusicMenuHelper.updateKtvItem(true, currentMenu);
            }
        }
    }

    // 刷新前更新网络是否可用
    @Override
    public void notifyDataSetChanged() {
        // Reads network state before the base redraw so every row bound in this pass sees the same
        // canUseNetService value.
        canUseNetService = NetworkChecker.isNetworkAvailable();
        super.notifyDataSetChanged();
    }

    private void setRowBackground(View convertView) {
        // Dark skins use the deep "more" background color, other skins the light one.
        if (SkinUtils.isDarkSkin()) {
            convertView.setBackgroundColor(context.getResources().getColor(com.zaltatro.common.R.color.kg_music_more_deep_bg));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(com.zaltatro.common.R.color.kg_music_more_bg));
        }
    }

    /**
     * Cached on each row view via setTag so rebinding skips the view lookups.
     */
    static class ViewHolder {
        TagSongItem songItem;
        LinearLayout moreLayout;
        TextView moreText;
    }

    private class PlayClickListener implements View.OnClickListener {
        /**
         * Stays null if constructed with null, and dispatchClick then passes null to the listener.
         */
        private SongGroup group = null;

        public PlayClickListener(SongGroup group) {
            if (group != null) {
                this.group = group;
            }
        }

        public void dispatchClick(final View v) {
            // Without a listener set through setItemListener a play tap only records the click.
            if (itemListener != null) {
                itemListener.onSongAction(v,
                        group);
            }
        }

        @Override
        public void onClick(final View v) {
            try {
                // Any failure in click tracking is swallowed so the click is still dispatched.
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            dispatchClick(v);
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
     * menuPos is -1 while no menu has been placed; menuSide starts as "left" and showMoreMenu sets
     * it to "right", which changes how refreshMenuState and handleItemClick behave.
     */
    public boolean menuShown = false;
    private String menuSide = "left";
    public int menuPos = -1;        // 要显示菜单的位置

    public class ToggleMenuClickListener implements View.OnClickListener {

        /**
         * Passed on unchanged as the isExtand argument of showMoreMenu.
         */
        private boolean flag;

        public ToggleMenuClickListener(boolean groupable) {
            this.flag = groupable;
        }

        public void onToggleClick(View v) {
            // Views without an index tag are ignored.
            if(v.getTag() == null) {
                return;
            }

            int position = (Integer) v.getTag();
            // Stored before showing the menu because both handleItemClick and the dialog adapter
            // read the song from selectedPos.
            selectedPos = position;
            if (getItem(selectedPos) == null) {
                return;
            }
            showMoreMenu(selectedPos, false,  this.flag);
        }

        @Override
        public void onClick(final View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            onToggleClick(v);
        }

    }

    /**
     * Attached to the collapse bar of the last child row; its tag is that child's index, which is
     * exactly what collapseGroup expects.
     */
    private View.OnClickListener collapseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }

        public void handleClick(View v) {
            if(v.getTag() == null) {
                return;
            }

            int position = (Integer) v.getTag();
            // 收起更多
            collapseGroup(position);
        }
    };

    /**
     * Attached to the more icon of a row; isVisible on that row tells whether its group is
     * currently expanded.
     */
    private View.OnClickListener expandClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }

        public void handleClick(View v) {
            if(v.getTag() == null) {
                return;
            }

            int position = (Integer) v.getTag();
            // 展开的分组
            if (getItem(position) == null) {
                return;
            }
            boolean isExpand = getItem(position).isVisible();
            // The number of extra songs, which equals the number of child rows expandGroup
            // inserted right after this row.
            int mCount = getItem(position).getSongs() != null ?
                    getItem(position).getSongs().size() : 0;
            // 如果已经打开过，则收起
            if (isExpand) {
                if (!getItem(position).isVisible()) {
                    return;
                }
                // collapseGroup needs the last child index, e.g. a parent at 3 with 2 songs passes
                // 5.
                collapseGroup(position + mCount);
            } else {
                // 如果没打开过，则展开
                if (getItem(position).isVisible()) {
                    return;
                }
                // Marked expanded before the children are inserted, so the next tap on the same
                // icon takes the collapse branch.
                getItem(position).setVisible(true);
                // With a menu shown, the menu is rebuilt for this row before the list changes.
                if (menuShown && position >= 0) {
                    showMoreMenu(position, true, isExpand);
                }
                expandGroup(position);
            }

        }
    };

    /**
     * 展开更多专辑
     */
    private void expandGroup(int position) {
        // Each extra song becomes its own SongGroup row carrying the headline skin color as its
        // highlight color; with no extra songs nothing is inserted even though the parent stays
        // marked visible.
        ArrayList<KGSong> moreSongs = getDatas().get(position)
                .getSongs();
        int count = moreSongs.size();

        int highLightColor = SkinManager2.getInstance()
                .getColor(SkinColorType.HEADLINE_TEXT);

        if (count > 0) {
            ArrayList<SongGroup> list = new ArrayList<SongGroup>();

            for (int i = 0; i < count; i++) {
                SongGroup group = new SongGroup();

                KGSong song = moreSongs.get(i);
                song.setHighlightColor(highLightColor);// 设置高亮的颜色

                group.setSong(song);
                // Selected here means "child row"; bindColors gives it the "more" background.
                group.setSelected(true);

                // 保存下标
                group.setSelectedIndex(getDatas().get(position).getSelectedIndex());
                list.add(group);
            }

            // 记录更多专辑的最后一个下标
            list.get(count - 1).setExpanded(true);
            // The last child stores the child count, which collapseGroup reads to know how many
            // rows to remove; e.g. 2 extra songs give the last child position 2.
            list.get(count - 1).setPosition(count);

            // Indices of selected rows after the parent, which move down by count once the
            // children are inserted.
            ArrayList<Integer> moveList = new ArrayList<Integer>();
            // 编辑模式刷新
            if (isEditMode()) {
                // Every selection past the parent is removed now and re-added later with a shifted
                // index; e.g. with the parent at 3 and 2 children, a selected row at 5 is re-added
                // at 7.
                for (int i = position + 1; i < getCount(); i++) {
                    if (EnvManager.isSelectedListContain((int) getItemId(i))) {
                        EnvManager.removeFromSelectedList(i, getItemId(i));
                        moveList.add(i);
                    }
                }
            }
            // Children go directly after the parent, pushing all later rows down by count.
            addData(position + 1, list);
            // 编辑模式刷新
            if (isEditMode()) {
                for (Integer integer : moveList) {
                    // After the insertion, integer + count is the new index of the same item, so
                    // getItemId returns the id of the row that was selected.
                    EnvManager.addToSelectedList(integer + count,
                            getItemId(integer + count));
                }
            }

            notifyDataSetChanged();

        }

    }

    /**
     * 收起更多专辑
     */
    private void collapseGroup(int position) {
        // An index past the end of the list is ignored.
        if (position >= getDatas().size()) {
            return;
        }
        // Only the last child of a group has a nonzero position, so a call on any other row
        // removes nothing.
        int count = getDatas().get(position).getPosition();
        if (count > 0) {

            ArrayList<Integer> moveList = new ArrayList<Integer>();
            // 如果是编辑模式，则取消选择
            if (isEditMode()) {
                // Scans from the first child to the end: selections on the children are dropped,
                // and those after the group are re-added count places earlier; e.g. position 5,
                // count 2: a selection at 8 moves to 6.
                for (int i = position - count + 1; i < getCount(); i++) {
                    if (EnvManager.isSelectedListContain((int) getItemId(i))) {

                        EnvManager.removeFromSelectedList(i, getItemId(i));
                        if (i > position) {
                            moveList.add(i);
                        }
                    }
                }
            }
            // Removes from the last child backwards so the indices still to be removed stay valid;
            // e.g. position 5, count 2 removes 5, then 4.
            for (int i = position; i > position - count; i--) {
                removeData(i);
            }

            if (isEditMode()) {
                for (Integer integer : moveList) {
                    EnvManager.addToSelectedList(integer - count,
                            getItemId(integer - count));
                }
                // The fragment's edit-mode delegate, if any, is asked to refresh its selection
                // after the shift.
                if (fragment
                        .getEditModeDelegate() != null) {
                    fragment
                            .getEditModeDelegate().refreshSelection();
                }
            }

            // If the open menu belonged to the parent or one of the removed rows, it is marked
            // closed.
            if (menuPos <= position && menuPos >= position - count
                    && menuShown) { // 菜单滚动走了
                menuShown = false;
            }

            // The parent sits at position - count; clearing its visible flag lets the next tap on
            // its more icon expand it again.
            getItem(position - count).setVisible(false);
            notifyDataSetChanged();
        }

    }

    // 显示更多菜单
    public void showMoreMenu(int position, boolean isUserClick, boolean isExtand) {
        // from is true when the menu is already open on this same row; it is passed to the comment
        // and go-hot helpers.
        final boolean from = (position == menuPos && menuShown); // 是否从打开的状态切换过来

        if (menuShown) {
            lastPos = menuPos;
        }

        //显示更多菜单（全部列表接口）
        BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.SHOW_MORE_MENU).setType(2));


        // The check runs on the menu from the previous call, before the branches below replace it;
        // a null or empty menu or a negative position stops the call.
        Menu currentMenu = this.currentMenu;
        if (currentMenu == null || currentMenu.size() < 1 || position < 0) {
            return;
        }
        final KGSong lastit = getItem(position).getSong();
        // Source type 0 gets a fresh menu from AnimationHelper, stored as currentMenu, followed by
        // comment, go-hot, feature, accompaniment (only when the music has an accompaniment hash)
        // and transfer entries.
        if (lastit.getSourceType() == 0) {
            currentMenu = AnimationHelper.createMenu(fragment);
            Menu tmp = currentMenu;
            this.currentMenu = tmp;

            KGMusic m=lastit.toKGMusic() ;
            showCommentMenu(from, lastit.getHash());
            GoHotCountManager.showGoHotMenu(from, moreMenuAdapter, this.currentMenu, lastit.getMixId());
            setFeatureMenuItem(true);
            setAccompMenuItem(!TextUtils.isEmpty(m.getAccompanyHash()));// 设置伴唱菜单
            addTransferMenuItem();// 设置转移的
        } else if (lastit.getSourceType() == 1) {
            // Source type 1 reuses the same trackMenu object each time, so the helpers remove an
            // entry before adding it again; other source types keep the previous currentMenu.
            this.currentMenu = trackMenu;

            setAccompMenuItem(lastit.getAccompanyState() == 1);// 设置伴唱菜单

            // The download entry state comes from the song's fee info and download flag, and the
            // returned menu replaces currentMenu.
            this.currentMenu = KGSystemUtil.setDownloadMenuItemState(FeeInfoFactory.buildFeeSongBean(lastit), this.currentMenu, lastit.getDownloadFlag());

            showCommentMenu(from, lastit.getHash());
            GoHotCountManager.showGoHotMenu(from, moreMenuAdapter, this.currentMenu, lastit.getMixId());

        }
        // 显示视频
        if (lastit.getMvType() >= 1 && lastit.getMvType() <= 3) {// 有视频，显示MV
            // An MV type from 1 to 3 sets the MV entry off; otherwise it is on only when the song
            // has an MV hash, MV is enabled and the source type is 0 or 1.
            updateFlagMenu(false);
        } else { // 没视频
            if (!TextUtils.isEmpty(lastit.getMvHash()) && MvConfig.isMvEnabled() &&
                    (lastit.getSourceType() == 1 || lastit.getSourceType() == 0)) { // 显示伴生MV
                updateFlagMenu(true);
            } else {
                updateFlagMenu(false);
            }
        }
        // 更新收藏的状态
        NetMusicMenuHelper.updateFavItem(FavTagHelper.isFavorite(lastit.getHash(), lastit.getMixId()),
                this.currentMenu);
        NetMusicMenuHelper.updateKtvItem(true, this.currentMenu);

        // The adapter gets the menu only after every edit, and menuPos and menuSide are recorded
        // before the dialog shows.
        moreMenuAdapter.setMenu(this.currentMenu);
        menuPos = position;
        menuSide = "right";
        moreDialog.setTitleText(lastit.getDisplayName());//歌名
        moreDialog.showWithInfo(FeeInfoFactory.buildFeeStatisticsEntity(lastit),
                lastit.getSingerName(), lastit.getDisplayName());
        moreDialog.updatePayButton(FeeInfoFactory.buildFeeStatisticsEntity(lastit));
        moreDialog.show();

    }

    /**
     * The entry is removed first so re-adding never duplicates it, and order size() + 1 places it
     * after the existing entries.
     */
    private void setAccompMenuItem(boolean has) {
        if (has) {
            if (currentMenu.findItem(R.id.cyu) != null) {
                currentMenu.removeItem(R.id.cyu);
            }
            currentMenu.add(0, R.id.cyu, currentMenu.size() + 1, com.zaltatro.common.R.string.pop_rightmenu_accom)
                    .setIcon(com.zaltatro.common.R.drawable.audio_list_item_rightmenu_accom);
        } else {
            if (currentMenu.findItem(R.id.cyu) != null) {
                currentMenu.removeItem(R.id.cyu);
            }
        }

    }

    private CommentHelper commentHelper = null;

    private void showCommentMenu(boolean changeable, String filehash_) {
        // Created lazily and then reused for every later menu.
        if (commentHelper == null) {
            commentHelper = new CommentHelper();
        }
        commentHelper.setupCommentMenu(changeable,
                moreMenuAdapter, currentMenu,
                filehash_);
    }

    /**
     * Same remove-then-append pattern as setAccompMenuItem, for the feature entry.
     */
    private void setFeatureMenuItem(boolean has) {
        if (has) {
            if (currentMenu.findItem(R.id.d00) != null) {
                currentMenu.removeItem(R.id.d00);
            }
            currentMenu.add(0, R.id.d00, currentMenu.size() + 1, R.string.c_l)
                    .setIcon(R.drawable.cg);
        } else {
            if (currentMenu.findItem(R.id.d00) != null) {
                currentMenu.removeItem(R.id.d00);
            }
        }

    }

    private void updateFlagMenu(boolean has) {
        NetMusicMenuHelper.updateMvItem(has, currentMenu);
    }


    /**
     * Always re-appends the transfer entry at the end; only source type 0 menus call this, and
     * they are rebuilt fresh each time.
     */
    private void addTransferMenuItem() {
        if (currentMenu.findItem(com.zaltatro.common.R.id.pop_rightmenu_transfer) != null) {
            currentMenu.removeItem(com.zaltatro.common.R.id.pop_rightmenu_transfer);
        }
        currentMenu.add(0, com.zaltatro.common.R.id.pop_rightmenu_transfer, currentMenu.size() + 1,
                        com.zaltatro.common.R.string.pop_rightmenu_transfer)
                .setIcon(com.zaltatro.common.R.drawable.audio_list_item_rightmenu_transfer);
    }

    public void onMoreMenuResult(final AnimationHelper.AnimationCallback callback) {
        // The row animation runs only when a menu is marked shown at a valid index, using the
        // flagged variant for the czr entry; the shown flag is cleared and the list redrawn in
        // every case.
        if (menuShown) {
            if (menuPos >= 0) {
                if (callback == null || callback.getMenuItemId() != R.id.czr) {
                    AnimationHelper.startItemAnimation(-1, menuPos, listView, callback);
                } else {
                    AnimationHelper.startItemAnimationWithFlags(-1, menuPos, listView, false, true, callback);
                }

            }
        }
        menuShown = false;
        notifyDataSetChanged();
    }

    public int selectedPos; // 点击的位置

    public interface OnSongActionListener {
        void onSongAction(View v, SongGroup songGroup);
    }

    private OnSongActionListener itemListener = null;

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        try {
            DataCollector.getInstance().trackItemClick(parent, view, position, id);
        } catch (Throwable e) {
        }
        handleItemClick(parent, view, position, id);
 	}

 	public void handleItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        // The dialog list position selects the menu item; the song comes from selectedPos.
        final MenuItem moreMenuItem = moreMenuAdapter.getMenuItem(position);
        if (getItem(selectedPos) == null) {
            return;
        }
        // Once showMoreMenu has set menuSide to "right", the callback is deferred to the end of
        // the row animation that onMoreMenuResult starts.
        if (menuSide == "right") {
            onMoreMenuResult(new AnimationHelper.AnimationCallback() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    // selectedPos is read when the animation ends, not when the item was clicked.
                    if (getItem(selectedPos).getSong().getSourceType() == 1) {
                        invokeMenuCallback(moreMenuItem,
                                view,
                                1);
                    } else if (getItem(selectedPos).getSong().getSourceType() == 0) {
                        invokeMenuCallback(moreMenuItem,
                                view,
                                0);
                    }
                }

                @Override
                public int getMenuItemId() {
                    return moreMenuItem.getItemId();
                }
            });
        } else {
            if (getItem(selectedPos).getSong().getSourceType() == 1) {
                invokeMenuCallback(moreMenuItem, view, 1);
            } else if (getItem(selectedPos).getSong().getSourceType() == 0) {
                invokeMenuCallback(moreMenuItem, view, 0);
            }
        }
    }


    /**
     * 菜单点击交给回调处理
     */
    private void invokeMenuCallback(MenuItem menuItem, View rowView, int type) {
        // Only type 1 (source type 1 songs) is forwarded, and the callback receives menuPos rather
        // than selectedPos; type 0 does nothing here.
        if (moreMenuAdapter != null && type == 1) {

            if (menuCallback != null) {
                menuCallback.onMenuItemClick(menuItem, menuPos, rowView);
            }

        }
    }

    @Override
    public void onMenuClosed(final AnimationHelper.AnimationCallback callback) {
        resetMenuState(callback);
    }

    public void resetMenuState(final AnimationHelper.AnimationCallback callback) {
        // Closing clears the shown flag and redraws so refreshMenuState stops touching the menu.
        menuShown = false;
        notifyDataSetChanged();
    }

    public SongListAdapter setItemListener(OnSongActionListener actionListener) {
        // Returns the adapter so the call can be chained after construction.
        this.itemListener = actionListener;

        return this;
    }

    /**
     * 获取选择的标记，编辑模式状态需要选择的
     */
    @Override
    public int[] getSelectedPositions() {
        // Outside edit mode every index counts as selected; in edit mode only rows of source type
        // 1 count, e.g. source types [1, 0, 1] give [0, 2].
        if (!isEditMode()) {
            int[] positions = new int[getDatas().size()];
            for (int i = 0; i < getDatas().size(); i++) {
                positions[i] = i;
            }
            return positions;
        } else {
            int[] positions = new int[getDatas().size()];
            int j = 0;
            for (int i = 0; i < getDatas().size(); i++) {
                if (getDatas().get(i).getSong().getSourceType() == 1) {
                    positions[j++] = i;
                }
            }
            // Copies the first j entries into an array of exact length so callers never see
            // trailing zeros.
            int[] temp = new int[j];
            for (int i = 0; i < j; i++) {
                temp[i] = positions[i];
            }
            return temp;
        }
    }


    /**
     * 返回选择集合
     */
    @Override
    public long[] getSelectedIds() {
        // Mirrors getSelectedPositions but collects song ids, again keeping only source type 1
        // rows in edit mode.
        if (!isEditMode()) {
            long[] positions = new long[getDatas().size()];
            for (int i = 0; i < getDatas().size(); i++) {
                positions[i] = getDatas().get(i).getSong().getId();
            }
            return positions;
        } else {
            long[] positions = new long[getDatas().size()];
            int j = 0;
            for (int i = 0; i < getDatas().size(); i++) {
                if (getDatas().get(i).getSong().getSourceType() == 1) {
                    positions[j++] = getDatas().get(i)
                            .getSong().getId();
                }
            }
            long[] temp = new long[j];
            for (int i = 0; i < j; i++) {
                temp[i] = positions[i];
            }
            return temp;
        }
    }


    /**
     * 当前选择数量
     */
    @Override
    public int getSelectedCount() {
        // In edit mode this is the number of source type 1 rows, as computed by
        // getSelectedPositions.
        if (!isEditMode()) {
            return getCount();
        } else {
            return getSelectedPositions().length;
        }
    }
}
