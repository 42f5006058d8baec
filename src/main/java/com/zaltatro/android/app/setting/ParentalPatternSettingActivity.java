/*
 * Lets a user switch a parental (young) mode on or off with a password, keeping a cloud record and
 * local preferences in step. On start it reads local preferences: a stored, non-overdue password
 * means the mode is on, so the password entry is shown for closing. Otherwise it shows a list of
 * validity periods, and the finish button leads to a password entry that must be typed twice. Each
 * non-empty full entry reaches onPasswordFull, which either checks the password and removes the
 * cloud record or sends a new record with the chosen period. Cloud calls run on the io scheduler
 * and report on the main thread, where success updates preferences, posts ParentalModeChangeEvent
 * and finishes; most failures toast and clear the entry after 300 ms.
 */
package com.zaltatro.android.app.setting;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.event.CloseActivityEvent;
import com.zaltatro.common.R;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.common.youngmode.YoungModePrefs;
import com.zaltatro.common.youngmode.YoungModeRepository;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.youngmode.EditYoungModeResponse;
import com.zaltatro.common.youngmode.GetYoungModeResponse;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements PasswordFullListener so the password view hands over its text once full. The
 * annotation id is the same number passed to showProgressDialog in showSubmitProgress.
 */
@com.zaltatro.common.base.FragmentId(id = 104014442)
public class ParentalPatternSettingActivity extends KGSwipeBackActivity implements PasswordEditText.PasswordFullListener {
    private TextView tipView;
    private PasswordEditText passwordEdit;
    private TextView noticeView;
    private TextView secondNoticeView;
    private View appealView;
    private LinearLayout inputLayout;
    private RelativeLayout selectTimeLayout;
    private KGCommonButton finishButton;

    /**
     * Vertical list of validity periods, filled from dayOptions in initViews, with a footer note
     * appended after the items.
     */
    private KGRecyclerView timeList;
    private RelativeLayout footerLayout;
    private TimeOptionAdapter timeAdapter;
    /**
     * Holds 30, 90, 180 and Integer.MAX_VALUE; the last is the permanent choice, as the footer
     * rule and the statistics label in onPasswordFull show.
     */
    private ArrayList<Integer> dayOptions = new ArrayList<>();

    /**
     * Assigned in initViews before the adapter reads it, then replaced by each list tap; it picks
     * the notice in showInputLayout and the validity sent by addCloudYoungMode.
     */
    private int selectedDays;//默认永久
    /**
     * First entry of the two-step setup; while empty or null, the next full entry is treated as
     * the first. It is reset to "" when the second entry differs.
     */
    private String firstPassword;
    private String titleText;
    /**
     * A SafeHandler on the main looper that carries every delayed UI step, so onDestroy can drop
     * all of them in one call.
     */
    Handler uiHandler;

    /**
     * Set in onPasswordFull before any submit; read only by showSubmitProgress to pick the
     * progress message.
     */
    private boolean isClosing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parental_pattern_setting);
        titleText = (getResources().getString(R.string.kg_common_yound_mode_content));

        // Registers for CloseActivityEvent, delivered to onEventMainThread; the matching
        // unregister is in onDestroy.
        de.greenrobot.event.EventBus.getDefault().register(this);
        uiHandler = new SafeHandler(getMainLooper());
        initTitle();
        initViews();
        // Must follow initViews and the handler creation: refreshModeState touches the views, and
        // showInputLayout reads selectedDays and posts to uiHandler.
        refreshModeState();
        bindListeners();
    }

    private void bindListeners() {
        passwordEdit.setPasswordFullListener(this);
        // afterTextChanged forwards every change to passwordEdit.onInputChanged; the other two
        // hooks only log the current length.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                DebugLog.d("devLogPwd", "before text changed :" + s.length());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                DebugLog.d("devLogPwd", "onTextChanged :" + s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                DebugLog.d("devLogPwd", "afterTextChanged :" + s.length());
                passwordEdit.onInputChanged(s.toString());
            }
        });
        // Leaves the period list for the password entry; selectedDays already holds the last
        // tapped option, or the permanent default.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // tracking must never break the click
                }
                showInputLayout();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending posts such as the keyboard request, field clears and first-password
        // capture, so none of them touches views after destroy.
        uiHandler.removeCallbacksAndMessages(null);
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * Mode counts as on only when a password is stored and not overdue; then the closing path
     * shows the appeal view and entry at once. Otherwise setup starts from the period list with
     * the appeal view hidden.
     */
    private void refreshModeState() {
        if (UserPrefs.hasParentalPassword() && !UserPrefs.isParentalPatternOverdue()) {//开启青少年模式了
            initAppealView();
            showInputLayout();
            tipView.setText("输入密码关闭");
            return;
        }
        appealView.setVisibility(View.GONE);
        showTimeSelectLayout();
        tipView.setText("设置密码开启");
    }

    private void showTimeSelectLayout() {
        inputLayout.setVisibility(View.GONE);
        selectTimeLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Picks the notice by state. Mode on gives the reset notice in grey with the second notice
     * hidden. Permanent gives the keep-safe notice in red, second notice hidden. Any other period,
     * for example selectedDays 90, gives a grey notice built as "密码" + 90 + "天内有效…" with the red
     * second notice visible. isNull true selects grey #888888, false selects red.
     */
    private void showInputLayout() {
        inputLayout.setVisibility(View.VISIBLE);
        selectTimeLayout.setVisibility(View.GONE);
        String noticeStr;
        boolean isNull = false;
        if (UserPrefs.hasParentalPassword() && !UserPrefs.isParentalPatternOverdue()) {//开启青少年模式了
            noticeStr = "再次开启需要重设密码";
            secondNoticeView.setVisibility(View.GONE);
            isNull = true;
        } else if (selectedDays == Integer.MAX_VALUE) {
            secondNoticeView.setVisibility(View.GONE);
            noticeStr = "请保管好密码，以便用于验证和关闭";
        } else {
            secondNoticeView.setVisibility(View.VISIBLE);
            noticeStr = "密码" + selectedDays + "天内有效，过期需更换密码重启";
            isNull = true;
        }
        noticeView.setVisibility(View.VISIBLE);
        noticeView.setText(noticeStr);
        secondNoticeView.setTextColor(Color.parseColor("#f34444"));
        noticeView.setTextColor(Color.parseColor(isNull ? "#888888" : "#f34444"));
        // Focus and the soft keyboard are requested 200 ms later through uiHandler, so the request
        // is dropped if the activity is destroyed first.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        passwordEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                passwordEdit.requestFocus();
                inputManager.showSoftInput(passwordEdit, 0);
            }
        }, 200);
    }


    /**
     * Disables skinning for the title and forces a white title with an unfiltered back icon; back
     * hides the keyboard before finishing.
     */
    private void initTitle() {
        enableTitleDelegate();
        getTitleDelegate().setSkinEnabled(false);
        initDelegates();
        getTitleDelegate().setTitle(titleText);
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                hideSoftInput();
                finish();
            }
        });
        // The same three style steps are repeated in onSkinAllChanged so a skin change keeps this
        // look.
        getTitleDelegate().refreshStyle();
        getTitleDelegate().getTitleView().setTextColor(Color.WHITE);
        getTitleDelegate().getBackIcon().setColorFilter(null);
    }

    private void initViews() {
        tipView = (TextView) findViewById(R.id.parental_pattern_setting_tip);
        passwordEdit = (PasswordEditText) findViewById(R.id.parental_pattern_setting_pwd_view);
        noticeView = (TextView) findViewById(R.id.parental_pattern_setting_notice);
        secondNoticeView = (TextView) findViewById(R.id.parental_pattern_setting_notice2);
        appealView = findViewById(R.id.young_mode_appeal);
        inputLayout = (LinearLayout) findViewById(R.id.parental_pattern_input_pwd_layout);
        selectTimeLayout = (RelativeLayout) findViewById(R.id.parental_pattern_select_time_layout);
        finishButton = (KGCommonButton) findViewById(R.id.parental_pattern_select_time_finish_btn);
        timeList = (KGRecyclerView) findViewById(R.id.parental_pattern_time_layout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        timeList.setLayoutManager(linearLayoutManager);
        timeAdapter = new TimeOptionAdapter(this);
        timeList.setAdapter(timeAdapter);
        // Default selection is permanent; it must be set before setSelectedDays and before the
        // footer visibility check below.
        selectedDays = Integer.MAX_VALUE;
        dayOptions.add(30);
        dayOptions.add(90);
        dayOptions.add(180);
        dayOptions.add(Integer.MAX_VALUE);
        timeAdapter.setSelectedDays(selectedDays);

        timeAdapter.setData(dayOptions);
        // Footer with a red keep-safe note, padded 18 dp left and 9 dp top, shown only while the
        // permanent option is selected.
        footerLayout = new RelativeLayout(getActivity());

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerLayout.setLayoutParams(param);
        TextView footerText = new TextView(getActivity());
        footerText.setText("请保管好密码，以便用于验证和关闭青少年模式");
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dipToPx(12f));
        footerText.setTextColor(Color.parseColor("#f34444"));
        footerText.setPadding(DisplayUtils.dipToPx(18f), DisplayUtils.dipToPx(9f), 0, 0);
        footerLayout.addView(footerText);
        timeList.addFooterView(footerLayout);
        footerLayout.setVisibility(selectedDays == Integer.MAX_VALUE ? View.VISIBLE : View.GONE);
        timeList.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {
                    // tracking must never break the click
                }
                // Takes the tapped option from the adapter, marks it selected, toggles the footer
                // for the permanent case and redraws the list.
                selectedDays = (int) timeAdapter.getItem(position);
                timeAdapter.setSelectedDays(selectedDays);
                footerLayout.setVisibility(selectedDays == Integer.MAX_VALUE ? View.VISIBLE : View.GONE);
                timeAdapter.notifyDataSetChanged();
            }
        });
        timeAdapter.notifyDataSetChanged();
    }

    private void initAppealView() {
        // The appeal entry appears only when the config value equals "1"; TextUtils.equals treats
        // a null config as not equal, so the view is hidden.
        if (TextUtils.equals(ConfigManager.getInstance().getConfig(AppConstants.YOUNG_MODE_APPEAL_SWITCH),"1")) {
            appealView.setVisibility(View.VISIBLE);
            appealView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                        // tracking must never break the click
                    }
                    // Opens the appeal page from this activity.
                    YoungModeManager.openAppealPage(ParentalPatternSettingActivity.this, "重置密码");
                }
            });
        } else {
            appealView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        getTitleDelegate().refreshStyle();
        getTitleDelegate().getTitleView().setTextColor(Color.WHITE);
        getTitleDelegate().getBackIcon().setColorFilter(null);
    }

    /**
     * Empty text is ignored. With the mode on, the entry is checked for closing. Otherwise the
     * first entry is stored 300 ms later and the field cleared for confirmation; a matching second
     * entry is sent to the cloud, and a differing one resets firstPassword and asks again.
     */
    @Override
    public void onPasswordFull(final String textStr) {
        if (TextUtils.isEmpty(textStr)) {
            return;
        }

        if (UserPrefs.hasParentalPassword() && !UserPrefs.isParentalPatternOverdue()) {//开启了青少年模式了
            isClosing = true;
            submitPassword(textStr);
        } else {
            isClosing = false;
            if (TextUtils.isEmpty(firstPassword)) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        firstPassword = textStr;
                        passwordEdit.setText("");
                        tipView.setText("请再次确认密码");
                    }
                }, 300);

            } else {
                if (firstPassword.equals(textStr)) {
                    addCloudYoungMode(textStr, selectedDays);

                    // Reported right after the cloud call starts, before its result. The label is
                    // "永久" for the permanent choice or the day count plus "天", for example "90天".
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.ENABLE_YOUNG_MODE)
                            .setFt("开启青少年模式")
                            .setSvar1(selectedDays==Integer.MAX_VALUE? "永久" :(selectedDays+"天"))
                    );
                } else {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            firstPassword = "";
                            ToastUtils.show(getActivity(), "两次密码输入不一致");
                            tipView.setText("请重新设置密码");
                            passwordEdit.setText("");
                        }
                    }, 300);
                }

            }
        }
    }

    /**
     * Resets local password fields, using -2 for valid days and -1 for set time, then posts
     * ParentalModeChangeEvent; called only after a successful cloud delete.
     */
    private void clearYoungModeSettings() {
        PreferenceManager2.getInstance().setParentalPassword("");
        UserPrefs.setKey113Value("");
        PreferenceManager2.getInstance().setParentalPasswordMd5("");
        PreferenceManager2.getInstance().setPasswordValidDays(-2);
        PreferenceManager2.getInstance().setPasswordSetTime(-1);
        de.greenrobot.event.EventBus.getDefault().post(new ParentalModeChangeEvent());
    }

    /**
     * Requires network first. With no stored md5 (key113 empty), the typed password's md5 goes
     * straight to a cloud delete. Otherwise the typed md5 must match the stored one, ignoring
     * case, and the remaining validity is computed and the record replaced.
     */
    private void  submitPassword(final String textStr) {
        if (!DisplayUtils.isNetworkAvailable()) {
            ToastUtils.show(getActivity(), "根据政策要求，青少年开关信息需要同步到云端，请联网后重试");
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    passwordEdit.setText("");
                }
            }, 300);
            return;
        }

        // User id stays 0 when there is no valid user; the same rule appears in the other cloud
        // methods.
        long user_id = 0;
        String passwordMd5 = new Md5Utils().getMd5(textStr);
        if (UserPrefs.hasValidUser()) {
            user_id = UserPrefs.getValidUserId();
        }
        if (TextUtils.isEmpty(UserPrefs.getKey113Value())) {
            deleteCloudYoungMode(user_id, passwordMd5);
        } else {
            if (passwordMd5 == null || !passwordMd5.equalsIgnoreCase(UserPrefs.getKey113Value())) {
                ToastUtils.show(getActivity(), "密码错误");
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        passwordEdit.setText("");
                    }
                }, 300);
                return;
            }
            int days = PreferenceManager2.getInstance().getPasswordValidDays();
            long settingTime = PreferenceManager2.getInstance().getPasswordSetTime();
            // Remaining seconds = set time in seconds + days × 86,400 − now. Example: set at
            // 1,000,000,000,000 ms, days 30, now 1,001,000,000 s gives 1,000,000,000 + 2,592,000 −
            // 1,001,000,000 = 1,592,000.
            int ts = (int) (settingTime / 1000 + days * 24 * 3600 - DisplayUtils.getCurrentTimeSeconds());
            replaceCloudYoungMode(UserPrefs.getKey113Value(), ts);
        }
    }

    /**
     * Sends a "delete" with duration 0. Status 1 clears local and cloud-side preferences, toasts,
     * posts the change event and finishes. Otherwise error code 31732 shows the wrong-password
     * toast and any other code shows the failure with res.getData(); both clear the field after
     * 300 ms.
     */
    private void deleteCloudYoungMode(long user_id, String passwordMd5) {
        showSubmitProgress();
        new YoungModeRepository().editYoungMode(user_id, passwordMd5, "delete", 0).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<EditYoungModeResponse>() {
            @Override
            public void call(EditYoungModeResponse res) {
                dismissProgressDialog();
                if (DebugLog.isDebug()) {
                    DebugLog.d("ymdev", "young mode throw exception:" + res.toString());
                }
                if (res.getStatus() == 1) {
                    clearYoungModeSettings();
                    UserPrefs.setKey181Value("");
                    YoungModePrefs.getInstance().setParentalPatternPwdCloud("");
                    YoungModePrefs.getInstance().setCloudPasswordOverdueRemainTime(-2);
                    YoungModePrefs.getInstance().setCloudPasswordOverdueSetTime(-1);
                    ToastUtils.show(getActivity(), titleText+"已关闭");
                    de.greenrobot.event.EventBus.getDefault().post(new ParentalModeChangeEvent());
                    if (null != ParentalPatternSettingActivity.this && !ParentalPatternSettingActivity.this.isFinishing()) {
                        finish();
                    }
                } else {
                    if (res.getError_code() == 31732) {
                        ToastUtils.show(getActivity(), "密码错误");
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                passwordEdit.setText("");
                            }
                        }, 300);
                    } else {
                        ToastUtils.show(getActivity(), "关闭失败:" + res.getData());
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                passwordEdit.setText("");
                            }
                        }, 300);
                    }
                }

            }
        }, new Action1<Throwable>() {
            // A thrown error only toasts, clears the field after 300 ms and logs in debug builds;
            // nothing local changes.
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                ToastUtils.show(getActivity(), "关闭失败");
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        passwordEdit.setText("");
                    }
                }, 300);
                if (DebugLog.isDebug()) {
                    DebugLog.d("ymdev", "young mode throw exception:" + throwable.toString());
                }
            }
        });
    }

    /**
     * Sends an "add" whose duration is inputDays × 86,400 seconds, for example 30 days gives
     * 2,592,000. Status 1 saves the md5 and days locally, posts the change event and finishes.
     * Error code 31733 pulls the cloud state with fetchYoungModeInfo; other failures toast and
     * clear the field.
     */
    private void addCloudYoungMode(final String inputText, final int inputDays) {
        if (!DisplayUtils.isNetworkAvailable()) {
            ToastUtils.show(getActivity(), "根据政策要求，青少年开关信息需要同步到云端，请联网后重试");
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    passwordEdit.setText("");
                }
            }, 300);
            return;
        }
        String passwordMd5 = new Md5Utils().getMd5(inputText);
        long user_id = 0;
        if (UserPrefs.hasValidUser()) {
            user_id = UserPrefs.getValidUserId();
        }
        showSubmitProgress();
        // Final copies let the anonymous callback read the user id and md5.
        final long finalUser_id = user_id;
        final String finalPasswordMd = passwordMd5;
        new YoungModeRepository().editYoungMode(user_id, passwordMd5, "add", inputDays * 24 * 3600).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<EditYoungModeResponse>() {
            @Override
            public void call(EditYoungModeResponse res) {
                dismissProgressDialog();
                if (DebugLog.isDebug()) {
                    DebugLog.d("ymdev", "updateCloudYoungMode success:" + res.toString());
                }
                if (res.getStatus() == 1) {
                    // A negative day count is stored as -1, the same value fetchYoungModeInfo
                    // stores for a cloud expiry of -1.
                    saveYoungModeLocal(finalPasswordMd, (inputDays < 0 ? -1 : inputDays));
                    de.greenrobot.event.EventBus.getDefault().post(new ParentalModeChangeEvent());
                    if (null != ParentalPatternSettingActivity.this && !ParentalPatternSettingActivity.this.isFinishing()) {
                        finish();
                    }
                } else {
                    if (res.getError_code() == 31733) {//当前用户是青少年模式
                        ToastUtils.show(ParentalPatternSettingActivity.this, "您已经是青少年模式了");
                        fetchYoungModeInfo(finalUser_id);
                    } else {
                        ToastUtils.show(getActivity(), "开启失败:" + res.getData());
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                passwordEdit.setText("");
                            }
                        }, 300);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                ToastUtils.show(getActivity(), "开启失败");
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        passwordEdit.setText("");
                    }
                }, 300);
                if (DebugLog.isDebug()) {
                    DebugLog.d("ymdev", "updateCloudYoungMode exception:" + throwable.toString());
                }
            }
        });

    }

    // Re-adds the cloud record with the stored password, then deletes it on success
    private void replaceCloudYoungMode(String cloudPwdMd5, int ts) {
        // Resends the stored md5 with the remaining seconds computed in submitPassword, then
        // closes through deleteCloudYoungMode.
        long user_id = 0;
        if (UserPrefs.hasValidUser()) {
            user_id = UserPrefs.getValidUserId();
        }
        showSubmitProgress();
        final long finalUser_id = user_id;
        final String finalCloudPwdMd = cloudPwdMd5;
        new YoungModeRepository().editYoungMode(user_id, cloudPwdMd5, "add", ts).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<EditYoungModeResponse>() {
            @Override
            public void call(EditYoungModeResponse res) {
                dismissProgressDialog();
                if (DebugLog.isDebug()) {
                    DebugLog.d("ymdev", "updateCloudYoungMode success:" + res.toString());
                }
                // Success here is judged by error code 0, not by status. The dialog is dismissed
                // before deleteCloudYoungMode shows it again.
                if (res.getError_code() == 0) {
                    deleteCloudYoungMode(finalUser_id, finalCloudPwdMd);
                }else {
                    ToastUtils.show(getActivity(), "关闭失败:" + res.getData());
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            passwordEdit.setText("");
                        }
                    }, 300);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                ToastUtils.show(getActivity(), "关闭失败");
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        passwordEdit.setText("");
                    }
                }, 300);
                if (DebugLog.isDebug()) {
                    DebugLog.d("ymdev", "updateCloudYoungMode exception:" + throwable.toString());
                }
            }
        });
    }

    /**
     * The message follows isClosing, so fetchYoungModeInfo, which runs during enabling, shows the
     * enabling message.
     */
    private void showSubmitProgress() {
        if (isClosing) {
            showProgressDialog(104014442, 41, false, "关闭中，请稍候");
        } else {
            showProgressDialog(104014442, 41, false, "开启中，请稍候");
        }
    }

    /**
     * Adopts the cloud record only when both the outer and inner status are 1 and a password is
     * present; otherwise it only dismisses the dialog and the user stays on this screen. Errors
     * are only logged.
     */
    private void fetchYoungModeInfo(long user_id) {
        showSubmitProgress();
        new YoungModeRepository().getYoungMode(user_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetYoungModeResponse>() {
            @Override
            public void call(GetYoungModeResponse res) {
                dismissProgressDialog();
                if (DebugLog.isDebug()) {
                    DebugLog.info("ymdev", "getYoungModeInfo success:" + res.toString());
                }
                if (res.getStatus() == 1 && res.getData().getStatus() == 1) {
                    if (!TextUtils.isEmpty(res.getData().getPwd())) {
                        if (res.getData().getExpired_at() == -1) {
                            saveYoungModeLocal(res.getData().getPwd(), -1);
                        } else {
                            // Remaining days as a float: an expiry 129,600 seconds from now gives
                            // 129,600 / 86,400 = 1.5.
                            saveYoungModeLocal(res.getData().getPwd(), (res.getData().getExpired_at() - DisplayUtils.getCurrentTimeSeconds()) / (24 * 60 * 60f));
                        }
                        de.greenrobot.event.EventBus.getDefault().post(new ParentalModeChangeEvent());
                        if (null != ParentalPatternSettingActivity.this && !ParentalPatternSettingActivity.this.isFinishing()) {
                            finish();
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                if (DebugLog.isDebug()) {
                    DebugLog.d("ymdev", "getYoungModeInfo throw exception:" + throwable.toString());
                }
            }
        });
    }

    /**
     * Writes the key181 value and the YoungModePrefs cloud fields, with the set time in
     * milliseconds; the key113 value and PreferenceManager2 entries read by submitPassword are not
     * written here.
     */
    private void saveYoungModeLocal(String passwordMd5, float leftDays) {
        UserPrefs.setKey181Value(passwordMd5);
        YoungModePrefs.getInstance().setParentalPatternPwdCloud(passwordMd5);
        YoungModePrefs.getInstance().setCloudPasswordOverdueRemainTime(leftDays);
        YoungModePrefs.getInstance().setCloudPasswordOverdueSetTime(System.currentTimeMillis());
    }

    /**
     * EventBus calls this on the main thread for any CloseActivityEvent while registered, closing
     * this screen.
     */
    public void onEventMainThread(CloseActivityEvent msg) {
        finish();
    }
}
