/*
 * Hosts a camera scanning screen with two modes: mode 0 uses a QR code delegate and mode 1 uses an
 * AR delegate that needs a loaded plugin and a network connection. Each delegate is created the
 * first time its mode is chosen and kept; only the one in currentDelegate receives lifecycle and
 * activity-result callbacks, while onDestroy releases every delegate that was created. Switching
 * modes stops the previous delegate, starts the new one's view, and then runs the camera
 * permission flow, which is what finally calls start() on the active delegate. The keep-screen-on
 * window flag is added on view creation and resume, and cleared on fragment pause and destroy.
 */
package com.zaltatro.android.qrcodescan;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Space;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.qrcodescan.device.ScanDeviceChecker;
import com.zaltatro.android.qrcodescan.device.ScanModeTabHelper;
import com.zaltatro.android.qrcodescan.scan.BDARScanDelegate;
import com.zaltatro.android.qrcodescan.scan.QRCodeScanDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.scan.bdar.BdarPluginLoader;
import com.zaltatro.android.scan.bdar.IScanDelegate;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.GrantAction;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.Permission;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.StatisticsEvents;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

import net.wequick.small.h;

@FragmentId(id = 326648226)
public class QRCodeScanFragment extends DelegateFragment implements View.OnClickListener {

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Created on first use and reused after that; stays null until mode 1 succeeds at least once.
     */
    private IScanDelegate qrScanDelegate;
    private IScanDelegate arScanDelegate;
    /**
     * The single delegate that receives lifecycle, result and start calls; it changes only through
     * initDelegate inside switchMode.
     */
    private IScanDelegate currentDelegate;
    /**
     * Holds every delegate that was created successfully, so onDestroy can release ones that are
     * no longer current.
     */
    private List<IScanDelegate> delegates;

    private View arHintView;
    private ViewGroup qrModeContainer;
    private ViewGroup arModeContainer;
    /**
     * 0 means QR mode and 1 means AR mode; the title's right button and the tab clicks both branch
     * on it.
     */
    private int currentMode;
    /**
     * Written with the last mode in onDestroy; it is static, so it outlives this fragment
     * instance.
     */
    public static int savedMode;

    /**
     * Once set by a denial or a cancelled rationale, requestCameraPermission returns at once for
     * the rest of this instance's life.
     */
    private boolean cameraDenied;
    /**
     * Blocks a second request while one is pending; it is cleared when the delegate is started or
     * the denial is handled.
     */
    private boolean permissionRequesting;

    public QRCodeScanFragment() {
        currentMode = 0;
        delegates = new ArrayList<>();
    }

    /**
     * Controls whether the mode tabs are shown; the menu and swipe-back answers below are its
     * negation.
     */
    private boolean isScanModeEnabled() {
        return ScanDeviceChecker.isRedScanSupported();
    }

    /**
     * The menu and swipe-back are turned off exactly when the mode tabs are visible.
     */
    @Override
    public boolean hasMenu() {
        return !isScanModeEnabled();
    }

    @Override
    public boolean canSlide() {
        return !isScanModeEnabled();
    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean onLayerChange() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.b58, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps the display awake while the scanner is on screen; the matching clear is in
        // onFragmentPause and onDestroy.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        enableTitleDelegate();
        {
            initDelegates();

            // A colour of 0 makes the title bar fully transparent, and -1 (0xFFFFFFFF) below makes
            // the text, right button and back icon white.
            getTitleDelegate().setTitleBackgroundColor(0);
            getTitleDelegate().setTitle((CharSequence) "扫一扫");
            getTitleDelegate().setSearchVisible(false);
            getTitleDelegate().setMenuVisible(false);

            getTitleDelegate().setTitleColor(-1);
            getTitleDelegate().getRightTextView().setTextColor(-1);

            getTitleDelegate().setBackIconColor(-1);
            getTitleDelegate().getRightTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    // In AR mode the right button opens the AR guide, otherwise the image picker
                    if (currentMode == 1) {
                        openWebPage("https://activity.musicapp.example/vo-activity/9d3615b0-6f47-11ea-bd83-e73dc97ba287/index.html", false);
                    } else {
                        // Records the album click before the image picker opens.
                        BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), TraceEvents.CLICK_SCAN_ALBUM));
                        openGallery();
                    }
                }
            });
        }

        DisplayUtils.setStatusBarPadding((Space) $(R.id.iyx), getActivity());

        arHintView = $(R.id.iyu);

        $(R.id.iyz).setOnClickListener(this);
        $(R.id.iz5).setOnClickListener(this);

        qrModeContainer = (ViewGroup) $(R.id.iz1);
        arModeContainer = (ViewGroup) $(R.id.iz3);
        qrModeContainer.setOnClickListener(this);
        arModeContainer.setOnClickListener(this);

        // On unsupported devices both tabs are hidden, so QR mode is the only one the user can
        // reach.
        if (!isScanModeEnabled()) {
            qrModeContainer.setVisibility(View.GONE);
            arModeContainer.setVisibility(View.GONE);
        }

        // Passes true so this first switch starts only the QR view and requests no camera
        // permission.
        switchMode(0, true);
    }

    /**
     * Posts to the UI thread, so it can be called from any thread.
     */
    public void hideArHint() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                arHintView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * On success it records the mode, updates the hint and the tab selection, stops the previous
     * delegate, starts the new view, and unless skipPermission is set, starts the permission flow
     * that starts the camera.
     */
    private void switchMode(int mode, boolean skipPermission) {
        IScanDelegate lastDelegate = currentDelegate;
        // initDelegate overwrites currentDelegate even when it fails (a failed AR attempt leaves
        // it null), so the previous delegate is put back and the mode, tabs and views are left as
        // they were.
        if (!initDelegate(mode)) {
            currentDelegate = lastDelegate;
            showToast("打开失败");
            return;
        }

        if (mode == 1) {
            arHintView.setVisibility(View.VISIBLE);
        } else {
            arHintView.setVisibility(View.GONE);
        }

        currentMode = mode;

        if (isScanModeEnabled()) {
            if (currentMode == 1) {
                ScanModeTabHelper.setTabSelected(qrModeContainer, false);
                ScanModeTabHelper.setTabSelected(arModeContainer, true);
            } else {
                ScanModeTabHelper.setTabSelected(qrModeContainer, true);
                ScanModeTabHelper.setTabSelected(arModeContainer, false);
            }
        }

        // The old delegate's view and scanning are both stopped before the new view starts; on the
        // first call lastDelegate is null, so nothing is stopped.
        if (lastDelegate != null) {
            lastDelegate.stopView();
            lastDelegate.stop();
        }
        if (currentDelegate != null) {
            currentDelegate.startView();
        }

        // The delegate's start() is not called here; it runs only from the permission callbacks.
        if (!skipPermission) {
            ensureCameraPermission();
        }

        if (mode == 1) {
            StatisticsReporter.report(StatisticsEvents.ENTER_AR_SCAN);
        }
    }

    /**
     * Mode 0 always succeeds. Mode 1 keeps a new AR delegate only if isSucceed() is true;
     * otherwise the reference is cleared so the next attempt builds it again. An AR delegate that
     * already exists counts as success. Any other mode returns false and leaves currentDelegate
     * alone.
     */
    private boolean initDelegate(int mode) {
        switch (mode) {
            case 0:
                if (qrScanDelegate == null) {
                    qrScanDelegate = new QRCodeScanDelegate(this);
                    delegates.add(qrScanDelegate);
                }
                currentDelegate = qrScanDelegate;
                return true;
            case 1:
                boolean success = true;
                if (arScanDelegate == null) {
                    arScanDelegate = new BDARScanDelegate(this);
                    if (arScanDelegate.isSucceed()) {
                        delegates.add(arScanDelegate);
                    } else {
                        arScanDelegate = null;
                        success = false;
                    }
                }
                currentDelegate = arScanDelegate;
                return success;
            default:
                return false;
        }
    }

    /**
     * Results, including the image picker's request 116, go only to the delegate that is current
     * when they arrive.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentDelegate != null) currentDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (currentDelegate != null) currentDelegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (currentDelegate != null) currentDelegate.onPause();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (currentDelegate != null) currentDelegate.onFragmentPause();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (currentDelegate != null) currentDelegate.onFragmentResume();
    }

    @Override
    public void onFragmentResumeAfterPause() {
        super.onFragmentResumeAfterPause();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (currentDelegate != null) currentDelegate.onFragmentResumeAfterPause();
    }

    /**
     * Saves the mode, clears the flag only if the fragment is still attached to an activity, then
     * destroys every created delegate, not only the current one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        savedMode = currentMode;
        if (getActivity() != null) getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        for (IScanDelegate delegate : delegates) {
            if (delegate != null) delegate.onDestroy();
        }
    }

    /**
     * Only JPEG and PNG are offered; the selection comes back through onActivityResult with
     * request code 116.
     */
    private void openGallery() {
        ImagePickerBuilder.from(this)
                .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                .withConfirmText("确定")
                .start(116);
    }

    /**
     * With replace set, the web page takes this fragment's place; otherwise it is pushed on top
     * and the scanner stays underneath.
     */
    public void openWebPage(String url, boolean replace) {
        Bundle data = new Bundle();
        data.putString("web_url", url);
        if (replace) {
            replaceFragment(KGFelxoWebFragment.class, data);
        } else {
            startFragment(KGFelxoWebFragment.class, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Click tracking is wrapped so that any failure in it cannot stop handleClick from
        // running.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }

        handleClick(v);
    }

    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.iz1:
                // Tapping the QR tab while already in QR mode does nothing, so the active delegate
                // is not stopped and restarted.
                if (currentMode == 0) return;
                switchMode(0, false);
                break;
            case R.id.iz3:
                enterArMode();
                break;
            case R.id.iz5:
                openWebPage("https://h5.musicapp.example/apps/scan/tips.html", false);
                break;
            case R.id.iyz:
                // Without a valid user, the login screen opens instead and the user's own QR code
                // page is not shown.
                if (!UserPrefs.hasValidUser()) {
                    NavigationUtils.startLoginFragment(this, "其他");
                    return;
                }
                BackgroundServiceUtil.trace(
                        new EasyTraceTask(getContext(), TraceEvents.CLICK_MY_QR_CODE).setIvar1(String.valueOf(2))
                );
                Bundle data = new Bundle();
                data.putString("fromFo", "扫一扫内二维码");
                startFragment(UserQRCodeFragment.class, data);
                break;
            default:
                break;
        }
    }

    /**
     * Returns quietly if AR is already active or there is no network. If no AR delegate exists yet
     * and BdarPluginLoader.canLoadPlugin() is false, a progress dialog is shown while the plugin
     * loads asynchronously; callback a() switches to AR and b() shows a failure toast. Otherwise
     * it switches at once.
     */
    private void enterArMode() {
        if (currentMode == 1) return;

        if (!NetworkUtils.isNetworkAvailable(getContext())) return;

        StatisticsReporter.report(StatisticsEvents.CLICK_AR_SCAN_TAB);
        // The AR plugin has to be loaded before the AR delegate can be created
        if (arScanDelegate == null && !BdarPluginLoader.canLoadPlugin()) {
            showProgressDialog();
            BdarPluginLoader.ensurePluginLoaded(new h.a_2() {
                @Override
                public void a() {
                    dismissProgressDialog();
                    switchMode(1, false);
                }

                @Override
                public void b() {
                    dismissProgressDialog();
                    showToast("AR初始化失败");
                }
            });
        } else {
            switchMode(1, false);
        }
    }

    /**
     * When KGPermission.uCantAskMePermissionState returns true for the camera group, no request is
     * made and the delegate is started on the UI thread. Otherwise a runtime CAMERA request is
     * made with a rationale dialog, and the result goes to onCameraDenied or onCameraGranted.
     */
    private void requestCameraPermission() {
        if (cameraDenied || permissionRequesting) return;

        permissionRequesting = true;
        if (KGPermission.uCantAskMePermissionState(KGApplication.getContext(), Permission.Group.CAMERA)) {
            getActivity().runOnUiThread(() -> startCurrentDelegate());
        } else {
            KGPermission.with(this)
                    .runtime()
                    .permission(
                            Manifest.permission.CAMERA)
                    .rationale(new KGCommonRational.Builder(getActivity()).setTitleResId(R.string.n2)
                            .setContentResId(R.string.n8)
                            .setLocationResId(R.string.no)
                            .setCancelRequestListener(new KGCommonRational.OnPermissionListener() {
                                // Cancelling the rationale sets the denial latch, so later
                                // switches do not ask again.
                                @Override
                                public void callback() {
                                    cameraDenied = true;
                                }
                            }).build())
                    .onDenied(deniedPermissions -> onCameraDenied(deniedPermissions))
                    .onGranted(new GrantAction() {
                        @Override
                        public void onTokenAction(String permission, Object permissions1) {
                            onCameraGranted(permission, (List) permissions1);
                        }
                    })
                    .start();
        }
    }

    /**
     * Clears the pending flag only after start(), so a request made during start() is still
     * blocked.
     */
    private void startCurrentDelegate() {
        if (currentDelegate != null) currentDelegate.start();
        permissionRequesting = false;
    }

    /**
     * Sets the denial latch. On API levels 21 and 22 a toast is shown; on other levels a dialog
     * points the user to settings.
     */
    private void onCameraDenied(List permissions) {
        cameraDenied = true;
        if (android.os.Build.VERSION.SDK_INT != 21 && android.os.Build.VERSION.SDK_INT != 22) {
            showPermissionDialog();
        } else {
            showToast("没有相机权限或者相机被其他程序占用");
        }
        permissionRequesting = false;
    }

    /**
     * The grant callback may arrive off the UI thread, so starting the delegate is posted to it.
     */
    private void onCameraGranted(String permission, List permissions) {
        getActivity().runOnUiThread(() -> resumeCurrentDelegate());
    }

    private void resumeCurrentDelegate() {
        if (currentDelegate != null) currentDelegate.start();
        permissionRequesting = false;
    }

    /**
     * The positive button opens the runtime permission settings through KGPermission, and the
     * negative button only closes the dialog. The dialog cannot be dismissed by tapping outside or
     * pressing back, so the user has to choose a button.
     */
    private void showPermissionDialog() {
        View bodyView = LayoutInflater.from(getContext()).inflate(R.layout.n6, null);
        TextView textView = (TextView) bodyView.findViewById(R.id.dzp);
        textView.setText("示例播放器需要获取（相机）权限，请在【设置-应用-示例播放器-权限】中开启权限，以正常使用示例播放器");
        BaseDialog2 dialog2 = new BaseDialog2(getContext());
        dialog2.setTitle("权限申请");
        dialog2.setBodyView(bodyView);
        dialog2.setPositiveHint("去设置");
        dialog2.setNegativeHint("我知道了");
        dialog2.setOnDialogClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                KGPermission.with(getContext())
                        .runtime()
                        .setting()
                        .start();
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {
            }
        });

        dialog2.setButtonMode(2);
        dialog2.setCanceledOnTouchOutside(false);
        dialog2.setCancelable(false);
        dialog2.show();
    }

    /**
     * Public entry point used by switchMode; it has no effect while a request is pending or after
     * a denial.
     */
    public void ensureCameraPermission() {
        requestCameraPermission();
    }
}
