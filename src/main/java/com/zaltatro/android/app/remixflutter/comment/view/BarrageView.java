/*
 * Shows one barrage: an avatar, a nickname and a single-line comment, with slide-and-fade
 * animations in and out. A BarrageViewAgent binds content through setBarrageContentData and then
 * calls showAnimation; hideAnimation reverses it. Visibility is part of the animation contract:
 * showing sets VISIBLE when the animation starts, and hiding sets GONE only when the fade-out
 * ends. Callers read that visibility to decide whether a barrage is still on screen.
 */
package com.zaltatro.android.app.remixflutter.comment.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.remixflutter.data.MusicBarrageResultEntity;
import com.zaltatro.android.common.widget.KGPendantListAvatorImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;

import java.util.regex.Pattern;

public class BarrageView extends FrameLayout {
    private Context context;
    private KGPendantListAvatorImageView avatarView;
    private TextView nicknameView, contentView;
    private boolean shown;
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * constructor's context here; the distance is 12dp converted to pixels.
     */
    private int translationDistance = DisplayUtil.dipToPx(getContext(), 12.0F);
    /**
     * Bound to the looper of the thread that constructs the view, normally the main thread.
     */
    private Handler handler = new Handler();
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideAnimation();
        }
    };
    public static boolean enabled;

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated with no parent and then added as the only child, so the layout's root
        // attributes are not applied by the inflater.
        View view = LayoutInflater.from(context).inflate(R.layout.c_v, null);
        bindViews(view);
        addView(view);
    }

    private void bindViews(View view) {
        avatarView = view.findViewById(R.id.loi);
        contentView = view.findViewById(R.id.lok);
        nicknameView = view.findViewById(R.id.loj);
    }

    public void setBarrageContentData(MusicBarrageResultEntity.BarrageDataBean.BarrageContentBean contentBean) {
        String content = contentBean.getContent();
        // Tabs, carriage returns and newlines are removed so the comment stays on one line, e.g.
        // "nice\nsong" is shown as ": nicesong".
        Pattern pattern = Pattern.compile("\t|\r|\n");
        content = pattern.matcher(content).replaceAll("");
        contentView.setText(": " + content);
        nicknameView.setText(contentBean.getNickname());

        // The application context is used for the load, and the placeholder stays visible until
        // the avatar image arrives.
        Glide.with(KGApplication.getContext())
                .load(contentBean.getHeadimg())
                .placeholder(R.drawable.dwo)
                .into(avatarView);
    }

    /**
     * Only records the flag; it neither animates nor changes visibility.
     */
    public void setShow(boolean show) {
        shown = show;
    }

    public void showAnimation() {
        if (DebugLog.isDebug) DebugLog.debug("BarrageViewAgent","showAnimation");
        this.shown = true;
        // Starts translationDistance pixels below its place and moves up to it over 200 ms while
        // fading in from transparent.
        TranslateAnimation slide = new TranslateAnimation(0, 0,
                translationDistance, 0);
        slide.setDuration(200);
        slide.setFillAfter(true);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(200);
        // true makes both child animations share one interpolator.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(slide);
        set.addAnimation(alpha);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible at the start so a view left GONE by an earlier hide can be seen
                // while it animates in.
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(set);
    }

    public void hideAnimation() {
        this.shown = false;
        if (DebugLog.isDebug) DebugLog.debug("BarrageViewAgent","hideAnimation");
        // Mirror of the show motion: slides down by translationDistance while fading out over 200
        // ms.
        TranslateAnimation slide = new TranslateAnimation(0, 0, 0,
                translationDistance);
        slide.setDuration(200);
        slide.setFillAfter(true);

        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(200);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(slide);
        set.addAnimation(alpha);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only after the fade ends, so visibility checks still see VISIBLE
                // during the 200 ms hide.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(set);

    }

    /**
     * Removes only runnables posted to this view's own handler; hides posted by other handlers are
     * unaffected.
     */
    public void cancelHide() {
        handler.removeCallbacks(hideRunnable);
    }
}
