/*
 * Shows one native ad from an external ad SDK, either as an image with title and description or as
 * a video with a play/pause button, plus an action button whose label follows the ad's app state.
 * Construction inflates the layout and caches its views. bindAd then fills the text and image,
 * wires the dislike view, registers the ad container with the SDK, forwards SDK events to an
 * AdEventCallback and picks the image or video branch from the ad's pattern type. The video button
 * keeps no separate state: its label, set by the media callbacks, decides whether a click pauses
 * or resumes.
 */
package com.zaltatro.android.ads.tecent_ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.cfg.VideoOption;
import com.qq.e.tg.nativ.MediaView;
import com.qq.e.tg.nativ.NativeADEventListener;
import com.qq.e.tg.nativ.NativeADMediaListener;
import com.qq.e.tg.nativ.NativeUnifiedADData;
import com.qq.e.tg.nativ.widget.NativeAdContainer;

import java.util.ArrayList;
import java.util.List;

public class TecentNativeUnifiedAdLayout extends LinearLayout {

    private TextView titleView;
    private TextView descView;
    private TextView tagView;
    private TextView brandView;
    private MediaView mediaView;
    private ImageView imageView;
    private ImageView coverView;
    private Button videoControlButton;
    private ViewGroup imageContainer;
    private ViewGroup videoContainer;

    private NativeAdContainer adContainer;

    private ImageView firstIconView;
    private ImageView secondIconView;
    private ImageView thirdIconView;
    private Button actionButton;
    private View dislikeView;

    /**
     * Every listener bindAd registers reads this field when its event fires, so calling bindAd
     * again also sends later events from earlier bindings to the new callback.
     */
    private AdEventCallback adListener;
    private int autoPlayPolicy = 0; // 视频自动播放策略
    private int autoPlayMuted = 0; // 视频自动播放是否静音
    private boolean disableVideoOption = false; // 控制禁止传入设置的VideoOption
    private String logTag = "TecentNativeUnifiedAD";


    public TecentNativeUnifiedAdLayout(Context context) {
        super(context);
        initViews(context);
    }

    public TecentNativeUnifiedAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Inflates without attaching and then adds the view itself, so the inflated tree becomes a
     * child of this layout. Some views are looked up through itemView and some through this; both
     * searches reach the same tree, since findViewById on this descends into its children.
     */
    public void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.ajg, this, false);
        this.addView(itemView);

        titleView = itemView.findViewById(R.id.hjs);
        descView =  itemView.findViewById(R.id.hjr);
        tagView =  itemView.findViewById(R.id.hk1);
        brandView = itemView.findViewById(R.id.hjw);
        mediaView = itemView.findViewById(R.id.hju);
        imageView = itemView.findViewById(R.id.hjo);
        coverView = itemView.findViewById(R.id.gyq);
        firstIconView =  itemView.findViewById(R.id.hjy);
        secondIconView = itemView.findViewById(R.id.hjz);
        thirdIconView = itemView.findViewById(R.id.hk0);
        actionButton = itemView.findViewById(R.id.ky);

        adContainer = findViewById(R.id.gyp);

        videoControlButton = findViewById(R.id.hjq);
        imageContainer = findViewById(R.id.hjm);
        videoContainer = findViewById(R.id.hjt);

        dislikeView = findViewById(R.id.hjp);
    }

    /**
     * Each call rebinds the same cached views and replaces the click listeners set here; the
     * listener may be null, and every callback checks for that before forwarding.
     */
    public void bindAd(DelegateFragment context, NativeUnifiedADData ad, AdEventCallback listener) {
        bindImageAndText(context, ad);

        adListener = listener;

        List<View> clickableViews = new ArrayList<>();
        // Only imageContainer is passed to the SDK as a clickable view; the dislike view and the
        // video button keep their own listeners.
        clickableViews.add(imageContainer);

        dislikeView.setOnClickListener(new OnClickListener() {
            // Tells the callback first, when there is one, and then reports negative feedback on
            // the ad itself.
            public void handleClick(View v) {
                if (adListener != null) {
                    adListener.onNegativeFeedback();
                }
                ad.negativeFeedback();
            }

            @Override
            public void onClick(View v) {
                // 点击统计，异常不影响点击处理
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        ad.bindAdToView(getContext(), adContainer, null, clickableViews);

        ad.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                Log.d(logTag, "onADExposed: ");
                if (adListener != null) {
                    adListener.onADExposed();
                }
            }

            @Override
            public void onADClicked() {
                // The click URL comes from the static ext map on NativeUnifiedADData and is used
                // only in this log line.
                Log.d(logTag, "onADClicked:  clickUrl: " + (String) NativeUnifiedADData.ext.get("clickUrl"));
                if (adListener != null) {
                    adListener.onADClicked();
                }
            }

            @Override
            public void onADError(AdError error) {
                Log.d(logTag, "onADError error code :" + error.getErrorCode() + "  error msg: " + error.getErrorMsg());
                if (adListener != null) {
                    adListener.onADError(error);
                }
            }

            // Refreshes the action label before notifying the callback, so the callback runs after
            // the new text is set; for a status that shows progress, a value of 40 becomes "40%".
            @Override
            public void onADStatusChanged() {
                Log.d(logTag, "onADStatusChanged: ");
                updateActionButton(actionButton, ad);
                if (adListener != null) {
                    adListener.onADStatusChanged();
                }
            }
            
        });

        // 2 为视频广告
        if (ad.getAdPatternType() == 2) {
            imageContainer.setVisibility(GONE);
            videoContainer.setVisibility(VISIBLE);

            // Only the cover/media visibility switch goes through the fragment's runOnUiThread;
            // the two container visibilities above are set directly on the calling thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    coverView.setVisibility(GONE);
                    mediaView.setVisibility(VISIBLE);
                }
                
            });

            // With the field defaults (false, 0, 0) this gives an option with auto-play policy 0
            // and muted auto-play.
            VideoOption videoOption = buildVideoOption(disableVideoOption, autoPlayPolicy, autoPlayMuted);

            NativeADMediaListener nativeADMediaListener = new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                    Log.d(logTag, "onVideoInit: ");
                }

                @Override
                public void onVideoLoading() {
                    Log.d(logTag, "onVideoLoading: ");
                }

                @Override
                public void onVideoReady() {
                    Log.d(logTag, "onVideoReady: duration:" + ad.getVideoDuration());
                }

                @Override
                public void onVideoLoaded(int videoDuration) {
                    Log.d(logTag, "onVideoLoaded: ");
                }

                // The start, pause, resume and completed callbacks set the video button's label,
                // and the click handler reads only that label: start and resume set "暂停" (pause),
                // pause sets "恢复" (resume), completion sets "开始" (start).
                @Override
                public void onVideoStart() {
                    Log.d(logTag, "onVideoStart: duration:" + ad.getVideoDuration());
                    videoControlButton.setText("暂停");
                }

                @Override
                public void onVideoPause() {
                    Log.d(logTag, "onVideoPause: ");
                    videoControlButton.setText("恢复");
                }

                @Override
                public void onVideoResume() {
                    Log.d(logTag, "onVideoResume: ");
                    videoControlButton.setText("暂停");
                }

                @Override
                public void onVideoCompleted() {
                    Log.d(logTag, "onVideoCompleted: ");
                    videoControlButton.setText("开始");
                }

                @Override
                public void onVideoError(AdError error) {
                    Log.d(logTag, "onVideoError: ");
                }

                @Override
                public void onVideoStop() {

                }

                @Override
                public void onVideoClicked() {

                }
            };
            ad.bindMediaView(mediaView, videoOption, nativeADMediaListener);
            videoControlButton.setVisibility(View.VISIBLE);
            videoControlButton.setOnClickListener(new OnClickListener() {
                // Chooses from the current label: "暂停" pauses, "恢复" or "开始" resumes, and any other
                // text makes the click do nothing.
                public void handleClick(View v) {
                    String text = videoControlButton.getText().toString();
                    if (text.equals("暂停")) {
                        ad.pauseVideo();
                    } else if (text.equals("恢复") || text.equals("开始")) {
                        ad.resumeVideo();
                    }
                }

                @Override
                public void onClick(View v) {
                    // 点击统计，异常不影响点击处理
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });

        } else {
            imageContainer.setVisibility(VISIBLE);
            videoContainer.setVisibility(GONE);
        }

        // Runs in both branches so the button shows a label right after binding, before any status
        // change event arrives.
        updateActionButton(actionButton, ad);
    }

    /**
     * Returns null when disabled. Otherwise each setting is applied only for 0 or 1, and note the
     * inversion for muting, where 0 means muted. Other values leave the builder's own default.
     * E.g. (false, 1, 1) gives policy 1 unmuted, while (false, 5, 0) sets muting only.
     */
    public static VideoOption buildVideoOption(boolean isDisable, int videoAutoPlayPolicy,
                                               int videoAutoPlayMuted) {
        if (isDisable) {
            return null;
        } else {
            VideoOption.Builder builder = new VideoOption.Builder();
            if (videoAutoPlayPolicy == 0) {
                builder.setAutoPlayPolicy(0);
            } else if (videoAutoPlayPolicy == 1) {
                builder.setAutoPlayPolicy(1);
            }
            if (videoAutoPlayMuted == 0) {
                builder.setAutoPlayMuted(true);
            } else if (videoAutoPlayMuted == 1) {
                builder.setAutoPlayMuted(false);
            }
            return builder.build();
        }
    }

    private void bindImageAndText(DelegateFragment context, NativeUnifiedADData ad) {
        int patternType = ad.getAdPatternType();
        // Only pattern types 1 and 2 get an image load and text; for other types the title,
        // description and image keep whatever they showed before. Glide loads asynchronously and
        // delivers the bitmap through createCoverTarget.
        if (patternType == 1 || patternType == 2) {
            Glide.with(context)
                    .load(ad.getImgUrl())
                    .asBitmap()
                    .into(createCoverTarget(imageView));
            titleView.setText(nullToEmpty(ad.getTitle()));
            descView.setText(nullToEmpty(ad.getDesc()));
        }
    }


    /**
     * Sets the bitmap straight onto the given view when it is ready; on failure it runs the base
     * handler and then reports the exception.
     */
    private com.bumptech.glide.request.target.SimpleTarget<Bitmap> createCoverTarget(final ImageView target) {
        return new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                target.setImageBitmap(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                ExceptionReporter.getInstance().reportException(11145381, e);
            }
        };
    }

    /**
     * Non-app ads always read "浏览" (browse). App ads map status 0, 1, 2, 4, 8 and 16 to download,
     * launch, update, a progress percentage, install and retry labels, and any other status falls
     * back to browse. With status 4, a progress of 40 shows "40%".
     */
    public static void updateActionButton(Button actionButton, NativeUnifiedADData ad) {
        if (!ad.isAppAd()) {
            actionButton.setText("浏览");
            return;
        }
        switch (ad.getAppStatus()) {
            case 0:
                actionButton.setText("下载");
                break;
            case 1:
                actionButton.setText("启动");
                break;
            case 2:
                actionButton.setText("更新");
                break;
            case 4:
                actionButton.setText(ad.getProgress() + "%");
                break;
            case 8:
                actionButton.setText("安装");
                break;
            case 16:
                actionButton.setText("下载失败，重新下载");
                break;
            default:
                actionButton.setText("浏览");
                break;

        }
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so both come back as "" and setText never
     * receives null.
     */
    private String nullToEmpty(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }
}
