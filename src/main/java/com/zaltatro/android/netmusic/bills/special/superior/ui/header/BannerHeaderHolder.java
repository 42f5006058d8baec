/*
 * Shows an optional banner above a playlist's detail, fetched at most once per holder.
 * requestBanner queries banner info off the main thread after a 500 ms delay, using the fragment's
 * title and getCount2. Then, on the main thread, applyBanner reports the banner, loads its image
 * with Glide and fades the container in. A countdown banner (countdownType 1) hides itself after
 * ten seconds, and other banners get a static badge. songInfo is written in the background step
 * and read on the main thread after observeOn hands the result over.
 */
package com.zaltatro.android.netmusic.bills.special.superior.ui.header;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.advertise.util.AdUrlBuilder;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.ksplugin.KsPluginHelper;
import com.zaltatro.android.netmusic.bills.special.superior.ui.BaseSpecialDetailFragment;
import com.zaltatro.android.netmusic.discovery.banner.BannerEvent;
import com.zaltatro.android.netmusic.discovery.banner.BannerEventSender;
import com.zaltatro.android.netmusic.discovery.network.DiscoveryTagHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BannerHeaderHolder {
    /**
     * Set once the countdown starts, so a later applyBanner on this holder cannot start a second
     * timer.
     */
    private boolean timerStarted;
    /**
     * Together with timerExpired, marks that the ten-second countdown ran out; only the first
     * onFinish changes these flags.
     */
    boolean timerFinished;
    private boolean timerExpired;
    /**
     * Decides what a tap does: true opens the web page, false goes to onEmptyClick. The query
     * result sets it first, then the image load updates it.
     */
    private boolean hasImage;
    private boolean bannerShown;
    private View container;
    private ImageView imageView;
    private TextView titleView;
    private BaseSpecialDetailFragment fragment;
    private Subscription subscription;
    private DiscoveryTagHelper.BannerInfo songInfo;
    /**
     * Static, so every holder in the process shares it. It holds the last image URL for each
     * getCount2 value and is written only from applyBanner on the main thread.
     */
    private static final HashMap<Integer, String> urlCache = new HashMap<Integer, String>();
    /**
     * Makes requestBanner one-shot per holder; nothing here resets it.
     */
    private boolean requested;

    public BannerHeaderHolder(BaseSpecialDetailFragment fragment, View rootView) {
        this.fragment = fragment;
        container = rootView.findViewById(R.id.jev);
        imageView = (ImageView) rootView.findViewById(R.id.jew);
        titleView = ((TextView) rootView.findViewById(R.id.jex));
        // The container stays hidden until showBitmap fades it in, so no tap is possible before an
        // image shows.
        container.setVisibility(View.GONE);
        container.setOnClickListener(clickListener);
    }

    public void requestBanner() {
        // Plugin mode gets no banner at all.
        if (KsPluginHelper.isPluginMode()) {
            return;
        }
        if (requested) {
            return;
        }
        requested = true;
        // Drops any earlier subscription before starting a new one.
        RxUtils.unsubscribe(subscription);
        // The query in map runs off the main thread after a 500 ms delay, and a null title is sent
        // as an empty string.
        subscription = rx.Observable.just((Object) null).delay(500L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).map(new Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                DiscoveryTagHelper helper = new DiscoveryTagHelper(fragment.getApplicationContext());
                songInfo = helper.queryBanner(nullToEmpty(fragment.getTitle()), fragment.getCount2());
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Any non-null result counts as having an image until the Glide load says
                // otherwise.
                if (songInfo != null) {
                    hasImage = true;
                    applyBanner();
                } else {
                    hasImage = false;
                }
            }
        }, new Action1() {
            @Override
            public void call(Object throwable) {
                // Errors are only logged. requested stays true, so this holder does not ask for
                // the banner again.
                logError((Throwable) throwable);
            }

            public void logError(Throwable e) {
                DebugLog.e(e);
            }
        });
    }

    private void applyBanner() {
        if (songInfo != null) {
            // Only banners with a positive source id are reported through BannerEventSender.
            if (songInfo.sourceId > 0) {
                BannerEvent event = new BannerEvent();
                event.id = songInfo.sourceId;
                event.title = songInfo.title;
                new BannerEventSender().send(event);
            }
            bannerShown = true;
            // Without an image URL nothing is loaded, and the container stays hidden because only
            // showBitmap makes it visible.
            if (!TextUtils.isEmpty(songInfo.imageUrl)) {
                // Cached under the fragment's count key before the load starts, so the entry
                // exists even if the load fails.
                urlCache.put(fragment.getCount2(), songInfo.imageUrl);
                com.bumptech.glide.Glide.with(getActivity())
                        .load(songInfo.imageUrl)
                        .asBitmap()
                        .into(new SimpleTarget() {
                            @Override
                            public void onResourceReady(Object o, GlideAnimation animation) {
                                onBitmapReady((Bitmap) o, animation);
                            }

                            public void onBitmapReady(Bitmap bmp, GlideAnimation<? super Bitmap> glideAnimation) {
                                // A null or recycled bitmap is not shown, and hasImage is turned
                                // off.
                                if (bmp != null && !bmp.isRecycled()) {
                                    showBitmap(bmp);
                                    hasImage = true;
                                } else {
                                    hasImage = false;

                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                DebugLog.e(e);
                                // The error is logged and passed to the base target, and from then
                                // on taps no longer open the page.
                                super.onLoadFailed(e, errorDrawable);
                                hasImage = false;
                            }
                        });
            } else {
                hasImage = false;
            }

            if (songInfo.countdownType == 1) {
                // Runs ten seconds with one-second ticks. The integer division rounds down, so for
                // example 4,980 ms left shows 4.
                CountDownTimer timer = new CountDownTimer(10000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        int secDiff = (int) (millisUntilFinished / 1000);
                        showCountdown(secDiff);
                    }

                    @Override
                    public void onFinish() {
                        // Only the first finish changes state; showCountdown(0) and hideBanner
                        // still run every time.
                        if (!timerFinished) {
                            hasImage = false;
                            timerExpired = true;
                            timerFinished = true;
                            bannerShown = false;
                        }
                        showCountdown(0);
                        hideBanner();
                    }
                };
                // A fresh timer is built on each call, but only the first one is started.
                if(!timerStarted){
                    timer.start();
                    timerStarted =true;
                }
            } else {
                // Banners without a countdown get an empty title over a fixed badge drawable.
                showText("", getActivity().getResources().getDrawable(R.drawable.asi));
            }
        }
    }

    public void showText(String text, Drawable drawable) {
        titleView.setText(text);
        titleView.setBackgroundDrawable(drawable);
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    private void showCountdown(int seconds) {
        if (titleView != null) {
            // Formats the seconds as text for the title; a missing title view is skipped.
            String text = Integer.toString(seconds) + "";
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("")), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.insert(0, "");
            setText(builder.toString());
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onBannerClick(View view) {
            // hasImage decides between the link page and onEmptyClick, which does nothing.
            if (hasImage) {
                openWebPage();
            } else {
                onEmptyClick();
            }
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {}
            onBannerClick(v);
        }
    };

    private void onEmptyClick() {

    }

    private void openWebPage() {
        // Without a network the tap shows a toast, and in offline mode it shows the offline hint.
        // Only otherwise, and only with banner info present, is the click traced and the page
        // opened.
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            fragment.showToast(R.string.c2a);
        } else if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineHint(getActivity());
        } else {
            if (songInfo != null) {
                BackgroundServiceUtil
                        .trace(new EasyTraceTask(getActivity(), EasyTraceEvent.SPECIAL_BANNER_CLICK).setSource(fragment.getSourcePath()));
                Bundle bundle = new Bundle();
                // The link is built from the banner's linkUrl and sourceId with a fixed placement
                // tag, and the banner title becomes the page title.
                bundle.putString("web_url", AdUrlBuilder.buildUrl(songInfo.linkUrl, songInfo.sourceId, "m_sing_list"));
                bundle.putString("web_title", songInfo.title);
                bundle.putString("key_identifier", "");
                bundle.putBoolean("key_use_identifier_source", false);
                fragment.startFragment(KGFelxoWebFragment.class, bundle);
            }
        }
    }

    public void hideBanner() {
        // Already hidden or gone, so there is nothing to fade.
        if (container.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), com.zaltatro.common.R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation paramAnimation) {
                // GONE is applied only when the fade-out ends, so the view stays visible while it
                // animates.
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation paramAnimation) {

            }

            @Override
            public void onAnimationStart(Animation paramAnimation) {

            }
        });
        container.setVisibility(View.VISIBLE);
        container.startAnimation(animation);
    }

    public void showBitmap(Bitmap bmp) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), com.zaltatro.common.R.anim.fade_in);
        // The image is set before the container becomes visible, so the fade-in shows it already
        // filled.
        imageView.setImageBitmap(bmp);

        container.setVisibility(View.VISIBLE);
        container.startAnimation(animation);
    }

    public Activity getActivity() {
        // The fragment's context serves as the activity for Glide, resources and animations.
        return fragment.getContext();
    }

    private String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

}
