/*
 * Builds and runs the player page's scrollable "more" menu: which items it shows, what each tap
 * does, and its volume and audio-effect controls. One controller per current fragment id is kept
 * in a static map; getOrCreate makes it, and its constructor inflates the menu from the fragment's
 * first ViewStub. openMenu builds the items from the playback state, syncs the volume bar and
 * fades the panel in, while closeMenu or a tap on an item hides it again. Most items share one
 * listener that picks the action by comparing the item's title with string resources, and
 * updateMenuItem also finds items by title, so every menu title must stay unique. While the menu
 * is open the fragment's sliding is off and the menu group is registered as an ignored view;
 * closing undoes both.
 */
package com.zaltatro.android.app.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.dialog.FlexoWebLauncher;
import com.zaltatro.android.app.player.domain.dlna.DlnaPlayerManager;
import com.zaltatro.android.app.player.domain.func.data.ScrollActionEvent;
import com.zaltatro.android.app.player.domain.func.data.TopAlphaEvent;
import com.zaltatro.android.app.player.domain.func.lbook.PlayerStateUtils;
import com.zaltatro.android.app.player.domain.menu.AvatarSelectMenu;
import com.zaltatro.android.app.player.domain.menu.MenuItem2;
import com.zaltatro.android.app.player.domain.menu.PlayerScrollMenu;
import com.zaltatro.android.app.player.event.AvatarMenuOpenEvent;
import com.zaltatro.android.app.player.event.callback.PlayerCallbackEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.PlayerMenuHiddenEvent;
import com.zaltatro.android.app.player.event.callback.BackgroundTask;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.shortvideo.entity.SvCCVideo;
import com.zaltatro.android.app.player.sv.PlayFeeChecker;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.sv.PlayStateHolder.BackgroundStyle;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.view.PlayerLyricMenuIconView;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.MenuTitleHelper;
import com.zaltatro.android.config.ConfigFlags;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.android.netmusic.radio.RunningMainFragment;
import com.zaltatro.android.netmusic.radio.util.RadioStatistics;
import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.LyricDao;
import com.zaltatro.framework.lyric.entity.LyricInfo;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.check.SingleBuyLabelUtils;
import com.zaltatro.framework.musicfees.feecheck.task.FeeCheckFlags;
import com.zaltatro.framework.musicfees.check.task.FeesCheckTask;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.operation.track.TrackOperation;
import com.zaltatro.ringtone.RingtoneUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayerMenuController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Scratch reference that getOrCreate and release overwrite on every call; the lookup key is
	 * always FragmentLauncher.getCurrentId(), so callers get the controller of whichever fragment
	 * is current at call time.
	 */
	private static volatile PlayerMenuController instance;
	/**
	 * One controller per current fragment id; release removes the entry for the id that is current
	 * when it runs.
	 */
	private static HashMap<Integer, PlayerMenuController> instances = new HashMap<Integer, PlayerMenuController>();
	private MenuItem2.OnMenuItemClickListener menuItemClickListener;
	private PlayerFragment fragment;
	private ViewStub menuStub;
	private PlayerScrollMenu menu;
	private Activity activity;
	private Animation hideAnimation;
	private Animation showAnimation;

	/**
	 * Inflating the menu here means menuStub must still be attached when the controller is built;
	 * the listener is created before initMenu so items built later can use it.
	 */
	private PlayerMenuController(PlayerFragment f) {
		fragment = f;
		this.menuStub = fragment.getFirstViewStub();
		activity = fragment.getActivity();
		// Shared listener for items built with menuItemClickListener; it branches on the item's
		// localized title, so a title matching no branch only gets traced.
		menuItemClickListener = new MenuItem2.OnMenuItemClickListener() {

			@Override
			public void onItemSelected(View view, MenuItem2 item) {
				// Every tap is traced first, with the title and the position stored by
				// addMenuItem, before the branch runs.
				traceMenuClick(item);
				String title = item.getTitle();
				if (activity.getString(R.string.player_menu_photo_search).equals(title)) {
					PlayStateHolder.BackgroundStyle avatarType = PlayerSettings.getCurrentStyle();
					if (DebugLog.DEBUG) {
						DebugLog.d("tmq_album", "avatarType: " + avatarType.toString());
					}
					// The avatar-open event is posted only outside the full-screen background
					// style; the select menu opens in both cases.
					boolean isFullScreenMode = (avatarType == PlayStateHolder.BackgroundStyle.FullScreen);

					AvatarSelectMenu menu = new AvatarSelectMenu();
					menu.open((FrameworkActivity) fragment.getActivity());
					if (!isFullScreenMode)
					{
						EventBus.getDefault().post(new AvatarMenuOpenEvent());
					}
					BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(),
							EasyTraceEvent.PLAYER_MENU_PHOTO_SEARCH).setSource("播放页"));
					dismissMenu();
				} else if (activity.getString(R.string.pop_menu_add_set_ringtone).equals(title)
						|| activity.getString(R.string.pop_menu_add_set_ringtone_colorring).equals(title)) {
					// With no current song nothing is checked, but the tap is still traced and the
					// menu dismissed.
					KGSong track = PlaybackServiceUtil.getCurKGSong();
					if (track != null) {
						// The static flag is set before the fee check task runs so the task can
						// tell the request came from the player page.
						FeeCheckFlags.fromPlayerPage = true;
						new FeesCheckTask(fragment, fragment.getContext().getMusicFeesDelegate(), track).execute(2);
					}
					BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(),
							EasyTraceEvent.PLAYER_MENU_RINGTONE));
					dismissMenu();
				} else if (activity.getString(R.string.pop_menu_singer_detail).equals(title)) {
					BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(),
							EasyTraceEvent.PLAYER_MENU_SINGER_DETAIL));
					// Singer and album detail leave the menu open; only the fragment is told to
					// open the detail page.
					fragment.openSingerDetail(true);
				} else if (activity.getString(R.string.player_menu_setup_lyric).equals(title)) {
					EventBus.getDefault().post(new PlayerLyricMenuIconView.LyricMenuEvent(
							(short) 2));
					dismissMenu();
					// The lyric panel is created lazily and reused; showLyricLayer does the same
					// two steps.
					if (!LyricMenuPanel.hasInstance()) {
						LyricMenuPanel.create(fragment);
					}
					LyricMenuPanel.getInstance().showLyricMenu(true);
					LyricInfo info = LyricDao.queryByHash(AvatarIpcFacade.getAvatarName());
					// The trace reports -1 as the lyric id when no stored lyric matches the avatar
					// name.
					int kid = info == null ? -1 : info.getLyricId();
					BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(),
							EasyTraceEvent.PLAYER_MENU_LYRIC_SETTING).setSn(PlaybackServiceUtil.getDisplayName())
							.setSh(PlaybackServiceUtil.getHashvalue()).setKid(String.valueOf(kid)));
				} else if (activity.getString(R.string.pop_menu_album_detail).equals(title)) {
					BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(),
							EasyTraceEvent.PLAYER_MENU_ALBUM_DETAIL));
					fragment.openAlbumDetail();
				} else if (activity.getString(R.string.player_menu_save_photo).equals(title)) {
					dismissMenu();
					fragment.refreshAudioInstruction();
					traceRecorder.track(EasyTraceEvent.PLAYER_MENU_SAVE_PHOTO);
				} else if (activity.getString(R.string.player_menu_song_similar).equals(title)) {
					// The menu is closed before the mode checks, so it also closes when a warning
					// toast is shown instead of the similar-songs action.
					closeMenu(false, true);
					// Running mode is detected two ways: the playback service's running flag or
					// the Run background style; either one blocks the action.
					if (PlaybackServiceUtil.isRuningMode()
							|| PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.Run) {
						ToastUtils.showWarning(fragment.getContext(), "跑步模式下，暂不支持使用相似歌曲");
					} else {
						if (PlayerSettings.isLongAudio()) {
							ToastUtils.showWarning(fragment.getContext(), "视频模式下，暂不支持使用相似歌曲");
						} else {
							EventBus.getDefault().post(new ScrollActionEvent(6));
						}
					}
				} else if (activity.getString(R.string.player_menu_add_to_list).equals(title)) {
					dismissMenu();
					fragment.addToCloud();
					BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(),
							EasyTraceEvent.PLAYER_MENU_ADD_TO_LIST).setSource("播放页"));
				} else if (activity.getString(R.string.player_menu_song_detail).equals(title)) {
					dismissMenu();
					if (DebugLog.DEBUG)
						DebugLog.d("orwin", "播放页更多歌曲信息");
					BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(),
							EasyTraceEvent.PLAYER_MENU_SONG_DETAIL).setSource("播放页"));
					fragment.showSongDetail();
				} else if (activity.getString(R.string.player_menu_song_report).equals(title)) {
                    // Report opens a web page for the current music wrapper and does not dismiss
                    // the menu.
                    FlexoWebLauncher.openWithWrapper(activity,PlaybackServiceUtil.getCurKGMusicWrapper());
				} else if (activity.getString(R.string.player_menu_set_custom_skin).equals(title)) {
					dismissMenu();
					// The skin tap is reported even on the explore edition, where only a toast is
					// shown.
					if (DisplayUtils.isExploreEdition()) {
						fragment.showToast("探索版暂不支持换肤");
					} else {
						fragment.showSetSkinDialog();
					}
					StatisticsReporter.report(
							new EasyTraceTask(EasyTraceKeys.PLAYER_MENU_CUSTOM_SKIN).setSvar2("1"));
				} else if (activity.getString(R.string.player_menu_set_alarm).equals(title)) {
					// Blocks further taps on this view for 500 ms so the follow-up menu is not
					// opened twice.
					DisplayUtils.disableClickFor(view, 500);
					fragment.showMoreMenu();
				} else if (activity.getString(R.string.player_menu_single_buy_song).equals(title)) {
					// The download goes to a fixed path and is traced as a single-song download
					// from the popup; nothing is downloaded when there is no current song.
					String downloadPath =DownloadPaths.getPath("/mixes/down_c/default/");
					DownloadTraceModel model = new DownloadTraceModel();
		            model.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
		            model.setMediaType("单曲");
		            model.setExtraInfo("下载弹窗");
		            model.setItemType(1);
		            KGSong song1 = PlaybackServiceUtil.getCurKGSong();
		            if(song1!= null) {
		            	model.setSongSource(song1.getTraceSource());
		            	fragment.downloadMusicWithSelector(song1, downloadPath, true,model);
		            }
					StatisticsReporter.report(
							new EasyTraceTask(EasyTraceKeys.PLAYER_MENU_SINGLE_BUY));
				} else if(activity.getString(R.string.player_menu_search_photo_item_full_screen).equals(title)){
					// Full-screen photo mode is entered through openFullScreen, which closes the
					// menu first and switches after a delay.
					openFullScreen(view);
				}
			}
		};
		// Inflates the stub; a ViewStub can be inflated only once, so the menu view exists for the
		// controller's whole life.
		initMenu();
	}

	/**
	 * True when a controller is stored for the fragment id current at this moment.
	 */
	public static boolean hasInstance(){
		return instances.containsKey(FragmentLauncher.getCurrentId());
	}

	public static PlayerMenuController getInstance() {
		return instances.get(FragmentLauncher.getCurrentId());
	}

	/** Shows the lyric settings panel over the player, as the menu's "setup lyric" item does. */
	public void showLyricLayer() {
		if (!LyricMenuPanel.hasInstance()) {
			LyricMenuPanel.create(fragment);
		}
		LyricMenuPanel.getInstance().showLyricMenu(true);
	}

	/**
	 * Returns the controller for the current id, creating and registering one from f when absent;
	 * a later call with a different fragment under the same id returns the first one.
	 */
	public static PlayerMenuController getOrCreate(PlayerFragment f) {
		instance = instances.get(FragmentLauncher.getCurrentId());
		if (instance == null) {
			instance = new PlayerMenuController(f);
			instances.put(FragmentLauncher.getCurrentId(), instance);
		}

		return instance;
	}

	/**
	 * Drops the fragment and activity references and the map entry for the current id; a caller
	 * still holding the controller keeps an object whose fragment and activity are null.
	 */
	public static void release() {
		instance = instances.get(FragmentLauncher.getCurrentId());
		if(instance ==null)
			return;
		instance.fragment = null;
		instance.activity = null;
		instance = null;
		instances.remove(FragmentLauncher.getCurrentId());
	}

	/**
	 * Helper for the save-photo and full-screen photo traces.
	 */
	private TrackOperation traceRecorder = new TrackOperation();

	/**
	 * Wires the menu's buttons and volume bar back to this controller, then sets the volume views
	 * without pushing a volume change to the player.
	 */
	private void initMenu() {
		menu = (PlayerScrollMenu) menuStub.inflate();
		menu.setMenuBtnClickListener(this);
		menu.setmVolumeSeekerListener(this);
		refreshVolumeState(false);
	}

    /**
     * Null items or lists are ignored, so callers can pass optional items straight through.
     */
    private void addMenuItem(List<MenuItem2> array, MenuItem2 menuItem){
        if (menuItem == null || array == null){
            return;
        }
        array.add(menuItem);
        // The value passed to setTextColor is the item's index in the list at add time; hidden
        // items are added too and take an index. traceMenuClick reports this number, e.g. the
        // lyric item gets 0 and the similar-songs item 1.
        menuItem.setTextColor(array.size() - 1);
    }

	//获取音质
	public Pair<Boolean,Integer> getQualityBadge(){
		// Returns whether to show the quality item and which badge drawable to use; a
		// fee-restricted song gets (false, 0), so no quality item is built.
		KGMusicWrapper music = PlaybackServiceUtil.getCurKGMusicWrapper();
		if(PurchaseUtils.isFeeRestricted(music)){
			return new Pair<>(false,0);
		}
		//初始音质角标
		int res = 0;
		boolean isInit = false;

		// Cloud songs are checked first; any of the three matches below returns the cloud badge
		// and skips the play-quality lookup.
		if(MusicCloudManager.getInstance().isWrapperInCloud(music, true)){
			// Once the lossless flag is set, later calls return here without checking paths again.
			if(PlaybackServiceUtil.isCloudLossless()){
				return new Pair<>(true,com.zaltatro.android.remix.R.drawable.am5);
			}else if(music.getAudioId() <= 0 || com.zaltatro.android.common.entity.MusicTypeUtil.isLocalType(music.getLocalType())){
				PlaybackServiceUtil.setCloudLossless(true);
				return new Pair<>(true,com.zaltatro.android.remix.R.drawable.am5);
			}else {
				// Otherwise the flag is set only when the cloud record for this audio id and path
				// has a remote path equal to the local file path, the song came from the cloud and
				// the file exists on disk; if any check fails, the code falls through to the
				// quality switch.
				KGFile kgFile = PlaybackServiceUtil.getInnerKGFile();
				if (kgFile != null) {
					MusicCloudFile musicCloudFile = MusicCloudManager.getInstance().getCloudFileByKey(music.getAudioId(), kgFile.getFilePath());
					if(musicCloudFile != null){
						String remotePath = musicCloudFile.getRemotePath();
						if(!TextUtils.isEmpty(remotePath) && music.isFromCloud() && remotePath.equals(kgFile.getFilePath())&& ScanUtil.isFileExist(kgFile,false)){
							PlaybackServiceUtil.setCloudLossless(true);
							return new Pair<>(true,com.zaltatro.android.remix.R.drawable.am5);
						}
					}
				}
			}
		}

		// A quality of -1 returns (false, 0) at once.
		int quality = PlaybackServiceUtil.getCurrentPlayQuality();
		if (quality == -1) {
			return new Pair<>(isInit,res);
		}
		// Only the four listed levels set a badge; any other level leaves (false, 0), so the
		// quality item is left out.
		switch (QualityLevel.fromValue(quality)) {
			case QUALITY_LOW://低音质
				isInit = true;
				res = com.zaltatro.android.remix.R.drawable.am8;
				break;
			case QUALITY_STANDARD://标准音质
				isInit = true;
				res = com.zaltatro.android.remix.R.drawable.am9;
				break;
			case QUALITY_HIGHEST:
				isInit = true;
				res = com.zaltatro.android.remix.R.drawable.am6;
				break;
			case QUALITY_SUPER:
				isInit = true;
				res = com.zaltatro.android.remix.R.drawable.am7;
				break;
		}
		return new Pair<>(isInit,res);
	}
	
	/**
	 * Builds the item list from current playback state. Items the state rules out are usually
	 * still added with setVisible(false), so positions stay fixed; only some items are left out
	 * entirely.
	 */
	public List<MenuItem2> buildMenuItems() {
		if (menu == null) {
			initMenu();
		}
		boolean isRadioMode = PlaybackServiceUtil.isRadioMode();
		// An empty play queue (size zero or less) hides or drops most song-bound items below.
		boolean hasNoPlayList = PlaybackServiceUtil.getQueueSize() <= 0;
		List<MenuItem2> result = new ArrayList<MenuItem2>();
		BackgroundStyle bkgd = PlayerSettings.getCurrentStyle();
		boolean isFeeSong = PlayFeeChecker.isFeeSong();
		boolean supportHelpCheck = bkgd != BackgroundStyle.Run && !PlaybackServiceUtil.isRadioMode() ;
		MenuItem2 menuSetupLyric = new MenuItem2(activity.getString(R.string.player_menu_setup_lyric), com.zaltatro.android.remix.R.drawable.am1,
				menuItemClickListener);
		// The && binds first: hidden when the queue is empty, when long audio is on, or when a fee
		// song is in trial listening. A fee song played in full keeps the item.
		if (hasNoPlayList || isFeeSong && PlaybackServiceUtil.isTrialListening()|| PlayerSettings.isLongAudioEnabled()) {
			menuSetupLyric.setVisible(false);
		} else {
			menuSetupLyric.setVisible(true);
		}
		addMenuItem(result,menuSetupLyric.setBackgroundColor(1));

		if(!isRadioMode){
			MenuItem2 menuSongSimilar = new MenuItem2(activity.getString(R.string.player_menu_song_similar), com.zaltatro.android.remix.R.drawable.amg,
					menuItemClickListener);
			// Similar songs is hidden in the "KuqunMode" channel mode and for any fee song, trial
			// or not.
			if (hasNoPlayList || "KuqunMode".equals(PlayerSettings.channelMode) || isFeeSong ) {
				menuSongSimilar.setVisible(false);
			} else {
				menuSongSimilar.setVisible(true);
			}
			addMenuItem(result,menuSongSimilar.setBackgroundColor(1));
		}

		KGSong mTrack = PlaybackServiceUtil.getCurKGSong() ;
		String artistName = null;
		KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
		if(musicWrapper != null){
			artistName = musicWrapper.getSingerName();
		}else{
			artistName = PlaybackServiceUtil.getArtistName();
		}
		// Falls back to the mix id as text when the song name is empty, and to null when there is
		// no song; e.g. a song with mix id 42 and no name gives "42".
		String songName = TextUtils.isEmpty(mTrack == null ? null : mTrack.getSongName())? (mTrack==null?
				null:(mTrack.getMixId() + "")):mTrack.getSongName();

		boolean canShowSingleBuyLabelFromConfig = SingleBuyLabelUtils.canShowSingleBuyLabelFromConfig(
				artistName,
				songName);
		
		// The single-buy item is added only when the fee info of the current song and the config
		// check on singer and song name allow it.
		boolean canShowSingleBuyIconState = KGSystemUtil.canShowSingleBuyIconState(FeeInfoFactory.buildFeeSongBean(mTrack), canShowSingleBuyLabelFromConfig);

		if (canShowSingleBuyIconState) {
			MenuItem2 menuSingleBuySong = new MenuItem2(activity.getString(R.string.player_menu_single_buy_song),
					com.zaltatro.android.remix.R.drawable.ami,
					menuItemClickListener);
            addMenuItem(result,menuSingleBuySong.setBackgroundColor(1));
		}
		// The quality item is added only when getQualityBadge says to, and it uses the returned
		// drawable as its icon.
		Pair<Boolean,Integer> badgePair = getQualityBadge();
		if(badgePair.first){
			MenuItem2 menuQuality = new MenuItem2("歌曲音质", badgePair.second,
					new MenuItem2.OnMenuItemClickListener() {
				@Override
				public void onItemSelected(View view, MenuItem2 item) {
					// Without a network the no-network dialog is shown and the menu stays open.
					if(!NetworkChecker.isNetworkAvailable())
					{
						NetworkChecker.showNoNetworkDialog(1001);
						return;
					}
					PlayerEventBus.post(new TopAlphaEvent((short) 1));
					dismissMenu();
					traceMenuClick(item);
				}
			});
			addMenuItem(result,menuQuality.setBackgroundColor(1));
		}
		
		if(MenuTitleHelper.getInstance().isGoHotEnabled()){
			MenuItem2 menuHot = new MenuItem2(
					MenuTitleHelper.getInstance().getHotText(),
					com.zaltatro.android.remix.R.drawable.am0,
					new MenuItem2.OnMenuItemClickListener() {
						@Override
						public void onItemSelected(View view, MenuItem2 item) {
							// The title is compared with the hot text at tap time, so a changed
							// hot text makes the tap only traced.
							if(item.getTitle().equals(MenuTitleHelper.getInstance().getHotText())){
								GoHotUtil.openGoHotWithTrace(PlaybackServiceUtil.getCurKGSong(), EasyTraceKeys.PLAYER_MENU_GO_HOT);
							}
							traceMenuClick(item);
						}
					});
			addMenuItem(result,menuHot.setBackgroundColor(1));
		}
		
		
		// Run and drive mode need a non-Run background style, no radio mode and no fee song.
		if (supportHelpCheck && !isFeeSong) {
			MenuItem2 menuRunMode = new MenuItem2("跑步模式", com.zaltatro.android.remix.R.drawable.amc, new MenuItem2.OnMenuItemClickListener() {
				@Override
				public void onItemSelected(View view, MenuItem2 item) {
					// Users who are not logged in are sent to login, and the menu stays open.
					if (!UserPrefs.isLogin()) {
						KGSystemUtil.startLoginFragment(fragment.getContext(), true, "其他");
						return;
					}
					if (PlaybackServiceUtil.isPlayDeviceConnected()) {
						ToastUtils.show(fragment.getContext(),"云听盒暂不支持跑步模式！");
						return;
					}
					fragment.startFragment(RunningMainFragment.class, null);
					RadioStatistics.traceRunningEntry("播放页");
					dismissMenu();
					traceMenuClick(item);
				}
			});
			addMenuItem(result,menuRunMode.setBackgroundColor(1));
			MenuItem2 menuDriveMode = new MenuItem2("驾驶模式", com.zaltatro.android.remix.R.drawable.aly,
					new MenuItem2.OnMenuItemClickListener() {
						@Override
                        public void onItemSelected(View view, MenuItem2 item) {
							fragment.onModeSelected(BackgroundStyle.DRIVE);
							dismissMenu();
							traceMenuClick(item);
					}
			});
			addMenuItem(result,menuDriveMode.setBackgroundColor(1));
		}
        // The ringtone item's title depends on the config flag; the shared listener accepts both
        // titles.
        int addTitle = ConfigFlags.isEnabled() ? R.string.pop_menu_add_set_ringtone_colorring : R.string.pop_menu_add_set_ringtone;

        MenuItem2 menuAddSetRingtone = new MenuItem2(
				activity.getString(addTitle),
                com.zaltatro.android.remix.R.drawable.ama, menuItemClickListener);
		// The ringtone item needs a queue, a current song and a song that is not a fee song.
		if (hasNoPlayList || mTrack == null || isFeeSong) {
			menuAddSetRingtone.setVisible(false);
		} else {
			menuAddSetRingtone.setVisible(true);
		}
		addMenuItem(result,menuAddSetRingtone.setBackgroundColor(1));
		MenuItem2 menuSongReport = new MenuItem2(activity.getString(R.string.player_menu_song_report), com.zaltatro.android.remix.R.drawable.amk,
				menuItemClickListener);
		menuSongReport.setVisible(true);
		addMenuItem(result,menuSongReport.setBackgroundColor(0));
		if(!isRadioMode){
			MenuItem2 menuSearchPhoto = new MenuItem2(activity.getString(R.string.player_menu_search_photo_item_full_screen), com.zaltatro.android.remix.R.drawable.alz,
					menuItemClickListener);
			// Uses the same fee and trial rule as the lyric item, but an empty queue does not hide
			// it.
			if (PlayerSettings.isLongAudioEnabled()|| (isFeeSong && PlaybackServiceUtil.isTrialListening())) {
				menuSearchPhoto.setVisible(false);
			} else {
				menuSearchPhoto.setVisible(true);
			}
			addMenuItem(result,menuSearchPhoto.setBackgroundColor(0));
		}
		
		
		
		// Add-to-list, singer detail and album detail are left out with an empty queue rather than
		// hidden.
		if (!hasNoPlayList) {
			MenuItem2 menuAddTo = new MenuItem2(activity.getString(R.string.player_menu_add_to_list), com.zaltatro.android.remix.R.drawable.als,
					menuItemClickListener);
			addMenuItem(result,menuAddTo.setBackgroundColor(2));
		}
		if (!hasNoPlayList) {
			MenuItem2 menuSingerDetail = new MenuItem2(activity.getString(R.string.pop_menu_singer_detail), com.zaltatro.android.remix.R.drawable.amh,
					menuItemClickListener);
			addMenuItem(result,menuSingerDetail.setBackgroundColor(2));
		}
		if (!hasNoPlayList) {
			MenuItem2 menuAlbumDetial = new MenuItem2(activity.getString(R.string.pop_menu_album_detail), com.zaltatro.android.remix.R.drawable.alt,
					menuItemClickListener);
			addMenuItem(result,menuAlbumDetial.setBackgroundColor(2));
		}

        if (!PlaybackServiceUtil.isRadioMode()) {
        	MenuItem2 menuSearchPhotos = new MenuItem2(activity.getString(R.string.player_menu_photo_search),
					com.zaltatro.android.remix.R.drawable.am4, menuItemClickListener);
			// Photo search is hidden with an empty queue, in the Run style, with long audio on or
			// for a fee song.
			if (hasNoPlayList || bkgd == BackgroundStyle.Run || PlayerSettings.isLongAudioEnabled() || isFeeSong ) {
				menuSearchPhotos.setVisible(false);
			} else {
				menuSearchPhotos.setVisible(true);
			}
			addMenuItem(result,menuSearchPhotos.setBackgroundColor(2));
        }
       
        
        MenuItem2 menuSetAlarm = new MenuItem2(activity.getString(R.string.player_menu_set_alarm), com.zaltatro.android.remix.R.drawable.amf,
				menuItemClickListener);
        menuSetAlarm.setVisible(true);
        
        
        // Checked with the NEW mark while the alarm preference is still false; the hide listener
        // sets it true, so later builds show the item unchecked.
        menuSetAlarm.setChecked(!SettingPreferences.getInstance().isShowPlayerMenuSetAlarmNewFlag(), "NEW",
        		fragment.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.player_menu_set_custom_skin_flag));     
        addMenuItem(result,menuSetAlarm.setBackgroundColor(2));
        
        
        // The DLNA item has no visibility rule of its own; it is simply left out in the Run style.
        if(bkgd != BackgroundStyle.Run){
			addMenuItem(result,new MenuItem2(activity.getString(R.string.player_menu_dlna), com.zaltatro.android.remix.R.drawable.alx, new MenuItem2.OnMenuItemClickListener() {
				@Override
                public void onItemSelected(View view, MenuItem2 item) {// 投射到其他设备
                    DlnaPlayerManager.getInstance().showDeviceList();
					traceMenuClick(item);
                    dismissMenu();
                }
            }).setBackgroundColor(2));
		}
		if (!hasNoPlayList) {
			MenuItem2 menuSongDetail = new MenuItem2(activity.getString(R.string.player_menu_song_detail), com.zaltatro.android.remix.R.drawable.alw,
					menuItemClickListener);
			addMenuItem(result,menuSongDetail.setBackgroundColor(2));
		}
		
		
		MenuItem2 menuSetskinItem =  new MenuItem2(activity.getString(R.string.player_menu_set_custom_skin), com.zaltatro.android.remix.R.drawable.player_menu_change_skin_img,
				menuItemClickListener);
		// Skin is hidden on the explore edition, when the fragment cannot set a skin, or with long
		// audio on.
		menuSetskinItem.setVisible(!DisplayUtils.isExploreEdition() && fragment.canSetSkin() && !PlayerSettings.isLongAudioEnabled());
		
		
		// The skin NEW mark needs both a settable skin and the skin preference still false;
		// nothing in this class sets that preference.
		menuSetskinItem.setChecked(fragment.canSetSkin() && !SettingPreferences.getInstance().isShowPlayerMenuSetSkinNewFlag(), "NEW",
        		fragment.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.player_menu_set_custom_skin_flag));
        addMenuItem(result,menuSetskinItem.setBackgroundColor(0));
        
        
        MenuItem2 menuSavePhoto = new MenuItem2(activity.getString(R.string.player_menu_save_photo), com.zaltatro.android.remix.R.drawable.amd,
				menuItemClickListener);
        boolean canSaveInst = fragment.hasLocalPhoto();
		// Save photo needs a queue and a local photo, and is also hidden with long audio on.
		if (!hasNoPlayList && canSaveInst) {
			menuSavePhoto.setVisible(!PlayerSettings.isLongAudioEnabled());
		} else {
			menuSavePhoto.setVisible(false);
		}
		addMenuItem(result,menuSavePhoto.setBackgroundColor(0));
		// The hide listener is set again on every build, after the items are made.
		menu.setHideListener(this.menuHideListener);

		return result;
	}

	public void refreshMenu() {
		
		
		// The elapsed time is measured and logged only with debug logging on.
		long t =0;
		if(DebugLog.isDebugOn())
			t = System.currentTimeMillis();
		// Items are rebuilt only while the menu is showing; a hidden menu is rebuilt by openMenu
		// instead.
		if (menu != null) {
			if(isMenuVisible())
				menu.setMenuItems(buildMenuItems());
		}
		
		
		if(DebugLog.isDebugOn())
			DebugLog.d("tmq_dev8","coast time: "+(System.currentTimeMillis() -t));
	}

	public void setPanelBackground(int bgColor) {
		// The color gets 70% alpha unless the style refresh reports true or the style is SoClip;
		// e.g. opaque 0xFF202020 becomes about 0xB3202020.
		if (!PlayerSettings.refreshStyle()
				&& PlayStateHolder.BackgroundStyle.SoClip != PlayerSettings.getCurrentStyle()) {
			bgColor = SkinColorUtils.withAlpha(bgColor, 0.70f);// 透明度0.7
		}
		menu.setPanelBackground(bgColor);
	}

	public void setBlurBackground() {
		menu.setBlurView(fragment.getDisplayView());
	}

	public View getMenuGroupView() {
		return menu.getMenuGroup();
	}

	public boolean isMenuVisible() {
		return PlayerUtils.isShowing(menu);
	}

	private long lastClickTime = 0;

	public void handleClick(View v) {
		// Taps within 500 ms of the last accepted tap are dropped, and only accepted taps move
		// lastClickTime: after a tap at 1000 ms, taps at 1300 and 1400 are ignored and one at 1500
		// passes.
		if (System.currentTimeMillis() - lastClickTime < 500)
			return;
		lastClickTime = System.currentTimeMillis();
		final int id = v.getId();
		if (id == com.zaltatro.android.remix.R.id.cqp) {
            KGSystemUtil.processOneKeyInc(activity, menu.menuIcon);
        } else if (id == com.zaltatro.android.remix.R.id.cqh) {
			dismissMenu();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The touch-end trace is sent for local and DLNA playback alike.
		BackgroundServiceUtil.trace(new EasyTraceTask(activity,
				EasyTraceEvent.PLAYER_MENU_VOLUME).setSource("播放页"));
		if (PlaybackServiceUtil.isUsingDLNAPlayer()){
			// Converts progress to a percentage of max for the DLNA device, truncating; e.g. 7 of
			// 15 gives 46.67, sent as 46. syncVolumeBar sets max to 100 in DLNA mode, so there the
			// value equals the progress.
			int progress = (int)((float)this.menu.volumeSeekBar.getProgress() * 1.0F / this.menu.volumeSeekBar.getMax() * 100.0F);
			if (DebugLog.DEBUG)
			    DebugLog.d("DLNA", "onStopTrackingTouch percent = " + progress);
			PlaybackServiceUtil.setDLNAVolumeBalance(progress);
		}

	}

	@Override
	public void onClick(View v) {
		// Click collection errors are swallowed so the tap is still handled.
		try {
			DataCollector.getInstance().collectClick(v);
		} catch (Throwable e) {
		}
		handleClick(v);
	}

	private boolean updatingVolume = false;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		DisplayUtils.getStreamVolume((Context) activity);
		// syncVolumeBar sets updatingVolume while it moves the bar, so its own updates are not
		// written back. The volume is applied only while the fragment is visible, and DLNA volume
		// is applied in onStopTrackingTouch instead.
		if (!updatingVolume && this.fragment.isVisible()) {
			if (DebugLog.DEBUG)
				DebugLog.i("111", " onProgressChanged : " + progress + " / " + fromUser);
			if (!PlaybackServiceUtil.isUsingDLNAPlayer())
				DataChecks.setVolume(progress);
		}
		// The muted icon is shown at zero progress, the normal icon otherwise.
		if (progress == 0)
			menu.volumeIcon.setImageResource(R.drawable.svg_kg_common_ic_player_volume_close);
		else
			menu.volumeIcon.setImageResource(com.zaltatro.android.remix.R.drawable.flo);

		// Progress changes not made by the user ask refreshVolumeState to sync the player volume
		// as well.
		if (fromUser) {
			refreshVolumeState(false);
		} else {
			refreshVolumeState(true);
		}
	}

	public void showAlbumCover(String albumCover, boolean enabled) {
		// An empty cover leaves the album item's label null; otherwise a sized image URL is used.
		updateMenuItem(R.string.pop_menu_album_detail,
				!TextUtils.isEmpty(albumCover) ? DisplayUtils.getSizedImageUrl(activity, albumCover, 4, false) : null,
				null, enabled);
	}

	public void showSingerName(String singerName, boolean enabled) {
		updateMenuItem(R.string.pop_menu_singer_detail, singerName, null, enabled);
	}

	public void showSingerImage(Bitmap bitmap, boolean enabled) {
		// An empty label with the bitmap as icon, so the singer item shows the image instead of a
		// name.
		updateMenuItem(R.string.pop_menu_singer_detail, "", bitmap, enabled);
	}

	public void clearAlbumInfo() {
		// Resetting the id lets the next updateAlbum refresh even for the album shown before.
		shownAlbumId = -1;
		updateMenuItem(R.string.pop_menu_album_detail, "", null, false);
	}

	/** The album whose state the album item shows; -1 while none is shown. */
	private int shownAlbumId = -1;

	/**
	 * The playing song's album was found: the album item is enabled when the album is known
	 * (albumId > 0). The same album is not refreshed again unless resetCache asks for it.
	 */
	public void updateAlbum(int albumId, boolean resetCache) {
		if (!resetCache && albumId == shownAlbumId) {
			return;
		}
		shownAlbumId = albumId;
		updateMenuItem(R.string.pop_menu_album_detail, "", null, albumId > 0);
	}

	public void clearSingerInfo() {
		updateMenuItem(R.string.pop_menu_singer_detail, "", null, false);
	}

	private void updateMenuItem(int resId, String title, Bitmap bitmap, boolean enabled) {
		// Does nothing when the menu has no items yet, e.g. before it was first opened.
		if (menu == null || menu.getMenuItems().isEmpty())
			return;
		MenuItem2 item = null;
		String title2 = activity.getString(resId);
		int pos = -1;
		// The first item whose title matches the resource string is updated; since the lookup is
		// by title, two items with the same title would leave the second untouched.
		for (int i = 0; i < menu.getMenuItems().size(); ++i) {
			MenuItem2 menuItem2 = menu.getMenuItems().get(i);
			if (title2.equals(menuItem2.getTitle())) {
				pos = i;
				item = menuItem2;
				break;
			}
		}
		if (item != null) {
			// Each call sets the label, icon and enabled state together, so every caller gives all
			// three, and only the changed row is redrawn.
			item.setLabel(title);
			item.setIcon(bitmap);
			item.setEnabled(enabled);
			menu.refreshItemAt(pos);
		}
	}

	private void traceMenuClick(MenuItem2 item){
		try{
			String title = item.getTitle();
			// Any error while tracing is swallowed so a tap is never lost to it.
			BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceKeys.PLAYER_MENU_ITEM_CLICK)
					.setFt("点击组件按钮 #"+title+"#").setSvar2(""+item.getTextColor()));
		}catch (Exception e){

		}
	}

	/**
	 * Runs when the menu hides: with a fade-out it animates the panel away before releasing it,
	 * without one it releases at once. Either way the alarm NEW flag is set afterwards.
	 */
	private PlayerScrollMenu.HideListener menuHideListener = new PlayerScrollMenu.HideListener() {
		@Override
		public void onHide(boolean fadeOutAnimation) {
			// The fade path undoes openMenu's ignored-view and sliding changes before the
			// animation starts.
			if (fadeOutAnimation) {
				fragment.unregisterIgnoredView(menu.getMenuGroup());
				fragment.getDelegate().setFragmentSlidingEnabled(fragment,true);
				// The hide animation (stored as showAnimation) is loaded once, set to 200 ms and
				// reused; its end listener is set only on that first load.
				if (showAnimation == null) {
					showAnimation = AnimationUtils.loadAnimation(activity, com.zaltatro.android.remix.R.anim.ev);
					showAnimation.setDuration(200);
					showAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							// The menu is released and the hidden event posted only at the
							// animation's end, after the group is gone.
							getMenuGroupView().setVisibility(View.GONE);
							if (menu != null) {
								menu.release();
								EventBus.getDefault().post(new PlayerMenuHiddenEvent(true));
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationStart(Animation animation) {

						}
					});
				}
				menu.setVisibility(View.INVISIBLE);
				menu.startAnimation(showAnimation);
				fragment.updatePlayState(true);
			} else {
				// Without a fade-out the menu and its group go away at once and no hidden event is
				// posted here.
				menu.setVisibility(View.INVISIBLE);
				getMenuGroupView().setVisibility(View.GONE);
				if (menu != null) {
					menu.release();
				}
			}
			// Marks the alarm NEW flag as seen after the first hide, which clears its mark in
			// later builds.
			if (!SettingPreferences.getInstance().isShowPlayerMenuSetAlarmNewFlag()) {
				SettingPreferences.getInstance().setShowPlayerMenuSetAlarmNewFlag(true);
			}
		}
	};

	private void openFullScreen(View v){
		// The menu closes with a fade first; the 300 ms delay lets the close start before the
		// photo mode changes.
		closeMenu(true, true);
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(DebugLog.DEBUG)
					DebugLog.d("orwin", "播放页更多写真全屏写真");
				traceRecorder.track(EasyTraceEvent.PLAYER_MENU_FULL_SCREEN_PHOTO);
				// Photo mode 1 is stored, and the lyric state is updated only after the fragment's
				// tabs are reset.
				SettingPreferences.getInstance().setPlayerPhotoMode(1);
				fragment.runAfterTabReset(new Runnable() {
					@Override
					public void run() {
						fragment.updateLyricState(false,true,true);
					}
				});
			}
		},300);
	}

	public void refreshVolumeState(boolean syncPlayerVolume) {
		// Volume controls show only when the decoder is supported; otherwise the volume view is
		// hidden and no icon is set.
		if(KGSystemUtil.isSupportedKugouDecoder()){
			setVolumeViewVisible(true);
			// When one-key volume increase is disabled or unavailable it is also switched off,
			// with syncPlayerVolume passed through.
			if (DataChecks.isOneKeyIncDisabled(activity) || !DisplayUtils.isOneKeyIncAvailable(activity)) {
				menu.menuIcon.setImageResource(com.zaltatro.android.remix.R.drawable.djq);
				DataChecks.setOneKeyInc(activity, false, syncPlayerVolume);
			} else {
				// If available, the icon follows the stored on/off preference.
				if (SettingPreferences.getInstance().isOpenOnekeyincreaseVolumn())
					menu.menuIcon.setImageResource(com.zaltatro.android.remix.R.drawable.djp);
				else
					menu.menuIcon.setImageResource(com.zaltatro.android.remix.R.drawable.djr);
			}
		}else {
			setVolumeViewVisible(false);
		}
	}
	
	private void setVolumeViewVisible(boolean visible){
		// A missing view is skipped, so this is safe to call before the layout has that view.
		View v = menu.findViewById(com.zaltatro.android.remix.R.id.m_);
		if(v != null){
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		
	}

	public void fadeInMenu() {
		// The show animation (stored as hideAnimation) is loaded once and set to 200 ms.
		if (hideAnimation == null) {
			hideAnimation = AnimationUtils.loadAnimation(activity, com.zaltatro.android.remix.R.anim.eu);
			hideAnimation.setDuration(200);
		}

		menu.setVisibility(View.VISIBLE);
		getMenuGroupView().setVisibility(View.VISIBLE);
        setBlurBackground();
		requestVolumeLevel();
        menu.startAnimation(hideAnimation);
		// The listener is set after startAnimation; it requests focus and posts the shown event
		// when the fade-in ends.
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				PlayerMenuController.this.menu.requestFocus();
				EventBus.getDefault().post(new PlayerMenuHiddenEvent(false));
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});
	}

	void dismissMenu() {
		this.closeMenu(true, true);
	}

    /**
     * Reverses openMenu's setup in order: the ignored view is unregistered and sliding enabled
     * again before the menu is asked to hide, then the play state is updated and the hidden event
     * posted at once, without waiting for an animation.
     */
    public void closeMenu(boolean fullScreen, boolean fadeOut) {
        this.fragment.unregisterIgnoredView(this.menu.getMenuGroup());
        this.fragment.getDelegate().setFragmentSlidingEnabled(this.fragment, true);
        this.menu.requestHide(fullScreen, fadeOut);
        this.fragment.updatePlayState(true);
		EventBus.getDefault().post(new PlayerMenuHiddenEvent(true));
	}

	boolean openMenu() {
		// Returns false and changes nothing when lyrics are disabled on the fragment.
		if (!this.fragment.isLyricEnabled)
			return false;
        this.fragment.registerIgnoredView(this.menu.getMenuGroup());
        this.fragment.getDelegate().setFragmentSlidingEnabled(this.fragment, false);
		// Items are built fresh on every open, so visibility follows the current song, queue and
		// modes.
		menu.setMenuItems(buildMenuItems());
		syncVolumeBar();
		// With the dark theme the menu starts scrolled to the DLNA item, otherwise at the start.
		if (PlayerSettings.useDarkTheme)
            menu.scrollToDlnaItem();
		else
            menu.scrollToStart();
		this.fadeInMenu();
		fragment.updatePlayState(false);
		// In long-audio mode the open is traced and the current video's index at the play position
		// is saved with the video.
		if(PlayerSettings.isLongAudioEnabled()){
			BackgroundServiceUtil.trace(new EasyTraceTask(activity,EasyTraceEvent.PLAYER_MENU_OPEN_LONG_AUDIO).setSvar1(RingtoneUtil.getSourceName(2)));
			SvCCVideo svCCVideo = fragment.getFuncHelper().getCurrentVideo();
			if(svCCVideo != null){
				int playIndex = svCCVideo.getIndexAndPos(PlaybackServiceUtil.getCurrentPosition())[0];
				PlayerSettings.saveCcInfo(playIndex,svCCVideo);
			}
		}
		return true;
	}

	void resetMenuState() {
		if (menu != null)
			menu.refreshVipInfoIfNeeded();
	}

	void refreshMenuView() {
		if (menu != null)
			menu.refreshVipInfo();
	}

	// 请求面板背景色，回调后设置到菜单面板
	private void requestVolumeLevel(){
		// The callback's first result must be an Integer color; it goes to setPanelBackground,
		// which may apply the 70% alpha.
		PlayerEventBus.post(new PlayerCallbackEvent((short) 81, new BackgroundTask<Void>() {
					@Override
					public void onResult(Object... result) {
						int bgColor = (Integer) result[0];
						setPanelBackground(bgColor);
					}
				}));
	}

	public void setVolumeProgress(int value) {
		menu.volumeSeekBar.setProgress(value);
	}

	public int getVolumeProgress() {
		return menu.volumeSeekBar.getProgress();
	}

	public int getVolumeMax() {
		return menu.volumeSeekBar.getMax();
	}

	public void increaseVolume() {
		// DLNA volume moves by 10 on its 0–100 scale, local volume by the system step; SeekBar
		// clamps the value to its range and onProgressChanged then applies it.
		if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
			menu.volumeSeekBar.setProgress(PlaybackServiceUtil.getDLNAVolume() + 10);
		} else {
			// E.g. stream volume 8 with step 1 sets progress 9, which onProgressChanged writes as
			// the new volume.
			menu.volumeSeekBar.setProgress(DisplayUtils.getStreamVolume((Context) activity) + DisplayUtils.getVolumeStep());
		}
	}

	/**
	 * Mirror of increaseVolume, with the same steps downward; SeekBar keeps progress at zero or
	 * more.
	 */
	public void decreaseVolume() {
		if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
			menu.volumeSeekBar.setProgress(PlaybackServiceUtil.getDLNAVolume() - 10);
		} else {
			menu.volumeSeekBar.setProgress(DisplayUtils.getStreamVolume((Context) activity) - DisplayUtils.getVolumeStep());
		}
	}

	public void refreshVolumeIfShowing() {
		if (isMenuVisible())
			syncVolumeBar();
	}

	void syncVolumeBar() {
		// The flag stops onProgressChanged from writing these values back as volume changes; it is
		// cleared after both bar updates.
		updatingVolume = true;
		final int max = PlayerUtils.getMaxVolume((Context) activity);
		final int prog = PlayerUtils.getVolume((Context) activity);
		// DLNA uses a fixed 0–100 scale with the device volume; local playback uses the system max
		// and current volume read above.
		if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
			menu.volumeSeekBar.setMax(100);
			menu.volumeSeekBar.setProgress(PlaybackServiceUtil.getDLNAVolume());
		} else {
			menu.volumeSeekBar.setMax(max);
			menu.volumeSeekBar.setProgress(prog);
		}
		updatingVolume = false;
	}

}
