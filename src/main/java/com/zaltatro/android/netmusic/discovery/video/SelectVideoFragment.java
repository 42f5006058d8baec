/*
 * Lets the user pick a local video, previews it inside a time window, and extracts its audio track
 * to an m4a file that is handed back to the previous fragment. A storage permission check gates a
 * MediaStore query. Its results are filtered, de-duplicated, sorted newest first and shown in a
 * grid, and the first item or any tapped item becomes selectedVideo. Playback needs both a
 * selected video and a Surface from the TextureView, so startPlayVideo is called from both places
 * and returns early until both exist. A 200 ms runnable keeps the time labels and a 0–1000 seek
 * bar in step with the player. The confirm button runs FfprobeApi and AudioExtractApi on an io
 * thread and returns the output path through onActivityResult.
 */
package com.zaltatro.android.netmusic.discovery.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.remixflutter.datacenter.bi.RemixTraceTask;
import com.zaltatro.android.app.remixflutter.RemixStatEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGGridListView;
import com.zaltatro.android.netmusic.discovery.video.download.LetterStripDownloader;
import com.zaltatro.android.netmusic.discovery.video.upload.CloseEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.TimeFormatter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.base.maincontainer.PlayerBarEvent;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.Permission;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.datacollect.DataReporter;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.shortvideo.media.MediaBaseEntry;
import com.zaltatro.shortvideo.media.base.api.AudioExtractApi;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/***
 * 选择视频
 */

public class SelectVideoFragment extends DelegateFragment{

    protected KGGridListView gridListView;
    private TextView backButton;
    protected VideoListAdapter adapter;

    private MediaMetadataRetriever retriever;
    private View playButton;
    private TextureView textureView;
    private MediaPlayer mediaPlayer;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private KGSeekBar seekBar;
    private ImageView playPauseIcon;
    /**
     * Carries the progressUpdater chain. Removing progressUpdater from it stops the 200 ms ticks,
     * which is done on pause, completion, item change and destroy.
     */
    private Handler handler = new SafeHandler();
    /**
     * Length in ms of the previewed window, taken from the selected video. The seek bar's 0–1000
     * range is mapped onto it in both directions.
     */
    private int videoDuration;
    private Surface surface;
    /**
     * Set when playback reaches realEndPosition or the player completes. The play button then
     * seeks back to realStartPosition instead of resuming from the end.
     */
    private boolean playbackEnded;
    private TextView confirmButton;
    private TextView cancelButton;
    private View emptyView;
    /**
     * The video shown in the preview and used by confirm. It stays null until the first query
     * returns at least one video, and confirm does nothing while it is null.
     */
    private VideoInfo2 selectedVideo;
    private LinearLayout bottomLayout;
    private LetterStripDownloader videoHelper;

    /**
     * Bounds in ms of the playback window. Positions before the start are clamped to it, and
     * reaching the end pauses the player.
     */
    private int realStartPosition;
    private int realEndPosition;
    private int currentPosition;

    private TextView emptyHintView;

    private int trimEnd;
    private int startPosition;

    private boolean fromSoundEffects;

    private int totalDuration;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    /**
     * Kept so onDestroy can pass the running extraction to SubscriptionUtils.unsubscribe.
     */
    private Subscription rxSubscription;

    /**
     * Reads the player position, updates the labels and seek bar, and either stops at the window
     * end or reposts itself after 200 ms. It dereferences mediaPlayer, so it must be removed from
     * the handler before the player is released and nulled.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            currentPosition = mediaPlayer.getCurrentPosition();
            DebugLog.debug("hch-video", "mCurrentPosition = " + currentPosition +
                    "mStartPlayPosition = " + startPosition + " mRealStartPlayPosition = " + realStartPosition
                    + " mRealEndPlayPosition = " + realEndPosition);
            if (currentPosition < realStartPosition) {
                currentPosition = realStartPosition;
            }
            // Scales the offset into the window to 0–1000, guarding against a zero duration.
            // Example: position 15000, start 0, duration 60000 gives 15000*1000/60000 = 250. The
            // 1000L keeps the product in long, since an int product would overflow once the offset
            // passes about 2,147,483 ms.
            int progress = videoDuration > 0 ? (int) ((currentPosition - realStartPosition) * 1000L / videoDuration) : 0;
            currentTimeView.setText(TimeFormatter.formatSeconds((currentPosition - realStartPosition) / 1000));
            totalTimeView.setText(TimeFormatter.formatSeconds(videoDuration / 1000));
            seekBar.setProgress(progress);
            // At or past the window end the player is paused rather than stopped, so it can still
            // seek back to the start without being prepared again.
            if (currentPosition >= realEndPosition) {
                mediaPlayer.pause();
                playbackEnded = true;
                playPauseIcon.setImageResource(R.drawable.fe8);
            } else {
                playbackEnded = false;
                handler.postDelayed(progressUpdater, 200);
            }
        }
    };
    private int durationSeconds;
    /**
     * Assigned on the io thread inside extractAudio, just before the output path is built from it.
     */
    public String saveDirectory;

    /**
     * Registered only by initSoundEffectsHelper. On each download-complete broadcast it asks the
     * downloader to recheck its state, so videoHelper is non-null whenever this runs.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "android.intent.action.DOWNLOAD_COMPLETE")) {
                videoHelper.checkDownloadStatus();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.b9h, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Player and retriever are created before initViews, because initViews attaches its error,
        // completion and prepared listeners to mediaPlayer.
        mediaPlayer = new MediaPlayer();
        retriever = new MediaMetadataRetriever();
        initViews(view);

        //曝光
        RemixTraceTask traceTask = new RemixTraceTask(RemixStatEvent.VIDEO_FILE_PAGE_EXPOSE);
        DataReporter.reportTrace(traceTask);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setFixInputManagerLeakEnable(false);
    }
    @Override
    public boolean hasMenu() {
        return false;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for onEventMainThread to receive CloseEvent. It is paired with the unregister
        // call in onDestroy.
        EventBus.getDefault().register(this);
        //初始化shortVideo的context
        MediaBaseEntry.init( KGCommonApplication.getContext());
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle((CharSequence) "选择视频");
        getTitleDelegate().setShowBackButton(false);
        // Other playback is paused so that it does not mix with the preview's audio.
        if (PlaybackServiceUtil.isSecondPlayerPlaying()) {
            PlaybackServiceUtil.pauseKGSecondPlayer();
        }
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        }

        Bundle arguments = getArguments();
        // getArguments() is dereferenced directly, so the fragment must be started with an
        // arguments Bundle. A missing fromSoundEffects key reads as false.
        fromSoundEffects = arguments.getBoolean("fromSoundEffects");
        //获取手机视频
        if (KGPermission.uCantAskMePermissionState(KGApplication.getContext(), Permission.Group.STORAGE)){
            List<VideoInfo2> localVideoList = queryLocalVideos();
            if (localVideoList.size() <= 0) {
                showEmptyState();
            } else {
                emptyView.setVisibility(View.GONE);
                sortByModifiedTime(localVideoList);
                adapter.setData(localVideoList);
                adapter.notifyDataSetChanged();
                // After sortByModifiedTime, index 0 is the most recently modified file, so the
                // newest video is previewed first.
                selectedVideo = localVideoList.get(0);
                initProgressState();
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    handler.removeCallbacks(progressUpdater);
                }
                // If the TextureView has no surface yet, this returns early, and
                // onSurfaceTextureAvailable starts the same selectedVideo later.
                startPlayVideo();
            }
        } else {
            try {
                // Cancelling the rationale dialog, a denial, or any exception while building the
                // request all close the fragment, so the page is never left without a permission
                // outcome.
                KGPermission.with(this)
                        .runtime()
                        .permission(ImageUploadHelper.storagePermissions)
                        .rationale(
                                new KGCommonRational.Builder(getActivity())
                                        .setTitleResId(R.string.ny)
                                        .setContentResId(com.zaltatro.common.R.string.comm_rational_storage_content_select_video_upload)
                                        .setLocationResId(R.string.no)
                                        .setCancelRequestListener(this::finish)
                                        .build()
                        )
                        .onGranted(this::onStoragePermissionGranted)
                        .onDenied(this::onStoragePermissionDenied)
                        .start();
            }  catch (Exception e) {
                DebugLog.error(e);
                finish();
            }
        }

        // The downloader runs only when a network is available at creation time and the page was
        // opened with fromSoundEffects.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            initSoundEffectsHelper();
        }
    }

    /**
     * Same loading sequence as the already-permitted branch in onActivityCreated: query, show the
     * empty state or fill the grid, select the newest video and try to play it.
     */
    private void onStoragePermissionGranted(List<String> data){
        List<VideoInfo2> localVideoList = queryLocalVideos();
        if (localVideoList.size() <= 0) {
            showEmptyState();
        } else {
            emptyView.setVisibility(View.GONE);
            sortByModifiedTime(localVideoList);
            adapter.setData(localVideoList);
            adapter.notifyDataSetChanged();
            selectedVideo = localVideoList.get(0);
            initProgressState();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                handler.removeCallbacks(progressUpdater);
            }
            startPlayVideo();
        }
    }

    private void onStoragePermissionDenied(List<String> data){
        finish();
    }

    private void initSoundEffectsHelper() {
        if (fromSoundEffects) {
            videoHelper = new LetterStripDownloader();
            videoHelper.startDownload();
            // The receiver is registered here only, while onDestroy unregisters it
            // unconditionally.
            BroadcastHelper.registerReceiver(downloadReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
        }
    }


    /**
     * Hides the grid, the preview and every control, leaving only the empty view when the query
     * finds no usable video.
     */
    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        gridListView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        textureView.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        playPauseIcon.setVisibility(View.GONE);
        emptyHintView.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    private void initViews(View rootView) {
        emptyView = rootView.findViewById(R.id.j6n);
        gridListView = (KGGridListView) rootView.findViewById(R.id.j6m);
        gridListView.setItemVerticalSize(-1);
        adapter = new VideoListAdapter(getActivity());
        gridListView.bindAdapter(adapter, "GRID");
        gridListView.setOnGridItemClickListener(itemClickListener);
        // 设置 GridView 的选中模式为单选
        gridListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        textureView = (TextureView) findViewById(R.id.hkt);
         playPauseIcon = (ImageView) findViewById(R.id.j6i);
         currentTimeView = (TextView) rootView.findViewById(R.id.hbe);
         totalTimeView = (TextView) rootView.findViewById(R.id.hbf);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.hbd);
        emptyHintView = (TextView) rootView.findViewById(R.id.j6j);
        loadingImage = (ImageView) rootView.findViewById(R.id.fvn);
        // The loading image's background must be an AnimationDrawable, or this cast throws while
        // the view is being set up.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        seekBar = (KGSeekBar) rootView.findViewById(R.id.hbg);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // The Surface is built each time the texture becomes available. Resetting the
                // player first puts it back in its idle state, which setDataSource in
                // startPlayVideo needs.
                surface = new Surface(surfaceTexture);
                DebugLog.debug("SelectVideoFragment", "onSurfaceTextureAvailable mSurface " + surface);
                handler.removeCallbacks(progressUpdater);
                mediaPlayer.reset();
                startPlayVideo();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (SelectVideoFragment.this.surface != null) {
                    SelectVideoFragment.this.surface.release();
                    SelectVideoFragment.this.surface = null;
                }
                surface.release();
                // Returning false tells TextureView that this code releases the SurfaceTexture
                // itself, which the line above does after releasing the wrapping Surface.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int i, int i2) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener after the toast.
                mediaPlayer.stop();
                showToast("视频播放错误，不支持的视频格式");
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // Completion before realEndPosition is reached still forces the bar to full (1000
                // of 1000) and the ended state.
                seekBar.setProgress(1000);
                playbackEnded = true;
                playPauseIcon.setImageResource(R.drawable.fe8);
                handler.removeCallbacks(progressUpdater);
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Starts the player, shows the playing icon and begins the progress ticks.
                mediaPlayer.start();
                playPauseIcon.setImageResource(R.drawable.fe7);
                handler.post(progressUpdater);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The progressUpdater's own setProgress calls arrive with
                // fromUser false, so they do not feed back into a seek.
                if (fromUser) {
                    SelectVideoFragment.this.seekBar.setProgress(progress);
                    // Inverse of the progress mapping. Example: progress 250, duration 60000,
                    // start 0 gives 250*60000/1000 = 15000 ms.
                    int position = (int) ((long) progress * videoDuration / 1000) + realStartPosition;
                    // SEEK_CLOSEST exists only on API 26+, and it lands on the exact frame rather
                    // than a nearby sync frame. Older devices use the plain seekTo.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mediaPlayer.seekTo( position, MediaPlayer.SEEK_CLOSEST);
                    } else {
                        mediaPlayer.seekTo(position);
                    }
                    playPauseIcon.setImageResource(R.drawable.fe7);
                    // Dragging always resumes playback, and the update chain is restarted so that
                    // only one chain is pending.
                    mediaPlayer.start();
                    handler.removeCallbacks(progressUpdater);
                    handler.post(progressUpdater);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        playButton = rootView.findViewById(R.id.hbb);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().onViewClick(view);
                } catch (Throwable e) {
                }
                // Toggles playback. Pausing also stops the update chain, so the labels freeze at
                // the paused position.
                if (mediaPlayer.isPlaying()) {
                    playPauseIcon.setImageResource(R.drawable.fe8);
                    mediaPlayer.pause();
                    handler.removeCallbacks(progressUpdater);
                } else {
                    // After the window end or completion, plain start() would stay at the end, so
                    // the player first seeks back to the window start.
                    if (playbackEnded) {
                        playbackEnded = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            mediaPlayer.seekTo(realStartPosition, MediaPlayer.SEEK_CLOSEST);
                        } else {
                            mediaPlayer.seekTo(realStartPosition);
                        }
                        mediaPlayer.start();
                    } else {
                        mediaPlayer.start();
                    }
                    playPauseIcon.setImageResource(R.drawable.fe7);
                    handler.removeCallbacks(progressUpdater);
                    handler.post(progressUpdater);
                }
            }
        });

        cancelButton = (TextView) findViewById(R.id.j6k);
        confirmButton = (TextView) findViewById(R.id.j6l);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().onViewClick(view);
                } catch (Throwable e) {
                }
                RemixTraceTask traceTask = new RemixTraceTask(RemixStatEvent.VIDEO_FILE_BUTTON_CLICK);
                traceTask.position = "取消";
                DataReporter.reportTrace(traceTask);

                finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().onViewClick(view);
                } catch (Throwable e) {
                }
                if (selectedVideo == null) {
                    return;
                }
                if (selectedVideo != null){
                    // Durations are in ms. Example: 9500 is rejected as under 10 s and 600001 as
                    // over 10 min, while exactly 10000 and exactly 600000 both pass.
                    if (selectedVideo.getDuration() < 10*1000L){//小于10s toast
                        showToast("暂不支持小于10秒的视频");
                        return;
                    } else if (selectedVideo.getDuration()> 10*1000*60 ){//大于10min toast
                        showToast("暂不支持大于10分钟的视频");
                        return;
                    }

                }
                RemixTraceTask traceTask = new RemixTraceTask(RemixStatEvent.VIDEO_FILE_BUTTON_CLICK);
                traceTask.position = "确认";
                DataReporter.reportTrace(traceTask);
                // The loading image stays visible until one of the two subscriber actions in
                // extractAudio hides it.
                showLoading();
                extractAudio(selectedVideo.getPath());


            }
        });

        backButton = (TextView) findViewById(R.id.j6o);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().onViewClick(view);
                } catch (Throwable e) {
                }
                //返回
                finish();
            }
        });
    }

    private void initProgressState() {
        // Resets the window to the whole selected video: the end and the seek bar range both
        // become its full duration in ms.
        videoDuration = (int) selectedVideo.getDuration();
        totalDuration = (int) selectedVideo.getDuration();
        durationSeconds = (int) (selectedVideo.getDuration() / 1000);
        realEndPosition = videoDuration;
        trimEnd = videoDuration;
        currentTimeView.setText("00:00");
        totalTimeView.setText(TimeFormatter.formatSeconds(videoDuration / 1000));
    }

    /**
     * 显示LoadingImage
     */
    public void showLoading() {
        if (loadingImage != null) {
            loadingImage.setVisibility(View.VISIBLE);
            if (loadingAnimation != null) {
                loadingAnimation.start();
            }
        }
    }

    /**
     * 隐藏
     */
    public void hideLoading() {
        if (loadingImage != null) {
            loadingImage.setVisibility(View.GONE);
            if (loadingAnimation != null && loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
        }
    }



    /**
     * resultCode is 0 on success, 1 when the file has no audio codec, and 2 when extraction fails.
     * outputPath is set only on success.
     */
    private static class ExtractResult {
        public int resultCode;
        public String outputPath;
    }

    /**
     *  抽取出m4a后缀的音频文件，裁剪用
     */
    private void extractAudio(final String videoPath) {
        // Wraps the callback-based extraction in an Observable. Each callback emits one
        // ExtractResult and then completes, and the subscriber below reacts on the main thread.
        rxSubscription =  Observable.create(new Observable.OnSubscribe<ExtractResult>() {
            @Override
            public void call(Subscriber<? super ExtractResult> subscriber) {
                // A null audio codec name from the probe means there is no audio track, so code 1
                // is emitted without creating any file.
                if (FfprobeApi.getMediaInfo(videoPath).audio_codec_name == null){
                    ExtractResult result = new ExtractResult();
                    result.resultCode = 1;
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                    return;
                }
                saveDirectory = StoragePaths.externalRoot + "/DCIM/mixes/";
                FileUtils2.createDirectory(saveDirectory, 0);
                // Each extraction writes a new file named by a millisecond timestamp followed by
                // result.m4a, so repeated confirms do not overwrite earlier output.
                final String outputPath = saveDirectory + System.currentTimeMillis() + "result.m4a";
                AudioExtractApi audioExtractApi = new AudioExtractApi(videoPath, outputPath);
                audioExtractApi.setCallback(new EmptyProcessCallback() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        if (DebugLog.enabled) {
                            DebugLog.debug("SelectVideoFragment", "audioExtract success");
                        }
                        ExtractResult result = new ExtractResult();
                        result.resultCode = 0;
                        result.outputPath = outputPath;
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        if (DebugLog.enabled) {
                            DebugLog.debug("SelectVideoFragment", "audioExtract fail");
                        }
                        ExtractResult result = new ExtractResult();
                        result.resultCode = 2;
                        result.outputPath = null;
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }

                });
                // Results arrive only through the callback above. onCancel and onProgress come
                // from EmptyProcessCallback and emit nothing.
                audioExtractApi.execute(false);
            }
        }
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ExtractResult>() {
            @Override
            public void call(ExtractResult extractResult) {
                hideLoading();
                // Success is detected by a non-null outputPath rather than by resultCode. A
                // no-audio result (code 1) and a failure (code 2) each get their own toast.
                if (extractResult != null && extractResult.outputPath != null) {
                    Intent intent = new Intent();
                    intent.putExtra("pathResult",extractResult.outputPath);
                    // The m4a path goes to the previous fragment under request code 1001 and the
                    // extra key pathResult, before this page closes without animation.
                    getLastFragment().onActivityResult(1001, Activity.RESULT_OK,intent);
                    finishWithoutAnimation();
                } else if (extractResult != null && extractResult.resultCode == 1){
                    //toast
                    ToastUtils.showToast(getActivity(),"该视频没有音频轨道，转化失败");
                } else {
                    //toast
                    ToastUtils.showToast(getActivity(),"该视频转化音频失败");
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // An error emitted by the Observable only hides the loading image and shows no
                // toast.
                hideLoading();
            }
        });


    }

    private KGGridListView.OnGridItemClickListener itemClickListener = new KGGridListView.OnGridItemClickListener() {
        @Override
        public void onGridItemClick(int position) {
            // The adapter's highlight moves before the null check, so a null item still changes
            // the selection but leaves the current video playing.
            adapter.setSelectedPosition(position);
            VideoInfo2 video = adapter.getItem(position);
            if (video == null) {
                return;
            }
            selectedVideo = video;
            initProgressState();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                handler.removeCallbacks(progressUpdater);
            }
            // reset() runs even when the player was not playing, because setDataSource in
            // startPlayVideo is only valid from the idle state.
            mediaPlayer.reset();
            startPlayVideo();
        }
    };

    /**
     * Plays selectedVideo on the current Surface. It does nothing until both exist, which is why
     * it is called from data loading, item clicks and surface creation.
     */
    private void startPlayVideo() {
        DebugLog.debug("SelectVideoFragment", "startPlayVideo mSurface " + surface);
        if (surface == null) {
            return;
        }
        if (selectedVideo == null) {
            return;
        }

        try {

                mediaPlayer.setDataSource(selectedVideo.getPath());

            mediaPlayer.setSurface(surface);
            // prepare() is synchronous, so on return the player is ready for start(). An
            // IOException from the data source or prepare is only printed, and the preview stays
            // blank.
            mediaPlayer.prepare();
            mediaPlayer.start();
            handler.post(progressUpdater);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sorts in place, newest first, by the files' last-modified times.
     */
    private void sortByModifiedTime(List<VideoInfo2> videoList) {
        Collections.sort(videoList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareFiles((VideoInfo2) o1, (VideoInfo2) o2);
            }

            public int compareFiles(VideoInfo2 info1,
                                    VideoInfo2 info2) {
                File file1 = new File(info1.getPath());
                File file2 = new File(info2.getPath());
                DebugLog.debug("hch-ugc", "sortList");
                // Example: A modified at 200 and B at 100 gives compare(A, B) = -1, so A comes
                // first. Equal times return 0 and keep their relative order, since the sort is
                // stable.
                if (file1.lastModified() < file2.lastModified()) {
                    return 1;
                } else if (file1.lastModified() == file2.lastModified()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });


    }

    /**
     * 查询本地视频
     *
     * @return 视频列表
     */
    private List<VideoInfo2> queryLocalVideos() {
        List<VideoInfo2> videoList = new ArrayList<>();

        ContentResolver contentResolver = getContext().getContentResolver();
        // A null projection returns every column. A null cursor yields an empty list, which
        // callers turn into the empty state.
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // The duration column is read as an int and widened to long, in ms as the confirm
                // limits expect.
                long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                // 创建 VideoInfo 对象并设置属性值
                if (isValidVideoPath(path)) {
                    VideoInfo2 videoInfo = new VideoInfo2(id, title, album, artist, displayName, mimeType, path, size, duration);
                    // 检查视频是否已经存在于视频列表中
                    if (!containsVideo(videoList,  videoInfo)) {
                        videoList.add(videoInfo);
                    }
                }
            }
            cursor.close();
        }

        return videoList;
    }

    /**
     * Returns true when an already-listed video has the same size and file name as the new one; an
     * empty list is never a match.
     */
    private boolean containsVideo(List<VideoInfo2> videoList, VideoInfo2 video) {
        if (videoList.size() == 0) {
            return false;
        }
        for (VideoInfo2 localVideo : videoList) {
            DebugLog.debug("hch-ugc", " localVideo = " + localVideo.toString() + "  video = " + video.toString());
            // 检查视频的属性来确定是否重复
            if ((localVideo.getSize() == video.getSize()) && new File(localVideo.getPath()).getName().equals(new File(video.getPath()).getName())) {
                return true;
            }

        }
        return false;
    }

    /**
     * 过滤视频列表
     */
    private boolean isValidVideoPath(String path) {

        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.contains(StoragePaths.mvDir)){
            return false;
        }
        //非画质增强路径下的视频
        if (path.contains(StoragePaths.videoEffectsDir)){
            return false;
        }

        if (path.contains(StoragePaths.dynamicVideoDir)) {
            return false;
        }
        // Also excludes one fixed absolute directory, matched as a plain substring.
        if (path.contains("/storage/emulated/0/kugou/discovery/dynamic/video/")) {
            return false;
        }
        // The case-sensitive suffix test accepts clip.mp4, clip.MP4, clip.Mp4 and clip.3gp, but
        // rejects clip.mP4 and clip.3GP.
        if (path.endsWith("mp4") || path.endsWith("3gp") || path.endsWith("MP4") || path.endsWith("Mp4")) {
            return true;
        }
        return false;
    }


    /**
     * EventBus delivers this on the main thread because of the method name. When type is true the
     * page closes, and otherwise it stays but is made fully transparent.
     */
    public void onEventMainThread(CloseEvent closeEvent) {
        if (closeEvent.type) {
            //取消
            finish();

        } else {
            //退出
            getView().setAlpha(0);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are detached first. The progress chain is removed before the player is
        // released and nulled, since a pending tick would dereference the nulled player.
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregisterReceiver(downloadReceiver);
        SubscriptionUtils.unsubscribe(rxSubscription);
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
        }
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume posts PlayerBarEvent(false), which matches hasPlayingBar returning false for
        // this page.
        EventBus.getDefault().post(new PlayerBarEvent(false));
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * A no-op IProcessCallback, so extractAudio only has to override onSuccess and onFail.
     */
    public class EmptyProcessCallback implements IProcessCallback {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFail() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onProgress(int i) {
        }

    }
}
