/*
 * Shows a full-screen preview of a made splash item, either a looping MP4 for types 1 and 2 or a
 * decoded image for type 3, and offers buttons to apply it, buy membership or pick new media. The
 * static start methods pack a path, a can-set flag and the type into the Intent. onCreate reads
 * them, then builds the top bar, media view, buttons, broadcast receiver and presenter in that
 * order. Picker results return through onActivityResult: type-3 picks are cropped to the screen's
 * aspect and reopen this screen, while other picks go to a MakeTask on a background executor. For
 * the video types, music paused on entry is resumed in onStop through the shared PreviewState
 * singleton.
 */
package com.zaltatro.android.splash.commission.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.android.albumsquare.LoadingDialog;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.lyrics_video.VideoResolution;
import com.zaltatro.android.app.lyrics_video.player.VideoTextureView;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.filter.MinSizeFilter;
import com.zaltatro.android.gallery.filter.SelectLimitCallback;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.commission.encode.VideoResolutionHelper;
import com.zaltatro.android.splash.commission.history.MaterialEntity;
import com.zaltatro.android.splash.commission.make.CommissionMakeActivity;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@FragmentId(id = 433364883)
@TargetApi(21)
public class CommissionPreviewActivity extends DelegateActivity implements PreviewCallback {
    /**
     * Type code read from the Intent: 1 when startVideo gets isVideo true, 2 when false, 3 for
     * pictures; it picks both the media shown in onCreate and the picker opened by the third
     * button.
     */
    private int commissionType;

    /**
     * Always allows setting the launch screen; the type stored follows isVideo as in startVideo.
     */
    public static void startForVideo(Context context, String mp4Path, boolean isVideo) {
        startVideo(context, mp4Path, isVideo, true);
    }

    /**
     * Every extra put here is read back in onCreate, and the MP4 path must be non-empty or
     * onCreate stops after a toast.
     */
    public static void startVideo(Context context, String mp4Path, boolean isVideo, boolean canSetLaunch) {
        Intent intent = new Intent(context, CommissionPreviewActivity.class);
        intent.putExtra("extra_key_mp4_temp_path", mp4Path);
        intent.putExtra("extra_key_can_set_launch", canSetLaunch);
        intent.putExtra("extra_key_commossiontype", isVideo ? 1 : 2);
        context.startActivity(intent);
    }

    /**
     * 跳转到图片预览页面
     * @param picPath 图片路径
     */
    public static void startPicture(Context context,String picPath){
        Intent intent = new Intent(context, CommissionPreviewActivity.class);
        intent.putExtra("extra_key_pic_path", picPath);
        intent.putExtra("extra_key_can_set_launch", true);
        intent.putExtra("extra_key_commossiontype", 3);
        context.startActivity(intent);

    }

    /**
     * Same as startPicture except that isTry becomes the can-set flag, so false hides the first
     * two buttons and makes back close without the discard dialog.
     */
    public static void startPictureWithFlag(Context context,String picPath,boolean isTry){
        Intent intent = new Intent(context, CommissionPreviewActivity.class);
        intent.putExtra("extra_key_pic_path", picPath);
        intent.putExtra("extra_key_can_set_launch", isTry);
        intent.putExtra("extra_key_commossiontype", 3);
        context.startActivity(intent);
    }

    /**
     * Stays null in picture mode, which is why onResume, onPause and onDestroy check it before
     * use.
     */
    private VideoTextureView videoView = null;

    private View firstButton; //修改启动画面按钮
    private View secondButton;
    private View thirdButton ; //再选一个
    private boolean canSetLaunch; //是否可以设置启动画面
    private LoginStateReceiver loginReceiver; // 登录广播类
    private LoadingDialog progressDialog; // 对话框

    /**
     * Make job queued on the background executor; the loading dialog's dismiss listener cancels
     * and clears it.
     */
    private MakeTask pendingTask;


    private View.OnClickListener shareClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
                // 统计异常不影响点击
            }
            presenter.showSaveDialog();
        }
    };

    /**
     * Type 2 opens a single-MP4 picker (7126), type 1 a picker of up to 6 JPEG/PNG images (7125),
     * and type 3 a single-choice image picker (7124) whose result is cropped; onActivityResult
     * tells them apart only by these request codes. The type-3 branch skips the network and login
     * checks the other two make.
     */
    private View.OnClickListener pickClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
                // 统计异常不影响点击
            }
            if (commissionType == 2) {
                pickVideo();
            } else if(commissionType == 1){
                pickPicture();
            }else if(commissionType == 3){
                ImagePickerBuilder.from(getActivity())
                        .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                        .addFilter(MinSizeFilter.create())
                        .withConfirmText("选好了")
                        .withColumns(1)
                        .withLimit(1)
                        .setSingleChoice()
                        .start(7124);
            }
        }
    };

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
                // 统计异常不影响点击
            }
            // The membership's buy page, counted for source 2112 (as the other callers: from 1, pay 2, vip 2).
            MusicFeeDispatcher.startVipPurchase(CommissionPreviewActivity.this, 1, 2, 2, null, 2112, "");

        }
    };


    /**
     * Attached to the first button, which updateButtons shows only to members; the presenter does
     * the actual work.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
                // 统计异常不影响点击
            }
            presenter.setAsSplash();
        }
    };

    /**
     * Static with a weak reference so the registration does not keep the activity alive; once the
     * activity is collected, broadcasts are ignored.
     */
    private static class LoginStateReceiver extends BroadcastReceiver {
        private WeakReference<CommissionPreviewActivity> activityRef;
        public LoginStateReceiver(CommissionPreviewActivity activity) {
            super();
            activityRef = new WeakReference<CommissionPreviewActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final CommissionPreviewActivity activity = activityRef.get();
            if (activity == null)
                return;
            String action = intent.getAction();
            if ("com.zaltatro.android.user_login_success".equals(action)
                    || "com.zaltatro.android.action.music_package_state_change".equals(action)
                    ||  "com.zaltatro.android.action.vip_state_change".equals(action)
                    ||  "com.zaltatro.android.action.buy_music_success".equals(action)) {
                // A positive check only switches to the member layout; nothing here switches back
                // when membership is lost.
                final boolean hasVip = UserPrefs.hasVipOrTrial();
                if(hasVip){
                    // Button visibility is changed on the UI thread whatever thread the broadcast
                    // is delivered on.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.updateButtons(true);
                        }
                    });
                }
            }
        }
    }
    private boolean wasPlaying = false;

    private CommissionPreviewPresenter presenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ij);
        // A missing extra defaults to type 1, so the video path is taken.
        commissionType = this.getIntent().getIntExtra("extra_key_commossiontype", 1);
        canSetLaunch = getIntent().getBooleanExtra("extra_key_can_set_launch", true);
        // Type 3 shows a still image; every other type plays the MP4 and pauses music.
        if (commissionType == 3){
            String picPath = getIntent().getStringExtra("extra_key_pic_path");
            if (DebugLog.DEBUG) {
                DebugLog.info("CommissionPreviewActivity", "picPath:" + picPath);
            }
            // Returning here leaves the buttons, receiver and presenter unset, so the later
            // can-set block is never reached and onDestroy must check each for null.
            if (TextUtils.isEmpty(picPath)) {
                ToastUtils.show(this, "无效的图片路径");
                return ;
            }
            // initButtons must run before registerLoginReceiver, because a broadcast calls
            // updateButtons on the button fields.
            setupTopBar(); // 顶部layout
            //展示图片
            loadBitmap(picPath);
            // 按钮区域
            initButtons();

            // 登录状态
            registerLoginReceiver(this);

            initPresenter(picPath, null);
        }else {
            // 暂停播放
            if ((wasPlaying = PlaybackServiceUtil.isPlaying())) {
                PlaybackServiceUtil.pause(72);
                PreviewState.getInstance().setResumeOnExit(true);
            }

            // Set only on the video path; cleared in onStop when finishing and again in onDestroy.
            PreviewState.getInstance().setActive(true);
            String mp4Path = getIntent().getStringExtra("extra_key_mp4_temp_path");
            if (DebugLog.DEBUG) {
                DebugLog.info("CommissionPreviewActivity", "mp4Path:" + mp4Path);
            }
            if (TextUtils.isEmpty(mp4Path)) {
                ToastUtils.show(this, "无效的视频路径");
                return;
            }

            setupTopBar(); // 顶部layout

            // video view
            initVideoView(true, mp4Path);

            // 按钮区域
            initButtons();

            // 登录状态
            registerLoginReceiver(this);

            initPresenter(mp4Path, null);
        }


        // Hides the two membership-dependent buttons, leaving only the pick button, when the
        // caller turned setting the launch screen off.
        if(!canSetLaunch){
            secondButton.setVisibility(View.INVISIBLE);
            firstButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is restored only when the activity is finishing, not on a plain stop such as
        // leaving the app, and only if the dismissed flag is not set; resumeOnExit is cleared so
        // the resume happens once.
        if(commissionType!=3){
            if (isFinishing()) {
                if (PreviewState.getInstance().isResumeOnExit() &&
                        !PreviewState.getInstance().isDismissed()) {
                    PlaybackServiceUtil.play();
                    PreviewState.getInstance().setResumeOnExit(false);
                }
                PreviewState.getInstance().setActive(false);
            }
        }
    }

    /**
     * Decodes the whole file off the UI thread and posts the result back; a file BitmapFactory
     * cannot decode yields null, leaving the ImageView empty.
     */
    private void loadBitmap(final String path){
        BackgroundExecutor.runAsync(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapFactory.decodeFile(path);
                showBitmap(bitmap);
            }
        });
    }

    private void showBitmap(final Bitmap bitmap){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ImageView)(findViewById(R.id.fam))).setImageBitmap(bitmap);
            }
        });
    }

    /**
     * 初始化 presenter
     * @param mp4Path 视频路径
     */
    private void initPresenter(String mp4Path,MaterialEntity dialog) {
        presenter = new CommissionPreviewPresenter(this, this, mp4Path,commissionType);
    }

    /**
     * With the can-set flag off, back and the close button finish at once; otherwise the
     * presenter's discard dialog decides.
     */
    private void confirmExit() {
        if(!canSetLaunch){
            finish();
        }else {
            presenter.showDiscardDialog();
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * 初始化顶部 topbar
     */
    private void setupTopBar() {
        // The top spacer is resized to the status bar height so the bar's content starts below it.
        View bar = findViewById(R.id.do7);
        bar.getLayoutParams().height = DisplayUtils.getStatusBarHeight();
        bar.requestLayout();
        findViewById(R.id.z3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // 统计异常不影响点击
                }
                confirmExit();
            }
        });
    }

    /**
     * 初始化按钮
     */
    private void initButtons() {
        firstButton = findViewById(R.id.fan);
        secondButton = findViewById(R.id.fap);
        thirdButton  = findViewById(R.id.fao);
        firstButton.setOnClickListener(playClickListener);
        secondButton.setOnClickListener(shareClickListener);
        thirdButton.setOnClickListener(pickClickListener);
        // The first layout follows current membership; LoginStateReceiver may switch it to the
        // member layout later.
        updateButtons(UserPrefs.hasVipOrTrial());
    }

    /**
     * 更新按钮状态
     * @param hasVip 判断是否为VIP
     */
    private void updateButtons(boolean hasVip){
        // Exactly one of the first two buttons shows: the presenter's set-as-splash button for
        // members, the membership purchase button otherwise; the pick button is left alone.
        if(hasVip){
            firstButton.setVisibility(View.VISIBLE);
            secondButton.setVisibility(View.GONE);
        }else {
            firstButton.setVisibility(View.GONE);
            secondButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 初始化视频播放
     */
    private void initVideoView(boolean autoPlay, String dataUrl) {
        // onCreate always passes autoPlay true; looping keeps the clip playing while the screen is
        // open, and onResume and onPause restart and pause it.
        videoView = (VideoTextureView) findViewById(R.id.ejj);
        videoView.setScaleType(3);
        videoView.setDataSource(dataUrl);
        videoView.setLooping(true);
        if (autoPlay) {
            videoView.start();
        }
    }

    /**
     * 注册登录状态广播
     */
    private void registerLoginReceiver(CommissionPreviewActivity instance) {
        // All four actions lead to the same membership check in LoginStateReceiver; the instance
        // is kept in a field so onDestroy can unregister it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        intentFilter.addAction("com.zaltatro.android.action.vip_state_change");
        intentFilter.addAction("com.zaltatro.android.action.music_package_state_change");
        intentFilter.addAction("com.zaltatro.android.action.buy_music_success");
        loginReceiver = new LoginStateReceiver(instance);
        BroadcastHelper.registerReceiver(loginReceiver, intentFilter);
    }


    @Override
    public void onFinish() {
        finish();
    }

    private void pickPicture() {
        // Offline users get the offline-dialog broadcast and users without a valid account go to
        // login, checked in that order, before the image picker opens.
        if (!UserPrefs.isNetworkReady()) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(getActivity(), "分享");
            return;
        }

        ImagePickerBuilder.from(this)
                .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                .addFilter(MinSizeFilter.create())
                .withConfirmText("选好了")
                .withColumns(1)
                .withLimit(6)
                .start(7125);
    }

    private void pickVideo() {
        // Same network and login gates as pickPicture; the callback turns the picker's count
        // limits into toasts, e.g. a max of 1 shows 最多选择1个视频.
        if (!UserPrefs.isNetworkReady()) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(getActivity(), "分享");
            return;
        }

        ImagePickerBuilder.from(this)
                .withMimeTypes(GalleryItem.MP4)
                .addFilter(MinSizeFilter.create())
                .withTitle("视频")
                .withConfirmText("选好了")
                .withColumns(1)
                .withLimit(1)
                .withCallback(new SelectLimitCallback() {
                    @Override
                    public void showMaxLimit(Activity context, int max) {
                        ToastUtils.show(context, String.format(Locale.CHINA, "最多选择%d个视频", max));
                    }

                    @Override
                    public void showMinLimit(Activity context, int min) {
                        ToastUtils.show(context, String.format(Locale.CHINA, "必须选择%d个视频", min));
                    }
                })
                .start(7126);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(videoView!=null){
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(videoView!=null){
            videoView.pause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(videoView!=null){
            videoView.release();
        }
        if (loginReceiver!=null){
            BroadcastHelper.unregisterReceiver(loginReceiver);
        }

        if(presenter!=null){
            presenter.cancel();
        }

        PreviewState.getInstance().setActive(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(DebugLog.DEBUG) {
            DebugLog.debug("CommissionPreviewActivity", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        }
        // Only successful picker results carrying data are handled here; the crop screen reports
        // back separately under request code 1.
        if ((requestCode == 7124 || requestCode == 7125 || requestCode == 7126) && resultCode == Activity.RESULT_OK && data != null) {
            // The dialog is dismissed by the user or by MakeTask when done, and either way cancels
            // a task that has not started.
            progressDialog = new LoadingDialog(getActivity(), "正在准备效果...");
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (pendingTask != null) {
                        pendingTask.cancel();
                        pendingTask = null;
                    }
                }
            });
            List<ChatImageItem> list = (List<ChatImageItem>) data.getSerializableExtra("key_send_multi_images");
            // Paths are capped at five while the Uri list keeps every pick: with 6 images picked,
            // images gets 5 entries and uris 6, and MakeTask hands the uris on.
            int size = Math.min(5, list.size());
            ArrayList<Uri> uris = new ArrayList<Uri>(size);
            ArrayList<String> images = new ArrayList<String>(size);
            for (int i=0;i<size;i++) {
                ChatImageItem item = list.get(i);
                images.add(item.getPath());
            }
            for(ChatImageItem item : list) {
                uris.add(Uri.parse(item.getPath()));
            }
            // The single-choice picture pick is cropped instead of made, using only its first
            // item.
            if(requestCode == 7124 ){
                if(!list.isEmpty()){
                    cropPicture(Uri.fromFile((new File(list.get(0).getPath()))));
                }else{
                    DebugLog.error("CommissionPreviewActivity","list empty");
                }


            }else{
                // The task's isVideo flag is true only for the 7125 result.
                pendingTask = new MakeTask(images, uris, requestCode == 7125);
                progressDialog.show();
                BackgroundExecutor.getInstance().execute(pendingTask);
            }

        }else if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            String action = data.getAction();
            if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
                String resultPath = data.getStringExtra("data");
                if(!TextUtils.isEmpty(resultPath)){
                    finish();
                    startPicture(getContext(),resultPath);
                }
            }
        }
    }

    /**
     * 剪切图片
     * @param uri 图片uri
     */
    private void cropPicture(Uri uri){
        // Crop ratio and output size both equal the screen resolution, so a 1080x1920 screen
        // yields a 1080x1920 image; the result arrives under request code 1.
        VideoResolution vr = VideoResolutionHelper.getScreenResolution();
        Intent intent = new Intent(getContext(), CropImage.class);
        // 设置显示比例
        intent.putExtra("aspectX", vr.width);
        intent.putExtra("aspectY", vr.height);
        intent.putExtra("outputX", vr.width);
        intent.putExtra("outputY", vr.height);
        intent.putExtra("scale", true);
        intent.putExtra("setWallpaper", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("fixHighlightView",true);

        intent.setData(uri);
        startActivityForResult(intent,1);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Runs on the background executor; cancelled is volatile because the UI thread sets it through
     * the dialog while this thread reads it. The flag is checked once at the top, so cancelling
     * only helps before run starts.
     */
    private class MakeTask implements Runnable {
        List<String> images;
        ArrayList<Uri> uris;
        boolean isVideo;

        public MakeTask(List<String> images, ArrayList<Uri> uris, boolean isVideo) {
            this.images = images;
            this.uris = uris;
            this.isVideo = isVideo;
        }

        private volatile boolean cancelled;
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            // Both branches finish this screen; on API 21 and above the picks go to the make
            // screen with an empty song list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CommissionMakeActivity.startWithAutoMusicAndType(getActivity(), uris, new ArrayList<ShareSong>(), isVideo);
                finish();
            } else {
                ToastUtils.show(getActivity(), "您的系统过低，无法使用该功能，请升级哦～");
                finish();
            }

            // Dismissing here also fires the dismiss listener, which cancels and clears
            // pendingTask after it has already run.
            if (progressDialog !=null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        public void cancel() {
            this.cancelled = true;
        }
    }
}
