/*
 * Binds one short-video opus item to a feed row. bind stores the OpusInfo and TabModel, sizes the
 * cover container from the parent fragment view's width, starts a Glide cover load, fills the
 * title, author and play count, and sets the volume icon. Cover width and height live in fields
 * shared by refreshLayout, the fragment stack listener and loadCover, so a new size changes the
 * cover tag and forces a reload. Image callbacks compare the cover tag with the key of the load
 * that started them before touching views. A change of the row's right edge posts a full rebind.
 */
package com.zaltatro.android.app.tabting.holder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.uiframe.FragmentStackManager;
import com.zaltatro.common.base.uiframe.FragmentStackView;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.util.ImageUrlUtil;
import com.zaltatro.fanxing.widget.FxSkinDrawableTextView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.shortvideo.player.IPlayerParent;
import com.zaltatro.shortvideo.player.MaterialPlayerView;
import com.zaltatro.shortvideo.widget.SVResizeImageView;

/**
 * 短视频作品条目
 */
public class OpusVideoHolder extends KGRecyclerView.ViewHolder implements View.OnLayoutChangeListener, IPlayerParent {
    protected TextView titleView;
    protected FxSkinDrawableTextView authorView;
    protected TextView playCountView;
    protected View moreArea;
    private OpusInfo opusInfo;

    public SVResizeImageView coverImage;
    public View coverContainer;
    public View maskView;
    public View controlsView;
    public View bottomBar;
    public ImageView volumeIcon;
    /**
     * Static, so one flag is shared by every holder of this class; bind ORs it with the playback
     * service state and passes the result to updateVolumeIcon.
     */
    public static boolean playingState = true;
    private View parentView;
    /**
     * Cover size in pixels, zero until refreshLayout or the fragment stack listener computes it;
     * loadCover uses both values in its resize calls and coverWidth in the cover tag.
     */
    int coverWidth = 0;
    int coverHeight = 0;
    private DelegateFragment fragment;
    private MaterialPlayerView playerView;
    private TabModel section;
    /**
     * Each holder loads its own reference to the music note drawable; initViews tints it and shows
     * it to the left of the author text.
     */
    Drawable musicIcon = KGCommonApplication.getContext().getResources()
            .getDrawable(com.zaltatro.common.R.drawable.fx_hear_page_video_icon_music_20x20);
    int iconPadding = DisplayUtils.dip2px(KGCommonApplication.getContext(), 6.0f);
    int horizontalPadding = DisplayUtils.dip2px(KGCommonApplication.getContext(), 9.0f);

    public OpusVideoHolder(View itemView, DelegateFragment delegateFragment) {
        super(itemView);
        // The fragment's root view supplies the width that refreshLayout scales from, and
        // onLayoutChange posts its rebind to it.
        parentView = delegateFragment.getView();
        fragment = delegateFragment;
        initViews();
    }

    private void initViews() {
        coverContainer = ViewHolderUtils.findView(itemView, R.id.jz3);
        maskView = ViewHolderUtils.findView(itemView, R.id.k2w);
        coverImage = (SVResizeImageView) ViewHolderUtils.findView(itemView, R.id.jz4);
        playerView = (MaterialPlayerView) ViewHolderUtils.findView(itemView, R.id.k2x);

        volumeIcon = (ImageView) ViewHolderUtils.findView(itemView, R.id.k30);
        playCountView = (TextView) ViewHolderUtils.findView(itemView, R.id.k0l);
        titleView = (TextView) ViewHolderUtils.findView(itemView, R.id.jz9);
        authorView = (FxSkinDrawableTextView) ViewHolderUtils.findView(itemView, R.id.k0m);
        Drawable tint = tintDrawable(musicIcon, SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET),
                PorterDuff.Mode.SRC_IN);
        // setCompoundDrawables draws nothing without bounds, so the bounds are first set to the
        // drawable's own minimum size.
        tint.setBounds(0, 0, tint.getMinimumWidth(), tint.getMinimumHeight());
        authorView.setCompoundDrawables(tint, null, null, null);
        moreArea = ViewHolderUtils.findView(itemView, R.id.jze);
        bottomBar = ViewHolderUtils.findView(itemView, R.id.k2z);
        controlsView = ViewHolderUtils.findView(itemView, R.id.k2y);

        // One listener is added on the FragmentStackManager singleton per holder instance. On each
        // stack change it sets the cover width to two thirds of (screen width minus the ab9
        // dimension minus horizontalPadding) and the height to 286/217 of that width; for example,
        // width 600 gives 600*286/217 = 790 after integer division.
        FragmentStackManager.getInstance().addListener(new FragmentStackView.FragmentStackListener() {
            @Override
            public void onStackChanged(int prev, int cur) {
                coverWidth = (int) ((DisplayUtils.getScreenWidth(fragment.getContext()) - fragment.getContext().getResources()
                        .getDimensionPixelSize(R.dimen.ab9) - horizontalPadding) * 2 / 3f);
                coverHeight = coverWidth * 286 / 217;
                updateCoverSize();
            }
        });
    }

    /**
     * Wraps the drawable with DrawableCompat and applies one tint colour and blend mode; callers
     * must use the returned wrapper, which carries the tint.
     */
    public static Drawable tintDrawable(Drawable drawable, int colors, PorterDuff.Mode mode) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, colors);
        DrawableCompat.setTintMode(wrappedDrawable, mode);
        return wrappedDrawable;
    }

    /**
     * Only the width is fixed here; the height is set to WRAP_CONTENT so the container follows the
     * cover image, and coverHeight is not used.
     */
    private void updateCoverSize() {
        ViewGroup.LayoutParams layoutParams = coverContainer.getLayoutParams();
        layoutParams.width = this.coverWidth;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        coverContainer.requestLayout();
        DebugLog.log("resizeLayout  w=" + coverWidth);
    }

    /**
     * A null opusInfo is still stored, and then it stops the bind, leaving the row's views as they
     * were for the previous item.
     */
    public void bind(final OpusInfo opusInfo, TabModel section) {
        this.section = section;
        this.opusInfo = opusInfo;
        if (isDataMissing()) {
            return;
        }
        // The size has to be settled before loadCover, because both the cover tag and the resize
        // target use coverWidth.
        refreshLayout();
        loadCover();
        bindText();
        // Because this is an OR, the line can set the shared flag to true but never clear it.
        playingState = playingState || PlaybackServiceUtil.isPlaying();
        updateVolumeIcon(playingState);
    }

    /**
     * Skipped while parentView is null, and the previous coverWidth is kept while its width is
     * still 0. Example: width 1080, ab9 of 30 and horizontalPadding of 27 give (1080 - 30 - 27) *
     * 3 / 5 = 613.8, truncated to 613, with height 613 / 0.75 = 817.
     */
    public void refreshLayout() {
        if (parentView != null) {
            int w = parentView.getWidth();
            if (w > 0) {
                coverWidth = (int) ((w - fragment.getContext().getResources().getDimensionPixelSize(R.dimen.ab9) -
                        horizontalPadding) * 3 / 5f);
                coverHeight = (int) (coverWidth / 0.75f);
            }
            DebugLog.log("refreshLayout  w=" + coverWidth);
            // Layout is requested only when the computed width differs from the container's
            // current width, so repeated binds at one size cause no relayout.
            if (coverWidth != coverContainer.getWidth()) {
                updateCoverSize();
            }
        }
    }

    private void bindText() {
        if (opusInfo.title != null) {
            titleView.setText(opusInfo.title);
        }
        // With no song name, the author line falls back to the nickname followed by a fixed
        // suffix.
        if (TextUtils.isEmpty(opusInfo.getSong())) {
            authorView.setText(String.format("%s的原声", opusInfo.nick_name));
        } else {
            authorView.setText(opusInfo.getSong());
        }
        playCountView.setText(formatCount(opusInfo.views));
    }

    /**
     * The comparisons are strict: 10000 stays "10000", 25000 becomes "2.5万" and 12345678 becomes
     * "1.2千万", with one decimal rounded by String.format.
     */
    private String formatCount(int views) {
        if (views > 10000000) {
            return String.format("%.1f", views / 1e7) + "千万";
        } else if (views > 10000) {
            return String.format("%.1f", views / 1e4) + "万";
        } else {
            return views + "";
        }
    }

    private boolean isDataMissing() {
        return opusInfo == null;
    }

    public void loadCover() {
        String url = opusInfo.getPlayCover();
        // The tag joins the URL and the width, so the same cover is skipped at the same size but
        // loaded again after a width change.
        if (ViewUtils.isTagEqual(coverImage, url + coverWidth)) {
            return;
        }
        // Until the image arrives, the view is sized as if the image matched the cover box; the
        // ready callback resizes again with the bitmap's real dimensions.
        coverImage.resize(3, coverWidth, coverHeight, coverWidth, coverHeight);
        final int backgroundColor = SkinManager2.getInstance().getColor(SkinColorType.LINE);
        maskView.setBackgroundColor(backgroundColor);
        coverImage.setImageResource(com.zaltatro.common.R.drawable.fx_listen_short_video_default_img3);
        final String tagKey = url + coverWidth;
        // The tag is set before the request starts so each callback can tell whether its load is
        // still the current one.
        coverImage.setTag(tagKey);
        com.bumptech.glide.Glide.with(fragment).load(ImageUrlUtil.format(url)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // A load for an item bound earlier leaves the cover alone.
                if (!ViewUtils.isTagEqual(coverImage, tagKey)) {
                    return;
                }
                coverImage.resize(3, coverWidth, coverHeight, resource.getWidth(), resource.getHeight());
                coverImage.setImageBitmap(resource);
                maskView.setBackgroundColor(Color.BLACK);
            }

            @Override
            public void onLoadCleared(Drawable drawable) {
                super.onLoadCleared(drawable);
                if (ViewUtils.isTagEqual(coverImage, tagKey)) {
                    resetCover(backgroundColor);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                if (ViewUtils.isTagEqual(coverImage, tagKey)) {
                    resetCover(backgroundColor);
                }
            }
        });
    }

    /**
     * Clearing the tag makes the next loadCover call start a fresh load instead of returning
     * early.
     */
    public void resetCover(int backgroundColor) {
        if (coverImage != null) {
            coverImage.setTag(null);
            maskView.setBackgroundColor(backgroundColor);
            coverImage.setImageResource(com.zaltatro.common.R.drawable.fx_listen_short_video_default_img3);
        }
    }

    /**
     * When auto play is disabled the icon is INVISIBLE rather than GONE, so it still keeps its
     * space; playing true shows the volume-off image and false the volume-on image.
     */
    public void updateVolumeIcon(boolean playing) {
        if (volumeIcon == null) {
            return;
        }
        volumeIcon.setVisibility(ShortVideoTabViewHolder.shouldDisableAutoPlay() ? View.INVISIBLE : View.VISIBLE);
        volumeIcon.setImageResource(playing ? com.zaltatro.common.R.drawable.sv_icon_play_list_volume_off
                : com.zaltatro.common.R.drawable.sv_icon_play_list_volume_on);
    }

    @Override
    public MaterialPlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of the right edge, such as a width change, triggers the rebind; it is
        // posted so it runs after the current layout pass, when parentView reports its new width.
        if (right != oldRight) {
            parentView.post(new Runnable() {
                @Override
                public void run() {
                    if (parentView != null) {
                        bind(opusInfo, section);
                    }
                }
            });
        }
    }
}
