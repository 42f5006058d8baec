/*
 * Binds lyric-search results to list rows and drives each row's action menu and playback. getView
 * reuses rows through ViewHolder. It colours the title and subtitle by play state, fee restriction
 * and network state. It builds the lyric text from the song or from LyricHighlightCache and stores
 * the result back on the song. A tap on a row's menu button calls showMenuForPosition, which
 * adjusts a menu, remembers menuPosition and opens moreDialog, and menu clicks reach the
 * CommentListCallback through dispatchMenuItemClick with that remembered position. A tap on the
 * more icon runs MoreClickListener, whose PlayCheckCallback sends a message to playHandler that
 * plays the tapped song.
 */
package com.zaltatro.android.netmusic.search.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Song4LyricSearch;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.AnimationHelper.AnimationCallback;
import com.zaltatro.android.common.utils.DownloadStateUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.BtnToggleMenu;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.netmusic.GoHotCountManager;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.netmusic.search.LyricHighlightCache;
import com.zaltatro.android.netmusic.search.LyricHighlightCache.LyricHighlight;
import com.zaltatro.common.R;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.config.mv.MvConfig;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.FeeStatusUtils;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.scan.ScanStateHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;

public class LyricSearchAdapter extends BaseListAdapter<Song4LyricSearch> implements AdapterView.OnItemClickListener {

    /**
     * Receives the position of a row whose lyric button was tapped; getView passes the position
     * captured when that row was last bound.
     */
    public static interface OnItemButtonListener {
        public void onItemButtonClick(int position);
    }

    /**
     * Called without a null check from the lyric button listener, so it must be set whenever a
     * lyric button can be visible and tapped.
     */
    private OnItemButtonListener extralistener;

    /**
     * True while moreDialog is shown for menuPosition; showMenuForPosition sets it, and closeMenu
     * and resetMenuState clear it. Opening the same row again while it is true counts as a reshow.
     */
    private boolean menuOpen = false;

    private Drawable skinBackground = null;

    public LayoutInflater inflater;

    private CommentListCallback actionListener;

    /**
     * Parent width, captured on the first bound row while this is still -1 and not measured again
     * afterwards.
     */
    private int listWidth = -1;
    /**
     * Row whose menu was last opened, -1 until the first open; dispatchMenuItemClick reports this
     * position, not one taken from the clicked view.
     */
    private int menuPosition = -1;

    /**
     * updateMenuForSong uses defaultMenu for menu type 0 and alternate_menu for type 1;
     * currentMenu is the menu handed to menuAdapter and to the menu helpers.
     */
    private Menu defaultMenu;
    private Menu alternate_menu;
    private Menu currentMenu;

    private Context context;

    /**
     * Set to "right" whenever showMenuForPosition opens a menu, which makes handleItemClick close
     * the menu with an animation before dispatching instead of dispatching at once.
     */
    private String menuSide = "left";

    private ListMoreDialog moreDialog;

    /**
     * Position of the last row that getView bound fully; rows returned early do not update it.
     */
    private int lastBoundPosition = -1;
    private ListView listView = null;

    private static final String TAG = LyricSearchAdapter.class.getSimpleName();

    /**
     * Backs moreDialog; its listener forwards to dispatchMenuItemClick, and handleItemClick looks
     * items up in it by index.
     */
    private ListMoreDialog.ListMoreAdapter menuAdapter;

    private float audioitemToppadding;

    /**
     * Decoded once in the constructor and kept for the adapter's lifetime.
     */
    private Bitmap downloadSuccessBitmap;

    /**
     * Refreshed from NetworkChecker on each notifyDataSetChanged; when false, rows with scan state
     * 0 get dimmed text and lose their lyric highlight spans.
     */
    private boolean networkEnable = true;

    private DelegateFragment fragment;

    /**
     * Views of one row, found once when the row is inflated and stored in its tag, so recycled
     * rows skip the findViewById calls.
     */
    static class ViewHolder {
        ImageView playingIcon;
        ImageView hiddenIcon;
        ImageView moreIcon;// 下载按钮
        TextView titleText;
        TextView subtitleText;
        TextView extraText;
        RelativeLayout normalContainer;
        BtnToggleMenu menuButton;
        RelativeLayout itemContainer;

        TextView lyricText;
        View lyricButton;


        CheckBox checkBox;// 多选的CheckBox
        ImageView localIcon;
        ImageView musicFeeIcon;
        ImageView priceIcon;
        ImageView cloudIcon;// 云图标
        ImageView freeIcon;
        ImageView fullPriceIcon;
    }

    // 供同包的监听器类访问私有成员
    static void performMenuItemClick(LyricSearchAdapter adapter, MenuItem item, View view) {
        adapter.dispatchMenuItemClick(item, view);
    }

    static DelegateFragment fragmentOf(LyricSearchAdapter adapter) {
        return adapter.fragment;
    }

    static Handler playHandlerOf(LyricSearchAdapter adapter) {
        return adapter.playHandler;
    }

    static Context contextOf(LyricSearchAdapter adapter) {
        return adapter.context;
    }

    /**
     * The fragment must return a non-null context, because the inflater, dialog, resources and
     * skin background all come from it. The menu argument becomes the starting currentMenu, and
     * second_menu becomes the alternate menu.
     */
    public LyricSearchAdapter(DelegateFragment fragment, ArrayList<Song4LyricSearch> datalist,
                              Menu menu, Menu second_menu, ListView listView, OnClickListener midkugoupClickListener, OnClickListener collectionClickListener,
                              OnClickListener shareClickListener, CommentListCallback actionListener, OnItemButtonListener listener) {

        super(datalist);
        this.fragment = fragment;
        this.context = this.fragment.getContext();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clicks in the dialog's list go to dispatchMenuItemClick, which reports them with the
        // remembered menuPosition.
        menuAdapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
            @Override
            public void onItemClick3(MenuItem item, View view) {
                dispatchMenuItemClick(item, view);
            }
        });
        moreDialog = new ListMoreDialog(context, menuAdapter);
        this.defaultMenu = menu;
        this.alternate_menu = second_menu;
        this.currentMenu = this.defaultMenu;

        this.listView = listView;
        this.actionListener = actionListener;
        loadSkinBackground();
        Resources resource = context.getResources();
        int icoWidth = (int) resource.getDimension(R.dimen.audio_item_local_icon_height);
        audioitemToppadding = resource.getDimension(com.zaltatro.android.remix.R.dimen.ajk);
        // Scaled to one pixel less than the local icon's height on each side, so an icon height of
        // 40 gives a 39 by 39 bitmap.
        downloadSuccessBitmap = BitmapUtil.decodeScaled(resource, R.drawable.ico_download_success,
                icoWidth - 1, icoWidth - 1);

        extralistener = listener;
    }

    private void loadSkinBackground() {
        // Uses the current skin's background colour at the moment it is called.
        skinBackground = new ColorDrawable(context.getResources().getColor(SkinManager.getInstance().getBackgroundColorRes()));
    }

    /**
     * Width left for text in a row: the screen width minus a 36dp area, the widths of two
     * drawables and another 45dp. The share icon counts as 0 if its bitmap is null or recycled.
     * For example, with a 1080 px screen, 108 px and 135 px for the two dp amounts and 60 px for
     * each drawable, the result is 1080 - 108 - 60 - 60 - 135 = 717.
     */
    public int getTextMaxWidth() {
        int mMinExpandAreaWidth = DisplayUtils.dipToPx(context, 36);
        int expandIndicatorWidth = BitmapFactory.decodeResource(context.getResources(),
                com.zaltatro.android.remix.R.drawable.f3q).getWidth();
        int mShareIconWidth = 0;
        Bitmap bitmap = BitmapUtils.decodeResource(context.getResources(),
                com.zaltatro.android.remix.R.drawable.cmb);
        // 判断图片是否为空
        if (bitmap != null && !bitmap.isRecycled()) {
            mShareIconWidth = bitmap.getWidth();
        }
        int mHasFlowIcon = DisplayUtil.dpToPx(context, 45);
        return DisplayUtils.getScreenSize(context)[0] - mMinExpandAreaWidth - mShareIconWidth - expandIndicatorWidth - mHasFlowIcon;
    }

    /**
     * Binds one row: it reuses the recycled view's holder or inflates and wires a new one, then
     * sets colours, icons, lyric text and click targets for the song at position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(com.zaltatro.android.remix.R.layout.cc0, null);
            holder = new ViewHolder();
            holder.playingIcon = (ImageView) convertView.findViewById(com.zaltatro.android.remix.R.id.aw3);
            holder.hiddenIcon = (ImageView) convertView.findViewById(com.zaltatro.android.remix.R.id.dj_);
            holder.moreIcon = (ImageView) convertView.findViewById(com.zaltatro.android.remix.R.id.den);
            holder.normalContainer = (RelativeLayout) convertView.findViewById(com.zaltatro.android.remix.R.id.xk);
            holder.menuButton = (BtnToggleMenu) convertView.findViewById(com.zaltatro.android.remix.R.id.nn);
            holder.itemContainer = (RelativeLayout) convertView.findViewById(com.zaltatro.android.remix.R.id.dek);
            holder.extraText = (TextView) convertView.findViewById(com.zaltatro.android.remix.R.id.xl);
            holder.titleText = (TextView) convertView
                    .findViewById(com.tencent.talvarix.R.id.title);
            holder.fullPriceIcon = (ImageView) convertView.findViewById(com.zaltatro.android.remix.R.id.eoi);
            holder.freeIcon = (ImageView) convertView.findViewById(com.zaltatro.android.remix.R.id.eoj);
            holder.subtitleText = (TextView) convertView
                    .findViewById(com.zaltatro.android.remix.R.id.dif);
            holder.lyricText = (TextView) convertView
                    .findViewById(com.zaltatro.android.remix.R.id.c9v);
            // One listener shared by every row; it finds the row from the position tag that is set
            // further down in this method.
            holder.menuButton.setOnClickListener(menuClickListener);

            holder.moreIcon.setOnClickListener(downloadClickListener);
            holder.lyricButton = convertView.findViewById(com.zaltatro.android.remix.R.id.fh);
            holder.checkBox = (CheckBox) convertView.findViewById(com.zaltatro.android.remix.R.id.qa);
            holder.localIcon = (ImageView) convertView.findViewById(R.id.audio_item_local_icon);
            holder.musicFeeIcon = (ImageView) convertView.findViewById(com.zaltatro.android.remix.R.id.k0a);
            holder.cloudIcon = (ImageView) convertView.findViewById(com.zaltatro.android.remix.R.id.ltl);
            holder.priceIcon = (ImageView) convertView.findViewById(com.zaltatro.android.remix.R.id.ltm);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hidden first so that rows returned early below never show the checkbox; bound rows later
        // set it to INVISIBLE.
        holder.checkBox.setVisibility(View.GONE);
        // A position past the data count returns the view without binding, so it keeps whatever
        // content the recycled view carried.
        if (position >= getCount()) {
            return convertView;
        }
        if (listWidth == -1)
            listWidth = parent.getMeasuredWidth();

        Song4LyricSearch song = getItem(position);
        // 组装基本界面信息

        holder.itemContainer.setVisibility(View.VISIBLE);
        holder.normalContainer.setVisibility(View.GONE);
        int mTextViewPrimaryColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        int mTextViewSecondaryColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        holder.lyricText.setTextColor(mTextViewSecondaryColor);
        // 组装播放状态下的相关信息
        int mHighQuality = ScanStateHelper.getScanState(song, 1000);
        // The playing song always gets the headline colour and the visible playing icon, whatever
        // its fee state.
        if (PlaybackServiceUtil.comparePlaySongAndInputSong(song)) {
            holder.playingIcon.setVisibility(View.VISIBLE);
            holder.titleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
            holder.subtitleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));

            bindCloudInfo(holder, song, mHighQuality);
        } else {
            holder.playingIcon.setVisibility(View.INVISIBLE);

            bindCloudInfo(holder, song, mHighQuality);
            // Unrestricted songs get normal colours and no fee or cloud icon; this branch hides
            // the cloud icon even if bindCloudInfo just showed it.
            if (!FeeStatusUtils.hasFeeRestriction(song.getChargeType())
                    || !FeeStatusUtils.isRestrictionEnforced(song.getChargeType())) {
                holder.musicFeeIcon.setVisibility(View.GONE);
                holder.cloudIcon.setVisibility(View.GONE);
                holder.titleText.setTextColor(mTextViewPrimaryColor);
                holder.subtitleText.setTextColor(mTextViewSecondaryColor);
                boolean hasLocal = DownloadStateUtils.hasLocalFile(song.isDownloaded(),
                        song.isCached());
                holder.localIcon.setVisibility(hasLocal ? View.VISIBLE : View.GONE);
            } else {
                // Restricted songs keep full colour unless their scan state is 0, in which case
                // the text alpha drops to 0.3.
                if (mHighQuality == 0) {
                    holder.titleText.setTextColor(SkinColorUtils.withAlpha(mTextViewPrimaryColor, 0.3f));
                    holder.subtitleText.setTextColor(SkinColorUtils.withAlpha(mTextViewSecondaryColor, 0.3f));
                } else {
                    holder.titleText.setTextColor(mTextViewPrimaryColor);
                    holder.subtitleText.setTextColor(mTextViewSecondaryColor);
                }
            }
        }
        // The lyric button shows only for songs with an MV hash while MV is enabled; INVISIBLE
        // keeps its layout space so the row does not shift.
        if (!TextUtils.isEmpty(song.getMvHash()) && MvConfig.isMvEnabled()) {
            holder.lyricButton.setVisibility(View.VISIBLE);
        } else {
            holder.lyricButton.setVisibility(View.INVISIBLE);
        }
        // A new listener is made on each bind and captures this row's position, so a recycled view
        // reports the position it was last bound to.
        holder.lyricButton.setOnClickListener(new OnClickListener() {

            public void onLyricButtonClick(View v) {
                if (v == null)
                    return;

                extralistener.onItemButtonClick(position);

            }

            @Override
            public void onClick(View v) {
                // A tracking failure is swallowed so the click still reaches the item button
                // listener.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {

                }
                onLyricButtonClick(v);
            }
        });
        holder.titleText.setText(song.getDisplayName());

        holder.subtitleText.setText(song.getSingerName());

        SpannableStringBuilder builder;
        // Looked up by song hash; a song without an entry leaves this null.
        LyricHighlight lyricHighlight = LyricHighlightCache.getInstance().getHighlights().get(song.getHash());
        // Text already stored on the song takes priority over the cache entry; with neither, the
        // lyric shows empty.
        if (song.getLyricText() != null) {
            builder = song.getLyricText();
        } else if (lyricHighlight != null) {
            builder = lyricHighlight.text;
        } else {
            builder = new SpannableStringBuilder("");
        }
        // Recoloured only when the stored highlight colour differs from the current headline
        // colour, as after a skin change. The text is rebuilt from its plain string, so old spans
        // are dropped first. A range is skipped if it is null, has fewer than two values, has
        // start > end, has start at or past the length, or has end past the length. For a
        // 10-character text, [2,5] colours characters 2 to 4, and [4,10] colours 4 to 9.
        if (builder != null && lyricHighlight != null) {
            int mColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
            if (getItem(position).getHighlightColor() != mColor) {
                ArrayList<Integer[]> ranges = lyricHighlight.ranges;
                builder = new SpannableStringBuilder(builder.toString());
                if (ranges != null) {
                    int mBuilderLen = builder.length();
                    for (int i = 0; i < ranges.size(); i++) {
                        Integer[] range = ranges.get(i);
                        if (range == null || (range.length < 2)
                                || (range[0] >= mBuilderLen)
                                || (range[1] > mBuilderLen)
                                || (range[0] > range[1])) {
                            continue;
                        }
                        builder.setSpan(new ForegroundColorSpan(mColor),
                                range[0], range[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        // Stored back on the song so later binds start from this built text; the song's highlight
        // colour is not changed here, so the colour comparison above runs again on each bind.
        song.setLyricText(builder);

        holder.lyricText.setText(builder);
        holder.lyricText.setVisibility(View.VISIBLE);


        // 对于网络异常的情况需要异常处理
        if (!networkEnable && mHighQuality == 0) {
            holder.titleText.setTextColor(SkinColorUtils.withAlpha(mTextViewPrimaryColor, 0.3f));
            holder.subtitleText.setTextColor(SkinColorUtils.withAlpha(mTextViewSecondaryColor, 0.3f));
            if (holder.lyricText.getText() != null) {
                holder.lyricText.setText(holder.lyricText.getText().toString());
            }
        }

        // Position tags that MoreClickListener and menuClickListener read to find the song.
        holder.moreIcon.setTag(position);
        holder.menuButton.setTag(position);
        holder.itemContainer.setTag(position);
        holder.titleText.setGravity(Gravity.LEFT);

        // The exclusive flag is checked before the advance-pack flag, so at most one of freeIcon
        // and fullPriceIcon shows.
        if (MusicFeeUtils.isExclusiveFlagSet(
                song.getFeeFlags())) {
            holder.fullPriceIcon.setVisibility(View.GONE);
            holder.freeIcon.setVisibility(View.VISIBLE);
        } else if (MusicFeeUtils.isAdvanceMusicPack(
                song.getFeeFlags())) {
            holder.freeIcon.setVisibility(View.GONE);
            holder.fullPriceIcon.setVisibility(View.VISIBLE);
        } else {
            holder.fullPriceIcon.setVisibility(View.GONE);
            holder.freeIcon.setVisibility(View.GONE);
        }
        if (MusicFeeUtils.isTransFlagSet(
                song.getFeeFlags())) {
            holder.priceIcon.setVisibility(View.VISIBLE);
        } else {
            holder.priceIcon.setVisibility(View.GONE);
        }
        holder.checkBox.setVisibility(View.INVISIBLE);
        holder.moreIcon.setVisibility(View.VISIBLE);
        holder.hiddenIcon.setVisibility(View.GONE);
        holder.menuButton.setVisibility(View.VISIBLE);
        holder.menuButton.setColorAlpha(0.6f);
        holder.menuButton.setPressAlpha(0.3f);
        lastBoundPosition = position;

        final ViewHolder capturedHolder = holder;
        // Reads and logs the lyric width later on the UI thread rather than during binding, and
        // only in debug builds.
        holder.lyricText.post(new Runnable() {
            @Override
            public void run() {
                if (DebugLog.isDebug)
                    DebugLog.d(TAG, "test lyric width view : " + capturedHolder.lyricText.getWidth());
            }
        });
        return convertView;
    }

    /**
     * Shows localIcon when DownloadStateUtils reports a download or cache; with no local file, the
     * cloud icon shows only for scan state 3. A state 3 song without cloud audio is looked up by
     * mix id, and the found file's name, cloud info, hash and file key are copied onto the song,
     * so later binds skip the lookup. If nothing is found, the song stays unchanged and the lookup
     * repeats on the next bind.
     */
    private void bindCloudInfo(ViewHolder holder, Song4LyricSearch song, int mHighQuality) {
        boolean hasLocal = DownloadStateUtils.hasLocalFile(song.isDownloaded(),
                song.isCached());
        holder.localIcon.setVisibility(hasLocal ? View.VISIBLE : View.GONE);
        if (!hasLocal) {
            holder.cloudIcon.setVisibility(mHighQuality == 3 ? View.VISIBLE
                    : View.GONE);
        }
        if (mHighQuality == 3) {
            // 云歌曲缺少云信息时从云盘文件补全
            if (song.getCloudAudio() == null) {
                MusicCloudFile cloudFile = MusicCloudManager
                        .getInstance().getCloudFileByServerId(
                                song.getMixId());
                if (cloudFile != null && cloudFile.getCloudInfo() != null) {
                    song.setSongName(cloudFile.getSongName());
                    song.setCloudAudio(cloudFile.getCloudInfo());
                    song.setCloudAudioHash(cloudFile.getCloudInfo()
                            .getHash());
                    song.setCloudFileKey(cloudFile.getFileKey());
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Refreshed before rebinding so each getView pass sees the current connection state.
        networkEnable = NetworkChecker.isNetworkAvailable();
        super.notifyDataSetChanged();
    }

    /**
     * Opens the more dialog for the song at position. It needs a currentMenu with at least one
     * item and a non-negative position, and it returns with nothing changed for a null song.
     * bReshow is true when the same row's menu is already marked open, and it is passed to the
     * comment and hot-count helpers. currentMenu is switched to alternate_menu, and its download,
     * MV, favourite and KTV items are set from the song before the dialog shows.
     */
    public void showMenuForPosition(int position) {
        boolean bReshow = false;
        if ((position == menuPosition) && menuOpen) {
            bReshow = true;
        }
        if (currentMenu != null && currentMenu.size() >= 1 && position >= 0) {// 至少有一个子菜单
            KGSong song = getItem(position);
            if (song == null) {
                return;
            }
            // 根据格式、来源分别显示下载按钮的样式
            currentMenu = alternate_menu;
            currentMenu = KGSystemUtil.setDownloadMenuItemState(
                    FeeInfoFactory.buildFeeSongBean(song), currentMenu,
                    song.getDownloadType());

            final String item = song.getMvHash();
            if (!TextUtils.isEmpty(item) && MvConfig.isMvEnabled()) {
                setSongMenuEnabled(true);
            } else {
                setSongMenuEnabled(false);
            }
            NetMusicMenuHelper.updateFavItem(FavTagHelper.isFavorited(song.getHash(), song.getMixId()),
                    currentMenu);
            NetMusicMenuHelper.updateKtvItem(true, currentMenu);
            menuAdapter.setMenu(currentMenu);

            // Recorded before the dialog shows so that menu clicks report this row.
            menuPosition = position;
            menuOpen = true;

            menuSide = "right";

            showCommentDialog(bReshow, song.getHash());
            GoHotCountManager.showGoHotMenu(bReshow, menuAdapter, currentMenu,
                    song.getMixId());
            moreDialog.setTitleText(song.getDisplayName());
            moreDialog.showWithInfo(
                    FeeInfoFactory.buildFeeStatisticsEntity(song), song.getSingerName(),
                    song.getDisplayName());
            moreDialog.setInfo(FeeInfoFactory.buildFeeStatisticsEntity(song));
            moreDialog.show();
        }
    }

    /**
     * Created on first use by showCommentDialog and reused for every later menu.
     */
    private CommentHelper commentHelper = null;

    private void showCommentDialog(boolean reshow, String fileHash) {
        if (commentHelper == null) {
            commentHelper = new CommentHelper();
        }
        commentHelper.updateCommentMenu(reshow, menuAdapter, currentMenu, fileHash);
    }

    private void setSongMenuEnabled(boolean enabled) {
        NetMusicMenuHelper.updateMvItem(enabled, currentMenu);
    }

    /**
     * Forwards the click with menuPosition, the row whose menu was last opened; without a callback
     * the click is dropped.
     */
    private void dispatchMenuItemClick(final MenuItem item, final View view) {
        if (actionListener != null && menuAdapter != null) {
            actionListener.onMenuItemClick(item, menuPosition, view);
        }
    }

    /**
     * Tracks the click, ignoring any tracking error, then handles it; handleItemClick uses
     * position as an index into menuAdapter.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            DataCollector.getInstance().trackItemClick(parent, view, position, id);
        } catch (Throwable e) {

        }
        handleItemClick(parent, view, position, id);
    }

    /**
     * When menuSide is "right", the menu closes first and MenuAnimationCallback dispatches the
     * item once the close animation ends; otherwise the item is dispatched at once.
     */
    public void handleItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
        MenuItem item = menuAdapter.getMenuItem(position);
        if (menuSide.equals("right")) {
            closeMenu(new MenuAnimationCallback(this, item, view));
        } else
            dispatchMenuItemClick(item, view);
    }

    /**
     * Animates the row only when a menu is open at a valid position, so with no menu open the
     * callback is not handed to the animation. menuOpen is always cleared and the list rebound.
     */
    public void closeMenu(final AnimationCallback callback) {
        if (menuOpen && menuPosition >= 0) {
            AnimationHelper.animateItem(-1, menuPosition, listView, callback);
        }
        menuOpen = false;
        notifyDataSetChanged();
    }

    /**
     * Returns 0 to n-1 for the current data, for example [0, 1, 2] for three songs, and an empty
     * array for no songs.
     */
    public int[] getAllPositions() {
        int[] positions = new int[getDatas().size()];
        for (int i = 0; i < getDatas().size(); i++) {
            positions[i] = i;
        }
        return positions;
    }

    public void onMenuClosed(AnimationCallback callback) {
        resetMenuState(callback);
    }


    /**
     * Clears menuOpen and rebinds the list.
     */
    public void resetMenuState(AnimationCallback callback) {
        menuOpen = false;
        notifyDataSetChanged();
    }

    /**
     * Chooses defaultMenu for menu type 0 and alternate_menu for type 1, keeps currentMenu for any
     * other type, and then opens the menu for the row. It returns early for songs whose file id is
     * Long.MIN_VALUE.
     */
    public void updateMenuForSong(final int position) {
        int index;
        KGSong song;
        if (currentMenu != null && currentMenu.size() >= 1
                && position >= 0) {
            song = getItem(position);
            if (song.getFileId() == Long.MIN_VALUE)
                return;
            index = song.getMenuType();

            if (index == 0) {
                currentMenu = defaultMenu;
            } else if (index == 1) {
                currentMenu = alternate_menu;
            }
            menuAdapter.setMenu(currentMenu);
            showMenuForPosition(position);
        }
    }

    /**
     * Shared by every row's menu button; a view without a position tag is ignored.
     */
    private OnClickListener menuClickListener = new OnClickListener() {
        public void menuClick(final View v) {
            if (v.getTag() == null)
                return;
            int position = (Integer) v.getTag();
            showMenuForPosition(position);
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable e) {

            }
            menuClick(view);
        }
    };

    /**
     * Message 1 carries a row position from PlayCheckCallback. The song at that position gets
     * source type 257, is played with an initiator built from the fragment's page key, and is then
     * passed to onLyricUpdated. A position with no song is ignored.
     */
    private Handler playHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int position = (Integer) msg.obj;
                Initiator initiator = Initiator.fromPageKey(fragment.getPageKey());

                Song4LyricSearch song = getItem(position);
                if (song == null) return;
                song.setSourceType(257);

                PlaybackServiceUtil.playSong(context, song, false, initiator, fragment.getContext().getMusicFeesDelegate());
                onLyricUpdated(song.getSongName(), position);
            }
        }
    };

    /**
     * Empty hook called after playHandler starts playback; subclasses can override it.
     */
    public void onLyricUpdated(String songName, int clickIndex) {
    }

    /**
     * Set on each row's moreIcon; its path ends in playHandler.
     */
    private OnClickListener downloadClickListener = new MoreClickListener(this);

    public ArrayList<KGSong> getAllKGSongs() {
        return convertToKGSongs(getDatas());
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns a new list with one KGSong for
     * each entry that is not null, so [a, null, b] gives two songs.
     */
    public ArrayList<KGSong> convertToKGSongs(ArrayList<Song4LyricSearch> songs) {
        if (songs != null && songs.size() > 0) {
            ArrayList<KGSong> datas = new ArrayList<KGSong>();
            KGSong item = null;
            for (Song4LyricSearch song : songs) {
                item = toKGSong(song);
                if (item != null)
                    datas.add(item);
            }
            return datas;
        }
        return null;
    }

    /**
     * Copies the listed search fields onto a new KGSong built from the same source and sets source
     * type 3; any other fields stay as the KGSong constructor sets them.
     */
    private KGSong toKGSong(Song4LyricSearch search) {
        if (search == null) return null;
        KGSong item = new KGSong(search.getSource());
        item.setSourceType(3);
        item.setSongId(search.getSongId());
        item.setSongName(search.getSongName());
        item.setSingerName(search.getSingerName());
        item.setDuration(search.getDuration());
        item.setHash(search.getHash());
        item.setBitrate(search.getBitrate());
        item.setExtName(search.getExtName());
        item.setHqHash(search.getHqHash());
        item.setFileSize(search.getFileSize());
        item.setMvHash(search.getMvHash());
        item.setAlbumName(search.getAlbumName());
        item.setSqHash(search.getSqHash());
        item.setSqFileSize(search.getSqFileSize());
        item.setHQFileSize(search.getHqFileSize());
        item.setAlbumId(search.getAlbumId());
        item.setPrivilege(search.getPrivilege());
        item.setMixId(search.getMixId());
        item.setMenuType(search.getMenuType());
        item.setAudioId(search.getAudioId());
        return item;
    }
}
