/*
 * An eye button that reveals the text of one or more password fields while it is pressed. It masks
 * them again on release, on cancel, or when the finger moves more than 100 pixels from where it
 * went down. Each touch reaches onTouch, which records it with DataCollector and passes it to
 * handleTouch. When pwdKey is positive, the fields hold each character XOR-ed with that key:
 * revealing decodes the text and hiding encodes it again. showingText tracks which form the fields
 * hold, and a CheckTextListener is told of each change.
 */
package com.zaltatro.common.useraccount.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.common.R;
import com.zaltatro.common.useraccount.widget.KGInputEditText;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.skinpro.widget.SkinBEImageview;
import com.zaltatro.common.useraccount.keyboard.BulletPasswordTransformation;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;

public class CheckPasswordImageView extends SkinBEImageview implements View.OnTouchListener {
    /**
     * Touch position at ACTION_DOWN, the origin for the 100-pixel move check.
     */
    private float downX = 0f;
    private float downY = 0f;
    private KGInputEditText[] inputEditTexts;
    /**
     * True while the fields show plain text. The hiding paths check it so encoded text isn't
     * XOR-ed a second time.
     */
    private boolean showingText;
    private int pwdKey;// 大于0时，输入框中的文本按该值异或保存
    private CheckTextListener checkTextListener;

    public CheckPasswordImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);
    }

    public CheckPasswordImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Must be called before the first touch, because handleTouch loops over this array without a
     * null check.
     */
    public void setInputEditText(KGInputEditText... inputEditText) {
        this.inputEditTexts = inputEditText;

    }

    public boolean isShowingText() {
        return showingText;
    }

    /**
     * Returns true for every action so the view keeps receiving the rest of the gesture, including
     * the move and up events.
     */
    public boolean handleTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                setImageDrawable(getResources().getDrawable(
                        R.drawable.reg_show_password));
                showingText = true;
                if (checkTextListener != null) {
                    checkTextListener.onShowTextChanged(showingText);
                }
                for (KGInputEditText inputEditText : inputEditTexts) {
                    Editable editable = inputEditText.getEditText().getText();
                    DebugLog.debug("xhc", "CheckPasswordImageView showText");
                    int selectson = editable.length();
                    // XOR with the same key is its own inverse: with pwdKey 5, 'a' (97) is held as
                    // 'd' (100), and 100 ^ 5 gives back 97.
                    if (pwdKey > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < selectson; i++) {
                            sb.append((char) (editable.charAt(i) ^ pwdKey));
                        }
                        DebugLog.debug("xhc", "CheckPasswordImageView realText");
                        inputEditText.setText(sb.toString());
                    }
                    // Clearing the transformation and the password flag shows the characters as
                    // typed; the cursor then moves to the end of the text.
                    inputEditText.getEditText().setTransformationMethod(null);
                    inputEditText.setPassword(false);
                    inputEditText.setSelection(selectson);
                }
                // The hint toast appears on the first press only, because the flag is switched off
                // right after it is shown.
                if (PreferenceStore.isShowPasswordToast()) {
                    ToastUtils.show(getContext(), "长按该按钮可查看密码");
                    PreferenceStore.setShowPasswordToast(false);
                }
                break;
            // Handles ACTION_UP, ACTION_CANCEL and any other action not listed. The ACTION_MOVE
            // case below still receives move events even though it is written after default.
            default:
                setImageDrawable(getResources().getDrawable(
                        R.drawable.reg_hide_password));
                for (KGInputEditText inputEditText : inputEditTexts) {
                    inputEditText.setPassword(true);
                    inputEditText.getEditText().setTransformationMethod(new BulletPasswordTransformation());
                    Editable editable = inputEditText.getEditText().getText();
                    int selectson = editable.length();
                    // Encodes again only if the text was revealed. After a move beyond 100 pixels
                    // has already hidden it, the following ACTION_UP finds showingText false and
                    // leaves the text alone.
                    if (showingText && pwdKey > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < selectson; i++) {
                            sb.append((char) (editable.charAt(i) ^ pwdKey));
                        }
                        DebugLog.debug("xhc", "CheckPasswordImageView showText");
                        inputEditText.setText(sb.toString());
                    }
                    inputEditText.setSelection(inputEditText.getEditText().getText().length());
                }
                showingText = false;
                if (checkTextListener != null) {
                    checkTextListener.onShowTextChanged(showingText);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 手指移出按下位置100像素后恢复隐藏
                double d = Math.sqrt(((event.getX() - downX) * (event.getX() - downX))
                        + ((event.getY() - downY) * (event.getY() - downY)));
                // Runs the same steps as the default branch. It can fire on every later move
                // event, but the showingText check stops the text from being encoded more than
                // once.
                if (d > 100) {
                    setImageDrawable(getResources().getDrawable(
                            R.drawable.reg_hide_password));
                    for (KGInputEditText inputEditText : inputEditTexts) {
                        inputEditText.setPassword(true);
                        inputEditText.getEditText().setTransformationMethod(new BulletPasswordTransformation());
                        Editable editable = inputEditText.getEditText().getText();
                        int selectson = editable.length();
                        if (showingText && pwdKey > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < selectson; i++) {
                                sb.append((char) (editable.charAt(i) ^ pwdKey));
                            }
                            DebugLog.debug("xhc", "CheckPasswordImageView showText");
                            inputEditText.setText(sb.toString());
                        }
                        inputEditText.setSelection(selectson);
                    }
                    showingText = false;
                    if (checkTextListener != null) {
                        checkTextListener.onShowTextChanged(showingText);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * A value of 0 or less means the fields hold plain text and no XOR is applied.
     */
    public void setPwdKey(int pwdKey) {
        this.pwdKey = pwdKey;
    }

    public void setCheckTextListener(CheckTextListener checkTextListener) {
        this.checkTextListener = checkTextListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // Failures in touch collection are swallowed so they can't stop handleTouch from
            // running.
            DataCollector.getInstance().collectTouch(v, event);
        } catch (Throwable e) {
        }
        return handleTouch(v, event);
    }

    /**
     * Receives true when the text is revealed and false when it is masked again.
     */
    public interface CheckTextListener {
        void onShowTextChanged(boolean showing);
    }
}
