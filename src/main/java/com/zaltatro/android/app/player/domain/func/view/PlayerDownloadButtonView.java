/*
 * Renders the player's download button, turns clicks on it into a download request and keeps its
 * icon current through an MVP presenter. Each click is first reported to click tracking, the KPI
 * scheduler and two trace helpers. It then posts PlayerFuncEvent 2 on PlayerEventBus, but only
 * when EnvManager reports the device online. DownloadPresenter receives DownloadEvent and
 * PlayerPresenter.PlayerEvent in main-thread event handlers and calls updateDownloadIcon, which
 * picks one of four drawables from three flags.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.domain.func.data.event.PlayerFuncEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.sv.PlayerTraceHelper;
import com.zaltatro.android.app.player.widget.PlayerImageButton;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.kpi.ReportScheduler;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.BaseEventBusEvent;

public class PlayerDownloadButtonView extends BaseMvpFrameLayout implements MvpView {

    /**
     * Set in initView from the inflated layout. updateDownloadIcon dereferences it, so icon
     * updates are only valid after initView has run.
     */
    private PlayerImageButton downloadButton;

    @Override
    protected View createContentView(Context context) {
        // Inflating with this as the root attaches the layout to this frame and returns this same
        // view as the content view.
        return LayoutInflater.from(getContext()).inflate(R.layout.player_download_button_view, this);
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
        downloadButton = (PlayerImageButton) findViewById(R.id.player_download_button);
        // The listener sits on the whole frame rather than on downloadButton, so a tap anywhere
        // inside the frame counts as a download click.
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // click tracking must never break the click itself
                }
                ReportScheduler.report("点击下载");
                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.PLAYER_DOWNLOAD_CLICK));
                PlayerTraceHelper.trace(EasyTraceEvent.PLAYER_DOWNLOAD_BUTTON_CLICK);
                // Reporting runs before the network check, so offline taps are still counted. They
                // show the no-network tip and post no event.
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showNoNetworkTip(mContext);
                    return;
                }
                PlayerEventBus.post(new PlayerFuncEvent((short) 2));
            }

        });
    }

    public PlayerDownloadButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlayerDownloadButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Factory called by createPresenter. Subclasses can override it to supply another
     * DownloadPresenter.
     */
    protected DownloadPresenter newPresenter() {
        return new DownloadPresenter(this);
    }

    public static class DownloadEvent extends BaseEventBusEvent {

        public DownloadEvent(short what, Object... arguments) {
            super(what, arguments);
        }

    }

    public static class DownloadPresenter extends BasePresenter<PlayerDownloadButtonView> {

        public DownloadPresenter(PlayerDownloadButtonView view) {
            super(view);
        }

        /**
         * The name follows the greenrobot EventBus convention for main-thread delivery. It returns
         * early when the presenter has no view attached.
         */
        public void onEventMainThread(DownloadEvent event) {
            if (getView() == null)
                return;

            switch (event.getWhat()) {
                case 1:
                    // For what 1, the three arguments must be non-null Booleans in the order
                    // downloaded, matched, VIP, because each is unboxed on its way into
                    // updateDownloadIcon.
                    getView().updateDownloadIcon((Boolean) event.getArgument(0),
                            (Boolean) event.getArgument(1),
                            (Boolean) event.getArgument(2));
                    break;
            }
        }

        public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
            if (getView() == null)
                return;

            switch (event.getWhat()) {
                case 20:
                    // Resets to the plain download icon: "not downloaded" plus "matched" skips
                    // both the downloaded branch and the fee/VIP branch.
                    getView().updateDownloadIcon(false, true, false);
                    break;
            }
        }

    }

    /**
     * Downloaded takes priority over the other flags, and only an unmatched song shows a VIP or
     * fee icon. Example: (false, false, true) gives player_btn_download_vip, (false, false, false)
     * gives player_btn_download_fee, and (true, any, any) gives player_btn_downloaded.
     */
    public void updateDownloadIcon(boolean isDownloaded, boolean isMatched, boolean isVipSong) {
        if (isDownloaded)
            downloadButton.setImageResource(com.zaltatro.common.R.drawable.player_btn_downloaded);
        else if (!isMatched) {
            if (isVipSong)
                downloadButton.setImageResource(com.zaltatro.common.R.drawable.player_btn_download_vip);
            else
                downloadButton.setImageResource(com.zaltatro.common.R.drawable.player_btn_download_fee);
        } else
            downloadButton.setImageResource(com.zaltatro.common.R.drawable.player_btn_download);
    }

}
