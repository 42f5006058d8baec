package com.zaltatro.android.musiccloud.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudUploadManager;
import com.zaltatro.android.musiccloud.bean.CloudChangeEvent;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadEvent;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The music cloud's upload queue: each song that is being or waits to be uploaded, with its state
 * or progress (UploadListAdapter). A tap on a row's cover pauses an upload that runs or waits and
 * starts again one that paused or failed. The list follows the upload changes that the cloud
 * posts. The upload pages open it with a hint: "key_show_toast" or "key_add_to_list_hint" shows
 * as a toast, "key_show_dialog" as a message.
 */
public class MusicCloudUploadingFragment extends DelegateFragment {
    public static final String KEY_SHOW_TOAST = "key_show_toast";
    public static final String KEY_ADD_TO_LIST_HINT = "key_add_to_list_hint";
    public static final String KEY_SHOW_DIALOG = "key_show_dialog";

    private KGRecyclerView listView;
    private TextView emptyView;
    private UploadListAdapter adapter;

    /** The arguments of a page opened right after songs were queued: the queued hint as a toast. */
    public static Bundle createDefaultArgs() {
        Bundle args = new Bundle();
        args.putString(KEY_SHOW_TOAST, "已添加到上传队列");
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.musiccloud_uploading_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.musiccloud_uploading_title);
        View root = getView();
        listView = (KGRecyclerView) root.findViewById(R.id.musiccloud_uploading_list);
        emptyView = (TextView) root.findViewById(R.id.musiccloud_uploading_empty);
        adapter = new UploadListAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    onUploadClicked(adapter.getUploadFile((Integer) tag));
                }
            }
        }, getContext());
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(adapter);
        showHints(getArguments());
        EventBus.getDefault().register(this);
        loadUploads();
    }

    private void showHints(Bundle args) {
        if (args == null) {
            return;
        }
        String toast = args.getString(KEY_SHOW_TOAST);
        if (TextUtils.isEmpty(toast)) {
            toast = args.getString(KEY_ADD_TO_LIST_HINT);
        }
        if (!TextUtils.isEmpty(toast)) {
            showToast(toast);
        }
        String message = args.getString(KEY_SHOW_DIALOG);
        if (!TextUtils.isEmpty(message)) {
            MessageDialog dialog = new MessageDialog(getContext());
            dialog.setMessage(message);
            dialog.show();
        }
    }

    /** Uploads that run (1) or wait (0) pause; paused (4) or failed (2) ones start again. */
    private void onUploadClicked(MusicCloudUploadFile file) {
        if (file == null) {
            return;
        }
        int state = file.getUploadState();
        if (state == 0 || state == 1) {
            MusicCloudUploadManager.getInstance().pauseFile(file, true, true);
        } else if (state == 2 || state == 4) {
            MusicCloudUploadManager.getInstance().uploadSingleFile(file, false);
        }
    }

    /** Reads the queue off the main thread and shows it. */
    private void loadUploads() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MusicCloudUploadFile> files = MusicCloudManager.getInstance().getUploadFilesList(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUploads(files);
                    }
                });
            }
        });
    }

    private void showUploads(ArrayList<MusicCloudUploadFile> files) {
        if (adapter == null || getView() == null) {
            return;
        }
        adapter.setUploadFiles(files);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(CloudChangeEvent event) {
        loadUploads();
    }

    public void onEventMainThread(MusicCloudUploadEvent event) {
        loadUploads();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
