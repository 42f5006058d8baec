/*
 * Shows a settings screen for the mini app on the current route: three permission rows with a
 * status label each, and two toggle switches, all keyed by the route's pid. onViewCreated captures
 * the route, sets up the title bar, binds views and then fills them, in that order, because each
 * later step reads what the earlier one set. A row click goes through onClick and
 * onPermissionRowClick to showPermissionPopup. The popup's revoke or keep choice updates
 * PermissionChecker and the cached grant booleans, then redraws the labels. Each switch writes its
 * stored flag directly and re-renders itself.
 */
package com.zaltatro.android.app.miniapp.main.page.outer;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.main.BottomDialog;
import com.zaltatro.android.app.miniapp.main.permission.PermissionChecker;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinCommonTransBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;

@FragmentId(id = 314227975)
public class OuterSettingPage extends BaseOuterSubPage implements View.OnClickListener {
    private RelativeLayout locationRow, userInfoRow, firstSwitchRow, secondSwitchRow;
    private View listenDataRow;
    private View officialHint;
    private TextView titleView;
    private TextView locationTitle, locationStatus;
    private TextView userInfoTitle, userInfoStatus;
    private TextView listenDataTitle, listenDataStatus;
    private TextView firstSwitchTitle, secondSwitchTitle;
    private KGSlideMenuSkinLayout firstSwitch;
    private KGSlideMenuSkinLayout secondSwitch;
    /**
     * Cached grant flags, one per permission type. refreshUi fills them, setPermissionState
     * changes them, and refreshPermissionStatus and onPermissionRowClick read them without
     * querying PermissionChecker again.
     */
    private boolean locationGranted;
    private boolean userInfoGranted;
    private boolean listenDataGranted;

    /**
     * Set once in onViewCreated from the session state. Every pid lookup here goes through it,
     * including the initial switch states read inside bindViews.
     */
    AppRouteEntity routeEntity;
    /**
     * Most recent bottom popup. It is kept so a second popup is not stacked on a visible one and
     * so it can be dismissed when the view is destroyed.
     */
    BottomDialog dialog;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bxg, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The route must be captured before bindViews and refreshUi, because both dereference
        // routeEntity.
        routeEntity = MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute();
        initTitleBar(view);
        bindViews(view);
        // Runs after bindViews because it writes into the TextViews and rows that bindViews looked
        // up.
        refreshUi();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses any open popup so it does not outlive the page's view.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void refreshUi() {
        // The page title is a format string filled with the mini app's name.
        titleView.setText(String.format(getString(R.string.bvn), routeEntity.getName()));

        locationTitle.setText("位置信息");
        userInfoTitle.setText("用户信息");
        listenDataTitle.setText("听歌数据");
        firstSwitchTitle.setText(getString(R.string.bvc));
        secondSwitchTitle.setText(getString(R.string.bvd));

        boolean isOfficialApp = false;
        {
            String miniAppType = routeEntity.getMiniAppType();
            String miniAppOfficial = routeEntity.getMiniAppOfficial();
            // The app counts as official if either field equals "1". A null field gives false
            // here, since "1".equals(null) is false. Example: type "0" and official "1" gives
            // true, so the user-info row and the hint are hidden.
            isOfficialApp = "1".equals(miniAppType) || "1".equals(miniAppOfficial);
        }

        if (DebugLog.enabled) {
            DebugLog.log("OuterSettingPage", "initData isOfficial=" + isOfficialApp);
        }

        userInfoRow.setVisibility(isOfficialApp ? View.GONE : View.VISIBLE);
        officialHint.setVisibility(isOfficialApp ? View.GONE : View.VISIBLE);

        // 86400000 ms is 24 hours. The same window is passed to each isGranted check below.
        final long freshExpireMs = 86400000L;
        boolean locationGranted = PermissionChecker.isGranted(2, routeEntity.getPid(), freshExpireMs);
        boolean userInfoGranted = PermissionChecker.isGranted(1, routeEntity.getPid(), freshExpireMs);
        boolean listenDataGranted = PermissionChecker.isGranted(3, routeEntity.getPid(), freshExpireMs);
        // The locals are copied into the fields so that later popups open with the state shown on
        // screen.
        this.locationGranted = locationGranted;
        this.userInfoGranted = userInfoGranted;
        this.listenDataGranted = listenDataGranted;

        refreshPermissionStatus();
    }

    /**
     * Reads only the cached fields. After any grant or revoke, setPermissionState has to run
     * first, or the labels show the old state.
     */
    final void refreshPermissionStatus() {
        locationStatus.setText(locationGranted ? "使用时" : "不允许");
        userInfoStatus.setText(userInfoGranted ? "使用时" : "不允许");
        listenDataStatus.setText(listenDataGranted ? "使用时" : "不允许");
    }

    /**
     * The type codes match those passed to isGranted in refreshUi. An unknown type leaves every
     * flag unchanged.
     */
    final void setPermissionState(int type, boolean granted) {
        switch (type) {
            case 2:
                locationGranted = granted;
                break;
            case 1:
                userInfoGranted = granted;
                break;
            case 3:
                listenDataGranted = granted;
                break;
        }
    }

    private void bindViews(View contentView) {
        titleView = contentView.findViewById(R.id.kuf);
        locationRow = contentView.findViewById(R.id.kug);
        userInfoRow = contentView.findViewById(R.id.kui);
        listenDataRow = contentView.findViewById(R.id.kuj);
        firstSwitchRow = contentView.findViewById(R.id.kun);
        secondSwitchRow = contentView.findViewById(R.id.kuo);
        officialHint = contentView.findViewById(R.id.kuh);

        // All three rows reuse the same child ids, so each lookup is scoped to its own row.
        // Searching contentView instead would return the first matching row's views every time.
        locationTitle = locationRow.findViewById(R.id.kuu);
        locationStatus = locationRow.findViewById(R.id.kuw);
        userInfoTitle = userInfoRow.findViewById(R.id.kuu);
        userInfoStatus = userInfoRow.findViewById(R.id.kuw);
        listenDataTitle = listenDataRow.findViewById(R.id.kuu);
        listenDataStatus = listenDataRow.findViewById(R.id.kuw);

        // The switch rows also share child ids, so their title and switch are found inside each
        // row.
        firstSwitchTitle = firstSwitchRow.findViewById(R.id.kur);
        secondSwitchTitle = secondSwitchRow.findViewById(R.id.kur);

        firstSwitch = firstSwitchRow.findViewById(R.id.kus);
        secondSwitch = secondSwitchRow.findViewById(R.id.kus);

        locationRow.setOnClickListener(this);
        userInfoRow.setOnClickListener(this);
        listenDataRow.setOnClickListener(this);
        firstSwitchRow.setOnClickListener(this);
        secondSwitchRow.setOnClickListener(this);

        firstSwitch.setSpecialPagePaletteEnable(true);
        // The next state is the inverse of what the switch currently shows. It is persisted for
        // this pid and then drawn. Example: a checked switch gives next = false, which calls
        // setCollectFlag(pid, false) and shows the switch unchecked.
        firstSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // click tracking must never break the UI
                }
                boolean next = !firstSwitch.isSwitchChecked();
                MiniAppUtil.setCollectFlag(routeEntity.getPid(), next);
                setSwitchChecked(firstSwitch, next);
            }
        });
        secondSwitch.setSpecialPagePaletteEnable(true);
        // Same toggle flow as the first switch, but it stores the value through setCopyFlag.
        secondSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // click tracking must never break the UI
                }
                boolean next = !secondSwitch.isSwitchChecked();
                MiniAppUtil.setCopyFlag(routeEntity.getPid(), next);
                setSwitchChecked(secondSwitch, next);
            }
        });

        // Initial switch positions come from the flags stored for this pid, so they reflect
        // earlier toggles.
        setSwitchChecked(firstSwitch, MiniAppUtil.getCollectFlag(routeEntity.getPid()));
        setSwitchChecked(secondSwitch, MiniAppUtil.getCopyFlag(routeEntity.getPid()));
    }

    private void setSwitchChecked(KGSlideMenuSkinLayout switchView, boolean checked) {
        // updateSkin follows setChecked so the switch's colours are redrawn to match the new
        // checked state.
        switchView.setChecked(checked);
        switchView.updateSkin();
    }

    private void initTitleBar(View contentView) {
        View titleContainer = contentView.findViewById(R.id.kt0);
        DisplayUtils.adjustTitleBar(titleContainer, getActivity(), titleContainer.getParent());
        View closeIcon = contentView.findViewById(R.id.ktp);
        // The close icon is hidden. The setting icon below acts as the close control instead.
        closeIcon.setVisibility(View.GONE);
        TextView title = contentView.findViewById(R.id.kty);
        ImageView settingIcon = contentView.findViewById(R.id.ktx);
        settingIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fm8));
        // The decoded bitmap is tinted with the az colour through a colour filter before being
        // shown.
        settingIcon.getDrawable().setColorFilter(SkinManager2.createColorFilter(getResources().getColor(R.color.az)));
        settingIcon.setVisibility(View.VISIBLE);
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // click tracking must never break the UI
                }
                // pageHost may be null, in which case the tap does nothing beyond tracking.
                if (pageHost != null) {
                    pageHost.close();
                }
            }
        });
        title.setText("设置");
    }

    private void showPermissionPopup(final int type, final boolean granted) {
        // A tap while a popup is already showing is ignored, so popups never stack.
        if (dialog != null && dialog.isShowing()) return;

        View popupView = getLayoutInflater().inflate(R.layout.bxf, null);
        View revokeRow = popupView.findViewById(R.id.kub);
        TextView revokeTitle = revokeRow.findViewById(R.id.axs);
        SkinCommonTransBtn revokeCheck = revokeRow.findViewById(R.id.axl);
        revokeTitle.setText("取消授权");
        revokeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // click tracking must never break the UI
                }
                // The revoke option acts only when the permission is currently granted. When it is
                // not granted, the tap does nothing and the popup stays open.
                if (granted) {
                    if (routeEntity != null) {
                        final Runnable action = new Runnable() {
                            @Override
                            public void run() {
                                PermissionChecker.getInstance().revoke(type, routeEntity.getPid());
                                setPermissionState(type, false);
                                refreshPermissionStatus();
                            }
                        };
                        // ask for confirmation unless it was already given
                        if (PermissionChecker.getInstance().isRevokeConfirmed(type, routeEntity.getPid())) {
                            action.run();
                        } else {
                            // The first revoke for this type and pid records the confirmation and
                            // opens the confirm dialog. Later revokes run straight away. The mark
                            // is recorded before the user answers the dialog.
                            PermissionChecker.getInstance().markRevokeConfirmed(type, routeEntity.getPid());
                            showRevokeConfirmDialog(action);
                        }
                    }
                    // The bottom popup closes right after the tap, whether the revoke ran at once
                    // or the confirm dialog opened.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });

        View keepRow = popupView.findViewById(R.id.kuc);
        TextView keepTitle = keepRow.findViewById(R.id.axs);
        SkinCommonTransBtn keepCheck = keepRow.findViewById(R.id.axl);
        View lineView = keepRow.findViewById(R.id.bb1);
        lineView.setVisibility(View.GONE);
        keepTitle.setText("仅在使用小程序期间");
        keepRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // click tracking must never break the UI
                }
                // The keep option grants only when the permission is not yet granted. Tapping it
                // while already granted leaves the popup open and changes nothing.
                if (!granted) {
                    if (routeEntity != null) {
                        // After the grant is stored, the cached flag and the labels are updated in
                        // that order, so the row label reads the new value.
                        PermissionChecker.getInstance().grant(type, routeEntity.getPid());
                        setPermissionState(type, true);
                        refreshPermissionStatus();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });

        // The highlight and check mark go on the option that matches the current state: the keep
        // row when granted, otherwise the revoke row.
        if (granted) {
            keepTitle.setTextColor(getResources().getColor(R.color.skin_common_widget));
            keepCheck.setVisibility(View.VISIBLE);
            keepCheck.setColorFilter(getResources().getColor(R.color.skin_common_widget));
        } else {
            revokeTitle.setTextColor(getResources().getColor(R.color.skin_common_widget));
            revokeCheck.setVisibility(View.VISIBLE);
            revokeCheck.setColorFilter(getResources().getColor(R.color.skin_common_widget));
        }

        // A new BottomDialog is built on every call and replaces the field. The field is what the
        // row handlers and onDestroyView dismiss.
        dialog = new BottomDialog(getPageContext());
        dialog.setTitleVisible(false);
        dialog.setBodyView(popupView);
        dialog.setCancelText("取消");
        dialog.show();
    }

    final void showRevokeConfirmDialog(final Runnable revokeAction) {
        final MessageDialog confirmDialog = new MessageDialog(getPageContext());
        // Touching outside cannot close this dialog, so the user must pick one of the two buttons.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setTitleVisible(false);
        confirmDialog.setMessage("关闭授权后可能会影响使用小程序的部分功能，请确认");
        confirmDialog.setButtonMode(2);
        confirmDialog.setPositiveHint("关闭授权");
        confirmDialog.setNegativeHint("取消");
        confirmDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // revokeAction runs only on the positive button. The negative button and option
                // clicks leave the permission granted.
                revokeAction.run();
            }
            @Override
            public void onNegativeClick() {
            }
            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        confirmDialog.show();
    }

    public void onPermissionRowClick(View rowView) {
        // Maps each permission row to its type code and cached flag. The two switch rows also land
        // here through onClick and fall to default, which does nothing.
        switch (rowView.getId()) {
            case R.id.kug:
                showPermissionPopup(2, locationGranted);
                break;
            case R.id.kui:
                showPermissionPopup(1, userInfoGranted);
                break;
            case R.id.kuj:
                showPermissionPopup(3, listenDataGranted);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar is set to light mode on every resume, since it may have been changed
        // while the page was in the background.
        StatusBarUtils.setStatusBarLightMode(getActivity().getWindow(), true);
    }

    @Override
    public void onClick(View v) {
        try {
            // A failure in tracking is swallowed so the click still reaches onPermissionRowClick.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
            // click tracking must never break the UI
        }
        onPermissionRowClick(v);
    }
}
