package com.zaltatro.android.msgcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.utils.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * The message center: the latest message of each conversation with its unread count
 * (MsgCenterManager). Opened with "msg_tag" it shows the messages of that one kind ("comments",
 * "star" ...) instead.
 */
public class MessageCenterFragment extends DelegateFragment {

    public static final String KEY_MSG_TAG = "msg_tag";

    /** What a message-center tab hears from the page: a tab chosen, or a request to clear the list. */
    public interface ItemCallback {
        void onTabChosen(int tab);

        void onClearRequested();
    }

    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_page_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.screens_message_center);
        View root = getView();
        emptyView = (TextView) root.findViewById(R.id.screen_page_empty);
        emptyView.setText(R.string.screens_message_empty);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) root.findViewById(R.id.screen_page_list)).setAdapter(adapter);
        final String tag = getArguments() == null ? null : getArguments().getString(KEY_MSG_TAG);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<String> rows = TextUtils.isEmpty(tag) ? readConversations() : readMessages(tag);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRows(rows);
                    }
                });
            }
        });
    }

    private List<String> readConversations() {
        List<String> rows = new ArrayList<String>();
        List<Pair<MsgEntity, Integer>> pairs = MsgCenterManager.getAllPairs();
        if (pairs != null) {
            for (Pair<MsgEntity, Integer> pair : pairs) {
                int unread = pair.second == null ? 0 : pair.second;
                rows.add(unread > 0 ? getString(R.string.screens_message_unread, pair.first.message, unread)
                        : pair.first.message);
            }
        }
        return rows;
    }

    private List<String> readMessages(String tag) {
        List<String> rows = new ArrayList<String>();
        MsgListEntity list = MsgCenterManager.getMsgList(tag);
        if (list != null && list.msgList != null) {
            for (MsgEntity msg : list.msgList) {
                rows.add(msg.message);
            }
        }
        return rows;
    }

    private void showRows(List<String> rows) {
        if (getView() == null) {
            return;
        }
        adapter.clear();
        adapter.addAll(rows);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
