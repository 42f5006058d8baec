/*
 * Renders the player's favorite button and toggles the current song's favorite state on click,
 * asking the user to log in first when needed. A click with no current song only shows a toast. A
 * logged-out click registers a one-shot LoginCallbackManager callback and opens login, possibly
 * behind a fee guide dialog, so the toggle happens only after login or registration succeeds.
 * toggleFavorite flips the button's drawn state and posts two events on PlayerEventBus, one
 * carrying the song hash and the previous state. LikePresenter pushes liked state into the button
 * and answers state queries through LikeEvent callbacks.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.dialog.MusicFeeGuideDialog;
import com.zaltatro.android.app.player.domain.func.data.PlayerMoreClickEvent;
import com.zaltatro.android.app.player.event.PlayerActionEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.callback.PlayerCallbackEvent;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.netmusic.discovery.dailybills.LoginCallbackManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.kpi.ReportScheduler;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.BaseEventBusEvent;

public class PlayerLikeButtonView extends BaseMvpFrameLayout implements MvpView {

    /**
     * Set in initView. Its hasFav flag holds the favorite state currently drawn, which
     * toggleFavorite and LikePresenter both read and write.
     */
    private ScaleAnimatorImageView likeButton;

    @Override
    protected View createContentView(Context context) {
        return LayoutInflater.from(getContext()).inflate(R.layout.player_like_button_view, this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View contentView) {
        likeButton = (ScaleAnimatorImageView) contentView.findViewById(R.id.player_like_button);
        likeButton.setInterval(100L);
        likeButton.setClickableInterval(100L);
        // Uses ScaleAnimatorImageView's own click hook. The v passed in is the button itself,
        // which is why it is cast back to ScaleAnimatorImageView below.
        likeButton.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // click tracking must never break the click itself
                }
                ReportScheduler.report("点击收藏");
                // With no current song there is nothing to favorite, so the click ends after the
                // toast, before any login handling.
                if (PlaybackServiceUtil.getCurKGMusicWrapper() == null) {
                    ToastUtils.show(getContext(), R.string.player_no_current_song);
                    return;
                }
                if (!UserPrefs.isLogin()) {
                    StatisticsReporter.onEvent(EasyTraceKeys.PLAYER_FAV_UNLOGIN);
                    // Each of the three outcomes clears the callback first, so it fires at most
                    // once. Success by login or by registration then applies the toggle the user
                    // asked for, while cancel drops it.
                    LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
                        @Override
                        public void onLoginSuccess(FrameworkActivity activity) {
                            LoginCallbackManager.getInstance().clearCallback();
                            toggleFavorite((ScaleAnimatorImageView) v);
                        }

                        @Override
                        public void onRegisterSuccess(FrameworkActivity activity) {
                            LoginCallbackManager.getInstance().clearCallback();
                            toggleFavorite((ScaleAnimatorImageView) v);
                        }

                        @Override
                        public void onCancel(FrameworkActivity activity) {
                            LoginCallbackManager.getInstance().clearCallback();
                        }
                    });

                    // Both branches open the same login page. With the guide enabled, login opens
                    // only if the user confirms the dialog.
                    if (MusicFeeGuideDialog.isGuideEnabled()) {
                        MusicFeeGuideDialog musicFeeGuideDialog = new MusicFeeGuideDialog(mContext);
                        musicFeeGuideDialog.setListener(new MusicFeeGuideDialog.MusicFeeGuideListener() {
                            @Override
                            public void onConfirm() {
                                KGSystemUtil.startLoginFragment(mContext, true, "收藏");
                            }
                        });
                        musicFeeGuideDialog.show();
                    } else {
                        KGSystemUtil.startLoginFragment(mContext, true, "收藏");
                    }
                } else {
                    toggleFavorite((ScaleAnimatorImageView) v);
                }
            }
        });
    }

    public PlayerLikeButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlayerLikeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected LikePresenter newPresenter() {
        return new LikePresenter(this);
    }

    public static class LikeEvent extends BaseEventBusEvent {

        public LikeEvent(short what) {
            super(what);
        }

        public LikeEvent(short what, Object... arguments) {
            super(what, arguments);
        }

    }

    public static class LikePresenter extends BasePresenter<PlayerLikeButtonView> {

        public LikePresenter(PlayerLikeButtonView view) {
            super(view);
        }

        public void onEventMainThread(PlayerMoreClickEvent event) {
            if (getView() == null)
                return;

            switch (event.type) {
                case 48:
                    // For type 48, value must be a non-null Boolean, since it is unboxed here.
                    boolean liked = (Boolean) event.value;
                    getView().updateLikeButton(liked);
                    break;
            }
        }

        public void onEventMainThread(LikeEvent event) {
            if (getView() == null)
                return;

            switch (event.getWhat()) {
                case 1:
                    // For what 1, argument 0 must be a non-null Boolean; it is passed on to
                    // setFavorDrawableNeedOpposite.
                    getView().getLikeButton().setFavorDrawableNeedOpposite((Boolean) event.getArgument(0));
                    break;
                case 2:
                    // What 2 is a query: the button's current hasFav is handed to the event's
                    // callback, and nothing happens when there is no callback.
                    if (event.getCallback() != null)
                        event.getCallback().onResult(getView().getLikeButton().hasFav);
                    break;
            }
        }

    }

    public ScaleAnimatorImageView getLikeButton() {
        return likeButton;
    }

    final void toggleFavorite(ScaleAnimatorImageView imageView){
        // The state from before the toggle is what goes out as FAV_STATE. Example: with hasFav
        // true, a logged-in user sees the button switch to false, and the bundle carries FAV_STATE
        // true with the current song's hash.
        boolean favoriteState = imageView.hasFav;
        boolean newFavoriteState = !favoriteState;
        // The drawn state changes only for a logged-in user, but both events are posted either
        // way.
        if(UserPrefs.isLogin()) {
            imageView.setHasFav(newFavoriteState);
        }
        // PlayerActionEvent 134 is posted before the callback event that carries the bundle.
        PlayerEventBus.post(new PlayerActionEvent((short) 134));
        PlayerCallbackEvent event = new PlayerCallbackEvent((short) 1);
        Bundle bundle = new Bundle();
        bundle.putString("FAV_HASH", PlaybackServiceUtil.getCurrentHashvalue());
        bundle.putBoolean("FAV_STATE", favoriteState);
        event.data = bundle;
        PlayerEventBus.post(event);
    }


    /**
     * Called by LikePresenter for PlayerMoreClickEvent type 48. An OutOfMemoryError while
     * redrawing is printed rather than thrown.
     */
    private void updateLikeButton(boolean liked) {
        if (DebugLog.DEBUG)
            DebugLog.d("PlayerPresenter", "updateLikeButton: liked-" + liked);
        try {
            likeButton.setHasFav(liked);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

}
