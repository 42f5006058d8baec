/*
 * Shows a permission request dialog for a mini program and reports the user's answer to a remote
 * MpDialogListener passed in the intent as a binder. The intent supplies the app logo and name,
 * the requested ability and the current user's logo and name. The accept button calls onShow and
 * the refuse button calls onDismiss. Any other dismissal, whether by a touch outside or by IPC
 * messages 1, 8 or 30, also reports onDismiss unless a button was already pressed. Closing the
 * dialog finishes the activity 300 ms later.
 */
package com.zaltatro.fanxing.allinone.base.famp.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.base.FragmentId;
import com.zaltatro.fanxing.allinone.base.famp.ContainerHolder;
import com.zaltatro.fanxing.allinone.base.famp.core.context.MessageListener;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.entity.AIDLDataTransporter;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.entity.MpDialogListener;
import com.zaltatro.fanxing.allinone.base.image.RequestManager;
import com.zaltatro.fanxing.allinone.common.R;

/**
 * 授权申请弹窗
 */
@FragmentId(value = 371617787)
public class MPAuthActivity extends MPBaseActivity implements MessageListener {

    private Dialog dialog;
    private Handler handler; // 保证主线程执行
    private boolean actionTaken; // 是否根据用户行为进行过回调
    private MpDialogListener dialogListener;

    private String resourceTips; // 申请的能力
    private String appLogo; // 小程序logo
    private String appName; // 小程序名称
    private String userLogo; // 当前用户logo
    private String userName; // 当前用户名称

    public MPAuthActivity() {
        // Bound to the main looper explicitly, so work posted from any thread runs on the main
        // thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a usable listener binder nobody can receive the answer, so the activity finishes
        // before it registers for IPC or shows anything.
        if (!parseIntent()) {
            finish();
            return;
        }
        // This listener is removed in onDestroy.
        ContainerHolder.getContainer().getIpc().addListener(this);
        setContentView(R.layout.if_layout_mp_container);
        showAuthDialog();
        // showAuthDialog only builds the dialog, so showing it is a separate step.
        dialog.show();
    }

    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent == null) return false;
        resourceTips = intent.getStringExtra("resourceTips");
        appLogo = intent.getStringExtra("appLogo");
        appName = intent.getStringExtra("appName");
        userLogo = intent.getStringExtra("userLogo");
        userName = intent.getStringExtra("userName");
        AIDLDataTransporter dt = intent.getParcelableExtra("dialogListener");
        // The extra must wrap an IBinder. Any other value, or no extra at all, makes parsing fail.
        if (dt == null || !(dt.getValue() instanceof IBinder)) {
            return false;
        }
        try {
            // asInterface gives a proxy whose calls go to the other side and can throw
            // RemoteException.
            dialogListener = MpDialogListener.Stub.asInterface((IBinder) dt.getValue());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void showAuthDialog() {
        dialog = new Dialog(this, R.style.if_theme_dialog_style_1);
        dialog.setCanceledOnTouchOutside(true);
        ViewGroup rootView = (ViewGroup) View.inflate(this, R.layout.if_layout_mp_activity_auth_pop, null);
        ImageView ivMpLogo = (ImageView) rootView.findViewById(R.id.mp_auth_share_app_head);
        // A placeholder image shows until the logo is loaded.
        RequestManager.with(this)
                .load(appLogo)
                .setPlaceholderResId(R.drawable.if_mp_container_normal)
                .into(ivMpLogo);
        ((TextView) rootView.findViewById(R.id.mp_auth_tips_title)).setText(appName + " 申请");
        ((TextView) rootView.findViewById(R.id.mp_auth_tips_detail)).setText(resourceTips);
        ImageView ivUserLogo = (ImageView) rootView.findViewById(R.id.mp_auth_user_head);
        RequestManager.with(this)
                .load(userLogo)
                .setPlaceholderResId(R.drawable.if_mp_container_avatar)
                .into(ivUserLogo);
        ((TextView) rootView.findViewById(R.id.mp_auth_user_name)).setText(userName);
        rootView.findViewById(R.id.mp_auth_user_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the listener call so that the dismiss listener, which runs when the
                // dialog closes, does not report a second onDismiss.
                actionTaken = true;
                if (dialogListener != null) {
                    try {
                        dialogListener.onDismiss();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                dismissDialog();
            }
        });
        rootView.findViewById(R.id.mp_auth_user_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionTaken = true;
                if (dialogListener != null) {
                    try {
                        // Accept is reported as onShow, just as refuse above is reported as
                        // onDismiss. A RemoteException is printed and the dialog still closes.
                        dialogListener.onShow();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                dismissDialog();
            }
        });
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Covers touches outside the dialog and dismissals driven by IPC. A touch outside
                // leaves actionTaken false, so onDismiss is sent once here. A tap on refuse sends
                // onDismiss from the button and sets actionTaken, so nothing is sent here.
                if (dialogListener != null && !actionTaken) {
                    try {
                        dialogListener.onDismiss();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // The 300 ms delay lets the dialog close before the activity finishes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
            }
        });
    }

    private void dismissDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The isFinishing check skips the dismissal once the activity is closing.
                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0); // 移除窗口的平移动画
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate.
        ContainerHolder.getContainer().getIpc().removeListener(this);
        if (dialog != null && dialog.isShowing()) {
            // Not the user's refusal: the dismiss listener would report one.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Messages that arrive while the activity is finishing are ignored.
        if (isFinishing()) return;
        switch (msg.what) {
            case 1:
            case 8:
            // Codes 1, 8 and 30 close the dialog, which reports onDismiss through the dismiss
            // listener unless a button was pressed.
            case 30:
                dismissDialog();
                break;
        }
    }
}
