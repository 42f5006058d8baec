/*
 * Shows one picture full screen from a drawable resource, a URL or a local file. It can also offer
 * an avatar change through camera or gallery, followed by cropping. onCreate picks the source type
 * and sends message 0 to WorkHandler, whose looper decodes resources and files. Results reach
 * UiHandler on the main looper as message 1 (a bitmap) or message 2 (an error). For URLs the Glide
 * request is posted to the main thread and falls back from the enlarged URL to the given URL, then
 * to the local file.
 */
package com.zaltatro.android.app.msgchat.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.DecodeFormat;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.userCenter.event.UserCenterEvent;
import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.choice.BottomListDialog;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

@FragmentId(id = 139627734)
public class FullScreenActivity extends DelegateActivity implements View.OnClickListener {
    /**
     * 2 = drawable resource, 1 = local file, 0 = URL. loadImage switches on this value, and a
     * failed URL load may change it to 1.
     */
    private int sourceType;
    private int resId;
    private String localPath;
    private String imageUrl;
    /**
     * imageUrl with its first "165" replaced by "400". It is tried first, and equals imageUrl when
     * the URL contains no "165".
     */
    private String largeImageUrl;
    /**
     * The URL handed to Glide; it starts as largeImageUrl and drops back to imageUrl after a
     * failure.
     */
    private String currentUrl;
    private ImageView imageView;
    private TextView progressInfo;
    private View loadingView;
    private View changeLayout;
    private Button changeButton;
    BottomListDialog changeDialog;
    private boolean changeEnabled;

    /**
     * Runs loadImage on the work looper when it receives message 0. The weak reference lets a
     * destroyed activity be collected while messages are still pending.
     */
    private static class WorkHandler extends Handler {

        private WeakReference<FullScreenActivity> activityRef;

        public WorkHandler(Looper looper, FullScreenActivity activity) {
            super(looper);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (this.activityRef != null && this.activityRef.get() != null) {
                        FullScreenActivity activity = this.activityRef.get();
                        activity.loadImage();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    private WorkHandler workHandler;

    /**
     * Main-thread receiver: message 1 carries the decoded Bitmap in obj, and message 2 reports a
     * failed load.
     */
    private static class UiHandler extends Handler {

        private WeakReference<FullScreenActivity> activityRef;

        public UiHandler(Looper looper, FullScreenActivity activity) {
            super(looper);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (this.activityRef != null && this.activityRef.get() != null) {
                        FullScreenActivity activity = this.activityRef.get();
                        activity.showBitmap((Bitmap) msg.obj);
                        return;
                    }
                    return;
                case 2:
                    if (this.activityRef != null && this.activityRef.get() != null) {
                        FullScreenActivity activity = this.activityRef.get();
                        activity.showLoadError();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    private UiHandler uiHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.localPath = getIntent().getStringExtra("path");
        this.imageUrl = getIntent().getStringExtra("url");
        this.changeEnabled = getIntent().getBooleanExtra("type_change", false);
        this.resId = getIntent().getIntExtra("res_id", -1);
        // A positive resource id wins, then a non-empty URL, otherwise the local path. Example:
        // url "a_165.jpg" gives largeImageUrl "a_400.jpg".
        if (this.resId > 0) {
            this.sourceType = 2;
        } else if (!TextUtils.isEmpty(this.imageUrl)) {
            this.sourceType = 0;
            this.largeImageUrl = this.imageUrl.replaceFirst("165", "400");
            this.currentUrl = this.largeImageUrl;
        } else {
            this.sourceType = 1;
        }
        // finish() only schedules the close, so the rest of onCreate still runs.
        if (this.resId <= 0 && TextUtils.isEmpty(this.imageUrl) && TextUtils.isEmpty(this.localPath)) {
            finish();
        }
        setContentView(R.layout.kg_msg_fullscreen_pic_preview_layout);
        bindViews();
        // getWorkLooper comes from DelegateActivity. Loading starts only after both handlers
        // exist, because loadImage posts its result through uiHandler.
        this.workHandler = new WorkHandler(getWorkLooper(), this);
        this.uiHandler = new UiHandler(getMainLooper(), this);
        findViewById(R.id.loading_progress_view).setVisibility(View.VISIBLE);
        // Avatar-change mode makes the image area square.
        if (this.changeEnabled) {
            adjustImageHeight();
        }
        this.workHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void bindViews() {
        this.loadingView = findViewById(R.id.loading_view);
        this.progressInfo = (TextView) findViewById(R.id.progress_info);
        this.imageView = (ImageView) findViewById(R.id.fullscreen_image);
        this.changeLayout = findViewById(R.id.change_img_layout);
        this.changeButton = (Button) findViewById(R.id.btn_change);
        findViewById(R.id.view_alllayout).setOnClickListener(this);
        this.changeButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages keeps loadImage and the display calls from running after
        // destruction. The dialog is dismissed so its window does not outlive the activity.
        if (this.workHandler != null) {
            this.workHandler.removeCallbacksAndMessages(null);
        }
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacksAndMessages(null);
        }
        if (this.changeDialog != null && this.changeDialog.isShowing()) {
            this.changeDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is broadcast on the default EventBus first, before the crop handling below.
        EventBus.getDefault().post(new UserCenterEvent(1, new UserCenterEvent.Result(requestCode, resultCode, data)));
        if (data == null) {
            // A camera capture can return no data; in that case the temp file at
            // ImageUploadHelper.userImageTmpPath is cropped.
            if (requestCode == 12 && FileUtils2.isFileExist(ImageUploadHelper.userImageTmpPath)) {
                startCrop(Uri.fromFile(new LocalFile(ImageUploadHelper.userImageTmpPath)));
                ImageUploadHelper.isCapturing = false;
            }
        } else if (resultCode == -1) {
            // With RESULT_OK and data, 11 crops the returned Uri and 12 crops the temp file only
            // while the capture flag is still set. 13 means the crop has finished, which closes
            // this screen.
            switch (requestCode) {
                case 11:
                    startCrop(data.getData());
                    break;
                case 12:
                    if (ImageUploadHelper.isCapturing && FileUtils2.isFileExist(ImageUploadHelper.userImageTmpPath)) {
                        startCrop(Uri.fromFile(new LocalFile(ImageUploadHelper.userImageTmpPath)));
                        ImageUploadHelper.isCapturing = false;
                        break;
                    }
                    break;
                case 13:
                    finish();
                    break;
            }
        }
    }

    /**
     * The crop result returns as request 13 with 800 x 800 output; moduleId 1 is passed as an
     * extra.
     */
    private void startCrop(Uri data) {
        Intent cropIntent = ImageUploadHelper.createHighlightCropIntent(this, CropImage.class);
        cropIntent.putExtra("moduleId", 1);
        cropIntent.putExtra("outputX", 800);
        cropIntent.putExtra("outputY", 800);
        cropIntent.setData(data);
        startActivityForResult(cropIntent, 13);
    }

    public void onClickImplOnFullScreenActivity(View v) {
        int id = v.getId();
        if (id == R.id.view_alllayout) {
            finish();
        } else if (id == R.id.btn_change) {
            showChangeDialog();
        }
    }

    /**
     * Any open dialog is closed first so at most one is showing; its two items are handled by
     * ChangeAvatarClickListener.
     */
    public void showChangeDialog() {
        if (this.changeDialog != null && this.changeDialog.isShowing()) {
            this.changeDialog.dismiss();
        }
        this.changeDialog = new BottomListDialog(this, new CharSequence[]{"\u62cd\u7167", "\u76f8\u518c"}, new CharSequence[]{"0", "1"}, -1);
        this.changeDialog.setTitle("\u4fee\u6539\u5934\u50cf");
        this.changeDialog.setOnItemClickListener(new ChangeAvatarClickListener(this));
        this.changeDialog.show();
    }

    /**
     * Null or recycled bitmaps are ignored, which leaves the loading view up.
     */
    private void showBitmap(Bitmap bm) {
        if (bm != null) {
            if (!bm.isRecycled()) {
                try {
                    // A mutable ARGB_8888 copy is drawn instead of the delivered bitmap; an
                    // OutOfMemoryError while copying closes the screen.
                    Bitmap showBm = bm.copy(Bitmap.Config.ARGB_8888, true);
                    // CENTER (no scaling) is used only for the fallback, when currentUrl equals
                    // imageUrl but not largeImageUrl. Example: after "a_400.jpg" fails,
                    // "a_165.jpg" is drawn unscaled. If imageUrl had no "165" the two URLs are
                    // equal and the layout's scale type stays.
                    if (!(TextUtils.isEmpty(this.currentUrl) || TextUtils.isEmpty(this.imageUrl) || !this.currentUrl.equals(this.imageUrl) || this.currentUrl.equals(this.largeImageUrl))) {
                        this.imageView.setScaleType(ImageView.ScaleType.CENTER);
                    }
                    this.imageView.setImageBitmap(showBm);
                    this.loadingView.setVisibility(View.GONE);
                    if (this.changeEnabled) {
                        this.changeLayout.setVisibility(View.VISIBLE);
                    }
                } catch (OutOfMemoryError e) {
                    finish();
                }
            }
        }
    }

    /**
     * One-shot layout listener: once the image has a width, its height is set to that width and
     * the listener removes itself, using the API 16 method name where available.
     */
    private void adjustImageHeight() {
        this.imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) FullScreenActivity.this.imageView.getLayoutParams();
                params.height = FullScreenActivity.this.imageView.getWidth();
                params.addRule(13, -1);
                FullScreenActivity.this.imageView.setLayoutParams(params);
                if (Build.VERSION.SDK_INT >= 16) {
                    FullScreenActivity.this.imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    FullScreenActivity.this.imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Turns the loading view into a retry button.
     */
    private void showLoadError() {
        findViewById(R.id.loading_progress_view).setVisibility(View.GONE);
        this.progressInfo.setText("\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u8fdb\u884c\u91cd\u8bd5");
        this.loadingView.setOnClickListener(new View.OnClickListener() {
            public void retryLoad(View v) {
                FullScreenActivity.this.findViewById(R.id.loading_progress_view).setVisibility(View.VISIBLE);
                FullScreenActivity.this.progressInfo.setText(R.string.kg_loading_tips);
                // Clearing the listener before sending message 0 again keeps repeated taps from
                // queueing several loads.
                FullScreenActivity.this.loadingView.setOnClickListener(null);
                FullScreenActivity.this.workHandler.sendEmptyMessage(0);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable th) {
                }
                retryLoad(v);
            }
        });
    }

    /**
     * Runs on the work looper. Resource and file sources are decoded on this thread, bounded by
     * the screen size in pixels, and report message 1 or 2.
     */
    private void loadImage() {
        if (this.sourceType == 2) {
            int widthPixels = getResources().getDisplayMetrics().widthPixels;
            int heightPixels = getResources().getDisplayMetrics().heightPixels;
            Bitmap temp = BitmapUtils.decodeBitmap(getResources(), this.resId, widthPixels, heightPixels);
            if (temp == null || temp.isRecycled()) {
                this.uiHandler.sendEmptyMessage(2);
            } else {
                this.uiHandler.obtainMessage(1, temp).sendToTarget();
            }
        } else if (this.sourceType == 1) {
            int widthPixels = getResources().getDisplayMetrics().widthPixels;
            int heightPixels = getResources().getDisplayMetrics().heightPixels;
            Bitmap temp = BitmapUtils.decodeBitmap(this.localPath, widthPixels, heightPixels, false);
            if (temp == null || temp.isRecycled()) {
                this.uiHandler.sendEmptyMessage(2);
            } else {
                this.uiHandler.obtainMessage(1, temp).sendToTarget();
            }
        } else if (this.sourceType == 0) {
            // Glide's into() is called on the main thread, so the request is posted to uiHandler
            // instead of running here.
            this.uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    com.bumptech.glide.Glide.with(FullScreenActivity.this.getActivity()).load(FullScreenActivity.this.currentUrl).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                            // A null or recycled resource sends nothing, so the loading view
                            // stays.
                            if (resource != null && !resource.isRecycled()) {
                                FullScreenActivity.this.uiHandler.obtainMessage(1, resource).sendToTarget();
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // If the enlarged URL fails, imageUrl is tried next. If imageUrl (or
                            // an unchanged URL) fails, the error is shown, unless a local file
                            // exists; then sourceType becomes 1 and that file is decoded instead.
                            if (FullScreenActivity.this.currentUrl.equals(FullScreenActivity.this.largeImageUrl) && !FullScreenActivity.this.currentUrl.equals(FullScreenActivity.this.imageUrl)) {
                                FullScreenActivity.this.currentUrl = FullScreenActivity.this.imageUrl;
                                ToastUtils.showText(FullScreenActivity.this.getActivity(), "\u83b7\u53d6\u5931\u8d25");
                                FullScreenActivity.this.workHandler.sendEmptyMessage(0);
                            } else if (TextUtils.isEmpty(FullScreenActivity.this.localPath) || !FileUtils2.isFileExist(FullScreenActivity.this.localPath)) {
                                ToastUtils.showText(FullScreenActivity.this.getActivity(), "\u83b7\u53d6\u5931\u8d25");
                                FullScreenActivity.this.uiHandler.sendEmptyMessage(2);
                            } else {
                                FullScreenActivity.this.sourceType = 1;
                                FullScreenActivity.this.workHandler.sendEmptyMessage(0);
                            }
                        }
                    });
                }
            });
        } else {
            // Unknown source types report an error.
            this.uiHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().onClick(v);
        } catch (Throwable th) {
        }
        onClickImplOnFullScreenActivity(v);
    }
}
