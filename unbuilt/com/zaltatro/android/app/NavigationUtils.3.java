package com.zaltatro.android.app;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zaltatro.android.aiRead.entity.AIOpusBgMusicListModel;
import com.zaltatro.android.aiRead.entity.AIResponse;
import com.zaltatro.android.aiRead.parser.SongResponseParser;
import com.zaltatro.android.aiRead.request.SongInfoRequest;
import com.zaltatro.android.app.boot.state.BootNotifier;
import com.zaltatro.android.app.boot.state.BootStateManager;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.crossplatform.CrossPlatformConnectConfirmFragment;
import com.zaltatro.android.app.crossplatform.CrossPlatformStat;
import com.zaltatro.android.app.crossplatform.Utils;
import com.zaltatro.android.app.crossplatform.bean.QRCode;
import com.zaltatro.android.app.flexowebview.KugouTingWebLogic;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.lyrics_video.LyricsVideoJumper;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.app.miniapp.main.process.contact.ContactDispatcher;
import com.zaltatro.android.app.minigame.MiniGameUtils;
import com.zaltatro.android.app.minigame.home.LoginCallbackEvent;
import com.zaltatro.android.app.minigame.home.tab.dog.KgDogGameFragment;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.comment.CommentEntryInterceptor;
import com.zaltatro.android.app.player.domain.cast.CastPlayerHelper;
import com.zaltatro.android.app.player.run.RunPlaylistRequest;
import com.zaltatro.android.app.remixflutter.event.PlaySongEvent;
import com.zaltatro.android.app.remixflutter.event.RequestMusicSuggestEvent;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.app.remixflutter.view.player_fragment.RemixPlayerPageFragment;
import com.zaltatro.android.audiobook.jump.AudioBookJumper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.AlbumTypeChecker;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.kuqun.KuqunLauncher;
import com.zaltatro.android.musiccircle.Utils.ActivityParser;
import com.zaltatro.android.musiccircle.Utils.DynamicParser;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.mv.ChildMVPlaybackFragment;
import com.zaltatro.android.mv.MVPlaybackFragment;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.singer.main.navigation.SingerPageLauncher;
import com.zaltatro.android.netmusic.discovery.dailybills.LoginCallbackManager;
import com.zaltatro.android.netmusic.discovery.flow.zone.MomentNavigator;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.scan.activity.ScanTypeFragment;
import com.zaltatro.android.share.countersign.CSPlayableListFragment;
import com.zaltatro.android.userCenter.GuestCloudMusicListFragment;
import com.zaltatro.android.useraccount.ModifyUserInfoActivity;
import com.zaltatro.android.useraccount.VIPInfoFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastUtil;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.EnvironmentFlags;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.module.dlna.DlnaPcExc;
import com.zaltatro.common.module.fm.FmPlayer;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.playmode.PlayMode;
import com.zaltatro.common.playmode.PlayModeManager;
import com.zaltatro.common.session.SessionManager;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.ChildModeUtils;
import com.zaltatro.fanxing.core.common.util.FxToastUtil;
import com.zaltatro.framework.common.utils.CollectionUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.FeeDialogHelper;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.musicfees.parser.FeeInfoParser;
import com.zaltatro.framework.musicfees.ui.walletrecharge.WalletRechargeActivity;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTask;

import de.greenrobot.event.EventBus;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@SuppressWarnings({"deprecation", "JavadocReference"})
public class NavigationUtils {

	public static String pendingPageTag;
	public static String currentPageTag;

	public static boolean isKuGouSchemePageAutoPlay;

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

		Initiator initiator = Initiator.create(2097152L).setPagePath(mediaActivity.getPagePath());
		if (mediaActivity.getResources().getConfiguration().orientation == 2) {
			BroadcastUtil.sendBroadcast(new Intent("kg_html5_orientation_change"));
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
			JSONObject jsonobject = new JSONObject(str1);
			JSONObject jsonobject3;
			if (!TextUtils.isEmpty(jsonobject.optString("cmd"))) {
				flag1 = true;
			} else {
				flag1 = false;
			}
			l = jsonobject.getInt("cmd");
			if (!TextUtils.isEmpty(jsonobject.optString("jsonStr"))) {
				s5 = jsonobject.getString("jsonStr");
				jsonobject3 = new JSONObject(s5);
			} else {
				s5 = "";
				jsonobject3 = null;
			}

			Bundle bundle1;
			if (bundle == null) {
				bundle1 = new Bundle();
			} else {
				bundle1 = new Bundle(bundle);
			}

			switch (l) {
				case 182: {
					openFromJson(mediaActivity.getCurrentFragment(), jsonobject3, bundle);
					break;
				}
				case 212: {
					playFromJson(mediaActivity.getCurrentFragment(), jsonobject3, mediaActivity.getMusicFeesDelegate(), bundle);
					break;
				}
				case 241: {
					String keyword = null;
					if (jsonobject3 != null) {
						keyword = jsonobject3.getString("keyword");
					}
					if (!TextUtils.isEmpty(keyword)) {
						Bundle bundle2 = new Bundle();
						bundle2.putBoolean("flag_new_instance", true);
						bundle2.putString("topic_keyWord", keyword);
						startTopicSearch(mediaActivity.getCurrentFragment(), "", keyword, "", "", "", "");
					}
					break;
				}
				case 301: { // 由 json 构造歌曲，isplay 为 0 时下载，为 1 时播放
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
					if (TextUtils.isEmpty(jsonobject3.optString("gif_id"))) {
						song.setGifId(-2);
					} else {
						song.setGifId(jsonobject3.getInt("gif_id"));
					}
					long albumAudioId = jsonobject3.optLong("album_audio_id");
					if (albumAudioId > 0L) {
						song.setAlbumAudioId(albumAudioId);
					}
					song.setAlbumId(jsonobject3.optString("album_id"));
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
					FeeInfoParser.parse(jsonobject3, song);
					int isplay;
					if (!TextUtils.isEmpty(jsonobject3.optString("isplay"))) {
						isplay = jsonobject3.getInt("isplay");
					} else {
						isplay = 0;
					}
					if (isplay == 0) {
						String downloadPath = StoragePaths.getPath("/mixes/down_c/default/");
						song.setSourceType(2730);
						EnvironmentFlags.getInstance().setFlag(45, true);
						DownloadTraceModel traceModel = new DownloadTraceModel();
						traceModel.setDownloadType(DownloadTraceTask.DownloadType.Single);
						traceModel.setSource("");
						traceModel.setSourcePath("");
						traceModel.setCount(1);
						traceModel.setSongSource(song.getSongSource());
						if (flag && !BootStateManager.getInstance().isBootCompleted()) {
							// 启动未完成时，等启动完成后再下载
							BootStateManager.getInstance().addListener(new BootNotifier.Listener() {
								@Override
								public void onBootCompleted() {
									mediaActivity.downloadMusicWithSelector(initiator, song.toKGMusic(),
											downloadPath, traceModel);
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
						if (roomId > 0L) {
							PlayerFragment.commentEntryInterceptor = new CommentEntryInterceptor() {
								@Override
								public boolean intercept(DelegateFragment fragment1, boolean z5) {
									NavigationUtils.startRoomFromPlayer(targetId, roomId, fragment1, z5);
									return false;
								}
							};
						}
					} catch (Exception e) {
					}
					mediaActivity.openPlayer();
					KGMusic[] musics = new KGMusic[1];
					musics[0] = song.toKGMusic();
					PlaybackServiceUtil.playArray(mediaActivity, musics, 0, -3L, initiator,
							mediaActivity.getMusicFeesDelegate());
					break;
				}
				case 303: {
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
					FlutterContainerFragment.resumeFlutterCallbacks();
					if (!TextUtils.isEmpty(hash)) {
						List<AIOpusBgMusicListModel.BGSongSummaryInfo> list = new ArrayList<>(1);
						AIOpusBgMusicListModel.BGSongSummaryInfo info = new AIOpusBgMusicListModel.BGSongSummaryInfo();
						info.setMixsongid(String.valueOf(id));
						list.add(info);
						SongInfoRequest.fetchSongs(list).map(new Func1() {
							@Override
							public Object call(Object o) {
								AIResponse songResponse = SongResponseParser.parse((c.s<d.ab>) o, "");
								if (songResponse != null && songResponse.isSuccess()) {
									return (KGSong) songResponse.getData().get(0);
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
								if (!FeeChecker.isPlayable(song.getPlayableCode())) {
									ToastUtils.show(KGApplication.getContext(), "歌曲暂不支持播放，我们会尽快完善");
									return;
								}
								if (CollectionUtils.isNotEmpty(PlaybackServiceUtil.getQueue()) && PlaybackServiceUtil.getCurrentMixId() == id) {
									if (PlaybackServiceUtil.isPlaying()) {
										FragmentLauncher.startFragment(RemixPlayerPageFragment.class, null, true);
									} else {
										PlaybackServiceUtil.play(1);
										UserPrefs.setKey188Enabled(true);
										EventBus.getDefault().post(new RequestMusicSuggestEvent(new Runnable() {
											@Override
											public void run() {
												FragmentLauncher.startFragment(RemixPlayerPageFragment.class, null, true);
											}
										}));
									}
								} else {
									song.setImgUrl(imgUrl);
									PlaySongEvent songState = new PlaySongEvent();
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
						VipJumpUtils.VipJumpEntity vipJumpEntity = VipJumpUtils.create();
						Intent openIntent = new Intent();
						openIntent.setClassName(mediaActivity, "com.zaltatro.android.useraccount.VIPInfoFragment");
						openIntent.putExtra("recommend_user_id", userID);
						vipJumpEntity.setTitle(oldText).setUrl(oldUrl).setSource(5).setIntent(openIntent).jump(mediaActivity);
						showDelayedUserDialog(mediaActivity, userID);
					} else if ("3".equalsIgnoreCase(oldOpenType)) {
						int el = jsonobject3.optInt("singerId");
						String en = jsonobject3.optString("singerName");
						openAlbumOrSingerPage(mediaActivity.getCurrentFragment(), el, en, oldUrl);
						showDelayedUserDialog(mediaActivity, userID);
					} else if ("4".equalsIgnoreCase(oldOpenType)) {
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
						showNewSongOrderFragment(mediaActivity.getCurrentFragment());
					} else if (!handleOpenUserLink(mediaActivity.getCurrentFragment(), oldUrl, "", false)) {
						if (isKugouUrl(oldUrl)) {
							KugouWebUtils.startWebFragment(oldText, oldUrl, true, true);
						}
						showDelayedUserDialog(mediaActivity, userID);
					}
					break;
				}
				case 304: { //打开对应的fragment页面
					if (!TextUtils.isEmpty(jsonobject3.optString("tab"))) {
						int i = jsonobject3.getInt("tab");
						if (i == 12) {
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
							startMessageCenterFragment(mediaActivity.getCurrentFragment());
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
							String s2 = jsonobject3.optString("json");
							NavigationMoreUtils.startAudioEffectFragmentWithJson(mediaActivity.getCurrentFragment(), 3, "", 7, false, false, false, null, s2);
						} else if (i == 33) {
							NavigationMoreUtils.startAudioEffectFragment(mediaActivity.getCurrentFragment(), 3, 1, false, true, bundle);
						} else if (i == 34) {
							NavigationMoreUtils.startAudioEffectFragment(mediaActivity.getCurrentFragment(), 3, 2, false, true, bundle);
						} else if (i == 35) {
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
							startSearchFragmentWithPagePath(mediaActivity.getCurrentFragment(), mediaActivity.getCurrentFragment().getPagePath(), "");
						} else if (i == 40) {
							startFeedbackH5(mediaActivity, 1);
						} else if (i == 42) {
							startSearchFragment2(mediaActivity);
						} else if (i == 43) {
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
					bundle1.putParcelable("singer_info", null);
					bundle1.putBoolean("from_play_bar", true);

					mediaActivity.getCurrentFragment().startFragment(SingerDetailFragment.class, bundle1);
					break;
				}
				case 306: { //h5音乐电台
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
						BroadcastUtil.sendBroadcast((new Intent("com.zaltatro.android.action.play_from_h5"))
								.putExtra("com.zaltatro.android.action.play_from_h5", bundle1));
					}
					break;
				}
				case 307: { //播放电台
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

					ArrayList mvArrayList = new ArrayList(0);
					mvArrayList.add(mv);
					bundle1.putBoolean("mv_is_list_data", false); //只播放这一首
					bundle1.putBoolean("mv_is_update_data", true); //从网络拉取信息
					bundle1.putString("mv_hash_key", ((MV) mvArrayList.get(0)).getHash());
					bundle1.putString("mv_filename_key", ((MV) mvArrayList.get(0)).getFileName());
					bundle1.putString("mv_singer_key", ((MV) mvArrayList.get(0)).getSingerName());
					bundle1.putInt("mv_bitrate_key", ((MV) mvArrayList.get(0)).getBitrate());
					bundle1.putString("mv_source_key", ((MV) mvArrayList.get(0)).getSource());
					bundle1.putInt("mv_play_pos", 0);
					bundle1.putParcelableArrayList("mv_quick_play_array", mvArrayList);
					bundle1.putBoolean("mv_quick_play", true);
					if (ChildModeUtils.isChildMode()) {
						mediaActivity.getCurrentFragment().startFragment(ChildMVPlaybackFragment.class, bundle1, true);
					} else {
						mediaActivity.getCurrentFragment().startFragment(MVPlaybackFragment.class, bundle1, true);
					}

					break;
				}
				case 309: { //进群聊房间
					int groupid = jsonobject3.optInt("groupid", 0);
					if (groupid > 0) {
						if (!UserPrefs.hasValidUser()) {
							if (SessionManager.getInstance().isSessionValid()) {
								NavigationFragment.instanceCounter = groupid;
							} else {
								Intent loginIntent = new Intent(mediaActivity,
										KgUserLoginAndRegActivity.class);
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
							KuqunLauncher.openGroup(
									mediaActivity.getCurrentFragment(), groupid, "");
						}
					}
					break;
				}
				case 310: {
					FeeDialogHelper.showFeeDialogWithStatus(mediaActivity, 1, 0, 1000, jsonobject3.optInt("status"));
					break;
				}
				case 311: {
					int runListId = Integer.parseInt(jsonobject3.optString("runListId"));
					Observable.just(Integer.valueOf(runListId))
							.observeOn(Schedulers.io())
							.map(new Func1() {
								@Override
								public Object call(Object o) {
									return new RunPlaylistRequest().request(runListId);
								}
							})
							.subscribeOn(AndroidSchedulers.mainThread())
							.subscribe(new Action1() {
								@Override
								public void call(Object o) {
									RunPlaylistRequest.Result systemPlaylistData = (RunPlaylistRequest.Result) o;
									ArrayList<KGMusic> list = systemPlaylistData.musics;
									list.toArray(new KGMusic[list.size()]);
									try {
										Bundle args = new Bundle();
										args.putSerializable("musics_data", list);
										args.putString("playlist_name", systemPlaylistData.name);
										args.putString("list_user_name", TextUtils.isEmpty(systemPlaylistData.userName) ? "" : systemPlaylistData.userName);
										args.putString("img_url", systemPlaylistData.imgUrl);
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
					int typeId = jsonobject3.optInt("typeId");
					int listId = jsonobject3.optInt("dynamicId");
					long userId = jsonobject3.optInt("commentId");
					MomentNavigator.openMoment(mediaActivity.getCurrentFragment(), typeId, listId, Long.toString(userId));
					break;
				}
				case 313: {
					int cateId = jsonobject3.optInt("type");

					switch (cateId) {
						case 1:
							mediaActivity.showToast("");
							break;
						case 2:
							mediaActivity.showToast("暂无活体认证");
							break;
						case 3:
							VipJumpUtils.create().setIntent(new Intent(mediaActivity, VIPInfoFragment.class)).setSource(1).jump(mediaActivity);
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
					AbsFrameworkFragment mFragmet = mediaActivity.getCurrentFragment();
					if (mFragmet == null)
						break;
					long toUserId = jsonobject3.optLong("userid");
					int toListId = (int) jsonobject3.optInt("listid");
					long userID = jsonobject3.optLong("c_userid");
					int listId = (int) jsonobject3.optInt("c_listid");
					String userName = jsonobject3.optString("name");
					String userPix = jsonobject3.optString("");
					String globalCollectionId = jsonobject3.optString("globalCollectionId");
					Bundle data = new Bundle();

					boolean isvalidList = false;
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
						String qrcode = jsonobject3.toString();
						try {
							String decodeStr = URLDecoder.decode(qrcode, "UTF-8");
							jsonobject3 = new JSONObject(decodeStr);
						} catch (Exception e) {

						}
						String qrcodeJson = jsonobject3.optString("qrcodeData");
						if (!TextUtils.isEmpty(qrcodeJson)) {
							if (DlnaPcExc.parseQrCode(qrcodeJson, true) == null) {

								QRCode qrCode = QRCode.parse(qrcodeJson);
								if (qrCode != null) {
									if (qrCode.getData() != null && "1.2".equals(qrCode.getData().getVersion())) {
										qrCode.getData().setVersion("1.1");
										qrcodeJson = Utils.getGson().toJson(qrCode);
									}
									CrossPlatformStat.setSource("");
									if (Utils.isSupportedQrCode(qrcodeJson, CrossPlatformStat.getSource())) {
										if (mediaActivity.getCurrentFragment() != null) {
											openCrossPlatformConfirm(mediaActivity.getCurrentFragment(), qrcodeJson, CrossPlatformStat.getSource());
										} else {
											Bundle bundle2 = new Bundle();
											bundle2.putString("QR_CODE_JSON", qrcodeJson);
											bundle2.putString("FROM", CrossPlatformStat.getSource());
											FragmentLauncher.startFragment(CrossPlatformConnectConfirmFragment.class, bundle2);
										}
									} else {
										Utils.playOnDevice(mediaActivity, qrcodeJson, "");
										FragmentLauncher.startFragment(PlayerFragment.class, null);
									}
									CrossPlatformStat.uploadSourceStat("扫手机投屏二维码");
								}
							} else {
								CastPlayerHelper.prepare();
								FragmentLauncher.startFragment(PlayerFragment.class, null);
								Intent intent = new Intent("");
								intent.putExtra("key_kgpc_qrcode_json", qrcodeJson);
								intent.putExtra("key_kgpc_qrcode_compat", true);
								BroadcastUtil.sendBroadcast(intent, true);
								CrossPlatformStat.setSource("");
								CrossPlatformStat.uploadSourceStat("");
							}
						}
					}
					break;
				}
				case 316: { //歌手页
					if (jsonobject3 != null) {
						long singer_id = jsonobject3.optLong("singer_id", 0L);
						SingerPageLauncher.openDiscoverySinger(mediaActivity.getCurrentFragment(), singer_id);
					}
					break;
				}
				case 318: {
					KugouTingWebLogic.handleJson(mediaActivity.getCurrentFragment(), s5);
					break;
				}
				case 319: {
					applySpecialCollectionArgs(jsonobject3, bundle1);
					break;
				}
				case 320: {
					ContactDispatcher.dispatchGameMode(mediaActivity, jsonobject3);
					break;
				}
				case 321: {
					if (Build.VERSION.SDK_INT < 21) {
						ToastUtils.show(mediaActivity, "安卓 5.0 以下系统不支持该功能");
						break;
					}

					if (!DisplayUtils.isSupported(mediaActivity)) {
						ToastUtils.show(mediaActivity, com.zaltatro.android.remix.R.string.c2a);
					} else {
						if (jsonobject3 != null) {
							final JSONObject jsonData = jsonobject3;
							KGPermission.with(mediaActivity).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).onDenied(new Action<List<String>>() {
								@Override
								public void onAction(List<String> permissions) {
									FxToastUtil.showTextWithDuration(mediaActivity, "没有存储权限", Toast.LENGTH_SHORT);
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
					openAlbumContentWithStoragePermission(mediaActivity.getCurrentFragment(), "", false);
					break;
				}
				case 324: {
					openAlbumCommentFromH5(mediaActivity.getCurrentFragment(), jsonobject3);
					break;
				}
				case 325: { //歌词视频
					if (Build.VERSION.SDK_INT < 21) {
						ToastUtils.show(mediaActivity, "安卓 5.0 以下系统不支持该功能");
						break;
					}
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
								FxToastUtil.showTextWithDuration(mediaActivity, "没有存储权限", Toast.LENGTH_SHORT);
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
					if (!TextUtils.isEmpty(bundle1.getString("entryName"))) {
						entryName = bundle1.getString("entryName");
					}
					startCommentRelated(mediaActivity.getCurrentFragment(), jsonobject3, entryName);
					break;
				}
				case 400: { //校园认证
					String url = jsonobject3.optString("url");
					String titile = jsonobject3.optString("title");
					if (isKugouUrl(url)) {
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
					if (!UserPrefs.hasValidUser()) {
						LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
							@Override
							public void onLoginSuccess(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
								try {
									MusicCircleHelper.openDynamic(DynamicParser.parse(new JSONObject(s5)), null);
								} catch (Exception e) {
									DebugLog.printStackTrace(e);
								}
							}

							@Override
							public void onRegisterSuccess(FrameworkActivity t) {
								LoginCallbackManager.getInstance().clear();
								try {
									MusicCircleHelper.openDynamic(DynamicParser.parse(new JSONObject(s5)), null);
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
					MusicCircleHelper.openDynamic(DynamicParser.parse(jsonobject3), null);
					break;
				}
				case 859: {
					if (!UserPrefs.hasValidUser()) {
						LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
							@Override
							public void onLoginSuccess(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
								MusicCircleHelper.openDynamicByJsonStr(s5, null);
							}

							@Override
							public void onRegisterSuccess(FrameworkActivity t) {
								LoginCallbackManager.getInstance().clear();
								MusicCircleHelper.openDynamicByJsonStr(s5, null);
							}

							@Override
							public void onCancel(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
							}
						});
						KGSystemUtil.startLoginFragment(mediaActivity, true, "");
						break;
					}
					MusicCircleHelper.openDynamicByJsonStr(s5, null);
					break;
				}
				case 739: { //打开歌手/专辑界面
					if (jsonobject3 != null) {
						int singerId = jsonobject3.optInt("singerId");
						String singerName = jsonobject3.optString("singerName");
						String url = jsonobject3.optString("url");
						openAlbumOrSingerPage(mediaActivity.getCurrentFragment(), singerId, singerName, url);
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
									FxToastUtil.showTextWithDuration(mediaActivity, "没有存储权限", Toast.LENGTH_SHORT);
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
					startMusicPhotoPageFromOutside(jsonobject3.toString(), mediaActivity);
					break;
				}
				case 888: {
					JSONObject jsonData = new JSONObject(s5);
					if (!UserPrefs.hasValidUser()) {
						LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
							@Override
							public void onLoginSuccess(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
								MusicCircleHelper.showCommentDialog(jsonData, null);
							}
							@Override
							public void onRegisterSuccess(FrameworkActivity t) {
								LoginCallbackManager.getInstance().clear();
								MusicCircleHelper.showCommentDialog(jsonData, null);
							}
							@Override
							public void onCancel(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
							}
						});
						KGSystemUtil.startLoginFragment(mediaActivity, true, "");
						break;
					}
					MusicCircleHelper.showCommentDialog(jsonData, null);
					break;
				}
				case 889: {
					JSONObject jsonData = new JSONObject(s5);
					if (!UserPrefs.hasValidUser()) {
						LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
							@Override
							public void onLoginSuccess(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
								MusicCircleHelper.showCommentTip(jsonData, null);
							}
							@Override
							public void onRegisterSuccess(FrameworkActivity t) {
								LoginCallbackManager.getInstance().clear();
								MusicCircleHelper.showCommentTip(jsonData, null);
							}
							@Override
							public void onCancel(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
							}
						});
						KGSystemUtil.startLoginFragment(mediaActivity, true, "");
						break;
					}
					MusicCircleHelper.showCommentTip(jsonData, null);
					break;
				}
				case 890: {
					JSONObject jsonData = new JSONObject(s5);
					if (!UserPrefs.hasValidUser()) {
						LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
							@Override
							public void onLoginSuccess(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
								MusicCircleHelper.openActivityPage(ActivityParser.parse(jsonData), null);
							}
							@Override
							public void onRegisterSuccess(FrameworkActivity t) {
								LoginCallbackManager.getInstance().clear();
								MusicCircleHelper.openActivityPage(ActivityParser.parse(jsonData), null);
							}
							@Override
							public void onCancel(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
							}
						});
						KGSystemUtil.startLoginFragment(mediaActivity, true, "");
						break;
					}
					MusicCircleHelper.openActivityPage(ActivityParser.parse(jsonData), null);
					break;
				}
				case 920: {
					if (Build.VERSION.SDK_INT < 21) {
						ToastUtils.show(mediaActivity, "安卓 5.0 以下系统不支持该功能");
						break;
					}
					boolean isAllowPortOfflineLabel = false;
					isAllowPortOfflineLabel = ConfigManager.getInstance().getInt(AppConfigKeys.DOG_GAME_SWITCH, 1) == 1 ? true : false;
					if (!isAllowPortOfflineLabel)
						break;
					if (!UserPrefs.hasValidUser()) {
						startLoginFragment(mediaActivity, "");
						// 登录成功后再进入游戏
						EventBus.getDefault().post(new LoginCallbackEvent(new Runnable() {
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
						if (!MiniGameUtils.checkNetwork(mediaActivity, true))
							break;
						FragmentLauncher.startFragment(KgDogGameFragment.class, null, false);
					}
					break;
				}
				case 9999: {
					if (jsonobject3 == null) {
						return false;
					}
					if (!UserPrefs.hasValidUser()) {
						LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
							@Override
							public void onLoginSuccess(FrameworkActivity mContext) {
								LoginCallbackManager.getInstance().clear();
								try {
									NavigationUtils.handleLoginRequiredJson(new JSONObject(s5));
								} catch (JSONException e) {
									DebugLog.printStackTrace(e);
								}
							}

							@Override
							public void onRegisterSuccess(FrameworkActivity t) {
								LoginCallbackManager.getInstance().clear();
								try {
									NavigationUtils.handleLoginRequiredJson(new JSONObject(s5));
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
					handleLoginRequiredJson(jsonobject3);
					break;
				}

				case 1032001: {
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
						BroadcastUtil.sendBroadcast(new Intent("com.zaltatro.android.action.play_from_h5").putExtra("com.zaltatro.android.action.play_from_h5", bundle1));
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
					if (TextUtils.isEmpty(jsonobject3.optString(""))) {
						break;
					}
					Map<String, Object> params = new HashMap<>();
					String topicId = jsonobject3.optString("");
					String faceImg = jsonobject3.optString("avatar");
					String userName = jsonobject3.optString("nickName");
					Long userId = jsonobject3.optLong("userid");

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
					handleRouteJson(s5);
					break;
				}
				default:
					break;
			}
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
}
