/*
 * Runs the set-password screen: two masked fields (new password and confirmation) with a custom
 * in-app keyboard, checked as the user types, on focus changes and on submit. When the new
 * password passes the local checks, requestVerify runs a server check on a background thread that
 * races a one-second timer, and the winner either shows a weak-password tip or calls setPassword.
 * setPassword submits the password through an Rx chain, stores any returned token, and then shows
 * a bind-phone dialog, opens a phone or email binding screen, or posts an AccountEvent. The
 * fragment listens for AccountEvent on EventBus to finish its host. Intent extras read at start-up
 * decide which of those follow-up steps runs.
 */
package com.zaltatro.common.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.useraccount.widget.KGInputEditText;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.preferences.provider.PreferenceBundle;
import com.zaltatro.common.skinpro.widget.SkinButtonCornerView;
import com.zaltatro.common.useraccount.AccountEvent;
import com.zaltatro.common.useraccount.api.AccountApi;
import com.zaltatro.common.useraccount.api.AccountRequest;
import com.zaltatro.common.useraccount.api.PhoneBindChecker;
import com.zaltatro.common.userinfo.msglogin.MsgLoginSetPasswordActivity;
import com.zaltatro.common.useraccount.app.AccountDialog;
import com.zaltatro.common.useraccount.app.CommonBaseAccountFragment;
import com.zaltatro.common.useraccount.entity.UnbindResult;
import com.zaltatro.common.useraccount.keyboard.BulletPasswordTransformation;
import com.zaltatro.common.useraccount.keyboard.KeyboardHelper;
import com.zaltatro.common.useraccount.keyboard.KeyboardTouchListener;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.useraccount.widget.CheckPasswordImageView;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 设置密码
 */
public class UserInfoSetPassWordFragment extends CommonBaseAccountFragment {
    /**
     * Holds the running setPassword chain so that onDestroy can unsubscribe it; each call to
     * setPassword replaces it.
     */
    public Subscription subscription;
    /**
     * Bind-phone dialog, created only in showBindPhoneDialog; its click handlers dismiss it
     * through this field.
     */
    AccountDialog dialog;

    private KGInputEditText setPasswordEdit;
    private KGInputEditText verifyPasswordEdit;
    private SkinButtonCornerView nextButton;

    /**
     * Last confirmation-field message, kept so the popup can be shown again when that field
     * regains focus with its tip icon set.
     */
    private String tipText;
    /**
     * String resource of the last new-password message, shown again on refocus in the same way as
     * tipText.
     */
    private int tipStringRes;
    private boolean requestIdle = true;
    private AccountApi accountApi;

    private CheckPasswordImageView pwdShowImage;
    /**
     * Key shared by the text checks, decodePassword, the keyboard helper and the show-password
     * image; it is set to a random value from 1 to 125 only when DebugLog.isDebug is true.
     */
    private int pwdKey;
    /**
     * Delivers the weak-password result (message 1) from the background verify thread to the main
     * thread.
     */
    private PasswordHandler handler;

    private boolean justSetPassword = false;  // 只设置密码
    /**
     * Written on the io thread inside setPassword and read later on the main thread in the result
     * handler; true means the bind-phone dialog is shown after a justSetPassword success.
     */
    private boolean needsPhoneBinding = true;            // 是否需要绑定手机号
    private boolean jumpToBindMobile = false; // 设置密码后跳转到绑定手机号
    private boolean jumpToBindEmail = false;  // 设置密码后跳转到绑定邮箱
    private LinearLayout tipsLayout;
    private TextView mainTipView;
    private TextView thirdTipView; // 第三方warning
    /**
     * Value of the "is_from" extra; it picks the title and tips and decides whether the sticky
     * BindMobileEvent is posted and later removed.
     */
    private String fromSource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.kg_userinfo_set_password_fragment, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // nextInt(125) gives 0 to 124, so adding 1 gives a key from 1 to 125.
        if (DebugLog.isDebug)
            pwdKey = new Random().nextInt(125) + 1;

        // Hides the system soft input for the password field before finishing, so the keyboard is
        // not left on screen.
        getBackButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                DisplayUtils.hideSoftInput(getActivity(), setPasswordEdit.getEditText());
                finish();
            }
        });
        // Has to run before updateTipsForSource and before the justSetPassword check below,
        // because both read the flags it sets.
        readIntentExtras();
        initBackButton();

        // Created before any listener is attached, because focus and text callbacks can reach
        // requestVerify, which uses both.
        handler = new PasswordHandler(this);
        accountApi = new AccountApi();

        setTitle("设置密码");

        tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
        mainTipView = (TextView) findViewById(R.id.tv_main_tip);
        thirdTipView = (TextView) findViewById(R.id.tv_third_tips);
        setPasswordEdit = (KGInputEditText) findViewById(R.id.kg_set_password);
        verifyPasswordEdit = (KGInputEditText) findViewById(R.id.kg_verify_password);
        nextButton = (SkinButtonCornerView) findViewById(R.id.password_next);
        pwdShowImage = (CheckPasswordImageView) findViewById(R.id.kg_pwd_show);
        // The show-password image gets the same key as the keyboard and the checks, so that all of
        // them read the field text the same way.
        pwdShowImage.setPwdKey(pwdKey);

        // The wrapping layouts of both inputs are made non-focusable so they never take focus away
        // from the edit texts.
        setPasswordEdit.getLinearLayout().setFocusable(false);
        setPasswordEdit.getLinearLayout().setFocusableInTouchMode(false);

        verifyPasswordEdit.getLinearLayout().setFocusable(false);
        verifyPasswordEdit.getLinearLayout().setFocusableInTouchMode(false);

        setPasswordEdit.setPassword(true);
        verifyPasswordEdit.setPassword(true);
        setPasswordEdit.getEditText().setTransformationMethod(new BulletPasswordTransformation());
        verifyPasswordEdit.getEditText().setTransformationMethod(new BulletPasswordTransformation());

        ViewUtils.setupPasswordEditText(setPasswordEdit.getEditText());
        ViewUtils.setupPasswordEditText(verifyPasswordEdit.getEditText());

        // Each field gets its own focus and text listener; the boolean is false for the
        // new-password field and true for the confirmation field, and it picks the branch in
        // onFocusChanged and onTextChanged.
        PasswordFocusListener passwordFocusListener = new PasswordFocusListener(this, false);
        PasswordFocusListener passwordConfirmListener = new PasswordFocusListener(this, true);
        PasswordTextListener passwordTextListener = new PasswordTextListener(this, false);
        PasswordTextListener passwordTextConfirmListener = new PasswordTextListener(this, true);

        setPasswordEdit.setOnFocusChangedListener(passwordFocusListener);
        verifyPasswordEdit.setOnFocusChangedListener(passwordConfirmListener);

        setPasswordEdit.setOnTextChanged(passwordTextListener);
        verifyPasswordEdit.setOnTextChanged(passwordTextConfirmListener);
        // The show-password image is tied to both fields so a single toggle controls them
        // together.
        pwdShowImage.setInputEditText(setPasswordEdit, verifyPasswordEdit);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                submitPassword();
            }
        });
        // In the set-only flow the button reads as a confirm action; otherwise it keeps the
        // layout's label.
        if (justSetPassword) {
            nextButton.setText("确定");
        }
        // Registers onEventMainThread for AccountEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Default tip; updateTipsForSource overwrites it for some sources, and for others this
        // text stays.
        mainTipView.setText(KuqunUtils.replaceKuqunName("创建酷群需要验证您的手机号码，验证成功后，将不需要重复验证"));
        updateTipsForSource(fromSource);
        initKeyboard();

        // FLAG_SECURE stops screenshots and screen recording of this window while the password
        // screen is shown; onDestroy clears it again.
        getContext().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initKeyboard() {
        // The layout root must be a LinearLayout and must contain sv_main, or the cast or the
        // helper setup fails.
        LinearLayout layout = (LinearLayout) getView();
        ScrollView scrollView = (ScrollView) layout.findViewById(R.id.sv_main);
        keyboardHelper = new KeyboardHelper(getContext(), layout, scrollView);
        // The custom keyboard encodes keystrokes with the same pwdKey that the checks and
        // decodePassword use.
        keyboardHelper.setXorKey(pwdKey);

        setPasswordEdit.getEditText().setOnTouchListener(new KeyboardTouchListener(keyboardHelper, 6, -1, null));
        verifyPasswordEdit.getEditText().setOnTouchListener(new KeyboardTouchListener(keyboardHelper, 6, -1, null));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here. If the custom keyboard is showing, it is
        // hidden and the press is consumed, so the screen stays open. Otherwise the press goes to
        // the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (keyboardHelper.visible) {
                keyboardHelper.hideSoftInput();
                keyboardHelper.dismiss();
                keyboardHelper.hide();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending weak-password message and stops a running setPassword chain, so
        // neither can act on the fragment after it is destroyed.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (subscription != null) subscription.unsubscribe();
        // Removes the sticky event that readIntentExtras posted for this source, in case the
        // success path never removed it.
        if ("from_create_kuqun".equals(fromSource)) {
            EventBus.getDefault().removeStickyEvent(UserInfoSetBindMobileFragment.BindMobileEvent.class);
        }
        EventBus.getDefault().unregister(this);

        // Undoes the FLAG_SECURE that was added in onActivityCreated.
        getContext().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void readIntentExtras() {
        // When there is no intent, every flag keeps its field default and fromSource stays null.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            justSetPassword = intent.getBooleanExtra("is_just_set_password",
                    false);
            jumpToBindMobile = intent.getBooleanExtra("is_jump_to_bind_mobile",
                    false);
            jumpToBindEmail = intent.getBooleanExtra("is_jump_to_bind_email",
                    false);
            fromSource = intent.getStringExtra("is_from");
            // Posts a sticky BindMobileEvent for the create-group flow. It is removed either in
            // setPassword before the phone screen opens or in onDestroy.
            if ("from_create_kuqun".equals(fromSource)) {
                EventBus.getDefault().postSticky(new UserInfoSetBindMobileFragment.BindMobileEvent());
            }
        }
    }

    /**
     * Validates a field when it gains or loses focus. isConfirm picks the field, and the tip text
     * or resource chosen here is saved so the popup can be shown again later.
     */
    private void onFocusChanged(boolean hasFocus, boolean isConfirm) {
        if (isConfirm) {
            // When the confirmation field regains focus while it is flagged, the saved message is
            // shown again and the field is cleared so the user types it fresh.
            if (hasFocus && verifyPasswordEdit.isShowTipIcon()) {
                showErrorPopup(verifyPasswordEdit, tipText);
                verifyPasswordEdit.setText("");
            } else {
                if (TextUtils.isEmpty(verifyPasswordEdit.getText())) {

                    // If the confirmation is empty, the popup is dismissed when the first field is
                    // also empty or focus is leaving. It asks for re-entry only when focus
                    // arrives, the first field has text and no tip is already shown.
                    if (TextUtils.isEmpty(setPasswordEdit.getText()) || !hasFocus) {
                        dismissErrorPopup();
                    } else if (!verifyPasswordEdit.isShowTipIcon()) {
                        verifyPasswordEdit.setShowTipIcon(true);
                        tipText = "请再次输入密码";
                        showErrorPopup(verifyPasswordEdit, tipText);
                    }

                } else {
                    // A non-empty confirmation that differs from the first field is flagged as a
                    // mismatch, whether focus is arriving or leaving.
                    if (!verifyPasswordEdit.getText().equals(setPasswordEdit.getText())) {
                        verifyPasswordEdit.setShowTipIcon(true);
                        tipText = "两次密码输入不一致";
                        showErrorPopup(verifyPasswordEdit, tipText);
                    }
                }
            }
        } else {
            // When the new-password field regains focus while flagged, the saved resource message
            // is shown again, offset by the toggle image's width, and the field is cleared.
            if (hasFocus && setPasswordEdit.isShowTipIcon()) {

                showErrorPopupResOffset(setPasswordEdit, tipStringRes, pwdShowImage.getWidth());
                setPasswordEdit.setText("");

            } else {
                if (!TextUtils.isEmpty(setPasswordEdit.getText())) {
                    // The checks run in a fixed order and the first failure wins: length,
                    // forbidden characters, character types, then isNewPasswordInvalid. For
                    // example, a 7-character entry fails the length rule, since the range is 8 to
                    // 16 inclusive, and shows kg_reg_toast_pwd_err.
                    if (setPasswordEdit.getText().length() > 16 ||
                            setPasswordEdit.getText().length() < 8 ||
                            UserAccountUtils.hasForbiddenChars(setPasswordEdit.getText(), pwdKey)) {
                        setPasswordEdit.setShowTipIcon(true);
                        tipStringRes = R.string.kg_reg_toast_pwd_err;
                        showErrorPopupResOffset(setPasswordEdit, tipStringRes, pwdShowImage.getWidth());
                    } else if (isCharTypeInvalid(setPasswordEdit.getText(), pwdKey)) {
                        setPasswordEdit.setShowTipIcon(true);
                        tipStringRes = R.string.kg_reg_toast_pws_err_chart;
                        showErrorPopupResOffset(setPasswordEdit, tipStringRes, pwdShowImage.getWidth());
                    } else if (isNewPasswordInvalid(setPasswordEdit.getText(), pwdKey)) {
                        setPasswordEdit.setShowTipIcon(true);
                        tipStringRes = R.string.kg_userinfo_modify_pwd_err_new;
                        showErrorPopupResOffset(setPasswordEdit, tipStringRes, pwdShowImage.getWidth());
                    } else {
                        // All local checks passed, so the server is asked only to judge the
                        // password (shouldSetPassword is false). Only a weak-password reply
                        // changes the UI. This runs whenever focus changes and the field has text.
                        requestVerify(decodePassword(setPasswordEdit.getText(), pwdKey), false);
                    }
                }
            }
        }
    }

    /**
     * Live checks on each text change. The confirmation field only clears its tip once it has
     * text. The new-password field flags character-type and isNewPasswordInvalid problems right
     * away, but says nothing while the length or forbidden-character rule fails, so partial input
     * raises no popup.
     */
    private void onTextChanged(String text, boolean isConfirm) {
        if (isConfirm) {
            if (!TextUtils.isEmpty(text) && verifyPasswordEdit.isShowTipIcon()) {
                verifyPasswordEdit.setShowTipIcon(false);
                dismissErrorPopup();
            }
        } else {
            if (!TextUtils.isEmpty(text)) {
                // Here the character-type and new-password checks come before the length rule,
                // unlike the focus and submit checks. A typing error is therefore shown even
                // before 8 characters are entered, and focus is pulled to the field.
                if (isCharTypeInvalid(text, pwdKey)) {
                    setPasswordEdit.setShowTipIcon(true);
                    tipStringRes = R.string.kg_reg_toast_pws_err_chart;
                    setPasswordEdit.getEditText().requestFocus();
                    showErrorPopupResOffset(setPasswordEdit, tipStringRes, pwdShowImage.getWidth());
                } else if (isNewPasswordInvalid(text, pwdKey)) {
                    setPasswordEdit.setShowTipIcon(true);
                    tipStringRes = R.string.kg_userinfo_modify_pwd_err_new;
                    setPasswordEdit.getEditText().requestFocus();
                    showErrorPopupResOffset(setPasswordEdit, tipStringRes, pwdShowImage.getWidth());
                } else if (text.length() > 16 || text.length() < 8 ||
                        UserAccountUtils.hasForbiddenChars(text, pwdKey)) {
                    // 长度不符或有违禁字符，不处理
                } else if (setPasswordEdit.isShowTipIcon()) {
                    // The text now passes every rule, so a tip left from earlier input is cleared.
                    setPasswordEdit.setShowTipIcon(false);
                    dismissErrorPopup();
                }
            }
        }
    }

    /**
     * Checks both fields on the submit click. Both checks always run, so either or both fields can
     * be flagged in one click. Verification with password setting starts only when both pass.
     */
    private void submitPassword() {

        boolean verifyPass = false;
        boolean passwordPass = true;
        boolean isVerify;
        // An empty confirmation, or one that differs from the first field, sets the confirmation
        // tip and blocks submission.
        if (TextUtils.isEmpty(verifyPasswordEdit.getText())) {
            verifyPasswordEdit.setShowTipIcon(true);
            verifyPass = false;
            tipText = "请再次输入密码";
            showErrorPopup(verifyPasswordEdit, tipText);
        } else {
            if (verifyPasswordEdit.getText().equals(setPasswordEdit.getText())) {
                verifyPass = true;
            } else {
                verifyPass = false;
                verifyPasswordEdit.setShowTipIcon(true);
                tipText = "两次密码输入不一致";
                showErrorPopup(verifyPasswordEdit, tipText);
            }
        }

        // An empty first field gets the same length message as an out-of-range one; every failure
        // here also moves focus to this field.
        if (TextUtils.isEmpty(setPasswordEdit.getText())) {
            passwordPass = false;
            setPasswordEdit.setShowTipIcon(true);
            tipStringRes = R.string.kg_reg_toast_pwd_err;
            setPasswordEdit.getEditText().requestFocus();
            showErrorPopupResOffset(setPasswordEdit, tipStringRes, pwdShowImage.getWidth());
        } else if (setPasswordEdit.getText().length() > 16 ||
                setPasswordEdit.getText().length() < 8 ||
                UserAccountUtils.hasForbiddenChars(setPasswordEdit.getText(), pwdKey)) {
            passwordPass = false;
            setPasswordEdit.setShowTipIcon(true);
            tipStringRes = R.string.kg_reg_toast_pwd_err;
            setPasswordEdit.getEditText().requestFocus();
            showErrorPopupResOffset(setPasswordEdit, tipStringRes, pwdShowImage.getWidth());
        } else if (isCharTypeInvalid(setPasswordEdit.getText(), pwdKey)) {
            passwordPass = false;
            setPasswordEdit.setShowTipIcon(true);
            tipStringRes = R.string.kg_reg_toast_pws_err_chart;
            setPasswordEdit.getEditText().requestFocus();
            showErrorPopupResOffset(setPasswordEdit, tipStringRes, pwdShowImage.getWidth());
        } else if (isNewPasswordInvalid(setPasswordEdit.getText(), pwdKey)) {
            passwordPass = false;
            setPasswordEdit.setShowTipIcon(true);
            tipStringRes = R.string.kg_userinfo_modify_pwd_err_new;
            setPasswordEdit.getEditText().requestFocus();
            showErrorPopupResOffset(setPasswordEdit, tipStringRes, pwdShowImage.getWidth());
        } else {
            passwordPass = true;
        }

        // Both flags must be true. The decoded text is then sent with shouldSetPassword true, so
        // setPassword is reached unless the server answers with status 1 and an error code other
        // than 0.
        isVerify = verifyPass && passwordPass;
        if (isVerify) {
            requestVerify(decodePassword(setPasswordEdit.getText(), pwdKey), true);
        }
    }

    /**
     * Starts a server check and a one-second timer that share one AtomicBoolean. Whichever calls
     * compareAndSet(true, false) first acts, and the other does nothing. Setting the password
     * happens only when shouldSetPassword is true.
     */
    private void requestVerify(final String password, final boolean shouldSetPassword) {
        // 若1秒内校验仍未返回，则取消校验直接设置密码
        final AtomicBoolean pending = new AtomicBoolean(true);
        // On timeout, the in-flight request is cancelled and, when asked to, the password is set
        // without waiting for the server's verdict.
        new Timer().schedule(new TimerTask() {
            public void run() {
                if (pending.compareAndSet(true, false)) {
                    requestIdle = true;
                    accountApi.cancelRequest();

                    if (shouldSetPassword) {
                        setPassword(password);
                    }
                }
            }
        }, 1000L);

        // accountApi.verify blocks, so it runs on the BackgroundExecutor rather than the main
        // thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                AccountApi.VerifyResult verifyResult = accountApi.verify(password, "");
                // If the timer has already claimed the flag, this late result is dropped so that
                // setPassword cannot run twice.
                if (!pending.compareAndSet(true, false)) return;
                requestIdle = true;
                // With status 1, error code 0 goes on to set the password, error code 1 posts the
                // weak-password message, and any other code does nothing.
                if (verifyResult.status == 1) {
                    switch (verifyResult.errorCode) {
                        case 0: // 密码可设置
                            if (shouldSetPassword) {
                                setPassword(password);
                            }

                            break;
                        case 1: // 密码不可设置
                            handler.sendEmptyMessage(1);
                            break;
                    }
                } else {
                    // A status other than 1 is not treated as a rejection: the password is still
                    // set when requested.
                    if (shouldSetPassword) {
                        setPassword(password);
                    }
                }
            }
        });
    }


    /**
     * This assumes the host is always MsgLoginSetPasswordActivity. Any other host fails the cast.
     */
    public void onEventMainThread(AccountEvent event) {
        ((MsgLoginSetPasswordActivity) getActivity()).finish();
    }

    /**
     * Submits the password and handles the reply. Callers may be on the timer or executor thread,
     * so the first observeOn moves the filter, and the progress dialog it shows, onto the main
     * thread. The request itself then runs on the io thread, and the result handling goes back to
     * the main thread.
     */
    private void setPassword(final String password) {
        subscription = Observable.just(password)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // Drops the submission when the activity is gone or the password is empty;
                        // in that case subscribe gets no item and the progress dialog is never
                        // shown.
                        if (DisplayUtils.isActivityAlive(getActivity())
                                && !TextUtils.isEmpty(s)) {
                            showProgressDialog();
                            return true;
                        } else {
                            return false;
                        }
                    }
                }).observeOn(Schedulers.io())
                .map(new Func1<String, UnbindResult>() {
                    @Override
                    public UnbindResult call(String s) {
                        // A stored token that is neither empty nor the literal string "null"
                        // counts as already bound to a phone. Otherwise PhoneBindChecker decides,
                        // and only a bound value of exactly Boolean.TRUE counts as bound.
                        if (!TextUtils.isEmpty(PreferenceManager2.getInstance().getToken()) && !"null".equals(PreferenceManager2.getInstance().getToken())) {
                            needsPhoneBinding = false;
                        } else {
                            PhoneBindChecker.Result bind = new PhoneBindChecker().check(getActivity());
                            needsPhoneBinding = !Boolean.TRUE.equals(bind.bound);
                        }
                        if (!TextUtils.isEmpty(s)) {
                            AccountRequest request = new AccountRequest();
                            // The request's UnbindResult goes downstream; an empty password gives
                            // null, which the handler reports as a failure.
                            UnbindResult unbindResult = request.submit(s);
                            return unbindResult;
                        }
                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UnbindResult>() {
                    @Override
                    public void call(UnbindResult unbindResult) {
                        // Runs on the main thread because of the last observeOn; an exception
                        // anywhere in the chain goes to the Throwable action instead.
                        handleResult(unbindResult);
                    }

                    public void handleResult(UnbindResult unbindResult) {
                        // The dialog is dismissed first on every path, success or failure.
                        dismissProgressDialog();
                        if (unbindResult != null) {
                            if (unbindResult.status == 1) {

                                // A returned token is saved in three places: the preference bundle
                                // under "lovesign", the login account in UserPrefs, and
                                // LoginHelper under the current valid user id.
                                if (!TextUtils.isEmpty(unbindResult.token)) {
                                    if (DebugLog.isVerbose) {
                                        DebugLog.log("devusercount", "new token received");
                                    }

                                    // 更新lovesign
                                    PreferenceBundle lovesignBundle = new PreferenceBundle();
                                    lovesignBundle.put("lovesign", unbindResult.token);
                                    PreferenceManager2.getInstance().save(lovesignBundle);
                                    UserPrefs.setLoginAccount(unbindResult.token);
                                    LoginHelper.getInstance().saveLoginToken(unbindResult.token, UserPrefs.getValidUserId());
                                }

                                // The follow-up step is chosen in a fixed order: justSetPassword,
                                // then jumpToBindMobile, then jumpToBindEmail. When no flag is
                                // set, nothing happens after the token is saved and the screen
                                // stays open.
                                if (justSetPassword) {
                                    if (needsPhoneBinding) {
                                        showBindPhoneDialog();
                                    } else {
                                        EventBus.getDefault().post(new AccountEvent(true));
                                    }
                                } else if (jumpToBindMobile) {
                                    // For the create-group source the sticky event is removed
                                    // before the phone screen is started with that source. Other
                                    // sources use the plain start helper.
                                    if ("from_create_kuqun".equals(fromSource)) {
                                        EventBus.getDefault().removeStickyEvent(UserInfoSetBindMobileFragment.BindMobileEvent.class);
                                        Intent intent = new Intent(hostActivity, SetOrBindPhoneActivity.class);
                                        intent.putExtra("is_jump_once", false);
                                        intent.putExtra("is_from", fromSource);
                                        hostActivity.startActivity(intent);
                                    } else {
                                        SetOrBindPhoneActivity.start(hostActivity);
                                    }
                                    // Posting AccountEvent triggers onEventMainThread, which
                                    // finishes the host activity after the next screen has been
                                    // started.
                                    EventBus.getDefault().post(new AccountEvent(true));
                                } else if (jumpToBindEmail) {
                                    Intent intent = new Intent(hostActivity, ModifyOrSetBindEmailActivity.class);
                                    intent.putExtra("is_jump_once", false);
                                    hostActivity.startActivity(intent);
                                    EventBus.getDefault().post(new AccountEvent(true));
                                }
                            } else {
                                // Each of the four listed error codes gets its own toast; any
                                // other code, and a null result, gets the generic failure toast.
                                if (unbindResult.errorCode == 20006) {
                                    showToast("接口验证失败");
                                } else if (unbindResult.errorCode == 20010) {
                                    showToast("参数验证错误");
                                } else if (unbindResult.errorCode == 20014) {
                                    showToast("当前网络环境设置次数过多，请更换网络环境后重试");
                                } else if (unbindResult.errorCode == 30740) { // 非第一次设置酷狗密码返回
                                    showToast("非第一次设置酷狗密码");
                                } else {
                                    showToast("密码设置失败");
                                }
                            }
                        } else {
                            showToast("密码设置失败");
                        }
                    }

                }, new
                        Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                handleError(throwable);
                            }

                            public void handleError(Throwable e) {
                                // Any exception in the chain, from the io request or from the
                                // result handler, ends with the dialog dismissed and a generic
                                // failure toast.
                                e.printStackTrace();
                                dismissProgressDialog();
                                showToast("密码设置失败");
                            }
                        });
    }

    /**
     * Shown after a justSetPassword success when phone binding is still needed. Both buttons post
     * AccountEvent so the host finishes, and the positive button also opens the phone binding
     * screen first.
     */
    private void showBindPhoneDialog() {
        dialog = new AccountDialog(hostActivity);
        dialog.setTitle("设置成功");
        dialog.setMessage("为了帐号安全，请尽快绑定手机号。");
        dialog.setPositiveHint("现在就去");
        dialog.setNegativeHint("以后再说");
        // Touching outside does not dismiss the dialog, so the user has to pick a button and the
        // AccountEvent is always posted.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if (dialog != null) dialog.dismiss();
                SetOrBindPhoneActivity.start(hostActivity);
                // Posted after the start call, so the phone screen is launched before the host is
                // finished.
                EventBus.getDefault().post(new AccountEvent(true));
            }

            @Override
            public void onNegativeClick() {
                if (dialog != null) dialog.dismiss();
                EventBus.getDefault().post(new AccountEvent(true));
            }

            @Override
            public void onOptionClick(DialogOption optionItem) {

            }
        });
        dialog.show();
    }

    /**
     * Customises the title and tips by source; a null or empty source, or one not listed here,
     * keeps the "设置密码" title and the default tip.
     */
    private void updateTipsForSource(String source) {
        if (TextUtils.isEmpty(source)) return;
        if ("from_create_kuqun".equals(source)) {
            setTitle(getString(R.string.kg_kuqun_verify_phone));
            tipsLayout.setVisibility(View.VISIBLE);
        } else if ("from_player_fragment".equals(source) || "from_song_comments".equals(source)) {
            // The player and song-comment sources change the title and main tip, but they do not
            // make tipsLayout visible the way the other two sources do.
            String titleString = getString(R.string.kg_change_barrage_color_verify_phone);
            setTitle(titleString);
            TextView tv = (TextView) findViewById(R.id.tv_main_tip);
            tv.setText(R.string.kg_change_barrage_color_verification_tip);
        } else if ("is_from_ugc_verify".equals(source)) {
            // This source fills both tip views and shows the tips layout, but keeps the default
            // "设置密码" title.
            mainTipView.setText("为保障帐号安全，绑定手机前请先设置帐号密码，绑定后可用手机号+密码登录酷狗");
            thirdTipView.setText("第三方登录用户，请先设置密码");
            tipsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the fragment only weakly, so a message still in the queue does not keep a destroyed
     * fragment in memory; onDestroy also clears the queue.
     */
    private static class PasswordHandler extends SafeHandler {
        private WeakReference<UserInfoSetPassWordFragment> fragmentRef;

        public PasswordHandler(UserInfoSetPassWordFragment fragment) {
            this.fragmentRef = new WeakReference<UserInfoSetPassWordFragment>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            UserInfoSetPassWordFragment fragment = fragmentRef.get();
            // A message that arrives after the fragment has been collected or is no longer alive
            // is ignored; what 1 shows the weak-password tip on the new-password field.
            if (fragment != null && fragment.isAlive()) {
                if (message.what == 1) {
                    fragment.setPasswordEdit.setShowTipIcon(true);
                    fragment.tipStringRes = R.string.kg_reg_toast_pws_weak;
                    fragment.showErrorPopupResOffset(fragment.setPasswordEdit, fragment.tipStringRes, fragment.pwdShowImage.getWidth());
                }
            }
        }
    }

    /**
     * Forwards focus changes for one field to onFocusChanged, with isConfirm naming the field; the
     * weak reference and isAlive check stop callbacks on a dead fragment.
     */
    private static class PasswordFocusListener implements KGInputEditText.OnFocusChangedListener {
        private WeakReference<UserInfoSetPassWordFragment> fragmentRef;
        private boolean isConfirm;

        private PasswordFocusListener(UserInfoSetPassWordFragment fragment, boolean isConfirm) {
            this.fragmentRef = new WeakReference<UserInfoSetPassWordFragment>(fragment);
            this.isConfirm = isConfirm;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            UserInfoSetPassWordFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                fragment.onFocusChanged(hasFocus, isConfirm);
            }
        }
    }

    /**
     * Forwards text changes for one field to onTextChanged, behind the same weak-reference and
     * isAlive guard.
     */
    private static class PasswordTextListener implements KGInputEditText.OnTextChangedListener {
        private WeakReference<UserInfoSetPassWordFragment> fragmentRef;
        private boolean isConfirm;

        private PasswordTextListener(UserInfoSetPassWordFragment fragment, boolean isConfirm) {
            this.fragmentRef = new WeakReference<UserInfoSetPassWordFragment>(fragment);
            this.isConfirm = isConfirm;
        }

        @Override
        public void onTextChange(String text) {
            UserInfoSetPassWordFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                // While pwdShowImage.isShowingText() returns true, text changes are not validated
                // at all, so no live tips are raised or cleared in that state.
                if (fragment.pwdShowImage.isShowingText()) return;
                fragment.onTextChanged(text, isConfirm);
            }
        }
    }
}
