package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.adapter2.MusicZoneUserAdapter;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneUserBean;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGAdapter;

import java.util.ArrayList;

/**
 * A tab of a dynamic's detail that lists its users (who played it, say): the dynamic comes as the music zone item
 * (setDynamicBean) or as the dynamic itself (the "dynamicInfo" argument). The list shows a loading, empty (the tab's
 * tip) or failed state (a tap retries), and the next page loads when the list's end shows.
 */
public abstract class MusicZoneDetailBaseFragment extends DelegateFragment implements MusicZoneUserListView {
    protected MusicZoneBean dynamicBean;
    protected DynamicEntity dynamicInfo;
    protected MusicZoneUserAdapter adapter;
    private ListView listView;
    private View loadingView;
    private TextView emptyView;
    private View failView;
    private int count;

    /** Sends the next page's request. */
    protected abstract void loadData();

    /** The tab's place among the detail's tabs. */
    protected abstract int getPageIndex();

    /** What an empty list says. */
    protected abstract String getEmptyTip();

    public void setDynamicBean(MusicZoneBean dynamicBean) {
        this.dynamicBean = dynamicBean;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().get("dynamicInfo") instanceof DynamicEntity) {
            dynamicInfo = (DynamicEntity) getArguments().get("dynamicInfo");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.mz_detail_user_list);
        loadingView = view.findViewById(R.id.mz_detail_loading);
        emptyView = (TextView) view.findViewById(R.id.mz_detail_empty);
        failView = view.findViewById(R.id.mz_detail_fail);
        adapter = new MusicZoneUserAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total) {
                    loadData();
                }
            }
        });
        failView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        showStatusView(0);
    }

    /** 0 loading, 1 empty, 2 failed, 3 the list. */
    protected void showStatusView(int state) {
        if (listView == null) {
            return;
        }
        loadingView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        emptyView.setText(getEmptyTip());
        failView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        listView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setViewState(int state) {
        showStatusView(state);
    }

    @Override
    public void setLoading(boolean loading) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public AbstractKGAdapter<MusicZoneUserBean> getAdapter() {
        return adapter;
    }

    /** How many users the tab counts (of its own page only). */
    public int getCount() {
        return count;
    }

    @Override
    public void updateCount(int page, int count) {
        if (page == getPageIndex()) {
            this.count = count;
        }
    }

    @Override
    public void updateHeader(int count, int isCollect) {
    }

    @Override
    public void showUsers(ArrayList<MusicZoneUserBean> users, int count) {
    }
}
