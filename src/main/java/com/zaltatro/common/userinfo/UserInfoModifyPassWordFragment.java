/*
 * A password-change screen with two modes. It can change a known current password, or, in low-risk
 * mode, reset the password using a text-message code sent to verifyMobile. Field listeners check
 * input as the user types and when focus changes, and show error popups. A valid submit travels
 * resultHandler (message 6) → submitModify → submitHandler, which runs network calls on the work
 * looper. submitHandler posts outcome codes back to resultHandler, which updates the UI. Shared
 * fields such as isLowRisk, pwdKey and the error resource ids tie these steps together, and
 * initViews must run before any listener fires.
 */
package com.zaltatro.common.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.userCenter.UserLogoutHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.useraccount.widget.KGInputEditText;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.useraccount.MobileEncryptor;
import com.zaltatro.common.useraccount.api.EmailCodeApi;
import com.zaltatro.common.useraccount.api.ModifyPasswordApi;
import com.zaltatro.common.useraccount.api.ModifyPasswordBySmsApi;
import com.zaltatro.common.useraccount.api.ResetPwdProtocol;
import com.zaltatro.common.useraccount.api.VerifyCodeRequest;
import com.zaltatro.common.useraccount.app.HijackingAccountFragment;
import com.zaltatro.common.useraccount.entity.AccountCheckResult;
import com.zaltatro.common.useraccount.AccountEvent;
import com.zaltatro.common.useraccount.entity.AccountItem;
import com.zaltatro.common.useraccount.entity.SendEmailResult;
import com.zaltatro.common.useraccount.entity.ServerResponse;
import com.zaltatro.common.useraccount.keyboard.BulletPasswordTransformation;
import com.zaltatro.common.useraccount.keyboard.KeyboardHelper;
import com.zaltatro.common.useraccount.keyboard.KeyboardTouchListener;
import com.zaltatro.common.useraccount.utils.PasswordCrypto;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.useraccount.widget.CheckPasswordImageView;
import com.zaltatro.common.useraccount.widget.AccountListDialog;
import com.zaltatro.common.userinfo.entity.UserInfoEvent;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import de.greenrobot.event.EventBus;

import java.security.SecureRandom;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Fragment for changing or resetting a password. It relies on HijackingAccountFragment for the
 * work looper, progress dialogs, error popups, keyboardHelper, aesKey, codeSent and hostActivity.
 */
public class UserInfoModifyPassWordFragment extends HijackingAccountFragment {
  
  /**
   * In low-risk mode this field holds the SMS verification code; otherwise it holds the current
   * password.
   */
  private KGInputEditText currentPwdEdit;
  private KGInputEditText newPwdEdit;
  private KGInputEditText confirmPwdEdit;
  private Button submitButton;
  /**
   * Read from the "is_low_risk" argument in initViews. It selects code mode against
   * current-password mode for labels, validation, keyboard, error offsets and the submit request.
   */
  private boolean isLowRisk;
  /**
   * When set, a successful change posts a LoginEvent instead of logging out and opening the login
   * page.
   */
  private boolean fromMainNavi;
  private boolean isInitialized = true;
  /**
   * Key passed to the password checks, encryption and custom keyboard. Only debug builds draw a
   * random value, in the range 1..125.
   */
  private int pwdKey;
  /**
   * Resource id of the last error shown on the current field, so the focus listener can show it
   * again.
   */
  private int currentErrorResId;
  /**
   * Resource id of the last error shown on the new or confirm field. clearNewPwdError compares
   * against it to decide whether to clear.
   */
  private int newErrorResId;
  
  /**
   * Both dialogs are kept so a second tap does not stack another copy, and so onDestroy can
   * dismiss them.
   */
  private MessageDialog bindPhoneDialog;
  private MessageDialog sendCodeDialog;
  /**
   * Runs on the work looper and makes the network calls.
   */
  private PasswordSubmitHandler submitHandler = null;
  /**
   * Created on the main thread, where it applies results to views.
   */
  private Handler resultHandler = null;
  
  Button sendCodeButton;
  TextView tipsView;
  TextView retrieveByMailView;
  View codeAgainLine;
  /**
   * When set, a successful reset shows the reset-complete layout (message 7) instead of the
   * success dialog.
   */
  boolean comeFromRetrievePwd;
  /**
   * Set when an email has already been sent. Tapping retrieve-by-mail then opens the verify page
   * directly instead of resending.
   */
  boolean hasSendEmail;
  
  /**
   * Defaults to empty. An empty value means no bound phone, so the forget-password action offers
   * binding a phone instead.
   */
  String verifyMobile = "";
  String userEmail;
  String userName;
  String titleName;
  /**
   * When set, initViews sends a code at once without showing errors.
   */
  boolean needAutoSendCode;
  private boolean canShowForgetPassword;
  private TextView forgetPasswordView;
  /**
   * Looked up in onResume; any lookup failure is ignored.
   */
  TextView toastView; 
  
  View.OnClickListener sendCodeListener;
  View.OnClickListener retrieveByMailListener;
  /**
   * Shown, with the form hidden, after a reset that came from the retrieve-password flow.
   */
  View resetCompleteLayout;
  private CheckPasswordImageView oldPwdToggle;
  View modifyPwdContainer;
  
  private CheckPasswordImageView newPwdToggle;
  /**
   * A new Timer is made on each startCountdown call. countdownHandler cancels it when the
   * countdown ends.
   */
  Timer resendTimer;
  /**
   * Starting value for the countdown. Each tick first decrements, so the first label reads 30 and
   * the button stays disabled for about 30 ticks.
   */
  private static int countdownSeconds = 31;
  int countdown = countdownSeconds;
  /**
   * Both subscriptions are held so onDestroy can unsubscribe and no result reaches a destroyed
   * view.
   */
  Subscription verifySubscription;
  Subscription resendSubscription;

  /**
   * Receives message 1 once per second from the resend Timer and updates the send-code button on
   * the handler's thread.
   */
  @SuppressLint("HandlerLeak")
  Handler countdownHandler = new SafeHandler() {
      @Override
      public void handleMessage(Message msg) {
          super.handleMessage(msg);
          // Trace: the tick at 31 shows 30, and so on down until the tick at 2 shows 1. The next
          // tick sees 1 and takes the reset branch.
          if (countdown > 1) {
              countdown--;
              sendCodeButton.setEnabled(false);
              sendCodeButton.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT));
              // Only the digits are coloured. "30" gives span 0..2; "9" gives span 0..1.
              SpannableString spanText = new SpannableString(countdown + "秒");

              spanText.setSpan(new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT)), 0,
                      String.valueOf(countdown).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              
              sendCodeButton.setText(spanText);
          } else if (countdown == 1) {
              // Restores the start value so the next startCountdown runs the full count again,
              // then re-enables the button and stops the timer.
              countdown = countdownSeconds;
              sendCodeButton.setText("重新发送");
              sendCodeButton.setEnabled(true);
              sendCodeButton.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
              resendTimer.cancel();
          }
      }
  };

/**
 * Inflates the layout. The views are looked up later in initViews, once the activity exists.
 */
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	return inflater.inflate(R.layout.kg_userinfo_modify_password_fragment, container, false);
}
  
  /**
   * Wires listeners and views, builds both handlers and marks the window FLAG_SECURE, which
   * onDestroy clears again.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      super.onCreate(savedInstanceState);
      
      // Outside debug builds pwdKey keeps its field default.
      if (DebugLog.isDebug) {
          pwdKey = new SecureRandom().nextInt(125) + 1;
      }
      
      // sendCodeListener must exist before initViews assigns it to sendCodeButton.
      initSendCodeListener();
      initViews();
      // Back hides the input method of the current field before finishing.
      getBackView().setOnClickListener(new View.OnClickListener() {
          public void onBackClick(View view) {
              hideInputMethod(UserInfoModifyPassWordFragment.this.currentPwdEdit.getEditText());
              UserInfoModifyPassWordFragment.this.finish();
          }

		@Override
		public void onClick(View v) {
			 // Click tracking sits in a try that swallows any Throwable, so a tracking failure
			 // never blocks the real click action; the other click listeners use the same pattern.
			 try {
                 com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
	        	}
             onBackClick(v);
		}
      });
      // The work looper keeps the blocking API calls in PasswordSubmitHandler off the main thread.
      submitHandler = new UserInfoModifyPassWordFragment.PasswordSubmitHandler(getWorkLooper());
      resultHandler = new UserInfoModifyPassWordFragment.PasswordResultHandler();
      // FLAG_SECURE keeps the window out of screenshots and screen recordings while the password
      // screen is shown.
      getContext().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
  }
  
  @Override
  public void onResume() {
	super.onResume();
	try {
        // The view is optional, so a failed lookup or cast is swallowed.
        toastView = (TextView) this.findViewById(R.id.toast_tv2);
    } catch(Exception e) {}
  }

  /**
   * Builds the send-code listener. It returns silently when there is no network; otherwise it
   * starts the countdown and requests a code with errors shown.
   */
  private void initSendCodeListener() {
      sendCodeListener = new View.OnClickListener() {
          public void onSendCodeClick(View view) {
              if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                  return;
              }

              UserInfoModifyPassWordFragment.this.startCountdown();
      
              UserInfoModifyPassWordFragment.this.sendVerifyCode(true);
          }

		@Override
		public void onClick(View v) {
			 try {
				 com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
	        	}
			onSendCodeClick(v);
		}
      };
  }
  
  /**
   * Cancels every pending asynchronous source so nothing touches views after the fragment is
   * destroyed.
   */
  @Override
  public void onDestroy() {
      super.onDestroy();
      
      // The timer is stopped first so no new ticks are queued after the handler is cleared.
      if (this.resendTimer != null) {
          this.resendTimer.cancel();
      }
      
      if (this.countdownHandler != null) {
          this.countdownHandler.removeCallbacksAndMessages(null);
      }
      
      if (verifySubscription != null) {
          verifySubscription.unsubscribe();
      }
      
      if (resendSubscription != null) {
          resendSubscription.unsubscribe();
      }
      
      if (bindPhoneDialog != null) {
          bindPhoneDialog.dismiss();
      }

      if (sendCodeDialog != null) {
          sendCodeDialog.dismiss();
      }
      
      // Matches the addFlags call in onActivityCreated.
      getContext().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
  }
  
  /**
   * The task runs at delay 0 and then every 1000 ms, so the first label update happens at once.
   */
  private void startCountdown() {
      this.resendTimer = new Timer();
      this.resendTimer.schedule(new TimerTask() {
          @Override
          public void run() {
              // The TimerTask runs on the Timer's thread, so it only posts message 1. Removing any
              // pending copy first keeps at most one tick queued.
              UserInfoModifyPassWordFragment.this.countdownHandler.removeMessages(1);
              UserInfoModifyPassWordFragment.this.countdownHandler.sendEmptyMessage(1);
          }
      }, 0, 1000);
  }
  
  /**
   * Requests an SMS code for verifyMobile on the io scheduler and handles the reply on the main
   * thread. When showError is false, failures are silent.
   */
  public void sendVerifyCode(final boolean showError) { 
      // The raw Func1 and Action1 cast their Object arguments, so the map step must return a
      // ServerResponse.
      verifySubscription = Observable.just(verifyMobile).subscribeOn(Schedulers.io()).map(new Func1() {
          public ServerResponse requestVerifyCode(String mobile) {
              VerifyCodeRequest verifyCodeRequest = new VerifyCodeRequest();
              return verifyCodeRequest.send(mobile, 3);
          }

		@Override
		public Object call(Object arg0) {
			return requestVerifyCode((String) arg0);
		}
      }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
          // Status 1, or status 0 with error code 101, counts as success, and nothing is shown.
          public void handleVerifyResponse(ServerResponse response) {
              if (response != null
                      && (response.getStatus() == 1
                              || (response.getStatus() == 0 &&
                                      response.getErrorCode() == 101))) {
                  response.getStatus();
              } else if (showError) {
                  // A status-0 reply shows the server's mapped message; a null reply or any other
                  // status shows the generic failure toast.
                  if (response != null && response.getStatus() == 0) {
                      String errorMsg = ServerResponse.getErrorMessage(UserInfoModifyPassWordFragment.this.getContext(),
                              response.getErrorCode(), response.getErrorMsg());
                      ToastUtils.show(UserInfoModifyPassWordFragment.this.getContext(), errorMsg);
                  } else {
                      ToastUtils.show(UserInfoModifyPassWordFragment.this.getContext(), "发送验证码失败，请稍后再试");
                  }
              }
              
          }

		@Override
		public void call(Object t) {
			handleVerifyResponse((ServerResponse) t);
			
		}
      });
  }
    
  /**
   * Reads the arguments, binds every view, applies the mode-specific setup and attaches all field
   * listeners. The keyboard is set up last, because it needs the fields already configured.
   */
  private void initViews() {
      // Arguments are optional. Without them every flag stays false and verifyMobile stays empty.
      Bundle bundle = getArguments();
      if (bundle != null) {
          fromMainNavi = bundle.getBoolean("fromMainNaviFrgment", false);
          isLowRisk = bundle.getBoolean("is_low_risk", false);
          needAutoSendCode = bundle.getBoolean("need_auto_send_code", false);
          canShowForgetPassword = bundle.getBoolean("can_show_forget_password", false);
          verifyMobile = bundle.getString("verify_mobile", "");
          userEmail = bundle.getString("user_email", null);
          titleName = bundle.getString("title_name", null);
          hasSendEmail = bundle.getBoolean("has_send_email", false);
          comeFromRetrievePwd = bundle.getBoolean("come_from_retrive_pwd", false);
          userName = bundle.getString("user_name", "");
      }
      
      // A non-empty "title_name" argument replaces the default title.
      if (TextUtils.isEmpty(titleName)) {
          this.setTitle(this.getString(R.string.kg_userinfo_modify_pwd_title));
      } else {
          this.setTitle(titleName);
      }
      
      this.initBackButton();

      resetCompleteLayout = this.findViewById(R.id.kg_reset_complete_layout);
      modifyPwdContainer = this.findViewById(R.id.kg_modify_pwd_container);
      
      Button resetConfirmBack = (Button) this.findViewById(R.id.kg_reset_complete_back);
      currentPwdEdit = (KGInputEditText) this.findViewById(R.id.userinfo_current_pwd_edit);
      newPwdEdit = (KGInputEditText) this.findViewById(R.id.userinfo_new_pwd_edit);
      confirmPwdEdit = (KGInputEditText) this.findViewById(R.id.kg_change_mobile_verifypwd);
      submitButton = (Button) this.findViewById(R.id.usering_modify_pwd_btn);
      oldPwdToggle = (CheckPasswordImageView) this.findViewById(R.id.kg_old_pwd_show);
      // Both toggles must get pwdKey before they are given their fields.
      oldPwdToggle.setPwdKey(pwdKey);
      codeAgainLine = this.findViewById(R.id.code_again_btn_line);
      sendCodeButton = (Button) this.findViewById(R.id.modify_password_send_code);
      newPwdToggle = (CheckPasswordImageView) this.findViewById(R.id.kg_new_pwd_show);
      newPwdToggle.setPwdKey(pwdKey);
      tipsView = (TextView) this.findViewById(R.id.kg_modify_pwd_tips);
      retrieveByMailView = (TextView) this.findViewById(R.id.kg_retrieve_by_mail);
      forgetPasswordView = (TextView) this.findViewById(R.id.kg_forget_password);
      // The forget-password link shows only when the "can_show_forget_password" argument is true.
      forgetPasswordView.setVisibility(canShowForgetPassword ? View.VISIBLE : View.GONE);
      
      // Focus is requested before the focus listener is attached, so this first focus runs no
      // validation.
      currentPwdEdit.getEditText().requestFocus();
 
      // showCodeMode must run after the views are bound, because it sets their visibility.
      showCodeMode(isLowRisk);

      setupRetrieveByMail();
      
      // In code mode the current field becomes a plain-text code entry limited to 10 characters.
      // The countdown starts at once, as if a code had just been sent.
      if (this.isLowRisk) {
          currentPwdEdit.getEditText().setHint("请输入验证码");
          currentPwdEdit.setLeftText("验证码");
          currentPwdEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
          currentPwdEdit.setPassword(false);
          startCountdown();
      } else {
          // In password mode the current field is masked.
          currentPwdEdit.setPassword(true);
      }

      // Runs after isLowRisk and verifyMobile are known; it hides the tips outside code mode or
      // without a number.
      updateTipsText();
      
      // The old-password toggle covers all three fields. The new-password toggle gets only the new
      // and confirm fields, and only in code mode, where the old toggle is hidden.
      oldPwdToggle.setInputEditText(newPwdEdit, confirmPwdEdit, currentPwdEdit);
      if (isLowRisk) {
          newPwdToggle.setInputEditText(newPwdEdit, confirmPwdEdit);
      }
      
      sendCodeButton.setOnClickListener(sendCodeListener);

      // Runs on both gaining and losing focus. On focus with an error shown, it shows the error
      // again and clears the text. Otherwise it checks the content.
      currentPwdEdit.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
          
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
              // In code mode the custom password keyboard is hidden and reset when the code field
              // takes focus.
              if (isLowRisk && hasFocus && keyboardHelper != null) {
                  keyboardHelper.hide();
                  keyboardHelper.clearKeyboardState();
                  keyboardHelper.resetScroll();
              }
              
              // The early return skips the checks below, so a field cleared on focus is not
              // flagged at once as empty.
              if (hasFocus && currentPwdEdit.isErrorShown()) {
                  showCurrentPwdError(currentPwdEdit, currentErrorResId);
                  currentPwdEdit.setText("");
                  return ;
              }
              // Code mode flags an empty code. Password mode flags a current password outside
              // 6..16 characters or one that isWeakPassword rejects.
              if (TextUtils.isEmpty(currentPwdEdit.getText()) && isLowRisk) {
                  currentPwdEdit.setShowTipIcon(true);
                  currentErrorResId = R.string.kg_reg_toast_code_err;
                  showCurrentPwdError(currentPwdEdit, currentErrorResId);
              } else if (!isLowRisk && 
                      (              
                currentPwdEdit.getText().length() > 16
                      || currentPwdEdit.getText().length() < 6
                      || UserAccountUtils.isWeakPassword(currentPwdEdit.getText(), pwdKey))) {
                  currentPwdEdit.setShowTipIcon(true);
                  currentErrorResId = R.string.kg_reg_toast_current_pwd_err;
                  showCurrentPwdError(currentPwdEdit, currentErrorResId);
              }
          }
        });
      
      // Clears a shown error on the current field once the typed text becomes acceptable. Empty
      // text changes nothing.
      currentPwdEdit.setOnTextChanged(new KGInputEditText.OnTextChangedListener() {
          
          @Override
          public void onTextChanged(String text) {
              
              if (!TextUtils.isEmpty(text)) {
                  // In password mode the error stays while the plain-text toggle is on, or while
                  // the text is outside 8..16 characters or weak. For example, 7 characters keeps
                  // the error; 8 non-weak characters clear it.
                  if (currentPwdEdit.isErrorShown() && !isLowRisk) {
                      if (oldPwdToggle.isShowingText()) {
                          return;
                      }
                      if (text.length() > 16 
                              || text.length() < 8 
                              || UserAccountUtils.isWeakPassword(text, pwdKey)) {
                          return;
                      }
                      currentPwdEdit.setShowTipIcon(false);
                      clearErrorState();
                  } else if (currentPwdEdit.isErrorShown() && isLowRisk) {
                      // In code mode any non-empty input clears the error.
                      currentPwdEdit.setShowTipIcon(false);
                      clearErrorState();
                  }
              }
          }
      });
      
      // Focus changes run the shared checks. Gaining focus also hides the system input method that
      // the current field may have opened.
      newPwdEdit.setOnFocusChangedListener(new KGInputEditText.OnFocusChangedListener() {
          
          @Override
          public void onFocusChanged(View v, boolean hasFocus) {
              validateOnFocusChange(newPwdEdit, hasFocus);
              // hideInputMethod is called on gaining focus only.
              if (hasFocus)
              {
                hideInputMethod(currentPwdEdit.getEditText());
              }
          }
      });
      
      newPwdEdit.setPassword(true);
      // Live checks are skipped while either toggle shows the password as plain text.
      newPwdEdit.setOnTextChanged(new KGInputEditText.OnTextChangedListener() {
          
          @Override
          public void onTextChanged(String text) {
              if(oldPwdToggle.isShowingText())
              {
                  return ;
              }
              if(newPwdToggle.isShowingText()) {
                  return ;
              }
              validateNewPassword(newPwdEdit, text);
          }
      });
      
      // The confirm field uses the same focus handling as the new field.
      confirmPwdEdit.setOnFocusChangedListener(new KGInputEditText.OnFocusChangedListener() {
          
          @Override
          public void onFocusChanged(View v, boolean hasFocus) {
              validateOnFocusChange(confirmPwdEdit, hasFocus);
              if (hasFocus)
              {
                hideInputMethod(currentPwdEdit.getEditText());
              }
          }
      });
      
      confirmPwdEdit.setPassword(true);
      // The confirm field uses the same live checks, with the same plain-text skip.
      confirmPwdEdit.setOnTextChanged(new KGInputEditText.OnTextChangedListener() {
          
          @Override
          public void onTextChanged(String text) {
              if(oldPwdToggle.isShowingText())
              {
                  return ;
              }
              if(newPwdToggle.isShowingText()) {
                  return ;
              }
              validateNewPassword(confirmPwdEdit, text);
              
          }
      });
      
      // Checks run in a fixed order and only the first failure is shown. The order is: empty
      // current field, empty new, empty confirm, new outside 8..16 or weak, forbidden characters,
      // same as current, confirm mismatch.
      submitButton.setOnClickListener(new View.OnClickListener() {
          public void onSubmitClick(View view) {
              // The empty-current message depends on the mode: an SMS-code hint in code mode, a
              // current-password hint otherwise.
              if(TextUtils.isEmpty(currentPwdEdit.getText())) {
                  currentPwdEdit.setShowTipIcon(true);
                  if (isLowRisk) {
                      currentErrorResId = R.string.kg_userinfo_modify_pwd_curr_code_hint;
                  } else {
                      currentErrorResId = R.string.kg_userinfo_modify_pwd_curr_hint;
                  }
                  showCurrentPwdError(currentPwdEdit, currentErrorResId);
              }else if(TextUtils.isEmpty(newPwdEdit.getText())) {
                  newPwdEdit.setShowTipIcon(true);
                  newErrorResId = R.string.kg_userinfo_modify_pwd_new_hint;
                  showNewPwdError(newPwdEdit, newErrorResId);
              }else if (TextUtils.isEmpty(confirmPwdEdit.getText())) {
                  confirmPwdEdit.setShowTipIcon(true);
                  newErrorResId = R.string.kg_reg_input_pwd_again;
                  showNewPwdError(confirmPwdEdit, newErrorResId);
              }else if (newPwdEdit.getText().length() > 16
                 || newPwdEdit.getText().length() < 8
                 || UserAccountUtils.isWeakPassword(newPwdEdit.getText(), pwdKey)) {
                  // For example, a 17-character new password stops here with the length error,
                  // before the forbidden-character check runs.
                  newPwdEdit.setShowTipIcon(true);
                  newErrorResId = R.string.kg_userinfo_modify_pwd_err;
                  showNewPwdError(newPwdEdit, newErrorResId);
              } else if (UserAccountUtils.hasForbiddenChars(newPwdEdit.getText(), pwdKey)) {
                  // Forbidden characters are checked only after the length and weakness rule has
                  // passed.
                  newPwdEdit.setShowTipIcon(true);
                  newErrorResId = R.string.kg_reg_toast_pws_err_chart_new;
                  showNewPwdError(newPwdEdit, newErrorResId);
              } else if (isSameAsCurrentPassword(newPwdEdit.getText(), pwdKey)) {
                  // Never true in code mode, so a reset may reuse any password.
                  newPwdEdit.setShowTipIcon(true);
                  newErrorResId = R.string.kg_userinfo_modify_pwd_err_new;
                  showNewPwdError(newPwdEdit, newErrorResId);
              } else {
                  // Confirm is compared with the new password only after the new password has
                  // passed every rule.
                  if (!confirmPwdEdit.getText().equals(newPwdEdit.getText())) {
                      confirmPwdEdit.setShowTipIcon(true);
                      newErrorResId = R.string.kg_reg_pwd_different;
                      showNewPwdError(confirmPwdEdit, newErrorResId);
                      return ;
                  }
                  // Clearing focus first keeps the new field's focus listener from revalidating
                  // while the request is in flight.
                  newPwdEdit.getEditText().clearFocus();
                  // isConfirm true sends resultHandler message 6, which calls submitModify.
                  sendSubmitResult(newPwdEdit.getText(), true);
              }
              
          }

		@Override
		public void onClick(View v) {
			 try {
				 com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
		            } catch (Throwable e) {
			}
			onSubmitClick(v);
		}
      });
      
      // After a completed reset, posts UserInfoEvent(1) and closes the screen.
      resetConfirmBack.setOnClickListener(new View.OnClickListener() {
          public void onResetCompleteClick(View view) {
              // The event is posted before finish so subscribers hear of it even as this screen
              // closes.
              EventBus.getDefault().post(new UserInfoEvent(1));
              finish();
          }

		@Override
		public void onClick(View v) {
			 try {
				 com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
		            } catch (Throwable e) {
			}
			onResetCompleteClick(v);
			
		}
      });
      // Opens either the bind-phone dialog or the send-code dialog.
      forgetPasswordView.setOnClickListener(new View.OnClickListener() {
          public void onForgetClick(View view) {
              onForgetPasswordClick();
          }

		@Override
		public void onClick(View v) {
			 try {
				 com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
		            } catch (Throwable e) {
			}
			onForgetClick(v);
		}
      });
    
      // Despite the variable name, this skin colour is used as the background of the current
      // field's container.
      int textColor = SkinManager2.getInstance().getColor(SkinColorType.MSG_BOX);
      View container = this.findViewById(R.id.userinfo_current_pwd_edit_container);
      container.setBackgroundColor(textColor);
      
      // The automatic send uses showError false, so a failed automatic request shows nothing.
      if (needAutoSendCode) {
          sendVerifyCode(false);
      }
      // Must come after the fields are configured: it replaces their touch listeners and
      // transformation methods.
      initKeyboard();
  }

	/**
	 * Attaches the custom password keyboard to the password fields. The root view must be a
	 * LinearLayout that contains the sv_main ScrollView.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initKeyboard() {
		// The cast fails if the layout root is not a LinearLayout.
		LinearLayout viewGroup = (LinearLayout) getView();
		ScrollView svMain = (ScrollView) viewGroup
				.findViewById(R.id.sv_main);
		keyboardHelper = new KeyboardHelper(getContext(), viewGroup, svMain);
		keyboardHelper.setXorKey(pwdKey);

		// In code mode the current field keeps the system keyboard and shows plain text, so only
		// password mode gives it the custom keyboard and bullets.
		if (!isLowRisk) {
			currentPwdEdit.getEditText().setOnTouchListener(
					new KeyboardTouchListener(keyboardHelper,
							6, -1, null));
			currentPwdEdit.getEditText().setTransformationMethod(
					new BulletPasswordTransformation());
			ViewUtils.disableSuggestions(currentPwdEdit.getEditText());
		}

		// The new and confirm fields always use the custom keyboard.
		newPwdEdit.getEditText().setOnTouchListener(
				new KeyboardTouchListener(keyboardHelper,
						6, -1, null));
		confirmPwdEdit.getEditText().setOnTouchListener(
				new KeyboardTouchListener(keyboardHelper,
						6, -1, null));

		// Bullet masking replaces whatever transformation setPassword installed earlier.
		newPwdEdit.getEditText().setTransformationMethod(
				new BulletPasswordTransformation());
		confirmPwdEdit.getEditText().setTransformationMethod(
				new BulletPasswordTransformation());

		// Disabling suggestions keeps the typed passwords out of the input method's suggestion
		// handling.
		ViewUtils.disableSuggestions(newPwdEdit.getEditText());
		ViewUtils.disableSuggestions(confirmPwdEdit.getEditText());
	}
	
	/**
	 * Back first closes the custom keyboard if it is open. Only a later press reaches the default
	 * back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Repeated key events caused by holding the key go straight to the default handling.
			if (event.getRepeatCount() == 0) {
				// 软键盘处理逻辑
				if (keyboardHelper.visible) {
					keyboardHelper.hide();
					keyboardHelper.clearKeyboardState();
					keyboardHelper.resetScroll();
					return true;
				} else {
					return super.onKeyDown(keyCode, event);
				}

			} else {
				return super.onKeyDown(keyCode, event);
			}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

  /**
   * Chooses the dialog by whether a phone number is known, then sets the inherited codeSent flag
   * either way.
   */
  private void onForgetPasswordClick() {
      
      // An empty verifyMobile means no bound phone.
      if (TextUtils.isEmpty(verifyMobile)) {
          showBindPhoneDialog();
      } else {
          showSendCodeDialog();
      }
      
      this.codeSent = true;
  }
  
  private void showSendCodeDialog() {
      // A second tap while the dialog is up does nothing, so dialogs never stack.
      if (sendCodeDialog != null && sendCodeDialog.isShowing()) {
          return ;
      }
      
      sendCodeDialog = new MessageDialog(getActivity());
      // The message ends with the masked number from MobileEncryptor.formatMobile.
      sendCodeDialog.setMessage("当前帐号已经绑定手机号，可通过短信验证码修改密码。即将发送验证码至".concat(
              MobileEncryptor.formatMobile(verifyMobile)));
      sendCodeDialog.setButtonMode(2);
      sendCodeDialog.setTitleVisible(false);
      sendCodeDialog.setPositiveHint("确定");
      sendCodeDialog.setNegativeHint("取消");
      
      // Confirm opens a new ModifyPasswordActivity in code mode with auto-send, using the argument
      // keys initViews reads, then closes this screen. Cancel only dismisses the dialog.
      sendCodeDialog.setOnDialogClickListener(new DialogClickListener() {
          @Override
          public void onPositiveClick() {
              // need_auto_send_code makes the new screen send the SMS at once, silently.
              Intent intent = new Intent(hostActivity, ModifyPasswordActivity.class);
              Bundle bundle = new Bundle();
              bundle.putBoolean("is_low_risk", true);
              bundle.putString("verify_mobile", verifyMobile);
              bundle.putString("title_name", "修改密码");
              bundle.putBoolean("need_auto_send_code", true);
              intent.putExtras(bundle);
              hostActivity.startActivity(intent);
              UserInfoModifyPassWordFragment.this.finish();
          }
          
          @Override
          public void onOptionClick(DialogOption dialogOption) {}
          
          @Override
          public void onNegativeClick() {
              sendCodeDialog.dismiss();
          }
      });
      
      sendCodeDialog.show();

  }
  
  /**
   * Offers to bind a phone when none is on record. Confirm opens SetOrBindPhoneActivity and closes
   * this screen.
   */
  private void showBindPhoneDialog() {
      // The same single-instance guard as the send-code dialog.
      if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
          return ;
      }

      bindPhoneDialog = new MessageDialog(getActivity());
      bindPhoneDialog.setMessage("当前帐号尚未绑定手机，绑定手机后可通过短信验证码修改密码");
      bindPhoneDialog.setButtonMode(2);
      bindPhoneDialog.setTitleVisible(false);
      bindPhoneDialog.setPositiveHint("绑定手机");
      bindPhoneDialog.setNegativeHint("取消");
      bindPhoneDialog.setOnDialogClickListener(new DialogClickListener() {

          @Override
          public void onPositiveClick() {
              // The dialog is dismissed before finishing so it does not outlive the fragment.
              SetOrBindPhoneActivity.start(hostActivity);
              bindPhoneDialog.dismiss();
              UserInfoModifyPassWordFragment.this.finish();
          }

          @Override
          public void onOptionClick(DialogOption dialogOption) {
          }

          @Override
          public void onNegativeClick() {
              bindPhoneDialog.dismiss();
          }
      });

      bindPhoneDialog.show();
  }

/**
 * Runs the blocking account requests on the work looper and reports each outcome to resultHandler
 * by message code: 2 success, 3 failure, 7 reset complete, 9 account choice.
 */
private class PasswordSubmitHandler extends SafeHandler {
      
      public PasswordSubmitHandler(Looper looper) {
          super(looper);
      }
      
      /**
       * Message 1 changes or resets the password. Message 8 first verifies the SMS code when no
       * user is logged in.
       */
      @Override
      public void handleMessage(Message msg) {
          String code;
          switch (msg.what) {
          // msg.obj is read only in code mode. It carries the security token of the account chosen
          // in the account list, and is absent otherwise.
          case 1:
              // The code-mode reset sends the mobile, the encrypted new password and the code
              // typed in the current field.
              if (isLowRisk) {
                  // A non-String obj, including none, gives a null token.
                  code = msg.obj instanceof String ? (String) msg.obj : null;
                  ResetPwdProtocol resetPwdProtocol = new ResetPwdProtocol();
                  ResetPwdProtocol.ResetPwdResult resetPwdResult = resetPwdProtocol.resetPassword(verifyMobile,
                                  encryptPassword(newPwdEdit.getText(), pwdKey),
                                  currentPwdEdit.getText(), code, 3);
                  
                  // Success goes to message 7 when reached from retrieve-password, else to message
                  // 2. Removing pending copies first keeps at most one queued.
                  if (resetPwdResult != null && resetPwdResult.status == 1) {
                      if (comeFromRetrievePwd) {
                          resultHandler.removeMessages(7);
                          resultHandler.sendEmptyMessage(7);
                      } else {
                          resultHandler.removeMessages(2);
                          resultHandler.sendEmptyMessage(2);
                      }
                  } else if(resetPwdResult != null && resetPwdResult.status == 0){
                      // Status 0 passes the server error code as arg1 of message 3 with no obj, so
                      // the result handler uses only its code table or the generic toast.
                      sendErrorMessage(resetPwdResult.errorCode);
                  } else {
                      // A null result or any other status shows the generic failure.
                      resultHandler.removeMessages(3);
                      resultHandler.sendEmptyMessage(3);
                  }
                  return ;
              }
              
              // Password mode encrypts both passwords with pwdKey before the request.
              String encryptCurrentPwd = encryptPassword(currentPwdEdit.getText(), pwdKey);
              String encryptNewPwd = encryptPassword(newPwdEdit.getText(), pwdKey);
              ModifyPasswordApi.ModifyPasswordResult modifyPasswordResult = 
                  ModifyPasswordApi.modifyPassword(encryptCurrentPwd, encryptNewPwd);
              
              if (modifyPasswordResult != null && modifyPasswordResult.status == 1) {
                  resultHandler.removeMessages(2);
                  resultHandler.sendEmptyMessage(2);
              } else if (modifyPasswordResult != null && modifyPasswordResult.status == 0) {
                  // Status 0 puts the server data in obj as the error text, and the error code in
                  // arg1.
                  Message resultMsg = new Message();
                  resultMsg.obj = modifyPasswordResult.data;
                  resultMsg.arg1 = modifyPasswordResult.errorCode;
                  resultMsg.what = 3;
                  resultHandler.removeMessages(3);
                  resultHandler.sendMessage(resultMsg);
              } else {
                  resultHandler.removeMessages(3);
                  resultHandler.sendEmptyMessage(3);
              }
              
              break;
          case 8:
              // Verifies the typed SMS code for verifyMobile before any reset.
              ModifyPasswordBySmsApi modifyPasswordBySmsApi = new ModifyPasswordBySmsApi();
              AccountCheckResult accountCheckResult = modifyPasswordBySmsApi.verifyAndModify(verifyMobile,
                      currentPwdEdit.getText(), ModifyPasswordBySmsApi.smsType);
              
              // On success, several accounts with needSelect set go to message 9 so the user can
              // pick one. Otherwise message 1 runs straight away without a token.
              if (accountCheckResult != null && accountCheckResult.isSuccess()) {
                  if (accountCheckResult.needSelect && accountCheckResult.accounts != null
                              && !accountCheckResult.accounts.isEmpty()) {
                          resultHandler.removeMessages(9);
                          Message resultMsg = Message.obtain();
                          resultMsg.what = 9;
                          resultMsg.obj = accountCheckResult.accounts;
                          resultHandler.sendMessage(resultMsg);
                  } else {
                      // Posted to this same handler, so the reset runs on the work looper right
                      // after this message.
                      submitHandler.removeMessages(1);
                      submitHandler.sendEmptyMessage(1);
                  }
              } else {
                  // A null result reports error code 0, which maps to the generic toast.
                  sendErrorMessage(accountCheckResult == null ? 0 : accountCheckResult.errorCode);
              }
              break;
          default:
              break;
          }
          super.handleMessage(msg);
      }
      
      /**
       * Posts message 3 with only an error code in arg1. Any queued message 3 is replaced.
       */
      private void sendErrorMessage(int status) {
          Message resultMsg = new Message();
          resultMsg.arg1 = status;
          resultMsg.what = 3;
          resultHandler.removeMessages(3);
          resultHandler.sendMessage(resultMsg);
      }
  }
  
  /**
   * Live check for the new and confirm fields. Incomplete input (empty, outside 8..16, weak) only
   * clears a forbidden-character error and never shows a new one.
   */
  private void validateNewPassword(KGInputEditText newPwdEdit, String text) {
      // Empty text clears only a forbidden-character error.
      if (TextUtils.isEmpty(text)) {
          clearNewPwdError(newPwdEdit);
          return;
      }
      
      // Forbidden characters are flagged at once, even before the length is valid.
      if (UserAccountUtils.hasForbiddenChars(text, pwdKey)) {
          newPwdEdit.setShowTipIcon(true);
          newErrorResId = R.string.kg_reg_toast_pws_err_chart_new;
          showNewPwdError(newPwdEdit, newErrorResId);
          return;
      }
      
      // For example, "abc" has no forbidden characters but is too short, so no error appears while
      // typing.
      if (text.length() > 16 || text.length() < 8 || UserAccountUtils.isWeakPassword(text, pwdKey)) {
          clearNewPwdError(newPwdEdit);
          return;
      }
      
      // Only a complete, valid password is compared with the current one. If the comparison
      // passes, any error still shown is cleared.
      if (isSameAsCurrentPassword(text, pwdKey)) {
          newPwdEdit.setShowTipIcon(true);
          newErrorResId = R.string.kg_userinfo_modify_pwd_err_new;
          showNewPwdError(newPwdEdit, newErrorResId);
      } else if (newPwdEdit.isErrorShown()) {
          // Reached only when the text is valid and differs from the current password.
          newPwdEdit.setShowTipIcon(false);
          clearErrorState();
      }
  }

  /**
   * Clears the error on a field only when the error shown is the forbidden-character one. It
   * compares the resolved strings of that resource and of newErrorResId.
   */
  private void clearNewPwdError(KGInputEditText input) {
      // Errors such as length or mismatch stay until a stronger check clears them.
      if (input.isErrorShown() && getContext().getResources()
          .getString(R.string.kg_reg_toast_pws_err_chart_new)
          .equals(getContext().getResources().getString(newErrorResId))) {
          input.setShowTipIcon(false);
          clearErrorState();
      }
  }
  
  /**
   * Rebuilds the tips span after a skin change so the number takes the new headline colour.
   */
  @Override
  protected void onSkinAllChanged() {
      super.onSkinAllChanged();
      this.updateTipsText();
  }
  
  /**
   * Colours the masked number in the "sent to" tip. The tip is hidden outside code mode or without
   * a number.
   */
  private void updateTipsText() {
      int newColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
      // Built before the mode check; it is unused when the tip is hidden.
      String tipsString = "已发送验证短信到" + MobileEncryptor.formatMobile(verifyMobile);
      
      // The early return keeps the tip hidden even though showCodeMode made it visible.
      if (!isLowRisk || TextUtils.isEmpty(verifyMobile)) {
          tipsView.setVisibility(View.GONE);
          return ;
      }
      
      SpannableStringBuilder spanBuilder = new SpannableStringBuilder(tipsString);
      ForegroundColorSpan span = new ForegroundColorSpan(newColor);
      // Start index 8 is the length of the fixed Chinese prefix, so only the masked number is
      // coloured.
      spanBuilder.setSpan(span, 8, tipsString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      tipsView.setText(spanBuilder);
  }
  
  /**
   * Shared focus check for the new and confirm fields. It runs on both gaining and losing focus
   * and shows at most one error.
   */
  private void validateOnFocusChange(KGInputEditText edit, boolean hasFocus) {
      // Gaining focus on a field with an error clears both the error and the text, so the user
      // starts over.
      if (hasFocus && edit.isErrorShown()) {
          clearErrorState();
          edit.setText("");
          return ;
      }

      // Empty text skips all checks.
      if (!TextUtils.isEmpty(edit.getText())) {
          // Unlike the live check, focus changes report length and weakness errors. The order is:
          // length or weakness, forbidden characters, same as current, then mismatch.
          if (edit.getText().length() > 16 
                  || edit.getText().length() < 8 
                  || UserAccountUtils.isWeakPassword(edit.getText(), pwdKey)) {
              edit.setShowTipIcon(true);
              newErrorResId = R.string.kg_reg_toast_pwd_err;
              showNewPwdError(edit, newErrorResId);
          } else if (UserAccountUtils.hasForbiddenChars(edit.getText(), pwdKey)) {
              edit.setShowTipIcon(true);
              newErrorResId = R.string.kg_reg_toast_pws_err_chart_new;
              showNewPwdError(edit, newErrorResId);
          } else if (isSameAsCurrentPassword(edit.getText(), pwdKey)) {
              edit.setShowTipIcon(true);
              newErrorResId = R.string.kg_userinfo_modify_pwd_err_new;
              showNewPwdError(edit, newErrorResId);
          } else if (TextUtils.isEmpty(newPwdEdit.getText()) || TextUtils.isEmpty(confirmPwdEdit.getText())) {
              // When one of the two fields is still empty, only the new field reports; isConfirm
              // false sends message 4 if it matches the current password, otherwise message 5.
              if (edit == newPwdEdit) {
                  sendSubmitResult(edit.getText(), false);
              }
          } else if (!confirmPwdEdit.getText().equals(newPwdEdit.getText())) {
              // Once both fields are filled, a mismatch is always shown on the confirm field,
              // whichever field changed focus.
              confirmPwdEdit.setShowTipIcon(true);
              newErrorResId = R.string.kg_reg_pwd_different;
              showNewPwdError(confirmPwdEdit, newErrorResId);
          } else if (confirmPwdEdit.isErrorShown()) {
              confirmPwdEdit.setShowTipIcon(false);
              clearErrorState();
          }
      }
  }
  
  /**
   * Shows the retrieve-by-mail link only when an email is known, and attaches its click handling.
   */
  private void setupRetrieveByMail() {
      // A null or empty userEmail hides the link.
      if (!TextUtils.isEmpty(userEmail)) {
          retrieveByMailView.setVisibility(View.VISIBLE);
      } else {
          retrieveByMailView.setVisibility(View.GONE);
      }
      
      // An email already sent opens the verify page with the stored data. Otherwise a new email is
      // requested first.
      retrieveByMailListener = new View.OnClickListener() {
          public void onRetrieveMailClick(View view) {
              // The bundle reuses the inherited aesKey so the verify page can match the earlier
              // email request.
              if (hasSendEmail) {
                  Bundle bundle = new Bundle();
                  bundle.putBoolean("hasSendSMSCode", true);
                  bundle.putString("mobile", verifyMobile);
                  bundle.putString("mail", userEmail);
                  bundle.putBoolean("hasSendEmail", hasSendEmail);
                  bundle.putString("username", userName);
                  bundle.putString("aeskey", aesKey);
                  bundle.putBoolean("hasSendEmail", true);
                  
                  MobileEncryptor.openVerifyPage(hostActivity, bundle);
                  codeSent = true;
              } else {
                  // hasSendSmsCode true is forwarded to the verify page.
                  resendVerifyEmail(userName, true);
              }
          }

		@Override
		public void onClick(View v) {
			 try {
				 com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
		            } catch (Throwable e) {
			}
			onRetrieveMailClick(v);
		}
      };
      
      retrieveByMailView.setOnClickListener(retrieveByMailListener);
  }
  
  /**
   * Toggles the widgets that belong to only one mode. The send-code button, its line, the
   * new-password toggle and the tips belong to code mode; the old-password toggle belongs to
   * password mode.
   */
  private void showCodeMode(boolean isLowRisk) {
      if (isLowRisk) {
          codeAgainLine.setVisibility(View.VISIBLE);
          sendCodeButton.setVisibility(View.VISIBLE);
          newPwdToggle.setVisibility(View.VISIBLE);
          tipsView.setVisibility(View.VISIBLE);
          oldPwdToggle.setVisibility(View.GONE);
      } else {
          codeAgainLine.setVisibility(View.GONE);
          sendCodeButton.setVisibility(View.GONE);
          newPwdToggle.setVisibility(View.GONE);
          tipsView.setVisibility(View.GONE);
          oldPwdToggle.setVisibility(View.VISIBLE);
      }
  }
  
  /**
   * Requests a verification email on the io scheduler and opens the verify page on success. A
   * progress dialog covers the request.
   */
  public void resendVerifyEmail(final String userName, final boolean hasSendSmsCode) {
      showProgressDialog(false);
      // A fresh key is generated before the request so the email API and the verify page receive
      // the same aesKey.
      aesKey = PasswordCrypto.generateAesKey();
      // Keeping the subscription lets onDestroy cancel a pending request.
      resendSubscription = Observable.just(userName).subscribeOn(Schedulers.io()).map(new Func1() {
          public SendEmailResult requestEmailCode(String userName) {
              EmailCodeApi api = new EmailCodeApi();
              int emailType = EmailCodeApi.emailType;
              SendEmailResult result = api.send(userName, aesKey, emailType);
              return result;
          }

		@Override
		public Object call(Object t) {
			return requestEmailCode((String)t);
		}
      }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
          // The progress dialog is dismissed first whatever the outcome. A null result or an
          // unknown status then shows nothing else.
          public void handleEmailResponse(SendEmailResult result) {
              dismissProgressDialog();
              // Status 1 with zero remaining tries shows the daily-limit toast and opens nothing.
              if (result != null && result.getStatus() == 1) {
                  // A remaining count of zero means the request succeeded but today's attempts are
                  // used up.
                  if (result.getRemainTimes() == 0) {
                      showToast("您今天的邮箱验证次数用光了，请明天重试");
                  } else {
                      Bundle bundle = new Bundle();
                      bundle.putString("username", userName);
                      bundle.putString("mobile", result.getMobile());
                      bundle.putString("code", result.getCode());
                      bundle.putString("aeskey", aesKey);
                      bundle.putString("mail", result.getMail());
                      bundle.putBoolean("hasSendEmail", true);
                      bundle.putBoolean("hasSendSMSCode", hasSendSmsCode);
                      MobileEncryptor.openVerifyPage(hostActivity, bundle);
                      showToast("已重新发送邮件，请查收");
                  }
              } else if (result != null && result.getStatus() == 0) {
                  // Status 0 shows a generic send-failure toast.
                  showToast("发送失败，请稍后再试");
              }
              
          }

		@Override
		public void call(Object t) {
			handleEmailResponse((SendEmailResult) t);
		}
      });
  }
  
  /**
   * Whether a new password (as typed with the key) is the current one. In low-risk mode the
   * current field holds a text-message code, so no password is the same as it.
   */
  private boolean isSameAsCurrentPassword(String typed, int key) {
      // A null typed value, or a current field not yet bound, also counts as different. The key
      // argument is not used in the comparison.
      if (isLowRisk || typed == null || currentPwdEdit == null) {
          return false;
      }
      return typed.equals(currentPwdEdit.getText());
  }

  /**
   * Turns a validated new password into a result message: 4 when it equals the current password, 6
   * for a confirmed submit, otherwise 5.
   */
  private void sendSubmitResult(String text, boolean isConfirm) { 
      if (isSameAsCurrentPassword(text, pwdKey)) {
          resultHandler.sendEmptyMessage(4);
      } else if (isConfirm) {
          resultHandler.sendEmptyMessage(6);
      } else {
          resultHandler.sendEmptyMessage(5);
      } 
  }
  
  /**
   * Starts the network submit. Logged-in users go straight to the change (message 1); others first
   * verify the SMS code (message 8).
   */
  protected void submitModify() {
      // With no network it returns before any progress dialog is shown.
      if (!DisplayUtils.isNetworkAvailable(getActivity())) {
          return ;
      }
      
      showProgressDialog(false);
      // The login state decides the path: message 1 for a logged-in user, message 8 for the SMS
      // check first.
      if (UserPrefs.hasValidUser()) {
          // 已登录用户直接提交修改
          submitHandler.removeMessages(1);
          submitHandler.sendEmptyMessage(1);
      } else {
          // 未登录用户先校验验证码并确认帐号
          submitHandler.removeMessages(8);
          submitHandler.sendEmptyMessage(8);
      }
  }

  /**
   * Main-thread side of the submit flow. It dismisses progress, shows results and, for message 9,
   * asks which account to reset.
   */
  class PasswordResultHandler extends SafeHandler {

      @Override
      public void handleMessage(Message msg) {
          super.handleMessage(msg);
          switch (msg.what) {
          case 2:// 修改密码成功
              // The success dialog cannot be dismissed without pressing its button, so the logout
              // steps always run.
              dismissProgressDialog();
              TaskDispatcher.dispatch(new EasyTraceTask(getActivity(), StatisticsKeys.modifyPasswordSuccess));
              new MessageDialog.Builder(getContext()).setAllowDismiss(false)
                      .setMessage2("密码修改成功,请重新登录").setPositiveHint("知道了")
                      .setButtonMode(1)
                      .setOnDialogClickListener(new DialogClickListener() {

                          @Override
                          public void onOptionClick(DialogOption dialogOption) {
                          }

                          @Override
                          public void onPositiveClick() {
                              // Main-navigation callers get a login event. Others broadcast the
                              // change, clear the saved password, log out and open the login page.
                              if (fromMainNavi) {
                                  EventBus.getDefault().post(
                                          new AccountEvent.LoginEvent(true));
                              } else {
                                  // The broadcast carries is_modify_password so receivers can tell
                                  // a password change from other profile edits.
                                  Intent intent = new Intent(
                                          "com.zaltatro.android.action.ACTION_USERINFO_MODIFY_SUCCESS");
                                  intent.putExtra("is_modify_password", true);
                                  BroadcastHelper.send(intent);
                                  // 修改密码成功后，退出登录
                                  LoginHelper
                                          .getInstance()
                                          .saveLoginUserInfo(
                                                  UserPrefs.getUserName(),
                                                  "",
                                                  UserPrefs.getValidUserId(),
                                                  null);
                                  // The login info is saved with an empty password before logout,
                                  // so the old password is no longer stored.
                                  UserLogoutHelper.logoutAndClearData();
                                  DebugLog.log("修改密码登出");
                                  // 修改成功后，跳到登陆
                                  KGSystemUtil.startLoginFragment(getContext(),
                                          false, "其他");
                              }

                              // The screen closes on either path.
                              finish();
                          }

                          @Override
                          public void onNegativeClick() {

                          }
                      }).build().show();
              break;
          case 3: // 修改密码失败
              dismissProgressDialog();
              // Only the status-0 reply of ModifyPasswordApi sets obj; other failures leave it
              // null.
              Object errorMsg = msg.obj;
              // These server codes are shown as errors on the current field, each with its own
              // resource; any other code falls through to the text in obj.
              if (30730 == msg.arg1 || 300731 == msg.arg1) {
                  currentPwdEdit.setShowTipIcon(true);
                  currentErrorResId = R.string.kg_userinfo_modify_pwd_error;
                  showCurrentPwdError(currentPwdEdit, currentErrorResId);
              } else if (20020 == msg.arg1) {
                  currentPwdEdit.setShowTipIcon(true);
                  currentErrorResId = R.string.kg_verify_error_msg_mobile_code_invalid;
                  showCurrentPwdError(currentPwdEdit, currentErrorResId);
              } else if (20021 == msg.arg1) {
                  currentPwdEdit.setShowTipIcon(true);
                  currentErrorResId = R.string.kg_userinfo_modify_pwd_mobile_code_error;
                  showCurrentPwdError(currentPwdEdit, currentErrorResId);
              } else if (errorMsg != null) {
                  // Blank server text is replaced by the generic failure toast.
                  String msgStr = (String) errorMsg;
                  if (!TextUtils.isEmpty(msgStr)) {
                      showToast(msgStr);
                  } else {
                      showToast("请求失败，请稍后再试");
                  }
              } else {
                  showToast("请求失败，请稍后再试");
              }
              break;
          // Shown when the new password equals the current one.
          case 4: // 请重新输入新密码
              newPwdEdit.setShowTipIcon(true);
              newErrorResId = R.string.kg_userinfo_modify_pwd_err_new;
              showNewPwdError(newPwdEdit, newErrorResId);
              break;
          // Only a confirmed submit from the submit button reaches the network.
          case 6:// 修改密码
              submitModify();
              break;
          // A reset reached from retrieve-password ends on the complete layout instead of a
          // dialog.
          case 7:
              dismissProgressDialog();
              hideSoftInput();
              resetCompleteLayout.setVisibility(View.VISIBLE);
              modifyPwdContainer.setVisibility(View.GONE);
              break;
          // Lists the accounts bound to the mobile. Choosing one sends message 1 with that
          // account's security token; cancelling only dismisses progress.
          case 9:
                  // A non-List obj gives the dialog a null list.
                  List<AccountItem> accounts = (msg.obj instanceof List) ? (List<AccountItem>)msg.obj : null;
                  AccountListDialog dialog = new AccountListDialog(getActivity(), accounts, new AccountListDialog.OnAccountSelectListener() {
                      
                      @Override
                      public void onAccountSelected(AccountItem account) {
                          // Removing any pending message 1 before queuing keeps only one reset
                          // request from being queued.
                          submitHandler.removeMessages(1);
                          Message resultMsg = Message.obtain();
                          resultMsg.what = 1;
                          resultMsg.obj = account.getSecurityToken();
                          submitHandler.sendMessage(resultMsg);
                      }
                      
                      @Override
                      public void onCancel() {
                          // Cancelling ends the flow with no request, so only the progress dialog
                          // needs closing.
                          dismissProgressDialog();
                      }
                  }, 3, verifyMobile, currentPwdEdit.getText());
                  
                  dialog.show();
                  break;
          default:
              break;
          }
      }
      
  }

  /**
   * Shows an error popup on the new or confirm field. In code mode it is offset by the width of
   * the visible new-password toggle; otherwise no offset is used.
   */
  public void showNewPwdError(View view, int resId) {
      if (isLowRisk) {
          showErrorPopupResOffset(view, resId, newPwdToggle.getWidth());
      } else {
          showErrorPopupRes(view, resId);
      }
  }
  
  /**
   * Offsets the current-field popup by the widget beside it: the send-code button in code mode,
   * the old-password toggle otherwise.
   */
  public void showCurrentPwdError(View view, int resId) {
      if (isLowRisk) {
          showErrorPopupResOffset(view, resId, sendCodeButton.getWidth());
      } else {
          showErrorPopupResOffset(view, resId, oldPwdToggle.getWidth());
    }
}
}
