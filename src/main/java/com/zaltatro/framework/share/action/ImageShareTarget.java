/*
 * Renders a picture from a TuHaoInfoEntity and shares it as a saved JPEG through Weibo, QQ, Qzone,
 * WeChat and the generic share. createLayout puts a preview pane above the share view, then
 * loadThumbnail renders a rounded bitmap on an IO thread. showThumbnail sizes that bitmap into the
 * preview on the main thread and moves the dialog's background and container into this view. Each
 * share method renders a fresh full-size bitmap into a new file. onDestroy releases the thumbnail
 * job.
 */
package com.zaltatro.framework.share.action;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoInfoEntity;
import com.zaltatro.android.userCenter.newest.tuhao.share.AlbumShareBuilder;
import com.zaltatro.android.userCenter.newest.tuhao.share.VipShareBuilder;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.share.common.ShareUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Subscription;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImageShareTarget extends ShareDelegate<TuHaoInfoEntity> {
    private int styleType;//styleType 0vip 1相册
    private String caption;
    private View rootView;
    private View contentView;
    private View resultView;
    private ImageView thumbnailView;
    private ScrollView scrollView;

    /**
     * Holds the thumbnail job so onDestroy can unsubscribe it; it stays null until createLayout
     * runs.
     */
    Subscription subscription;

    public ImageShareTarget(TuHaoInfoEntity data,String caption,int styleType) {
        super(data);
        this.styleType = styleType;
        this.caption = caption;
    }

    @Override
    public void onShareDone(Bundle data) {
        super.onShareDone(data);
    }

    @Override
    protected void onPrepareShare(int channel) {
        // When the availability check fails, the parent's preparation is skipped entirely.
        if (!MusicStoreUtils.checkAvailable(getActivity())) {
            return;
        }
        super.onPrepareShare(channel);
    }

    /**
     * Inflated once and cached, so createLayout and applyPreviewBackground work on the same view
     * instance.
     */
    public View getRootView() {
        if (rootView == null) {
            rootView = inflateCurrentSongView();
        }
        return rootView;
    }

    @Override
    protected View createFooterView() {
        return null;
    }

    @Override
    protected View createLayout() {
        LinearLayout layout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(lp);
        layout.addView(getRootView());
        // Index 0 puts the preview above the root view added on the line before.
        layout.addView(createPreviewView(), 0);
        // Runs last because showThumbnail reads the scrollView, thumbnailView and contentView
        // fields that createPreviewView just set.
        loadThumbnail();

        return layout;
    }

    private View createPreviewView() {
        // This local holds the whole inflated preview, while the field of the same name gets its
        // inner child, the part showThumbnail may lift out of the scroll view.
        View contentView = View.inflate(getActivity(), R.layout.be0, null);
        scrollView = (ScrollView) contentView.findViewById(R.id.f8y);
        thumbnailView = (ImageView) contentView.findViewById(R.id.f8z);
        this.contentView=contentView.findViewById(R.id.jk2);
        resultView = contentView.findViewById(R.id.jix);

        // A tap anywhere on the preview dismisses it; tracking is wrapped so that any failure
        // there cannot block the dismiss.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }
                onPreviewClicked(v);
            }

            public void onPreviewClicked(View v) {
                dismissPreview();
            }

        });
        // The empty listener makes the image clickable, so taps on it are consumed and do not
        // dismiss the preview.
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return contentView;
    }

    /**
     * 异步加载，在dialog上层,生成图片缩略图
     */
    private void loadThumbnail() {
        // The string only starts the chain and the mapping ignores it. Rendering runs on an IO
        // thread and the bitmap arrives on the main thread, where view changes are allowed.
        subscription = Observable.just("http://share.example")
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String sourceUrl) {
                        return renderBitmap(true);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        showThumbnail(bitmap);
                    }
                });
    }

    private void showThumbnail(Bitmap bitmap) {
        // Does nothing if the bitmap is null or the dialog has closed, since the sizing below
        // reads the dialog's window and root.
        if (bitmap != null && dialog != null && dialog.isShowing())
            try {
                thumbnailView.setImageBitmap(bitmap);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                // Width is 80% of the screen, e.g. 864 px on a 1080 px screen. Height is the decor
                // height minus the dialog root height, e.g. 1920 − 700 = 1220.
                layoutParams.width = (int) (DisplayUtils.getScreenWidth(getActivity()) * 0.8f);
                layoutParams.height = dialog.getWindow().getDecorView().getHeight() - dialog.getRoot().getHeight();
                // For a 900 px bitmap against 1220 px there is nothing to scroll, so the inner
                // content replaces everything in the scroll view's parent and that parent takes
                // the centred size. Otherwise the scroll view keeps the content and takes the
                // size.
                if (bitmap.getHeight() < layoutParams.height) {
                    //图片高度不足时移出滚动区域并居中显示
                    thumbnailView.setAdjustViewBounds(false);
                    scrollView.removeView(contentView);
                    LinearLayout parent = (LinearLayout) scrollView.getParent();
                    parent.removeAllViews();
                    parent.addView(contentView);

                    layoutParams.gravity = Gravity.CENTER;
                    parent.setLayoutParams(layoutParams);
                } else {
                    scrollView.setLayoutParams(layoutParams);
                }

                applyPreviewBackground();

                resultView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                thumbnailView.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                DebugLog.e(e);
                DebugLog.d("getThumbnail", "Exception " + e.toString());
            } catch (OutOfMemoryError e) {
                thumbnailView.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);

                DebugLog.d("getThumbnail", "OutOfMemoryError " + e.toString());
                DebugLog.e(e);

            }
    }

    /**
     * 将弹层背景应用到分享里
     */
    private void applyPreviewBackground() {
        Drawable drawable = null;
        // Acts only while the dialog is showing and its background view has a drawable.
        if (dialog != null &&
                dialog.isShowing() &&
                dialog.getBackgroundView() != null) {
            drawable = dialog.getBackgroundView().getBackground();
        }
        if (drawable != null) {
            LinearLayout layout = (LinearLayout) getRootView().findViewById(com.zaltatro.common.R.id.comm_share_layout_bg);
            View pathView = dialog.getRoot().findViewById(R.id.b63);

            ViewGroup pathParent = (ViewGroup) pathView.getParent();
            ViewGroup dialogContent = (ViewGroup) dialog.getContainerView().getParent();

            // Both views are detached first because addView rejects a child that still has a
            // parent.
            pathParent.removeView(pathView);
            dialogContent.removeView(dialog.getContainerView());

            layout.addView(pathView);
            layout.addView(dialog.getContainerView());
            // The wrapper layout takes over the drawable and the dialog background turns
            // transparent, so the background is shown in one place only.
            layout.setBackground(drawable);
            dialog.getBackgroundView().setBackgroundColor(Color.TRANSPARENT);
        }

    }


    /**
     * 渲染分享图片
     *
     * @param isThumb 是否是弹层缩略图
     */
    public Bitmap renderBitmap(boolean isThumb) {
        // A styleType of 0 uses the VIP builder with the caption as title, and any other value
        // uses the album builder with the caption as album name. isThumb only sets rounding.
        if (styleType ==0)
        return new VipShareBuilder(getActivity())
                .setGiftInfo(shareData)
                .setRounded(isThumb)
                .setTitle(caption)
                .toBitmap();
        else
            return new AlbumShareBuilder(getActivity())
                    .setGiftInfo(shareData)
                    .setRounded(isThumb)
                    .setAlbumName(caption)
                    .toBitmap();

    }


    /**
     * 返回文件保存的绝对路径
     */
    public String saveBitmapToFile(String shareText) {
        // Each call renders a new full-size, unrounded bitmap and writes it at JPEG quality 100 to
        // a new file from CommentUtils.createFile.
        Bitmap bitmap = renderBitmap(false);
        File file = CommentUtils.createFile(".jpg");

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {
            DebugLog.log("log.test", e.getMessage());
        } finally {
            // The stream is closed whether or not compression succeeded, and a close failure is
            // only logged.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    DebugLog.log("log.test", e.getMessage());
                }
            }
        }
        return file.getAbsolutePath();
    }

    @Override
    public boolean shareToWeibo(ShareItem item) {
        reportShareChannel("新浪微博");
        getWeiboCallback().shareImage(saveBitmapToFile(""), "");
        return super.shareToWeibo(item);
    }

    @Override
    public boolean shareToQq(ShareItem item) {
        reportShareChannel("QQ好友");
        getQqCallback().shareImage(saveBitmapToFile(""));
        return super.shareToQq(item);
    }

    @Override
    public boolean shareToQzone(ShareItem item) {
        reportShareChannel("QQ空间");
        getExtraCallback().shareImage(null, saveBitmapToFile(""));
        return super.shareToQzone(item);
    }

    @Override
    protected boolean canShare(ShareItem item, boolean snsCircle) {
        // When snsCircle is true the friends label is reported and false goes to WeChat as the
        // last argument; when it is false the moments label is used.
        reportShareChannel(snsCircle ? "微信好友" : "微信朋友圈");
        getWxApi().shareImageWithTitle(saveBitmapToFile(""), getActivity(), null, null, !snsCircle);
        return super.canShare(item, snsCircle);
    }

    /**
     * 其他分享
     */
    @Override
    public boolean shareToOther(ShareItem item) {
        // Title, content and link are empty, so only the saved image path is shared.
        ShareUtils.shareCustom(context, "", "", saveBitmapToFile(""), "", false);

        reportShareChannel("其他");
        return super.shareToOther(item);
    }

    private void reportShareChannel(String channel) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops a render that finishes after destroy from reaching showThumbnail and
        // touching released views.
        RxUtils.unsubscribeAll(subscription);
    }
}
