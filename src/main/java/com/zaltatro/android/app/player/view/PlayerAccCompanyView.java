/*
 * Shows the player page's accompaniment entry (a button with either a count badge or a hint text)
 * and keeps it in step with playback through event-bus events. The presenter's handlers map
 * numeric event codes to view methods. Most of those methods hide the whole view when long audio
 * is active or accompaniment is disabled. Otherwise they let AccompanimentManager fill the button,
 * count container and hint, then call settleAccompanyVisible with the button's resulting
 * visibility. The count is fetched on a worker thread through a database lookup and a network
 * protocol call, and is applied back on the main thread through updateCount.
 */
package com.zaltatro.android.app.player.view;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.accompaniment.AccompanimentManager;
import com.zaltatro.android.app.player.event.PlayerStateEvent;
import com.zaltatro.android.app.player.event.PlayerActionEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.helper.AnimationHelper;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.widget.PlayerImageButton;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.mvp.BaseMvpRelativeLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.dto.sing.accompany.ResponseResult;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.protocol.OpusNumProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.statistics.EventTracker;

import de.greenrobot.event.BaseEventBusEvent;

public class PlayerAccCompanyView extends BaseMvpRelativeLayout
        implements MvpView {
    private PlayerImageButton accButton;

    private TextView hintText;

    private ViewGroup countContainer;
    private ImageView countIcon;
    private TextView countText;
    /**
     * Never started here; settleAccompanyVisible only cancels it when the view is about to be
     * shown from a hidden state.
     */
    private AnimatorSet animatorSet = new AnimatorSet();

    @Override
    protected BasePresenter createPresenter() {
        // newPresenter is protected, so a subclass can return a different AccompanyPresenter
        // without overriding createPresenter.
        return newPresenter();
    }

    public PlayerAccCompanyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerAccCompanyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.c67, this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews(View view) {
        accButton = (PlayerImageButton) contentView.findViewById(R.id.co7);
        accButton.setColorFilter(Color.WHITE);
        hintText = (TextView) contentView.findViewById(R.id.lfg);
        // The hint starts hidden; updateCount shows it only for a positive count with a non-zero
        // switch flag.
        PlayerUtils.hideViews(hintText);

        countContainer = (ViewGroup) contentView.findViewById(R.id.lfh);
        countIcon = (ImageView) contentView.findViewById(R.id.lfi);
        countText = (TextView) contentView.findViewById(R.id.lfj);

        // The listener is set on the whole layout rather than on accButton, so a tap anywhere in
        // the view runs handleClick.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tracking failures are swallowed so they can never stop the click from being
                    // handled.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }

            public void handleClick(View v) {
                // With an empty play queue, action 6 is posted instead and neither the network
                // check nor the trace runs.
                if (PlaybackServiceUtil.getQueueSize() <= 0) {
                    PlayerEventBus.post(new PlayerActionEvent((short) 6));
                    return;
                }

                // checkNetworkWithToast returns false when offline; the click then ends without
                // tracing or posting action 100.
                if (!DisplayUtils.checkNetworkWithToast(PlayerAccCompanyView.this.getContext())) {
                    return;
                }
                BackgroundServiceUtil.trace(new EasyTraceTask(
                        PlayerAccCompanyView.this.getContext(), EasyTraceEvent.ACC_BUTTON_CLICK).setSource("播放页"));

                PlayerEventBus.post(new PlayerActionEvent((short) 100));
            }
        });
    }

    protected AccompanyPresenter newPresenter() {
        return new AccompanyPresenter(this);
    }

    public void initParams() {
        // A no-op unless both the button and this layout are already visible; it never makes a
        // hidden view appear.
        if (PlayerUtils.isViewVisible(accButton) && PlayerUtils.isViewVisible(this)) {
            settleAccompanyVisible(true);
        }
    }

    /**
     * 设置伴唱按钮的显示和隐藏
     */
    public void settleAccompanyVisible(boolean visible) {

        // Only on a hidden-to-shown transition: any running animation is cancelled, and the KTV
        // icon replaces the default icon that updateCount may have left for a zero count.
        if (this.getVisibility() != View.VISIBLE) {
            AnimationHelper.cancelAnimation(animatorSet, this);
            if (visible) {
                accButton.setImageResource(com.zaltatro.common.R.drawable.player_common_ic_ktv);
            }
        }
        // Visibility is set first and then re-checked, so a call with visible=true still ends
        // hidden during long audio or when accompaniment is disabled or should be hidden.
        this.setVisibility(visible ? View.VISIBLE : View.GONE);
        // 长音频播放的时候隐藏伴唱按钮
        if (PlayerUtils.isViewVisible(this) && (LongAudioUtils.isLongAudioActive() ||
                PlaybackServiceUtil.isAccompanyDisabled() || PlaybackServiceUtil.shouldHideAccompany())) {
            PlayerUtils.hideViews(this);
        }
    }

    /**
     * 更新伴唱数
     */
    public void updateCount(int count, int switchOpen) {
        // Three display states: count > 0 with switchOpen 0 shows the badge; count > 0 with any
        // other switchOpen shows the formatted hint; count <= 0 shows the default icon with both
        // hidden. For example, count 15 with switch 0 shows "10+", and count 7 shows "7".
        if (count > 0) {
            if (switchOpen == 0) {
                PlayerUtils.hideViews(hintText);
                accButton.setImageResource(com.zaltatro.common.R.drawable.player_common_ic_ktv);
                countContainer.setVisibility(View.VISIBLE);

                // Counts above 10 are capped at "10+" and use a different badge icon from counts
                // of 1 to 10.
                if (count > 10) {
                    countText.setText("10+");
                    countIcon.setImageResource(R.drawable.evd);
                } else {
                    countText.setText(String.valueOf(count));
                    countIcon.setImageResource(R.drawable.ev9);
                }
            } else {
                PlayerUtils.hideViews(countContainer);
                hintText.setVisibility(View.VISIBLE);

                accButton.setImageResource(com.zaltatro.common.R.drawable.player_common_ic_ktv);

                // Clipping is turned on only in the hint branch; no branch here turns it off
                // again.
                accButton.setShouldClip(true);
                hintText.setText(StringUtils.formatCount(count));
            }
        } else {
            PlayerUtils.hideViews(countContainer);
            accButton.setImageResource(com.zaltatro.common.R.drawable.player_common_ic_ktv_default);
            PlayerUtils.hideViews(hintText);
        }
    }

    /* 刷新可能的伴奏状态 */
    public void refreshAccompanyState() {
        // Same guard as the other sync methods, but loadAccompaniment gets an extra trailing true,
        // which only this method passes.
        if (LongAudioUtils.isLongAudioActive() || PlaybackServiceUtil.isAccompanyDisabled()) {
            this.settleAccompanyVisible(false);
        } else {
            AccompanimentManager.getInstance().
                    loadAccompaniment(accButton, countContainer, hintText, false, true);
            settleAccompanyVisible(PlayerUtils.isViewVisible(accButton));
        }
        // The show event is reported only when the button ended up visible and the current player
        // fragment is a PlayerFragment, whose music-tab flag fills ivarr2.
        if (PlayerUtils.isViewVisible(accButton)) {
            DelegateFragment delegateFragment = PlayerSettings.getFragment();
            if (delegateFragment instanceof PlayerFragment) {
                StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceEvent.ACC_BUTTON_SHOW)
                        .setScidAlbumid(String.valueOf(PlaybackServiceUtil.getCurrentAlbumId()))
                        .setIvarr2(((PlayerFragment) delegateFragment).isInMusicTab() ?
                                "在前置页面" : "不在前置页面").setSh(PlaybackServiceUtil.getHashvalue()));
            }
        }
    }

    public PlayerImageButton getBtnAcc() {
        return accButton;
    }

    /**
     * 重置伴唱状态
     */
    public void resetAccompany() {
        if (LongAudioUtils.isLongAudioActive() || PlaybackServiceUtil.isAccompanyDisabled()) {
            settleAccompanyVisible(false);
        } else {
            // Passes true where applyAccompanyState and onPlayModeChanged pass false;
            // syncAccompany has the same body.
            AccompanimentManager.getInstance()
                    .loadAccompaniment(accButton, countContainer, hintText, true);
            settleAccompanyVisible(PlayerUtils.isViewVisible(accButton));
        }
    }

    public void syncAccompany() {
        if (LongAudioUtils.isLongAudioActive() || PlaybackServiceUtil.isAccompanyDisabled()) {
            settleAccompanyVisible(false);
        } else {
            AccompanimentManager.getInstance()
                    .loadAccompaniment(accButton, countContainer, hintText, true);
            settleAccompanyVisible(PlayerUtils.isViewVisible(accButton));
        }
    }

    public void hideAccompanyViews() {
        // Hides the three child views before the layout itself, so a later show does not bring
        // back a stale badge or hint.
        PlayerUtils.hideViews(accButton, hintText, countContainer);
        settleAccompanyVisible(false);
    }

    public void applyAccompanyState() {
        if (LongAudioUtils.isLongAudioActive() || PlaybackServiceUtil.isAccompanyDisabled()) {
            settleAccompanyVisible(false);
        } else {
            AccompanimentManager.getInstance()
                    .loadAccompaniment(accButton, countContainer, hintText, false);
            settleAccompanyVisible(PlayerUtils.isViewVisible(accButton));
        }
    }

    public void hideAccompany() {
        PlayerUtils.hideViews(accButton, hintText, countContainer);
        // Unlike hideAccompanyViews, this also resets the icon to the KTV drawable.
        accButton.setImageResource(com.zaltatro.common.R.drawable.player_common_ic_ktv);
        settleAccompanyVisible(false);
    }

    public void onPlayModeChanged() {
        // Checks blurLevel 3 instead of the accompaniment-disabled flag, and turns auto refresh on
        // before loading.
        if (PlayerSettings.blurLevel == 3 || LongAudioUtils.isLongAudioActive()) {
            hideAccompany();
        } else {
            AccompanimentManager.getInstance().setAutoRefresh(true);
            AccompanimentManager.getInstance()
                    .loadAccompaniment(accButton, countContainer, hintText, false);
            settleAccompanyVisible(PlayerUtils.isViewVisible(accButton));
        }
    }

    /**
     * Receives event-bus events for the view. Each handler returns early once getView() is null,
     * so events arriving after the view is gone are ignored.
     */
    public static class AccompanyPresenter extends BasePresenter<PlayerAccCompanyView> {
        public AccompanyPresenter(PlayerAccCompanyView view) {
            super(view);
        }

        public void onEventMainThread(PlayerEvent event) {
            if (getView() == null) {
                return;
            }

            short what = event.getWhat();
            switch (what) {
                case 1:
                    getView().initParams();
                    break;

                case 2:
                    // Argument 0 must be a Boolean; any other type, or a missing argument, makes
                    // this cast or unboxing throw.
                    boolean visible = (Boolean) event.getArgument(0);
                    getView().settleAccompanyVisible(visible);
                    break;
            }
        }

        public void onEventMainThread(PlayerActionEvent event) {
            if (getView() == null) {
                return;
            }

            // Only action 25 is handled, and only when the player-notification preference is on.
            // The button is shown at once, and the count loads asynchronously.
            if (event.action == 25 &&
                    UserPrefs.isPlayerNotificationEnabled()) {
                PlayerUtils.showViews(getView().getBtnAcc());
                ThreadUtils.runOnWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        loadCompanyCount();
                    }
                });
                // Runs before the worker thread finishes, so the view is shown with whatever badge
                // state it already had until updateCount arrives.
                getView().settleAccompanyVisible(true);
            }
        }

        // 载入伴唱数
        private void loadCompanyCount() {
            // Runs on a worker thread. Without a current song, or without a KTV hash for it, the
            // method returns and the badge keeps its previous state.
            KGSong curKGSong = PlaybackServiceUtil.getCurKGSong();
            if (curKGSong == null) {
                return;
            }

            String songHash = curKGSong.getHash();
            // The database query keys on the song's mix id and hash; the KTV hash it returns is
            // what the count request is made with.
            KGMusic curKGSongInfo = KGMusicDao.queryMusic(curKGSong.getMixId(), songHash);
            if (curKGSongInfo == null || TextUtils.isEmpty(curKGSongInfo.getKtvHash())) {
                // 无歌曲原唱id, 不展示K歌
                return;
            }
            // Ktv播放页面-展示
            EventTracker.track(KGCommonApplication.getContext(), "ktv_ting_playpage_micro_show");
            // The view is read again after the query because it may have been detached while the
            // worker thread ran.
            PlayerAccCompanyView view = getView();
            if (view == null) {
                return;
            }
            OpusNumProtocol opusNumProtocol = new OpusNumProtocol(view.getContext());
            opusNumProtocol.fetchOpusNum((int) curKGSongInfo.getMixId(), curKGSongInfo.getKtvHash(),
                    curKGSongInfo.getDisplayName(), new OpusNumProtocol.OpusNumCallback() {
                        @Override
                        public void onSuccess(ResponseResult data) {
                            onResult(data);
                        }

                        public void onResult(final ResponseResult response) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null response counts as 0, which sends updateCount down
                                    // its default-icon branch.
                                    int total = response == null ? 0 : response.getTotalOpusNum();
                                    int isSwitchOpen = response == null ? 0 : response.getIsSwitchOpen();
                                    // Re-checked on the main thread because the view can go away
                                    // between the network reply and this runnable.
                                    if (getView() != null) {
                                        getView().updateCount(total, isSwitchOpen);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFail(int code, String msg, ProtocolError error) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null) {
                                        // A failed request is shown the same way as a zero count:
                                        // default icon with badge and hint hidden.
                                        getView().updateCount(0, 0);
                                    }
                                }
                            });
                        }
                    });
        }

        public void onEventMainThread(PlayerStateEvent event) {
            if (getView() == null) {
                return;
            }

            short what = event.getWhat();
            switch (what) {
                // Each state code maps to exactly one view method; codes with no case are ignored.
                case 26:
                    getView().refreshAccompanyState();
                    break;

                case 1:
                    getView().resetAccompany();
                    break;

                case 2:
                    getView().syncAccompany();
                    break;

                case 3:
                    getView().hideAccompanyViews();
                    break;

                case 8:
                    getView().applyAccompanyState();
                    break;

                // Codes 11 and 12 share the play-mode handling.
                case 11:
                case 12:
                    getView().onPlayModeChanged();
                    break;
            }
        }
    }

    /**
     * Carries a short code and optional arguments for the presenter: code 1 re-shows a visible
     * button, and code 2 takes a Boolean visibility as argument 0.
     */
    public static class PlayerEvent extends BaseEventBusEvent {
        public PlayerEvent(short what, Object... objs) {
            super(what, objs);
        }
    }
}
