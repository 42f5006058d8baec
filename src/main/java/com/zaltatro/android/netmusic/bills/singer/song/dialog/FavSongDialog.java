/*
 * Displays a list of songs in a dialog with close, favorite-all and play-all buttons, and lets the
 * user favorite, unfavorite or play single songs. Callers fill it with updateData. show first asks
 * NewSongPopupHelper whether to appear, and when it does, it records the show time and starts a
 * background pass that reads each song's favorite state from the favorite playlist. Favorite
 * changes go through CloudMusicUtil on BackgroundExecutor against the playlist from
 * getFavPlaylist, while playback goes through PlaybackServiceUtil. The pending state load is held
 * in loadSubscription, replaced on each load and cancelled on dismiss.
 */
package com.zaltatro.android.netmusic.bills.singer.song.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistSong;
import com.zaltatro.android.common.widget.FavButton;
import com.zaltatro.android.netmusic.bills.singer.song.NewSongPopupHelper;
import com.zaltatro.android.netmusic.bills.singer.song.adapter.FavSongAdapter;
import com.zaltatro.android.netmusic.bills.singer.song.api.NewSongPopupApi;
import com.zaltatro.android.ugc.history.UgcHistoryHelper;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.PlayTraceInfo;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.MusicWrapperUtil;
import com.zaltatro.common.utils.PersonalRecommendUtil;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * @Desc: 新歌收藏dialog
 */
public class FavSongDialog extends BaseDialog implements View.OnClickListener,
        FavSongAdapter.OnFavClickListener,
        KGRecyclerView.OnItemClickListener {
    /**
     * Sent as the source tag to the favorite and delete calls, and used as the prefix of a single
     * song's data source.
     */
    public static final String TAG = FavSongDialog.class.getName();
    /**
     * Passed as the data-source key when every listed song is favorited at once.
     */
    public static final String FAV_LIST_KEY = FavSongDialog.class.getName() + "_FAV_LIST";

    /**
     * The running favorite-state load; replaced by each loadPlayCounts and cancelled by dismiss.
     */
    private Subscription loadSubscription;

    private AbsBaseActivity activity;

    private KGRecyclerView listView;
    private FavSongAdapter adapter;

    private View headerView;
    private TextView greetingText;
    private View favAllButton;
    private TextView favCountText;
    private TextView countText;
    private View playAllButton;
    private TextView collectText;
    private TextView totalCountText;

    private final String instanceId = String.valueOf(hashCode());

    /**
     * Touching outside does not cancel the dialog. Views are wired here, so updateData works
     * before show.
     */
    public FavSongDialog(AbsBaseActivity activity) {
        super(activity, com.zaltatro.android.remix.R.style.ew);
        this.activity = activity;
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        // A vertical, non-reversed linear layout for the song rows.
        listView = (KGRecyclerView) findViewById(android.R.id.list);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL,
                false);
        listView.setLayoutManager(manager);
        adapter = new FavSongAdapter(getContext());
        listView.setAdapter(adapter);

        headerView = findViewById(com.zaltatro.android.remix.R.id.j8d);
        greetingText = (TextView) findViewById(com.zaltatro.android.remix.R.id.j8e);
        favAllButton = findViewById(com.zaltatro.android.remix.R.id.j8g);
        favCountText = (TextView) findViewById(com.zaltatro.android.remix.R.id.j8h);

        countText = (TextView) findViewById(com.zaltatro.android.remix.R.id.j8i);
        playAllButton = findViewById(com.zaltatro.android.remix.R.id.j8j);
        collectText = (TextView) findViewById(com.zaltatro.android.remix.R.id.j8k);
        totalCountText = (TextView) findViewById(com.zaltatro.android.remix.R.id.j8l);

        // The close button, the favorite-all button and the play-all button all reach onClick,
        // which passes them on to onViewClick.
        findViewById(com.zaltatro.android.remix.R.id.j8c).setOnClickListener(this);

        this.adapter.setFavClickListener(this);
        this.favAllButton.setOnClickListener(this);
        this.playAllButton.setOnClickListener(this);
        this.listView.setOnItemClickListener(this);

        // Both icons are sized 14dp square. mutate() gives each one its own state, so the white
        // SRC_IN tint does not change other users of the same drawable.
        int favCountDrawableSize = DisplayUtils.dip2px(14);
        Drawable drawable = KGApplication.getContext().getResources().
                getDrawable(com.zaltatro.common.R.drawable.audio_identify_result_favored_default).mutate();
        drawable.setBounds(0, 0, favCountDrawableSize, favCountDrawableSize);
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        favCountText.setCompoundDrawables(drawable, null, null, null);

        Drawable drawable1 = KGApplication.getContext().getResources().
                getDrawable(com.zaltatro.android.remix.R.drawable.f_s).mutate();
        drawable1.setBounds(0, 0, favCountDrawableSize, favCountDrawableSize);
        drawable1.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        collectText.setCompoundDrawables(drawable1, null, null, null);
    }

    @Override
    protected void configWindow(Context c) {
        // The translucent status and navigation bar flags are added on API 19 and up before the
        // base class configures the window.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        super.configWindow(c);
        Window win = getWindow();
        // The decor padding is cleared so that none of the 265dp width is lost. The window spans
        // the full height.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = DisplayUtil.dpToPx(c, 265);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
    }

    @Override
    protected Bitmap getBackgroundBitmap(Bitmap bitmap, int sx, int sy, int sw, int sh) {
        // A missing or recycled bitmap yields null, and no background is set.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // An overflowing region is widened to the whole bitmap from the edge. For example, a
        // 1080-wide bitmap with sx 800 and sw 400 reaches 1200, so the crop uses sx 0 and sw 1080.
        // Height is handled the same way.
        if (sx + sw > bitmap.getWidth()) {
            sw = bitmap.getWidth();
            sx = 0;
        }
        if (sy + sh > bitmap.getHeight()) {
            sh = bitmap.getHeight();
            sy = 0;
        }

        Bitmap cropBitmap = Bitmap.createBitmap(bitmap, sx, sy, sw, sh);

        int roundCornerOnTop = DisplayUtils.dip2px(12);
        int roundCornerOnBottom = DisplayUtils.dip2px(10);

        // 顶部两个角圆角
        float[] radii = new float[8];
        radii[0] = roundCornerOnTop;
        radii[1] = roundCornerOnTop;
        radii[2] = roundCornerOnTop;
        radii[3] = roundCornerOnTop;

        // 底部两个角圆角
        radii[4] = roundCornerOnBottom;
        radii[5] = roundCornerOnBottom;
        radii[6] = roundCornerOnBottom;
        radii[7] = roundCornerOnBottom;

        // The rounded crop is set as the background of the j8d view. The method itself returns a
        // bitmap from BitmapUtils.createColorBitmap instead of the crop.
        Bitmap roundRectBitmap = BitmapUtil.toRoundCorner(cropBitmap, radii);

        View contentView = findViewById(com.zaltatro.android.remix.R.id.j8d);
        contentView.setBackgroundDrawable(new BitmapDrawable(roundRectBitmap));
        return BitmapUtils.createColorBitmap(0);
    }

    public void updateData(List<KGMusic> data) {
        // A null or empty list returns early and keeps the earlier rows and counts.
        if (adapter == null || CollectionUtils.isEmpty(data)) {
            return;
        }
        // Both count views show the list size, and the greeting uses the stored nickname.
        greetingText.setText("Hi，" + UserPrefs.getNickname());
        countText.setText(String.valueOf(data.size()));
        totalCountText.setText(String.valueOf(data.size()));

        // The contents are replaced, not merged.
        adapter.clearData();
        adapter.addData(data);
        adapter.notifyDataSetChanged();
    }

    public void onViewClick(View view) {
        int id = view.getId();
        // Routes by view id. Favorite-all and play-all each start their work, close the dialog,
        // then report the song count.
        if (id == com.zaltatro.android.remix.R.id.j8c) {
            // close
            dismiss();
        } else if (id == com.zaltatro.android.remix.R.id.j8g) {
            favoriteAll();
            dismiss();
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.NEW_SONG_POPUP_FAV_ALL).setSvar2(getCountText()));
        } else if (id == com.zaltatro.android.remix.R.id.j8j) {
            playSongs(0);
            dismiss();
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.NEW_SONG_POPUP_PLAY_ALL).setSvar2(getCountText()));
        }
    }

    private String getCountText() {
        // Reports "0" when there is no adapter.
        return adapter == null ? "0" : String.valueOf(adapter.getCount());
    }

    private void favoriteAll() {
        if (adapter != null) {
            favoriteList(adapter.getDatas());
        }
    }

    /**
     * An empty or null list does nothing. The favorite call runs on the background executor and
     * casts mContext to AbsBaseActivity, so it throws if the context is anything else.
     */
    private void favoriteList(final List<KGMusic> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Initiator initiator = getInitiator();
                Playlist playlist = getFavPlaylist(); // 我收藏的歌单

                CloudMusicUtil.getInstance().favoriteMusics(initiator, true, list,
                        playlist, true, true,
                        "收藏成功",
                        FAV_LIST_KEY,
                        false,
                        ((AbsBaseActivity) mContext).getMusicFeesDelegate(),
                        TAG, "新歌弹窗", true);
            }
        });
    }

    private void onFavButtonToggled(FavButton btn, final int position, final boolean isFav) {
        // Bounds are checked on the calling thread, and out-of-range positions are ignored.
        if (adapter == null
                || adapter.getDatas() == null
                || position >= adapter.getDatas().size()
                || position < 0) {
            return;
        }
        if (adapter == null) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The item is read again by position after the toggle, to report its audio id.
                toggleFavorite(adapter.getItem(position), isFav);

                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.NEW_SONG_POPUP_FAV_SONG).
                        setSvar2(String.valueOf(adapter.getItem(position).getAudioId())));
            }
        });
    }

    /**
     * Runs on the background executor. It looks up whether the song is already in the favorite
     * playlist by list id, audio id and file path. It adds the song only when it is absent and fav
     * is true, and removes it only when it is present and fav is false; the other two cases change
     * nothing.
     */
    private void toggleFavorite(KGMusic song, boolean fav) {
        List<KGMusic> songs = new ArrayList<>();
        songs.add(song);
        Playlist favoritePlaylist = getFavPlaylist();
        try {
            int playlistId = favoritePlaylist.getListId();
            long audioId = song.getAudioId();
            String filePath = song.getFilePath();

            int isSongExist = PlaylistSongDao.countSong(playlistId, audioId, filePath);
            // Any positive count counts as present.
            boolean isOriginalExist = (isSongExist > 0);

            Initiator initiator = getInitiator();

            if (!isOriginalExist && fav) {
                String dataSource = TAG + ":" + filePath;
                // When this song is the one playing, its hash, file id and source, UGC info and trace
                // extra are copied onto the song before it is added.
                KGMusicWrapper curPlayMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
                if (curPlayMusic != null && PlaybackServiceUtil.comparePlaySongAndInputSong(song)) {
                    song.setHashValue(curPlayMusic.getHashValue());
                    if (curPlayMusic.hasFileInfo()) {
                        song.setFileId(curPlayMusic.getKgMusic().getFileId());
                        song.setFileSource(curPlayMusic.getKgMusic().getFileSource());
                    }
                    if (UgcHistoryHelper.isUgcMusic(curPlayMusic.getKgMusic())) {
                        song.setUgcInfo(curPlayMusic.getKgMusic().getUgcInfo());
                    }
                    String hash = curPlayMusic.getHashValue();
                    PersonalRecommendUtil.reportStatistics(hash,
                            new PlayTraceInfo(hash, curPlayMusic.getSourcePath()));
                    song.setTraceExtra(MusicWrapperUtil.getTraceExtra(curPlayMusic));
                }
                // Adds the one song with a data source of TAG, a colon and the file path, and no
                // success text.
                CloudMusicUtil.getInstance().favoriteMusics(initiator, true, songs, favoritePlaylist, true,
                        true, null,
                        dataSource, false,
                        ((AbsBaseActivity) mContext).getMusicFeesDelegate(),
                        TAG, "新歌弹窗");
            } else if (isOriginalExist && !fav) {
                // If no matching row is found, nothing is deleted.
                PlaylistSong targetSong = PlaylistSongDao.findSong(favoritePlaylist.getListId(), audioId, filePath);
                if (targetSong != null) {
                    PlayerUtils.fillMusicFromCurrentWrapper(targetSong.getHolder());
                    List<PlaylistSong> deleteSongs = new ArrayList<>();
                    deleteSongs.add(targetSong);
                    // The trace model describes one single-song removal from the liked playlist.
                    CloudFavTraceModel traceModel = CloudFavTraceModel.create("我喜欢",
                            targetSong.getHolder().getSongName(),
                            "单曲",
                            DownloadTraceTypes.EasyTraceSourceType.Single,
                            1, "新歌弹窗");
                    CloudMusicUtil.getInstance().deleteFromCloudList(mContext, initiator, deleteSongs,
                            favoritePlaylist.getListId(), false, true, TAG, traceModel, true);
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a null playlist, is logged and the toggle is
            // dropped.
            DebugLog.printException(e);
        }
    }

    private Playlist getFavPlaylist() {
        Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
        // Uses playlist id 1 when there is no valid user id or no playlist with the liked name.
        return UserPrefs.getValidUserId() == 0L || playlist == null ? KGPlayListDao.getPlaylistById(1L) : playlist;
    }

    private Initiator getInitiator() {
        // Every favorite, delete and play call in this dialog uses this same initiator.
        return Initiator.create(451565466L, "");
    }

    private void playSongs(int position) {
        if (adapter == null) {
            return;
        }
        Initiator initiator = getInitiator();
        // Queues the whole list and starts at the given position.
        PlaybackServiceUtil.playAll(getContext(), adapter.getDatas(), position, -3, initiator, activity.getMusicFeesDelegate());
    }

    private void togglePlay(int position) {
        // Missing data or an out-of-range position still goes to playSongs with that same
        // position.
        if (adapter == null
                || adapter.getDatas() == null
                || position < 0
                || position >= adapter.getDatas().size()) {
            playSongs(position);
            return;
        }
        KGMusic song = adapter.getDatas().get(position);
        boolean clickIsCurPlaySong = PlaybackServiceUtil.comparePlaySongAndInputSong(song);

        if (!clickIsCurPlaySong) {
            // 点击不是正在播放的歌曲，直接播放
            playSongs(position);
        } else {
            // 当前歌曲，根据情况判断暂停还是播放
            if (PlaybackServiceUtil.isPlaying()) {
                // Clicking the current song pauses it while it plays and resumes it otherwise.
                PlaybackServiceUtil.pause(7);
            } else {
                PlaybackServiceUtil.play();
            }
        }
    }

    public void onSongItemClick(KGRecyclerView parent, View view, int position, long id) {
        // Playback is toggled before the null check, and the click is only reported when an item
        // exists at that position.
        togglePlay(position);
        if (adapter == null) {
            return;
        }
        KGMusic song = adapter.getItem(position);
        if (song != null) {
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.NEW_SONG_POPUP_ITEM_CLICK).setSvar2(String.valueOf(adapter.getItem(position).getAudioId())));
        }
    }

    @Override
    public void onFavClick(FavButton btn, int position, boolean isFav) {
        onFavButtonToggled(btn, position, isFav);
    }

    @Override
    public void show() {
        // When the helper declines, the dialog runs its dismissed path and reports the failure
        // with the current list, or null without an adapter.
        if (!NewSongPopupHelper.shouldShowPopup(activity)) {
            if (DebugLog.DEBUG) {
                DebugLog.log("zhangsan", "不弹窗");
            }
            notifyStop();
            NewSongPopupApi.reportPopupFail(adapter == null ? null : adapter.getDatas());
            return;
        }
        super.show();
        // The show time is saved under the current user id, and favorite states are then reloaded.
        PreferenceManager2.getInstance().saveShowTime(UserPrefs.getValidUserId(), System.currentTimeMillis());
        loadPlayCounts();

        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.NEW_SONG_POPUP_SHOW));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancelling here keeps a late load from refreshing the list after the dialog closes.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
    }

    /** A dialog that was never shown stops as a closed one does (BaseDialog.onStop runs onDismissed). */
    private void notifyStop() {
        onDismissed();
    }

    public void reloadCounts() {
        loadPlayCounts();
    }

    /**
     * Despite its name, this reloads favorite states. A load that is still running is cancelled
     * first, so two loads do not overlap.
     */
    private void loadPlayCounts() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        // Emits once. The map runs on the io scheduler and updates every song's favStatus in
        // place.
        loadSubscription = rx.Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Integer>() {
                    @Override
                    public Integer call(String str) {
                        if (adapter != null
                                && !CollectionUtils.isEmpty(adapter.getDatas())) {
                            List<KGMusic> songs = adapter.getDatas();
                            for (KGMusic song : songs) {
                                song.setFavStatus(queryFavStatus(song.getAudioId(), song.getFilePath()));
                            }
                        }
                        return 0;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer playCount) {
                        // Redraws the rows on the main thread so the favorite buttons match the
                        // new statuses.
                        adapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    // Errors are dropped, and any statuses already written stay.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Returns the count of matches in the favorite playlist, or -1 for an empty file path, a null
     * playlist or a failed query. For example, a song with no file path gets -1 and shows as
     * unfavored.
     */
    private int queryFavStatus(long audioId, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return -1;
        }
        try {
            Playlist favoritePlaylist = getFavPlaylist();
            if (favoritePlaylist != null) {
                return PlaylistSongDao.countSong(favoritePlaylist.getListId(), audioId, filePath);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return -1;
    }

    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Left empty, so no option rows are added.
     */
    @Override
    public void addOptionRow(DialogOption option) {

    }

    @Override
    public void onClick(View v) {
        // Click tracking failures are ignored so the click is still handled.
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
        } catch (Throwable t) {
        }
        FavSongDialog.this.onViewClick(v);
    }

    @Override
    protected int onCreateLayout() {
        return com.zaltatro.android.remix.R.layout.b_b;
    }

    @Override
    public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
        // Item-click tracking failures are ignored before the click is passed to onSongItemClick.
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().trackItemClick(parent, view, position, id);
        } catch (Throwable t) {
        }
        FavSongDialog.this.onSongItemClick(parent, view, position, id);
    }
}
