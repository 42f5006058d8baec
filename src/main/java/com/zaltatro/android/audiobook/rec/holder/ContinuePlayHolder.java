/*
 * Shows a row for continuing the last played long audio. bind casts the item to SingleRowItem,
 * shows the title and path of its SongItem2, stores that song on the play icon as a tag and calls
 * updatePlayIcon. A click on the play icon passes the tagged song to the ItemActions listener and
 * reports a continue-play event; a click on anything else opens the history program page and
 * reports an item event. updatePlayIcon switches the icon image by whether long audio is active,
 * and only in the inactive state does the icon keep a click listener. expandTouchArea is a static
 * helper that enlarges a view's touch area through its parent's TouchDelegate.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.entity.SingleRowItem;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.ui.ContinuePlayIcon;
import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.android.mymusic.playlist.multiselect.PlaylistCallbacks;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * 继续播放的元素
 */

public class ContinuePlayHolder extends AudioBookBaseViewHolder implements View.OnClickListener {

    private View rootView; // 视图
    private TextView titleView; // 标题
    private ContinuePlayIcon playIcon; // 播放图标
    private PlaylistCallbacks.ItemActions listener; // 歌曲控制监听
    /**
     * Static, so it is converted to pixels once, from the application context, when the class
     * loads.
     */
    private static final int iconSpacing = DisplayUtil.dip2px(KGCommonApplication.getContext(), 12.0f); // 图标周围间距
    /**
     * -1 matches neither computed state (0 or 1), so the first updatePlayIcon call always sets an
     * image and a listener.
     */
    private int playState = -1; // 播放图标状态

    private SingleRowItem item; // 继续播放数据

    protected ContinuePlayHolder() {
        super(null, null);
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onItemClick(v);
    }

    public void onItemClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            // The icon's id is also its tag key, so the tag read here is the SongItem2 that bind
            // stored; the event is reported even when no listener is set.
            case R.id.f4a:
                Object tag = v.getTag(R.id.f4a);
                if (listener != null) {
                    listener.onPlayEntity((SongItem2) tag);
                }
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                        EasyTraceKeys.CLICK_AUDIOBOOK_CONTINUE_PLAY));
                break;
            // Every other view with this holder as its listener, including the root view, lands
            // here.
            default:
                Bundle bundle = new Bundle();
                bundle.putBoolean("recent_play", true);
                AudioBookNavigator.openHistoryProgram(fragment);

                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                        EasyTraceKeys.CLICK_AUDIOBOOK_CONTINUE_ITEM));
                break;
        }
    }

    @Override
    public void bind(RadioItem item, int position) {
        super.bind(item, position);

        this.item = (SingleRowItem) item;
        SongItem2 extraInfo = this.item.getExtraInfo();
        // For example, a title "A" and a path "B" show as "A-B".
        titleView.setText(extraInfo.getTitle() + "-" + extraInfo.getPath());

        playIcon.setTag(R.id.f4a, extraInfo);
        rootView.setOnClickListener(this);

        updatePlayIcon();
    }

    public void updatePlayIcon() {
        // 1 while long audio is active, 0 otherwise.
        int nextState = LongAudioUtils.isLongAudioActive() ? 1 : 0;
        // Skips the work when the state is unchanged, so rebinding does not reset the image and
        // listener every time.
        if (playState == nextState) {
            return;
        }

        playState = nextState;
        // While long audio is active the icon's listener is removed, so taps on it do nothing;
        // only in the inactive state can the icon start playback.
        if (playState == 1) {
            playIcon.setImageResource(R.drawable.c5p);
            playIcon.setOnClickListener(null);
        } else {
            playIcon.setImageResource(R.drawable.c5o);
            playIcon.setOnClickListener(this);
        }
        playIcon.applyColorFilter();
    }

    /**
     * 扩张点击的接口
     * @param view 指定view
     * @param top 上方
     * @param bottom 下方
     * @param left 左边
     * @param right 右边
     */
    public static void expandTouchArea(final View view, final int top, final int bottom, final int left, final int right) {
        View parent = (View) view.getParent();
        // Posted so the hit rect is read after the current layout pass has given the view its
        // bounds.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.setEnabled(true);
                view.getHitRect(bounds);

                // Each side grows by its own amount: a hit rect spanning 100 to 140 vertically,
                // with top and bottom both 10, becomes 90 to 150.
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

                // The parent is checked again when the task runs because the view may have been
                // detached by then; setting the delegate replaces any delegate the parent already
                // had.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }
}
