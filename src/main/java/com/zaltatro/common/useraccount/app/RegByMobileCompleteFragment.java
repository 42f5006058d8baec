/*
 * Collects a nickname, gender and optional avatar after mobile sign-up and submits the
 * registration, or registers through the WeChat or QQ login helpers instead. Clicks and
 * third-party callbacks set shared fields (nickName, gender, isThirdPartyLogin, isSkipped, avatar
 * state). startRegisterFlow then reads those fields on a background executor and builds a
 * RegisterParam. It hands that either to OneClickLoginManager or to startRegister, which drives
 * UserLoginManager. Results come back through LoginCallback and are turned into handler messages,
 * so toasts and broadcasts run on the handler's thread. A broadcast receiver, registered in
 * onActivityCreated and unregistered in onDestroy, closes the page on a login-success broadcast.
 */
package com.zaltatro.common.useraccount.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import com.zaltatro.common.base.AbsFrameworkActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.useraccount.widget.KGInputEditText;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.vo.LoginCollectVo;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.event.SimpleStatisticsEvent;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.params.StatisticsParams;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.login.LoginStatEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.task.poster.LoginStatPoster;
import com.zaltatro.common.useraccount.api.LoginCallback;
import com.zaltatro.common.useraccount.api.UserAccountApi;
import com.zaltatro.common.useraccount.api.UserInfoReader;
import com.zaltatro.common.useraccount.api.UserLoginManager;
import com.zaltatro.common.useraccount.app.bind.auth.LoginResultListener;
import com.zaltatro.common.useraccount.app.bind.auth.QqLoginHelper;
import com.zaltatro.common.useraccount.app.bind.auth.WechatLoginHelper;
import com.zaltatro.common.useraccount.app.onekey.OneClickLoginManager;
import com.zaltatro.common.useraccount.entity.LoginInfo;
import com.zaltatro.common.useraccount.entity.QQUserInfo;
import com.zaltatro.common.useraccount.entity.RegisterParam;
import com.zaltatro.common.useraccount.entity.SecurityParam;
import com.zaltatro.common.useraccount.entity.ThirdPartyUserInfo;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.utils.ErrorMessageMapper;
import com.zaltatro.common.useraccount.utils.NickNameValidator;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.web.WebTitleCallback;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.concurrent.ExecutionException;

/**
 * Acts as its own click listener for the avatar, WeChat and QQ containers, and as the
 * LoginResultListener that receives avatar bitmaps and third-party auth results.
 */
public class RegByMobileCompleteFragment extends CommonBaseAccountFragment implements
		View.OnClickListener, LoginResultListener, DiscoveryTagHelper {
	
	KGInputEditText nickNameInput;
	CheckBox manCheck;
	CheckBox womanCheck;
	Button submitButton;
	private TextView manLabel;
	private TextView womanLabel;
	
	private View qqContainer;
	private View wechatContainer;
	
	/**
	 * 刷网识别的手机号
	 */
	private String extraOne;
	/**
	 * 刷网前端的access token
	 */
	private String extraTwo;
	/**
	 * 刷网的运营商类型
	 */
	private int regType;
	/**
	 * 刷网的access key
	 */
	private String extraString;
	/**
	 * 运营商安全参数
	 */
	private SecurityParam.TeleSecurityParam teleSecurityParam;
	/**
	 * 来自一键登录
	 */
	private boolean useNewRegFlow;
	/**
	 * 短信登录的是否跳过头像设置
	 */
	private boolean skipAvatarFlag;
	/**
	 * 来源于APPINDEX标识
	 */
	private boolean fromGuide;
	/**
	 * 一键登录Helper
	 */
	private OneClickLoginManager regHelper;
	
	public static int retryLimit = 3;

	/**
	 * 登录成功或失败都需要隐藏的progress
	 */
	LoadInfo toastHelper;

	/**
	 * 强制手机注册的参数key
	 */
	public static String argForceRegByMobileCodeKey = "_arg_force_reg_by_mobile_code";

	/**
	 * 是否强制手机注册
	 */
	boolean forceRegByMobile = false;

	/**
	 * 昵称校验的错误提示
	 */
	private String nickNameError;

	int commonWidgetColor;
	int secondaryTextColor;

	private UserAccountApi userAccountApi;

	/**
	 * The message codes below are shared between the LoginCallback in startRegister, which posts
	 * them, and the handler, which turns each one into a tip or the success flow.
	 */
	private static final int msgRegisterSucc = 0x00;

	public final int msgVipTip = 1001;

	/** 错误文案的提示 */
	public final int msgErrorText = 1002;

	/**
	 * Created as a field, so it is bound to the thread that constructs the fragment; callbacks
	 * post here instead of touching the UI directly.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new SafeHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgRegisterSucc:
				// Falls back to the default tip when no success tip is configured, so some toast
				// is always shown on success.
				if (TextUtils.isEmpty(MvPreferences.current.getSuccessTip())) {
					ToastUtils.show(KGCommonApplication.getContext(), ""
							+ MvPreferences.current.getDefaultTip());
				} else {
					ToastUtils.show(KGCommonApplication.getContext(), ""
							+ MvPreferences.current.getSuccessTip());
				}
				hideKeyboard(findViewById(R.id.common_title_bar_text));
				// msg.obj carries the user id set in onSuccess; it goes out in the
				// LOGIN_RESULT_ACTION broadcast along with the phone number from the fragment
				// arguments.
				long userId = (Long) msg.obj;
				Intent intent = new Intent(RegBaseFragment.LOGIN_RESULT_ACTION);
				intent.putExtra("param_userid", userId);
				intent.putExtra("param_phone", phoneNumber);
				BroadcastHelper.sendBroadcast(intent);
				StatisticsManager
						.onEvent(new StatisticsEvent(KGCommonApplication.getContext(),
								7));
				break;
			case 1:
				showTip("");
				break;
			case 2:
				showTip("");
				break;
			case msgVipTip:
				showTip("VIP及音乐包将在2-3天内生效！");
				break;
			case 13:
				showTip("");
				break;
			case 14:// 手机号已注册
				showTip("手机号已注册");
				break;
			case 15:// 注册次数太多
				showTip("注册次数太多");
				break;
			case 16:
				showTip("");
				break;
			case 101: // 后台返回错误提示语
				// Used when the server sent its own error text; onFail posts it through
				// obtainMessage with the text as obj.
				showTip(msg.obj.toString());
				break;
			case 102:
				showTip("");
				break;
			// Besides showing the tip, this code also dispatches a REG_VERIFY_FAILED trace.
			case 19:
				showTip("");
				TaskDispatcher
						.dispatch(new EasyTraceTask(
								getApplicationContext(),
								StatisticsKeys.REG_VERIFY_FAILED));
				break;
			case 20:
				showTip("");
				break;
			case msgErrorText:
				// Shows nothing unless obj is a String; onFail only posts this code with a
				// non-empty mapped tip.
				if (msg.obj instanceof String) {
					showTip((String) msg.obj);
				}
				break;
			case 21:
				showTip("");
				break;
			case 9:
				showTip("该帐号已注册");
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.kg_reg_mobile_complete_fragment,
				container, false);
	}

	/**
	 * Order matters: initViews must run first, because the back-button handler and hideKeyboard
	 * use nickNameInput, which it looks up.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		super.onCreate(savedInstanceState);
		initViews();
		commonWidgetColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
		secondaryTextColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
		// Wraps the real handler so click tracking runs first; a tracking failure is swallowed so
		// the back action still happens.
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			public void handleClick(View v) {
				// Hides the keyboard before finishing so it does not stay open over the previous
				// page.
				hideKeyboard(nickNameInput.getEditText());
				finish();
			}

			@Override
			public void onClick(View v) {
				try {
					DataCollector.getClickCollector().trackClick(v);
				} catch (Throwable ignored) {
				}
				handleClick(v);
			}
		});
		hideKeyboard(nickNameInput.getEditText());
		mTimerStopped = true;
		countdown = 0;
		userAccountApi = new UserAccountApi();
		TaskDispatcher.dispatch(new EasyTraceTask(getApplicationContext(),
				StatisticsKeys.REG_COMPLETE_PAGE_ENTER));
		// Pairs with the unregisterReceiver call in onDestroy; the receiver reacts to the login
		// success and failure broadcasts.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.android.user_login_success");
		filter.addAction("com.zaltatro.android.login_faild");
		BroadcastHelper.registerReceiver(loginReceiver, filter);
		
		// The same getStatParam value tags each trace on this page, so all events for one visit
		// share one source label.
		StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.REG_COMPLETE_PAGE_SHOW)
				.setSvar1(getStatParam()));
		
	}
	
	private String getStatParam() {
		String stat = "";
		if (useNewRegFlow) {
			stat = "";
		} else {
			stat = "";
		}
		return stat;
	}

	String thirdPartyId;

	String phoneNumber;
	String extraThree;
	private String extraFour;

	/**
	 * Reads the launch arguments, binds views and installs every listener; validation state lives
	 * in nickNameError and the tip icon of nickNameInput.
	 */
	private void initViews() {
		setTitle("让大家更好的认识你");
		initBackButton();
		// nickNameError starts as error_1, and showNickNameTip shows whatever is stored here at
		// that moment.
		nickNameError = hostContext.getString(R.string.v8_kg_user_nick_name_error_1);
		// Without an argument bundle, every field keeps its Java default: regType stays 0 instead
		// of the 1 that getInt would supply, and loginSourceType stays null instead of "".
		if (getArguments() != null) {
			phoneNumber = getArguments().getString(EXTRA_MOBILE);
			extraThree = getArguments().getString(FRAGMENT_TAG_MOBILE_CODE);
			extraFour = getArguments().getString(EXTRA_PASSWORD);
			fromGuide = getArguments().getBoolean("from_guide", false);
			extraOne = getArguments().getString(EXTRA_QUICK_LOGIN_MOBILE);
			extraTwo = getArguments().getString(EXTRA_QUICK_LOGIN_ACCESS_TOKEN);
			regType = getArguments().getInt(EXTRA_QUICK_LOGIN_OPERATOR_TYPE, 1);
			useNewRegFlow = getArguments().getBoolean(EXTRA_FROM_QUICK_LOGIN, false);
			extraString = getArguments().getString(EXTRA_QUICK_LOGIN_ACCESS_KEY);
			teleSecurityParam = (SecurityParam.TeleSecurityParam) getArguments().getParcelable(EXTRA_QUICK_LOGIN_SECURITY_PARAM);
			skipAvatarFlag = getArguments().getBoolean(EXTRA_FROM_SHORTMSG_LOGIN, false);
			forceRegByMobile = getArguments().getBoolean(argForceRegByMobileCodeKey);
			loginSourceType = getArguments().getString("login_source_type","");
		}
		
		nickNameInput = (KGInputEditText) findViewById(R.id.kg_reg_mobile_nickname);
		manCheck = (CheckBox) findViewById(R.id.kg_reg_complete_man);
		womanCheck = (CheckBox) findViewById(R.id.kg_reg_complete_woman);
		manLabel = (TextView) findViewById(R.id.kg_reg_tv_man);
		womanLabel = (TextView) findViewById(R.id.kg_reg_tv_woman);
		submitButton = (Button) findViewById(R.id.kg_reg_complete);
		avatarContainer = findViewById(R.id.reg_user_avatar_container);
		avatarView = (ImageView) findViewById(R.id.reg_user_avatar_image_view);
		avatarView.setFocusable(true);
		
		View btnSkip = findViewById(R.id.btn_skip);
		// The skip button starts hidden; if it is made visible, its click registers with empty
		// profile data by setting isSkipped.
		btnSkip.setVisibility(View.GONE);
		
		// A skipped registration makes startRegisterFlow clear nickName, set gender to 2 and send
		// no avatar.
		btnSkip.setOnClickListener(new View.OnClickListener() {
			public void handleClick(View v) {
				isThirdPartyLogin = false;
				isSkipped = true;
				startRegisterFlow();
				
				/** 完善资料页点跳过按钮 */
				StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.REG_COMPLETE_SKIP)
						.setSvar1(getStatParam()));
				
			}

			@Override
			public void onClick(View v) {
				try {
					DataCollector.getClickCollector().trackClick(v);
				} catch (Throwable ignored) {
				}
				handleClick(v);
			}
		});
		
		// Each listener reacts only to becoming checked; unchecking leaves gender unchanged.
		manCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void handleCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					TaskDispatcher.dispatch(new EasyTraceTask(getApplicationContext(),
							StatisticsKeys.REG_SELECT_MAN));
					if (nickNameInput.hasFocus()) {
						validateNickNameOnFocus();
					}
					// setChecked(!isChecked) always passes false here, which unchecks the other
					// box and keeps the two boxes mutually exclusive; the other box's listener
					// then sees isChecked false and only hides the keyboard.
					womanCheck.setChecked(!isChecked);
					// Gender codes used by this page: 1 for man, 0 for woman, and 2 as the unset
					// or skipped value.
					gender = 1;
					thirdPartyId = "";
				}
				hideKeyboard(manCheck);
				
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					DataCollector.getInstance().trackCheckedChange(buttonView, isChecked);
				} catch (Throwable ignored) {
				}
				handleCheckedChanged(buttonView, isChecked);
			}
		});
		
		// Tapping a label toggles its box, so it goes through the same checked-change listener as
		// tapping the box.
		manLabel.setOnClickListener(new View.OnClickListener() {
			public void handleClick(View v) {
				manCheck.toggle();
			}

			@Override
			public void onClick(View v) {
				try {
					DataCollector.getClickCollector().trackClick(v);
				} catch (Throwable ignored) {
				}
				handleClick(v);
			}
		});
		womanLabel.setOnClickListener(new View.OnClickListener() {
			public void handleClick(View v) {
				womanCheck.toggle();
			}

			@Override
			public void onClick(View v) {
				try {
					DataCollector.getClickCollector().trackClick(v);
				} catch (Throwable ignored) {
				}
				handleClick(v);
			}
		});
		womanCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void handleCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					TaskDispatcher.dispatch(new EasyTraceTask(getApplicationContext(),
							StatisticsKeys.REG_SELECT_WOMAN));
					if (nickNameInput.hasFocus()) {
						validateNickNameOnFocus();
					}
					manCheck.setChecked(!isChecked);
					gender = 0;
					thirdPartyId = "";
				}
				hideKeyboard(womanCheck);
				
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					DataCollector.getInstance().trackCheckedChange(buttonView, isChecked);
				} catch (Throwable ignored) {
				}
				handleCheckedChanged(buttonView, isChecked);
			}
		});
		// Network and offline checks run before any trace or validation, so a tap without a
		// network records nothing.
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			public void handleClick(View v) {
				if (!NetworkUtils.isNetworkAvailable(hostContext)) {
					showToast(R.string.kg_no_network);
					return;
				}
				if (NetworkUtils.isOfflineMode(hostContext)) {
					DisplayUtils.showOfflineModeDialog(hostContext);
					return;
				}
				StatisticsManager.onEvent(new SimpleStatisticsEvent(6));
				TaskDispatcher.dispatch(new EasyTraceTask(getApplicationContext(),
						StatisticsKeys.REG_COMPLETE_SUBMIT));
				PopupMenuFactory.record("40026");
				submitRegister();
			}

			@Override
			public void onClick(View v) {
				try {
					DataCollector.getClickCollector().trackClick(v);
				} catch (Throwable ignored) {
				}
				handleClick(v);
			}
		});
		
		nickNameInput.getEditText().setOnClickListener(new View.OnClickListener() {
			
			public void handleClick(View v) {
				if (nickNameInput.isTipIconShown()) {
					showNickNameTip();
				}
			}

			@Override
			public void onClick(View v) {
				try {
					DataCollector.getClickCollector().trackClick(v);
				} catch (Throwable ignored) {
				}
				handleClick(v);
			}
		});
		// On focus change the full check runs: a length outside 1 to 24 shows the stored error,
		// and illegal characters switch the message to error_3.
		nickNameInput.setOnFocusChangedListener(new KGInputEditText.OnFocusChangedListener() {
			
			@Override
			public void onFocusChanged(View v, boolean hasFocus) {
				if (hasFocus) {
					if (nickNameInput.isTipIconShown()) {
						showNickNameTip();
					}
				}
				if (!TextUtils.isEmpty(nickNameInput.getText())) {
					// Uses a weighted text length, so the range is inclusive: a length of 24.0
					// passes and 24.5 fails.
					if (UserAccountUtils.getTextLength(nickNameInput.getText()) > 24.0 ||
							UserAccountUtils.getTextLength(nickNameInput.getText()) < 1.0) {
						nickNameInput.setShowTipIcon(true);
						showNickNameTip();
					} else if (NickNameValidator.containsIllegalChar(nickNameInput.getText())) {
						nickNameInput.setShowTipIcon(true);
						nickNameError = hostContext.getString(R.string.v8_kg_user_nick_name_error_3);
						showNickNameTip();
					} else if (!nickNameInput.isTipIconShown()) {
						nickNameInput.setShowTipIcon(false);
					}
				} else {
					nickNameInput.isTipIconShown();
				}
			}
		});
		// While typing, only illegal characters raise a tip immediately; length problems appear on
		// focus change or submit. The tip is cleared once the text is valid again or empty.
		nickNameInput.setOnTextChanged(new KGInputEditText.OnTextChangedListener() {
			
			@Override
			public void onTextChanged(String s) {
				if (!TextUtils.isEmpty(s)) {
					if (NickNameValidator.containsIllegalChar(s)) {
						nickNameInput.setShowTipIcon(true);
						nickNameError = hostContext.getString(R.string.v8_kg_user_nick_name_error_3);
						showNickNameTip();
					} else if (!(UserAccountUtils.getTextLength(s) > 24.0)
							&& !(UserAccountUtils.getTextLength(s) < 1.0)
							&& nickNameInput.isTipIconShown()) {
						nickNameInput.setShowTipIcon(false);
						dismissErrorPopup();
					}
				} else {
					if (nickNameInput.isTipIconShown()) {
						nickNameInput.setShowTipIcon(false);
						dismissErrorPopup();
					}
				}
			}
		});
		
		avatarContainer.setOnClickListener(this);
		avatarHelper = new EaseOutInterpolator();
		avatarHelper.setCallback(this);

		wechatContainer = findViewById(R.id.kg_reg_wechat_ly_container);
		qqContainer = findViewById(R.id.kg_reg_qq_ly_container);

		wechatContainer.setOnClickListener(this);
		qqContainer.setOnClickListener(this);
		
		// When the REG_SHOW_AVATAR config flag is off, the avatar is not required (needAvatar
		// false) and its container is hidden.
		if (!ConfigManager.getInstance().getBoolean(ConfigKeys.REG_SHOW_AVATAR)) {
			needAvatar = false;
			avatarContainer.setVisibility(View.GONE);
			View uTopSpace = findViewById(R.id.reg_user_top_space);
			// Sets the spacer to 32dp converted to pixels, filling the space the hidden avatar
			// leaves.
			uTopSpace.getLayoutParams().height = DisplayUtils.dip2px(32.0F);
		}
		
	}
	
	/**
	 * 校验头像、性别与昵称后提交注册
	 */
	private void submitRegister() {
		// The avatar is checked first and returns early, so the gender and nickname checks do not
		// run until an avatar is chosen (when one is needed).
		if (!avatarHelper.hasAvatar && needAvatar) {
			showToast(R.string.kg_reg_toast_no_pic);
			return ;
		}
		boolean isSuccess = false;
		// With neither box checked, the toast branch runs and isSuccess stays false. The nickname
		// checks below still run so their tips also show.
		if (manCheck.isChecked() || womanCheck.isChecked()) {
			isSuccess = true;
		} else {
			if(gender != 0 || gender != 1){
				showToast("");
			} else {
				isSuccess = true;
			}
		}
		String nickName = nickNameInput.getText();
		if (TextUtils.isEmpty(nickName)) {
			nickNameInput.setShowTipIcon(true);
			nickNameError = hostContext.getString(R.string.v8_kg_user_nick_name_error_empty);
			showNickNameTip();
			isSuccess = false;
		} else if (TextUtils.isEmpty(nickName.trim())) {
			nickNameInput.setShowTipIcon(true);
			nickNameError = hostContext.getString(R.string.v8_kg_user_nick_name_error_empty);
			showNickNameTip();
			isSuccess = false;
		} else {
			if (!TextUtils.isEmpty(nickName)) {
				// A length failure here shows whatever nickNameError holds: error_1 from
				// initViews, or a message set by an earlier empty or illegal-character check.
				if (UserAccountUtils.getTextLength(nickName) > 24.0 ||
						UserAccountUtils.getTextLength(nickName) < 1.0) {
					nickNameInput.setShowTipIcon(true);
					showNickNameTip();
					isSuccess = false;
				} else if (NickNameValidator.containsIllegalChar(nickName)) {
					nickNameInput.setShowTipIcon(true);
					nickNameError = hostContext.getString(R.string.v8_kg_user_nick_name_error_3);
					showNickNameTip();
					isSuccess = false;
				}
			}
		}
		// Clears the third-party and skip flags so startRegisterFlow reads the typed nickname and
		// uploads the local avatar.
		if (isSuccess) {
			isThirdPartyLogin = false;
			isSkipped = false;
			startRegisterFlow();
			
			/** 完善资料页点注册 */
			StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.REG_COMPLETE_REGISTER)
					.setSvar1(getStatParam()));
		}
	}

	/**
	 * 显示昵称输入框下方的提示语，包括对齐偏移等
	 */
	public void showNickNameTip() {
		// Sets a 15dp left padding on the tip icon and offsets the popup by 2dp, so the popup sits
		// aligned under the input.
		nickNameInput.getTipIcon().setPadding(DisplayUtils.dip2px(15.0F), nickNameInput.getTipIcon().getPaddingTop(),
				0, nickNameInput.getTipIcon().getPaddingBottom());
		int offset = DisplayUtils.dip2px(2.0F);
		showErrorPopupOffset(nickNameInput, nickNameError, offset);
	}
	
	/**
	 * 上传头像并返回其地址，跳过或失败时返回空串
	 */
	private String getAvatarPath() {
		// Runs on the background thread inside startRegisterFlow, because the upload and the Glide
		// load below block.
		if (isSkipped) {
			return "";
		}
		// Reuses the URL from an earlier successful upload when the same local avatar is submitted
		// again (e.g. after a failed registration). setAvatarBitmap clears the cache when the
		// picture changes.
		if (!isThirdPartyLogin && !TextUtils.isEmpty(cachedAvatarPath)) {
			return cachedAvatarPath;
		}
		UserInfoReader reader = new UserInfoReader();
		// Deletes the shared upload file first, so reader.read cannot pick up an image left from
		// an earlier attempt.
		FileUtils2.deleteFile(ImageUploadHelper.regUserUploadImagePath);
		Bitmap bitmap = null;
		String filePath = "";
		if (isThirdPartyLogin) {
			try {
				// Loads the third-party avatarUrl synchronously with a blocking get(). If the load
				// is interrupted or fails, bitmap stays null and only the stack trace is printed.
				bitmap = com.bumptech.glide.Glide.with(hostContext).load(avatarUrl).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		} else {
			bitmap = ((BitmapDrawable) avatarView.getDrawable()).getBitmap();
		}
		BitmapUtil.saveBitmap(bitmap, ImageUploadHelper.regUserUploadImagePath, Bitmap.CompressFormat.JPEG);
		LoginInfo loginInfo = reader.read(ImageUploadHelper.regUserUploadImagePath);
		// A usable result needs a non-null, valid LoginInfo with a URL. Only local avatars are
		// cached, because third-party avatars are fetched again from avatarUrl on each run.
		if (loginInfo != null && loginInfo.isValid() && !TextUtils.isEmpty(loginInfo.getUrl())) {
			if (!isThirdPartyLogin) {
				cachedAvatarPath = loginInfo.getUrl();
			}
			return loginInfo.getUrl();
		}
		// filePath is never reassigned, so any failed upload returns an empty string, the same as
		// the skipped case.
		return filePath;
	}
	
	/**
	 * 将当前头像保存到临时文件，成功时返回文件路径
	 */
	private String saveCurrentAvatar() {
		boolean saveFlag = false;
		String saveAvatarPath = null;
		// Writes to the temp path, separate from the upload path, so the copy kept for setUserData
		// after success is not overwritten by getAvatarPath.
		FileUtils2.deleteFile(ImageUploadHelper.regUserUploadTempImagePath);
		Bitmap bitmap = ((BitmapDrawable) avatarView.getDrawable()).getBitmap();
		saveFlag = BitmapUtil.saveBitmap(bitmap, ImageUploadHelper.regUserUploadTempImagePath, Bitmap.CompressFormat.JPEG);
		// Returns null when saving fails, and onSuccess then passes null to setUserData.
		if (saveFlag) {
			saveAvatarPath = ImageUploadHelper.regUserUploadTempImagePath;
		}
		return saveAvatarPath;
	}
	
	/**
	 * Called from the background executor; the progress helper is built on the main thread, while
	 * the request itself is started from the calling thread.
	 */
	protected void startRegister(final RegisterParam registerParam) {
		
		ThreadUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				toastHelper = LoadReporter.newBuilder()
						.setFragment(RegByMobileCompleteFragment.this)
						.build();
			}
		});
		// statParams is shared by the success and failure callbacks; the failure path adds the
		// error code before reporting.
		final StatisticsParams statParams = new StatisticsParams();
		statParams.setEntrance(KgUserLoginAndRegActivity.entrance);
		statParams.setLoginWay(2);
		
		final LoginCallback lc = new LoginCallback() {
			@Override
			public void onSuccess(UserData loginResult, int op) {
				// Keeps the saved avatar only for the plain mobile flow with an avatar: when the
				// flag says avatar setup is skipped, or when no avatar was set, null is passed
				// instead.
				super.onSuccess(loginResult, op);
				// 注册成功后保存用户数据及头像
				setUserData(loginResult, !useNewRegFlow && !skipAvatarFlag && avatarHelper.hasAvatar
						? saveCurrentAvatar() : null);
				// Removing pending success messages before sending keeps a repeated success from
				// queueing two toasts and two broadcasts.
				handler.removeMessages(msgRegisterSucc);
				
				
				/** 用户账号采集 */
				DataCollector.getInstance().collectAccount(loginResult.getAccountName(),
						LoginCollectVo.Classify.CLASSIFY_PHONE_RESISTER, true);

				Message msg = Message.obtain();
				msg.what = msgRegisterSucc;
				msg.obj = loginResult.getUserId();
				handler.sendMessage(msg);

				if (getActivity()!= null
						&& getActivity().getIntent() != null
						&&isEmbedded && webTitleCallback != null) { // 内嵌页则走
					if (DebugLog.DEBUG) {
						DebugLog.debug("", "内嵌页注册成功");
					}
					webTitleCallback.setWebTitle(getActivity().getIntent().getStringExtra("title_from_flexoweb_key"));
				}

				/** 注册成功 */
				StatisticsManager.onEvent(new SimpleStatisticsEvent(7));
				StatisticsReporter.report(new LoginStatEvent(RegByMobileCompleteFragment.this.getActivity(), statParams));
				StatisticsReporter.post(new LoginStatPoster(RegByMobileCompleteFragment.this.getActivity(), statParams));
				
				if (fromGuide) {
					// 来自AppIndex流程的注册
					StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.GUIDE_REGISTER_SUCCESS));
				}
				
				if (isThirdPartyLogin) { // 第三方登录注册成功
					if (thirdPartyType == 36) { // 微信 前端统计
						StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.WECHAT_REGISTER_SUCCESS).setSvar1(""));
					} else if (thirdPartyType == 1) { // QQ 前端统计
						StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.QQ_REGISTER_SUCCESS).setSvar1(""));
					}
				} else {
					// 填写昵称头像页注册成功 前端统计
					StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.PROFILE_REGISTER_SUCCESS).setSvar1(""));
				}
				
			}

			@Override
			public void onFail(UserData loginResult, LoadInfo mToastHelper) {
				// Uses the progress helper passed in by the callback, so the tips sent below go to
				// it through showTip.
				toastHelper = mToastHelper;
				// A non-empty mapped tip takes priority over every specific code check below; only
				// unmapped codes reach the explicit branches.
				String msgFilter = ErrorMessageMapper.getErrorTip(loginResult.getErrorCode());
				if (!TextUtils.isEmpty(msgFilter)) {
					handler.removeMessages(msgErrorText);
					Message msg = Message.obtain();
					msg.what = msgErrorText;
					msg.obj = msgFilter;
					handler.sendMessage(msg);
				} else if (loginResult.getErrorCode() == 30710 || 
						loginResult.getErrorCode() == 30501) { // 帐号已注册
					// Most branches remove pending messages of the same code before sending, so
					// repeated failures show one tip instead of a queue.
					handler.removeMessages(9);
					handler.sendEmptyMessage(9);
				} else if (loginResult.getErrorCode() == 30711) {
					handler.removeMessages(13);
					handler.sendEmptyMessage(13);
				} else if (loginResult.getErrorCode() == 30712 ||
						loginResult.getErrorCode() == 20010) { // 手机号已注册
					Message msg = new Message();
					msg.what = 14;
					msg.obj = phoneNumber;
					handler.sendMessage(msg);
				} else if (loginResult.getErrorCode() == 30713) {
					handler.removeMessages(102);
					handler.sendEmptyMessage(102);
				} else if (loginResult.getErrorCode() == 20020) {
					handler.removeMessages(19);
					handler.sendEmptyMessage(19);
				} else if (loginResult.getErrorCode() == 20021) {
					handler.removeMessages(21);
					handler.sendEmptyMessage(21);
				} else if (loginResult.getErrorCode() == 30714) {
					handler.removeMessages(16);
					handler.sendEmptyMessage(16);
				} else if (loginResult.getErrorCode() == 30715) {
					handler.removeMessages(15);
					handler.sendEmptyMessage(15);
				} else if (loginResult.getErrorCode() == 20022) {
					handler.removeMessages(20);
					handler.sendEmptyMessage(20);
				} else if(loginResult.getErrorCode() == 20028 || loginResult.getErrorCode() == 34123){
					// 这两种错误码不提示
				} else {
					// The fallback for unknown codes uses the server's message when present (code
					// 101) and the generic code 1 otherwise.
					if (TextUtils.isEmpty(loginResult.getErrorMessage())) { // 注册错误
						handler.removeMessages(1);
						handler.sendEmptyMessage(1);
					} else { // 后台返回错误提示语
						handler.obtainMessage(101, loginResult.getErrorMessage())
								.sendToTarget();
					}
				}
				// Progress is dismissed on every failure path, including the codes that show no
				// tip.
				requestDismissProgress();

				/** 注册失败或者手机号已注册 */
				statParams.setEntrance(KgUserLoginAndRegActivity.entrance);
				statParams.setErrorCode(loginResult.getErrorCode());
				StatisticsReporter.report(new LoginStatEvent(RegByMobileCompleteFragment.this.getActivity(), statParams));
				StatisticsReporter.post(new LoginStatPoster(RegByMobileCompleteFragment.this.getActivity(), statParams));
			}

			@Override
			public void onNetError(LoadInfo mToastHelper) {
				// Same pattern as onFail: adopt the callback's progress helper, queue the network
				// tip, then dismiss progress.
				toastHelper = mToastHelper;
				handler.removeMessages(2);
				handler.sendEmptyMessage(2);
				requestDismissProgress();
			}
		};

		// The RegisterParam travels inside the SecurityParam given to setAccountInfo; the phone
		// number plus the extraThree and extraFour arguments are passed to the login call itself.
		final UserLoginManager userLoginManager = new UserLoginManager(loginSourceType);
		userLoginManager.setFragment(this);
		userLoginManager.setStatsEnabled(fromGuide);
		userLoginManager.setLoginCallback(lc);
		SecurityParam param = new SecurityParam();
		param.setRegisterParam(registerParam);
		userLoginManager.setAccountInfo(param);
		// Force login is turned on before the call, so the request goes through as one
		// sign-up-and-login step.
		userLoginManager.setForceLogin(true);
		userLoginManager.loginWithPasswordSource(phoneNumber, extraThree, getContext(), this.extraFour);
	}

	/**
	 * Before startRegister builds toastHelper, or when no helper exists, tips fall back to a plain
	 * toast.
	 */
	public void showTip(String msg) {
		// 有进度弹框时在弹框中提示，否则用toast
		if (toastHelper != null) {
			toastHelper.showMessage(msg);
		} else {
			showToast(msg);
		}
	}

	/**
	 * Runs when the user picks a gender while the nickname still has focus, so an invalid name is
	 * flagged before focus leaves the field.
	 */
	private void validateNickNameOnFocus() {
		if (!TextUtils.isEmpty(nickNameInput.getText())) {
			if (UserAccountUtils.getTextLength(nickNameInput.getText()) > 24.0 ||
					UserAccountUtils.getTextLength(nickNameInput.getText()) < 1.0) {
				nickNameInput.setShowTipIcon(true);
				showNickNameTip();
			} else if (NickNameValidator.containsIllegalChar(nickNameInput.getText())) {
				nickNameInput.setShowTipIcon(true);
				nickNameError = hostContext.getString(R.string.v8_kg_user_nick_name_error_3);
				showNickNameTip();
			}
		}
	}

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A success broadcast closes this page; a failure broadcast only dismisses progress so
			// the user can retry.
			if ("com.zaltatro.android.user_login_success".equals(action)) {
				requestDismissProgress();
				finish();
			} else if ("com.zaltatro.android.login_faild".equals(action)) {
				requestDismissProgress();
			}
		}
	};
	
	/**
	 * Reached through onClick below for the three containers registered in initViews.
	 */
	public void onViewClick(View v) {
		int id = v.getId();
		if (id == R.id.reg_user_avatar_container) {
			// Each container is disabled briefly, so a fast double tap cannot start a second
			// avatar pick or login.
			disableViewBriefly(avatarContainer);
			hideKeyboard(nickNameInput.getEditText());
			avatarHelper.pickAvatar();
		} else if (id == R.id.kg_reg_wechat_ly_container) {
			disableViewBriefly(wechatContainer);
			// Login helpers are created lazily and reused on later taps.
			if (wechatLogin == null) {
				wechatLogin = new WechatLoginHelper(this);
			}
			wechatLogin.login();
			
			/** 用户注册页点击微信登录 */
			StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.REG_WECHAT_CLICK)
					.setSvar1(getStatParam()));
			
		} else if (id == R.id.kg_reg_qq_ly_container) {
			disableViewBriefly(qqContainer);
			if (qqLogin == null) {
				qqLogin = new QqLoginHelper(this);
			}
			qqLogin.login();
			
			/** 用户注册页点击QQ登录 */
			StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.REG_QQ_CLICK)
					.setSvar1(getStatParam()));
		}
	}

	/**
	 * Disables the view, then re-enables it 400 ms later from a runnable posted to the view
	 * itself; a null view is ignored.
	 */
	private void disableViewBriefly(final View view) {
		if (view != null) {
			view.setEnabled(false);
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setEnabled(true);
				}
			}, 400);
		}
	}
	
	private boolean isEmbedded = false;// 是否是内嵌页
	private final static WebTitleCallback webTitleCallback = null;// 设置webview的标题

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (DebugLog.DEBUG) {
			DebugLog.trace("", "onActivityResult requestCode:"
					+ requestCode + "resultCode:" + resultCode);
		}

		// Every result goes to the avatar helper, which receives the picked image; the QQ helper
		// also gets it once it exists.
		avatarHelper.onActivityResult(requestCode, resultCode, data);

		if (qqLogin != null) {
			qqLogin.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void setAvatarBitmap(Bitmap bitmap) {
		// Clears the cached upload URL, so the next submit uploads the new picture instead of
		// reusing the old URL.
		cachedAvatarPath = "";
		avatarView.setImageBitmap(bitmap);
	}

	@Override
	public AbsFrameworkActivity getHostActivity() {
		return (AbsFrameworkActivity) getActivity();
	}

	/**
	 * Undoes the setup from onActivityCreated and initViews; regHelper exists only if the
	 * one-click path in startRegisterFlow ran.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		avatarHelper.release();
		BroadcastHelper.unregisterReceiver(loginReceiver);
		if (regHelper != null) {
			regHelper.release();
		}
	}
	
	@Override
	public void setAuthInfo(int authType, String openId, String openToken) {
		this.authType = authType;
		this.authUid = openId;
		this.authExtra = openToken;
	}
	
	/**
	 * Fills the shared fields from the QQ profile and sets thirdPartyType to 1, then registers at
	 * once with no page validation. Because isThirdPartyLogin is set, startRegisterFlow keeps this
	 * nickname and gender.
	 */
	@Override
	public void onQqAuthComplete(QQUserInfo userInfo) {
		isThirdPartyLogin = true;
		thirdPartyType = 1;
		isSkipped = false;
		nickName = userInfo.getNickname();
		gender = userInfo.getGender();
		thirdPartyId = "";
		avatarUrl = userInfo.getImageUrl();
		thirdPartyToken = userInfo.getAccessToken();
		thirdPartyOpenId = userInfo.getOpenId();
		thirdPartyClientId = "";
		
		startRegisterFlow();

	}

	@Override
	public void onWechatAuthComplete(ThirdPartyUserInfo info) {
		isThirdPartyLogin = true;
		thirdPartyType = 36;
		isSkipped = false;
		nickName = info.getNickname();
		gender = info.getGender();
		thirdPartyId = "";
		avatarUrl = info.getImageUrl();
		thirdPartyToken = info.getAccessToken();
		thirdPartyOpenId = info.getOpenId();
		thirdPartyClientId = "";
		
		startRegisterFlow();

	}

	@Override
	public FragmentActivity getFragmentActivity() {
		return getActivity();
	}

	View avatarContainer;
	ImageView avatarView;
	EaseOutInterpolator avatarHelper;
	int gender = 2;
	private int authType;
	private String authUid;
	private String authExtra;
	private QqLoginHelper qqLogin;
	private WechatLoginHelper wechatLogin;
	private String avatarUrl;
	private boolean isThirdPartyLogin;
	private int thirdPartyType;
	private String nickName;
	private String thirdPartyToken;
	private String thirdPartyOpenId;
	private boolean isSkipped;
	private String thirdPartyClientId;
	private String loginSourceType;

	private String cachedAvatarPath = "";

	private boolean needAvatar = true;

	/**
	 * The single entry point for the skip, submit and third-party paths. It reads the shared
	 * fields, uploads the avatar and picks the backend, all on the background executor.
	 */
	private void startRegisterFlow() {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				requestShowProgress(getString(R.string.register_loading));
				// For third-party logins, the nickname and gender from the auth callback are kept.
				// Otherwise a skip clears them, and a normal submit takes the trimmed input.
				if (!isThirdPartyLogin) {
					if (isSkipped) {
						nickName = "";
						gender = 2;
					} else {
						nickName = nickNameInput.getText();
						if (!TextUtils.isEmpty(nickName)) {
							nickName = nickName.trim();
						}
					}
				}
				final RegisterParam registerInfo = new RegisterParam();
				registerInfo.nickName = nickName;
				registerInfo.gender = gender;
				// Blocks on the upload or Glide load; an empty result means no avatar is sent.
				registerInfo.avatarPath = getAvatarPath();
				registerInfo.isThirdParty = isThirdPartyLogin;
				registerInfo.thirdPartyType = thirdPartyType;
				// Builds the key=value string: token T, openid O and client id C give
				// "wechat_token=T;wechat_openid=O;wechat_clientid=C", and the QQ branch builds the
				// same string with qq_ prefixes.
				if (isThirdPartyLogin && thirdPartyType == 36) {
					registerInfo.thirdPartyAuth = "wechat_token=".concat(thirdPartyToken)
							.concat(";wechat_openid=").concat(thirdPartyOpenId)
							.concat(";wechat_clientid=".concat(thirdPartyClientId));
				} else if (isThirdPartyLogin && thirdPartyType == 1) {
					registerInfo.thirdPartyAuth = "qq_token=".concat(thirdPartyToken).concat(";qq_openid=")
							.concat(thirdPartyOpenId)
							.concat(";qq_clientid=".concat(thirdPartyClientId));
				}
				StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.REG_SUBMIT_PROFILE)
						.setSvar1(gender == 0 ? "" : gender == 1 ? "" : "")
						.setSvar2(String.valueOf(thirdPartyId)));
				// Quick-login arrivals register through OneClickLoginManager with the operator
				// parameters taken from the arguments. Other flows go through startRegister with
				// the phone credentials.
				if (useNewRegFlow) {
					PopupMenuFactory.recordWithType("40026", 2);
					// Kept in a field so onDestroy can release it.
					regHelper = new OneClickLoginManager(RegByMobileCompleteFragment.this, loginSourceType);
					regHelper.login(extraOne, null, teleSecurityParam, extraTwo, regType, extraString, registerInfo);
				} else {
					startRegister(registerInfo);
				}
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Shared click handler for the containers: tracking failures are swallowed and never block
	 * onViewClick.
	 */
	@Override
	public void onClick(View v) {
		try {
			DataCollector.getClickCollector().trackClick(v);
		} catch (Throwable ignored) {
		}
		onViewClick(v);
	}
	
}
