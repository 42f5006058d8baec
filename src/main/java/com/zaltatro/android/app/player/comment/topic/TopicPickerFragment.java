/*
 * Shows a searchable, paged list of comment topics and lets the user pick one or start creating a
 * new one. Text in the input field drives TopicSearchManager searches through resetAndLoad and
 * loadTopics. Their callbacks fill CommentTopicAdapter and switch between the retry view, the view
 * in permissionView and the list, while scrolling to the end calls loadNextPage. Picking a topic
 * either posts a TopicRecord on EventBus and finishes (pageSource 1) or opens the topic main page;
 * an incoming TopicCreateEvent of type add is handled the same way. Creating a topic needs a
 * privilege result from TopicCreatePrivilegeProtocol, which also decides whether a create button
 * is added to the title bar. Setup is split between onViewCreated and onActivityCreated, and
 * onDestroyView undoes it.
 */
package com.zaltatro.android.app.player.comment.topic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.CommentLoginHelper;
import com.zaltatro.android.app.fanxing.network.exception.FanxingApiException;
import com.zaltatro.android.app.fanxing.network.exception.FanxingLoginException;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.player.comment.topic.highlight.TopicLengthFilter;
import com.zaltatro.android.app.player.comment.topic.highlight.TopicSearchManager;
import com.zaltatro.android.app.player.comment.topic.model.TopicRecord;
import com.zaltatro.android.app.player.comment.topic.model.TopicStatus;
import com.zaltatro.android.app.player.comment.topic.views.LoadMoreListView;
import com.zaltatro.android.app.player.comment.topic.views.CmtTopicInputEditText;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.topic.event.TopicCreateEvent;
import com.zaltatro.android.app.topic.protocol.TopicCreatePrivilegeProtocol;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.utils.QueryStringBuilder;
import com.zaltatro.android.splash.exception.SplashException;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.DataCallback;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@com.zaltatro.common.base.FragmentId(value = 688281242)
public class TopicPickerFragment extends DelegateFragment {
  private CmtTopicInputEditText inputEditText = null;
  private LoadMoreListView listView = null;
  private CommentTopicAdapter adapter = null;
  private TopicSearchManager topicRequester = null;
  /**
   * Defaults to 1 when no arguments are given. Value 1 makes a picked topic be posted back on
   * EventBus and the fragment finish; any other value opens the topic main page instead.
   */
  private int pageSource = 1;
  /**
   * 1-based page of the main list search, reset to 1 by resetAndLoad and advanced by loadNextPage.
   */
  private int pageNumber = 1;
  /**
   * Blocks a second main-list request while one is in flight; loadTopics and loadNextPage clear it
   * whenever the keyword is empty, so browsing without a keyword is never blocked.
   */
  private boolean isLoading = false;
  /**
   * Same guard as isLoading, but for the song-topic expansion started from the adapter callback.
   */
  private boolean isRequesting = false;
  /**
   * Page counter for the song-topic expansion requests, separate from pageNumber; resetAndLoad
   * sets it back to 0 so the first expansion after a new search asks for page 1.
   */
  private int requestCount = 0;
  private View permissionView;
  private KGTransTextView titleCreateButton;
  private TextView createTextView;
  /**
   * Cached once a privilege check succeeds; while it is null, createTopic fetches it before
   * opening the create page.
   */
  private TopicCreatePrivilegeProtocol.PrivilegeResult privilegeResult;
  private LoginReceiver loginReceiver;
  private View retryView;
  private Subscription privilegeSubscription;
  private Subscription createSubscription;
  private long albumAudioId;
  private String childrenId;
  private String childrenName;
  private String requestHash;
  private String codeGenerator;

  /**
   * The receiver holds only a weak reference to this fragment and is unregistered in
   * onDestroyView. Logout is in the filter but onReceive acts only on login success.
   */
  private void registerLoginReceiver() {
    loginReceiver = new LoginReceiver(this);

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.zaltatro.android.user_login_success");
    intentFilter.addAction("com.zaltatro.android.user_logout");
    BroadcastHelper.registerReceiver(loginReceiver, intentFilter);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.sy, parent, false);
  }

  /**
   * Copies the album audio id, children id and name, code generator and request hash from the
   * launching fragment's arguments into the new arguments, plus sourceFrom as page_source. When
   * from is null the current fragment is used as the launcher. When arguments is null nothing is
   * copied and the picker starts with its defaults.
   */
  public static void startTopicPicker(AbsFrameworkFragment from,
      Bundle arguments, int sourceFrom) {
    if (from == null) {
      from = FragmentLauncher.getCurrentFragment();
    }
    if (arguments != null) {
      arguments.putInt("page_source", sourceFrom);
      arguments.putLong("key_album_audio_id", from.getArguments().getLong("key_album_audio_id"));
      arguments.putString("request_children_id", from.getArguments().getString("request_children_id"));
      arguments.putString("request_children_name", from.getArguments().getString("request_children_name"));
      arguments.putString("cmt_code_generator", from.getArguments().getString("cmt_code_generator"));
      arguments.putString("request_hash", from.getArguments().getString("request_hash"));
    }
    from.startFragment(TopicPickerFragment.class, arguments);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Arguments are read before initViews because initViews uses pageSource for the adapter badge.
    // initViews must run before refreshContent, which shows and hides the views it looks up. The
    // text watcher is attached only after the first load.
    topicRequester = TopicSearchManager.getInstance();

    if (getArguments() != null) {
      pageSource = getArguments().getInt("page_source");
      albumAudioId = getArguments().getLong("key_album_audio_id");
      childrenId = getArguments().getString("request_children_id");
      childrenName = getArguments().getString("request_children_name");
      requestHash = getArguments().getString("request_hash");
      codeGenerator = getArguments().getString("cmt_code_generator");
    }

    initViews();
    registerLoginReceiver();
    refreshContent();
    bindListeners();

    StatisticsReporter.report(new EasyTraceTask(
            EasyTraceKeys.TOPIC_LIST_PAGE_SHOW));
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initTitleBar();
    // Unregistered in onDestroyView, together with the receiver and the privilege subscriptions.
    EventBus.getDefault().register(this);
  }

  /**
   * Without a login the retry view is shown and nothing is requested; the retry click repeats the
   * same check before loading.
   */
  private void refreshContent() {
    if (!MusicZoneUtils.checkLogin(getContext(), true)) {
      showRetry();
      return;
    }

    showContent();
    resetAndLoad();
  }

  /**
   * Shown while a first search is pending; showList replaces it once results arrive, and showRetry
   * replaces it when an empty-keyword first page fails or comes back empty.
   */
  private void showContent() {
    PlayerUtils.setViewsVisible(true, new View[]{permissionView});
    PlayerUtils.setViewsVisible(false, new View[]{retryView, listView});
  }

  private void showRetry() {
    PlayerUtils.setViewsVisible(true, new View[]{retryView});
    PlayerUtils.setViewsVisible(false, new View[]{permissionView, listView});
  }

  private void showList() {
    PlayerUtils.setViewsVisible(true, new View[]{listView});
    PlayerUtils.setViewsVisible(false, new View[]{permissionView, retryView});
  }

  private void initViews() {
    permissionView = findViewById(R.id.c6p);
    retryView = findViewById(R.id.d5n);
    retryView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Any Throwable from click tracking is swallowed, so tracking cannot stop the retry.
        try {
          DataCollector.getInstance().onClick(view);
        } catch (Throwable e) {
        }

        if (!MusicZoneUtils.checkLogin(view.getContext(), true)) {
          return;
        }

        showContent();
        resetAndLoad();
      }
    });

    inputEditText = (CmtTopicInputEditText) findViewById(R.id.g7v);
    createTextView = (TextView) findViewById(R.id.mny);
    applySkinToCreateView();

    listView = (LoadMoreListView) findViewById(R.id.fw3);
    listView.setShowLoadingFooter(true);
    adapter = new CommentTopicAdapter(getContext());
    adapter.setTopicClickListener(actionListener);
    listView.setAdapter(adapter);
    // Badges are shown only in pick mode (pageSource 1).
    adapter.setShowBadge(pageSource == 1);
    checkCreatePrivilege();
  }

  /**
   * mutate gives this drawable its own state, so the color filter and alpha do not change other
   * users of the same resource. Bounds are set by hand because setCompoundDrawables uses them as
   * given. The alpha is 255 * 6 / 10 = 153 in integer arithmetic, about 60 percent opacity.
   */
  protected void applySkinToCreateView() {
    Drawable drawable =
        getResources().getDrawable(R.drawable.crl);
    drawable.mutate();
    drawable.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().
        getColor(SkinColorType.BASIC_WIDGET)));

    drawable.setBounds(0, 0, DisplayUtils.dipToPixels(12), DisplayUtils.dipToPixels(12));
    drawable.setAlpha(255 * 6 / 10);

    createTextView.setCompoundDrawables(drawable, null, null, null);
    createTextView
        .setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
  }

  private void bindListeners() {
    inputEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Each edit refreshes the adapter at once, and the inline create text is visible only
        // while the input is empty. resetAndLoad then restarts the search at page 1 with the new
        // keyword.
        adapter.notifyDataSetChanged();
        PlayerUtils.setViewsVisible(TextUtils.isEmpty(s.toString()), new View[]{createTextView});
        resetAndLoad();
      }
    });
    // Input is capped at 50 characters; reaching the cap shows a toast instead of accepting more
    // text.
    inputEditText.setLimit(50, new TopicLengthFilter.OnLimitReachedListener() {
      @Override
      public void onLimitReached(int limit) {
        ToastUtils.showToast(KGApplication.getContext(), R.string.ctb);
      }
    });
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
          DataCollector.getInstance().onItemClick(parent, view, position, id);
        } catch (Throwable e) {
        }

        TopicStatus topicStatus = adapter.getTopicItem(position);

        if (topicStatus != null) {

          // A row counts as a pickable topic only when its state is 2 or 4 and its payload is a
          // TopicRecord. A row with state 0 instead starts creation with the current input text.
          if ((topicStatus.getState() == 2 || topicStatus.getState() == 4)
              && topicStatus.getPayload() != null
              && topicStatus.getPayload() instanceof TopicRecord) {

            TopicRecord topic = (TopicRecord) topicStatus.getPayload();
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.TOPIC_LIST_CLICK_TOPIC)
                            .setSvar1(topic.getCover()));

            // In pick mode the topic carries the caller's source_from argument when posted on
            // EventBus, and the fragment then finishes. Otherwise the topic page opens only after
            // a login check, passing the ids copied in by startTopicPicker.
            if (pageSource == 1) {
              attachSourceFrom(topic);
              EventBus.getDefault().post(topic);
              finish();
            } else {
              if (MusicZoneUtils.checkLogin(view.getContext(), true)) {
                NavigationUtils.startTopicMainFragment(
                        TopicPickerFragment.this,
                        "话题列表页进入",
                        topic.getCover(),
                        childrenName,
                        requestHash,
                        childrenId,
                        codeGenerator,
                        String.valueOf(albumAudioId));
              }
            }

          } else if (topicStatus.getState() == 0) {
            StatisticsReporter.report(
                    new EasyTraceTask(EasyTraceKeys.TOPIC_LIST_CREATE_TOPIC)
                            .setSvar1("搜索创建"));
            createTopic(inputEditText.getText().toString());
          }
        }
      }
    });
    listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        loadNextPage();
      }
    });
    listView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        try {
          DataCollector.getInstance().onTouch(view, motionEvent);
        } catch (Throwable e) {
        }

        // On the first touch the soft keyboard is hidden. Returning false leaves the event to the
        // list, so scrolling and item clicks still work.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
          FragmentActivity activity = getActivity();
          if (activity != null) {
            DisplayUtils.hideSoftInput(activity);
          }
        }
        return false;
      }
    });
  }

  /**
   * Called by EventBus on the main thread while registered. Events with an empty title or a type
   * other than add (compared case-insensitively) are ignored.
   */
  public void onEventMainThread(TopicCreateEvent event) {
    if (event == null || TextUtils.isEmpty(event.getSubjectTit())) {
      return;
    }

    if (!"add".equalsIgnoreCase(event.getType())) {
      return;
    }

    if (pageSource == 1) {
      // The created topic has no server record here, so one is built from the title. The
      // description is the MD5 of the lowercased title, lowercased again, so "Rock" and "rock"
      // give the same value.
      Md5Utils md5Utils = new Md5Utils();
      TopicRecord topic =
              new TopicRecord().setCover(event.getSubjectTit());

      topic.setDescription(md5Utils.md5(event.getSubjectTit().toLowerCase()).toLowerCase());
      attachSourceFrom(topic);
      EventBus.getDefault().post(topic);
      finish();
    } else {
      NavigationUtils.startTopicMainFragment(
              TopicPickerFragment.this,
              "话题列表页进入",
              event.getSubjectTit(),
              childrenName,
              requestHash,
              childrenId,
              codeGenerator,
              String.valueOf(albumAudioId));
    }
  }

  /**
   * Does nothing when the fragment has no arguments. Otherwise whatever is stored under
   * source_from, possibly null, becomes the topic's extra.
   */
  private void attachSourceFrom(TopicRecord topic) {
    if (topic == null) {
      return;
    }

    Bundle args = getArguments();
    if (args == null) {
      return;
    }

    topic.setExtra(args.get("source_from"));
  }

  /**
   * Runs from onActivityCreated: the base views and delegates must exist before getTitleDelegate
   * returns a usable delegate.
   */
  private void initTitleBar() {
    initBaseViews();
    initDelegates();

    TitleDelegate delegate = getTitleDelegate();
    delegate.setLeftVisible(false);
    delegate.setDefaultStyle();
    delegate.setTitle((CharSequence) "话题列表");
  }

  /**
   * Clearing isLoading first makes loadTopics start a new request even if an older one is still
   * pending. The search is reported only for a non-blank keyword.
   */
  private void resetAndLoad() {
    pageNumber = 1;
    requestCount = 0;
    isLoading = false;
    loadTopics();

    if (pageNumber == 1 && !TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
      StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.TOPIC_LIST_SEARCH)
              .setSvar1(inputEditText.getText().toString().trim()));
    }
  }

  /**
   * Advances pageNumber and loads the next page unless a keyword search is already loading. With
   * an empty keyword the guard is cleared first, so each load-more call requests the next page.
   */
  private void loadNextPage() {
    if (TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
      isLoading = false;
    }

    if (isLoading) {
      return;
    }
    pageNumber++;
    loadTopics();
  }

  private void loadTopics() {
    // The keyword is captured once, and the callbacks use this value rather than the current text,
    // so results are labelled with the query that produced them.
    String keyword = inputEditText.getText().toString().trim();

    if (TextUtils.isEmpty(keyword)) {
      isLoading = false;
    }

    if (isLoading) {
      return;
    }


    // A first page re-enables load-more and clears the set of topic ids already shown before the
    // new results arrive.
    if (pageNumber == 1) {
      listView.setLoadingEnable(true);
      adapter.clearShownTopicIds();
    }

    isLoading = true;
    topicRequester.search(false, codeGenerator, albumAudioId, childrenId, keyword, pageNumber,
        new DataCallback() {
          @Override
          public void onSuccess(Object result) {
            handleSuccess((TopicSearchManager.SearchResult) result);
          }

          @Override
          public void onError(Object error) {
            handleFailure((Exception) error);
          }

          public void handleSuccess(TopicSearchManager.SearchResult topicResult) {
            isLoading = false;
            listView.setNoMore(false);
            // Only a first page resets the adapter and its total count, header and song title;
            // later pages append to what is already shown.
            if (pageNumber == 1) {
              adapter.clearTopics();
              adapter.notifyDataSetChanged();
              if (topicResult != null) {
                adapter.setTopicCount(topicResult.totalCount);

                adapter.setHeaderText(topicResult.headerText);
                adapter.setSongTitle(topicResult.songTitle);
              } else {
                adapter.setTopicCount(0);
              }
            }

            adapter.updateSearchText(keyword);

            // A null or empty result ends paging. When it also happens on the first page with no
            // keyword, the retry view replaces the list.
            if (topicResult == null || !CollectionUtils.isNotEmpty(topicResult.topics)) {
              listView.setLoadingEnable(false);
              listView.setLoading(false);
              if (TextUtils.isEmpty(keyword) && pageNumber == 1) {
                showRetry();
              }
              return;
            }

            // Fewer than 20 topics in a page means there is nothing more, so load-more is turned
            // off. For example, 15 topics on page 1 show without a footer request.
            if (topicResult.topics.size() < 20) {
              listView.setLoadingEnable(false);
            }

            showList();

            adapter.setKeyword(keyword);
            adapter.addSongTopics(topicResult.songTotal, topicResult.songTopics, true);
            adapter.addHotTopics(topicResult.topics);
            adapter.notifyDataSetChanged();
            listView.setLoading(false);
          }

          public void handleFailure(Exception e) {
            isLoading = false;
            adapter.updateSearchText(keyword);
            // A failed first page clears the list and the count. As on success, the retry view
            // appears only for an empty keyword.
            if (pageNumber == 1) {
              adapter.clearTopics();
              adapter.notifyDataSetChanged();
              adapter.setTopicCount(0);
              if (TextUtils.isEmpty(keyword) && pageNumber == 1) {
                showRetry();
              }
            }
            listView.setLoading(false);
            listView.setNoMore(true);
            // Two exception types end silently. An API exception with a non-empty message shows
            // that message as a toast; any other error shows nothing.
            if (e instanceof SplashException) {
              return;
            }

            if (e instanceof FanxingLoginException) {
              return;
            }

            if (e instanceof FanxingApiException && !TextUtils.isEmpty(e.getMessage())) {
              ToastUtils.showToast(getContext(), e.getMessage());
            }
          }
        });
  }

  /**
   * Handles the adapter's song-topic expansion row. It requests the next song-topic page for the
   * current input and tracks progress in the row's payload.
   */
  private CommentTopicAdapter.OnTopicClickListener actionListener = new CommentTopicAdapter.OnTopicClickListener() {
    @Override
    public void onTopicClick(View holder, final TopicStatus topicStatus) {
      // 登录
      if (!MusicZoneUtils.checkLogin(holder.getContext(), true)) {
        return;
      }

      String subject = inputEditText.getText().toString().trim();

      // As with isLoading, an empty subject clears the guard so the request always goes out.
      if (TextUtils.isEmpty(subject)) {
        isRequesting = false;
      }

      if (isRequesting) {
        return;
      }

      // 开始请求, 避免重复点击加载
      topicStatus.setPayload(1);
      adapter.notifyDataSetChanged();
      isRequesting = true;
      requestCount++;
      topicRequester.search(true, codeGenerator, albumAudioId, childrenId, subject, requestCount,
          new DataCallback() {
            @Override
            public void onSuccess(Object result) {
              handleSuccess((TopicSearchManager.SearchResult) result);
            }

            @Override
            public void onError(Object error) {
              handleFailure((Exception) error);
            }

            public void handleSuccess(TopicSearchManager.SearchResult topicResult) {
              isRequesting = false;
              if (topicResult != null && CollectionUtils.isNotEmpty(topicResult.songTopics)) {
                    // Fewer than 10 song topics means the list is exhausted and the payload
                    // becomes 2; a full page sets it back to 0 so the row can be tapped again. A
                    // null or empty result also gives 2, while a failure restores 0.
                    if (topicResult.songTopics.size() < 10) {
                      topicStatus.setPayload(2);
                    } else {
                      topicStatus.setPayload(0);
                    }
                    adapter.addSongTopics(topicResult.songTotal, topicResult.songTopics, false);
              } else {
                topicStatus.setPayload(2);
              }
              adapter.notifyDataSetChanged();
            }

            public void handleFailure(Exception e) {
              isRequesting = false;
              topicStatus.setPayload(0);
              adapter.notifyDataSetChanged();
            }
          });
    }
  };

  /**
   * Without a valid user the create button is added at once. With a user it is added only after
   * the privilege request succeeds with isOk, which also caches the result. A failed request is
   * ignored and no button is added. The login receiver calls this again after a login.
   */
  public void checkCreatePrivilege() {
    if (!UserPrefs.hasValidUser()) {
      this.addCreateButton();
      return;
    }

    privilegeSubscription =
        TopicCreatePrivilegeProtocol.judgeCreatePrivilege().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<TopicCreatePrivilegeProtocol.PrivilegeResult>() {
                 @Override
                 public void call(TopicCreatePrivilegeProtocol.PrivilegeResult result) {
                   onPrivilegeLoaded(result);
                 }

                 public void onPrivilegeLoaded(TopicCreatePrivilegeProtocol.PrivilegeResult result) {
                   if (result != null && result.isOk()) {
                     privilegeResult = result;
                     addCreateButton();
                   }
                 }
               },
                new Action1<Throwable>() {
                  @Override
                  public void call(Throwable error) {
                    onPrivilegeError(error);
                  }

                  public void onPrivilegeError(Throwable error) {
                  }
                }
            );
  }

  /**
   * Runs at most once, because titleCreateButton stays set afterwards. It needs the title view
   * with id zp inside a RelativeLayout, or it does nothing.
   */
  public void addCreateButton() {
    if (titleCreateButton != null) {
      return;
    }

    View kgMusicBtnView = this.findViewById(R.id.zp);
    if (kgMusicBtnView == null) {
      return;
    }

    ViewParent parent = kgMusicBtnView.getParent();
    if (parent == null || !(parent instanceof RelativeLayout)) {
      return;
    }

    titleCreateButton = new KGTransTextView(this.getContext());
    titleCreateButton.setId(View.generateViewId());
    // -2 is WRAP_CONTENT for the width. Rules 15 and 11 are CENTER_VERTICAL and
    // ALIGN_PARENT_RIGHT, which keep the button on the right edge, vertically centered.
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2,
        DisplayUtils.dipToPixels(50));
    lp.addRule(15);
    lp.addRule(11);
    lp.rightMargin = DisplayUtils.dipToPixels(15);
    titleCreateButton.setMinWidth(DisplayUtils.dipToPixels(50));
    titleCreateButton.setLayoutParams(lp);
    ((RelativeLayout) parent).addView(titleCreateButton);

    updateCreateButtonSkin();

    titleCreateButton.setText("创建");
    titleCreateButton.setGravity(Gravity.CENTER);
    titleCreateButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    ((RelativeLayout.LayoutParams) kgMusicBtnView.getLayoutParams())
        .addRule(RelativeLayout.LEFT_OF, titleCreateButton.getId());
    parent.bringChildToFront(kgMusicBtnView);

    titleCreateButton.setContentDescription("创建话题");
    titleCreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              try {
                DataCollector.getInstance().onClick(v);
              } catch (Throwable e) {
              }

              StatisticsReporter.report(
                      new EasyTraceTask(EasyTraceKeys.TOPIC_LIST_CREATE_TOPIC)
                              .setSvar1("右上角创建按钮"));
              createTopic(inputEditText.getText().toString());
            }
          }

    );
  }

  /**
   * Called when the button is added and again on every skin change, so the text and icon follow
   * the title color.
   */
  private void updateCreateButtonSkin() {
    if (titleCreateButton == null) {
      return;
    }

    int color =
        SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);

    titleCreateButton.setTextColor(color);

    Drawable drawable = KGCommonApplication.getContext().getResources()
        .getDrawable(R.drawable.e5d);
    drawable.mutate();
    drawable.setColorFilter(SkinManager2.getColorFilter(color));
    drawable.setBounds(0, 0, DisplayUtils.dipToPixels(17), DisplayUtils.dipToPixels(17));
    titleCreateButton.setCompoundDrawables(drawable, null, null, null);
  }

  /**
   * When a privilege result is cached, the create page opens directly. Otherwise the login checks
   * run, a progress dialog is shown and the privilege is fetched; success caches it and opens the
   * page, while a failure or a non-OK result hides the dialog and shows an error toast.
   */
  public void createTopic(final String subject) {
    if (privilegeResult == null) {
      if (!MusicZoneUtils.checkLogin(getContext(), true)) {
        return;
      }

      if (CommentLoginHelper.checkNeedLogin(getContext(),
          com.zaltatro.common.R.string.comment_login_before_create_topic, "其他")) {
        return;
      }

      this.showProgressDialog(false);
      createSubscription =
          TopicCreatePrivilegeProtocol.judgeCreatePrivilege().subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Action1<TopicCreatePrivilegeProtocol.PrivilegeResult>() {
                     @Override
                     public void call(TopicCreatePrivilegeProtocol.PrivilegeResult result) {
                       onPrivilegeLoaded(result);
                     }

                     public void onPrivilegeLoaded(TopicCreatePrivilegeProtocol.PrivilegeResult result) {
                       hideLoading();
                       if (result != null && result.isOk()) {
                         privilegeResult = result;
                         openCreateTopicPage(subject);
                       } else {
                         ToastUtils.showErrorToast(getContext(), "创建话题失败");
                       }
                     }
                   },
                  new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                      onPrivilegeError(error);
                    }

                    public void onPrivilegeError(Throwable error) {
                      hideLoading();
                      ToastUtils.showErrorToast(getContext(), "创建话题失败");
                    }
                  }
              );
      return;
    }

    openCreateTopicPage(subject);
  }

  /**
   * Expects privilegeResult to be set; both paths in createTopic ensure that before calling. The
   * source and the encoded subject, added only when the subject is not empty, become query
   * parameters on the privilege result's redirect URL.
   */
  public void openCreateTopicPage(String subjectName) {
    if (CommentLoginHelper.checkNeedLogin(getContext(),
        com.zaltatro.common.R.string.comment_login_before_create_topic, "其他")) {
      return;
    }

    if (!MusicZoneUtils.checkLogin(getContext(), true)) {
      return;
    }

    Bundle arguments = new Bundle();
    arguments.putInt("source", pageSource);
    if (!TextUtils.isEmpty(subjectName)) {
      arguments.putString("subject_name", EncodeUtils.encode(subjectName));
    }
    KugouWebUtils.openWebFragment("创建话题", QueryStringBuilder.build(privilegeResult.getRedirect_url(), arguments), false);
  }

  /**
   * The order undoes the setup in onViewCreated and onActivityCreated. EventBus and the receiver
   * stop calling back, and the pending privilege requests are unsubscribed, before the views are
   * destroyed.
   */
  @Override
  public void onDestroyView() {
    setFixInputManagerLeakEnable(false);
    EventBus.getDefault().unregister(this);
    SubscriptionUtils
        .unsubscribeAll(new Subscription[]{privilegeSubscription, createSubscription});
    BroadcastHelper.unregisterReceiver(loginReceiver);
    super.onDestroyView();
  }

  /**
   * Holds the fragment weakly, so a pending broadcast does nothing once the fragment has been
   * collected.
   */
  static class LoginReceiver extends BroadcastReceiver {
    private WeakReference<TopicPickerFragment> fragmentRef;

    public LoginReceiver(TopicPickerFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      TopicPickerFragment fragment = fragmentRef.get();
      if (fragment == null) {
        return;
      }

      if ("com.zaltatro.android.user_login_success".equalsIgnoreCase(intent.getAction())) {
        fragment.checkCreatePrivilege();
      }
    }
  }

  /**
   * Re-applies the skin colors to the inline create text and the title button, then redraws the
   * list rows.
   */
  @Override
  protected void onSkinAllChanged() {
    super.onSkinAllChanged();
    applySkinToCreateView();
    updateCreateButtonSkin();
    if (null != adapter) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public boolean hasMenu() {
    return false;
  }

  @Override
  public boolean hasPlayingBar() {
    return false;
  }
}
