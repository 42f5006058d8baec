/*
 * Lazily inflates a banner from a ViewStub and shows it with a short scale-and-fade entrance. The
 * owner calls ensureInflated before updateView, while setClickListener may come before or after
 * inflation because the listener is stored and applied again. updateView loads the cover with
 * Glide, prefixes the text with the user's nickname in bold black and plays the entrance, or hides
 * the banner when the text is empty. Visibility changes go through setVisible, which also sets a
 * static flag read by isShowing.
 */
package com.zaltatro.android.app.player.toppop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.glide.RoundedCornersTransformation;

public class ShortVideoGuideForAnchorLayout {
    private ViewStub viewStub;
    private View rootView;
    private Context context;
    private TextView tipsView;
    private ImageView coverImage;
    private ImageView closeButton;

    private View.OnClickListener clickListener;
    private ValueAnimator showAnimator;
    private int screenWidth;

    public ShortVideoGuideForAnchorLayout(Context context, ViewStub viewStub) {
        this.viewStub = viewStub;
        this.context = context;
        // Read once here; layoutBanner sizes and spaces the banner from it.
        screenWidth = DisplayUtils.getScreenWidth(KGApplication.getContext());
    }

    public void setClickListener(View.OnClickListener clickListener) {
        // Applies to views that already exist; before inflation it is stored, and ensureInflated
        // applies it.
        this.clickListener = clickListener;
        if (rootView != null) {
            View view = rootView.findViewById(R.id.lzp);
            view.setOnClickListener(this.clickListener);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(this.clickListener);
        }
    }

    /**
     * @return 本次是否是首次初始化，false表示之前已经初始化过
     */
    public boolean ensureInflated() {
        // rootView guards the stub, since a ViewStub can be inflated only once.
        boolean isFirstTime = false;
        if (rootView == null) {
            isFirstTime = true;
            rootView = viewStub.inflate();
            coverImage = (ImageView) rootView.findViewById(R.id.lzq);
            tipsView = (TextView) rootView.findViewById(R.id.lzr);
            closeButton = (ImageView) rootView.findViewById(R.id.lzs);
            // Applies any listener stored before inflation; with none stored, the views get a null
            // listener.
            setClickListener(clickListener);
            layoutBanner();
        }
        return isFirstTime;
    }

    /**
     * Requires ensureInflated first, since rootView is null before.
     */
    public ViewGroup.LayoutParams getLayoutParams() {
        return rootView.getLayoutParams();
    }

    public View getRootView() {
        return rootView;
    }

    private void layoutBanner() {
        if (rootView == null) return;
        // Example: a 1080 px screen gives a minimum width of 540 and side margins of (int) 129.6 =
        // 129.
        rootView.setMinimumWidth(screenWidth / 2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) (screenWidth * 0.12f);
        params.setMargins(margin, 0, margin, 0);
        // CENTER_HORIZONTAL is read only by a RelativeLayout parent.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootView.setLayoutParams(params);
    }

    /**
     * Does nothing before inflation, leaving the static flag as it was.
     */
    private void setVisible(boolean isVisible) {
        if (rootView == null) return;
        ShortVideoGuideForAnchorLayout.isVisible = isVisible;
        rootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (DebugLog.isDebug()) {
            DebugLog.log("ShortVideoGuideForAnchorController ShortVideoGuideForAnchorLayout setVisibility: " + isVisible);
        }
    }

    /**
     * Static, so isShowing reports the last set value across all instances.
     */
    private static boolean isVisible;

    public static boolean isShowing() {
        return isVisible;
    }

    public void updateView(String url, String desc) {
        if (DebugLog.isDebug()) {
            DebugLog.log("ShortVideoGuideForAnchorController ShortVideoGuideForAnchorLayout updateView");
        }
        // An empty text hides the banner instead of showing a bare nickname.
        if (TextUtils.isEmpty(desc)) {
            setVisible(false);
        } else {
            int radius = DisplayUtil.dp2px(context, 2.0F);
            // Glide applies CenterCrop, then rounds the corners by 2 dp, and shows the placeholder
            // while loading.
            BitmapTransformation[] transformations = new BitmapTransformation[]{new CenterCrop(context), new RoundedCornersTransformation(context, radius, radius)};
            Glide.with(context).load(url).bitmapTransform(transformations).placeholder(R.drawable.e38).into(coverImage);
            String nickName = UserPrefs.getNickname();
            // Example: nickname abc and text xyz give abc，xyz, with the bold black spans covering
            // indices 0 to 3, the nickname only.
            String finalDesc = nickName + "，" + desc;
            SpannableString ss = new SpannableString(finalDesc);
            ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, nickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, nickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tipsView.setText(ss);
            showWithAnimation();
        }
    }

    public void hide() {
        // Cancelling first stops further updates from changing the view once it is gone.
        cancelAnimation();
        setVisible(false);
    }

    private void cancelAnimation() {
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
    }

    private void showWithAnimation() {
        cancelAnimation();
        setVisible(true);
        // Clears any horizontal shift before the entrance.
        rootView.setTranslationX(0);
        showAnimator = ValueAnimator.ofFloat(0, 1);
        showAnimator.setDuration(383);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Also runs after a cancel, snapping the view to full size and opacity.
                rootView.setScaleX(1);
                rootView.setScaleY(1);
                rootView.setAlpha(1);
            }
        });

        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Example: value 0 gives scale 0.9 and alpha 0; value 0.5 gives 0.95 and 0.5;
                // value 1 gives full size and opacity.
                float scale = 0.9f + 0.1f * value;
                rootView.setScaleX(scale);
                rootView.setScaleY(scale);
                rootView.setAlpha(value);
            }
        });
        showAnimator.start();
    }
}
