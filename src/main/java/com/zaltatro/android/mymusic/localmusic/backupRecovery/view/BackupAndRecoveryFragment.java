/*
 * Shows the backed-up songs of one device, given in the fragment arguments, and lets the user
 * download the selected songs, add them to the cloud, or delete the whole device backup.
 * onFragmentInit reads the arguments and primes the presenter. onViewCreated builds the views and
 * calls reloadDevice to request the songs. The presenter then calls back showLoading,
 * showProgress, updateSongState, dismissProgress and showBackupSongs, which switch between four
 * panes: content, empty, failure and list. While the list is shown, edit mode opens a bottom panel
 * in the host activity, and its clicks return through FragmentWeakListener to onMenuItemClicked.
 * The shared LoadInfo handle is rebound between the failure view and this fragment depending on
 * which request is running, and the static launcher flags are reset at init and at view
 * destruction.
 */
package com.zaltatro.android.mymusic.localmusic.backupRecovery.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.dialog.callback.ActionCallback;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.widget.FragmentWidgets;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.BackupRecoveryContract;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.event.BackupSongCountEvent;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.event.BackupSongsChangedEvent;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.presenter.BackupPresenterImpl;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.launcher.BackupRecoveryLauncher;
import com.zaltatro.android.mymusic.localmusic.event.LocalMusicEvent;
import com.zaltatro.android.mymusic.localmusic.recoveryguide.LocalMusicRecoveryManager;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.recentweek.util.BroadcastReceiverUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.resumeplaylist.ui.ResumeBaseActivity;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadCallback;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BackupAndRecoveryFragment extends DelegateFragment implements
        TitleDelegate.OnBackClickListener,
        TitleDelegate.OnTitleClickListener2,
        BackupRecoveryContract.RecoveryView, MvPageLoader {
    /**
     * Read from "from_type", defaulting to 0. In onDestroyView, 0 makes the closing of the edit
     * panel animate, and 2 also notifies LocalMusicRecoveryManager that recovery is done.
     */
    private int sourceType;
    private long userId;
    private View.OnClickListener actionClickListener;
    private LinearLayout selectAllLayout;
    private TextView selectCountView;
    private SkinCustomCheckbox selectAllCheckbox;
    /**
     * Mirrors the select-all checkbox. The header click toggles it, and updateSelectedCount
     * recomputes it from the counts.
     */
    private boolean allSelected = false;

    /**
     * True between enterEditMode and exitEditMode. The back button, the back key and onDestroyView
     * check it so the host's panel is closed before the page goes away.
     */
    private boolean inEditMode = false;
    private KGRecyclerView recyclerView;
    private View footerView;
    /**
     * Each call to bindTaskCallback or bindTaskToSelf replaces this handle. Only the callback
     * bound last receives load results, and close, dismissProgress and onDestroyView act on
     * whichever handle is current.
     */
    private LoadInfo taskHandle;
    private View contentView;
    private View emptyView;
    private TextView emptyTitleView;
    private TextView emptyTipView;
    private View listContainer;
    private ActionReceiver actionReceiver;
    private BackupRecoveryListAdapter adapter;
    private MessageDialog deleteDialog;
    /**
     * Cached for the "(selected/total)" header text. updateSongState reuses it to redraw the
     * header when the list pane comes back.
     */
    private int selectedCount;
    private long totalCount;
    private String titleName;
    private volatile boolean titleRequested = false;
    /**
     * Parcelable taken from the arguments. When it is null, reloadDevice does nothing, no
     * song-count events are posted, and no device-removed event is sent.
     */
    private DeviceInforsResult.DeviceSubEntity deviceEntity;
    /**
     * Chooses the host activity type. enterEditMode and exitEditMode cast getActivity() to
     * ResumeBaseActivity when this is true, and to MediaActivity otherwise.
     */
    private boolean fromSetting;
    private String entranceSource;
    /**
     * Created lazily by getPresenter. loadArguments always calls getPresenter during
     * onFragmentInit, so code that reads this field directly later finds it set.
     */
    private BackupRecoveryContract.BackupCallback presenter;
    private View editHeaderView;
    private KGLoadFailureCommonView1 failureView;

    private BackupRecoveryContract.BackupCallback getPresenter() {
        if (presenter == null) {
            presenter = new BackupPresenterImpl(this);
        }
        return presenter;
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        loadArguments();
    }

    /**
     * Runs once at fragment init, before any view exists, so the presenter only receives ids and
     * strings here. If there are no arguments, none of the device fields are set, and the title
     * and device message are not requested.
     */
    private void loadArguments() {
        // Marks the launcher's state as live. onDestroyView sets it back to true and clears the
        // launcher cache.
        BackupRecoveryLauncher.released = false;
        userId = UserPrefs.getValidUserId();
        getPresenter().updateProgress(userId);
        Bundle args = getArguments();
        if (args != null) {
            fromSetting = args.getBoolean(ARG_FROM_SETTING);
            // Defaults to an empty string so that traceEntrance sends no trace when the caller
            // gave no source.
            entranceSource = args.getString("entrance_source", "");
            sourceType = args.getInt("from_type", 0);
            deviceEntity = args.getParcelable("device_entity");
            getPresenter().showTitle(entranceSource);
        }

        // Runs only when the device entity came in the arguments, since that is its only source
        // here.
        if (deviceEntity != null) {
            getPresenter().showMessage(deviceEntity.deviceId);
        }
    }

    private static final String ARG_FROM_SETTING = "is_from_setting";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ru, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title delegate must be enabled and the delegates initialised before any
        // getTitleDelegate call below.
        enableTitleDelegate();
        initDelegates();

        getTitleDelegate().enableSearch(false);
        getTitleDelegate().enableQueue(false);
        getTitleDelegate().enableMenu(false);

        getTitleDelegate().setOnBackClickListener(this);
        getTitleDelegate().setOnTitleClickListener(this);
        // Keeps the title on one line with 13dp of space on the right, so a long device name does
        // not run into the right-hand text.
        getTitleDelegate().getTitleView().setPadding(0, 0, DisplayUtil.dip2px(getContext(), 13), 0);
        getTitleDelegate().getTitleView().setSingleLine(true);
        // The delete-device action stays hidden until updateSongState shows the list. Every other
        // pane method hides it again.
        getTitleDelegate().setRightTextVisible(false);
        getTitleDelegate().setRightText("删除设备");
        // The width of -2 is LayoutParams.WRAP_CONTENT, so the right-hand text sizes to its label.
        if (getTitleDelegate().getRightTextView() != null) {
            ((KGTransTextView) getTitleDelegate().getRightTextView()).setEnableTrans(true);
            ((LinearLayout.LayoutParams) getTitleDelegate().getRightTextView().getLayoutParams()).width = -2;
        }
        getTitleDelegate().setOnRightTextClickListener(new TitleDelegate.TitleClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });
        // A device name known from the arguments becomes the title at once. fromSelector is true,
        // so the presenter also gets the name, and no title request is recorded.
        if (deviceEntity != null && !TextUtils.isEmpty(deviceEntity.deviceName)) {
            showDialog(false, deviceEntity.deviceName, true, false);
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("BackupAndRecoveryFragment", "titleName: " + titleName);
        }
        // initViews must run before reloadDevice, because reloadDevice rebinds the handle to
        // failureView and switches panes that initViews looks up.
        initViews();
        reloadDevice();
    }

    /**
     * Builds the confirm dialog once and reuses it on later clicks. The positive click does not
     * dismiss the dialog itself: onRecoveryComplete later closes the progress dialog it opens.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new MessageDialog(getContext());
            deleteDialog.setTitleVisible(true);
            deleteDialog.setTitle("删除设备");
            deleteDialog.setMessage("删除后此设备不再显示，再次同步后才会重新显示");
            deleteDialog.setNegativeHint("取消");
            deleteDialog.setPositiveHint("删除");
            deleteDialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    // A blocked click, no network connection, or networking switched off in the
                    // user prefs each stop the delete before anything is sent.
                    if (MusicFeeUtils.isClickBlocked()) {
                        return;
                    }
                    boolean isConnected = DisplayUtils.isNetworkAvailable(getContext());
                    if (!isConnected) {
                        BackupAndRecoveryFragment.this.showToast(R.string.c2a);
                        return;
                    }
                    boolean isNetOpen = UserPrefs.isNetworkReady();
                    if (!isNetOpen) {
                        DisplayUtils.showNetworkOffTip(getActivity());
                        return;
                    }
                    showProgressDialog(false, getResources().getString(R.string.d0p));
                    // Binding the handle to this fragment before the request sends this delete's
                    // failures to onLoadFailed and onLoadFailedWithMessage here instead of to the
                    // failure view.
                    bindTaskToSelf();
                    // The argument true asks the adapter to collect its backup songs for the
                    // delete. The presenter receives the list with isDevice-style flag true.
                    ArrayList<BackupPresenterImpl.BackupSongInfo> songs = adapter.collectBackupSongs(true);
                    getPresenter().showBackupItems(songs, true);
                }

                @Override
                public void onNegativeClick() {
                    // Only hides the dialog. The instance is kept for the next delete click.
                    deleteDialog.dismiss();
                }

                @Override
                public void onOptionClick(DialogOption option) {
                }
            });
        }
        deleteDialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration lasts from onAttach to onDetach, so events follow the fragment's attachment
        // rather than its view.
        EventBus.getDefault().register(this);
    }

    /**
     * greenrobot EventBus finds this handler by its onEventMainThread name and calls it on the
     * main thread. It redraws every row after the backed-up songs change.
     */
    public void onEventMainThread(BackupSongsChangedEvent event) {
        adapter.notifyDataSetChanged();
    }

    public void onSyncStateChanged(boolean work) {

    }

    @Override
    public void showDeviceList(int deviceCount, ArrayList<DeviceInforsResult.DeviceSubEntity> devices) {

    }

    @Override
    public void showDialog(boolean work, String title, boolean fromSelector, boolean requestTitle) {
        if (requestTitle) {
            titleRequested = true;
        }
        this.titleName = title;
        setPageTitle(titleName);
        onSyncStateChanged(work);
        if (fromSelector) {
            getPresenter().showDeviceName(titleName);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onViewCreated, so it overrides the pane reloadDevice chose. Without a
        // network it shows the failure state; with a network but offline mode it shows the tip and
        // the failure state; otherwise it shows the content pane and keeps edit mode as it is.
        super.onActivityCreated(savedInstanceState);
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            dismissProgress();
        } else if (!EnvManager.isOnline()) {
            DisplayUtils.showNetworkOffTip(getContext());
            dismissProgress();
        } else {
            showLoading(false);
        }

        // The receiver registered here is unregistered in onDestroyView.
        registerActionReceiver();
        traceEntrance();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
    }

    private void traceEntrance() {
        if (!TextUtils.isEmpty(entranceSource)) {
            EasyTraceTask task = new EasyTraceTask(getContext(), EasyTraceEvent.RECOVERY_PAGE_ENTER, "进入本地音乐恢复助手页面");
            task.setSource(entranceSource);
            BackgroundServiceUtil.trace(task);
        }
    }

    /**
     * These five actions must match the branches in ActionReceiver.onReceive. An action added here
     * without a branch there is received and ignored.
     */
    private void registerActionReceiver() {
        actionReceiver = new ActionReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.action.local_audio_change");
        intentFilter.addAction("com.zaltatro.android.action.cache_complete");
        intentFilter.addAction("com.zaltatro.android.clear_song_cache");
        intentFilter.addAction("com.zaltatro.android.netsong_read_to_add");
        intentFilter.addAction("android.intent.action.cloudmusic.success");
        BroadcastHelper.registerReceiver(actionReceiver, intentFilter);
    }

    /**
     * The empty pane is cast to LinearLayout, and the tip text is appended after its existing
     * children. The tip is centred with 30dp side padding and 10dp top padding.
     */
    private void initEmptyView() {
        emptyTitleView = (TextView) emptyView.findViewById(R.id.dhz);
        emptyTitleView.setText("暂无歌曲");
        emptyTitleView.setVisibility(View.VISIBLE);
        emptyTitleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        emptyTipView = new TextView(getContext());
        emptyTipView.setText("我们会自动备份你所有设备的本地音乐，\n可随时在此恢复。");
        emptyTipView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        emptyTipView.setVisibility(View.VISIBLE);
        emptyTipView.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        emptyTipView.setPadding(DisplayUtils.dip2px(getContext(), 30), DisplayUtils.dip2px(getContext(), 10),
                DisplayUtils.dip2px(getContext(), 30), 0);
        LinearLayout.LayoutParams lpTip = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpTip.gravity = Gravity.CENTER;
        emptyTipView.setLayoutParams(lpTip);
        ((LinearLayout) emptyView).addView(emptyTipView);
    }

    /**
     * initRecyclerView comes last because it creates the adapter that the select-all listener, the
     * item clicks and updateSelectedCount use.
     */
    private void initViews() {
        contentView = findViewById(R.id.c75);
        failureView = (KGLoadFailureCommonView1) findViewById(R.id.d5u);
        // From here until a delete or another reload rebinds it, load results for this page go to
        // the failure view.
        bindTaskCallback(failureView);
        emptyView = findViewById(R.id.a90);
        initEmptyView();
        listContainer = findViewById(R.id.a1c);
        editHeaderView = findViewById(com.zaltatro.common.R.id.common_bar_edit_mode_header_bg);
        selectAllLayout = (LinearLayout) editHeaderView.findViewById(R.id.xn);
        selectCountView = (TextView) editHeaderView.findViewById(R.id.a06);
        selectAllCheckbox = (SkinCustomCheckbox) editHeaderView.findViewById(R.id.gn);
        selectAllCheckbox.setChecked(false);
        // Retry repeats the network checks of onActivityCreated, showing a toast or the offline
        // tip instead of reloading when they fail.
        failureView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), R.string.c2a);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showNetworkOffTip(getContext());
                    return;
                }
                reloadDevice();
            }

            @Override
            public void onClick(View v) {
                // click tracking must never break the click itself
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                // The toggled value is pushed to the adapter, then recomputed from the real
                // counts. For example, with an empty list, toggling on gives 0 of 0, so
                // allSelected falls back to false and the box ends up unchecked.
                allSelected = !allSelected;
                adapter.setAllSelected(allSelected);
                selectAllCheckbox.setChecked(allSelected);
                if (adapter != null) {
                    updateSelectedCount(adapter.getSelectedCount());
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        // Calls the presenter field directly, which loadArguments has already created by the time
        // any click can happen.
        actionClickListener = new View.OnClickListener() {
            public void handleClick(View v) {
                presenter.showLoading();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        };
        initRecyclerView();
    }

    /**
     * Shows the selection in the header and keeps the select-all state consistent with it. For
     * example, 3 of 5 gives "(3/5)" with the box unchecked, 5 of 5 checks it, and 0 of 0 leaves it
     * unchecked because totalCount must be above zero. adapter.setSelectAll passes the state on,
     * so isSelectAll later chooses the "all" trace type.
     */
    private void updateSelectedCount(int selectCount) {
        if (adapter != null) {
            selectedCount = selectCount;
            totalCount = adapter.getCount();
            selectCountView.setText("(" + selectedCount + "/" + totalCount + ")");
            allSelected = (selectCount == totalCount && totalCount > 0);
            selectAllCheckbox.setChecked(allSelected);
            adapter.setSelectAll(allSelected);
        }
    }


    /**
     * Inflated with no parent; refreshFooter attaches it to the list.
     */
    private void createFooterView() {
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.bsh, null);
        TextView text = (TextView) footerView.findViewById(R.id.a1r);
        text.setText(getResources().getString(com.zaltatro.common.R.string.backup_and_recovery_prohibited_tips));
    }

    /**
     * The footer must exist before refreshFooter, and the header is added before the adapter is
     * set. A row click only toggles that row, and the adapter reports the new count through
     * onSelectionChanged.
     */
    private void initRecyclerView() {
        createFooterView();
        recyclerView = (KGRecyclerView) findViewById(R.id.gd);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshFooter();
        addHeaderView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BackupRecoveryListAdapter(getContext());
        adapter.setOnSelectionChangedListener(new BackupRecoveryListAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int selectedCount) {
                if (adapter != null) {
                    updateSelectedCount(selectedCount);
                }
            }
        });
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            public void handleItemClick(KGRecyclerView parent, View view, int position, long id) {
                adapter.toggleItem(position);
            }

            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {
                }
                handleItemClick(parent, view, position, id);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackClick(View view) {
        if (inEditMode) {
            exitEditMode(true);
        }
        exitPage();
    }

    @Override
    public void onTitleClick(View view) {
        if (adapter != null && adapter.getCount() > 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }


    /**
     * Result of a delete. A successful device delete closes the page and then posts
     * LocalMusicEvent. A successful song delete only clears the selection. Failures leave the
     * page open and show a message on the load handle.
     */
    @Override
    public void setButtonsEnabled(boolean enabled, boolean isDevice) {
        // The progress dialog from the delete click is closed whatever the result.
        onRecoveryComplete();
        if (enabled) {
            PlaylistActions.setLoadingSuccess(this.taskHandle);
            // Both the adapter's selection and the header checkbox are cleared, because
            // clearSelection only resets the header.
            adapter.clearSelection();
            clearSelection();
            if (isDevice == false) {
                ToastUtils.show(getContext(), "删除歌曲成功");
            } else {
                ToastUtils.show(getContext(), "删除设备成功");
                // The page exits first. The event that follows still reads the deviceEntity field,
                // which exitPage does not change.
                exitPage();
                postDeviceRemoved();
            }
        } else {
            if (isDevice == false) {
                PlaylistActions.showLoadingMessage(this.taskHandle, "删除歌曲失败");
            } else {
                PlaylistActions.showLoadingMessage(this.taskHandle, "删除设备失败");
            }
        }
    }

    /**
     * Tells listeners that this device is gone: type 1, with the device entity as the data.
     * Nothing is posted when no device was passed in.
     */
    private void postDeviceRemoved() {
        if (this.deviceEntity != null) {
            LocalMusicEvent event = new LocalMusicEvent();
            event.type = 1;
            event.data = this.deviceEntity;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Does nothing without a device, so the current pane stays. Otherwise it shows the content
     * pane, closes edit mode, and rebinds the handle to the failure view, since a delete may have
     * bound it to this fragment.
     */
    private void reloadDevice() {
        if (this.deviceEntity != null) {
            showLoading(true);
            bindTaskCallback(this.failureView);
            this.getPresenter().showResult(this.deviceEntity.deviceName, this.deviceEntity.deviceId);
        }
    }

    @Override
    public void close() {
        PlaylistActions.setLoadingSuccess(this.taskHandle);
    }

    /**
     * The content pane is the only pane shown. doExit also closes the host's edit panel.
     */
    public void showLoading(boolean doExit) {
        contentView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        failureView.setVisibility(View.GONE);
        listContainer.setVisibility(View.GONE);
        if (doExit) {
            exitEditMode(false);
        }
        getTitleDelegate().setRightTextVisible(false);
    }

    @Override
    public void showProgress() {
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        failureView.setVisibility(View.GONE);
        listContainer.setVisibility(View.GONE);
        exitEditMode(false);
        getTitleDelegate().setRightTextVisible(false);
        postSongCountChanged(0);
    }

    @Override
    public void updateSongState(long id, boolean reset) {
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        failureView.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
        if (reset) {
            if (this.recyclerView != null) {
                this.recyclerView.scrollToPosition(0);
            }
        }
        enterEditMode();
        updateSelectedCount(selectedCount);
        getTitleDelegate().setRightTextVisible(true);
    }

    @Override
    public void dismissProgress() {
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        PlaylistActions.showLoadingRefresh(taskHandle, failureView);
        listContainer.setVisibility(View.GONE);
        exitEditMode(false);
        getTitleDelegate().setRightTextVisible(false);
    }

    @Override
    public void setPageTitle(String message) {
        titleName = message;
        this.getTitleDelegate().setTitle((CharSequence) titleName);
    }

    /**
     * The host is cast by fromSetting, and both kinds are given the same code 16. The listener
     * holds the fragment weakly, so the host's panel does not keep a destroyed fragment alive.
     */
    public void enterEditMode() {
        inEditMode = true;
        if (!fromSetting) {
            MediaActivity mediaActivity = (MediaActivity) getActivity();
            mediaActivity.getStatusWidget().setFragmentClickListener(new FragmentWeakListener(this));
            mediaActivity.onPlayerStateChanged(16);
        } else {
            ResumeBaseActivity resumeActivity = (ResumeBaseActivity) getActivity();
            resumeActivity.getLoadingHelper().setFragmentClickListener(new FragmentWeakListener(this));
            resumeActivity.showLoading(16);
        }
    }

    /**
     * Called with the id of the panel item clicked. Ids other than the two actions are ignored.
     */
    private void onMenuItemClicked(int menuId) {
        switch (menuId) {
            case R.id.ky:
                downloadSelected();
                break;
            case R.id.ka:
                cloudBackupSelected();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inEditMode) {
                exitEditMode(true);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Downloads the selection after the click-block guard and an empty-selection toast. The copy
     * is filtered and traced, then handed to the download selector. The trace type is "all" when
     * the header says all are selected, "single" for one song, and "multi" otherwise.
     */
    private void downloadSelected() {
        if (MusicFeeUtils.isClickBlocked())
            return;
        if (adapter.isNoneSelected()) {
            showToast(R.string.cfe);
            return;
        }
        BackupRecoveryListAdapter.SelectionInfo selectionInfo = adapter.getSelectionInfo();
        // A new list, so the removals below leave the adapter's selection untouched.
        List<KGSong> selectedSongs = new ArrayList<>(selectionInfo.songs);
        // only a partial mix is filtered; songs whose fee type excludes download are dropped
        if (selectionInfo.songCount != 0 && selectionInfo.songCount != selectedSongs.size()) {
            // For example, with three selected songs and songCount 2, the loop runs and drops the
            // unplayable fee songs. With songCount 0 or 3, it keeps all three.
            Iterator<KGSong> iter = selectedSongs.listIterator();
            while (iter.hasNext()) {
                KGSong song = iter.next();
                if (MusicFeeUtils.isFeeType(song.getFeeType()) && !MusicFeeUtils.isPlayable(song.getFeeType())) {
                    iter.remove();
                }
            }

        }
        // The traced count is taken after filtering, so it can be lower than the number the user
        // selected.
        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.RECOVERY_RESTORE_DOWNLOAD)
                .setFo(getSourcePath() + "/恢复本地").setSvar1(String.valueOf(selectedSongs.size())));
        KGSong[] selected = new KGSong[selectedSongs.size()];
        selectedSongs.toArray(selected);
        // When filtering leaves no songs, the trace is still sent but no download starts.
        if (selected.length > 0) {
            if (DebugLog.isDebug) {
                DebugLog.debug("BackupAndRecoveryFragment", "开始弹窗选择下载");
            }
            String downloadPath = DownloadPaths.getFullPath("/mixes/down_c/default/");
            DownloadTraceTypes.EasyTraceSourceType selectType;
            if (adapter.isSelectAll()) {
                selectType = DownloadTraceTypes.EasyTraceSourceType.ALl;
            } else if (selected.length == 1) {
                selectType = DownloadTraceTypes.EasyTraceSourceType.Single;
            } else {
                selectType = DownloadTraceTypes.EasyTraceSourceType.Mutil;
            }

            DownloadTraceModel traceModel = new DownloadTraceModel();
            traceModel.setSelectMode(selectType);
            traceModel.setMediaType("单曲");
            traceModel.setExtraInfo("下载弹窗");
            traceModel.setItemType(selected.length);
            if (selected.length > 0)
                traceModel.setObjectName(selected[0].getDisplayName());
            downloadMusicWithSelector(selected, downloadPath, traceModel);
        }
    }

    /**
     * Sends the selected songs to the cloud with the same guards and trace-type rules as
     * downloadSelected, but without the fee filtering.
     */
    private void cloudBackupSelected() {
        if (MusicFeeUtils.isClickBlocked()) {
            return;
        }
        if (adapter.isNoneSelected()) {
            showToast(R.string.cfd);
            return;
        }
        ArrayList<KGMusic> list = new ArrayList<>(KGMusic.toMusicList(adapter.getSelectedSongs()));
        if (list == null || list.size() < 0) {
            return;
        }

        DownloadTraceTypes.EasyTraceSourceType selectType;
        if (adapter.isSelectAll()) {
            selectType = DownloadTraceTypes.EasyTraceSourceType.ALl;
        } else if (list.size() == 1) {
            selectType = DownloadTraceTypes.EasyTraceSourceType.Single;
        } else {
            selectType = DownloadTraceTypes.EasyTraceSourceType.Mutil;
        }
        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.RECOVERY_RESTORE_CLOUD)
                .setFo(getSourcePath() + "/恢复本地").setSvar1(String.valueOf(list.size())));

        // The name "BackupAndRecoveryFragment" given here is the source that ActionReceiver
        // compares against to recognise results of this page's own adds.
        CloudMusicModel cloudMusicModel = new CloudMusicModel(true, true, null, "BackupAndRecoveryFragment", false);
        cloudMusicModel.setSource(selectType);
        Initiator initiator = Initiator.create(getPageKey());
        CloudPlaylistManager2.getInstance().addToCloud(getContext(), initiator, KGMusic.toMusicArray(list), -2L, new ActionCallback() {
            @Override
            public void onAction() {

            }
        }, cloudMusicModel);
    }

    /**
     * Forwards the host panel's item clicks by view id. It holds the fragment weakly, and drops
     * the click when the fragment is gone or isAlive() reports false.
     */
    static class FragmentWeakListener implements FragmentWidgets.FragmentClickListener {
        private WeakReference<BackupAndRecoveryFragment> fragmentRef;

        public FragmentWeakListener(BackupAndRecoveryFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onItemClick(View view) {
            BackupAndRecoveryFragment fragment = this.fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                fragment.onMenuItemClicked(view.getId());
            }
        }
    }

    /**
     * Clears the flag first, then closes the host panel. MediaActivity animates only when animate
     * is true and hasResume() holds, while ResumeBaseActivity simply hides its panel.
     */
    public void exitEditMode(boolean animate) {
        inEditMode = false;
        if (!fromSetting) {
            ((MediaActivity) getActivity()).onPanelToggled(hasResume() && animate);
        } else {
            ((ResumeBaseActivity) getActivity()).hideLoading();

        }
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    /**
     * Removing first means the footer is attached only once, even on repeated calls, and sits
     * after the rows.
     */
    public void refreshFooter() {
        recyclerView.removeFooterView(footerView);
        recyclerView.addFooterView(footerView);
    }

    /**
     * Inflates a fresh header on every call; initRecyclerView calls it once.
     */
    public void addHeaderView() {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.bsq, null);
        TextView text = (TextView) headerView.findViewById(R.id.kj1);
        text.setText(getResources().getString(com.zaltatro.common.R.string.local_recovery_tip));
        recyclerView.addHeaderView(headerView);
    }

    /**
     * Resets only the header state; callers clear the adapter's selection themselves.
     */
    private void clearSelection() {
        allSelected = false;
        selectAllCheckbox.setChecked(allSelected);
    }

    /**
     * Asks the presenter to show the adapter's current songs again, passing the last index. An
     * empty list gives -1.
     */
    private void reloadSongs() {
        List<KGSong> songs = adapter.getDatas();
        presenter.showSongs(songs, songs.size() - 1);
    }

    @Override
    public void showToastMessage(String message) {
        ToastUtils.show(getContext(), message);
    }

    /** A delete got its answer: the progress dialog that its click opened goes away. */
    @Override
    public void onRecoveryComplete() {
        dismissProgressDialog();
    }

    /** The load bound to this page failed: the failure pane shows. */
    @Override
    public void onLoadFailed() {
        failureView.setVisibility(View.VISIBLE);
    }

    /** A delete bound to this page failed with a message, which is shown. */
    @Override
    public void onLoadFailedWithMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            showToastMessage(message);
        }
    }

    @Override
    public int getPageId() {
        return com.zaltatro.common.base.PageIdHelper.getPageId(this);
    }

    /** The load bound to this page succeeded: the failure pane goes. */
    @Override
    public void onContentShown() {
        failureView.setVisibility(View.GONE);
    }

    /** Binding the load handle needs nothing more of the page. */
    @Override
    public void onAttached() {
    }

    /**
     * BroadcastReceiverUtils hands each broadcast to onReceive together with the fragment it was
     * built with.
     */
    static class ActionReceiver
            extends BroadcastReceiverUtils<BackupAndRecoveryFragment> {
        public ActionReceiver(BackupAndRecoveryFragment fragment) {
            super(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent, BackupAndRecoveryFragment fragment) {
            // Any change to local audio or the song cache reloads the list. A download request
            // only sends a trace, and a cloud success may show a toast.
            String action = intent.getAction();
            if ("com.zaltatro.android.action.local_audio_change".equals(action)
                    || "com.zaltatro.android.action.cache_complete".equals(action)
                    || "com.zaltatro.android.clear_song_cache".equals(action)) {
                fragment.reloadSongs();
            } else if ("com.zaltatro.android.netsong_read_to_add".equals(action)) {
                EasyTraceTask task = new EasyTraceTask(fragment.getContext(), EasyTraceEvent.RECOVERY_PAGE_DOWNLOAD, "恢复助手-下载");
                task.setSource("本地音乐/恢复助手");
                BackgroundServiceUtil.trace(task);
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                // The toast shows only when the add-to-favourite flag is true, the model's name
                // matches this page's source, and the result extra is 1.
                CloudMusicModel model = intent.getParcelableExtra("android.intent.action.cloudmusic.success.model");
                boolean add_to_fav = intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag", false);
                if (model != null) {
                    String source = model.getName();
                    int result = intent.getIntExtra("android.intent.action.cloudmusic.fail.result", 0);
                    if (add_to_fav && "BackupAndRecoveryFragment".equals(source) && 1 == result) {
                        // A model of songs stored on the device; its hash holds the text that
                        // tells of the add (CloudMusicUtil shows it as the toast when no cloud
                        // result is sent).
                        boolean isCloud = !model.isLocal();
                        if (!isCloud) {
                            String message = model.getHash();
                            if (!TextUtils.isEmpty(message)) {
                                fragment.showToastMessage(message);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showBackupSongs(List<KGSong> songs, int offset, boolean reload, boolean reset, boolean finish) {
        if (reload) {
            adapter.clearData();
        }
        if (reset) {
            clearSelection();
            adapter.clearSelection();
        }
        adapter.setSongs(songs, reset);
        if (offset == 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRangeChanged(offset, songs.size());
        }

        // On finish the title is set and the presenter is told. If the presenter still holds
        // devices, the list panes are hidden and it is asked to load and cancel; otherwise the
        // empty pane shows. Without finish, an empty adapter also gives the empty pane.
        if (finish) {
            showDialog(false, getResources().getString(com.zaltatro.common.R.string.backup_and_recovery_title), false, true);
            getPresenter().onFinish();
            if (getPresenter().getDevices() != null && getPresenter().getDevices().size() > 0) {
                contentView.setVisibility(View.GONE);
                listContainer.setVisibility(View.GONE);
                getTitleDelegate().setRightTextVisible(false);
                getPresenter().showLoading();
                getPresenter().onCancel();
            } else {
                showProgress();
            }
        } else if (adapter.getCount() <= 0) {
            showProgress();
        }
        // The new total is posted only for a known device and a non-null batch.
        if (songs != null && deviceEntity != null && adapter != null) {
            postSongCountChanged(adapter.getCount());
        }
    }

    /**
     * The event carries the count and the device id, so listeners can match it to their device.
     */
    private void postSongCountChanged(int count) {
        if (deviceEntity == null)
            return;
        BackupSongCountEvent event = new BackupSongCountEvent();
        event.count = count;
        event.deviceId = deviceEntity.deviceId;
        EventBus.getDefault().post(event);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.hideLoading();
        }

        if (inEditMode) {
            exitEditMode(sourceType == 0);
        }
        PlaylistActions.cancelLoading(taskHandle);
        BroadcastHelper.unregisterReceiver(actionReceiver);
        BackupRecoveryLauncher.cache.clear();
        BackupRecoveryLauncher.released = true;
        if (sourceType == 2) {
            LocalMusicRecoveryManager.getInstance().notifyRecoveryDone();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replaces the handle, so later results go to the given callback, here the failure view.
     */
    private void bindTaskCallback(LoadCallback callback) {
        taskHandle = LoadReporter.newBuilder().setCallback(callback).build();
    }

    /**
     * Replaces the handle with one whose callbacks are this fragment's LoadCallback methods.
     */
    private void bindTaskToSelf() {
        taskHandle = LoadReporter.newBuilder().setCallback(this).build();
    }

    /**
     * Opened from settings, the page closes its whole host activity; otherwise only this fragment
     * finishes.
     */
    private void exitPage(){
        if (fromSetting) {
            getActivity().finish();
        } else {
            finish();
        }
    }
}
