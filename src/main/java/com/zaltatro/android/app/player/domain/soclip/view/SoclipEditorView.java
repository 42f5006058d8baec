/*
 * Edit icon for the soclip portrait mode. When the manager reports the mode unsupported, it
 * inflates nothing and removes itself from its parent. Otherwise it shows or hides itself from
 * playback state, and its presenter feeds it enabled-state and refresh events. A click on an
 * enabled icon opens the skin popup; a click on a disabled icon shows a warning, a free tip or a
 * not-supported toast.
 */
package com.zaltatro.android.app.player.domain.soclip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.lyric.view.PlayerFrontLyric;
import com.zaltatro.android.app.player.domain.soclip.SoclipEvent;
import com.zaltatro.android.app.player.domain.soclip.SoclipPortraitManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.mvp.BaseMvpLinearLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * 动感写真编辑图标
 */
public class SoclipEditorView extends BaseMvpLinearLayout {

    private ImageView editIcon;
    /**
     * False until a soclip event 1 carries true; decides which branch a click takes.
     */
    private boolean layoutEnabled;

    public SoclipEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoclipEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createView(Context context) {
        // Returning null leaves the layout uninflated; initViews then makes the view remove
        // itself.
        if (!SoclipPortraitManager.getInstance().isSupported()) {
            return null;
        }
        return LayoutInflater.from(getContext()).inflate(R.layout.chy, this, true);
    }

    @Override
    protected void initViews(View view) {
        if (!SoclipPortraitManager.getInstance().isSupported()) {
            // Removal is posted to the view's message queue rather than done during
            // initialization. editIcon stays null here, so setLayoutEnabled does nothing for this
            // view.
            post(new Runnable() {
                @Override
                public void run() {
                    if (getParent() instanceof ViewGroup) {
                        ((ViewGroup) getParent()).removeView(SoclipEditorView.this);
                    }
                }
            });
            return;
        }

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editIcon = findViewById(R.id.m6c);
        editIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.fa3));
        // Starting alpha, replaced by 1.0 or 0.5 once setLayoutEnabled runs.
        editIcon.setAlpha(0.85f);
        updateVisibility();
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // Disabled branch: a deferred open shows a warning. Otherwise the free tip is
                // tried only while the free-tip count is above zero, and if no tip is shown the
                // not-supported toast appears.
                if (!layoutEnabled) {
                    if (SoclipPortraitManager.getInstance().deferredOpen) {
                        ToastUtils.showWarning(getContext(), "蓝牙模式下不支持使用动感模式");
                        return;
                    }

                    if (SoclipPortraitManager.getInstance().getFreeTipCount() > 0 && SoclipPortraitManager.getInstance().tryShowFreeTip()) {
                        //音轨内置小弹窗;
                    } else {
                        ToastUtils.show(KGCommonApplication.getContext(), "该歌曲不支持动感写真模式");
                    }
                } else {
                    // Enabled branch: the click is reported and the popup anchored to the icon
                    // opens only when the manager has a skin list.
                    if (SoclipPortraitManager.getInstance().getSkinList() != null ) {
                        // report
                        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SOCLIP_EDITOR_CLICK).setScidAlbumid(PlaybackServiceUtil.getAlbumId() + ""));
                        SoclipPortraitManager.getInstance().showPopup(editIcon);
                    }
                }
            }
        });

    }

    /**
     * Visible only when a current track exists, playback is not local, the queue is not empty, no
     * ad is playing, the mode is opened and the blur level is not 3. Returns whether it chose
     * VISIBLE, which the lyric handler relies on.
     */
    private boolean updateVisibility() {
        if (PlaybackServiceUtil.getCurKGMusicWrapper() != null && !PlaybackServiceUtil.isLocalPlayback()
                && PlaybackServiceUtil.getQueueSize() != 0 && !PlaybackServiceUtil.isPlayingAd()
                && SoclipPortraitManager.getInstance().isOpened() && PlayerSettings.blurLevel != 3) {
            setVisibility(VISIBLE);
            return true;
        } else {
            setVisibility(GONE);
            return false;
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter<SoclipEditorView>(this) {

            public void onEventMainThread(SoclipEvent event) {
                if (getView() == null) {
                    return;
                }
                short w = event.getWhat();
                // Soclip event 1 may carry the enabled flag as a Boolean; the visibility is
                // refreshed either way. Event 3 only refreshes.
                if (w == 1) {
                    if (event.getArgument(0) instanceof Boolean) {
                        getView().setLayoutEnabled((Boolean) event.getArgument(0));
                    }
                    getView().updateVisibility();
                } else if (w == 3) {
                    getView().updateVisibility();
                }
            }

            // Plain onEvent, so unlike the other handlers it is not tied to the main thread. Lyric
            // event 1 with true hides the icon even when the playback checks would show it;
            // updateVisibility runs first and sets VISIBLE, then GONE follows. With false, or when
            // the checks fail, visibility is simply recomputed.
            public void onEvent(PlayerFrontLyric.VisibilityEvent event) {
                if (getView() == null) {
                    return;
                }
                if (event.getWhat() == 1 && event.getArgument(0) instanceof Boolean) {
                    if ((Boolean) event.getArgument(0) && getView().updateVisibility()) {
                        getView().setVisibility(View.GONE);
                    } else {
                        getView().updateVisibility();
                    }
                }
            }

            public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
                if (getView() == null) {
                    return;
                }
                // Player events 1, 2, 3 and 20 all recompute visibility; other codes are ignored.
                switch (event.getWhat()) {
                    case 1:
                    case 2:
                    case 3:
                    case 20:
                        getView().updateVisibility();
                        break;
                }
            }

        };
    }

    @Override
    protected void initData() {

    }

    /**
     * Does nothing when the icon was never inflated, so an unsupported view stays disabled. The
     * alpha is 1.0 when enabled and 0.5 when disabled.
     */
    public void setLayoutEnabled(boolean enabled) {
        if (editIcon == null) {
            return;
        }
        editIcon.setAlpha(enabled ? 1.0f : 0.5f);
        layoutEnabled = enabled;
        if (DebugLog.enabled) {
            DebugLog.info("SoclipEditorView", "setLayoutEnabled" + enabled);
        }
    }

}
