/*
 * Drives the screen shown after a lyric effect video is built: it renders the video to a local
 * MP4, plays it back, and offers sharing to several channels. onCreate reads a
 * TemplateCommonEntity from the intent, wires the views, and starts the render, whose progress
 * fills the border view. On success setState(STATE_SAVED) loads and plays the file and attaches
 * the share-button listeners. A share click uploads the MP4 through UploadTask, whose callbacks on
 * this activity upload a cover frame, create a share record, optionally publish it, and hand a
 * share page URL to the channel-specific helper. The fields state, shareChannel, videoPath,
 * publishEnabled and backPressed are shared across these steps and their worker threads.
 */
package com.zaltatro.android.app.lyrics_video.effectvideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.lyrics_video.LyricsVideoPaths;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.android.app.lyrics_video.player.VideoTextureView;
import com.zaltatro.android.app.lyrics_video.upload.PartialFileEntity;
import com.zaltatro.android.app.lyrics_video.upload.UploadTask;
import com.zaltatro.android.app.lyrics_video.view.ProgressBorderView;
import com.zaltatro.android.app.lyrics_video.view.StageProgressView;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.UploadResult2;
import com.zaltatro.common.msgcenter.protocol.ImageUploader;
import com.zaltatro.common.msgcenter.protocol.UploadAuthorizationProtocol;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.useraccount.protocol.LyricsVideoProtocol;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.base.NavigationBarCompat;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.android.wxapi.WeiXinShareHelper;
import com.zaltatro.fanxing.delegate.EmptySubscriber;
import com.zaltatro.framework.share.qq.ImageShareHelper;
import com.zaltatro.framework.share.qq.QQShareSender;
import com.zaltatro.framework.share.qq.ShareToQQ;
import com.zaltatro.common.share.model.DouyinShareHelper;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.lyricvideoeffect.ICompoundVideoListener;
import com.zaltatro.lyricvideoeffect.ILyricEffectVideoHelp;
import com.zaltatro.shortvideo.rx.manager.SubscriptionManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

@FragmentId(id = 351445632)
public class LyricEffectVideoSaveShareActivity extends AbsBaseActivity implements View.OnClickListener, UploadTask.UploadCallback {

    /**
     * Render mode read from remote config, defaulting to 1 when the key is absent; it is passed
     * unchanged to saveVideo.
     */
    int compoundMode = ConfigManager.getInstance().getInt(ConfigKeys.LYRIC_VIDEO_COMPOUND_MODE, 1);
    /**
     * Business key used twice in publishAndShare: first to request an upload authorization, then
     * to upload the cover image with that authorization.
     */
    private String bizKey = "coolimg";
    /**
     * Starts true and is cleared only in onResume. While it is true, setState(STATE_SAVED) does
     * not start playback.
     */
    private volatile boolean paused = true;
    private View statusBarView;
    private VideoTextureView videoView;
    private ImageView closeButton;
    private ImageView agreementIcon;
    private ImageView coverImage;
    private TextView doneText;
    private ViewFlipper shareFlipper;
    private ProgressBorderView borderProgressView;
    private ViewFlipper stateFlipper;
    private TextView agreementText;
    private TemplateCommonEntity entity;
    private FrameLayout videoContainer;

    private LinearLayout checkLayout;
    StageProgressView progressView;
    View touchMaskView;

    /**
     * Set after the back press is handled. The publish pipeline reads it on an IO thread and turns
     * a successful result into an empty share id, so no share dialog opens after the user has
     * left.
     */
    private volatile boolean backPressed;

    /**
     * Toggled by the agreement row. It is sent to createShare, and it decides whether publishVideo
     * runs once the share record exists.
     */
    private boolean publishEnabled = true;
    /**
     * Becomes true after a successful publish, so publishVideo returns early on any later share.
     */
    private boolean published = false;

    /**
     * The numeric order matters: onResume tests state >= STATE_SAVED, so playback resumes in both
     * STATE_SAVED and STATE_SHARING.
     */
    final private int STATE_NONE = 0;
    final private int STATE_SAVED = 1;
    final private int STATE_SHARING = 2;
    private int state = STATE_NONE;

    /**
     * Stores the new state before switching the UI. STATE_NONE shows the progress page (flipper
     * child 0). STATE_SHARING only records the state. STATE_SAVED reveals the player and share
     * panel and installs the share listeners. Because the listeners are created inside
     * STATE_SAVED, the share buttons do nothing until a save has succeeded.
     */
    final void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_NONE:
                stateFlipper.setDisplayedChild(0);
                break;
            case STATE_SHARING: {

            }
            break;
            case STATE_SAVED: {
                // Each entry into STATE_SAVED reports both a save-success event and a
                // share-panel-shown event.
                StatisticsReporter.report(new StatisticsEvent(getActivity(), EasyTraceKeys.LYRIC_VIDEO_SAVE_SUCCESS));
                StatisticsReporter.report(new StatisticsEvent(getActivity(), EasyTraceKeys.LYRIC_VIDEO_SHARE_PANEL_SHOW));

                // Child 1 of stateFlipper is the saved/share page. videoContainer was INVISIBLE
                // from initViews until this point.
                stateFlipper.setDisplayedChild(1);
                videoContainer.setVisibility(View.VISIBLE);
                borderProgressView.complete();
                if (videoView != null) {
                    // The source is always the freshly rendered videoPath, with the same fixed
                    // 720x1280 size that startSaveVideo renders at. When the activity is paused,
                    // playback is left to onResume.
                    videoView.setDataSource(videoPath);
                    videoView.setVideoSize(720f, 1280f);
                    if (!paused) {
                        fadeOutCover();
                        videoView.start();
                    }
                }
                ToastUtils.show(getActivity(), true, "视频已保存至本地");

                // A config value of 1, which is also the default, shows the container tagged
                // "tiktok"; any other value hides it.
                int tiktokSwitch = ConfigManager.getInstance().getInt(ConfigKeys.LYRIC_VIDEO_TIKTOK_SWITCH, 1);

                final View tiktokShareContainer = findViewById(R.id.ekx);
                final View normalShareContainer = findViewById(R.id.ekw);

                tiktokShareContainer.setVisibility(tiktokSwitch == 1 ? View.VISIBLE : View.GONE);
                normalShareContainer.setVisibility(tiktokSwitch != 1 ? View.GONE : View.VISIBLE);

                // The tags are the channel keys that shareContent maps to share types, for example
                // "qq" to 2 and "wechat" to 0. A new tag string needs a matching case there.
                tiktokShareContainer.setTag("tiktok");
                final View shareQq = findViewById(R.id.eju);
                shareQq.setTag("qq");
                final View shareWeChat = findViewById(R.id.ejs);
                shareWeChat.setTag("wechat");
                final View shareWechatMoments = findViewById(R.id.ejt);
                shareWechatMoments.setTag("moments");
                final View shareWeibo = findViewById(R.id.ejw);
                shareWeibo.setTag("weibo");
                final View shareQzone = findViewById(R.id.ejv);
                shareQzone.setTag("qzone");
                // A single listener serves all six buttons. onClick tracks the click, swallowing
                // any tracking error so the share still proceeds, and then delegates to
                // onShareClick.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    // Without a valid user it opens login and stops. Otherwise it records the
                    // tapped channel in shareChannel for shareContent to use later, reports the
                    // click, and, when a video path exists, starts the upload on an IO thread and
                    // shows a blocking progress overlay.
                    public void onShareClick(View v) {
                        //判断用户是否登陆
                        if (!UserPrefs.hasValidUser()) {
                            NavigationUtils.startLoginFragment(getActivity(), "分享");
                            return;
                        }
                        if (DebugLog.isDebug()) {
                            DebugLog.d("devuser", "onClick: " + v.getTag().toString() + ", path = " + videoPath);
                        }
                        if (v.getTag() instanceof String) {


                            shareChannel = (String) v.getTag();

                            EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.LYRIC_VIDEO_SHARE_CLICK);
                            easyTraceTask.setSvar1((String) v.getTag());
                            StatisticsReporter.report(easyTraceTask);

                            if (!TextUtils.isEmpty(videoPath)) {
                                // This only records STATE_SHARING; the share page stays visible
                                // underneath the touch mask.
                                setState(STATE_SHARING);

                                // 异步执行
                                Subscription subscription = Observable.just("")
                                        .subscribeOn(rx.schedulers.Schedulers.io())
                                        .subscribe(new Action1<Object>() {
                                            @Override
                                            public void call(Object o) {
                                                // UploadTask.run executes on the IO scheduler thread
                                                // and reports through the UploadCallback methods of
                                                // this activity. Those methods therefore marshal UI
                                                // work back with ThreadUtils.runOnMainThread.
                                                PartialFileEntity entity = new PartialFileEntity();
                                                entity.filePath = videoPath;
                                                UploadTask uploadTask = new UploadTask("sharevideo", ".mp4", entity, LyricEffectVideoSaveShareActivity.this);
                                                uploadTask.run();
                                            }
                                        });

                                SubscriptionManager.getInstance().add(subscription);

                                progressView.reset();
                                // The mask consumes every touch (see initViews), which blocks
                                // other buttons until a success or failure path hides it again.
                                touchMaskView.setVisibility(View.VISIBLE);

                                progressView.startProgress(60, 20000);
                            }
                        }
                    }

                    @Override
                    public void onClick(android.view.View view) {
                        try {
                            DataCollector.getInstance().trackClick(view);
                        } catch (Throwable e) {
                        }

                        onShareClick(view);
                    }
                };
                // Every channel view, including the tiktok container, shares this listener; the
                // channel is told apart only by the view's tag.
                tiktokShareContainer.setOnClickListener(onClickListener);
                shareQq.setOnClickListener(onClickListener);
                shareWechatMoments.setOnClickListener(onClickListener);
                shareWeibo.setOnClickListener(onClickListener);
                shareQzone.setOnClickListener(onClickListener);
                shareWeChat.setOnClickListener(onClickListener);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Written by the share click before the upload starts and read by shareContent after
     * publishing. If the user taps again during an upload, the newer tag is the one used.
     */
    String shareChannel;


    /**
     * Packs the entity under the "data" key, which is the key readIntentData reads.
     */
    public static void launch(Context mContext, TemplateCommonEntity entity) {
        Intent intent = new Intent(mContext, LyricEffectVideoSaveShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", entity);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }


    @Override
    public void onAttachedToWindow() {
        //底部虚拟按键适配
        super.onAttachedToWindow();
        NavigationBarCompat.applyTranslucentNavigation(getWindow());
    }

    /**
     * Each focus change re-adds translucent navigation when supported. This can run after
     * onResume, whose hideSystemUi clears the same flag.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        //底部虚拟按键适配
        super.onWindowFocusChanged(hasFocus);
        if (NavigationBarCompat.isTranslucentNavigationBar()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar must be set up before setContentView, so the window flags are in place
        // before the layout inflates.
        setupStatusBar();

        setContentView(R.layout.n);

        // Intent data is read before initViews because initViews loads the cover from entity.
        readIntentData();

        initViews();

        // Runs after initViews, because setState(STATE_NONE) and the render callbacks use
        // stateFlipper and the progress views.
        startSaveVideo();

        StatisticsReporter.report(new StatisticsEvent(getActivity(), EasyTraceKeys.LYRIC_VIDEO_SAVE_PAGE_ENTER));

    }

    /**
     * Leaves entity null when the intent carries no extras. startSaveVideo then fails inside its
     * try block and the screen stays on the progress page.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            entity = intent.getExtras().getParcelable("data");
        }
    }

    /**
     * The target file of the render. Playback, the upload entity and the tiktok share all use this
     * same path.
     */
    String videoPath;

    /**
     * Shows the progress page and renders the video asynchronously. Any exception during setup,
     * such as a null entity, a missing helper class or an out-of-range material index, is caught
     * and printed, and the screen stays in STATE_NONE.
     */
    private void startSaveVideo() {
        setState(STATE_NONE);

        try {

            // The helper is created by reflection from its class name, so a missing class surfaces
            // as an exception in the catch below rather than at compile time.
            ILyricEffectVideoHelp lyricEffectVideoHelp = (ILyricEffectVideoHelp) Class.forName("com.zaltatro.lyricvideoeffect.LyricEffectVideoHelp").newInstance();
            videoPath = SvPathHelper.createVideoPath();
            Bitmap qrCodeBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.d2a);

            // The material chosen by getSelectedPosition supplies both the effect mode and the
            // material folder, which is effectMaterialDir/<id>/. The output is 720x1280 with the
            // decoded QR bitmap and the configured compound mode.
            lyricEffectVideoHelp.saveVideo(
                    getActivity(),
                    entity.getLyricsVideoConfig().getCoverUrl(),
                    (int) (entity.getStartTimeMs()),
                    entity.getLyricData(),
                    entity.getMaterialInfoList().get(entity.getSelectedPosition()).mode,
                    LyricsVideoPaths.effectMaterialDir + File.separator + entity.getMaterialInfoList().get(entity.getSelectedPosition()).id + File.separator,
                    entity.getLyricsVideoConfig().getDuration(),
                    compoundMode,
                    qrCodeBitmap,
                    720,
                    1280,
                    videoPath,
                    new ICompoundVideoListener() {
                        @Override
                        public void updateProgress(int currpos, int percent) {
                            // percent drives the border progress; setState(STATE_SAVED) later
                            // calls complete on it.
                            borderProgressView.setProgress(percent);
                        }

                        @Override
                        public void onSuccess() {

                            // A save that finishes while paused still moves the screen to
                            // STATE_SAVED, and playback starts on resume.
                            setState(STATE_SAVED);

                            // Registers the saved MP4 with the media store so it shows up in
                            // gallery apps. The scan result is only logged.
                            MediaScannerConnection.scanFile(getActivity(), new String[]{videoPath}, new String[]{"video/mp4"}, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    if (DebugLog.isDebug()) {
                                        DebugLog.d("devuser", "onScanCompleted: ");
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFail(String msg) {
                            // A failed render reports the failure, toasts, hides any share
                            // overlay, and closes the screen.
                            StatisticsReporter.report(new StatisticsEvent(getActivity(), EasyTraceKeys.LYRIC_VIDEO_SAVE_FAILED));
                            ToastUtils.showText("视频保存失败");
                            progressView.reset();
                            touchMaskView.setVisibility(View.GONE);
                            finish();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every view and sets initial visibility, the cover placeholder, the touch mask and
     * the click targets. It needs statusBarView, stateFlipper, progressView and touchMaskView
     * before any setState call.
     */
    private void initViews() {

        statusBarView = findViewById(R.id.ejf);
        adjustStatusBarHeight(statusBarView);

        videoContainer = (FrameLayout) findViewById(R.id.eko);
        // The player stays hidden until STATE_SAVED; until then the cover image and progress
        // border fill the screen.
        videoContainer.setVisibility(View.INVISIBLE);
        closeButton = (ImageView) findViewById(R.id.g3);
        doneText = (TextView) findViewById(R.id.dbn);
        videoView = (VideoTextureView) findViewById(R.id.ekt);

        borderProgressView = (ProgressBorderView) findViewById(R.id.ekv);
        coverImage = (ImageView) findViewById(R.id.eku);

        checkLayout = (LinearLayout) findViewById(R.id.ejp);


        agreementIcon = (ImageView) findViewById(R.id.ejq);
        agreementText = (TextView) findViewById(R.id.ejr);
        shareFlipper = (ViewFlipper) findViewById(R.id.ejo);

        if (entity != null) {
            // The cover of the selected material is shown over the video until fadeOutCover
            // removes it.
            com.bumptech.glide.Glide.with(this).load(entity.getMaterialInfoList().get(entity.getSelectedPosition()).cover).placeholder(R.drawable.hi).dontAnimate().into(coverImage);
        }

        stateFlipper = (ViewFlipper) findViewById(R.id.ekr);

        progressView = (StageProgressView) findViewById(R.id.ejy);

        touchMaskView = findViewById(R.id.ejx);

        // The touch is tracked first, with errors ignored. consumeTouch always returns true, so
        // while the mask is visible no touch reaches the views beneath it.
        touchMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable e) {
                }

                return consumeTouch(v, event);
            }

            public boolean consumeTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Looping is set once here and applies to each later setDataSource and start.
        videoView.setLooping(true);

        closeButton.setOnClickListener(this);
        doneText.setOnClickListener(this);
        checkLayout.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    private void setupStatusBar() {
        // When the reported status bar height is above zero it uses the shared status bar setup;
        // otherwise it just paints the status bar black.
        boolean hasStatusBarHeight = DisplayUtil.getStatusBarHeight(this) > 0;
        if (hasStatusBarHeight) {
            com.zaltatro.common.utils.DisplayUtils.initStatusBar(this);
        } else {
            getWindow().setStatusBarColor(Color.BLACK);
        }
    }

    /**
     * Runs only while the cover is VISIBLE. A 300 ms fade ends by setting it GONE, so later calls
     * from onResume or setState do nothing.
     */
    private void fadeOutCover() {
        if (coverImage.getVisibility() == View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    coverImage.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            coverImage.startAnimation(animation);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting paused makes a render that finishes in the background skip starting playback in
        // setState.
        paused = true;
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Immersive mode is reapplied on each resume.
        hideSystemUi();
        if (videoView != null) {
            // Playback restarts only after a save, meaning STATE_SAVED or STATE_SHARING, and the
            // cover fades the first time.
            if (state >= STATE_SAVED) {
                fadeOutCover();
                videoView.start();
            }
        }
    }

    private void adjustStatusBarHeight(View tempView) {
        if (tempView == null) {
            return;
        }
        // Sizes the placeholder view to the status bar height so content starts below it. A null
        // view is ignored.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tempView.getLayoutParams();
        layoutParams.height = DisplayUtil.getStatusBarHeight(this);
        tempView.setLayoutParams(layoutParams);
    }


    // 发布视频
    public void publishVideo(String shareId) {

        // Publishing happens at most once and only while enabled. On success it marks the video
        // published, disables publishing, and switches shareFlipper to child 1; errors go only to
        // the base subscriber.
        if (!publishEnabled || published) return;

        LyricsVideoProtocol.updateShare(shareId, "sharevideo", "10", "publish")
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptySubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onPublishResult((LyricsVideoProtocol.CommonResult) o);
                    }

                    public void onPublishResult(LyricsVideoProtocol.CommonResult result) {
                        super.onNext(result);

                        published = true;
                        publishEnabled = false;
                        shareFlipper.setDisplayedChild(1);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    // This snippet hides the system bars.
    @SuppressLint("NewApi")
    public void hideSystemUi() {
        // Clears both translucent flags and requests a fullscreen, sticky-immersive layout with a
        // transparent status bar.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }

        // Releases the player, then calls release on the shared SubscriptionManager singleton,
        // which holds the upload and publish subscriptions added by this activity.
        SubscriptionManager.getInstance().release();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is set after super, which may already be finishing the activity. Any publish
        // result still in flight is discarded in the pipeline's map step.
        backPressed = true;
    }


    /**
     * No work is needed at these upload stages; progress arrives through onProgress and completion
     * through onSuccess2.
     */
    @Override
    public void onInitialized(PartialFileEntity entity) {

    }

    @Override
    public void onStarted(PartialFileEntity entity) {

    }

    @Override
    public void onUrlChanged(PartialFileEntity entity, String newUrl, String type) {

    }

    @Override
    public void onSuccess2(final PartialFileEntity entity) {

        // Called from the upload thread. It bumps progress to 95, the value onProgress never
        // exceeds, and continues on the main thread with the cover upload and publish steps.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                progressView.setProgress(95);
                // The parameter shadows the field: the activity's TemplateCommonEntity supplies
                // song info, and the uploaded PartialFileEntity supplies file name, hash, duration
                // and length.
                publishAndShare(LyricEffectVideoSaveShareActivity.this.entity, entity);
            }
        });
    }

    @Override
    public void onFailure(PartialFileEntity entity) {
        // A failed upload resets the progress, removes the touch mask and shows an error. The
        // screen stays on the share page, so the user can retry.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressView.reset();
                touchMaskView.setVisibility(View.GONE);
                ToastUtils.showError(getActivity(), "上传失败");
            }
        });
    }

    @Override
    public void onProgress(int uploadedLength, long totalLength, int progressPercent, final PartialFileEntity entity) {
        // Progress is reported only while the upload is incomplete; the final step to 95 comes
        // from onSuccess2. An equal pair, including 0 of 0, is skipped and never divides.
        if (uploadedLength != totalLength) {

            // Upload progress is scaled to 0..95, leaving room for the publish step. For example,
            // 50 of 200 bytes gives 95*50/200 = 23.75, which floor shows as 23.
            final double progress = 95f * uploadedLength / totalLength;

            if (DebugLog.isDebug()) {
                DebugLog.d("devuser", "onUploadProgress: uploadLength = " + uploadedLength + ", totalLength = " + totalLength + ",  progress = " + progress);
            }
            // 回调到主线程
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    progressView.setProgress((int) Math.floor(progress));
                }
            });
        }
    }


    /**
     * Turns an uploaded video into a share. It saves a half-size cover frame, uploads it for an
     * image token, creates the share record, then publishes if enabled and opens the channel
     * share. Every failure path resets the progress and mask; a null entity or config returns
     * silently and leaves the mask up.
     */
    private void publishAndShare(TemplateCommonEntity entity, final PartialFileEntity fileEntity) {
        if (entity == null || entity.getLyricsVideoConfig() == null) {
            return;
        }
        ShareSong shareSong = entity.getLyricsVideoConfig().getSong();

        int countId = 0;
        if (shareSong != null) {
            // mixId is preferred, and audioId is used when mixId truncates to 0. For example,
            // mixId 0 with audioId 12345 gives 12345. Both are cast to int.
            int audioId = (int) shareSong.mixId;
            if (audioId == 0) {
                audioId = (int) shareSong.audioId;
            }
            countId = audioId;
        }
        String author = shareSong != null ? shareSong.artistName : "";
        String songName = shareSong != null ? shareSong.songName : "";
        // The title is picked once here. shareContent picks its own title, which can be a
        // different phrase.
        final String publishTitle = randomShareText();

        // The cover must exist on disk before the chain starts, because the IO step uploads it
        // from getTempCoverPath.
        if (!saveCoverThumbnail(fileEntity.filePath, SvPathHelper.getTempCoverPath())) {
            progressView.reset();
            touchMaskView.setVisibility(View.GONE);
            return;
        }

        final int audioId = countId;
        final String songName1 = songName;
        final String author1 = author;

        // Steps run on IO: get an authorization, upload the cover to get a filename token, create
        // the share, then map the result to a share id. The subscriber receives that id on the
        // main thread.
        final Subscription subscription = Observable.just("")
                .observeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<Object, String>() {
                    @Override
                    public String call(Object o) {
                        UploadAuthorizationProtocol uploadAuthorizationProtocol = new UploadAuthorizationProtocol();
                        // Only status 1 with a non-empty authorization proceeds. Anything else
                        // returns null, which the filter below turns into a failure toast.
                        UploadAuthorizationProtocol.UploadAuthorizationResult authorizationResult = uploadAuthorizationProtocol.requestAuthorization(bizKey, "", "POST", 2);
                        if (authorizationResult != null && authorizationResult.status == 1 && !TextUtils.isEmpty(authorizationResult.authorization)) {
                            ImageUploader imageUploader = new ImageUploader(60000, 30000);
                            UploadResult2 uploadResult2 = imageUploader.uploadFilePath(SvPathHelper.getTempCoverPath(), bizKey, authorizationResult.authorization);
                            // The uploaded cover's filename is the image token passed to
                            // createShare. A missing status, data or filename yields null.
                            if (uploadResult2 != null && uploadResult2.getStatus() == 1 && uploadResult2.getData() != null && !TextUtils.isEmpty(uploadResult2.getData().getFilename())) {
                                return uploadResult2.getData().getFilename();
                            }
                        }
                        return null;
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // An empty token shows the failure UI and stops the stream here, so
                        // neither createShare nor the subscriber runs.
                        if (TextUtils.isEmpty(s)) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressView.setProgress(100);
                                    progressView.reset();
                                    touchMaskView.setVisibility(View.GONE);
                                    ToastUtils.showText("发布失败！");
                                }
                            });
                            return false;
                        }
                        return true;
                    }
                })
                .flatMap(new Func1<String, Observable<LyricsVideoProtocol.PublishResult>>() {
                    @Override
                    public Observable<LyricsVideoProtocol.PublishResult> call(String shareImageToken) {
                        // fileHash is sent when present and fileMd5 otherwise. publishEnabled is
                        // read at this moment, so toggling the agreement during the upload changes
                        // what is sent.
                        return LyricsVideoProtocol.createShare(
                                publishTitle, // publish title
                                shareImageToken,
                                fileEntity.fileName,
                                TextUtils.isEmpty(fileEntity.fileHash) ? fileEntity.fileMd5 : fileEntity.fileHash,
                                fileEntity.duration,
                                fileEntity.fileLength,
                                audioId,
                                songName1,
                                author1,
                                true,
                                5,
                                -1,
                                publishEnabled,
                                "",
                                ""
                        );
                    }
                })
                .map(new Func1<LyricsVideoProtocol.PublishResult, String>() {
                    @Override
                    public String call(LyricsVideoProtocol.PublishResult publishResult) {
                        if (DebugLog.isDebug()) {
                            DebugLog.d("devuser", "call: " + publishResult.status + ", errorCode = " + publishResult.error_code);
                        }
                        // After a back press the result is replaced with an empty id, so the
                        // subscriber shows the failure toast instead of opening a share dialog.
                        if (backPressed) {
                            return "";
                        }
                        if (publishResult.status == 1) {
                            return publishResult.data;
                        }
                        return "";
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(final String shareId) {
                        // An empty id covers a non-1 status, a back press, or empty data, and all
                        // three show the same failure UI.
                        if (TextUtils.isEmpty(shareId)) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressView.setProgress(100);
                                    progressView.reset();
                                    touchMaskView.setVisibility(View.GONE);
                                    ToastUtils.showText("发布失败！");
                                }
                            });
                            return;
                        }

                        // Builds the share page address with shareId and a fixed source parameter.
                        // This URL is what the link-based channels share.
                        String shareUrl = "https://h5.musicapp.example/apps/music_video_share/index.html?shareid=" + shareId + "&source=5";
                        if (DebugLog.isDebug()) {
                            DebugLog.d("devuser", "call: shareUrl" + shareUrl);
                        }


                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {

                                // 真正发布
                                if (publishEnabled) {
                                    // Publishing runs only when the agreement is enabled, and
                                    // publishVideo itself ignores repeat calls after a success.
                                    publishVideo(shareId);
                                }
                                progressView.setProgress(100);
                                progressView.reset();
                                touchMaskView.setVisibility(View.GONE);

                                // The local cover file doubles as the share thumbnail.
                                shareContent(SvPathHelper.getTempCoverPath(), shareUrl);
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug()) {
                            DebugLog.d("devuser", "call: throwable " + throwable.toString());
                        }
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                progressView.setProgress(100);
                                progressView.reset();
                                touchMaskView.setVisibility(View.GONE);
                                ToastUtils.showText("发布失败！");
                            }
                        });
                    }
                });

        // 添加到请求队列
        SubscriptionManager.getInstance().add(subscription);
    }

    /**
     * nextInt(3) yields 0, 1 or 2, so every index is valid for the three-entry array.
     */
    private String randomShareText() {
        String[] promotions = {"快来看看我新制作的歌词视频吧~", "制作歌词视频，记录美好时刻", "用音乐传递生活的美好时刻"};
        Random random = new Random();
        int index = random.nextInt(3);
        return promotions[index];
    }

    /**
     * Maps the saved channel tag to a share type and calls the matching helper. The tiktok type
     * shares the local video file with hashtags, while the others share the page URL with the
     * cover and text. A tag with no case leaves type -1 and nothing is shared.
     */
    private void shareContent(String iconPath, String url) {

        Log.i("share url", "shareImpl() called with: shareUrl = [" + url + "]");

        ShareCustomContent content = new ShareCustomContent();
        content.setVideo(true);
        content.setImageUrl(iconPath);
        content.setTitle(randomShareText());
        content.setContent("最动听的声音陪伴最美好的时刻");
        content.setUrl(url);

        int type = -1;
        switch (shareChannel) {
            case "qq":
                type = 2;
                break;
            case "qzone":
                type = 3;
                break;
            case "weibo":
                type = 4;
                break;
            case "wechat":
                type = 0;
                break;
            case "moments":
                type = 1;
                break;
            case "tiktok":
                type = 5;
                break;

            default:
                break;
        }
        switch (type) {
            case 0:
            case 1:
                // The "wechat" and "moments" tags share one helper; the boolean flag set for
                // "moments" chooses the timeline target.
                new WeiXinShareHelper(getActivity()).shareToChannelWithFlag(getActivity(), "lyrics_video", shareChannel.equals("moments"), randomShareText(), "最动听的声音陪伴最美好的时刻", iconPath, url, true);
                // 微信逻辑
                break;
            case 2:
                ShareToQQ mShareAction = new ShareToQQ(getActivity());
                mShareAction.shareCustomContent(content);
                break;
            case 3:
                new QQShareSender(getActivity()).share(content);
                break;
            case 4:
                new ImageShareHelper(getActivity()).share("最动听的声音陪伴最美好的时刻", iconPath, url, true);
                break;
            case 5: {

                // The hashtags come from the comma-separated config value, split as given. An
                // empty config falls back to a single default tag.
                DouyinShareHelper tikTokShareHelper = new DouyinShareHelper(this);
                tikTokShareHelper.setShareState("LyricAlbum");
                ArrayList<String> list2 = new ArrayList<>();

                String mTikTokTags = ConfigManager.getInstance().getString(ConfigKeys.LYRIC_VIDEO_TIKTOK_TAGS);
                if (!TextUtils.isEmpty(mTikTokTags)) {
                    Collections.addAll(list2, mTikTokTags.split(","));
                } else {
                    list2.add("悦音音乐歌词视频");
                }
                if (videoPath != null && !TextUtils.isEmpty(videoPath)) {
                    tikTokShareHelper.setHashTags(list2);
                    tikTokShareHelper.shareVideo(videoPath);
                } else {
                    ToastUtils.show(this, "分享失败");
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Extracts a frame, scales it to half size, and writes it as JPEG to coverPath, returning
     * false when no frame is available. The retriever is released in finally, so an exception from
     * setDataSource still propagates after release.
     */
    private boolean saveCoverThumbnail(String videoUrl, String coverPath) {

        android.media.MediaMetadataRetriever media = new android.media.MediaMetadataRetriever();
        Bitmap bitmap;
        try {
            media.setDataSource(videoUrl);
            // With no time argument, the retriever picks a representative frame itself.
            bitmap = media.getFrameAtTime();
        } finally {
            try {
                media.release();
            } catch (Exception e) {
            }
        }
        if (bitmap == null) {
            return false;
        }

        Matrix matrix = new Matrix();
        // Halving both axes turns a 720x1280 frame into 360x640 before saving.
        matrix.setScale(0.5f, 0.5f);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        if (bitmap == null) {
            return false;
        }
        // The result of this save decides whether publishAndShare continues.
        return BitmapUtil.saveBitmap(bitmap, coverPath, Bitmap.CompressFormat.JPEG);
    }

    /**
     * The icon and text color reflect publishEnabled, and they are refreshed only when the row is
     * toggled.
     */
    private void updateAgreementUi() {
        agreementIcon.setImageResource(publishEnabled ? R.drawable.dcf : R.drawable.dcn);
        agreementText.setTextColor(ContextCompat.getColor(this, publishEnabled ? R.color.a63 : com.zaltatro.common.R.color.white_30alpha));
    }

    /**
     * Dispatches on view id: the agreement row flips publishEnabled, the close button finishes,
     * and the done text posts FinishEvent before finishing.
     */
    public void onClickImplOnLyricEffectVideoSaveShareActivity(View v) {
        if (v.getId() == R.id.ejp) {
            publishEnabled = !publishEnabled;
            updateAgreementUi();
        } else if (v.getId() == R.id.g3) {
            finish();
        } else if (v.getId() == R.id.dbn) {
            // The event is posted before finish so subscribers elsewhere can close too; the close
            // button skips this.
            EventBus.getDefault().post(new FinishEvent());
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Tracking errors are swallowed so a failure there never blocks the click handling.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }

        onClickImplOnLyricEffectVideoSaveShareActivity(view);
    }
}
