package com.zaltatro.framework.musicfees.ui.dialog3;

import com.zaltatro.common.dialog.base.BaseDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

/**
 * A member dialog: the membership it offers (label), the privilege it brings (icon and text), the
 * message, the body that each kind makes in createView, a tip and the button that opens the
 * membership; a close mark unless it is made uncloseable. The listener hears each choice. The body
 * is made when the dialog is, so a kind's setters work at once.
 */
public abstract class BaseDialogBuilder extends BaseDialog {
    private static final int COLOR_LUXURY = Color.rgb(0xC8, 0x9B, 0x3C);
    private static final int COLOR_MEMBER = Color.rgb(0x1E, 0x88, 0xE5);

    private final TextView labelView;
    private final ImageView privilegeIcon;
    private final TextView privilegeText;
    private final TextView contentView;
    private final TextView subTextView;
    private final TextView footerView;
    private final Button confirmButton;
    private final TextView closeView;
    private MemberDialogListener.MemberDialogAction action;
    private float vipLevel;

    public BaseDialogBuilder(Context context) {
        super(context);
        int pad = DisplayUtils.dpToPx(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        closeView = text(context, 16, Color.DKGRAY);
        closeView.setText("关闭");
        closeView.setVisibility(View.VISIBLE);
        closeView.setGravity(Gravity.END);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (action != null) {
                    action.onClose();
                }
            }
        });
        root.addView(closeView);

        labelView = text(context, 14, Color.WHITE);
        labelView.setBackgroundColor(COLOR_MEMBER);
        labelView.setVisibility(View.GONE);
        root.addView(labelView);

        LinearLayout privilegeRow = new LinearLayout(context);
        privilegeRow.setGravity(Gravity.CENTER_VERTICAL);
        privilegeIcon = new ImageView(context);
        privilegeText = text(context, 14, Color.DKGRAY);
        privilegeRow.addView(privilegeIcon, new LinearLayout.LayoutParams(DisplayUtils.dpToPx(24), DisplayUtils.dpToPx(24)));
        privilegeRow.addView(privilegeText);
        privilegeRow.setVisibility(View.GONE);
        root.addView(privilegeRow);

        contentView = text(context, 17, Color.BLACK);
        root.addView(contentView);
        subTextView = text(context, 14, Color.DKGRAY);
        root.addView(subTextView);

        View body = createView();
        if (body != null) {
            root.addView(body);
        }

        footerView = text(context, 12, Color.GRAY);
        root.addView(footerView);

        confirmButton = new Button(context);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setBackgroundColor(COLOR_MEMBER);
        confirmButton.setText("开通会员");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (action != null) {
                    action.onConfirm();
                }
            }
        });
        root.addView(confirmButton);

        setContentView(root);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (action != null) {
                    action.onCancel();
                }
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (action != null) {
                    action.onDismiss();
                }
            }
        });
    }

    private static TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setVisibility(View.GONE);
        return view;
    }

    private static void show(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** The body of this kind of dialog, below the message. */
    protected abstract View createView();

    @Override
    public void show() {
        super.show();
        if (action != null) {
            action.onShow();
        }
    }

    public BaseDialogBuilder setContent(CharSequence content) {
        show(contentView, content);
        return this;
    }

    public BaseDialogBuilder setMainText(CharSequence content) {
        return setContent(content);
    }

    public BaseDialogBuilder setSubText(CharSequence text) {
        show(subTextView, text);
        return this;
    }

    public BaseDialogBuilder setFooterTip(CharSequence tip) {
        show(footerView, tip);
        return this;
    }

    /** The membership the label offers: 0 the luxury VIP (gold), above it the music VIP. */
    public BaseDialogBuilder setVipLevel(float level) {
        vipLevel = level;
        int color = level <= 0 ? COLOR_LUXURY : COLOR_MEMBER;
        labelView.setBackgroundColor(color);
        confirmButton.setBackgroundColor(color);
        return this;
    }

    public float getVipLevel() {
        return vipLevel;
    }

    /** The button's text, with an optional tip beside it and an extra click listener. */
    public BaseDialogBuilder setButton(CharSequence text, CharSequence tip, final View.OnClickListener listener) {
        confirmButton.setText(TextUtils.isEmpty(tip) ? text : text + " " + tip);
        if (listener != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dismiss();
                    if (action != null) {
                        action.onConfirm();
                    }
                }
            });
        }
        return this;
    }

    public BaseDialogBuilder setPositiveButton(CharSequence text, CharSequence tip, View.OnClickListener listener) {
        return setButton(text, tip, listener);
    }

    public BaseDialogBuilder setButtonText(CharSequence text, CharSequence tip, View.OnClickListener listener) {
        return setButton(text, tip, listener);
    }

    public BaseDialogBuilder setConfirmButton(CharSequence text, CharSequence tip, View.OnClickListener listener) {
        return setButton(text, tip, listener);
    }

    public BaseDialogBuilder setLabel(CharSequence label) {
        show(labelView, label);
        return this;
    }

    public BaseDialogBuilder setTitleText(CharSequence label) {
        return setLabel(label);
    }

    public BaseDialogBuilder setHeaderText(CharSequence label) {
        return setLabel(label);
    }

    /** The privilege the membership brings: its text and icon. */
    public BaseDialogBuilder setPrivilege(CharSequence text, int iconRes) {
        privilegeText.setText(text);
        privilegeText.setVisibility(View.VISIBLE);
        privilegeIcon.setImageResource(iconRes);
        ((View) privilegeIcon.getParent()).setVisibility(View.VISIBLE);
        return this;
    }

    public BaseDialogBuilder setIconLabel(CharSequence text, int iconRes) {
        return setPrivilege(text, iconRes);
    }

    public BaseDialogBuilder setPrivilegeItem(CharSequence text, int iconRes) {
        return setPrivilege(text, iconRes);
    }

    /** A privilege of the membership shown as a tag, with its icon. */
    public BaseDialogBuilder addTag(CharSequence text, int iconRes) {
        return setPrivilege(text, iconRes);
    }

    /** Whether the close mark shows and a back press closes the dialog. */
    public BaseDialogBuilder setCloseable(boolean closeable) {
        closeView.setVisibility(closeable ? View.VISIBLE : View.GONE);
        setCancelable(closeable);
        return this;
    }

    public BaseDialogBuilder setListener(MemberDialogListener.MemberDialogAction action) {
        this.action = action;
        return this;
    }

    public BaseDialogBuilder setMemberDialogAction(MemberDialogListener.MemberDialogAction action) {
        return setListener(action);
    }

    private KpiEvent kpiEvent;

    /** The purchase statistics event the dialog reports with; its kind names the purchase page. */
    public BaseDialogBuilder setKpiEvent(KpiEvent kpiEvent) {
        this.kpiEvent = kpiEvent;
        return this;
    }

    public KpiEvent getKpiEvent() {
        return kpiEvent;
    }

    /** Closes the dialog after delayMs unless it is closed by then. */
    public void setAutoDismiss(int delayMs) {
        closeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, delayMs);
    }

    /** Records on the statistics event which control of the dialog the user used. */
    public void setClickIndex(int index) {
        if (kpiEvent != null) {
            kpiEvent.setIndex(index);
        }
    }
}
