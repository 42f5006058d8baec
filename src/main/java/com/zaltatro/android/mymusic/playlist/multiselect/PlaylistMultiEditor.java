/*
 * Runs long-press multi-select over a ChannelListAdapter2 list. A long click enters edit mode with
 * that item selected and shows a bottom bar holding a select-all checkbox and a count. In edit
 * mode, taps toggle selection instead of playing. The activity's status widget is hooked so that a
 * delete click asks for confirmation and then passes the selection to ItemActions.deleteItems. The
 * class also relays EventBus events and login, logout and history broadcasts to onDataChanged.
 * init must run before any other call, and onDestroy undoes its registrations.
 */
package com.zaltatro.android.mymusic.playlist.multiselect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.audiobook.asset.main.ChannelListAdapter2;
import com.zaltatro.android.audiobook.asset.main.ChannelListItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.android.common.widget.FragmentWidgets;
import com.zaltatro.android.mv.list.ExposureTracker;
import com.zaltatro.android.mv.list.FeedContract;
import com.zaltatro.android.mymusic.program.event.ProgramEvent;
import com.zaltatro.android.mymusic.program.event.ProgramSyncEvent;
import com.zaltatro.android.mymusic.program.event.ProgramUpdateEvent;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import java.util.ArrayList;

public class PlaylistMultiEditor {

    private DelegateFragment fragment;

    private View rootView;

    private PlaylistCallbacks.ItemActions callbacks;

    /**
     * Measured once, the first time the bar is shown, then cached; 0 means not yet measured.
     */
    private int barHeight;

    private TextView countView;

    private SkinCustomCheckbox selectAllBox;

    private View bottomBar;

    private boolean animated = true;

    private ChannelListAdapter2 adapter;

    /**
     * Set by the long click that opens edit mode. While true, handleTouch swallows moves, until
     * ACTION_UP or exitEditMode clears it.
     */
    private boolean dragging;

    /**
     * Stores the collaborators that the other methods use without null checks. EventBus throws
     * EventBusException when the same subscriber registers twice; that exception is ignored here.
     */
    public void init(DelegateFragment fragment, View rootView, ChannelListAdapter2 adapter, PlaylistCallbacks.ItemActions callbacks) {
        this.fragment = fragment;
        this.rootView = rootView;
        this.adapter = adapter;
        this.callbacks = callbacks;

        registerReceiver();

        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
        }
    }

    /**
     * A null item is ignored. In edit mode, the tap toggles that position's selection and
     * refreshes the count. Otherwise, an item with a header plays the header through onPlayEntity,
     * and any other item calls playAt with the adapter position. Every item is assumed to be a
     * ChannelListItem.
     */
    public void onItemClick(KGRecyclerView recyclerView, View view, int position, long id) {
        RadioItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        ChannelListItem asset = (ChannelListItem) item;
        // 多选删除回调
        if (adapter.isEditMode()) {
            if (adapter.getSelectedItems().contains(item)) {
                adapter.unselectItem(position);
            } else {
                adapter.selectItem(position);
            }
            updateCount(adapter.getSelectedItems().size());
            return;
        }
        if (asset.getHeader() != null) {
            SongItem2 header = asset.getHeader();
            callbacks.onPlayEntity(header);
        } else {
            asset.getChannel();
            callbacks.playAt(position);
        }
    }

    /**
     * Always consumes the long click. In edit mode it does nothing more; otherwise it marks a drag
     * and opens edit mode with the pressed item selected.
     */
    public boolean onItemLongClick(KGRecyclerView recyclerView, View view, int position, long id) {
        if (adapter.isEditMode()) {
            return true;
        }
        dragging = true;
        startEditMode(position);
        return true;
    }

    /**
     * Returns true only for ACTION_MOVE while dragging, so the move that follows a long press is
     * consumed until the finger lifts; down and up events always pass through.
     */
    public boolean handleTouch(View view, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return false;
            case MotionEvent.ACTION_UP: {
                dragging = false;
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Becoming visible while still in edit mode leaves edit mode. The adapter check covers calls
     * that arrive before init.
     */
    public void onHiddenChanged(boolean hidden) {
        if (!hidden && adapter != null && adapter.isEditMode()) {
            exitEditMode();
        }
    }

    /**
     * 设置是否需要动画
     */
    public void setAnimated(boolean animation) {
        animated = animation;
    }

    /**
     * 开启多选模式
     */
    private void startEditMode(int position) {
        // Must run before updateCount, because showing the bar is what first binds countView and
        // selectAllBox through initViews. The count of 1 matches the single item enterEditMode
        // selects.
        updateBottomBar(true);
        adapter.enterEditMode(position);
        updateCount(1);
        adapter.refreshPlayState();
        showDeleteDialog();
    }

    /**
     * Casts the host to MediaActivity. A click on R.id.mn with at least one selected item opens
     * the confirmation; any other click, or an empty selection, shows the need-select toast.
     */
    private void showDeleteDialog() {
        MediaActivity activity = (MediaActivity) getHostActivity();
        activity.getStatusWidget().setClickListener(new FragmentWidgets.FragmentClickListener() {
            @Override
            public void onClose() {
            }

            @Override
            public void onClick(View clickView) {
                // Read at click time, so the dialog message shows the count at that moment.
                final int size = adapter.getSelectedItems().size();

                if (clickView.getId() == R.id.mn && size > 0) {
                    MessageDialog alertDialog = new MessageDialog.Builder(getHostContext())
                            .setTitle(com.zaltatro.common.R.string.kg_longaudio_mgr_fav_del_title)
                            .setMessage2(fragment.getString(com.zaltatro.common.R.string.kg_longaudio_mgr_del_content_format, size))
                            .setPositiveText("确定")
                            .setOnDialogClickListener(new ExposureTracker() {
                                @Override
                                public void onPositiveClick() {
                                    // The selection is read again on confirm, so it reflects the
                                    // list as it is when the user agrees.
                                    ArrayList<RadioItem> rs = adapter.getSelectedItems();
                                    callbacks.deleteItems(rs);
                                }
                            })
                            .setNegativeText("取消")
                            .setCancelable(true).build();
                    alertDialog.show();
                } else {
                    fragment.showToast(com.zaltatro.common.R.string.kg_longaudio_mgr_del_need_select);
                }
            }
        });
        activity.onPlayerStateChanged(31);
    }

    /**
     * 关闭多选模式
     */
    public void exitEditMode() {
        // Undoes startEditMode: hides the bar, clears the adapter's edit state and redraws, then
        // resets the count and the drag. The mini player panel is toggled only when it is showing.
        // The callback runs last, so the host sees the finished state.
        updateBottomBar(false);
        adapter.exitEditMode();
        adapter.notifyDataSetChanged();
        updateCount(0);
        dragging = false;
        if (((MediaActivity)getHostActivity()).isMiniShown()) {
            ((MediaActivity)getHostActivity()).onPanelToggled(fragment.hasResume() && fragment.hasPlayingBar());
        }
        callbacks.exitMultiEditMode();
    }

    /**
     * 取消全选
     */
    public void deselectAll() {
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
        updateCount(0);
    }

    /**
     * 全选
     */
    public void selectAll() {
        adapter.selectAllItems();
        // Passes the full item count, so updateCount ticks the checkbox whenever the list is not
        // empty.
        updateCount(adapter.getCount());
        adapter.notifyDataSetChanged();
    }

    /**
     * 打开或关闭底部导航栏
     */
    private void updateBottomBar(boolean visible) {
        // Binds views on first use. measure(0, 0) passes UNSPECIFIED specs, so the bar reports its
        // natural height. Without animation, showing sets that height and hiding sets height 0 and
        // GONE.
        if (bottomBar == null) {
            initViews();
        }
        if (visible) {
            if (barHeight == 0) {
                bottomBar.measure(0, 0);
                barHeight = bottomBar.getMeasuredHeight();
            }
            if (animated) {
                FeedContract.showAnimated(bottomBar, barHeight);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = bottomBar.getLayoutParams();
                params.height = barHeight;
                bottomBar.setLayoutParams(params);
            }
        } else {
            if (animated) {
                FeedContract.hideAnimated(bottomBar);
            } else {
                bottomBar.getLayoutParams().height = 0;
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds by id from rootView; without a rootView every view is null. The R.id.xn button acts on
     * the checkbox's current state: checked clears the selection, unchecked selects everything.
     * R.id.e16 leaves edit mode. A click-tracking failure is swallowed, so the click is still
     * handled.
     */
    private void initViews() {
        selectAllBox = (SkinCustomCheckbox) findView(R.id.gn);
        bottomBar = findView(R.id.y6);
        countView = (TextView) findView(R.id.zu);

        View.OnClickListener listener = new View.OnClickListener() {
            public void handleClick(View v) {
                if (v.getId() == R.id.xn) {
                    if (selectAllBox.isChecked()) {
                        deselectAll();
                    } else {
                        selectAll();
                    }
                } else if (v.getId() == R.id.e16) {
                    exitEditMode();
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }
                handleClick(v);
            }
        };
        findView(R.id.xn).setOnClickListener(listener);
        findView(R.id.e16).setOnClickListener(listener);
    }

    /**
     * Ticks select-all only when every item is selected and the count is above 0. For example,
     * with 5 items a count of 5 ticks it and 4 clears it; with 0 items it stays clear. Requires
     * the views bound by initViews.
     */
    public void updateCount(int count) {
        if (count == adapter.getCount() && count > 0) {
            selectAllBox.setChecked(true);
        } else if (selectAllBox.isChecked()) {
            selectAllBox.setChecked(false);
        }
        countView.setText("已选" + count + "个");
    }

    public void onDestroy() {
        // Must pair with init, so that neither the receiver nor the bus keeps a reference to this
        // editor after it is gone.
        BroadcastHelper.unregisterReceiver(dataReceiver);

        try {
            EventBus.getDefault().unregister(this);
        } catch (EventBusException e) {
        }
    }

    public void onEventMainThread(ProgramEvent event) {
        callbacks.onDataChanged();
    }

    public void onEventMainThread(ProgramSyncEvent event) {
        callbacks.onDataChanged();
    }

    /**
     * Events from other pages refresh the data through onDataChanged.
     */
    public void onEventMainThread(SongPage event) {
        if (event.getPage() == fragment.getContainerId()) {
            return;     // 如果是 fragment 自己操作的，就不处理了
        }
        callbacks.onDataChanged();
    }

    public void onEventMainThread(ChannelPage event) {
        if (event.getPage() == fragment.getContainerId()) {
            return;     // 如果是 fragment 自己操作的，就不处理了
        }
        callbacks.onDataChanged();
    }

    public void onEventMainThread(ProgramUpdateEvent event) {
        callbacks.onDataChanged();
    }

    /**
     * Each of the three registered actions triggers the same onDataChanged refresh.
     */
    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zaltatro.android.user_login_success")) {
                callbacks.onDataChanged();
            } else if (intent.getAction().equals("com.zaltatro.android.program.add_to_history")) {
                callbacks.onDataChanged();
            } else if (intent.getAction().equals("com.zaltatro.android.user_logout")) {
                callbacks.onDataChanged();
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.user_logout");
        filter.addAction("com.zaltatro.android.program.add_to_history");

        BroadcastHelper.registerReceiver(dataReceiver, filter);
    }

    /**
     * Unchecked cast to whatever type the caller expects; returns null until a rootView is set.
     */
    private <T extends View> T findView(int id) {
        if (rootView != null) {
            return (T) rootView.findViewById(id);
        }
        return null;
    }

    private FragmentActivity getHostActivity() {
        return fragment.getActivity();
    }

    private Context getHostContext() {
        return fragment.getContext();
    }

    /**
     * Touch tracking is best-effort; any failure is ignored before the normal touch handling runs.
     */
    public boolean onTouchTracked(View view, MotionEvent event) {
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().trackTouch(view, event);
        } catch (Throwable t) {
        }
        return handleTouch(view, event);
    }

    /**
     * Click tracking is best-effort, as with touches; the click is handled either way.
     */
    public void onItemClickTracked(KGRecyclerView recyclerView, View view, int position, long id) {
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().trackItemClick(recyclerView, view, position, id);
        } catch (Throwable t) {
        }
        onItemClick(recyclerView, view, position, id);
    }
}
