/*
 * Lists the accounts the user has unsubscribed from and lets the user pick some to resubscribe.
 * Clicks post numbered messages to a work handler on the work looper. That handler calls
 * UnSubscribeProtocol and answers with numbered messages to uiHandler, which switches between the
 * error, loading, empty and list views and edits the list. Both handlers share unsubscribeList and
 * the adapter's selection: the work handler reads the selection as tags, and uiHandler reads it as
 * positions. Views must be bound before initData runs, because initData shows the error view and
 * starts the first load.
 */
package com.zaltatro.android.userCenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.UnSubscribeBean;
import com.zaltatro.common.msgcenter.protocol.UnSubscribeProtocol;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

@FragmentId(id = 342449311)
public class UnsubscribeListFragment extends KGSwipeBackActivity {
    private ListView listView;
    private View emptyView;
    private View loadingView;
    private View errorView;
    private TextView deleteButton;
    private UnSubscribeListAdapter adapter;
    /**
     * Starts empty in initData and is replaced whole by a non-empty server result; a successful
     * resubscribe removes entries from it in place.
     */
    private ArrayList<UnSubscribeBean> unsubscribeList;

    /**
     * Created in initData on the work looper, and it holds this screen only through a weak
     * reference.
     */
    private UnsubscribeHandler workHandler;
    // UI messages: 1 list loaded, 2 resubscribe succeeded, 3 load failed, 4 list empty, 5 resubscribe failed
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateListVisibility();
                    refreshAdapter();
                    break;
                case 2:
                    // Positions are indexes into unsubscribeList kept as strings, so each one is
                    // parsed before use.
                    ArrayList<String> positions = adapter.getSelectedPositions();
                    if (positions != null) {
                        // One account gets a toast with its name and several get a toast with the
                        // count; a single position past the list end returns here before anything
                        // changes.
                        if (positions.size() == 1) {
                            int pos = Integer.parseInt(positions.get(0));
                            if (unsubscribeList.size() <= pos)
                                return;
                            String name = unsubscribeList.get(pos).name;
                            showToast(String.format(Locale.CHINA, "已重新关注“%s”", name));
                        } else if (positions.size() > 1) {
                            showToast(String.format(Locale.CHINA, "已重新关注%d个账号", positions.size()));
                        }
                        // Flips edit mode off again, since the done click that started the request
                        // left it on.
                        adapter.setEditMode(!adapter.isEditMode());
                        // Beans are gathered first and removed together, because removing by index
                        // one at a time would shift later indexes: positions "0" and "2" of [A, B,
                        // C] collect A and C and leave [B].
                        ArrayList<UnSubscribeBean> selected = new ArrayList<>();
                        for (String position : positions) {
                            selected.add(unsubscribeList.get(Integer.parseInt(position)));
                        }
                        unsubscribeList.removeAll(selected);
                        // The selection is cleared before the adapter gets the shortened list, so
                        // no old position stays selected against the new rows.
                        adapter.clearSelectedTags();
                        adapter.clearSelectedPositions();
                        adapter.setItems(unsubscribeList);
                        // Restores the delete label and re-enables the button that the done click
                        // disabled.
                        deleteButton.setText(R.string.kg_unsubscribe_del);
                        deleteButton.setEnabled(true);
                        // Removing the last account switches to the empty view, which also hides
                        // the delete button.
                        if (unsubscribeList != null && unsubscribeList.size() == 0) {
                            showEmptyView();
                        }
                    }
                    break;
                case 3:
                    // A failed load shows the loading view, whose click listener reloads the list,
                    // so it acts as a retry control.
                    showLoading();
                    break;
                case 4:
                    showEmptyView();
                    break;
                case 5:
                    // Re-enables the button so the user can try again; edit mode and the selection
                    // stay as they were.
                    deleteButton.setEnabled(true);
                    showToast("重新关注失败");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zaltatro.android.remix.R.layout.bfj);
        // The no-network tip is only a hint; the views are still built and the load still starts.
        if (!UserPrefs.isNetworkReady()) {
            DisplayUtils.showNoNetworkTip(getActivity());
        }
        initViews();
        initData();
    }

    private void initViews() {
        // The title delegate is enabled and initialised before the title calls below, which all go
        // through it.
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.kg_unsubscribe_list);
        getTitleDelegate().setRightTextVisible(true);
        getTitleDelegate().setSearchIconVisible(false);
        getTitleDelegate().setMenuIconVisible(false);
        getTitleDelegate().setShareVisible(false);
        getTitleDelegate().setPlayerIconVisible(false);
        // The title's right text serves as the delete/done button and stays hidden until a
        // non-empty list loads.
        deleteButton = getTitleDelegate().getRightTextView();
        deleteButton.setVisibility(View.GONE);
        deleteButton.setText(R.string.kg_unsubscribe_del);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Failures in click tracking are swallowed, so they never block the button
                    // action.
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                // Clicks do nothing while the list is empty.
                if (unsubscribeList == null || unsubscribeList.size() <= 0)
                    return;
                // The first click enters edit mode and relabels the button as done; a click in
                // edit mode either submits the selection or, with nothing selected, just leaves
                // edit mode.
                if (!adapter.isEditMode()) {
                    adapter.setEditMode(!adapter.isEditMode());
                    deleteButton.setText(R.string.kg_black_done);
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.UNSUBSCRIBE_LIST_EDIT));
                } else {
                    // Offline, no request is sent, and edit mode and the selection are kept.
                    if (!UserPrefs.isNetworkReady()) {
                        DisplayUtils.showNoNetworkTip(getActivity());
                        return;
                    }
                    if (adapter.getSelectedPositions() != null && adapter.getSelectedPositions().size() > 0) {
                        // The button stays disabled until uiHandler reports success or failure,
                        // and any queued resubscribe message is dropped first, so at most one is
                        // pending.
                        deleteButton.setEnabled(false);
                        workHandler.removeMessages(2);
                        workHandler.sendEmptyMessage(2);
                    } else {
                        deleteButton.setText(R.string.kg_unsubscribe_del);
                        adapter.setEditMode(!adapter.isEditMode());
                    }
                }
            }
        });
        listView = (ListView) findViewById(com.zaltatro.android.remix.R.id.jm2);
        emptyView = findViewById(com.zaltatro.android.remix.R.id.jm3);
        loadingView = findViewById(com.zaltatro.android.remix.R.id.d5n);
        errorView = findViewById(com.zaltatro.android.remix.R.id.c6p);
        // The loading view reloads on click even when offline, after showing the no-network tip.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                if (!UserPrefs.isNetworkReady()) {
                    DisplayUtils.showNoNetworkTip(getActivity());
                }
                loadUnsubscribeList();
            }
        });
    }

    private void initData() {
        // The adapter and the list are created before the work handler, whose messages read them.
        adapter = new UnSubscribeListAdapter(getActivity());
        unsubscribeList = new ArrayList<>();
        workHandler = new UnsubscribeHandler(getWorkLooper(), this);
        // The error view shows until the first load answers.
        showErrorView();
        loadUnsubscribeList();
    }

    private void loadUnsubscribeList() {
        // Dropping a queued load first keeps repeated taps down to one pending request.
        workHandler.removeMessages(1);
        workHandler.sendEmptyMessage(1);
    }

    private void refreshAdapter() {
        adapter.setItems(unsubscribeList);
        // Setting the adapter again makes the list view rebuild from the new items.
        listView.setAdapter(adapter);
    }

    public void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Picks the list or the empty view by list size, and shows the delete button only for a
     * non-empty list; the error view is hidden in both cases.
     */
    public void updateListVisibility() {
        errorView.setVisibility(View.GONE);
        if (unsubscribeList != null && unsubscribeList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void showEmptyView() {
        deleteButton.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending work and UI messages are dropped, so none of them run against the destroyed
        // views.
        workHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
    }

    // Work messages: 1 load the list, 2 resubscribe the selected tags
    private static class UnsubscribeHandler extends SafeHandler {
        /**
         * If the screen has been collected, any message that arrives afterwards is ignored.
         */
        private final WeakReference<UnsubscribeListFragment> fragmentRef;

        public UnsubscribeHandler(Looper looper, UnsubscribeListFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final UnsubscribeListFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;
            switch (msg.what) {
                case 1:
                    // A null result means the request failed (message 3), and an empty list shows
                    // the empty view (4). A non-empty list replaces unsubscribeList before message
                    // 1 redraws it.
                    UnSubscribeProtocol.getUnSubscribeList(new UnSubscribeProtocol.UnSubscribeListCallback() {
                        @Override
                        public void onList(ArrayList<UnSubscribeBean> tags) {
                            if (tags != null) {
                                if (tags.size() > 0) {
                                    fragment.unsubscribeList = tags;
                                    fragment.uiHandler.removeMessages(1);
                                    fragment.uiHandler.sendEmptyMessage(1);
                                } else {
                                    fragment.uiHandler.removeMessages(4);
                                    fragment.uiHandler.sendEmptyMessage(4);
                                }
                            } else {
                                fragment.uiHandler.removeMessages(3);
                                fragment.uiHandler.sendEmptyMessage(3);
                            }
                        }
                    });
                    break;
                case 2:
                    // The tags are read when this message runs, so they reflect the selection at
                    // that moment rather than at the click.
                    final ArrayList<String> selectedTags = fragment.adapter.getSelectedTags();
                    if (selectedTags != null && selectedTags.size() > 0) {
                        UnSubscribeProtocol.setUnSubscribe(new JSONArray(selectedTags), false, new UnSubscribeProtocol.UnSubscribeCallback() {
                            @Override
                            public void onResult(boolean res) {
                                // On success, uiHandler trims the list, and the
                                // update_unsubscribe_cache broadcast carries action remove and the
                                // tags. The tags are also reported in the trace's first variable.
                                if (res) {
                                    fragment.uiHandler.removeMessages(2);
                                    fragment.uiHandler.sendEmptyMessage(2);
                                    Intent intent = new Intent("com.zaltatro.android.action.update_unsubscribe_cache");
                                    intent.putExtra("action", "remove");
                                    intent.putStringArrayListExtra("tags", selectedTags);
                                    BroadcastHelper.sendBroadcast(intent);
                                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.UNSUBSCRIBE_LIST_RESUBSCRIBE).setSvar1(selectedTags.toString()));
                                } else {
                                    fragment.uiHandler.removeMessages(5);
                                    fragment.uiHandler.sendEmptyMessage(5);
                                }
                            }
                        });
                    } else {
                        // An empty selection is handled like a failed request, so the disabled
                        // button is re-enabled.
                        fragment.uiHandler.removeMessages(5);
                        fragment.uiHandler.sendEmptyMessage(5);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
