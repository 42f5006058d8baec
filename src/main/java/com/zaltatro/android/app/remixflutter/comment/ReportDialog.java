/*
 * Offers nine report reasons as clickable rows, with the dialog itself acting as the click
 * listener for every row. A tap sends a tracking event, then onReasonClick maps the row's view id
 * to a fixed reason text. That text is passed to the CommentReportListener, and the dialog is
 * dismissed.
 */
package com.zaltatro.android.app.remixflutter.comment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.base.BaseDialog;

public class ReportDialog extends BaseDialog implements View.OnClickListener {
    private final Activity activity;
    private LinearLayout layoutMalicious, layoutGambling, layoutAttack, layoutOther;
    private LinearLayout layoutPrivacy, layoutSpam, layoutQuarrel;
    private LinearLayout layoutOffTopic, layoutMinors;

    private CommentReportListener listener;

    public ReportDialog(Activity context, CommentReportListener listener) {
        super(context);

        setTitleVisible(false);

        this.activity = context;

        // listener is not checked for null; a null listener throws on the first reason click,
        // before dismiss runs.
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupContentArea();
        setupButtonArea();
        findViewById(R.id.b63).setVisibility(View.GONE);
    }

    @Override
    protected View[] createViews() {
        // Each row's id here is also a case label in onReasonClick. Adding a row therefore needs
        // both a lookup here and a matching case there.
        View view = getLayoutInflater().inflate(R.layout.c_u, null);

        layoutMalicious = (LinearLayout) view.findViewById(R.id.lo_);
        layoutGambling = (LinearLayout) view.findViewById(R.id.loa);
        layoutAttack = (LinearLayout) view.findViewById(R.id.lob);
        layoutPrivacy = (LinearLayout) view.findViewById(R.id.loc);
        layoutSpam = (LinearLayout) view.findViewById(R.id.lod);
        layoutQuarrel = (LinearLayout) view.findViewById(R.id.loe);
        layoutOffTopic = (LinearLayout) view.findViewById(R.id.lof);
        layoutMinors = (LinearLayout) view.findViewById(R.id.log);
        layoutOther = (LinearLayout) view.findViewById(R.id.loh);

        // All nine rows share this dialog as their listener, and onClick routes each of them to
        // onReasonClick.
        layoutMalicious.setOnClickListener(this);
        layoutGambling.setOnClickListener(this);
        layoutAttack.setOnClickListener(this);
        layoutPrivacy.setOnClickListener(this);
        layoutSpam.setOnClickListener(this);
        layoutQuarrel.setOnClickListener(this);
        layoutOffTopic.setOnClickListener(this);
        layoutMinors.setOnClickListener(this);
        layoutOther.setOnClickListener(this);

        return new View[] { view };
    }

    public void onReasonClick(View v) {
        // Using resource ids as case labels requires them to be compile-time constants, which
        // holds for an application module's R class.
        switch (v.getId()) {
            case R.id.lo_:
                // The reason is sent as its display text rather than as a code, so the receiver
                // gets exactly these strings.
                listener.onReasonSelected("恶意刷屏");
                break;
            case R.id.loa:
                listener.onReasonSelected("赌博欺诈");
                break;
            case R.id.lob:
                listener.onReasonSelected("人身攻击");
                break;
            case R.id.loc:
                listener.onReasonSelected("隐私侵犯");
                break;
            case R.id.lod:
                listener.onReasonSelected("垃圾广告");
                break;
            case R.id.loe:
                listener.onReasonSelected("引战");
                break;
            case R.id.lof:
                listener.onReasonSelected("与歌曲无关");
                break;
            case R.id.log:
                listener.onReasonSelected("青少年不良信息");
                break;
            case R.id.loh:
                listener.onReasonSelected("其他");
                break;
        }

        // An id that matches no case sends no reason, but the dialog is still dismissed.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Tracking errors are swallowed, so the selection still goes through.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }

        onReasonClick(v);
    }

    public interface CommentReportListener {

        void onReasonSelected(String reason);
    }
}
