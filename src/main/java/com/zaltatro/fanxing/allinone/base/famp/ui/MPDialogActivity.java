/*
 * Shows a confirm dialog whose message and button labels come from intent extras, and reports the
 * user's choice back through an MpDialogListener binder. onCreate reads the extras first and
 * finishes at once if no usable listener binder is present; otherwise it registers with the
 * container's IPC listeners, builds the dialog and shows it. Either button calls the listener and
 * then dismisses, and the dismiss listener finishes the activity, so the dialog and the activity
 * end together. Messages 1, 8 and 30 from the IPC also finish the activity, and onDestroy
 * unregisters and dismisses a dialog that is still showing.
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
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.allinone.base.famp.ContainerHolder;
import com.zaltatro.fanxing.allinone.base.famp.core.context.MessageListener;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.entity.AIDLDataTransporter;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.entity.MpDialogListener;
import com.zaltatro.fanxing.allinone.common.AppResourceIds;

/**
 * Mp弹窗界面
 *
 */
@FragmentId(id = 737175282)
public class MPDialogActivity extends MPBaseActivity implements MessageListener {

    private Dialog dialog;
    private String tips;
    private String okText;
    private String cancelText;
    private MpDialogListener callback;

    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are checked before addListener, so a failed launch finishes without registering;
        // onDestroy still calls removeListener in that case.
        boolean success = readIntentExtras();
        if (!success) {
            finish();
            return;
        }
        ContainerHolder.getContainer().getIpc().addListener(this);
        setContentView(AppResourceIds.LayoutIds.activityContainer);
        buildDialog();
        // buildDialog always assigns dialog, so it is non-null here.
        dialog.show();
    }

    /**
     * @return true: success, false: failed
     */
    private boolean readIntentExtras() {
        // Only the listener is required: tips, okBtnContent and cancelBtnContent may be absent and
        // stay null, and true is returned only when dialogListener wraps an IBinder that
        // asInterface converts without throwing.
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        tips = intent.getStringExtra("tips");
        okText = intent.getStringExtra("okBtnContent");
        cancelText = intent.getStringExtra("cancelBtnContent");
        AIDLDataTransporter aidlData = intent.getParcelableExtra("dialogListener");
        // A missing extra, a value that is not an IBinder, or an exception from asInterface all
        // fall through to false, which makes onCreate finish.
        if (aidlData != null && aidlData.getValue() instanceof IBinder) {
            try {
                callback = MpDialogListener.Stub.asInterface((IBinder) aidlData.getValue());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 创建弹窗
     */
    private void buildDialog() {
        dialog = new Dialog(this, AppResourceIds.ValueIds.confirmDialogTheme);
        dialog.setCanceledOnTouchOutside(false);
        ViewGroup dialogContentView = (ViewGroup) View.inflate(this, AppResourceIds.LayoutIds.confirmDialog, null);
        Window window = dialog.getWindow();
        window.setWindowAnimations(AppResourceIds.ValueIds.dialogAnimation);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width is a fixed 275 dp converted to pixels for this screen, while the height
        // follows the content.
        layoutParams.width = DisplayUtils.dipToPx(this, 275);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(dialogContentView);
        // With setCanceledOnTouchOutside(false) as well, neither an outside touch nor back closes
        // the dialog; it ends through a button or when the activity finishes.
        dialog.setCancelable(false);
        TextView htTitle = (TextView) dialog.findViewById(android.R.id.title);
        TextView htMessage = (TextView) dialog.findViewById(android.R.id.message);
        Button htOk = (Button) dialog.findViewById(android.R.id.button1);
        Button htCancel = (Button) dialog.findViewById(android.R.id.button3);
        View divider = dialogContentView.findViewById(AppResourceIds.StringIds.dialogDivider);
        htMessage.setText(tips);
        divider.setVisibility(View.GONE);
        htTitle.setVisibility(View.GONE);
        // An empty or null cancel label hides the cancel button and its divider, leaving the OK
        // button alone.
        if (!TextUtils.isEmpty(cancelText)) {
            htCancel.setText(cancelText);
            htCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        try {
                            // Cancel maps to onDismiss on the listener; a RemoteException is only
                            // logged, so the dialog still closes.
                            callback.onDismiss();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    dismissDialog();
                }
            });
        } else {
            dialog.findViewById(AppResourceIds.StringIds.buttonDivider).setVisibility(View.GONE);
            htCancel.setVisibility(View.GONE);
        }
        htOk.setText(okText);
        htOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    try {
                        // OK maps to onShow on the listener, with the same logging of a
                        // RemoteException before closing.
                        callback.onShow();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                dismissDialog();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal by either button therefore also ends the activity.
                finish();
            }
        });
    }

    private void dismissDialog() {
        // Skipped once finishing, since onDestroy dismisses a still-showing dialog itself.
        if (dialog == null || isFinishing()) {
            return;
        }
        dialog.dismiss();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations turns off the activity's exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the addListener in onCreate so this activity stops receiving IPC messages after
        // destruction.
        ContainerHolder.getContainer().getIpc().removeListener(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Ignores messages once finish has started, so finish is not requested twice.
        if (isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 1:
            case 8:
            case 30:
                // finish is posted to the main-looper handler so it runs on the main thread
                // whichever thread delivers the message.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
                break;
        }
    }
}
