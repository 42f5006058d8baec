package com.zaltatro.android.app.additionalui.minibar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter;
import com.zaltatro.android.app.additionalui.queuepanel.queuelist.QueueListCurPageFragment;
import com.zaltatro.android.app.additionalui.queuepanel.queuelist.QueueListSwipeDelegate;
import com.zaltatro.android.app.additionalui.queuepanel.queuelist.widget.QueueListSpotter;
import com.zaltatro.android.app.additionalui.queuepanel.queuelist.widget.QueueSwipeViewPage;
import com.zaltatro.android.app.player.QueuePanelPresenter;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The layer of the mini playing bar that holds the play queue: a list of the queue's songs (the
 * "channels", one a song) that opens above the bar, with the current song selected. Mode 0 is the
 * queue mode; a kuqun live session puts the layer in live mode, where the queue isn't followed.
 */
public class MiniBarLayer {

    /** Color types of the layer's text: the skin's primary and secondary text colors. */
    public static final int primaryColorType = 0;
    public static final int secondaryColorType = 1;

    private final Context context;
    private final FrameLayout root;
    private final ListView listView;
    private final ArrayAdapter<String> adapter;
    private final List<KGMusicWrapper> channels = new ArrayList<>();
    private boolean channelsLoaded;
    private PlayingBarPresenter playingBar;
    private AbsBaseActivity activity;
    private int mode;
    private int channel;
    private boolean liveMode;
    private boolean expanded;
    private int colorType = primaryColorType;
    private int barColor = Color.TRANSPARENT;
    private QueuePanelPresenter presenter;

    public MiniBarLayer(Context context) {
        this.context = context;
        root = new FrameLayout(context);
        listView = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = super.getView(position, convertView, parent);
                if (item instanceof TextView) {
                    ((TextView) item).setTextColor(textColor(position == channel));
                }
                return item;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a song of the queue plays it.
                setChannel(position);
                PlaybackServiceUtil.playFromQueue(position);
                update();
            }
        });
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        root.setVisibility(View.GONE);
    }

    private int textColor(boolean selected) {
        if (selected) {
            return colorType == secondaryColorType ? Color.LTGRAY : Color.WHITE;
        }
        return colorType == secondaryColorType ? Color.GRAY : Color.LTGRAY;
    }

    public View getView() {
        return root;
    }

    public void setPlayingBar(PlayingBarPresenter playingBar) {
        this.playingBar = playingBar;
    }

    public void setActivity(AbsBaseActivity activity) {
        this.activity = activity;
        if (activity != null && presenter == null) {
            attachPager(activity);
        }
    }

    /**
     * The queue list becomes the first page of a pager whose further pages are the queues played
     * before (the presenter adds them when the panel opens), with the pager's dots above it.
     */
    private void attachPager(AbsBaseActivity activity) {
        QueueSwipeViewPage pager = new QueueSwipeViewPage(activity);
        pager.setId(com.zaltatro.android.remix.R.id.swipe_viewpage);
        root.removeView(listView);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        QueueListSwipeDelegate swipeDelegate = new QueueListSwipeDelegate(activity);
        swipeDelegate.bindViewPager(pager);
        QueueListCurPageFragment current = new QueueListCurPageFragment();
        current.setQueueView(listView);
        swipeDelegate.setFragment(current);
        QueueListSpotter spotter = new QueueListSpotter(activity);
        root.addView(spotter, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        presenter = new QueuePanelPresenter(swipeDelegate, this, true, listView);
        presenter.bindSpotter(spotter);
    }

    // ---- the queue ----

    /** A null list makes the layer read the queue from the service again on the next refresh. */
    public void setChannels(List<KGMusicWrapper> list) {
        channels.clear();
        channelsLoaded = list != null;
        if (list != null) {
            channels.addAll(list);
        }
    }

    private void loadChannels() {
        if (!channelsLoaded) {
            KGMusicWrapper[] queue = PlaybackServiceUtil.getQueue();
            channels.clear();
            if (queue != null) {
                channels.addAll(Arrays.asList(queue));
            }
            channelsLoaded = true;
        }
    }

    /** The position of the song with this hash in the queue, or 0 when it isn't there. */
    public int findPosition(String hash) {
        loadChannels();
        if (hash != null) {
            for (int i = 0; i < channels.size(); i++) {
                KGMusicWrapper wrapper = channels.get(i);
                if (wrapper != null && hash.equalsIgnoreCase(wrapper.getHashValue())) {
                    return i;
                }
            }
        }
        return 0;
    }

    public int getChannel(String hash) {
        return findPosition(hash);
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setSelection(int position) {
        setChannel(position);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isQueueMode() {
        return mode == 0;
    }

    /** The selection follows the playing song only in queue mode outside a live session. */
    public boolean isChannelEnabled() {
        return isQueueMode() && !liveMode;
    }

    public boolean isLiveMode() {
        return liveMode;
    }

    public void setLiveMode(boolean liveMode, boolean refresh) {
        this.liveMode = liveMode;
        if (refresh) {
            refresh();
        }
    }

    /** Rebuilds the list from the queue and shows the selection. */
    public void refresh() {
        loadChannels();
        List<String> names = new ArrayList<>();
        for (KGMusicWrapper wrapper : channels) {
            names.add(wrapper != null && wrapper.getDisplayName() != null ? wrapper.getDisplayName() : "");
        }
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(names);
        notifyChanged();
    }

    public void refreshQueue() {
        setChannels(null);
        refresh();
    }

    public void updateQueueState() {
        refreshQueue();
        setChannel(findPosition(PlaybackServiceUtil.getCurrentHashvalue()));
        update();
    }

    /** Moves the list to the selected song. */
    public void update() {
        notifyChanged();
        if (channel >= 0 && channel < adapter.getCount()) {
            listView.setSelection(channel);
        }
    }

    public void notifyChanged() {
        adapter.notifyDataSetChanged();
    }

    public void refreshState() {
        if (isChannelEnabled()) {
            setChannel(findPosition(PlaybackServiceUtil.getCurrentHashvalue()));
        }
        update();
    }

    public void refreshLayout() {
        root.requestLayout();
    }

    public void updateLayer() {
        refreshState();
        refreshLayout();
    }

    // ---- the panel ----

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded, boolean refresh) {
        this.expanded = expanded;
        root.setVisibility(expanded ? View.VISIBLE : View.GONE);
        if (expanded && refresh) {
            updateQueueState();
        }
        if (presenter != null) {
            if (expanded) {
                presenter.registerEventBus();
                presenter.refreshOrWaitPlayback();
            } else {
                presenter.unregisterEventBus();
            }
        }
    }

    public void onShown() {
        if (expanded) {
            updateQueueState();
        }
    }

    public boolean isShowing() {
        return expanded;
    }

    public boolean isPanelShowing() {
        return expanded;
    }

    public boolean isQueueShown() {
        return expanded && isQueueMode();
    }

    /** Closes the panel; true when it was open. */
    public boolean dismiss() {
        if (!expanded) {
            return false;
        }
        setExpanded(false, false);
        return true;
    }

    public void closePanel() {
        dismiss();
    }

    public void hide() {
        dismiss();
    }

    /** Back closes an open panel. */
    public boolean handleKeyDown() {
        return dismiss();
    }

    public void onResume() {
        if (expanded) {
            refresh();
        }
    }

    /** The panel shows only while the page has a visible playing bar. */
    public void updateVisibility() {
        if (playingBar != null && !playingBar.isPlayingBarVisible()) {
            dismiss();
        }
    }

    // ---- colors ----

    public void setColorType(int colorType) {
        this.colorType = colorType;
        notifyChanged();
    }

    public void updateColorType(int colorType) {
        setColorType(colorType);
    }

    public void setBarColor(int color) {
        barColor = color;
        root.setBackgroundColor(color);
    }

    public void setThemeColor(int color) {
        setBarColor(color);
    }

    public void updateSkin() {
        root.setBackgroundColor(barColor);
        notifyChanged();
    }

    public void release() {
        if (presenter != null) {
            presenter.unregisterEventBus();
        }
        channels.clear();
        channelsLoaded = false;
        playingBar = null;
        activity = null;
    }
}
