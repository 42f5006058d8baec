/*
 * Shows the lyric contributors of the playing song as swipeable pages with matching tabs, one
 * `LyricContributor` per author passed in the arguments. Upload counts, public lyric scores and
 * the user's own score come from `LyricContributorPresenter`; each callback writes into the shared
 * `items` list and hands it back to `ContributorPagerAdapter` for a partial refresh. `selectPage`
 * keeps `currentIndex`, the pager and the tab strip in step, and the current index decides which
 * author the profile, rating and author-list actions use. Opening the lyric editor first runs a
 * fee and cloud-file check on the io scheduler, then acts on the result on the main thread.
 */
package com.zaltatro.android.app.player.lyric.contributor;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.eq.data.EqPresetManager;
import com.zaltatro.android.app.player.LyricAuthorFragment;
import com.zaltatro.android.app.player.entity.PlayCheckCallback;
import com.zaltatro.android.app.player.entity.CheckResult;
import com.zaltatro.android.app.player.protocol.CloudFileInfoProtocol;
import com.zaltatro.android.app.player.sv.PlaybackSpeedController;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.framework.database.LyricDao;
import com.zaltatro.framework.router.FragmentRouter;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.entity.LyricAuthorResult;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * `items`, `currentIndex` and `pagerAdapter` are shared by every presenter callback, and each
 * callback changes `items` in place before calling `setItems` again.
 */
@FragmentId(id = 774158495)
public class LyricContributorFragment extends DelegateFragment
		implements View.OnClickListener, LyricContributorPresenter.LyricContributorView,
		ViewPager.PageChangeListener, SwipeViewPage.PageScrollListener {
	private SwipeTabView tabView;
	private SwipeViewPage viewPager;
	/**
	 * Holds the selected page, starting from the "key_author_index" argument; only `selectPage`
	 * changes it after `onCreate`.
	 */
	private int currentIndex = 0;
	/**
	 * Built in the same order as `authorList`, so tab i, page i and `authorList[i]` all describe
	 * the same author.
	 */
	private List<LyricContributor> items = new ArrayList<>();
	private RelativeLayout headerLayout;
	private LinearLayout editLayout;
	private KGTransTextView linkText;
	private ContributorPagerAdapter pagerAdapter;
	private ArrayList<LyricAuthorBean> authorList;
	private LyricData lyricData;
	private String songName;
	private String singerName;
	/**
	 * Looked up from `playingHash`; a value of 0 makes `onViewCreated` skip both score requests.
	 */
	private int lyricId;
	private String songHash;
	private String playingHash;
	private LyricContributorPresenter scoreHelper;
	private View backgroundView;
	private ImageView skinIcon;
	private TextView percentText;
	private KGMusic currentMusic;
	private String[] tabTitles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must carry this list, because the loop below calls `size()` on it.
		authorList = getArguments().getParcelableArrayList("key_lyric_author_list");
		songHash = getArguments().getString("key_song_hash");
		lyricData = getArguments().getParcelable("key_lyric_data");
		songName = getArguments().getString("key_song_name");
		singerName = getArguments().getString("key_singer_name");
		// `playingHash` comes from `AvatarIpcFacade`, not from the arguments, and is the key for
		// the lyric id, the author query and the editor path.
		playingHash = AvatarIpcFacade.getAvatarName();
		lyricId = LyricDao.getLyricId(playingHash);
		currentMusic = PlaybackServiceUtil.getCurKGMusicWrapper().getKGMusic();
		currentIndex = getArguments().getInt("key_author_index");
		// Every item gets the same lyric data, song name, singer name and lyric id; only the
		// author differs between items.
		for (int i = 0; i < authorList.size(); i++) {
			LyricContributor item = new LyricContributor();
			item.setAuthor(authorList.get(i));
			item.setLyricData(lyricData);
			item.setHash(songName);
			item.setContributorName(singerName);
			item.setLyricId(lyricId);
			items.add(item);
		}
		// The presenter gets this fragment as its view, so results come back through the
		// `on...Loaded`, `...Error` and `onSave...` callbacks below.
		scoreHelper = new LyricContributorPresenter(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.bv9, container, false);
		backgroundView = rootView.findViewById(R.id.koe);
		tabView = (SwipeTabView) rootView.findViewById(com.zaltatro.common.R.id.title_bar_tab_view);
		viewPager = (SwipeViewPage) rootView.findViewById(R.id.kok);
		editLayout = (LinearLayout) rootView.findViewById(R.id.kog);
		linkText = (KGTransTextView) rootView.findViewById(R.id.koj);
		// `setFlags` replaces the paint's whole flag set with the underline flag alone.
		linkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		headerLayout = rootView.findViewById(R.id.kof);
		skinIcon = rootView.findViewById(R.id.koh);
		percentText = rootView.findViewById(R.id.koi);
		// This must run after the lookups above, because it writes to `skinIcon` and
		// `percentText`.
		updateSkin();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This fills `tabTitles`, which the next line reads, so the order matters.
		initTabs();
		tabView.setTabArray(Arrays.asList(tabTitles));
		tabView.setOnTabSelectedListener(tabListener);
		styleTabs(tabView);
		pagerAdapter = new ContributorPagerAdapter(this.getContext(), this, items);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addScrollListener(this);
		viewPager.setOnPageChangeListener(this);
		editLayout.setOnClickListener(this);
		linkText.setOnClickListener(this);
		// Runs after `setAdapter` so the pager already has pages to move to.
		selectPage(currentIndex);
		scoreHelper.loadUploadCounts(items);
		// With no lyric id nothing is requested, and -1 marks the rating, score count and user
		// score as unavailable for the adapter.
		if (lyricId == 0) {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).setRating(-1);
				items.get(i).setLyricScore(-1);
				items.get(i).setTranslationScore(-1);
			}
			pagerAdapter.setItems(items);
			pagerAdapter.updateWorkCountLabels();
		} else {
			// Both requests use the first item's lyric id, which equals `lyricId` because
			// `onCreate` gave every item the same value.
			scoreHelper.loadLyricScore(items.get(0).getLyricId(), songHash);
			scoreHelper.loadUserLyricScore(items.get(0).getLyricId(), songHash);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean canSwipePrevious() {
		// Reports a previous page only when a page after the first is selected.
		return currentIndex > 0;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		tabView.updateIndicator(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// Ignores the page that is already current, so `selectPage` does not run again for a
		// change it caused itself.
		if (position != currentIndex && position >= 0 && position <= items.size()) {
			selectPage(position);
		}
	}

	@Override
	public void onPageStateChanged(int state) {

	}

	@Override
	public void onUploadCountsLoaded(Map<Long, Integer> userCountMap) {
		for (LyricContributor item : items) {
			// Map keys are longs, so the author's string id is parsed here; `Long.parseLong`
			// throws on a non-numeric id.
			long role = Long.parseLong(item.getAuthor().getUserId());
			// An author with no entry in the map keeps the upload count it already had.
			if (!userCountMap.isEmpty() && userCountMap.get(role) != null) {
				item.setUploadCount(userCountMap.get(role));
			}
		}
		pagerAdapter.setItems(items);
		pagerAdapter.updateWorkCountLabels();
	}

	@Override
	public void onUploadCountsEmpty() {
		for (LyricContributor item : items) {
			item.setUploadCount(0);
		}
		pagerAdapter.setItems(items);
		pagerAdapter.updateWorkCountLabels();
	}

	@Override
	public void onLyricScoreLoaded(LyricScoreProtocol.LyricScoreResult result) {
		if (result == null || result.getCode() != 0) {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).setRating(-1);
				items.get(i).setLyricScore(0);
			}
		} else {
			for (int i = 0; i < items.size(); i++) {
				LyricContributor item = items.get(i);
				switch (item.getAuthor().getAuthorType()) {
					case 0:
					case 1:
					case 4:
						item.setRating(result.getData().getLyricScore());
						item.setLyricScore(result.getData().getLyricScoreNum());
						break;
					case 2:
						item.setRating(result.getData().getLyricTranslationScore());
						item.setLyricScore(result.getData().getLyricTranslationScoreNum());
						break;
					case 3:
						item.setRating(result.getData().getLyricSoramimiScore());
						item.setLyricScore(result.getData().getLyricSoramimiScoreNum());
						break;
					default:
						item.setTranslationScore(-1);
						break;
				}
			}
		}
		pagerAdapter.setItems(items);
		pagerAdapter.refreshScoreViews();
	}

	@Override
	public void onUserScoreLoaded(HashMap<Integer, Integer> userScoreMap) {
		for (LyricContributor item : items) {
			switch (item.getAuthor().getAuthorType()) {
				case 0:
				case 1:
				case 4:
					item.setTranslationScore(userScoreMap.get(1));
					break;
				case 2:
					item.setTranslationScore(userScoreMap.get(2));
					break;
				case 3:
					item.setTranslationScore(userScoreMap.get(3));
					break;
				default:
					item.setTranslationScore(-1);
					break;
			}
		}
		pagerAdapter.setItems(items);
		pagerAdapter.refreshRatingBars();
	}

	@Override
	public void onLyricScoreError(String msg) {
		ToastUtils.showError(this.getContext(), "获取歌词评分失败");
		for (LyricContributor item : items) {
			item.setRating(-1);
		}
		pagerAdapter.setItems(items);
		pagerAdapter.refreshScoreViews();
	}

	@Override
	public void onUserScoreError(String msg) {

	}

	@Override
	public void onSaveSuccess() {
		// A zero rating count becomes 1 to include the score just saved; larger counts are left
		// unchanged.
		if (items.get(currentIndex).getLyricScore() == 0) {
			items.get(currentIndex).setLyricScore(1);
		}
		pagerAdapter.setItems(items);
		pagerAdapter.refreshRatingBars();
		CustomToast.showCustomIconToast(this.getContext(),
				R.drawable.b18,
				"感谢你的宝贵评分",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSaveError(String msg) {

	}

	/**
	 * Default and light skins get a fixed light background and one icon, while dark and other
	 * skins keep the background and use one of two other icons. The percent text always uses the
	 * secondary text colour at 0.6 alpha.
	 */
	private void updateSkin() {
		// This check covers only the background and the icon; `percentText` is written regardless.
		if (backgroundView != null) {
			if (SkinUtils.isDefaultSkin() || SkinUtils.isLightSkin()) {
				backgroundView.setBackgroundColor(Color.parseColor("#FAFAFA"));
				skinIcon.setImageResource(R.drawable.b1d);
			} else if (SkinUtils.isDarkSkin()) {
				skinIcon.setImageResource(R.drawable.b1e);
			} else {
				skinIcon.setImageResource(R.drawable.b1f);
			}
		}
		int color = SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), 0.6f);
		percentText.setTextColor(color);
	}

	private final SwipeTabView.OnTabSelectedListener tabListener = new SwipeTabView.OnTabSelectedListener() {
		@Override
		public void onTabSelected(int position) {
			selectPage(position);
		}
	};

	/**
	 * With a single contributor the tab strip is hidden and the role name becomes the page title.
	 * `tabTitles` still gets one entry, because `onViewCreated` passes it to `setTabArray`.
	 */
	private void initTabs() {
		this.enableTitleDelegate();
		this.initDelegates();
		getTitleDelegate().setMenuVisibility(8);
		if (items.size() == 1) {
			tabView.setVisibility(View.GONE);
			getTitleDelegate().setTitleVisible(true);
			getTitleDelegate().setTitle((CharSequence) getRoleName(items.get(0).getAuthor().getAuthorType()));
			tabTitles = new String[1];
			tabTitles[0] = getRoleName(items.get(0).getAuthor().getAuthorType());
		} else {
			getTitleDelegate().setTitleVisible(false);
			tabView.setVisibility(View.VISIBLE);
			tabTitles = new String[items.size()];
			for (int i = 0; i < items.size(); i++) {
				tabTitles[i] = getRoleName(items.get(i).getAuthor().getAuthorType());
			}
		}
	}

	/**
	 * A null tab view is left untouched; otherwise the indicator and bottom line are hidden, and
	 * unselected tabs use the title colour blended at 0.5.
	 */
	private void styleTabs(SwipeTabView tabs) {
		if (tabs == null) {
			return;
		}
		tabs.setHideIndicator(true);
		tabs.setBottomLineVisible(false);
		tabs.setBackgroundColor(Color.TRANSPARENT);
		tabs.setTabIndicatorColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
		tabs.setTabItemColor(DisplayUtil.createColorStateList(
				SkinColorUtils.applyAlphaBlend(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR), 0.5f),
				SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR)));
	}

	/**
	 * The one place that moves the pager and the tab strip together; tab taps, page changes and
	 * the initial selection all come through here.
	 */
	private void selectPage(int position) {
		currentIndex = position;
		viewPager.setCurrentItem(currentIndex);
		tabView.setCurrentItem(currentIndex);
	}

	/**
	 * Logs the click with the current song's name and hash, then opens the profile of the selected
	 * page's author; a non-numeric id is parsed as 0.
	 */
	public void openUserPage() {
		BackgroundServiceUtil.trace(new EasyTraceTask(this.getContext(), EasyTraceEvent.CLICK_CONTRIBUTOR_AVATAR)
				.setSn(PlaybackServiceUtil.getDisplayName())
				.setSh(PlaybackServiceUtil.getCurrentHashValue())
				.setFo("/播放页/歌词评分/个人头像/")
				.setKid(items.get(currentIndex).getAuthor().getUserId()));
		NavigationUtils.openUserProfile(this, StringUtils
				.parseLong(items.get(currentIndex).getAuthor().getUserId(), 0L), 0);
	}

	/**
	 * Without a network it shows a toast and opens nothing; otherwise it opens a web page through
	 * the router with the title menu and playing bar turned off.
	 */
	public void openLyricRank() {
		if (!DisplayUtils.isNetworkAvailable(this.getContext())) {
			showToast(R.string.c2a);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("web_url", "http://www2.musicapp.example/apps/userLyric/html/index.html?fo=2");
		bundle.putString("web_title", "求歌词榜");
		bundle.putBoolean("felxo_fragment_has_title_menu", false);
		bundle.putBoolean("felxo_fragment_has_playing_bar", false);
		bundle.putBoolean("felxo_fragment_exit_stop_play", true);
		bundle.putBoolean("extra_show_doubt_menu", true);
		bundle.putBoolean("extra_show_title_white", true);
		FragmentRouter.getInstance().startFragment("kugou@common@KGFelxoWebFragment", bundle);
	}

	/**
	 * An empty `playingHash` opens nothing. Otherwise the author result is read from `LyricDao` on
	 * the io scheduler, and the author page is opened on the main thread.
	 */
	public void openAuthorList() {
		if (TextUtils.isEmpty(playingHash)) {
			return;
		}
		Observable
				.just(playingHash)
				.subscribeOn(Schedulers.io())
				.map(new Func1() {
					@Override
					public Object call(Object hash) {
						return queryLyricByHash((String) hash);
					}

					public LyricAuthorResult queryLyricByHash(String hash) {
						return LyricDao.getLyricAuthorResult(hash);
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1() {
						   @Override
						   public void call(Object result) {
							   showAuthorPage((LyricAuthorResult) result);
						   }

						   public void showAuthorPage(LyricAuthorResult result) {
							   // A null result or a null or empty author list ends here without
							   // reporting or navigating.
							   if (result == null || result.getAuthorList() == null || result.getAuthorList().isEmpty()) {
								   return;
							   }
							   // The report uses the first author in the result, while the
							   // bundle's "key_user_id" is the author of the selected page.
							   StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.CLICK_LYRIC_AUTHOR_ENTRY)
									   .setSh(PlaybackServiceUtil.getCurrentHashValue())
									   .setIvar1(result.getAuthorList().get(0).getUserId()));
							   Bundle bundle = new Bundle();
							   bundle.putString("key_user_id", items.get(currentIndex).getAuthor().getUserId());
							   bundle.putParcelableArrayList("key_lyric_author_list", result.getAuthorList());
							   bundle.putString("key_lyric_id", String.valueOf(result.getLyricId()));
							   startFragment(LyricAuthorFragment.class, bundle);
						   }
					   }
				);
	}

	/**
	 * Stores the user's score on the selected item, then passes the whole list, the index and
	 * `lyricId` to the presenter; the outcome arrives in `onSaveSuccess` or `onSaveError`.
	 */
	public void updateCurrentScore(int score) {
		items.get(currentIndex).setTranslationScore(score);
		scoreHelper.reportAndSaveContribution(items, currentIndex, lyricId);
	}

	/**
	 * Result codes set by `checkEditable`; the success subscriber treats any other code as
	 * permission to open the editor.
	 */
	private static final int FEE_SONG_NOT_SUPPORT_EDIT = 2;
	private static final int FEE_LOCAL_SONG = 3;

	/**
	 * The editor opens only from the check's callback, with `playingHash` as the path and
	 * `lyricId` as the original lyric id.
	 */
	public void openEditor() {
		this.checkAndOpenEditor(new PlayCheckCallback() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_from_player", false);
				bundle.putBoolean("is_from_ting_module", true);
				bundle.putString("path", playingHash);
				bundle.putString("page_path", "歌词贡献者页面/修改");
				bundle.putParcelable("kgmusic", currentMusic);
				bundle.putInt("original_lyric_id", lyricId);
				NavigationUtils.startLyricMakeContentEditFragment(bundle);
				PlaybackSpeedController.getInstance().onLyricEditStart();
			}
		});
	}

	/**
	 * The progress dialog shown here is dismissed in both the success and the error subscriber.
	 */
	private void checkAndOpenEditor(final PlayCheckCallback callback) {
		this.showProgressDialog();
		Observable
				.just(null)
				.subscribeOn(Schedulers.io())
				.map(new Func1() {
					@Override
					public Object call(Object o) {
						return checkEditable(o);
					}

					private CheckResult checkEditable(Object o) {
						CheckResult result = new CheckResult();
						FeeResult feeRequest = new FeeResult();
						boolean unsupported;
						KGSong song = PlaybackServiceUtil.getCurKGSong();
						// With no current song or no hash, the song counts as unsupported without
						// any request.
						if (song != null && song.getHashValue() != null) {
							// The hash is lower-cased before the fee request is built from it.
							feeRequest.setHash(song.getHashValue().toLowerCase());
							feeRequest.setName(song.getSongName());
							feeRequest.setIndex(0);
							feeRequest.setType(FeeListUtils.DEFAULT_TYPE);
							FeeListUtils feeListUtils = new FeeListUtils();
							FeeResponse feeResponse = feeListUtils.requestFee(feeRequest, "", "play", 0);
							if (feeResponse != null && feeResponse.getSongInfos() != null && feeResponse.getSongInfos().size() > 0) {
								SongInfo2 songInfo = feeResponse.getSongInfos().get(0);
								// Only an entry with both payType and privilege above 0 is judged
								// by MusicFeeUtils. A missing entry, an empty list or a
								// non-positive value falls back to the EqPresetManager restriction by
								// mix id.
								if (songInfo == null || songInfo.getPayType() <= 0 || songInfo
										.getPrivilege() <= 0) {
									unsupported = EqPresetManager.getInstance().isRestricted(song.getMixId());
								} else {
									unsupported = MusicFeeUtils.isRestricted(songInfo);
								}
							} else {
								unsupported = EqPresetManager.getInstance().isRestricted(song.getMixId());
							}
						} else {
							unsupported = true;
						}
						if (unsupported) {
							result.setCode(FEE_SONG_NOT_SUPPORT_EDIT);
							return result;
						}
						// 查询当前播放歌曲的云端文件状态
						CloudFileInfoProtocol protocol = new CloudFileInfoProtocol();
						CloudFileInfoProtocol.CloudFileResult fileResult = protocol.fetchCloudFileInfo(PlaybackServiceUtil.getPlayingHashvalue());
						if (DebugLog.isDebug && fileResult != null) {
							DebugLog.d("LyricContributorFragment", "cloud file: " + fileResult.available);
						}

						if (fileResult != null && !fileResult.available) {
							result.setCode(FEE_LOCAL_SONG);
						}
						return result;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1() {
					@Override
					public void call(Object o) {
						onEditCheckResult((CheckResult) o);
					}

					public void onEditCheckResult(CheckResult result) {
						dismissProgressDialog();
						// Unsupported songs get a toast and the callback does not run; for
						// `FEE_LOCAL_SONG` the callback is marked as not a cloud file before it
						// runs.
						if (result.getCode() == FEE_SONG_NOT_SUPPORT_EDIT) {
							ToastUtils.show(getApplicationContext(), "该歌曲暂不支持歌词制作");
						} else if (result.getCode() == FEE_LOCAL_SONG) {
							callback.setCloudFile(false);
							callback.run();
						} else {
							callback.run();
						}
					}
				}, new Action1() {
					@Override
					public void call(Object o) {
						onCheckError((Throwable) o);
					}

					// An error only closes the dialog, and no message is shown.
					public void onCheckError(Throwable throwable) {
						dismissProgressDialog();
					}
				});
	}

	/**
	 * Only the edit layout, which opens the lyric rank page, and the underlined link, which opens
	 * the author list, are handled; other views do nothing.
	 */
	public void handleClick(View v) {
		switch (v.getId()) {
			case R.id.kog:
				openLyricRank();
				break;
			case R.id.koj:
				openAuthorList();
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Any failure in click tracking is swallowed so the click is still handled.
		try {
			DataCollector.getInstance().trackClick(v);
		} catch (Throwable e) {
		}
		this.handleClick(v);
	}

	/**
	 * Maps an author type to its role label; types 0, 1 and 4 share one label, and unknown types
	 * give an empty string.
	 */
	private String getRoleName(int role) {
		String title = "";
		switch (role) {
			case 0:
			case 1:
			case 4:
				title = "制词者";
				break;
			case 2:
				title = "翻译者";
				break;
			case 3:
				title = "音译者";
				break;
			default:
				break;
		}
		return title;
	}

	@Override
	public boolean isSwipeBackEnabled() {
		return true;
	}

	@Override
	public int getStatusBarActionType() {
		return 3;
	}

	@Override
	public boolean hasPlayingBar() {
		return false;
	}

	@Override
	public void onStatusChanged(int showPage) {

	}

	@Override
	public boolean hasMenu() {
		return false;
	}

}
