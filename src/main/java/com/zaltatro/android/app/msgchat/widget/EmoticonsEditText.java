package com.zaltatro.android.app.msgchat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * The text input of chats and comments (on EmotionsEditTextBase): tells one listener of each change of its text, tells
 * when the user pastes from the context menu, and keeps a default text (e.g. a topic tag) at its
 * start that the cursor can't go into.
 */
public class EmoticonsEditText extends EmotionsEditTextBase {

    /** Each change of the text, as TextWatcher.onTextChanged gives it. */
    public interface OnTextChangedInterface {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    /** The user chose paste in the text's context menu. */
    public interface OnPasteCallBack {
        void onPaste();
    }

    private OnTextChangedInterface onTextChangedInterface;
    private OnPasteCallBack onPasteCallBack;
    private String defaultText = "";

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTextChangedInterface(OnTextChangedInterface onTextChangedInterface) {
        this.onTextChangedInterface = onTextChangedInterface;
    }

    public void setOnTextContextMenuPasteCallBack(OnPasteCallBack onPasteCallBack) {
        this.onPasteCallBack = onPasteCallBack;
    }

    /** The text kept at the start ("" for none). */
    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText == null ? "" : defaultText;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (onTextChangedInterface != null) {
            onTextChangedInterface.onTextChanged(text, start, lengthBefore, lengthAfter);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste && onPasteCallBack != null) {
            onPasteCallBack.onPaste();
        }
        return super.onTextContextMenuItem(id);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (TextUtils.isEmpty(defaultText) || getText() == null
                || !getText().toString().startsWith(defaultText)) {
            return;
        }
        int min = defaultText.length();
        if (selStart < min || selEnd < min) {
            setSelection(Math.max(selStart, min), Math.max(selEnd, min));
        }
    }
}
