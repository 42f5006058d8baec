/*
 * Shows a full-screen image loaded from a URL in the intent and lets the user save it to the
 * device. onCreate reads the extras, sets up the views with a square placeholder at screen width,
 * then starts a Glide bitmap load. The load's listener resizes the image to the bitmap's aspect
 * ratio and sets qrCodeLoaded only on success. The save button appears after either outcome, but
 * saving goes ahead only when that flag is set and the shown drawable gives a bitmap. The JPEG is
 * written on a background executor and then announced to the media scanner.
 */
package com.zaltatro.android.mymusic.playlist.postguide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.netmusic.bills.special.superior.dialog.ImageSaver;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.LoadingImageView;
import com.zaltatro.common.widget.roundedimageview.RoundedDrawable;

import java.io.File;

/**
 * @Description: 引导投稿-二维码图片
 */
@FragmentId(id = 159429128)
public class PostGuideQRcodeActivity extends DelegateActivity implements View.OnClickListener {
    private View backButton;
    private View errorView;
    private LoadingImageView loadingView;
    private ImageView qrCodeImage;
    private TextView saveTextButton;
    /**
     * Raw URL from the intent. It is normalized before loading and hashed to form the saved file
     * name.
     */
    private String coverUrl;
    /**
     * Screen width in pixels, used as the image width when the display height is worked out.
     */
    private int screenWidth;
    /**
     * Set only in onResourceReady; saveQrCodeToLocal refuses to save while it is false.
     */
    private boolean qrCodeLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.b3k);
        // Order matters: the extras give screenWidth, which initViews uses for the placeholder
        // height, and loadQrCode needs the views that initViews finds.
        readIntentExtras();
        initViews();
        loadQrCode();
    }

    private void readIntentExtras() {
        coverUrl = getIntent().getStringExtra("cover_url");
        screenWidth = DisplayUtil.getScreenWidth(this);
    }

    private void initViews() {
        backButton = findViewById(R.id.ivz);
        errorView = findViewById(R.id.itd);
        loadingView = (LoadingImageView) findViewById(com.zaltatro.common.R.id.loading_progress);
        qrCodeImage = (ImageView) findViewById(R.id.eku);
        saveTextButton = (TextView) findViewById(R.id.fb7);
        backButton.setOnClickListener(this);
        saveTextButton.setOnClickListener(this);
        // Error view and save button start hidden; loadQrCode decides which of them to show.
        errorView.setVisibility(View.GONE);
        saveTextButton.setVisibility(View.GONE);
        // 默认1:1占位
        setImageHeight(screenWidth);

        // The save button gets a transparent outline with 18 dp corners and a 1 dp stroke in the
        // 60-alpha white color.
        GradientDrawable background0 = new GradientDrawable();
        background0.setShape(GradientDrawable.RECTANGLE);
        background0.setCornerRadius(DisplayUtil.dp2px(PostGuideQRcodeActivity.this, 18f));
        background0.setColor(Color.TRANSPARENT);
        background0.setStroke(DisplayUtil.dp2px(PostGuideQRcodeActivity.this, 1f),
                getResources().getColor(com.zaltatro.common.R.color.white_60alpha));
        saveTextButton.setBackgroundDrawable(background0);
    }

    private void setImageHeight(int height){
        ViewGroup.LayoutParams layoutParams = qrCodeImage.getLayoutParams();
        // Does nothing if the image has no layout params yet; otherwise requestLayout applies the
        // new height.
        if (layoutParams != null){
            layoutParams.height = height;
            qrCodeImage.requestLayout();
        }
    }

    private void loadQrCode() {
        String qrCodeUrl = StringUtils.normalizeUrl(coverUrl);
        // If the URL is empty after normalization, no network load starts and the error state is
        // shown at once.
        if (!StringUtils.isEmpty(qrCodeUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            saveTextButton.setVisibility(View.GONE);
            // The request targets a size instead of a view, so the listener itself must place the
            // bitmap into qrCodeImage.
            com.bumptech.glide.Glide.with(this)
                    .load(qrCodeUrl)
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String s, Target<Bitmap> target,
                                                   boolean isFirstResource) {
                            DebugLog.e(e);
                            // On failure a bundled default image is shown, but qrCodeLoaded stays
                            // false, so tapping the visible save button reports a failed save.
                            qrCodeImage.setImageResource
                                    (com.zaltatro.common.R.drawable.kg_playlist_postguide_qrcode_default_icon);
                            loadingView.setVisibility(View.GONE);
                            errorView.setVisibility(View.VISIBLE);
                            saveTextButton.setVisibility(View.VISIBLE);
                            // Returning false lets Glide continue its normal failure handling for
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model,
                                                   Target<Bitmap> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                            // Keeps the bitmap's aspect ratio at screen width. For example, a
                            // width of 1080 and a 600x800 bitmap give 1080*800/600 = 1440 pixels.
                            // The multiplication comes before the integer division, so less
                            // precision is lost to truncation.
                            int height = screenWidth * resource.getHeight() / resource.getWidth();
                            setImageHeight(height);
                            qrCodeImage.setImageBitmap(resource);
                            loadingView.setVisibility(View.GONE);
                            errorView.setVisibility(View.GONE);
                            saveTextButton.setVisibility(View.VISIBLE);
                            qrCodeLoaded = true;
                            // Returning true tells Glide the resource was handled here, so the
                            // target is not given it.
                            return true;
                        }
                    }).into(Integer.MAX_VALUE, Integer.MAX_VALUE);
        } else {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            saveTextButton.setVisibility(View.VISIBLE);
        }
    }

    public void onClickImplOnPostGuideQRcodeActivity(View v) {
        switch (v.getId()) {
            case R.id.ivz:
                // Back closes the screen only after loading has ended, so it is ignored while the
                // loading view is visible.
                if (loadingView.getVisibility() == View.GONE){
                    finish();
                }
                break;

            case R.id.fb7:
                // Passes the current flag and the raw URL; the save method checks the flag itself.
                saveQrCodeToLocal(this,qrCodeImage,coverUrl,qrCodeLoaded);
                break;
        }
    }

    public void saveQrCodeToLocal(final Context context, ImageView
            qrcodeImage, String qrcodeImageUrl,boolean qrCodeLoaded) {

        if (!qrCodeLoaded) {
            ToastUtils.show(context, "保存二维码失败");
            return;
        }

        final Bitmap bitmap;
        Drawable drawable = qrcodeImage.getDrawable();
        if (drawable == null) {
            ToastUtils.show(context, "保存二维码失败");
            return;
        }

        // The bitmap comes from a plain bitmap drawable or, for a rounded drawable, from its
        // source bitmap. Any other drawable type ends in a failure toast.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) qrcodeImage.getDrawable();
            bitmap = bd != null ? bd.getBitmap() : (Bitmap) null;
        } else {
            if (!(drawable instanceof RoundedDrawable)) {
                ToastUtils.show(context, "保存二维码失败");
                return;
            }

            RoundedDrawable rd = (RoundedDrawable) qrcodeImage.getDrawable();
            bitmap = rd != null ? rd.getSourceBitmap() : (Bitmap) null;
        }

        if (bitmap == null) {
            ToastUtils.show(context, "保存二维码失败");
            return;
        }

        String fileName;
        if (!TextUtils.isEmpty(qrcodeImageUrl)) {
            // Naming by the URL hash maps the same image to the same file, so a second save finds
            // it and shows the already-saved message. Without a URL, the current time gives a new
            // name on each save.
            fileName = new Md5Utils().md5(qrcodeImageUrl) + ".jpg";
        } else {
            fileName = System.currentTimeMillis() + ".jpg";
        }

        String dir = FileUtils2.getSaveDirectory();
        // With no save directory, nothing is written and only the failure toast is shown.
        if (TextUtils.isEmpty(dir)) {
            ToastUtils.show(context, "保存二维码失败");
        } else {
            final String filePath = dir + File.separator + fileName;
            // Existence is checked before writing, so an existing file is never overwritten.
            if (!FileUtils2.isFileExists(filePath)) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Writing runs off the main thread. Success is judged by whether the file
                        // exists afterwards, not by a return value.
                        ImageSaver.saveBitmap(bitmap, filePath);
                        if (FileUtils2.isFileExists(filePath)) {
                            // The media scanner broadcast makes the new file visible to gallery
                            // apps.
                            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            Uri uri = Uri.fromFile(new LocalFile(filePath));
                            intent.setData(uri);
                            BroadcastHelper.sendBroadcast(intent);
                            ToastUtils.show(context, "保存二维码成功");
                        } else {
                            ToastUtils.show(context, "保存二维码失败");
                        }
                    }
                });
            } else {
                ToastUtils.show(context, "二维码已保存到本地");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tracking is wrapped so that any throwable it raises still lets the click be handled
        // below.
        try {
            DataCollector.getInstance().onViewClick(v);
        } catch (Throwable e) {
            // click tracking must not block the click itself
        }
        this.onClickImplOnPostGuideQRcodeActivity(v);
    }
}
