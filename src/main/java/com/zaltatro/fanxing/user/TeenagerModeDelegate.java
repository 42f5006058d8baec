/*
 * Switches a screen between a teenager-mode view and a normal view, and keeps that choice in step
 * with parental-mode changes. The constructor registers the instance on the default EventBus.
 * bindViews wires two click handlers and sets the starting state. onEventMainThread, which
 * greenrobot EventBus finds by its name and calls on the main thread, picks the view again from
 * YoungModeManager on each ParentalModeChangeEvent.
 */
package com.zaltatro.fanxing.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zaltatro.android.app.setting.ParentalModeChangeEvent;
import com.zaltatro.android.app.setting.ParentalPatternSettingActivity;
import com.zaltatro.android.app.ActivityCallbacks;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.youngmode.YoungModeManager;

import de.greenrobot.event.EventBus;

/**
 * desc: 青少年模式
 */
public class TeenagerModeDelegate {

    /**
     * Both view fields stay null until bindViews runs, and the show methods skip a null view, so
     * an event that arrives earlier changes nothing.
     */
    private View teenagerView;
    private View normalView;
    private Activity activity;

    public TeenagerModeDelegate(Activity activity){
        this.activity = activity;
        EventBus.getDefault().register(this);
    }

    /**
     * 绑定元素并判断需要显示的样式
     * @param teenagerView
     * @param normalView
     */
    public void bindViews(View teenagerView,View normalView){
        this.teenagerView = teenagerView;
        this.normalView = normalView;
        //点击跳转歌曲列表
        this.teenagerView.findViewById(R.id.fx_teenager_mode_jump_song_list).setOnClickListener(new View.OnClickListener() {
            public void onJumpSongListClick(View view) {
                reportTeenagerModeClick();
                // The activity is finished only when it is not an ActivityCallbacks and is not
                // already finishing; an ActivityCallbacks host stays open after the click.
                if (!(TeenagerModeDelegate.this.activity instanceof ActivityCallbacks) && !TeenagerModeDelegate.this.activity.isFinishing()) {
                    TeenagerModeDelegate.this.activity.finish();
                }
            }
            @Override
            public void onClick(View v) {
                // Collection errors are swallowed so that a failure in DataCollector never blocks
                // the click's own action.
                try {
                    DataCollector.getInstance().collect(v);
                } catch (Throwable e) {
                }
                onJumpSongListClick(v);
            }
        });
        this.teenagerView.findViewById(R.id.fx_teenager_mode_close).setOnClickListener(new View.OnClickListener() {
            public void onCloseClick(View view) {
                // This handler changes no view itself; the views switch only when a
                // ParentalModeChangeEvent is later received.
                TeenagerModeDelegate.this.activity.startActivity(new Intent(TeenagerModeDelegate.this.activity, ParentalPatternSettingActivity.class));
            }
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collect(v);
                } catch (Throwable e) {
                }
                onCloseClick(v);
            }
        });
        // Only the teenager state is forced here; when young mode is off neither view is touched,
        // so each keeps the visibility it already had.
        if (YoungModeManager.isYoungModeOn()) {
            this.showTeenagerMode();
        }
    }


    public static void reportTeenagerModeClick() {
        com.zaltatro.common.statistics.report.StatisticsReporter.traceEvent(new com.zaltatro.common.statistics.trace.StatisticsItem(815304, "collection_3_1287576409_72_0", "看-青少年模式", null));
    }

    public void onEventMainThread(ParentalModeChangeEvent event) {
        // Events are ignored while the activity is null or finishing, or when the event is null;
        // the debug log below still runs in every case.
        if (this.activity != null && !this.activity.isFinishing()) {
            if (event != null) {
                if (YoungModeManager.isYoungModeOn()) {
                    this.showTeenagerMode();
                } else {
                    this.showNormalMode();
                }
            }
        }
        if (DebugLog.isEnabled()) {
            DebugLog.info("xfeng", "ParentalPatternStateChangeEvent:FxTeenagerModeDelegate");
        }

    }

    public void release() {
        // Must be called once the owner is done; until then the bus keeps delivering events to
        // this instance and keeps it and its activity reachable.
        EventBus.getDefault().unregister(this);
    }

    /**
     *  显示普通模式
     */
    public void showNormalMode() {
        if (this.teenagerView != null) {
            this.teenagerView.setVisibility(View.GONE);
        }
        if (this.normalView != null) {
            this.normalView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示青少年模式界面
     */
    public void showTeenagerMode() {
        if (this.teenagerView != null) {
            this.teenagerView.setVisibility(View.VISIBLE);
        }
        if (this.normalView != null) {
            this.normalView.setVisibility(View.GONE);
        }
    }

}
