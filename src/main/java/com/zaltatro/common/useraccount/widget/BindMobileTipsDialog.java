/*
 * Shows a full-window prompt offering phone, WeChat and QQ binding options, and draws a bitmap
 * background behind its bottom area. Each option row is shown and wired only when its listener is
 * non-null, and a click hands the dialog and the clicked view to that listener. show() goes
 * through showSafely(), which skips finishing activities, records the trace event, sets a shared
 * "dialog showing" preference and registers a pre-draw listener. That listener resizes the
 * background drawable whenever the bottom view's measured size changes. dismiss() clears the
 * preference and the listener before it releases the drawable.
 */
package com.zaltatro.common.useraccount.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.base.drawable.BitmapBackgroundDrawable;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

public class BindMobileTipsDialog extends BaseDialog {
    private View bottomBgView;
    /**
     * Shared by setupBackground(), the pre-draw listener and dismiss(); it stays null if building
     * the background failed.
     */
    BitmapBackgroundDrawable bgDrawable;
    private ViewTreeObserverRegister observerRegister;
    private String tipsText;
    private BindOptionListener phoneListener;
    private BindOptionListener wechatListener;
    private BindOptionListener qqListener;
    private StatisticsEvent traceTask;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Last measured size of the bottom view, so bounds are reset only when the size really
     * changes.
     */
    private int uiWidth;
    private int uiHeight;

    public BindMobileTipsDialog(Context context, String bindMobileTips, BindOptionListener phoneListener, BindOptionListener wechatListener, BindOptionListener qqListener) {
        super(context, R.style.PopDialogTheme);
        // Default trace event, sent only when the dialog is shown, so setTraceTask() must be
        // called before show() to replace it.
        this.traceTask = new StatisticsEvent(getContext(), EasyTraceEvent.BIND_MOBILE_TIPS_DIALOG_SHOW);
        // Keeps the background drawable sized to the measured bottom view.
        this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override // android.view.ViewTreeObserver.OnPreDrawListener
            public boolean onPreDraw() {
                if (BindMobileTipsDialog.this.bottomBgView == null) {
                    return true;
                }
                int width = BindMobileTipsDialog.this.bottomBgView.getMeasuredWidth();
                int height = BindMobileTipsDialog.this.bottomBgView.getMeasuredHeight();
                // Example: the first pass sees 0x0 stored and a measured 1080x400, so bounds
                // become 0,0,1080,400; later passes at the same size do nothing. Every branch
                // returns true, so drawing is never cancelled.
                if (BindMobileTipsDialog.this.uiWidth != width || BindMobileTipsDialog.this.uiHeight != height) {
                    BindMobileTipsDialog.this.uiWidth = width;
                    BindMobileTipsDialog.this.uiHeight = height;
                    if (BindMobileTipsDialog.this.bgDrawable != null) {
                        BindMobileTipsDialog.this.bgDrawable.setBounds(0, 0, width, height);
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.log("bindtips-log", "mUiWidth--" + BindMobileTipsDialog.this.uiWidth + "--mUiHeight:" + BindMobileTipsDialog.this.uiHeight);
                    }
                    return true;
                }
                return true;
            }
        };
        this.phoneListener = phoneListener;
        this.wechatListener = wechatListener;
        this.qqListener = qqListener;
        this.tipsText = bindMobileTips;
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupWindow() and initViews(), since both look up views
        // that exist only after inflation.
        setContentView(R.layout.kg_bind_mobile_tips_v2_dailog);
        setupWindow();
        initViews();
    }

    protected void setupWindow() {
        Window window = getWindow();
        // Decor padding is cleared so the full-window layout is not inset from the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = -1;
        lp.height = -1;
        window.setAttributes(lp);
    }

    private void initViews() {
        TextView bindMobileMsg = (TextView) findViewById(R.id.kg_bind_mobile_tips);
        // An empty or null tip leaves the layout's own default text in place.
        if (!TextUtils.isEmpty(this.tipsText)) {
            bindMobileMsg.setText(this.tipsText);
        }
        this.bottomBgView = findViewById(R.id.kg_fee_eq_bottom_bg);
        findViewById(R.id.kg_fee_eq_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                BindMobileTipsDialog.this.dismiss();
            }
        });
        // Side padding is a dimension resource less 7dp. For example, with a 30px dimension and
        // 7dp equal to 21px at density 3, each side gets 9px.
        int bottomPadding = getContext().getResources().getDimensionPixelSize(R.dimen.dialog8_margin_horizontal) - DisplayUtil.dipToPx(getContext(), 7.0f);
        View dialogContentView = findViewById(R.id.kg_bind_mobile_dialog_content);
        dialogContentView.setPadding(bottomPadding, 0, bottomPadding, 0);
        // Swallows clicks so that they do not reach the dismissing background.
        dialogContentView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
            }
        });
        // Tapping the area outside the content dismisses the dialog, the same as the close button.
        findViewById(R.id.kg_bind_mobile_dialog_bg).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                BindMobileTipsDialog.this.dismiss();
            }
        });
        // With a null listener the row is not made visible or clickable and keeps the layout's own
        // visibility. The same holds for the WeChat and QQ rows below.
        if (this.phoneListener != null) {
            View layoutPhone = findViewById(R.id.layoutPhone);
            layoutPhone.setVisibility(View.VISIBLE);
            layoutPhone.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    // The listener decides whether to dismiss, because the dialog passes itself in
                    // and does not close on its own here.
                    BindMobileTipsDialog.this.phoneListener.onOptionClick(BindMobileTipsDialog.this, v);
                }
            });
        }
        if (this.wechatListener != null) {
            View layoutWechat = findViewById(R.id.layoutWechat);
            layoutWechat.setVisibility(View.VISIBLE);
            layoutWechat.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    BindMobileTipsDialog.this.wechatListener.onOptionClick(BindMobileTipsDialog.this, v);
                }
            });
        }
        if (this.qqListener != null) {
            View layoutQQ = findViewById(R.id.layoutQQ);
            layoutQQ.setVisibility(View.VISIBLE);
            layoutQQ.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    BindMobileTipsDialog.this.qqListener.onOptionClick(BindMobileTipsDialog.this, v);
                }
            });
        }
        setupBackground();
    }

    public void setupBackground() {
        try {
            Context context = getContext();
            Resources resources = context.getResources();
            BitmapDrawable bgDrawable = (BitmapDrawable) resources.getDrawable(R.drawable.skin_main_bg);
            Bitmap bitmap = null;
            // A missing or recycled bitmap leaves bitmap null, and the wrapper drawable is still
            // created with it.
            if (bgDrawable != null && bgDrawable.getBitmap() != null && !bgDrawable.getBitmap().isRecycled()) {
                bitmap = bgDrawable.getBitmap();
            }
            this.bgDrawable = new BitmapBackgroundDrawable(bitmap);
            this.bottomBgView.setBackgroundDrawable(this.bgDrawable);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void setTraceTask(StatisticsEvent statisticsEvent) {
        this.traceTask = statisticsEvent;
    }

    public void showSafely() {
        // When the owning activity is finishing, nothing is traced or shown and the preference
        // stays unchanged.
        if ((getContext() instanceof Activity) && ((Activity) getContext()).isFinishing()) {
            return;
        }
        // The flag is set before showing and rolled back if the window token is no longer valid.
        UserPrefs.setBindMobileDialogShowing(true);
        BackgroundServiceUtil.trace(this.traceTask);
        this.observerRegister = new ViewTreeObserverRegister();
        this.observerRegister.observe(this.bottomBgView, this.preDrawListener);
        try {
            super.show();
        } catch (WindowManager.BadTokenException e) {
            UserPrefs.setBindMobileDialogShowing(false);
        }
    }

    @Override // android.app.Dialog
    public void dismiss() {
        // The preference and the observer are cleared before the finishing check, so they are
        // reset even when the rest of dismissal is skipped.
        UserPrefs.setBindMobileDialogShowing(false);
        if (this.observerRegister != null) {
            this.observerRegister.destroy();
            this.observerRegister = null;
        }
        // For a finishing activity, the drawable is not released and super.dismiss() is never
        // reached.
        if ((getContext() instanceof Activity) && ((Activity) getContext()).isFinishing()) {
            return;
        }
        if (this.bgDrawable != null) {
            this.bgDrawable.release();
        }
        super.dismiss();
    }

    @Override // android.app.Dialog
    public void show() {
        // Routing through showSafely() makes every show() call pass the finishing check. A failure
        // in click tracking is swallowed so it cannot block showing.
        showSafely();
        try {
            DataCollector.getInstance().trackShow(this);
        } catch (Throwable e) {
        }
    }
}
