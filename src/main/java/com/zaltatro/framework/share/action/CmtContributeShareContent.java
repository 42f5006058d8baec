/*
 * Builds a share panel for a comment contribution in which each overridden share method sends a
 * rendered image instead of a link. Each of those methods renders the entity into a bitmap with
 * CommentShareImageBuilder, writes it as a JPEG and passes the file path to the target's callback
 * before deferring to the superclass. createContentView stacks a thumbnail preview above the
 * superclass content. The preview is rendered on an io thread and placed on the main thread while
 * the dialog is showing, and applyThumbnailBackground then moves the share panel under the
 * dialog's background. The subscription field holds that render so onDestroy can cancel it.
 */
package com.zaltatro.framework.share.action;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareCmtContributeEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.zaltatro.android.app.common.comment.helper.CommentShareImageBuilder;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;

public class CmtContributeShareContent extends ShareDelegate<ShareCmtContributeEntity> {

    /**
     * Holds the thumbnail render started by loadThumbnail; onDestroy unsubscribes it so a result
     * arriving after teardown is not delivered.
     */
    Subscription subscription;
    private ScrollView scrollView;
    private ImageView thumbnailView;
    /**
     * Cached superclass content view, so createContentView and applyThumbnailBackground work on
     * the same instance.
     */
    private View contentView;

    public CmtContributeShareContent(ShareCmtContributeEntity param) {
        super(param);
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
    }

    @Override
    protected void onShareItemSelected(int Id) {
        // When MusicStoreUtils reports unavailable, the selection is dropped here and the
        // superclass never receives it.
        if (!MusicStoreUtils.isAvailable(getContext())) {
            return;
        }
        super.onShareItemSelected(Id);
    }

    @Override
    public boolean onShareItemClick(ShareItem shareItem) {
        clearShareHook();
        return super.onShareItemClick(shareItem);
    }

    @Override
    public boolean shareToWeibo(ShareItem shareItem) {
        trackShareChannel("新浪微博");
        // Each share renders the image again and writes a file; the callback receives the returned
        // absolute path.
        String cs = saveBitmapToFile("");
        getWeiboCallback().share(cs, "");
        return super.shareToWeibo(shareItem);
    }

    @Override
    public boolean shareToQq(ShareItem shareItem) {
        trackShareChannel("QQ好友");
        String cs = saveBitmapToFile("");
        getQqCallback().shareImage(cs);
        return super.shareToQq(shareItem);
    }

    @Override
    public boolean shareToQzone(ShareItem shareItem) {
        trackShareChannel("QQ空间");
        String cs = saveBitmapToFile("");
        getExtraCallback().share(null, cs);
        return super.shareToQzone(shareItem);
    }


    @Override
    protected boolean canShare(ShareItem shareItem, boolean isSession) {
        // isSession selects both the tracked label and the inverted last flag of
        // shareImageWithTitle, so the two always agree.
        trackShareChannel(isSession ? "微信好友" : "微信朋友圈");
        String cs = saveBitmapToFile("");
        getWxApi().shareImageWithTitle(cs, activity, getTitle(), null, !isSession);
        return super.canShare(shareItem, isSession);
    }

    @Override
    protected View createHeaderView() {
        return null;
    }

    @Override
    public boolean shareToOther(ShareItem shareItem) {
        String cs = saveBitmapToFile("");
        ShareUtils.shareCustom(activity, "", "", cs, "", false);
        trackShareChannel("其他");
        return super.shareToOther(shareItem);
    }

    /**
     * check becomes the transparent-background flag: saved share files pass false, the preview
     * passes true.
     */
    public Bitmap renderBitmap(boolean check) {
        return new CommentShareImageBuilder(getContext())
                .setContributeEntity(shareData)
                .setTransparentBackground(check)
                .build();
    }

    /**
     * Renders the share image, writes it as a JPEG file and returns the file's path.
     */
    public String saveBitmapToFile(String path) {
        FileOutputStream out;
        Bitmap bitmap = renderBitmap(false);

        // prepareShareFile chooses where the file goes; only the ".jpeg" suffix is fixed here.
        File file = CommentUtils.prepareShareFile(".jpeg");
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            // On IOException the error is only logged, and the path is still returned.
            DebugLog.log("log.test", e.getMessage());
        }
        return file.getAbsolutePath();
    }

    private void trackShareChannel(String channel) {
        if (shareData == null) {
        }
    }

    private void clearShareHook() {
    }


    @Override
    protected View createContentView() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(lp);
        // The content goes in first; inserting the thumbnail at index 0 then places the preview
        // above it.
        content.addView(getContentView());
        content.addView(inflateThumbnailLayout(), 0);
        // Starts after inflateThumbnailLayout because the render callback writes into scrollView
        // and thumbnailView.
        loadThumbnail();
        return content;
    }


    //---------------------thumbnail---------------------------
    private View inflateThumbnailLayout() {
        View v = View.inflate(getContext(), R.layout.hr, null);
        scrollView =  v.findViewById(R.id.f8y);
        thumbnailView = v.findViewById(R.id.f8z);
        return v;
    }

    private void loadThumbnail() {
        // The emitted string only triggers the chain; renderThumbnail ignores it and renders with
        // a transparent background on Schedulers.io(), and the bitmap is delivered on the main
        // thread.
        subscription = rx.Observable.just("http://share.example")
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return renderThumbnail((String) o);
                    }

                    public Bitmap renderThumbnail(String s) {
                        return CmtContributeShareContent.this.renderBitmap(true);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        showThumbnail((Bitmap) o);
                    }

                    public void showThumbnail(Bitmap bitmap) {
                        // The sizing below reads the dialog's window and root heights, so a null
                        // bitmap or a hidden or absent dialog ends here.
                        if (bitmap == null || dialog == null || !dialog.isShowing()) {
                            return;
                        }
                        try {
                            LinearLayout.LayoutParams lp =
                                    (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                            thumbnailView.setImageBitmap(bitmap);
                            // Width is 80% of the screen width, e.g. a 1080 px screen gives 864.
                            // Height is the decor view height minus the dialog root height minus
                            // R.dimen.oh, e.g. 2000 − 900 − 40 = 1060.
                            int adjust = (int) (DisplayUtils.getScreenWidth(getContext()) * 0.8f);
                            //设定thumbnail宽度
                            lp.width = adjust;
                            //设定thumbnail高度
                            lp.height = dialog.getWindow().getDecorView().getHeight() -
                                    dialog.getRoot().getHeight() - getContext().getResources().getDimensionPixelSize(R.dimen.oh);

                            // A bitmap shorter than that height needs no scrolling: the image is
                            // taken out of the scroll view into its parent LinearLayout, centered,
                            // and the parent takes the sized params. Otherwise the scroll view
                            // itself is sized and the image scrolls inside it.
                            if (bitmap.getHeight() < lp.height) {
                                thumbnailView.setAdjustViewBounds(false);
                                LinearLayout ll = (LinearLayout) scrollView.getParent();
                                scrollView.removeView(thumbnailView);
                                ll.removeAllViews();
                                ll.addView(thumbnailView);
                                lp.gravity = Gravity.CENTER;
                                ll.setLayoutParams(lp);
                            } else {
                                scrollView.setLayoutParams(lp);
                            }
                            // Runs only after the preview has been placed.
                            applyThumbnailBackground();
                        } catch (Exception e) {
                            // Any exception during sizing or placement hides both preview views,
                            // leaving the panel without a preview; the OutOfMemoryError branch
                            // below does the same.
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
                });
    }


    /**
     * Moves the share panel into a layout that takes over the preview's background,
     * then dims the preview's own background.
     */
    private void applyThumbnailBackground() {
        Drawable thumbnailBg = null;
        // The background is taken only from a showing dialog that has a background view; otherwise
        // nothing is moved.
        if (dialog != null && dialog.isShowing() && dialog.getBackgroundView() != null) {
            thumbnailBg = dialog.getBackgroundView().getBackground();
        }
        if (thumbnailBg != null) {
            LinearLayout layout = getContentView().findViewById(
                    com.zaltatro.common.R.id.comm_share_layout_bg);
            View v = dialog.getRoot().findViewById(R.id.b63);

            // The old parent is captured now because getParent returns null once the view is
            // removed.
            ViewGroup oldParent = (ViewGroup) dialog.getShareContentView().getParent();
            ((ViewGroup) v.getParent()).removeView(v);
            // Both views are detached first because Android throws IllegalStateException when a
            // view that still has a parent is added elsewhere.
            oldParent.removeView(dialog.getShareContentView());

            // v is added before the share content view, so it comes first in the layout's order.
            layout.addView(v);
            layout.addView(dialog.getShareContentView());
            layout.setBackground(thumbnailBg);

            // The original background view is then set to black_60, since the panel layout now
            // carries the old background.
            dialog.getBackgroundView().setBackgroundColor(getResources().getColor(com.zaltatro.common.R.color.black_60));
        }
    }



    /**
     * Created once; later calls, including the one in createContentView, return the same instance.
     */
    public View getContentView() {
        if (contentView == null) {
            contentView = super.createContentView();
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a render still pending after the superclass teardown.
        RxUtils.unsubscribeAll(subscription);
    }
}
