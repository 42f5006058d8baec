/*
 * An entry button in the player that shows a short-video icon with either a red dot, a formatted
 * count or nothing. The presenter first asks the player, through a PlayerCallbackEvent, for the
 * playing track's hash, name and id, then requests the video entity for that hash. It maps the
 * response to a ShortVideoState through setVideoState. setVideoState recomputes the badge from
 * that state and VideoCountCache and posts updateShortVideoCount to the view. A click goes to
 * onRedeemClick. Bus events can re-request, refresh, clear, hide or show the button. Initial
 * visibility depends on the short-video config switch and on whether long audio is playing.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.event.PlayerActionEvent;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.ShortVideoExposeEvent;
import com.zaltatro.android.app.player.event.callback.BackgroundTask;
import com.zaltatro.android.app.player.event.callback.PlayerCallbackEvent;
import com.zaltatro.android.app.player.domain.accompaniment.VideoCountCache;
import com.zaltatro.android.app.player.entity.ShortVideoState;
import com.zaltatro.android.app.player.entity.VideoCountInfo;
import com.zaltatro.android.app.player.shortvideo.ShortVideoRewardManager;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.sv.ArgumentUtils;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.widget.PlayerImageButton;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BaseMvpRelativeLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.fanxing.ums.UmsAgent;

import de.greenrobot.event.BaseEventBusEvent;
import de.greenrobot.event.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 短视频和MV入口
 */
public class PlayerMvButtonView extends BaseMvpRelativeLayout implements MvpView {
    /**
     * videoState is the latest result, or null; shortVideoCount is written back by the view each
     * time the badge updates.
     */
    public static class PlayerMvPresenter extends BasePresenter<PlayerMvButtonView> {
        public ShortVideoState videoState;
        public int shortVideoCount = 0;

        public PlayerMvPresenter(PlayerMvButtonView view) {
            super(view);
        }

        @Override
        public void onShow() {
            super.onShow();
            // Each time the presenter is shown, the status for the current track is requested
            // again.
            requestShortVideoStatus();
        }

        public void setVideoState(ShortVideoState videoState) {
            this.videoState = videoState;
            // Every state change, including null, recomputes and redraws the badge.
            refreshCount();
        }

        public void onRedeemClick() {
            // 短视频
            if (videoState != null && videoState.redeemed && !StringUtils.isEmpty(videoState.vid) && videoState.id > 0) {
                ShortVideoRewardManager.redeem(videoState.vid, videoState.id);
                if (getView() != null) {
                    getView().updateShortVideoCount(false, 0);
                }
            }
            // The flag is cleared either way, so a second click does not redeem again; event 99 is
            // posted even when the state is null.
            if (videoState != null) {
                videoState.redeemed = false;
            }
            PlayerEventBus.post(new PlayerEvent((short) 99, videoState));
        }

        /**
         * Example: a cache count of 12 plus a state count of 3 gives 15, with negative values
         * taken as 0. Without a cache entry the result is 0 with no red dot, even when the state
         * is flagged redeemed.
         */
        public void refreshCount() {
            int count = 0;
            int commentCount = 0;
            boolean isRed = false;
            ShortVideoState videoState = this.videoState;
            if (videoState != null) {
                // 短视频
                VideoCountInfo info = VideoCountCache.get(videoState.id);
                if (info != null) {
                    commentCount = videoState.count >= 0 ? videoState.count : 0;
                    count = info.count >= 0 ? info.count : 0;
                    count += commentCount;
                    isRed = videoState.redeemed;
                }
            }
            if (getView() != null) {
                final int finalCount = count;
                final boolean finalRed = isRed;
                // The badge update goes through the view's post, so refreshCount can be called
                // from any thread.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        getView().updateShortVideoCount(finalRed, finalCount);
                    }
                });
            }
        }

        private void requestShortVideoStatus() {
            // Requests only when the short video switch is on, and only for a player
            // fragment that is showing or active.
            if (!ConfigManager.getInstance().getBoolean(AppConstants.SHORT_VIDEO_SWITCH, true)) {
                return;
            }
            // Requests only when the stored fragment is a PlayerFragment; it returns only when the
            // fragment is neither fragment-active nor flagged active.
            if (PlayerSettings.getFragment() == null || !(PlayerSettings.getFragment() instanceof PlayerFragment)) {
                return;
            }
            PlayerFragment fragment = ((PlayerFragment) PlayerSettings.getFragment());
            if (!fragment.isFragmentActive() && !fragment.isActive) {
                return;
            }
            // 直接请求短视频状态
            PlayerEventBus.post(new PlayerCallbackEvent((short) 5,
                    new BackgroundTask<Integer>(new Integer[0]) {
                        @Override
                        public void onResult(Object... objs) {
                            long aid = (Long) ArgumentUtils.getArg(objs[2]);
                            String name = (String) ArgumentUtils.getArg(objs[1]);

                            UmsAgent.onEventWithTwoParams(KGApplication.getContext(),
                                    "fx_ting_play_page_music_entry_exposed",
                                    null, "" + aid, "");
                            String hash = (String) ArgumentUtils.getArg(objs[0]);
                            fetchVideoEntity(hash, name, aid);
                        }
                    }));
        }

        private void fetchVideoEntity(String playingHash, String songName, long aid) {
            // Without a playing hash there is nothing to look up, so the state is cleared.
            if (TextUtils.isEmpty(playingHash)) {
                setVideoState(null);
                return;
            }

            // Two callbacks are attached after the io and main-thread schedulers: the first maps
            // the entity, and the second turns any error into a cleared state.
            new ShortVideoRewardManager().requestVideoEntity(playingHash, "" + aid)
                    .b(Schedulers.io())
                    .a(AndroidSchedulers.mainThread())
                    .a((entity) -> {
                        // Valid but not red gives a plain state. Valid and red posts an exposure
                        // event and then checks redeem status. Invalid with code 0 gives a zero
                        // count, and anything else clears the state.
                        if (entity != null && entity.isDataValid()) {
                            int count = entity.getData();
                            if (!entity.isRed()) {
                                // Note the two constructor orders: (aid, count) for a plain state,
                                // and (count, true, vid, aid) for a redeemable one.
                                setVideoState(new ShortVideoState(aid, count));
                            } else {
                                EventBus.getDefault().post(new ShortVideoExposeEvent(playingHash, count));
                                ShortVideoRewardManager.queryRedeem(entity.getVid(), aid, (redeemResult) -> {
                                    // Only an explicit false from the redeem query gives the
                                    // redeemable red state; true or null falls back to a plain
                                    // state.
                                    if (redeemResult != null && !redeemResult) {
                                        setVideoState(new ShortVideoState(count, true, entity.getVid(), aid));
                                    } else {
                                        setVideoState(new ShortVideoState(aid, count));
                                    }
                                });
                            }
                        } else {
                            if (entity != null && entity.getCode() == 0) {
                                setVideoState(new ShortVideoState(aid, 0));
                            } else {
                                setVideoState(null);
                            }
                        }
                    }, (throwable) -> {
                        setVideoState(null);
                    });
        }

        /**
         * 视频评论有更新
         */
        public void registerDataListener() {
            // The callback ignores which id changed and recomputes the badge for the current
            // state.
            VideoCountCache.refreshAsync(new VideoCountCache.VideoCountCallback() {
                @Override
                public void onCount(long aid, int count) {
                    refreshCount();
                }
            });
        }

        /**
         * What 1 refreshes the badge, and what 2 replaces the state with argument 0, which may be
         * null.
         */
        public void onEventMainThread(PlayerMvEvent event) {
            if (getView() == null) {
                return;
            }
            switch (event.getWhat()) {
                case 1:
                    refreshCount();
                    break;
                case 2:
                    ShortVideoState videoState = (ShortVideoState) event.getArgument(0);
                    setVideoState(videoState);
                    break;
                default:
                    break;
            }
        }

        /**
         * Code 11 re-requests the status, 20 clears it, 22 hides the button, and 23 shows it only
         * while the short-video switch is on.
         */
        public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
            if (getView() == null) {
                return;
            }
            switch (event.getWhat()) {
                case 11:
                    requestShortVideoStatus();
                    break;
                case 20:
                    setVideoState(null);
                    break;
                case 22:
                    // 隐藏mv入口
                    PlayerUtils.hideViews(new View[]{getView()});
                    break;
                case 23:
                    // 显示mv入口
                    if (ConfigManager.getInstance().getBoolean(AppConstants.SHORT_VIDEO_SWITCH, true)) {
                        PlayerUtils.showViews(new View[]{getView()});
                    }
                    break;
                default:
                    break;
            }
        }

        public void onEventMainThread(PlayerActionEvent event) {
            if (event.action == 25) {
                // Each action-25 event registers the count listener again.
                registerDataListener();
            }
        }
    }

    public static class PlayerMvEvent extends BaseEventBusEvent {
    }

    private TextView countText;
    private PlayerImageButton shortVideoIcon;

    public PlayerMvButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerMvButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(getContext()).inflate(R.layout.c7d, this);
    }

    @Override
    protected void initViews(View view) {
        shortVideoIcon = findViewById(R.id.liu);
        countText = findViewById(R.id.liv);

        // Whole-view click: a Throwable from the collector is swallowed, then the presenter
        // handles the redeem.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trace(v);
                } catch (Throwable e) {
                }
                traceClick(v);
            }

            public void traceClick(View v) {
                ((PlayerMvPresenter) presenter).onRedeemClick();
            }
        });
    }

    protected PlayerMvPresenter createPresenterInstance() {
        return new PlayerMvPresenter(this);
    }

    @Override
    protected void initData() {
        // Visible only when the switch is on, which is its default, and no long audio is playing.
        if (ConfigManager.getInstance().getBoolean(AppConstants.SHORT_VIDEO_SWITCH, true)
                && !LongAudioUtils.isLongAudioPlaying()) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return createPresenterInstance();
    }

    /**
     * Red dot drawable, built on first use and reused after that.
     */
    private GradientDrawable countDrawable;

    public void updateShortVideoCount(boolean red, int count) {
        if (DebugLog.enabled) DebugLog.log("jdoe-log", "设置shortvideocount:" + count);
        ((PlayerMvPresenter) presenter).shortVideoCount = count;
        // While the button is not visible nothing else changes, so the badge can be stale until
        // the next update.
        if (this.getVisibility() == VISIBLE) {
            if (Build.VERSION.SDK_INT >= 16) {
                shortVideoIcon.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            // The red state wins over any count and shows an 8dp oval dot to the right of empty
            // text.
            if (red) {
                if (countDrawable == null) {
                    countDrawable = new GradientDrawable();
                    countDrawable.setColor(0xffff5b5a);
                    int bound = DisplayUtil.dipToPixels(getContext(), 8.0F);
                    // setCompoundDrawables uses the drawable's own bounds, so they must be set
                    // here or the dot would have no size.
                    countDrawable.setBounds(0, 0, bound, bound);
                    countDrawable.setShape(GradientDrawable.OVAL);
                }
                shortVideoIcon.setImageResource(com.zaltatro.common.R.drawable.player_sv_icon);
                shortVideoIcon.setShouldClip(true);
                countText.setVisibility(View.VISIBLE);
                countText.setCompoundDrawables(null, null, countDrawable, null);
                countText.setText("");
            } else if (count > 0) {
                shortVideoIcon.setImageResource(com.zaltatro.common.R.drawable.player_sv_comment_icon);
                shortVideoIcon.setShouldClip(true);
                countText.setVisibility(View.VISIBLE);
                countText.setText(StringUtils.formatCount(count));
                // With non-empty formatted text, the icon is dropped from accessibility and the
                // whole button reads as the label plus the count, and the dot is removed.
                if (TextUtils.isEmpty(countText.getText()) == false) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        shortVideoIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    }
                    this.setContentDescription("短视频".concat(" ").concat(countText.getText().toString()).concat("条"));
                    countText.setCompoundDrawables(null, null, null, null);
                }
            } else {
                shortVideoIcon.setImageResource(com.zaltatro.common.R.drawable.player_sv_icon);
                // INVISIBLE rather than GONE keeps the count's layout space; setShouldClip is left
                // as it was.
                countText.setVisibility(View.INVISIBLE);
                countText.setCompoundDrawables(null, null, null, null);
            }
        }
    }
}
