/*
 * Receives WeChat SDK callbacks: requests that open the app from a WeChat message, and responses
 * to share, login, card and KTV actions. onCreate and onNewIntent hand the intent to IWXAPI, which
 * calls onReq or onResp on this activity. onReq turns the message extension into a URL for the
 * splash activity or a template id, or falls back to a share fragment loaded by class name. onResp
 * broadcasts card results, forwards KTV results to the KTV module, passes login results to
 * respCallback, and sends the rest to share reporting. The static callbacks are cleared after one
 * use, and the activity finishes after every response.
 */
package com.zaltatro.android.remix.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.R;
import com.zaltatro.common.ShareEventLogger;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.share.ShareApmReporter;
import com.zaltatro.common.share.ShareTextHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.player.event.WXShareCompleteEvent;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.AddCardToWXCardPackage;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicVideoObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class WXEntryActivity extends FragmentActivity implements IWXAPIEventHandler {

	/**
	 * Set only when WXShareFragment loads. It receives the request after the fragment is shown.
	 */
	private WXEventCallback shareFragment;
	private IWXAPI wxApi;
	/**
	 * Stays null until showShareFragment runs, so showFragment does nothing before that.
	 */
	private FragmentManager fragmentManager;
	public interface ShareResultListener {
		
		public void onShareResult(int errCode);
	}
	
	public interface WxRespCallback{
		public void onWxResp(BaseResp resp);
	}
	/**
	 * Set through setRespCallback and used for one weixin_login response, then cleared, so each
	 * login needs a new registration.
	 */
	public static WxRespCallback respCallback;
	
	/**
	 * Called once with the errCode by handleShareResult and then cleared.
	 */
	public static ShareResultListener shareListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		wxApi.handleIntent(getIntent(), WXEntryActivity.this);
	}
	
	private void showFragment(Fragment fragment) {
		if (fragmentManager != null) {			
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.simple_fragment, fragment);
			ft.commit();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent runs first so that getIntent returns the new intent when it is handed to the
		// SDK.
		setIntent(intent);
		if(wxApi != null){
			wxApi.handleIntent(getIntent(), this);
		}
	}

    /**
     * Music video messages go straight to the splash screen. App extend objects are dispatched by
     * the prefix of extInfo, other media depend only on messageExt, and requests of other types
     * show the share fragment.
     */
    @Override
    public void onReq(BaseReq req) {
        if (req != null && req instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
            if (showReq.message != null && showReq.message.mediaObject != null) {
                if(showReq.message.mediaObject instanceof WXMusicVideoObject){
                    //从微信打开音频直接跳转主页面
                    String url = showReq.message.messageExt;
                    // A messageExt with the weixin prefix is passed through extractFanxingUrl,
                    // which returns it unchanged because it lacks the fanxing prefix.
                    if(url != null && url.startsWith("mixesurl://start.weixin")){
                        openSplashWith(extractFanxingUrl(url),null);
                    }else {
                        openSplash();
                    }
					return;
				}

				// Any media other than an app extend object, or one without extInfo, simply opens
				// the splash screen.
				if (!(showReq.message.mediaObject instanceof WXAppExtendObject)
						|| ((WXAppExtendObject) showReq.message.mediaObject).extInfo == null) {
					openSplash();
					return;
				}
				String url = ((WXAppExtendObject) showReq.message.mediaObject).extInfo;
                if (url.startsWith("mixesurl://start.fanxing")) {
                    openSplashWith(extractFanxingUrl(((WXAppExtendObject) showReq.message.mediaObject).extInfo), null);
                } else if (url.startsWith("mixesurl://start.h5")) {
                    String decodeUrl = extractH5Url(url);
                    Intent intent = new Intent();
                    // For a non-KTV H5 link, the decoded address goes in the url extra and the raw
                    // scheme URL becomes the intent data. A KTV link becomes the data itself. If
                    // extractH5Url returns null, isKtvScheme is false and the extra holds null.
                    if (!isKtvScheme(decodeUrl)) {
                        intent.putExtra("url", decodeUrl);
                        openSplashWith(url, intent);
                    } else {
                        openSplashWith(decodeUrl, intent);
                    }
                } else if (url.startsWith("mixesurl://start.ktv")) {
                    // decodeKtvUrl decodes only strings with the start.ktv? prefix, so the weixin
                    // branch passes its URL through unchanged.
                    openSplashWith(decodeKtvUrl(url), null);
                } else if (url.startsWith("mixesurl://start.weixin")) {
                    openSplashWith(decodeKtvUrl(url), null);
                }else {
                    // The remaining extInfo is treated as JSON. With no network, the method shows
                    // a toast and returns without finishing the activity.
                    if (!DisplayUtils.isNetworkConnected(this)) {
						ToastUtils.show(this, R.string.no_network);
						return;
					}
                    try {
                        JSONObject jobj = new JSONObject(url);
                        int cmd = jobj.optInt("cmd");
                        // A cmd of 321 opens the album square activity with tplid. A missing
                        // jsonStr leaves object null, and the resulting exception is caught and
                        // printed. Any other cmd, or text that is not JSON, falls through to
                        // showShareFragment.
                        if (cmd == 321) {
                            JSONObject object = jobj.optJSONObject("jsonStr");
                            int templateId = object.optInt("tplid");
                            Intent intent = new Intent(this, Class.forName("com.zaltatro.android.albumsquare.AlbumSquareActivity"));
                            intent.putExtra("template_id",templateId);
                            startActivity(intent);
                            finish();
                            return;
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                    showShareFragment(req);
                }
            } else {
				if (showReq.message != null) {
					String url = showReq.message.messageExt;
                    // Here messageExt must start with this weixin scheme to be forwarded.
                    // Otherwise the splash screen opens with no data.
                    if(url != null && url.startsWith("kugou://start.weixin")){
                        openSplashWith(extractFanxingUrl(url), null);
                        return;
                    }
                }
				openSplash();
			}
        } else {
        	showShareFragment(req);
        }
		Log.d("EntryWechat", "req");
	}

    private void openSplash() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setClassName(getApplicationContext(), "com.zaltatro.android.app.splash.SplashActivity");
        startActivity(intent);
        finish();
    }

    /**
     * Reuses the caller's intent so that its extras survive. The data is set only for a non-empty
     * url, then the splash activity starts and this activity finishes.
     */
    private void openSplashWith(String url, Intent intent) {
        if (intent == null)
            intent = new Intent();
        if (!TextUtils.isEmpty(url))
            intent.setData(Uri.parse(url));
        intent.setAction(Intent.ACTION_VIEW);
        intent.setClassName(getApplicationContext(), "com.zaltatro.android.app.splash.SplashActivity");
        startActivity(intent);
        finish();
    }

    private String decodeKtvUrl(String str){
        String url = str;
        if (!TextUtils.isEmpty(str) && str.startsWith("mixesurl://start.ktv?")){
            try {
                url = URLDecoder.decode(str, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {

            }
        }
        return url;
    }

    private String extractH5Url(String str){
        String url = null;
        if (!TextUtils.isEmpty(str) && str.startsWith("mixesurl://start.h5?")){
            try {
                // 跳过 "mixesurl://start.h5?" 前缀
                String h5 = str.substring(20, str.length());
                // A url= parameter is URL-decoded, so url=a%20b gives "a b". A KTV scheme is kept
                // as is, and anything else leaves the result null.
                if (h5 != null && h5.length() > 0) {
                    if (h5.startsWith("url=")) {
                        url = URLDecoder.decode(h5.substring(4, h5.length()), "UTF-8");
                    }else if (isKtvScheme(h5)) {
                        url = h5;
                    }
                }
            } catch (UnsupportedEncodingException ignored) {

            }
        }
        return url;
    }

    private boolean isKtvScheme(String url){
        return url != null && (url.startsWith("mixesurl://start.ktv") || url.startsWith("mixesurl://start.ktv".toLowerCase()));
    }

    /**
     * Decodes the text after the fanxing prefix as JSON. It returns real_content only when
     * is_start_weixin is true and real_content is non-empty. Any other input, or a decode or JSON
     * error, returns the input unchanged.
     */
    private String extractFanxingUrl(String str){
        String url = str;
        if (!TextUtils.isEmpty(str) && str.startsWith("mixesurl://start.fanxing?")){
            try {
                // 跳过 "mixesurl://start.fanxing?" 前缀
                String weixin_str = str.substring(25, str.length());

                JSONObject json = new JSONObject(URLDecoder.decode(weixin_str, "UTF-8"));
                if (json.optBoolean("is_start_weixin", false)) {
                    String real_content = json.optString("real_content");
                    if (!TextUtils.isEmpty(real_content)) {
                        url = real_content;
                    }
                }

            } catch (UnsupportedEncodingException e) {
                DebugLog.log("log.test", e.getMessage());
            } catch (JSONException e) {
                DebugLog.log("log.test", e.getMessage());
            }
        }
        return url;
    }

	/**
	 * The layout holding the fragment container is set, and fragmentManager is assigned, before
	 * showFragment runs. When the class cannot be loaded, nothing is shown.
	 */
	private void showShareFragment(BaseReq req) {
		setContentView(R.layout.comm_wx_entry_layout);
		fragmentManager = getSupportFragmentManager();
		if (isClassAvailable("com.zaltatro.android.share.WXShareFragment")) {
			try {
				Fragment fragment = (Fragment) Class.forName(
						"com.zaltatro.android.share.WXShareFragment")
						.newInstance();
				shareFragment = (WXEventCallback) fragment;
				showFragment(fragment);
				// The cast to WXEventCallback happens before showFragment. A fragment of another
				// type throws ClassCastException, which is caught and logged, so nothing is shown.
				shareFragment.onReq(req);
			}catch (Exception e){
				DebugLog.error(e);
			}
		}
	}

	@Override
	public void onResp(final BaseResp resp) {
        // Responses of type 9 are handled as add-card results. They skip the event post below.
        if(resp.getType() == 9){
            handleCardResult(resp);
        	finish();
            return;
        }
		// The switch has only a default branch, so every other type follows the transaction
		// routing.
		switch (resp.getType()) {
		default:
			if (!TextUtils.isEmpty(resp.transaction)) {
				// KTV-prefixed transactions are forwarded once the KTV module is observed, and
				// errors go to an EmptyCallback. Responses without a transaction are counted as
				// shares but skip reportKuqunShare.
				if(resp.transaction.startsWith("KTV")){
					KtvModuleManager.observeModule("WXEntryActivity.java#onResp").subscribe(new Action1<KtvDialogFactory>(){
						@Override
						public void call(KtvDialogFactory ktv){
							ktv.getEventHandler().onResp(resp);
						}
					}, new EmptyCallback());
				}else if(resp.transaction.equals("weixin_login")){
					if(respCallback != null){
						respCallback.onWxResp(resp);
						respCallback = null;
					}
				}else{
					handleShareResult(resp);
					reportKuqunShare(resp);
				}
			} else {
				handleShareResult(resp);
			}
			// WXShareCompleteEvent is posted for every non-card response, including login and KTV
			// ones.
			EventBus.getDefault().post(new WXShareCompleteEvent());
			Log.d("EntryWechat", "paramBaseResp");
			finish();
		}
	}

    /**
     * The card counts as available only when errCode is 0 and the first returned card has
     * cardState 1. A null or empty list counts as unavailable, and the broadcast carries 1 or 0.
     */
    private void handleCardResult(BaseResp resp){
        AddCardToWXCardPackage.Resp cardResp = (AddCardToWXCardPackage.Resp)resp;

        boolean available = resp.errCode == 0;
        if(available && cardResp.cardArrary != null && cardResp.cardArrary.size() > 0){
            available = cardResp.cardArrary.get(0).cardState == 1;
        }else{
            available = false;
        }
        //noinspection ResourceType
		BroadcastHelper.send(new Intent("com.zaltatro.android.action.wx_card_callback_status")
				.putExtra("wx_card_status", available ? 1: 0));
    }

	/**
	 * Any Exception from Class.forName returns false. Errors that are not Exceptions still
	 * propagate.
	 */
	private boolean isClassAvailable(String className){
		try{
			Class.forName(className);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public static void setRespCallback(WxRespCallback c){
		respCallback = c;
	}
	
	public static void setShareListener(ShareResultListener listener){
		shareListener = listener;
	}
	
	/** 处理分享结果 */
	private void handleShareResult(BaseResp resp){
		// Only success, user cancel and auth denied are logged and reported. Other error codes go
		// straight to the listener callback. The friends value from the sharing preferences is
		// attached to each logged event.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// 分享成功
			SharedPreferences sp = KGCommonApplication.getContext()
					.getSharedPreferences("sharing", Context.MODE_PRIVATE);
			ShareEventLogger.logEvent("分享成功",
					sp.getString("friends", ""));
			ShareApmReporter.reportWholeFlowSuccess();
			ShareEventLogger.logShareResult("1", "01");
			ShareTextHelper.showPendingText();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// 用户取消分享
			SharedPreferences sp2 = KGCommonApplication.getContext()
					.getSharedPreferences("sharing", Context.MODE_PRIVATE);
			ShareEventLogger.logEvent("取消分享",
					sp2.getString("friends", ""));
			ShareApmReporter.reportWholeFlowFailed("E6", 8, ShareApmReporter.SHARE_CODE_14);
			ShareEventLogger.logShareResult("0", "01");
			ShareTextHelper.clearPendingText();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			// 分享失败
			ShareEventLogger.logShareResult("0", "01");
			SharedPreferences sp4 = KGCommonApplication.getContext()
					.getSharedPreferences("sharing", Context.MODE_PRIVATE);
			ShareEventLogger.logEvent("分享失败",
					sp4.getString("friends", ""));
			ShareApmReporter.reportWholeFlowFailed("E5", 8, ShareApmReporter.SHARE_CODE_13);
			ShareTextHelper.resetPendingText();
			break;
		}
		//回调
		if(shareListener != null){
			// Cleared after one call, so a later share does not notify this listener again.
			shareListener.onShareResult(resp.errCode);
			shareListener = null;
		}
	}

	private void reportKuqunShare(BaseResp resp) {
		// Reports only for transactions starting with the prefix checked below. A failure also
		// records an fs value before the success flag and duration are written.
		boolean success = resp.errCode == 0 ? true : false;
		if (resp.transaction.startsWith("KUGOUshare_kuqun")) {
			if (!success) {
				ApmReporter2.getInstance().putString(ApmDataEnum.APM_KUQUN_SHARE, "fs",
						"4211102");
			}
			ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_KUQUN_SHARE, success);
			ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_KUQUN_SHARE, -2L);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		UmsAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wxApi != null){
			wxApi.detach();
		}
	}
}
