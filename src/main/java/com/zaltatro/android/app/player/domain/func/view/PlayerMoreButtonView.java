/*
 * A clickable frame-layout button that inflates its layout into itself and, when tapped, logs the
 * tap and signals the player. Each click passes the view to the data collector, queues a
 * background trace task for the player-more event, and posts a PlayerMoreClickEvent carrying code
 * 5 on PlayerEventBus. The presenter adds nothing beyond its binding to this view, and
 * createPresenter only delegates to createPresenterInstance.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.android.app.player.domain.func.data.PlayerMoreClickEvent;

/**
 * 更多按钮
 */
public class PlayerMoreButtonView extends BaseMvpFrameLayout implements MvpView {

    /**
     * Holds no state or logic of its own; it only ties BasePresenter to this view.
     */
    public static class PlayerMoreButtonPresenter extends BasePresenter<PlayerMoreButtonView> {
        public PlayerMoreButtonPresenter(PlayerMoreButtonView view) {
            super(view);
        }

    }

    public PlayerMoreButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerMoreButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createContentView(Context context) {
        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // the content view is this button itself.
        return LayoutInflater.from(getContext()).inflate(R.layout.c7c, this);
    }

    @Override
    protected void initView(View view) {
        // The listener sits on the whole layout, so a tap anywhere inside it counts.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any Throwable from the collector is swallowed, so a failure there never blocks
                // the trace task and event below.
                try {
                    DataCollector.getInstance().trace(v);
                } catch (Throwable e) {
                }
                traceClick(v);
            }

            public void traceClick(View v) {
                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.PLAYER_MORE_CLICK));
                // Listeners on PlayerEventBus get only the code 5 in the event, not the clicked
                // view.
                PlayerEventBus.post(new PlayerMoreClickEvent((short) 5));
            }
        });
    }

    protected PlayerMoreButtonPresenter createPresenterInstance() {
        return new PlayerMoreButtonPresenter(this);
    }

    @Override
    protected void onViewReady() {
    }

    @Override
    protected BasePresenter createPresenter() {
        return createPresenterInstance();
    }
}
