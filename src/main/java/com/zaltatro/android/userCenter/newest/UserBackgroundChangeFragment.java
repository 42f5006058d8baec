/*
 * Lets the user pick a new profile background from three sources: a server-supplied grid of preset
 * images, a fresh camera photo or an album image. onViewCreated wires the click handlers, then
 * creates a BackgroundPresenterImpl, attaches this fragment as its view and asks it to load the
 * list. The presenter then calls back into showLoading, showBackgrounds, showUploadResult and
 * exitPage. Camera and album both go through UploadPhotoActivity with request code 1, and
 * onActivityResult passes the returned name and URL to the same selectBackground call used for
 * presets. Most user actions stop silently when the network is unavailable.
 */
package com.zaltatro.android.userCenter.newest;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zaltatro.android.app.msgchat.picture.FullScreenActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.adapter.ThemeAdapter;
import com.zaltatro.android.userCenter.newest.entity.BackgroundListResult;
import com.zaltatro.android.userCenter.newest.task.BackgroundContract.BackgroundPresenter;
import com.zaltatro.android.userCenter.newest.task.BackgroundContract.BackgroundView;
import com.zaltatro.android.userCenter.newest.task.BackgroundPresenterImpl;
import com.zaltatro.android.userCenter.photo.request.BackgroundUploader;
import com.zaltatro.android.userCenter.photo.upload.UploadPhotoActivity;
import com.zaltatro.android.useraccount.error.AccountErrorMapper;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.io.File;

/**
 * 用户中心更换背景图片页面
 */
public class UserBackgroundChangeFragment extends DelegateFragment implements BackgroundView {
    /**
     * Assigned near the end of onViewCreated, after the click handlers are registered, and
     * released in onDestroyView.
     */
    private BackgroundPresenter presenter;
    private GridView gridView;
    private View cameraView, albumView, bottomView;
    /**
     * URL of the background in use, read from the "extra_current_bg" argument (empty if absent)
     * and handed to the adapter with every loaded list.
     */
    private String currentBgUrl;
    private ThemeAdapter adapter;
    private View loadingView;
    private View emptyView;
    private View focusView;

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.be5, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments() is dereferenced directly, so the fragment must be given an arguments
        // bundle; the default only covers a missing key.
        currentBgUrl = getArguments().getString("extra_current_bg", "");

        cameraView = view.findViewById(R.id.jkh);
        albumView = view.findViewById(R.id.jki);
        loadingView = view.findViewById(R.id.jkl);
        gridView = (GridView) view.findViewById(R.id.jkk);
        bottomView = view.findViewById(R.id.jkj);
        emptyView = view.findViewById(R.id.jkm);
        focusView = view.findViewById(R.id.jkg);
        // The null check lets layouts without this view skip the initial focus request.
        if (focusView != null) {
            focusView.setFocusable(true);
            focusView.setFocusableInTouchMode(true);
            focusView.requestFocus();
        }

        // Retry button inside the empty view: hides the empty view and reloads, but while offline
        // it does nothing, so the empty view stays visible.
        findViewById(R.id.ml).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click tracking is wrapped in a catch of Throwable so that no failure in it, not
                // even an Error, can stop the click from being handled.
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {

                }
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    return;
                }
                emptyView.setVisibility(View.GONE);
                presenter.loadBackgrounds();
            }
        });

        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {

                }
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    return;
                }
                // Passes two Runnables: the first checks for a camera and launches the capture
                // screen, the second only shows the same R.string.ald toast used by the no-camera
                // branch.
                PermissionHandler.requestPermission(getActivity(), "android.permission.CAMERA", R.string.b7m
                        , new Runnable() {
                            @Override
                            public void run() {
                                if (DisplayUtil.isCameraAvailable(getActivity())) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), UploadPhotoActivity.class);
                                        // Compared with the album launch, only mode 1 (instead of
                                        // 0) and the is_background flag differ; both use bucket
                                        // "background" and request code 1, so onActivityResult
                                        // treats them alike.
                                        intent.putExtra("mode", 1);
                                        intent.putExtra("is_background", true);
                                        intent.putExtra("bucket", "background");
                                        startActivityForResult(intent, 1);
                                    } catch (ActivityNotFoundException e) {
                                        if (DebugLog.isDebug) {
                                            DebugLog.printException((Throwable) e);
                                        }
                                        ToastUtils.showWithIcon(getActivity().getApplicationContext(),
                                                false, "相机启动失败，稍后重试，或检测SD卡是否可用");
                                    }
                                } else {
                                    ToastUtils.showWithIcon(getActivity().getApplicationContext(), false,
                                            getActivity().getString(R.string.ald));
                                }
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showWithIcon(getActivity().getApplicationContext(),
                                        false, getActivity().getString(R.string.ald));
                            }
                        }
                );
            }
        });
        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {

                }
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(getActivity(), UploadPhotoActivity.class);
                intent.putExtra("mode", 0);
                intent.putExtra("bucket", "background");
                startActivityForResult(intent, 1);
            }
        });

        // The adapter is attached while still empty; showBackgrounds fills it later and calls
        // notifyDataSetChanged.
        adapter = new ThemeAdapter(getActivity());
        gridView.setAdapter(adapter);
        adapter.setCallback(new ThemeAdapter.ThemeCallback() {
            @Override
            public void onThemeUse(final String bgUrl) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    return;
                }
                if (!TextUtils.isEmpty(bgUrl)) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.USE_PRESET_BACKGROUND));
                    // The name is the text after the last "/", e.g. "a/b/c.jpg" gives "c.jpg";
                    // with no slash lastIndexOf returns -1, so the whole URL becomes the name.
                    String bgName = bgUrl.substring(bgUrl.lastIndexOf("/") + 1, bgUrl.length());
                    presenter.selectBackground(bgName, bgUrl);
                }
            }

            @Override
            public void onThemePreview(String bgUrl) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    return;
                }
                // Empty URLs are ignored; otherwise the image opens in FullScreenActivity through
                // the "url" extra.
                if (!TextUtils.isEmpty(bgUrl)) {
                    Intent intent = new Intent(getContext(), FullScreenActivity.class);
                    intent.putExtra("url", bgUrl);
                    startActivity(intent);
                }
            }
        });

        // Done after every listener and view field above is set, because the presenter's callbacks
        // use loadingView, gridView, emptyView and adapter.
        setPresenter(new BackgroundPresenterImpl());
        presenter.attachView(this);
        initTitleBar();

        // Offline at start: no request is made, and the empty view with its retry button shows at
        // once instead of the loading view.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            presenter.loadBackgrounds();
        }
    }


    /**
     * Turns on the title delegate, then hides search, menu and share and sets the fixed title.
     */
    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setSearchEnabled(false);
        getTitleDelegate().setMenuEnabled(false);
        getTitleDelegate().setShareVisible(false);
        getTitleDelegate().setTitle((CharSequence) "更换背景图片");
    }

    @Override
    public void setPresenter(BackgroundPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        // Hides the grid while loading; showBackgrounds hides loadingView again on every outcome.
        loadingView.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
    }

    @Override
    public void showBackgrounds(BackgroundListResult result) {
        loadingView.setVisibility(View.GONE);
        // The grid is shown only for status 1 with at least one section; any other status, or a
        // null or empty section list, shows the empty view. The third-page setting is stored only
        // on the success path.
        if (result.status == 1 && result.sections != null && result.sections.size() > 0) {
            SettingPreferences.getInstance().setThirdPageSetting(result.thirdPageSetting);
            emptyView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            adapter.setThemes(result.sections, currentBgUrl);
            adapter.notifyDataSetChanged();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    @Override
    public void exitPage() {
        finish();
    }

    @Override
    public void showUploadResult(BackgroundUploader.UploadResult uploadResult) {
        // Message order: the text mapped from the result's error code, else R.string.c1h when the
        // result is null or the mapper gives an empty string.
        String tips = "";
        if (uploadResult != null) {
            tips = AccountErrorMapper.getErrorMessage(uploadResult.getErrorCode());
        }
        if (TextUtils.isEmpty(tips)) {
            tips = getApplicationContext().getResources().getString(R.string.c1h);
        }
        ToastUtils.show(getActivity(), tips);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is shared by the camera and album launches; results other than RESULT_OK
        // are ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String file_name = data.getStringExtra("file_name");
                String file_url = data.getStringExtra("file_url");
                String file_path = data.getStringExtra("file_path");
                // The presenter is called only when both name and URL came back; a missing one
                // skips the background change.
                if (!TextUtils.isEmpty(file_name) && !TextUtils.isEmpty(file_url)) {
                    presenter.selectBackground(file_name, file_url);
                }

                // Deletes any MediaStore image row whose DATA column equals the returned local
                // path, then asks the media scanner to rescan that file so the gallery index
                // matches the disk.
                if (!TextUtils.isEmpty(file_path)) {
                    // 刷新系统图库
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver resolver = getActivity().getContentResolver();
                    String where = MediaStore.Images.Media.DATA + "=?";
                    // Returning here also skips the scan broadcast below.
                    if (resolver == null)
                        return;
                    try {
                        resolver.delete(uri, where, new String[]{file_path});
                    } catch (IllegalArgumentException e) {
                        DebugLog.logError(e);
                    }

                    Intent broadcastIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    File scanFile = new File(file_path);
                    broadcastIntent.setData(Uri.fromFile(scanFile));
                    BroadcastHelper.sendBroadcast(broadcastIntent);
                }

            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // presenter is assigned late in onViewCreated, so it may still be null if setup never got
        // that far.
        if (presenter != null) {
            presenter.release();
        }
    }
}
