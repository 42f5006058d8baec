/*
 * Supplies a ViewPager with one prebuilt page per album image entry: a rounded frame holding the
 * image, plus a tappable label at its lower right that reports the page position to an
 * OnPhotoClickListener. The constructor builds every page once, and instantiateItem hands back
 * those same cached layouts. Each time a page is shown, getPageView resizes its image to the
 * current ratio and starts the image load. Because getItemPosition returns POSITION_NONE, calling
 * setRatio and then notifyDataSetChanged makes the pager drop and re-add all pages, which runs
 * that sizing again.
 */
package com.zaltatro.android.albumsquare.square.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.albumsquare.AlbumDraftManager;
import com.zaltatro.android.albumsquare.square.entity.AlbumImageEntry;
import com.zaltatro.android.albumsquare.square.util.AspectRatioUtil;
import com.zaltatro.android.app.fanxing.RoundRelativeLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.R;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumEditPhotoPagerAdapter extends PagerAdapter {

    /**
     * Replaced by the constructor argument. The adapter keeps the caller's list reference, so
     * later changes to that list show up in getCount and getPageView.
     */
    List<AlbumImageEntry> entries = new ArrayList<>(9);
    /**
     * One root layout per entry present at construction, indexed by page position. Built only in
     * initPages and reused on every instantiateItem; it stays null when the list was null or
     * empty.
     */
    ArrayList<RelativeLayout> pageLayouts;
    OnPhotoClickListener listener;
    private Drawable placeholder;
    /**
     * Raw pixel size of the first entry, read once in initPages. Both stay 0 when the list was
     * empty.
     */
    float rawWidth;
    float rawHeight;
    /**
     * Page ratio set through setRatio. 0 means every page follows the first entry's raw
     * width-to-height ratio instead.
     */
    float ratio;
    DelegateFragment fragment;
    /**
     * Corner radius of each rounded frame: 8 dp converted to pixels.
     */
    private float cornerRadius;

    public AlbumEditPhotoPagerAdapter(DelegateFragment fragment, List<AlbumImageEntry> entries, OnPhotoClickListener listener) {
        this.fragment = fragment;
        this.entries = entries;
        this.listener = listener;
        // Solid color shown while an image loads. Only the URL branch of getPageView uses it.
        placeholder = new ColorDrawable(0xff888888);
        cornerRadius = DisplayUtil.dp2px(fragment.getContext(), 8.0f);
        // Must run after fragment and entries are assigned, since it reads both to build the
        // pages.
        initPages();
    }

    /**
     * Builds all page views up front. For a null or empty list it does nothing, which leaves
     * pageLayouts null, so getPageView then returns null.
     */
    private void initPages() {
        if(entries != null && entries.size() > 0) {
            AlbumImageEntry firstImageEntry = entries.get(0);
            rawWidth = firstImageEntry.getRawWidth();
            rawHeight = firstImageEntry.getRawHeight();

            // A nonzero cover ratio already held by AlbumDraftManager is left untouched. Only a 0
            // value is replaced by the first entry's ratio, clamped to 0.75 through 2 and stored
            // back: a quotient of 4 is stored as 2.0, 0.5 as 0.75, and 1.5 as is. The stored value
            // is not copied into the ratio field.
            float squareRatio = AlbumDraftManager.getInstance().getCoverRatio();
            if(squareRatio == 0){
                squareRatio = AspectRatioUtil.divide(rawWidth, rawHeight);
                if(squareRatio >= 2){
                    squareRatio = 2.0f;
                }else if(squareRatio < 0.75f){
                    squareRatio = 0.75f;
                }
                AlbumDraftManager.getInstance().setCoverRatio(squareRatio);
            }

            pageLayouts = new ArrayList<>(entries.size());
            for (int i = 0; i < entries.size(); i++) {
                RelativeLayout layout = new RelativeLayout(fragment.getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layout.setLayoutParams(params);

                // Image width is the screen width minus 40 dp, matching the 20 dp left and right
                // margins of the rounded frame below. On a 1080 px screen at 3x density this gives
                // 1080 - 120 = 960 px.
                int width = DisplayUtils.getScreenWidth(fragment.getContext()) - DisplayUtil.dp2px(fragment.getContext(), 40.0f);
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

                KGImageView kgImageView = new KGImageView(fragment.getContext());
                kgImageView.setLayoutParams(imageParams);
                kgImageView.setId(R.id.album_content_pager_iv);

                RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                wrapperParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                RoundRelativeLayout roundLayout = new RoundRelativeLayout(fragment.getContext() , cornerRadius);
                // The label's ALIGN_BOTTOM and ALIGN_RIGHT rules refer to this id, so the frame
                // needs it to anchor the label.
                roundLayout.setId(R.id.album_content_pager_layout);
                wrapperParams.rightMargin = DisplayUtil.dp2px(fragment.getContext(), 20.0f);
                wrapperParams.leftMargin = wrapperParams.rightMargin;
                roundLayout.setLayoutParams(wrapperParams);
                roundLayout.addView(kgImageView);

                // Fixed 30 dp high label, pinned 10 dp inside the frame's lower right corner.
                RelativeLayout.LayoutParams adjustTvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(30.0f));
                adjustTvParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.album_content_pager_layout);
                adjustTvParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.album_content_pager_layout);
                adjustTvParams.bottomMargin = DisplayUtils.dp2px(10.0f);
                adjustTvParams.rightMargin = DisplayUtils.dp2px(10.0f);

                TextView adjustTv = new TextView(fragment.getContext());
                adjustTv.setPadding(DisplayUtils.dp2px(11.0f), 0, DisplayUtils.dp2px(11.0f), 0);
                adjustTv.setLayoutParams(adjustTvParams);
                adjustTv.setGravity(Gravity.CENTER_VERTICAL);
                adjustTv.setText("调整");
                adjustTv.setTextSize(14);
                adjustTv.setTextColor(Color.WHITE);
                adjustTv.setBackground(fragment.getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.ak));
                Drawable drawable =  fragment.getContext().getResources().getDrawable(R.drawable.album_square_photo_icon);
                // setCompoundDrawables draws a drawable within its bounds, so the bounds are set
                // to the icon's intrinsic size first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                adjustTv.setCompoundDrawables(drawable, null, null, null);
                adjustTv.setCompoundDrawablePadding(DisplayUtils.dp2px(3.0f));

                // Child order is a contract: getPageView reads the frame as child 0 and the label
                // as child 1. Adding the views in another order breaks its casts.
                layout.addView(roundLayout);
                layout.addView(adjustTv);

                pageLayouts.add(layout);
            }
        }
    }

    @Override
    public int getCount() {
        return entries != null ? entries.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE for every page makes notifyDataSetChanged drop and recreate all
        // pages, so a new ratio from setRatio reaches pages already shown.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the cached layout. It stays in pageLayouts and is re-added by the next
        // instantiateItem for that position.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getPageView(position);
        // Adding a view that already has a parent throws, so the cached layout is added only while
        // it is detached.
        if(view != null && view.getParent() == null) {
            container.addView(view);
        }

        return view;
    }

    /**
     * Returns the cached page for the position after resizing its image and starting its load, or
     * null when there are no entries or pages. The position must lie within pageLayouts, which
     * holds only the entries present at construction.
     */
    public View getPageView(final int position) {
        if(entries != null && pageLayouts != null  && entries.size() > 0 && pageLayouts.size() > 0) {
            RelativeLayout layout = pageLayouts.get(position);
            RoundRelativeLayout roundLayout = (RoundRelativeLayout) layout.getChildAt(0);
            KGImageView kgImageView = (KGImageView) roundLayout.getChildAt(0);
            View hintTv = layout.getChildAt(1);
            RelativeLayout.LayoutParams followParams = (RelativeLayout.LayoutParams) kgImageView.getLayoutParams();
            // Uses the explicit ratio when it is nonzero, else the first entry's raw ratio. Every
            // page gets this same ratio, not its own image's.
            float followRatio = AspectRatioUtil.divide(rawWidth, rawHeight);
            float finalRatio = ratio != 0 ? ratio : followRatio;
            // A ratio accepted by any of the four AspectRatioUtil checks is used as is; any other
            // is clamped to 0.75 through 2. With a 960 px width, a 3.0 ratio that the checks
            // reject gives 960 / 2 = 480, and 0.5 gives 960 / 0.75 = 1280. The int cast drops any
            // fraction.
            if(AspectRatioUtil.isSquareRatio(finalRatio) ||
                    AspectRatioUtil.isFourThreeRatio(finalRatio) ||
                    AspectRatioUtil.isThreeFourRatio(finalRatio) ||
                    AspectRatioUtil.isSixteenNineRatio(finalRatio)){
                followParams.height = (int) (followParams.width / finalRatio);
            }else {
                if(finalRatio >= 2){
                    followParams.height = (int) (followParams.width / 2.0f);
                }else if(finalRatio < 0.75f){
                    followParams.height = (int) (followParams.width / 0.75f);
                }else {
                    followParams.height = (int) (followParams.width / finalRatio);
                }
            }
            kgImageView.setLayoutParams(followParams);

            // The computed box is also passed to override as the requested decode size for the
            // Glide loads below.
            int targetWidth = followParams.width;
            int targetHeight = followParams.height;

            AlbumImageEntry albumImageEntry = entries.get(position);
            // Sources are tried in order: an in-memory crop bitmap, then a crop file path, then
            // the original path, then a URL, and the first one present wins. An entry with none of
            // these leaves whatever the reused view showed before.
            if(albumImageEntry != null) {
                if(albumImageEntry.getCropBitmap() != null) {
                    kgImageView.setImageBitmap(albumImageEntry.getCropBitmap());
                }else if(albumImageEntry.getCropPath() != null && !TextUtils.isEmpty(albumImageEntry.getCropPath())) {
                    // Loads the crop file with memory and disk caching both off, so each display
                    // decodes the file again rather than a cached copy.
                    com.bumptech.glide.Glide.with(fragment.getContext())
                            .load(albumImageEntry.getCropPath())
                            .asBitmap()
                            .override(targetWidth,targetHeight)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .into(new com.bumptech.glide.request.target.SimpleTarget() {
                                @Override
                                public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                                    showBitmap((Bitmap) resource, glideAnimation);
                                }

                                // Sets FIT_XY only when the bitmap's own ratio exactly equals the
                                // ratio field. With the field at 0, or on any mismatch, it uses
                                // CENTER_CROP, which fills the box and trims the overflow.
                                public void showBitmap(final Bitmap bitmap, final com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                    float followRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                                    if(followRatio == ratio){
                                        kgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    }else {
                                        kgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    }

                                    kgImageView.setImageBitmap(bitmap);
                                }
                            });
                }else if(albumImageEntry.getPath() != null && !TextUtils.isEmpty(albumImageEntry.getPath())) {
                    com.bumptech.glide.Glide.with(fragment.getContext())
                            .load(albumImageEntry.getPath())
                            .asBitmap()
                            .override(targetWidth, targetHeight)
                            .dontAnimate()
                            .into(new com.bumptech.glide.request.target.SimpleTarget() {
                                @Override
                                public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                                    showBitmap((Bitmap) resource, glideAnimation);
                                }

                                // Same scale-type choice as in the crop branch, applied to the
                                // original image.
                                public void showBitmap(final Bitmap bitmap, final com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                    float followRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                                    if(followRatio == ratio){
                                        kgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    }else {
                                        kgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    }

                                    kgImageView.setImageBitmap(bitmap);
                                }
                            });
                }else if(albumImageEntry.url != null && !TextUtils.isEmpty(albumImageEntry.url)){
                    // URL images go straight into the view with the placeholder, and no scale type
                    // is set on this path.
                    com.bumptech.glide.Glide.with(fragment.getContext())
                            .load(albumImageEntry.url)
                            .override(targetWidth, targetHeight)
                            .dontAnimate()
                            .placeholder(placeholder)
                            .into(kgImageView);
                }
            }

            // The handler is set again on every call and captures this page's position. The
            // listener is called only when one was given.
            hintTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable e) {
                        // click tracking failures are ignored
                    }
                    if(listener != null) {
                        listener.onPhotoClick(position);
                    }
                }
            });

            return layout;
        }

        return null;
    }

    /**
     * Receives the position of the page whose label was tapped.
     */
    public interface OnPhotoClickListener {

        void onPhotoClick(int position);

    }

    /**
     * Takes effect on already built pages only when getPageView runs again, for example after
     * notifyDataSetChanged. 0 restores the ratio of the first image.
     */
    public void setRatio(float ratio){
        this.ratio = ratio;
    }

}
