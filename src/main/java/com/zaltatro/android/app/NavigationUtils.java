package com.zaltatro.android.app;

import com.zaltatro.android.app.remixflutter.FlutterConstants;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import com.idlefish.flutterboost.containers.BoostFlutterActivity;
import com.zaltatro.android.app.config.AppConstants;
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
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.SkinDemoActivity;
import com.zaltatro.common.statistics.report.StatisticsReporter;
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
import android.app.Activity;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.follow.mine.MineTabEvent;
import com.zaltatro.android.audiobook.mainv2.DiscoveryRadioMainFragment;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.download.DownloadHistroyFragment;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.msgcenter.MessageCenterFragment;
import com.zaltatro.android.mymusic.playlist.HistoryMainFragment;
import com.zaltatro.android.mymusic.playlist.airec.AIRecFragment;
import com.zaltatro.android.netmusic.discovery.ui.DiscoveryMainFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.resumeplaylist.ui.DownloadHistoryAcitivity;
import com.zaltatro.android.resumeplaylist.ui.ResumePlaylistAcitivity;
import com.zaltatro.android.resumeplaylist.ui.ResumePlaylistFragment;
import com.zaltatro.android.tingdiy.TingDiyState;
import com.zaltatro.android.tool.KgToolFragment;
import com.zaltatro.android.useraccount.IdentityAuthFragment;
import com.zaltatro.android.useraccount.WalletWithdrawGuideFragment;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.crash.CrashReporter;
import com.zaltatro.common.module.ModuleInfo;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.device.DeviceCapability;
import com.zaltatro.common.utils.toast.ToastMaker;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import de.greenrobot.event.EventBus;
import java.io.Serializable;
import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;
import com.zaltatro.android.aiRead.entity.AIOpusBgMusicListModel;
import com.zaltatro.android.aiRead.entity.AIResponse;
import com.zaltatro.android.aiRead.util.AIResponseParser;
import com.zaltatro.android.aiRead.api.AlbumAudioLoader;
import com.zaltatro.android.app.boot.state.BootNotifier;
import com.zaltatro.android.app.boot.state.BootStateManager;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.crossplatform.CrossPlatformConnectConfirmFragment;
import com.zaltatro.android.app.crossplatform.PlaySourceTracker;
import com.zaltatro.android.app.crossplatform.Utils;
import com.zaltatro.android.app.crossplatform.bean.QRCode;
import com.zaltatro.android.app.flexowebview.KugouTingWebLogic;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.lyrics_video.LyricsVideoJumper;
import com.zaltatro.android.app.miniapp.main.process.contact.ContactDispatcher;
import com.zaltatro.android.app.minigame.utils.MiniGameUtils;
import com.zaltatro.android.app.minigame.home.LoginCompleteEvent;
import com.zaltatro.android.app.minigame.home.tab.dog.KgDogGameFragment;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.comment.CommentEntryInterceptor;
import com.zaltatro.android.app.player.domain.cast.CastPlayerHelper;
import com.zaltatro.android.app.player.run.RunPlaylistRequest;
import com.zaltatro.android.app.remixflutter.view.RemixPlayerPageFragment;
import com.zaltatro.android.audiobook.jump.AudioBookJumper;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.AlbumTypeChecker;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.musiccircle.Utils.DynamicActivityNetworker;
import com.zaltatro.android.musiccircle.Utils.DynamicCircleRepository;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.mv.ChildMVPlaybackFragment;
import com.zaltatro.android.mv.MVPlaybackFragment;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.singer.main.navigation.SingerPageLauncher;
import com.zaltatro.android.netmusic.discovery.dailybills.LoginCallbackManager;
import com.zaltatro.android.netmusic.discovery.flow.zone.MomentNavigator;
import com.zaltatro.android.scan.activity.ScanTypeFragment;
import com.zaltatro.android.share.countersign.CSPlayableListFragment;
import com.zaltatro.android.userCenter.GuestCloudMusicListFragment;
import com.zaltatro.android.useraccount.ModifyUserInfoActivity;
import com.zaltatro.android.useraccount.VIPInfoFragment;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.EnvironmentFlags;
import com.zaltatro.common.module.dlna.DlnaPcExc;
import com.zaltatro.common.module.fm.FmPlayer;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.playmode.PlayModeManager;
import com.zaltatro.common.session.SessionManager;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.fanxing.core.common.utils.FxToastUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.FeeDialogHelper;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.ui.walletrecharge.WalletRechargeActivity;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.PostedCommentEntity;
import com.zaltatro.android.app.flexowebview.KGFlexoWebActivity;
import com.zaltatro.android.app.player.comment.CommentDetailFragment;
import com.zaltatro.android.app.player.comment.CommentMediaJumpEntity;
import com.zaltatro.android.app.player.comment.CommentWebFragment;
import com.zaltatro.android.app.player.comment.UserCommentFragment;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.app.player.comment.topic.RelatedMediaPickerFragment;
import com.zaltatro.android.app.topic.TopicMainFragment;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.DynamicMsgNotifEntity;
import com.zaltatro.android.musiccircle.fragment.DynamicCommentFragment;
import com.zaltatro.android.musiccircle.fragment.DynamicDetailFragment;
import com.zaltatro.android.musiccircle.fragment.DynamicPermissionFragment;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ui.CapturePicImportPlaylistListFragment;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ui.ImportPlaylistWebViewFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.share.countersign.utils.QueryStringBuilder;
import com.zaltatro.android.userCenter.SearchFriendFragment;
import com.zaltatro.android.userCenter.invite.addfriend.AddFriendFragment;
import com.zaltatro.android.userCenter.invite.contact.InviteContactFragment;
import com.zaltatro.android.userCenter.photo.photowall.UserPhotoFragment;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.useraccount.utils.UserAccountUrlUtils;
import com.zaltatro.framework.router.FragmentRouter;
import com.zaltatro.framework.share.entity.ShareList;
import com.google.gson.Gson;
import com.zaltatro.android.aiRead.api.AlbumAudioLoader;
import com.zaltatro.android.aiRead.util.AIResponseParser;
import com.zaltatro.android.app.dialog.MusicFeeCountDialog;
import com.zaltatro.android.app.player.comment.CommentBackable;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.remixflutter.bridge2.JsonConverter;
import com.zaltatro.android.app.remixflutter.model.SongListState;
import com.zaltatro.android.app.remixflutter.model.Task;
import com.zaltatro.android.app.usergrade.RouteConfig;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.netmusic.radio.util.RadioStatistics;
import com.zaltatro.android.useraccount.UserAccountSettingActivity;
import com.zaltatro.common.config.MiniConfigManager;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.dto.sing.opus.PBOpusInfo;
import com.zaltatro.framework.musicfees.VipJumpIntegrationUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;
import com.zaltatro.android.albumsquare.AlbumDraftManager;
import com.zaltatro.android.albumsquare.square.content.AlbumContentDetailMainFragment;
import com.zaltatro.android.albumsquare.square.content.AlbumContentMainFragment;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.app.miniapp.utils.MiniAppLinkHandler;
import com.zaltatro.android.app.personalfm.middlepage.PersonalFmMiddlePage;
import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.domain.func.data.TopAlphaEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.runmode.player.RunModePlayerManager;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.children.ChildrenMusicFragment;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.filter.MinSizeFilter;
import com.zaltatro.android.launcher.Launcher;
import com.zaltatro.android.netmusic.bills.SpecialSimilarTagFragment;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillFragment;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsPreference;
import com.zaltatro.android.netmusic.discovery.dailybills.dialog.LoginPromptDialog;
import com.zaltatro.android.netmusic.discovery.special.master.model.SpecialMasterInfo;
import com.zaltatro.android.netmusic.radio.RunningMainFragment;
import com.zaltatro.android.netmusic.ui.AlbumConcertMainFragment;
import com.zaltatro.android.userCenter.newest.PlaylistExpertDetailFragment;
import com.zaltatro.android.userCenter.newest.UserCenterSongListFragment;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.dto.sing.opus.OpusBaseInfo;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.fanxing.core.common.utils.FxToastUtils;
import com.zaltatro.ktv.android.protocol.segue.SegueProtocol;
import com.zaltatro.ktv.delegate.SOpusCommonStatus;
import com.zaltatro.segue.helper.SegueLauncher;
import com.zaltatro.android.netmusic.discovery.ui.DiscoveryNewSongOrderFragment;
import com.zaltatro.common.apm.report.ApmReporter;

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
		// Opens the skin page with no charge-entry id and no source id, so
		// startSkinFragmentWithArgs writes charge_enter_id 0 and leaves _arg_from_id absent; its
		// explore-edition and child-mode guards still apply and can stop the page with a toast.
		startSkinFragmentWithIds(fragment, null, null);
	}

	/**
	 * 开始换肤 指定某个type
	 * @param fragment
	 * @param categoryName
	 */
	public static void startCategoryFragment(AbsFrameworkFragment fragment, String categoryName) {
		// Only the category name is put here; startSkinFragmentWithArgs then writes
		// charge_enter_id, key_identifier and reads needanim from this same Bundle, so the skin
		// page receives the category together with those keys in one set of arguments.
		Bundle args = new Bundle();
		args.putString("extra_key_categoryname", categoryName);
		startSkinFragmentWithArgs(fragment, null, null, args);
	}

	public static void startDynamicShare(Context context, ShareSong song, Initiator initiator, int templateId) {
		// Shortcut with no extra Bundle, so the Intent carries only the song, the initiator and
		// the template id that the full method always writes.
		startDynamicShareWithExtras(context, song, initiator, templateId, null);
	}

	public static void startDynamicShareWithExtras(Context context, ShareSong song, Initiator initiator, int templateId, Bundle extras) {
		// The activity is started straight from the given Context rather than from a fragment, so
		// any Context that can start activities can share a song this way.
		Intent intent = new Intent(context, DynamicShareActivity.class);
		intent.putExtra("share_song", song);
		intent.putExtra("share_initiator", initiator);
		intent.putExtra("template_id", templateId);
		// The caller's extras are merged after the three fixed keys, so an extras Bundle that
		// itself holds share_song, share_initiator or template_id replaces those values, as
		// Intent.putExtras overwrites keys already present.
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
		// Both unsupported modes return with only a toast and before startTrace below, so a
		// refused open never starts APM trace 41030 and the caller's Bundle is left without the
		// keys added further down.
		if (DisplayUtils.isExploreEdition()) {
			ToastUtils.show(fragment.getHostContext(), "探索版暂不支持换肤");
			return;
		}

		if(ChildModeUtils.isChildMode()){
			ToastUtils.show(fragment.getHostContext() ,"亲子模式暂不支持换肤");
			return;
		}
		ApmReporter.getInstance().startTrace("41030");
		// A null Bundle is replaced with a fresh one, but a caller's non-null Bundle is written
		// into directly, so after the call it holds charge_enter_id, key_identifier and maybe
		// _arg_from_id.
		if (args == null) {
			args = new Bundle();
		}

		// A null charge id becomes 0, so charge_enter_id is always present for the skin page;
		// _arg_from_id, in contrast, is only written when a from id is given and is otherwise
		// absent from the arguments.
		args.putInt("charge_enter_id", chargeEnterId == null ? 0 : chargeEnterId);
		if (fromId != null) {
			args.putInt("_arg_from_id", fromId);
		}

		// key_identifier records where the page was opened from: a DelegateFragment supplies its
		// own source path, any other fragment type gets the fixed marker meaning an unknown
		// source.
		if (fragment instanceof DelegateFragment) {
			args.putString("key_identifier", ((DelegateFragment) fragment).getSourcePath());
		}else{
			args.putString("key_identifier", "/未知來源");
		}

		// needanim defaults to true, so the page opens animated unless a caller put needanim=false
		// in the Bundle; neither startCategoryFragment nor startSkinFragmentWithIds sets it, so
		// their opens are always animated.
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
		// Passes a fresh empty Bundle instead of null, which gives the same result, since
		// startSkinFragmentWithArgs would create an empty Bundle for null anyway.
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
		// The three flags make the Flutter container a standalone page that is not a tab route and
		// shows no tab bar; startFlutterWithBundleMode copies them with putAll after its own keys.
		Bundle bundle = new Bundle();
		bundle.putBoolean(FlutterContainerFragment.showTabBarKey,false);
		bundle.putBoolean(FlutterContainerFragment.KEY_IS_TAB_ROUTE,false);
		bundle.putBoolean(FlutterContainerFragment.KEY_IS_STANDALONE,true);
		// The route is always the LOGIN tab identifier, whatever params are passed; the params map
		// and requestCode travel with it into the container's arguments.
		startFlutterWithBundle(FlutterConstants.TabIdentifiers.LOGIN, params, requestCode, bundle);
	}

	/**
	 * 以默认路由打开flutter页面，route 参数未使用
	 */
	public static void startFlutterRoute(DelegateFragment fragment,String route) {
		// Builds the same standalone, tab-less flags as startFlutterMainPage and opens the LOGIN
		// identifier with no params and request code 0.
		Bundle bundle = new Bundle();
		bundle.putBoolean(FlutterContainerFragment.showTabBarKey,false);
		bundle.putBoolean(FlutterContainerFragment.KEY_IS_TAB_ROUTE,false);
		bundle.putBoolean(FlutterContainerFragment.KEY_IS_STANDALONE,true);
		startFlutterWithBundle(FlutterConstants.TabIdentifiers.LOGIN, null,0,bundle);
	}

	/** The same sign-in page, opened from a page: as {@link #startLoginFragment(Context, String)}. */
	public static void startLoginFragment(AbsFrameworkFragment fragment, String extraParamsFromJsCallLogin) {
		// A null fragment is turned into a null Context instead of being dereferenced, so this
		// overload can be called without checking the fragment first.
		startLoginFragment(fragment == null ? null : fragment.getContext(), extraParamsFromJsCallLogin);
	}

	public static void startLoginFragment(Context context,String extraParamsFromJsCallLogin) {
		// Same standalone, non-tab flags and LOGIN identifier as startFlutterMainPage, with no
		// params and request code 0, opened through FragmentLauncher rather than through the given
		// Context.
		Bundle bundle = new Bundle();
		bundle.putBoolean(FlutterContainerFragment.showTabBarKey,false);
		bundle.putBoolean(FlutterContainerFragment.KEY_IS_TAB_ROUTE,false);
		bundle.putBoolean(FlutterContainerFragment.KEY_IS_STANDALONE,true);
		startFlutterWithBundle(FlutterConstants.TabIdentifiers.LOGIN, null,0,bundle);
	}

	/**
	 * 以默认路由打开flutter页面
	 */
	public static void startFlutterMainPage(){
		// Also the page openFlutterRoute falls back to when a route needs login and nobody is
		// logged in, so the user lands on the login route instead of the requested one.
		Bundle bundle = new Bundle();
		bundle.putBoolean(FlutterContainerFragment.showTabBarKey,false);
		bundle.putBoolean(FlutterContainerFragment.KEY_IS_TAB_ROUTE,false);
		bundle.putBoolean(FlutterContainerFragment.KEY_IS_STANDALONE,true);
		startFlutterWithBundle(FlutterConstants.TabIdentifiers.LOGIN, null,0, bundle);
	}

	public static void showTokenExpiredDialog(final Context context,final String extraParamsFromJsCallLogin,String message) {
		// The key-143 preference is switched off as soon as the prompt is built, before the user
		// answers, so it stays off whichever button is pressed.
		UserPrefs.setKey143Enabled(false);
		MessageDialog dialog = new MessageDialog(context);
		dialog.setMessage(message);
		dialog.setTitleVisible(false);
		// The dialog ignores taps outside it and the Back key, so the user has to choose one of
		// the two buttons and one of the two logout paths always runs.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setPositiveHint("重新登录");
		dialog.setNegativeHint("取消");
		dialog.setOnDialogClickListener(new DialogClickListener() {
			@Override
			public void onPositiveClick() {
				// Both buttons clear the login state first and then the user's data, in the same
				// order; only the positive button then opens the login page with the caller's
				// extra params.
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
		// First link of a chain that fills defaults one at a time: source page 其他 (other) here,
		// then tab source 0, then jump tab -1, then not a special talent, ending in
		// openUserProfileFull.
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
	 * Chooses the page by sourceFrom and by a singer lookup: sourceFrom 2 with the signed-in
	 * user's own id opens a zone page found by class name; every other case resolves a singer id
	 * asynchronously and opens the singer detail for a positive id or the user center otherwise.
	 */
	public static void openUserProfileFull(final DelegateFragment fragment, final long userId, final int sourceFrom, int source, final String sourcePage, final int jumpSubordinateType, final boolean isSpecialTalent) {
		// 一般是ktv中使用到
		if (sourceFrom == 2) {
			// Own-id case on the sourceFrom 2 path: the zone fragment class is looked up by name
			// at runtime, so a build without it lands in the catch, logs the exception and opens
			// nothing.
			if (userId == GlobalUser2.getKugouUserId()) {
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
				// Other users on the sourceFrom 2 path: the arguments are built only when the
				// singer lookup calls back, and differ from the general branch below only by also
				// carrying source_type 3.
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

						// A positive singer id means the user is also a singer: startSingerDetail
						// adds singer_id_search to this same Bundle and opens the singer page with
						// all the user keys too; 0 or less falls back to the user center.
						if (singerId > 0) {
							NavigationUtils.startSingerDetail(fragment, singerId, args);
						} else {
							fragment.startFragment(NewestUserCenterMainFragment.class, args);
						}
					}
				});
			}
		} else {
			// General path for every sourceFrom other than 2, including the signed-in user's own
			// id: the same keys as above without source_type, built once the singer lookup
			// answers.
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
		// A null Bundle becomes a fresh one; a caller's Bundle is written into, so it keeps
		// singer_id_search after the call. The page opens through the given fragment, unlike
		// startSingerDetailGlobal.
		if (args == null) {
			args = new Bundle();
		}
		args.putLong("singer_id_search", singerId);
		fragment.startFragment(SingerDetailFragment.class, args);
	}

	public static void startSingerDetailGlobal(long singerId, Bundle args) {
		// Same arguments as startSingerDetail but started through FragmentLauncher, for callers
		// that have no fragment at hand, such as openUserCenterWithCallback.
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
		// The configured value "0" switches to the local mini app launcher with this id; any other
		// configured value is used as the base address and gets ?id= appended, so a base B and id
		// 7 give B?id=7.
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
		// An empty or missing configured address falls back to the built-in activity page, and the
		// web fragment opens through FragmentLauncher without needing a calling fragment.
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
		// Only the exact source 我的 (mine) gets the ?direct=my query; openMiniAppOrH5 appends it to
		// the H5 address in H5 mode, while in native mode only the source is handed to the mini
		// app page.
		if ("我的".equals(sourceFrom)) {
			openMiniAppOrH5(sourceFrom, "?direct=my");
		} else {
			openMiniAppOrH5(sourceFrom, "");
		}
	}

	public static void startFlutterPage(String identify, Map<String, Object> params, int requestCode) {
		// Opens a top-level tab route with the bottom bar shown; the empty extras map means the
		// clearStack check in startFlutterContainer fails and the stack is kept.
		startFlutterContainer(identify, params, requestCode, true, true, new HashMap<>());
	}

	public static void startFlutterPageWithExtras(String identify, Map<String, Object> params, int requestCode, Map<String, Object> extras) {
		// Like startFlutterPage, but the extras map may carry clearStack=true to clear the
		// fragment stack when the container opens.
		startFlutterContainer(identify, params, requestCode, true, true, extras);
	}

	public static void startFlutterContainer(String identify, Map<String, Object> params, int requestCode, boolean isTabRoute, boolean hasBottomBar, Map<String, Object> extras) { // isTabRoute => 是否一级路由
		Bundle bundle = new Bundle();
		// The route name goes under urlArgKey and the params map is wrapped in a SerializableMap
		// so it can travel inside the Bundle; extras must not be null, since containsKey is called
		// on it directly.
		bundle.putString(FlutterContainerFragment.urlArgKey, identify);

		BoostFlutterActivity.SerializableMap flutterParams = new BoostFlutterActivity.SerializableMap();
		flutterParams.setMap(params);
		bundle.putSerializable(FlutterContainerFragment.paramsMapKey, flutterParams);

		// The int request code is stored with putLong, so the container has to read it back as a
		// long; Bundle.getInt on this key would return its default instead.
		bundle.putLong(FlutterContainerFragment.requestCodeKey, requestCode);
		bundle.putBoolean("flag_new_instance", true);
		bundle.putBoolean(FlutterContainerFragment.showTabBarKey,hasBottomBar);
		bundle.putBoolean(FlutterContainerFragment.KEY_IS_TAB_ROUTE,isTabRoute);
		// The value must be an actual Boolean true: a missing key, a false value or a string such
		// as "true" all take the normal start below.
		if(extras.containsKey("clearStack")&&extras.get("clearStack") instanceof  Boolean&&(Boolean)extras.get("clearStack")){  //如果传递了clearStack且值为true，需要清空之前的fragment
			FragmentLauncher.startFragmentWithOptions(FlutterContainerFragment.class, bundle, true, true, true);
		}else {
			FragmentLauncher.startFragment(FlutterContainerFragment.class, bundle);
		}
	}

	public static void startFlutterWithBundle(String identify, Map<String, Object> params, int requestCode, Bundle extras) {
		// Fixed to the non-global launch, so every Flutter page opened through this shortcut goes
		// through FragmentLauncher.startFragment.
		startFlutterWithBundleMode(identify,params,requestCode,extras,false);
	}

	public static void startFlutterWithBundleMode(String identify, Map<String, Object> params, int requestCode, Bundle extras,boolean isGlobalFragmentLaunch) {
		// Unlike startFlutterContainer, no tab-bar, tab-route or play-bar flags are written here;
		// they come only from the extras Bundle, which every caller in this document builds for
		// that purpose.
		Bundle bundle = new Bundle();
		bundle.putString(FlutterContainerFragment.urlArgKey, identify);
		BoostFlutterActivity.SerializableMap flutterParams = new BoostFlutterActivity.SerializableMap();
		flutterParams.setMap(params);
		bundle.putSerializable(FlutterContainerFragment.paramsMapKey, flutterParams);
		bundle.putLong(FlutterContainerFragment.requestCodeKey, requestCode);
		bundle.putBoolean("flag_new_instance", true);
		// extras are copied last with putAll, so any key they share with the ones above, even the
		// route or the params, replaces it; every caller in this document passes a non-null Bundle
		// here.
		bundle.putAll(extras);
		// true uses FragmentLauncher.launch instead of startFragment; startFlutterWithBundle
		// always passes false, so only direct callers of this method reach the launch branch.
		if(isGlobalFragmentLaunch){
			FragmentLauncher.launch(FlutterContainerFragment.class, bundle);
		}else {
			FragmentLauncher.startFragment(FlutterContainerFragment.class, bundle);
		}
	}

	public static void openMiniAppOrH5(String sourceFrom, String query) {
		// Open mode comes from config with default 0: mode 1 shows the mini app as an H5 page, any
		// other value opens the native mini app home with the source under from.
		int openMode = ConfigManager.getInstance().getInt(AppConstants.MINI_APP_OPEN_MODE, 0);
		Bundle args = new Bundle(2);
		if (openMode == 1) {
			String url = ConfigManager.getInstance().getString(AppConstants.MINI_APP_H5_URL);
			if (TextUtils.isEmpty(url)) {
				// Falls back to the same built-in page as openActivityWeb when no H5 address is
				// configured or the configured one is empty.
				url = "https://h5.example/apps/vo-activity/9041fce0-7e18-11ea-bd83-e73dc97ba287/index.html#/";
			}
			// The query is appended verbatim, so it must bring its own leading ?: with the
			// built-in fallback, which ends in #/, and the query ?direct=my the page loads with
			// #/?direct=my at its end.
			args.putString("web_url", !TextUtils.isEmpty(query) ? url + query : url);
			FragmentLauncher.startFragment(KGFelxoWebFragment.class, args);
		} else {
			args.putString("from", sourceFrom);
			FragmentLauncher.startFragment(SimpleMiniAppFragment.class, args);
		}
	}

	public static void openMiniAppWeb() {
		String url = ConfigManager.getInstance().getString(AppConstants.MINI_APP_WEB_URL);
		// An empty or missing configured address falls back to the built-in mini app address
		// before the web fragment is opened through FragmentLauncher.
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
		// A null fragment opens nothing. A null Bundle, or one whose guest_user_id is 0 or less,
		// opens the user center straight away; only a positive id waits for the singer lookup.
		if (fragment == null)
			return;

		if (args == null) {
			fragment.startFragment(NewestUserCenterMainFragment.class, args);
			return;
		}

		// Bundle.getLong returns 0 when the key is absent, so a Bundle without guest_user_id takes
		// the direct user-center path below instead of the lookup.
		long userid=args.getLong("guest_user_id");
		if (userid<=0) {
			fragment.startFragment(NewestUserCenterMainFragment.class, args);
			return;
		}

		// 通过用户id查询对应的歌手id
		SingerIdResolver.resolveSingerId(fragment, userid, new Action1<Long>() {

			@Override
			public void call(Long singerId) {
				// The callback reuses the caller's args, so when the user is a singer
				// startSingerDetail writes singer_id_search into the caller's own Bundle before
				// the singer page opens.
				if (singerId > 0) {
					NavigationUtils.startSingerDetail(fragment, singerId, args);
				} else {
					fragment.startFragment(NewestUserCenterMainFragment.class, args);
				}
			}
		});
	}

	public static void openUserCenterWithCallback(final Bundle args, final MiniAppUserHelper.UserInfoCallback callback) {
		// Variant without a fragment: the null and non-positive id cases mirror openUserCenter but
		// start through FragmentLauncher, and the lookup is tied to the page current at call time.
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
		SingerIdResolver.resolveSingerId(FragmentLauncher.getCurrentFragment(), userid, new Action1<Long>() {
            @Override
            public void call(Long singerId) {
                if (callback != null) {
                    callback.onFailure();
                }
                // A positive id opens the singer page through startSingerDetailGlobal with the
                // caller's Bundle, otherwise the user center, both through FragmentLauncher.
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
		// A null Bundle becomes a fresh one; uid is the valid user id as a string, so it replaces
		// any uid a caller put in its own Bundle.
		if (args == null) {
			args = new Bundle();
		}
		args.putString("uid", String.valueOf(UserPrefs.getValidUserId()));
		fragment.startFragment(MyAssetMainFragment.class, args);
	}

	public static void onMyAssetsTagsClick(DelegateFragment delegateFragment, boolean isFromMine) {
		Bundle args = new Bundle();
		// from_personal_center is always written; the four page-identifier keys are added only for
		// opens from the mine page, naming it 已购音乐 (purchased music) under 个人中心 (personal center).
		args.putString("uid", String.valueOf(UserPrefs.getValidUserId()));
		args.putBoolean("from_personal_center", isFromMine);
		if (isFromMine) {
			args.putString("key_resume_page_custom_identifier", "已购音乐");
			args.putBoolean("key_resume_page_identifier_append_title" , false);
			args.putString("key_identifier", "个人中心");
			args.putBoolean("key_use_identifier_source" , false);
		}
		delegateFragment.startFragment(MyAssetMainFragment.class, args);
	}

	public static void startMlistIntro(DelegateFragment fragment) {
		// When MusicStoreUtils reports the store unavailable the method returns at once, so
		// neither the intro page nor the click trace below happens.
		if (!MusicStoreUtils.checkAvailable(fragment.getContext())) {
			return;
		}
		Bundle args = new Bundle();
		args.putString("web_url", "https://mlist.example/intro.html");
		args.putBoolean("felxo_fragment_has_playing_bar", true);
		args.putBoolean("felxo_fragment_has_menu" , false);
		args.putString("web_title", fragment.getString(com.zaltatro.common.R.string.kg_discovery_special_post_playlist_msg_title));
		fragment.startFragment(KGFelxoWebFragment.class, args);
		// The click is traced only after the start call, so a recorded click matches a page that
		// was requested.
		BackgroundServiceUtil.trace(new TraceBuilder(EasyTraceEvent.CLICK_MLIST_INTRO));
	}


	public static void startUgcVideoList(DelegateFragment fragment, long userid, String nickname) {
		// The page receives the user id and nickname exactly as given, under userid and nickname.
		Bundle args = new Bundle();
		args.putLong("userid", userid);
		args.putString("nickname", nickname);
		fragment.startFragment(UgcVideoListFragment.class, args);
	}

	public static void startUserInfos(DelegateFragment fragment, Bundle data, boolean doesUseSourceType) {
		// The source type is only looked up when doesUseSourceType is true and the calling
		// fragment reports a current fragment; in that case a copy of data, or an empty Bundle,
		// gets KEY_SOURCE_TYPE, and the caller's data is not written to.
		AbsFrameworkFragment currentFragment = doesUseSourceType ? fragment.getCurrentFragment() : null;
		Bundle args = null;

		if (doesUseSourceType && currentFragment != null) {
			int sourceType = currentFragment.getFragmentSourceType();

			args = data != null ? new Bundle(data) : new Bundle();
			args.putInt(UserInfosMainFragment.KEY_SOURCE_TYPE, sourceType);
		}

		// args is still null here when the source type was not used or no current fragment was
		// found, and the page then starts with null arguments.
		fragment.startFragment(UserInfosMainFragment.class, args);
	}

	/**
	 * 清除用户设置
	 */
	public static void userLogout() {
		// Clears only the user's settings; showTokenExpiredDialog, by contrast, clears the login
		// state and the user's data as well.
		UserLogoutHelper.clearUserSettings();
	}

	public static void startSearchFragment(AbsFrameworkFragment fragment) {
		// First of a chain: no keyword here, then search tab -1 in the next overload.
		startSearchFragment(fragment, null);
	}

	public static void startSearchFragment(AbsFrameworkFragment fragment, String keyword) {
		startSearchFragment(fragment, keyword, -1);
	}

	public static void startSearchFragment(AbsFrameworkFragment fragment, String keyword, int selectedTab) {
		// The keyword only goes into the click trace as fo; the page's own arguments hold just
		// search_tab, while startSearchFragmentWithPagePath is the overload that sends the keyword
		// as search_key.
		EasyTraceTask task = new EasyTraceTask(fragment.getActivity(), EasyTraceEvent.CLICK_SEARCH);
		task.setFo(keyword);
		Bundle args = new Bundle();
		args.putInt("search_tab", selectedTab);
		// The report is sent after the page has been started, so a failure to start would throw
		// before anything is reported.
		fragment.startFragment(SearchMainFragment.class, args, true);
		StatisticsReporter.report(task);
	}

	/**
	 * Opens the search page from the page at pagePath (the search's statistics path); a keyword
	 * is searched at once.
	 */
	public static void startSearchFragmentWithPagePath(AbsFrameworkFragment fragment, String pagePath, String keyword) {
		// A null fragment returns quietly; search_key is put only for a non-empty keyword, so
		// handleMixesUrl's tab 38, which passes an empty string, opens the page without a preset
		// search.
		if (fragment == null) {
			return;
		}
		Bundle args = new Bundle();
		args.putInt("search_tab", -1);
		args.putString("key_custom_identifier", pagePath);
		if (!TextUtils.isEmpty(keyword)) {
			args.putString("search_key", keyword);
		}
		fragment.startFragment(SearchMainFragment.class, args, true);
	}

	/** Opens the settings of the signed-in account. */
	public static void openAccountSettings(MediaActivity activity) {
		// A null activity opens nothing; otherwise the account settings activity starts directly
		// from the given activity.
		if (activity != null) {
			activity.startActivity(new Intent(activity, com.zaltatro.android.useraccount.UserAccountSettingActivity.class));
		}
	}

	public static void startWishSongsFragment(AbsFrameworkFragment fragment) {
		// Opens the wish-songs page from recent with animation, a fixed page address and a title
		// read from the fragment's resources.
		Bundle args = new Bundle();
		args.putString("web_url", "http://songsets.example/front/index.html");
		args.putString("web_title", fragment.getString(com.zaltatro.common.R.string.kg_slide_menu_wish_songs));
		fragment.startFragmentFromRecent(WishSongsMainFragment.class, args, true);
	}

	public static void startLocalAudios(AbsFrameworkFragment fragment) {
		// Shortcut for startLocalAudiosMain without auto play.
		startLocalAudiosMain(fragment, false);
	}

	public static void startLocalAudiosMain(AbsFrameworkFragment fragment, boolean autoPlay) {
		// APM trace 41001 is shared with startLocalAudiosMainFragment and
		// startLocalAudiosFragment, which open the same page from other entries.
		ApmReporter.getInstance().startTrace("41001");
		Bundle args = new Bundle();
		// The title is read from the application context rather than from the fragment.
		Context context = KGApplication.getContext();
		args.putString("title_key", context.getString(com.zaltatro.android.remix.R.string.bsg));
		// The auto-play key is spelled the same way in every method here that writes it, so it
		// must stay as written for the pages that read it.
		args.putBoolean("kugou_scheme_page_auto_paly", autoPlay);
		args.putString("song_source", SourcePathTracer.LOCAL_MUSIC);
		fragment.startFragment(LocalAudiosMainFragment.class, args, true, true);
	}

	public static void startLocalUpgradeFragment(DelegateFragment fragment) {
		fragment.startFragment(LocalUpgradeFragment.class, new Bundle());
	}

	public static void startScanActivity(AbsFrameworkFragment fragment) {
		// Builds an Intent to ScanFragment from the host context with key_scan_type 1 and starts
		// it as an activity through the fragment.
		Intent intent = new Intent(fragment.getHostContext(), ScanFragment.class);
		intent.putExtra("key_scan_type", 1);
		fragment.startActivity(intent);
	}

	/**
	 * 打开收藏页
	 * @param context 发起跳转的页面
	 */
	public static void startFavMain(AbsFrameworkFragment context) {
		// Shortcut with no auto play and no caller Bundle.
		startFavMainWithArgs(context, false,null);
	}
	public static void startFavMainAutoPlay(AbsFrameworkFragment context, boolean autoPlay) {
		startFavMainWithArgs(context, autoPlay, null);
	}
	public static void startFavMainWithArgs(AbsFrameworkFragment context, boolean autoPlay, Bundle bundle) {
		// Starts APM trace 41002. A caller's Bundle is written into, so song_source and the
		// auto-play flag replace any values it held; null gets a fresh Bundle.
		ApmReporter.getInstance().startTrace("41002");
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("song_source", SourcePathTracer.FAVORITE);
		bundle.putBoolean("kugou_scheme_page_auto_paly", autoPlay);
		context.startFragment(FavMainFragment.class, bundle, true, true);
	}

	public static void startMainListPage(AbsFrameworkFragment fragment) {
		// Shortcut that brings the main screen forward without animation.
		startMainListPageWithFlag(fragment, false);
	}

	/** Brings the main screen to the front on its mine tab, where the user's lists are. */
	public static void startMainListPageWithFlag(AbsFrameworkFragment fragment, boolean animate) {
		// A fragment that reports no main container opens nothing; otherwise the mine tab is
		// selected before the container is shown, so it appears already on that tab.
		MainFragmentContainer container = fragment.getMainFragmentContainer();
		if (container != null) {
			container.switchToTab(MainFragmentContainer.TAB_MINE);
			container.showMainFragment(animate);
		}
	}

	/** Brings the main screen to the front, handing it the arguments when there are any. */
	public static void startMainPageWithArgs(Bundle args) {
		// Works from whatever page is current, so it needs no caller fragment; with no current
		// page or no container nothing happens.
		AbsFrameworkFragment current = FragmentLauncher.getCurrentFragment();
		MainFragmentContainer container = current == null ? null : current.getMainFragmentContainer();
		if (container != null) {
			// onNewBundle runs before showMainFragment, so the container already holds the new
			// arguments when it is shown; null args skip it and only show the container.
			if (args != null) {
				container.onNewBundle(args);
			}
			container.showMainFragment(true);
		}
	}
    public static String interstitialMarkHash;
    public static String goToPlayPageHash;
    public static boolean isKuGouSchemePageAutoPlay;

    public static void startLocalAudiosMainFragment(AbsFrameworkFragment absFrameworkFragment, boolean autoPlay) {
        // Opens the local audio page on its download tab with song_source LOCAL_AUDIOS and the
        // auto-play flag written as false, under APM trace 41001.
        ApmReporter.getInstance().start("41001");
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_SWITCH_TAB_INDEX",
                LocalAudiosMainFragment.DOWNLOAD_TAB_INDEX);
        Context context = KGApplication.getContext();
        bundle.putString("title_key",
                context.getString(R.string.bsg));
        bundle.putBoolean("kugou_scheme_page_auto_paly", false);
        bundle.putString("song_source", SourcePathTracer.LOCAL_AUDIOS);
        absFrameworkFragment.startFragment(LocalAudiosMainFragment.class, bundle, true, true);
    }

    public static void startHistoryMainFragment(AbsFrameworkFragment absFrameworkFragment) {
        // Shortcut for the history page without auto play.
        startHistoryMainFragmentWithAutoPlay(absFrameworkFragment, false);
    }

    /**
     * 跳转至历史记录页面
     */
    public static void startHistoryMainFragmentWithAutoPlay(AbsFrameworkFragment absFrameworkFragment, boolean autoPlay) {
        // APM trace 41005 covers the history page; playlist_id_key is passed as 2 and the title
        // comes from the app's string resources.
        ApmReporter.getInstance().start("41005");
        Bundle bundle = new Bundle();
        Context context = KGApplication.getContext();
        bundle.putString("title_key",
                context.getString(R.string.buw));
        bundle.putInt("playlist_id_key", 2);
        bundle.putBoolean("kugou_scheme_page_auto_paly", autoPlay);
        absFrameworkFragment.startFragment(HistoryMainFragment.class, bundle, true, true);
    }

    /**
     * 跳转到下载历史
     */
    public static void startDownloadHistoryFragment(DelegateFragment delegateFragment, String from) {
        // The page starts with null arguments, and the source given as from is then traced as fo
        // for the download-history event.
        delegateFragment.startFragment(DownloadHistroyFragment.class, null);
        BackgroundServiceUtil.trace(new EasyTraceTask(TraceEvents.DOWNLOAD_HISTORY)
                .setFo(from));
    }

    public static void startDownloadHistoryActivity(Activity activity, String from) {
        // Activity variant of the download history: started from the given activity, then traced
        // the same way with from as fo.
        Intent intent = new Intent(activity, DownloadHistoryAcitivity.class);
        activity.startActivity(intent);
        BackgroundServiceUtil.trace(new EasyTraceTask(TraceEvents.DOWNLOAD_HISTORY)
                .setFo(from));
    }

    /**
     * 跳转到断点续传页面
     */
    public static void startResumePlaylistFragment(AbsFrameworkFragment absFrameworkFragment, String from, String sourcePath) {
        // Logged-in users pass two checks in order, a network connection and then online mode,
        // each returning with its own message; logged-out users get the login page with extra
        // params "go_to_resume_playlist:" followed by from, so from "menu" gives
        // go_to_resume_playlist:menu.
        if (UserPrefs.isLoggedIn()) {//已登录
            if (!DisplayUtils.hasNetwork(absFrameworkFragment.getHostContext())) {
                ToastUtils.showResToast(
                        absFrameworkFragment.getHostContext(), R.string.c2a);
                return;
            }

            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineTip(absFrameworkFragment.getHostContext());
                return;
            }

            DebugLog.d("wwhFo", "source path :" + sourcePath);
            Bundle bundle = new Bundle();
            // fromSource carries sourcePath and the same path is traced as fo; the from argument
            // is only used in the login extra above.
            bundle.putString("fromSource", sourcePath);
            absFrameworkFragment.startFragment(ResumePlaylistFragment.class, bundle);

            BackgroundServiceUtil.trace(new EasyTraceTask(TraceEvents.RESUME_PLAYLIST)
                    .setFo(sourcePath));
        } else {
            KGSystemUtil.startLoginFragment(
                    absFrameworkFragment.getHostContext(), "go_to_resume_playlist:" + from, "其他");
        }
    }

    public static void startResumePlaylistActivity(Activity activity, String from, String sourcePath) {
        // Same two checks and the same login fallback as startResumePlaylistFragment, but the
        // arguments are copied into the Intent extras and ResumePlaylistAcitivity is started from
        // the activity.
        if (UserPrefs.isLoggedIn()) {//已登录
            if (!DisplayUtils.hasNetwork(activity)) {
                ToastUtils.showResToast(activity, R.string.c2a);
                return;
            }

            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineTip(activity);
                return;
            }

            DebugLog.d("wwhFo", "source path :" + sourcePath);
            Bundle bundle = new Bundle();
            bundle.putString("fromSource", sourcePath);
            Intent intent = new Intent(activity, ResumePlaylistAcitivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);

            BackgroundServiceUtil.trace(new EasyTraceTask(TraceEvents.RESUME_PLAYLIST)
                    .setFo(sourcePath));
        } else {
            KGSystemUtil.startLoginFragment(
                    activity, "go_to_resume_playlist:" + from, "其他");
        }
    }

    /**
     * 跳转到AI推荐页面
     */
    public static void startAiRecFragment(DelegateFragment delegateFragment, Playlist playlist, String from) {
        // Shortcut: fresh Bundle, recmod 0 and the FM trace flag off.
        startAiRecFragmentWithArgs(delegateFragment, new Bundle(), playlist, from, 0, false);
    }

    public static void startAiRecFragmentWithTrace(DelegateFragment delegateFragment, Playlist playlist, String from, boolean isFmTrace) {
        startAiRecFragmentWithArgs(delegateFragment, new Bundle(), playlist, from, 0, isFmTrace);
    }

    public static void startAiRecFragmentWithSource(DelegateFragment delegateFragment, String from, int recmod, boolean isFmTrace) {
        // No playlist here, so the AI page gets only the source and recmod keys.
        startAiRecFragmentWithArgs(delegateFragment, new Bundle(), null, from, recmod, isFmTrace);
    }

    public static void startAiRecFragmentWithArgs(DelegateFragment delegateFragment, Bundle bundle, Playlist playlist, String from, int recmod, boolean isFmTrace) {
        // The entry is marked in preferences before anything else is written or started.
        PreferenceManager2.getInstance().markAiRecEntered();
        // Playlist keys are set only for a non-null playlist: its id, type, name and the Playlist
        // itself as a Parcelable.
        if (playlist != null) {
            bundle.putInt("ai_rec_playlist_id", playlist.getListId());
            bundle.putInt("ai_rec_playlist_type", playlist.getListType());
            bundle.putString("ai_rec_playlist_name", playlist.getListName());
            bundle.putParcelable("ai_rec_playlist", playlist);
        }
        bundle.putString("ai_rec_source", from);
        bundle.putInt("ai_rec_recmod", recmod);
        delegateFragment.startFragment(AIRecFragment.class, bundle);
        // The FM flag is traced as svar2 "1" or "0", together with the source as fo, after the
        // page was started.
        BackgroundServiceUtil.trace(new EasyTraceTask(TraceEvents.AI_REC)
                .setFo(from)
                .setSvar2(String.valueOf(isFmTrace ? 1 : 0)));
    }

    /**
     * 跳转到消息中心
     */
    public static void startMessageCenterFragment(Bundle bundle) {
        // No top fragment means nothing happens. On the main container, tab index 2 is selected,
        // the container is shown and a MineTabEvent carries the Bundle to it; any other top page
        // opens MessageCenterFragment with the Bundle.
        AbsFrameworkFragment topFragment = FragmentLauncher.getTopFragment();
        if (topFragment != null) {
            if (topFragment instanceof MainFragmentContainer) {
                ((MainFragmentContainer) topFragment).switchToTab(2);
                FragmentLauncher.showFragment(MainFragmentContainer.class, null);
                EventBus.getDefault().post(new MineTabEvent(bundle));
            } else {
                topFragment.startFragment(MessageCenterFragment.class, bundle);
            }
        }

    }

    /**
     * 跳转到搜索发现页面
     */
    public static void startDiscoveryMainFragment(DelegateFragment delegateFragment) {
        // Opens discovery with null arguments, so the page picks its own start tab.
        delegateFragment.startFragment(DiscoveryMainFragment.class, null);
    }

    public static void startDiscoveryMainFragmentTab2(AbsFrameworkFragment absFrameworkFragment) {
        // key_discovery_main_start_tab chooses the start tab; this method and the two below differ
        // only in the index 2, 3 or 4 and in the fragment type they accept.
        Bundle bundle = new Bundle();
        bundle.putInt("key_discovery_main_start_tab", 2);
        absFrameworkFragment.startFragment(DiscoveryMainFragment.class, bundle);
    }


    public static void startDiscoveryMainFragmentTab3(DelegateFragment delegateFragment) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_discovery_main_start_tab", 3);
        delegateFragment.startFragment(DiscoveryMainFragment.class, bundle);
    }

    public static void startDiscoveryMainFragmentTab4(DelegateFragment delegateFragment) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_discovery_main_start_tab", 4);
        delegateFragment.startFragment(DiscoveryMainFragment.class, bundle);
    }

    public static void startMainFragmentContainer(DelegateFragment delegateFragment) {
        // prepareForMain runs before the container is started from recent, so its preparation is
        // done first.
        ActivityLauncher.prepareForMain(delegateFragment, false);
        delegateFragment.startFragmentFromRecent(MainFragmentContainer.class, null);
    }

    public static void startRadioListFragment(DelegateFragment delegateFragment) {
        // Opens the radio main page with null arguments.
        delegateFragment.startFragment(DiscoveryRadioMainFragment.class, null);
    }

    /**
     * 跳转到音乐工具
     */
    public static void startKgToolFragment(DelegateFragment delegateFragment) {
        // Opens the tool page with null arguments.
        delegateFragment.startFragment(KgToolFragment.class, null);
    }

    /**
     * 认证身份页面
     */
    public static void startIdentityAuthFragment(DelegateFragment fragment, Bundle bundle) {
        // Hands the caller's Bundle to the identity page unchanged, null included.
        fragment.startFragment(IdentityAuthFragment.class, bundle);
    }

    /**
     * 钱包提现指引页面
     */
    public static void startWalletWithdrawGuideFragment(DelegateFragment fragment, Bundle bundle) {
        // Hands the caller's Bundle to the withdraw guide page unchanged, null included.
        fragment.startFragment(WalletWithdrawGuideFragment.class, bundle);
    }

    /**
     * 创建房间
     */
    public static void createKuqunRoom(String kw) {
        // The create timing starts before the main page opens with the keyword, so the measured
        // time includes the page opening.
        KuqunUtils.startTiming("create");
        KuqunCommonNavUtil.openMainPage(kw);
    }


    public static void startRingtoneMainFragment(AbsFrameworkFragment fragment) {
        // Shortcut with null arguments for the ringtone main page.
        startRingtoneMainFragmentWithArgs(fragment, null);
    }

    public static void startRingtoneMainFragmentWithArgs(AbsFrameworkFragment fragment, Bundle args) {
        // Asks CrashReporter whether the ringtone module was entered before and records state_1
        // "2" if so and "1" otherwise in the APM ring-main entry.
        boolean isCampaignEntity =
                CrashReporter.getInstance(KGCommonApplication.getContext()).hasModuleEntered(ModuleInfo.RINGTONE);
        if (isCampaignEntity) {
            ApmReporter2.getInstance().addParam(ApmDataEnum.APM_ENITER_RING_MAIN, "state_1", "2");
        } else {
            ApmReporter2.getInstance().addParam(ApmDataEnum.APM_ENITER_RING_MAIN, "state_1", "1");
        }
        try {
            // The module is marked entered before the class lookup, and the catch clears the mark
            // again when the class can't be found.
            CrashReporter.getInstance(KGCommonApplication.getContext()).markModuleEnter(ModuleInfo.RINGTONE);
            // The ringtone page is located by class name at runtime, so this code holds no
            // compile-time reference to it; a missing class is logged and nothing opens.
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.fragment.KGRingtoneMainFragment");
            fragment.startFragment((Class<? extends AbsFrameworkFragment>) headTabIndexConfig, args);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            DebugLog.e(e);
        }
    }


    public static void startRingtoneTopicFragment(AbsFrameworkFragment fragment, Bundle args) {
        // Same mark, lookup and clear pattern as the ringtone main page, for the topic fragment
        // and without the APM entry state.
        try {
            CrashReporter.getInstance(KGCommonApplication.getContext()).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.fragment.KGTopicFragment");
            fragment.startFragment((Class<? extends AbsFrameworkFragment>) headTabIndexConfig, args);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            DebugLog.e(e);
        }
    }




    /** The album tab's "more albums" header opens the full list of hot albums. */
    public static void startMoreAlbumPage(AbsFrameworkFragment fragment, Bundle args) {
        // Null args become an empty Bundle before the album list opens.
        fragment.startFragment(com.zaltatro.android.netmusic.musicstore.AlbumListFragment.class,
                args != null ? args : new Bundle());
    }

    /*****************************彩铃*************************************************/

    public static void startColorRingtoneFramgent(AbsFrameworkFragment fragment, Bundle args) {
        // Opens the same ringtone main fragment as startRingtoneMainFragmentWithArgs, with the
        // same module mark but without recording the APM entry state.
        try {
            CrashReporter.getInstance(KGCommonApplication.getContext()).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.fragment.KGRingtoneMainFragment");
            fragment.startFragment((Class<? extends AbsFrameworkFragment>) headTabIndexConfig, args);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            DebugLog.e(e);
        }
    }


    public static void startColorRingListFragment(AbsFrameworkFragment fragment, Bundle args) {
        // Opens the color-ring list fragment by class name with the same
        // mark-then-clear-on-failure pattern; a second overload below takes a DelegateFragment
        // with the same body.
        try {
            CrashReporter.getInstance(KGCommonApplication.getContext()).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.fragment.ColorRingListFragment");
            fragment.startFragment((Class<? extends AbsFrameworkFragment>) headTabIndexConfig, args);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            DebugLog.e(e);
        }
    }

    public static void startVideoPreviewActivity(Activity context,
                                                 SvVideoInfoEntity.DataBean videoEntity, KGSong song, KGFile ringtoneFile, long startPos,
                                                 String reportEntry) {
        // videoEntity, song and ringtoneFile must be non-null: only ClassNotFoundException is
        // caught in this method.
        try {
            // Needs a network: without one, unavailable tip 1007 is shown and the method returns
            // before the module is marked.
            if (!NetworkChecker.isAvailable()) {
                NetworkChecker.showUnavailableTip(1007);
                return;
            }
            CrashReporter.getInstance(context).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.activity.VideoPreviewActivity");

            Intent intent = new Intent();
            intent.putExtra("kg_from_type", 1);
            intent.putExtra("kg_video_cover", videoEntity.video_bss_img);
            intent.putExtra("kg_video_path", videoEntity.url);
            intent.putExtra("kg_file", ringtoneFile);
            intent.putExtra("kg_ring_path", ringtoneFile.getFilePath());
            // The ring segment starts at startPos and kg_ring_end is 0.
            intent.putExtra("kg_ring_begin", startPos);
            intent.putExtra("kg_ring_end", 0L);


            // Appending an empty string turns the hash into a String whatever its field type, so
            // the extra is always read back as a String.
            intent.putExtra("kg_video_hash", videoEntity.video_hash + "");
            intent.putExtra("kg_video_id", videoEntity.video_id);
            String videoName = videoEntity.video_title;
            // The preview title falls back to the song name when the video has no title.
            intent.putExtra("kg_video_name", TextUtils.isEmpty(videoName) ? song.getSongName() : videoName);
            intent.putExtra("kg_song_name", song.getSongName());
            intent.putExtra("kg_ringtone_report_entry", reportEntry);
            intent.setClass(context, (Class<?>) headTabIndexConfig);
            context.startActivity(intent);
            // Playback is paused with code 44 only after the preview activity has been started.
            PlaybackServiceUtil.pause(44);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            e.printStackTrace();
        }
    }

    /*
      跳转到MV铃声页
     */
    public static void startMvRingtoneActivity(Activity context, MV mvData, String path, int quality) {
        try {
            // Checks run in order with a message each: missing MV or path, a device without
            // short-video support, then no network with tip 1007; each returns before the class
            // lookup.
            if (mvData == null || path == null) {
                ToastUtils.showTextToast(context, "视频获取失败，请稍后再试");
                return;
            }
            if (DeviceCapability.isShortVideoUnsupported()) {
                ToastUtils.showTextToast(KGCommonApplication.getContext(),
                        "您的手机暂时不支持该视频功能");
                return;
            }
            if (!NetworkChecker.isAvailable()) {
                NetworkChecker.showUnavailableTip(1007);
                return;
            }
            CrashReporter.getInstance(context).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.activity.MVRingtoneActivity");

            Intent intent = new Intent();
            intent.putExtra("mv_quality", quality);
            // The MV object is cast to Serializable for putExtra.
            intent.putExtra("mv_data", (Serializable) mvData);
            intent.putExtra("kg_video_id", mvData.getStatus());
            intent.putExtra("kg_video_hash", mvData.getSingerName());
            intent.putExtra("kg_video_url", path);
            intent.putExtra("kg_content", mvData.getGenreValue());

            // 网络地址且无网络时不跳转
            if (path.startsWith("http") && !DisplayUtils.isNetworkConnected()) {
                ToastUtils.showShortToast(context, "当前无网络连接");
                return;
            }

            intent.setClass(context, (Class<?>) headTabIndexConfig);
            context.startActivity(intent);
            // Playback is paused with no code after the MV ringtone activity was started.
            PlaybackServiceUtil.pause();
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            e.printStackTrace();

        }
    }

    public static void startKGTingDiyActivity(Activity context, KGFile kgFile,
                                              int ringtoneType, boolean isFromOnline, boolean isFromLocal,
                                              boolean isFromPlayer, boolean isDownladedOrCached,
                                              boolean isFromSearch, int sourceFrom, HashOffset hashOffset) {
        try {
            // Network first with tip 1007; then every flag and the file go to the DIY activity
            // unchanged, with navSwitchType fixed at 0, where startKGTingDiyActivityOnline uses 1.
            if (!NetworkChecker.isAvailable()) {
                NetworkChecker.showUnavailableTip(1007);
                return;
            }
            CrashReporter.getInstance(context).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.activity.KGTingDiyActivity");
            Intent tentToDIY = new Intent();
            tentToDIY.putExtra("isFromLocal", isFromLocal);
            tentToDIY.putExtra("isFromOnline", isFromOnline);
            tentToDIY.putExtra("isFromPlayer", isFromPlayer);
            tentToDIY.putExtra("isDownladedOrCached", isDownladedOrCached);
            tentToDIY.putExtra("kgFile", kgFile);
            tentToDIY.putExtra("hashOffset", hashOffset);
            tentToDIY.putExtra("navSwitchType", 0);
            tentToDIY.putExtra("isFromSearch", isFromSearch);
            tentToDIY.putExtra("ringtoneType", ringtoneType);
            tentToDIY.putExtra("sourceFrom", sourceFrom);
            tentToDIY.setClass(context, (Class<?>) headTabIndexConfig);
            context.startActivity(tentToDIY);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            e.printStackTrace();
        }
    }

    public static void openRingtoneSwitchWebPage(Activity context) {
        try {
            // The web activity is named by a string rather than by class, and any exception on the
            // way, such as no matching activity, only shows a toast.
            String url = "http://ringtone.example/switch/switch_2.html";
            Bundle bundle = new Bundle();
            bundle.putString("web_url", url);
            bundle.putBoolean("kg_felxo_web_fragment_is_waitfor_fragmentfirststart", false);
            Intent intent = new Intent();
            intent.setClassName(context, "com.zaltatro.android.app.flexowebview.KGFlexoWebActivity");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception exception) {
            ToastMaker.makeText(context,
                    "无法下载，请先安装浏览器", 1).show();
        }
    }

    /**
     * 以在线方式跳转到铃声DIY页面，文件和搜索来源取自当前记录的状态
     */
    public static void startKGTingDiyActivityOnline(Activity context) {
        // Network first, then the file and search flag are taken from TingDiyState's static
        // fields, so those must be set before this call.
        try {
            if (!NetworkChecker.isAvailable()) {
                NetworkChecker.showUnavailableTip(1007);
                return;
            }
            CrashReporter.getInstance(context).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.activity.KGTingDiyActivity");
            Intent tentToDIY = new Intent();
            tentToDIY.putExtra("isFromLocal", false);
            tentToDIY.putExtra("isFromOnline", true);
            tentToDIY.putExtra("isFromPlayer", false);
            tentToDIY.putExtra("isDownladedOrCached", false);
            tentToDIY.putExtra("kgFile", TingDiyState.currentFile);
            tentToDIY.putExtra("isFromSearch", TingDiyState.fromSearch);
            tentToDIY.putExtra("navSwitchType", 1);
            tentToDIY.putExtra("ringtoneType", 0);
            tentToDIY.setClass(context, (Class<?>) headTabIndexConfig);
            context.startActivity(tentToDIY);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            e.printStackTrace();
        }
    }

    /**
     * 跳转到铃声编辑，在线铃声，整合
     *
     * @param activity
     * @param kgFile   文件
     * @param isCache  是否已下载或者已缓存
     */
    public static void startKGRecordAndDiyActivityFromMediaActivity(Activity activity, KGFile kgFile, boolean isCache) {
        // Unlike the two fragment variants below, this one makes no network check; it opens the
        // record-and-DIY activity for an online file with the cache flag.
        try {
            CrashReporter.getInstance(activity.getApplicationContext()).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.activity.KGRecordAndDiyActivity");
            Intent recorderActivityIntent = new Intent();
            recorderActivityIntent.putExtra("isFromOnline", true);
            recorderActivityIntent.putExtra("isDownladedOrCached", isCache);
            recorderActivityIntent.putExtra("kgFile", kgFile);
            recorderActivityIntent.setClass(activity, (Class<?>) headTabIndexConfig);
            activity.startActivity(recorderActivityIntent);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            DebugLog.e(e);
        }
    }

    /**
     * 跳转到铃声编辑，在线铃声，整合
     *
     * @param fragment DelegateFragment
     * @param kgFile   文件
     * @param isCache  是否已下载或者已缓存
     */
    public static void startKGRecordAndDiyActivityFromOnline(DelegateFragment fragment, KGFile kgFile, boolean isCache) {
        try {
            // Network first with tip 1007; the class is set against the fragment's context and the
            // activity is started from the fragment's activity.
            if (!NetworkChecker.isAvailable()) {
                NetworkChecker.showUnavailableTip(1007);
                return;
            }
            CrashReporter.getInstance(fragment.getContext()).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.activity.KGRecordAndDiyActivity");
            Intent recorderActivityIntent = new Intent();
            recorderActivityIntent.putExtra("isFromOnline", true);
            recorderActivityIntent.putExtra("isDownladedOrCached", isCache);
            recorderActivityIntent.putExtra("kgFile", kgFile);
            recorderActivityIntent.setClass(fragment.getContext(), (Class<?>) headTabIndexConfig);
            fragment.getActivity().startActivity(recorderActivityIntent);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            DebugLog.e(e);
        }
    }

    // 跳转到铃声编辑页- 离线
    public static void startKGRecordAndDiyActivityFromLocal(DelegateFragment fragment, KGFile kgFile, boolean isPlaying) {
        try {
            // Local file: isDownladedOrCached is always true and isPlaying goes under
            // isFromPlayer; the network is still checked first.
            if (!NetworkChecker.isAvailable()) {
                NetworkChecker.showUnavailableTip(1007);
                return;
            }
            CrashReporter.getInstance(fragment.getContext()).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.activity.KGRecordAndDiyActivity");
            Intent recorderActivityIntent = new Intent();
            recorderActivityIntent.putExtra("isFromLocal", true);
            recorderActivityIntent.putExtra("isDownladedOrCached", true);
            recorderActivityIntent.putExtra("isFromPlayer", isPlaying);
            recorderActivityIntent.putExtra("kgFile", kgFile);
            recorderActivityIntent.setClass(fragment.getContext(), (Class<?>) headTabIndexConfig);
            fragment.getActivity().startActivity(recorderActivityIntent);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            DebugLog.e(e);
        }
    }

    public static void startColorRingListFragment(DelegateFragment fragment, Bundle args) {
        // DelegateFragment overload of the color-ring list with the same mark, lookup and
        // clear-on-failure body.
        try {
            CrashReporter.getInstance(KGCommonApplication.getContext()).markModuleEnter(ModuleInfo.RINGTONE);
            Class<?> headTabIndexConfig = Class.forName("com.zaltatro.ringtone.fragment.ColorRingListFragment");
            fragment.startFragment((Class<? extends AbsFrameworkFragment>) headTabIndexConfig, args);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModuleEnter();
            DebugLog.e(e);
        }
    }

    /*****************************彩铃结束*************************************************/

    public static void startVipInfoFragmetn(Context context) {
        // Without a network, context is cast to AbsBaseActivity to show the toast, so callers must
        // pass an activity of that type; offline mode is checked next, and only then the VIP page
        // opens.
        if (!DisplayUtils.hasNetwork(context)) {
            ((AbsBaseActivity) context).showToast(R.string.c2a);
            return;
        }
        if (!UserPrefs.isOnline()) {
            DisplayUtils.showOfflineTip(context);

            return;
        }

        MusicFeeDispatcher.openVipPage(context, 1, 0, 0, 0, 1);
    }

    public static boolean openByH5(MediaActivity activity, String url, boolean needFinish) {
        // needFinish is handed to handleMixesUrl as its flag, which decides whether a download
        // waits for boot to complete; no Bundle is passed.
        return handleMixesUrl(activity, url, needFinish, null);
    }

    private static void openFanxingLiveRoom(long kugouId, long roomId, DelegateFragment delegateFragment, boolean isSong) {
        // Enters a PC-type live room; the user id is only set when positive, and with isSong true
        // the given fragment is finished after entering.
        LiveRoomEnterBuilder builder = LiveRoomEnterBuilder.obtain().setLiveRoomType(LiveRoomType.PC);
        if (kugouId > 0) {
            builder.setKugouId(kugouId);
        }
        builder.setRoomIdFromLong(roomId).enter(KGCommonApplication.getContext());
        if (isSong) {
            delegateFragment.finish();
        }
    }

	public static String pendingPageTag;
	/**
	 * Page tag of the user link waiting for login, stored and cleared together with pendingUrl and
	 * pendingAutoPlay.
	 */
	public static String currentPageTag;

	/**
	 * Returns false at once for an empty string, a string without the mixesurl prefix, or the bare
	 * prefix. Otherwise it parses the JSON after the prefix, runs the handler for its cmd and
	 * returns true in most cases; any JSONException returns false.
	 */
	public static boolean handleMixesUrl(MediaActivity mediaActivity, String str, boolean flag,
					 Bundle bundle) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		boolean flag1 = true;
		if (!str.startsWith("mixesurl://start.weixin")) {
			return false;
		}
		if (str.equals("mixesurl://start.weixin")) {
			return false;
		}

		// This initiator, with the activity's page path, is the one used by the download and play
		// paths of cmd 301.
		Initiator initiator = Initiator.create(2097152L).setPagePath(mediaActivity.getPagePath());
		// Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, so in landscape a broadcast
		// announces the orientation change before the command runs.
		if (mediaActivity.getResources().getConfiguration().orientation == 2) {
			BroadcastHelper.sendBroadcast(new Intent("kg_html5_orientation_change"));
		}
		String str1 = str.substring(24); //获取 ？ 后面的数据

		if (DebugLog.enabled) {
			DebugLog.d("html5", (new StringBuilder(String.valueOf(str)))
					.append("  ").append(str1).toString());
		}

		boolean result;
		try {
			int l;
			String s5;
			// The outer object holds an integer cmd and may hold jsonStr, itself a JSON string
			// parsed into jsonobject3, e.g. {"cmd":305,"jsonStr":"{\"singerName\":\"A\"}"};
			// without jsonStr, s5 is empty and jsonobject3 null, and a malformed jsonStr throws
			// into the catch.
			JSONObject jsonobject = new JSONObject(str1);
			JSONObject jsonobject3;
			if (!TextUtils.isEmpty(jsonobject.optString("cmd"))) {
				flag1 = true;
			} else {
				flag1 = false;
			}
			// A missing or non-numeric cmd makes getInt throw, so such strings end in the catch
			// and return false.
			l = jsonobject.getInt("cmd");
			if (!TextUtils.isEmpty(jsonobject.optString("jsonStr"))) {
				s5 = jsonobject.getString("jsonStr");
				jsonobject3 = new JSONObject(s5);
			} else {
				s5 = "";
				jsonobject3 = null;
			}

			Bundle bundle1;
			// bundle1 is a copy of the caller's Bundle, so the puts in the cases below never
			// change the caller's object; some handlers still receive the original bundle.
			if (bundle == null) {
				bundle1 = new Bundle();
			} else {
				bundle1 = new Bundle(bundle);
			}

			switch (l) {
				// Opens the user named in jsonStr; openFromJson does nothing for a null object or
				// a current page that isn't a DelegateFragment.
				case 182: {
					openFromJson(mediaActivity.getCurrentFragment(), jsonobject3, bundle);
					break;
				}
				// Plays the song described in jsonStr straight away with the activity's fee
				// delegate.
				case 212: {
					playFromJson(mediaActivity.getCurrentFragment(), jsonobject3, mediaActivity.getMusicFeesDelegate(), bundle);
					break;
				}
				// getString throws when jsonStr lacks keyword, which ends in the catch; an empty
				// keyword opens nothing.
				case 241: {
					String keyword = null;
					if (jsonobject3 != null) {
						keyword = jsonobject3.getString("keyword");
					}
					if (!TextUtils.isEmpty(keyword)) {
						Bundle bundle2 = new Bundle();
						bundle2.putBoolean("flag_new_instance", true);
						bundle2.putString("topic_keyWord", keyword);
						startTopicMainFragment(mediaActivity.getCurrentFragment(), "", keyword, "", "", "", "");
					}
					break;
				}
				// hash and filename are required; each other field is copied only when present,
				// and getLong or getInt throw into the catch for a value that isn't a number.
				case 301: { // 由 json 构造歌曲，isplay 为 0 时下载，为 1 时播放
					if (jsonobject3 == null) break;
					if (TextUtils.isEmpty(jsonobject3.optString("hash"))) {
						break;
					}
					if (TextUtils.isEmpty(jsonobject3.optString("filename"))) {
						break;
					}
					KGSong song = new KGSong("");
					if (!TextUtils.isEmpty(jsonobject3.optString("filename")))
						song.setDisplayName(jsonobject3.optString("filename"));
					if (!TextUtils.isEmpty(jsonobject3.optString("filesize")))
						song.setSize(jsonobject3.getLong("filesize"));
					if (!TextUtils.isEmpty(jsonobject3.optString("hash")))
						song.setHashValue(jsonobject3.optString("hash"));
					if (!TextUtils.isEmpty(jsonobject3.optString("bitrate")))
						song.setBitrate(jsonobject3.getInt("bitrate"));
					if (!TextUtils.isEmpty(jsonobject3.optString("extname")))
						song.setExtName(jsonobject3.optString("extname"));
					// The duration is multiplied by 1000 before it is stored, so 245 becomes
					// 245000.
					if (!TextUtils.isEmpty(jsonobject3.optString("duration")))
						song.setDuration(jsonobject3.getLong("duration") * 1000L);
					if (!TextUtils.isEmpty(jsonobject3.optString("")))
						song.setM4aHash(jsonobject3.optString(""));
					if (!TextUtils.isEmpty(jsonobject3.optString("")))
						song.setM4aSize(jsonobject3.getInt(""));
					if (!TextUtils.isEmpty(jsonobject3.optString("")))
						song.setHqHash(jsonobject3.optString(""));
					if (!TextUtils.isEmpty(jsonobject3.optString("")))
						song.setHqSize(jsonobject3.getInt(""));
					if (!TextUtils.isEmpty(jsonobject3.optString("sqhash")))
						song.setSqHash(jsonobject3.optString("sqhash"));
					if (!TextUtils.isEmpty(jsonobject3.optString("sqfilesize")))
						song.setSqSize(jsonobject3.getInt("sqfilesize"));
					if (!TextUtils.isEmpty(jsonobject3.optString("feetype")))
						song.setFeeType(jsonobject3.getInt("feetype"));
					if (!TextUtils.isEmpty(jsonobject3.optString("isfirst")))
						song.setIsFirst(jsonobject3.getInt("isfirst"));
					// Without gif_id the song gets -2.
					if (TextUtils.isEmpty(jsonobject3.optString("gif_id"))) {
						song.setGifId(-2);
					} else {
						song.setGifId(jsonobject3.getInt("gif_id"));
					}
					// Only a positive album_audio_id is stored; album_id is copied as given.
					long albumAudioId = jsonobject3.optLong("album_audio_id");
					if (albumAudioId > 0L) {
						song.setAlbumAudioId(albumAudioId);
					}
					song.setAlbumId(jsonobject3.optString("album_id"));
					// A failure in setPrivileges only logs, so the song is still downloaded or
					// played.
					try {
						song.setPrivileges(jsonobject3.optInt("privilege"), jsonobject3.optInt(""),
								jsonobject3.optInt("sqprivilege"));
						if (DebugLog.enabled) {
							DebugLog.i("inflateKGSong", "privilege:" + song.getPrivilege());
						}
					} catch (Exception e) {
						if (DebugLog.enabled) {
							DebugLog.e("inflateKGSong", Log.getStackTraceString(e));
						}
					}
					// Fee information is parsed from the same JSON object into the song.
					MusicFeeUtils.parseFeeInfo(jsonobject3, song);
					int isplay;
					// isplay defaults to 0, so a missing value means download: 0 downloads, 1
					// plays, and any other value does nothing.
					if (!TextUtils.isEmpty(jsonobject3.optString("isplay"))) {
						isplay = jsonobject3.getInt("isplay");
					} else {
						isplay = 0;
					}
					if (isplay == 0) {
						// The download folder is built under the external storage root; the song's
						// source type and environment flag 45 are set and the trace model marks a
						// single-item download.
						String downloadPath = StoragePaths.resolveExternalPath(StoragePaths.externalRoot + "/mixes/down_c/default/");
						song.setSourceType(2730);
						EnvironmentFlags.getInstance().setFlag(45, true);
						DownloadTraceModel traceModel = new DownloadTraceModel();
						traceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
						traceModel.setChannel("");
						traceModel.setExtraInfo("");
						traceModel.setItemType(1);
						traceModel.setSubType(song.getSongSource());
						// With flag set and boot not yet complete, a listener downloads the song
						// once boot completes and the case ends without downloading now.
						if (flag && !BootStateManager.getInstance().isBootCompleted()) {
							// 启动未完成时，等启动完成后再下载
							BootStateManager.getInstance().addListener(new BootNotifier.Listener() {
								@Override
								public void onBootCompleted() {
									mediaActivity.downloadMusicWithSelector(initiator, song.toKGMusic(),
											downloadPath, traceModel);
									// The listener removes itself inside its own callback, so it
									// downloads only once.
									BootStateManager.getInstance().removeListener(this);
								}
							});
							break;
						}
						mediaActivity.downloadMusicWithSelector(initiator, song.toKGMusic(), downloadPath, traceModel);
						break;
					}
					if (isplay != 1) {
						break;
					}
					try {
						long roomId = jsonobject3.optLong("roomId");
						long targetId = jsonobject3.optLong("");
						// A positive roomId installs a static comment-entry interceptor on
						// PlayerFragment that enters that live room; nothing here resets it
						// afterwards.
						if (roomId > 0L) {
							PlayerFragment.commentEntryInterceptor = new CommentEntryInterceptor() {
								@Override
								public boolean intercept(DelegateFragment fragment1, boolean z5) {
									NavigationUtils.openFanxingLiveRoom(targetId, roomId, fragment1, z5);
									return false;
								}
							};
						}
					} catch (Exception e) {
					}
					// The player page opens first, then a one-song array plays from index 0 with
					// the shared initiator and the activity's fee delegate.
					mediaActivity.openPlayer();
					KGMusic[] musics = new KGMusic[1];
					musics[0] = song.toKGMusic();
					PlaybackServiceUtil.playArray(mediaActivity, musics, 0, -3L, initiator,
							mediaActivity.getMusicFeesDelegate());
					break;
				}
				case 303: {
					if (jsonobject3 == null) break;
					// Reads url, title, openType, userid, hash, album_audio_id, imgUrl and
					// globalSpecialId, then takes exactly one path in this order: hash,
					// globalSpecialId, openType 1, 3, 4, 5, and finally the url.
					String oldUrl = "";
					if (!TextUtils.isEmpty(jsonobject3.optString("url"))) {
						oldUrl = jsonobject3.optString("url");
					}
					String oldText = "";
					if (!TextUtils.isEmpty(jsonobject3.optString("title"))) {
						oldText = jsonobject3.optString("title");
					}
					String oldOpenType = jsonobject3.optString("openType", "");
					long userID = jsonobject3.optLong("userid");
					String hash = jsonobject3.optString("hash");
					long id = jsonobject3.optLong("album_audio_id");
					String imgUrl = jsonobject3.optString("imgUrl");
					String globalSpecialId = jsonobject3.optString("globalSpecialId");
					// The Flutter container's callbacks are resumed before any branch runs.
					FlutterContainerFragment.resumeFlutterCallbacks();
					// With a hash, the song is fetched by its album_audio_id on the io scheduler
					// and handled on the main thread; errors are swallowed by the empty error
					// action.
					if (!TextUtils.isEmpty(hash)) {
						List<AIOpusBgMusicListModel.BGSongSummaryInfo> list = new ArrayList<>(1);
						AIOpusBgMusicListModel.BGSongSummaryInfo info = new AIOpusBgMusicListModel.BGSongSummaryInfo();
						info.setMixsongid(String.valueOf(id));
						list.add(info);
						AlbumAudioLoader.fetchAlbumAudio(list).map(new Func1() {
							@Override
							public Object call(Object o) {
								// A successful response yields its first entry; a failed or
								// unparsable one maps to null, which the subscriber ignores.
								AIResponse songResponse = AIResponseParser.parseResponse((c.s<okhttp3.ResponseBody>) o, "");
								if (songResponse != null && songResponse.isSuccess()) {
									return songResponse.getData().get(0);
								}
								return null;
							}
						}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
							@Override
							public void call(Object o) {
								KGSong song = (KGSong) o;
								if (song == null) {
									return;
								}
								// An unplayable song only shows a toast.
								if (!FeeChecker.isPlayable(song.getPlayableCode())) {
									ToastUtils.show(KGApplication.getContext(), "歌曲暂不支持播放，我们会尽快完善");
									return;
								}
								// If the fetched id is the current song in a non-empty queue,
								// playing shows the player page, while paused resumes play, sets
								// key 188 and posts a Task that opens the player; any other song
								// is posted as a favorite SongListState with the JSON's image.
								if (CollectionUtils.isNotEmpty(PlaybackServiceUtil.getQueue()) && PlaybackServiceUtil.getCurrentMixId() == id) {
									if (PlaybackServiceUtil.isPlaying()) {
										FragmentLauncher.startFragment(RemixPlayerPageFragment.class, null, true);
									} else {
										PlaybackServiceUtil.play(1);
										UserPrefs.setKey188Enabled(true);
										EventBus.getDefault().post(new Task(new Runnable() {
											@Override
											public void run() {
												FragmentLauncher.startFragment(RemixPlayerPageFragment.class, null, true);
											}
										}));
									}
								} else {
									song.setImgUrl(imgUrl);
									SongListState songState = new SongListState();
									songState.song = song;
									songState.favorite = true;
									EventBus.getDefault().post(songState);
								}

							}
						}, new Action1() {
							@Override
							public void call(Object o) {

							}
						});
					} else if (!TextUtils.isEmpty(globalSpecialId)) {
						// A globalSpecialId opens the Flutter playlist page for that one
						// collection at index 0 without auto play, with play bar and tab bar
						// shown.
						Map<String, Object> map = new HashMap<>();
						ArrayList<String> collectionIdList = new ArrayList<>();
						collectionIdList.add(globalSpecialId);
						map.put("key_collectionlist_id", globalSpecialId);
						map.put("key_collection_id_list", collectionIdList);
						map.put("key_collection_index", 0);
						map.put("key_is_auto_play", false);
						map.put("ket_specildetail_filtersong", false);
						map.put("source", "1");
						Bundle args = new Bundle();
						args.putBoolean(FlutterContainerFragment.showPlayBarKey, true);
						args.putBoolean(FlutterContainerFragment.showTabBarKey, true);
						startFlutterWithBundle(FlutterPages.Route.PLAYLIST_PAGE, map, 0, args);
					} else if ("1".equalsIgnoreCase(oldOpenType)) {
						// openType 1 opens the VIP page through VipJumpUtils with the JSON's title
						// and url, the recommending user id and funnel source 5, then queues the
						// other-user dialog.
						VipJumpUtils.VipJumpEntity vipJumpEntity = VipJumpUtils.create();
						Intent openIntent = new Intent();
						openIntent.setClassName(mediaActivity, "com.zaltatro.android.useraccount.VIPInfoFragment");
						openIntent.putExtra("recommend_user_id", userID);
						vipJumpEntity.setJumpTitle(oldText).setJumpUrl(oldUrl).setFunnelSourceId(5).setIntent(openIntent).jump(mediaActivity);
						showOtherUserDialog(mediaActivity, userID);
					} else if ("3".equalsIgnoreCase(oldOpenType)) {
						// openType 3 opens the singer detail with the JSON's singer id, name and
						// url, then queues the other-user dialog.
						int el = jsonobject3.optInt("singerId");
						String en = jsonobject3.optString("singerName");
						openSingerDetail(mediaActivity.getCurrentFragment(), el, en, oldUrl);
						showOtherUserDialog(mediaActivity, userID);
					} else if ("4".equalsIgnoreCase(oldOpenType)) {
						// openType 4 needs the mini app switch at 1; SDK 23 and lower get a toast
						// instead.
						if (ConfigManager.getInstance().getInt(AppConfigKeys.MINI_APP_SWITCH, 0) == 1) {
							if (DisplayUtil.getSdkInt() <= 23) {
								ToastUtils.show(mediaActivity, "当前系统不支持");
							} else {
								String appID = "";
								if (!TextUtils.isEmpty(jsonobject3.optString(""))) {
									appID = jsonobject3.optString("");
								}
								String path = "";
								if (!TextUtils.isEmpty(jsonobject3.optString("path"))) {
									path = jsonobject3.optString("path");
									// A leading slash is removed before encoding, so /pages/home
									// becomes pages/home, which Uri.encode then encodes into
									// pages%2Fhome for the mini app.
									if (!TextUtils.isEmpty(path)) {
										// 去掉开头的 "/"
										if (path.length() > 0 && path.startsWith("/")) {
											path = path.substring(1);
										}
									}
								}
								jsonobject3.optInt("type");
								MiniAppLauncher.openLocalApp(mediaActivity.getCurrentFragment(), false, appID, Uri.encode(path), 0, "1");

							}
						} else {
							ToastUtils.show(mediaActivity, "音乐小程序功能即将上线");
						}
					} else if ("5".equalsIgnoreCase(oldOpenType)) {
						// openType 5 opens the new-song order page.
						openNewSongOrderFragment(mediaActivity.getCurrentFragment());
					} else if (!(isOwnHostUrl(oldUrl) && handleOpenUserLink(mediaActivity.getCurrentFragment(), oldUrl, "", false))) {
						if (isOwnHostUrl(oldUrl)) {
							KugouWebUtils.startWebFragment(oldText, oldUrl, true, true);
						}
						showOtherUserDialog(mediaActivity, userID);
					}
					break;
				}
				case 304: { //打开对应的fragment页面
					if (jsonobject3 == null) break;
					// tab is read with getInt only when present, and a tab number that matches no
					// branch below does nothing.
					if (!TextUtils.isEmpty(jsonobject3.optString("tab"))) {
						int i = jsonobject3.getInt("tab");
						if (i == 12) {
							// Tab 12 needs a valid user: without one the login activity starts
							// with go_to_vip on the copied bundle, a click is traced and the
							// method returns at once.
							if (!UserPrefs.hasValidUser()) {
								Intent intent = new Intent(mediaActivity, KgUserLoginAndRegActivity.class);
								bundle1.putBoolean("go_to_vip", true);
								intent.putExtras(bundle1);
								mediaActivity.startActivity(intent);
								BackgroundServiceUtil.trace(new ClickTraceTask(mediaActivity, TraceEvents.VIP_LOGIN_CLICK));
								return flag1;
							} else {
								gotoVipFragment(mediaActivity);
							}
						} else if (i == 15) {
							NavigationMoreUtils.startMonthlyTrafficActivity(mediaActivity);
						} else if (i == 16) {
							startFeedbackH5(mediaActivity, 0);
						} else if (i == 17) {
							mediaActivity.startActivity(new Intent(mediaActivity, ScanTypeFragment.class));
						} else if (i == 18) {
							NavigationMoreUtils.startToolboxPage(mediaActivity);
						} else if (i == 19) {
							// The search tool gets the current page's source path only when that
							// page is a SearchMainFragment; tab 37 does the same.
							String pagePath = "";
							if (mediaActivity.getCurrentFragment() != null && mediaActivity.getCurrentFragment() instanceof SearchMainFragment) {
								pagePath = ((SearchMainFragment) mediaActivity.getCurrentFragment()).getSourcePath();
							}
							NavigationMoreUtils.startSearchToolFragment(mediaActivity.getCurrentFragment(), "", pagePath);
						} else if (i == 20) {
							BackgroundServiceUtil.trace(new ClickTraceTask(mediaActivity.getApplicationContext(), TraceEvents.AUDIO_EFFECT_ENTRY).setSvar1(""));
							NavigationMoreUtils.startAudioEffectFragment(mediaActivity.getCurrentFragment(), 3, 0, false, true, bundle);
						} else if (i == 21) {
							NavigationMoreUtils.startAboutPage(mediaActivity);
						} else if (i == 22) {
							startMessageCenterFragment(bundle);
						} else if (i == 23) {
							NavigationMoreUtils.startRingtonePage(mediaActivity, "");
						} else if (i == 24) {
							startRingtoneMainFragmentWithArgs(mediaActivity.getCurrentFragment(), bundle);
						} else if (i == 26) {
							Intent intent = new Intent(mediaActivity, WalletRechargeActivity.class);
							mediaActivity.startActivity(intent);
						} else if (i == 27) {
							FeeDialogHelper.showFeeDialog(mediaActivity, 1, 0);
						} else if (i == 30) {
							BackgroundServiceUtil.trace(new ClickTraceTask(mediaActivity.getApplicationContext(), TraceEvents.AUDIO_EFFECT_ENTRY).setSvar1("汽车音效主页"));
							NavigationMoreUtils.startAudioEffectFragment(mediaActivity.getCurrentFragment(), 3, 4, false, true, bundle);
						} else if (i == 31) {
							BackgroundServiceUtil.trace(new ClickTraceTask(mediaActivity.getApplicationContext(), TraceEvents.AUDIO_EFFECT_ENTRY).setSvar1("明星音效主页"));
							NavigationMoreUtils.startAudioEffectFragment(mediaActivity.getCurrentFragment(), 3, 2, false, true, bundle);
						} else if (i == 32) {
							// Tab 32 hands the nested json string to the audio effect page.
							String s2 = jsonobject3.optString("json");
							NavigationMoreUtils.startAudioEffectFragmentWithJson(mediaActivity.getCurrentFragment(), 3, "", 7, false, false, false, null, s2);
						} else if (i == 33) {
							NavigationMoreUtils.startAudioEffectFragment(mediaActivity.getCurrentFragment(), 3, 1, false, true, bundle);
						} else if (i == 34) {
							NavigationMoreUtils.startAudioEffectFragment(mediaActivity.getCurrentFragment(), 3, 2, false, true, bundle);
						} else if (i == 35) {
							// When playback is locked the singing page is not opened.
							if (PlaybackServiceUtil.isPlayLocked()) {
								ToastUtils.show(mediaActivity, "");
							} else {
								NavigationMoreUtils.startSingFragment(mediaActivity.getCurrentFragment(), "");
							}
						} else if (i == 36) {
							NavigationMoreUtils.startMusicLibraryFragment(mediaActivity.getCurrentFragment());
						} else if (i == 37) {
							String pagePath = "";
							if (mediaActivity.getCurrentFragment() != null && mediaActivity.getCurrentFragment() instanceof SearchMainFragment) {
								pagePath = ((SearchMainFragment) mediaActivity.getCurrentFragment()).getSourcePath();
							}
							NavigationMoreUtils.startSearchToolFragment(mediaActivity.getCurrentFragment(), "", pagePath);
						} else if (i == 38) {
							// Tab 38 opens search with the current page's own path and no keyword;
							// the current page must not be null here.
							startSearchFragmentWithPagePath(mediaActivity.getCurrentFragment(), mediaActivity.getCurrentFragment().getPagePath(), "");
						} else if (i == 40) {
							startFeedbackH5(mediaActivity, 1);
						} else if (i == 42) {
							startSearchFragment(mediaActivity.getCurrentFragment());
						} else if (i == 43) {
							// Tab 43 shows the main screen with no new arguments.
							startMainPageWithArgs((Bundle) null);
						} else if (i == 44) {
							AudioBookJumper.openAlbumFromJson(null, jsonobject3, bundle);
						} else if (i == 45) {
							openAccountSettings(mediaActivity);
						} else if (i == 46) {
							NavigationMoreUtils.openPageFromJson(mediaActivity.getCurrentFragment(), jsonobject3);
						} else if (i == 47) {
							NavigationMoreUtils.openActivityFromJson(mediaActivity, jsonobject3);
						} else if (i == 48) {
							// The nested json string may carry roomid; a parse failure is printed
							// and the live room is then entered with a null room id.
							String s2 = jsonobject3.optString("json");
							String roomid = null;
							if (!TextUtils.isEmpty(s2)) {
								try {
									JSONObject jsonobject5 = new JSONObject(s2);
									roomid = jsonobject5.optString("roomid");
								} catch (JSONException jsonexception) {
									jsonexception.printStackTrace();
								}
							}
							NavigationMoreUtils.enterLiveRoom(mediaActivity.getCurrentFragment(), roomid, "");
						}
					}

					break;
				}
				case 305: { //歌手详情界面
					if (jsonobject3 == null) break;
					// Needs singerName; singerid is read as an int and stored as a long, 0 when
					// absent.
					if (TextUtils.isEmpty(jsonobject3.optString("singerName"))) {
						break;
					}
					bundle1.putLong("singer_id",
							!TextUtils.isEmpty(jsonobject3.optString("singerid")) ? jsonobject3.getInt("singerid") : 0);
					String s7;
					if (!TextUtils.isEmpty(jsonobject3.optString("singerName"))) {
						s7 = jsonobject3.getString("singerName");
					} else {
						s7 = "";
					}
					bundle1.putString("title_key", s7); //歌手的名字
					bundle1.putInt("title_type_key", 2);
					bundle1.putString("singer_search", s7);
					// singer_info is put explicitly as null, and the page opens from the current
					// fragment with the copied bundle.
					bundle1.putParcelable("singer_info", null);
					bundle1.putBoolean("from_play_bar", true);

					mediaActivity.getCurrentFragment().startFragment(SingerDetailFragment.class, bundle1);
					break;
				}
				case 306: { //h5音乐电台
					if (jsonobject3 == null) break;
					if (!TextUtils.isEmpty(jsonobject3.optString(""))) {
						if (TextUtils.isEmpty(jsonobject3.optString("fmType"))) {
							break;
						}
						if (!TextUtils.isEmpty(jsonobject3.optString(""))) {
							bundle1.putInt("", jsonobject3.optInt(""));
						}
						if (!TextUtils.isEmpty(jsonobject3.optString("fmName"))) {
							bundle1.putString("fmName", jsonobject3.optString("fmName"));
						}
						if (!TextUtils.isEmpty(jsonobject3.optString("fmType"))) {
							bundle1.putInt("fmType", jsonobject3.optInt("fmType"));
						}
						bundle1.putInt("playType", 2);
						mediaActivity.openPlayer();
						BroadcastHelper.sendBroadcast((new Intent("com.zaltatro.android.action.play_from_h5"))
								.putExtra("com.zaltatro.android.action.play_from_h5", bundle1));
					}
					break;
				}
				case 307: { //播放电台
					if (jsonobject3 == null) break;
					// Needs url and radioKey. The play mode switches to FM and the FM player is
					// activated before a one-entry radio list plays from index 0, then the player
					// page opens.
					if (!TextUtils.isEmpty(jsonobject3.optString("url"))) {
						if (TextUtils.isEmpty(jsonobject3.optString("radioKey")))
							break;
						PlayModeManager.getInstance(KGCommonApplication.getContext()).setMode(PlayMode.FM);
						FmPlayer.setFmActive(true);
						RadioEntry radio = new RadioEntry();
						if (!TextUtils.isEmpty(jsonobject3.optString("url")))
							radio.setUrl(jsonobject3.optString("url"));
						if (!TextUtils.isEmpty(jsonobject3.optString("radioKey")))
							radio.setRadioKey(jsonobject3.optLong("radioKey"));
						if (!TextUtils.isEmpty(jsonobject3.optString("radioName")))
							radio.setRadioName(jsonobject3.optString("radioName"));

						ArrayList<RadioEntry> radioList = new ArrayList<>();
						radioList.add(radio);
						FmPlayer.playRadioList(mediaActivity, radioList, 0);
						mediaActivity.openPlayer();
					}
					break;
				}
				case 308: {
					if (jsonobject3 == null) break;
					if (TextUtils.isEmpty(jsonobject3.optString("hash"))) {
						break;
					}
					MV mv = new MV("");
					if (!TextUtils.isEmpty(jsonobject3.optString("filename")))
						mv.setFileName(jsonobject3.optString("filename"));
					if (!TextUtils.isEmpty(jsonobject3.optString("singername")))
						mv.setSingerName(jsonobject3.optString("singername"));
					if (!TextUtils.isEmpty(jsonobject3.optString("hash")))
						mv.setHash(jsonobject3.optString("hash"));
					if (!TextUtils.isEmpty(jsonobject3.optString("")))
						mv.setCoverUrl(jsonobject3.optString(""));

					// The MV list holds exactly the one MV built above, so the quick-play array
					// starts at position 0 with it.
					ArrayList mvArrayList = new ArrayList(0);
					mvArrayList.add(mv);
					bundle1.putBoolean("mv_is_list_data", false); //只播放这一首
					bundle1.putBoolean("mv_is_update_data", true); //从网络拉取信息
					bundle1.putString("mv_hash_key", ((MV) mvArrayList.get(0)).getHash());
					bundle1.putString("mv_filename_key", ((MV) mvArrayList.get(0)).getFileName());
					bundle1.putString("mv_singer_key", ((MV) mvArrayList.get(0)).getSingerName());
					bundle1.putInt("mv_bitrate_key", ((MV) mvArrayList.get(0)).getBitrate());
					bundle1.putString("mv_source_key", ((MV) mvArrayList.get(0)).getSourceName());
					bundle1.putInt("mv_play_pos", 0);
					bundle1.putParcelableArrayList("mv_quick_play_array", mvArrayList);
					bundle1.putBoolean("mv_quick_play", true);
					// Child mode picks the child MV player, otherwise the normal one, both opened
					// from the current page.
					if (ChildModeUtils.isChildMode()) {
						mediaActivity.getCurrentFragment().startFragment(ChildMVPlaybackFragment.class, bundle1, true);
					} else {
						mediaActivity.getCurrentFragment().startFragment(MVPlaybackFragment.class, bundle1, true);
					}

					break;
				}
				case 309: { //进群聊房间
					if (jsonobject3 == null) break;
					int groupid = jsonobject3.optInt("groupid", 0);
					// Needs a positive groupid. A valid user opens the chat at once; with no valid
					// user but a valid session the id is stored in
					// NavigationFragment.instanceCounter; otherwise the login activity starts with
					// the group id.
					if (groupid > 0) {
						if (!UserPrefs.hasValidUser()) {
							if (UserPrefs.isSessionValid()) {
								NavigationFragment.instanceCounter = groupid;
							} else {
								Intent loginIntent = new Intent(mediaActivity,
										KgUserLoginAndRegActivity.class);
								// The login activity starts with clear-top, single-top and
								// new-task flags, and go_to_kuqun with groupid among its extras.
								loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_SINGLE_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK);
								loginIntent.putExtra("activity_index_key", 18);
								loginIntent.putExtra("title_key",
										mediaActivity
												.getString(com.zaltatro.android.remix.R.string.cxo));
								loginIntent.putExtra("go_to_cloud_key",
										false);
								loginIntent.putExtra("go_to_kuqun", true);
								loginIntent.putExtra("groupid", groupid);
								loginIntent.putExtra("login_source_type", "");
								mediaActivity.startActivity(loginIntent);
							}
						} else {
							KuqunCommonNavUtil.openChatFragment(
									mediaActivity, groupid, "");
						}
					}
					break;
				}
				case 310: {
					if (jsonobject3 == null) break;
					// Shows the fee dialog with the status from jsonStr.
					FeeDialogHelper.showFeeDialogWithStatus(mediaActivity, 1, 0, 1000, jsonobject3.optInt("status"));
					break;
				}
				case 311: {
					if (jsonobject3 == null) break;
					// runListId is read with getInt, which throws into the catch when absent; the
					// run playlist is requested on the io scheduler and the result handled on the
					// main thread.
					int runListId = jsonobject3.getInt("runListId");
					Observable.just(Integer.valueOf(runListId))
							.subscribeOn(Schedulers.io())
							.map(new Func1() {
								@Override
								public Object call(Object o) {
									return new RunPlaylistRequest().request(runListId);
								}
							})
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Action1() {
								@Override
								public void call(Object o) {
									RunPlaylistRequest.Result systemPlaylistData = (RunPlaylistRequest.Result) o;
									ArrayList<KGMusic> list = systemPlaylistData.musics;
									list.toArray(new KGMusic[list.size()]);
									try {
										Bundle args = new Bundle();
										// The songs, name, user name (empty when absent), cover
										// and date open the countersign list page in run mode; any
										// exception while building or opening it is only logged.
										args.putSerializable("musics_data", list);
										args.putString("playlist_name", systemPlaylistData.name);
										args.putString("list_user_name", TextUtils.isEmpty(systemPlaylistData.userName) ? "" : systemPlaylistData.userName);
										args.putString("img_url", systemPlaylistData.imgUrl);
										// The date keeps only its part before the first space, so
										// a date and time separated by a space becomes just the
										// date.
										args.putString("date", systemPlaylistData.date.split(" ")[0]);
										args.putBoolean("is_counter_sign", true);
										args.putBoolean("from_discovery", false);
										args.putBoolean("is_run_mode", true);
										mediaActivity.getCurrentFragment().startFragment(CSPlayableListFragment.class, args);
									} catch (Exception e) {
										DebugLog.printStackTrace(e);
									}
								}
							});
					break;
				}
				case 312: {
					if (jsonobject3 == null) break;
					int typeId = jsonobject3.optInt("typeId");
					int listId = jsonobject3.optInt("dynamicId");
					long userId = jsonobject3.optInt("commentId");
					// Opens a moment with typeId and dynamicId, and commentId passed as a string.
					MomentNavigator.openMoment(mediaActivity.getCurrentFragment(), typeId, listId, Long.toString(userId));
					break;
				}
				case 313: {
					if (jsonobject3 == null) break;
					int cateId = jsonobject3.optInt("type");

					// type 2 shows a toast, 3 opens the VIP page with funnel source 1 and 4 opens
					// the album concert from the top fragment; other values do nothing.
					switch (cateId) {
						case 1:
							mediaActivity.showToast("");
							break;
						case 2:
							mediaActivity.showToast("暂无活体认证");
							break;
						case 3:
							VipJumpUtils.create().setIntent(new Intent(mediaActivity, VIPInfoFragment.class)).setFunnelSourceId(1).jump(mediaActivity);
							break;
						case 4:
							openAlbumConcert(FragmentLauncher.getTopFragment(), null);
							break;

						default:
							break;
					}
					break;

				}
				case 314: {

					if (jsonobject3 == null) {
						break;
					}
					// A null JSON or a null current page ends the case without opening anything.
					AbsFrameworkFragment mFragmet = mediaActivity.getCurrentFragment();
					if (mFragmet == null)
						break;
					long toUserId = jsonobject3.optLong("userid");
					int toListId = jsonobject3.optInt("listid");
					long userID = jsonobject3.optLong("c_userid");
					int listId = jsonobject3.optInt("c_listid");
					String userName = jsonobject3.optString("name");
					String userPix = jsonobject3.optString("");
					String globalCollectionId = jsonobject3.optString("globalCollectionId");
					Bundle data = new Bundle();

					boolean isvalidList = false;
					// For the signed-in user's own list, the local playlists are scanned and the
					// first match opens in MyCloudMusicListFragment, ending the loop.
					if (UserPrefs.hasValidUser() && toUserId == UserPrefs.getValidUserId()) {
						ArrayList<Playlist> list = KGPlayListDao.getAllPlaylists(); //获取本地保存的歌单
						if (list != null) {
							for (Playlist playlist : list) {
								if (playlist == null)
									continue;
								if (playlist.getFavoriteCount() == toListId) {
									if (DebugLog.enabled) {
										DebugLog.d("log.test.playlist",
												(new StringBuilder("Available Play List : ")).append(userName)
														.toString());
									}
									isvalidList = true;
									mFragmet.startFragment(
											MyCloudMusicListFragment.class, PlaylistActions.buildPlaylistBundle(playlist));
									break;
								}
							}
						}
					}

					// Without a local match, an empty globalCollectionId opens the guest list
					// page; a numeric one such as "123" goes in as specialid 123 and any other as
					// global_collection_id, both to the special detail page.
					if (!isvalidList) {
						data.putString("playlist_name", userName);
						data.putInt("create_list_id", listId);
						data.putLong("list_user_id", userID);
						data.putLong("cloudUserId", toUserId);
						data.putInt("cloudListId", toListId);
						data.putLong("userid", toUserId);
						data.putInt("playlist_id", toListId);
						data.putBoolean("KEY_IS_FROM_THIRD_PULLUP", true);
						data.putString("list_user_pix_path", userPix);

						// isplay 0, which includes a missing isplay, adds KEY_FAV_DETAIL_IF_UNFAV.
						if (jsonobject3.optInt("isplay") == 0) {
							data.putBoolean("KEY_FAV_DETAIL_IF_UNFAV", true);
						}
						if (TextUtils.isEmpty(globalCollectionId)) {
							mFragmet.startFragment(GuestCloudMusicListFragment.class, data);
						} else {
							if (StringUtils.isNumeric(globalCollectionId)) {
								data.putInt("specialid", NumberParser2.parseInt(globalCollectionId));
							} else {
								data.putString("global_collection_id", globalCollectionId);
							}
							mFragmet.startFragment(SpecialDetailFragment.class, data);
						}
					}

					break;
				}
				case 315: { //投屏二维码
					if (jsonobject3 != null) {
						// The object is URL-decoded as text and reparsed; if that fails, the
						// original object is kept.
						String qrcode = jsonobject3.toString();
						try {
							String decodeStr = URLDecoder.decode(qrcode, "UTF-8");
							jsonobject3 = new JSONObject(decodeStr);
						} catch (Exception e) {

						}
						String qrcodeJson = jsonobject3.optString("qrcodeData");
						if (!TextUtils.isEmpty(qrcodeJson)) {
							// A null DlnaPcExc result means a cross-platform code: version 1.2 is
							// rewritten to 1.1 and reserialized, then a supported code opens the
							// confirm page and any other plays on the device with the player
							// shown.
							if (DlnaPcExc.parseQrCode(qrcodeJson, true) == null) {

								QRCode qrCode = QRCode.parse(qrcodeJson);
								if (qrCode != null) {
									if (qrCode.getData() != null && "1.2".equals(qrCode.getData().getVersion())) {
										qrCode.getData().setVersion("1.1");
										qrcodeJson = Utils.getGson().toJson(qrCode);
									}
									PlaySourceTracker.setSource("");
									if (Utils.isSupportedQrCode(qrcodeJson, PlaySourceTracker.getSource())) {
										// Without a current page, the confirm page opens through
										// FragmentLauncher with the same two arguments.
										if (mediaActivity.getCurrentFragment() != null) {
											openCrossPlatformConfirm(mediaActivity.getCurrentFragment(), qrcodeJson, PlaySourceTracker.getSource());
										} else {
											Bundle bundle2 = new Bundle();
											bundle2.putString("QR_CODE_JSON", qrcodeJson);
											bundle2.putString("FROM", PlaySourceTracker.getSource());
											FragmentLauncher.startFragment(CrossPlatformConnectConfirmFragment.class, bundle2);
										}
									} else {
										Utils.playOnDevice(mediaActivity, qrcodeJson, "");
										FragmentLauncher.startFragment(PlayerFragment.class, null);
									}
									PlaySourceTracker.uploadSourceStat("扫手机投屏二维码");
								}
							} else {
								// A non-null DLNA result prepares casting, shows the player page
								// and sends the QR JSON in a broadcast marked compat.
								CastPlayerHelper.prepare();
								FragmentLauncher.startFragment(PlayerFragment.class, null);
								Intent intent = new Intent("");
								intent.putExtra("key_kgpc_qrcode_json", qrcodeJson);
								intent.putExtra("key_kgpc_qrcode_compat", true);
								BroadcastHelper.sendBroadcast(intent, true);
								PlaySourceTracker.setSource("");
								PlaySourceTracker.uploadSourceStat("");
							}
						}
					}
					break;
				}
				case 316: { //歌手页
					if (jsonobject3 != null) {
						// singer_id defaults to 0 when absent.
						long singer_id = jsonobject3.optLong("singer_id", 0L);
						SingerPageLauncher.openDiscoverySinger(mediaActivity.getCurrentFragment(), singer_id);
					}
					break;
				}
				case 318: {
					// Hands the raw jsonStr to the mini app opener, empty when the command had
					// none.
					KugouTingWebLogic.openMiniApp(mediaActivity.getCurrentFragment(), s5);
					break;
				}
				case 319: {
					// Opens a special collection from jsonStr with the copied bundle; a null
					// object does nothing.
					applySpecialCollectionArgs(jsonobject3, bundle1);
					break;
				}
				case 320: {
					ContactDispatcher.dispatchGameMode(mediaActivity, jsonobject3);
					break;
				}
				case 321: {
					// Below SDK 21 only a toast is shown; an unsupported device gets a resource
					// toast instead.
					if (Build.VERSION.SDK_INT < 21) {
						ToastUtils.show(mediaActivity, "安卓 5.0 以下系统不支持该功能");
						break;
					}

					if (!DisplayUtils.isDeviceSupported()) {
						ToastUtils.show(mediaActivity, com.zaltatro.android.remix.R.string.c2a);
					} else {
						if (jsonobject3 != null) {
							final JSONObject jsonData = jsonobject3;
							// With storage permission granted, the album square activity is found
							// by name and started with tplid as template_id; a denial shows a
							// toast.
							KGPermission.with(mediaActivity).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).onDenied(new Action<List<String>>() {
								@Override
								public void onAction(List<String> permissions) {
									FxToastUtils.showTextWithDuration(mediaActivity, "没有存储权限", Toast.LENGTH_SHORT);
								}
							}).onGranted(new Action<List<String>>() {
								@Override
								public void onAction(List<String> permissions) {
									int tplid = jsonData.optInt("tplid");
									Intent intent = null;
									try {
										intent = new Intent(mediaActivity, Class.forName("com.zaltatro.android.albumsquare.AlbumSquareActivity"));
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
									intent.putExtra("template_id", tplid);
									mediaActivity.startActivity(intent);
								}
							}).start();
						}
					}
					break;
				}
				case 323: {
					// Opens album content without the draft check.
					openAlbumContentWithStoragePermission(mediaActivity.getCurrentFragment(), "", false);
					break;
				}
				case 324: {
					// Opens an album comment from jsonStr after the usual network, system and
					// permission checks.
					openAlbumCommentFromH5(mediaActivity.getCurrentFragment(), jsonobject3);
					break;
				}
				case 325: { //歌词视频
					if (Build.VERSION.SDK_INT < 21) {
						ToastUtils.show(mediaActivity, "安卓 5.0 以下系统不支持该功能");
						break;
					}
					// Needs SDK 21 and the lyric-video switch at 1, its default; after storage
					// permission LyricsVideoJumper starts with mixsongid and last argument 1,
					// where cmd 784 passes 0.
					int value = ConfigManager.getInstance().getInt(ConfigKeys.LYRIC_VIDEO_SWITCH, 1);
					if (1 != value) {
						ToastUtils.show(mediaActivity, "歌词视频功能正在优化，敬请期待");
						break;
					}
					if (jsonobject3 != null) {
						final JSONObject jsonData = jsonobject3;
						KGPermission.with(mediaActivity).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								FxToastUtils.showTextWithDuration(mediaActivity, "没有存储权限", Toast.LENGTH_SHORT);
							}
						}).onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								int mixsongid = jsonData.optInt("mixsongid");
								LyricsVideoJumper lyricsVideoJumper = new LyricsVideoJumper(mixsongid, mediaActivity, 1);
								lyricsVideoJumper.startJump();
							}
						}).start();
					}
					break;
				}
				case 399: {
					String entryName = "";
					// entryName comes from the caller's bundle when set there, else it stays
					// empty.
					if (!TextUtils.isEmpty(bundle1.getString("entryName"))) {
						entryName = bundle1.getString("entryName");
					}
					startCommentRelated(mediaActivity.getCurrentFragment(), jsonobject3, entryName);
					break;
				}
				case 400: { //校园认证
					if (jsonobject3 == null) break;
					String url = jsonobject3.optString("url");
					String titile = jsonobject3.optString("title");
					// Only own-host urls are handled: the url is stored as pending in
					// SessionManager, and with a current page the profile editor opens marked
					// from_h5, followed by the web page with the JSON title or a default title.
					if (isOwnHostUrl(url)) {
						SessionManager.getInstance().setPendingUrl(url);
						AbsFrameworkFragment currentFragment = mediaActivity.getCurrentFragment();
						if (currentFragment != null) {
							Intent intent = new Intent(mediaActivity, ModifyUserInfoActivity.class);
							intent.putExtra("from_h5", true);
							mediaActivity.startActivity(intent);

							if (!TextUtils.isEmpty(titile)) {
								KugouWebUtils.openWebPage(mediaActivity, titile, url);
							} else {
								KugouWebUtils.openWebPage(mediaActivity, "在校学生认证", url);
							}
						}
					}
					break;
				}
				case 858: {
					// Without a valid user a one-shot callback is registered and the login page
					// opens; login or register clears it and opens the circle dynamic parsed again
					// from jsonStr, cancel only clears it.
					if (!UserPrefs.hasValidUser()) {
						LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
							@Override
							public void onLoginSuccess(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
								try {
									MusicCircleHelper.openCircleDynamic(DynamicCircleRepository.parseCircleOrNull(new JSONObject(s5)), null);
								} catch (Exception e) {
									DebugLog.printStackTrace(e);
								}
							}

							@Override
							public void onRegisterSuccess(FrameworkActivity t) {
								LoginCallbackManager.getInstance().clear();
								try {
									MusicCircleHelper.openCircleDynamic(DynamicCircleRepository.parseCircleOrNull(new JSONObject(s5)), null);
								} catch (Exception e) {
									DebugLog.printStackTrace(e);
								}
							}

							@Override
							public void onCancel(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
							}
						});
						KGSystemUtil.startLoginFragment(mediaActivity, true, "");
						break;
					}
					// With a valid user the circle dynamic opens at once.
					MusicCircleHelper.openCircleDynamic(DynamicCircleRepository.parseCircleOrNull(jsonobject3), null);
					break;
				}
				case 859: {
					// Same login-then-open pattern, opening a dynamic from the raw message string.
					if (!UserPrefs.hasValidUser()) {
						LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
							@Override
							public void onLoginSuccess(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
								MusicCircleHelper.openDynamicFromMessage(s5, null);
							}

							@Override
							public void onRegisterSuccess(FrameworkActivity t) {
								LoginCallbackManager.getInstance().clear();
								MusicCircleHelper.openDynamicFromMessage(s5, null);
							}

							@Override
							public void onCancel(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
							}
						});
						KGSystemUtil.startLoginFragment(mediaActivity, true, "");
						break;
					}
					MusicCircleHelper.openDynamicFromMessage(s5, null);
					break;
				}
				case 739: { //打开歌手/专辑界面
					if (jsonobject3 != null) {
						int singerId = jsonobject3.optInt("singerId");
						String singerName = jsonobject3.optString("singerName");
						String url = jsonobject3.optString("url");
						openSingerDetail(mediaActivity.getCurrentFragment(), singerId, singerName, url);
					}
					break;
				}
				case 784: {
					if (Build.VERSION.SDK_INT < 21) {
						ToastUtils.show(mediaActivity, "安卓 5.0 以下系统不支持该功能");
						break;
					}
					if ("1".equals(ConfigManager.getInstance().getString(ConfigKeys.MUSIC_ALBUM_SWITCH))) {
						if (jsonobject3 != null) {
							final JSONObject jsonData = jsonobject3;
							KGPermission.with(mediaActivity).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).onDenied(new Action<List<String>>() {
								@Override
								public void onAction(List<String> permissions) {
									FxToastUtils.showTextWithDuration(mediaActivity, "没有存储权限", Toast.LENGTH_SHORT);
								}
							}).onGranted(new Action<List<String>>() {
								@Override
								public void onAction(List<String> permissions) {
									int mixsongid = jsonData.optInt("mixsongid");
									LyricsVideoJumper lyricsVideoJumper = new LyricsVideoJumper(mixsongid, mediaActivity, 0);
									lyricsVideoJumper.startJump();
								}
							}).start();
						}
					} else {
						ToastUtils.show(mediaActivity, "音乐影集功能正在优化，敬请期待");
					}
					break;
				}

				case 874: {
					openAlbumContentWithStoragePermission(mediaActivity.getCurrentFragment(), "", true);
					break;
				}
				case 875: {
					if (jsonobject3 == null) break;
					startMusicPhotoPageFromOutside(jsonobject3.toString(), mediaActivity);
					break;
				}
				case 888: {
					// jsonStr is parsed before the login check, so a missing or malformed one ends
					// in the catch before any login page appears; cmds 889 and 890 do the same.
					JSONObject jsonData = new JSONObject(s5);
					if (!UserPrefs.hasValidUser()) {
						LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
							@Override
							public void onLoginSuccess(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
								MusicCircleHelper.openCircleActivityFromJson(jsonData, null);
							}
							@Override
							public void onRegisterSuccess(FrameworkActivity t) {
								LoginCallbackManager.getInstance().clear();
								MusicCircleHelper.openCircleActivityFromJson(jsonData, null);
							}
							@Override
							public void onCancel(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
							}
						});
						KGSystemUtil.startLoginFragment(mediaActivity, true, "");
						break;
					}
					MusicCircleHelper.openCircleActivityFromJson(jsonData, null);
					break;
				}
				case 889: {
					// Same login-then-open pattern for a user's dynamic built from the parsed
					// JSON.
					JSONObject jsonData = new JSONObject(s5);
					if (!UserPrefs.hasValidUser()) {
						LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
							@Override
							public void onLoginSuccess(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
								MusicCircleHelper.openUserDynamicFromJson(jsonData, null);
							}
							@Override
							public void onRegisterSuccess(FrameworkActivity t) {
								LoginCallbackManager.getInstance().clear();
								MusicCircleHelper.openUserDynamicFromJson(jsonData, null);
							}
							@Override
							public void onCancel(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
							}
						});
						KGSystemUtil.startLoginFragment(mediaActivity, true, "");
						break;
					}
					MusicCircleHelper.openUserDynamicFromJson(jsonData, null);
					break;
				}
				case 890: {
					// Same login-then-open pattern for an activity dynamic parsed from the JSON.
					JSONObject jsonData = new JSONObject(s5);
					if (!UserPrefs.hasValidUser()) {
						LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
							@Override
							public void onLoginSuccess(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
								MusicCircleHelper.openActivityDynamic(DynamicActivityNetworker.parseActivity(jsonData), null);
							}
							@Override
							public void onRegisterSuccess(FrameworkActivity t) {
								LoginCallbackManager.getInstance().clear();
								MusicCircleHelper.openActivityDynamic(DynamicActivityNetworker.parseActivity(jsonData), null);
							}
							@Override
							public void onCancel(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
							}
						});
						KGSystemUtil.startLoginFragment(mediaActivity, true, "");
						break;
					}
					MusicCircleHelper.openActivityDynamic(DynamicActivityNetworker.parseActivity(jsonData), null);
					break;
				}
				case 920: {
					if (Build.VERSION.SDK_INT < 21) {
						ToastUtils.show(mediaActivity, "安卓 5.0 以下系统不支持该功能");
						break;
					}
					boolean isAllowPortOfflineLabel = false;
					// Needs SDK 21 and the dog-game switch at 1, its default.
					isAllowPortOfflineLabel = ConfigManager.getInstance().getInt(AppConfigKeys.DOG_GAME_SWITCH, 1) == 1 ? true : false;
					if (!isAllowPortOfflineLabel)
						break;
					// Without a user the login page opens and a LoginCompleteEvent carries a
					// Runnable that opens the game only if a valid user and a network exist when
					// it runs.
					if (!UserPrefs.hasValidUser()) {
						startLoginFragment(mediaActivity, "");
						// 登录成功后再进入游戏
						EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
							@Override
							public void run() {
								if (UserPrefs.hasValidUser()) {
									if (!MiniGameUtils.checkNetwork(mediaActivity, true))
										return;
									FragmentLauncher.startFragment(KgDogGameFragment.class, null, false);
								}
							}
						}));
					} else {
						// With a user the network is checked now and the game opens without
						// animation.
						if (!MiniGameUtils.checkNetwork(mediaActivity, true))
							break;
						FragmentLauncher.startFragment(KgDogGameFragment.class, null, false);
					}
					break;
				}
				case 9999: {
					// A missing jsonStr makes the whole method return false.
					if (jsonobject3 == null) {
						return false;
					}
					// Without a user the purchase waits in a login callback that reparses jsonStr;
					// the login page is started from the top fragment's activity only when a top
					// fragment exists.
					if (!UserPrefs.hasValidUser()) {
						LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
							@Override
							public void onLoginSuccess(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
								try {
									NavigationUtils.startSongSingleBuy(new JSONObject(s5));
								} catch (JSONException e) {
									DebugLog.printStackTrace(e);
								}
							}

							@Override
							public void onRegisterSuccess(FrameworkActivity t) {
								LoginCallbackManager.getInstance().clear();
								try {
									NavigationUtils.startSongSingleBuy(new JSONObject(s5));
								} catch (JSONException e) {
									DebugLog.printStackTrace(e);
								}
							}

							@Override
							public void onCancel(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
							}
						});
						if (FragmentLauncher.getTopFragment() != null) {
							KGSystemUtil.startLoginFragment(FragmentLauncher.getTopFragment().getActivity(), false, "");
						}
						break;
					}
					startSongSingleBuy(jsonobject3);
					break;
				}

				case 1032001: {
					if (jsonobject3 == null) break;
					// Needs listID; ctype defaults to 1 and isplay to 2. For jsonStr
					// {"listID":"5","ctype":"2","isplay":"0"} getInt reads the numeric strings and
					// the Flutter album page opens with current_album_id "5".
					if (TextUtils.isEmpty(jsonobject3.optString("listID"))) {
						break;
					}
					String name = !TextUtils.isEmpty(jsonobject3.optString("listName")) ? jsonobject3.getString("listName") : "";
					long userID = !TextUtils.isEmpty(jsonobject3.optString("userID")) ? jsonobject3.optLong("userID") : 0;
					int listID = !TextUtils.isEmpty(jsonobject3.optString("listID")) ? jsonobject3.getInt("listID") : 0;
					int ctype = !TextUtils.isEmpty(jsonobject3.optString("ctype")) ? jsonobject3.getInt("ctype") : 1;
					int isplay = !TextUtils.isEmpty(jsonobject3.optString("isplay")) ? jsonobject3.getInt("isplay") : 2;
					bundle1.putString("playlist_name", name);
					bundle1.putInt("list_id", listID);
					bundle1.putLong("list_user_id", userID);
					bundle1.putInt("list_type", ctype);
					bundle1.putInt("specialid", jsonobject3.optInt("specialID"));
					bundle1.putString("global_collection_id", jsonobject3.optString("globalCollectionId"));
					bundle1.putInt("list_source", ctype);
					AlbumTypeChecker.check(jsonobject3);

					// isplay 0 opens the list page, marked from_html5 and unfavorite-aware for
					// ctype 1, or the Flutter album page for ctype 2.
					if (isplay == 0) {
						if (ctype == 1) {
							bundle1.putBoolean("from_html5", true);
							bundle1.putInt("activity_index_key", 19);
							bundle1.putString("title_key", name);
							bundle1.putInt("source_type", 3);
							bundle1.putBoolean("KEY_FAV_DETAIL_IF_UNFAV", true);
							mediaActivity.getCurrentFragment().startFragment(SpecialDetailFragment.class, bundle1);
						} else if (ctype == 2) {
							Map<String, Object> params = new HashMap<>();
							params.put("current_album_id", String.valueOf(listID));
							params.put("key_is_auto_play", false);
							params.put("source", "1");
							Bundle args = new Bundle();
							args.putBoolean(FlutterContainerFragment.showPlayBarKey, true);
							args.putBoolean(FlutterContainerFragment.showTabBarKey, true);
							startFlutterWithBundle(FlutterPages.Route.ALBUM_PAGE, params, 0, args);
						}
					} else if (isplay == 1) {
						if (ctype == 1) {
							bundle1.putInt("playType", 4);
						} else if (ctype == 2) {
							bundle1.putInt("playType", 3);
						}
						mediaActivity.openPlayer();
						BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.play_from_h5").putExtra("com.zaltatro.android.action.play_from_h5", bundle1));
					} else if (isplay == 2) {
						if (ctype == 1) {
							if (jsonobject3.optBoolean("req_multi")) {
								applySpecialCollectionArgs(jsonobject3, bundle1);
							} else {
								bundle1.putBoolean("from_html5", false);
								bundle1.putInt("activity_index_key", 19);
								bundle1.putString("title_key", name);
								bundle1.putInt("source_type", 3);
								mediaActivity.getCurrentFragment().startFragment(SpecialDetailFragment.class, bundle1);
							}
						} else if (ctype == 2) {
							bundle1.putBoolean("from_html5", false);
							bundle1.putInt("albumid", listID);
							bundle1.putString("mTitle", name);
							bundle1.putString("mTitleClass", name);
							Map<String, Object> params = new HashMap<>();
							params.put("current_album_id", String.valueOf(listID));
							params.put("key_is_auto_play", false);
							params.put("source", "1");
							Bundle args = new Bundle();
							args.putBoolean(FlutterContainerFragment.showPlayBarKey, true);
							args.putBoolean(FlutterContainerFragment.showTabBarKey, true);
							startFlutterWithBundle(FlutterPages.Route.ALBUM_PAGE, params, 0, args);
						}
					}


					break;
				}

				case 1032003: {
					if (jsonobject3 == null) break;
					if (TextUtils.isEmpty(jsonobject3.optString(""))) {
						break;
					}
					Map<String, Object> params = new HashMap<>();
					String topicId = jsonobject3.optString("");
					String faceImg = jsonobject3.optString("avatar");
					String userName = jsonobject3.optString("nickName");
					Long userId = jsonobject3.optLong("userid");

					// Opens the Flutter activity page with the avatar, nick name and user id,
					// hiding both the play bar and the tab bar.
					Bundle args = new Bundle();
					params.put("key_activity_id", topicId);
					params.put("key_activity_user_avatar", faceImg);
					params.put("key_activity_username", userName);
					params.put("key_activity_userid", userId);
					args.putBoolean(FlutterContainerFragment.showPlayBarKey, false);
					args.putBoolean(FlutterContainerFragment.showTabBarKey, false);
					startFlutterWithBundle(FlutterPages.Route.ACTIVITY_PAGE, params, 0, args);
					break;
				}
				case 1032004: {
					// Hands the raw jsonStr to openFlutterRoute, which parses routeName and params
					// itself.
					openFlutterRoute(s5);
					break;
				}
				default:
					break;
			}
			// result keeps flag1, which is true whenever cmd parsed.
			result = flag1;
		} catch (JSONException jsonexception1) {
			if (DebugLog.enabled) {
				DebugLog.e("", jsonexception1.toString());
			}
			result = false;
		}
		if (DebugLog.enabled) {
			DebugLog.d("", "" + result);
		}
		return result;
	}
    /**
     * User link waiting for login: handleOpenUserLink sets it while nobody is logged in,
     * resumePendingLogin replays it and clearPendingLogin empties it.
     */
    public static String pendingUrl;
    /**
     * Auto-play flag of the pending user link, replaced by false when resumePendingLogin replays
     * it.
     */
    public static boolean pendingAutoPlay;

    /**
     * 启动意见反馈Webactivity
     */
    public static void startFeedbackWebActivity(AbsFrameworkFragment fragment) {
        Bundle bundle = new Bundle();
        // The feedback web activity starts from the fragment's host context with the menu, title
        // menu and playing bar all off.
        Intent intent = new Intent(fragment.getHostContext(), KGFlexoWebActivity.class);
        bundle.putString("web_title", "意见反馈");
        bundle.putString("web_url", "https://survey.example/fb/app/home/100060");
        bundle.putBoolean("extra_from_account_appeal", false);
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        intent.putExtras(bundle);
        fragment.getHostContext().startActivity(intent);
    }

    /**
     * 启动添加好友页面。
     */
    public static void startAddFriendFragment(AbsFrameworkFragment fragment) {
        fragment.startFragment(AddFriendFragment.class, new Bundle());
    }

    /**
     * 启动邀请通讯录好友页面
     */
    public static void startInviteContactFragment(AbsFrameworkFragment fragment, String pageSourceTag) {
        Bundle bundle = new Bundle();
        bundle.putString("PAGE_SOURCE_KEY_ICF", pageSourceTag);
        // Known tags map to page_source_type 1 and 4 to 9, e.g. RecFriendList gives 5; "4" is
        // matched ignoring case and the others exactly, and an unknown tag sets only
        // PAGE_SOURCE_KEY_ICF.
        if ("添加好友".equals(pageSourceTag))
            bundle.putInt("page_source_type", 1);
        else if ("4".equalsIgnoreCase(pageSourceTag))
            bundle.putInt("page_source_type", 4);
        else if ("RecFriendList".equals(pageSourceTag))
            bundle.putInt("page_source_type", 5);
        else if ("航母首页".equals(pageSourceTag))
            bundle.putInt("page_source_type", 6);
        else if ("我的-关注tab".equals(pageSourceTag))
            bundle.putInt("page_source_type", 7);
        else if ("我的好友-关注tab".equals(pageSourceTag))
            bundle.putInt("page_source_type", 8);
        else if ("个人主页（客态）".equals(pageSourceTag))
            bundle.putInt("page_source_type", 9);

        fragment.startFragment(InviteContactFragment.class, bundle);
    }

    /**
     * 启动搜索好友页面
     */
    public static void startSearchFriendFragment(AbsFrameworkFragment fragment) {
        // Opens the friend search page with an empty Bundle.
        fragment.startFragment(SearchFriendFragment.class, new Bundle());
    }

    /**
     * 启动相册页面
     */
    public static void startUserPhotoFragment(AbsFrameworkFragment fragment, long userId) {
        Bundle bundle = new Bundle();
        // The photo page receives the user id under user_id.
        bundle.putLong("user_id", userId);
        fragment.startFragment(UserPhotoFragment.class, bundle);
    }

    public static void startAlbumDetailFragment(ShareList taskdata) {
        // Null data opens nothing; the title goes into both mTitle and mTitleClass.
        if (taskdata == null) return;
        Bundle bundle = new Bundle();
        bundle.putInt("albumid", (int) taskdata.getTimestamp());
        bundle.putString("singer", taskdata.getArtist());
        bundle.putString("mTitle", taskdata.getTitle());
        bundle.putString("mTitleClass", taskdata.getTitle());
        bundle.putString("imageurl", taskdata.getImageUrl());
        FragmentLauncher.startFragment(AlbumDetailFragment.class, bundle);
    }

    public static void startAlbumDetailById(int albumId, boolean autoPlay) {
        // Ids of 0 or less open nothing; the auto-play choice travels as isauto_play.
        if (albumId <= 0) return;
        Bundle bundle = new Bundle();
        bundle.putInt("albumid", albumId);
        bundle.putBoolean("isauto_play", autoPlay);
        FragmentLauncher.startFragment(AlbumDetailFragment.class, bundle);
    }

    public static void startLyricGuideFragment(Bundle args) {
        // Opens through FragmentRouter by a string name rather than by class.
        FragmentRouter.getInstance().startFragment("kugou@moduleLyricMaker@LyricGuideFragment", args);
    }

    public static void startLyricMakeContentEditFragment(Bundle args) {
        FragmentRouter.getInstance().startFragment("kugou@moduleLyricMaker@LyricMakeContentEditFragment", args);
    }

    /**
     * 启动话题页
     */
    public static void startTopicMainFragment(AbsFrameworkFragment fragment,
                                              String entryName, String topicKeyword, String childrenName,
                                              String hash, String childrenId, String moduleCode) {
        // Shortcut with empty specialCover and audioId.
        startTopicMainFragment(fragment, entryName, topicKeyword, childrenName, hash, childrenId, moduleCode, "", "");
    }

    public static void startTopicMainFragment(AbsFrameworkFragment fragment,
                                              String entryName, String topicKeyword, String childrenName,
                                              String hash, String childrenId, String moduleCode, String audioId) {
        // Shortcut with an empty specialCover.
        startTopicMainFragment(fragment, entryName, topicKeyword, childrenName, hash, childrenId, moduleCode, "", audioId);
    }

    /**
     * 启动话题页
     *
     * @param topicKeyword 话题关键字
     * @param childrenName 话题名
     */
    public static void startTopicMainFragment(AbsFrameworkFragment fragment,
                                              String entryName, String topicKeyword, String childrenName,
                                              String hash, String childrenId, String moduleCode,
                                              String specialCover, String audioId) {
        // Returns first when the store is unavailable, so neither the trace nor the page happens.
        if (!MusicStoreUtils.checkAvailable(fragment.getActivity())) {
            return;
        }
        // An empty childrenName is traced as 其他 (other), and the module code's song-type label
        // goes in as sty.
        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.OPEN_TOPIC_PAGE)
                .setSh(hash)
                .setSn(TextUtils.isEmpty(childrenName) ? "其他" : childrenName)
                .setSty(CommentStatUtil.getSongTypeLabel(moduleCode))
                .setSvar1(entryName)
                .setSvar2(topicKeyword));
        Bundle bundle = new Bundle();
        bundle.putBoolean("flag_new_instance", true);
        bundle.putString("entry_name", entryName);
        bundle.putString("topic_keyWord", topicKeyword);
        bundle.putString("request_children_name", childrenName);
        bundle.putString("request_hash", hash);//这个是hash
        bundle.putString("request_children_id", childrenId);
        bundle.putString("key_resume_page_custom_identifier", fragment.getString(R.string.topic_page_identifier));
        bundle.putBoolean("key_resume_page_identifier_append_title", false);
        // An empty module code becomes subject, and special_cover is only passed for two
        // particular module codes.
        if (TextUtils.isEmpty(moduleCode)) {
            moduleCode = "subject";
        }
        if ("ca53b96fe5a1d9c22d71c8f522ef7c4f".equals(moduleCode) || "94f1792ced1df89aa68a7939eaf2efca".equals(moduleCode)) {
            bundle.putString("special_cover", specialCover);
        }
        bundle.putString("cmt_code_generator", moduleCode);
        bundle.putString("key_album_audio_id", audioId);
        fragment.startFragment(TopicMainFragment.class, bundle);
    }

    /**
     * 打开话题关联类型选择页面
     */
    public static void startRelatedMediaPicker(DelegateFragment fragment, String keyword, int fromDynamic, int pageSource) {
        Bundle bundle = new Bundle();
        bundle.putString("topic_keyword", keyword);
        bundle.putInt("key_from", fromDynamic);
        bundle.putInt("page_source", pageSource);
        fragment.startFragment(RelatedMediaPickerFragment.class, bundle);
    }

    /**
     * 音乐圈权限页
     */
    public static void startDynamicPermissionFragment(DelegateFragment fragment, String scene) {
        Bundle bundle = new Bundle();
        bundle.putString("type", scene);
        fragment.startFragment(DynamicPermissionFragment.class, bundle);

    }

    /**
     * 打开 评论详情Fragment
     */
    public static <T extends CommentEntityWithMusicInfo> void startCommentDetailFragment(DelegateFragment fragment, T entity, boolean isFromMsgNotify, String entryName, String scene, boolean fromDynamicList, String commentTypeLabel) {
        // A null entity or an empty moduleCode opens nothing.
        if (entity == null) return;
        if (TextUtils.isEmpty(entity.moduleCode)) return;
        Bundle arguments = new Bundle();
        String childrenId = entity.special_child_id;
        // The module code picks the extras: one code gets CommentMediaJumpEntity data, two others
        // the cover and children keys, subject uses entryName as the children id and circledycmt
        // adds dynamic extras; any other code adds nothing.
        switch (entity.moduleCode){
            case "fc4be23b4e972707f36b8a828a93ba8a":
                putCommentMediaData(entity, arguments);
                break;
            case "94f1792ced1df89aa68a7939eaf2efca":
                putCommentExtras(entity, arguments);
                break;
            case "ca53b96fe5a1d9c22d71c8f522ef7c4f":
                putCommentExtras(entity, arguments);
                break;
            case "subject"://话题评论
                childrenId = entryName;
                break;
            case "circledycmt":
                if (entity instanceof DynamicEntity) {
                    putDynamicMediaExtras((DynamicEntity) entity, arguments);
                }
                break;
        }
        // scene always goes in as topic_title here, while startDynamicCommentFragment sets it only
        // for subject.
        arguments.putString("topic_title", scene);
        arguments.putBoolean("show_media_if_exist", true);
        arguments.putInt("reply_count", entity.replyCount);
        // entry_name is decided by fromDynamicList alone, 音乐圈 (music circle) or 话题页进入 (entered
        // from a topic page), so entryName matters only for subject.
        arguments.putString("entry_name", fromDynamicList ? "音乐圈" : "话题页进入");
        arguments.putString("special_cover", entity.cover);
        arguments.putInt("special_tag", entity.getSpecial_tag());
        arguments.putString("page_cli_source_key", commentTypeLabel);
        arguments.putString("key_request_source", "subject");
        CommentDetailFragment.openCommentDetail(entity.moduleCode, fragment, entity, 0, entity.hash, entity.special_child_name,
                childrenId, arguments, isFromMsgNotify, false, false, null);
    }

    /**
     * 打开 动态评论Fragment
     *
     * @param fromDynamicList 是否来自动态列表
     * @param apiTitle 样式标题
     */
    public static void startDynamicCommentFromExternal(AbsFrameworkFragment fragment, DynamicEntity entity, boolean isFromMsgNotify, String entryName, String scene, boolean fromDynamicList, boolean showDynamicWhenReply, String apiTitle) {
        // Fixed tab name 外部 (external) and no extras.
        startDynamicCommentFragment(fragment, entity, isFromMsgNotify, entryName, scene, fromDynamicList, showDynamicWhenReply, apiTitle, "外部", null);

    }

    /**
     * 打开 动态评论Fragment
     *
     * @param fromDynamicList 是否来自动态列表
     * @param apiTitle        样式标题
     * @param tabName         Tab名字
     */
    public static void startDynamicCommentFragment(AbsFrameworkFragment fragment, DynamicEntity entity, boolean isFromMsgNotify, String entryName, String scene, boolean fromDynamicList, boolean showDynamicWhenReply, String apiTitle, String tabName, Bundle extras) {
        // A null entity or an empty moduleCode opens nothing.
        if (entity == null) return;
        if (TextUtils.isEmpty(entity.moduleCode)) return;
        Bundle arguments;
        // Extras are copied, not written into, so the caller's Bundle is untouched.
        if (extras == null) {
            arguments = new Bundle();
        } else {
            arguments = new Bundle(extras);
        }
        String childrenId = entity.special_child_id;
        switch (entity.moduleCode) {
            case "fc4be23b4e972707f36b8a828a93ba8a":
                putCommentMediaData(entity, arguments);
                break;
            case "94f1792ced1df89aa68a7939eaf2efca":
                putCommentExtras(entity, arguments);
                break;
            case "ca53b96fe5a1d9c22d71c8f522ef7c4f":
                putCommentExtras(entity, arguments);
                break;
            case "subject"://话题评论
                arguments.putString("topic_title", scene);
                childrenId = entryName;
                break;
            case "circledycmt":
                if (entity instanceof DynamicEntity) {
                    putDynamicMediaExtras(entity, arguments);
                }
                break;

        }
        arguments.putBoolean("show_media_if_exist", true);
        arguments.putInt("reply_count", entity.replyCount);
        arguments.putString("entry_name", fromDynamicList ? "音乐圈" : "话题页进入");
        arguments.putString("special_cover", entity.cover);
        arguments.putString("api_title", apiTitle);
        arguments.putString("tab_name", tabName);

        DynamicCommentFragment.openDynamicDetail(entity.moduleCode, fragment, entity, 0, entity.hash, entity.special_child_name,
                childrenId, arguments, isFromMsgNotify);
    }


    /**
     *  动态详情Fragment
     */
    public static void startDynamicDetailFragment(DynamicMsgNotifEntity entity) {
        // A null entity or an empty code opens nothing; the whole entity is passed as a
        // Parcelable.
        if (entity == null) return;
        if (TextUtils.isEmpty(entity.code)) return;
        Bundle arguments = new Bundle();
        arguments.putParcelable("KEY_FROM_MSG_NOTIFY", entity);
        FragmentLauncher.startFragment(DynamicDetailFragment.class, arguments);
    }

    /**
     * Copies the cover, children name and children id into the Bundle under the keys the comment
     * pages read.
     */
    private static void putCommentExtras(CommentEntityWithMusicInfo entity, Bundle bundle) {
        bundle.putString("special_cover", entity.cover);
        bundle.putString("request_children_name", entity.special_child_name);
        bundle.putString("request_children_id", entity.special_child_id);
    }

    /**
     * 跳转动态详情时给Bundle增添额外信息
     *
     * @param bundle 用作跳转到评论详情传递过去的数据
     * @param entity 动态对象模型
     */
    public static void putDynamicMediaExtras(DynamicEntity entity, Bundle bundle) {
        // dt "1" carries media data, "4" and "2" carry the cover and children keys, each also
        // tagging dynamic_media_type with its module code; other values add nothing, and a null dt
        // throws in the String switch.
        switch (entity.dt) {
            case "1":
                putCommentMediaData(entity, bundle);
                bundle.putString("dynamic_media_type", "fc4be23b4e972707f36b8a828a93ba8a");
                break;
            case "4":
                putCommentExtras(entity, bundle);
                bundle.putString("dynamic_media_type", "ca53b96fe5a1d9c22d71c8f522ef7c4f");
                break;
            case "2":
                putCommentExtras(entity, bundle);
                bundle.putString("dynamic_media_type", "94f1792ced1df89aa68a7939eaf2efca");
                break;
        }
    }

    private static void putCommentMediaData(CommentEntityWithMusicInfo entity, Bundle bundle) {
        // Starts from the entity's own hash, cover, name and mix id, then lets the attached music
        // fill in.
        CommentMediaJumpEntity jumpEntity = new CommentMediaJumpEntity();
        jumpEntity.setCommonHash(entity.hash);
        jumpEntity.setCover(entity.cover);
        jumpEntity.setDisplayName(entity.special_child_name);
        jumpEntity.setMixId(NumberParser2.parseLong(entity.mixid));
        if (entity.music != null) {
            // The music's cover always replaces the entity's, while its hash and mix id are used
            // only when the entity's are empty or 0: an entity mix id parsing to 0 with a music
            // mix id of 88 gives 88.
            jumpEntity.setCover(entity.music.getCoverUrl());
            if (TextUtils.isEmpty(jumpEntity.getCommonHash()) && !TextUtils
                    .isEmpty(entity.music.getHashValue())) {
                jumpEntity.setCommonHash(entity.music.getHashValue());
            }
            if (jumpEntity.getMixId() == 0 && entity.music.getMixId() != 0) {
                jumpEntity.setMixId(entity.music.getMixId());
            }
        }
        bundle.putSerializable("cmt_media_data", jumpEntity);
    }

    public static void startCorrectLyricFragment(Bundle bundle) {
        FragmentRouter.getInstance().startFragment("kugou@moduleLyricMaker@CorrectLyricFragment", bundle);
    }

    /**
     * 进入评论详情h5页
     */
    public static void startCommentWebFragment(AbsFrameworkFragment fragment, CommentEntity entity,
                                               String name, String shortHash, String code) {
        // Returns first when the store is unavailable.
        if (!MusicStoreUtils.checkAvailable(fragment.getActivity())) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        Bundle params = new Bundle();
        // The children id falls back to the calling fragment's request_children_id argument when
        // the entity has none.
        params.putString("special_child_id", TextUtils.isEmpty(entity.special_child_id) ? fragment.getArguments().getString("request_children_id") : entity.special_child_id);
        String cmtCode;
        // An empty code with a PostedCommentEntity takes code, hash and name from the entity,
        // replacing the arguments; otherwise the given code is used as is.
        if (TextUtils.isEmpty(code) && entity instanceof PostedCommentEntity) {
            cmtCode = ((PostedCommentEntity) entity).getCode();
            shortHash = ((PostedCommentEntity) entity).getHash();
            name = ((PostedCommentEntity) entity).getName();
        } else {
            cmtCode = code;
        }
        params.putString("name", name);
        params.putString("hash", shortHash);
        params.putString("comment_id", entity.id);
        params.putString("code", cmtCode);

        // The query string built from the params is appended to the entity's detail URL.
        String url = entity.detailUrl + QueryStringBuilder.build(params);
        bundle.putString("web_url", url);
        // cmt_code_generator gets the code argument as passed, not the one taken from the entity.
        bundle.putString("cmt_code_generator", code);
        fragment.startFragment(CommentWebFragment.class, bundle);
    }

    /**
     * 打开导入歌单webfragment
     */
    public static void startImportPlaylistWebFragment(DelegateFragment fragment, int source, boolean replaceFragment) {
        Bundle bundle = new Bundle(9);
        // The web address comes only from config.
        final String webUrl = ConfigManager.getInstance().getString(AppConstants.IMPORT_PLAYLIST_URL);
        bundle.putString("web_url", webUrl);
        bundle.putString("web_title", fragment.getString(com.zaltatro.common.R.string.kg_import_playlist_title));
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        bundle.putBoolean("can_back_web", true);
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", true);
        bundle.putBoolean("kg_felxo_web_fragment_destroy_clear_cache", true);
        bundle.putInt("kg_felxo_web_fragment_title_color", com.zaltatro.common.R.color.kg_webview_title_background);
        // The source is stored in common stat 107 and traced: 0, 1, 2 and 3 map to fixed labels,
        // and any other source traces an empty fo.
        CommonStats.getInstance().setValue(107, source);
        String fo = "";
        switch (source) {
            case 2:
                fo = "新建歌单弹窗";
                break;
            case 0:
                fo = "/收藏/歌单";
                break;
            case 1:
                fo = "/我首页";
                break;
            case 3:
                fo = "引导弹窗";
                break;
        }
        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.OPEN_IMPORT_PLAYLIST).setFo(fo));
        // replaceFragment swaps the current page instead of stacking a new one.
        if (replaceFragment) {
            fragment.replaceFragment(ImportPlaylistWebViewFragment.class, bundle);
        } else {
            fragment.startFragment(ImportPlaylistWebViewFragment.class, bundle);
        }
    }

    public static void startCapturePicImportPlaylistFragment(DelegateFragment fragment) {
        fragment.startFragment(CapturePicImportPlaylistListFragment.class, null);
    }

    /**
     * 打开配置的网页
     */
    public static void startConfiguredWebFragment(DelegateFragment fragment) {
        Bundle bundle = new Bundle(1);
        // The web address comes only from config, with the same web flags as the import page.
        final String webUrl = ConfigManager.getInstance().getString(AppConstants.CONFIGURED_WEB_URL);
        bundle.putString("web_url", webUrl);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        bundle.putBoolean("can_back_web", true);
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", true);
        bundle.putBoolean("kg_felxo_web_fragment_destroy_clear_cache", true);
        bundle.putInt("kg_felxo_web_fragment_title_color", com.zaltatro.common.R.color.kg_webview_title_background);
        fragment.startFragment(KGFelxoWebFragment.class, bundle);
    }

    public static void startFeedbackH5(Context context, int photoent) {
        // photoent becomes the ctype value at the end of the link, so 1 gives a link ending in
        // ?ctype=1.
        String fdlink = "https://feedback.example/apps/newAppFeedback/FeedbackOthers/dist/index.html#/form-submit/?ctype=" + photoent;

        if (com.zaltatro.common.utils.DebugLog.isDebug) {
            com.zaltatro.common.utils.DebugLog.d("NavigationUtils", "startFeedbackH5: " + fdlink);
        }
        KugouWebUtils.startWebActivity(context, "意见反馈", fdlink);
    }

    public static void startUserCommentFragment(DelegateFragment fragment, String userNickName, long userId) {
        // The page gets the nickname and user id and the fixed resume identifier 个人中心评论页 (personal
        // center comment page).
        Bundle bundle = new Bundle();
        bundle.putString("key_nickname", userNickName);
        bundle.putLong("key_user_Id", userId);
        bundle.putString("key_resume_page_custom_identifier", "个人中心评论页");
        bundle.putBoolean("key_resume_page_identifier_append_title", false);
        fragment.startFragment(UserCommentFragment.class, bundle);
    }

    public static void clearPendingLogin() {
        // Resets all three pending-link fields together.
        pendingUrl = null;
        currentPageTag = null;
        pendingAutoPlay = false;
    }

    public static void resumePendingLogin(AbsFrameworkFragment fragment) {
        // Replays a stored user link with its page tag and auto play off, then clears the pending
        // state.
        if (!StringUtils.isEmpty(pendingUrl)) {
            handleOpenUserLink(fragment, pendingUrl, currentPageTag, false);
            clearPendingLogin();
        }
    }

    /** The address to load for a link that a page asks to open: trimmed, and with "http://" when it has no scheme. */
    public static String buildWebUrl(String url) {
        // A null url is passed on as null without trimming.
        return com.zaltatro.android.aiRead.util.UrlTextUtils.ensureHttpPrefix(url == null ? null : url.trim());
    }

    public static String buildScanUrl(String url) {
        // The configured scan address is used only when it ends with /; a missing, empty or
        // slash-less value falls back to the built-in one. The url is encoded as the key value, so
        // a configured S/ and url u give S/?key= followed by the encoded u.
        String scanUrl = ConfigManager.getInstance().getString(ConfigKeys.SCAN_URL);
        if ((scanUrl == null) || (TextUtils.isEmpty(scanUrl)) || (
                !scanUrl.endsWith("/"))) {
            scanUrl = "https://scan.example/" + "?key=" + UserAccountUrlUtils.encode(url);
        } else {
            scanUrl = scanUrl + "?key=" + UserAccountUrlUtils.encode(url);
        }
        return scanUrl;
    }

    /** Opens the player page, made ready to cast, for the DLNA QR code of a desktop player. */
    public static void openDlnaPage(DelegateFragment fragment) {
        CastPlayerHelper.prepare();
        FragmentLauncher.startFragment(PlayerFragment.class, null);
    }

    /**
     * Acts only when the url's openuser query parameter is exactly 1, returning false otherwise,
     * an unparsable url included; after that it returns true whether it opened pages or sent the
     * user to log in.
     */
    public static boolean handleOpenUserLink(AbsFrameworkFragment fragment, String url, String pageTag, boolean H5AutoPlay) {
        String value = null;
        try {
            Uri uri = Uri.parse(url);
            value = uri.getQueryParameter("openuser");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ((value == null) || (!value.equals("1"))) {
            return false;
        }
        // Logged out: the link, tag and auto-play flag are stored for resumePendingLogin and the
        // login page opens; in auto-play mode the current page also finishes.
        if (!com.zaltatro.common.environment.UserPrefs.isLoggedIn()) {
            pendingUrl = url;
            currentPageTag = pageTag;
            pendingAutoPlay = H5AutoPlay;
            startLoginFragment(fragment.getActivity(), "手动登录");
            if (H5AutoPlay) {
                fragment.finish();
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("guest_user_id", UserPrefs.getValidUserId());
            // pageTag must be non-null here, since equals is called on it; 外部应用 (external app)
            // maps to source 14 and every other tag to 0.
            if (pageTag.equals("外部应用")) {
                bundle.putInt("source", 14);
            } else {
                bundle.putInt("source", 0);
            }
            bundle.putString("user_info_source_page", pageTag);
            // In auto-play mode the user center replaces the current page and the web page gets
            // the scan URL built from the link; otherwise the user center is stacked and the link
            // opens as is.
            if (H5AutoPlay) {
                fragment.replaceFragment(NewestUserCenterMainFragment.class, bundle);
            } else {
                fragment.startFragment(NewestUserCenterMainFragment.class, bundle);
            }
            String scanUrl;
            if (H5AutoPlay) {
                scanUrl = buildScanUrl(url);
            } else {
                scanUrl = url;
            }
            Intent intent = new Intent(fragment.getActivity(), KGFlexoWebActivity.class);
            Bundle webArg = new Bundle();
            webArg.putString("web_url", scanUrl);
            webArg.putBoolean("canSwipe", true);
            webArg.putString("from_type", "from_scan");
            intent.putExtras(webArg);
            fragment.getActivity().startActivity(intent);
        }

        return true;
    }

    public static void startWebFragment(AbsFrameworkFragment fragment, String webUrl, String title) {
        // The title is added only when non-empty, so an empty one leaves the page's own title.
        Bundle bundle = new Bundle(2);
        bundle.putString("web_url", webUrl);
        if (!com.zaltatro.common.utils.StringUtils.isEmpty(title)) {
            bundle.putString("web_title", title);
        }
        fragment.startFragment(KGFelxoWebFragment.class, bundle);
    }

    /** The same web page, with the title first and the address second, as the pages call it. */
    public static void startFelxoWebFragment(AbsFrameworkFragment fragment, String title, String webUrl) {
        // Argument order is swapped for callers that pass the title first.
        startWebFragment(fragment, webUrl, title);
    }
    public static String lastSource;
    public static String lastExtra;
    public static boolean lastFlag;

    private static void openFlutterRoute(String str) {
        try {
            // Unsupported routes show an update toast; routes that need login while logged out
            // open the login Flutter page; the rest open as tab routes with isShowTabBar and
            // isShowPlayBar defaulting to true, the params converted to a map and request code
            // 100. Parse errors are only logged.
            JSONObject jSONObject = new JSONObject(str);
            String routeName = jSONObject.optString("routeName");
            if (RouteConfig.getInstance().isSupported(routeName)) {
                if (RouteConfig.getInstance().needsLogin(routeName) && !UserPrefs.isLoggedIn()) {
                    startFlutterMainPage();
                } else {
                    Bundle args = new Bundle();
                    args.putBoolean(FlutterContainerFragment.KEY_IS_TAB_ROUTE, true);
                    args.putBoolean(FlutterContainerFragment.showTabBarKey, jSONObject.optBoolean("isShowTabBar", true));
                    args.putBoolean(FlutterContainerFragment.showPlayBarKey, jSONObject.optBoolean("isShowPlayBar", true));
                    startFlutterWithBundle(routeName, JsonConverter.parseObject(jSONObject.optJSONObject("params")), 100, args);
                }
            } else {
                ToastUtils.show(KGApplication.getContext(), "不支持的跳转，请尝试更新到最新版本");
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    private static void startSongSingleBuy(JSONObject jSONObject) {
        int optInt = jSONObject.optInt("coin_price");
        // Falls back to a price of 200 when none is given
        int coinPrice = optInt <= 0 ? 200 : optInt;
        // The purchase entity gets the ids, hash, name, price and dialog text from the JSON, with
        // the music display off.
        VipJumpIntegrationUtils.SongSingleBuyIntegrationEntity entity = new VipJumpIntegrationUtils.SongSingleBuyIntegrationEntity();
        entity.setSongId(jSONObject.optInt("good_id"));
        entity.setHash(jSONObject.optString("hash"));
        // The funnel source id is read as an int and turned into a string.
        entity.setSourceId("" + jSONObject.optInt("funnel_source_id"));
        entity.setSongName(jSONObject.optString("song_name"));
        entity.setPrice(coinPrice);
        entity.setMixId(jSONObject.optLong("mix_song_id"));
        entity.setAlbumId(jSONObject.optString("album_id"));
        entity.setDialogText(jSONObject.optString("dialog_text"));
        entity.setCanShowMusic(false);
        VipJumpIntegrationUtils.jumpSongSingleBuy(entity);
    }

    private static void openAccountSetting(MediaActivity mediaActivity) {
        // Logged out: the login page opens unless the login activity is already active. Logged in:
        // the network is checked before the settings activity starts.
        if (!UserPrefs.isLoggedIn()) {
            if (!KgUserLoginAndRegActivity.isActive) {
                startLoginFragment(mediaActivity, "其他");
            }
        } else {
            if (!checkNetwork((Context) mediaActivity)) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(mediaActivity, UserAccountSettingActivity.class);
            mediaActivity.startActivity(intent);
        }
    }

    private static boolean checkNetwork(Context context) {
        // No network shows a toast and returns false.
        if (!DisplayUtils.isNetworkAvailable(context)) {
            ToastUtils.show(KGCommonApplication.getContext(), com.zaltatro.android.remix.R.string.c2a);
            return false;
        }
        return true;
    }

    // Shows the dialog two seconds later when the given user is not the logged-in one
    public static void showOtherUserDialog(final AbsBaseActivity absBaseActivity, long userId) {
        // Needs a non-zero given id, a non-zero logged-in id and the two to differ. The 2000 ms
        // delay runs on RxJava's computation scheduler, the dialog shows on the main thread and
        // errors are only printed.
        if (userId != 0L && UserPrefs.getUserId() != 0L
                && userId != UserPrefs.getUserId()) {
            Observable.just(Long.valueOf(userId)).delay(2000L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long id) {
                            new MusicFeeCountDialog(absBaseActivity, id).show();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    private static boolean isOwnHostUrl(String str) {
        // True only for a parsable URI whose host ends with the fixed suffix, dot included, so the
        // bare domain without a subdomain doesn't match; empty text, no host or a parse error give
        // false.
        if (TextUtils.isEmpty(str)) return false;
        try {
            URI uri = new URI(str);
            String host = uri.getHost();
            return host != null && host.endsWith(".music.example");
        } catch (Exception e) {
            return false;
        }
    }

    private static void applySpecialCollectionArgs(JSONObject jSONObject, Bundle bundle) {
        // A null JSON does nothing. A positive roomId adds a CommentBackable that enters that live
        // room with the JSON's user id on back; then SpecialPageLauncher opens with specialId,
        // globalCollectionId and sourcePage.
        if (jSONObject != null) {
            int optInt = jSONObject.optInt("specialId");
            String optString = jSONObject.optString("globalCollectionId");
            String optString2 = jSONObject.optString("sourcePage");
            try {
                final long optLong = jSONObject.optLong("roomId");
                final long optLong2 = jSONObject.optLong("kugouId");
                if (optLong > 0) {
                    bundle.putSerializable("key_cmt_backable", new CommentBackable() {
                        @Override
                        public boolean onBack(DelegateFragment delegateFragment, boolean z) {
                            NavigationUtils.openFanxingLiveRoom(optLong2, optLong, delegateFragment, z);
                            return true;
                        }
                    });
                }
            } catch (Exception e) {
                DebugLog.logError(e);
            }
            SpecialPageLauncher.open(optInt, optString, optString2, bundle);
        }
    }

    private static void startSongRecognitionFragment(MediaActivity mediaActivity, int from) {
        // Shows the offline notice when offline, then opens audio identification with a fixed
        // source path and the from type.
        if (!NetworkChecker.isOnline()) {
            NetworkChecker.notifyOffline(1009);
        }
        Bundle bundle = new Bundle();
        bundle.putString("from_source", "/功能入口/听歌识曲");
        bundle.putInt("from_type", from);
        NavigationMoreUtils.startAudioIdentify(mediaActivity.getCurrentFragment(), bundle);
    }

    private static void startSearchFromActivity(MediaActivity mediaActivity) {
        // Records 搜索 (search) as the radio source and starts running mode without set_last.
        RadioStatistics.recordSource("搜索");
        startRunningMode(mediaActivity.getCurrentFragment(), false, "搜索");
    }

    /**
     * Opens the page of the user that a web page names ({"userid":..,"type":..,"source":..}): the
     * singer page of a user who is a singer, else the user center, on the tab of "type".
     */
    private static void openFromJson(AbsFrameworkFragment fragment, JSONObject json, Bundle bundle) {
        // A null JSON or a current page that isn't a DelegateFragment does nothing; type becomes
        // the jump tab and source the source page.
        if (json == null || !(fragment instanceof DelegateFragment)) {
            return;
        }
        openUserProfileOrder((DelegateFragment) fragment, json.optLong("userid"), 0, 0,
                json.optString("source"), json.optInt("type"));
    }

    /** Plays the song that a web page names (its hash, name and ids, as a shared song carries them). */
    private static void playFromJson(AbsFrameworkFragment fragment, JSONObject json,
                                     com.zaltatro.framework.musicfees.ui.MusicFeesDelegate feesDelegate, Bundle bundle) {
        KGSong song = buildWeixinShareSong(json, bundle);
        // Returns without playing when the song can't be built or the page has no activity.
        if (song == null || fragment == null || fragment.getActivity() == null) {
            return;
        }
        Initiator initiator = Initiator.create(2097152L).setPagePath(fragment.getPagePath());
        PlaybackServiceUtil.playArray(fragment.getActivity(), new KGMusic[]{song.toKGMusic()}, 0, -3L,
                initiator, feesDelegate);
    }

    private static KGSong buildWeixinShareSong(JSONObject jSONObject, Bundle bundle) {
        // A null JSON gives null. extra_source sets the source path when non-empty, and
        // AlbumTypeChecker decides song type 2.
        if (jSONObject == null) {
            return null;
        } else {
            KGSong kgSong = new KGSong("微信分享歌曲");
            if (bundle != null) {
                String string = bundle.getString("extra_source");
                if (!StringUtils.isEmpty(string))
                    kgSong.setSourcePath(string);
            }
            if (AlbumTypeChecker.check(jSONObject))
                kgSong.setSongType(2);
            kgSong.setHash(jSONObject.optString("hash"));
            kgSong.setDisplayName(jSONObject.optString("filename"));

            String optString = jSONObject.optString("image_url");
            kgSong.setImageUrl(optString);

            // The duration is multiplied by 1000, so 245 becomes 245000; only a positive
            // album_audio_id and album_id are set, the album id cast to int.
            if (!TextUtils.isEmpty(jSONObject.optString("duration")))
                kgSong.setDuration(jSONObject.optLong("duration") * 1000);

            long optLong = jSONObject.optLong("album_audio_id");


            if (optLong > 0)
                kgSong.setMixId(optLong);

            long optLong3 = jSONObject.optLong("album_id");
            if (optLong3 > 0)
                kgSong.setAlbumId((int) optLong3);

            // A failure in setPrivileges only logs, so the song is still returned.
            try {
                kgSong.setPrivileges(jSONObject.optInt("privilege"), jSONObject.optInt("320privilege"),
                        jSONObject.optInt("sqprivilege"));

                if (DebugLog.isDebug) {
                    DebugLog.trace("inflateKGSong", "privilege:" + kgSong.getPrivilege());
                }
            } catch (Exception e) {
                if (DebugLog.isDebug) {
                    DebugLog.print("inflateKGSong", Log.getStackTraceString(e));
                }
            }

            return kgSong;

        }
    }

    private static void playSharedSongWithAi(final AbsFrameworkFragment absFrameworkFragment,
                                             final JSONObject jSONObject,
                                             final MusicFeesListener musicFeesListener, Bundle bundle) {
        // Builds the share song and fetches its full data by mix id; nothing happens when the song
        // can't be built.
        final KGSong buildWeixinShareSong = buildWeixinShareSong(jSONObject, bundle);
        if (buildWeixinShareSong == null) return;

        List<AIOpusBgMusicListModel.BGSongSummaryInfo> arrayList = new ArrayList<>(1);
        AIOpusBgMusicListModel.BGSongSummaryInfo bGSongInfo = new AIOpusBgMusicListModel.BGSongSummaryInfo();
        bGSongInfo.setMixsongid(String.valueOf(buildWeixinShareSong.getMixId()));
        arrayList.add(bGSongInfo);

        AlbumAudioLoader.fetchAlbumAudio(arrayList)
                .map(new Func1<c.s<okhttp3.ResponseBody>, KGSong>() {
                    @Override
                    public KGSong call(c.s<okhttp3.ResponseBody> response) {
                        AIResponse parseResponse = AIResponseParser.parseResponse(response, "");
                        return (parseResponse == null || !parseResponse.isSuccess()) ? null : parseResponse.getData().get(0);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<KGSong>() {
            @Override
            public void call(final KGSong kGSong) {
                // The same current song shows the player when playing or resumes it when paused;
                // otherwise the fetched song with the shared image is posted, and when the fetch
                // gives null or fails the locally built song is posted instead.
                if (CollectionUtils.isNotEmpty(PlaybackServiceUtil.getQueue())
                        && PlaybackServiceUtil.getCurrentMixId() == buildWeixinShareSong.getMixId()) {
                    if (PlaybackServiceUtil.isPlaying()) {
                        FragmentLauncher.startFragment(RemixPlayerPageFragment.class, (Bundle) null, true);
                    } else {
                        PlaybackServiceUtil.play(1);
                        UserPrefs.setKey188Enabled(true);
                        EventBus.getDefault().post(new Task(new Runnable() {

                            @Override
                            public void run() {
                                FragmentLauncher.startFragment(RemixPlayerPageFragment.class, (Bundle) null, true);
                            }
                        }));
                    }

                } else if (kGSong != null) {
                    kGSong.setImageUrl(buildWeixinShareSong.getImageUrl());
                    SongListState fVar = new SongListState();
                    fVar.song = kGSong;
                    fVar.favorite = true;
                    EventBus.getDefault().post(fVar);
                } else {
                    SongListState fVar = new SongListState();
                    fVar.song = buildWeixinShareSong;
                    fVar.favorite = true;
                    EventBus.getDefault().post(fVar);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                SongListState fVar = new SongListState();
                fVar.song = buildWeixinShareSong;
                fVar.favorite = true;
                EventBus.getDefault().post(fVar);
            }
        });

    }

    private static void openUserCenter(final AbsFrameworkFragment absFrameworkFragment, JSONObject jSONObject, Bundle bundle) {
        // Needs a non-null JSON and page; a missing userid stays at Integer.MIN_VALUE and opens
        // nothing. The caller's bundle is copied first.
        if (jSONObject != null && absFrameworkFragment != null) {
            int optInt = jSONObject.optInt("type", 0);
            long optLong = jSONObject.optLong("userid", Integer.MIN_VALUE);
            String optString = jSONObject.optString("source", "");
            if (optLong != -2147483648) {
                Bundle bundle2 = new Bundle();
                if (bundle != null) {
                    bundle2.putAll(bundle);
                }
                bundle2.putLong("guest_user_id", optLong);
                // source article sets a fixed source page and tab 3; type 1 sets tab 5 and a new
                // instance, overriding article's tab when both are present.
                if ("article".equals(optString)) {
                    bundle2.putString("user_info_source_page", "乐库/音乐号/文章");
                    bundle2.putInt("extra_ucenter_jump_tab", 3);
                }
                if (optInt == 1) {
                    bundle2.putInt("extra_ucenter_jump_tab", 5);
                    bundle2.putBoolean("flag_new_instance", true);
                }
                // Source 14 and need_follow from needfollow are added before openUserCenter runs
                // the singer lookup.
                bundle2.putInt("source", 14);
                bundle2.putBoolean("need_follow", jSONObject.optBoolean("needfollow"));
                openUserCenter(absFrameworkFragment, bundle2);
            }
        }
    }

    public static void openAlbumComments(AbsFrameworkFragment absFrameworkFragment, String str, long j, String str2, String str3, boolean z, boolean z2) {
        // z writes auto_play_banner_music as 1 or 0, and z2 adds the flag that jumps to the
        // comment list.
        Bundle bundle = new Bundle();
        bundle.putLong("key_album_audio_id", j);
        bundle.putInt("auto_play_banner_music", z ? 1 : 0);
        if (z2) {
            bundle.putInt("key_jump_to_commentlist_page", 1);
        }
        CommentsListFragment.start("fc4be23b4e972707f36b8a828a93ba8a", absFrameworkFragment, str3, "", str, 0, "", str2, null, bundle);
    }

    public static void startCommentRelated(final AbsFrameworkFragment absFrameworkFragment, JSONObject jSONObject, String str) {
        // Validates before opening: a non-null page and JSON, commentType 1 to 3, pageType 1 or 2,
        // a non-empty childrenName, and a tid of at least 1 for pageType 2. pageType 1 opens the
        // comment list, 2 the detail of comment tid.
        if (absFrameworkFragment != null) {
            if (jSONObject != null) {
                int optInt = jSONObject.optInt("commentType");
                if (optInt >= 1 && optInt <= 3) {
                    int optInt2 = jSONObject.optInt("pageType");
                    if (optInt2 == 1 || optInt2 == 2) {
                        String optString = jSONObject.optString("childrenName");
                        if (!TextUtils.isEmpty(optString)) {
                            long optLong = jSONObject.optLong("tid");
                            if (optInt2 != 2 || optLong >= 1) {
                                String optString2 = jSONObject.optString("cover");
                                boolean z = 1 == jSONObject.optInt("autoClose", 0);
                                String str2;
                                String str3;
                                if (optInt != 1) {
                                    long optLong2;
                                    if (optInt != 2) {
                                        // commentType 3 needs an albumId of at least 1.
                                        if (optInt == 3 && (optLong2 = jSONObject.optLong("albumId")) >= 1) {
                                            if (optInt2 == 1) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("special_cover", optString2);
                                                bundle.putString("request_children_name", optString);
                                                bundle.putString("request_children_id", String.valueOf(optLong2));
                                                bundle.putString("entry_name", str);
                                                bundle.putBoolean("KEY_AUTO_CLOSE_PAGE", z);
                                                CommentsListFragment.start("94f1792ced1df89aa68a7939eaf2efca", absFrameworkFragment, String.valueOf(optLong2), optString, bundle);
                                            } else {
                                                Bundle bundle2 = new Bundle();
                                                bundle2.putString("special_cover", optString2);
                                                bundle2.putString("request_children_name", optString);
                                                bundle2.putString("request_children_id", String.valueOf(optLong2));
                                                bundle2.putString("entry_name", str);
                                                bundle2.putBoolean("KEY_AUTO_CLOSE_PAGE", z);
                                                CommentDetailFragment.start("94f1792ced1df89aa68a7939eaf2efca", absFrameworkFragment, String.valueOf(optLong), 0, null, optString, String.valueOf(optLong2), bundle2, "0");
                                            }
                                        }
                                    } else {
                                        // commentType 2 needs a specialId of at least 1 or a
                                        // globalCollectionId.
                                        long optLong3 = jSONObject.optLong("specialId");
                                        String optString3 = jSONObject.optString("globalCollectionId");
                                        if (optLong3 >= 1 || !TextUtils.isEmpty(optString3)) {
                                            String valueOf = String.valueOf(optLong3);
                                            // A globalCollectionId wins over specialId and is
                                            // passed through GlobalIdUtils.withZeroSuffix.
                                            if (!TextUtils.isEmpty(optString3)) {
                                                valueOf = GlobalIdUtils.withZeroSuffix(optString3);
                                            }
                                            if (optInt2 == 1) {
                                                Bundle bundle3 = new Bundle();
                                                bundle3.putString("special_cover", optString2);
                                                bundle3.putString("request_children_name", optString);
                                                bundle3.putString("request_children_id", valueOf);
                                                bundle3.putString("entry_name", str);
                                                bundle3.putBoolean("KEY_AUTO_CLOSE_PAGE", z);
                                                CommentsListFragment.start("ca53b96fe5a1d9c22d71c8f522ef7c4f", absFrameworkFragment, valueOf, optString, bundle3);
                                            } else {
                                                Bundle bundle4 = new Bundle();
                                                bundle4.putString("special_cover", optString2);
                                                bundle4.putString("request_children_name", optString);
                                                bundle4.putString("request_children_id", valueOf);
                                                bundle4.putString("entry_name", str);
                                                bundle4.putBoolean("KEY_AUTO_CLOSE_PAGE", z);
                                                CommentDetailFragment.start("ca53b96fe5a1d9c22d71c8f522ef7c4f", absFrameworkFragment, String.valueOf(optLong), 0, null, optString, valueOf, bundle4, "0");
                                            }
                                        }
                                    }
                                } else {
                                    // commentType 1 needs a childrenId of at least 1 and a
                                    // non-empty hash.
                                    long optLong4 = jSONObject.optLong("childrenId");
                                    if (optLong4 >= 1) {
                                        str2 = jSONObject.optString("hash");
                                        if (!TextUtils.isEmpty(str2)) {
                                            // mixsongid falls back to album_audio_id when empty.
                                            str3 = jSONObject.optString("mixsongid");
                                            if (TextUtils.isEmpty(str3)) {
                                                str3 = jSONObject.optString("album_audio_id");
                                            }
                                            int optInt3 = jSONObject.optInt("privilege");
                                            int optInt4 = jSONObject.optInt("autoPlay");
                                            // isNewSong 1 adds the flag that jumps to the comment
                                            // list page.
                                            boolean z2 = true == (jSONObject.optInt("isNewSong", 0) == 1);
                                            if (optInt2 == 1) {
                                                Bundle bundle5 = new Bundle();
                                                if (!TextUtils.isEmpty(str3)) {
                                                    bundle5.putLong("key_album_audio_id", NumberParser2.parseLong(str3));
                                                }
                                                bundle5.putInt("host_music_privilege", optInt3);
                                                bundle5.putInt("auto_play_banner_music", optInt4);
                                                bundle5.putBoolean("KEY_AUTO_CLOSE_PAGE", z);
                                                bundle5.putBoolean("flag_new_instance", true);
                                                if (z2) {
                                                    bundle5.putInt("key_jump_to_commentlist_page", 1);
                                                }
                                                String optString4 = jSONObject.optString("opusInfo");
                                                if (DebugLog.isDebug) {
                                                    DebugLog.debug("opusInfo", optString4);
                                                }
                                                // The opus info is parsed with Gson and kept only
                                                // when its ktv opus id is positive.
                                                if (!TextUtils.isEmpty(optString4)) {
                                                    PBOpusInfo pBOpusInfo = new Gson().fromJson(optString4, PBOpusInfo.class);
                                                    if (pBOpusInfo != null && pBOpusInfo.getKtvOpusId() > 0) {
                                                        bundle5.putParcelable("key_opus_info", pBOpusInfo);
                                                        boolean z3 = 1 == jSONObject.optInt("fromKtvApp", 0);
                                                        bundle5.putBoolean("key_opus_from_ktv_app", z3);
                                                    }
                                                }
                                                try {

                                                    // A positive roomId adds a CommentBackable that
                                                    // enters that live room on back.
                                                    final long optLong5 = jSONObject.optLong("roomId");
                                                    final long optLong6 = jSONObject.optLong("kugouId");
                                                    if (optLong5 > 0) {
                                                        bundle5.putSerializable("key_cmt_backable", new CommentBackable() {
                                                            @Override
                                                            public boolean onBack(DelegateFragment delegateFragment, boolean z) {
                                                                NavigationUtils.openFanxingLiveRoom(optLong6, optLong5, delegateFragment, z);
                                                                return true;
                                                            }
                                                        });
                                                    }
                                                } catch (Exception e) {
                                                }

                                                CommentsListFragment.start("fc4be23b4e972707f36b8a828a93ba8a", absFrameworkFragment, str2, String.valueOf(optLong4), optString, 0, optString2, str, null, bundle5);
                                            } else {
                                                CommentMediaJumpEntity commentMediaJumpEntity = new CommentMediaJumpEntity();
                                                commentMediaJumpEntity.setCommonHash(str2);
                                                commentMediaJumpEntity.setCover(optString2);
                                                commentMediaJumpEntity.setDisplayName(optString);
                                                Bundle bundle6 = new Bundle();
                                                if (!TextUtils.isEmpty(str3)) {
                                                    bundle6.putLong("key_album_audio_id", NumberParser2.parseLong(str3));
                                                }
                                                bundle6.putSerializable("cmt_media_data", commentMediaJumpEntity);
                                                bundle6.putString("entry_name", str);
                                                bundle6.putInt("host_music_privilege", optInt3);
                                                bundle6.putInt("auto_play_banner_music", optInt4);
                                                bundle6.putBoolean("KEY_AUTO_CLOSE_PAGE", z);
                                                CommentDetailFragment.start("fc4be23b4e972707f36b8a828a93ba8a", absFrameworkFragment, String.valueOf(optLong), 0, str2, optString, String.valueOf(optLong4), bundle6, "0");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static void gotoVipFragment(AbsBaseActivity absBaseActivity) {
        // The VIP page is started from the activity itself.
        startVipInfoFragmetn(absBaseActivity);
    }

    public static void openSingerDetail(AbsFrameworkFragment absFrameworkFragment, int i, String str, String str2) {
        Bundle bundle = new Bundle();
        // singer_id is added only for a positive id; the name is used as both title and search
        // term, and the web url goes in as singer_web_url.
        if (i > 0) {
            bundle.putLong("singer_id", (long) i);
        }
        bundle.putString("title_key", str);
        bundle.putInt("title_type_key", 2);
        bundle.putString("singer_search", str);
        bundle.putParcelable("singer_info", null);
        bundle.putBoolean("flag_new_instance", true);
        bundle.putString("singer_web_url", str2);
        absFrameworkFragment.startFragment(SingerDetailFragment.class, bundle);
    }

    public static void startSingerDetailFragment(DelegateFragment delegateFragment, String str, long j, long j2, boolean z) {
        // Builds a SingerInfo with the name and id; j2 is passed as singer_fans and z as
        // is_from_my_fav.
        Bundle bundle = new Bundle();
        SingerInfo singerInfo = new SingerInfo();
        singerInfo.singerName = str;
        singerInfo.singerId = j;
        bundle.putString("title_key", str);
        bundle.putInt("title_type_key", 2);
        bundle.putInt("activity_index_key", 36);
        bundle.putParcelable("singer_info", singerInfo);
        bundle.putLong("singer_id", j);
        bundle.putLong("singer_fans", j2);
        bundle.putBoolean("is_from_my_fav", z);
        delegateFragment.startFragment(SingerDetailFragment.class, bundle);
    }

    public static boolean isMarketModuleVisible() {
        // Reads the market-module switch from config and logs it in debug builds.
        boolean c2 = ConfigManager.getInstance().getBoolean(AppConstants.MARKET_MODULE_KEY);
        if (DebugLog.isDebug) {
            DebugLog.print("market_module", "market key = " + c2);
        }
        return c2;
    }

    public static boolean isAdvertiseVisible() {
        // The channel config can hide ads outright. Otherwise show mode 1 shows them, mode 3 shows
        // them except on the special channels, and any other mode hides them.
        if (DisplayUtils.getChannelConfig().isNoShowAdvertiseByChannel()) {
            return false;
        }
        int d = MiniConfigManager.getInstance().getInt(ConfigKeys.Advertise.SHOW_MODE);
        if (d == 1 || (d == 3 && !isSpecialDevice())) {
            return true;
        }
        return false;
    }

    private static boolean isSpecialDevice() {
        try {
            // Channels 58, 60, 76 and 238 count as special; a channel id that isn't a number gives
            // false.
            int intValue = Integer.valueOf(DisplayUtils.getChannelId(KGCommonApplication.getContext())).intValue();
            if (intValue == 58 || intValue == 60 || intValue == 76 || intValue == 238) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void startSearchFeedbackFragment(DelegateFragment delegateFragment, String str, int i) {
        // Opens the search feedback page with the text and number as web parameters.
        startFelxoWebWithParams(delegateFragment, "https://h5.music.example/apps/searchFB/index.html", str, i, "搜索反馈");
    }

    public static void startFelxoWebWithParams(DelegateFragment delegateFragment, String str, String str2, int i, String str3) {
        Bundle bundle = new Bundle();
        try {
            // The text is URL-encoded as UTF-8 into keyName, so "a b" becomes "a+b".
            bundle.putString("keyName", URLEncoder.encode(str2, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        bundle.putString("web_title", str3);
        bundle.putString("web_url", str);
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        bundle.putInt("searchNumber", i);
        delegateFragment.startFragment(KGFelxoWebFragment.class, bundle);
    }


    public static void openAlbumConcert(AbsFrameworkFragment absFragment, Bundle bundle) {
        // A null page opens nothing; the caller's bundle is copied.
        if (absFragment == null) {
            return;
        }

        if (bundle != null) {
            bundle = new Bundle(bundle);
        } else {
            bundle = new Bundle(2);
        }

        // The web switch chooses the web fragment on tab 0 with a title, else the native concert
        // page.
        if (isFlexoWebEnabled()) {
            bundle.putBoolean("kg_felxo_web_show_album_concert_title", true);
            bundle.putInt("kg_felxo_web_show_album_concert_tab_key", 0);
            absFragment.startFragment(KGFelxoWebFragment.class, bundle);
        } else {
            absFragment.startFragment(AlbumConcertMainFragment.class, bundle);
        }
    }

    public static void openAlbumConcertTab(AbsFrameworkFragment absFragment, Bundle bundle) {
        if (absFragment == null) {
            return;
        }
        if (bundle != null) {
            bundle = new Bundle(bundle);
        } else {
            bundle = new Bundle(2);
        }

        // Same choice as openAlbumConcert, with tab 1 in both branches.
        if (isFlexoWebEnabled()) {
            bundle.putBoolean("kg_felxo_web_show_album_concert_title", true);
            bundle.putInt("kg_felxo_web_show_album_concert_tab_key", 1);
            absFragment.startFragment(KGFelxoWebFragment.class, bundle);
        } else {
            AlbumConcertMainFragment.startWithTab(absFragment, bundle, 1);
        }
    }

    public static void openYinyurenPage(Context c) {
        // Uses the configured musician entry address, or a built-in one when empty, and opens it
        // as a web activity with an empty title.
        String yinyurenUrl = ConfigManager.getInstance().getString(ConfigKeys.MUSICIAN_ENTRY_URL);
        if (StringUtils.isEmpty(yinyurenUrl)) {
            yinyurenUrl = "https://h5.zaltatro.com/apps/yinyueren/html/enter.html";
        }
        KugouWebUtils.startWebActivity(c, "", yinyurenUrl);
    }


    public static void openYinyurenFragment(AbsFrameworkFragment rFragment) {
        // Same address choice as openYinyurenPage, opened as a web fragment.
        String webUrl = ConfigManager.getInstance().getString(ConfigKeys.MUSICIAN_ENTRY_URL);
        if (StringUtils.isEmpty(webUrl)) {
            webUrl = "https://h5.zaltatro.com/apps/yinyueren/html/enter.html";
        }

        Bundle bundle = new Bundle();
        bundle.putString("web_url", webUrl);

        rFragment.startFragment(KGFelxoWebFragment.class, bundle);
    }

    public static boolean isFlexoWebEnabled() {
        // True only when the config value is exactly 1.
        return ConfigManager.getInstance().getInt(AppConstants.ALBUM_CONCERT_WEB_SWITCH) == 1;
    }

    public static void startRunningMode(AbsFrameworkFragment fromFragment, boolean setLast, String from) {
        if (DebugLog.DEBUG) {
            DebugLog.info("NavigationUtils", "toRunRadioPage");
        }
        // Requires a valid user, else the login page opens; the special play mode shows a toast
        // and stops.
        if (!UserPrefs.hasValidUser()) {
            KGSystemUtil.startLoginFragment(fromFragment.getHostContext(), true, "\u5176\u4ed6");
            return;
        }

        if (PlaybackServiceUtil.isKugouPlayMode()) {
            ToastUtils.show(fromFragment.getHostContext(), "\u9177\u72d7Play\u6682\u4e0d\u652f\u6301\u8dd1\u6b65\u6a21\u5f0f\uff01");
            return;
        }

        PlayStateHolder.BackgroundStyle style = PlayerSettings.getCurrentStyle();
        Bundle b = new Bundle();
        b.putBoolean("set_last", setLast);
        b.putString("from", from);
        // In run style or with the runner active, a run with used time above 0 shows the player;
        // otherwise the run mode is saved and the running page opens. Any other style opens the
        // running page directly.
        if (style == PlayStateHolder.BackgroundStyle.Run || RunModePlayerManager.isRunnerRunning()) {
            if (PlaybackServiceUtil.runnerGetUsedTime() > 0) {
                fromFragment.showPlayerFragment(true);
            } else {
                PlayerPresenter.saveRunMode();
                fromFragment.startFragment(RunningMainFragment.class, b);
            }
        } else {
            fromFragment.startFragment(RunningMainFragment.class, b);
        }
    }


    public static void openChildrenZone(DelegateFragment childDelegateFragment, String fragmentType) {
        // The click is traced first, even when offline; without a network only a toast follows.
        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.CHILDREN_ZONE_CLICK).setSvar1(fragmentType));
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
            return;
        }
        String chid_url = ConfigManager.getInstance().getString(AppConstants.CHILDREN_ZONE_URL);
        // When the configured address opens as an offline mini-app link nothing else opens;
        // otherwise the children page loads it as a web tag page. The entry trace is sent in both
        // cases.
        if (!MiniAppLinkHandler.tryOpenOfflineLink(childDelegateFragment, chid_url)) {
            Bundle bundle = new Bundle();
            bundle.putString("web_url", chid_url);
            bundle.putString("web_title", "\u513f\u7ae5\u4e13\u533a");
            bundle.putBoolean("is_tag_page", true);
            bundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", true);
            FragmentLauncher.startFragment(ChildrenMusicFragment.class, bundle);
        }
        BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.CHILDREN_ZONE_ENTER).setSvar1(fragmentType));
    }

    public static void openMallPage(String from) {
        // The click is traced first; no network returns with a toast. Otherwise the configured
        // mall address opens full-page without a title bar or playing bar, and the entry is
        // traced.
        StatisticsReporter.trace(new EasyTraceTask(EasyTraceEvent.MALL_CLICK).setSvar1(from));
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
            return;
        }
        String url = ConfigManager.getInstance().getString(AppConstants.MALL_URL);
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putString("web_title", "\u9177\u72d7\u5546\u57ce");
        bundle.putBoolean("extra_full_page", true);
        bundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", true);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        bundle.putBoolean("is_hide_titlebar", true);
        FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
        StatisticsReporter.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.MALL_ENTER).setSvar1(from));
    }


    public static void openRingtoneDiyPage(String service, String phoneNum) {
        // service and phoneNum are added only when non-empty.
        Bundle b = new Bundle();
        b.putBoolean("isFromRingDiy", true);
        if (!TextUtils.isEmpty(service)) {
            b.putString("service", service);
        }
        if (!TextUtils.isEmpty(phoneNum)) {
            b.putString("phoneNum", phoneNum);
        }
        try {
            CrashReporter.getInstance(KGCommonApplication.getContext()).markModule(ModuleInfo.RINGTONE);
            FragmentLauncher.startFragment((Class) Class.forName("com.zaltatro.ringtone.fragment.KGRingtoneMainFragment"), b);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModule();
            DebugLog.printException(e);
        }
    }

    public static void openRingtoneHtml5Page() {
        // Opens the ringtone main fragment marked isFromInnerHtml5 with the same mark and
        // clear-on-failure pattern.
        Bundle b = new Bundle();
        b.putBoolean("isFromInnerHtml5", true);
        try {
            CrashReporter.getInstance(KGCommonApplication.getContext()).markModule(ModuleInfo.RINGTONE);
            FragmentLauncher.startFragment((Class) Class.forName("com.zaltatro.ringtone.fragment.KGRingtoneMainFragment"), b);
        } catch (ClassNotFoundException e) {
            CrashReporter.getInstance(KGCommonApplication.getContext()).clearModule();
            DebugLog.printException(e);
        }
    }

    public static void openDailyBillPage(AbsFrameworkFragment fragment) {
        // A guest, when login is required for entry 2, gets a prompt dialog; otherwise the page
        // opens and the open time is stored.
        if (!UserPrefs.hasValidUser() && Launcher.isLoginRequired(2)) {
            LoginPromptDialog dialog = new LoginPromptDialog(fragment.getHostContext(), fragment);
            dialog.setLoggedIn(true);
            dialog.show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isfromrecpage", false);
            bundle.putBoolean("isfromnavi", false);
            bundle.putBoolean("is_from_queue", true);
            fragment.startFragment(DailyBillFragment.class, bundle);
            DailyBillsPreference.getInstance().setLastOpenDate(System.currentTimeMillis());
        }
    }

    public static void openDailyBillFromScheme(AbsFrameworkFragment fragment, boolean autoPlay) {
        // Scheme variant: the navi flag is true and auto play is passed; the prompt dialog here
        // isn't marked as logged in.
        if (!UserPrefs.hasValidUser() && Launcher.isLoginRequired(2)) {
            LoginPromptDialog dialog = new LoginPromptDialog(fragment.getHostContext(), fragment);
            dialog.show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isfromrecpage", false);
            bundle.putBoolean("isfromnavi", true);
            bundle.putBoolean("kugou_scheme_page_auto_paly", autoPlay);
            fragment.startFragment(DailyBillFragment.class, bundle);
            DailyBillsPreference.getInstance().setLastOpenDate(System.currentTimeMillis());
        }
    }


    public static void openPersonalFm(AbsFrameworkFragment fragment, String tag, boolean autoPlay) {
        // Hands the tag and auto-play flag to PersonalFmMiddlePage.
        PersonalFmMiddlePage.open(fragment, tag, autoPlay);
    }

    public static void openWebPage(String webUrl) {
        // Opens the given address in the web fragment with a fixed title.
        Bundle bundle = new Bundle();
        bundle.putString("web_title", "\u9996\u5531\u4f1a");
        bundle.putString("web_url", webUrl);
        FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
    }

    public static void openPlayerPage(final AbsFrameworkFragment fragment) {
        // For long audio the top alpha is reset and an event posted before the player opens inside
        // the main container.
        if (PlayerSettings.isLongAudio()) {
            PreferenceManager2.getInstance().setPlayerTopAlpha(false);
            TopAlphaEvent event = new TopAlphaEvent((short) 6, 0f);
            PlayerEventBus.post(event);
        }
        fragment.startFragmentWithTarget(fragment.getMainFragmentContainer(),
                PlayerFragment.class, null, false, true);
    }

    public static void openCrossPlatformConfirm(AbsFrameworkFragment fragment, String qrCodeJson, String from) {
        // Both the QR JSON and the source must be non-empty; then the confirm page opens inside
        // the main container.
        if (TextUtils.isEmpty(qrCodeJson) || TextUtils.isEmpty(from)) {
            if (DebugLog.isDebugMode()) {
                DebugLog.debug("TextUtils.isEmpty(mQrCodeJson) || TextUtils.isEmpty(mRecordFrom)");
            }
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("QR_CODE_JSON", qrCodeJson);
        bundle.putString("FROM", from);

        fragment.startFragmentWithTarget(fragment.getMainFragmentContainer(), CrossPlatformConnectConfirmFragment.class, bundle, false, true);
    }

    public static void openSpecialMasterPlaylist(AbsFrameworkFragment fragment, SpecialMasterInfo bean, int from) {
        // A null page or bean opens nothing. The master's id is read from getTimestamp; if it
        // equals the signed-in user the own song list opens, else the expert page.
        if (fragment == null || bean == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("extra_userid", bean.getTimestamp());
        bundle.putString("extra_name", bean.getTitle());
        bundle.putBoolean("extra_only_song_list", true);
        bundle.putSerializable("extra_special_master", bean);
        bundle.putInt("extra_from_source", from);
        bundle.putString("extra_entrance", "\u6b4c\u5355\u8fbe\u4eba");

        if (UserPrefs.getValidUserId() == bean.getTimestamp()) {
            fragment.startFragment(UserCenterSongListFragment.class, bundle);
        } else {
            fragment.startFragment(PlaylistExpertDetailFragment.class, bundle);
        }
    }

    public static void openSpecialSimilarTag(DelegateFragment delegateFragment, String title, int tagId) {
        // A null fragment opens nothing.
        if (delegateFragment == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("title_key", title);
        bundle.putInt("tag_id", tagId);

        delegateFragment.startFragment(SpecialSimilarTagFragment.class, bundle);
    }

    public static void openAlbumContentWithStoragePermission(final AbsFrameworkFragment fragment, final String mark,
            final boolean checkDraft) {
        // Returns when offline, below SDK 21 or without a network; with checkDraft it also returns
        // when a draft is already loaded. Then storage permission is asked and the album content
        // page opens.
        if (!checkNetworkAndOsReady(fragment)) {
            return;
        }

        if (checkDraft && AlbumDraftManager.getInstance().isLoaded()) {
            return;
        }

        KGPermission.with(fragment.getActivity())
                .runtime()
                .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        FxToastUtils.show(
                                fragment.getActivity(), "\u6ca1\u6709\u5b58\u50a8\u6743\u9650", 0);
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        AlbumContentMainFragment.startWithSource(fragment, checkDraft, mark);
                    }
                })
                .start();
    }


    public static void openAlbumContentFromShare(final AbsFrameworkFragment fragment, final String mark,
            final int type, final String json) {
        // Always checks the draft; on grant it uses the page current at that moment, which may
        // differ from the given fragment.
        if (!checkNetworkAndOsReady(fragment)) {
            return;
        }

        if (AlbumDraftManager.getInstance().isLoaded()) {
            return;
        }

        KGPermission.with(fragment.getActivity())
                .runtime()
                .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        FxToastUtils.show(
                                fragment.getActivity(), "\u6ca1\u6709\u5b58\u50a8\u6743\u9650", 0);
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        if (FragmentLauncher.getCurrentFragment() != null) {
                            AlbumContentMainFragment.startWithOperation(FragmentLauncher.getCurrentFragment(), type, json, mark);
                        }
                    }
                })
                .start();
    }


    public static void openGalleryPicker(final AbsFrameworkFragment fragment) {
        // Also needs a valid user; asks with a rationale dialog and opens the picker for up to 9
        // JPEG or PNG images above a minimum size, with request code 19.
        if (!checkNetworkAndOsReady(fragment)) {
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            startLoginFragment(fragment.getActivity(), "\u5206\u4eab");
            return;
        }
        KGPermission.with(fragment)
                .runtime()
                .permission(ImageUploadHelper.storagePermissions)
                .rationale(new KGCommonRational.Builder(fragment.getActivity()).
                        setTitleResId(R.string.ny).
                        setContentResId(R.string.o7).
                        setLocationResId(R.string.no)
                        .build())
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        FxToastUtils.show(fragment.getActivity(), "\u6ca1\u6709\u5b58\u50a8\u6743\u9650", 0);
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        ImagePickerBuilder.from(fragment)
                                .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                                .addFilter(MinSizeFilter.create())
                                .withLimit(9)
                                .start(19);
                    }
                })
                .start();


    }

    public static void startMusicPhotoPageFromOutside(final String json, MediaActivity mediaActivity) {
        if (DebugLog.isDebugMode()) {
            DebugLog.debug("gaogq", "startMusicPhotoPageFromAppOutSide: json = " + json);
        }
        // Types 1 to 7 open album content from share with that type under the mark H5分享 (H5
        // share); other types, an empty json or no current page do nothing, and a parse error
        // leaves type 0.
        if (!checkNetworkAndOsReady(mediaActivity.getCurrentFragment())) {
            return;
        }
        int type = 0;
        String data = "";
        if (json != null && !TextUtils.isEmpty(json)) {
            try {
                JSONObject jObject = new JSONObject(json);
                type = jObject.optInt("type");
                data = jObject.optString("data", "");
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.printException(e);
            }
            if (mediaActivity.getCurrentFragment() == null) {
                return;
            }
            switch (type) {
                case 1:
                    openAlbumContentFromShare(mediaActivity.getCurrentFragment(), "H5\u5206\u4eab", 1, data);
                    break;
                case 2:

                    openAlbumContentFromShare(mediaActivity.getCurrentFragment(), "H5\u5206\u4eab", 2, data);
                    break;
                case 3:

                    openAlbumContentFromShare(mediaActivity.getCurrentFragment(), "H5\u5206\u4eab", 3, data);
                    break;
                case 4:

                    openAlbumContentFromShare(mediaActivity.getCurrentFragment(), "H5\u5206\u4eab", 4, data);
                    break;
                case 5:
                    openAlbumContentFromShare(mediaActivity.getCurrentFragment(), "H5\u5206\u4eab", 5, data);
                    break;
                case 6:
                    openAlbumContentFromShare(mediaActivity.getCurrentFragment(), "H5\u5206\u4eab", 6, data);
                    break;
                case 7:
                    openAlbumContentFromShare(mediaActivity.getCurrentFragment(), "H5\u5206\u4eab", 7, data);
                    break;
            }
        }

    }

    // 检查在线模式、系统版本和网络是否可用
    public static boolean checkNetworkAndOsReady(AbsFrameworkFragment fragment) {
        // Three checks in order: online mode (else an offline-dialog broadcast), SDK 21 or higher,
        // and an available network; the first failure shows its message and returns false.
        if (!UserPrefs.isNetworkReady()) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
            return false;
        }

        if (Build.VERSION.SDK_INT < 21) {
            ToastUtils.show(fragment.getActivity(), "\u5b89\u5353 5.0 \u4ee5\u4e0b\u7cfb\u7edf\u4e0d\u652f\u6301\u8be5\u529f\u80fd");
            return false;
        }

        if (!DisplayUtils.isNetworkAvailable(fragment.getActivity())) {
            ToastUtils.show(fragment.getActivity(), R.string.c2a);
            return false;
        }

        return true;
    }

    public static void openAlbumContentMain(final AbsFrameworkFragment frargment) {
        // After the checks and permission, the album content page replaces the current one.
        if (!checkNetworkAndOsReady(frargment)) {
            return;
        }
        KGPermission.with(frargment.getActivity())
                .runtime()
                .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        FxToastUtils.show(frargment.getActivity(), "\u6ca1\u6709\u5b58\u50a8\u6743\u9650", 0);
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        frargment.replaceFragment(AlbumContentMainFragment.class, null);
                    }
                })
                .start();

    }

    public static void openAlbumCommentFromH5(final AbsFrameworkFragment frargment, final JSONObject jObject) {
        // After the checks and permission, a non-empty content_id opens the content detail under
        // the source mark H5分享 (H5 share).
        if (!checkNetworkAndOsReady(frargment)) {
            return;
        }
        KGPermission.with(frargment.getActivity())
                .runtime()
                .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        FxToastUtils.show(frargment.getActivity(), "\u6ca1\u6709\u5b58\u50a8\u6743\u9650", 0);
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        if (jObject != null) {
                            int type = jObject.optInt("type");
                            String headimg = jObject.optString("headimg");
                            String username = jObject.optString("username");
                            String content_id = jObject.optString("content_id");
                            if (content_id != null && !TextUtils.isEmpty(content_id)) {
                                Bundle bundle = new Bundle();
                                AlbumContentEntity entity = new AlbumContentEntity();
                                entity.setArticleId(content_id);
                                bundle.putSerializable("album_comment_data", entity);
                                bundle.putString("key_source", "H5\u5206\u4eab");
                                frargment.startFragment(AlbumContentDetailMainFragment.class, bundle);
                            }
                        }

                    }
                })
                .start();
    }

    public static void openSegueOpusRecording(int actionType,
            long sameUserInterval,
            AbsFrameworkFragment fragment,
            SegueProtocol.SegueInfo segueInfo,
            PlayerBase player,
            int type
    ) {
        OpusBaseInfo opusInfo = new OpusBaseInfo();
        // songid and lyric_id are parsed with Integer.parseInt, so a non-numeric value throws
        // NumberFormatException to the caller.
        opusInfo.setSongId(Integer.parseInt(segueInfo.songid));
        opusInfo.setOpusHash(segueInfo.lead_merge_sound_hash);
        opusInfo.setOpusUrl(segueInfo.lead_merge_sound_url);
        opusInfo.setOpusId(type);
        opusInfo.setDescr("");
        opusInfo.setType(0);
        opusInfo.setOpusName(segueInfo.song_name);
        opusInfo.setLyricId(Integer.parseInt(segueInfo.lyric_id));
        opusInfo.setPlayer(player);

        SOpusCommonStatus commonStatus = new SOpusCommonStatus();
        commonStatus.setSongCover(segueInfo.song_cover);
        commonStatus.setSegment(segueInfo.segment);
        commonStatus.setLeadOriginalSoundHash(segueInfo.lead_original_sound_hash);
        commonStatus.setLeadOriginalSoundUrl(segueInfo.lead_original_sound_url);
        commonStatus.setSongHash(segueInfo.song_hash);
        commonStatus.setSingerName(segueInfo.singer_name);
        SegueLauncher.launchFromCommonStatus(actionType, fragment.getActivity(), fragment, opusInfo, commonStatus, sameUserInterval);
    }

	
	public static void openNewSongOrderFragment(AbsFrameworkFragment frgment) {
        // Opens the new-song order page with null arguments.
        frgment.startFragment(DiscoveryNewSongOrderFragment.class, null);
    }
	
	public static void startLocalAudiosFragment(AbsFrameworkFragment fragment, boolean fromMv, String fromMvTargetName, boolean isFullScreen) {
		// Opens local audios on the download tab with the MV source, target name and full-screen
		// flag, then clears the local-audios flag after the start.
		ApmReporter.getInstance().record("41001");
		Bundle bundle=new Bundle();
		bundle.putInt("BUNDLE_KEY_SWITCH_TAB_INDEX", LocalAudiosMainFragment.DOWNLOAD_TAB_INDEX);//to local download
		bundle.putBoolean("from_mv_page", fromMv);
		bundle.putString("from_mv_page_target_toast", fromMvTargetName);
		bundle.putBoolean("is_full_screen", isFullScreen);
		bundle.putString("title_key", KGApplication.getContext().getString(com.zaltatro.android.remix.R.string.local_audios_title));
		bundle.putBoolean("kugou_scheme_page_auto_paly", false);
        bundle.putString("song_source", SourcePathTracer.LOCAL_MUSIC_SOURCE);
        fragment.startFragment(LocalAudiosMainFragment.class, bundle, true, true);
        PreferenceManager2.getInstance().setLocalAudiosFlag(false);
    }
	
	public static void showLocalAudiosForMv(AbsFrameworkFragment fragment, String fromMvTargetName) {
		// MV entry: from_mv_page is true and full screen is off.
		NavigationUtils.startLocalAudiosFragment(fragment, true, fromMvTargetName, false);
	}

	public static void startShareContactsFragment(AbsFrameworkFragment fragment, Bundle arguments) {

	}

	/** The income page of the Huawei song requests, which this version doesn't hold: opens nothing. */
	public static void startHwIncomePage(Context context) {
	}

	/**
	 * Opens a link in a comment of a user's comment page (sourceName: the user's own page or a guest's)
	 * as a web page, and traces the tap with the song (name and hash) the comment is about.
	 */
	public static void openCommentLink(DelegateFragment fragment, String sourceName, String url, String songName,
			String hash, String mixId, String moduleCode, String commentMixId) {
		// The tap is traced with the fixed sty 个人中心 (personal center), the source name, song name
		// and hash before the link opens.
		EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.CLICK_COMMENT_LINK);
		task.setSty("个人中心");
		task.setSvar1(sourceName);
		task.setSn(songName);
		task.setSh(hash);
		BackgroundServiceUtil.trace(task);
		com.zaltatro.android.app.common.comment.helper.CommentUtils.openWebPage(fragment, url);
	}

}
