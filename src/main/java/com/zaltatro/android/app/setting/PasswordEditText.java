package com.zaltatro.android.app.setting;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The digit field of the parental password: it takes at most PASSWORD_LENGTH digits, and once
 * onInputChanged sees that many it hands the whole password to the PasswordFullListener.
 */
public class PasswordEditText extends EditText {
    public static final int PASSWORD_LENGTH = 4;

    /** Hears a password once all of its digits are typed. */
    public interface PasswordFullListener {
        void onPasswordFull(String password);
    }

    private PasswordFullListener passwordFullListener;

    public PasswordEditText(Context context) {
        super(context);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
    }

    public void setPasswordFullListener(PasswordFullListener listener) {
        this.passwordFullListener = listener;
    }

    /** Called with the field's text after each change. */
    public void onInputChanged(String text) {
        if (text != null && text.length() == PASSWORD_LENGTH && passwordFullListener != null) {
            passwordFullListener.onPasswordFull(text);
        }
    }
}
