package com.zaltatro.common.useraccount.app;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zaltatro.common.R;

import com.zaltatro.common.useraccount.keyboard.KeyboardHelper;
import com.zaltatro.common.useraccount.utils.PasswordCrypto;

/**
 * The base of the account pages (password, quick, short message and QR code login, registration,
 * binding): the login page frame of {@link RegBaseFragment}, with the activity that hosts the page,
 * whether the page has finished or left the foreground (a login in another app), and the secure
 * keyboard of the pages that take a password.
 */
public class CommonBaseAccountFragment extends RegBaseFragment {

    public Activity hostActivity;
    protected boolean isFinished;
    /** Set when the page leaves the foreground; the page clears it on resume unless a login is running. */
    protected boolean hijackBlocked;
    protected KeyboardHelper keyboardHelper;
    /** A verification code was sent for this page (by text message or e-mail). */
    protected boolean codeSent;
    /** The key that the verification pages opened from this page encrypt their answer with. */
    protected String aesKey = PasswordCrypto.generateAesKey();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        hijackBlocked = true;
    }

    /**
     * The password as the secure keyboard types it: each character XORed with the page's key
     * (unchanged when the key is 0), so that a saved password put in the field reads as typed.
     */
    protected String encodePassword(String password, int key) {
        if (password == null || key <= 0) {
            return password;
        }
        StringBuilder sb = new StringBuilder(password.length());
        for (int i = 0; i < password.length(); i++) {
            sb.append((char) (password.charAt(i) ^ key));
        }
        return sb.toString();
    }

    /**
     * The password as the account requests take it: the secure keyboard's XOR undone (the request
     * encrypts it itself).
     */
    protected String encryptPassword(String typed, int key) {
        return decodePassword(typed, key);
    }

    /** The typed password back in plain characters: the XOR of encodePassword undone. */
    protected String decodePassword(String typed, int key) {
        return encodePassword(typed, key);
    }

    /**
     * Whether a password (as typed with the key) mixes too few kinds of characters: it must hold
     * at least two of letters, digits and other marks.
     */
    protected boolean isCharTypeInvalid(String typed, int key) {
        String password = decodePassword(typed, key);
        if (password == null) {
            return true;
        }
        boolean letter = false;
        boolean digit = false;
        boolean mark = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isLetter(c)) {
                letter = true;
            } else if (Character.isDigit(c)) {
                digit = true;
            } else {
                mark = true;
            }
        }
        return (letter ? 1 : 0) + (digit ? 1 : 0) + (mark ? 1 : 0) < 2;
    }

    /**
     * Whether a new password (as typed with the key) is too easy to guess: one character repeated,
     * or a run where each character follows the one before (12345678, abcdefgh) or precedes it.
     */
    protected boolean isNewPasswordInvalid(String typed, int key) {
        String password = decodePassword(typed, key);
        if (password == null || password.length() < 2) {
            return true;
        }
        boolean same = true;
        boolean up = true;
        boolean down = true;
        for (int i = 1; i < password.length(); i++) {
            int step = password.charAt(i) - password.charAt(i - 1);
            same &= step == 0;
            up &= step == 1;
            down &= step == -1;
        }
        return same || up || down;
    }

    /** The back button of the page's title bar. */
    protected View getBackView() {
        return findViewById(R.id.kg_login_title_bar_btn_back);
    }

    /** Hides the system keyboard that types into the given field. */
    protected void hideInputMethod(EditText editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /** The error shown beside a field goes away. */
    protected void clearErrorState() {
        dismissErrorPopup();
    }

    @Override
    public void finish() {
        isFinished = true;
        super.finish();
    }
}
