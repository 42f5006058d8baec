/*
 * One image cell holding a rounded static image view and a GIF view, found after inflation, of
 * which bindImage shows one and hides the other. Both masks are cleared at once, then a posted
 * task clears earlier loads on the GIF view and loads either the dynamic URL into the GIF view
 * (mark 2) or the static URL into the image view with Glide, telling the callback which case
 * happened.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.player.comment.views.MaskedRoundedImageView;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.gifcomment.search.GifCommenRoundImageView;
import com.zaltatro.android.common.gifcomment.search.GifLoader;
import com.zaltatro.android.denpant.callback.CommentAdCallback;
import com.zaltatro.android.remix.R;

public class LongCommentImagesFrameLayout extends FrameLayout {

    private MaskedRoundedImageView maskedImage;
    private GifCommenRoundImageView gifImage;

    public LongCommentImagesFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongCommentImagesFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        maskedImage = (MaskedRoundedImageView) findViewById(R.id.hm3);
        gifImage = (GifCommenRoundImageView) findViewById(R.id.hm4);
    }

    public void setShowMask(boolean show) {
        gifImage.setShowMask(show);
        maskedImage.setShowMask(show);
    }

    public void bindImage(final CommentContentEntity.ImagesBean image, final CommentAdCallback listener) {
        // Masks are cleared synchronously, outside the posted task, so a setShowMask(true) called
        // right after bindImage stays in effect.
        gifImage.setShowMask(false);
        maskedImage.setShowMask(false);
        post(new Runnable() {
            @Override
            public void run() {
                // Both the GIF loader and Glide are cleared on the GIF view before either branch,
                // so an earlier request for this cell is stopped before the new one.
                GifLoader.clear(gifImage);
                com.bumptech.glide.Glide.clear(gifImage);
                if (image.getMark() == 2) { // 显示动态图
                    PlayerUtils.showViews(new View[]{gifImage});
                    PlayerUtils.hideViews(new View[]{maskedImage});
                    gifImage.setScrollRemove(true);
                    gifImage.setFocusOn(true);
                    GifLoader.load(getContext(), gifImage, image.getUrlDynamic());
                    // The callback receives the GIF view in both branches; image and listener must
                    // be non-null when the task runs.
                    listener.onGifShown(gifImage);
                } else {
                    listener.onGifHidden(gifImage);
                    PlayerUtils.showViews(new View[]{maskedImage});
                    PlayerUtils.hideViews(new View[]{gifImage});
                    com.bumptech.glide.Glide.with(getContext()).load(image.getUrl()).into(maskedImage);
                }
            }
        });
    }
}
