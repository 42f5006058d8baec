/*
 * Shows a dialog with an album cover and title that either closes through a listener or opens the
 * audiobook payment dialog, reporting a statistics event on each show and on each pay click.
 * Callers set the cover, title and extra JSON before the first show, because onCreate binds them
 * to the views once. The extra JSON is both the payload handed to the payment dialog and the
 * source of the album id attached to every report.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.detail.pay.AudioBookPayApi;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.support.dexfail.DexFailHandler2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.musicfees.ui.DialogUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPayDialog extends BaseDialog implements View.OnClickListener {

    private ImageView coverView;
    private TextView titleView;
    private ImageView closeView;
    private String coverUrl;
    private String title;
    /**
     * Gets onPay after the payment dialog is opened and onClose when the close icon is tapped;
     * both calls are skipped while this is null.
     */
    private OnPayDialogActionListener actionListener;
    private boolean fromPay = false;
    private String extraJson;
    private Activity activity;
    /**
     * Holds the last payment dialog opened, so a repeat pay click dismisses it before opening
     * another.
     */
    private Dialog payDialog;

    public AlbumPayDialog(Activity act) {
        super(act, R.style.ew);
        this.activity = act;
        checkDexFail(act);
        setContentView(R.layout.a5b);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before bindData and bindClickListeners use them; Dialog runs
        // onCreate once, on the first show, so values set later are not rebound.
        initViews();
        bindData();
        bindClickListeners();
    }

    protected void checkDexFail(Context context) {
        DexFailHandler2.handle(this);
    }

    private void initViews() {
        // Horizontal padding is the dimension minus 7 passed through dipToPx; a dimension of 40
        // and a result of 14 give 26 on each side.
        int plus = getContext().getResources().getDimensionPixelSize(R.dimen.cj);
        int minus = DisplayUtil.dipToPx(getContext(), 7f);
        findViewById(com.zaltatro.common.R.id.dialog_content).setPadding(plus - minus, 0, plus - minus, 0);
        coverView = (ImageView) findViewById(R.id.gnk);
        titleView = (TextView) findViewById(R.id.gnl);
        closeView = (ImageView) findViewById(R.id.gnn);
    }

    private void bindData() {
        // A null URL becomes an empty string instead of being formatted; otherwise the formatted
        // URL replaces the raw one, and the default album image shows until the cover loads.
        coverUrl = coverUrl == null ? "" : DisplayUtils.formatImageUrl(getContext(), coverUrl, 3,false);
        com.bumptech.glide.Glide.with(getContext()).load(coverUrl)
                .placeholder(com.zaltatro.common.R.drawable.album_img_default).into(coverView);
        titleView.setText(title);
    }

    private void bindClickListeners() {
        closeView.setOnClickListener(this);
        findViewById(R.id.gnm).setOnClickListener(this);
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * A String argument picks this overload over Dialog's CharSequence setTitle, so it only stores
     * the text for bindData.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setExtraJson(String extraJson) {
        this.extraJson = extraJson;
    }


    /**
     * Yields 0 when extraJson is null or empty, is not valid JSON, or has no albumId;
     * {"albumId":42} yields 42.
     */
    private int getAlbumId() {
        if (!TextUtils.isEmpty(extraJson)) {
            try {
                JSONObject json = new JSONObject(extraJson);
                return json.optInt("albumId");
            } catch (JSONException e) {
                DebugLog.e(e);
            }
        }
        return 0;
    }

    public void handleClick(View v) {
        // The close icon only notifies the listener; this dialog stays open unless the listener
        // dismisses it.
        if (v.getId() == R.id.gnn) {
            if (actionListener != null) {
                actionListener.onClose();
            }
        } else if (v.getId() == R.id.gnm) {
            // Closes any earlier payment dialog, opens a new one from extraJson, notifies the
            // listener, then dismisses this dialog and reports the click with the album id.
            DialogUtils.dismissDialog(payDialog);
            payDialog = AudioBookPayApi.showPayDialog(extraJson, activity);
            if (actionListener != null) {
                actionListener.onPay();
            }
            fromPay = true;
            dismiss();
            Context context = KGCommonApplication.getContext();
            StatisticsReporter.report(new StatisticsEvent(context, EasyTraceEvent.ALBUM_PAY_DIALOG_PAY_CLICK)
                    .setSvar2(String.valueOf(getAlbumId())));
        }
    }

    public void showAndReport() {
        // Calls super.show, not show, because the overridden show calls this method and would
        // recurse.
        super.show();
        fromPay = false;
        // 上报
        Context context = KGCommonApplication.getContext();
        StatisticsReporter.report(new StatisticsEvent(context, EasyTraceEvent.ALBUM_PAY_DIALOG_SHOW)
                .setSvar2(String.valueOf(getAlbumId())));
    }

    public void setActionListener(OnPayDialogActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onClick(View v) {
        // Tracking errors are swallowed so handleClick still runs.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable t) {
        }
        handleClick(v);
    }

    @Override
    public void show() {
        showAndReport();
        try {
            DataCollector.getInstance().trackShow(this);
        } catch (Throwable t) {
        }
    }


    public interface OnPayDialogActionListener {
        void onPay();

        void onClose();
    }
}
