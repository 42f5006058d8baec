/*
 * Binds a recommendation entity to a square card that shows a cover image, a title, an optional
 * count with a badge background and a subscript tag. The constructor looks up the child views,
 * sets the fade durations and builds the shadowed count background. bind then picks the count text
 * and its visibility from the item type, loads the cover through Glide and clears the item's
 * enabled flag, so the fades run only on the first bind of an entity. A tap on the cover hands off
 * to the item's own jump. A long press on a type 4 item opens a recommendation-reason dialog, and
 * confirming it opens the playlist detail screen.
 */
package com.zaltatro.android.app.tabting.card.viewholder.special;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.zaltatro.android.app.tabting.xrec.data.item.DiscoveryRecEntity;
import com.zaltatro.android.app.tabting.feed.viewholder.SquareItemViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.widget.RecommendReasonDialog;
import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.framework.musicfees.musicv3.SpecialItemTagView;

public class PlaylistCardViewHolder extends SquareItemViewHolder implements View.OnClickListener {
    private View coverView;
    private TextView labelView;
    private KGCornerImageView coverImage;
    private TextView countView;
    private ImageView countBackgroundView;
    private PlaylistTagView tagView;

    /**
     * The cover fades in over this many milliseconds; the title fade uses twice as long, 1000 ms.
     */
    private final int fadeDuration = 500;
    /**
     * Both fades run from transparent to opaque, and setFillAfter keeps their end state so the
     * views stay visible after the animation ends.
     */
    private AlphaAnimation coverFadeAnimation = new AlphaAnimation(0f, 1f);
    private AlphaAnimation textFadeAnimation = new AlphaAnimation(0f, 1f);
    private DiscoveryRecEntity item;
    private DelegateFragment fragment;
    private int position;
    /**
     * Path of the most recent cover request; the Glide callback compares against it to drop
     * results meant for an earlier bind of this reused holder.
     */
    private String coverPath;

    private ImageView badgeView;
    private int type;
    private SpecialItemTagView specialTagView;

    public PlaylistCardViewHolder(View view, DelegateFragment delegateFragment, int type) {
        super(view, delegateFragment);
        this.fragment = delegateFragment;
        this.type = type;
        coverView = view.findViewById(R.id.jz3);
        labelView = (TextView) view.findViewById(R.id.jz9);
        coverImage = (KGCornerImageView) view.findViewById(R.id.jz4);
        coverView.setOnClickListener(this);

        countView = (TextView) view.findViewById(R.id.k0l);
        countBackgroundView = (ImageView) view.findViewById(R.id.jyy);
        // Count and background start hidden; bind shows them only for item types 4, 5 and 6 when
        // the text is neither empty nor "0".
        countView.setVisibility(View.GONE);
        countBackgroundView.setVisibility(View.GONE);

        tagView = view.findViewById(R.id.hs2);
        tagView.applyLargeBlueStyle();

        badgeView = view.findViewById(R.id.jdy);

        specialTagView = ViewHolderUtils.findView(view, com.zaltatro.common.R.id.commom_special_item_tag_view);
        specialTagView.setBackgroundDirection(2);

        coverFadeAnimation.setDuration(fadeDuration);
        textFadeAnimation.setDuration(fadeDuration * 2);

        coverFadeAnimation.setFillAfter(true);
        textFadeAnimation.setFillAfter(true);

        resizeViews();
        // Reads the fragment's context, so it must run after the fragment field is assigned above.
        applyShadowStyles();

        coverView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Any tracking failure is swallowed, so it cannot stop the long press from being
                // handled.
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackLongClick(v);
                } catch (Throwable e) {
                }
                return handleLongPress(v);
            }

            // Always reports the event as consumed, even when showActionDialog returns early for
            // items that are not type 4, so no click follows the long press.
            public boolean handleLongPress(View v) {
                showActionDialog();
                return true;
            }

        });
    }

    /**
     * Cancels a long press still pending on the cover, so its dialog does not open.
     */
    public void cancelPendingLongPress() {
        if (coverView != null)
            coverView.cancelLongPress();
    }

    private void applyShadowStyles() {
        // 0.5 dp in pixels serves as both the x and y shadow offset of the count text and as the
        // extra size of its background bitmap.
        int expand = DisplayUtil.dip2px(fragment.getContext(), 0.5f);

        countView.setShadowLayer(1, expand, expand, fragment.getContext().getResources().getColor(com.zaltatro.common.R.color.black_20));
        countBackgroundView.setBackground(createCountBackground(expand));
    }

    /**
     * Copies the listen-count drawable into a bitmap that is expand pixels larger on each axis,
     * stretching the source to fill it with a shadowed paint. For example, a 40x20 intrinsic size
     * with expand 2 gives a 42x22 bitmap. The cast requires the resource to load as a
     * BitmapDrawable.
     */
    private Drawable createCountBackground(int expand) {
        Paint borderPaint = new Paint();
        borderPaint.setShadowLayer(1, expand, expand, fragment.getContext().getResources().getColor(com.zaltatro.common.R.color.black_20));

        Drawable drawable = fragment.getContext().getResources()
                .getDrawable(com.zaltatro.common.R.drawable.kg_x_playlist_listen_count);
        Bitmap src = ((BitmapDrawable) drawable).getBitmap();
        int dstHeight = drawable.getIntrinsicHeight() + expand;
        int dstWidth = drawable.getIntrinsicWidth() + expand;
        Rect dst = new Rect(0, 0, dstWidth, dstHeight);
        // The source rectangle uses the bitmap's pixel size, which can differ from the intrinsic
        // size after density scaling.
        Rect source = new Rect(0, 0, src.getWidth(), src.getHeight());

        Bitmap drawBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawBitmap);
        canvas.drawBitmap(src, source, dst, borderPaint);
        canvas.save();

        return new BitmapDrawable(fragment.getContext().getResources(), drawBitmap);
    }

    /**
     * Position is stored before the null check, and the base refresh runs even for a null item.
     */
    public void bind(DiscoveryRecEntity item, int position) {
        super.refresh(item, 0);
        this.position = position;

        if (item == null)
            return ;

        this.item = item;
        String countText;
        int countVisibility = View.GONE;
        int countBackgroundVisibility = View.GONE;
        String imagePath = item.getImgUrl();
        int itemType = item.getType();
        // Types 4 and 5 show the text with its background, 6 shows the text alone, 7 keeps the
        // subtitle but leaves both hidden, and any other type gets empty text.
        switch (itemType) {
            case 7:
                countText = item.getSubTitle();
                break;
            case 6:
                countText = item.getSubTitle();
                countVisibility = View.VISIBLE;
                break;
            case 5:
                countText = item.getSubTitle();
                countVisibility = View.VISIBLE;
                countBackgroundVisibility = View.VISIBLE;
                break;
            case 4:
                countText = item.getSubTitle();
                countVisibility = View.VISIBLE;
                countBackgroundVisibility = View.VISIBLE;
                break;
            default:
                countText = "";
                break;
        }

        // An empty subtitle or one of exactly "0" hides the count for every type; for example,
        // type 4 with subtitle "0" shows neither the text nor its background.
        if ("0".equals(countText) || TextUtils.isEmpty(countText)) {
            countText = "";
            countVisibility = View.GONE;
            countBackgroundVisibility = View.GONE;
        }

        labelView.setText(item.getTitle());
        // The enabled flag marks a first showing: it gates the title fade here and the cover fade
        // in loadCover, and it is cleared at the end of bind.
        if (item.isEnabled()) {
            labelView.startAnimation(textFadeAnimation);
        }

        // handle count
        countView.setText(countText);
        countView.setVisibility(countVisibility);
        int expand = DisplayUtil.dip2px(fragment.getContext(), 0.5f);
        // A fresh bitmap is built on every bind and set as the image, on top of the background set
        // once in the constructor.
        Drawable drawable = createCountBackground(expand);

        countBackgroundView.setImageDrawable(drawable);
        countBackgroundView.setVisibility(countBackgroundVisibility);

        String subScript = item.getSubscript();
        // A non-empty subscript becomes the tag with a custom style; otherwise the tag is hidden,
        // so a reused card does not keep the previous item's tag.
        if (!TextUtils.isEmpty(subScript)) {
            tagView.applyCustomStyle(subScript);
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }

        loadCover(imagePath, item.isEnabled());
        // Cleared only after loadCover has read it, so binding the same entity again skips both
        // fades.
        item.setEnabled(false);
    }

    private void loadCover(final String imagePath, final boolean animate) {
        // Recorded before the request, so the callback can tell whether a later bind has replaced
        // the path.
        coverPath = imagePath;
        // When animating, the placeholder is set at once, so the previous cover is not shown while
        // the new one loads.
        if (animate)
            coverImage.setImageDrawable(fragment.getResources().getDrawable(R.drawable.f3c));

        com.bumptech.glide.Glide.with(fragment.getActivity()).load(imagePath).placeholder(R.drawable.f3c)
                .error(R.drawable.f3c)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // Drops a result whose path no longer matches the latest bind; the newer
                        // request then supplies the cover.
                        if (!TextUtils.equals(imagePath, coverPath))
                            return;
                        coverImage.setImageDrawable(resource);
                        if (animate)
                            coverImage.startAnimation(coverFadeAnimation);
                    }
                });
    }

    /**
     * Only clicks on the cover container with a bound item navigate, and the item itself picks the
     * destination.
     */
    public void handleClick(View view) {
        if (view.getId() == R.id.jz3) {
            if (item != null) {
                item.jumpTo(fragment);
            }
        }
    }

    /**
     * Shows the dialog only for type 4 items; any other type, or no item, returns without showing
     * anything.
     */
    private void showActionDialog() {
        if (item == null) {
            return ;
        }

        int itemType = item.getType();
        if (itemType != 4) {
            return ;
        }

        DiscoveryRecRequest.RecPlaylistItem recPlaylist = new DiscoveryRecRequest.RecPlaylistItem();

        recPlaylist.show = "";
        recPlaylist.content = "";
        // Only the target id is filled in; both display text fields are left empty.
        recPlaylist.globalCollectionId = item.getTargetId();

        new RecommendReasonDialog(fragment.getContext())
                .bindRecommendInfo(recPlaylist, 8)
                .setListener(new RecommendReasonDialog.OnReasonActionListener() {
                    @Override
                    public void onConfirm() {
                        // The detail screen receives the item's target id under the key
                        // global_collection_id.
                        Bundle bundle = new Bundle();
                        bundle.putString("global_collection_id", item.getTargetId());

                        if (fragment != null) {
                            if (fragment.getArguments() != null) {
                                // Writes a source identifier into the host fragment's own
                                // arguments before navigating; this is skipped when the fragment
                                // has no arguments.
                                fragment.getArguments().putString("key_custom_identifier","为你推荐歌单/运营位");
                            }
                            fragment.startFragment(SpecialDetailFragment.class, bundle);
                        }
                    }

                    @Override
                    public void onSceneChanged(int scene) {

                    }
                }).show();
    }

    @Override
    protected View getCoverView() {
        return coverView;
    }

    @Override
    protected View getLabelView() {
        return labelView;
    }

    @Override
    public void onClick(View v) {
        // Tracking runs first and any failure is swallowed, so handleClick always runs.
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }
}
