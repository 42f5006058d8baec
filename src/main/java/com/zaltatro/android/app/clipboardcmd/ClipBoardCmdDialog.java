/*
 * Dialog that shows the banner of a clipboard command, with a close area and a go button.
 * ClipBoardCmdManager creates it with a parsed ClipBoardCmdResult after downloading the banner to
 * a local file. On start it reports a show event and clears the clipboard. The go button reports a
 * click event, opens the command through NavigationUtils, and then closes the dialog.
 */
package com.zaltatro.android.app.clipboardcmd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.android.common.dialog.CommonDialog;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import rx.Subscription;

/**
 * 剪贴板展示弹窗
 *
 */
public class ClipBoardCmdDialog extends CommonDialog implements View.OnClickListener {
    private View actionArea;
    private TextView actionButton;
    private ClipBoardCmdCheckProtocol.ClipBoardCmdResult cmdResult;
    private MediaActivity activity;
    private Subscription subscription;
    private ImageView bannerImage;

    /**
     * The window is sized in the constructor, before onCreate sets the layout: full width, with
     * height wrapping the content.
     */
    public ClipBoardCmdDialog(MediaActivity activity, ClipBoardCmdCheckProtocol.ClipBoardCmdResult result) {
        super(activity, R.style.ew);
        this.activity = activity;
        cmdResult = result;
        setupWindow();
    }


    /**
     * Must run after setContentView in onCreate. The tip text replaces the button label only when
     * it is non-empty. The banner loaded here is the local file path the manager wrote into the
     * DataBean.
     */
    private void initViews() {
        actionArea = findViewById(R.id.b64);
        actionButton = (TextView) findViewById(R.id.gwl);
        bannerImage = (ImageView) findViewById(R.id.gwk);

        actionButton.setOnClickListener(this);
        actionArea.setOnClickListener(this);

        if (!TextUtils.isEmpty(cmdResult.getParsedDataBean().tip)) {
            actionButton.setText(cmdResult.getParsedDataBean().tip);
        }

        Glide.with(getContext()).load(cmdResult.getParsedDataBean().banner).asBitmap().into(bannerImage);
    }

    protected void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_1);
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the show event with the raw clipboard command and the parsed cmd number, then
        // clears the clipboard so the same command is not offered again.
        if (cmdResult != null) {
            EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.CLIPBOARD_DIALOG_SHOW);
            if (!TextUtils.isEmpty(cmdResult.getClipBoardCmd())) {
                easyTraceTask.setSvar1(cmdResult.getClipBoardCmd().toString());
            }
            if (cmdResult.getParsedDataBean() != null) {
                easyTraceTask.setSvar2(String.valueOf(cmdResult.getParsedDataBean().cmd));
            }
            StatisticsReporter.report(easyTraceTask);
        }
        ClipBoardCmdManager.getInstance().clearClipboard();
    }

    /**
     * b64 only closes; gwl reports, navigates and then closes.
     */
    public void onButtonClick(View view) {
        int id = view.getId();
        if (R.id.b64 == id) {//点击关闭
            dismiss();
        } else if (R.id.gwl == id) {//点击前往APP
            reportAndOpen();
            dismiss();
        }
    }

    private void reportAndOpen() {
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.CLIPBOARD_DIALOG_CLICK);
        if (!TextUtils.isEmpty(cmdResult.getClipBoardCmd())) {
            easyTraceTask.setSvar1(cmdResult.getClipBoardCmd().toString());
        }
        // The cmd number is reported only when positive; a blank DataBean has 0.
        if (cmdResult.getParsedDataBean().cmd > 0) {
            easyTraceTask.setSvar2(String.valueOf(cmdResult.getParsedDataBean().cmd));
        }
        StatisticsReporter.report(easyTraceTask);

        Bundle data = new Bundle();
        data.putBoolean("flag_new_instance", true);
        data.putString("entryName", "");
        // Navigation uses the mixesurl address with the decoded data string appended as its query.
        NavigationUtils.handleMixesUrl(activity, new StringBuilder().append("mixesurl://start.weixin").append("?").append(cmdResult.getParsedData()).toString(), false, data);
    }

    public void dismissDialog() {
        super.dismiss();
        SubscriptionUtils.unsubscribe(subscription);
    }

    /**
     * Every close path unregisters from DataCollector before dismissDialog does the actual dismiss
     * and unsubscribe.
     */
    @Override
    public void dismiss() {
        try {
            DataCollector.getInstance().unregister(this);
        } catch (Throwable ignored) {}
        dismissDialog();
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collect(v);
        } catch (Throwable ignored) {}
        onButtonClick(v);
    }
}
