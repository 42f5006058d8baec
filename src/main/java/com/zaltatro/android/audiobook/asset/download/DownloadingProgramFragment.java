package com.zaltatro.android.audiobook.asset.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.audiobook.asset.download.helper.DownloadStatusInfo;
import com.zaltatro.android.audiobook.asset.download.manager.AssetDownloadManager;
import com.zaltatro.android.audiobook.asset.download.presenter.DownloadStatusContract;
import com.zaltatro.android.audiobook.asset.download.presenter.DownloadStatusPresenter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.download.state.DownloadListView;
import com.zaltatro.android.download.state.DownloadState;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.database.DownloadTaskDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The program download manager's second tab: the program downloads not finished yet (the download
 * tasks whose files go to the program download folder), each with how far it has come. The list
 * is read again when the tab is shown, and every second while tasks still download.
 */
public class DownloadingProgramFragment extends AbsLoadProgramSubFragment
        implements DownloadStatusContract.View, DownloadListView {
    private static final long REFRESH_DELAY_MS = 1000L;

    private DelegateFragment delegateFragment;
    private DownloadStatusContract.Presenter presenter;
    private final List<DownloadTask> tasks = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private TextView stateView;
    private boolean shown;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            reloadState();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.downloading_programs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stateView = (TextView) view.findViewById(R.id.downloading_state);
        listView = (ListView) view.findViewById(R.id.downloading_list);
        adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        new DownloadStatusPresenter().attachView(this);
        reloadState();
    }

    @Override
    public void setDelegateFragment(DelegateFragment delegateFragment) {
        this.delegateFragment = delegateFragment;
    }

    @Override
    public void setPresenter(DownloadStatusContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onTabChanged(int position) {
        super.onTabChanged(position);
        shown = position == 1;
        if (shown) {
            reloadState();
        }
    }

    @Override
    public void scrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    // ---- the presenter's answers

    @Override
    public void hideLoading() {
        // Called on the main thread before each result; the state line is set with the result.
    }

    @Override
    public void showDownloadStatus(DownloadStatusInfo info) {
        if (adapter == null) {
            return;
        }
        adapter.clear();
        if (info == null) {
            stateView.setVisibility(View.VISIBLE);
            stateView.setText(R.string.downloading_failed);
            return;
        }
        List<String> rows = new ArrayList<>();
        for (DownloadTask task : info.getListedTasks()) {
            KGFile file = info.getFile(task);
            String name = task.getMusicName() != null ? task.getMusicName()
                    : file != null ? file.getFileName() : String.valueOf(task.getTaskId());
            rows.add(name + "  " + task.getProgress() + "%");
        }
        adapter.addAll(rows);
        adapter.notifyDataSetChanged();
        stateView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        stateView.setText(R.string.downloading_empty);
        if (presenter != null) {
            DownloadState state = new DownloadState();
            state.pendingTasks.addAll(tasks);
            presenter.checkDownloading(true, this, state);
        }
    }

    @Override
    public void showDownloading(boolean downloading) {
        if (listView == null) {
            return;
        }
        listView.removeCallbacks(refreshTask);
        if (downloading && shown) {
            listView.postDelayed(refreshTask, REFRESH_DELAY_MS);
        }
    }

    // ---- the page's tasks, as the download presenter reads them

    @Override
    public List<DownloadTask> getCurrentTasks() {
        return new ArrayList<>(tasks);
    }

    @Override
    public List<DownloadTask> getDownloadingTasksByType() {
        return programTasks(DownloadTaskDao.getDownloadingMusic(0));
    }

    @Override
    public List<DownloadTask> getDownloadedTasks() {
        return programTasks(DownloadTaskDao.getDownloadedMusic(0));
    }

    @Override
    public List<DownloadTask> getDownloadTasks() {
        return getCurrentTasks();
    }

    @Override
    public void refresh(boolean dismissDialog, boolean syncVip) {
        reloadState();
    }

    @Override
    public void refreshListUI() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Reads the program tasks again and has the presenter load their files. */
    @Override
    public void reloadState() {
        if (presenter == null || !isAlive()) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<DownloadTask> fresh = getDownloadingTasksByType();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tasks.clear();
                        tasks.addAll(fresh);
                        if (presenter != null) {
                            presenter.loadDownloadStatus();
                        }
                    }
                });
            }
        });
    }

    /** The tab keeps no selection of its own. */
    @Override
    public void resetState() {
    }

    @Override
    public void refreshPayState() {
        refreshListUI();
    }

    @Override
    public void dismissProgress() {
        if (stateView != null && !tasks.isEmpty()) {
            stateView.setVisibility(View.GONE);
        }
    }

    @Override
    public void scheduleProgressUpdate() {
        showDownloading(true);
    }

    /** The task starts again (restart) or goes on from where it stopped. */
    @Override
    public void switchQuality(DownloadTask task, boolean restart) {
        if (task == null) {
            return;
        }
        if (restart) {
            DownloadManager2.restartDownload(task.getTaskId());
        } else {
            DownloadManager2.startDownload(task.getTaskId());
        }
        scheduleProgressUpdate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listView != null) {
            listView.removeCallbacks(refreshTask);
        }
        if (presenter != null) {
            presenter.onDestroy();
            presenter = null;
        }
    }

    /** The tasks whose files go to the program download folder. */
    private static List<DownloadTask> programTasks(List<DownloadTask> all) {
        List<DownloadTask> result = new ArrayList<>();
        String dir = AssetDownloadManager.getDownloadDir().getAbsolutePath();
        if (all != null) {
            for (DownloadTask task : all) {
                String path = task == null ? null : task.getFilePath();
                if (path != null && new File(path).getAbsolutePath().startsWith(dir)) {
                    result.add(task);
                }
            }
        }
        return result;
    }
}
