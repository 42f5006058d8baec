/*
 * Runs a search screen for album content, built from a ViewFlipper: child 0 holds saved history
 * tags and a grid of suggested keywords, child 1 is shown while a search runs, and child 2 shows
 * the results. startSearch is the main path: it checks the query, saves it to per-user history,
 * sends the keyword to the child result fragments, starts a topic request, and arms two pending
 * counters. Topic responses lower pendingTopicRequests, and AlbumPingSignal events from EventBus
 * lower pendingArticleRequests. checkResultVisibility moves the flipper from child 1 to child 2
 * once both counters reach zero. Rx subscriptions are registered with CommentManager, and EventBus
 * registration is paired with unregistration in onDestroy.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.zaltatro.android.albumsquare.square.adapter.GuessSearchAdapter;
import com.zaltatro.android.albumsquare.square.adapter.AlbumConversationAdapter;
import com.zaltatro.android.albumsquare.square.content.inter.ConversationClickListener;
import com.zaltatro.android.albumsquare.square.content.like.AlbumContentApi;
import com.zaltatro.android.albumsquare.square.event.AlbumPingSignal;
import com.zaltatro.android.albumsquare.square.util.AlbumScrollableHelper;
import com.zaltatro.android.albumsquare.square.util.HotWordCache;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentHotWord;
import com.zaltatro.android.albumsquare.square.entity.AlbumConversationListEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumGuessYouWantSearchEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumNewConversation;
import com.zaltatro.android.albumsquare.square.view.AlbumSwipeTabView;
import com.zaltatro.android.audiobook.detail.pulltorefresh.PullToRefreshRecycleView;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.netmusic.bills.comment.manager.CommentManager;
import com.zaltatro.android.netmusic.search.widget.FlowLayout2;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.MainFragmentViewPage;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EditTextUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Host fragment for the search page; it also acts as the ScrollableContainer for its
 * KtvScrollableLayout by handing out the multiple-results fragment's refresh view.
 */
@FragmentId(id = 479418338)
public class AlbumContentSearchFragment extends AlbumContentSptFragment implements View.OnClickListener, ScrollableHelper.ScrollableContainer {
	/**
	 * Evaluated once, when the class is initialised, so it keeps the user id valid at that moment.
	 */
	private static final String TAG = "AlbumContentSearchFragment" + UserPrefs.getValidUserId();
	/**
	 * Tab constants are indexes into fragments and tabTitles and are also pager positions.
	 */
	private final int TAB_MULTIPLE = 0;         //综合
	private final int TAB_HOT = 1;              //最热
	private final int TAB_NEWEST = 2;           //最新

	/**
	 * Holds the search history as JSON under getHistoryKey(); saveHistory fetches it again if it
	 * is still null.
	 */
	private KeyValueStore cacheStore;
	private View loadingView;
	private TextView searchButton;
	private KGTransImageButton backButton;

	private TextView guessYouWantTitle;
	private FlowLayout2 historyLayout;
	private EditText searchEdit;
	private View guessYouWantContainer;
	private RecyclerView guessYouWantList;
	private RelativeLayout historyContainer;
	private GuessSearchAdapter hotWordAdapter;
	private ImageView deleteHistoryButton;
	private ImageView clearButton;
	private ViewFlipper viewFlipper;
	private TextView resultHeader;
	private KGRecyclerView resultList;
	private TextView viewAllButton;
	private AlbumConversationAdapter conversationAdapter;
	/**
	 * Last topic list received in searchConversations; the view-all button passes it on to the
	 * all-topics page.
	 */
	private List<AlbumNewConversation> conversations;
	private String selectedWord;
	private FragmentManager childFragmentManager;
	/**
	 * Topic searches still in flight; each startSearch adds one and each success or error callback
	 * removes one, so overlapping searches are counted.
	 */
	private int pendingTopicRequests = 0;

	private MainFragmentViewPage viewPager;
	private AlbumSwipeTabView swipeTabView;
	private KtvScrollableLayout scrollableLayout;

	private SwipeDelegate.PageManager pagerAdapter;

	// fragments
	private AlbumContentBaseFragment[] fragments = new AlbumContentBaseFragment[1];
	private String[] tabTitles = new String[]{"音乐故事"};
	/**
	 * ARGB hex string parsed with Color.parseColor for both the fill and the stroke of history
	 * tags.
	 */
	final String backgroundColor = "#fff2f5f9";

	/**
	 * Newest word first; stays null until history is loaded or the first search is saved.
	 */
	private ArrayList<String> historyWords;

	private int currentTab = 0;
	/**
	 * Ensures only the first search calls showLoading on the multiple-results fragment.
	 */
	private boolean needsInitialLoad = true;
	/**
	 * Set to 1 by each search and lowered by AlbumPingSignal, never below zero.
	 */
	private int pendingArticleRequests = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; the fragment machinery adds the returned view to its
		// container.
		return inflater.inflate(R.layout.cr, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		StatisticsReporter.onEvent(EasyTraceKeys.ALBUM_SEARCH_PAGE_ENTER);
		applyStatusBarPadding();
		initSearchBar();

		// Must be set before initHistory, which reads the saved history from it.
		cacheStore = KeyValueStore.getInstance(KGCommonApplication.getContext());

		initHistory();
		// The suggestion callback uses hotWordAdapter, which initSuggestViews creates on the next
		// line; this works because the callback is delivered through the main-thread scheduler,
		// after onViewCreated returns.
		initGuessYouWant();
		initSuggestViews();
		// A non-null saved state means child fragments may already exist in the child
		// FragmentManager, so they are looked up by tag instead of recreated.
		initFragments(savedInstanceState != null);
		// Must follow initFragments, because the pager adapter is built from the fragments array.
		initViewPager();
		loadHotWords();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onFragmentFirstStart() {
		super.onFragmentFirstStart();
		// Runs 300 ms later. A word passed in arguments fills the box and starts a search;
		// otherwise the box is focused and the keyboard shown.
		viewPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The empty default sends a missing key down the keyboard branch.
				String word = getArguments().getString("key_search_word", "");
				if (!TextUtils.isEmpty(word)) {
					searchEdit.setText(word);
					startSearch();
				} else {
					searchEdit.requestFocus();
					showSoftInput();
				}
			}
		}, 300);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the loading or result child (1 or 2) is shown, Back returns to child 0 and
		// consumes the event; on child 0 the default Back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && viewFlipper.getDisplayedChild() != 0) {
			viewFlipper.setDisplayedChild(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void applyHotWord(AlbumContentHotWord hotWord) {
		// Only the first entry of the data list is used, and only as the box hint.
		if (hotWord == null || hotWord.getData() == null || hotWord.getData().size() == 0) {
			return;
		}
		searchEdit.setHint(hotWord.getData().get(0).getHotWord());
	}

	public void loadHotWords() {
		// A cached hot word is applied directly and no request is made.
		if (HotWordCache.getInstance().hasHotWordData()) {
			applyHotWord(HotWordCache.getInstance().getHotWord());
		} else {
			// The request runs on the io scheduler. map turns status 0, missing data or a null
			// response into null, and that null still reaches the subscriber.
			AlbumContentApi.getSearchHotWords().subscribeOn(Schedulers.io()).map(new Func1<AlbumContentHotWord, AlbumContentHotWord>() {
				@Override
				public AlbumContentHotWord call(final AlbumContentHotWord albumContentHotWord) {
					if (DebugLog.enabled) {
						DebugLog.verbose("albumsearch", "response: " + albumContentHotWord);
					}
					if (albumContentHotWord == null || albumContentHotWord.getStatus() == 0 || albumContentHotWord.getData() == null) {
						return null;
					}
					return albumContentHotWord;
				}
			}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AlbumContentHotWord>() {
				@Override
				public void call(final AlbumContentHotWord albumContentHotWord) {
					// On the main thread, the result is cached, then applied; applyHotWord ignores
					// null.
					HotWordCache.getInstance().setHotWord(albumContentHotWord);
					applyHotWord(albumContentHotWord);
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable throwable) {
					// In debug builds the error is also shown as a toast; it is always logged.
					if (DebugLog.enabled) {
						ToastUtils.showToast(throwable.toString());
					}
					DebugLog.logException(throwable);
				}
			});
		}
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		StatusBarUtils.setLightMode(getActivity(), true);
	}

	private void initSuggestViews() {
		// The flipper children are used as follows: 0 is the entry page, 1 is shown while requests
		// run, and 2 is shown when both counters reach zero.
		resultHeader = $(R.id.ey6);
		resultList = $(R.id.ey7);
		viewAllButton = $(R.id.ey8);
		viewFlipper = $(R.id.exv);

		initLoadingView();
		// The topic result list is vertical; its adapter is set per search in searchConversations.
		resultList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		// This adapter feeds the suggestion grid; initGuessYouWant attaches it once keywords
		// arrive.
		hotWordAdapter = new GuessSearchAdapter();
		hotWordAdapter.setKeywordClickListener(new ConversationClickListener<String>() {
			@Override
			public void onItemClick(int index, String s) {
				StatisticsReporter.onEvent(EasyTraceKeys.ALBUM_SEARCH_GUESS_WORD_CLICK);
				// A tapped suggestion fills the box with the cursor at the end and searches, the
				// same as a typed query.
				selectedWord = s;
				searchEdit.requestFocus();
				searchEdit.setText(selectedWord);
				searchEdit.setSelection(selectedWord.length());
				startSearch();
			}
		});
	}

	private void initHistory() {
		historyContainer = (RelativeLayout) $(R.id.exx);
		deleteHistoryButton = $(R.id.exz);
		deleteHistoryButton.setOnClickListener(this);

		historyLayout = $(R.id.ey0);
		guessYouWantContainer = $(R.id.ey1);

		// History is stored as a JSON array; a missing or empty array leaves historyWords null.
		JSONArray jsonArray = cacheStore.getArray(getHistoryKey());
		if (jsonArray != null && jsonArray.length() > 0) {
			historyWords = new Gson().fromJson(jsonArray.toString(), ArrayList.class);
		}
		// With no words the whole history block is hidden; saveHistory shows it again.
		if (historyWords == null || historyWords.size() == 0) {
			historyContainer.setVisibility(View.GONE);
		}
		fillTagLayout(historyLayout, historyWords, backgroundColor);
	}

	private String getHistoryKey() {
		// Including the user id keeps each user's history under its own key.
		return "AlbumContentSearchFragment" + UserPrefs.getValidUserId();
	}

	private void initGuessYouWant() {
		guessYouWantList = $(R.id.ey4);
		guessYouWantTitle = $(R.id.ey3);

		// Suggestions are laid out as a two-column vertical grid.
		guessYouWantList.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
		Subscription subscription = AlbumContentApi.getKeywordRecommend().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AlbumGuessYouWantSearchEntity>() {
			@Override
			public void call(AlbumGuessYouWantSearchEntity albumGuessYouWantSearchEntity) {
				// The grid is shown only for status 1 with a non-empty list; any other response,
				// and an error, hide both the title and the container.
				if (albumGuessYouWantSearchEntity != null && albumGuessYouWantSearchEntity.getStatus() == 1 && albumGuessYouWantSearchEntity.getData() != null && albumGuessYouWantSearchEntity.getData().size() > 0) {
					hotWordAdapter.setItems(albumGuessYouWantSearchEntity.getData());
					guessYouWantList.setAdapter(hotWordAdapter);
					guessYouWantContainer.setVisibility(View.VISIBLE);
				} else {
					guessYouWantTitle.setVisibility(View.GONE);
					guessYouWantContainer.setVisibility(View.GONE);
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				guessYouWantTitle.setVisibility(View.GONE);
				guessYouWantContainer.setVisibility(View.GONE);
				if (com.zaltatro.common.utils.DebugLog.isEnabled()) {
					com.zaltatro.common.utils.DebugLog.info("albumsearch", "call: " + throwable.toString());
				}
			}
		});
		// Registered with CommentManager, whose release is called in onDestroy.
		CommentManager.getInstance().addSubscription(subscription);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CommentManager.getInstance().release();
		EventBus.getDefault().unregister(this);

	}

	private void fillTagLayout(FlowLayout2 layout, List<String> words, String backgroundColor) {
		// On null or empty input this returns before removeAllViews, so any tags already shown
		// remain.
		if (layout == null || words == null || words.size() == 0) {
			return;
		}
		// Rebuilt from scratch on each call and capped at three lines.
		layout.removeAllViews();
		layout.setMaxLine(3);
		// Tag geometry in dp, converted to pixels: 15 horizontal padding, 30 height, 10 right gap,
		// 7.5 bottom gap.
		int wordLimitHorizontal = DisplayUtils.dipToPx(getActivity(), 15);
		int wordLimitHeight = DisplayUtils.dipToPx(getActivity(), 30);
		int marginRight = DisplayUtils.dipToPx(getActivity(), 10);
		int marginBottom = DisplayUtils.dipToPx(getActivity(), 7.5f);
		int size = words.size();
		for (int i = 0; i < size; i++) {
			TextView tv = new TextView(getActivity());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, wordLimitHeight);
			layoutParams.rightMargin = marginRight;
			layoutParams.bottomMargin = marginBottom;
			tv.setText(words.get(i));
			tv.setTextSize(14);
			tv.setLayoutParams(layoutParams);
			tv.setClickable(true);
			tv.setSingleLine(true);
			tv.setMaxEms(20);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setIncludeFontPadding(false);
			// The word is kept in the tag so historyClickListener can read it back from the
			// clicked view.
			tv.setTag(words.get(i));
			tv.setOnClickListener(historyClickListener);
			tv.setGravity(Gravity.CENTER);
			tv.setLineSpacing(0.0f, 1.0f);
			tv.setPadding(wordLimitHorizontal, 0, wordLimitHorizontal, 0);
			tv.setTextColor(Color.BLACK);
			tv.setBackground(createTagBackground(backgroundColor));
			layout.addView(tv);
		}
	}

	/**
	 * Shared by every history tag; it searches for the tapped word exactly as typing it would.
	 */
	private View.OnClickListener historyClickListener = new View.OnClickListener() {
		public void onTagClick(View v) {
			String word = (String) v.getTag();
			searchEdit.requestFocus();
			searchEdit.setText(word);
			searchEdit.setSelection(word.length());
			startSearch();
		}

		@Override
		public void onClick(final View v) {
			// Failures in DataCollector are swallowed, so the click is still handled.
			try {
				DataCollector.getInstance().onViewClick(v);
			} catch (Throwable e) {
			}
			onTagClick(v);
		}
	};

	/**
	 * Radius 15 dp is half the 30 dp tag height, which gives a pill shape; the 0.5 dp stroke uses
	 * the fill colour.
	 */
	private Drawable createTagBackground(String backgroundColor) {
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(DisplayUtils.dipToPx(getActivity(), 15));
		background.setColor(Color.parseColor(backgroundColor));
		background.setStroke(DisplayUtil.dipToPx(getContext(), 0.5f), Color.parseColor(backgroundColor));
		return background;
	}

	public void applyStatusBarPadding() {
		// title
		View statusBarContainer = findViewById(R.id.ext);
		if (statusBarContainer != null) {
			DisplayUtils.setStatusBarPadding(statusBarContainer, getContext(), 0);
		}
	}

	private void initSearchBar() {
		clearButton = (ImageView) findViewById(R.id.eya);
		backButton = (KGTransImageButton) findViewById(R.id.z3);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onBackClick(View v) {
				hideSoftInput();
				finish();
			}

			@Override
			public void onClick(final View v) {
				try {
					DataCollector.getInstance().onViewClick(v);
				} catch (Throwable e) {
				}
				onBackClick(v);
			}
		});
		searchButton = (TextView) findViewById(R.id.eyb);
		searchButton.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.ey_);
		// Focusing the box always returns the flipper to child 0. viewFlipper is assigned later in
		// onViewCreated by initSuggestViews; the listener relies on that having run before any
		// focus change.
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					viewFlipper.setDisplayedChild(0);
				}
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while the box has text.
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the editor's own handling of the action in place after
				// the search starts.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					startSearch();
				}
				return false;
			}
		});
		clearButton.setOnClickListener(this);
	}

	private void initFragments(boolean reuse) {
		scrollableLayout = (KtvScrollableLayout) $(R.id.ey5);
		scrollableLayout.setHelper(new AlbumScrollableHelper());
		// This fragment becomes the container asked for the current scrollable view (see
		// getScrollableView).
		scrollableLayout.getHelper().setCurrentScrollableContainer(this);

		childFragmentManager = getChildFragmentManager();
		// An exception for a slot is logged and leaves that slot null; later users of fragments
		// skip or check for null.
		for (int i = 0; i < fragments.length; i++) {
			try {
				if (reuse) {
					// The only slot is TAB_MULTIPLE, so the found fragment is cast to the
					// multiple-results type.
					fragments[i] = (AlbumContentSearchMultipleFragment) childFragmentManager.findFragmentByTag(tabTitles[i]);
				}
				if (fragments[i] == null) {
					fragments[i] = createFragment(i, false);
				}
			} catch (Exception e) {
				DebugLog.error("albumtabs", e);
			}
		}
	}

	/**
	 * Returns null for positions outside fragments; with one slot only position 0 passes. A
	 * fragment is created only when its slot is empty or forceCreate is set. It receives this
	 * fragment's arguments, or an empty bundle, and its activity, and its onFragmentFirstStart is
	 * called here directly.
	 */
	private AlbumContentBaseFragment createFragment(int position, boolean forceCreate) {
		if (position < 0 || position >= fragments.length) {
			return null;
		}

		Bundle bundle = new Bundle();
		switch (position) {
			case TAB_MULTIPLE:
				if (fragments[TAB_MULTIPLE] == null || forceCreate) {
					fragments[TAB_MULTIPLE] = new AlbumContentSearchMultipleFragment();
				}
				break;
			case TAB_HOT:
				if (fragments[TAB_HOT] == null || forceCreate) {
					fragments[TAB_HOT] = new AlbumContentSearchHotFragment();
				}
				break;
			case TAB_NEWEST:
				if (fragments[TAB_NEWEST] == null || forceCreate) {
					fragments[TAB_NEWEST] = new AlbumContentSearchNewestFragment();
				}
				break;
		}
		if (getArguments() != null) {
			fragments[position].setArguments(getArguments());
		} else {
			fragments[position].setArguments(bundle);
		}
		fragments[position].setActivity((AbsFrameworkActivity) getActivity());
		fragments[position].onFragmentFirstStart();
		return fragments[position];
	}

	private void initViewPager() {
		viewPager = (MainFragmentViewPage) findViewById(R.id.ewx);
		// With one title the off-screen limit is 0.
		viewPager.setOffscreenPageLimit(tabTitles.length - 1);

		// With currentTab at 0 and one title, both hasPrevious and hasNext return false.
		viewPager.setPageStateListener(new MainFragmentViewPage.OnPageStateListener() {
			@Override
			public boolean hasPrevious() {
				return currentTab > 0;
			}

			@Override
			public void onReset() {

			}

			@Override
			public boolean hasNext() {
				return currentTab < tabTitles.length - 1;
			}
		});

		swipeTabView = (AlbumSwipeTabView) findViewById(R.id.ey9);
		// Tab text is 16 when selected and 14 otherwise; padding and margins are removed.
		swipeTabView.selectedTextSize = 16;
		swipeTabView.normalTextSize = 14;
		swipeTabView.tabPadding = 0;
		swipeTabView.tabMargin = 0;
		swipeTabView.setIndicatorPaddingBottom(0);
		swipeTabView.indicatorHeight = 30;
		List<String> list = new ArrayList<String>();
		list.add(tabTitles[0]);

		swipeTabView.setTabArray(list);
		swipeTabView.setAutoSetBg(true);
		// pager
		pagerAdapter = new SwipeDelegate.PageManager(getActivity(), childFragmentManager);
		pagerAdapter.setLazyLoad(true);
		pagerAdapter.setKeepAlive(true);

		// The adapter receives new lists copied from the arrays, so later replacements in
		// fragments do not reach it.
		pagerAdapter.setData(new ArrayList<AbsFrameworkFragment>(Arrays.asList(fragments)),
				new ArrayList<String>(Arrays.asList(tabTitles)), currentTab);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.PageChangeListener() {
			@Override
			public void onPageVisible(int first, boolean fromTab) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				swipeTabView.scrollIndicator(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
			}
		});

		swipeTabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
			@Override
			public void onTabSelected(int position) {
				// The tag is set only when the user picks a tab other than currentTab.
				if (position != currentTab) {
					swipeTabView.setTag("isSelectedByUser");
				}
				pagerAdapter.selectPage(position);
				viewPager.setCurrentPage(position, false);
			}
		});

		// Starts on the first tab without animation.
		selectTab(0, false);
	}

	private void selectTab(int index, boolean smoothScroll) {
		swipeTabView.setCurrentItem(index);
		viewPager.setCurrentPage(index, smoothScroll);
	}

	/**
	 * Moves the query to the front of the history and persists it. For example, history [a, b]
	 * plus a search for b becomes [b, a]. The inserted entry is the current box text, which
	 * startSearch reads just before calling this.
	 */
	private void saveHistory(String word) {
		if (!TextUtils.isEmpty(word)) {
			if (historyWords == null) {
				historyWords = new ArrayList<>();
			}
			historyWords.remove(word);
			historyWords.add(0, searchEdit.getText().toString());
			String json = new Gson().toJson(historyWords);
			if (cacheStore == null) {
				cacheStore = KeyValueStore.getInstance(KGCommonApplication.getContext());
			}
			cacheStore.putString(getHistoryKey(), json);
			// Shows the history block again after it was hidden for being empty.
			if (historyWords != null && historyWords.size() > 0) {
				historyContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Scrolls each child's list back to the top, then hands it the new keyword through
	 * onTitleChanged.
	 */
	private void updateFragmentsKeyword(String keyword) {
		for (AlbumContentBaseFragment fragment : fragments) {
			if (fragment == null) {
				continue;
			}
			if (fragment.getRefreshView() != null && ((PullToRefreshRecycleView) fragment.getRefreshView()).getRefreshableView() != null) {
				((RecyclerView) ((PullToRefreshRecycleView) fragment.getRefreshView()).getRefreshableView()).scrollToPosition(0);
			}
			fragment.onTitleChanged(keyword);
		}
	}

	private void initLoadingView() {
		loadingView = findViewById(R.id.c6p);
		CommonLoadingView loading = (CommonLoadingView) loadingView.findViewById(R.id.d13);
		loading.setTextColor(Color.BLACK);
		loading.setLoadingColors(getResources().getColor(R.color.a6w), getResources().getColor(R.color.a6w), getResources().getColor(R.color.a6v),
				getResources().getDrawable(R.drawable.lv));
		loading.setSkinEnable(false);
	}

	/**
	 * Rejects empty and blank input; for example "  " trims to empty and shows a toast. When there
	 * is no network the method returns before any counter changes.
	 */
	private void startSearch() {
		StatisticsReporter.onEvent(EasyTraceKeys.ALBUM_SEARCH_SUBMIT);
		String query = EditTextUtils.getText(searchEdit);
		hideSoftInput();
		if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(query.trim())) {
			if (!DisplayUtil.isNetworkAvailable(KGCommonApplication.getContext())) {
				ToastUtils.showToast(getContext(), "未找到可用的网络连接");
				return;
			}
			// Topic requests add up across overlapping searches, while the article counter is
			// reset to expect exactly one AlbumPingSignal.
			pendingTopicRequests++;
			pendingArticleRequests = 1;
			if (com.zaltatro.common.utils.DebugLog.isEnabled()) {
				com.zaltatro.common.utils.DebugLog.info("albumsearch", "onSearchClick: requestTopicNum ++ = " + pendingTopicRequests + ", requestArticleNum ++ = " + pendingArticleRequests);
			}
			// Returns the scrollable layout to its top.
			scrollableLayout.scrollTo(0, 0);
			if (needsInitialLoad && fragments != null && fragments[TAB_MULTIPLE] != null) {
				needsInitialLoad = false;
				fragments[TAB_MULTIPLE].showLoading();
			}
			saveHistory(query);
			// Redraws the tags so the new word appears first.
			fillTagLayout(historyLayout, historyWords, backgroundColor);
			searchEdit.clearFocus();
			viewAllButton.setVisibility(View.GONE);
			updateFragmentsKeyword(query);
			searchConversations(query);
			// Returns the pager to the multiple-results tab.
			viewPager.setCurrentItem(TAB_MULTIPLE);
			pagerAdapter.selectPage(TAB_MULTIPLE);
			StatisticsReporter.onEvent(EasyTraceKeys.ALBUM_SEARCH_RESULT_SHOW);
		} else {
			ToastUtils.showToast("请输入内容");
		}
	}

	/**
	 * Fetches the first page of up to 20 topics and shows the loading child until
	 * checkResultVisibility moves on.
	 */
	private void searchConversations(final String keyword) {
		viewFlipper.setDisplayedChild(1);
		Subscription subscription = AlbumContentApi.searchTopics(keyword, 1, 20).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AlbumConversationListEntity>() {
			public void call(AlbumConversationListEntity albumConversationListEntity) {
				if (albumConversationListEntity != null && albumConversationListEntity.getStatus() == 1) {
					conversations = albumConversationListEntity.getData();
					if (conversations != null && conversations.size() > 0) {
						resultList.setVisibility(View.VISIBLE);
						resultHeader.setVisibility(View.VISIBLE);
						conversationAdapter = new AlbumConversationAdapter(conversations, true);
						conversationAdapter.setOnItemClickListener(new ConversationClickListener<AlbumNewConversation>() {
							@Override
							public void onItemClick(int index, AlbumNewConversation albumNewConversation) {
								final StatisticsEvent event = new StatisticsEvent(getActivity(), EasyTraceKeys.ALBUM_SEARCH_TOPIC_CLICK);
								StatisticsReporter.onEvent(event.setSvar1(String.valueOf(albumNewConversation.getId())));
								AlbumContentAggregatedBaseFragment.launchWithConversation(getCurrentFragment(), 6, albumNewConversation, "搜索结果页");
							}
						});
						resultList.setAdapter(conversationAdapter);
						// Over three results adds a view-all button. For example, a total of 12
						// formats 12 into the button text.
						if (albumConversationListEntity.getTotal() > 3) {
							viewAllButton.setVisibility(View.VISIBLE);
							viewAllButton.setText(String.format(getResources().getString(R.string.ge), albumConversationListEntity.getTotal()));
							viewAllButton.setOnClickListener(new View.OnClickListener() {
								public void onViewAllClick(View v) {
									StatisticsReporter.onEvent(EasyTraceKeys.ALBUM_SEARCH_ALL_TOPICS_CLICK);
									// Passes the keyword and the topics already loaded.
									AlbumContentAllConversationFragment.startWithKeyword(getCurrentFragment(), "全部话题", keyword, conversations);
								}

								@Override
								public void onClick(final View v) {
									try {
										DataCollector.getInstance().onViewClick(v);
									} catch (Throwable e) {
									}
									onViewAllClick(v);
								}
							});
						} else {
							viewAllButton.setVisibility(View.GONE);
						}
					} else {
						resultList.setVisibility(View.GONE);
						resultHeader.setVisibility(View.GONE);
						viewAllButton.setVisibility(View.GONE);
					}
				}
				if (DebugLog.isEnabled()) {
					DebugLog.info("albumsearch", "call: requestTopicNum = " + pendingTopicRequests);
				}
				// Decremented even for a non-1 status, so a failed response still lets the result
				// page appear.
				pendingTopicRequests--;
				checkResultVisibility();
			}
		}, new Action1<Throwable>() {
			public void call(Throwable throwable) {
				resultList.setVisibility(View.GONE);
				resultHeader.setVisibility(View.GONE);
				viewAllButton.setVisibility(View.GONE);
				if (DebugLog.isEnabled()) {
					DebugLog.info("albumsearch", "call: " + throwable.toString());
				}
				// Errors hide the topic section and also lower the counter.
				pendingTopicRequests--;
				checkResultVisibility();
			}
		});
		CommentManager.getInstance().addSubscription(subscription);
	}

	// The result page is shown only after both the topic and the article requests have finished.
	private void checkResultVisibility() {
		if (DebugLog.isEnabled()) {
			DebugLog.info("albumsearch", "checkCanShowResult: TopicNum = " + pendingTopicRequests + ", ArticleNum = " + pendingArticleRequests);
		}
		if (pendingTopicRequests == 0 && pendingArticleRequests == 0) {
			if (viewFlipper != null && viewFlipper.getDisplayedChild() == 1) {
				viewFlipper.setDisplayedChild(2);
			}
		}
	}

	/**
	 * Delivered by EventBus on the main thread. A ping with no pending article request only
	 * re-runs the visibility check.
	 */
	public void onEventMainThread(AlbumPingSignal event) {
		if (DebugLog.isEnabled()) {
			DebugLog.info("albumsearch", "onEventMainThread: requestArticleNum = " + pendingArticleRequests);
		}
		if (pendingArticleRequests > 0) {
			pendingArticleRequests--;
		}
		checkResultVisibility();
	}

	/**
	 * Dispatches by view id: exz clears the history (store, list and tags), eya empties the box
	 * and reopens the keyboard, and eyb searches.
	 */
	public void handleClick(View view) {
		switch (view.getId()) {
			case R.id.exz:
				StatisticsReporter.onEvent(EasyTraceKeys.ALBUM_SEARCH_HISTORY_CLEAR);
				cacheStore.putString(getHistoryKey(), "");
				historyWords.clear();
				historyLayout.removeAllViews();
				historyContainer.setVisibility(View.GONE);
				break;
			case R.id.eya:
				searchEdit.setText("");
				searchEdit.requestFocus();
				showSoftInput();
				break;
			case R.id.eyb:
				startSearch();
				break;
		}
	}

	@Override
	public View getScrollableView() {
		// Gives the scrollable layout the multiple-results fragment's refresh view, or null if
		// that fragment could not be created.
		if (fragments[TAB_MULTIPLE] != null) {
			return fragments[TAB_MULTIPLE].getRefreshView();
		}
		return null;
	}

	@Override
	String getPageName() {
		return "搜索首页";
	}

	@Override
	public boolean hasMenu() {
		return false;
	}

	@Override
	public boolean hasPlayingBar() {
		return false;
	}

	@Override
	public void onClick(View view) {
		// DataCollector errors are ignored, so handleClick always runs.
		try {
			DataCollector.getInstance().onViewClick(view);
		} catch (Throwable e) {
		}
		handleClick(view);
	}
}
