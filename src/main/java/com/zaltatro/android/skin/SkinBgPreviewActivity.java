/*
 * Full-screen, swipeable preview of a skin's background pages, implemented as a DelegateFragment.
 * On view creation it looks up views, reads arguments, builds the adapter and image views, then
 * shows the page indicator at defaultIndex. Theme type 0 pages are remote background URLs decoded
 * by Glide, and type 2 pages are two bundled drawables. The arguments decide which list is used
 * and how many pages there are. Every page's image closes the preview when tapped. When a web URL
 * is given and the app is online with a network, a web fragment is also started. The navigation
 * callbacks read the pager position against pageCount.
 */
package com.zaltatro.android.skin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.widget.CirclePageIndicator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.skin.widget.SkinPreViewPager;
import com.zaltatro.android.skin.widget.SkinPreviewAdapter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;

public class SkinBgPreviewActivity extends DelegateFragment implements SkinPreViewPager.NavigationCallback {
    private SkinPreviewAdapter previewAdapter;
    /**
     * Screen width and height in pixels; index 1, the height, sets each page's height.
     */
    private int[] screenSize;
    private View loadingView;
    private String webUrl;
    private CirclePageIndicator pageIndicator;
    private SkinPreViewPager viewPager;
    /**
     * Number of pages: the URL count for type 0 and always 2 for type 2. The indicator and
     * canGoNext depend on it.
     */
    private int pageCount;
    private ArrayList<Drawable> drawables;
    /**
     * Starts empty, so type 0 without arguments shows zero pages; readArguments replaces it with
     * the argument list, which may be null.
     */
    private ArrayList<String> bgUrls = new ArrayList<>();
    /**
     * Only 0 (remote URLs) and 2 (bundled drawables) are handled; the value defaults to 0 when
     * arguments lack it.
     */
    private int themeType;
    private int defaultIndex;

    /**
     * One image view per page, reused by index across loadImages calls and shared with the
     * adapter.
     */
    private final ArrayList<KGImageView> imageViews = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b_l, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.screenSize = DisplayUtils.getScreenSize(KGApplication.getContext());
        findViews();
        // Must run before setupViewPager, which picks the adapter and the page count from the
        // fields set here.
        readArguments();
        setupViewPager();
        this.previewAdapter.notifyDataSetChanged();
        // The web page opens only when all three checks pass: a non-empty URL, the user's online
        // preference and an available network.
        if (!TextUtils.isEmpty(this.webUrl) && UserPrefs.isOnline() && DisplayUtils.isNetworkAvailable()) {
            Bundle params = new Bundle();
            params.putString("web_url", this.webUrl);
            params.putBoolean("felxo_fragment_has_playing_bar", false);
            params.putBoolean("felxo_fragment_has_menu", false);
            params.putBoolean("viewpager_framework_delegate_open_two_fragment", true);
            params.putBoolean("iscontious", true);
            startFragment(KGFelxoWebFragment.class, params);
        }
    }

    private void setupViewPager() {
        // The adapter is created only for types 0 and 2, and it is given the same imageViews list
        // that loadImages fills next.
        if (this.themeType == 0) {
            this.previewAdapter = new SkinPreviewAdapter(this.imageViews);
            this.previewAdapter.setItems(this.bgUrls);
        } else if (this.themeType == 2) {
            this.previewAdapter = new SkinPreviewAdapter(this.imageViews);
            this.previewAdapter.setItems(this.drawables);
        }
        loadImages();
        // Keeps two pages on each side alive, so with the two bundled drawables both pages stay in
        // memory.
        this.viewPager.setOffscreenPageLimit(2);
        this.viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
            }
        });
        this.viewPager.setAdapter(this.previewAdapter);
        this.pageIndicator.setViewPager(this.viewPager);
        this.pageIndicator.setSnap(true);
        this.pageIndicator.setCount(this.pageCount);
        // Applied after the adapter and indicator are set, so the first visible page is
        // defaultIndex.
        this.viewPager.setCurrentItem(this.defaultIndex);
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.themeType = arguments.getInt("key_theme_type");
            this.defaultIndex = arguments.getInt("key_default_index");
            // Type 0 takes its page URLs from "key_bg_urls"; type 2 loads the two fixed preview
            // drawables and ignores any URLs.
            if (this.themeType == 0) {
                this.bgUrls = arguments.getStringArrayList("key_bg_urls");
                this.pageCount = this.bgUrls == null ? 0 : this.bgUrls.size();
            } else if (this.themeType == 2) {
                this.drawables = new ArrayList<>();
                this.drawables.add(getResources().getDrawable(R.drawable.kg_skin_store_preveiew_navigation));
                this.drawables.add(getResources().getDrawable(R.drawable.kg_skin_store_preveiew_playlist));
                this.pageCount = this.drawables.size();
            }
            this.webUrl = arguments.getString("web_url");
        }
    }

    private void findViews() {
        this.pageIndicator = (CirclePageIndicator) findViewById(R.id.j9j);
        this.viewPager = (SkinPreViewPager) findViewById(R.id.j9h);
        this.viewPager.setNavigationCallback(this);
        this.loadingView = findViewById(R.id.c75);
    }

    private void loadImages() {
        // The page count comes from the list for the current type; the loop fills or reuses one
        // image view per page.
        int count = this.themeType == 0 ? this.bgUrls.size() : this.drawables.size();
        for (int i = 0; i < count; i++) {
            // A view is created when the list is shorter than the index or holds null at it; views
            // already present are reused.
            if (this.imageViews.size() < i + 1 || this.imageViews.get(i) == null) {
                KGImageView imageView = new KGImageView(getContext());
                // Width matches the parent; height is the screen height minus the status bar
                // height.
                ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(-1, this.screenSize[1] - DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext()));
                imageView.setLayoutParams(p);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onBackClick(View view) {
                        SkinBgPreviewActivity.this.finish();
                    }

                    @Override
                    public void onClick(View view) {
                        try {
                            DataCollector.getInstance().collectClick(view);
                        } catch (Throwable e) {
                        }
                        onBackClick(view);
                    }
                });
                this.imageViews.add(imageView);
            }

            final KGImageView imageView2 = this.imageViews.get(i);
            // The tag records the page index so the Glide callbacks can tell whether this is page
            // 0.
            imageView2.setTag(Integer.valueOf(i));
            Drawable placeholder;
            // Page 0 gets a fully transparent placeholder. Other pages use the default preview
            // drawable, falling back to semi-transparent black if loading that drawable runs out
            // of memory.
            if (i != 0) {
                try {
                    placeholder = KGApplication.getContext().getResources().getDrawable(R.drawable.skin_preview_default);
                } catch (OutOfMemoryError e) {
                    placeholder = new ColorDrawable(Color.parseColor("#77000000"));
                }
            } else {
                placeholder = new ColorDrawable(Color.parseColor("#00000000"));
            }
            // Shows the default preview drawable immediately; a type 0 Glide load replaces it once
            // it finishes.
            imageView2.setImageResource(R.drawable.skin_preview_default);
            if (this.themeType == 0) {
                // Decodes the URL as an ARGB_8888 bitmap into a plain target, so this callback
                // sets the image itself rather than Glide setting it.
                com.bumptech.glide.Glide.with(this).load(this.bgUrls.get(i))
                        .asBitmap().format(DecodeFormat.PREFER_ARGB_8888)
                        .placeholder(placeholder)
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                                // Only page 0 hides the loading view, whether its load succeeds or
                                // fails; other pages finishing do not hide it.
                                if (imageView2.getTag() != null && ((Integer) imageView2.getTag()).intValue() == 0) {
                                    loadingView.setVisibility(View.GONE);
                                }
                                // A null or recycled bitmap is handled like a failed load: the
                                // failure drawable is centred on an opaque black background
                                // (-16777216 is 0xFF000000).
                                if (resource == null || resource.isRecycled()) {
                                    imageView2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    imageView2.setBackgroundColor(-16777216);
                                    imageView2.setImageDrawable(KGApplication.getContext().getResources().getDrawable(R.drawable.skin_preview_load_failed));
                                    return;
                                }
                                imageView2.setImageBitmap(resource);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                if (imageView2.getTag() != null && ((Integer) imageView2.getTag()).intValue() == 0) {
                                    loadingView.setVisibility(View.GONE);
                                }
                                imageView2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                imageView2.setBackgroundColor(-16777216);
                                imageView2.setImageDrawable(KGApplication.getContext().getResources().getDrawable(R.drawable.skin_preview_load_failed));
                            }
                        });
            } else if (this.themeType == 2) {
                // Bundled drawables need no loading, so the loading view is hidden on the first
                // page processed.
                this.loadingView.setVisibility(View.GONE);
                imageView2.setImageDrawable(this.drawables.get(i));
            }
        }
    }

    @Override
    public boolean canGoPrevious() {
        // False only on the first page.
        return this.viewPager.getCurrentItem() > 0;
    }

    @Override
    public boolean canGoNext() {
        // False only on the last page: with pageCount 3 it returns false at index 2. With
        // pageCount 0 the current item 0 never equals -1, so it returns true.
        return this.viewPager.getCurrentItem() != this.pageCount + -1;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
