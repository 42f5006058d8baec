/*
 * Lists the songs of the category passed in the intent, loading them page by page as the list
 * reaches its bottom or the refresh button is tapped. Tapping a row returns that song to the
 * caller as the "music" extra with RESULT_OK and closes the screen. Tapping a row's action control
 * previews the song in a second player, and the adapter's selection follows that player's start,
 * error and completion callbacks. A blurred category image fills the cover and header, and the
 * header strip and title show only after the list scrolls past a threshold. Time on screen is
 * reported on pause, which also stops any preview.
 */
package com.zaltatro.android.app.lyrics_video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.fanxing.allinone.base.common.utils.AppContext;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.protocol.LyricsVideoProtocol;
import com.zaltatro.common.useraccount.utils.SongClickListener;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.ReusableBlurTransformation;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MusicCategoryActivity extends Activity {
    private static final String TAG = "MusicCategoryActivity";

    /**
     * Next page to request. It starts at 1 and grows by one after each non-empty page.
     */
    private int page = 1;
    private int pageSize = 20;
    private LyricsVideoProtocol.Tag category;
    /**
     * True while a page request is in flight, so scroll and refresh triggers cannot start a second
     * request. Success and error both clear it.
     */
    private boolean needCurPlaying;
    private ViewFlipper flipper;
    /**
     * Set when the server returns no data or an empty page. After that, loadNextPage does nothing
     * for the rest of this activity's life.
     */
    private boolean noMoreData;
    /**
     * Holds every loaded page in order. The adapter gets this same list after each page.
     */
    private ArrayList<ShareSong> songs = new ArrayList<>(pageSize);
    /**
     * The song now previewing. It is compared by reference with a tapped song to choose between
     * stopping and starting.
     */
    private ShareSong playingSong;
    private ShareSongAdapter2 adapter;
    private ImageView coverImage;
    private RecyclerView recyclerView;
    private ImageView refreshButton;
    private ImageView backgroundImage;
    private TextView titleView;
    /**
     * Running sum of vertical scroll deltas, which tracks the distance from the top of the list.
     */
    private int scrollOffset;
    /**
     * Read from resources when the class loads, so it uses the application-wide context rather
     * than an activity.
     */
    public static final float scrollThreshold = AppContext.getResources().getDimension(R.dimen.ah9);
    /**
     * elapsedRealtime at the last onResume, which onPause subtracts to get time on screen.
     */
    private long resumeTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.r);
        setupStatusBar();
        applyStatusBarHeight(findViewById(R.id.ejf));
        flipper = (ViewFlipper) findViewById(R.id.el4);
        findViewById(R.id.g3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // click statistics must never block the click itself
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                finish();
            }
        });
        refreshButton = (ImageView) findViewById(R.id.el7);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // click statistics must never block the click itself
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                loadNextPage();
            }
        });
        // The intent must carry a category, because its tag, img and id are used below without a
        // null check.
        category = getIntent().getParcelableExtra("category");

        coverImage = (ImageView) findViewById(R.id.el5);
        backgroundImage = (ImageView) findViewById(R.id.el_);
        titleView = (TextView) findViewById(com.tencent.talvarix.R.id.title);
        titleView.setText(category.tag);
        // The blur is applied to the loaded image, so the cover and the header background both get
        // the blurred bitmap. The listener returns false, so Glide still sets the cover view
        // itself.
        Glide.with(this).load(category.img)
                .transform(new BitmapTransformation[]{new ReusableBlurTransformation(this, 20, 51)})
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The load can finish after the user has left, so views are not touched
                        // once the activity is finishing.
                        if (isFinishing()) {
                            return false;
                        }
                        // Only a bitmap-backed drawable can be cropped. Any other drawable type
                        // leaves the header background unchanged.
                        if (resource instanceof GlideBitmapDrawable) {
                            Bitmap source = ((GlideBitmapDrawable) resource).getBitmap();
                            backgroundImage.setImageBitmap(cropToHeader(source));
                        }
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(coverImage);
        recyclerView = (RecyclerView) findViewById(com.zaltatro.common.R.id.recycler_view);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down 300 px and then up 100 px leaves 200. The header background and
                // title show only while this value is above scrollThreshold.
                scrollOffset = scrollOffset + dy;
                backgroundImage.setVisibility(scrollOffset > scrollThreshold ? View.VISIBLE : View.GONE);
                titleView.setVisibility(scrollOffset > scrollThreshold ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) is false when the list cannot move further down, so
                    // coming to rest at the bottom requests the next page.
                    if (!rv.canScrollVertically(1)) {
                        Log.d(TAG, "onScrollStateChanged: 到达底部");
                        loadNextPage();
                    }
                }
            }
        });
        adapter = new ShareSongAdapter2(category.tag, category.img);
        adapter.setItemClickListener(new SongClickListener<ShareSong>() {
            @Override
            public void onClick(final ShareSong song) {
                EasyTraceTask traceTask = new EasyTraceTask(EasyTraceKeys.LYRICS_VIDEO_SELECT_MUSIC);
                traceTask.setSvar1(song.trackName);
                traceTask.setSvar2(category.tag);
                traceTask.setIvar1(String.valueOf(song.audioId));
                StatisticsReporter.report(traceTask);

                Intent data = new Intent();
                data.putExtra("music", song);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        adapter.setActionClickListener(new SongClickListener<ShareSong>() {
            @Override
            public void onClick(final ShareSong song) {
                // Tapping the action of the song already playing works as a stop toggle.
                if (song == playingSong) {
                    stopPlayer();
                    return;
                }
                // Each start gives the second player a new source and listener. The row is marked
                // selected only once playback actually starts, not when it is requested.
                PlaybackServiceUtil.setKGSecondPlayerSource(new com.zaltatro.framework.service.entity.KGMusicWrapper(KGMusic.fromShareSong(song), ""));
                PlaybackServiceUtil.setKGSecondPlayerListener(new PlayerEventAdapter() {
                    @Override
                    public void onPlayStarted() throws RemoteException {
                        super.onPlayStarted();
                        // Player callbacks are moved onto the main thread before they touch the
                        // adapter or playingSong.
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                adapter.setSelectedSong(song);
                                playingSong = song;
                            }
                        });
                    }

                    @Override
                    public void onPlayError() throws RemoteException {
                        super.onPlayError();
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    adapter.setSelectedSong(null);
                                    playingSong = null;
                                } catch (Exception e) {
                                }
                            }
                        });

                    }

                    @Override
                    public void onPlayCompleted() throws RemoteException {
                        super.onPlayCompleted();
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                adapter.setSelectedSong(null);
                                playingSong = null;
                            }
                        });

                    }

                    @Override
                    public void onPlayProgress(int curPlayPosMsec, int totalDurationMsec) throws RemoteException {
                        super.onPlayProgress(curPlayPosMsec, totalDurationMsec);
                    }
                });
                PlaybackServiceUtil.startKGSecondPlayer();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        DisplayUtils.dip2px(9.0F);
        // Loads the first page; page is 1 at this point.
        loadNextPage();
    }

    /**
     * Requests page number page with pageSize songs on the IO scheduler and handles the result on
     * the main thread. A null result, null data or an empty list ends paging. Otherwise the songs
     * are appended, the adapter is refreshed and page advances. For example, after two full pages
     * songs holds 40 entries and page is 3.
     */
    private void loadNextPage() {
        if (needCurPlaying) {
            return;
        }
        if (noMoreData) {
            return;
        }
        needCurPlaying = true;
        LyricsVideoProtocol.getCategorySongs(category.id, page, pageSize)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LyricsVideoProtocol.IdentityImgResult>() {
                    @Override
                    public void call(LyricsVideoProtocol.IdentityImgResult result) {
                        if (result == null || result.data == null) {
                            noMoreData = true;
                            showEmpty();
                        } else {
                            List<LyricsVideoProtocol.IdentitySong> data = result.data;
                            if (data.isEmpty()) {
                                noMoreData = true;
                                showEmpty();
                            } else {
                                for (int i = 0; i < data.size(); i++) {
                                    ShareSong shareSong = LyricsVideoProtocol.toShareSong(data.get(i));
                                    songs.add(shareSong);
                                }
                                adapter.setSongs(songs);
                                page++;

                                // Switches the flipper back to the list in case an earlier failure
                                // or empty state had shown child 1.
                                flipper.setDisplayedChild(0);
                            }
                        }
                        needCurPlaying = false;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure page does not advance, so the next trigger retries the same
                        // page. The error child shows only if nothing has loaded yet, so a failed
                        // later page keeps the loaded list visible.
                        needCurPlaying = false;
                        if (songs.isEmpty()) {
                            flipper.setDisplayedChild(1);
                        }
                    }
                });
    }

    /**
     * Swaps in the empty state only when no songs were loaded, so an empty later page leaves the
     * list in place.
     */
    private void showEmpty() {
        if (songs.isEmpty()) {
            TextView emptyText = (TextView) findViewById(R.id.el8);
            emptyText.setText("找不到内容");
            refreshButton.setImageResource(com.zaltatro.common.R.drawable.unserinfo_main_empty_icon);
            flipper.setDisplayedChild(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the time since the last onResume as the page duration, then stops any preview so
        // it does not keep playing while the screen is hidden.
        long delta = SystemClock.elapsedRealtime() - resumeTime;
        StatisticsReporter.report(new StatisticsEvent(this, EasyTraceKeys.LYRICS_VIDEO_PAGE_DURATION)
                .setSpt(String.valueOf(delta)).setSvar1("配乐分类页"));
        stopPlayer();
    }

    /**
     * Clears the adapter selection and playingSong together with stopping playback, so the next
     * tap on any song starts a new preview.
     */
    private void stopPlayer() {
        adapter.setSelectedSong(null);
        PlaybackServiceUtil.stopKGSecondPlayer();
        playingSong = null;
    }


    /**
     * Sizes the placeholder to the status bar height so the content below it begins under the bar.
     * Its layout params must be MarginLayoutParams for the cast to succeed.
     */
    private void applyStatusBarHeight(View statusBarPlaceholder) {
        if (statusBarPlaceholder == null)
            return;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) statusBarPlaceholder.getLayoutParams();
        params.height = DisplayUtil.getStatusBarHeight(this);
        statusBarPlaceholder.setLayoutParams(params);
    }

    /**
     * With a nonzero status bar height, content is laid out behind a transparent bar in cutout
     * mode. Otherwise the bar is painted black.
     */
    private void setupStatusBar() {
        int statusBarHeight = DisplayUtil.getStatusBarHeight(this);
        if (statusBarHeight > 0) {
            PlayerUtils.enableCutoutMode(this);
            setTransparentStatusBar();
        } else {
            getWindow().setStatusBarColor(Color.BLACK);
        }
    }

    /**
     * The translucent flags are cleared so the window's own bar background drawing, turned on by
     * the last flag, takes effect. The UI flags lay content out under the status bar and hide it,
     * and a swipe shows it for a moment.
     */
    public void setTransparentStatusBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }


    /**
     * Keeps the top of the bitmap matching a 64 dp header at screen width. For a 1080 px image on
     * a 1080 px screen at 3x density, the header is 192 px and the first 192 rows are kept. The
     * height is clamped between 1 and the bitmap height so createBitmap gets a valid rectangle.
     */
    private Bitmap cropToHeader(Bitmap bitmap) {
        int headerHeight = DisplayUtils.dip2px(64.0F);
        int height = (int) (1.0f * bitmap.getWidth() * headerHeight / DisplayUtils.getScreenWidth(this));
        height = Math.max(1, Math.min(height, bitmap.getHeight()));
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), height);
    }

    /**
     * The caller gets the chosen song as the "music" extra in onActivityResult, with the given
     * request code.
     */
    public static void start(Activity context, int requestCode, LyricsVideoProtocol.Tag category) {
        Intent intent = new Intent(context, MusicCategoryActivity.class);
        intent.putExtra("category", category);
        context.startActivityForResult(intent, requestCode);
    }

}
