/*
 * Shows the publish page for a lyrics video. On creation it reads the clip range, audio path, beat
 * indexes and song from the intent, and takes the material and lyric helper that launch left in
 * static fields. It then starts a VideoExporter and may look up the city. The exporter's callbacks
 * report progress and, through videoReady, unlock the publish button. Publishing copies the
 * rendered temporary video to an output path on an io thread. It then either finishes with
 * RESULT_OK or hands the temporary file to an UploadPublishHandler, whose callbacks record each
 * finished stage so that a retry resumes at the first unfinished one. When the page finishes, both
 * workers are cancelled and the static fields are cleared.
 */
package com.zaltatro.android.albumsquare;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.lyrics_video.LyricVideoLyricHelper;
import com.zaltatro.android.app.lyrics_video.LyricsSource;
import com.zaltatro.android.app.lyrics_video.LyricsVideoPaths;
import com.zaltatro.android.app.lyrics_video.export.VideoExporter;
import com.zaltatro.android.app.lyrics_video.player.LyricsClip;
import com.zaltatro.android.app.lyrics_video.player.VideoPlayer;
import com.zaltatro.android.app.lyrics_video.upload.PartialFileEntity;
import com.zaltatro.android.app.lyrics_video.upload.UploadPublishHandler;
import com.zaltatro.fanxing.allinone.base.common.utils.AppContext;
import com.zaltatro.android.app.lyrics_video.util.ContentUriResolver;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.musiczone.location.LocationModel;
import com.zaltatro.android.musiczone.location.LocationFetcher;
import com.zaltatro.android.netmusic.radio.runner.GpsHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.rx.RequestSubscriber;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.location.CellParams;
import com.zaltatro.common.location.LocationUtils;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.widget.CopyrightCheckBox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 歌词视频，发布页
 */
@FragmentId(863937279)
public class KglvPublishActivity extends AbsBaseActivity implements View.OnClickListener, VideoExporter.ExportListener, UploadPublishHandler.UploadStateListener {

    /**
     * Export worker created in startVideoGeneration. It is cancelled and dropped once the page is
     * finishing.
     */
    private VideoExporter lyricsVideoRenderer;
    private EditText descriptionEdit;
    CopyrightCheckBox copyrightCheckBox;
    /**
     * Start and end of the chosen segment in milliseconds. They come from the intent and default
     * to 0 and 15000.
     */
    private long startTime;
    private long endTime;
    private TextView locationText;
    /**
     * City from the last successful location lookup. While it is empty, tapping the location text
     * asks for a location instead of toggling it.
     */
    private String cityName;
    private View loadingView;
    private TextView progressText;
    private ImageView coverImage;
    private ShareSong shareSong;
    private int[] heavyBeats;
    private String audioPath;
    /**
     * Set only by a successful onRenderReady. The publish click refuses to continue until it is
     * true.
     */
    private boolean videoReady;
    private TextView copyrightText;
    private View copyrightLayout;
    /**
     * Path of the first material image when the material is not a lone resource image, otherwise
     * null. It feeds the cover view and the payload of upload message 1.
     */
    private String videoPath;
    private UploadPublishHandler videoUploader;
    /**
     * This flag and the two below are set by upload callbacks. On a retry, uploadAndPublish uses
     * them to choose which stage to request.
     */
    private boolean videoUploaded;
    private PartialFileEntity uploadEntity;
    private boolean imageUploaded;
    private boolean publishSuccess;
    private LoadingDialog progressDialog;
    /**
     * Name returned by onThumbUploaded. It is passed into later publish requests together with
     * uploadEntity, so a retry can reuse earlier results.
     */
    private String imageFileName;
    /**
     * Static, so launch must set it before onCreate runs, because onCreate dereferences it
     * straight away. A second launch overwrites it, and onPause clears it when the page finishes.
     */
    private static LyricsSource videoMaterial;
    private static LyricVideoLyricHelper videoConfig;
    /**
     * Whether the city should be sent with the publish request. Only updateLocationState changes
     * it.
     */
    private boolean locationEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t0);
        setupStatusBar();
        StatisticsReporter.report(TraceEvents.PUBLISH_PAGE_SHOW);
        descriptionEdit = (EditText) findViewById(R.id.fvm);
        // Caps the description at 200 characters. Pasting 250 characters keeps the first 200, puts
        // the cursor at the end and shows a toast. The setText call fires this watcher again with
        // exactly 200 characters, so it trims no further.
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                if (str.length() > 200) {
                    descriptionEdit.setText(str.substring(0,200));
                    descriptionEdit.requestFocus();
                    descriptionEdit.setSelection(descriptionEdit.getText().length());
                    ToastUtils.show(KglvPublishActivity.this, "最多可输入200字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        locationText = (TextView) findViewById(R.id.fw4);
        locationText.setOnClickListener(this);
        copyrightLayout = findViewById(R.id.fw8);
        copyrightCheckBox = (CopyrightCheckBox) findViewById(R.id.fw9);
        copyrightCheckBox.setChecked(true);
        copyrightText = (TextView) findViewById(R.id.fw_);
        copyrightLayout.setOnClickListener(this);
        findViewById(R.id.fw7).setOnClickListener(this);
        findViewById(R.id.g3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击采集出错不影响返回
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                // Finish runs even when click tracking throws, because that exception is swallowed
                // above.
                finish();
            }
        });
        startTime = getIntent().getLongExtra("start", 0);
        // Without an extra, the segment ends at 15 * 1000 = 15000 ms, matching the 15-second loop
        // set in startVideoGeneration.
        endTime = getIntent().getLongExtra("end", 15 * 1000);
        audioPath = getIntent().getStringExtra("audio_path");
        heavyBeats = getIntent().getIntArrayExtra("heavy_beats");
        shareSong = getIntent().getParcelableExtra("share_song");
        loadingView = findViewById(R.id.fw5);
        progressText = (TextView) findViewById(R.id.fw6);
        coverImage = (ImageView) findViewById(R.id.ejk);
        // A single android.resource image shows the bundled player background as the cover. Any
        // other material uses the first image's path. Either branch needs at least one image in
        // the list.
        if (videoMaterial.getImages().size() == 1 && ContentResolver.SCHEME_ANDROID_RESOURCE.equals(videoMaterial.getImages().get(0).getScheme())) {
            com.bumptech.glide.Glide.with(this).load(R.drawable.skin_player_bg).dontAnimate().into(coverImage);

        } else {
            videoPath = videoMaterial.getImages().get(0).getPath();
            com.bumptech.glide.Glide.with(this).load(videoPath).dontAnimate().into(coverImage);
        }
        //已有定位权限且 GPS 已开启时直接定位
        if (LocationUtils.hasLocationPermission(this) && GpsHelper.isGpsEnabled(getApplicationContext())) {
            startLocationLookup();
        }
        startVideoGeneration();
    }

    /**
     * Does nothing when permission is missing. The grant callback in the click handler calls this
     * again once permission is given. With GPS off, it opens the location settings instead of
     * looking up.
     */
    final void requestLocation() {
        if (LocationUtils.hasLocationPermission(this)) {
            if (!GpsHelper.isGpsEnabled(getApplicationContext())) {
                ToastUtils.show(this, "定位需要请打开 GPS");
                LocationUtils.openLocationSettings(this);
                return;
            }
            startLocationLookup();
        }
    }

    private void startLocationLookup() {
        LocationFetcher lbsLocator = new LocationFetcher();
        // Only a result updates the UI. The result stores the city, shows it and switches location
        // on; an error is just logged.
        lbsLocator.setCallback(new LocationModel.LocationCallback() {
            @Override
            public void onLocationResult(LocationModel.LocationData call, int result) {
                if (DebugLog.enabled) {
                    Log.d("KglvPublishActivity", "onReceive() called with: info = [" + call + "], result = [" + result + "]");
                }
                cityName = call.city;
                locationText.setText(cityName);
                updateLocationState(true);
            }

            @Override
            public void onLocationError(int resultCode) {
                if (DebugLog.enabled) {
                    Log.d("KglvPublishActivity", "lbs onError() called with: resultCode = [" + resultCode + "]");
                }

            }
        });
        lbsLocator.start(CellParams.create("KugouAlbumSquare"));
    }


    /**
     * Reuses the bounds of the current left compound drawable, so the icon keeps its size when
     * swapped. This assumes the layout gives locationText a left drawable. The state passed in
     * also decides whether the city goes into the publish request.
     */
    private void updateLocationState(boolean state) {
        Drawable drawablePre = locationText.getCompoundDrawables()[0];
        Rect rect = drawablePre.getBounds();
        if (state) {
            locationText.setTextColor(Color.parseColor("#0096FF"));
            Drawable drawable = getDrawable(com.zaltatro.common.R.drawable.kglv_location_enable);
            drawable.setBounds(rect);
            locationText.setCompoundDrawables(drawable, null, null, null);
        } else {
            locationText.setTextColor(AppContext.get().getColor(R.color.a6d));
            Drawable drawable = getDrawable(R.drawable.cse);
            drawable.setBounds(rect);
            locationText.setCompoundDrawables(drawable, null, null, null);
        }
        locationEnabled = state;
    }

    /**
     * Starts the exporter thread before taking its handler. The handler queue delivers messages in
     * the order they were sent.
     */
    private void startVideoGeneration() {
        lyricsVideoRenderer = new VideoExporter();
        lyricsVideoRenderer.start();
        LyricsClip clip = new LyricsClip();
        clip.startTime = startTime;
        clip.endTime = endTime;
        clip.loopStart = 0;
        // Loop range 0 to 15000 ms, independent of the selected start and end.
        clip.loopEnd = 15 * 1000;
        lyricsVideoRenderer.setSegment(clip);
        Handler handler = lyricsVideoRenderer.getHandler();
        VideoPlayer videoPlayer = this.buildRenderConfig(videoMaterial, clip, heavyBeats);
        // 向导出线程依次传入音频路径、输出路径和播放器配置
        handler.sendMessage(handler.obtainMessage(3, audioPath));
        handler.sendMessage(handler.obtainMessage(6, LyricsVideoPaths.sampleVideoPath));
        handler.sendMessage(handler.obtainMessage(7, videoPlayer));
        // The listener is attached before message 0 is queued, after the audio path, output path
        // and player configuration.
        lyricsVideoRenderer.setListener(this);
        handler.sendEmptyMessage(0);
    }

    /**
     * Builds the player configuration that the exporter renders from. Lyrics are hidden when the
     * material is pure music or its effect hides lyrics. The output uses the default quality size,
     * and heavyBeats supplies the frame indexes.
     */
    private VideoPlayer buildRenderConfig(LyricsSource videoSource, LyricsClip lyricsSource, int[] heavyBeats) {
        VideoPlayer videoPlayer = new VideoPlayer();
        videoPlayer.setSource(videoSource);
        videoPlayer.setLyricHelper(videoConfig);
        videoPlayer.setHideLyrics(videoSource.isPureMusic() || videoSource.getEffectItem().lyricsHidden);
        videoPlayer.setCustomCover(videoSource.isCustomCover());
        videoPlayer.setSegment(lyricsSource);
        videoPlayer.setOutputSize(LyricsVideoPaths.defaultQuality.width, LyricsVideoPaths.defaultQuality.height);
        videoPlayer.setExportMode(true);
        videoPlayer.setImages(videoSource.getImages());
        videoPlayer.setFrameIndexes(heavyBeats);
        videoPlayer.setLogoBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.d2a));
        // A user-ID image is drawn only for a logged-in user; otherwise no ID bitmap is set.
        if (UserPrefs.isLoggedIn()) {
            String idText = "乐享ID：" + String.valueOf(UserPrefs.getUserId());
            videoPlayer.setUserIdBitmap(LyricVideoLyricHelper.renderSingleLineBitmap(this, idText));
        }
        videoPlayer.setTitleBitmap(LyricVideoLyricHelper.renderEllipsizedBitmap(KGCommonApplication.getContext(), videoSource.getTitle()));
        videoPlayer.setArtistBitmap(LyricVideoLyricHelper.renderEllipsizedBitmap(KGCommonApplication.getContext(), videoSource.getArtist()));
        videoPlayer.setEffectShader(videoSource.getEffectItem().shaderPath);
        videoPlayer.setEffectCategory(videoSource.getEffectItem().layoutType);
        videoPlayer.setFilterShader(videoSource.getFilterShader());
        videoPlayer.setPhotoEffect(videoSource.getPhotoEffect());
        return videoPlayer;
    }

    /**
     * Scalars, the parcelable song and the beats travel in the intent. The material and lyric
     * helper are stored in static fields just before the activity starts, and onCreate reads them
     * back.
     */
    public static void launch(Activity activity, long startTime, long endTime, ShareSong shareSong, LyricsSource videoSource, LyricVideoLyricHelper videoConfig, String audioPath, int[] beats, int requestCode) {
        Intent intent = new Intent(activity, KglvPublishActivity.class);
        intent.putExtra("start", startTime);
        intent.putExtra("end", endTime);
        intent.putExtra("share_song", shareSong);
        intent.putExtra("audio_path", audioPath);
        intent.putExtra("heavy_beats", beats);
        videoMaterial = videoSource;
        KglvPublishActivity.videoConfig = videoConfig;
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onProgress(int step, final int percent) {
        // Only step 0 reaches the progress text, shown as a percentage such as 42%. The update is
        // posted to the main thread because views may only be changed there.
        if (step == 0) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    progressText.setText(percent + "%");
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleanup runs only when the activity is truly closing, not on every pause. It cancels
        // rendering and any upload, and clears the shared statics so they no longer hold this
        // page's material.
        if (this.isFinishing()) {
            if (lyricsVideoRenderer != null) {
                lyricsVideoRenderer.cancel();
                lyricsVideoRenderer = null;
            }
            if (videoUploader != null) {
                videoUploader.cancel();
                videoUploader = null;
            }
            videoMaterial = null;
            videoConfig = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, so the fullscreen transparent bar is restored each time the
        // page comes back.
        setTransparentStatusBar();
    }

    private void setupStatusBar() {
        int statusBarHeight = DisplayUtil.getStatusBarHeight(this);
        // The fullscreen flag and the spacer height are set only when a status bar height above
        // zero is reported.
        if (statusBarHeight > 0) {
            PlayerUtils.setFullscreenFlag(this);
            setStatusBarHeight(findViewById(R.id.ejf));
        }
    }

    private void setStatusBarHeight(View view) {
        if (view == null) {
            return;
        } else {
            // Expects the spacer's layout params to be MarginLayoutParams. The height becomes the
            // status bar height, so content starts below the bar.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.height = DisplayUtil.getStatusBarHeight(this);
            view.setLayoutParams(params);
        }
    }

    public void setTransparentStatusBar() {
        Window window = getWindow();
        // The translucent flags are cleared because setStatusBarColor has no effect while
        // FLAG_TRANSLUCENT_STATUS is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onRenderReady(final boolean success) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Success hides the loading overlay and unlocks publishing. Failure only reports a
                // trace event, so the overlay stays and videoReady stays false.
                if (success) {
                    loadingView.setVisibility(View.GONE);
                    videoReady = true;
                } else {
                    StatisticsReporter.report(TraceEvents.RENDER_FAILED);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignored) {
        }
        onClickImplOnKglvPublishActivity(v);
    }

    public void onClickImplOnKglvPublishActivity(View v) {
        // Publish checks run in order: login, render finished, then network, but only when
        // publishing to the square.
        if (v.getId() == R.id.fw7) {
            if (!UserPrefs.isLoggedIn()) {
                NavigationUtils.startLoginFragment(this, "分享");
                return;
            }
            if (!videoReady) {
                ToastUtils.show(this, "请等待视频生成完成");
                return;
            }
            if(copyrightCheckBox.isChecked() && !UserPrefs.isOnline()) {//勾选发布到广场并未联网
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
                return;
            }
            EasyTraceTask performEvent = new EasyTraceTask(TraceEvents.PUBLISH_CLICK);
            if (copyrightCheckBox.isChecked()) {
                performEvent.setSvar1("发布到广场");
            }
            StatisticsReporter.report(performEvent);
            // Captured before the async work, so a later toggle of the checkbox cannot change what
            // this publish does.
            final boolean publishToSquare = copyrightCheckBox.isChecked();
            //先移动临时文件到本地
            Observable.just(LyricsVideoPaths.sampleVideoPath).map(new Func1<String, Integer>() {
                public Integer prepareVideo(String tempPath) {
                    String outputPath = LyricsVideoPaths.createOutputVideoPath();
                    int ret = FileUtils2.copyFile(LyricsVideoPaths.sampleVideoPath, LyricsVideoPaths.createOutputVideoPath()) ? 0 : 1;
                    // copyFile returns 0 on success. Only then is the copy added to the media
                    // store; the temporary file is deleted unless it is still to be uploaded.
                    if (ret == 0) {
                        // When publishing, the temporary file is kept, because the upload request
                        // reads from sampleVideoPath.
                        if (!publishToSquare) {
                            FileUtils2.deleteFile(LyricsVideoPaths.sampleVideoPath);
                        }
                        // Registers the output file in the media store with the default quality
                        // size and a duration of 15 * 1000 ms.
                        VideoExporter.addVideoToMediaStore(KGCommonApplication.getContext(), outputPath, System.currentTimeMillis(), LyricsVideoPaths.defaultQuality.width, LyricsVideoPaths.defaultQuality.height, 15 * 1000);
                    }
                    return ret;
                }

                @Override
                public Integer call(String o) {
                    return prepareVideo(o);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RequestSubscriber<Integer>() {

                        @Override
                        public void onNext(Integer result) {
                            onPublishResult(result);
                        }

                        public void onPublishResult(Integer result) {
                            // With result 0, publishing to the square starts the upload; otherwise
                            // a toast confirms the save and the page finishes with RESULT_OK. A
                            // result of 1 leaves the page open.
                            if (result == 0) {
                                if(publishToSquare) {
                                    uploadAndPublish();
                                } else {
                                    ToastUtils.show(KglvPublishActivity.this, "视频保存成功");
                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        }
                    });
        } else if(v.getId() == R.id.fw4) {
            if (DebugLog.enabled) {
                Log.d("KglvPublishActivity", "onReceive() called with: mCityName = [" + cityName + "]");
            }
            // With no city yet, a tap starts a lookup, first asking for permission if needed. Once
            // a city is known, each tap only toggles whether it is sent.
            if (TextUtils.isEmpty(cityName)) {
                if (LocationUtils.hasLocationPermission(this)) {
                    requestLocation();
                } else {
                    //获取定位权限
                    LocationUtils.requestLocationPermission(this, new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            requestLocation();
                        }
                    }, new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            ToastUtils.show(KglvPublishActivity.this, "获取地理位置权限失败");
                        }
                    }, "AlbumSquare");
                }
            } else {
                updateLocationState(!locationEnabled);
            }
        } else if(v.getId() == R.id.fw8) {
            // Toggles publishing to the square. Unchecked dims the checkbox to alpha 0.3 and greys
            // the label; checked restores full alpha and the normal colour.
            if (copyrightCheckBox.isChecked()) {
                copyrightCheckBox.setChecked(false);
                copyrightCheckBox.setAlpha(0.3f);
                copyrightText.setTextColor(AppContext.get().getColor(com.zaltatro.common.R.color.white_30alpha));
            } else {
                copyrightCheckBox.setAlpha(1f);
                copyrightCheckBox.setChecked(true);
                copyrightText.setTextColor(AppContext.get().getColor(R.color.a63));
            }
        }
    }

    /**
     * Opens a cancellable progress dialog. Any dismissal cancels the uploader, whether the user
     * dismisses it or the success and failure callbacks do.
     */
    final void uploadAndPublish() {
        progressDialog = new LoadingDialog(this, "正在生成视频...");
        progressDialog.setCancelable(true);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (videoUploader != null) {
                    videoUploader.cancel();
                }
            }
        });
        progressDialog.show();
        videoUploader = new UploadPublishHandler();
        videoUploader.setStateListener(KglvPublishActivity.this);
        List<Uri> materialUris = videoMaterial.getImages();
        List<String> paths = new ArrayList<>(materialUris.size());
        // Resolves each material URI to a file path. When the resolver yields an empty path, it
        // falls back to the URI's own path.
        for (Uri uri : materialUris) {
            String path = ContentUriResolver.getPath(KGCommonApplication.getContext().getContentResolver(), uri);
            if (TextUtils.isEmpty(path)) {
                path = uri.getPath();
            }
            paths.add(path);
        }
        UploadPublishHandler.PublishRequest request = new UploadPublishHandler.PublishRequest(
                LyricsVideoPaths.sampleVideoPath, shareSong, paths,
                "sharevideo", "coolimg",
                "sharevideoimg", "", "",
                3, -1, false, true, imageFileName, uploadEntity);
        // The city is sent only while location is switched on; otherwise an empty string is sent.
        // The description text is sent as the extra key.
        request.setExtraId(locationEnabled ? cityName : "");
        request.setExtraKey(descriptionEdit.getText().toString());
        // Message 0 carries the request. One more message then starts the first stage whose flag
        // is still false: 1 while imageUploaded is false (with videoPath as payload when set), 4
        // while only the video upload is outstanding, and 5 while only publishing is.
        videoUploader.sendMessage(0, request);
        if (!imageUploaded) {
            if (TextUtils.isEmpty(videoPath)) {
                videoUploader.sendEmptyMessage(1);
            } else {
                videoUploader.sendMessage(1, videoPath);
            }
        } else if (!videoUploaded) {
            videoUploader.sendEmptyMessage(4);
        } else if(!publishSuccess) {
            videoUploader.sendEmptyMessage(5);
        }
    }

    @Override
    public void onUploadProgress(int percent) {
        Log.d("KglvPublishActivity", "onVideoUploadProgress() called with: progress = [" + percent + "]");
    }

    @Override
    public void onThumbUploaded(String localThumbPath, String imgBssFileName) {
        Log.d("KglvPublishActivity", "onImageUploadSuccess() called with: localThumbPath = [" + localThumbPath + "], imgBssFileName = [" + imgBssFileName + "]");
        // The name and the flag are kept so that a retry skips this stage and reuses the name in
        // its request.
        imageFileName = imgBssFileName;
        imageUploaded = true;
    }

    @Override
    public void onUploadComplete(PartialFileEntity fileEntity) {
        Log.d("KglvPublishActivity", "onVideoUploadSuccess() called with: entity = [" + fileEntity + "]");
        // The entity is stored for the next request, and videoUploaded makes a retry go straight
        // to the publish stage.
        uploadEntity = fileEntity;
        videoUploaded = true;
    }

    @Override
    public void onPublishSuccess2(String shareSongURL, String codeUrl) {
        Log.d("KglvPublishActivity", "onPublishSuccess() called with: videoId = [" + shareSongURL + "], shareUrl = [" + codeUrl + "]");
        // Posted to the main thread before touching the dialog and finishing. The page then closes
        // with RESULT_OK.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                publishSuccess = true;
                ToastUtils.show(KglvPublishActivity.this, "视频发布成功");
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onPublishFailed(final int errorCode) {
        ThreadUtils.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Error code 1 shows the content-violation message; any other code shows the
                // generic failure. The page stays open, and the saved flags let another publish
                // tap resume.
                ToastUtils.show(KglvPublishActivity.this, (errorCode == 1) ? "当前发布内容违规，请重新编辑后发布" : "视频发布失败");
                Log.d("KglvPublishActivity", "onFailed() called");
            }

        });
    }
}
