/*
 * Shows the MV entry tab on the player page and keeps its style and visibility in step with player
 * events. The view inflates its layout and styles the label. On a tap it records the click, posts
 * a TopAlphaEvent and sends a click trace. The nested presenter handles MvEvent and PlayerEvent on
 * the main thread. MvEvent code 1 sets the view's visibility after an optional delay and may
 * report a show statistic, and PlayerEvent type 51 restyles the tab.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.domain.func.data.TopAlphaEvent;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.BaseEventBusEvent;

/**
 * MV入口
 */
public class PlayerTopMvView extends BaseMvpFrameLayout implements MvpView {

    /**
     * Label inside the inflated layout. It is assigned in initViews, so updateTabStyle can only
     * work after onViewCreated has run.
     */
    private TextView mvTextView;

    public PlayerTopMvView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerTopMvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View onCreateView(Context context) {
        // Passing this view as the root attaches the layout's contents under this FrameLayout, and
        // the returned view is this view itself.
        return LayoutInflater.from(getContext()).inflate(R.layout.c8b, this);
    }


    @Override
    protected void onViewCreated(View view) {
        initViews();

        // The whole view is the click target, not just the label.
        setOnClickListener(new View.OnClickListener() {
            void trackClick(View v) {
                PlayerEventBus.post(new TopAlphaEvent((short) 2));
                BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.PLAYER_TOP_MV_CLICK));
            }

            @Override
            public void onClick(View v) {
                // Any Throwable from click collection is swallowed, so the event post and trace
                // below still run.
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                trackClick(v);
            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    protected PlayerTopMvPresenter newPresenter() {
        return new PlayerTopMvPresenter(this);
    }

    private void initViews() {
        mvTextView = (TextView) findViewById(R.id.cqx);
        setSelected(true);
        // Initial styling happens here. Later restyles arrive through the presenter as PlayerEvent
        // type 51.
        updateTabStyle();
    }

    /**
     * Chooses one of two background and text-colour pairs depending on
     * PlayerSettings.refreshStyle(), so a change of that setting shows up on the next call.
     */
    public void updateTabStyle() {
        if (PlayerSettings.refreshStyle()) {
            mvTextView.setBackgroundResource(R.drawable.a7m);
            mvTextView.setTextColor(getResources().getColor(com.zaltatro.common.R.color.player_tab_text_color));
        } else {
            mvTextView.setTextColor(Color.WHITE);
            mvTextView.setTextColor(getResources().getColor(com.zaltatro.common.R.color.player_tab_text_color_highlight));
            mvTextView.setBackgroundResource(R.drawable.a7p);
        }
    }

    @Override
    protected void onPause() {

    }

    /**
     * Bus event carrying a code and varargs arguments. For code 1 the presenter reads a visibility
     * Integer at argument 0 and an optional Long delay in milliseconds at argument 1.
     */
    public static class MvEvent extends BaseEventBusEvent {
        public MvEvent(short what, Object... arguments) {
            super(what, arguments);
        }
    }

    public static class PlayerTopMvPresenter extends BasePresenter<PlayerTopMvView> {
        /**
         * Time of the last report, taken from System.currentTimeMillis(). It starts at 0, so the
         * first call passes the one-second throttle.
         */
        private long lastClickTime;

        public PlayerTopMvPresenter(PlayerTopMvView topMvView) {
            super(topMvView);
        }

        /**
         * Reports at most once per second. With lastClickTime at 5000, a call at 5800 is dropped
         * because 800 is not over 1000, and a call at 6001 goes through and moves lastClickTime to
         * 6001. The report is sent only when the fragment from PlayerSettings is a PlayerFragment.
         * It carries the current album id, the track hash and one of two fixed labels chosen by
         * isInMusicTab().
         */
        private void reportMvClick() {
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                lastClickTime = System.currentTimeMillis();
                DelegateFragment delegateFragment = PlayerSettings.getFragment();
                if (delegateFragment instanceof PlayerFragment) {
                    StatisticsReporter.report(new EasyTraceTask(getView().getContext(), EasyTraceEvent.PLAYER_TOP_MV_SHOW)
                            .setScidAlbumid(String.valueOf(PlaybackServiceUtil.getCurrentAlbumId()))
                            .setIvarr2(((PlayerFragment) delegateFragment).isInMusicTab()
                                    ? "\u5728\u524d\u7f6e\u9875\u9762"
                                    : "\u4e0d\u5728\u524d\u7f6e\u9875\u9762"
                            ).setSh(PlaybackServiceUtil.getHashvalue()));
                }
            }
        }


        public void onEventMainThread(final PlayerTopMvView.MvEvent event) {
            // The view can be gone by the time the bus delivers, so each handler returns early on
            // null.
            if (getView() == null) {
                return;
            }
            if (event.getWhat() == 1) {
                // The delay comes from argument 1. A null argument means a delay of 0 ms.
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A non-Integer argument 0 turns the event into a no-op.
                        if (event.getArgument(0) instanceof Integer) {

                            // A request to show is ignored while long audio is playing, but a
                            // request to hide still applies.
                            if ((Integer) event.getArgument(0) == View.VISIBLE && LongAudioUtils.isLongAudioPlaying()) {
                                return;
                            }
                            getView().setVisibility((Integer) event.getArgument(0));
                            // Only a change to VISIBLE triggers the throttled statistics report.
                            if ((Integer) event.getArgument(0) == View.VISIBLE) {
                                reportMvClick();
                            }
                        }
                    }
                }, event.getArgument(1) == null ? 0L : ((Long) event.getArgument(1)).longValue());
            }
        }

        public void onEventMainThread(PlayerEvent event) {
            if (getView() == null) {
                return;
            }
            // All other PlayerEvent types are ignored.
            if (event.type == 51) {
                getView().updateTabStyle();
            }
        }
    }
}
