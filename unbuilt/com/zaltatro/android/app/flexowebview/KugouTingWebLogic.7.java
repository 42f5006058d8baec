package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import com.zaltatro.android.app.additionalui.queuepanel.queuelist.QueueListPanel;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.upload.CustomMultiPartEntity;
import com.zaltatro.android.app.flexowebview.util.TitleTabBar;
import com.zaltatro.android.app.flexowebview.uploadvideo.UploadVideoController;
import com.zaltatro.android.app.pair.IntPair;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.netmusic.discovery.flow.banner.FlowUserItem;
import com.zaltatro.android.netmusic.discovery.flow.state.FlowState;
import com.zaltatro.android.netmusic.discovery.flow.ui.FlowCallback;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.entity.AchievementEntity;
import com.zaltatro.android.userCenter.newest.event.EntityHolder;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.maincontainer.PlayerBarEvent;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.share.model.WeChatShareHelper;
import com.zaltatro.common.useraccount.app.h5.OpenPlatformAuthHelper;
import com.zaltatro.common.useraccount.app.h5.SecondVerifyHelper;
import com.zaltatro.common.useraccount.app.h5.ThirdLoginStatusHelper;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.web.WebJsBridge;
import com.zaltatro.common.web.WebLogicBase;
import com.zaltatro.common.websegue.WebSegueListener;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.bumptech.glide.Glide;
import de.greenrobot.event.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来实现js调用的native 功能 
 *
 */
public class KugouTingWebLogic extends WebLogicBase implements
    CustomMultiPartEntity.ProgressListener, WebSegueListener, WebJsBridge, RadioSongLoader.RadioSongLoadListener {

	// 当前页面类型
	public int currentType=-1;

	private UploadVideoController uploadVideoHelper;
	private static final String TAG = KugouTingWebLogic.class.getSimpleName();
	public boolean enabled=false;
	private BroadcastReceiver receiver;
	private ThirdLoginStatusHelper accountManager;
	private SecondVerifyHelper accountHelper;

	private String downloadedFilePath;
	private MediaMetadataRetriever metadataRetriever;

	private QueueListPanel queueListPanel;
	private OpenPlatformAuthHelper openPlatformAuthHelper;
	private TitleDelegate.OnBackClickListener delegateCallback;
	private TitleTabBar titleTabBar;
	private StatusBarStyleHelper callbackHolder;
	private boolean payRequested;
	private Activity activity;
	private DelegateFragment mDelegateFragment;
	private Context mContext;
	private BackClickHandler backClickHandler;
	private WebLogicHelper webLogicHelper;

	private void buildCommendBundle(String args) {
		String bgId = "";
		String categoryName = null;
		try {
			JSONObject jsonObject = new JSONObject(args);
			bgId = jsonObject.optString("bgId");
			categoryName = jsonObject.optString("categoryName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (DebugLog.DEBUG){
			DebugLog.logInfo("trace-log","bgId:"+bgId);
		}
		Bundle args1 = new Bundle();
		// An empty bgId or categoryName leaves that key out of the bundle.
		if(!TextUtils.isEmpty(bgId)){
			args1.putString("arg_commend_bg_id",bgId);
		}
		if(!TextUtils.isEmpty(categoryName)){
			args1.putString("arg_commend_category_name",categoryName);
		}
		args1.putBoolean("arg_from_others", true);
	}

	private void postStatusEvent(String args) {
		if (TextUtils.isEmpty(args)) {
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(args);
			int status = jsonObject.optInt("status");
			// The status is paired with the hosting fragment's hash code so that the event
			// identifies the page it came from.
			IntPair intPair = new IntPair(status,mDelegateFragment.hashCode());
			EventBus.getDefault().post(intPair);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析h5页面传过来的歌手信息
	 */
	private void handleSingerInfo(String args) {
		if(TextUtils.isEmpty(args)){
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(args);
			AchievementEntity entity=new AchievementEntity();
			entity.image=jsonObject.optString("image");
			entity.singerId=jsonObject.optInt("singer_id");
			// The singer info is saved before the event is posted, so receivers can read the
			// stored values.
			PreferenceManager2.getInstance().saveSingerInfo(entity.image,entity.singerId);
			EventBus.getDefault().post(new EntityHolder(entity));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享微信卡包
     */
	private void shareWeChatCard(String args){
		if(TextUtils.isEmpty(args)){
			return;
		}
		// The network check comes before parsing, so an offline call always shows the toast.
		if (!DisplayUtil.isNetworkAvailable(activity)){
			ToastUtils.showMessage(activity, "网络异常，请重试");
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(args);
			String cardId = jsonObject.optString("cardId");
			String cardExtMsg = jsonObject.optString("cardExtMsg");
			// Both fields are required. If either is empty, nothing happens and no toast is shown.
			if (!TextUtils.isEmpty(cardId) && !TextUtils.isEmpty(cardExtMsg)) {
				WeChatShareHelper weChatShareHelper = new WeChatShareHelper();
				if (!weChatShareHelper.isWeChatAvailable()) {
					ToastUtils.showMessage(activity, activity.getResources().getString(R.string.cgy));
				} else {
					weChatShareHelper.addCard(cardId, cardExtMsg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 分享微信小程序
	 */
	private void shareMiniProgram(String args){
		try {
			JSONObject jsonObject = new JSONObject(args);
			int shareType = jsonObject.optInt("type");
			// Only type 0 or 1 does anything; other values, including a missing key, are ignored.
			if(shareType ==0){//小程序
                launchMiniProgram(jsonObject);
            }else if(shareType ==1){//小程序链接
                shareMiniProgramWebpage(jsonObject);
            }

		} catch (Exception e) {
			if (DebugLog.DEBUG) {
				DebugLog.logDebug( e.getMessage());
			}
		}

	}

	private void launchMiniProgram(JSONObject jsonObject)throws Exception{
		if (jsonObject == null){
			return;
		}
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = jsonObject.optString("id"); // 小程序原始id
		req.path = jsonObject.optString("path");                  // 小程序页面路径
		req.miniprogramType = jsonObject.optInt("ver");
		// 通过WXAPIFactory工厂获取IWXAPI的实例
		IWXAPI api = WXAPIFactory.createWXAPI(KGCommonApplication.getContext(),"wx_app_id_placeholder",false);
		api.sendReq(req);

	}
	private void shareMiniProgramWebpage(JSONObject jsonObject)throws Exception{
		if (jsonObject == null){
			return;
		}
		String cover = jsonObject.optString("pic");
		if (TextUtils.isEmpty(cover)){
			return;
		}else {
			// SIZE_ORIGINAL in Glide is Integer.MIN_VALUE, so the cover loads at its source size.
			// get() blocks until the load ends and throws on failure, which the catch in
			// shareMiniProgram absorbs.
			Bitmap bitmap = Glide.with(mContext).load(cover).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
			WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
			miniProgramObj.webpageUrl = jsonObject.optString("url");
			miniProgramObj.miniprogramType = jsonObject.optInt("ver");
			miniProgramObj.userName = jsonObject.optString("id");     // 小程序原始id
			// The share url is URL-encoded and appended as a "url" query parameter to the mini
			// program path, so its own '?' and '&' do not split the path.
			miniProgramObj.path = jsonObject.optString("path")+"?url="+ EncodeUtils.urlEncode(miniProgramObj.webpageUrl);            // 小程序页面路径
			miniProgramObj.withShareTicket =ConfigManager.getInstance().getBoolean(AppConstants.MINI_PROGRAM_SHARE_TICKET,false);
			WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
			msg.title = jsonObject.optString("title");                    // 小程序消息title
			msg.description = jsonObject.optString("doc");               // 小程序消息desc
			msg.thumbData = BitmapUtil.bitmapToBytes(bitmap,false);   // 小程序消息thumbData
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			String string = "webpage" + System.currentTimeMillis();
			// The timestamp makes the transaction id differ between calls made in different
			// milliseconds.
			req.transaction = "KUGOU"+string;
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			// 通过WXAPIFactory工厂获取IWXAPI的实例
			IWXAPI api = WXAPIFactory.createWXAPI(KGCommonApplication.getContext(),"wx_app_id_placeholder",false);
			api.sendReq(req);
		}
	}
	/**
	 * 加密传入的data字段
	 */
	private String encryptData(String json) {
		String data = null;
    	try {
			JSONObject jsonObject = new JSONObject(json);
			data = jsonObject.optString("data");
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
    	JSONObject jsonObject = new JSONObject();
    	// Missing or empty data, or input that is not valid JSON, yields status "0" with empty
    	// data. Status is sent as a string, not a number.
    	if(TextUtils.isEmpty(data)){
    		try {
				jsonObject.put("status", "0");
				jsonObject.put("data", "");
			} catch (JSONException e) {
				DebugLog.logException(e);
			}
    	}else{
    		try {
				String encryptedData = ParamEncryptor.encrypt(data,ConfigManager.getInstance().getConfig(ConfigKeys.PARAM_ENCRYPT_KEY));
				jsonObject.put("data", encryptedData);
				jsonObject.put("status", "1");
			} catch (JSONException e) {
				DebugLog.logException(e);
			}
    	}
    	return jsonObject.toString();
	}


	private void notifyFlagChanged(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			final int type = jsonObject.optInt("type");
			if (mWebCallback instanceof WebCallback) {
				final WebCallback callback = (WebCallback) mWebCallback;
				mDelegateFragment.postToUiThread(new Runnable() {
					@Override
					public void run() {
						// Only type 1 means true; any other value, including a missing key (0),
						// means false.
						callback.onFlagChanged(type == 1 ? true : false);
					}
				});
			}
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
	}

	private void closePage(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int close = jsonObject.optInt("close");
			String ticket = jsonObject.optString("ticket");
			// A missing close reads as 0, so the ticket is handed to the fragment unless close is
			// exactly 1.
			if(close != 1 && mDelegateFragment instanceof KGFelxoWebFragment){
				KGFelxoWebFragment.class.cast(mDelegateFragment).setLoginToken(ticket);
			}
			mDelegateFragment.finish();
            // Without a delegate, the fragment is not hosted in the delegate container, so the
            // host activity is finished too.
            if(mDelegateFragment.getDelegate() == null) {
                mDelegateFragment.getActivity().finish();
            }
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
	}

	private void handleResultStatus(String json){
		if(mDelegateFragment instanceof KGFelxoWebFragment){
			// The raw, unparsed argument is passed on even when it is empty.
			KGFelxoWebFragment.class.cast(mDelegateFragment).setUserId(json);
		}
		if(!TextUtils.isEmpty(json)){
			try {
				JSONObject jsonObject = new JSONObject(json);
				int status = jsonObject.optInt("status");
				int errorCode = jsonObject.optInt("error_code");
				String message = jsonObject.optString("error_msg");
				int  closePage = jsonObject.optInt("close_webview",0);
				// Only close_webview 1 shows the message and closes the page. Other values leave
				// the page open.
				if(closePage==1){
					ToastUtils.show(mContext, message);
					mDelegateFragment.finish();
					if(mDelegateFragment.getDelegate() == null) {
						mDelegateFragment.getActivity().finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}


	}
    /**
     * 执行第三方授权登录
     */
    private void handleOpenPlatformAuth(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            int platform = jsonObject.optInt("partner");
            int mode = jsonObject.optInt("returnUserInfo");
            // A new helper replaces any earlier one on every call. A partner other than 1 or 2
            // starts no authorization.
            openPlatformAuthHelper = new OpenPlatformAuthHelper(activity, mWebCallback);
            openPlatformAuthHelper.setMode(mode);
            switch (platform) {
                case 1:
                    openPlatformAuthHelper.authorizeQQ();
                    break;
                case 2:
                    openPlatformAuthHelper.authorizeWeChat();
                    break;
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }
    /**
     * 判断现有的第三方账号是否可登录
     */
    private void startThirdLoginCheck(){
    	// Each call replaces the previous helper.
    	accountManager = new ThirdLoginStatusHelper(mWebCallback);
    	accountManager.checkThirdLoginStatus();
    }
    

    // 仅输出日志
	private void openSpecialPreview(String json) {
		if (DebugLog.DEBUG){
			DebugLog.logDebug("preview-log","openSpecialPreview: "+json);
		}
		if (TextUtils.isEmpty(json)){

		}
	}

	private void notifyTypeChanged(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A missing type is forwarded as -1.
			final int type = jsonObject.optInt("type", -1);
			if (mWebCallback instanceof WebCallback) {
				final WebCallback callback = (WebCallback) mWebCallback;
				mDelegateFragment.postToUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onTypeChanged(type);
					}
				});
			}
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
	}

	// 通知公版样式状态
	private void notifyPublicStyle(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			final int isKgPublicStyle = jsonObject.optInt("isKgPublicStyle", -1);
			if (mWebCallback instanceof FlowCallback) {
				final FlowCallback callback = (FlowCallback) mWebCallback;
				mDelegateFragment.postToUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onPublicStyleChanged(isKgPublicStyle);
					}
				});
			}
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * 通知文章点赞评论数据
	 */
	private void reportArticleStats(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// 文章ID
			int artId = jsonObject.optInt("artId", -1);
			// 评论数
			int commentNum = jsonObject.optInt("commentNum", -1);
			// 阅读数
			int readNum = jsonObject.optInt("readNum", -1);
			// 点赞数
			int likeNum = jsonObject.optInt("likeNum", -1);
			// 分享数
			int shareNum = jsonObject.optInt("shareNum", -1);

			// 是否点赞
			int isLike = jsonObject.optInt("isLike", -1);
			long uId = jsonObject.optLong("uId", -1);

			// Nothing is posted when artId is missing or negative, or when every count and isLike
			// is missing. Fields left at -1 mean "not supplied".
			if (artId < 0 || (isLike < 0 && commentNum < 0 && readNum < 0
					&& likeNum < 0 && shareNum < 0)) {
				return;
			}
			FlowState state = new FlowState(artId);
			// 评论数
			state.commentNum = commentNum;
			// 阅读数
			state.readNum = readNum;
			// 点赞数
			state.likeNum = likeNum;
			// 分享数
			state.shareNum = shareNum;
			// 是否点赞
			state.isLike = isLike;
			state.lastUpdateTime = uId;
			// 发布消息
	        EventBus.getDefault().post(state);
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
	}

	// 通知显示状态
	private void notifyShowState(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			final int isShow = jsonObject.optInt("isShow", -1);
			// Only isShow values 1 and 2 are forwarded; anything else is dropped.
			if (isShow == 1 || isShow == 2) {
                if (mWebCallback instanceof FlowCallback) {
                    final FlowCallback callback = (FlowCallback) mWebCallback;
                    mDelegateFragment.postToUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onShowStateChanged(isShow);
                        }
                    });
                }
            }
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * 通知Native页面用户信息
	 */
	private void notifyFlowUser(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			long userId = jsonObject.optLong("userId", -1);
			// The user must have a positive id. The user counts as authenticated only when
			// isAuthen is exactly 1.
			if (userId > 0) {
				final FlowUserItem userItem = new FlowUserItem(userId);
				int authen = jsonObject.optInt("isAuthen", -1);
				userItem.authenticated = authen == 1;
				userItem.userName = jsonObject.optString("userName", "");
				userItem.otherInfo = jsonObject.optString("otherInfo", "");
				userItem.headPic = jsonObject.optString("headPic", "");
				if (mWebCallback instanceof FlowCallback) {
	                final FlowCallback callback = (FlowCallback) mWebCallback;
	                mDelegateFragment.postToUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        callback.onFlowUserReceived(userItem);
	                    }
	                });
	            }
			}
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
	}

	// 发起支付
	private void requestPay(String json) {
		// This needs mDelegateFragment and its context to be non-null. payRequested is set only
		// after startPay returns without throwing.
		mWebCallback.startPay(mDelegateFragment.getContext(), mDelegateFragment.getSourcePath(), createInitiator(getPagePath(currentType)), json, mDelegateFragment.getContext().getMusicFeesDelegate());
		payRequested = true;
	}

	// 重新调起栈内某个Fragment
	private String resumeStackFragment (DelegateFragment topFragment, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// 重新调起第几个Fragment,默认0
			int reloadType = jsonObject.optInt("resumeIndex", 0);
			boolean animation = jsonObject.optInt("anim", 0) == 1;
			FragmentStack.getInstance().resumeFragment(topFragment, reloadType, animation);
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
		return "";
	}

	// 刷新栈内某个Fragment的页面
	private String reloadStackFragment(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// 刷新第几个Fragment,默认0
			int reloadType = jsonObject.optInt("reloadIndex", 0);
			FragmentStack.getInstance().reloadFragment(reloadType);
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
		return "";
	}

	// 回退到指定位置
	private String popToStackCount(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// 从当前位置回退几个Fragment,默认0
			int popCount = jsonObject.optInt("count", 0);
			// The player bar event is posted before the fragments are popped.
			EventBus.getDefault().post(new PlayerBarEvent(true));
			FragmentStack.getInstance().popFragments(popCount);
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
		return "";
	}

	// 打开新页面
	private String openFlexoPage(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// 页面路径
			String reloadUrl = jsonObject.optString("url");
			// 是否允许左滑
			boolean canSwipe = jsonObject.optInt("anim", 1) == 1;

			Intent intent = new Intent(mDelegateFragment.getContext(), KGFlexoWebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("web_url", reloadUrl);
			bundle.putBoolean("extra_full_page_transparent", true);
			bundle.putBoolean("canSwipe", canSwipe);
			intent.putExtras(bundle);
			mDelegateFragment.startActivity(intent);
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
		return "";
	}

	// Web页动态配置
	private String applyTitleStyle(String json) {
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			// 是否全屏
			int isFullScreen = jsonObject.optInt("isFullScreen", 0);
			// Full screen is entered only when isFullScreen is 1 and the API level is 19 or
			// higher. Any other value, or an older device, always calls exitFullScreen.
			if (isFullScreen == 1 && Build.VERSION.SDK_INT >= 19) {
			    mWebCallback.enterFullScreen();
            } else {
                mWebCallback.exitFullScreen();
            }

			// 是否隐藏标题
			if (jsonObject.has("isHideTitleBar")) {
				boolean titleBar = jsonObject.optInt("isHideTitleBar", 0) == 1;
                // 是否显示返回箭头
				boolean leftBackBtn = jsonObject.optInt("isShowArrow", 0) == 1;
				mWebCallback.updateTitleBar(titleBar, leftBackBtn);
			}

			    // 背景颜色(透明度)
			    if (jsonObject.has("backgroundColor")) {
			        String bgColor = jsonObject.optString("backgroundColor");
			        int bgOpacity = jsonObject.optInt("backgroundOpacity", 100);
					// Opacity is a percentage scaled to 0–255 and truncated, e.g. opacity 50 gives
					// 50*255/100 = 127.5, so alpha 127 (0x7F). Values outside 0–100 are not
					// clamped, so their bits spill past the top byte when shifted.
					int alpha = (int)(bgOpacity * 255.0f / 100);
					// The color is parsed as hex, and only its low 24 bits are kept under the new
					// alpha, e.g. "FF0000" at opacity 50 gives 0x7FFF0000. A non-hex string, or a
					// value above Integer.MAX_VALUE such as "FFFFFFFF", throws
					// NumberFormatException.
					int colorInt = Integer.valueOf(bgColor, 16).intValue();
		            int shiftAlpha = alpha << 24;
		            colorInt = shiftAlpha | (colorInt & 0xFFFFFF);
					mWebCallback.setTitleBackgroundColor(colorInt);
			    }

			    // 字体颜色(透明度)
			    if (jsonObject.has("fontColor")) {
			        String fontColor = jsonObject.optString("fontColor");
			        int fontOpacity = jsonObject.optInt("fontOpacity", 100);
					int alpha = (int)(fontOpacity * 255.0f / 100);
					int colorInt = Integer.valueOf(fontColor, 16).intValue();
		            int shiftAlpha = alpha << 24;
		            colorInt = shiftAlpha | (colorInt & 0xFFFFFF);
		            mWebCallback.setTitleTextColor(colorInt);
			    }

			    // 后退按钮颜色(透明度)
			    if (jsonObject.has("backBtnColor")) {
			        String backColor = jsonObject.optString("backBtnColor");
			        int backOpacity = jsonObject.optInt("backBtnOpacity", 100);
					int alpha = (int)(backOpacity * 255.0f / 100);
					int colorInt = Integer.valueOf(backColor, 16).intValue();
		            int shiftAlpha = alpha << 24;
		            colorInt = shiftAlpha | (colorInt & 0xFFFFFF);
		            mWebCallback.setBackButtonColor(colorInt);
			    }

			    // 状态栏模式
			    if (jsonObject.has("statusBarMode")) {
			        int statusBarMode = jsonObject.optInt("statusBarMode");
			        // saveStyle runs before the mode changes. The pending style is recorded after
			        // it: mode 1 maps to 1, and any other value to 2.
			        if (callbackHolder != null) {
			        	callbackHolder.saveStyle();
			        }
			        mWebCallback.setStatusBarMode(statusBarMode == 1 ? true : false);
					if (callbackHolder != null) {
						callbackHolder.setPendingStyle(statusBarMode == 1 ? (short) 1 : (short) 2);
					}
			    }

			// The reset needs both the fragment and its title delegate to exist. It is then posted
			// to the UI thread.
			if (mDelegateFragment != null && mDelegateFragment.getTitleDelegate() != null) {
				// 重置标题栏背景
				if (jsonObject.has("resetTitleBg")) {
					boolean resetTitleBg = jsonObject.optInt("resetTitleBg", 0) == 1;
					if (resetTitleBg) {
						mDelegateFragment.postToUiThread(new Runnable() {
							@Override
							public void run() {
								mDelegateFragment.getTitleDelegate().resetTitleBackground();
							}
						});
					}
				}

			}
			// This is reached only if every step above succeeds. Any exception, such as a bad
			// color string, returns "" and skips the remaining steps, but steps already applied
			// stay in effect.
			JSONObject successStatus = new JSONObject();
			successStatus.put("status", 1);
			result = successStatus.toString();
		} catch (Exception e) {
		}
		return result;
	}

	private void sendStatusCallback(String jsCallback, int status, String operation) {
		try {
			if (DebugLog.DEBUG) {
				DebugLog.logDebug(TAG, "javascript:"+jsCallback+"("+new JSONObject().put("status", status).put("operation", operation).toString()+")");
			}
			// jsCallback is inserted as the function name, e.g. "cb", 1, "pay" gives
			// javascript:cb({"status":1,"operation":"pay"}).
			mWebCallback.loadUrl("javascript:"+jsCallback+"("+new JSONObject().put("status", status).put("operation", operation).toString()+")");
		} catch (JSONException e) {
			DebugLog.logException(e);
		}
	}


}
