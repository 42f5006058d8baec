/*
 * Provides the behaviour shared by the account sign-in and registration screens: agreement links
 * and consent checkboxes, a toast line that hides itself after a few timer ticks, an anchored
 * error popup and title-bar tinting. onAttach builds the popup and reads the screen size.
 * onViewCreated wires the listeners and creates the three handlers, so anything posting to
 * uiHandler needs the view to exist first. Background work reports back through numbered messages
 * that RegResultHandler turns into toasts, dialogs, progress changes or finishing the activity. A
 * one-second Timer, started in onResume and cancelled in onPause, drives the toast countdown.
 */
package com.zaltatro.common.useraccount.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.useraccount.api.UserInfoLoader;
import com.zaltatro.common.useraccount.app.onekey.ChinaMobileLoginPresenter;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.userinfo.UserInfoBindEmailFragment;
import com.zaltatro.common.userinfo.UserInfoBindMobileVerdifyFragment;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegBaseFragment extends DelegateFragment {
    public static String FRAGMENT_TAG_MOBILE_CODE = "RegByMobileCode";

    public static String EXTRA_MOBILE = "REGMobile";
    public static String EXTRA_PASSWORD = "REGPassword";
    public static String EXTRA_FROM_SHORTMSG_LOGIN = "from_shortmsg_login";
    public static int TYPE_FIRST = 1;
    public static int TYPE_SECOND = 2;
    public static String EXTRA_AUTO_SEND_MSG = "auto_send_msg";
    public static String EXTRA_QUICK_LOGIN_SECURITY_PARAM = "quick_login_securityparam";
    public static int TYPE_THIRD = 3;
    public static String EXTRA_QUICK_LOGIN_ACCESS_TOKEN = "quick_login_accesstoken";
    public static String EXTRA_QUICK_LOGIN_ACCESS_KEY = "quick_login_accesskey";
    public static String EXTRA_QUICK_LOGIN_OPERATOR_TYPE = "quick_login_operatortype";
    public static String EXTRA_QUICK_LOGIN_MOBILE = "quick_login_mobilestr";
    public static String EXTRA_FROM_QUICK_LOGIN = "from_quick_login";
    /**
     * Set to true when the user leaves through an agreement link or the mobile-verify screen; this
     * class only ever sets it and never reads it.
     */
    protected boolean loginTriggered;
    protected boolean cmccLoginTriggered;
    public static String EXTRA_FROM_TYPE = "FROM_TYPE";
    public static String EXTRA_FROM = "REGFrom";
    public static String EXTRA_SLIDER_ID = "REGSliderId";
    /** The registration takes over a phone number that another account had (it is to be moved over). */
    public static String EXTRA_IS_REBIND = "REGIsRebind";
    public static String LOGIN_RESULT_ACTION = "";
    public static String THIRD_LOGIN_SUCCESS_ACTION  = "com.zaltatro.android.user_resiter.third_login.success";

    /**
     * Created anew by each startCountdown call and cancelled and cleared in onPause, so each
     * resume/pause pair owns its own Timer.
     */
    Timer mTimer;
    /**
     * Created once per attach and reused for every error message; anchorView weakly remembers
     * which view it was last dropped from, so a message for another field can close it first.
     */
    protected PopupWindow errorPopup;
    protected WeakReference<View> anchorView;
    private View errorView;
    private TextView errorText;
    public Context hostContext;
    public DisplayMetrics displayMetrics;
    private LinearLayout.LayoutParams errorLayoutParams;
    public String pendingText = "";
    /**
     * Number of timer ticks a toast stays up; showToast and showToastRes reset countdown to it.
     */
    private static int DEFAULT_COUNTDOWN = 4;
    /**
     * Fallbacks that are kept when the display reports a zero width or height in onAttach.
     */
    public int screenWidth = 1000;
    public int screenHeight = 1800;
    private TextView toastText;
    private CheckBox checkBox;
    private CheckBox checkBoxCmcc;
    private View checkboxLayout;
    private View checkboxLayoutCmcc;
    /**
     * Handles clicks on the service and privacy agreement links.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        // Routes by view id: either service-agreement id opens the service agreement, either
        // privacy id opens the privacy agreement, and the operator link picks a page by operator
        // type. Each recognised id sets loginTriggered, and any other id does nothing.
        public void handleClick(View v) {
            int id = v.getId();
            if (id != R.id.kg_login_copyright_server && id != R.id.kg_login_copyright_server_cmcc) {
                if (id != R.id.kg_login_copyright_privacy && id != R.id.kg_login_copyright_privacy_cmcc) {
                    if (id == R.id.cmcc_copyright_server) {
                        AbsFrameworkActivity context = (AbsFrameworkActivity) getContext();
                        if (context != null) {
                            // Operator types 2 and 3 get their own agreement pages; every other
                            // value, including unknown types, falls back to the default operator
                            // page.
                            int type = ChinaMobileLoginPresenter.getOperatorInfo().operatorType;
                            if (type == 2) {
                                FragmentLauncher.openCmccAgreementType2(context);
                            } else if (type == 3) {
                                FragmentLauncher.openCmccAgreementType3(context);
                            } else {
                                FragmentLauncher.openCmccAgreement(context);
                            }
                        }
                        // Unlike the other two branches, this report is sent even when no context
                        // was available to open the page.
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.EVENT_COPYRIGHT_PRIVACY).setSvar1("一键登录移动协议"));
                        RegBaseFragment.this.loginTriggered = true;
                    }
                } else {
                    AbsFrameworkActivity context = (AbsFrameworkActivity) RegBaseFragment.this.getContext();
                    if (context != null) {
                        FragmentLauncher.openPrivacyAgreement(context);
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.EVENT_COPYRIGHT_PRIVACY).setSvar1(RegBaseFragment.this.getStatisticsSource()));
                    }
                    RegBaseFragment.this.loginTriggered = true;
                }
            } else {
                AbsFrameworkActivity context = (AbsFrameworkActivity) RegBaseFragment.this.getContext();
                if (context != null) {
                    FragmentLauncher.openServerAgreement(context);
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.EVENT_COPYRIGHT_SERVER).setSvar1(RegBaseFragment.this.getStatisticsSource()));
                }
                RegBaseFragment.this.loginTriggered = true;
            }
        }

        @Override
        public void onClick(View v) {
            // Click recording is best effort: any failure in it is swallowed so the link still
            // opens.
            try {
                DataCollector.getInstance().recordClick(v);
            } catch (Throwable throwable) {
            }
            handleClick(v);
        }
    };
    Handler mTimerHandler = null;
    /**
     * Nothing in this class sets it; once it is true, startCountdown schedules nothing and running
     * ticks stop posting.
     */
    public boolean mTimerStopped = false;
    public int countdown = DEFAULT_COUNTDOWN;
    public Handler uiHandler = null;
    private ImageView actionIcon;
    private Button actionButton;
    public Handler userInfoHandler = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the inflation context and as the Activity whose window supplies the screen size
        // below.
        this.hostContext = activity;
        errorView = LayoutInflater.from(hostContext).inflate(R.layout.kg_input_edittext_error, null);
        errorView = LayoutInflater.from(hostContext).inflate(R.layout.kg_input_edittext_error, null);
        errorText = (TextView) errorView.findViewById(R.id.kg_input_error_text);
        // The popup spans the full width and wraps its height; the error text inside is placed by
        // a right margin that is set each time the popup is shown.
        errorPopup = new PopupWindow(errorView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        errorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        displayMetrics = new DisplayMetrics();
        ((Activity) hostContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Keeps the 1000 x 1800 defaults if the display reports a zero dimension, so the margin
        // and offset arithmetic never works from zero.
        if(displayMetrics!=null&&displayMetrics.widthPixels!=0&&displayMetrics.heightPixels!=0){
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handlers are created here rather than in onAttach, so uiHandler, userInfoHandler and
        // mTimerHandler stay null until the view exists; the timer started in onResume relies on
        // mTimerHandler being set.
        bindClickListeners(view);
        userInfoHandler = new UserInfoHandler(this);
        uiHandler = new RegResultHandler(this);
        mTimerHandler = new CountdownHandler(this);
    }

    /**
     * Every view looked up here is optional: a layout without a given link or checkbox row simply
     * skips that wiring, and the checkbox getters then report false.
     */
    private void bindClickListeners(View ploginView) {
        View serverCopyrightTv = ploginView.findViewById(R.id.kg_login_copyright_server);
        if (serverCopyrightTv != null) {
            serverCopyrightTv.setOnClickListener(clickListener);
        }
        View serverCopyrightTvCmcc = ploginView.findViewById(R.id.kg_login_copyright_server_cmcc);
        if (serverCopyrightTvCmcc != null) {
            serverCopyrightTvCmcc.setOnClickListener(clickListener);
        }
        View privacyTv = ploginView.findViewById(R.id.kg_login_copyright_privacy);
        if (privacyTv != null) {
            privacyTv.setOnClickListener(clickListener);
        }
        View privacyTvCmcc = ploginView.findViewById(R.id.kg_login_copyright_privacy_cmcc);
        if (privacyTvCmcc != null) {
            privacyTvCmcc.setOnClickListener(clickListener);
        }
        View cmccServerCopyrightTv = ploginView.findViewById(R.id.cmcc_copyright_server);
        if (cmccServerCopyrightTv != null) {
            cmccServerCopyrightTv.setOnClickListener(clickListener);
        }
        checkboxLayout = ploginView.findViewById(R.id.checkbox_layout);
        checkboxLayoutCmcc = ploginView.findViewById(R.id.checkbox_layout_cmcc);
        checkBox = (CheckBox) ploginView.findViewById(R.id.checkBox);
        checkBoxCmcc = (CheckBox) ploginView.findViewById(R.id.checkBox_cmcc);
        // Tapping anywhere on the row flips the box, so the whole row acts as one larger touch
        // target.
        if (checkboxLayout != null)
            checkboxLayout.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().recordClick(v);
                    } catch (Throwable ignored) {
                    }
                    handleClick(v);
                }
            });
        if (checkboxLayoutCmcc != null)
            checkboxLayoutCmcc.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    checkBoxCmcc.setChecked(!checkBoxCmcc.isChecked());
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().recordClick(v);
                    } catch (Throwable ignored) {
                    }
                    handleClick(v);
                }
            });
    }

    /**
     * Returns false when the layout has no checkbox, so a screen without one is treated as not
     * having consent.
     */
    protected boolean isAgreementChecked() {
        if (checkBox != null) {
            return checkBox.isChecked();
        }
        return false;
    }

    protected boolean isCmccAgreementChecked() {
        if (checkBoxCmcc != null) {
            return checkBoxCmcc.isChecked();
        }
        return false;
    }

    /**
     * True only when the operator checkbox exists and the quick-login agreement container is
     * currently visible.
     */
    protected boolean isQuickLoginVisible() {
        if (checkBoxCmcc != null && findViewById(R.id.quick_login_copyright_container).getVisibility() == View.VISIBLE) {
           return true;
        }
        return false;
    }

    /**
     * Picks the statistics label for agreement-link reports from the concrete subclass, testing
     * FirstLoginFragment, then ShortMessageLoginFragment, then CloudLoginFragment, with a final
     * default for all others.
     */
    private String getStatisticsSource() {
        if (this instanceof FirstLoginFragment) {
            return "";
        } else if (this instanceof ShortMessageLoginFragment) {
            return "";
        } else if (this instanceof CloudLoginFragment) {
            return "";
        }
        return "";
    }


    @Override
    public void onResume() {
        super.onResume();
        // Either lookup can fail on a layout without a toast line or title bar; the exception is
        // ignored and toastText may stay null, which the toast methods tolerate.
        try {
            toastText = (TextView) findViewById(R.id.toast_tv);
            DisplayUtils.adjustTitleBar(findViewById(R.id.kg_login_title_bar), getActivity(), findViewById(R.id.kg_login_title_bar).getParent());
        } catch (Exception e) {
        }
        // These four screen types run without the countdown timer; for them countdown keeps its
        // default, and a toast shown by showToast stays visible until hideToast is called.
        if (!(this instanceof RegByUserNameFragment) && !(this instanceof RegByMobileCompleteFragment)
                && !(this instanceof UserInfoBindMobileVerdifyFragment) && !(this instanceof UserInfoBindEmailFragment)) {
            startCountdown();
            // Zeroing the count right after starting means the ticks neither show nor hide
            // anything until showToast sets it back to DEFAULT_COUNTDOWN.
            countdown = 0;
        }
    }

    @Override
	public void onPause() {
		super.onPause();
		// Stops the ticks while paused; onResume builds a new Timer because a cancelled
		// java.util.Timer cannot be scheduled again.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes any progress dialog opened through message 11 so it does not outlive the view.
		dismissProgressDialog();
	}

	/**
	 * Sets the title text, then applies the skin tint to both the title and the back button.
	 */
	public void setTitle(String text) {
		((TextView) findViewById(R.id.common_title_bar_text)).setText(text);
		setTitleBarTint(true);
	}

	public void initBackButton() {
		final ImageView backButton = (ImageView) findViewById(R.id.kg_login_title_bar_btn_back);
		backButton.setImageResource(R.drawable.comm_titlebar_back_selector);
		// The content description is filled in when accessibility services first ask for the
		// button's node info, using the current context's string.
		backButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
			@Override
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
				super.onInitializeAccessibilityNodeInfo(host, info);
				backButton.setContentDescription(getContext().getString(R.string.kg_barrier_free_returnback));
			}
		});
		setTitleBarTint(true);
	}

	/**
	 * true tints the back icon with SRC_IN and colours the title with the skin's primary title
	 * colour; false clears the icon filter and sets the title to opaque white. A missing view or
	 * drawable is skipped.
	 */
	public void setTitleBarTint(boolean set) {
		ImageView mBack = (ImageView) findViewById(R.id.kg_login_title_bar_btn_back);
		final TextView textView = (TextView) findViewById(R.id.common_title_bar_text);
		if (!set) {
			if (mBack != null && mBack.getDrawable() != null)
				mBack.getDrawable().clearColorFilter();
			if (textView != null)
				textView.setTextColor(0xFFFFFFFF);
		} else {
			if (mBack != null && mBack.getDrawable() != null)
				mBack.getDrawable().setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR), PorterDuff.Mode.SRC_IN);
			if (textView != null)
				textView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
		}
	}


	/**
	 * Shows the text at once and restarts the countdown; with the timer running, the next ticks go
	 * 4→3, 3→2 and 2→1, keeping the line visible, and the tick that finds 1 hides it. If the toast
	 * line was never found, the NullPointerException is swallowed and nothing shows.
	 */
	public void showToast(String str) {
		try {
			toastText.setText(str);
			toastText.setVisibility(View.VISIBLE);
			countdown = DEFAULT_COUNTDOWN;
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Unlike showToast, it only sets the text and restarts the countdown; the line becomes visible
	 * on the next timer tick, because any count above 1 sets VISIBLE. On screens without the
	 * timer, it stays hidden unless it was already shown.
	 */
	public void showToastRes(int id) {
        try {
            toastText.setText(KGCommonApplication.getContext().getResources().getString(id));
        countdown = DEFAULT_COUNTDOWN;
        } catch (NullPointerException e) {
        }
    }

    /**
     * If the popup is already up for a different anchor, it is closed before being reused. The
     * text gets a right margin of 5% of the screen width, e.g. 54 px on a 1080 px screen. The
     * popup drops from the anchor shifted up by a fortieth of the screen height, 48 px on 1920 px,
     * so it overlaps the field's lower edge.
     */
    public void showErrorPopup(View anchor, String errorString) {
        if (errorPopup.isShowing() && anchorView != null && anchor != anchorView.get()) {
            errorPopup.dismiss();
        }
        try {
            errorText.setText("" + errorString);
            errorLayoutParams.rightMargin = screenWidth * 5 / 100;
            errorText.setLayoutParams(errorLayoutParams);
            // The popup is attached only while the activity is running and the fragment is alive;
            // otherwise only the text and the stored anchor change. Window errors are caught and
            // logged when debug logging is on.
            if (!getActivity().isFinishing() && hostContext != null && isAlive())
                errorPopup.showAsDropDown(anchor, 0, -screenHeight / 40);
            errorPopup.update();
            anchorView = new WeakReference<View>(anchor);
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.logError("", "Unable to add window -- is your activity running?" + e.getMessage());
            }
        }
    }

    /**
     * Same steps as showErrorPopup, but takes a string resource id resolved through the
     * application context.
     */
    public void showErrorPopupRes(View anchor, int errorStringId) {
        if (errorPopup.isShowing() && anchor != anchorView.get()) {
            errorPopup.dismiss();
        }
        try {
            errorText.setText(KGCommonApplication.getContext().getResources().getString(errorStringId));
        errorLayoutParams.rightMargin = screenWidth * 5 / 100;
        errorText.setLayoutParams(errorLayoutParams);

            if (!getActivity().isFinishing() && hostContext != null && isAlive())
        errorPopup.showAsDropDown(anchor, 0, -screenHeight / 40);
        errorPopup.update();

        anchorView = new WeakReference<View>(anchor);
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.logError("", "Unable to add window -- is your activity running?" + e.getMessage());
            }
        }
    }

    /**
     * Adds offset pixels to the 5% right margin, e.g. 54 + 20 = 74 px on a 1080 px screen with
     * offset 20.
     */
    public void showErrorPopupOffset(View anchor, String errorString, int offset) {
        if (errorPopup.isShowing() && anchor != anchorView.get()) {
            errorPopup.dismiss();
        }
        try {
            errorText.setText("" + errorString);
            errorLayoutParams.rightMargin = screenWidth * 5 / 100 + offset;
            errorText.setLayoutParams(errorLayoutParams);
            if (!getActivity().isFinishing() && hostContext != null && isAlive())
                errorPopup.showAsDropDown(anchor, 0, -screenHeight / 40);
            errorPopup.update();
            anchorView = new WeakReference<View>(anchor);
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.logError("", "Unable to add window -- is your activity running?" + e.getMessage());
            }
        }
    }

    /**
     * Uses margin as the exact right margin instead of the screen-width percentage.
     */
    public void showErrorPopupMargin(View anchor, String errorString, int margin) {
        if (errorPopup.isShowing() && anchor != anchorView.get()) {
            errorPopup.dismiss();
        }
        try {
            errorText.setText("" + errorString);
            errorLayoutParams.rightMargin = margin;
            errorText.setLayoutParams(errorLayoutParams);
            if (!getActivity().isFinishing() && hostContext != null && isAlive())
                errorPopup.showAsDropDown(anchor, 0, -screenHeight / 40);
            errorPopup.update();
            anchorView = new WeakReference<View>(anchor);
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.logError("", "Unable to add window -- is your activity running?" + e.getMessage());
            }
        }
    }

    /**
     * Resource-id form of showErrorPopupOffset: the same 5% margin plus offset.
     */
    public void showErrorPopupResOffset(View anchor, int errorStringId, int offset) {
        if (errorPopup.isShowing() && anchor != anchorView.get()) {
            errorPopup.dismiss();
        }
        try {
            errorText.setText(KGCommonApplication.getContext().getResources().getString(errorStringId));
            errorLayoutParams.rightMargin = screenWidth * 5 / 100 + offset;
            errorText.setLayoutParams(errorLayoutParams);
            if (!getActivity().isFinishing() && hostContext != null && isAlive())
                errorPopup.showAsDropDown(anchor, 0, -screenHeight / 40);
            errorPopup.update();
            anchorView = new WeakReference<View>(anchor);
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.logError("", "Unable to add window -- is your activity running?" + e.getMessage());
            }
        }
    }


    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    public void dismissErrorPopup() {
        if (errorPopup != null && errorPopup.isShowing()) {
            errorPopup.dismiss();
        }
    }

    /**
     * Applies each timer tick to the toast line, holding the fragment only weakly so queued ticks
     * do not keep it reachable.
     */
    private static final class CountdownHandler extends SafeHandler {
        private WeakReference<RegBaseFragment> fragmentRef;

        public CountdownHandler(RegBaseFragment fragment) {
            fragmentRef = new WeakReference<RegBaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
			super.handleMessage(msg);
            RegBaseFragment fragment = fragmentRef.get();
            // Ticks that arrive after the fragment died or lost its view are dropped, so the toast
            // line is not touched once the fragment is gone.
            if (fragment == null || !fragment.isAlive()) {
                return;
			}
			if (fragment.getView() == null)
				return;
			if (!fragment.mTimerStopped) {
                // Counting down: each tick above 1 decrements the count and keeps the line
                // visible. At 1 the line is hidden and the count stays at 1, so later ticks keep
                // it hidden. At 0 nothing happens.
                if (fragment.countdown > 1) {
                    fragment.countdown--;
                    try {
                        fragment.toastText.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						DebugLog.logException(e);
					}

                } else if (fragment.countdown == 1) {
                    try {
                        fragment.toastText.setVisibility(View.GONE);
					} catch (Exception e) {
						DebugLog.logException(e);
					}
                }
            } else {
                // When stopped, the count is left unchanged and the line just mirrors it: visible
                // above 1, hidden otherwise.
                if (fragment.countdown > 1) {
                    try {
                        fragment.toastText.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						DebugLog.logException(e);
					}
                } else {
                    try {
                        fragment.toastText.setVisibility(View.GONE);
					} catch (Exception e) {
						DebugLog.logException(e);
					}
                }
            }
        }

    }

    /**
     * Schedules a tick every 1000 ms, starting immediately. Each tick removes any tick still
     * queued on mTimerHandler before posting a new one, so slow handling does not build a backlog.
     * The task also checks mTimerStopped on every run.
     */
    private void startCountdown() {
        if (!mTimerStopped) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!mTimerStopped) {
                        mTimerHandler.removeMessages(1);
                        mTimerHandler.sendEmptyMessage(1);
                    }

                }
            }, 0, 1000);
        }
    }

	/**
	 * Posts to the UI thread so it can be called from background work; a missing toast line is
	 * ignored.
	 */
	public void hideToast() {
		getActivity().runOnUiThread(new Runnable() {

                @Override
			public void run() {
				try {
					toastText.setVisibility(View.GONE);
				} catch (Exception e) {
                }
				}
            });
    }


    /**
     * Hides the toast and finishes the host on the UI thread; the host must be a
     * CommonBaseAccountActivity, or the cast throws.
     */
    @Override
    public void finish() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideToast();
                ((CommonBaseAccountActivity) getActivity()).finish();
            }
        });

    }

    public ImageView getBackButton() {
        return (ImageView) findViewById(R.id.kg_login_title_bar_btn_back);
    }

    /**
     * Launch failures, such as a missing target activity, are logged instead of propagating to the
     * caller.
     */
    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }


    public void openRegByUserName(Bundle bundle) {
        Intent intent = new Intent(getActivity(), RegByUserNameActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }


    /**
     * Passes the mobile number and password under EXTRA_MOBILE and EXTRA_PASSWORD, autoSendMsg
     * under EXTRA_AUTO_SEND_MSG, and the guide flag under the literal from_guide key.
     */
    public void openPhoneRegCode(String mobile, String password, boolean fromGuideLogin, boolean autoSendMsg) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PASSWORD, password);
        bundle.putString(EXTRA_MOBILE, mobile);
        bundle.putBoolean("from_guide", fromGuideLogin);
        bundle.putBoolean(EXTRA_AUTO_SEND_MSG, autoSendMsg);
        Intent intent = new Intent(getActivity(), PhoneRegCodeActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void openMobileVerify(Bundle b) {
        Intent intent = new Intent(getActivity(), RegByMobileVerdifyActivity.class);
        if (b != null)
            intent.putExtras(b);
        startActivity(intent);
        // Marks that the user moved on to verification, the same way the agreement links do.
        loginTriggered = true;
	}

	/**
	 * Accepts only strings made entirely of ASCII digits, e.g. 0123 is true and 12a is false; the
	 * * also lets an empty string match. The pattern is recompiled on every call.
	 */
	public boolean isDigits(String codeStr) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isInt = pattern.matcher(codeStr);
		return isInt.matches();
	}

    /**
     * Returns false only for the empty string; whitespace counts as text, and a null argument
     * throws NullPointerException.
     */
    public boolean isNotEmpty(String inputCode) {
        if (inputCode.matches("")) {
            return false;
        }
        return true;
    }


    /**
     * When flag is positive, each character is first XORed with it, e.g. 'A' (65) with flag 1
     * becomes '@' (64); the result is then tested for emptiness as in isNotEmpty.
     */
    public boolean isXorNotEmpty(String inputCode, int flag) {
        if (flag > 0) {
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < inputCode.length(); i++) {
                sb.append((char) (inputCode.charAt(i) ^ flag));
            }

            inputCode = sb.toString();
        }
        if (inputCode.matches("")) {
			return false;
		}
		return true;
	}


    /**
     * Compiles verifyText on each call and reports whether it matches anywhere in the input, not
     * necessarily across the whole string.
     */
    public boolean hasMatch(String inputCode) {

        final String verifyText = "";

        final Pattern verifyRegExp = Pattern.compile(verifyText);

        return verifyRegExp.matcher(inputCode).find();
    }

    /**
     * Same test as isNotEmpty.
     */
    public boolean hasText(String inputCode) {
        if (inputCode.matches("")) {
			return false;
		}
		return true;
	}

    /**
     * Same steps as isXorNotEmpty.
     */
    public boolean isXorDecodedNotEmpty(String inputCode, int flag) {
        if (flag > 0) {
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < inputCode.length(); i++) {
                sb.append((char) (inputCode.charAt(i) ^ flag));
            }
            inputCode = sb.toString();
        }
        if (inputCode.matches("")) {
			return false;
		}
		return true;
	}

    /**
     * Applies the same per-character XOR and returns the text; a zero or negative flag returns the
     * input unchanged. Applying it twice with the same flag restores the original string.
     */
    public String xorDecode(String inputCode, int flag) {
        if (flag > 0) {
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < inputCode.length(); i++) {
                sb.append((char) (inputCode.charAt(i) ^ flag));
            }

            inputCode = sb.toString();
        }
        return inputCode;
    }

    /**
     * Delegates directly to xorDecode.
     */
    public String decodeString(String inputCode, int flag) {
        return xorDecode(inputCode, flag);
    }

    /**
     * Shows the host's header fragment while this page is visible to the user and hides it
     * otherwise; only a CommonBaseAccountActivity host supplies a header.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        RegBaseFragment fragment = null;
        if (getActivity() instanceof CommonBaseAccountActivity) {
            fragment = ((CommonBaseAccountActivity) getActivity()).getHeaderFragment();
        }
        if (isVisibleToUser) {
            if (fragment != null) {
                fragment.getView().setVisibility(View.VISIBLE);
            }
        } else {
            if (fragment != null) {
                fragment.getView().setVisibility(View.GONE);
    }
    }
    }

    /**
     * Turns result codes posted to uiHandler into UI. Code 0 is a successful login; most other
     * codes show a toast; 7/10 and 8 show or hide the action icon; 11 and 12 open and close the
     * progress dialog. Unlisted codes are ignored.
     */
    private static final class RegResultHandler extends SafeHandler {
        private WeakReference<RegBaseFragment> fragmentRef;

        public RegResultHandler(RegBaseFragment fragment) {
            fragmentRef = new WeakReference<RegBaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RegBaseFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Greets the user with the nickname, falling back to the account name when the
                    // nickname is empty; MvPreferences.userData must already be set through
                    // setUserData before code 0 is posted.
                    if (TextUtils.isEmpty(MvPreferences.userData.getNickname()))
                        fragment.showMessageToast("" + MvPreferences.userData.getAccountName());
                    else
                        fragment.showMessageToast("" + MvPreferences.userData.getNickname());
                    // After the activity finishes, the keyboard is hidden, the login-result
                    // broadcast is sent and a statistics event is recorded.
                    fragment.getActivity().finish();
                    fragment.hideKeyboard(fragment.findViewById(R.id.common_title_bar_text));
                    BroadcastHelper.sendBroadcast(new Intent(LOGIN_RESULT_ACTION));
                    StatisticsManager.record(new StatisticsEvent(KGCommonApplication.getContext(),
                            7));
                    break;
                case 1:
                    fragment.showToast("");
                    break;
                case 2:
                    fragment.showToast("");
                    break;
                case 9:
                    fragment.showToast("该帐号已注册");
                    break;
                case 13:
                    fragment.showToast("");
                    break;
                case 14:
                    // Expects a String in msg.obj for the dialog; if the dialog cannot be shown, a
                    // toast is used instead.
                    try {
                        RegBaseFragment.showRegisterDialog(fragment.getActivity(), (String) msg.obj);
                    } catch (Exception e) {
                        DebugLog.logException(e);
                        fragment.showToast("手机号已注册");
                    }
                    break;
                case 15:
                    fragment.showToast("注册次数太多");
                    break;
                case 16:
                    fragment.showToast("");
                    break;
                // Code 17 casts msg.obj to String, while code 101 calls toString on it, so 101
                // accepts any non-null object.
                case 17:
                    fragment.showToast((String) msg.obj);
                    break;
                case 18:
                    // The string resource id travels in msg.arg1.
                    fragment.showToastRes(msg.arg1);
                    break;
                case 19:
                    fragment.showToast("");
                    break;
                case 20:
                    fragment.showToast("");
                    break;
                case 21:
                    fragment.getActivity().finish();
                    break;
                case 101:
                    fragment.showToast(msg.obj.toString());
                    break;
                case 7:
                case 10:
                    // Uses the icon and button last passed to showActionButton or
                    // hideActionButton; either may be null and is then skipped.
                    if (fragment.actionIcon != null)
                        fragment.actionIcon.setVisibility(View.VISIBLE);
                    if (fragment.actionButton != null)
                        fragment.actionButton.setText("");
                    break;
                case 102:
                    fragment.showToast("");
                    break;
                case 8:
                    if (fragment.actionIcon != null)
                        fragment.actionIcon.setVisibility(View.GONE);
                    if (fragment.actionButton != null)
                        fragment.actionButton.setText("");
                    break;
                case 11:
                    // msg.obj holds the dialog text, as posted by requestShowProgress.
                    fragment.showProgressDialog(true, (String) msg.obj);
                    break;
                case 12:
                    fragment.dismissProgressDialog();
                    break;
            }
        }
    }

    /**
     * Writes static fields, so the values are shared process-wide; code 0 of RegResultHandler
     * reads userData from here.
     */
    public void setUserData(UserData ud, String message) {
        MvPreferences.userData = ud;
        MvPreferences.statusText = message;
    }

    /**
     * Stores the views only when they are non-null, so later calls may pass null to reuse the
     * earlier ones. Any pending code 7 is removed before posting, so several quick calls show the
     * icon once.
     */
    public void showActionButton(ImageView icon, Button button) {
        if (icon != null)
            actionIcon = icon;
        if (button != null)
            actionButton = button;
        uiHandler.removeMessages(7);
        uiHandler.sendEmptyMessage(7);
    }

    /**
     * Same as showActionButton, but posts code 8 to hide the icon; a pending show is not removed,
     * so a queued show and hide run in posting order.
     */
    public void hideActionButton(ImageView icon, Button button) {
        if (icon != null)
            actionIcon = icon;
        if (button != null)
            actionButton = button;
        uiHandler.removeMessages(8);
        uiHandler.sendEmptyMessage(8);
    }

    /**
     * 显示键盘
     *
     */
    public void showKeyboard(View view) {
        // SHOW_FORCED asks the input method to stay open until it is closed explicitly.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏键盘
     *
     */
    public void hideKeyboard(View view) {
        // Any failure, such as a null view or a detached fragment, is ignored.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    public void showMessageToast(String errorString) {
        // Cancels any current custom toast before showing the new message.
        CustomToast.cancelToast();
        CustomToast.showCustomIconToast(KGCommonApplication.getContext(), -1, errorString, 1).show();
    }

    /**
     * Posts code 11 instead of opening the dialog directly, so background code can request it;
     * uiHandler exists only after onViewCreated.
     */
    public void requestShowProgress(String msg) {
        Message message = new Message();
        message.what = 11;
        message.obj = msg;
        uiHandler.sendMessage(message);
    }

    /**
     * Posts code 12, which closes the progress dialog.
     */
    public void requestDismissProgress() {
        uiHandler.sendEmptyMessage(12);
    }

    /**
     * The context must be a live Activity; errors are left to the caller, which in
     * RegResultHandler falls back to a toast.
     */
    public static void showRegisterDialog(Activity context, final String str) {
        RegisterDialog rd = new RegisterDialog(context, str);
        rd.show();
    }

    @Override
    public void onDestroy() {
        // Closes the error popup so its window is not left attached after the fragment goes away.
        super.onDestroy();
        dismissErrorPopup();
    }

    /**
     * Handles code 6: reads the signed-in user's id and token from UserPrefs on the handler
     * thread, then fetches full user data on BackgroundExecutor and stores it with setUserData,
     * leaving the status text null.
     */
    private static final class UserInfoHandler extends SafeHandler {
        private WeakReference<RegBaseFragment> fragmentRef;

        public UserInfoHandler(RegBaseFragment fragment) {
            fragmentRef = new WeakReference<RegBaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final RegBaseFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 6:
                    final UserInfo2 userInfo = UserPrefs.getLoginUserInfo();
                    if (DebugLog.enabled)
                        DebugLog.logDebug("REG_GETUSER", userInfo.userId + " : " + userInfo.account);
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the handler thread, so setUserData writes the static fields
                            // from a background thread; the final fragment reference keeps the
                            // fragment reachable until the fetch ends.
                            final UserData userData = new UserInfoLoader().fetchUserInfo(KGCommonApplication.getContext(), userInfo.userId, userInfo.token);
                            fragment.setUserData(userData, null);
                        }
                    });
                    break;
            }
        }
    }
}
