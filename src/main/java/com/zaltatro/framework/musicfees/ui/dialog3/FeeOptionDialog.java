/*
 * Builds a fee option dialog in one of two modes, chosen by setButtonMode: a full layout with
 * title, subtitle and confirm button, or a download button alone. Taps are tracked, then turned
 * into onConfirm, onDownload or onCancel calls on a FeeOptionCallback, and the dialog never
 * dismisses itself on a tap. buildStatEntity derives a KpiEvent once, from a stored preference
 * value and any play info, and afterwards returns that same object.
 */
package com.zaltatro.framework.musicfees.ui.dialog3;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.support.dexfail.DexFailHandler2;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.musicfees.ui.BaseFeeDialog;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;
import com.zaltatro.framework.statistics.kpi.entity.KpiEventDetail;

public class FeeOptionDialog extends BaseFeeDialog implements View.OnClickListener {
    private TextView titleText;

    private Button confirmBtn;
    private View closeView;
    private View backView;
    private View contentView;
    private View bottomView;
    private View dividerView;
    private TextView subtitleText;
    private Button downloadBtn;
    private String versionCode;
    private KpiEvent cachedStatEntity;
    private FeeOptionCallback callback;
    private int statCode;
    KpiEventDetail playInfo;

    public FeeOptionDialog(Context context) {
        super(context, R.style.ew);
        DexFailHandler2.handle(this);


        // -1 means the preference holds no value, so 2006 becomes the category. buildStatEntity
        // may later replace it with the play info's end value.
        int keyValue = UserPrefs.getKey10082Value();
        versionCode = String.valueOf(keyValue == -1 ? 2006 : keyValue);
        initViews();

    }

    /**
     * The download button starts hidden and the content areas visible, the same as
     * setButtonMode(false). hdg gets the listener, but handleClick has no case for it, so its tap
     * is only tracked.
     */
    public void initViews() {
        this.titleText = (TextView) findViewById(R.id.hdi);
        this.subtitleText = (TextView) findViewById(R.id.hdk);
        this.confirmBtn = (Button) findViewById(R.id.hdm);
        this.closeView = findViewById(R.id.hdo);
        this.backView = findViewById(R.id.hdf);
        this.downloadBtn = (Button) findViewById(R.id.hdn);
        this.downloadBtn.setVisibility(View.GONE);
        findViewById(R.id.hdg)
                .setOnClickListener(this);
        this.contentView = findViewById(R.id.hdl);
        this.dividerView = findViewById(R.id.hdh);
        this.bottomView = findViewById(R.id.hdj);
        this.contentView.setVisibility(View.VISIBLE);
        this.dividerView.setVisibility(View.VISIBLE);
        this.bottomView.setVisibility(View.VISIBLE);
        this.confirmBtn
                .setOnClickListener(this);
        this.closeView.setOnClickListener(this);
        this.backView.setOnClickListener(this);
    }

    public void setTexts(Spanned title, Spanned subtitle, String confirm) {
        this.titleText.setText(title);
        this.subtitleText.setText(subtitle);
        this.confirmBtn.setText(confirm);
    }

    /**
     * true shows only the download button and false restores the full layout. The download
     * listener is attached only on true; a repeated call just sets it again.
     */
    public void setButtonMode(boolean buttonOnly) {
        this.downloadBtn.setVisibility(buttonOnly ? View.VISIBLE : View.GONE);
        this.contentView.setVisibility(buttonOnly ? View.GONE : View.VISIBLE);
        this.dividerView.setVisibility(buttonOnly ? View.GONE : View.VISIBLE);
        this.bottomView.setVisibility(buttonOnly ? View.GONE : View.VISIBLE);
        if (buttonOnly) {
            this.downloadBtn.setOnClickListener(this);
        }
    }

    public int getStatCode() {
        return statCode;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setPlayInfo(KpiEventDetail playInfo) {
        this.playInfo = playInfo;
    }

    /**
     * The first call fixes the result, and later setPlayInfo calls change nothing. Play info with
     * end 0 and the flag set keeps the constructor's category and gives kind 211102. No play info
     * gives 211101. getStatCode returns 0 until this runs, and getVersionCode may change when it
     * does.
     */
    public KpiEvent buildStatEntity() {
        if (this.cachedStatEntity != null) {
            return this.cachedStatEntity;
        }
        if (this.playInfo != null) {
            if (this.playInfo.getEnd() > 0) {
                this.versionCode = String.valueOf(this.playInfo.getEnd());
            }
            if (this.playInfo.isFlag()) {
                this.statCode = 211102;
            }
        }
        if (this.statCode != 211102) {
            this.statCode = 211101;
        }
        this.cachedStatEntity = KpiEvent.create()
                .setCategory(this.versionCode).setLevel(
                        3088).setKind(
                        this.statCode);
        return this.cachedStatEntity;
    }

    public void setCallback(FeeOptionCallback callback) {
        this.callback = callback;
    }

    /**
     * Back and close share the cancel path. Unknown ids, hdg among them, do nothing.
     */
    public void handleClick(View viewId) {
        switch (viewId.getId()) {
            case R.id.hdm:
                if (this.callback != null) {
                    this.callback.onConfirm();
                }
                break;
            case R.id.hdn:
                if (this.callback != null) {
                    this.callback.onDownload();
                }
                break;
            case R.id.hdf:
            case R.id.hdo:
                if (this.callback != null) {
                    this.callback.onCancel();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.agp;
    }

    @Override
    public void onClick(View viewId) {
        // Any tracking failure is swallowed, so the tap still reaches handleClick.
        try {
            DataCollector.getInstance().trackClick(viewId);
        } catch (Throwable e) {
        }
        handleClick(viewId);
    }

    public interface FeeOptionCallback {
        void onCancel();

        void onConfirm();

        void onDownload();
    }
}
