/*
 * Shows a bottom menu titled for choosing a custom background image. Each of its two options
 * starts RunCustomMapImageActivity for a result using the constructor's requestCode, the first
 * with mode 1 and the second with mode 0, and then dismisses the dialog. The target Activity comes
 * from the fragment field when it is set and added, otherwise from the DelegateActivity when it is
 * not finishing. When neither qualifies, the tap only dismisses the dialog. The loading methods
 * and getAttachActivity follow the same fragment-first order.
 */
package com.zaltatro.android.app.player.runmode.runresult.newone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.avatar.AvatarOption;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.base.BaseMenuDialog;
import com.zaltatro.common.useraccount.app.bind.ProgressHost;
import com.zaltatro.common.useraccount.app.bind.ThirdPartyAuthCallback;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class RunMapImageDialog extends BaseMenuDialog implements View.OnClickListener, ThirdPartyAuthCallback, ProgressHost {

    /**
     * Holds the title view built by createTitleView.
     */
    private View contentView;
    private TextView firstOption;
    private TextView secondOption;

    /**
     * Passed unchanged to startActivityForResult, so the caller can match the returned result to
     * this dialog.
     */
    private int requestCode;

    private List<AvatarOption> avatarList = new ArrayList<>();

    /**
     * Checked before activity in every lookup below.
     */
    private AbsBaseFragment fragment;
    private DelegateActivity activity;

    private boolean dismissPending = false;

    /**
     * The body view and the click listeners are set up here, so both option views are bound before
     * the dialog can be shown.
     */
    public RunMapImageDialog(DelegateActivity activity, int requestCode) {
        super(activity);
        this.activity = activity;
        this.requestCode = requestCode;

        setBodyView(createContentView());
        setCancelText("取消");

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (DebugLog.isDebug)
                    DebugLog.logTrace("xfeng", "onDismiss");
            }
        });

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (DebugLog.isDebug)
                    DebugLog.logTrace("xfeng", "onCancel");
            }
        });
    }

    private View createContentView() {
        View view = getLayoutInflater().inflate(R.layout.f7, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View contentView) {
        firstOption = (TextView) contentView.findViewById(R.id.dw0);
        secondOption = (TextView) contentView.findViewById(R.id.dvy);

        firstOption.setOnClickListener(this);
        secondOption.setOnClickListener(this);
    }

    /**
     * Overrides the base dialog's title hook and keeps the inflated view in contentView.
     */
    @Override
    protected View createTitleView() {
        contentView = getLayoutInflater().inflate(R.layout.gb, null);
        TextView header = (TextView) contentView.findViewById(R.id.we);
        header.setText("选择自定义背景图");
        return contentView;
    }

    /**
     * Event collection is wrapped so that any Throwable it throws cannot stop handleClick from
     * running.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().onEvent(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    /**
     * Ids other than the two option views fall through to the default branch and do nothing.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.dw0:
                openCamera(requestCode);
                break;
            case R.id.dvy:
                openGallery(requestCode);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same host lookup as openCamera but puts mode 0 in the intent. dismiss runs even
     * when no Activity is found.
     */
    private void openGallery(int requestCode) {
        Activity activity = null;
        if (this.fragment != null && this.fragment.isAdded()) {
            activity = this.fragment.getActivity();
        } else if (this.activity != null && !this.activity.isFinishing()) {
            activity = this.activity;
        }
        if (activity != null) {
            Intent intent = new Intent(activity, RunCustomMapImageActivity.class);
            intent.putExtra("mode", 0);
            activity.startActivityForResult(intent, requestCode);
        }
        dismiss();
    }

    /**
     * A fragment that is not added, or an activity that is finishing, is skipped, so
     * startActivityForResult is only called on a live host. Mode 1 goes in the intent.
     */
    private void openCamera(int requestCode) {
        Activity activity = null;
        if (this.fragment != null && this.fragment.isAdded()) {
            activity = this.fragment.getActivity();
        } else if (this.activity != null && !this.activity.isFinishing()) {
            activity = this.activity;
        }
        if (activity != null) {
            Intent intent = new Intent(activity, RunCustomMapImageActivity.class);
            intent.putExtra("mode", 1);
            activity.startActivityForResult(intent, requestCode);
        }
        dismiss();
    }

    /**
     * Uses the fragment's loading dialog when the fragment field is set, otherwise the activity's
     * default progress dialog. hideLoading makes the same choice, so it closes the dialog opened
     * here.
     */
    @Override
    public void showLoading() {
        if (this.fragment != null) {
            this.fragment.showLoadingDialog();
        } else if (activity != null) {
            activity.showProgressDefaultDialog();
        }
    }

    @Override
    public void hideLoading() {
        if (this.fragment != null) {
            this.fragment.dismissLoadingDialog();
        } else if (activity != null) {
            activity.dismissProgressDialog();
        }
    }

    /**
     * Unlike the open methods, this does not check isAdded or isFinishing.
     */
    @Override
    public Activity getAttachActivity() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    @Override
    public void onAuthResult(boolean firstFlag, boolean secondFlag, int resultCode, String data) {
    }

    @Override
    public void onAuthError(int taskId, String info) {
    }
}
