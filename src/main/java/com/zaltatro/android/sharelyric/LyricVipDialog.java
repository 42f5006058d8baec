/*
 * Shows a VIP prompt over a given poster bitmap, with a close button, a message, an optional QR
 * strip and a VIP button. The constructor inflates and wires the views, and bindData or
 * showWithData then records the song identity, reports an exposure KPI and shows the dialog.
 * Tapping VIP sends a user without a valid account to login, otherwise jumps to the VIP page and
 * reports a click KPI, and in both cases the dialog closes. hash, songId and albumId are set only
 * by bindData, so it runs before any VIP tap.
 */
package com.zaltatro.android.sharelyric;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.dialog.CommonDialog;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.useraccount.VIPInfoFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.feeswitch.state.ButtonState;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.statistics.kpi.KpiReporter;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

/**
 * 分享歌词的VIP弹框
 */
public class LyricVipDialog extends CommonDialog implements View.OnClickListener {

    // 关闭
    private ImageView closeButton;
    // 背景海报
    private ImageView posterImage;
    private ViewGroup rootLayout;
    // 开通按钮
    private KGCommonButton vipButton;
    // 分享二维码
    private ImageView qrImage;
    // 背景文本信息
    private TextView messageText;
    /**
     * KPI kind and VIP jump source, fixed at construction.
     */
    private int statSource;
    private String hash;
    private String songId;
    private String albumId;
    /**
     * KPI category and jump channel; an empty value leaves the KPI category unset.
     */
    private String channel;

    public LyricVipDialog(Context context, Bitmap bgBitmap, int statSource, String channel) {
        super(context);
        setContentView(R.layout.ce9);
        setCanceledOnTouchOutside(true);
        rootLayout = (ViewGroup) findViewById(R.id.lys);
        closeButton = (ImageView) rootLayout.findViewById(com.zaltatro.common.R.id.close);
        posterImage = (ImageView) rootLayout.findViewById(R.id.lyu);
        vipButton = (KGCommonButton) rootLayout.findViewById(R.id.lyx);
        qrImage = (ImageView) rootLayout.findViewById(R.id.lyv);
        messageText = (TextView) rootLayout.findViewById(R.id.lyw);
        closeButton.setOnClickListener(this);
        //开通按钮
        vipButton.setSize(0);
        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click-tracking failure is ignored so the action still runs.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleVipClick(v);
            }

            private void handleVipClick(View view) {
                if (!UserPrefs.hasValidUser()) {
                    KGSystemUtil.startLoginFragment(getContext(), false, "付费");
                    dismiss();
                } else {
                    // Long.parseLong(songId) expects bindData to have stored a decimal id; the
                    // click KPI is reported only on this logged-in path.
                    VipJumpUtils.create().setIntent(new Intent(getContext(), VIPInfoFragment.class)
                    ).setJumpType(0).setStatValue(KpiEvent.formatValue(hash,
                            Long.parseLong(songId))).setRemark(albumId).setStatSource(statSource).setChannel(channel).jump(getContext());
                    dismiss();
                    reportExposure(false);
                }
            }
        });
        vipButton.setButtonState(new ButtonState());
        posterImage.setImageBitmap(bgBitmap);
        this.statSource = statSource;
        this.channel = channel;
        // The QR strip spans the poster's full width in pixels, is 40dp tall and is pinned to the
        // bottom.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bgBitmap.getWidth(), DisplayUtils.dip2px(40.0F));
        layoutParams.gravity = Gravity.BOTTOM;
        qrImage.setLayoutParams(layoutParams);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void showQrCode() {
        qrImage.setVisibility(View.VISIBLE);
    }

    public void bindData(String hash, String songId, String albumId) {
        this.hash = hash;
        this.songId = songId;
        this.albumId = albumId;
        // 显示曝光
        reportExposure(true);
        super.show();
    }

    /**
     * Only the close button dismisses; any other view routed here is ignored.
     */
    public void handleClick(View view) {
        if (view == closeButton) {
            dismiss();
        }
    }

    // 上报显示和点击
    private void reportExposure(boolean isExposure) {
        // Exposure events are flagged unsent and get no index; clicks are sent with index 4000. A
        // null or non-numeric songId makes parseLong throw, which skips value and remark, but the
        // event is still reported.
        KpiEvent kpiEvent = new KpiEvent();
        kpiEvent.setLevel(3090);
        kpiEvent.setKind(statSource);
        if (!TextUtils.isEmpty(channel)) {
            kpiEvent.setCategory(channel);
        }
        kpiEvent.setUnsent(isExposure);
        if (!isExposure) {
            kpiEvent.setIndex(4000);
        }
        try {
            kpiEvent.addValue(hash, Long.parseLong(songId));
            kpiEvent.setRemark(albumId);
        } catch (Exception e) {

        }
        // 上报kpi
        KpiReporter.report(new KpiEntityTask(kpiEvent));
    }

    public void showWithData(String hash, String songId, String albumId) {
        bindData(hash, songId, albumId);
        try {
            DataCollector.getInstance().trackShow(this);
        } catch (Throwable e) {
        }
    }

    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {

        }
        handleClick(view);
    }


}
