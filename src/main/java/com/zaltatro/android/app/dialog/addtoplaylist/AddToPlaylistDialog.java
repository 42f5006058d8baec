/*
 * Shows a bottom-sheet dialog where the user picks one or more playlists and adds a given list of
 * songs to each of them. The constructor reads playlists from the database into
 * PlaylistFunctionItem rows and binds them to a PlaylistAdapter. It pre-selects the last used
 * cloud playlist when that playlist can take the songs. Row clicks and newly created playlists,
 * announced by a local broadcast, both go through togglePlaylistSelected, which keeps
 * selectedPlaylists, selectedCount and the add button's state in step. The add button hands every
 * selected playlist to CloudMusicUtil and then dismisses. While the dialog is shown, a pre-draw
 * listener rebuilds a skin background with rounded top corners whenever the dialog height changes.
 */
package com.zaltatro.android.app.dialog.addtoplaylist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.app.dialog.base.AppBaseDialog;
import com.zaltatro.android.app.dialog.callback.ActionCallback;
import com.zaltatro.android.app.dialog.playlist.MusicSelectRecyclerView;
import com.zaltatro.android.app.dialog.playlist.PlaylistAdapter;
import com.zaltatro.android.app.dialog.playlist.PlaylistDialog;
import com.zaltatro.android.app.dialog.playlist.PlaylistFunctionItem;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.widget.KGBottomDialog;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.fallback.SkinFallbackManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.operation.track.TrackOperation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddToPlaylistDialog extends KGBottomDialog {
    private static final String TAG = AddToPlaylistDialog.class.getName();
    /**
     * Play list height seen by the last pre-draw pass. It is 0 until the first pass.
     */
    private int mPlayListHeight;
    /**
     * Adapter index where playlists created while the dialog is open are inserted. loadPlaylists
     * sets it to 1, just after the header row at index 0.
     */
    private int insertPosition;
    /**
     * Dialog height the current background was built for. A different measured height triggers a
     * rebuild.
     */
    private int mUiHeight;
    private ViewTreeObserverRegister treeObserverRegister;
    PlaylistAdapter adapter;
    AbsBaseActivity activity;
    CloudMusicModel cloudModel;
    long cloudPlaylistId;
    PlaylistDialog playlistDialog;
    MusicSelectRecyclerView playListView;
    /**
     * Listens for the action registered in the constructor. When CloudMusicUtil reports a newly
     * created playlist, it inserts that playlist using the "playlistId" extra, which falls back to
     * 0 when the extra is absent.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CloudMusicUtil.isCreateNewPlaylistSuccess(intent)) {
                AddToPlaylistDialog.this.refreshPlaylistItem(intent.getIntExtra("playlistId", 0));
            }
        }
    };
    private int screenWidth;
    /**
     * Kept equal to the size of selectedPlaylists by togglePlaylistSelected. It drives the add
     * button's enabled state.
     */
    volatile int selectedCount;
    String sourceTitle;
    private View dialogView;
    private TextView titleView;
    private Button addButton;
    private boolean filterDailyRecommend;
    private long sourceId;
    Initiator initiator;
    ActionCallback callback;
    List<? extends KGMusic> musicList;
    /**
     * Rows handed to the adapter. It stays null if loadPlaylists finds no playlists, because it is
     * only created when the list is non-empty.
     */
    private volatile ArrayList<PlaylistFunctionItem> items;
    private final int maxSelection = 10;
    private volatile ArrayList<Playlist> selectedPlaylists = new ArrayList();
    /**
     * Cleared by loadPlaylists when some song is not already in the source playlist. It is also
     * passed to the adapter.
     */
    boolean allowSelection = true;

    /**
     * cloudModel is dereferenced when sourceId is 1, and again in addToSelectedPlaylists, so
     * callers must pass a non-null model in those cases.
     */
    public AddToPlaylistDialog(AbsBaseActivity activity, Initiator initiator, List<? extends KGMusic> musicList, long sourceId, ActionCallback addCallback, CloudMusicModel cloudModel, boolean filterDailyRecommend) {
        super(activity, null);
        this.activity = activity;
        this.initiator = initiator;
        this.musicList = musicList;
        this.sourceId = sourceId;
        this.callback = addCallback;
        this.cloudModel = cloudModel;
        this.filterDailyRecommend = filterDailyRecommend;
        // Uses the model's timestamp as the source playlist id. It is -1 when there is no model,
        // which makes the later "> 0" checks fail.
        this.cloudPlaylistId = cloudModel == null ? -1 : cloudModel.getTimestamp();
        this.screenWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
        setContentView(R.layout.kg_addto_playlist_new_layout);
        this.dialogView = findViewById(R.id.dialog_visible);
        // Tapping the transparent area around the sheet closes the dialog.
        findViewById(R.id.transparent_bg_iner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking failures are swallowed so the tap still dismisses.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                AddToPlaylistDialog.this.dismissToBottom();
            }
        });
        this.titleView = (TextView) findViewById(R.id.common_botton_dialog_titleview);
        this.addButton = (Button) findViewById(R.id.btn_add_to);
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                AddToPlaylistDialog.this.addToSelectedPlaylists();
            }
        });
        activity.getWindow().setSoftInputMode(18);
        getWindow().setSoftInputMode(50);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.add_net_fav_success");
        BroadcastHelper.registerLocalReceiver(this.receiver, filter);
        // The add button must already be assigned, because the pre-selection inside loadPlaylists
        // calls togglePlaylistSelected, which updates the button. loadPlaylists must also run
        // before initPlayList, since the adapter is built from items and allowSelection.
        loadPlaylists();
        initPlayList(activity);
        setCanceledOnTouchOutside(true);
        // With sourceId -1 or 0, the fixed title resource is used, unless sourceId is 1 with an
        // unowned model. Every other case shows the song count. For example, sourceId 5 shows "3"
        // for three songs, and sourceId 1 with an unowned model also shows the count.
        if (sourceId != 1 || cloudModel.isOwned()) {
            if (sourceId == -1 || sourceId == 0) {
                setTitleRes(R.string.kg_dialog_add_to_title);
            } else {
                setTitleText("" + musicList.size() + "");
            }
        } else {
            setTitleText("" + musicList.size() + "");
        }
    }

    /**
     * Builds items in a fixed order. First comes a header row. Then the last used cloud playlist,
     * pre-selected when possible, followed by the playlists with list type 0. Divider sections for
     * the fav and subscribed lists follow only when those lists are non-empty.
     */
    private void loadPlaylists() {
        // Only runs when a source playlist id exists and FavTagHelper knows it. The loop then
        // clears allowSelection at the first song whose music id is missing from that playlist.
        if (this.cloudPlaylistId > 0 && FavTagHelper.getInstance().hasPlaylist(this.cloudPlaylistId)) {
            ArrayList<Long> musicIds = PlaylistSongDao.getMusicIds((int) this.cloudPlaylistId);
            Iterator<? extends KGMusic> it = this.musicList.iterator();
            // stays true only when every song is already in the source playlist
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (!musicIds.contains(Long.valueOf(it.next().getMusicId()))) {
                    this.allowSelection = false;
                    break;
                }
            }
        }
        ArrayList<Playlist> playlists;
        // A signed-in user gets the type 2 query, which honours the merge setting. Otherwise the
        // type 1 query runs with true.
        if (UserPrefs.getValidUserId() != 0) {
            boolean isLocalNetPlaylistMerged = SettingPreferences.getInstance().isLocalNetPlaylistMerged();
            if (this.filterDailyRecommend) {
                playlists = KGPlayListDao.queryPlaylists(2, isLocalNetPlaylistMerged);
            } else {
                playlists = KGPlayListDao.queryPlaylists(2, isLocalNetPlaylistMerged);
            }
        } else {
            playlists = KGPlayListDao.queryPlaylists(1, true);
        }
        if (this.filterDailyRecommend) {
            // Walks backwards so removing an entry does not shift the indices still to be visited.
            for (int i = playlists.size() - 1; i >= 0; i--) {
                if (playlists.get(i).getListName().contains("每日歌曲推荐")) {
                    playlists.remove(i);
                }
            }
        }
        Playlist localPlaylist = null;
        // Playlist id 1 is put at the front when there is no valid user or local and net playlists
        // are not merged.
        if (!UserPrefs.hasValidUser() || !SettingPreferences.getInstance().isLocalNetPlaylistMerged()) {
            localPlaylist = KGPlayListDao.getPlaylistById(1);
        }
        if (localPlaylist != null) {
            playlists.add(0, localPlaylist);
        }
        // With no playlists, items keeps its previous value, and stays null on the first load.
        if (CollectionUtils.isNotEmpty(playlists)) {
            if (this.items != null) {
                this.items.clear();
            } else {
                this.items = new ArrayList<>();
            }
            ArrayList<Playlist> lastAdded = new ArrayList<>();
            ArrayList<Playlist> created = new ArrayList<>();
            ArrayList<Playlist> fav = new ArrayList<>();
            ArrayList<Playlist> subscribed = new ArrayList<>();
            long lastCloudPlaylistId = PreferenceManager2.getInstance().getLastCloudPlaylistId();
            if (DebugLog.isDebug) {
                DebugLog.info(TAG, "getLastCloudPlaylistId : playlist: id: " + lastCloudPlaylistId);
            }
            // The last used cloud playlist goes to lastAdded whatever its type. Among the rest,
            // only list type 0 is kept, and null entries are skipped.
            for (Playlist playlist : playlists) {
                if (playlist != null) {
                    if (lastCloudPlaylistId == playlist.getListId()) {
                        lastAdded.add(playlist);
                    } else if (playlist.getListType() == 0) {
                        created.add(playlist);
                    }
                }
            }
            // The header row at index 0 is why new playlists are inserted at index 1.
            this.items.add(new PlaylistFunctionItem(3, null, "", false));
            this.insertPosition = 1;
            for (Playlist lastPlaylist : lastAdded) {
                boolean canAdd = CloudMusicUtil.canAddToPlaylist(lastPlaylist, this.musicList.size(), false);
                // The source playlist is never pre-selected while every song is already in it. For
                // example, with cloudPlaylistId 42, a last used id of 42 and allowSelection true,
                // canAdd becomes false even if CloudMusicUtil allowed it.
                if (lastPlaylist != null && this.allowSelection && this.cloudPlaylistId > 0 && lastPlaylist.getListId() == this.cloudPlaylistId) {
                    canAdd = false;
                }
                PlaylistFunctionItem item = new PlaylistFunctionItem(4, lastPlaylist, null, true);
                item.setSelected(canAdd);
                this.items.add(item);
                if (canAdd) {
                    // Registers the pre-selection so the counter and the add button agree with the
                    // row's selected flag.
                    togglePlaylistSelected(lastPlaylist, true);
                }
            }
            for (Playlist createdPlaylist : created) {
                this.items.add(new PlaylistFunctionItem(4, createdPlaylist, null, false));
            }
            if (fav.size() > 0) {
                this.items.add(new PlaylistFunctionItem(2, null, "", false));
                for (Playlist favPlaylist : fav) {
                    this.items.add(new PlaylistFunctionItem(4, favPlaylist, null, false));
                }
            }
            if (subscribed.size() > 0) {
                this.items.add(new PlaylistFunctionItem(2, null, "", false));
                for (Playlist subscribedPlaylist : subscribed) {
                    this.items.add(new PlaylistFunctionItem(4, subscribedPlaylist, null, false));
                }
            }
        }
    }

    /**
     * Null playlists are ignored. Callers flip the row's selected flag first, so a playlist is
     * added when its row turns on and removed when it turns off. When the count reaches 0, the
     * button is disabled and given the disabled text colour.
     */
    final void togglePlaylistSelected(Playlist playlist, boolean selected) {
        if (playlist != null) {
            if (selected) {
                this.selectedPlaylists.add(playlist);
                this.selectedCount++;
            } else {
                this.selectedPlaylists.remove(playlist);
                this.selectedCount--;
            }
            if (this.selectedCount > 0) {
                this.addButton.setEnabled(true);
                this.addButton.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
                return;
            }
            this.addButton.setEnabled(false);
            this.addButton.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT));
        }
    }

    private void initPlayList(Context context) {
        this.adapter = new PlaylistAdapter(context, this.items);
        this.adapter.setSourcePlaylist(this.allowSelection, this.cloudPlaylistId);
        this.playListView = (MusicSelectRecyclerView) findViewById(R.id.play_list);
        this.playListView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.playListView.setAdapter(this.adapter);
        this.playListView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
        // Fixes the list height at 288.5 dp whatever the number of rows.
        this.playListView.getLayoutParams().height = DisplayUtil.dip2px(this.activity, 288.5f);
        this.playListView.setOnItemClickListener(new MusicSelectRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(Object t) {
                // Header and divider rows have no playlist, so clicks on them change nothing.
                if (!(t instanceof PlaylistFunctionItem)) {
                    return;
                }
                PlaylistFunctionItem item = (PlaylistFunctionItem) t;
                Playlist playlist = item.getPlaylist();
                if (playlist != null) {
                    if (item.isSelected()) {
                        item.setSelected(false);
                        AddToPlaylistDialog.this.togglePlaylistSelected(playlist, false);
                    } else {
                        item.setSelected(true);
                        AddToPlaylistDialog.this.togglePlaylistSelected(playlist, true);
                    }
                    // Redraws every row so the flipped selected state shows.
                    AddToPlaylistDialog.this.adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Adds all songs to each selected playlist, then always dismisses, even when nothing was
     * selected or added.
     */
    private void addToSelectedPlaylists() {
        CloudMusicUtil.filterCloudMusics(new CloudMusicModel(), this.musicList);
        if (CollectionUtils.isNotEmpty(this.musicList) && CollectionUtils.isNotEmpty(this.selectedPlaylists)) {
            for (Playlist playlist : this.selectedPlaylists) {
                // Playlists that fail the cloud limit check are skipped. The message string is
                // passed to the check, and the other selected playlists are still processed.
                if (playlist == null || !CloudMusicUtil.getInstance().checkCloudLimit(KGCommonApplication.getContext(), playlist, this.musicList, null, true, "部分歌单收藏歌曲超过上限，无法收藏，请删除后再添加")) {
                    continue;
                }
                // A favourites playlist also marks the songs as favourites and traces the event
                // unless sourceId is 0. A non-favourite playlist with sourceId 0 traces the add
                // and clears the model's source id before it is copied.
                if (CloudMusicUtil.isMyFavorite(playlist)) {
                    FavTagHelper.getInstance().setFavState(true, FavTagHelper.getMusicKeys(this.musicList));
                    if (this.sourceId != 0) {
                        BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.FAV_SONG));
                    }
                } else if (this.sourceId == 0) {
                    new TrackOperation().trace(EasyTraceEvent.ADD_TO_PLAYLIST, "");
                    this.cloudModel.setSourceId(null);
                }
                // Each playlist gets its own copy of the model. Every playlist other than the
                // first in selectedPlaylists gets a copy marked unavailable.
                CloudMusicModel model = this.cloudModel.copy();
                if (playlist != this.selectedPlaylists.get(0)) {
                    model.setAvailable(false);
                }
                CloudMusicUtil.getInstance().playMusicList(this.initiator, true, this.musicList, playlist, model, this.activity.getMusicFeesDelegate());
            }
            // Reported once per confirmation, with the song count and the playlist type counts of
            // the selection.
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.ADD_TO_PLAYLIST_CONFIRM).setIvar1("" + this.musicList.size()).setSvar2(CloudMusicUtil.getPlaylistTypeCounts(this.selectedPlaylists)));
        }
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Loads the playlist by id and clears its default name before inserting it at insertPosition,
     * just below the header. It is auto-selected only while fewer than 10 playlists are selected.
     * With 10 selected, it appears unselected.
     */
    private void refreshPlaylistItem(int listId) {
        Playlist playlist = KGPlayListDao.getPlaylist((long) listId);
        if (playlist != null && this.adapter != null) {
            playlist.setDefaultName("");
            PlaylistFunctionItem item = new PlaylistFunctionItem(4, playlist, null, false);
            if (this.selectedCount < 10) {
                item.setSelected(true);
                togglePlaylistSelected(item.getPlaylist(), true);
            }
            this.adapter.insertItem(this.insertPosition, item);
        }
    }

    public void setTitleRes(int resId) {
        this.titleView.setText(resId);
    }

    public void setTitleText(CharSequence title) {
        this.titleView.setText(title);
    }

    public void showWithAnimation() {
        super.showFromBottom();
    }

    /**
     * The background observer starts on show, because it needs the measured sizes of the laid-out
     * views.
     */
    @Override
    protected void onShow() {
        super.onShow();
        StatisticsReporter.report(new StatisticsEvent(getContext(), EasyTraceKeys.ADD_TO_PLAYLIST_SHOW));
        observeBackground();
    }

    /**
     * Routes every dismiss through dismissToBottom, so the receiver and the observer are always
     * released.
     */
    @Override
    public void dismiss() {
        dismissToBottom();
    }

    @Override
    public void dismissToBottom() {
        // When the activity is null or finishing, the animated dismiss and the child playlist
        // dialog are skipped, but the cleanup below still runs.
        if (!(this.activity == null || this.activity.isFinishing())) {
            super.dismissToBottom();
            if (this.playlistDialog != null) {
                this.playlistDialog.dismiss();
            }
        }
        BroadcastHelper.unregisterLocalReceiver(this.receiver);
        if (this.treeObserverRegister != null) {
            this.treeObserverRegister.destroy();
            this.treeObserverRegister = null;
        }
    }

    private void observeBackground() {
        this.treeObserverRegister = new ViewTreeObserverRegister();
        // Always returns true so drawing continues. It returns early when neither height has
        // changed since the last pass.
        this.treeObserverRegister.observe(this.dialogView, new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                try {
                    int height = AddToPlaylistDialog.this.dialogView.getMeasuredHeight();
                    int playListHeight = AddToPlaylistDialog.this.playListView.getHeight();
                    if (DebugLog.isDebug) {
                        DebugLog.debug(AddToPlaylistDialog.TAG, "setBackground(): height: " + height + ", mUiHeight: " + AddToPlaylistDialog.this.mUiHeight + ", playListHeight: " + playListHeight + ", mPlayListHeight: " + AddToPlaylistDialog.this.mPlayListHeight);
                    }
                    if (AddToPlaylistDialog.this.mUiHeight == height && playListHeight == AddToPlaylistDialog.this.mPlayListHeight) {
                        return true;
                    }
                    if (AddToPlaylistDialog.this.mUiHeight != height) {
                        // Scale is the dialog height over the screen width. For example, 900 /
                        // 1080 gives 0.833, which is then passed to BitmapUtil.scale.
                        float scale = (((float) height) * 1.0f) / ((float) AddToPlaylistDialog.this.screenWidth);
                        Bitmap resultBitmap = BitmapUtil.scale(AddToPlaylistDialog.this.getSkinBackground(SkinResourceType.DIALOG), scale, 1.0f, 1.0f);
                        if (resultBitmap != null) {
                            BitmapDrawable dialogBg = new BitmapDrawable(AddToPlaylistDialog.toRoundedBitmap(resultBitmap));
                            AddToPlaylistDialog.this.dialogView.setBackgroundDrawable(dialogBg);
                        }
                        // Recorded even when no bitmap was produced, so a missing skin is not
                        // retried until the height changes again.
                        AddToPlaylistDialog.this.mUiHeight = height;
                    }
                    if (AddToPlaylistDialog.this.mPlayListHeight != playListHeight) {
                        AddToPlaylistDialog.this.mPlayListHeight = playListHeight;
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.debug(AddToPlaylistDialog.TAG, "setBackground(): new mUiHeight: " + AddToPlaylistDialog.this.mUiHeight + ", mPlayListHeight: " + AddToPlaylistDialog.this.mPlayListHeight);
                    }
                } catch (Exception e) {
                    if (DebugLog.isDebug) {
                        DebugLog.debug(AddToPlaylistDialog.TAG, "setBackground(): e: " + e.getMessage());
                    }
                }
                return true;
            }
        });
    }

    /**
     * Uses the skin bitmap in the foreground process and the fallback default background
     * elsewhere. Either way, the bitmap is scaled to the full screen size.
     */
    private Bitmap getSkinBackground(SkinResourceType type) {
        Bitmap dialogBg;
        if (KGCommonApplication.isForeProcess()) {
            dialogBg = SkinManager2.getInstance().getSkinBitmap(type);
        } else {
            dialogBg = SkinFallbackManager.getInstance().getDefaultBackground();
        }
        int[] scrSize = DisplayUtils.getScreenSize(this.mContext);
        Bitmap scaled = BitmapUtil.scaleBitmap(dialogBg, scrSize[0], scrSize[1]);
        if ((scaled == null || scaled.getHeight() == 1) && DebugLog.isDebug) {
            DebugLog.info("torahlog BaseDialog", "getFullSkinImg --- scrSize:" + scrSize);
        }
        return scaled;
    }

    /**
     * Draws an opaque rounded rectangle, then draws the bitmap with SRC_IN, so only pixels inside
     * the rectangle survive. The corner radius is 14 px. For a 1080x900 bitmap, the rectangle
     * reaches y=928, so the bottom corners fall below the image. If anything throws, the input
     * bitmap is returned unchanged.
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap) {
        try {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // extended past the bottom so only the top corners are rounded
            RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight() + 28));
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xFF000000);
            canvas.drawRoundRect(rectF, 14.0f, 14.0f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
            return output;
        } catch (Exception e) {
            return bitmap;
        }
    }

    /**
     * Shows with the bottom animation. Tracking errors are ignored so they cannot stop the dialog
     * from showing.
     */
    @Override
    public void show() {
        showWithAnimation();
        try {
            DataCollector.getInstance().trackDialogShow(this);
        } catch (Throwable th) {
        }
    }
}
