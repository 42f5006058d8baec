/*
 * A small pill-shaped control on the player page that shows whether the current author is followed
 * and lets the user start a follow. A nested FollowPresenter receives player events on the main
 * thread. It calls refreshFollowState, setSingerFollowState or applyFollowState, which choose
 * between hiding the view, a text pill with an icon, or a followed or not-followed icon.
 * followState caches the last state received, and followed together with shadowVisible decides
 * whether the shadow is on. Clicks do not change the state; they post an event to PlayerEventBus,
 * picked by PlayerSettings.blurLevel.
 */
package com.zaltatro.android.app.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.domain.func.data.PlaybackCommand;
import com.zaltatro.android.app.player.domain.func.view.shadowview.ShadowViewUtils;
import com.zaltatro.android.app.player.domain.func.view.shadowview.ShadowViewable;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.widget.DrawableSpan;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpLifecycle;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class PlayerAuthorFollowTextView extends TextView implements ShadowViewable, MvpLifecycle, MvpView {

    /**
     * Created in the constructor and released in onDestroy; the other lifecycle callbacks do
     * nothing.
     */
    private FollowPresenter presenter;

    /**
     * The last known state; 0 hides the view, and for other values applyFollowState picks the
     * look.
     */
    private int followState = 0;
    private GradientDrawable followBackground;
    private Drawable followIcon;
    private SpannableString followText;

    private boolean shadowVisible;
    /**
     * Mirrors the last setFollowed call; a followed view never gets a shadow.
     */
    private boolean followed;

    public PlayerAuthorFollowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        presenter = new FollowPresenter(this);
    }

    public PlayerAuthorFollowTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onDestroy() {
        if(presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onSaveState() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onHide() {

    }

    public static class FollowPresenter extends BasePresenter<PlayerAuthorFollowTextView> {

        public FollowPresenter(PlayerAuthorFollowTextView view) {
            super(view);
        }

        public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
            // Returns early once the view is no longer attached to the presenter. Event codes 1
            // and 2 re-apply the cached state, code 6 applies a new state, and code 3 hides the
            // view; other codes are ignored.
            if(getView() == null) {
                return;
            }
            switch (event.getWhat()) {
                case 1:
                case 2:
                    getView().refreshFollowState();
                    break;
                case 6:
                    // Argument 0 of the event carries the new state as an Integer.
                    getView().setSingerFollowState((Integer) event.getArgument(0));
                    break;
                case 3:
                    getView().applyFollowState(0, false);
                    break;
            }
        }
    }

    private void initView() {
        setIncludeFontPadding(false);
        setEllipsize(TextUtils.TruncateAt.END);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        setGravity(Gravity.CENTER);
        setDuplicateParentStateEnabled(true);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        int corner = DisplayUtils.dipToPx(KGApplication.getContext(), 10);
        followBackground = new GradientDrawable();
        followBackground.setShape(GradientDrawable.RECTANGLE);
        followBackground.setColor(SkinColorUtils.withAlpha(Color.WHITE, 0.12f));
        followBackground.setCornerRadius(corner);

        followIcon = getResources().getDrawable(R.drawable.epi);
        followIcon.setBounds(0, 0, DisplayUtil.dip2px(getContext(), 3), DisplayUtil.dip2px(getContext(), 5));
        followText = new SpannableString("");
        DrawableSpan drawableSpan = new DrawableSpan(followIcon);
        // Embeds the follow icon into followText as a span, so the icon and the text render as one
        // string.
        followText.setSpan(drawableSpan, 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setBackgroundDrawable(followBackground);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // Tracking still happens, but the click does nothing else while player actions are
                // blocked.
                if (PlaybackServiceUtil.isPlayerActionBlocked()) {
                    return;
                }
                // Any blur level other than 3 posts a PlaybackCommand; level 3 posts a PlayerEvent
                // instead.
                if (PlayerSettings.blurLevel != 3) {
                    PlayerEventBus.post(new PlaybackCommand((short) 3));
                } else {
                    PlayerEventBus.post(new PlayerEvent((short) 128));
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Replaces the inflated size; -2 equals Android's WRAP_CONTENT constant for the width, and
        // the height is fixed at 14 dp.
        ViewUtils.setViewSize(this, -2, DisplayUtils.dpToPx(14));
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Dims to 60 percent while pressed; because initView enables duplicateParentState, the
        // parent's pressed state also reaches this view.
        setAlpha(pressed ? 0.6f : 1f);
    }

    /**
     * Example: state 1 with follow true shows the text pill. State 1 with follow false shows the
     * followed icon. State 2 shows the not-followed icon whatever follow is. Visibility is set
     * back to visible only if the view is not already visible.
     */
    public void applyFollowState(int state, boolean follow) {

        if (state == 0) {//0代表隐藏
            this.setVisibility(View.GONE);
            return;
        }

        boolean shouldShowAnim = (state == 1 && follow);

        if (shouldShowAnim) {
            showFollowText();
        } else {
            setFollowed(state == 1);
        }
        if (getVisibility() != VISIBLE) {
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-applies the cached followState, asking the player fragment whether a follow is in
     * progress; it does nothing when the fragment is not a PlayerFragment.
     */
    public void refreshFollowState() {
        DelegateFragment pFragment = PlayerSettings.getFragment();
        if (pFragment instanceof PlayerFragment) {
            int state = followState;
            boolean follow = ((PlayerFragment) pFragment).hasFollowingAuthor(state);
            applyFollowState(state, follow);
        }
    }

    public void setSingerFollowState(int state) {
        if (PlayerSettings.blurLevel != 3) {
            DelegateFragment pFragment = PlayerSettings.getFragment();
            if (pFragment instanceof PlayerFragment) {
                boolean follow = ((PlayerFragment) pFragment).hasFollowingAuthor(state);
                // When hasFollowingAuthor returns false and the state equals the cached one,
                // nothing would change, so the call returns early.
                if (!follow && followState == state) {
                    return;
                }
                followState = state;
                applyFollowState(followState, follow);
            }
        } else {
            followState = state;
        }
    }

    public void showFollowText() {
        // Switches to the text pill. It restores the background and padding that setFollowed
        // clears, and removes any compound icon.
        this.setText(followText);
        this.setPadding(DisplayUtils.dpToPx(4), 0, DisplayUtils.dpToPx(4), 0);
        this.setBackgroundDrawable(followBackground);
        setTextColor(Color.WHITE);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Gives the icon-only look: text, background and padding are cleared, and a left compound
     * drawable shows followed or not-followed. The shadow is then recomputed because it depends on
     * followed.
     */
    public void setFollowed(boolean follow) {
        this.followed = follow;
        setText("");
        setBackgroundDrawable(null);
        if (follow) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ey1, 0, 0, 0);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.exy, 0, 0, 0);
        }
        setPadding(0, 0, 0, 0);
        updateShadow();
    }

    private void updateShadow() {
        // The shadow is on only when setShadowView asked for it and the author is not followed.
        if (shadowVisible && !followed) {
            ShadowViewUtils.setShadowEnabled(this, true);
        } else {
            ShadowViewUtils.setShadowEnabled(this, false);
        }
    }

    @Override
    public void setShadowView(boolean enable) {
        shadowVisible = enable;
        updateShadow();
    }
}
