/*
 * Runs a password-entry panel inside a web-view fragment, where a custom keyboard from
 * KeyboardHelper replaces the system soft input. The constructor finds the views, sets up the
 * keyboard, binds the message views and styles everything, in that order, because each step uses
 * views found by the one before. The confirm button is enabled only once the field holds at least
 * 8 characters. On confirm, the text goes through two checks. If both fail, the text is sent to
 * the page as JSON through a javascript: URL, the field is cleared and the panel is hidden. While
 * the panel is shown the window carries FLAG_SECURE, which is cleared again on hide.
 */
package com.zaltatro.android.netmusic.discovery.flow.ui.subview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.widget.AlphableTextView;
import com.zaltatro.android.app.flexowebview.AbsFlexoLogicFragment;
import com.zaltatro.android.netmusic.discovery.flow.widget.CommentInputController;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.useraccount.keyboard.BulletPasswordTransformation;
import com.zaltatro.common.useraccount.keyboard.KeyboardHelper;
import com.zaltatro.common.useraccount.keyboard.KeyboardTouchListener;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.base.KugouEditText;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureKeyboardPanel implements View.OnClickListener {
    private KeyboardHelper keyboardHelper;
    private LinearLayout closeButton;
    private View panel;
    private KugouEditText passwordInput;
    private AlphableTextView confirmButton;
    private CommentInputController securityWidget;
    private boolean secureMode = false;
    /**
     * XOR key shared with KeyboardHelper, with the two input checks and with the JSON sent to the
     * page; it stays 0 unless debug logging is enabled.
     */
    private int xorKey;
    private AbsFlexoLogicFragment fragment;
    private ViewHolder viewHolder;

    public SecureKeyboardPanel(AbsFlexoLogicFragment fragment, boolean secure) {
        View rootView = fragment.getView();
        if (rootView == null) return;//无效数据避免崩溃

        // nextInt(125) returns 0..124, so adding 1 puts the key in 1..125 and never 0.
        if (DebugLog.isDebugEnabled)
            xorKey = new SecureRandom().nextInt(127 - 2) + 1;//1~125之间随机

        this.fragment = fragment;
        secureMode = secure;
        // findViews must run first, because setupKeyboard attaches to closeButton and
        // passwordInput and styleViews styles the views it found.
        findViews();
        setupKeyboard();
        viewHolder = new ViewHolder();
        viewHolder.bindViews(rootView);
        styleViews(viewHolder);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupKeyboard() {
        keyboardHelper = new KeyboardHelper(getContext(), closeButton, null);
        keyboardHelper.setXorKey(xorKey);
        // Touches on the field are routed to the custom keyboard with the same arguments that
        // showKeyboard and setKeyboardVisible pass to switchKeyboard.
        passwordInput.setOnTouchListener(new KeyboardTouchListener(keyboardHelper, 6, -1, null));
    }

    private void findViews() {
        panel = findView(R.id.jus);
        if (panel == null)
            return;

        closeButton = (LinearLayout) findView(R.id.jut);
        passwordInput = (KugouEditText) findView(R.id.juw);
        passwordInput.setTransformationMethod(new BulletPasswordTransformation());
        confirmButton = (AlphableTextView) findView(R.id.jv0);
    }

    protected <T extends View> T findView(int id) {
        // The cast is unchecked, so a view of the wrong type only fails with ClassCastException at
        // the caller's assignment.
        return (T) fragment.findViewById(id);
    }

    public Context getContext() {
        return fragment.getContext();
    }

    /**
     * Applies the rounded backgrounds, wires the click and text listeners, hides the message views
     * and finally builds the CommentInputController. It does nothing if the panel view was not
     * found.
     */
    private void styleViews(ViewHolder holder) {
        if (panel == null)
            return;

        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(DisplayUtils.dpToPx(getContext(), 13));
        bg.setStroke(DisplayUtils.dpToPx(getContext(), 0.5f), 0x14000000);
        bg.setColor(0x14666666);
        passwordInput.setBackgroundDrawable(bg);
        GradientDrawable confirmBg = new GradientDrawable();
        confirmBg.setShape(GradientDrawable.RECTANGLE);
        confirmBg.setCornerRadius(DisplayUtils.dpToPx(getContext(), 13));
        confirmBg.setColor(0xFF2299ED);
        confirmButton.setBackgroundDrawable(confirmBg);

        confirmButton.setOnClickListener(this);
        // The confirm button starts disabled and dimmed; only the text watcher below enables it.
        confirmButton.setClickable(false);
        confirmButton.setCanChange(false);
        confirmButton.setAlpha(0.3f);
        //长度控制
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field is measured rather than s. For example, 7 characters keeps confirm
                // disabled at alpha 0.3, and typing the 8th enables it at full alpha.
                if (passwordInput.getText().length() < 8) {
                    confirmButton.setClickable(false);
                    confirmButton.setCanChange(false);
                    confirmButton.setAlpha(0.3f);
                } else {
                    confirmButton.setClickable(true);
                    confirmButton.setCanChange(true);
                    confirmButton.setAlpha(1f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordInput.setSelectAllOnFocus(false);

        panel.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The empty listener makes the message view clickable, so taps on it are consumed there
        // and do not reach the panel's hide-on-click handling.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        Drawable d = holder.iconView.getDrawable();
        d.setColorFilter(SkinManager.getInstance().getColorFilter(0xFF666666));
        // 127 of 255 draws the tinted icon at about half opacity.
        d.setAlpha(127);
        holder.iconView.setVisibility(View.GONE);
        holder.textView.setVisibility(View.GONE);
        securityWidget = new CommentInputController(fragment, fragment.getView(), fragment.getWebView(), secureMode);
    }


    /**
     * A tap on the panel itself hides the keyboard. A tap on confirm either shows one of two
     * messages or sends the text to the page.
     */
    public void handleClick(View v) {
        int id = v.getId();
        if (id == R.id.jus) {
            hideKeyboard();

        } else if (id == R.id.jv0) {
            String input = passwordInput.getText().toString();
            //回填给H5
            if (isInputValid(input, xorKey)) {
                viewHolder.iconView.setVisibility(View.VISIBLE);
                viewHolder.textView.setVisibility(View.VISIBLE);
                viewHolder.textView.setText(getContext().getText(R.string.b7g));
            } else if (isInputNonEmpty(input, xorKey)) {
                viewHolder.iconView.setVisibility(View.VISIBLE);
                viewHolder.textView.setVisibility(View.VISIBLE);
                viewHolder.textView.setText(getContext().getText(R.string.bih));
            } else {
                //隐藏错误信息
                viewHolder.iconView.setVisibility(View.GONE);
                viewHolder.textView.setVisibility(View.GONE);
                try {
                    JSONObject o = new JSONObject();
                    o.put("status", 1);
                    o.put("str", input);
                    o.put("key", xorKey);
                    // The payload carries status 1, the raw field text and the current key, so the
                    // page receives the same key the checks used.
                    fragment.loadUrl("javascript:KgWebMobileCall.openSecuritykeyboardStatus(" + o.toString() + "");
                    // The field is cleared only after the load call returns; a JSONException skips
                    // the clearing but the panel is still hidden.
                    passwordInput.setText("");
                } catch (JSONException e) {
                    DebugLog.logError(e);
                }
                hideKeyboard();
            }
        }
    }

    /**
     * When the key is positive, each character is XORed with it before the match, and the method
     * returns true when that decoded text does not match the pattern. With key 0 the text is
     * matched unchanged.
     */
    public boolean isInputValid(String str, int key) {
        String inputPwd = str;
        if (key > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < inputPwd.length(); i++) {
                char temp = inputPwd.charAt(i);
                // For example, 'a' (97) XOR key 3 gives 98, which is 'b'; applying the same key
                // again restores 'a'.
                stringBuilder.append((char) (temp ^ key));
            }
            inputPwd = stringBuilder.toString();
        }
        String regex = "";
        return !inputPwd.matches(regex);
    }
    /**
     * Decodes with the key exactly as isInputValid does and returns the negated match against its
     * own pattern; handleClick consults it only after isInputValid returned false.
     */
    public boolean isInputNonEmpty(String str, int key) {
        String inputPwd = str;
        if (key > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < inputPwd.length(); i++) {
                char temp = inputPwd.charAt(i);
                stringBuilder.append((char) (temp ^ key));
            }
            inputPwd = stringBuilder.toString();
        }
        String regex = "";
        return !inputPwd.matches(regex);
    }


    public void hideKeyboard() {
        setKeyboardVisible(false);
    }

    public void showKeyboard(String data) {
        if (panel == null)
            return;

        // Opening through this path always forces secure mode on and passes that state to the
        // controller.
        secureMode = true;
        securityWidget.setSecureMode(secureMode);
        panel.setVisibility(View.VISIBLE);
        passwordInput.setText(data);
        passwordInput.requestFocus();
        // Focus is requested before switchKeyboard so the custom keyboard attaches to the field.
        // hideSoftInput then keeps the system keyboard from appearing as well.
        keyboardHelper.switchKeyboard(passwordInput, 6, -1);
        // FLAG_SECURE blocks screenshots and insecure displays while the panel is open; the hide
        // path clears it again.
        fragment.getContext().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        keyboardHelper.hideSoftInput();
    }

    public void setSecureMode(boolean secure) {
        secureMode = secure;
        securityWidget.setSecureMode(secureMode);
    }

    /**
     * Showing adds the same keyboard and FLAG_SECURE setup as showKeyboard but leaves secure mode
     * and the text unchanged. Hiding tears down the keyboard, clears FLAG_SECURE and hides any
     * message.
     */
    public void setKeyboardVisible(boolean v) {
        if (panel == null)
            return;

        if (v) {
            panel.setVisibility(View.VISIBLE);
            keyboardHelper.switchKeyboard(passwordInput, 6, -1);
            keyboardHelper.hideSoftInput();
            fragment.getContext().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            panel.setVisibility(View.GONE);
            keyboardHelper.hideSoftInput();
            keyboardHelper.dismiss();
            keyboardHelper.hide();
            fragment.getContext().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            //隐藏错误信息
            viewHolder.iconView.setVisibility(View.GONE);
            viewHolder.textView.setVisibility(View.GONE);
        }
    }

    public void refreshWidget() {
        if (securityWidget != null) {
            securityWidget.refresh();
        }
    }

    public boolean isVisible() {
        // Without a panel view the method reports not visible.
        if (panel == null) return false;

        return panel.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View view) {
        // Any Throwable from click tracking is swallowed so the click handling below always runs.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable ignored) {
        }
        handleClick(view);
    }

    private static class ViewHolder {
        ImageView iconView;
        TextView textView;

        public void bindViews(View panel) {
            // These views are bound from the fragment's root view passed in by the constructor,
            // not from the panel view.
            iconView = panel.findViewById(R.id.juy);
            textView = panel.findViewById(R.id.juz);
        }
    }



}
