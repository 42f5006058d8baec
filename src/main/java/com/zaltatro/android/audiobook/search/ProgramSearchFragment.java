/*
 * Runs a keyword search screen with two panes, saved search history and results. Text typed into
 * the box, a tapped history chip or the keyboard's search action sets the shared keyword field.
 * search() stores that keyword in persistent history and in the cache, then asks the presenter for
 * results. The presenter answers through the ProgramSearchContract.View callbacks, which append
 * albums to the adapter and switch between the loading, failure, empty and list views. The history
 * pane shows chips in an expandable flow layout; edit mode removes single entries, and a confirm
 * dialog clears them all. onViewCreated builds every view before onActivityCreated creates the
 * presenter.
 */
package com.zaltatro.android.audiobook.search;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.aiRead.BaseLongAudioBarFragment;
import com.zaltatro.android.aiRead.playbar.PlayBarHelper;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.contract.ProgramSearchContract;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.audiobook.widget.LoadMoreRecyclerView;
import com.zaltatro.android.common.utils.GlideScrollListener;
import com.zaltatro.android.common.widget.KGAutoCompleteTextView;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.netmusic.search.exposure.SearchBoxSkinHelper;
import com.zaltatro.android.netmusic.search.widget.ExpandFlowLayout;
import com.zaltatro.android.netmusic.search.widget.HistoryItemLayout;
import com.zaltatro.common.R;
import com.zaltatro.common.accessibility.widget.AccessibilityImageButton;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicTransText;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.SearchHistoryDb;
import com.zaltatro.framework.netmusic.SearchHistoryCache;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.entity.SingerDetail;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.FragmentExitTask;
import com.zaltatro.framework.statistics.source.SourcePathTracer;

@com.zaltatro.common.base.FragmentId(value = 342894699)
public class ProgramSearchFragment extends BaseLongAudioBarFragment implements
    View.OnClickListener, ProgramSearchContract.View {
  private View historySection;
  /**
   * Set only by onHistoryLoaded, so it stays null until the presenter has delivered history;
   * showHistoryIfAny reads it.
   */
  private String[] history;

  // 历史使用流式布局
  private ExpandFlowLayout historyFlowLayout;

  // 确认按钮
  private TextView doneButton;

  // 编辑按钮
  private View editButton;

  // 编辑模式
  private boolean editMode = false;

  // 全部删除按钮
  private TextView clearAllButton;
  /**
   * Created anew on each non-empty showHistory call rather than found in the layout, so it stays
   * null until history chips have been shown once.
   */
  private KGTransImageView expandToggle;
  private View historyHeader;

  /**
   * historyView and resultView are the two panes that showHistoryView swaps, hiding one and
   * showing the other.
   */
  private View historyView;
  private View resultView;

  private KGAutoCompleteTextView searchEdit;
  private KGTransImageButton clearButton;

  private AccessibilityImageButton voiceButton;
  private View.OnClickListener tagClickListener;
  /**
   * Current search term, shared by the text watcher, chip clicks, search, retry, load-more and
   * trace key building. The watcher stores it trimmed, and its blank-text branch leaves it
   * unchanged.
   */
  private String keyword;
  private LoadMoreRecyclerView resultList;
  private View emptyView;
  private View loadingView;
  private KGLoadFailureCommonViewBase failureView;
  private ProgramSearchAdapter adapter;
  /**
   * Package-private and assigned in onActivityCreated; the text watcher, load-more listener and
   * click handlers all call it.
   */
  ProgramSearchContract.Presenter presenter;
  /**
   * Rebuilt by initLoadState before each search or retry so the reporter uses the current
   * failureView; it is null until the first one and is passed as is to LoadingViewHelper.
   */
  private LoadInfo loadState = null;
  /**
   * When the store is unavailable it reports an error to the list footer instead of loading.
   * Otherwise it requests the next page for the same keyword, but only while the presenter says
   * more remain.
   */
  private LoadMoreRecyclerView.LoadMoreListener loadMoreListener = new LoadMoreRecyclerView.LoadMoreListener() {

    @Override
    public void onLoadMore() {
      if (!MusicStoreUtils.isStoreAvailable(getContext())) {
        onLoadError(0, KGApplication.getContext().getResources().getString(R.string.kg_audiobook_item_footer_err_tips));
      } else if (presenter.canLoadMore()) {
        presenter.loadMore(keyword);
      }
    }
  };

  public ProgramSearchFragment() {
    // One listener serves every history chip: the chip view's tag is expected to hold its keyword
    // string. An empty or missing tag does nothing.
    tagClickListener = new View.OnClickListener() {

      public void handleClick(View v) {
        String tag = (String) v.getTag();
        if (!TextUtils.isEmpty(tag)) {
          searchEdit.setText(tag);
          searchEdit.setSelection(searchEdit.getText().length());
          // setText has already run the watcher, which stores the trimmed text; this line stores
          // the exact tag text before searching.
          keyword = tag;
          search();
        }
      }

      @Override
      public void onClick(View v) {
        // Failures in click tracking are swallowed so the click is still handled; the other
        // listeners in this class use the same pattern.
        try {
          DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
      }
    };
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(com.zaltatro.android.remix.R.layout.b4p, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Order matters: initViews finds searchEdit, clearButton and voiceButton, and initResultViews
    // finds resultList and failureView before initRecyclerView and bindListeners use them. The
    // skin is applied last, once all three search-box views exist.
    super.onViewCreated(view, savedInstanceState);
    initViews(view);
    initClickListeners(view);
    initResultViews(view);
    initRecyclerView();
    bindListeners();
    SearchBoxSkinHelper.applySearchBoxSkin(getContext(), searchEdit, clearButton, voiceButton);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The presenter is created only after the views exist, so callbacks into the view can touch
    // them; reset is called at once. The title bar is hidden and given an empty title.
    presenter = new ProgramSearchPresenter(this);
    presenter.reset();
    enableTitleDelegate();
    initDelegates();
    getTitleDelegate().setTitleBarVisible(false);
    getTitleDelegate().setTitle((CharSequence) "");
  }

  /**
   * Dispatches the clicks of every view that registered this fragment as its listener, matching
   * ids by value across two R classes.
   */
  public void handleClick(View v) {
    switch (v.getId()) {
      case R.id.search_text_clear_button:
        if (searchEdit != null) {
          searchEdit.setText(null);
          this.clearButton.setVisibility(View.INVISIBLE);
        }
        // keyword is cleared here because the text watcher's blank-text branch does not touch it.
        keyword = "";
        TaskDispatcher.dispatch(new EasyTraceTask(getActivity(), StatisticsKeys.PROGRAM_SEARCH_CLEAR_INPUT));
        break;

      case R.id.search_main_text:
        // Both the stored keyword and the current box text must be non-blank. The second check
        // catches a box cleared by hand while keyword still holds an older term, and drops that
        // stale term.
        if (StringUtils.isEmpty(keyword)) {
          ToastUtils.showToast(getActivity(), "请输入电台相关内容");
          return;
        }
        if (StringUtils.isEmpty(this.searchEdit.getText().toString().trim())) {
          keyword = "";
          ToastUtils.showToast(getActivity(), "请输入电台相关内容");
          return;
        }
        // Remembers the searched term in preferences under "program_search_key" before searching.
        PreferenceUtils.putString(getContext(), "program_search_key",keyword);
        TaskDispatcher.dispatch(new EasyTraceTask(getActivity(), StatisticsKeys.PROGRAM_SEARCH));
        search();
        break;
      case com.zaltatro.android.remix.R.id.z3:
        // Records the exit for tracing, then closes the fragment.
        FragmentExitTask.traceFragmentExit(1);
        finish(true);
        break;

      // j5c is doneButton and j5d is editButton, both wired in initHistoryViews.
      case com.zaltatro.android.remix.R.id.j5c:
        setEditMode(false);
        break;

      case com.zaltatro.android.remix.R.id.j5d:
        setEditMode(true);
        break;

      // khv is reached from the delete buttons that addHistoryItem wires to this fragment.
      case com.zaltatro.android.remix.R.id.khv:
        removeHistory(v);
        break;

      // j5b is clearAllButton, which asks for confirmation before clearing.
      case com.zaltatro.android.remix.R.id.j5b:
        showClearHistoryDialog();
        break;
    }
  }

  public void removeHistory(View view) {
    // The delete button's tag is expected to be a Pair of the chip view and its keyword. The
    // keyword is removed from storage and from the cache, and the chip from the layout.
    Pair<View, String> tag = (Pair<View, String>) view.getTag();
    SearchHistoryUtil.remove(getActivity(), tag.second);
    SearchHistoryCache.remove(tag.second);
    int size = SearchHistoryUtil.size(getContext());
    historyFlowLayout.removeView(tag.first);

    // Once the stored count reaches 0, the empty-history state is shown and the last chip
    // disappears along with the header.
    if (size == 0){
      showHistory(null);
    }
  }

  /**
   * Switches the history chips between browsing and deleting.
   */
  private void setEditMode(boolean editMode) {
    // True when the requested mode equals the current one, so repeated calls do nothing.
    if (editMode && this.editMode || !this.editMode && !editMode) {
      return;
    }

    if (historyFlowLayout == null) {
      return;
    }


    this.editMode = editMode;
    historyFlowLayout.setEditMode(editMode);
    if (!editMode) {
      // Leaving edit mode resets the toggle to the icon that is also used for the expanded state.
      expandToggle.setImageResource(com.zaltatro.android.remix.R.drawable.cas);
    }
    // Only HistoryItemLayout children are changed. In edit mode the chip text loses press feedback
    // and its click listener, and the delete button shows. Leaving edit mode restores the shared
    // tagClickListener and hides the delete buttons.
    for (int i = 0, N = historyFlowLayout.getChildCount(); i < N; i++) {
      if (historyFlowLayout.getChildAt(i) instanceof HistoryItemLayout) {
        HistoryItemLayout child = (HistoryItemLayout) historyFlowLayout.getChildAt(i);
        SkinBasicTransText textView = child.getTextView();
        if (textView != null) {
          textView.setPressTrans(!editMode);
          textView.setOnClickListener(editMode ? null : tagClickListener);
        }
        View deleteBtn = child.getDeleteBtn();
        if (deleteBtn != null) {
          deleteBtn.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
      }
    }
    // The edit button shows only outside edit mode; the done and clear-all buttons show only
    // inside it.
    editButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
    doneButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
    clearAllButton.setVisibility(!editMode ? View.GONE : View.VISIBLE);
  }

  public void showClearHistoryDialog() {
    final MessageDialog showClearHisConfirmDialog = new MessageDialog(getContext());
    showClearHisConfirmDialog.setMessage("确定清空搜索历史？");
    showClearHisConfirmDialog.setTitleVisible(false);
    showClearHisConfirmDialog.setButtonMode(2);
    // Only the positive button acts; the negative and option callbacks are empty.
    showClearHisConfirmDialog.setOnDialogClickListener(new DialogClickListener() {
      @Override
      public void onPositiveClick() {
        TaskDispatcher.dispatch(new EasyTraceTask(getActivity(), StatisticsKeys.PROGRAM_SEARCH_CLEAR_HISTORY));
        // Snapshot the history before clearing storage: the background database delete takes
        // it, and reading it after clear() would give an empty list. The in-memory list empties.
        String[] history = SearchHistoryUtil.getHistory(getContext());
        SearchHistoryUtil.clear(getContext());
        SearchHistoryCache.replaceAll(null);
        clearHistoryData(history);
        showHistory(null);
      }

      @Override
      public void onNegativeClick() {
      }

      @Override
      public void onOptionClick(DialogOption option) {
      }
    });
    showClearHisConfirmDialog.show();
  }

  /**
   * Runs on BackgroundExecutor. It recreates the history directory when the cache list is empty
   * and the directory is missing, then deletes the snapshot entries passed in from
   * SearchHistoryDb.
   */
  private void clearHistoryData(final String[] history) {
    BackgroundExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        if (SearchHistoryCache.historyList.size() == 0 && !FileUtils2.exists(StoragePaths.historyDir)) {
          FileUtils2.createDirs(StoragePaths.historyDir);
        }
        SearchHistoryDb.delete(history);
      }
    });
  }

  /**
   * Null or empty input hides the header and the flow layout but leaves the section visible.
   * Otherwise every chip is rebuilt from scratch, and a new expand toggle is wrapped in a
   * wrap-content RelativeLayout and set as the layout's expand view.
   */
  private void showHistory(String[] history) {
    if (history == null || history.length == 0) {
      historyHeader.setVisibility(View.GONE);
      historySection.setVisibility(View.VISIBLE);
      historyFlowLayout.setVisibility(View.GONE);
      return;
    }
    if (historyFlowLayout != null) {
      historyFlowLayout.removeAllViews();
    }

    // Chips are added in array order.
    for (String search_history : history) {
      addHistoryItem(search_history);
    }

    final RelativeLayout expandView = new RelativeLayout(getContext());
    expandView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    expandToggle = new KGTransImageView(getContext());
    expandToggle.setImageResource(com.zaltatro.android.remix.R.drawable.cbi);
    expandToggle.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
    expandToggle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    expandToggle.setBackground(createExpandBackground());
    // The toggle is a 28dp square with 4dp right and top margins; the 14dp corner radius in
    // createExpandBackground is half of 28, so the background is round.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        DisplayUtils.dp2px(getContext(), 28), DisplayUtils.dp2px(getContext(), 28)
    );
    params.rightMargin = DisplayUtils.dp2px(getContext(), 4);
    params.topMargin = DisplayUtils.dp2px(getContext(), 4);
    expandToggle.setLayoutParams(params);
    expandToggle.setOnClickListener(new View.OnClickListener() {

      public void handleClick(View v) {
        // Flips the expanded state, then picks the icon from the new state: cas when expanded, cbi
        // when collapsed.
        historyFlowLayout.setExpand(!historyFlowLayout.isExpand());
        expandToggle.setImageResource(historyFlowLayout.isExpand()
            ? com.zaltatro.android.remix.R.drawable.cas : com.zaltatro.android.remix.R.drawable.cbi);
      }

      @Override
      public void onClick(View v) {
        try {
          DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
      }
    });
    // Overrides the default cbi set above with the icon that matches the layout's current expand
    // state.
    expandToggle.setImageResource(historyFlowLayout.isExpand()
        ? com.zaltatro.android.remix.R.drawable.cas : com.zaltatro.android.remix.R.drawable.cbi);
    expandView.addView(expandToggle);
    historyFlowLayout.setExpandView(expandView);

    historySection.setVisibility(View.VISIBLE);
    historyHeader.setVisibility(View.VISIBLE);
    historyFlowLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Rounded 14dp fill in the skin's primary text color with alpha 10 out of 255, so only a faint
   * tint shows behind the toggle.
   */
  private Drawable createExpandBackground() {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setCornerRadius(DisplayUtils.dp2px(getContext(), 14));
    drawable.setColor(Color.TRANSPARENT);
    drawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
    drawable.setAlpha(10);
    return drawable;
  }

  /**
   * The chip text uses the shared tagClickListener, and the delete button goes to this fragment's
   * handleClick under the khv case.
   */
  private void addHistoryItem(String history) {
    HistoryItemLayout historyViews = new HistoryItemLayout(getContext(), history);
    historyViews.getTextView().setOnClickListener(tagClickListener);
    historyViews.getDeleteBtn().setOnClickListener(this);
    historyFlowLayout.addView(historyViews);
  }

  /**
   * Builds an analytics source path from a fixed search segment followed by the keyword; it is
   * passed along when an album is opened from the results.
   */
  public String buildTraceKey(String keyword) {
    return SourcePathTracer.getInstance()
        .append("搜索/有声电台搜索")
        .append(keyword)
        .build();
  }

  /**
   * Binds a fresh load reporter to failureView; the show and stop calls below use it through
   * loadState.
   */
  protected void initLoadState() {
    loadState = LoadReporter.newBuilder().setFailureView(failureView).build();
  }

  /**
   * Steps run in order: hide the keyboard, switch to the result pane, record keyword in persistent
   * history and in the cache, reset the load state, then request. It reads the keyword field, so
   * callers set that first.
   */
  private void search() {
    hideSoftInput();
    showHistoryView(false);
    //保存用户搜索输入的关键字
    SearchHistoryUtil.add(getActivity(), keyword);
    SearchHistoryCache.add(keyword);
    initLoadState();
    presenter.requestSearch(keyword);
  }

  /**
   * A pane changes only when the target pane is currently GONE, so repeated calls do nothing. A
   * pane that is INVISIBLE counts as shown.
   */
  private void showHistoryView(boolean show) {
    if (show) {
      if (historyView.getVisibility() == View.GONE) {
        resultView.setVisibility(View.GONE);
        historyView.setVisibility(View.VISIBLE);
      }
    } else {
      if (resultView.getVisibility() == View.GONE) {
        historyView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
      }
    }
  }

  private void showHistoryIfAny() {
    // An empty array leaves whichever pane is current untouched.
    if (history.length != 0) {
      showHistoryView(true);
      showHistory(history);
    }
  }

  private void initViews(View view) {
    initSearchBar(view);
    initHistoryViews(view);
    // Found after initHistoryViews, which relies on $ lookups rather than these two panes.
    historyView = view.findViewById(com.zaltatro.android.remix.R.id.d39);
    resultView = view.findViewById(com.zaltatro.android.remix.R.id.d3f);
  }

  private void initClickListeners(View view) {
    view.findViewById(com.zaltatro.android.remix.R.id.z3).setOnClickListener(this);
    view.findViewById(R.id.search_main_text).setOnClickListener(this);
  }

  private void initSearchBar(View view) {
    searchEdit = (KGAutoCompleteTextView) view.findViewById(R.id.search_edit);
    searchEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Blank or whitespace-only text hides the clear button and resets the presenter. Any other
        // text becomes the trimmed keyword, so typing "  news " sets keyword to "news".
        if (s == null || s.length() == 0 || TextUtils.isEmpty(s.toString().trim())) {
          clearButton.setVisibility(View.INVISIBLE);
          presenter.reset();
        } else {
          keyword = s.toString().trim();
          if (ProgramSearchFragment.this.clearButton != null) {
            ProgramSearchFragment.this.clearButton.setVisibility(View.VISIBLE);
          }
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // 去掉末尾的换行符
        if (editable.length() > 0) {
          // Only the last character is checked, so a newline in the middle of the text stays.
          int length1 = editable.length() - 1;
          if (editable.charAt(length1) == '\n') {
            editable.delete(length1, length1 + 1);
          }
        }
      }
    });

    searchEdit.setOnClickListener(new View.OnClickListener() {

      public void handleClick(View v) {
        // Tapping the box resets the presenter; this runs after click tracking.
        presenter.reset();
      }

      @Override
      public void onClick(View v) {
        try {
          DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
      }
    });
    searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
          case EditorInfo.IME_ACTION_SEARCH:
            // Routes the keyboard's search action through onClick with the search button, so it
            // goes through the same blank checks, tracking and history saving as a tap. Other
            // actions return false and get default handling.
            onClick(findViewById(R.id.search_main_text));
            return true;
          default:
            break;
        }
        return false;
      }
    });
    // Found after the watcher is attached; the watcher's non-blank branch null-checks it.
    clearButton = (KGTransImageButton) view.findViewById(R.id.search_text_clear_button);
    clearButton.setOnClickListener(this);
  }

  @Override
  public void onFragmentPause() {
    super.onFragmentPause();
    if (searchEdit != null) {
      // Drops focus from the search box whenever the fragment pauses.
      searchEdit.clearFocus();
    }
  }

  @Override
  protected void onSkinAllChanged() {
    super.onSkinAllChanged();
    // Reapplies the search box skin after a skin change, as in onViewCreated.
    SearchBoxSkinHelper.applySearchBoxSkin(getContext(), searchEdit, clearButton, voiceButton);
  }

  private void initHistoryViews(View view) {
    historySection = view.findViewById(com.zaltatro.android.remix.R.id.j59);
    // Lookups go through $, which is inherited. voiceButton is found here even though it belongs
    // to the search bar, and historyHeader is looked up inside the history section.
    historySection = $(com.zaltatro.android.remix.R.id.j59);
    doneButton = (TextView) $(com.zaltatro.android.remix.R.id.j5c);
    editButton = $(com.zaltatro.android.remix.R.id.j5d);
    clearAllButton = (TextView) $(com.zaltatro.android.remix.R.id.j5b);
    historyFlowLayout = (ExpandFlowLayout) $(com.zaltatro.android.remix.R.id.j5e);
    voiceButton = (AccessibilityImageButton) $(R.id.search_text_identify);
    historyHeader = historySection.findViewById(com.zaltatro.android.remix.R.id.j5_);
    doneButton.setOnClickListener(this);
    editButton.setOnClickListener(this);
    clearAllButton.setOnClickListener(this);
  }

  private void initResultViews(View view) {
    loadingView = view.findViewById(com.zaltatro.android.remix.R.id.c6p);
    failureView = (KGLoadFailureCommonViewBase) view.findViewById(com.zaltatro.android.remix.R.id.d5n);
    emptyView = view.findViewById(com.zaltatro.android.remix.R.id.ixr);
    // The result list uses the platform android.R.id.list id.
    resultList = (LoadMoreRecyclerView) view.findViewById(android.R.id.list);
  }

  private void bindListeners() {
    failureView.setOnClickListener(new View.OnClickListener() {
      public void handleClick(View v) {
        // Tapping the failure view: with no network it shows a toast; with a network but
        // EnvManager reporting offline it opens network settings; otherwise it retries.
        if (!DisplayUtils.isNetworkConnected(getContext())) {
          ToastUtils.showToast(getContext(), com.zaltatro.android.remix.R.string.c2a);
        } else if (!EnvManager.isOnline()) {
          DisplayUtils.openNetworkSettings(getContext());
        } else {
          retrySearch();
        }
      }

      @Override
      public void onClick(View v) {
        try {
          DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
      }
    });
    resultList.addOnScrollListener(new GlideScrollListener() {

      @Override
      public void handleScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.handleScrollStateChanged(recyclerView, newState);
        // Glide requests pause while the list is dragged or settling and resume when it goes idle,
        // so images load only when scrolling stops.
        switch (newState) {
          case RecyclerView.SCROLL_STATE_IDLE:
            Glide.with(ProgramSearchFragment.this).resumeRequests();
            break;
          case RecyclerView.SCROLL_STATE_DRAGGING:
          case RecyclerView.SCROLL_STATE_SETTLING:
            Glide.with(ProgramSearchFragment.this).pauseRequests();
            break;
          default:
            break;
        }
      }

      @Override
      public void handleScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.handleScrolled(recyclerView, dx, dy);
      }
    });
    resultList.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {

      public void handleItemClick(KGRecyclerView parent, View view, int position, long id) {
        // With no network it only shows a toast. Otherwise it opens the tapped album with the
        // trace key built from the current keyword, then reports the click with svar1 "2" and the
        // album id.
        if (!DisplayUtils.isNetworkConnected(getActivity())) {
          ToastUtils.showToast(getActivity(), com.zaltatro.android.remix.R.string.c2a);
        } else {
          SingerAlbum item = adapter.getItem(position);
          AudioBookNavigator.openSingerAlbumReplaceSource(ProgramSearchFragment.this, item, 2, buildTraceKey(keyword));
          StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.PROGRAM_SEARCH_ITEM_CLICK).setSvar1("2").setSvar2(String.valueOf(item.getAlbumId())));
        }
      }

      @Override
      public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
        try {
          DataCollector.getInstance().trackItemClick(parent, view, position, id);
        } catch (Throwable e) {
        }
        handleItemClick(parent, view, position, id);
      }
    });
  }

  private void initRecyclerView() {
    // The adapter is told about the list, then gets the layout manager, the load-more footer and
    // its listener before setAdapter. Finally PlayBarHelper is attached to the list.
    adapter = new ProgramSearchAdapter(this);
    adapter.onAttachedToRecyclerView(resultList);
    resultList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    resultList.addLoadMoreFooter();
    resultList.setLoadMoreListener(loadMoreListener);
    resultList.setAdapter(adapter);
    PlayBarHelper.attach(this, resultList);
  }

  /**
   * When the store is unavailable it shows the retry view again. Otherwise it repeats only the
   * load-state reset and request from search, without saving history or switching panes.
   */
  private void retrySearch() {
    if (!MusicStoreUtils.isStoreAvailable(getContext())) {
      showRetry();
    } else {
      initLoadState();
      presenter.requestSearch(keyword);
    }
  }

  /**
   * Forwards paging results to the list footer.
   */
  @Override
  public void onLoadComplete(boolean hasMore, boolean enabled) {
    resultList.onLoadComplete(hasMore, enabled);
  }

  @Override
  public void onLoadError(int what, String msg) {
    resultList.onLoadError(0, msg);
  }

  @Override
  public void onDataEmpty() {
    // Lets the list footer show its no-data state.
    resultList.onDataEmpty();
  }

  @Override
  public void onDetailLoaded(SingerDetail detail) {
    // Appends rather than replaces, so pages keep adding up until clearResults empties the
    // adapter.
    adapter.addData(detail.getAlbums());
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onDetailRefreshed(SingerDetail detail) {
  }


  @Override
  public void onHistoryLoaded(String[] loaded) {
    // Stores the array, shows the history pane when it has entries, then makes the box focusable,
    // focuses it and opens the keyboard.
    this.history = loaded;
    showHistoryIfAny();
    searchEdit.setFocusable(true);
    searchEdit.setFocusableInTouchMode(true);
    searchEdit.requestFocus();
    DisplayUtils.showSoftInput(getActivity(), searchEdit);
  }

  /**
   * The four state methods below each set emptyView, loadingView and resultList visibility and
   * pass the failure view handling to LoadingViewHelper with loadState. Only showContent and
   * showEmpty also stop loading.
   */
  @Override
  public void showLoading() {
    emptyView.setVisibility(View.GONE);
    loadingView.setVisibility(View.VISIBLE);
    LoadingViewHelper.showLoadingView(loadState, failureView);
    resultList.setVisibility(View.GONE);
  }

  @Override
  public void showRetry() {
    emptyView.setVisibility(View.GONE);
    loadingView.setVisibility(View.GONE);
    LoadingViewHelper.showRetryView(loadState, failureView);
    resultList.setVisibility(View.GONE);
  }

  @Override
  public void showContent() {
    emptyView.setVisibility(View.GONE);
    loadingView.setVisibility(View.GONE);
    LoadingViewHelper.showLoadingView(loadState, failureView);
    LoadingViewHelper.stopLoading(loadState);
    resultList.setVisibility(View.VISIBLE);
  }

  @Override
  public void showEmpty() {
    loadingView.setVisibility(View.GONE);
    LoadingViewHelper.showLoadingView(loadState, failureView);
    LoadingViewHelper.stopLoading(loadState);
    resultList.setVisibility(View.GONE);
    emptyView.setVisibility(View.VISIBLE);
  }

  @Override
  public void clearResults() {
    adapter.clearData();
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onReadyForFirstStart() {
    // Passes the presenter's ready signal to the base fragment's first-start wait.
    waitForFragmentFirstStart();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Destroys the presenter once the views are gone, then calls startLoading on the current
    // loadState.
    presenter.destroy();
    LoadingViewHelper.startLoading(loadState);
  }

  /**
   * Shared entry for every view that registered this fragment: tracking errors are swallowed, then
   * handleClick dispatches by id.
   */
  @Override
  public void onClick(View v) {
    try {
      DataCollector.getInstance().trackClick(v);
    } catch (Throwable e) {
    }
    handleClick(v);
  }
}
