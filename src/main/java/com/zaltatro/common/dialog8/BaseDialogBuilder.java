package com.zaltatro.common.dialog8;

import android.content.Context;

/**
 * Builds a {@link BaseDialog2} step by step; each subclass makes its own kind of dialog in
 * {@link #buildDialog(Context)}.
 */
public abstract class BaseDialogBuilder {

    protected final Context context;
    protected final BaseDialog2 dialog;
    protected final BaseDialogBuilder builder;

    public BaseDialogBuilder(Context context) {
        this.context = context;
        this.dialog = buildDialog(context);
        this.builder = this;
    }

    protected abstract BaseDialog2 buildDialog(Context context);

    public Context getContext() {
        return context;
    }

    public BaseDialogBuilder setTitle(CharSequence title) {
        dialog.setTitle(title);
        return this;
    }

    public BaseDialogBuilder setTitle(int title) {
        dialog.setTitle(title);
        return this;
    }

    public BaseDialogBuilder setMessage(CharSequence message) {
        dialog.setMessage(message);
        return this;
    }

    public BaseDialogBuilder setMessage2(CharSequence message) {
        return setMessage(message);
    }

    public BaseDialogBuilder setMessageText(CharSequence message) {
        return setMessage(message);
    }

    public BaseDialogBuilder setMessageRes(int message) {
        dialog.setMessage(message);
        return this;
    }

    public BaseDialogBuilder setPositiveHint(CharSequence hint) {
        dialog.setPositiveHint(hint);
        return this;
    }

    public BaseDialogBuilder setPositiveText(CharSequence hint) {
        return setPositiveHint(hint);
    }

    public BaseDialogBuilder setPositiveButton(CharSequence hint) {
        return setPositiveHint(hint);
    }

    public BaseDialogBuilder setNegativeHint(CharSequence hint) {
        dialog.setNegativeHint(hint);
        return this;
    }

    public BaseDialogBuilder setNegativeText(CharSequence hint) {
        return setNegativeHint(hint);
    }

    public BaseDialogBuilder setNegativeButton(CharSequence hint) {
        return setNegativeHint(hint);
    }

    public BaseDialogBuilder setButtonMode(int mode) {
        dialog.setButtonMode(mode);
        return this;
    }

    public BaseDialogBuilder setOnDialogClickListener(DialogClickListener listener) {
        dialog.setOnDialogClickListener(listener);
        return this;
    }

    public BaseDialogBuilder setClickListener(DialogClickListener listener) {
        return setOnDialogClickListener(listener);
    }

    public BaseDialogBuilder setListener(DialogClickListener listener) {
        return setOnDialogClickListener(listener);
    }

    public BaseDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public BaseDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** false: only a button closes the dialog. */
    public BaseDialogBuilder setAllowDismiss(boolean allowDismiss) {
        dialog.setAllowDismiss(allowDismiss);
        dialog.setCancelable(allowDismiss);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseDialog2> T create() {
        return (T) dialog;
    }

    public <T extends BaseDialog2> T build() {
        return create();
    }

    public <T extends BaseDialog2> T show() {
        dialog.show();
        return create();
    }
}
