/*
 * Hosts a mini program as a bottom dialog over this activity. onCreate reads the id, title and
 * height from the intent, makes sure the process and the app instance exist and registers for IPC
 * messages. It then builds the dialog and attaches the title bar, content view and about view for
 * that id. onResume and onStop report foreground state to the app context and over container IPC.
 * Dismissing the dialog finishes the activity after 300 ms, and finish or onDestroy run release
 * once to detach the views and unregister. Messages with what 1 or 8 dismiss the dialog.
 */
package com.zaltatro.fanxing.allinone.base.famp.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.common.base.FragmentId;
import com.zaltatro.fanxing.allinone.base.a.a.Logger;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.allinone.base.famp.AppInstance;
import com.zaltatro.fanxing.allinone.base.famp.ContainerHolder;
import com.zaltatro.fanxing.allinone.base.famp.core.context.MessageListener;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash.MessageFactory;
import com.zaltatro.fanxing.allinone.base.famp.core.process.ProcessInitializer;
import com.zaltatro.fanxing.allinone.base.famp.ui.container.AboutViewDelegate;
import com.zaltatro.fanxing.allinone.base.famp.ui.container.DelegateManager;
import com.zaltatro.fanxing.allinone.base.famp.ui.container.MPContainerView;
import com.zaltatro.fanxing.allinone.base.famp.ui.container.TitleBarDelegate;
import com.zaltatro.fanxing.allinone.common.R;

/**
 * 小程序适配层外壳
 */
@FragmentId(value = 641366784)
public class FAMPActivity extends MPBaseActivity implements MessageListener {

    private ViewGroup rootView;
    private TitleBarDelegate mpViewHolder;
    private MPContainerView mpHeaderBinder;
    private AboutViewDelegate mpPopupManager;
    private ViewGroup contentContainer;
    private ViewGroup bottomContainer;
    private Dialog dialog;
    /**
     * Handler() binds to the looper of the thread that builds the activity, which is the main
     * thread, so posted work touches views there.
     */
    private Handler handler = new Handler();
    private boolean isShowing;
    /**
     * Set by release so its cleanup runs once, even though both finish and onDestroy call it.
     */
    private boolean destroyed;
    private String mpId; // 小程序id
    private String mpTitle; // 小程序名称
    /**
     * Falls back to 475 dp converted to pixels when the intent has no mp_height.
     */
    private int heightPx; // 小程Activity高度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.if_layout_mp_container);
        Logger.debug("FAMP", "FAMPActivity onCreate");
        // checkAndGetArguments must run first, because showDialog sizes the content with heightPx
        // and initComponents uses mpId and mpTitle.
        if (!checkAndGetArguments()) {
            finish();
            return;
        }
        showDialog();
        initComponents();
        overridePendingTransition(0, 0); // 移除窗口的平移动画
    }

    private boolean checkAndGetArguments() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        mpId = intent.getStringExtra("mp_id");
        mpTitle = intent.getStringExtra("mp_title");
        if (TextUtils.isEmpty(mpId)) {
            return false;
        }
        // Process setup must succeed before the app instance is looked up or created. If it fails,
        // the activity finishes.
        if (!ProcessInitializer.init(this, intent)) {
            return false;
        }
        AppInstance app = ContainerHolder.getContainer().getAppInstance(mpId);
        if (app == null) {
            // Creates the instance when none exists for this id, so later lookups of mpId find it.
            app = ContainerHolder.getContainer().createAppInstance(mpId);
        }
        Logger.debug("FAMP", "FAMPActivity checkAndGetArguments app=" + app.toString());
        // Registered here and removed in release.
        app.getIpc().addListener(this);
        heightPx = intent.getIntExtra("mp_height",
                DisplayUtils.dipToPx(this, 475));
        return true;
    }

    private void showDialog() {
        dialog = new Dialog(this, R.style.if_theme_dialog_style_1);
        // A touch outside the dialog dismisses it, and the dismiss listener then finishes the
        // activity.
        dialog.setCanceledOnTouchOutside(true);
        rootView = (ViewGroup) View.inflate(this, R.layout.if_layout_mp_activity, null);
        contentContainer = (ViewGroup) rootView.findViewById(R.id.mp_header_container); // 小程序内容
        bottomContainer = (ViewGroup) rootView.findViewById(R.id.mp_bottom_container); // 标题栏
        // contentContainer must be found above before adjustHeight can set its height.
        adjustHeight();
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        if (window != null) {
            // Anchors the dialog to the bottom edge at full width, with its height following the
            // content.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The 300 ms delay gives the dialog time to close before the activity finishes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
            }
        });
        dialog.show();
    }

    private void initComponents() {
        // 标题栏
        mpViewHolder = DelegateManager.getInstance().getTitleBarDelegate(mpId);
        mpViewHolder.attachView(bottomContainer, mpTitle);

        // 小程序内容
        mpHeaderBinder = new MPContainerView(this, mpId);
        mpHeaderBinder.attachView(contentContainer);

        // 关于
        mpPopupManager = DelegateManager.getInstance().getPopupDelegate(mpId);
        mpPopupManager.attachView(contentContainer);
    }

    private void adjustHeight() {
        ViewGroup.LayoutParams lp = contentContainer.getLayoutParams();
        lp.height = heightPx;
        contentContainer.setLayoutParams(lp);
    }

    /**
     * Records the state in isShowing, sets it on the app context, and sends message code 3
     * carrying ipc_isForeground through container IPC. With no app instance, only isShowing
     * changes.
     */
    private void notifyForeground(boolean isForeground) {
        isShowing = isForeground;
        AppInstance app = ContainerHolder.getContainer().getAppInstance(mpId);
        if (app == null) {
            return;
        }
        app.getContext().setForeground(isForeground);
        Message msg = MessageFactory.obtainMessage(mpId);
        msg.what = 3;
        msg.getData().putBoolean("ipc_isForeground", isForeground);
        ContainerHolder.getContainer().getIpc().send(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        notifyForeground(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Foreground ends at onStop rather than onPause, so a partly covered activity still
        // reports foreground.
        notifyForeground(false);
    }

    @Override
    public void finish() {
        Logger.debug("FAMP", "FAMPActivity finish mIsShowing:" + isShowing);
        super.finish();
        // Cleanup starts at finish, before onDestroy, and the destroyed flag makes the later call
        // do nothing.
        release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    private void release() {
        if (destroyed) return;
        destroyed = true;
        // Dismissing here fires the dismiss listener, which posts another finish. That finish
        // finds destroyed already set and skips cleanup.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (mpHeaderBinder != null) {
            mpHeaderBinder.release();
        }
        if (mpViewHolder != null) {
            mpViewHolder.detachView();
        }
        if (mpPopupManager != null) {
            mpPopupManager.detachView();
        }
        AppInstance app = ContainerHolder.getContainer().getAppInstance(mpId);
        if (app != null) {
            app.getIpc().removeListener(this);
        }
        // Reports background even when onStop already did, so the final state is always false.
        notifyForeground(false);
    }

    @Override
    public void onMessage(Message msg) {
        Logger.debug("FAMP", "FAMPActivity onReceive what:" + msg.what);
        // Codes 1 and 8 close the dialog. Other codes are only logged.
        switch (msg.what) {
            case 1:
            case 8:
                dismissDialog();
                break;
        }
    }

    private void dismissDialog() {
        // Posting moves the dismissal onto the main looper, whatever thread delivered the message.
        // The isFinishing check skips it once the activity is already closing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
