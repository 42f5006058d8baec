/*
 * Lets the user choose a time range of a local video: the video plays on a TextureView, a strip of
 * thumbnails sits under it, and two draggable markers bound the selection on that strip. Marker
 * pixel positions are turned into milliseconds through maxClipTime / VIDEO_WIDTH, then shifted by
 * start_scrollX, the time offset of a scrolled strip, giving mRealStartPlayPosition and
 * mRealEndPlayPosition, which every seek, the 200 ms progress runnable and the next screen use.
 * The next button either passes the range on to EditVideoCoverFragment or, when the arguments set
 * fromSoundEffects, cuts it with VideoConvert on a background thread and opens
 * EditVideoSoundEffectsFragment once a VideoCurResultEvent reports success. onViewCreated creates
 * the MediaPlayer and reads the video's duration in initTimeline, and onActivityCreated depends on
 * those values to place the first selection. Playback only begins once the surface texture exists
 * and the player is prepared.
 */
package com.zaltatro.android.netmusic.discovery.video;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.video.download.LetterStripDownloader;
import com.zaltatro.android.netmusic.discovery.video.upload.CloseEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.TimeFormatter;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.kugouplayer.VideoConvert;
import com.zaltatro.common.player.kugouplayer.VideoCurResultEvent;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.NumberParser;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The fragment is its own TextureView listener, the listener of both MarkerViews and the
 * CoverFrameLoader callback, so surface, marker and frame events all land in the methods below and
 * share its fields.
 */
public class EditVideoFragment extends DelegateFragment implements TextureView.SurfaceTextureListener, MarkerView.MarkerListener, CoverFrameLoader.FrameCallback {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ag7, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setFixInputManagerLeakEnable(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before initTimeline because that method attaches the error and completion
        // listeners to this player; the data source is only set later in
        // onSurfaceTextureAvailable.
        mediaPlayer = new MediaPlayer();
        MARKER_PADDING = DisplayUtil.dip2px(getActivity(), 10.0F);
        BOTTOM_LINE_HEIGHT = DisplayUtil.dip2px(getActivity(), 1.0F);
        initViews(view);
        initTimeline(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        // The minimum selection width is the larger of three paddings and the strip width that
        // minClipMs covers plus two paddings. With VIDEO_WIDTH 1000, a 100000 ms video and
        // THUMB_PADDING 40: 5000 * 1000 / 100000 = 50, plus 80 gives 130, which beats 120.
        MIN_SELECT_WIDTH = THUMB_PADDING * 3;
        int minWidth=minClipMs * VIDEO_WIDTH / thumbTotalTime + THUMB_PADDING * 2;
        if(minWidth>MIN_SELECT_WIDTH){
            MIN_SELECT_WIDTH=minWidth;
        }
        // A video of at most maxClipSecond seconds maps its whole length onto the strip; a longer
        // one keeps the 7200000 ms default, so the strip's pixels then stand for that span
        // instead.
        if(thumbTotalTimeSecond<=maxClipSecond){
            maxClipTime=thumbTotalTime;
        }
        // Each branch puts the markers at the strip's two ends and the start times at 0; they
        // differ in the end time and the hint. Longer than maxClipSecond: the selection is
        // maxClipTime long and the hint stays visible. Between the limits: the whole video is
        // selected. At most minClipSecond: MIN_SELECT_WIDTH becomes the full strip, so the markers
        // cannot narrow the range, and the minimum-length hint is shown.
        if(thumbTotalTimeSecond>minClipSecond){
            if(thumbTotalTimeSecond>maxClipSecond){//超过30分钟的长视频
                mEndPos = DisplayUtils.getScreenWidth(getActivity()) - THUMB_PADDING;
                mStartPos = 0;
                mStartPlayPosition = 0;
                mRealStartPlayPosition = 0;
                clipDuration = maxClipTime;
                mEndPlayPosition = mRealEndPlayPosition = clipDuration;
                hintText.setVisibility(View.VISIBLE);
            }else{//默认 可选择全部视频
                mEndPos = DisplayUtils.getScreenWidth(getActivity()) - THUMB_PADDING;
                mStartPos = 0;
                mStartPlayPosition = 0;
                mRealStartPlayPosition = 0;
                mEndPlayPosition = mRealEndPlayPosition = clipDuration;
            }

        }else{//视频不足5秒
            MIN_SELECT_WIDTH=VIDEO_WIDTH;
            mStartPos = 0;
            mEndPos = DisplayUtils.getScreenWidth(getActivity()) - THUMB_PADDING;
            mStartPlayPosition = 0;
            mRealStartPlayPosition = 0;
            mEndPlayPosition = mRealEndPlayPosition = clipDuration;
            hintText.setText("视频最短长度不能低于5秒");
            hintText.setVisibility(View.VISIBLE);
        }

        // Labels start at zero elapsed and at the selected length in whole seconds, so 95400 ms is
        // formatted as 95 seconds.
        tv_progress_time.setText("00:00");
        tv_video_time.setText(TimeFormatter.formatSeconds(clipDuration/1000));
        // Pauses the app's playback service if it is playing, before this screen's own player
        // starts.
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause(26);
        }
        // true keeps the right shaded area THUMB_PADDING wider than later layouts make it.
        fixThumbPos(true);
        // Below Lollipop each thumbnail is pulled with MediaMetadataRetriever here; from Lollipop
        // up initTimeline has already started CoverFrameLoader, whose frames arrive in
        // onFrameExtracted.
        if (DisplayUtils.getSdkInt() < Build.VERSION_CODES.LOLLIPOP) {
            addThumbnailViews();
        }
    }

    /**
     * Stops the progress loop, releases the player and nulls it, and hides the video surface. The
     * event then either finishes the fragment or only makes its view fully transparent, leaving it
     * in place.
     */
    public void onEventMainThread(CloseEvent event) {
        DebugLog.debug("edit-video","onEventMainThread CompleteEditVideoEvent finish");
        if(mHandler!=null){
            mHandler.removeCallbacks(mProressRun);
        }
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        if(surface!=null){
            surface.setVisibility(View.GONE);
        }
        if(event.shouldFinish){
            finish();
        }else{
            getView().setAlpha(0);
        }

    }

    @Override
    public void onDestroy() {
        // Releases the frame loader, the retriever and the player in turn; a failing retriever
        // release is ignored so the player and the receiver are still cleaned up.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mTransHelper_latest != null) {
            mTransHelper_latest.release();
        }
        if (thumbnailRetriever != null) {
            try {
                thumbnailRetriever.release();
            } catch (Exception e) {
            }
        }
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        BroadcastHelper.unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // wasPaused is the flag that lets onResume and onFragmentResume restart playback; without
        // it they return early.
        wasPaused = true;
        if(mediaPlayer!=null){
            mediaPlayer.pause();
            mHandler.removeCallbacks(mProressRun);
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Same pause as onPause, for the delegate's own fragment-pause callback.
        wasPaused = true;
        if(mediaPlayer!=null){
            mediaPlayer.pause();
            mHandler.removeCallbacks(mProressRun);
        }
    }

    /**
     * This and the three overrides below return false for each of the host's hooks on this screen.
     */
    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean onLayerChange() {
        return false;
    }

    /**
     * Seconds passed to throttleFirst on the next button: only the first tap in each window goes
     * through.
     */
    private static final int CUTTING_REQUEST_TIME = 2;//视频编辑，连续点击时间
    private TextView nextButton, backButton,hintText;//完成,返回,提示
    private View titleBar;//界面标题条
    private LinearLayout thumbContainer;//视频预览
    private MyHorizotalScrollView thumbScroller;//视频预览滑动条
    private MarkerView startMarker, endMarker;//左滑点，右滑点
    private View topBorder, bottomBorder;//选中区域上下边线
    private View leftUnselectedView, rightUnselectedView;//左右未选中区域
    /**
     * Both set in initTimeline: THUMB_PADDING is 14 dp, THUMB_WIDTH one tenth of VIDEO_WIDTH.
     */
    private int THUMB_PADDING, THUMB_WIDTH;//缩略图条边距，缩略图宽度
    /**
     * Screen x of the markers, THUMB_PADDING included; mStartPos snaps to 0 when within
     * THUMB_PADDING of the left edge, and 0 is treated as the very start of the strip.
     */
    private int mStartPos, mEndPos;//竖线真实位置
    private int MIN_SELECT_WIDTH;//选中区域最小宽度
    private int THUMB_COUNT;//缩略图个数
    /**
     * Starts as the whole video's length and is recomputed on every marker move.
     */
    private int clipDuration;//选中时长，毫秒
    private KGSeekBar seekBar;//进度条
    private View playToggleView;//播放/暂停点击区域
    private int MARKER_PADDING;//标注线左右点击区域冗余
    private int BOTTOM_LINE_HEIGHT;
    private boolean wasPaused = false;//是否暂停过
    private int mCurrentPosition;//当前播放位置
    private Handler mHandler = new SafeHandler();// 用于刷新播放进度
    private ImageView playButton;
    private View playIndicator;//（滑动条）播放指示线
    private TextureView surface;//视频区域
    private int videoW, videoH;
    private int VIDEO_WIDTH;//缩略图条宽度
    private boolean isDrag = false;
    private int thumbTotalTimeSecond;//视频真实时间，秒
    private int thumbTotalTime;//视频真实时间，毫秒
    /**
     * Only set for videos longer than 301000 ms, the same case in which THUMB_COUNT exceeds 10;
     * otherwise it stays 0, and the scroll listener, which only acts when THUMB_COUNT > 10, never
     * reads it.
     */
    private long thumbDuration;//每张缩略图对应的时长，毫秒
    private LetterStripDownloader mTransHelper;//视频处理文件下载

    /**
     * Milliseconds represented by the full strip width VIDEO_WIDTH; onActivityCreated replaces it
     * with the video length when the video is at most maxClipSecond long.
     */
    private int maxClipTime = 7200000;//整个选择区域对应的时长，毫秒
    private int minClipSecond = 5;//视频最小选择时间，秒
    private int minClipMs = 5000;//视频最小选择时间，毫秒
    private int maxClipSecond = 1800;//视频最大选择时间，秒

    /**
     * Set by fixThumbPos to startX plus half the start marker's measured width;
     * updatePlayIndicator uses it as the indicator's left offset, and 0 means not yet set.
     */
    private int REAL_START_VIEW_CENTER;

    private MediaMetadataRetriever thumbnailRetriever;
    private CoverFrameLoader mTransHelper_latest;
    /**
     * Set when playback passes mRealEndPlayPosition or the file ends; the play toggle then rewinds
     * to mRealStartPlayPosition before starting.
     */
    private boolean reachedEnd;//播放完成标志
    private TextView tv_progress_time, tv_video_time;//进度条两侧时间显示


    /**
     * Registered in prepareVideoCut when a download starts; any broadcast other than
     * DOWNLOAD_COMPLETE is ignored, and the completion is forwarded to the downloader's status
     * check.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {//下载完成广播接收器
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.equals(intent.getAction(), DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                return;
            }
            mTransHelper.checkDownloadStatus();
        }
    };

    private VideoInfo2 info;
    /**
     * Marker positions converted to strip coordinates by fixThumbPos, clamped to 0..VIDEO_WIDTH.
     */
    private int startX, endX;//选中区域在缩略图条上的左右位置
    /**
     * Range in the source video's milliseconds: the marker time plus start_scrollX. These are what
     * playback, seeking and the cut use.
     */
    private int mRealStartPlayPosition;
    private int mRealEndPlayPosition;
    private int scrollX;
    /**
     * Rotation in degrees from the file's metadata; extracted frames are rotated by it.
     */
    private int videoRotate;
    private MediaPlayer mediaPlayer;
    /**
     * Download attempts made for the current next-button tap; reset on each tap, see
     * prepareVideoCut.
     */
    private int retryCount = 0;

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initViews(View view) {
        nextButton = (TextView) view.findViewById(R.id.hb_);
        backButton = (TextView) view.findViewById(R.id.z3);
        titleBar = view.findViewById(R.id.yz);
        DisplayUtils.fitStatusBar(titleBar, getActivity());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics failures are swallowed so the tap still finishes the fragment.
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                finish();
            }
        });
        // Throttling keeps rapid taps from starting two cuts or opening the next page twice within
        // CUTTING_REQUEST_TIME seconds.
        RxViewUtil.clicks(nextButton).throttleFirst(CUTTING_REQUEST_TIME, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void v) {
                if (getArguments().getBoolean("fromSoundEffects")) {//来自特效
                    // Resetting here gives each tap its own two download attempts.
                    retryCount = 0;
                    prepareVideoCut();
                } else {//进入封面页
                    goToCoverPage();
                }
            }
        });
    }

    private void goToCoverPage() {
        // Limits are checked in whole seconds by integer division, so 4999 ms gives 4 and is
        // rejected, while 1800999 ms gives 1800 and passes.
        if (clipDuration / 1000 > maxClipSecond) {
            showToast("截取的视频长度超过了30分钟，请重新截取");
            return;
        } else if (clipDuration / 1000 < minClipSecond) {
            showToast("视频长度最小不能少于5秒");
            return;
        }
        Bundle arg = new Bundle();
        // Size and range are written into the info object read from the arguments, which is then
        // passed on with a fresh timestamped destination path.
        info.setWidth(videoW);
        info.setHeight(videoH);
        info.setStartPosition(mRealStartPlayPosition);
        info.setEndPosition(mRealEndPlayPosition);
        info.setDestPath(StoragePaths.dynamicVideoDir + System.currentTimeMillis() + ".mp4");
        arg.putSerializable("video", info);
        arg.putInt("duration", clipDuration);
        // isTranstCode is set only when the range is not the whole file; start 0 with end equal to
        // thumbTotalTime leaves it unset.
        if (mRealStartPlayPosition > 0 || mRealEndPlayPosition < thumbTotalTime) {
            arg.putBoolean("isTranstCode", true);
        }
        arg.putBoolean("isEndStartFlowZone", getArguments().getBoolean("isEndStartFlowZone", false));
        arg.putBoolean("fromUgcMv", getArguments().getBoolean("fromUgcMv", false));
        arg.putBoolean("fromUgcMvList", getArguments().getBoolean("fromUgcMvList", false));
        arg.putInt("dynamic_entry_dynamic_type", getArguments().getInt("dynamic_entry_dynamic_type", 0));
        replaceFragment(EditVideoCoverFragment.class, arg);
    }

    private VideoConvert videoConvert;

    private void prepareVideoCut() {
        // Playback and the progress loop stop first so the video stays still behind the progress
        // dialog.
        if(mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            mHandler.removeCallbacks(mProressRun);
        }
        // Missing support directory: download it first, then re-enter this method from onSuccess.
        if (!FileUtils2.exists(StoragePaths.videoLettersStripDir)) {//视频文件不存在，开始下载
            // With no network the tap silently does nothing.
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                return;
            }
            // Trace: retryCount 0 downloads; onSuccess raises it to 1 and re-enters; if the
            // directory is still missing a second download runs; its onSuccess shows the failure
            // toast, raises it to 2, and the re-entry stops here.
            if (retryCount > 1) {//重试下载一次后，无法下载不再处理
                return;
            }
            showProgressDialog();
            // One downloader is kept and reused across attempts.
            if (mTransHelper == null) {
                mTransHelper = new LetterStripDownloader();
            }
            mTransHelper.startDownload();
            mTransHelper.setListener(new LetterStripDownloader.Callback() {
                @Override
                public void onSuccess() {
                    dismissProgressDialog();
                    if (retryCount > 0) {//重试一次，无法下载显示原因
                        if (!FileUtils2.exists(StoragePaths.videoLettersStripDir)) {
                            showToast("视频处理文件下载失败，请稍后重试");
                        }
                    }
                    retryCount++;
                    prepareVideoCut();
                }

                @Override
                public void onFailure() {
                    dismissProgressDialog();
                    showToast("视频处理文件下载失败，请稍后重试");
                }
            });

            // The receiver forwards system download-complete broadcasts to the downloader; it is
            // unregistered in onDestroy.
            BroadcastHelper.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } else {
            // Same whole-second limits as goToCoverPage.
            if (clipDuration / 1000 > maxClipSecond) {
                showToast("截取的视频长度超过了5分钟，请重新截取");
                return;
            } else if (clipDuration / 1000 < minClipSecond) {
               showToast("视频长度最小不能少于5秒");
                return;
            }
            // The cut goes to a timestamped file in the effects cache directory.
            info.setDestPath(StoragePaths.videoEffectsCacheDir + System.currentTimeMillis() + ".mp4");
            videoConvert = VideoConvert.create();
            showProgressDialog();
            // Directory work and the cut run off the main thread;
            // onEventMainThread(VideoCurResultEvent) below dismisses the dialog and releases
            // videoConvert on status 1 or 2.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    //如果视频裁剪路径不存在，创建文件夹；如果存在删除文件夹
                    if (!FileUtils2.exists(StoragePaths.videoEffectsCacheDir)) {
                        FileUtils2.createDirs(StoragePaths.videoEffectsCacheDir);
                    } else {
                        FileUtils2.deleteDir(StoragePaths.videoEffectsCacheDir);
                        FileUtils2.createDirs(StoragePaths.videoEffectsCacheDir);
                    }
                    // mRealStartPlayPosition and mRealEndPlayPosition are read when the runnable
                    // runs, not when it was queued.
                    videoConvert.startCut(new VideoConvert.Param(info.getPath(), info.getDestPath(), mRealStartPlayPosition, mRealEndPlayPosition));
                }
            });
        }
    }

    /**
     * Status 1 is success: the next screen gets a new VideoInfo2 whose path is the cut file, with
     * start, end and duration zeroed, plus clipDuration and the flags copied from this fragment's
     * arguments. Status 2 is failure; any other status is ignored.
     */
    public void onEventMainThread(VideoCurResultEvent result) {
        if (result.status == 1) {
            dismissProgressDialog();
            Bundle arg = new Bundle();
            VideoInfo2 video = new VideoInfo2();
            video.setWidth(videoW);
            video.setHeight(videoH);
            video.setStartPosition(0L);
            video.setEndPosition(0L);
            video.setPath(info.getDestPath());
            video.setDestPath(StoragePaths.dynamicVideoDir + System.currentTimeMillis() + ".mp4");
            video.setDuration(0L);
            arg.putSerializable("video", video);
            arg.putInt("duration", clipDuration);
            arg.putBoolean("isEndStartFlowZone", getArguments().getBoolean("isEndStartFlowZone", false));
            arg.putBoolean("fromUgcMv", getArguments().getBoolean("fromUgcMv", false));
            arg.putBoolean("fromUgcMvList", getArguments().getBoolean("fromUgcMvList", false));
            arg.putInt("dynamic_entry_dynamic_type", getArguments().getInt("dynamic_entry_dynamic_type", 0));
            arg.putBoolean("fromSoundEffects", getArguments().getBoolean("fromSoundEffects"));
            startFragment(EditVideoSoundEffectsFragment.class, arg);
            if (videoConvert != null) {
                videoConvert.release();
            }
        } else if (result.status == 2) {
            dismissProgressDialog();
            showToast("视频截取失败");
            if (videoConvert != null) {
                videoConvert.release();
            }
        }
    }

    /**
     * 初始化参数
     *
     * @param view
     */
    private void initTimeline(View view) {

        // The strip spans the screen minus a padding on each side, and ten thumbnails fill it. On
        // a 1080 px screen with a 42 px padding, VIDEO_WIDTH is 996 and THUMB_WIDTH 99; more than
        // ten thumbnails make the strip scroll.
        THUMB_PADDING = DisplayUtils.dip2px(getContext(), 14.0F);
        VIDEO_WIDTH = DisplayUtils.getScreenWidth(getActivity()) - THUMB_PADDING * 2;
        THUMB_WIDTH = VIDEO_WIDTH / 10;
        thumbScroller = (MyHorizotalScrollView) view.findViewById(R.id.hb0);
        leftUnselectedView = view.findViewById(R.id.hb2);
        rightUnselectedView = view.findViewById(R.id.hb3);
        topBorder = view.findViewById(R.id.hb6);
        bottomBorder = view.findViewById(R.id.hb7);
        thumbContainer = (LinearLayout) view.findViewById(R.id.hb1);
        tv_progress_time = (TextView) view.findViewById(R.id.hbe);
        tv_video_time = (TextView) view.findViewById(R.id.hbf);
        hintText = (TextView) view.findViewById(R.id.hbj);
        startMarker = (MarkerView) view.findViewById(R.id.dqd);
        endMarker = (MarkerView) view.findViewById(R.id.a92);
        seekBar = (KGSeekBar) view.findViewById(R.id.hbg); //滑动条

        thumbScroller.setScrollViewListener(new MyHorizotalScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(int x) {
                DebugLog.debug("edit-MyHorizotalScrollView", "x = " + x);
                // Repeated callbacks for the same offset are skipped, so they do not restart
                // playback.
                if (scrollX == x) {//滑动发生未改变
                    return;
                }
                // Only a strip of more than ten thumbnails can scroll; scrolling shifts the whole
                // selection in time while the markers keep their screen positions.
                if (THUMB_COUNT > 10) {//滑动，视频时间和选中区域都会改变
                    scrollX = x;
                    if (scrollX <= 0) {
                        scrollX = 0;
                    }
                    // Converts the scrolled pixels to milliseconds at thumbDuration per
                    // THUMB_WIDTH; the long thumbDuration keeps the product in long arithmetic.
                    // With thumbDuration 30000 and THUMB_WIDTH 99, scrollX 198 gives 60000 ms, so
                    // a marker range of 0..20000 ms becomes 60000..80000 ms.
                    start_scrollX = (int) (scrollX * thumbDuration / THUMB_WIDTH);
                    mRealStartPlayPosition = start_scrollX + mStartPlayPosition;
                    mRealEndPlayPosition = start_scrollX + mEndPlayPosition;
                    // From API 26 SEEK_CLOSEST lands on the exact frame; the older seekTo(int) may
                    // land on a nearby sync frame instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mediaPlayer.seekTo(mRealStartPlayPosition, MediaPlayer.SEEK_CLOSEST);
                    } else {
                        mediaPlayer.seekTo(mRealStartPlayPosition);
                    }
                    // Progress restarts at zero and playback resumes from the new start.
                    seekBar.setProgress(0);
                    tv_progress_time.setText("00:00");
                    mediaPlayer.start();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    EditVideoFragment.this.seekBar.setProgress(progress);
                    // Progress counts thousandths of the selection: clipDuration / 1000 ms per
                    // step, added to the real start. A 20000 ms clip gives 20 ms per step, so
                    // progress 250 seeks 5000 ms past the start; the integer division drops any
                    // sub-second remainder first.
                    int seek = clipDuration / 1000 * progress + mRealStartPlayPosition;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mediaPlayer.seekTo(seek, MediaPlayer.SEEK_CLOSEST);
                    } else {
                        mediaPlayer.seekTo(seek);
                    }
                    DebugLog.debug("edit-video", "  onProgressChanged  progress : " + progress + " mRealStartPlayPosition : " + mRealStartPlayPosition + " seek : " + seek + " mDuration: " + clipDuration);
                    mediaPlayer.start();
                    playButton.setImageResource(R.drawable.fe7);
                    playBtnShow = true;
                    // Removing before posting keeps a single progress loop running.
                    mHandler.removeCallbacks(mProressRun);
                    mHandler.post(mProressRun);
                }

            }
        });

        // Both markers report to this fragment; the touch handlers tell them apart by comparing
        // the marker with startMarker.
        startMarker.setListener(this);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        endMarker.setListener(this);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);

        surface = (TextureView) view.findViewById(R.id.hba);
        surface.setSurfaceTextureListener(this);

        playButton = (ImageView) view.findViewById(R.id.hbc);
        playIndicator = view.findViewById(R.id.hbi);
        playToggleView = view.findViewById(R.id.hbb);
        playToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                // Toggles playback; after the selection end was reached, play restarts from
                // mRealStartPlayPosition instead of the current position.
                if (mediaPlayer.isPlaying()) {
                    playButton.setImageResource(R.drawable.fe8);
                    playBtnShow = false;
                    mediaPlayer.pause();
                    mHandler.removeCallbacks(mProressRun);
                } else {
                    if (reachedEnd) {
                        reachedEnd = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            mediaPlayer.seekTo(mRealStartPlayPosition, MediaPlayer.SEEK_CLOSEST);
                        } else {
                            mediaPlayer.seekTo(mRealStartPlayPosition);
                        }
                        mediaPlayer.start();
                    } else {
                        mediaPlayer.start();
                    }
                    playButton.setImageResource(R.drawable.fe7);
                    playBtnShow = true;
                    mHandler.removeCallbacks(mProressRun);
                    mHandler.post(mProressRun);
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                mediaPlayer.stop();
                EditVideoFragment.this.showToast("视频播放错误，不支持的视频格式");
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override public void onCompletion(MediaPlayer mp) {
                // End of file: the bar is filled to 1000, the indicator hidden and the loop
                // stopped.
                EditVideoFragment.this.seekBar.setProgress(1000);
                updatePlayIndicator(1000);
                reachedEnd = true;
                playIndicator.setVisibility(View.GONE);
                playButton.setImageResource(R.drawable.fe8);
                playBtnShow = false;
                mHandler.removeCallbacks(mProressRun);
            }
        });

        //将小视频实例传入
        info = (VideoInfo2) getArguments().getSerializable("video");
        // All three duration fields come from the passed VideoInfo2; the selection starts as the
        // whole video.
        clipDuration = (int) info.getDuration();
        thumbTotalTime = (int) info.getDuration();
        thumbTotalTimeSecond = (int) (info.getDuration() / 1000);
        // Longer videos get one thumbnail per 30000 ms and at least 11, so the strip is wider than
        // the screen and scrolls. A 600000 ms video gets 20 thumbnails of 30000 ms each; a 310000
        // ms video gets 10 by division, raised to 11, each covering 310000 / 11 = 28181 ms.
        if (info.getDuration() > 301000) {
            int videoCount = (int) (info.getDuration() / 30000);
            THUMB_COUNT = (videoCount > 10) ? videoCount : 11;
            thumbDuration = thumbTotalTime/THUMB_COUNT;
        }else{
            // Shorter videos get exactly ten thumbnails, which fill the strip without scrolling.
            THUMB_COUNT = 10;
        }

        // The retriever is kept for loadThumbnail and released in onDestroy; an empty path only
        // shows a toast and leaves it without a source.
        thumbnailRetriever = new MediaMetadataRetriever();
        if(TextUtils.isEmpty(info.getPath())){
            showToast("视频播放错误，文件不存在");
        }else {
            thumbnailRetriever.setDataSource(info.getPath());
        }
        videoRotate = NumberParser.parseInt(thumbnailRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        // From Lollipop up the strip is filled by CoverFrameLoader; older versions use
        // addThumbnailViews from onActivityCreated.
        if (DisplayUtils.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {//5.0以上版本，初始化截取图片
            startFrameExtraction();
        }
    }

    @Override public void onFragmentResume() {
        super.onFragmentResume();
        // Restarts only after an earlier pause, while the player exists and this fragment is the
        // current one; unlike onResume it leaves the play button image alone.
        if (!wasPaused || mediaPlayer == null || !(getCurrentFragment() instanceof EditVideoFragment)) {
            return;
        }
        wasPaused = false;
        mediaPlayer.start();
        mHandler.removeCallbacks(mProressRun);
        mHandler.post(mProressRun);
    }

    @Override public void onResume() {
        super.onResume();
        // Same guard as onFragmentResume; here the button is also switched to its playing image.
        if (!wasPaused || mediaPlayer == null || !(getCurrentFragment() instanceof EditVideoFragment)) {
            return;
        }
        wasPaused = false;
        mediaPlayer.start();
        mHandler.removeCallbacks(mProressRun);
        playButton.setImageResource(R.drawable.fe7);
        playBtnShow = true;
        mHandler.post(mProressRun);
    }

    /**
     * start_scrollX is the time offset of the scrolled strip; mStartPlayPosition and
     * mEndPlayPosition are marker times measured from the strip's left edge, before that offset is
     * added.
     */
    private int start_scrollX, mStartPlayPosition, mEndPlayPosition;//滑动偏移对应的时间，选中区域开始、结束时间

    /**
     * 标记线开始拖动
     *
     * @param marker
     * @param x
     */
    @Override
    public void onMarkerTouchStart(MarkerView marker, float x) {
        // Videos of at most minClipMs cannot be trimmed, so their marker positions stay put.
        if(thumbTotalTime>minClipMs){
            if (marker == startMarker) {//左
                mStartPos = (int) x;
                if(mStartPos<=THUMB_PADDING){//小于最小时间判断
                    mStartPos=0;
                }
            } else {
                mEndPos = (int) x;
            }
        }
        DebugLog.debug("edit-video", "markerTouchStart--------mStartPos = " + mStartPos + "------ mEndPos = " + mEndPos);
    }

    @Override
    public void onMarkerTouchMove(MarkerView marker, float x) {
        // For videos of at most minClipSecond the drag only shows the hint and changes nothing.
        if(thumbTotalTimeSecond<=minClipSecond){
            hintText.setText("视频最短长度不能低于5秒");
            hintText.setVisibility(View.VISIBLE);
            return;
        }
        isDrag = true;
        if (marker == startMarker) {//左
            DebugLog.debug("markerTouchMove", "x=" + x);
            mStartPos = (int) x;
            if(mStartPos<=THUMB_PADDING){//小于最小时间判断
                mStartPos=0;
            }
            // The dragged marker is pushed back so the selection keeps at least MIN_SELECT_WIDTH
            // pixels. With mEndPos 500, MIN_SELECT_WIDTH 130 and a start drag to 450, mStartPos
            // becomes 370 and the hint shows.
            if(mEndPos-mStartPos<=MIN_SELECT_WIDTH){
                mStartPos = mEndPos-MIN_SELECT_WIDTH;
                hintText.setText("视频最短长度不能低于5秒");
                hintText.setVisibility(View.VISIBLE);
            }else{
                // The hint is hidden only when the whole video fits the strip; for longer videos
                // it stays up.
                if(maxClipSecond>=thumbTotalTimeSecond){
                    hintText.setVisibility(View.INVISIBLE);
                }
            }
        } else {//右
            DebugLog.debug("markerTouchMove", "x=" + x);
            mEndPos = (int) x;
            if(mEndPos-mStartPos<=MIN_SELECT_WIDTH){
                mEndPos = mStartPos+MIN_SELECT_WIDTH;
                hintText.setText("视频最短长度不能低于5秒");
                hintText.setVisibility(View.VISIBLE);
            }else{
                if(maxClipSecond>=thumbTotalTimeSecond){
                    hintText.setVisibility(View.INVISIBLE);
                }
            }
        }
        // At exactly the minimum width the end is set to start plus minClipMs rather than derived
        // from pixels, so the selection is exactly minClipMs long.
        if(mEndPos-mStartPos == MIN_SELECT_WIDTH){
            if(mStartPos==0){
                mStartPlayPosition = 0;
            }else{
                // maxClipTime / VIDEO_WIDTH is ms per pixel, truncated before the multiply. With
                // maxClipTime 60000 and VIDEO_WIDTH 1000 that is 60 ms/px, so a start 200 px into
                // the strip gives 12000 ms.
                mStartPlayPosition = (mStartPos - THUMB_PADDING) * (maxClipTime / VIDEO_WIDTH);//起始点，起始位置时间
            }
            mEndPlayPosition = mStartPlayPosition + minClipMs;//结束点，结束位置时间
            clipDuration = minClipMs;//选中时间
        }else {
            if(mStartPos==0){
                mStartPlayPosition = 0;
            }else{
                mStartPlayPosition = (mStartPos - THUMB_PADDING) * (maxClipTime / VIDEO_WIDTH);//起始点，起始位置时间
            }

            // A drag past the strip's right end is clamped to it. From a start of 0 the selection
            // is the whole maxClipTime; otherwise its end is the time at the strip's end, which
            // with maxClipTime 60000 and VIDEO_WIDTH 1000 is 1000 * 60 = 60000 ms.
            if(mEndPos>=VIDEO_WIDTH+THUMB_PADDING){//大于视频长度最大值默认为最大值
                mEndPos = VIDEO_WIDTH+THUMB_PADDING;
                if(mStartPos==0){
                    clipDuration = maxClipTime;
                    mEndPlayPosition = clipDuration;//结束点，结束位置时间
                }else{
                    clipDuration = (mEndPos-THUMB_PADDING)*(maxClipTime/VIDEO_WIDTH) - mStartPlayPosition;//选中时间
                    mEndPlayPosition = mStartPlayPosition + clipDuration;//结束点，结束位置时间
                }
            }else{
                // Inside the strip the end uses the same ms-per-pixel factor as the start, and the
                // length is their difference: with padding 40 and 60 ms/px, a start at 240 is
                // 12000 ms, an end at 540 is 30000 ms, length 18000 ms.
                mEndPlayPosition = (mEndPos - THUMB_PADDING) * (maxClipTime / VIDEO_WIDTH);//结束点，结束位置时间
                clipDuration = mEndPlayPosition - mStartPlayPosition;//选中时间
            }
        }
        // Adds the scroll offset: a start of 12000 ms on a strip scrolled by 60000 ms plays from
        // 72000 ms.
        mRealStartPlayPosition = mStartPlayPosition + start_scrollX;
        mRealEndPlayPosition = mEndPlayPosition + start_scrollX;
        // A drag that begins during playback only pauses on its first move; later moves find the
        // player paused and seek to the new start, so the frame follows the marker.
        if (!mediaPlayer.isPlaying()) {
            DebugLog.debug("edit-video", "markerTouchMove-----seekTo:mRealStartPlayPosition:" + mRealStartPlayPosition);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer.seekTo(mRealStartPlayPosition, MediaPlayer.SEEK_CLOSEST);
            } else {
                mediaPlayer.seekTo(mRealStartPlayPosition);
            }
        }
        seekBar.setProgress(0);
        tv_progress_time.setText("00:00");
        tv_video_time.setText(TimeFormatter.formatSeconds(clipDuration/1000));
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mHandler.removeCallbacks(mProressRun);
        }
        DebugLog.debug("edit-video","markerTouchMove--------mStartPos = " + mStartPos + "------ mEndPos = " + mEndPos);
        // false subtracts THUMB_PADDING from the right shaded width, as every layout after the
        // first does.
        fixThumbPos(false);
    }

    /**
     * Places the indicator along the selection in proportion to progress (0..1000), offset by
     * REAL_START_VIEW_CENTER, or THUMB_PADDING when that is unset or the start is at 0, and kept 2
     * px left of mEndPos. With MARKER_PADDING 30, mStartPos 0, mEndPos 1038, THUMB_PADDING 42 and
     * progress 500: 30 + 500 * 996 / 1000 = 528, plus 42 gives 570.
     */
    private void updatePlayIndicator(int progress) {
        if (!reachedEnd) {
            playIndicator.setVisibility(View.VISIBLE);
        }
        if (progress > 1000) {
            progress = 1000;
        }
        int leftMargin = MARKER_PADDING + progress * (mEndPos - mStartPos - THUMB_PADDING) / 1000;
        RelativeLayout.LayoutParams playIndicViewParams = (RelativeLayout.LayoutParams)
                playIndicator.getLayoutParams();
        leftMargin = leftMargin + (REAL_START_VIEW_CENTER == 0 || startX == 0 ? THUMB_PADDING : REAL_START_VIEW_CENTER);
        if (leftMargin < startX) {
            playIndicViewParams.leftMargin = leftMargin;
        }
        if (leftMargin > mEndPos - 2) {
            leftMargin = mEndPos - 2;
        }
        playIndicViewParams.leftMargin = leftMargin;
        playIndicator.setLayoutParams(playIndicViewParams);
        DebugLog.debug("edit-video", "playIndicViewParams.leftMargin = " + leftMargin);
    }

    @Override
    public void onMarkerTouchEnd(MarkerView marker) {
        // Ignored for videos of at most minClipMs, matching onMarkerTouchStart.
        if(thumbTotalTime<=minClipMs) return;
        isDrag = false;
        // If still playing, playback jumps to the new start; otherwise it resumes from where the
        // drag's seeks left it, and the progress loop restarts either way.
        if (mediaPlayer.isPlaying()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer.seekTo(mRealStartPlayPosition, MediaPlayer.SEEK_CLOSEST);
            } else {
                mediaPlayer.seekTo(mRealStartPlayPosition);
            }
            DebugLog.debug("edit-video", "markerTouchEnd-----mRealStartPlayPosition:" + mRealStartPlayPosition);
        } else {
            mediaPlayer.start();
        }
        mHandler.removeCallbacks(mProressRun);
        mHandler.post(mProressRun);
        DebugLog.debug("edit-video","markerTouchEnd--------mStartPos = " + mStartPos + "------ mEndPos = " + mEndPos+" mStartPlayPosition = "+mStartPlayPosition+" mEndPlayPosition = "+mEndPlayPosition+" mDuration = "+clipDuration);
    }

    /**
     * Lays out everything on the strip from mStartPos and mEndPos: both markers, the top and
     * bottom borders between them inset by 2 * MARKER_PADDING, and the shaded areas outside. It
     * also hides the play indicator, which the next progress update shows again unless the end was
     * reached, and stores REAL_START_VIEW_CENTER for updatePlayIndicator.
     */
    private void fixThumbPos(boolean isFirstEnter) {
        startX = mStartPos - THUMB_PADDING;
        if (startX <= 0) {
            startX = 0;
        }
        endX = mEndPos - THUMB_PADDING;
        if (endX > VIDEO_WIDTH) {
            endX = VIDEO_WIDTH;
        }
        DebugLog.log("updateUi startX = " + startX + " endX = " + endX);
        playIndicator.setVisibility(View.GONE);
        // Set the new positions.
        {
            RelativeLayout.LayoutParams markerViewParams = new RelativeLayout
                    .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            markerViewParams.leftMargin = startX + MARKER_PADDING;
            startMarker.setLayoutParams(markerViewParams);

        }
        {
            RelativeLayout.LayoutParams markerViewParams = new RelativeLayout
                    .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            markerViewParams.leftMargin = endX - MARKER_PADDING;
            endMarker.setLayoutParams(markerViewParams);
        }

        // rect top and bottom new layout, they should match the new position.
        {
            RelativeLayout.LayoutParams markerViewParams = new RelativeLayout
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BOTTOM_LINE_HEIGHT);
            markerViewParams.leftMargin = startX + MARKER_PADDING * 2;
            markerViewParams.rightMargin = (VIDEO_WIDTH - endX) + MARKER_PADDING * 2;
            topBorder.setLayoutParams(markerViewParams);

        }
        {
            RelativeLayout.LayoutParams markerViewParams = new RelativeLayout
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BOTTOM_LINE_HEIGHT);
            markerViewParams.leftMargin = startX + MARKER_PADDING * 2;
            markerViewParams.rightMargin = (VIDEO_WIDTH - endX) + MARKER_PADDING * 2;
            markerViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomBorder.setLayoutParams(markerViewParams);
        }

        // mark the unselected areas.
        RelativeLayout.LayoutParams unselectLeft = (RelativeLayout.LayoutParams)
                leftUnselectedView.getLayoutParams();
        unselectLeft.width = startX + startMarker.getMeasuredWidth() / 2 - THUMB_PADDING;
        unselectLeft.leftMargin = THUMB_PADDING;
        // Shaded widths are kept at least 1 px, as when the start marker sits at the left edge and
        // the computed width drops to zero or below.
        if (unselectLeft.width <= 0) {
            unselectLeft.width = 1;
        }
        REAL_START_VIEW_CENTER = startX + startMarker.getMeasuredWidth() / 2;
        leftUnselectedView.setLayoutParams(unselectLeft);

        RelativeLayout.LayoutParams unselectRight = (RelativeLayout.LayoutParams)
                rightUnselectedView.getLayoutParams();
        if (isFirstEnter) {
            unselectRight.width = VIDEO_WIDTH - endX + startMarker.getMeasuredWidth() / 2;
        } else {
            unselectRight.width = VIDEO_WIDTH - endX + startMarker.getMeasuredWidth() / 2 - THUMB_PADDING;
        }
        if (unselectRight.width <= 0) {
            unselectRight.width = 1;
        }
        unselectRight.rightMargin = THUMB_PADDING;

        DebugLog.log("updateUi unselectRight.rightMargin = " + unselectRight.rightMargin +
                " unselectLeft.width = " + unselectLeft.width);
        rightUnselectedView.setLayoutParams(unselectRight);
    }

    /**
     * Asks CoverFrameLoader for square THUMB_WIDTH frames of the video; each arrives in
     * onFrameExtracted. Any exception is dropped, which leaves the strip without thumbnails.
     */
    private void startFrameExtraction() {
        try {
            mTransHelper_latest = new CoverFrameLoader();

            mTransHelper_latest.setVideoDuration(info.getDuration());
            mTransHelper_latest.setFrameSize(THUMB_WIDTH, THUMB_WIDTH);
            mTransHelper_latest.setCallback(this);
            mTransHelper_latest.extractFrames(info.getPath(), 1, THUMB_COUNT+1);
        } catch (Throwable e) {

        }
    }

    private void addThumbnailViews() {
        for (int i = 0; i < THUMB_COUNT; i++) {
            // Evenly spaced times: a 100000 ms video with 10 thumbnails gives 0, 10000, ..., 90000
            // ms; the division happens before the multiply.
            long time = thumbTotalTime / THUMB_COUNT * i;
            thumbContainer.addView(createThumbnailView(time,i));
        }
    }

    private ImageView createThumbnailView(long time,int index) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(THUMB_WIDTH, THUMB_WIDTH);
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(params);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        loadThumbnail(imageView, time, index);
        return imageView;
    }

    /**
     * Each frame is read on the io scheduler and set on the main thread. getFrameAtTime takes
     * microseconds, hence the multiply by 1000; time 0 uses the no-argument form. A null or
     * recycled bitmap shows the default album image.
     */
    private void loadThumbnail(final ImageView imageview, final long time, int index) {
        Observable.just((Object)null).subscribeOn(Schedulers.io()).map(new Func1() {
            @Override public Object call(Object obj) {
                return loadFrame(obj);
            }

            public Bitmap loadFrame(Object obj) {
                if (time > 0) {
                    return thumbnailRetriever.getFrameAtTime(time * 1000);
                } else {
                    return thumbnailRetriever.getFrameAtTime();
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override public void call(Object obj) {
                showBitmap((Bitmap) obj);
            }

            public void showBitmap(Bitmap bitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    imageview.setImageBitmap(bitmap);
                } else {
                    imageview.setImageResource(com.zaltatro.common.R.drawable.default_album);
                }
            }
        });
    }

    @Override
    public void onFrameExtracted(final int index, final Bitmap bmp) {
        // Views are only touched on the UI thread; frames are rotated by the file's rotation
        // first.
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only indices below THUMB_COUNT are shown, and each goes into its slot by index,
                // or at the end when an earlier frame is missing.
                if (index < THUMB_COUNT && bmp != null && !bmp.isRecycled()) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(THUMB_WIDTH, THUMB_WIDTH);
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setLayoutParams(params);
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(videoRotate != 0 ? BitmapUtils.rotate(bmp, videoRotate) : bmp);
                    thumbContainer.addView(imageView, Math.min(index, thumbContainer.getChildCount()));
                }
            }
        });
    }

    /**
     * Fits the preview to the video's shape: landscape takes the screen width, square a
     * screen-width square, and portrait the screen height minus 200 dp and the status bar, with
     * the other side scaled. A 1920x1080 video on a 1080 px wide screen gets 1080 x 607.
     */
    private void adjustPreviewSize(int width, int height) {
        int previewWidth;
        int previewHeight;
        if (width > height) {
            previewWidth = DisplayUtils.getScreenWidth(getActivity());
            previewHeight = height * previewWidth / width;
        } else if (width == height) {
            previewHeight = previewWidth = DisplayUtils.getScreenWidth(getActivity());
        } else {
            previewHeight = DisplayUtils.getScreenHeight(getActivity()) - DisplayUtils.dip2px(getActivity(), 200.0F) -
                    DisplayUtils.getStatusBarHeight(getActivity());
            previewWidth = width * previewHeight / height;
        }
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) this.surface.getLayoutParams();
        layoutParams.width = previewWidth;
        layoutParams.height = previewHeight;
        this.surface.setLayoutParams(layoutParams);
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {

        // The Surface is kept so onSurfaceTextureDestroyed can release it.
        Surface surface2 = new Surface(surface);
        previewSurface = surface2;

        // Configure the MediaPlayer.
        try {
            // Source and surface are set and the player prepared synchronously; any exception is
            // only logged, leaving nothing playing.
            mediaPlayer.setDataSource(this.info.getPath());
            mediaPlayer.setSurface(surface2);
            mediaPlayer.prepare();
            // Once prepared, the size comes from FfprobeApi, or from the player when that returns
            // null; the preview is resized and playback and the progress loop start.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override public void onPrepared(MediaPlayer mp) {
                    // Determine the dimensions of the video.
                    MediaInfo media = FfprobeApi.getMediaInfo(EditVideoFragment.this.info.getPath());
                    if (media != null) {
                        videoW = media.width;
                        videoH = media.height;
                    } else {
                        videoW = mediaPlayer.getVideoWidth();
                        videoH = mediaPlayer.getVideoHeight();
                    }
                    adjustPreviewSize(videoW, videoH);
                    mediaPlayer.start();
                    playButton.setImageResource(R.drawable.fe7);
                    playBtnShow = true;
                    mHandler.post(mProressRun);
                }
            });
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    private boolean playBtnShow;
    private Surface previewSurface;

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture.
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        return true;
    }

    @Override public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Frames are added one by one in onFrameExtracted, so nothing remains to do when extraction
     * ends.
     */
    @Override public void onExtractFinished() {

    }

    //每200ms刷新播放进度，播放到选中区域末尾时暂停
    private Runnable mProressRun = new Runnable() {
        @Override
        public void run() {

            // Positions before the real start count as the start, so progress and the elapsed time
            // do not go negative.
            mCurrentPosition = mediaPlayer.getCurrentPosition();
            DebugLog.debug("edit-video", "mCurrentPosition = " + mCurrentPosition + "mStartPlayPosition = " + mStartPlayPosition + " mRealStartPlayPosition = " + mRealStartPlayPosition + " mRealEndPlayPosition = " + mRealEndPlayPosition);
            if (mCurrentPosition < mRealStartPlayPosition) {
                mCurrentPosition = mRealStartPlayPosition;
            }
            // Progress is per mille of the selection: elapsed ms divided by (clipDuration / 1000).
            // For a 20000 ms clip with 5000 ms elapsed, 5000 / 20 = 250. Clips under 1000 ms use
            // a divisor of 1, so it is never zero.
            int progress = (mCurrentPosition - mRealStartPlayPosition) / Math.max(1, clipDuration/1000);
            tv_progress_time.setText(TimeFormatter.formatSeconds((mCurrentPosition - mRealStartPlayPosition) / 1000));
            tv_video_time.setText(TimeFormatter.formatSeconds(clipDuration/1000));
            DebugLog.debug("edit-video", "   progress : " + progress + " mRealStartPlayPosition : " + mRealStartPlayPosition + " mCurrentPosition : " + mCurrentPosition + " mDuration: " + clipDuration);
            seekBar.setProgress(progress);
            updatePlayIndicator(progress);
            // Reaching the real end pauses and ends the loop without rescheduling; otherwise the
            // button shows playing and the next update is posted 200 ms later.
            if (mCurrentPosition >= mRealEndPlayPosition) {//播放结束
                mediaPlayer.pause();
                reachedEnd = true;
                playBtnShow = false;
                playButton.setImageResource(R.drawable.fe8);
                playIndicator.setVisibility(View.GONE);
            } else {
                reachedEnd = false;
                if (!playBtnShow) {
                    playButton.setImageResource(R.drawable.fe7);
                    playBtnShow = true;
                }
                mHandler.postDelayed(mProressRun, 200);
            }
        }
    };
}
