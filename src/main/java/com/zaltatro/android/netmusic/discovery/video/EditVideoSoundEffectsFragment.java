package com.zaltatro.android.netmusic.discovery.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.netmusic.discovery.video.upload.CloseEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.TimeFormatter;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.base.PlayStateListener;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.player.base.PlayerStateListenerProxy;
import com.zaltatro.common.player.kugouplayer.PlayController;
import com.zaltatro.common.player.engine.PlayerEngine;
import com.zaltatro.common.player.engine.PlayerCodecs;
import com.zaltatro.common.player.mvplayer.SurfaceSetEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.NumberParser;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Receives drag events from both markers through MarkerView.MarkerListener, and extracted
 * thumbnail frames through CoverFrameLoader.FrameCallback.
 */
@FragmentId(854407266)
public class EditVideoSoundEffectsFragment extends DelegateFragment implements MarkerView.MarkerListener, CoverFrameLoader.FrameCallback {


    /**
     * updateSelectionUi sizes selectedView to span from the left padding to the start marker's
     * centre, and unselectRightView to span from the end marker to the right edge.
     */
    private View selectedView, unselectRightView;
    private KGSeekBar seekBar;
    private ImageView playButton;
    /**
     * scrollX is the last horizontal scroll of the thumbnail strip in pixels; currentPosition is
     * the last player position read in ms.
     */
    private int scrollX, currentPosition;
    private MyHorizotalScrollView thumbScrollView;
    private LinearLayout thumbnailContainer;
    private MarkerView startMarker, endMarker;
    private TextView currentTimeText, totalTimeText, tipText;
    //================================ 视频相关 ===================================
    private int videoWidth, videoHeight;
    private View coverView;
    private GLSurfaceView glSurfaceView = null;
    /**
     * Static so the nested static SurfaceCallback can publish the holder and the playback listener
     * can hand it to the player; onDestroy resets it to null.
     */
    public static SurfaceHolder surfaceHolder;
    /**
     * Written by GlRenderer.onSurfaceCreated and cleared in onDestroy.
     */
    public static Object glContext;
    /**
     * SurfaceCallback.surfaceDestroyed returns early while this is true and sets it to true after
     * it runs.
     */
    public static boolean surfaceReleased = true;
    /**
     * Set false in initSelectViews and true at the end of onDestroy; SurfaceCallback checks it
     * before it touches playback.
     */
    private boolean destroyed = false;
    private boolean resumed = false;
    private MediaMetadataRetriever retriever;
    private CoverFrameLoader thumbnailExtractor;
    /**
     * 视频缩略图窗口总宽度
     */
    private int trackWidth;
    /**
     * thumbWidth is one tenth of trackWidth, so ten square thumbnails fill the track. startSelectX
     * and endSelectX are raw marker x positions that still include the left padding.
     */
    private int thumbWidth, startSelectX, endSelectX;

    /**
     * 播放的开始时间
     */
    private int startPlayPos;
    /**
     * 实际上配音的开始时间
     */
    private int realStartPos;
    /**
     * 实际上配音的结束时间
     */
    private int realEndPos;
    /**
     * 是否滑动了滑块因而选中了配音片段
     */
    private boolean segmentSelected = false;
    /**
     * 是否播放整个视频。是播放整个视频，否则播放选中的片段
     */
    private boolean playFullClip = false;
    /**
     * 播放的结束时间
     */
    private int endPlayPos;
    /**
     * Set in updateSelectionUi to the start marker's left margin plus half its width;
     * moveIndicator adds padding only while this or startX is zero.
     */
    private int indicatorCenterX;
    /**
     * Set when playback reaches the range end or completes. A tap on coverView then restarts from
     * realStartPos instead of resuming where playback stopped.
     */
    private boolean playEnded;
    private TextView titleText;
    private TextView hintText;
    private View titleBarView;
    private ImageButton backButton;
    /**
     * progressRunnable is posted on this handler. Every caller removes pending callbacks before
     * posting, so only one polling loop runs at a time.
     */
    private Handler handler = new SafeHandler();
    private boolean paused = false;
    /**
     * Caps the time span of the full track width at 300 s. loadVideoInfo replaces it with the
     * video length when the video is no longer than maxDurationSec.
     */
    private int maxDurationMs = 300 * 1000;
    /**
     * Smallest pixel gap allowed between the two markers, computed in loadVideoInfo.
     */
    private int minSelectWidth;
    /**
     * Shortest selectable segment. It is used as durationMs when the markers sit at exactly
     * minSelectWidth apart.
     */
    private int chunkMs = 2 * 1000;
    private int minDurationSec = 2;
    private int maxDurationSec = 300;
    private boolean markerDragging;
    /**
     * Polling loop that keeps the UI in step with the player. While the player is not playing it
     * re-posts itself every 200 ms without touching the UI, so it keeps running after a pause
     * until its callbacks are removed.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            DebugLog.log(TAG_Video, "progressRunnable");
            if (!PlayerEngine.isPlaying()) {
                DebugLog.log(TAG_Video, "progressRunnable not mvplaying curpos:" + PlayerEngine.getCurrentPosition());
                playEnded = false;
                handler.postDelayed(progressRunnable, 200);
                return;
            }
            currentPosition = PlayerEngine.getCurrentPosition();
            DebugLog.log(TAG_Video, "progressRunnable mCurrentPosition:" + currentPosition + "|mRealEndPlayPosition:" + realEndPos);
            DebugLog.log("hch-video", "mCurrentPosition = " + currentPosition
                    + "mStartPlayPosition = " + startPlayPos
                    + " mRealStartPlayPosition = " + realStartPos
                    + " mRealEndPlayPosition = " + realEndPos
                    + " mMaxDuration = " + maxDurationMs);
            // Progress is in per-mille of the whole video: 15,000 ms into a 60,000 ms video gives
            // 15000*1000/60000 = 250. The long cast keeps position*1000 from overflowing int for
            // positions past about 35 minutes.
            int progress = (int) ((long) currentPosition * 1000 / videoDurationMs);
            currentTimeText.setText(TimeFormatter.format(currentPosition / 1000));
            seekBar.setProgress(progress);
            moveIndicator(progress);
            playButton.setVisibility(View.GONE);
            // With playFullClip (set by the replay button) it stops at maxDurationMs, otherwise at
            // realEndPos. Once it stops, it does not re-post, which ends the loop.
            if (currentPosition >= (playFullClip ? maxDurationMs : realEndPos)) {
                PlayerEngine.pause();
                playEnded = true;
                playButton.setVisibility(View.VISIBLE);
                playIndicView.setVisibility(View.GONE);
            } else {
                playEnded = false;
                handler.postDelayed(progressRunnable, 200);
            }
        }
    };

    /**
     * 移动indicator
     *
     * @param progress 进度
     */
    private void moveIndicator(int progress) {
        if (!playEnded) playIndicView.setVisibility(View.VISIBLE);
        if (progress > 1000) {
            progress = 1000;
        }
        int indicatorWidth = progress * trackWidth / 1000;
        RelativeLayout.LayoutParams playIndicViewParams = (RelativeLayout.LayoutParams) playIndicView.getLayoutParams();
        // Padding is added only when the start marker sits at the left edge (startX or
        // indicatorCenterX is 0).
        if ((indicatorCenterX == 0 || startX == 0)) {
            indicatorWidth += padding;
        }
        // Keeps the indicator from going left of the track's padded start.
        if (indicatorWidth < padding) {
            indicatorWidth = padding;
        }
        if (indicatorWidth < startX) { // 坐标起点右移
            playIndicViewParams.leftMargin = indicatorWidth;
        }
        // Keeps the indicator two pixels inside the right end of the track.
        if (indicatorWidth > trackWidth - 2) { // 坐标终点左移
            indicatorWidth = trackWidth - 2;
        }
        playIndicViewParams.leftMargin = indicatorWidth;
        playIndicView.setLayoutParams(playIndicViewParams);
        DebugLog.log("hch-video", "playIndicViewParams.leftMargin = " + indicatorWidth);
    }

    /**
     * Builds the effect range that PlayerEngine applies, split into chunks of at most 2000 ms and
     * using the phoneme files in videoLettersStripDir. It is applied on marker release, on replay
     * and after completion.
     */
    private PlayController.AnimaleseParam createAnimaleseParam(int startMs, int endMs) {
        PlayController.AnimaleseParam param = new PlayController.AnimaleseParam();
        param.startMs = startMs;
        param.endMs = endMs;
        param.maxChunkMs = 2 * 1000;
        param.phonemesFolder = StoragePaths.videoLettersStripDir;
        return param;
    }

    /**
     * Comes from the "video" argument and is sent on, with the chosen range filled in, by
     * submitClip. onDestroy deletes the file at its path.
     */
    private VideoInfo2 videoInfo;
    private View replayButton, playIndicView;
    private Subscription subscription;
    /**
     * videoRotation is the rotation in degrees from the metadata, videoDurationMs is the full
     * video length, and scrollOffsetMs is the time by which scrolling the strip shifts the
     * selection.
     */
    private int thumbCount, videoRotation, videoDurationMs, scrollOffsetMs;
    /**
     * Assigned only for videos longer than 301 s. Otherwise it stays 0, which keeps scrolling from
     * shifting the selection.
     */
    private long msPerThumb;
    /**
     * padding is 14 dp. startX and endX are the markers' left margins in track coordinates.
     * durationSeconds is the whole-second length of the video.
     */
    private int padding, startX, endX, durationSeconds;
    /**
     * Length of the chosen segment in ms. It is checked in submitClip and passed on as "duration".
     */
    private int durationMs;
    private MV mv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bjg, container, false);
    }

    /**
     * Set in onActivityCreated. submitClip resets it to 0 after its first report, so the time
     * spent on the page is reported only once.
     */
    private long enterTime;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setFixInputManagerLeakEnable(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Title views are bound first. initSelectViews ends by loading the video, which needs
        // every view already found.
        initTitleViews(view);
        initSelectViews(view);
    }

    private static final String TAG_Video = "TAG-EVSEFragment";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration lets the CloseEvent and SurfaceSetEvent handlers receive events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        StatisticsReporter.report(EasyTraceKeys.SOUND_EFFECTS_PAGE_ENTER);

        enterTime = System.currentTimeMillis();
    }

    /**
     * Stops polling, pauses and hides the video surface. The page is then finished, or kept but
     * made fully transparent, depending on shouldFinish.
     */
    public void onEventMainThread(CloseEvent finish) {
        DebugLog.log("hch-video", "onEventMainThread CompleteEditVideoEvent finish");
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
        PlayerEngine.pause();
        if (null != glSurfaceView) {
            glSurfaceView.setVisibility(View.GONE);
        }
        if (finish.shouldFinish) {
            finish();
        } else {
            getView().setAlpha(0);
        }
    }

    /**
     * Releases the frame extractor and retriever first, then the player. Both holder callbacks are
     * removed because switchGlSurface may have attached either one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (thumbnailExtractor != null) {
            thumbnailExtractor.release();
        }
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        PlayerEngine.stopPlay();
        glSurfaceView.getHolder().removeCallback(glSurfaceView);
        glSurfaceView.getHolder().removeCallback(this.surfaceCallback);
        // The statics are cleared so a later instance of this page starts without a stale holder
        // or GL context.
        glContext = null;
        surfaceHolder = null;
        PlayerEngine.setDisplay((SurfaceHolder) null);
        PlayerEngine.pause();
        // The listener exists only if initPlayer ran, so it is removed only in that case.
        if (playerListener != null) {
            PlayerEngine.removeListener(playerListener);
            PlayerEngine.setOnFirstFrameRenderListener((PlayController.OnFirstFrameRenderListener) null);
        }
        PlayerEngine.release();
        destroyed = true;

        // 在后台线程删除本地视频文件
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (null != videoInfo && !TextUtils.isEmpty(videoInfo.getPath())) {
                    FileUtils2.delete(new File(videoInfo.getPath()));
                }
            }
        });
    }

    /**
     * Pauses the same way as onFragmentPause, through pausePlayback.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
        this.paused = true;
        pausePlayback();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        this.resumed = false;
        this.paused = true;
        pausePlayback();
    }

    /**
     * Detaching the listener keeps player callbacks such as onCompletion from changing the UI
     * while the page is paused; resumePlayer attaches it again.
     */
    private void pausePlayback() {
        PlayerEngine.pause();
        PlayerEngine.removeListener(playerListener);
        handler.removeCallbacks(progressRunnable);
        if (null != this.glSurfaceView) {
            this.glSurfaceView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the title bar. Back finishes the page, and the hint text acts as the "next" button.
     */
    private void initTitleViews(View view) {
        titleBarView = view.findViewById(R.id.yz);
        titleText = (TextView) view.findViewById(R.id.zo);
        hintText = (TextView) view.findViewById(R.id.hb_);
        backButton = (ImageButton) view.findViewById(R.id.z3);
        titleText.setText("添加声音特效");
        DisplayUtils.setStatusBarPadding(titleBarView, getActivity());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                finish();
            }
        });
        // throttleFirst drops any further taps within 2 s of a handled one, so the next page
        // cannot be opened twice by a double tap.
        RxViewUtil.clicks(hintText).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                submitClip();
            }
        });
    }

    /**
     * Runs only after a segment has been chosen by dragging. The length check uses whole seconds,
     * so 300,999 ms passes as 300 s.
     */
    private void submitClip() {
        if (!segmentSelected) {
            showToast("拖动选择特效片段");
            return;
        }
        if ((durationMs / 1000) > maxDurationSec) {
            showToast("截取的视频长度超过了5分钟，请重新截取");
            return;
        }
        if ((durationMs / 1000) < minDurationSec) {
            showToast("视频长度最小不能少于5秒");
            return;
        }


        // Creates the output directory before its paths are handed to the next page.
        if (!FileUtils2.exists(StoragePaths.videoEffectsDir)) {
            FileUtils2.mkdirs(StoragePaths.videoEffectsDir);
        }

        Bundle args = new Bundle();

        videoInfo.setWidth(videoWidth);
        videoInfo.setHeight(videoHeight);
        videoInfo.setStartPosition(realStartPos);
        videoInfo.setEndPosition(realEndPos);
        // A single timestamp names both the sound-effect path and the .mp4 destination, so the two
        // outputs share a name.
        long time = System.currentTimeMillis();
        videoInfo.setSoundEffectsPath(StoragePaths.dynamicVideoEffectsDir + time);
        videoInfo.setDestPath(StoragePaths.videoEffectsDir + time + ".mp4");
        videoInfo.setSoundEffects(true);
        args.putSerializable("video", videoInfo);
        args.putInt("duration", durationMs);
        // These flags come from this page's own arguments, with the defaults shown when a flag is
        // absent.
        args.putBoolean("isEndStartFlowZone", getArguments().getBoolean("isEndStartFlowZone", false));
        args.putBoolean("fromUgcMv", getArguments().getBoolean("fromUgcMv", false));
        args.putBoolean("fromUgcMvList", getArguments().getBoolean("fromUgcMvList", false));
        args.putInt("dynamic_entry_dynamic_type", getArguments().getInt("dynamic_entry_dynamic_type", 0));
        args.putBoolean("fromSoundEffects", getArguments().getBoolean("fromSoundEffects"));
        startFragment(EditVideoCoverFragment.class, args);

        // Reports the milliseconds between entering the page and this tap; enterTime is reset so
        // the report is sent only once.
        long enterInfoTime = this.enterTime;
        if (enterInfoTime > 0) {
            enterTime = 0;
            StatisticsReporter.reportTask(new EasyTraceTask(EasyTraceKeys.SOUND_EFFECTS_NEXT_CLICK)
                    .setSvar1(String.valueOf(time - enterInfoTime)));
        }
    }

    /**
     * Computes the track geometry, binds the views and listeners, then loads the video or finishes
     * when no path was given.
     */
    private void initSelectViews(View view) {
        // Example: on a 1080 px screen at density 3, padding is 42 px, trackWidth is 1080 - 84 =
        // 996 and thumbWidth is 99.
        padding = DisplayUtils.dip2px(getContext(), 14f);//滑块实际位置
        trackWidth = DisplayUtils.getScreenWidth(getActivity()) - padding * 2;
        thumbWidth = trackWidth / 10;
        thumbScrollView = view.findViewById(R.id.hb0);
        selectedView = view.findViewById(R.id.hb2);
        unselectRightView = view.findViewById(R.id.hb3);
        thumbnailContainer = view.findViewById(R.id.hb1);
        currentTimeText = view.findViewById(R.id.hbe);
        totalTimeText = view.findViewById(R.id.hbf);
        tipText = view.findViewById(R.id.hbj);
        startMarker = view.findViewById(R.id.dqd);
        endMarker = view.findViewById(R.id.a92);
        seekBar = view.findViewById(R.id.hbg);
        replayButton = view.findViewById(R.id.jsv);
        // Replays from 0 with playFullClip set, so polling stops at maxDurationMs instead of
        // realEndPos. The effect range is reapplied first if one was chosen.
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                playFullClip = true;
                if (segmentSelected) {
                    PlayerEngine.setAnimaleseParam(createAnimaleseParam(realStartPos, realEndPos));
                }
                seekBar.setProgress(0);
                seekAndPlay(0);
                handler.removeCallbacks(progressRunnable);
                handler.post(progressRunnable);
            }
        });
        // Only strips with more than ten thumbnails act on scrolling. Scrolling moves the selected
        // time window by the scrolled time and restarts playback at position 0.
        thumbScrollView.setScrollViewListener(new MyHorizotalScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(int x) {
                DebugLog.log("hch-MyHorizotalScrollView", "x = " + x);
                if (scrollX == x) {
                    return;
                }
                if (thumbCount > 10) {
                    scrollX = x;
                    if (scrollX <= 0) {
                        scrollX = 0;
                    }
                    // Example: a 600,000 ms video has 20 thumbnails of 30,000 ms each. A scroll of
                    // 198 px with 99 px thumbnails gives 198*30000/99 = 60,000 ms of offset.
                    scrollOffsetMs = (int) (scrollX * msPerThumb / thumbWidth);
                    realStartPos = scrollOffsetMs + startPlayPos;
                    realEndPos = scrollOffsetMs + endPlayPos;
                    seekBar.setProgress(0);
                    currentTimeText.setText("00:00");
                    seekAndPlay(0);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBarDraw, int progress, boolean fromUser) {
                if (fromUser) {

                    DebugLog.log(TAG_Video, "seekbar listener progress:" + progress);
                    seekBar.setProgress(progress);
                    // Moves the stop point to the video's end, so playback after a seek is not cut
                    // at the old range end.
                    realEndPos = videoDurationMs;
                    // Example: progress 250 on a 60,000 ms video seeks to 250*60000/1000 = 15,000
                    // ms.
                    int pos = (int) ((long) progress * videoDurationMs / 1000);
                    seekAndPlay(pos);
                    handler.removeCallbacks(progressRunnable);
                    handler.post(progressRunnable);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBarDraw) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBarDraw) {

            }
        });
        // Both markers report to this fragment, which tells them apart by reference in the marker
        // callbacks.
        startMarker.setListener(this);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        endMarker.setListener(this);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        destroyed = false;

        glSurfaceView = (GLSurfaceView) findViewById(R.id.ds4);
        playButton = view.findViewById(R.id.hbc);
        playIndicView = view.findViewById(R.id.hbi);

        coverView = view.findViewById(R.id.hbb);
        // Toggles playback. After the range has ended, it restarts from realStartPos instead of
        // resuming, and it restarts polling whenever playback starts.
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                glSurfaceView.requestLayout();
                glSurfaceView.invalidate();
                glSurfaceView.setVisibility(View.VISIBLE);
                DebugLog.log(TAG_Video, "mCoverView click isMVPlaying:" + PlayerEngine.isPlaying());
                if (PlayerEngine.isPlaying()) {
                    playButton.setVisibility(View.VISIBLE);
                    PlayerEngine.pause();
                    handler.removeCallbacks(progressRunnable);
                } else {
                    DebugLog.log(TAG_Video, "mCoverView click mIsPlayEnd:" + playEnded);
                    if (playEnded) {
                        playButton.setImageResource(R.drawable.flh);
                        playEnded = false;
                        seekAndPlay(realStartPos);
                    } else {
                        PlayerEngine.start();
                    }
                    playButton.setVisibility(View.GONE);
                    handler.removeCallbacks(progressRunnable);
                    handler.post(progressRunnable);
                }
            }
        });
        // The page needs a video path. Without one it shows a toast and closes.
        videoInfo = (VideoInfo2) getArguments().getSerializable("video");
        if (null != videoInfo && !TextUtils.isEmpty(videoInfo.getPath())) {
            loadVideoInfo();
        } else {
            showToast("视频截取失败，请稍后重试");
            finish();
        }
    }

    /**
     * Reads the metadata, sets up thumbnails and the player, derives the selection limits and
     * places the markers to cover the initial range.
     */
    private void loadVideoInfo() {
        retriever = new MediaMetadataRetriever();
        if (TextUtils.isEmpty(videoInfo.getPath())) {
            showToast("视频播放错误，文件不存在");
        } else {
            retriever.setDataSource(videoInfo.getPath());
        }
        // The retriever needs its data source set before metadata can be read. NumberParser turns
        // the rotation string into degrees for the thumbnail rotation.
        String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        videoRotation = NumberParser.parseInt(rotationStr);
        // The metadata duration is used only when the argument gave 0; if it cannot be parsed, the
        // duration stays 0.
        if (videoInfo.getDuration() == 0) {
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                try {
                    videoInfo.setDuration(Long.parseLong(duration));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        durationMs = (int) videoInfo.getDuration();
        videoDurationMs = (int) videoInfo.getDuration();
        durationSeconds = (int) (videoInfo.getDuration() / 1000);
        // Ten thumbnails by default. Past 301 s there is one per 30 s, with a minimum of 11. For
        // example, 310,000 ms gives 10, raised to 11, and 600,000 ms gives 20.
        thumbCount = 10;
        if (videoInfo.getDuration() > (300 + 1) * 1000) {
            thumbCount = (int) (videoInfo.getDuration() / (30 * 1000));
            if (thumbCount <= 10) {
                thumbCount++;
            }
            msPerThumb = videoDurationMs / thumbCount;
        }
        // From API 21 on, CoverFrameLoader supplies the frames; older devices get per-frame
        // retriever loads from addThumbnailViews below.
        if (DisplayUtils.getSdkInt() >= 21) {
            startThumbnailExtract();
        }

        initPlayer();
        // The minimum gap is the larger of 3*padding and 2*padding plus the pixel width of
        // chunkMs. Example: a 996 px track and a 60,000 ms video give 84+33 = 117 against 126, so
        // the gap is 126.
        minSelectWidth = padding * 3;//最小滑动距离
        int chunkWidth = padding * 2 + (chunkMs * trackWidth / videoDurationMs);// 保证每次移动剩下chunkMs的时候，不能小于最小片段
        if (chunkWidth > minSelectWidth) {
            minSelectWidth = chunkWidth;
        }
        // For videos up to 300 s, the full track width stands for the whole video.
        if (durationSeconds <= maxDurationSec) {
            maxDurationMs = videoDurationMs;
        }
        // Three cases: longer than 300 s (select the first 300 s and show the tip), between 2 and
        // 300 s (select everything), and 2 s or shorter (select everything and lock the markers).
        if (durationSeconds > minDurationSec) {
            if (durationSeconds > maxDurationSec) {
                // Screen width minus padding equals trackWidth plus padding, which is the right
                // end of the track.
                endSelectX = DisplayUtils.getScreenWidth(getActivity()) - padding;
                startSelectX = 0;
                startPlayPos = 0;
                realStartPos = 0;
                durationMs = maxDurationMs;
                endPlayPos = maxDurationMs;
                realEndPos = maxDurationMs;
                tipText.setVisibility(View.VISIBLE);
            } else {
                endSelectX = DisplayUtils.getScreenWidth(getActivity()) - padding;
                startSelectX = 0;
                startPlayPos = 0;
                realStartPos = 0;
                endPlayPos = durationMs;
                realEndPos = durationMs;
            }
        } else {
            // A video of 2 s or less keeps the full selection, because onMarkerTouchMove ignores
            // drags for it.
            minSelectWidth = trackWidth;
            startSelectX = 0;
            endSelectX = DisplayUtils.getScreenWidth(getActivity()) - padding;
            startPlayPos = 0;
            realStartPos = 0;
            realEndPos = durationMs;
            endPlayPos = durationMs;
            tipText.setText("已达最短长度00:02");
            tipText.setVisibility(View.VISIBLE);
        }
        currentTimeText.setText("00:00");
        totalTimeText.setText(TimeFormatter.format(durationMs / 1000));
        // Pauses the music playback service so it does not play over the video preview.
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause(26);
        }

        // The wide layout is used only for this first placement; drags use the narrow one.
        updateSelectionUi(true);
        if (DisplayUtils.getSdkInt() < 21) {
            addThumbnailViews();
        }
        playButton.setImageResource(R.drawable.flh);
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Builds an MV for the local file, sizes the surface, and chooses the surface path by decoder
     * type before preparing playback from 0.
     */
    private void initPlayer() {
        if (videoInfo == null) {
            finish();
            return;
        }
        mv = new MV("");
        mv.setSourceUrl(videoInfo.getPath());
        mv.setGenreValue(videoInfo.getDisplayName());
        videoWidth = videoInfo.getWidth();
        videoHeight = videoInfo.getHeight();
        resizeGlSurface(videoWidth, videoHeight);
        // Both the renderer and the holder callback are created here; switchGlSurface decides
        // which of them receives holder events.
        this.glRenderer = new GlRenderer(this);
        this.surfaceCallback = new SurfaceCallback(this);
        this.glSurfaceView.setEGLContextClientVersion(2);
        this.glSurfaceView.setRenderer(this.glRenderer);
        this.glSurfaceView.setZOrderMediaOverlay(true);
        this.glSurfaceView.setBackgroundColor(0xff000000);
        // A software decoder draws through GlRenderer. Other decoders receive the SurfaceHolder
        // through SurfaceCallback.
        if (PlayerEngine.getPlayerType() == PlayerCodecs.DecodeType.SoftDeCodePlayer) {
            switchGlSurface(true);
        } else {
            switchGlSurface(false);
        }
        // The proxy is created once and reused when resumePlayer attaches it again.
        if (this.playerListener == null) {
            this.playerListener = new PlayerStateListenerProxy(this.playbackListener);
        }
        PlayerEngine.setListener(this.playerListener);
        // Prepares from position 0. The listener's onPrepared then starts playback.
        PlayerEngine.preparePlay(mv, 0, false);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        this.resumed = true;
        resumePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        resumePlayer();
    }

    /**
     * Attaches again the listener that pausePlayback removed and shows the surface, but leaves the
     * player paused behind the play button.
     */
    private void resumePlayer() {
        playButton.setVisibility(View.VISIBLE);
        if (this.playerListener != null) {
            PlayerEngine.setListener(this.playerListener);
        }
        if (null != this.glSurfaceView) {
            this.glSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records where the drag started. A start marker within the padding snaps to 0. Videos no
     * longer than chunkMs ignore this.
     */
    @Override
    public void onMarkerTouchStart(MarkerView view, float x) {
        if (videoDurationMs > chunkMs) {
            if (view == startMarker) {
                startSelectX = (int) x;
                if (startSelectX <= padding) {
                    startSelectX = 0;
                }
            } else {
                endSelectX = (int) x;
            }
        }
        DebugLog.log("hch-video", "markerTouchStart--------mStartPos = " + startSelectX + "------ mEndPos = " + endSelectX);
    }

    @Override
    public void onMarkerTouchMove(MarkerView view, float x) {
        // Videos of 2 s or less cannot be trimmed; the else branch only shows the minimum-length
        // tip.
        if (durationSeconds > minDurationSec) {
            markerDragging = true;
            if (view == startMarker) {
                DebugLog.log("markerTouchMove", "x=" + x);
                startSelectX = (int) x;
                if (startSelectX <= padding) {
                    startSelectX = 0;
                }
                // Enforces the minimum gap by moving the dragged marker back. Example: end at 600
                // px, gap 126, start dragged to 520 puts the start at 474.
                if (endSelectX - startSelectX <= minSelectWidth) {//时间小于2秒
                    startSelectX = endSelectX - minSelectWidth;
                    tipText.setText("已达最短长度00:02");
                    tipText.setVisibility(View.VISIBLE);
                } else if (maxDurationSec < durationSeconds) {
                    tipText.setText("视频长度上限为5分钟，左右拖动可调整选择范围");
                    tipText.setVisibility(View.VISIBLE);
                } else {
                    tipText.setVisibility(View.INVISIBLE);
                }
            } else {
                DebugLog.log("markerTouchMove", "x=" + x);
                endSelectX = (int) x;
                if (endSelectX - startSelectX <= minSelectWidth) {//时间小于2秒
                    endSelectX = startSelectX + minSelectWidth;
                    tipText.setText("已达最短长度00:02");
                    tipText.setVisibility(View.VISIBLE);
                } else if (maxDurationSec < durationSeconds) {
                    tipText.setText("视频长度上限为5分钟，左右拖动可调整选择范围");
                    tipText.setVisibility(View.VISIBLE);
                } else {
                    tipText.setVisibility(View.INVISIBLE);
                }
            }
            // At exactly the minimum gap, the segment length is fixed to chunkMs instead of being
            // derived from pixels.
            if (endSelectX - startSelectX == minSelectWidth) {//时间小于2秒
                if (startSelectX == 0) {
                    startPlayPos = 0;
                } else {
                    // The ms-per-pixel factor is found by integer division first. For example,
                    // 60,000/996 gives 60, so a start at 474 px maps to 28,440 ms.
                    startPlayPos = startSelectX * (maxDurationMs / trackWidth);
                }
                endPlayPos = startPlayPos + chunkMs;
                durationMs = chunkMs;
            } else {
                if (startSelectX == 0) {
                    startPlayPos = 0;
                } else {
                    startPlayPos = startSelectX * (maxDurationMs / trackWidth);
                }
                // The end marker is clamped to the track's right end. With the start at 0, this
                // selects all of maxDurationMs.
                if (endSelectX >= trackWidth + padding) {//超过最大值，起始点偏移
                    endSelectX = trackWidth + padding;
                    if (startSelectX == 0) {//滑块在起始点
                        endPlayPos = maxDurationMs;
                        durationMs = endPlayPos;
                    } else {
                        durationMs = (endSelectX - startSelectX - padding) * (maxDurationMs / trackWidth);
                        endPlayPos = startPlayPos + durationMs;
                    }
                } else {
                    // Example with 60 ms/px: start 474, end 800 and padding 42 give a duration of
                    // (800-474-42)*60 = 17,040 ms and an end of (800-42)*60 = 45,480 ms.
                    durationMs = (endSelectX - startSelectX - padding) * (maxDurationMs / trackWidth);
                    endPlayPos = (endSelectX - padding) * (maxDurationMs / trackWidth);
                }
            }
            // Adds the strip's scroll offset to turn track positions into positions in the video.
            realStartPos = startPlayPos + scrollOffsetMs;
            realEndPos = endPlayPos + scrollOffsetMs;
            currentTimeText.setText(TimeFormatter.format(currentPosition / 1000));
            // Playback stops while dragging; onMarkerTouchEnd starts it again from the new range
            // start.
            if (PlayerEngine.isPlaying()) {
                PlayerEngine.pause();
                handler.removeCallbacks(progressRunnable);
            }
            DebugLog.log("hch-video", "markerTouchMove--------mStartPos = " + startSelectX + "------ mEndPos = " + endSelectX);
            updateSelectionUi(false);
        } else {
            tipText.setText("已达最短长度00:02");
            tipText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Commits the selection. It enables submitClip, makes polling stop at realEndPos, applies the
     * effect range and plays from its start.
     */
    @Override
    public void onMarkerTouchEnd(MarkerView view) {
        if (videoDurationMs > chunkMs) {
            DebugLog.log(TAG_Video, "markerTouchEnd mv pos:" + PlayerEngine.getCurrentPosition());
            DebugLog.log(TAG_Video, "markerTouchEnd mCurrentPosition:" + currentPosition);
            DebugLog.log(TAG_Video, "markerTouchEnd mRealStartPlayPosition:" + realStartPos + "|mRealEndPlayPosition:" + realEndPos);
            markerDragging = false;
            segmentSelected = true;
            playFullClip = false;
            PlayerEngine.setAnimaleseParam(createAnimaleseParam(realStartPos, realEndPos));
            seekAndPlay(realStartPos);
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
            DebugLog.log("hch-video", "markerTouchEnd--------mStartPos = " + startSelectX
                    + "------ mEndPos = " + endSelectX
                    + " mStartPlayPosition = " + startPlayPos
                    + " mEndPlayPosition = " + endPlayPos
                    + " mDuration = " + durationMs);
        }
    }

    /**
     * Seeks first, then starts the player only if it is not already playing, so a running playback
     * simply jumps.
     */
    private void seekAndPlay(int pos) {
        DebugLog.log(TAG_Video, "seekMvAndPlay pos:" + pos);
        PlayerEngine.seekTo(pos);
        if (!PlayerEngine.isPlaying()) {
            DebugLog.log(TAG_Video, "seekMvAndPlay !MVPlaybackUtil.isMVPlaying()");
            PlayerEngine.start();
        }
    }

    /**
     * 布局新的时间范围
     *
     * @param wide true:铺满播放时间
     */
    private void updateSelectionUi(boolean wide) {
        startX = startSelectX - padding;
        if (startX <= 0) {
            startX = 0;
        }
        endX = endSelectX - padding;
        if (endX > trackWidth) {
            endX = trackWidth;
        }
        DebugLog.print("updateUi startX = " + startX + " endX = " + endX);
        playIndicView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        startParams.leftMargin = startX;
        startMarker.setLayoutParams(startParams);
        RelativeLayout.LayoutParams endParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        endParams.leftMargin = endX;
        endMarker.setLayoutParams(endParams);

        RelativeLayout.LayoutParams unselectLeftParams = (RelativeLayout.LayoutParams) selectedView.getLayoutParams();
        // getMeasuredWidth is 0 before the first layout pass. A width of zero or less is raised to
        // 1.
        int wd = startX + startMarker.getMeasuredWidth() / 2 - padding;
        unselectLeftParams.width = wd;
        unselectLeftParams.leftMargin = padding;//滑块实际位置
        if (unselectLeftParams.width <= 0) {
            unselectLeftParams.width = 1;
        }
        indicatorCenterX = startX + startMarker.getMeasuredWidth() / 2;
        selectedView.setLayoutParams(unselectLeftParams);

        RelativeLayout.LayoutParams unselectRightViewParams = (RelativeLayout.LayoutParams) unselectRightView.getLayoutParams();
        // The wide variant is padding wider. Example: endX 996 on a 996 px track with a 40 px
        // marker gives 20 px wide, and 20-42 = -22, raised to 1, narrow.
        if (wide) {
            unselectRightViewParams.width = trackWidth - endX + (startMarker.getMeasuredWidth() / 2);
        } else {
            unselectRightViewParams.width = trackWidth - endX + (startMarker.getMeasuredWidth() / 2) - padding;
        }
        if (unselectRightViewParams.width <= 0) {
            unselectRightViewParams.width = 1;
        }
        unselectRightViewParams.rightMargin = padding;//滑块实际位置
        DebugLog.print("updateUi unselectRight.rightMargin = " + unselectRightViewParams.rightMargin + " unselectLeft.width = " + unselectLeftParams.width);
        unselectRightView.setLayoutParams(unselectRightViewParams);
    }

    /**
     * Extracts square frames of thumbWidth; onFrameExtracted receives them. Any Throwable,
     * including an OutOfMemoryError, is caught and leaves the strip without thumbnails.
     */
    private void startThumbnailExtract() {
        try {
            this.thumbnailExtractor = new CoverFrameLoader();
            this.thumbnailExtractor.setDuration(videoInfo.getDuration());
            this.thumbnailExtractor.setSize(thumbWidth, thumbWidth);
            this.thumbnailExtractor.setCallback(this);
            this.thumbnailExtractor.start(videoInfo.getPath(), 1, thumbCount + 1);
        } catch (Throwable oom) {
        }
    }

    /**
     * Evenly spaced frame times. For example, 60,000 ms with ten thumbnails gives 0, 6,000, 12,000
     * ms and so on.
     */
    private void addThumbnailViews() {
        for (int i = 0; i < this.thumbCount; ++i) {
            this.thumbnailContainer.addView(createThumbnailView(videoDurationMs / this.thumbCount * i, i));
        }
    }

    private ImageView createThumbnailView(final long timeMs, final int index) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.thumbWidth, this.thumbWidth);
        ImageView view = new ImageView(getActivity());
        view.setLayoutParams(params);
        view.setAdjustViewBounds(true);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        loadThumbnail(view, timeMs, index);
        return view;
    }

    /**
     * Reads the frame on an io thread and sets it on the main thread. getFrameAtTime takes
     * microseconds, hence timeMs*1000. Time 0 uses the retriever's default frame, and a missing
     * frame falls back to a placeholder image.
     */
    private void loadThumbnail(final ImageView view, final long timeMs, final int index) {
        Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Bitmap>() {
                    @Override
                    public Bitmap call(Object o) {
                        if (timeMs > 0) {
                            return retriever.getFrameAtTime(timeMs * 1000);
                        } else {
                            return retriever.getFrameAtTime();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            view.setImageBitmap(bitmap);
                        } else {
                            view.setImageResource(com.zaltatro.common.R.drawable.default_album);
                        }

                    }
                });
    }

    @Override
    public void onFrameExtracted(final int index, final Bitmap frame) {
        // View changes are posted to the UI thread, because views must be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Indices at or beyond thumbCount are dropped. The frame is rotated by the video's
                // rotation metadata and inserted at its index to keep the strip in order, or at
                // the end when an earlier frame is missing.
                if (index < thumbCount && frame != null && !frame.isRecycled()) {
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(thumbWidth, thumbWidth);
                    ImageView view = new ImageView(getActivity());
                    view.setLayoutParams(param);
                    view.setAdjustViewBounds(true);
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setImageBitmap(videoRotation != 0 ? BitmapUtils.rotate(frame, videoRotation) : frame);
                    thumbnailContainer.addView(view, Math.min(index, thumbnailContainer.getChildCount()));
                }
            }
        });
    }

    /**
     * 调整SurfaceView的宽高
     *
     * @param mvWidth
     * @param mvHeight
     */
    private void resizeGlSurface(int mvWidth, int mvHeight) {
        // Landscape and square videos take the full screen width (height at 16:9 or equal).
        // Portrait videos take the screen height minus 200 dp and the status bar, with width at
        // 9/16. For example, 2340-600-80 gives a height of 1660 and a width of 933.
        RelativeLayout.LayoutParams params = null;

        int layoutWidth = 0;
        int layoutMaxWidth = 0;
        int layoutHeight = 0;
        int layoutMaxHeight = 0;

        if (mvWidth > mvHeight) {//横屏
            layoutWidth = DisplayUtils.getScreenWidth(getActivity());
            layoutHeight = layoutWidth * 9 / 16;
        } else if (mvWidth == mvHeight) {
            layoutWidth = DisplayUtils.getScreenWidth(getActivity());
            layoutHeight = layoutWidth;
        } else {//竖屏
            layoutMaxHeight = DisplayUtils.getScreenHeight(getActivity()) - DisplayUtils.dip2px(getActivity(), 200) - DisplayUtils.getStatusBarHeight(getActivity());
            layoutMaxWidth = (layoutMaxHeight * 9 / 16);
            layoutHeight = layoutMaxHeight;
            layoutWidth = layoutMaxWidth;
        }


        params = (RelativeLayout.LayoutParams) glSurfaceView.getLayoutParams();
        params.width = layoutWidth;
        params.height = layoutHeight;
        glSurfaceView.setLayoutParams(params);
    }


    public SurfaceCallback surfaceCallback;
    private PlayerStateListenerProxy playerListener;
    public GlRenderer glRenderer;

    /**
     * The GL path lets the GLSurfaceView's own holder callback drive the renderer and clears the
     * static holder. The other path attaches SurfaceCallback and sets type 3,
     * SURFACE_TYPE_PUSH_BUFFERS.
     */
    private void switchGlSurface(boolean isGlSurfaceView) {
        if (DebugLog.DEBUG) {
            DebugLog.log(TAG_Video, "glSurfaceviewChange isGlSurfaceView:" + isGlSurfaceView);
        }
        this.glSurfaceView.setBackgroundColor(0xff000000);
        if (isGlSurfaceView) {
            surfaceHolder = null;
            this.glSurfaceView.getHolder().removeCallback(this.surfaceCallback);
            this.glSurfaceView.getHolder().addCallback(this.glSurfaceView);
        } else {
            this.glSurfaceView.getHolder().removeCallback(this.glSurfaceView);
            this.glSurfaceView.getHolder().addCallback(this.surfaceCallback);
            this.glSurfaceView.getHolder().setType(3);
        }
        this.glSurfaceView.setVisibility(View.INVISIBLE);
        this.glSurfaceView.setVisibility(View.VISIBLE);
        this.glSurfaceView.setBackgroundColor(0);
    }

    /**
     * Each of these overrides answers false, turning the base fragment's option off for this page.
     */
    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean onLayerChange() {
        return false;
    }

    /**
     * Frames are added one by one in onFrameExtracted, so nothing is left to do at the end.
     */
    @Override
    public void onExtractFinished() {

    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }


    /**
     * Forwards GL surface events to PlayerEngine only for the software decoder and stores the GL
     * object in the static glContext. The fragment argument is only logged.
     */
    private static class GlRenderer implements GLSurfaceView.Renderer {

        GlRenderer(EditVideoSoundEffectsFragment frag) {

            if (DebugLog.DEBUG) DebugLog.log(TAG_Video, "GLVideoView: init:" + frag);

        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            if (DebugLog.DEBUG) DebugLog.log(TAG_Video, "GLVideoView: surfaceCreated:" + gl);

            EditVideoSoundEffectsFragment.glContext = gl;
            if (PlayerEngine.getPlayerType() == PlayerCodecs.DecodeType.SoftDeCodePlayer) {
                PlayerEngine.onSurfaceCreated(gl);
            }

        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            if (DebugLog.DEBUG) DebugLog.log(TAG_Video, "GLVideoView: onSurfaceChanged");
            if (PlayerEngine.getPlayerType() == PlayerCodecs.DecodeType.SoftDeCodePlayer) {
                PlayerEngine.setViewport(0, 0, width, height);
            }

        }

        @Override
        public void onDrawFrame(GL10 gl) {
            if (PlayerEngine.getPlayerType() == PlayerCodecs.DecodeType.SoftDeCodePlayer) {
                PlayerEngine.drawFrame();
            }
        }
    }

    /**
     * Holds the fragment weakly so a holder that keeps this callback does not keep the fragment
     * alive.
     */
    private static class SurfaceCallback implements SurfaceHolder.Callback {
        private WeakReference<EditVideoSoundEffectsFragment> fragmentRef;

        SurfaceCallback(EditVideoSoundEffectsFragment frag) {
            this.fragmentRef = new WeakReference<>(frag);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Publishes the holder statically. Decoders other than the software one get it
            // directly.
            EditVideoSoundEffectsFragment.surfaceHolder = holder;
            if (PlayerEngine.getPlayerType() != PlayerCodecs.DecodeType.SoftDeCodePlayer) {
                PlayerEngine.setSurfaceHolder(EditVideoSoundEffectsFragment.surfaceHolder);
            }

            DebugLog.i("BLUE", "MVPlaybackFragment surfaceCreated");

            EditVideoSoundEffectsFragment frag = this.fragmentRef.get();
            if (frag != null) {
                if (frag.destroyed) {
                    return;
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            boolean show = DebugLog.isDebug();
            if (show) {
                DebugLog.log("BLUE", "MVPlaybackFragment surfaceChanged");
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            DebugLog.i("BLUE", "MVPlaybackFragment surfaceDestroyed");

            // Clears the holder so no later call passes a destroyed surface to the player.
            EditVideoSoundEffectsFragment.surfaceHolder = null;
            if (PlayerEngine.getPlayerType() != PlayerCodecs.DecodeType.SoftDeCodePlayer) {
                PlayerEngine.setSurfaceHolder((SurfaceHolder) null);
            }

            EditVideoSoundEffectsFragment frag = this.fragmentRef.get();
            if (frag != null) {
                if (frag.destroyed) {
                    return;
                }

                if (EditVideoSoundEffectsFragment.surfaceReleased) {
                    return;
                }

                // Marks the surface as released and pauses any running playback, because there is
                // no longer a surface to draw on.
                EditVideoSoundEffectsFragment.surfaceReleased = true;
                if (PlayerEngine.isPlaying()) {
                    PlayerEngine.pause();
                }
            }

        }
    }

    /**
     * Hands the current static holder to the player again; the holder is null while no surface
     * exists.
     */
    public void onEventMainThread(SurfaceSetEvent event) {
        PlayerEngine.setSurfaceHolder(surfaceHolder);
        DebugLog.log("hch-surface", "onEventMainThread setSurfaceForMvPlayPage" + event);
    }

    /**
     * Wrapped by playerListener. Callbacks that touch the player or views switch to the UI thread
     * through the activity.
     */
    private final PlayStateListener playbackListener = new PlayerEventAdapter() {

        @Override
        public void onPrepared() {
            DebugLog.log(TAG_Video, "onPrepared()");
            EditVideoSoundEffectsFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Starts playback as soon as preparation finishes, so the video autoplays
                    // after initPlayer and after onCompletion prepares it again.
                    PlayerEngine.start();
                }
            });

        }

        // Shows the end state, stops polling and prepares the video again from 0 so it can be
        // played once more. The chosen effect range is then applied again.
        @Override
        public void onCompletion() {
            DebugLog.log(TAG_Video, "onCompletion()");
            EditVideoSoundEffectsFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    seekBar.setProgress(1000);
                    moveIndicator(1000);
                    playEnded = true;
                    playFullClip = false;
                    playIndicView.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(progressRunnable);
                    PlayerEngine.preparePlay(mv, 0, false);
                    if (segmentSelected) {
                        PlayerEngine.setAnimaleseParam(createAnimaleseParam(realStartPos, realEndPos));
                    }

                }
            });

        }

        @Override
        public void onPlayStop() throws RemoteException {

        }

        @Override
        public void onBufferingUpdate(int percent) {
            DebugLog.log(TAG_Video, "onBufferingUpdate()");
        }

        @Override
        public void onError(int frameworkErr, int implErr) {
            DebugLog.log(TAG_Video, "onError() framework_err:" + frameworkErr + "|impl_err:" + implErr);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            DebugLog.log(TAG_Video, "onVideoSizeChanged " + width + ", " + height);
        }

        @Override
        public void onMvPlay() {
            DebugLog.log(TAG_Video, "40017 onMVPlay " + PlayerEngine.isPlaying());
            EditVideoSoundEffectsFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Binds the current surface holder each time playback starts.
                    PlayerEngine.setSurfaceHolder(EditVideoSoundEffectsFragment.surfaceHolder);
                }
            });

        }

        @Override
        public void onMvPause() {
            DebugLog.log(TAG_Video, "onMVPause");
        }

        @Override
        public void onPlayerRelease() {

        }

        @Override
        public void onPlayStart() {

        }
    };
}
