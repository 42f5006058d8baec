/*
 * Shows a one-off guide dialog built around a remotely loaded picture, optionally followed by a
 * looping local preview video. show() asks Glide on the UI thread for the picture as an ARGB_8888
 * bitmap. Only once the bitmap arrives is the dialog created, given the bitmap and a click
 * handler, shown, and a native preference flag set. The dialog's onCreate places the bitmap, hides
 * one view and looks up the preview video through GuideMp4Downloader. The resulting videoUrl
 * decides whether a click dismisses at once or first plays the preview.
 */
package com.zaltatro.android.splash.commission.guide;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.DecodeFormat;
import com.zaltatro.android.app.lyrics_video.player.VideoTextureView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;

public class GuideDialog extends BaseFragmentDialog {
    private View contentView;
    private TextView tipText;
    private VideoTextureView videoView;
    private TextView confirmText;
    /**
     * Receives content clicks after analytics collection; if it stays null, clicks are only
     * collected.
     */
    private View.OnClickListener clickListener = null;
    /**
     * Local path of the downloaded preview, or null when none resolves; set in onCreate and read
     * by the click handler built in show().
     */
    private String videoUrl;
    /**
     * Must be set before the dialog is shown, because onCreate copies it into the image view.
     */
    private Bitmap image = null;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public GuideDialog(Context context) {
        super(context);
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    @Override
    protected View[] createBodyViews() {
        // The views are looked up on the inflated root and cached in fields that stay null until
        // this runs, and onCreate and the click handler in show() depend on them. The root is the
        // single body view handed to the base dialog.
        View inflate = getLayoutInflater().inflate(R.layout.ig, null);
        contentView = inflate.findViewById(R.id.fah);
        videoView = (VideoTextureView) inflate.findViewById(R.id.fag);
        tipText = (TextView) inflate.findViewById(R.id.fad);
        confirmText = (TextView) inflate.findViewById(R.id.faj);
        return new View[]{
                inflate
        };
    }

    private void setTipText(String tipStr) {
        tipText.setText(tipStr);
    }

    private void setConfirmText(String confirmStr) {
        confirmText.setText(confirmStr);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        findViewById(R.id.cj4).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.faf)).setImageBitmap(this.image);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collection is wrapped so that any failure there cannot stop the click from
                // reaching the listener.
                try {
                    DataCollector.getInstance().collect(view);
                } catch (Throwable th) {
                }
                handleClick(view);
            }

            private void handleClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });

        // A null or empty path means no finished video is on disk. The video view is then left
        // unconfigured and the first click dismisses directly.
        String localVideo = GuideMp4Downloader.getDownloadedFilePath("https://webfile.musicapp.example/vip_splash_screen_2.mp4");
        videoUrl = localVideo;
        if (!TextUtils.isEmpty(localVideo)) {
            // Looping keeps the preview repeating until the second click dismisses the dialog.
            videoView.setLooping(true);
            videoView.setDataSource(localVideo);
            // All playback callbacks are empty, so preparation, completion, errors and release
            // produce no reaction here.
            videoView.setListener(new VideoTextureView.OnPlayListener() {

                @Override
                public void onPrepared() {

                }

                @Override
                public void onCompletion() {

                }

                @Override
                public void onError(int what, int extra) {

                }

                @Override
                public void onRelease() {

                }
            });
        }
    }

    @Override
    protected View createTitleView() {
        // Returning null means this dialog supplies no title view.
        return null;
    }



    public static void show(final Fragment fragment, final View.OnClickListener listener) {
        // The target receives the bitmap asynchronously; on a failed load no dialog is created and
        // only a log line is written.
        final SimpleTarget target = new SimpleTarget() {
            @Override
            public void onResourceReady(Object obj, GlideAnimation glideAnimation) {
                onBitmapReady((Bitmap) obj, glideAnimation);
            }

            public void onBitmapReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                // A fresh dialog and click state are built for each successful load, so each call
                // to show() yields its own dialog.
                final GuideDialog dialog = new GuideDialog(fragment.getContext());
                dialog.setImage(bitmap);
                dialog.setClickListener(new View.OnClickListener() {
                    // Per-dialog flag marking that the preview has already been started.
                    boolean clicked = false;

                    @Override
                    public void onClick(View view) {
                        try {
                            DataCollector.getInstance().collect(view);
                        } catch (Throwable th) {
                        }
                        handleClick(view);
                    }

                    // 有本地视频时，首次点击先播放预览，再次点击才关闭弹窗
                    private void handleClick(View view) {
                        // Example: with a local video, the first click swaps both texts, starts
                        // playback and sets clicked, and the second click then takes this branch.
                        // Without a video, videoUrl is empty and the first click already
                        // dismisses.
                        if (TextUtils.isEmpty(dialog.videoUrl) || clicked) {
                            // The dismiss listener is cleared before the programmatic dismiss, so
                            // only listener.onClick reacts to this exit.
                            dialog.setOnDismissListener(null);
                            listener.onClick(view);
                            dialog.dismiss();
                        } else {
                            dialog.setTipText("下次打开乐听时，即可呈现效果");
                            dialog.setConfirmText("我知道了");
                            dialog.videoView.setVisibility(View.VISIBLE);
                            dialog.videoView.start();
                            clicked = true;
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                dialog.show();
                // The flag is set only after the dialog is actually shown, so a failed image load
                // leaves it untouched.
                PreferenceManager2.getInstance().setNativeFlag(true);
            }

            @Override
            public void onLoadFailed(Exception exc, Drawable drawable) {
                super.onLoadFailed(exc, drawable);
                DebugLog.log("GuideDialog", "pic load fail!");

            }
        };
        // The Glide request is started on the UI thread by posting through the fragment's
        // activity, so the fragment must be attached for getActivity() to return non-null.
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.bumptech.glide.Glide.with(fragment).load("http://imge.musicapp.example/commendpic/20200611/20200611113351936760.jpg").asBitmap().format(DecodeFormat.PREFER_ARGB_8888).into(target);
            }
        });
    }
}
