/*
 * A lyric search screen for the track passed in its arguments. It shows each candidate lyric as a
 * swipeable card with a live preview, a score and an author line, and lets the user apply one,
 * rate it, ask for lyrics manually or open the lyric maker. searchLyric checks the input and posts
 * work to uiHandler, a SearchHandler on getWorkLooper(), which runs the blocking search, manual
 * request, file apply and score save. Outcomes go to actionHandler, whose handlers change the
 * visible state. Cards built by LyricResultAdapter load their lyrics through lyricLoader and
 * register a LyricManager per page in LyricSessionManager, while playbackHandler ticks every 60 ms
 * to keep the preview on the current page in step with playback. searchResults, scores,
 * scoreCounts and userScores are all indexed by pager position and shared across these paths, with
 * currentPage as the cursor into them.
 */
package com.zaltatro.android.lyric;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.eq.data.EqPresetManager;
import com.zaltatro.android.app.player.entity.CheckResult;
import com.zaltatro.android.app.player.entity.MakeLyricAction;
import com.zaltatro.android.app.player.event.LyricSettingEvent;
import com.zaltatro.android.app.player.lyric.contributor.LyricContributorPresenter;
import com.zaltatro.android.app.player.lyric.contributor.LyricScoreProtocol;
import com.zaltatro.android.app.player.lyric.contributor.RatingBarHelper;
import com.zaltatro.android.app.player.protocol.CloudFileInfoProtocol;
import com.zaltatro.android.app.player.lyric.LyricFetcher;
import com.zaltatro.android.app.player.lyric.LyricResult;
import com.zaltatro.android.app.player.sv.PlaybackSpeedController;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.lyric.adapter.AbstractPagerAdapter;
import com.zaltatro.android.lyric.control.LyricController;
import com.zaltatro.android.lyric.control.LyricLoader;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.environment.CommonSettings;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.PlaybackStatistics;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.LyricFileStore;
import com.zaltatro.framework.database.LyricRecordStore;
import com.zaltatro.framework.database.lyricscore.LyricScore;
import com.zaltatro.framework.database.lyricscore.LyricScoreDao;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricDownloaderApm;
import com.zaltatro.framework.lyric.LyricFileHelper;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.LyricsParser;
import com.zaltatro.framework.lyric.display.mode.LyricTextType;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;
import com.zaltatro.framework.lyric.record.LyricFailureInfo;
import com.zaltatro.framework.lyric.record.LyricRecord;
import com.zaltatro.framework.lyric.search.LyricCandidate;
import com.zaltatro.framework.lyric.search.LyricSearcher;
import com.zaltatro.framework.lyric4.BaseLyricView;
import com.zaltatro.framework.lyric4.MultipleLineLyricView;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.LyricApplyTask;
import com.zaltatro.framework.statistics.easytrace.task.LyricMixTask;
import com.zaltatro.framework.statistics.easytrace.task.PageTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.SearchResultTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * The pager's page-change and scroll callbacks keep currentPage in step with the visible card. The
 * fragment itself is the click listener for the search and submit buttons, and handleClick tells
 * those two buttons apart.
 */
@FragmentId(450284494)
public class LyricSearchResultFragment extends DelegateFragment
    implements ViewPager.PageChangeListener, View.OnClickListener, SwipeViewPage.PageScrollListener {


	/**
	 * Runs the slow steps on whatever looper it is given; onViewCreated passes getWorkLooper(). It
	 * holds the fragment weakly, so a queued message does not keep the fragment alive. Message 1
	 * searches, 2 and 3 apply a lyric file (3 when the first card is auto-picked), 4 sends a
	 * manual lyric request and 5 saves the user's score.
	 */
	static class SearchHandler extends SafeHandler {

		private final WeakReference<LyricSearchResultFragment> mFragment;

		public SearchHandler(Looper looper, LyricSearchResultFragment lyricMainFragment) {
			super(looper);
			mFragment = new WeakReference<LyricSearchResultFragment>(lyricMainFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			final LyricSearchResultFragment fragment = mFragment.get();
			// A message that arrives after the fragment is collected or detached is dropped, so no
			// work runs against a dead screen.
			if (fragment == null || fragment.isDetached()) {
				return;
			}
			switch (msg.what) {
			case 1:
				fragment.doLyricSearch();
				break;
			case 2:
				fragment.applyLyricFile((String) msg.obj, false);
				break;
			case 3:
				fragment.applyLyricFile((String) msg.obj, true);
				break;
            // The manual request runs synchronously on this handler's looper. Its result, which
            // may be null, is handed to actionHandler as message 4. Clearing any pending 4 first
            // means at most one submit toast is queued.
            case 4:
			    // 手动求歌词
                LyricFetcher lf = new LyricFetcher(fragment.getActivity());
                LyricResult res = lf.fetch(fragment.hash, fragment.displayName);
                fragment.actionHandler.removeMessages(4);
                fragment.actionHandler.obtainMessage(4, res).sendToTarget();
			    break;
			case 5:
			    // 保存评分到本地
			    fragment.saveScoreToDb();
			    break;
			default:
				break;
			}
		}
	}

	/**
	 * Applies search and score outcomes to the views. It is built with no looper argument in
	 * onViewCreated. Message 1 shows results, 2 the network error page, 3 the empty page, 4 the
	 * submit toast, 5 the score thanks and 6 resets a cancelled rating.
	 */
	static class ActionHandler extends SafeHandler {

		private final WeakReference<LyricSearchResultFragment> mFragment;

		public ActionHandler(LyricSearchResultFragment lyricMainFragment) {
			mFragment = new WeakReference<LyricSearchResultFragment>(lyricMainFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			final LyricSearchResultFragment fragment = mFragment.get();
			if (fragment == null || fragment.isDetached()) {
				return;
			}
			switch (msg.what) {
			case 1:
				// 搜索成功，歌词展示结果
				fragment.showResultState();
				break;
			case 2:
				// 搜索失败，展示错误页
				fragment.showNetworkErrorState();
				break;
			case 3:
				// 搜索无结果，展示空页面
				fragment.showRetryState();
				break;
			case 4:
                // 手动求歌词结果
			    fragment.showSubmitToast((msg.obj instanceof LyricResult) ? (LyricResult)msg.obj : null);
			    break;
			case 5:
			    // 显示评分感谢信息
			    fragment.showScoreThanks();
			    break;
			case 6:
			    // 取消用户评分
			    fragment.resetScore();
			    break;
			default:
				break;
			}
		}
	}

	/**
	 * Always dismisses the progress dialog opened by retryLyricSearch, even when there is no
	 * result to report. A request the server marks as repeated gets the message from resources
	 * instead of the first-time text.
	 */
	private void showSubmitToast(LyricResult res) {
	    dismissProgressDialog();
	    if(res == null)
	        return;
	    if(!res.isRepeated()){
	    	ToastUtils.showCenterToast(getActivity(), "提交成功，我们将马上处理");
	    }else{
	    	ToastUtils.showCenterToast(getActivity(), getActivity().getResources().getString(R.string.c1l));
	    }
	}


	private LyricLoader lyricLoader;
	private SearchHandler uiHandler;
	private ActionHandler actionHandler;
	/**
	 * A reused buffer that buildSearchKeyword refills as "artist - track" before every search, and
	 * that traceSearchEnd also reports.
	 */
	private StringBuffer searchKeyword;
	private String trackName;
	private String artistName;
	/**
	 * Set to -1 when the "track_time" argument is absent, and passed as is to LyricSearcher.
	 */
	private long trackTime;

	private String hash;
	private long mixId;
	private LyricSearcher lyricSearcher;

	/**
	 * The merged candidates: at most five plain results followed by every mix result. Element i
	 * backs pager page i and also index i of the score lists.
	 */
	private ArrayList<LyricCandidate> searchResults = new ArrayList<LyricCandidate>(0);
	private final int firstPage = 0;
	private int currentPage = firstPage;
	/**
	 * -1 means no page is being or has been applied. uploadSelectedLyric compares against it to
	 * drop a second apply of the same page.
	 */
	private int lastSubmittedPage = -1;

	/**
	 * requestStartTime and searchEndTime are stamped in doLyricSearch. searchStartTime is set by
	 * resetLyricSearch and used as the APM start time.
	 */
	private long requestStartTime;
	private long searchStartTime;
	private long searchEndTime;
	private KGMusicWrapper curMusicWrapper = null;

	/**
	 * Used as the pager's offscreen limit, so up to three cards on each side of the current one
	 * stay built and keep their lyric loads alive.
	 */
	private static int pageCount = 3;
	private View rootView;

	private SwipeViewPage resultPager;
	private EditText trackNameInput;
	private EditText artistNameInput;
	private TextView resultCountView;
	private LyricResultAdapter resultAdapter;
	private TextView noLyricLink;
	private View touchOverlay;
	private String displayName;
	private String lyricPath;
	private String playingHash;

	/**
	 * Shared by all cards. The last card that loaded data or changed its language selector decides
	 * it.
	 */
	private LyricTextType currentLanguage = LyricTextType.Translation;

    @Override
    public boolean canScrollLeft() {
		// Reports whether the pager can still move back; it is false only on the first card.
		return currentPage > firstPage;
	}

	/**
	 * Example: artistName "A" and trackName "B" give the keyword "A - B". It must run after
	 * searchLyric's checks and after any input from the search box has been copied into the two
	 * fields.
	 */
	private void buildSearchKeyword() {
		searchKeyword.setLength(0);
		searchKeyword.append(artistName).append(" - ").append(trackName);
	}

	/**
	 * Needs initDrawables to have run (it is called in onCreate) because the input boxes take
	 * trackBoxBg and artistBoxBg, and it seeds the inputs from names read in onCreate. It ends by
	 * forcing the searching state.
	 */
	private void initViews() {
		// 结果
		resultContainer = rootView.findViewById(R.id.c6p);
		// 网络错误
		errorView = rootView.findViewById(R.id.d5n);

		// Result and error containers get a transparent background so the skin background shows
		// through.
		resultContainer.setBackgroundColor(0);
		errorView.setBackgroundColor(0);

		// 空结果，提示手动求歌词
		emptyHint = rootView.findViewById(com.zaltatro.common.R.id.common_empty);
		submitButton = (KGCommonButton) rootView.findViewById(R.id.dem);
		trackNameInput = (EditText) rootView.findViewById(R.id.dex);
		artistNameInput = (EditText) rootView.findViewById(R.id.ddc);
		trackNameInput.setBackground(trackBoxBg);
		artistNameInput.setBackground(artistBoxBg);
		tabBar = rootView.findViewById(R.id.fht);
		// With a custom background skin the tab bar is made transparent; otherwise it takes the
		// skin's TAB color.
		if(SkinUtils.isCustomBgSkin())
			tabBar.setBackgroundColor(Color.TRANSPARENT);
		else
			tabBar.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.TAB));
		searchButton = (KGTransTextView) rootView.findViewById(R.id.n1);
		// 搜索中显示效果
		CommonLoadingView loadingView = (CommonLoadingView) resultContainer.findViewById(R.id.d13);
		// The spinner uses the search timing profile from LoadingManager.
		loadingView.getLoadingPresenter().setTimeSpec(LoadingManager.timeSearch);

		// 初始化歌曲名和歌手名的输入
		trackNameInput.setText(trackName);
		// Puts the cursor after the track name, or at 0 when the name is null or empty.
		trackNameInput.setSelection(TextUtils.isEmpty(trackName) ? 0 : trackName.length());
		artistNameInput.setText(artistName);
		submitButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		// The retry button on the error page reruns the full searchLyric, including its input and
		// network checks.
		errorView.findViewById(R.id.ml).setOnClickListener(new View.OnClickListener() {
			public void onClickImpl(View v) {
				searchLyric();
			}

			@Override
			public void onClick(View v) {
				// A failure in click tracking is swallowed so it can never stop the real click
				// action below it. The same pattern wraps every listener in this class.
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable ignored) {
				}
				onClickImpl(v);
			}
		});
		resultCountView = (TextView) rootView.findViewById(R.id.a22);
		resultPager = (SwipeViewPage) rootView.findViewById(R.id.c_r);
		// 空结果页面赋图片
		try {
		    ImageView emptyImg = (ImageView)rootView.findViewById(R.id.dec);
		    emptyImg.setImageResource(com.zaltatro.common.R.drawable.search_noresult_img);
		}catch (OutOfMemoryError e) {
		}
		// 找到搜索列表
		resultAdapter = new LyricResultAdapter();
		resultPager.setOffscreenPageLimit(pageCount);
		resultPager.setPageScrollListener(this);
		resultPager.setOnPageChangeListener(this);
		// CardPageTransformer shrinks and fades the cards beside the current one.
		resultPager.setPageTransformer(false, new CardPageTransformer());
		ViewCompat.setOverScrollMode(resultPager, View.OVER_SCROLL_NEVER);
		touchOverlay = rootView.findViewById(R.id.c_d);
		// The overlay forwards every touch to the pager and returns the pager's answer, so swipes
		// made on the overlay area still move the cards.
		touchOverlay.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouchImpl(View v, MotionEvent event) {
				return resultPager.dispatchTouchEvent(event);
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					DataCollector.getInstance().trackTouch(v, event);
				} catch (Throwable ignored) {
				}
				return onTouchImpl(v, event);
			}
		});
		noLyricLink = (TextView) rootView.findViewById(R.id.fhu);
		// The whole link text is underlined, from index 0 to its length.
		SpannableString linkText = new SpannableString("没有满意的，我要求歌词");
		linkText.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
		noLyricLink.setText(linkText);
		noLyricLink.setOnClickListener(new View.OnClickListener() {
			public void onClickImpl(View v) {
				// This link submits a manual lyric request; it does not start a new search.
				retryLyricSearch();
			}

			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable ignored) {
				}
				onClickImpl(v);
			}
		});

		// 默认显示搜索状态
		showSearchingState();
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lyricLoader = new LyricLoader();
		searchKeyword = new StringBuffer();
		artistName = getArguments().getString("artist_name");
		trackName = getArguments().getString("track_name");
		curMusicWrapper = getArguments().getParcelable("kgSong");
		// Snapshot of the hash playing when the screen opened, copied into each APM record.
		playingHash = PlaybackServiceUtil.getCurrentHash();
		if(curMusicWrapper == null)
			exitFragment();
		// 相关颜色初始化
		initDrawables();
		trackTime = getArguments().getLong("track_time", -1L);
		hash = getArguments().getString("hash");
		mixId = getArguments().getLong("mixId", 0);
		displayName = getArguments().getString("displayName");
		lyricPath = getArguments().getString("lyricPath");
		// currentMusic supplies the hash for score requests and the parcel handed to the lyric
		// maker.
		currentMusic = PlaybackServiceUtil.getCurKGMusicWrapper().getKGMusic();
    }
		@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the page and builds every view before the delegates are set up in
		// onViewCreated.
		rootView = inflater.inflate(R.layout.mw, container, false);
		initViews();
		return rootView;
	}

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		enableTitleDelegate();
		initDelegates();

		getTitleDelegate().setRightViewVisibility(View.GONE);
		getTitleDelegate().setTitleClickable(true);
		getTitleDelegate().setTitle(com.zaltatro.common.R.string.title_lyric_search);
		getTitleDelegate().getBackIcon().setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
		getTitleDelegate().setTitleBackground(getResources().getDrawable(R.drawable.ks));
		actionHandler = new ActionHandler(this);
		uiHandler = new SearchHandler(getWorkLooper(), this);
		loggedIn = UserPrefs.hasValidUser();
		// 搜索歌词
		searchLyric();
	}


	@Override
	public void onResume() {
		// Marks the play type as 2 for statistics. If the user logged in or out while away, the
		// search is repeated so that per-user scores match the new account.
		super.onResume();
		PlaybackStatistics.setPlayType(2);
		if (PlaybackServiceUtil.isPlaying()) {
			PlaybackStatistics.tracePlaying();
		}
		if (loggedIn != UserPrefs.hasValidUser()) {
			loggedIn = UserPrefs.hasValidUser();
			searchLyric();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLyricSync();

		LyricSessionManager.getInstance().release();
		lyricLoader.release();
		lyricLoader = null;
	}

	@Override
	public boolean canSlide() {
		return true;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Redraws the overlay on every scroll step so it follows the moving cards.
		if (touchOverlay != null) {
			touchOverlay.invalidate();
		}
	}

	/**
	 * Makes the page current (which also restarts sync) and copies that candidate's singer, song
	 * and id into artistName, trackName and lyricId. A later search, apply or lyric-maker launch
	 * then uses this card.
	 */
	public void onLyricSelected(int position, boolean smoothScroll) {
		selectPage(position);
		artistName = resultAdapter.getItem(position).getSinger();
		trackName = resultAdapter.getItem(position).getSong();
		lyricId = resultAdapter.getItem(position).getId();
		resultAdapter.showScoreHint(position);
	}

	@Override
	public void onPageSettled(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
    	return false;
    }

    @Override
    public int getStatusBarActionType() {
        // Returns status bar action type 3 for the host.
        return 3;
    }

	private void exitFragment() {
	    finish();
	}

	/**
	 * Sizes come from dip and dimension resources and colors from the current skin. Click and
	 * long-click are turned off, so the preview can only be read.
	 */
	private void styleLyricView(MultipleLineLyricView lyricView) {
		lyricView.setCellRowMargin(DisplayUtil.dip2px(getApplicationContext(), 16));
		lyricView.setCellLineSpacing(DisplayUtil.dip2px(getApplicationContext(), 1));
		lyricView.setSubLyricMarginTop(DisplayUtil.dip2px(getApplicationContext(), 1));
		lyricView.setTextHighLightColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
		lyricView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
		lyricView.setDefaultMessageStyle(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
		lyricView.setCellLongClickEnable(false);
		lyricView.setCellClickEnable(false);
		lyricView.setBreakFactor(0.8f);
		lyricView.setTextSize(getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.textExMediumSize));
		lyricView.setTranslationTextSize(getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.textSize14));
		lyricView.setTransliterationTextSize(getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.textSize14));
	}

	/**
	 * Toggles the single view c_7. Each of the four state methods sets it explicitly.
	 */
	private void setLoadingVisibility(int visibility) {
		rootView.findViewById(R.id.c_7).setVisibility(visibility);
	}

	/**
	 * 显示搜索结果成功状态
	 */
	private void showResultState() {
        // Gives the adapter the merged results and selects the first page, which starts lyric
        // sync. The score hint is posted 500 ms later, giving the pager time to build the card
        // whose rating layout it anchors to.
        viewState = LOADED;
        setLoadingVisibility(View.VISIBLE);
        resultContainer.setVisibility(View.GONE);
        emptyHint.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        resultPager.setVisibility(View.VISIBLE);

        resultAdapter.setItems(searchResults);
        resultPager.setAdapter(resultAdapter);
        selectPage(firstPage);
        resultPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 按设置显示评分提示气泡
				resultAdapter.showScoreHint(currentPage);
			}
		}, 500);
	}

	/**
	 * 显示搜索失败状态
	 */
	private void showNetworkErrorState() {
        // The error page hides the submit button, so a manual request is only offered from the
        // empty state.
        viewState = ERROR;
        setLoadingVisibility(View.GONE);
        resultContainer.setVisibility(View.GONE);
        emptyHint.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示无结果状态
	 */
	private void showRetryState() {
        viewState = EMPTY;
        setLoadingVisibility(View.GONE);
        resultContainer.setVisibility(View.GONE);
        emptyHint.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
	}

	/**
	 * 显示搜索中状态
	 */
	private void showSearchingState() {
        viewState = LOADING;
        setLoadingVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
        emptyHint.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
	}

	/**
	 * The four view states. openLyricMaker and uploadSelectedLyric act only when the state is
	 * LOADED.
	 */
	private static final int LOADING = 1;
	private static final int LOADED = 2;
	private static final int ERROR = 3;
	private static final int EMPTY = 4;


	private int viewState = LOADING;

	/**
	 * 选择某一页
	 * @param page
	 */
	private void selectPage(int page) {
		// LyricSessionManager is told the new page so the sync and refresh calls act on that
		// page's lyric manager. The indicator is then updated and sync is rescheduled 60 ms out.
		currentPage = page;
		LyricSessionManager.getInstance().setCurrentPage(currentPage);
		resultCountView.setText(buildPageIndicator());
		scheduleLyricSync();
	}


	/**
	 * Example: currentPage 1 with 6 cards gives "2 / 6", with only the "2" drawn in the skin's
	 * primary text color.
	 */
	private SpannableString buildPageIndicator() {
		String current = String.valueOf(this.currentPage + 1);
		SpannableString span = new SpannableString(current + " / " + resultAdapter.getCount());
		span.setSpan(new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT)), 0,
				current.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}


	@Override
	protected void onSkinAllChanged() {
		super.onSkinAllChanged();
		resultCountView.setText(buildPageIndicator());
	}

	/**
	 * 开始搜索歌词信息
	 */
	private void searchLyric() {
		if (TextUtils.isEmpty(trackName) && TextUtils.isEmpty(artistName)) {
            showToast(com.zaltatro.common.R.string.no_search_key);
            return;
        }
        if (isBlank(trackName)
                && isBlank(artistName)) {
            showToast(com.zaltatro.common.R.string.no_search_key);
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(getContext());
            return;
        }

        resetLyricSearch();
        buildSearchKeyword();
        showSearchingState();
        uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessage(1);
	}

	/**
	 * 提交求歌词请求
	 */
	private void retryLyricSearch() {
	    if (!DisplayUtils.isNetworkAvailable(getContext())) {
	        showToast(R.string.c2a);
	        return;
	    }
	    if (!EnvManager.isOnline()) {
	        DisplayUtils.showOfflineDialog(getContext());
	        return;
	    }
	    showProgressDialog();
	    uiHandler.removeMessages(4);
	    uiHandler.sendEmptyMessage(4);
	}

	private boolean isBlank(String str) {
        // Example: null, "" and "  " are blank; " a " is not.
        return str == null || str.trim().isEmpty();
    }

	/**********************************************************
	 * 歌词搜索后台逻辑
	 *
	 ***********************************************************/
	private long lyricId;
	private long lyricKey = 0;
	
    /**
     * Runs on uiHandler's looper and blocks in search(false). Any earlier searcher is cancelled
     * first. If either the plain or the mix list has items, the merged list's first entry becomes
     * the default selection, scores are requested and message 1 is sent. If neither has items,
     * isEmptyResult separates a genuine empty answer (message 3) from a failure (message 2), and
     * each case is traced and reported as an APM failure with its own codes.
     */
    private void doLyricSearch() {
        if (lyricSearcher != null) {
            lyricSearcher.cancel();
            lyricSearcher = null;
        }
        requestStartTime = SystemClock.elapsedRealtime();
        curMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        lyricSearcher = new LyricSearcher(searchKeyword.toString(), trackTime, hash, mixId);
        searchEndTime = SystemClock.elapsedRealtime();
        ArrayList<LyricCandidate> items = lyricSearcher.search(false);
        ArrayList<LyricCandidate> mixItems = this.lyricSearcher.getMixResults();
        if (items.size() > 0 || mixItems.size() > 0) {
        	mergeSearchResults(items, mixItems);
        	this.lyricId = searchResults.get(0).getId();
        	this.artistName = searchResults.get(0).getSinger();
        	this.trackName = searchResults.get(0).getSong();
            lyricKey = lyricSearcher.getSearchKey();
            // When a lyric file is already in use, its record id is looked up so the matching card
            // can show its use button as disabled.
            if (!TextUtils.isEmpty(lyricPath))
                this.usedLyricId = LyricRecordStore.getLyricId(lyricPath);
            fetchLyricScores();
        	actionHandler.sendEmptyMessage(1);
            BackgroundServiceUtil.trace(new SearchResultTask(getContext(), -1, false));
            traceSearchEnd(items.size(), mixItems.size(), 1);
        } else {
            // An empty answer keeps the search-success flag of 1 in traceSearchEnd. Only the
            // failure branch reports 0.
            if (lyricSearcher.isEmptyResult()) {
                actionHandler.sendEmptyMessage(3);
                BackgroundServiceUtil.trace(new SearchResultTask(getContext(), 18, false));
    			BackgroundServiceUtil.trace(new EasyTraceTask(this.getActivity(), EasyTraceEvent.LYRIC_SEARCH_EMPTY));
                traceSearchEnd(0, 0, 1);
                LyricFailureInfo lyricFailureInfo = new LyricFailureInfo();
                lyricFailureInfo.setErrorType("E5");
                lyricFailureInfo.setErrorReason("24");
                lyricFailureInfo.setErrorCode(15);
                reportLyricFailure(lyricFailureInfo);
            } else {
                actionHandler.sendEmptyMessage(2);
                BackgroundServiceUtil.trace(new SearchResultTask(getContext(), 0, false));
                traceSearchEnd(0, 0, 0);
                LyricFailureInfo lyricFailureInfo = new LyricFailureInfo();
                // The searcher's own error type and reason are used when it has one; otherwise
                // fixed defaults are reported.
                if (lyricSearcher.hasError()) {
                    lyricFailureInfo.setErrorType(lyricSearcher.getError().getErrorType());
                    lyricFailureInfo.setErrorReason(lyricSearcher.getError().getErrorReason());
                    lyricFailureInfo.setErrorCode(1);
                    reportLyricFailure(lyricFailureInfo);
                } else {
                    lyricFailureInfo.setErrorType("E2");
                    lyricFailureInfo.setErrorReason("15");
                    lyricFailureInfo.setErrorCode(10);
                    reportLyricFailure(lyricFailureInfo);
                }
            }
        }
    }

    // 歌词打分
    private List<Float> scores = new ArrayList<Float>(0);
    // 打分人数
    private List<Integer> scoreCounts = new ArrayList<Integer>(0);
    // 用户打分
    private List<Integer> userScores = new ArrayList<Integer>(0);
    /**
     * Clears the three lists, then for every candidate requests the total score; a response with
     * code 0 adds its score and count, and anything else adds -1 and 0. A user score is requested
     * only for candidates with an author while a user is logged in; every other candidate gets -1
     * at once.
     */
    private void fetchLyricScores() {
    	scores.clear();
    	scoreCounts.clear();
    	userScores.clear();
    	if(searchResults != null && searchResults.size() > 0)
        for(final LyricCandidate item : searchResults){
            // 获取歌词打分
            LyricScoreProtocol.fetchLyricScore((int)item.getId(), currentMusic.getHashValue()).subscribe(new rx.functions.Action1() {
                @Override
                public void call(Object o) {
                    onScoreResult((LyricScoreProtocol.LyricScoreResult) o);
                }

                public void onScoreResult(LyricScoreProtocol.LyricScoreResult res) {
                    if(res != null && res.getCode() == 0){
                        scores.add(Float.valueOf(res.getData().getLyricScore()));
                        scoreCounts.add(res.getData().getLyricScoreNum());
                    }else{
                        scores.add(-1f);
                        scoreCounts.add(0);
                    }
                }
            }, new rx.functions.Action1() {
                @Override
                public void call(Object o) {
                    onScoreError((Throwable) o);
                }

                public void onScoreError(Throwable throwable) {
                    scores.add(-1f);
                    scoreCounts.add(0);
                }
            });
            // 如果有制作者获取歌词用户打分
            if(item.hasAuthor() && UserPrefs.hasValidUser()){
                LyricScoreProtocol.fetchUserLyricScore((int)item.getId(), UserPrefs.getValidUserId(), currentMusic.getHashValue())
                        .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        return toUserScore((LyricScoreProtocol.UserLyricScore) o);
                    }

                    // The server value wins unless it is -1, in which case the locally saved score
                    // is used. Example: the server returns code 0 with score -1 and the local
                    // database holds 4, so the result is 4. With no usable answer and no local
                    // row, the result is -1.
                    public Integer toUserScore(LyricScoreProtocol.UserLyricScore res) {
                        LyricScore localScore = LyricScoreDao.queryScore(String.valueOf(UserPrefs.getValidUserId()), String.valueOf(item.getId()));
                        if(res != null && res.getCode() == 0){
                            if(res.getData().getLyricScore() == -1){
                                if(localScore != null)
                                    return localScore.getLyricScore();
                            }
                            return res.getData().getLyricScore();
                        }
                        if(localScore != null)
                            return localScore.getLyricScore();
                        return -1;
                    }
                }).subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onUserScore((Integer) o);
                    }

                    public void onUserScore(Integer integer) {
                        userScores.add(integer);
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onUserScoreError((Throwable) o);
                    }

                    public void onUserScoreError(Throwable throwable) {
                        userScores.add(-1);
                    }
                });
            }else {
                userScores.add(-1);
            }
        }
    }

    /**
     * fs is 1 for results or an empty answer and 0 for a failure, and svar1 carries the mix count.
     * The playing duration is rounded from milliseconds to seconds by adding 0.5 and truncating:
     * 185400 ms gives 185 and 185600 ms gives 186.
     */
    private void traceSearchEnd(int size, int snSize, int fs) {
        PageTraceTask searchEndTask = new PageTraceTask(EasyTraceEvent.LYRIC_SEARCH_END);
        searchEndTask.setFt("搜索结束");
        searchEndTask.setSh(hash);
        if(curMusicWrapper != null)
        	searchEndTask.setSn(curMusicWrapper.getDisplayName());
        float themeSn = PlaybackServiceUtil.getDuration()/(float)1000+0.5f;
        searchEndTask.setSt(DateUtils2.formatDuration(getContext(), (long) themeSn));
        searchEndTask.setKw(searchKeyword.toString());
        searchEndTask.setTotalCount(String.valueOf(size));
        searchEndTask.setFs(String.valueOf(fs));
        searchEndTask.setSvar1(String.valueOf(snSize));
        searchEndTask.setKid(CommonStats.getInstance().getString(67, String.valueOf(0)));
        BackgroundServiceUtil.trace(searchEndTask);
    }

    /**
     * Example: 8 plain results and 2 mix results give 7 cards, the five best-ranked plain ones
     * followed by both mix ones.
     */
    private void mergeSearchResults(ArrayList<LyricCandidate> items, ArrayList<LyricCandidate> mixItems) {
        this.searchResults.clear();
        int count = items.size() > 5 ? 5 : items.size();
        for (int i = 0; i < count; i++) {
        	this.searchResults.add(items.get(i));
        }
        this.searchResults.addAll(mixItems);
    }

	/**********************************************************
	 * 歌词时钟同步
	 *
	 ***********************************************************/
    public void scheduleLyricSync() {
        scheduleLyricSyncDelayed(60L);
    }

    /**
     * Removing pending ticks before sending keeps exactly one tick queued, however often this is
     * called.
     */
    public void scheduleLyricSyncDelayed(long delay) {
        playbackHandler.removeMessages(0);
        playbackHandler.sendEmptyMessageDelayed(0, delay);
    }

    public void stopLyricSync() {
        playbackHandler.removeMessages(0);
    }

    /**
     * Does nothing until the player's data source is ready or while sync is paused. Otherwise it
     * pushes the playback position to the session's current page and redraws. Any exception is
     * swallowed so one bad tick cannot break the handler.
     */
    public void syncLyricPosition() {
        try {
            if (!PlaybackServiceUtil.isDataSourcePrepared()) {
                return;
            }
            if (playbackSyncPaused) {
                return;
            }
            long position = PlaybackServiceUtil.getCurrentPosition();
            LyricSessionManager.getInstance().syncPosition(position);
            LyricSessionManager.getInstance().refresh();
        } catch (Exception ignored) {

        }
    }

    /**
     * Reschedules only while playing, so the tick loop stops when playback pauses and resumes on
     * the next selectPage.
     */
    private void restartLyricSync() {
        if (!PlaybackServiceUtil.isPlaying())
            return;
        playbackHandler.removeMessages(0);
        playbackHandler.sendEmptyMessageDelayed(0, 60L);
    }

    /**
     * When true, each tick skips the position update but the loop continues.
     */
    private boolean playbackSyncPaused;
    private final int MSG_CHECK_PLAYING = 0;
    private final int MSG_SET_STATE = 1;

    /**
     * Message 0 is the sync tick. It stops the loop, without rescheduling, whenever this screen's
     * hash differs from the playing hash or either is empty. Message 1 arrives 100 ms after
     * applyLyricFile. Its Boolean says whether the first card was auto-applied; true shows a
     * failure-style toast, and false shows success and posts LyricSettingEvent. Both then close
     * the screen.
     */
    private Handler playbackHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			case MSG_CHECK_PLAYING:
				String cureHash = PlaybackServiceUtil.getCurrentHash();
				if(TextUtils.isEmpty(hash) || TextUtils.isEmpty(cureHash)
    					|| !hash.equals(cureHash))
               	 return;
				syncLyricPosition();
				restartLyricSync();
				break;
			case MSG_SET_STATE:
				boolean isFirstPage = Boolean.parseBoolean(msg.obj.toString());
				if(isFirstPage)
					showFailToast("本歌曲已关闭歌词显示");
				else{
				    showSuccessedToast("歌词设置成功");
				    EventBus.getDefault().post(new LyricSettingEvent(true));
				}
				finish();
				break;

			default:
				break;
			}
        }
    };

private boolean initialized = true;
	/**
	 * -1 means no lyric file was in use when the search ran.
	 */
	private int usedLyricId = -1;
	private KGTransTextView searchButton;
	private KGCommonButton submitButton;
	private View tabBar;
	private GradientDrawable trackBoxBg;
	private GradientDrawable artistBoxBg;
	private View errorView;
	private View emptyHint;
	private View resultContainer;
    /**
     * Login state as of the last check, compared in onResume.
     */
    private boolean loggedIn;
    /**
     * The search button (n1) hides the keyboard and copies both inputs into the name fields before
     * searching. The submit button (dem) traces the request, then runs the same manual request as
     * the link.
     */
    public void handleClick(View view) {
        int id = view.getId();
        if (id == R.id.n1) {
            // 开始搜索
        	DisplayUtil.hideSoftInput(getContext());
            trackName = trackNameInput.getText().toString();
            artistName = artistNameInput.getText().toString();
            searchLyric();
        } else if (id == R.id.dem) {
           	BackgroundServiceUtil.trace(new EasyTraceTask(this.getActivity(), EasyTraceEvent.LYRIC_REQUEST_SUBMIT).setSn(PlaybackServiceUtil.getDisplayName()).setSh(PlaybackServiceUtil.getCurrentHash()).setSt(String.valueOf(PlaybackServiceUtil.getDuration())));
            retryLyricSearch();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignored) {
        }
        handleClick(v);
    }

    /**
     * Acts only on loaded results. A logged-out user is sent to login. Otherwise the lyric file
     * path for lyricId is resolved now, and the maker opens only after checkLyricMakePermission
     * approves. The song flag in the bundle is added, as false, only when the check says so.
     */
    private void openLyricMaker() {
        if (viewState == LOADED) {
            if (!UserPrefs.hasValidUser()) {
                // 统计：未登录制作界面弹出登陆注册
				StatisticsReporter.traceKey(EasyTraceKeys.LOGIN_FROM_LYRIC);
                KGSystemUtil.startLoginFragment(getContext(), false, "其他");
            } else {
            	final String path = lyricLoader.getLyricPath(String.valueOf(lyricId));
            	checkLyricMakePermission(new MakeLyricAction(){
            		@Override
            		public void run(){
		                Bundle arg = new Bundle();
		                arg.putBoolean("is_from_player", false);
	                	arg.putString("path", path);
		                arg.putString("page_path", "歌词搜索页面/修改");
		                arg.putParcelable("kgmusic", currentMusic);
		                arg.putInt("original_lyric_id", (int)lyricId);
		                if(!isKugouSong())
		                	arg.putBoolean("is_kugou_song", false);
		                NavigationUtils.startLyricGuideFragment(arg);
		                // Playback speed is reset before handing over to the lyric maker.
		                PlaybackSpeedController.getInstance().reset();
            		}
            	});
                if (DebugLog.isDebug) {
                    DebugLog.log("lyric maker event " + String.valueOf(lyricId));
                }
            }
        }
    }

    /**
     * lastSubmittedPage stops a second apply of the same page. It is set here and cleared when the
     * apply fails, so once a page is applied only a different page passes. This method only posts the path; the copy runs on
     * uiHandler.
     */
    private void uploadSelectedLyric(boolean isFirst) {
        // 防重复提交
        if (lastSubmittedPage == currentPage) {
            return;
        }
        lastSubmittedPage = currentPage;
        int what = 0;
        if (viewState == LOADED) {
        	// isFirst forces card 0's id and message 3; otherwise the id chosen by onLyricSelected
        	// is used with message 2. The lyric path is resolved here, but uiHandler does the file
        	// work.
        	lyricId = isFirst ? resultAdapter.getItem(0).getId() : lyricId;
        	what = isFirst ? 3 : 2;
        	final String path = lyricLoader.getLyricPath(String.valueOf(lyricId));
        	Message msg = uiHandler.obtainMessage(what);
        	msg.obj = path;
            uiHandler.sendMessage(msg);
        	LyricMixTask task = new LyricMixTask(getContext(), EasyTraceEvent.LYRIC_MIX_USE);
			task.setMixId(String.valueOf(mixId));
			BackgroundServiceUtil.trace(task);
        }
    }

    /**
     * Runs on uiHandler's looper. If the downloaded file exists, a permanent path is derived from
     * it. That file is replaced by a copy, its offset is reset, a record is written, the player is
     * told through the change_lyr broadcast, and playbackHandler gets message 1 a hundred
     * milliseconds later. A missing file only shows a toast. The result is traced with the lyric
     * data of lastSubmittedPage, and a failure clears lastSubmittedPage so the same card can be
     * applied again.
     */
    private void applyLyricFile(String tempPath, boolean isFirstPage) {
        final Intent intent;
        /**
         * 给apm上报提供的状态
         * 0：使用失败
         * 1：使用成功
         */
        final int state;
    	if (tempPath != null
                && FileUtils2.isFileExist(tempPath)) {
            // The extension keeps its dot, so "Song-123.krc" gives ".krc".
            String ext = tempPath.substring(tempPath.lastIndexOf("."), tempPath.length());
            // Example: with hash "abc", "Song-123.krc" becomes "Song-abc.krc". The numeric suffix
            // before a krc, lrc or txt extension is replaced by the track hash, and the temporary
            // lyrics directory is then swapped for the permanent one.
            String lrcPath = tempPath.replaceAll("-\\d+\\.((krc)|(lrc)|(txt))", "-" + hash + ext);
            lrcPath = lrcPath.replace(StoragePaths.tempLyricsDir, StoragePaths.lyricsDir);
            // Copying is skipped when the derived path equals the source, so a file already in
            // place is never deleted before being copied onto itself.
            if (!TextUtils.isEmpty(lrcPath) && !TextUtils.isEmpty(tempPath)
                    && !lrcPath.equals(tempPath)) {
                LyricFileHelper.deleteLyric(lrcPath);
                FileUtils2.copyFile(tempPath, lrcPath);
            }
            LyricFileStore.saveOffset(lrcPath, 0);
            saveLyricRecord(lrcPath, isFirstPage);
            intent = new Intent("com.zaltatro.android.music.musicservicecommand.change_lyr");
            intent.putExtra("source_apm_lyric_load", 7);
            BroadcastHelper.sendBroadcast(intent);
            playbackHandler.sendMessageDelayed(playbackHandler
                    .obtainMessage(1, isFirstPage), 100);
            state = 1;
        } else {
            showFailToast("歌词文件仍未加载完成，不可使用");
            state = 0;
        }
        // The lyric manager and candidate are looked up by lastSubmittedPage, the page that was
        // submitted, not by whatever page is current now.
        LyricData lyricData = LyricSessionManager.getInstance().getLyricManager(lastSubmittedPage) != null ?
        		LyricSessionManager.getInstance().getLyricManager(lastSubmittedPage).getLyricData() : null;
        LyricCandidate searchItem = LyricSessionManager.getInstance().getSearchItem(lastSubmittedPage);
        boolean isContainContributor = searchItem != null ? searchItem.hasContributor() : false;
        BackgroundServiceUtil.trace(new LyricApplyTask(KGApplication.getContext(), EasyTraceEvent.LYRIC_APPLY, tempPath, lyricData, lyricId + "", state, isContainContributor));
        if (state == 0) {
            lastSubmittedPage = -1;
        }
    }

    private void saveLyricRecord(String tempPath, boolean isFirstPage) {
        // Receives the permanent path from applyLyricFile. The candidate is card 0 for an
        // auto-pick and otherwise the page current when this runs. Lyrics are re-enabled for the
        // hash before the record is inserted as enabled with source 4 and state 1.
        final LyricCandidate searchItem = searchResults.get(isFirstPage ? firstPage : currentPage);
        LyricFileHelper.markLyricUsed(tempPath);
        LyricRecordStore.setLyricDisabled(hash, false);
        LyricRecord lyricRecord = new LyricRecord();
        lyricRecord.setLyricId((int) searchItem.getId());
        lyricRecord.setPath(tempPath);
        lyricRecord.setEnabled(true);
        lyricRecord.setAutoSelected(isFirstPage);
        lyricRecord.setTime(System.currentTimeMillis() + "");
        lyricRecord.setScore(searchItem.getScore() + "");
        lyricRecord.setDuration(searchItem.getDuration());
        lyricRecord.setOffset(searchItem.getOffset());
        lyricRecord.setHash(hash);
        lyricRecord.setSourceType(4);
        lyricRecord.setState(1);
        lyricRecord.setSearchKey(lyricKey);
        LyricRecordStore.insert(lyricRecord);
    }

    /**********************************************************
     * 歌词制作相关操作
     *
    ***********************************************************/
    private View.OnClickListener applyClickListener = new View.OnClickListener() {
        public void onClickImpl(View view) {
            uploadSelectedLyric(false);
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable ignored) {
            }
            onClickImpl(view);
        }
    };
    private View.OnClickListener makeLyricClickListener = new View.OnClickListener() {
        public void onClickImpl(View v) {
            openLyricMaker();
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable ignored) {
            }
            onClickImpl(v);
        }
    };
    /**
     * Each tip icon opens a new tip window aligned to its right edge, and the field keeps only the
     * latest one.
     */
    private View.OnClickListener tipClickListener = new View.OnClickListener() {
        public void onClickImpl(View v) {
            if (v.getId() == R.id.fhr) {
                infoTipWindow = new LyricTipWindow(getContext(), "每天24：00更新总分数");
                infoTipWindow.showAlignedRight(v);
            } else if (v.getId() == R.id.fhm) {
                infoTipWindow = new LyricTipWindow(getContext(), "歌词评分以用户使用度来计算");
                infoTipWindow.showAlignedRight(v);
            }
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable ignored) {
            }
            onClickImpl(v);
        }
    };

    /**
     * itemBgDrawable is one shared background for every card. pendingScore holds the star value
     * until the confirm dialog is answered.
     */
    private GradientDrawable itemBgDrawable;
	private KGMusic currentMusic;
	private MessageDialog scoreDialog;
	private float pendingScore;
	private LyricTipWindow infoTipWindow;
	private LyricTipWindow scorePopup;
    /**
     * Runs in onCreate, before initViews installs these drawables. Cards get a 10 dp corner
     * radius, and with a custom background skin a fixed translucent color replaces the TAB color.
     * Both input boxes use half of dimension o0 for all eight radii, which round each corner's x
     * and y alike.
     */
    private void initDrawables() {
        itemBgDrawable = new GradientDrawable();
        if(SkinUtils.isCustomBgSkin())
        	itemBgDrawable.setColor(Color.parseColor("#7F000000"));
        else itemBgDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.TAB));
        itemBgDrawable.setCornerRadius(DisplayUtil.dip2px(getApplicationContext(), 10));
        // 设置歌手输入框背景
        artistBoxBg = new GradientDrawable();
        artistBoxBg.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        float boxRadius = getResources().getDimension(R.dimen.o0);
        float d = boxRadius / 2;
        artistBoxBg.setCornerRadii(new float[] {d, d, d, d, d, d, d, d});

        // 设置歌曲名输入框背景
        trackBoxBg = new GradientDrawable();
        trackBoxBg.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        trackBoxBg.setCornerRadii(new float[] {d, d, d, d, d, d, d, d});
    }

    @Override
    public void onPageSelected(int position, boolean smoothScroll) {
    	try {
    		DataCollector.getInstance().trackPage((Object) this);
    	} catch (Throwable ignored) {
    	}
        onLyricSelected(position, smoothScroll);
    }

    // 歌词打点错误相关的字段
    private void resetLyricSearch() {
        searchStartTime = SystemClock.elapsedRealtime();
        reportedLyricIds.clear();
    }

    /**
     * finishApmRecord reports only while reportedLyricIds is empty, so each search sends at most
     * one per-card load result. apmRecords holds one record per card id, created in createPage and
     * overwritten if a page is rebuilt.
     */
    private Set<Long> reportedLyricIds = new HashSet<Long>();
    private Map<Long, LyricDownloaderApm.LyricApm> apmRecords = new HashMap<Long, LyricDownloaderApm.LyricApm>();

    private void createApmRecord(long lyricId) {
        LyricDownloaderApm.LyricApm apmRecord = new LyricDownloaderApm.LyricApm();
        apmRecord.lyricId = String.valueOf(lyricId);
        apmRecord.startTime = SystemClock.elapsedRealtime();
        apmRecords.put(lyricId, apmRecord);
    }

    /**
     * Fills the card's stored record, which must exist and must have failure info, with the
     * outcome, source 7 and the snapshot playingHash. It then marks the id as reported and sends
     * the record timed from searchStartTime.
     */
    private void finishApmRecord(long lyricId, boolean state, LyricFailureInfo info) {
        if (!reportedLyricIds.isEmpty()) {
            return;
        }

        if(info == null)
            return;

        LyricDownloaderApm.LyricApm apmRecord = apmRecords.get(lyricId);
        if (apmRecord == null) {
            return;
        }
        apmRecord.lyricId = String.valueOf(lyricId);
        apmRecord.success = state;
        apmRecord.errorCode = info.getErrorCode();
        apmRecord.errorReason = info.getErrorReason();
        apmRecord.errorType = info.getErrorType();
        apmRecord.source = 7;
        apmRecord.playingHash = playingHash;
        apmRecord.recordId = String.valueOf(lyricId);
        if(curMusicWrapper != null)
        apmRecord.songName = curMusicWrapper.getDisplayName();
        reportedLyricIds.add(lyricId);

        reportApm(searchStartTime, apmRecord);
    }

    /**
     * Covers failures of the whole search, which have no lyric id. It is not limited by
     * reportedLyricIds, so each call sends a report.
     */
    private void reportLyricFailure(LyricFailureInfo info) {
        LyricDownloaderApm.LyricApm apmRecord = new LyricDownloaderApm.LyricApm();
        apmRecord.success = false;
        apmRecord.errorCode = info.getErrorCode();
        apmRecord.errorReason = info.getErrorReason();
        apmRecord.errorType = info.getErrorType();
        if(curMusicWrapper != null)
        apmRecord.songName = curMusicWrapper.getDisplayName();
        reportApm(searchStartTime, apmRecord);
    }

    /**
     * The start time is handed to LyricsParser before the record, because the report is timed from
     * it.
     */
    private void reportApm(long startTime, LyricDownloaderApm.LyricApm record) {
        LyricsParser.setStartTime(startTime);
        LyricsParser.report(record);
    }

    /**
     * The dialog is built once and reused, and its listener reads pendingScore, so a confirm
     * always submits the latest star value. Cancel posts message 6 to clear the stars. The dialog
     * cannot be dismissed without choosing.
     */
    private void showRatingConfirm(final RatingBar ratingBar, final float rating){
        pendingScore = rating;
        if(scoreDialog == null){
            scoreDialog = new MessageDialog(getContext());
            scoreDialog.setButtonMode(2);
            scoreDialog.setTitleVisible(false);
            scoreDialog.setPositiveHint("确定");
            scoreDialog.setNegativeHint("取消");
            scoreDialog.setMessage("提交评分后不可再修改，确定提交吗");
            scoreDialog.setCancelable(false);
            scoreDialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    submitLyricScore(pendingScore);
                }

                @Override
                public void onNegativeClick() {
                    actionHandler.sendEmptyMessage(6);
                }

                @Override
                public void onOptionClick(DialogOption option) {

                }
            });
        }
        scoreDialog.show();
    }

    /**
     * Traces the star text, records the rating for the current page in memory, then has uiHandler
     * save it through message 5. The save in turn posts actionHandler's thanks.
     */
    private void submitLyricScore(final float rating){
         EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.LYRIC_SCORE_SUBMIT);
        StatisticsReporter.trace(task.setSvar1(LyricContributorPresenter.getStarText((int) rating))
        		.setSvar2("1").setIvar1(String.valueOf(UserPrefs.getValidUserId()))
                .setCustom("kid",String.valueOf(searchResults.get(currentPage).getId())));

        userScores.set(currentPage, (int) rating);

        uiHandler.removeMessages(5);
        uiHandler.sendEmptyMessage(5);
    }

    private void saveScoreToDb() {
        // No scheduler is given, so the body runs on the subscribing thread, uiHandler's looper. A
        // missing row is inserted with translation and transliteration scores of -1; an existing
        // row only gets its lyric score updated. A failed save is ignored, and no thanks is shown.
        rx.Observable.create(new rx.Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                onSubscribe((Subscriber) o);
            }

            public void onSubscribe(Subscriber<? super Boolean> subscriber) {
                LyricScore score;
                String LyricId = String.valueOf(searchResults.get(currentPage).getId());
                score = LyricScoreDao.queryScore(String.valueOf(UserPrefs.getValidUserId()), LyricId);
                if(score == null){
                    score = new LyricScore();
                    score.setLyricId(LyricId);
                    score.setUserId(String.valueOf(UserPrefs.getValidUserId()));
                    score.setLyricScore(userScores.get(currentPage));
                    score.setTranslationScore(-1);
                    score.setTransliterationScore(-1);
                    LyricScoreDao.insertScore(score);
                }else {
                    score.setLyricScore(userScores.get(currentPage));
                    LyricScoreDao.updateScore(score);
                }
                subscriber.onNext(true);
            }
        }).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onSaved((Boolean) o);
            }

            public void onSaved(Boolean aBoolean) {
                // 反馈打分成功
                actionHandler.sendEmptyMessage(5);
            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onSaveError((Throwable) o);
            }

            public void onSaveError(Throwable throwable) {
            }
        });
    }

    /**
     * Redraws the page's stars. A count of -1 or 0 becomes 1, so the first rater sees "1人评分"
     * instead of no count.
     */
    private void showScoreThanks(){
        CustomToast.showCustomIconToast(getContext(), R.drawable.b18, "感谢你的宝贵评分", Toast.LENGTH_SHORT).show();
        // 更新评分展示，无人评分时显示为1人
        resultAdapter.refreshUserScore(currentPage);
        if(scoreCounts.get(currentPage) == -1 || scoreCounts.get(currentPage) == 0){
            scoreCounts.set(currentPage, 1);
            resultAdapter.refreshScoreCount(currentPage);
        }
    }

    /**
     * 0 marks a cancelled rating. refreshUserScore then hides the level text and leaves the bar
     * editable.
     */
    private void resetScore() {
    	userScores.set(currentPage, 0);
    	resultAdapter.refreshUserScore(currentPage);
    }

    /**
     * The pattern has no integer digit, so 4.56 gives "4.6" but 0.5 gives ".5".
     */
    private String formatScore(float score) {
        DecimalFormat format = new DecimalFormat(".0");
        return format.format(score);
    }

    /**
     * The night skin takes precedence over a custom background skin, and the default icon is used
     * for any other skin.
     */
    private int getScoreIconRes() {
        if(SkinUtils.isNightSkin())
            return R.drawable.b1t;
        if(SkinUtils.isCustomBgSkin())
            return R.drawable.b1s;
        return R.drawable.b1r;
    }

    /**
     * Counts above 10000 are shown in units of 万 with one decimal: 12345 gives "1.2万". 10000
     * itself stays "10000".
     */
    private String formatCount(int scoreCount) {
        if(scoreCount > 10000){
            DecimalFormat format = new DecimalFormat("0.0");
            return format.format(scoreCount*1.0/10000) + "万";
        }
        return "" + scoreCount;
    }

    /**
     * The card under transformation is scaled and faded by its distance from the center. At
     * position 0 it has scale 0.85+0.15=1 and alpha 0.8+0.2=1. At ±0.5 it has scale 0.925 and
     * alpha 0.9. Anything beyond ±1 stays at 0.85 and 0.8.
     */
    class CardPageTransformer implements ViewPager.PageTransformer {
        public CardPageTransformer() {}

        @Override
        public void transformPage(View pageView, float position) {
            float minScale = 0.85f;
            float minAlpha = 0.8f;
            if(position < -1){
                pageView.setScaleX(minScale);
                pageView.setScaleY(minScale);
                pageView.setAlpha(minAlpha);
            }else if(position <= 1){
                float curRate = (1 - Math.abs(position)) * 0.14999998f + minScale;
                // Cards to either side are moved toward the center by curRate pixels.
                if(position > 0)
                    pageView.setTranslationX(-curRate);
                else if(position < 0)
                    pageView.setTranslationX(curRate);
                pageView.setScaleY(curRate);
                pageView.setScaleX(curRate);
                float curAlpha = (1 - Math.abs(position)) * 0.19999999f + minAlpha;
                pageView.setAlpha(curAlpha);
            }else{
                pageView.setScaleX(minScale);
                pageView.setScaleY(minScale);
                pageView.setAlpha(minAlpha);
            }
        }
    }

    /**
     * Picks the drawable by read-only state and skin, so it must run after setIsIndicator. Night
     * skin wins over a custom background skin, as in getScoreIconRes.
     */
    private void styleRatingBar(RatingBar rb) {
        if(rb.isIndicator()){
            if(SkinUtils.isNightSkin())
                RatingBarHelper.setRatingBarDrawable(rb, R.drawable.agd);
            else if(SkinUtils.isCustomBgSkin())
                RatingBarHelper.setRatingBarDrawable(rb, R.drawable.agc);
            else
                RatingBarHelper.setRatingBarDrawable(rb, R.drawable.age);
        }else{
            if(SkinUtils.isNightSkin())
                RatingBarHelper.setRatingBarDrawable(rb, R.drawable.aga);
            else if(SkinUtils.isCustomBgSkin())
                RatingBarHelper.setRatingBarDrawable(rb, R.drawable.ag_);
            else
                RatingBarHelper.setRatingBarDrawable(rb, R.drawable.agb);
        }
    }

    /**
     * Only 1, 2, 4 and 5 have their own words. 3 and any other value, including -1 and 0, fall
     * back to "一般".
     */
    private String getScoreLevelText(int res) {
        switch (res){
            case 1:
                return "很差";
            case 2:
                return "差";
            case 4:
                return "好";
            case 5:
                return "很好";
            default:
                return "一般";
        }
    }

    /**
     * Shows the progress dialog, then checks on the io scheduler whether the playing song allows
     * lyric making. Code 2 means restricted and shows a toast. Code 3 means the cloud-file lookup
     * says the song is unavailable, so the action runs with its song flag set to false. Any other
     * result runs the action unchanged. A thrown error only dismisses the dialog.
     */
    private void checkLyricMakePermission(final MakeLyricAction action) {
        showProgressDialog();
    	rx.Observable.just((Object)null).subscribeOn(Schedulers.io()).map(new rx.functions.Func1(){
			@Override
			public Object call(Object res) {
				return check(res);
			}

			public CheckResult check(Object res) {
				CheckResult result = new CheckResult();
                // 检测歌曲是否受限
                boolean restricted = true;
                FeeResult feeResult = new FeeResult();
                KGSong song = PlaybackServiceUtil.getCurKGSong();
                if (song != null && song.getHash() != null) {
                    // The hash is lowercased before the fee request.
                    feeResult.setHash(song.getHash().toLowerCase());
                    feeResult.setName(song.getDisplayName());
                    feeResult.setAlbumId(0);
                    feeResult.setBehavior(FeeListUtils.DEFAULT_BEHAVIOR);
                    FeeListUtils traceUtil = new FeeListUtils();
                	FeeResponse feeResponse = traceUtil.requestFee(feeResult, "", "play", 0);
                	if (feeResponse != null && feeResponse.getData() != null && feeResponse.getData().size() > 0) {
                        SongInfo2 info = feeResponse.getData().get(0);
                        // Only a first goods entry with both privilege and payType above zero is
                        // judged by its fee info. Otherwise the restriction comes from
                        // EqPresetManager by mixId.
                        if (info != null && info.getPrivilege() > 0 && info.getPayType() > 0) {
                            restricted = MusicFeeUtils.isRestricted(info);
                        } else {
                            restricted = EqPresetManager.getInstance().isRestricted(song.getMixId());
                        }
                    } else {
                        restricted = EqPresetManager.getInstance().isRestricted(song.getMixId());
                    }
                }
                if(restricted){
                    result.setCode(2);
                    return result;
                }
                CloudFileInfoProtocol infoProtocol = new CloudFileInfoProtocol();
            	CloudFileInfoProtocol.CloudFileResult cloudResult = infoProtocol.fetchCloudFileInfo(PlaybackServiceUtil.getPlayingHashvalue());
            	if (DebugLog.isDebug) {
                    DebugLog.debug("LyricSearchResultFragment", "cloud file: " + (cloudResult == null ? "null" : String.valueOf(cloudResult.available)));
                }
            	// A null cloud result counts as available, so only an explicit "not available"
            	// yields code 3.
            	boolean isKgSong = cloudResult == null || cloudResult.available;
            	if(!isKgSong){
                    result.setCode(3);
                }
                return result;
			}
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1(){
			@Override
			public void call(Object o) {
				onChecked((CheckResult) o);
			}

			public void onChecked(CheckResult result) {
            	dismissProgressDialog();
            	if(result.getCode() == 2)
                    ToastUtils.showToast(getApplicationContext(), "该歌曲暂不支持歌词制作");
                else {
                	if(result.getCode() == 3)
                		action.setKugouSong(false);
                	action.run();
                }
			}
        }, new rx.functions.Action1(){
			@Override
			public void call(Object o) {
				onCheckError((Throwable) o);
			}

			public void onCheckError(Throwable arg0) {
				dismissProgressDialog();
			}
        });
	}

    /**
     * The four maps keep views of the pages now built, keyed by position, so the refresh methods
     * can update a live card; destroyItem removes a page's entries.
     */
    class LyricResultAdapter extends AbstractPagerAdapter<LyricCandidate> {
        private HashMap<Integer, TextView> scoreLevelViews = new HashMap<Integer, TextView>();
        private HashMap<Integer, TextView> scoreCountViews = new HashMap<Integer, TextView>();
        private HashMap<Integer, View> ratingLayouts = new HashMap<Integer, View>();
        private HashMap<Integer, RatingBar> ratingBars = new HashMap<Integer, RatingBar>();

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        /**
         * Builds one card: it wires the shared listeners, fills the author line, starts the lyric
         * load (or reports why it cannot load), and binds the total score and the user's stars
         * from the fragment's lists at this position.
         */
        public View createPage(ViewGroup container, final int position) {
            View view = LyricSearchResultFragment.this.getLayoutInflater().inflate(R.layout.mu, null);
            ((RelativeLayout) view.findViewById(R.id.c_6)).setBackgroundDrawable(LyricSearchResultFragment.this.itemBgDrawable);
            final MultipleLineLyricView lyricView = (MultipleLineLyricView) view.findViewById(R.id.c_q);
            RatingBar ratingBar = (RatingBar) view.findViewById(R.id.fhi);
            ratingBars.put(position, ratingBar);
            final LyricSelectView selectView = (LyricSelectView) view.findViewById(R.id.c_p);
            KGCommonButton useButton = (KGCommonButton) view.findViewById(R.id.nx);
            LinearLayout authorLayout = (LinearLayout) view.findViewById(R.id.fhb);
            KGTransTextView authorNameView = (KGTransTextView) view.findViewById(R.id.fhc);
            KGTransImageView authorArrowView = (KGTransImageView) view.findViewById(R.id.fhd);
            RelativeLayout ratingLayout = (RelativeLayout) view.findViewById(R.id.fhe);
            LinearLayout noRatingLayout = (LinearLayout) view.findViewById(R.id.fhj);
            TextView scoreValueView = (TextView) view.findViewById(R.id.fhk);
            ImageView scoreInfoIcon = (ImageView) view.findViewById(R.id.fhm);
            TextView scoreLabelView = (TextView) view.findViewById(R.id.fhl);
            ratingLayouts.put(position, ratingLayout);
            LinearLayout userRatingLayout = (LinearLayout) view.findViewById(R.id.fhf);
            LinearLayout totalScoreLayout = (LinearLayout) view.findViewById(R.id.fhn);
            TextView totalScoreView = (TextView) view.findViewById(R.id.fhp);
            TextView scoreCountView = (TextView) view.findViewById(R.id.fhq);
            ImageView scoreIconView = (ImageView) view.findViewById(R.id.fho);
            ImageView updateInfoIcon = (ImageView) view.findViewById(R.id.fhr);
            TextView scoreLevelView = (TextView) view.findViewById(R.id.fhh);
            scoreLevelViews.put(position, scoreLevelView);
            scoreCountViews.put(position, scoreCountView);
            updateInfoIcon.setOnClickListener(LyricSearchResultFragment.this.tipClickListener);
            scoreInfoIcon.setOnClickListener(LyricSearchResultFragment.this.tipClickListener);
            useButton.setOnClickListener(LyricSearchResultFragment.this.applyClickListener);
            selectView.setColorByConfig(false);
            selectView.setOnTypeChangeListener(new LyricSelectView.OnTypeChangeListener() {
                @Override
                public void onTypeChanged(LyricTextType type) {
                    LyricSearchResultFragment.this.currentLanguage = type;
                    lyricView.setLanguage(LyricSearchResultFragment.this.currentLanguage);
                    selectView.setLanguage(LyricSearchResultFragment.this.currentLanguage);
                }

                @Override
                public void onTypesLoaded(List<LyricTextType> list) {
                }
            });
            final TextView makeLyricButton = (TextView) view.findViewById(R.id.fhs);
            makeLyricButton.setOnClickListener(LyricSearchResultFragment.this.makeLyricClickListener);
            lyricView.setOnLyricDataLoadListener(new BaseLyricView.OnLyricDataLoadListener() {
                @Override
                public void onLyricDataLoaded(LyricData data) {
                    if (data != null) {
                        List<LyricTextType> list = data.getLanguageList();
                        if (LyricController.containsType(list, LyricTextType.Translation)) {
                            LyricSearchResultFragment.this.currentLanguage = LyricTextType.Translation;
                        } else if (LyricController.containsType(list, LyricTextType.Transliteration)) {
                            LyricSearchResultFragment.this.currentLanguage = LyricTextType.Transliteration;
                        } else {
                            LyricSearchResultFragment.this.currentLanguage = LyricTextType.Origin;
                        }
                        lyricView.setLanguage(LyricSearchResultFragment.this.currentLanguage);
                        selectView.setLanguageList(list);
                        selectView.setLanguage(LyricSearchResultFragment.this.currentLanguage);
                        if (list.size() > 1) {
                            selectView.setVisibility(View.VISIBLE);
                        } else {
                            selectView.setVisibility(View.INVISIBLE);
                        }
                        makeLyricButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            final LyricCandidate item = getItem(position);
            LyricSearchResultFragment.this.styleLyricView(lyricView);
            final LyricAuthorBean author = item.getAuthor();
            // A candidate with an author and author details gets a name that opens the author's
            // profile. An author without details gets a generic label. Any other candidate shows
            // its contributor name without the arrow.
            if (item.hasAuthor()) {
                if (author != null) {
                    authorNameView.setText("制作者:" + author.getNickname());
                    authorArrowView.setVisibility(View.VISIBLE);
                    authorLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClickImpl(View v) {
                            BackgroundServiceUtil.trace(new EasyTraceTask(LyricSearchResultFragment.this.getContext(),
                                    EasyTraceEvent.LYRIC_AUTHOR_CLICK)
                                    .setSn(PlaybackServiceUtil.getDisplayName()).setSh(PlaybackServiceUtil.getCurrentHash())
                                    .setFo("/播放页/搜索歌词/制作者信息/")
                                    .setKid(author.getUserId()));
                            NavigationUtils.openUserProfile(LyricSearchResultFragment.this, Long.valueOf(author.getUserId()), 0);
                        }

                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().trackClick(v);
                            } catch (Throwable ignored) {
                            }
                            onClickImpl(v);
                        }
                    });
                } else {
                    authorNameView.setText("歌词热心用户");
                    authorArrowView.setVisibility(View.GONE);
                }
            } else {
                authorNameView.setText(item.getContributorName());
                authorArrowView.setVisibility(View.GONE);
            }
            // Without a music wrapper no APM record is created and no lyric is loaded for the
            // card.
            if (LyricSearchResultFragment.this.curMusicWrapper != null) {
                final long itemLyricId = item.getId();
                LyricSearchResultFragment.this.createApmRecord(itemLyricId);
                // The card whose id matches the lyric already in use gets a disabled "使用中" button
                // instead of "使用".
                if (LyricSearchResultFragment.this.usedLyricId != -1
                        && LyricSearchResultFragment.this.usedLyricId == itemLyricId) {
                    useButton.setText("使用中");
                    useButton.setEnabled(false);
                } else {
                    useButton.setEnabled(true);
                    useButton.setText("使用");
                }
                // An id equal to Integer.MIN_VALUE is reported as an exception and an APM failure
                // instead of being loaded. The report carries the hash plus the searcher's request
                // info, or "null" when there is no searcher.
                if (-2147483648L == itemLyricId) {
                    ExceptionReporter reporter = ExceptionReporter.getInstance();
                    StringBuilder builder;
                    if (LyricSearchResultFragment.this.lyricSearcher == null) {
                        builder = new StringBuilder();
                        builder.append(LyricSearchResultFragment.this.hash);
                        builder.append("null");
                    } else {
                        builder = new StringBuilder();
                        builder.append(LyricSearchResultFragment.this.hash);
                        builder.append(LyricSearchResultFragment.this.lyricSearcher.getRequestInfo());
                    }
                    reporter.report(11397652, 3, builder.toString());
                    LyricFailureInfo failureInfo = new LyricFailureInfo();
                    failureInfo.setErrorType("E2");
                    failureInfo.setErrorReason("15");
                    failureInfo.setErrorCode(10);
                    LyricSearchResultFragment.this.finishApmRecord(itemLyricId, false, failureInfo);
                } else if (TextUtils.isEmpty(item.getAccessKey())) {
                    ExceptionReporter reporter = ExceptionReporter.getInstance();
                    StringBuilder builder;
                    if (LyricSearchResultFragment.this.lyricSearcher == null) {
                        builder = new StringBuilder();
                        builder.append(LyricSearchResultFragment.this.hash);
                        builder.append("null");
                    } else {
                        builder = new StringBuilder();
                        builder.append(LyricSearchResultFragment.this.hash);
                        builder.append(LyricSearchResultFragment.this.lyricSearcher.getRequestInfo());
                    }
                    reporter.report(11397652, 4, builder.toString());
                    LyricFailureInfo failureInfo = new LyricFailureInfo();
                    failureInfo.setErrorType("E2");
                    failureInfo.setErrorReason("17");
                    failureInfo.setErrorCode(11);
                    LyricSearchResultFragment.this.finishApmRecord(itemLyricId, false, failureInfo);
                } else {
                    LyricSearchResultFragment.this.lyricLoader.loadLyric(item.getSinger(), item.getSong(), "" + itemLyricId,
                            item.getAccessKey(), item.getFormat(), item.getDuration(),
                            LyricSearchResultFragment.this.curMusicWrapper, false, new LyricLoader.Callback() {
                        @Override
                        public void onSuccess(LyricInfo result, LyricCandidate loadedItem) {
                            // A new LyricManager is registered under this position together with
                            // the candidate. selectPage, the sync ticks and applyLyricFile find it
                            // there. It starts at the current playback position.
                            if (result != null) {
                                LyricManager lyricManager = LyricManager.create();
                                LyricSessionManager.getInstance().putLyricManager(position, lyricManager);
                                LyricSessionManager.getInstance().putSearchItem(position, item);
                                lyricManager.attachView(lyricView);
                                lyricManager.setLyricData(result.lyricData);
                                long currentPosition = PlaybackServiceUtil.getCurrentPosition();
                                if (DebugLog.isDebug) {
                                    DebugLog.info("loadLyric", "position:--" + position);
                                }
                                lyricManager.setPosition(currentPosition);
                                lyricManager.refresh();
                                // Success passes an empty failure info, because finishApmRecord
                                // drops a null one.
                                LyricSearchResultFragment.this.finishApmRecord(itemLyricId, true, new LyricFailureInfo());
                            } else {
                                LyricFailureInfo failureInfo = new LyricFailureInfo();
                                failureInfo.setErrorType("E4");
                                failureInfo.setErrorReason("21");
                                failureInfo.setErrorCode(12);
                                LyricSearchResultFragment.this.finishApmRecord(itemLyricId, false, failureInfo);
                            }
                        }

                        @Override
                        public void onError(Exception e, LyricFailureInfo failureInfo) {
                            if (DebugLog.isDebug) {
                                DebugLog.info("loadLyric", "--error");
                            }
                            LyricSearchResultFragment.this.finishApmRecord(itemLyricId, false, failureInfo);
                        }

                        @Override
                        public void onFail(LyricFailureInfo failureInfo) {
                            LyricSearchResultFragment.this.finishApmRecord(itemLyricId, false, failureInfo);
                        }

                        @Override
                        public void onUpdate(LyricInfo result, LyricCandidate loadedItem) {
                        }
                    });
                }
            }
            container.addView(view);
            float floatValue;
            int intValue;
            // Scores are read by position only when both lists are non-empty; otherwise the card
            // shows the no-score state with a count of -1.
            if (LyricSearchResultFragment.this.scores != null && LyricSearchResultFragment.this.scoreCounts != null
                    && !LyricSearchResultFragment.this.scores.isEmpty()
                    && !LyricSearchResultFragment.this.scoreCounts.isEmpty()) {
                floatValue = LyricSearchResultFragment.this.scores.get(position);
                intValue = LyricSearchResultFragment.this.scoreCounts.get(position);
            } else {
                floatValue = -1.0F;
                intValue = -1;
            }
            // -1 switches to the no-score text and the skin's placeholder icon, and hides the
            // separate score value.
            totalScoreView.setText(floatValue == -1.0F ? "暂无评分"
                    : LyricSearchResultFragment.this.formatScore(floatValue));
            scoreIconView.setImageResource(floatValue == -1.0F ? LyricSearchResultFragment.this.getScoreIconRes()
                    : R.drawable.b1q);
            scoreValueView.setVisibility(floatValue == -1.0F ? View.GONE : View.VISIBLE);
            scoreValueView.setText(LyricSearchResultFragment.this.formatScore(floatValue));
            scoreLabelView.setText(floatValue == -1.0F ? "暂无歌词评分" : "歌词评分");
            bindScoreCount(intValue, scoreCountView);
            if (item.hasAuthor()) {
                noRatingLayout.setVisibility(View.GONE);
                totalScoreLayout.setVisibility(View.VISIBLE);
                userRatingLayout.setVisibility(View.VISIBLE);
                int userScore;
                if (LyricSearchResultFragment.this.userScores != null && !LyricSearchResultFragment.this.userScores.isEmpty()) {
                    userScore = LyricSearchResultFragment.this.userScores.get(position);
                } else {
                    userScore = -1;
                }
                // The user counts as having rated when the value is neither -1 nor 0. A rated bar
                // is read-only and shows the level text.
                boolean rated = userScore != -1 && userScore != 0;
                ratingBar.setIsIndicator(rated);
                LyricSearchResultFragment.this.styleRatingBar(ratingBar);
                ratingBar.setRating(userScore);
                // A change to 0 is ignored. A logged-out user's stars are cleared and the login
                // page opens; a logged-in user gets the confirm dialog.
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                        if (rating != 0.0F) {
                            if (UserPrefs.hasValidUser()) {
                                LyricSearchResultFragment.this.showRatingConfirm(bar, rating);
                            } else {
                                bar.setRating(0.0F);
                                StatisticsReporter.traceKey(EasyTraceKeys.LOGIN_FROM_LYRIC);
                                KGSystemUtil.startLoginFragment(LyricSearchResultFragment.this.getContext(), false,
                                        "其他");
                            }
                        }
                    }
                });
                scoreLevelView.setVisibility(rated ? View.VISIBLE : View.GONE);
                scoreLevelView.setText(LyricSearchResultFragment.this.getScoreLevelText(userScore));
            } else {
                noRatingLayout.setVisibility(View.VISIBLE);
                totalScoreLayout.setVisibility(View.GONE);
                userRatingLayout.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            scoreLevelViews.remove(Integer.valueOf(position));
            ratingLayouts.remove(Integer.valueOf(position));
            scoreCountViews.remove(Integer.valueOf(position));
            ratingBars.remove(Integer.valueOf(position));
            container.removeView((View) object);
        }

        /**
         * Redraws the stars and level text from userScores for a page still present in the maps.
         * Any value other than 0 makes the bar read-only.
         */
        public void refreshUserScore(int position) {
            TextView levelView = scoreLevelViews.get(position);
            int userScore = LyricSearchResultFragment.this.userScores.get(position).intValue();
            levelView.setVisibility(userScore != -1 && userScore != 0 ? View.VISIBLE : View.GONE);
            levelView.setText(LyricSearchResultFragment.this.getScoreLevelText(userScore));
            RatingBar bar = ratingBars.get(position);
            bar.setIsIndicator(userScore != 0);
            bar.setRating(userScore);
            LyricSearchResultFragment.this.styleRatingBar(bar);
        }

        public void refreshScoreCount(int position) {
            TextView countView = scoreCountViews.get(position);
            bindScoreCount(LyricSearchResultFragment.this.scoreCounts.get(position), countView);
        }

        /**
         * The count is hidden for 0 or -1 and otherwise shown at 60% of the secondary text color's
         * opacity.
         */
        private void bindScoreCount(int count, TextView view) {
            view.setTextColor(SkinColorUtils.withAlpha(SkinManager2.getInstance()
                    .getColor(SkinColorType.SECONDARY_TEXT), 0.6F));
            view.setVisibility(count != 0 && count != -1 ? View.VISIBLE : View.GONE);
            view.setText(LyricSearchResultFragment.this.formatCount(count) + "人评分");
        }

        /**
         * Shows the hint only while the setting is on and only for a card with an author. The
         * popup is created once, and dismissing it turns the setting off, so the hint appears
         * until it is first dismissed.
         */
        public void showScoreHint(int position) {
            if (CommonSettings.getInstance().isShowLyricScoreTip()) {
                if (LyricSearchResultFragment.this.scorePopup == null) {
                    LyricSearchResultFragment.this.scorePopup = new LyricTipWindow(LyricSearchResultFragment.this.getContext(),
                            "轻触星星对歌词评分");
                }
                if (LyricSearchResultFragment.this.searchResults.get(position).hasAuthor()) {
                    View anchor = ratingLayouts.get(position);
                    LyricSearchResultFragment.this.scorePopup.showBelow(anchor);
                    LyricSearchResultFragment.this.scorePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            CommonSettings.getInstance().setShowLyricScoreTip(false);
                        }
                    });
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
