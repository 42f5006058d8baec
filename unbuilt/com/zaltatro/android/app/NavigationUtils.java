package com.zaltatro.android.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import com.idlefish.flutterboost.containers.BoostFlutterActivity;
import com.zaltatro.android.app.constants.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.app.miniapp.home.SimpleMiniAppFragment;
import com.zaltatro.android.app.miniapp.utils.MiniAppUserHelper;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.FavMainFragment;
import com.zaltatro.android.mymusic.localmusic.LocalAudiosMainFragment;
import com.zaltatro.android.mymusic.localmusic.LocalUpgradeFragment;
import com.zaltatro.android.mymusic.playlist.TraceBuilder;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.discovery.video.UgcVideoListFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.scan.activity.ScanFragment;
import com.zaltatro.android.share.dynamic.DynamicShareActivity;
import com.zaltatro.android.skin.SkinMainFragment;
import com.zaltatro.android.userCenter.UserInfosMainFragment;
import com.zaltatro.android.userCenter.UserLogoutHelper;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.android.wishsongs.ui.WishSongsMainFragment;
import com.zaltatro.common.apm.trace.ApmReporter;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.SkinDemoActivity;
import com.zaltatro.common.statistics.event.StatisticsReporter;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.common.utils.ChildModeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.ui.MyAssetMainFragment;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import java.util.HashMap;
import java.util.Map;
import rx.functions.Action1;

public class NavigationUtils {
	public static String cachedValue;
	public static String cachedExtra;
	public static boolean cachedFlag;

	/**
	 * 开始换肤
	 * 
	 * @param fragment
	 */
	public static void startSkinFragment(AbsFrameworkFragment fragment) {
		startSkinFragmentWithIds(fragment, null, null);
	}

	/**
	 * 开始换肤 指定某个type
	 * @param fragment
	 * @param categoryName
	 */
	public static void startCategoryFragment(AbsFrameworkFragment fragment, String categoryName) {
		// The category name reaches the skin page through extra_key_categoryname. Both ids are
		// left null, so the charge entry id becomes 0.
		Bundle args = new Bundle();
		args.putString("extra_key_categoryname", categoryName);
		startSkinFragmentWithArgs(fragment, null, null, args);
	}

	public static void startDynamicShare(Context context, ShareSong song, Initiator initiator, int templateId) {
		startDynamicShareWithExtras(context, song, initiator, templateId, null);
	}

	public static void startDynamicShareWithExtras(Context context, ShareSong song, Initiator initiator, int templateId, Bundle extras) {
		Intent intent = new Intent(context, DynamicShareActivity.class);
		intent.putExtra("share_song", song);
		intent.putExtra("share_initiator", initiator);
		intent.putExtra("template_id", templateId);
		// Extras are added after the fixed keys, so they can override share_song, share_initiator
		// or template_id.
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.startActivity(intent);
	}

	/**
	 * 开始换肤 需要传递一些参数
	 * @param fragment
	 * @param chargeEnterId
	 * @param fromId
	 * @param args
	 */
	public static void startSkinFragmentWithArgs( AbsFrameworkFragment fragment, Integer chargeEnterId,
			Integer fromId, Bundle args) {
		// The Explore-edition and child-mode checks run before the APM trace starts, so a blocked
		// entry never opens a trace.
		if (DisplayUtils.isExploreEdition()) {
			ToastUtils.show(fragment.getHostContext(), "探索版暂不支持换肤");
			return;
		}

		if(ChildModeUtils.isChildMode()){
			ToastUtils.show(fragment.getHostContext() ,"亲子模式暂不支持换肤");
			return;
		}
		ApmReporter.getInstance().startTrace("41030");
		// A non-null args bundle is changed in place, so the caller's bundle afterwards holds
		// these keys too.
		if (args == null) {
			args = new Bundle();
		}

		// A null chargeEnterId is stored as 0. A null fromId leaves the key out altogether, so the
		// page can tell "not given" apart from a real id.
		args.putInt("charge_enter_id", chargeEnterId == null ? 0 : chargeEnterId);
		if (fromId != null) {
			args.putInt("_arg_from_id", fromId);
		}

		// Only a DelegateFragment can supply a source path. Any other fragment is tagged with a
		// fixed unknown-source label.
		if (fragment instanceof DelegateFragment) {
			args.putString("key_identifier", ((DelegateFragment) fragment).getSourcePath());
		}else{
			args.putString("key_identifier", "/未知來源");
		}

		// Callers can suppress the transition by setting "needanim" to false in args. The
		// animation is on when the key is absent.
		boolean needAnim = args.getBoolean("needanim", true);
		fragment.startFragmentFromRecent(SkinMainFragment.class, args, needAnim);
	}

	/**
	 * 开始换肤
	 * @param fragment
	 * @param chargeEnterId
	 * @param fromId
	 */
	public static void startSkinFragmentWithIds( AbsFrameworkFragment fragment, Integer chargeEnterId, Integer fromId) {
		// A fresh bundle is passed, so the animation flag keeps its default of true.
		startSkinFragmentWithArgs(fragment, chargeEnterId, fromId, new Bundle());
	}

	/**
	 * 打开皮肤商城Demo
	 * @param context
	 */
	public static void startSkinDemoActivity(Context context) {
		context.startActivity(new Intent(context, SkinDemoActivity.class));
	}

	/**
	 * 以默认路由打开flutter页面，并带上参数
	 */
	public static void startFlutterMainPageWithParams(Map<String, Object> params, int requestCode){
		Bundle bundle = new Bundle();
		bundle.putBoolean(FlutterContainerFragment.KEY_HAS_BOTTOM_BAR,false);
		bundle.putBoolean(FlutterContainerFragment.KEY_IS_TAB_ROUTE,false);
		bundle.putBoolean(FlutterContainerFragment.KEY_IS_STANDALONE,true);
		startFlutterWithBundle(FlutterConstants.TabIdentifiers.LOGIN, params, requestCode, bundle);
	}

	/**
	 * 以默认路由打开flutter页面，route 参数未使用
	 */
	public static void startFlutterRoute(DelegateFragment fragment,String route) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(FlutterContainerFragment.KEY_HAS_BOTTOM_BAR,false);
		bundle.putBoolean(FlutterContainerFragment.KEY_IS_TAB_ROUTE,false);
		bundle.putBoolean(FlutterContainerFragment.KEY_IS_STANDALONE,true);
		startFlutterWithBundle(FlutterConstants.TabIdentifiers.LOGIN, null,0,bundle);
	}

	public static void startLoginFragment(Context context,String extraParamsFromJsCallLogin) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(FlutterContainerFragment.KEY_HAS_BOTTOM_BAR,false);
		bundle.putBoolean(FlutterContainerFragment.KEY_IS_TAB_ROUTE,false);
		bundle.putBoolean(FlutterContainerFragment.KEY_IS_STANDALONE,true);
		startFlutterWithBundle(FlutterConstants.TabIdentifiers.LOGIN, null,0,bundle);
	}

	/**
	 * 以默认路由打开flutter页面
	 */
	public static void startFlutterMainPage(){
		Bundle bundle = new Bundle();
		bundle.putBoolean(FlutterContainerFragment.KEY_HAS_BOTTOM_BAR,false);
		bundle.putBoolean(FlutterContainerFragment.KEY_IS_TAB_ROUTE,false);
		bundle.putBoolean(FlutterContainerFragment.KEY_IS_STANDALONE,true);
		startFlutterWithBundle(FlutterConstants.TabIdentifiers.LOGIN, null,0, bundle);
	}

	public static void showTokenExpiredDialog(final Context context,final String extraParamsFromJsCallLogin,String message) {
		// The flag is turned off before the dialog shows, whichever button is later pressed.
		UserPrefs.setKey143Enabled(false);
		MessageDialog dialog = new MessageDialog(context);
		dialog.setMessage(message);
		dialog.setTitleVisible(false);
		// The dialog cannot be dismissed by touching outside or pressing back, so the user has to
		// choose one of the two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setPositiveHint("重新登录");
		dialog.setNegativeHint("取消");
		dialog.setOnDialogClickListener(new DialogClickListener() {
			@Override
			public void onPositiveClick() {
				// Both buttons clear the login state and log out. Only the positive button then
				// opens the login page, and it does so after the logout has run.
				LoginHelper.getInstance().clearLoginState();
				UserLogoutHelper.logoutAndClearData();
				NavigationUtils.startLoginFragment(context,extraParamsFromJsCallLogin);
				DebugLog.logMessage("token失效或为空登出");
			}

			@Override
			public void onNegativeClick() {
				LoginHelper.getInstance().clearLoginState();
				UserLogoutHelper.logoutAndClearData();
				DebugLog.logMessage("token失效或为空登出");
			}

			@Override
			public void onOptionClick(DialogOption option) {

			}
		});
		dialog.show();
	}

	public static void openUserProfile(DelegateFragment fragment, long userId, int sourceFrom) {
		openUserProfileFrom(fragment, userId, sourceFrom, "其他");
	}
    /**
	 * 启动用户中心
	 * 
	 * @param fragment
	 * @param userId
	 * @param sourceFrom 访问来源,主要来记录点击哪个操作才能进行的
	 * @param sourcePage 来源页面，这个主要区别点击的页面
	 */
	public static void openUserProfileFrom(DelegateFragment fragment, long userId, int sourceFrom, String sourcePage) {
		openUserProfileTab(fragment, userId, sourceFrom, 0, sourcePage);
	}

	public static void openUserProfileTab(DelegateFragment fragment, long userId, int sourceFrom, int source, String sourcePage) {
		openUserProfileOrder(fragment, userId, sourceFrom, source, sourcePage, -1);
	}

	public static void openUserProfileOrder(DelegateFragment fragment, long userId, int sourceFrom, int source, String sourcePage, int jumpSubordinateType) {
		openUserProfileFull(fragment, userId, sourceFrom, source, sourcePage, jumpSubordinateType, false);
	}

	/**
	 * The source parameter is not read here. All of the user-center arguments are built inside the
	 * callback, once the singer lookup has returned.
	 */
	public static void openUserProfileFull(final DelegateFragment fragment, final long userId, final int sourceFrom, int source, final String sourcePage, final int jumpSubordinateType, final boolean isSpecialTalent) {
		// 一般是ktv中使用到
		if (sourceFrom == 2) {
			if (userId == GlobalUser2.getCurrentUserId()) {
				// The zone page is loaded by reflection. If the class cannot be found, the
				// exception is only logged and no page opens.
				try {
					Class cls = Class.forName("com.zaltatro.ktv.android.zone.activity.ZoneHomeFragment");
					if (cls != null) {
						Bundle args = new Bundle();
						args.putLong("zone_player_id", userId);
						fragment.startFragment(cls, args);
					}
				} catch (Exception e) {
					DebugLog.e(e);
				}
			} else {
				SingerIdResolver.resolveSingerId(fragment, userId, new Action1<Long>() {

					@Override
					public void call(Long singerId) {
						Bundle args = new Bundle();
						args.putLong("guest_user_id", userId);
						args.putInt("source", sourceFrom);
						args.putString("user_info_source_page", sourcePage);
						args.putBoolean("flag_new_instance", true);
						args.putInt("source_type", 3);
						args.putInt("extra_ucenter_jump_tab", jumpSubordinateType); // 跳转tab使用
						args.putBoolean("is_special_talent", isSpecialTalent);

						// A user who maps to a singer id above zero gets the singer page with the
						// same user args plus singer_id_search. Everyone else gets the user
						// center.
						if (singerId > 0) {
							NavigationUtils.startSingerDetail(fragment, singerId, args);
						} else {
							fragment.startFragment(NewestUserCenterMainFragment.class, args);
						}
					}
				});
			}
		} else {
			SingerIdResolver.resolveSingerId(fragment, userId, new Action1<Long>() {

				@Override
				public void call(Long singerId) {
					Bundle args = new Bundle();
					args.putLong("guest_user_id", userId);
					args.putInt("source", sourceFrom);
					args.putString("user_info_source_page", sourcePage);
					args.putBoolean("flag_new_instance", true);
					args.putInt("extra_ucenter_jump_tab", jumpSubordinateType); // 跳转tab使用
					args.putBoolean("is_special_talent", isSpecialTalent);

					if (singerId > 0) {
						NavigationUtils.startSingerDetail(fragment, singerId, args);
					} else {
						fragment.startFragment(NewestUserCenterMainFragment.class, args);
					}
				}
			});
		}
	}

	public static void startSingerDetail(AbsFrameworkFragment fragment, long singerId, Bundle args) {
		// A bundle passed in by the caller is written to directly, so it ends up holding
		// singer_id_search.
		if (args == null) {
			args = new Bundle();
		}
		args.putLong("singer_id_search", singerId);
		fragment.startFragment(SingerDetailFragment.class, args);
	}

	public static void startSingerDetailGlobal(long singerId, Bundle args) {
		if (args == null) {
			args = new Bundle();
		}
		args.putLong("singer_id_search", singerId);
		FragmentLauncher.startFragment(SingerDetailFragment.class, args);
	}

	/**
	 * 开启 miniapp
	 */
	public static void openFelxoWebById(String id) {
		Bundle args = new Bundle(2);
		String url = ConfigManager.getInstance().getString(AppConstants.MINI_APP_URL);
		if (TextUtils.equals(url, "0")) {
            MiniAppLauncher.openLocalApp(FragmentLauncher.getCurrentFragment(), false, id, "", 0, "12");
        } else {
            args.putString("web_url", url + "?id=" + id);
            FragmentLauncher.startFragment(KGFelxoWebFragment.class, args);
        }
	}

	/**
	 * 打开配置的活动网页
	 */
	public static void openActivityWeb(String sourceFrom) {
		Bundle args = new Bundle(2);
		String url = ConfigManager.getInstance().getString(AppConstants.ACTIVITY_WEB_URL);
		// The sourceFrom parameter is not read here. A null or empty configured url falls back to
		// the built-in page.
		args.putString("web_url",
				TextUtils.isEmpty(url) ? "https://h5.example/apps/vo-activity/9041fce0-7e18-11ea-bd83-e73dc97ba287/index.html#/" : url);
		FragmentLauncher.startFragment(KGFelxoWebFragment.class, args);
	}

	/**
	 * 进入小程序主页或H5页
	 *
	 * @param sourceFrom
	 */
	public static void openMiniAppHome(String sourceFrom) {
		// Only the "我的" entry adds the direct=my query. Every other source opens the plain home.
		if ("我的".equals(sourceFrom)) {
			openMiniAppOrH5(sourceFrom, "?direct=my");
		} else {
			openMiniAppOrH5(sourceFrom, "");
		}
	}

	public static void startFlutterPage(String identify, Map<String, Object> params, int requestCode) {
		startFlutterContainer(identify, params, requestCode, true, true, new HashMap<>());
	}

	public static void startFlutterPageWithExtras(String identify, Map<String, Object> params, int requestCode, Map<String, Object> extras) {
		startFlutterContainer(identify, params, requestCode, true, true, extras);
	}

	public static void startFlutterContainer(String identify, Map<String, Object> params, int requestCode, boolean isTabRoute, boolean hasBottomBar, Map<String, Object> extras) { // isTabRoute => 是否一级路由
		Bundle bundle = new Bundle();
		bundle.putString(FlutterContainerFragment.KEY_IDENTIFIER, identify);

		BoostFlutterActivity.SerializableMap flutterParams = new BoostFlutterActivity.SerializableMap();
		flutterParams.setMap(params);
		bundle.putSerializable(FlutterContainerFragment.KEY_PARAMS, flutterParams);

		// The int request code is stored as a long, so the reader must use getLong for this key.
		bundle.putLong(FlutterContainerFragment.KEY_REQUEST_CODE, requestCode);
		bundle.putBoolean("flag_new_instance", true);
		bundle.putBoolean(FlutterContainerFragment.KEY_HAS_BOTTOM_BAR,hasBottomBar);
		bundle.putBoolean(FlutterContainerFragment.KEY_IS_TAB_ROUTE,isTabRoute);
		// Only a real Boolean true clears the stack; a String "true" or any other type falls
		// through to a normal push. The extras map must be non-null, because containsKey is called
		// on it directly.
		if(extras.containsKey("clearStack")&&extras.get("clearStack") instanceof  Boolean&&(Boolean)extras.get("clearStack")){  //如果传递了clearStack且值为true，需要清空之前的fragment
			FragmentLauncher.startFragmentClearingStack(FlutterContainerFragment.class, bundle, true, true, true);
		}else {
			FragmentLauncher.startFragment(FlutterContainerFragment.class, bundle);
		}
	}

	public static void startFlutterWithBundle(String identify, Map<String, Object> params, int requestCode, Bundle extras) {
		startFlutterWithBundleMode(identify,params,requestCode,extras,false);
	}

	/**
	 * The extras bundle must be non-null because it is merged with putAll. When
	 * isGlobalFragmentLaunch is true the page goes through startFragmentGlobally, otherwise
	 * through the ordinary startFragment.
	 */
	public static void startFlutterWithBundleMode(String identify, Map<String, Object> params, int requestCode, Bundle extras,boolean isGlobalFragmentLaunch) {
		Bundle bundle = new Bundle();
		bundle.putString(FlutterContainerFragment.KEY_IDENTIFIER, identify);
		BoostFlutterActivity.SerializableMap flutterParams = new BoostFlutterActivity.SerializableMap();
		flutterParams.setMap(params);
		bundle.putSerializable(FlutterContainerFragment.KEY_PARAMS, flutterParams);
		bundle.putLong(FlutterContainerFragment.KEY_REQUEST_CODE, requestCode);
		bundle.putBoolean("flag_new_instance", true);
		// The extras are merged last, so any key they share with the ones set above, such as the
		// identifier, params, request code or flag_new_instance, replaces that value.
		bundle.putAll(extras);
		if(isGlobalFragmentLaunch){
			FragmentLauncher.startFragmentGlobally(FlutterContainerFragment.class, bundle);
		}else {
			FragmentLauncher.startFragment(FlutterContainerFragment.class, bundle);
		}
	}

	public static void openMiniAppOrH5(String sourceFrom, String query) {
		int openMode = ConfigManager.getInstance().getInt(AppConstants.MINI_APP_OPEN_MODE, 0);
		Bundle args = new Bundle(2);
		// Only openMode 1 opens the H5 page. Any other value, including the default 0 when nothing
		// is configured, opens the native mini app page with the source in "from".
		if (openMode == 1) {
			String url = ConfigManager.getInstance().getString(AppConstants.MINI_APP_H5_URL);
			if (TextUtils.isEmpty(url)) {
				url = "https://h5.example/apps/vo-activity/9041fce0-7e18-11ea-bd83-e73dc97ba287/index.html#/";
			}
			args.putString("web_url", !TextUtils.isEmpty(query) ? url + query : url);
			FragmentLauncher.startFragment(KGFelxoWebFragment.class, args);
		} else {
			args.putString("from", sourceFrom);
			FragmentLauncher.startFragment(SimpleMiniAppFragment.class, args);
		}
	}

	public static void openMiniAppWeb() {
		String url = ConfigManager.getInstance().getString(AppConstants.MINI_APP_WEB_URL);
		if (TextUtils.isEmpty(url)) {
			url = "https://miniapp.example/node/v2?type=1&id=118&path=%2Findex.html";
		}
		Bundle args = new Bundle();
		args.putString("web_url", url);
		FragmentLauncher.startFragment(KGFelxoWebFragment.class, args);
	}


	/**
	 * 进入用户中心，用户对应歌手时进入歌手详情
	 * 
	 * @param fragment
	 * @param args
	 */
	public static void openUserCenter(final AbsFrameworkFragment fragment, final Bundle args) {
		if (fragment == null)
			return;

		// With null args the user center still opens, with no arguments at all.
		if (args == null) {
			fragment.startFragment(NewestUserCenterMainFragment.class, args);
			return;
		}

		// A missing guest_user_id reads as 0, so a missing id and a non-positive id both go
		// straight to the user center without a singer lookup.
		long userid=args.getLong("guest_user_id");
		if (userid<=0) {
			fragment.startFragment(NewestUserCenterMainFragment.class, args);
			return;
		}

		// 通过用户id查询对应的歌手id
		SingerIdResolver.resolveSingerId(fragment, userid, new Action1<Long>() {

			@Override
			public void call(Long singerId) {
				if (singerId > 0) {
					NavigationUtils.startSingerDetail(fragment, singerId, args);
				} else {
					fragment.startFragment(NewestUserCenterMainFragment.class, args);
				}
			}
		});
	}

	public static void openUserCenterWithCallback(final Bundle args, final MiniAppUserHelper.UserInfoCallback callback) {
		if (args == null) {
			FragmentLauncher.startFragment(NewestUserCenterMainFragment.class, args);
			return;
		}

		final long userid = args.getLong("guest_user_id");
		if (userid <= 0) {
			FragmentLauncher.startFragment(NewestUserCenterMainFragment.class, args);
			return;
		}

		// 通过用户id查询对应的歌手id
		if (callback != null) {
			callback.onSuccess();
		}
		// The lookup runs against whatever fragment is current at this moment, and the pages it
		// opens are launched globally rather than from a given fragment.
		SingerIdResolver.resolveSingerId(FragmentLauncher.getCurrentFragment(), userid, new Action1<Long>() {
            @Override
            public void call(Long singerId) {
                if (callback != null) {
                    callback.onFailure();
                }
                if (singerId > 0) {
                    NavigationUtils.startSingerDetailGlobal(singerId, args);
                } else {
                    FragmentLauncher.startFragment(NewestUserCenterMainFragment.class, args);
                }
            }
        });
	}

	/**
	 * 打开我的资产页
	 * 
	 * @param fragment
	 * @param args
	 */
	public static void startMyAssets(DelegateFragment fragment, Bundle args) {
		if (args == null) {
			args = new Bundle();
		}
		// Any uid already in args is replaced with the current valid user id, stored as a string.
		args.putString("uid", String.valueOf(UserPrefs.getValidUserId()));
		fragment.startFragment(MyAssetMainFragment.class, args);
	}

	public static void onMyAssetsTagsClick(DelegateFragment delegateFragment, boolean isFromMine) {
		Bundle args = new Bundle();
		args.putString("uid", String.valueOf(UserPrefs.getValidUserId()));
		args.putBoolean("from_personal_center", isFromMine);
		// Entry from the personal center pins the page identifiers to fixed labels and turns off
		// title appending and identifier-based sourcing.
		if (isFromMine) {
			args.putString("key_resume_page_custom_identifier", "已购音乐");
			args.putBoolean("key_resume_page_identifier_append_title" , false);
			args.putString("key_identifier", "个人中心");
			args.putBoolean("key_use_identifier_source" , false);
		}
		delegateFragment.startFragment(MyAssetMainFragment.class, args);
	}

	public static void startMlistIntro(DelegateFragment fragment) {
		// If the music store is unavailable the method returns silently, and no page or trace is
		// produced.
		if (!MusicStoreUtils.checkAvailable(fragment.getContext())) {
			return;
		}
		Bundle args = new Bundle();
		args.putString("web_url", "https://mlist.example/intro.html");
		args.putBoolean("felxo_fragment_has_playing_bar", true);
		args.putBoolean("felxo_fragment_has_menu" , false);
		args.putString("web_title", fragment.getString(com.zaltatro.common.R.string.kg_discovery_special_post_playlist_msg_title));
		fragment.startFragment(KGFelxoWebFragment.class, args);
		BackgroundServiceUtil.trace(new TraceBuilder(EasyTraceEvent.CLICK_MLIST_INTRO));
	}


	public static void startUgcVideoList(DelegateFragment fragment, long userid, String nickname) {
		Bundle args = new Bundle();
		args.putLong("userid", userid);
		args.putString("nickname", nickname);
		fragment.startFragment(UgcVideoListFragment.class, args);
	}

	public static void startUserInfos(DelegateFragment fragment, Bundle data, boolean doesUseSourceType) {
		// The source type is read only when doesUseSourceType is true. Otherwise args stays null
		// and data is not forwarded.
		AbsFrameworkFragment currentFragment = doesUseSourceType ? fragment.getCurrentFragment() : null;
		Bundle args = null;

		if (doesUseSourceType && currentFragment != null) {
			int sourceType = currentFragment.getFragmentSourceType();

			// The caller's data is copied, so adding the source type leaves the original bundle
			// unchanged.
			args = data != null ? new Bundle(data) : new Bundle();
			args.putInt(UserInfosMainFragment.KEY_SOURCE_TYPE, sourceType);
		}

		fragment.startFragment(UserInfosMainFragment.class, args);
	}

	/**
	 * 清除用户设置
	 */
	public static void userLogout() {
		UserLogoutHelper.clearUserSettings();
	}

	public static void startSearchFragment(AbsFrameworkFragment fragment) {
		startSearchFragment(fragment, null);
	}

	public static void startSearchFragment(AbsFrameworkFragment fragment, String keyword) {
		// A selected tab of -1 means that no specific tab is requested.
		startSearchFragment(fragment, keyword, -1);
	}

	public static void startSearchFragment(AbsFrameworkFragment fragment, String keyword, int selectedTab) {
		// The keyword is recorded only on the trace task and is not passed to the search page. The
		// task is reported after the page starts.
		EasyTraceTask task = new EasyTraceTask(fragment.getActivity(), EasyTraceEvent.CLICK_SEARCH);
		task.setFo(keyword);
		Bundle args = new Bundle();
		args.putInt("search_tab", selectedTab);
		fragment.startFragment(SearchMainFragment.class, args, true);
		StatisticsReporter.report(task);
	}

	public static void startWishSongsFragment(AbsFrameworkFragment fragment) {
		Bundle args = new Bundle();
		args.putString("web_url", "http://songsets.example/front/index.html");
		args.putString("web_title", fragment.getString(com.zaltatro.common.R.string.kg_slide_menu_wish_songs));
		fragment.startFragmentFromRecent(WishSongsMainFragment.class, args, true);
	}

	public static void startLocalAudios(AbsFrameworkFragment fragment) {
		startLocalAudiosMain(fragment, false);
	}

	public static void startLocalAudiosMain(AbsFrameworkFragment fragment, boolean autoPlay) {
		ApmReporter.getInstance().startTrace("41001");
		Bundle args = new Bundle();
		Context context = KGApplication.getContext();
		// The title comes from the application context, so it does not depend on the calling
		// fragment's state.
		args.putString("title_key", context.getString(com.zaltatro.android.remix.R.string.bsg));
		args.putBoolean("kugou_scheme_page_auto_paly", autoPlay);
		args.putString("song_source", SourcePathTracer.LOCAL_MUSIC);
		fragment.startFragment(LocalAudiosMainFragment.class, args, true, true);
	}

	public static void startLocalUpgradeFragment(DelegateFragment fragment) {
		fragment.startFragment(LocalUpgradeFragment.class, new Bundle());
	}

	public static void startScanActivity(AbsFrameworkFragment fragment) {
		Intent intent = new Intent(fragment.getHostContext(), ScanFragment.class);
		intent.putExtra("key_scan_type", 1);
		fragment.startActivity(intent);
	}

	/**
	 * 打开收藏页
	 * @param context 发起跳转的页面
	 */
	public static void startFavMain(AbsFrameworkFragment context) {
		startFavMainWithArgs(context, false,null);
	}
	public static void startFavMainAutoPlay(AbsFrameworkFragment context, boolean autoPlay) {
		startFavMainWithArgs(context, autoPlay, null);
	}
	public static void startFavMainWithArgs(AbsFrameworkFragment context, boolean autoPlay, Bundle bundle) {
		ApmReporter.getInstance().startTrace("41002");
		if (bundle == null) {
			bundle = new Bundle();
		}
		// song_source and the autoplay flag are always set here, replacing any values already in
		// the caller's bundle.
		bundle.putString("song_source", SourcePathTracer.FAVORITE);
		bundle.putBoolean("kugou_scheme_page_auto_paly", autoPlay);
		context.startFragment(FavMainFragment.class, bundle, true, true);
	}

	public static void startMainListPage(AbsFrameworkFragment fragment) {
		startMainListPageWithFlag(fragment, false);
	}

}
