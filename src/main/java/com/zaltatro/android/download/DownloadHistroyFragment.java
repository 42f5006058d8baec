package com.zaltatro.android.download;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.database.DownloadTaskDao;

import java.util.ArrayList;
import java.util.List;

/** The download history: the song downloads that finished (DownloadTaskDao, type 0), oldest first. */
public class DownloadHistroyFragment extends DelegateFragment {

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
        getTitleDelegate().setTitle(R.string.screens_download_history);
        View root = getView();
        emptyView = (TextView) root.findViewById(R.id.screen_page_empty);
        emptyView.setText(R.string.screens_download_history_empty);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) root.findViewById(R.id.screen_page_list)).setAdapter(adapter);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<DownloadTask> tasks = DownloadTaskDao.getDownloadedMusic(0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTasks(tasks);
                    }
                });
            }
        });
    }

    private void showTasks(List<DownloadTask> tasks) {
        if (getView() == null) {
            return;
        }
        adapter.clear();
        for (DownloadTask task : tasks) {
            adapter.add(TextUtils.isEmpty(task.getMusicName()) ? task.getHash() : task.getMusicName());
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
