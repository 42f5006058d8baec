package com.zaltatro.android.app.common.comment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.request.FollowListProtocol;
import com.zaltatro.common.utils.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The users the current user follows, opened from the comment keyboard's "@" button: a tap on one
 * posts an {@link AtUserSelectedEvent} for the keyboard that opened the page (its "source_from"
 * hash) and closes the page. "load_type" is the follow list's type.
 */
public class AtFollowListFragment extends DelegateFragment {

    /** A followed user picked to mention, for the input whose hash is sourceFrom. */
    public static class AtUserSelectedEvent {
        public final int sourceFrom;
        public final RoomUser user;

        public AtUserSelectedEvent(int sourceFrom, RoomUser user) {
            this.sourceFrom = sourceFrom;
            this.user = user;
        }
    }

    private final List<RoomUser> users = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView stateView;
    private int sourceFrom;
    private int loadType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.at_follow_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.at_follow_title);
        Bundle args = getArguments();
        if (args != null) {
            sourceFrom = args.getInt("source_from");
            loadType = args.getInt("load_type");
        }
        stateView = (TextView) findViewById(R.id.at_follow_empty);
        ListView listView = (ListView) findViewById(R.id.at_follow_listview);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 && position < users.size()) {
                    EventBus.getDefault().post(new AtUserSelectedEvent(sourceFrom, users.get(position)));
                    finish();
                }
            }
        });
        loadFollows();
    }

    private void loadFollows() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FriendListResult result = new FollowListProtocol().getFollowList(loadType);
                final List<RoomUser> loaded = result.getList() == null
                        ? new ArrayList<RoomUser>() : result.getList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUsers(loaded);
                    }
                });
            }
        });
    }

    private void showUsers(List<RoomUser> loaded) {
        if (!isAlive() || adapter == null) {
            return;
        }
        users.clear();
        users.addAll(loaded);
        List<String> names = new ArrayList<>();
        for (RoomUser user : users) {
            names.add(user.getNickName());
        }
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
        stateView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
        stateView.setText(R.string.at_follow_empty);
    }
}
