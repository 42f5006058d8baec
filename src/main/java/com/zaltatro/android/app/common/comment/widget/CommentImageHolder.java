/*
 * Binds the images of one comment into a view subtree. No image clears and collapses the area, one
 * image goes to a single image view or a GIF view, and several go to a grid view. bindImages picks
 * the case and, for one image, calls showSingleImage. That method runs clearStaleImages and then
 * either showGifImage or a deferred Glide load into imageView. Each view's tag holds the URL it
 * last loaded, so rebinding the same URL keeps the current request, and both load paths size the
 * view from the image's width and height before the load runs.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.player.comment.emoji.EmojiFaceEntity;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.gifcomment.search.GifCommenRoundImageView;
import com.zaltatro.android.common.gifcomment.search.GifLoader;
import com.zaltatro.android.denpant.callback.CommentAdCallback;
import com.zaltatro.android.denpant.callback.PendantViewCallback;
import com.zaltatro.android.musiccloud.ui.MZDynamicImagesView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentImageHolder {
    private View root;
    private View layout;
    private ImageView imageView;
    private GifCommenRoundImageView gifView;
    private MZDynamicImagesView dynamicImages;

    /**
     * Stays null until setCallback is called, and notifyClick does nothing while it is null.
     */
    private CommentAdCallback callback = null;

    public void setCallback(CommentAdCallback callback) {
        this.callback = callback;
    }

    /**
     * Passes the given view to callback.onViewLoaded. showGifImage calls this at the end of every
     * posted GIF bind, so a registered callback hears about each bind, including ones where the
     * URL was already showing and no reload happened.
     */
    public void notifyClick(PendantViewCallback pendantViewCallback) {
        if (callback != null)
            callback.onViewLoaded(pendantViewCallback);
    }

    public CommentImageHolder(View view) {
        root = view;
        // Every other method reads the fields filled here, so the lookup has to run inside the
        // constructor.
        bindViews();
    }

    private void bindViews() {
        layout = root.findViewById(R.id.mgs);
        imageView = root.findViewById(R.id.gyg);
        gifView = root.findViewById(R.id.gyf);
        dynamicImages = root.findViewById(R.id.mgt);
        // This call has no null check, so the root view passed in must contain the grid view.
        dynamicImages.setBottomMargin(false);
    }

    /**
     * Three cases: a null or empty list collapses the single-image area and hides the grid; one
     * element shows it in the single-image views with a click listener; two or more hide the
     * single views and hand the whole list to the grid.
     */
    public void bindImages(List<CommentContentEntity.ImagesBean> images,
                           final ImageClickCallback imageCallback) {
        if (images == null || images.size() < 1) {
            showSingleImage(null, null);
            if (dynamicImages != null) {
                dynamicImages.setVisibility(View.GONE);
            }
            return;
        }

        if (images.size() == 1) {
            final CommentContentEntity.ImagesBean bean = images.get(0);
            if (bean != null) {
                showSingleImage(images.get(0), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tracking runs inside a try that swallows any Throwable, so a tracking
                        // failure never stops the image callback from firing.
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        if (bean != null) {
                            // The lone image is wrapped in a one-element list and reported at
                            // index 0.
                            List<CommentContentEntity.ImagesBean> models = new ArrayList<>();
                            models.add(bean);
                            if (imageCallback != null) {
                                imageCallback.onImageClick(models, 0);
                            }
                        }
                    }
                });
            }
            if (dynamicImages != null) {
                dynamicImages.setVisibility(View.GONE);
            }
            // The outer layout follows the two single-image views. When showSingleImage rejected
            // the bean and cleared both views, the area collapses to GONE.
            if (imageView.getVisibility() == View.VISIBLE || gifView.getVisibility() == View.VISIBLE) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
        } else {
            // Both single-image views are hidden so that only the grid shows the images.
            PlayerUtils.hideViews(imageView, gifView);
            if (dynamicImages != null) {
                dynamicImages.setVisibility(View.VISIBLE);
                dynamicImages.setImages(images, imageCallback);
            }
        }
    }

    /**
     * Hides both single-image views and cancels their Glide and GifLoader requests. With both
     * views hidden just above, the check below sets the outer layout to GONE.
     */
    private void clearSingleImage() {
        if (gifView != null) {
            PlayerUtils.hideViews(gifView);
            GifLoader.clear(gifView);
            Glide.clear(gifView);
        }
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
            Glide.clear(imageView);
        }
        if (imageView.getVisibility() == View.VISIBLE
                    || gifView.getVisibility() == View.VISIBLE) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels a view's load only when its tag is missing, is not a String, or differs from the new
     * URL. Rebinding the same URL, for example in a recycled row, keeps the request that is
     * already running. The GIF view is always unfocused and hidden here, and showGifImage shows it
     * again when needed.
     */
    private void clearStaleImages(String url, String animationUrl) {
        Object object = imageView.getTag();
        if ((object == null)
                    || !(object instanceof String)
                    || !TextUtils.equals((String) object, url)) {
            Glide.clear(imageView);
        }

        if (gifView != null) {
            object = gifView.getTag();
            if ((object == null)
                        || !(object instanceof String)
                        || !TextUtils.equals((String) object, animationUrl)) {
                Glide.clear(gifView);
                GifLoader.clear(gifView);
            }

            gifView.setFocusOn(false);
            PlayerUtils.hideViews(gifView);
        }
    }

    /**
     * Checks run in order: a missing bean, then both URLs empty, then a missing size for marks
     * other than 2 and 6. Each failure clears the single image. Otherwise the bean goes to the GIF
     * path for marks 2 and 6, or to a static Glide load for any other mark.
     */
    private void showSingleImage(final CommentContentEntity.ImagesBean imageBean, View.OnClickListener listener) {
        if (imageView == null) {
            return;
        }

        if (imageBean == null) {
            clearSingleImage();
            return;
        }

        final String url = imageBean.getUrl();
        final String urlDynamic = imageBean.getUrlDynamic();
        final int width = imageBean.getWidth();
        final int height = imageBean.getHeight();
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(urlDynamic)) {
            clearSingleImage();
            return;
        }
        // Marks 2 and 6 skip this check. For any other mark the image is rejected only when both
        // sizes are zero or below, so width 0 with height 300 still passes.
        if (!(imageBean.getMark() == 6
                || imageBean.getMark() == 2) && width <= 0 && height <= 0) {
            clearSingleImage();
            return;
        }

        clearStaleImages(url, urlDynamic);

        // Mark 2 shows urlDynamic in the GIF view.
        if (gifView != null && imageBean.getMark() == 2) {
            showGifImage(imageBean, listener, urlDynamic, width, height);
        } else if (gifView != null && imageBean.getMark() == 6) {
            //表情回复
            EmojiFaceEntity emoji = EmojiFaceEntity.createFromImgBean(imageBean);

            // Mark 6 shows the path from EmojiFaceEntity when one can be built from the bean, and
            // falls back to the plain url otherwise.
            showGifImage(imageBean, listener, emoji != null ? emoji.getPathToShow() : url, width, height);
        } else {
            // This branch is also reached for marks 2 and 6 when gifView is null.
            GifLoader.clear(gifView);
            if (TextUtils.isEmpty(url)) {
                clearSingleImage();
                return;
            }

            // Takes the URL's extension, for example ".jpg" from ".../a.jpg", so it can be
            // appended after the size part.
            String suffix = url.substring(url.lastIndexOf("."));
            // This call resizes imageView and returns "_" + width + "x" + height + extension, for
            // example "_430x716.jpg".
            String imageSizeSuffix = applyGridImageSize(imageView, width, height, suffix);
            //不拼接尺寸后缀，直接加载原图
            if (imageBean.getMark() == 2) {
                // Mark 2 only gets here when gifView is null. In that case the original URL is
                // loaded without a size suffix.
                imageSizeSuffix = "";
            }

            // The border colour is read from the current skin on each bind, so a skin change shows
            // up on the next bind.
            if (imageView instanceof RoundedImageView) {
                ((RoundedImageView) imageView).setBorderColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
            }

            final String capturedUrl = url;
            final String capturedSuffix = imageSizeSuffix;
            // The load runs in a posted Runnable, after the layout params set above are queued.
            // The tag is set in the same Runnable, so the next clearStaleImages compares against
            // the URL whose load has started.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setTag(capturedUrl);
                    // A non-empty URL that does not start with "http", such as a local path, is
                    // loaded as is. An http URL gets the size suffix appended, for example
                    // ".../a.jpg" plus "_430x716.jpg" gives ".../a.jpg_430x716.jpg".
                    if (!TextUtils.isEmpty(capturedUrl) && !capturedUrl.startsWith("http")) {
                        com.bumptech.glide.Glide.with(root.getContext())
                                .load(capturedUrl)
                                .placeholder(R.drawable.dwp)
                                .into(imageView);
                    } else {
                        com.bumptech.glide.Glide.with(root.getContext())
                                .load(capturedUrl.concat(capturedSuffix))
                                .placeholder(R.drawable.dwp)
                                .into(imageView);
                    }
                }
            });
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(listener);
        }
    }

    /**
     * Sizes the GIF view, rounds its corners to 6dp and shows it while hiding imageView. It then
     * posts the load, so the new layout params apply before the load starts.
     */
    private void showGifImage(final CommentContentEntity.ImagesBean imageBean, View.OnClickListener listener,
                              final String url, int width, int height) {
        applyThumbnailSize(imageBean.getMark(), gifView, width, height, "");
        gifView.setRoundPx(DisplayUtils.dpToPx(6.0f));
        gifView.post(new Runnable() {
            @Override
            public void run() {
                gifView.setScrollRemove(true);
                gifView.setFocusOn(true);
                // Reloading is skipped when the view already shows this URL, which keeps a running
                // GIF from restarting on rebind. Mark 6 goes through Glide and any other mark
                // through GifLoader.load.
                if (!gifView.isShowingUrl(url)) {
                    GifLoader.clear(gifView);
                    gifView.setTag(url);
                    if (imageBean.getMark() == 6) {
                        //表情回复的gif图使用 glide 进行加载
                        GifLoader.loadWithGlide(Glide.with(gifView.getContext()), url, gifView, false);
                    } else {
                        GifLoader.load(gifView.getContext(), gifView, url);
                    }
                    gifView.setTag(url);
                }
                notifyClick(gifView);
            }
        });
        imageView.setVisibility(View.GONE);
        PlayerUtils.showViews(gifView);
        gifView.setOnClickListener(listener);
    }


    /**
     * Mark 6 gets a fixed 140dp square with CENTER_INSIDE. Wider images take the screen width
     * minus 73dp, capped at 213dp when the aspect ratio exceeds 1.42857 and at 140dp otherwise,
     * and the height keeps the ratio. Taller images get 140x170dp and square ones 140dp. For
     * example, 400x200 at density 3 on a 1080px screen gives width min(861, 639) = 639 and height
     * 319.
     */
    private String applyThumbnailSize(int mark, ImageView imageView, int originW, int originH, String imageSizeSuffix) {
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        if (lp != null && lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin = 0;
        }

        if (mark == 6) {
            lp.width = DisplayUtil.dpToPx(KGApplication.getContext(), 140);
            lp.height = DisplayUtil.dpToPx(KGApplication.getContext(), 140);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            // 计算实际的宽高
            if (originW > originH) {
                lp.width = DisplayUtil.getScreenWidth(KGApplication.getContext()) - DisplayUtil.dpToPx(KGApplication.getContext(), 73);
                if ((float) originW / originH > 1.42857f) {
                    lp.width = Math.min(lp.width, DisplayUtils.dpToPx(213));
                } else {
                    lp.width = Math.min(lp.width, DisplayUtils.dpToPx(140));
                }
                lp.height = (int) ((float) lp.width * (float) originH / (float) originW);

            } else if (originW < originH) {
                lp.width = DisplayUtil.dpToPx(KGApplication.getContext(), 140);
                lp.height = DisplayUtil.dpToPx(KGApplication.getContext(), 170);
            } else {
                lp.width = DisplayUtil.dpToPx(KGApplication.getContext(), 140);
                lp.height = lp.width;
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        imageView.setLayoutParams(lp);

        // Returns half the laid-out size as "_WxH" followed by the given suffix, for example
        // "_319x159" for 639x319 with an empty suffix.
        String gifSizeSuffix = "_" + String.valueOf(lp.width / 2) + "x" + String.valueOf(lp.height / 2) + imageSizeSuffix;

        return gifSizeSuffix;
    }


    /**
     * Wider images span the screen width minus 104dp at half that height. Square ones are 140dp.
     * Taller ones take half of the screen width minus 73dp, with height capped at 5/3 of the
     * width. For example, a 1080px screen at density 3 gives width (1080 - 219) / 2 = 430. A
     * 300x600 image would need 860, so it is capped at 430 * 5 / 3 = 716.
     */
    private String applyGridImageSize(ImageView imageView, int originW, int originH, String imageSizeSuffix) {
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        if (lp != null && lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin = 0;
        }

        // 计算实际的宽高
        if (originW > originH) {
            lp.width = DisplayUtil.getScreenWidth(KGApplication.getContext()) - DisplayUtil.dpToPx(KGApplication.getContext(), 104);
            lp.height = lp.width / 2;

        } else if (originW < originH) {
            lp.width = (DisplayUtil.getScreenWidth(KGApplication.getContext()) - DisplayUtil.dpToPx(KGApplication.getContext(), 73)) / 2;
            // A non-positive originW would break the proportional height, so it falls back
            // straight to the 5/3 cap.
            lp.height = originW > 0 ? lp.width * originH / originW : lp.width * 5 / 3;
            int maxH = lp.width * 5 / 3;
            if (lp.height > maxH) {
                lp.height = maxH;
            }
        } else {
            lp.width = DisplayUtil.dpToPx(KGApplication.getContext(), 140);
            lp.height = lp.width;
        }
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Both sizes zero gives an empty suffix, so the caller loads the plain URL.
        String gifSizeSuffix = originW == 0 && originH == 0 ? "" : (("_"
                + String.valueOf(lp.width) +
                "x") + String.valueOf(lp.height)) + imageSizeSuffix;

        return gifSizeSuffix;
    }
}
