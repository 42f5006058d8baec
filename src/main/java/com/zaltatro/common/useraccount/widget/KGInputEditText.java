package com.zaltatro.common.useraccount.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The input field of the account screens: an optional label on the left, the text field, a clear
 * button, an error tip icon shown while the input is wrong, and an arrow that opens a list of
 * earlier entries.
 */
public class KGInputEditText extends LinearLayout {

    /** Told when the text field gains or loses focus. */
    public interface OnFocusChangedListener {
        default void onFocusChanged(View view, boolean hasFocus) {
            onFocusChange(view, hasFocus);
        }

        default void onFocusChange(View view, boolean hasFocus) {
        }
    }

    /** Told the new text after every change. */
    public interface OnTextChangedListener {
        default void onTextChanged(String text) {
            onTextChange(text);
        }

        default void onTextChange(String text) {
        }
    }

    private final TextView leftText;
    private final EditText editText;
    private final ImageView clearIcon;
    private final ImageView tipIcon;
    private final ImageView arrowIcon;
    private OnFocusChangedListener focusListener;
    private OnTextChangedListener textListener;

    public KGInputEditText(Context context) {
        this(context, null);
    }

    public KGInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftText = new TextView(context);
        leftText.setVisibility(GONE);
        addView(leftText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setBackground(null);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        clearIcon = addIcon(context, android.R.drawable.ic_menu_close_clear_cancel);
        tipIcon = addIcon(context, android.R.drawable.ic_dialog_alert);
        arrowIcon = addIcon(context, android.R.drawable.arrow_down_float);
        clearIcon.setOnClickListener(v -> editText.setText(""));
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (focusListener != null) {
                focusListener.onFocusChanged(KGInputEditText.this, hasFocus);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearIcon.setVisibility(s.length() > 0 && editText.isEnabled() ? VISIBLE : GONE);
                if (textListener != null) {
                    textListener.onTextChanged(s.toString());
                }
            }
        });
    }

    private ImageView addIcon(Context context, int res) {
        ImageView icon = new ImageView(context);
        icon.setImageResource(res);
        icon.setVisibility(GONE);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return icon;
    }

    public EditText getEditText() {
        return editText;
    }

    public LinearLayout getLinearLayout() {
        return this;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setSelection(int index) {
        editText.setSelection(Math.max(0, Math.min(index, editText.length())));
    }

    /** Hides the characters while on. */
    public void setPassword(boolean password) {
        editText.setInputType(password ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    public void setLeftText(String text) {
        leftText.setText(text);
        leftText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setOnTextChanged(OnTextChangedListener listener) {
        textListener = listener;
    }

    public void setOnFocusChangedListener(OnFocusChangedListener listener) {
        focusListener = listener;
    }

    /** Shows the error tip icon while the input is wrong. */
    public void setShowTipIcon(boolean show) {
        tipIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isTipIconShown() {
        return tipIcon.getVisibility() == VISIBLE;
    }

    public boolean isShowTipIcon() {
        return isTipIconShown();
    }

    public boolean isShowingTipIcon() {
        return isTipIconShown();
    }

    public boolean isErrorShown() {
        return isTipIconShown();
    }

    public ImageView getTipIcon() {
        return tipIcon;
    }

    public ImageView getClearIcon() {
        return clearIcon;
    }

    public void setShowArrowIcon(boolean show) {
        arrowIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isShowArrowIcon() {
        return arrowIcon.getVisibility() == VISIBLE;
    }

    public ImageView getArrowIcon() {
        return arrowIcon;
    }

    @Override
    public boolean hasFocus() {
        return editText.hasFocus();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        clearIcon.setVisibility(enabled && editText.length() > 0 ? VISIBLE : GONE);
    }
}
