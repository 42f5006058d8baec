/*
 * Shows the settings screen for one voice-helper Bluetooth device, found by the address passed in
 * the fragment arguments. The screen has a main panel (product, brand, address, connection state,
 * firmware version) and three sub-panels built on first use: mode choice, per-button action config
 * and light color. Taps on the main, mode and light panels go through onClick into handleClick,
 * which shows exactly one panel at a time; handleBack walks the same levels in reverse. A
 * DeviceManager listener keeps the shared connected flag and closes the page on disconnect, while
 * an OtaUpdateManager listener fills in version info and drives the upgrade dialog through
 * download, transfer and verify. Listeners added in onCreate are removed, and the OTA manager
 * released, in onDestroy.
 */
package com.zaltatro.android.app.voicehelper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.eq.widget.ColorPickerBar;
import com.zaltatro.android.app.eq.widget.SVBar;
import com.zaltatro.android.app.voicehelper.widget.AiDeviceItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.voicehelper.DeviceConfig;
import com.zaltatro.android.voicehelper.DeviceManager;
import com.zaltatro.android.voicehelper.OtaUpdateManager;
import com.zaltatro.android.voicehelper.api.model.DeviceInfo;
import com.zaltatro.android.voicehelper.util.FirmwareVersion;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.File;
import java.util.List;

/**
 * @Description: 语音助手-设备状态页
 */
@FragmentId(id = 683425417)
public class AiDeviceFragment extends DelegateFragment
        implements View.OnClickListener {
    /**
     * Log tag, used only by the debug log written when an upgrade is cancelled.
     */
    final String tag = AiDeviceFragment.class.getSimpleName();
    private ImageView productImage;
    private TextView productNameView;

    private View modePanel;
    private View lightPanel;
    private LinearLayout configContainer;

    private String deviceName;
    /**
     * Key for DeviceManager lookups and for writes, and the filter that decides whether connect
     * and disconnect callbacks concern this page.
     */
    private String deviceAddress;
    /**
     * Firmware version codes stored by upgradeListener; 0 means not reported yet. onViewCreated
     * reads them, so a version that arrives before the view exists is still shown.
     */
    private int currentVersion;
    private int newVersionCode;
    private DeviceInfo deviceInfo;
    /**
     * Starts true and is changed only by deviceListener; handleClick and showValueMenu check it
     * before acting on the device.
     */
    private boolean connected = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceName = getArguments().getString("btName");
            deviceAddress = getArguments().getString("btAdress");
        }
        deviceInfo = DeviceManager.getInstance().getDeviceInfo(deviceAddress);
        if (deviceInfo == null) {
            showToast("未获取到设备信息或者设备已断开连接");
            finish();
        }
        // Paired with removeListener in onDestroy.
        DeviceManager.getInstance().addListener(deviceListener);
        OtaUpdateManager.getInstance().checkVersion(deviceInfo, upgradeListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && colorToggleText != null && colorPicker != null) {
            if (PlaybackServiceUtil.isColorChangeEnabled()) {
                colorToggleText.setText("变色ON");
                colorToggleText.setTextColor(getApplicationContext().getResources().getColor(R.color.a63));
                colorToggleText.setBackgroundResource(R.drawable.h);
                colorPicker.setEnabled(false);
            } else {
                colorToggleText.setText("变色OFF");
                colorToggleText.setTextColor(getApplicationContext().getResources().getColor(com.zaltatro.common.R.color.color_0090ff));
                colorToggleText.setBackgroundResource(R.drawable.g);
                colorPicker.setEnabled(true);
            }
            colorPicker.setColor(PlaybackServiceUtil.getLightColor());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.az, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (deviceInfo == null) {
            return;
        }
        enableTitleDelegate();
        getTitleDelegate().setOptionEnabled(false);
        // delegate
        this.initDelegates();
        // title
        getTitleDelegate().setTitle((CharSequence) "设备设置");
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                boolean handle = handleBack();
                if (!handle) {
                    finish();
                }
            }
        });
        // main panel
        productImage = (ImageView) view.findViewById(R.id.eor);
        productNameView = (TextView) view.findViewById(R.id.eos);
        mainPanel = view.findViewById(R.id.eot);
        currentVersionPanel = view.findViewById(R.id.eoy);
        newVersionPanel = view.findViewById(R.id.ep1);
        versionText = (TextView) view.findViewById(R.id.ep0);
        // Uses whatever the OTA listener stored before the view existed. For example,
        // currentVersion 3 with newVersionCode 0 shows "current version" plus the formatted 3. Any
        // positive newVersionCode shows the new-version text and the upgrade panel instead. With
        // both at 0 the row keeps its layout state until onCurrentVersion fills it.
        if (currentVersion > 0) {
            currentVersionPanel.setVisibility(View.VISIBLE);
            if (newVersionCode > 0) {
                versionText.setText("有新版本");
                newVersionPanel.setVisibility(View.VISIBLE);
            } else {
                versionText.setText("当前版本" + FirmwareVersion.format(currentVersion));
            }
        }
        brandItem = (AiDeviceItem) view.findViewById(R.id.eou);
        productItem = (AiDeviceItem) view.findViewById(R.id.eov);
        addressItem = (AiDeviceItem) view.findViewById(R.id.eow);
        connectionItem = (AiDeviceItem) view.findViewById(R.id.eox);
        connectionItem.setText(connected ? "已连接" : "未连接");

        // The mode entry is clickable only when the device supports light or oneshot; otherwise it
        // is hidden, because the mode panel would have no options.
        if ((deviceInfo.getLight() != null && deviceInfo.getLight().isEnable())
                || (deviceInfo.getOneshot() != null && deviceInfo.getOneshot().isEnable())) {
            View setModeView = view.findViewById(R.id.ep2);
            setModeView.setOnClickListener(this);
        } else {
            view.findViewById(R.id.ep2).setVisibility(View.GONE);
        }
        view.findViewById(R.id.ep3).setOnClickListener(this);
        // ep1 is the new-version panel itself; tapping it starts the upgrade in handleClick.
        view.findViewById(R.id.ep1).setOnClickListener(this);
        view.findViewById(R.id.ep4).setOnClickListener(this);
        // fill data
        if (deviceInfo.getProduct() != null) {
            Glide.with(this)
                    .load(deviceInfo.getProduct().getPic())
                    .into(productImage);
            productItem.setText(deviceInfo.getProduct().getName());
            productNameView.setText(deviceInfo.getProduct().getName());
        }

        brandItem.setText(deviceInfo.getBrandName());
        addressItem.setText(deviceAddress);
        // When an upgrade is already running as the page opens, a progress dialog is shown at
        // once. upgradeListener needs a non-null upgradeDialog before it writes progress text.
        // Confirming cancels the upgrade.
        if (OtaUpdateManager.getInstance().isUpgrading()) {
            upgradeDialog = new VoiceHelperDialog(getContext());
            upgradeDialog.setContent("设备升级中，请勿断开蓝牙和网络");
            upgradeDialog.setHint("正在升级");
            upgradeDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {
                        // 点击统计异常不影响业务
                    }
                    if (DebugLog.DEBUG) {
                        DebugLog.log(tag, "取消升级");
                    }
                    OtaUpdateManager.getInstance().cancelUpgrade();
                    upgradeDialog.dismiss();
                }
            });
            upgradeDialog.show();
        }
    }

    private TextView versionText;
    private View newVersionPanel;
    private View currentVersionPanel;

    /**
     * Runs once, on the first ep2 tap (handleClick checks modePanel for null). The same capability
     * checks as in onViewCreated decide which of the button-config (ep6) and light (ep7) entries
     * appear.
     */
    private void initModePanel() {
        modePanel = findViewById(R.id.ep5);
        if (deviceInfo.getOneshot() != null && deviceInfo.getOneshot().isEnable()) {
            findViewById(R.id.ep6).setOnClickListener(this);
        } else {
            findViewById(R.id.ep6).setVisibility(View.GONE);
        }
        if (deviceInfo.getLight() != null && deviceInfo.getLight().isEnable()) {
            findViewById(R.id.ep7).setOnClickListener(this);
        } else {
            findViewById(R.id.ep7).setVisibility(View.GONE);
        }
    }


    /**
     * Fills configContainer with one key-name row per configured button, followed by one row per
     * action, and puts a 10dp divider before every button except the first. When oneshot or its
     * configs are null the container stays empty, but the field is still set, so handleClick does
     * not rebuild it.
     */
    private void initConfigPanel() {
        configContainer = (LinearLayout) findViewById(R.id.ep_);
        DeviceInfo.Oneshot oneshotCfg = deviceInfo.getOneshot();
        if (oneshotCfg != null
                && oneshotCfg.getConfigs() != null) {
            List<DeviceInfo.Oneshot.Config> configs = oneshotCfg.getConfigs();
            // The clone is both the label source and the menu source. Every action row's listener
            // captures this same copy, so all their menus offer the same filtered choices.
            final SparseArray<String> customValueLabels = DeviceConfig.customValueLabels.clone();
            if (deviceInfo.getLight() == null
                    ||
                    !deviceInfo.getLight().isEnable()) {
                // This removes entry 6 from this page's copy of DeviceConfig.customValueLabels
                // only. The popup menu built from the copy no longer sees that entry.
                customValueLabels.remove(6);
            }
            for (int i = 0; i < configs.size(); i++) {
                if (i > 0) {
                    View divider = new View(getContext());
                    divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            DisplayUtils.dp2px(10.0F)));
                    divider.setBackgroundResource(com.zaltatro.common.R.color.titlemenu_divider_color);
                    configContainer.addView(divider);
                }
                DeviceInfo.Oneshot.Config config = configs.get(i);
                String keyName = config.getKeyName();
                AiDeviceItem item = new AiDeviceItem(getApplicationContext());
                item.setLeftText("按键名称");
                item.setText(keyName);
                configContainer.addView(item);
                List<DeviceInfo.Oneshot.Config.Action> actions = config.getActions();
                if (actions != null) {
                    for (int j = 0; j < actions.size(); j++) {
                        DeviceInfo.Oneshot.Config.Action action = actions.get(j);
                        // actionValue identifies which action a menu choice updates; customValue
                        // is its current choice and is shown through the label copy.
                        final int actionValue = action.getValue();
                        final int customValue = action.getCustomValue();
                        final AiDeviceItem actionItem = new AiDeviceItem(getApplicationContext());

                        actionItem.setLeftText(action.getAction());
                        // Non-customizable actions show their label with a "default" suffix and
                        // get no arrow or click handler; customizable ones open showValueMenu.
                        if (!action.canCustom()) {
                            actionItem.setText(customValueLabels.get(customValue) + "（默认）");
                        } else {
                            actionItem.setText(customValueLabels.get(customValue));
                            actionItem.setShowArrow(true);
                            actionItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        DataCollector.getInstance().trackClick(v);
                                    } catch (Throwable e) {
                                        // 点击统计异常不影响业务
                                    }
                                    showValueMenu(actionItem, actionValue, customValueLabels);
                                }
                            });
                        }
                        configContainer.addView(actionItem);
                    }
                }

            }
        }
    }

    /**
     * Inflates the ViewStub only when lightPanel is null, because a ViewStub can be inflated once.
     * The stored light color sets the preview and the picker. Each picker change is written to
     * PlaybackServiceUtil, and the preview is redrawn from the stored value.
     */
    private void initLightPanel() {
        if (lightPanel == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.ep9);
            lightPanel = viewStub.inflate();
        }
        final CircleImageView imageView = (CircleImageView) findViewById(R.id.ep8);
        imageView.setImageDrawable(new ColorDrawable(PlaybackServiceUtil.getLightColor()));
        colorPicker = (ColorPickerBar) findViewById(R.id.epc);
        svBar = (SVBar) findViewById(R.id.epd);
        // Attaches svBar to colorPicker before any color is set on it.
        colorPicker.addSVBar(svBar);
        colorToggleText = (TextView) findViewById(R.id.epb);
        colorToggleText.setOnClickListener(this);
        colorPicker.setOnColorChangedListener(new ColorPickerBar.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // The preview reads the color back from PlaybackServiceUtil rather than using the
                // callback value, so it shows what was stored.
                PlaybackServiceUtil.setLightColor(color);
                imageView.setImageDrawable(new ColorDrawable(PlaybackServiceUtil.getLightColor()));
            }
        });
        colorPicker.setColor(PlaybackServiceUtil.getLightColor());
        if (PlaybackServiceUtil.isColorChangeEnabled()) {
            colorToggleText.setText("变色ON");
            colorToggleText.setTextColor(getApplicationContext().getResources().getColor(R.color.a63));
            colorToggleText.setBackgroundResource(R.drawable.h);
            colorPicker.setEnabled(false);
        } else {
            colorToggleText.setText("变色OFF");
            colorToggleText.setTextColor(getApplicationContext().getResources().getColor(com.zaltatro.common.R.color.color_0090ff));
            colorToggleText.setBackgroundResource(R.drawable.g);
            colorPicker.setEnabled(true);
        }
    }

    /**
     * Built once and reused. Its anchor is the row it was first shown for, because a PopupMenu's
     * anchor is fixed in its constructor. Later calls only rebuild its items and listener. Cleared
     * in onDestroyView.
     */
    private PopupMenu popupMenu;

    /**
     * Lists every label in valueNames with id i+1 and order i. A chosen title is mapped back to
     * its key with indexOfValue and then keyAt, so labels must be distinct. For example, with
     * {1:"A", 3:"B"}, picking "B" gives index 1 and key 3, so 3 is saved for configKey.
     */
    private void showValueMenu(final AiDeviceItem item, final int configKey, final SparseArray<String> valueNames) {
        if (!connected) {
            ToastUtils.show(getApplicationContext(), "设备已断开连接");
            return;
        }
        if (popupMenu == null) {
            Context wrapperContext = new ContextThemeWrapper(getApplicationContext(), R.style.ap);
            popupMenu = new PopupMenu(wrapperContext, item);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                popupMenu.setGravity(Gravity.RIGHT);
            }
        }
        Menu menu = popupMenu.getMenu();
        // Cleared first because the same popup is reused by every action row.
        menu.clear();
        int size = valueNames.size();
        for (int i = 0; i < size; i++) {
            menu.add(0, i + 1, i, valueNames.valueAt(i));
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                String title = (String) menuItem.getTitle();
                int menuIndex = valueNames.indexOfValue(title);
                int i = valueNames.keyAt(menuIndex);
                item.setText(title);
                // Updates the in-memory DeviceInfo so the page stays consistent, and sends the new
                // value to the device through DeviceManager.
                deviceInfo.setOneshotCustomValue(configKey, i);
                DeviceManager.getInstance().setOneshotCustomValue(deviceAddress, configKey, i);
                popupMenu.dismiss();
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Ignores null because sub-panels are created on first use; a panel not yet built is simply
     * skipped.
     */
    private void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Created either in onViewCreated (upgrade already running) or on the first ep1 tap, then
     * reused; every OTA progress callback checks it for null before writing.
     */
    VoiceHelperDialog upgradeDialog;

    /**
     * ep1 starts a firmware upgrade, ep4 opens a web page, ep2, ep6 and ep7 switch panels, and epb
     * toggles automatic color change. Each panel switch makes exactly one of the main, mode,
     * config and light views visible. Every case except ep4 first needs the device connected.
     */
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.ep1:
                if (!connected) {
                    ToastUtils.show(getApplicationContext(), "设备已断开连接");
                    return;
                }
                if (upgradeDialog == null) {
                    upgradeDialog = new VoiceHelperDialog(getContext());
                    upgradeDialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                DataCollector.getInstance().trackClick(view);
                            } catch (Throwable e) {
                                // 点击统计异常不影响业务
                            }
                            if (DebugLog.DEBUG) {
                                DebugLog.log(tag, "取消升级");
                            }
                            OtaUpdateManager.getInstance().cancelUpgrade();
                            upgradeDialog.dismiss();
                        }
                    });
                }
                // The texts are set on every start because an earlier run may have left failure
                // text and a different confirm label.
                upgradeDialog.setContent("设备升级中，请勿断开蓝牙和网络");
                upgradeDialog.setHint("准备下载升级文件");
                upgradeDialog.setConfirmText("取消");
                upgradeDialog.show();
                int pid = deviceInfo.getPid();
                // Starts the upgrade for the device's pid; progress comes back through
                // upgradeListener into the dialog.
                OtaUpdateManager.getInstance().startUpgrade(pid);
                break;
            case R.id.ep4:
                // Opens a web page titled "智能硬件" at the URL stored in config under
                // SMART_HARDWARE_URL.
                NavigationUtils.startFelxoWebFragment(this, "智能硬件",
                        ConfigManager.getInstance().getValue(AppConstants.SMART_HARDWARE_URL));
                break;
            case R.id.ep2:
                if (!connected) {
                    ToastUtils.show(getApplicationContext(), "设备已断开连接");
                    return;
                }
                if (modePanel == null) {
                    initModePanel();
                }
                setVisible(mainPanel, false);
                setVisible(modePanel, true);
                setVisible(configContainer, false);
                setVisible(lightPanel, false);
                break;
            case R.id.ep6:
                if (!connected) {
                    ToastUtils.show(getApplicationContext(), "设备已断开连接");
                    return;
                }
                if (configContainer == null) {
                    initConfigPanel();
                }
                setVisible(mainPanel, false);
                setVisible(modePanel, false);
                setVisible(configContainer, true);
                setVisible(lightPanel, false);
                break;
            case R.id.ep7:
                if (!connected) {
                    ToastUtils.show(getApplicationContext(), "设备已断开连接");
                    return;
                }
                if (lightPanel == null) {
                    initLightPanel();
                }
                setVisible(mainPanel, false);
                setVisible(modePanel, false);
                setVisible(configContainer, false);
                setVisible(lightPanel, true);
                break;
            case R.id.epb:
                if (!connected) {
                    ToastUtils.show(getApplicationContext(), "设备已断开连接");
                    // Uses break instead of return; nothing follows the switch, so the effect is
                    // the same.
                    break;
                }
                // Flips the global color-change flag and updates the toggle to match; the picker
                // is disabled while automatic change is on.
                if (PlaybackServiceUtil.isColorChangeEnabled()) {
                    colorToggleText.setText("变色 OFF");
                    colorToggleText.setTextColor(getApplicationContext().getResources().getColor(com.zaltatro.common.R.color
                            .color_0090ff));
                    colorToggleText.setBackgroundResource(R.drawable.g);
                    PlaybackServiceUtil.setColorChangeEnabled(false);
                    colorPicker.setEnabled(true);
                } else {
                    colorToggleText.setText("变色 ON");
                    colorToggleText.setTextColor(getApplicationContext().getResources().getColor(R.color.a63));
                    colorToggleText.setBackgroundResource(R.drawable.h);
                    PlaybackServiceUtil.setColorChangeEnabled(true);
                    colorPicker.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean consumed = handleBack();
            if (consumed) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false while the upgrade dialog is showing, so the caller's default applies.
     * Otherwise the mode panel steps back to main, and the config or light panel steps back to
     * mode; both return true. On the main panel it returns false.
     */
    private boolean handleBack() {
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            return false;
        }
        if (modePanel != null && modePanel.getVisibility() == View.VISIBLE) {
            setVisible(mainPanel, true);
            setVisible(modePanel, false);
            setVisible(configContainer, false);
            setVisible(lightPanel, false);
            return true;
        } else if ((configContainer != null && configContainer.getVisibility() == View.VISIBLE)
                || (lightPanel != null && lightPanel.getVisibility() == View.VISIBLE)) {
            setVisible(mainPanel, false);
            setVisible(modePanel, true);
            setVisible(configContainer, false);
            setVisible(lightPanel, false);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        DeviceManager.getInstance().removeListener(deviceListener);
        OtaUpdateManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
            // 点击统计异常不影响业务
        }
        handleClick(view);
    }

    private AiDeviceItem brandItem;
    private AiDeviceItem productItem;
    private AiDeviceItem addressItem;
    private AiDeviceItem connectionItem;
    private View mainPanel;
    private TextView colorToggleText;
    private ColorPickerBar colorPicker;
    private SVBar svBar;

    /**
     * Writes the shared connected flag. Connect and disconnect events count only when the device
     * address matches deviceAddress, except onDisconnected, which has no device and affects this
     * page whatever device it concerns.
     */
    private DeviceManager.DeviceListener deviceListener = new DeviceManager.DeviceListener() {

        @Override
        public void onDeviceInfoReady(boolean result) {
            if (result) {
                // 重新获取设备信息并检查版本
                deviceInfo = DeviceManager.getInstance().getDeviceInfo(deviceAddress);
                OtaUpdateManager.getInstance().checkVersion(deviceInfo, upgradeListener);
            }
        }

        @Override
        public void onConnectResult(boolean result, BluetoothDevice device, int status) {

        }

        @Override
        public void onDeviceDisconnected(boolean result, BluetoothDevice device) {
            if (deviceAddress.equals(device.getAddress())) {
                connected = false;
                ToastUtils.show(getApplicationContext(), "设备已断开连接");
                // The upgrade dialog is dismissed before finish, so it is not left open over a
                // closed page.
                if (upgradeDialog != null && upgradeDialog.isShowing()) {
                    upgradeDialog.dismiss();
                }
                finish();
            }
        }

        @Override
        public void onDeviceConnected(BluetoothDevice device) {
            // Reconnecting only updates the connection row and flag; panels stay as they are.
            if (deviceAddress.equals(device.getAddress())) {
                connected = true;
                if (connectionItem != null) {
                    connectionItem.setText("已连接");
                }
                ToastUtils.show(getApplicationContext(), "设备已连接");
            }
        }

        @Override
        public void onDisconnected() {
            connected = false;
            ToastUtils.show(getApplicationContext(), "设备已断开连接");
            if(upgradeDialog!=null && upgradeDialog.isShowing()) {
                upgradeDialog.dismiss();
            }
            finish();
        }
    };

    /**
     * Version callbacks store their values in fields even when the page is not alive. Every other
     * callback writes to the dialog only when the page is alive and upgradeDialog exists;
     * otherwise the event is dropped. Failures set the "设备升级失败" (upgrade failed) content, a
     * specific hint and the confirm text "确定" (OK). Progress steps only change the hint.
     */
    private OtaUpdateManager.OtaUpdateListener upgradeListener = new OtaUpdateManager.OtaUpdateListener() {
        @Override
        public void onCurrentVersion(final int ver) {
            // Stored before the liveness check, so onViewCreated can show it if the view does not
            // exist yet.
            currentVersion = ver;
            if (isAlive()) {
                if (currentVersionPanel != null
                        && versionText != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            currentVersionPanel.setVisibility(View.VISIBLE);
                            versionText.setText("当前版本" + FirmwareVersion.format((long) ver));
                        }
                    });
                }
            }
        }

        @Override
        public void onNewVersion(int ver) {
            // Stored before the liveness check; any positive value later makes onViewCreated show
            // the new-version panel.
            newVersionCode = ver;
            if (isAlive()) {
                if (versionText != null && newVersionPanel != null) {
                    versionText.setText("发现新版本" + FirmwareVersion.format((long) ver));
                    newVersionPanel.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onDownloadFailed() {
            if (isAlive()
                    && upgradeDialog != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upgradeDialog.setContent("设备升级失败");
                        upgradeDialog.setHint("升级文件下载失败，请重试");
                        upgradeDialog.setConfirmText("确定");
                    }
                });
            }
        }

        @Override
        public void onFileInvalid() {
            if (isAlive()
                    && upgradeDialog != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upgradeDialog.setContent("设备升级失败");
                        upgradeDialog.setHint("升级文件异常，请重试");
                        upgradeDialog.setConfirmText("确定");
                    }
                });
            }
        }

        @Override
        public void onDownloadStart() {
            if (isAlive()
                    && upgradeDialog != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upgradeDialog.setHint("开始下载升级文件");
                    }
                });
            }
        }

        @Override
        public void onDownloadProgress(final int percent) {
            if (isAlive()
                    && upgradeDialog != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upgradeDialog.setHint("升级文件下载中，进度：" + percent + "%");
                    }
                });
            }
        }

        @Override
        public void onDownloadComplete(File file) {
            if (isAlive()
                    && upgradeDialog != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upgradeDialog.setHint("升级文件下载完成");
                    }
                });
            }
        }

        @Override
        public void onBatteryLow(int battery) {
            if (isAlive()
                    && upgradeDialog != null) {
                getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upgradeDialog.setContent("设备升级失败");
                        upgradeDialog.setHint("电量太低，请充电后再进行升级");
                        upgradeDialog.setConfirmText("确定");
                    }
                });
            }
        }

        @Override
        public void onPreparing() {
            if (isAlive()
                    && upgradeDialog != null) {
                getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upgradeDialog.setHint("正在获取设备状态，准备开始升级");
                    }
                });
            }
        }

        @Override
        public void onTransferReadError() {
            if (isAlive()
                    && upgradeDialog != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upgradeDialog.setContent("设备升级失败");
                        upgradeDialog.setHint("文件传输读取出错，请重试");
                        upgradeDialog.setConfirmText("确定");
                    }
                });
            }
        }

        @Override
        public void onFileReadError() {
            if (isAlive()
                    && upgradeDialog != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upgradeDialog.setContent("设备升级失败");
                        upgradeDialog.setHint("升级文件读取出错，请重试");
                        upgradeDialog.setConfirmText("确定");
                    }
                });
            }
        }

        @Override
        public void onTransferProgress(final int percent) {
            if (isAlive()
                    && upgradeDialog != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upgradeDialog.setHint("升级文件传输中，进度：" + percent + "%");
                    }
                });
            }
        }

        @Override
        public void onTransferComplete() {
            if (isAlive()
                    && upgradeDialog != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upgradeDialog.setHint("升级文件传输完成，校验中");
                    }
                });
            }
        }

        @Override
        public void onDeviceDisconnected() {
            if (isAlive()
                    && upgradeDialog != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upgradeDialog.setHint("设备异常断开，请检查后重试");
                    }
                });
            }
        }

        @Override
        public void onVerifyResult(final boolean passed) {
            if (isAlive()
                    && upgradeDialog != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (passed) {
                            upgradeDialog.setHint("校验通过，请等待设备自动完成升级");
                        } else {
                            upgradeDialog.setContent("设备升级失败");
                            upgradeDialog.setHint("校验失败，请重试");
                        }
                        upgradeDialog.setConfirmText("确定");
                    }
                });
            }
        }
    };
}
