package com.zaltatro.common.dialog8;

/**
 * One row of a dialog's option list: its text, its place among the rows, and what the caller keeps
 * with it.
 */
public class DialogOption {

    private CharSequence text;
    private int index = -1;
    private Object tag;
    private int textColor;
    private boolean hasTextColor;
    private boolean cancelOption;
    private boolean secondary;

    public DialogOption(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    /** The row's place in the dialog, from 0; -1 until the option is added. */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean hasTextColor() {
        return hasTextColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.hasTextColor = true;
    }

    /** A cancel row closes the dialog and reports a negative click instead of an option click. */
    public boolean isCancelOption() {
        return cancelOption;
    }

    public void setCancelOption(boolean cancelOption) {
        this.cancelOption = cancelOption;
    }

    public boolean isSecondary() {
        return secondary;
    }

    public void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }
}
