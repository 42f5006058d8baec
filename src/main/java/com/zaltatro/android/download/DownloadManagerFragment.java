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

/**
 * The download manager: the song download tasks (DownloadTaskDao, type 0), those that run or wait
 * first with their progress, then the finished ones. The last list read is kept while the app runs
 * so that the page shows it at once when it opens again; {@link #onAppExit()} lets it go.
 */
public class DownloadManagerFragment extends DelegateFragment {

    private static final int TYPE_SONG = 0;
    private static List<DownloadTask> lastTasks;

    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    /** The app is closing: the kept task list goes. */
    public static void onAppExit() {
        synchronized (DownloadManagerFragment.class) {
            lastTasks = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_page_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.screens_download_manager);
        View root = getView();
        emptyView = (TextView) root.findViewById(R.id.screen_page_empty);
        emptyView.setText(R.string.screens_download_empty);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) root.findViewById(R.id.screen_page_list)).setAdapter(adapter);
        List<DownloadTask> kept;
        synchronized (DownloadManagerFragment.class) {
            kept = lastTasks;
        }
        if (kept != null) {
            showTasks(kept);
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<DownloadTask> tasks = new ArrayList<DownloadTask>(DownloadTaskDao.getDownloadingMusic(TYPE_SONG));
                tasks.addAll(DownloadTaskDao.getDownloadedMusic(TYPE_SONG));
                synchronized (DownloadManagerFragment.class) {
                    lastTasks = tasks;
                }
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
            String name = task.getMusicName();
            if (TextUtils.isEmpty(name)) {
                name = task.getHash();
            }
            adapter.add(task.getState() == DownloadTaskDao.STATE_SUCCEEDED ? name
                    : getString(R.string.screens_download_progress, name, task.getProgress()));
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
