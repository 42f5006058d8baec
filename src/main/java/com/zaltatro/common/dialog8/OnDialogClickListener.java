package com.zaltatro.common.dialog8;

/** The name some callers give {@link DialogClickListener}. */
public interface OnDialogClickListener extends DialogClickListener {
}
