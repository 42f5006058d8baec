/*
 * Shows a playlist category page with its own title bar and, under custom or picture skins, a
 * blurred band behind the title made from the category's header image. A header URL goes through
 * scheduleBackgroundLoad, which posts a message to messageHandler. The handler calls
 * loadBackgroundImage, which asks Glide for a blurred bitmap; cropAndShowBitmap then scales and
 * crops it off the main thread, caches it per URL and passes it to showBitmapWithFade, which
 * crossfades it in. Skin changes toggle the header views and title colours and reload the last
 * shown URL, and onDestroyView cancels pending messages, the animator and the crop job. Title bar
 * actions open search, scroll to top or start the upload flow, and load results go to statistics.
 */
package com.zaltatro.android.netmusic.discovery.special.master.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SquaringDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.Transformation;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.playlist.TraceBuilder;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewClickUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.FastBlurTransformation;

import java.util.WeakHashMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@FragmentId(id = 673792512)
public class DiscoverySpecialSubNewFragment extends DiscoverySpecialSubFragment {
    /**
     * Shown only under custom or picture skins; GONE otherwise.
     */
    private View shadowView;
    /**
     * Holds the settled header band: it starts with a grey-to-transparent gradient and takes each
     * new bitmap when a fade ends.
     */
    private ImageView primaryImageView;
    /**
     * Overlays primaryImageView at the same height and fades each new bitmap in over it.
     */
    private ImageView secondaryImageView;
    private View headerBackgroundView;
    /**
     * The running crossfade; replaced for each new bitmap and cleared in onDestroyView.
     */
    private ValueAnimator fadeAnimator;
    /**
     * Created in initViews, so scheduleBackgroundLoad only works after onViewCreated has run;
     * message what 1 carries a URL string.
     */
    private Handler messageHandler;

    /**
     * Cropped bitmaps keyed by image URL; WeakHashMap holds its keys weakly, so an entry can
     * disappear once nothing else refers to that URL string.
     */
    private WeakHashMap<String, Bitmap> bitmapCache = new WeakHashMap<>();
    /**
     * The pending crop job, unsubscribed before a new crop starts and in onDestroyView.
     */
    private Subscription subscription;
    /**
     * URL of the bitmap last handed to the fade; loadBackgroundImage ignores the initial empty
     * value, so a skin change before any image loads nothing.
     */
    private String currentImageUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        return inflater.inflate(com.zaltatro.android.remix.R.layout.aem, container, false);
    }

    /** The page has a title bar of its own (the category's name). */
    private void enableDelegates() {
        enableTitleDelegate();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title delegate must be enabled and initialised here, since every call below goes
        // through getTitleDelegate().
        enableDelegates();
        initDelegates();
        // Falls back to a string resource when categoryName is null or empty.
        getTitleDelegate().setTitle(TextUtils.isEmpty(categoryName) ? (CharSequence) getResources().getString(com.zaltatro.common.R.string.kg_discovery_nav_playlist) : (CharSequence) categoryName);
        getTitleDelegate().setTitleClickListener(new TitleDelegate.TitleClickListener() {
            @Override
            public void onClick(View clickedView) {
                NavigationUtils.startSearchFragment(DiscoverySpecialSubNewFragment.this, "/\u6b4c\u5355/\u641c\u7d22", 4);
            }
        });
        getTitleDelegate().setOnTitleClickListener2(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                DiscoverySpecialSubNewFragment.this.scrollToTop();
            }
        });
        setupTitleBar();

        // Must be looked up before updateSkinBackground, which calls AppUtils.fail and does
        // nothing while this view is null.
        headerBackgroundView = view.findViewById(com.zaltatro.android.remix.R.id.h5w);
        updateSkinBackground();
        // Creates messageHandler, so header loads can only be scheduled from this point on.
        initViews(view);
        // Under custom or picture skins the title bar background gets alpha 0 so the blurred band
        // behind it shows through; under other skins it stays fully opaque at 255.
        if (getTitleDelegate().getTitleBarView().getBackground() != null) {
            Drawable mutate = getTitleDelegate().getTitleBarView().getBackground();
            mutate.setAlpha((SkinUtils.isCustomSkin() || SkinUtils.isPictureSkin()) ? 0 : 255);
            getTitleDelegate().getTitleBarView().setBackground(mutate);
        }
        updateTitleColor();
    }

    @Override
    protected void bindHeaderImage() {
        // Without a header URL no blurred band is loaded and the gradient set in initViews stays.
        if (TextUtils.isEmpty(headerImageUrl)) {
            return;
        }
        scheduleBackgroundLoad(headerImageUrl);
    }

    public void scheduleBackgroundLoad(String str) {
        if (TextUtils.isEmpty(str))
            return;
        // Dropping queued what-1 messages means only the latest URL is loaded when several are
        // scheduled before the handler runs; a delay of 0 still defers the load to the handler's
        // queue instead of running it inline.
        this.messageHandler.removeMessages(1);
        Message m = Message.obtain();
        m.what = 1;
        m.obj = str;
        this.messageHandler.sendMessageDelayed(m, 0L);
    }

    @SuppressLint({"HandlerLeak"})
    private void initViews(View headerView) {
        // Acts only on what 1 with a String payload; any other message is ignored.
        this.messageHandler = new SafeHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (msg.obj instanceof String) {
                            loadBackgroundImage((String) msg.obj);
                        }
                        break;
                }
            }
        };
        this.shadowView = headerView.findViewById(com.zaltatro.android.remix.R.id.h5z);
        this.primaryImageView = (ImageView) headerView.findViewById(com.zaltatro.android.remix.R.id.h5x);
        this.secondaryImageView = (ImageView) headerView.findViewById(com.zaltatro.android.remix.R.id.h5y);
        final RelativeLayout.LayoutParams primaryLp = (RelativeLayout.LayoutParams) this.primaryImageView.getLayoutParams();
        // The band is as tall as the title bar, and the secondary view copies this height so both
        // image views overlap exactly.
        primaryLp.height = DisplayUtils.getTitleHeight(headerView.getContext());
        // Under other skins the image views are INVISIBLE, not GONE, so they keep their layout
        // space; loadBackgroundImage checks for VISIBLE, so no image is fetched for those skins.
        boolean visibility = SkinUtils.isCustomSkin() || SkinUtils.isPictureSkin();
        this.primaryImageView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        this.shadowView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams secondaryLp = (RelativeLayout.LayoutParams) this.secondaryImageView.getLayoutParams();
        secondaryLp.height = primaryLp.height;
        this.secondaryImageView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);

        // Placeholder until a bitmap arrives: the shader factory is called on each resize and
        // draws a gradient from grey at the top to fully transparent at the bottom over the
        // drawable's height.
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setShape(new RectShape());
        shapeDrawable.setIntrinsicWidth(DisplayUtils.getScreenWidth(getContext()));
        shapeDrawable.setIntrinsicHeight(primaryLp.height);
        shapeDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(0.0f, 0.0f, 0.0f, height, Color.parseColor("#a6a6a6"), 0x00000000, Shader.TileMode.CLAMP);
            }
        });
        this.primaryImageView.setImageDrawable(shapeDrawable);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        updateTitleColor();
        // The bitmap from the last fade is still on primaryImageView, so making it visible brings
        // it back; the reload reaches showBitmapWithFade, which skips a URL equal to
        // currentImageUrl.
        if (SkinUtils.isCustomSkin() || SkinUtils.isPictureSkin()) {
            this.primaryImageView.setVisibility(View.VISIBLE);
            this.secondaryImageView.setVisibility(View.VISIBLE);
            this.shadowView.setVisibility(View.VISIBLE);
            loadBackgroundImage(this.currentImageUrl);
        } else {
            this.primaryImageView.setVisibility(View.INVISIBLE);
            this.secondaryImageView.setVisibility(View.INVISIBLE);
            this.shadowView.setVisibility(View.GONE);

        }

        updateSkinBackground();

        // Same alpha rule as in onViewCreated, applied again for the new skin.
        if (getTitleDelegate().getTitleBarView().getBackground() != null) {
            Drawable mutate = getTitleDelegate().getTitleBarView().getBackground();
            mutate.setAlpha((SkinUtils.isCustomSkin() || SkinUtils.isPictureSkin()) ? 0 : 255);
            getTitleDelegate().getTitleBarView().setBackground(mutate);
        }
    }

    private void loadBackgroundImage(final String str) {
        // Both views are VISIBLE only under custom or picture skins, so no other skin triggers a
        // download.
        if (this.primaryImageView.getVisibility() != View.VISIBLE || this.secondaryImageView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (TextUtils.isEmpty(str))
            return;
        // Fills the {size} placeholder in the URL with 480; an already filled URL, such as
        // currentImageUrl on a skin change, passes through unchanged.
        String url = str.replace("{size}", "480");
        // Integer.MIN_VALUE is Glide's original-size value, so the target does not downsample the
        // image; the result is used only through the listener below.
        com.bumptech.glide.Glide.with(this).load(url)
                .bitmapTransform(new Transformation[]{new FastBlurTransformation(getContext(), 10, (100 * 77) / 100)})
                .listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                     boolean isFirstResource) {
                        return handleLoadFailed(e, model, target, isFirstResource);
                    }
                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model,
                                     Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                     boolean isFromMemoryCache, boolean isFirstResource) {
                        return handleResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);
                    }
                    public boolean handleLoadFailed(Exception exception, String model,
                                                    Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                        // Returning true marks the failure as handled; the header keeps whatever
                        // it showed before.
                        return true;
                    }
                    public boolean handleResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model,
                                                       Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache,
                                                       boolean isFirstResource) {
                        // Skips work once the fragment is no longer alive. The bitmap is taken
                        // from a GlideBitmapDrawable directly or from the drawable inside a
                        // SquaringDrawable; any other drawable type is ignored.
                        if (isAlive() && resource != null) {
                            Bitmap srcBitmap = null;
                            if (resource instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) {
                                srcBitmap = ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) resource).getBitmap();
                            } else if (resource instanceof SquaringDrawable) {
                                srcBitmap = ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) (((SquaringDrawable) resource).getCurrent())).getBitmap();
                            }
                            if (srcBitmap != null) {
                                cropAndShowBitmap(model, srcBitmap);
                            }
                        }
                        // Returning true tells Glide the listener consumed the resource, so the
                        // target is not given it.
                        return true;
                    }
                })
                .into(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }
    private void cropAndShowBitmap(String url, Bitmap srcBitmap) {
        if (TextUtils.isEmpty(url))
            return;
        // Unsubscribing the earlier crop means only the latest URL's result reaches
        // showBitmapWithFade.
        if (this.subscription != null) {
            this.subscription.unsubscribe();
        }
        // A cache hit skips scaling and cropping; a recycled cached bitmap is ignored and rebuilt
        // from srcBitmap.
        Bitmap bitmap = this.bitmapCache.get(url);
        if (bitmap != null && !bitmap.isRecycled()) {
            showBitmapWithFade(url, bitmap);
            return;
        }
        if (srcBitmap == null) {
            return;
        }

        final Pair<String, Bitmap> pair = new Pair<>(url, srcBitmap);

        this.subscription = rx.Single.just(pair).map(new rx.functions.Func1<Pair<String, Bitmap>, Pair<String, Bitmap>>() {
            @Override
            public Pair<String, Bitmap> call(Pair<String, Bitmap> stringBitmapPair) {
                Bitmap bitmap = stringBitmapPair.second;
                // The scale width comes from getTitleHeight; the height below follows the source
                // aspect ratio.
                int width = DisplayUtils.getTitleHeight(getContext());
                // Keeps the source aspect ratio. For example, a 480x320 source scaled to a width
                // of 300 gives 320 * 300 / 480 = 200.
                int height = (int) (bitmap.getHeight() * width * 1.0 / bitmap.getWidth());
                Bitmap cropBitmap = BitmapUtils.scale(bitmap, width, height);
                // Cut a band of the header's height out of the vertical middle
                final int expectedHeight = primaryImageView.getLayoutParams().height;
                // Example: a scaled height of 200 and a band height of 120 give offset 40, so rows
                // 40 to 159 are kept; if the scaled image is shorter than the band, the offset is
                // 0 and min keeps the whole height.
                int offsetY = Math.max(0, (cropBitmap.getHeight() - expectedHeight) / 2);

                cropBitmap = Bitmap.createBitmap(cropBitmap, 0, offsetY, cropBitmap.getWidth(), Math.min(expectedHeight, cropBitmap.getHeight()));
                return new Pair<>(stringBitmapPair.first, cropBitmap);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.SingleSubscriber<Pair<String, Bitmap>>() {
            @Override
            public void onSuccess(Pair<String, Bitmap> stringBitmapPair) {
                if (TextUtils.isEmpty(stringBitmapPair.first) || stringBitmapPair.second == null) {
                    return;
                }
                showBitmapWithFade(stringBitmapPair.first, stringBitmapPair.second);
                // Cached only after a successful crop, keyed by the URL that came with the bitmap.
                bitmapCache.put(stringBitmapPair.first, stringBitmapPair.second);
            }

            // A failed crop leaves the header as it was.
            @Override
            public void onError(Throwable throwable) {

            }
        });

    }

    private void showBitmapWithFade(final String url, final Bitmap bitmap) {
        // A URL that is already shown or fading in does not restart the animation.
        if (TextUtils.equals(this.currentImageUrl, url)) {
            return;
        }
        this.currentImageUrl = url;

        if (this.fadeAnimator != null) {
            // cancel runs the old fade's end listener, which moves its bitmap onto
            // primaryImageView, before the listeners are removed; the new fade then starts from
            // that bitmap.
            this.fadeAnimator.cancel();
            this.fadeAnimator.removeAllUpdateListeners();
            this.fadeAnimator.removeAllListeners();
            this.fadeAnimator = null;
        }

        // Over 500 ms the secondary alpha rises as the primary alpha falls; at 0.3 the secondary
        // is 0.3 and the primary 0.7.
        this.fadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.fadeAnimator.setDuration(500);
        this.fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float secondAlpha = ((Float) animation.getAnimatedValue()).floatValue();
                secondaryImageView.setAlpha(secondAlpha);
                primaryImageView.setAlpha(1.0f - secondAlpha);
            }
        });
        this.fadeAnimator.addListener(new AnimatorListenerAdapter() {

            // The new bitmap moves onto primaryImageView at full opacity and the secondary view
            // hides, ready for the next fade.
            @Override
            public void onAnimationEnd(Animator animation) {
                secondaryImageView.setAlpha(0.0f);
                primaryImageView.setAlpha(1.0f);
                primaryImageView.setImageBitmap(bitmap);
            }


            @Override
            public void onAnimationStart(Animator animation) {
                // The new bitmap goes onto the hidden secondary view before the first update
                // raises its alpha.
                secondaryImageView.setAlpha(0.0f);
                primaryImageView.setAlpha(1.0f);
                secondaryImageView.setImageBitmap(bitmap);
            }
        });
        this.fadeAnimator.start();
    }

    private void updateTitleColor() {
        if (getTitleDelegate() == null)
            return;
        // Under other skins the delegate keeps its default colours.
        if (SkinUtils.isCustomSkin() || SkinUtils.isPictureSkin()) {
            int iColor = SkinManager2.getInstance().getColor(SkinColorType.LIST_TITLE_COLOR);
            getTitleDelegate().setTitleColor(iColor);
            getTitleDelegate().setBackIconColor(iColor);
            getTitleDelegate().setRightTextColor(iColor);
            getTitleDelegate().setSearchIconColor(iColor);
        }
    }

    private void setupTitleBar() {
        // The right text is shown with a background, a fixed 46 by 22 dp size and a text size in
        // pixels read from a dimension resource.
        getTitleDelegate().setRightText((CharSequence) "\u6295\u7a3f");
        getTitleDelegate().setRightTextVisible(true);
        TextView actionText = getTitleDelegate().getRightTextView();
        actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.textSuperMinSize));
        getTitleDelegate().setRightTextBackgroundEnabled(true);
        ViewGroup.LayoutParams layoutParams = actionText.getLayoutParams();
        layoutParams.width = DisplayUtil.dip2px(getContext(), 46.0f);
        layoutParams.height = DisplayUtil.dip2px(getContext(), 22.0f);
        actionText.setLayoutParams(layoutParams);
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                onUploadClick();
            }
        });
    }

    private void onUploadClick() {
        // The click is reported first. The importable-playlist check is reported as 1 or 0 when it
        // emits, and navigation below does not wait for it.
        StatisticsReporter.report(new TraceBuilder(EasyTraceEvent.CLICK_UPLOAD));
        PlaylistActions.hasImportablePlaylists().subscribe(new rx.functions.Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                StatisticsReporter.report(EasyTraceTask.create(getContext(), EasyTraceEvent.UPLOAD_ENTRY_STATE, "\u6b4c\u5355\u9891\u9053\u5934\u90e8")
                        .setFo("/\u6b4c\u5355")
                        .setIvar1(String.valueOf(aBoolean?1:0)));
            }
        });
        // The post page is started only from the callback, with the bundle it receives, and the
        // source path is set after that.
        PlaylistActions.showFirstGuideIfNeeded(this, null, new PlaylistActions.BundleCallback() {
            @Override
            public void onBundle(Bundle bundle) {
                PlaylistActions.startPostFragment(DiscoverySpecialSubNewFragment.this, bundle);
                PlaylistActions.setSourcePath("/\u6b4c\u5355" + "/\u6b4c\u5355\u9891\u9053\u5934\u90e8");
            }
        });

    }
    private void updateSkinBackground() {
        // A missing header view is reported through AppUtils.fail and skipped.
        if (headerBackgroundView == null) {
            AppUtils.fail();
            return;
        }
        ViewClickUtils.setClickable(headerBackgroundView, true);
        com.zaltatro.common.skinpro.drawable.SkinDrawable mainSkin = SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN);
        headerBackgroundView.setBackground(mainSkin);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Assumes initViews has run. Dropping queued loads, the animator and the crop job keeps
        // later callbacks from touching the destroyed views.
        this.messageHandler.removeMessages(1);
        if (this.fadeAnimator != null) {
            this.fadeAnimator.cancel();
            this.fadeAnimator.removeAllUpdateListeners();
            this.fadeAnimator.removeAllListeners();
            this.fadeAnimator = null;
        }
        if (this.subscription != null) {
            this.subscription.unsubscribe();
        }
    }

    @Override
    public void showContentView() {
        super.showContentView();
        // Success is reported with svar1 "1"; showErrorView reports "0".
        StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.PAGE_LOAD_RESULT).setSvar1("1").setAbsSvar3(getIdentifier()));
    }

    @Override
    public void showErrorView() {
        super.showErrorView();

        // The failure reason string is chosen by checkNetwork(false): one text when there is no
        // network, another otherwise.
        if (!checkNetwork(false)) {
            StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.PAGE_LOAD_RESULT).setSvar1("0").setSvar2("\u65e0\u7f51\u7edc").setAbsSvar3(getIdentifier()));
        } else {
            StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.PAGE_LOAD_RESULT).setSvar1("0").setSvar2("\u63a5\u53e3\u8bf7\u6c42\u5931\u8d25").setAbsSvar3(getIdentifier()));
        }
    }

    @Override
    public int getStatusBarActionType() {
        // Custom, picture and solid skins use action type 1; every other skin uses the parent's
        // value.
        if (SkinUtils.isCustomSkin() || SkinUtils.isPictureSkin() || SkinUtils.isSolidSkin()) {
            return 1;
        }
        return super.getStatusBarActionType();
    }

    @Override
    public int getThisPage() {
        return 6;
    }

    @Override
    protected boolean disableWaitFirstStartInRTMode() {
        return true;
    }
}
