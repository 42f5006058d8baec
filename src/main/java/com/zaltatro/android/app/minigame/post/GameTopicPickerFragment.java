/*
 * Lets the user pick a topic for a mini-game post: a text box filters a paged list, and tapping a
 * row posts a TopicSelectedEvent on the default EventBus and closes the page. An empty box lists
 * hot topics followed by the user's own topics, while any other text runs a search. Typing and
 * scrolling to the end both go through requestTopics, which drops any earlier request, fetches one
 * page on the io scheduler and hands the rows to the adapter on the main thread. pageIndex is
 * shared state: reloadFirstPage resets it to 1, loadNextPage bumps it, and the result handlers
 * read it to tell a first page from a later one.
 */
package com.zaltatro.android.app.minigame.post;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.minigame.utils.PageStayTimer;
import com.zaltatro.android.app.minigame.post.api.HotTopicEntity;
import com.zaltatro.android.app.minigame.post.api.PostedTopicEntity;
import com.zaltatro.android.app.minigame.post.api.SearchTopicEntity;
import com.zaltatro.android.app.minigame.post.api.TopicApi;
import com.zaltatro.android.app.minigame.post.event.TopicSelectedEvent;
import com.zaltatro.android.app.player.comment.topic.highlight.TopicLengthFilter;
import com.zaltatro.android.app.player.comment.topic.views.LoadMoreListView;
import com.zaltatro.android.app.player.comment.topic.views.CmtTopicInputEditText;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageTitle;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(384415359)
@PageTitle("话题选择页")
public class GameTopicPickerFragment extends DelegateFragment {

    private CmtTopicInputEditText inputEditText = null;
    private LoadMoreListView topicListView = null;
    private View clearView;
    private TopicAdapter topicAdapter = null;

    /**
     * Holds the one outstanding topic request. requestTopics unsubscribes it before starting
     * another, so only the newest keyword and page can reach the adapter, and onDestroyView
     * unsubscribes it when the view goes.
     */
    private Subscription topicRequest;
    /**
     * Measures time spent on this page; it is started in both onResume and onFragmentResume and
     * stopped in the matching pause hooks.
     */
    private PageStayTimer pageTracker = new PageStayTimer(getClass());

    /**
     * 1-based page number sent to the topic API; it is read when a request starts and read again
     * when its result or error arrives.
     */
    private int pageIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through SkinManager's inflater for the container's context rather than the
        // inflater passed in.
        LayoutInflater viewInflater = SkinManager.getInflater(container.getContext());
        View view = viewInflater.inflate(R.layout.x6, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableRxLifeDelegate();
        initViews();
        // The first load and the listeners wait 300 ms. Since the text watcher is attached only
        // afterwards, text placed in the box before then starts no request.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadTopics();
                bindListeners();
            }
        }, 300);
    }

    @Override
    public void onResume() {
        super.onResume();
        pageTracker.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        pageTracker.stop();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        pageTracker.start();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        pageTracker.stop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
    }

    private void reloadTopics() {
        reloadFirstPage();
    }

    private void initViews() {
        clearView = findViewById(R.id.g7w);
        inputEditText = (CmtTopicInputEditText) findViewById(R.id.g7v);
        topicListView = (LoadMoreListView) findViewById(R.id.fw3);
        topicAdapter = new TopicAdapter(getContext());
        topicListView.setAdapter(topicAdapter);

        // The clear button empties the box; once listeners are bound, that empty text goes through
        // afterTextChanged and reloads hot and user topics from page 1.
        clearView.setOnClickListener(new View.OnClickListener() {
            public void clearInput(View v) {
                inputEditText.setText("");
            }

            @Override
            public void onClick(View view) {
                // Click tracking is wrapped so that any failure in it cannot stop the input from
                // being cleared.
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable t) {

                }
                clearInput(view);
            }
        });
    }

    private void bindListeners() {
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including each typed character, passes the trimmed text to the
                // adapter and restarts from page 1. The request for the previous text is dropped
                // inside requestTopics.
                topicAdapter.addSearchItem(s.toString().trim());
                topicAdapter.notifyDataSetChanged();
                reloadFirstPage();

                // Uses the untrimmed length, so a lone space keeps the clear button visible even
                // though the search keyword is empty.
                if (s.length() > 0) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.GONE);
                }
            }
        });
        // Passes a limit of 12 to the input box; reaching it shows a toast.
        inputEditText.setLimit(12, new TopicLengthFilter.OnLimitReachedListener() {
            @Override
            public void onLimitReached(int length) {
                ToastUtils.show(KGApplication.getContext(), R.string.a9b);
            }
        });
        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(adapterView,view,position,id);
                } catch (Throwable t) {

                }
                // The type tag set in requestTopics tells which entity class the row's data holds.
                // A row whose data is not of the expected class posts no event.
                TopicAdapter.TopicItem item = topicAdapter.getItemAt(position);
                if (item != null) {
                    // 0: hot topic, 1: search result, 2: topic posted by the user
                    if (item.getType() == 0) {
                        Object object = item.getData();
                        if (object instanceof HotTopicEntity.DataBean.ListBean) {
                            EventBus.getDefault().post(new TopicSelectedEvent(((HotTopicEntity.DataBean.ListBean) object).getTopic()));
                        }
                    } else if (item.getType() == 1) {
                        Object object = item.getData();
                        if (object instanceof SearchTopicEntity.DataBean) {
                            EventBus.getDefault().post(new TopicSelectedEvent(((SearchTopicEntity.DataBean) object).getTopic()));
                        }
                    } else if (item.getType() == 2) {
                        Object object = item.getData();
                        if (object instanceof PostedTopicEntity.DataBean.UserTopicBean) {
                            EventBus.getDefault().post(new TopicSelectedEvent(((PostedTopicEntity.DataBean.UserTopicBean) object).getTopic()));
                        }
                    }
                }
                // The page closes after any tap, including one on a null item or one that posted
                // nothing.
                GameTopicPickerFragment.this.finish();
            }
        });

        // Each load-more callback asks for the following page, using whatever text is in the box
        // at that moment.
        topicListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        topicListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable t) {

                }
                // On finger down the soft keyboard is hidden. Returning false leaves the touch to
                // the list, so scrolling and item clicks still work.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            DisplayUtils.hideSoftInput(activity);
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void initTitleBar() {
        // The title delegate is enabled and initialised before getTitleDelegate is used below.
        enableTitleDelegate();
        initDelegates();
        TitleDelegate delegate = getTitleDelegate();
        delegate.setBackEnabled(false);
        delegate.applyDefaultStyle();
        delegate.setTitleColor(Color.BLACK);
        // The back icon is decoded from a drawable, then colour-filtered with the skin colour
        // derived from R.color.az.
        Bitmap backIcon = BitmapFactory.decodeResource(getResources(), R.drawable.fm8);
        getTitleDelegate().getBackButton().setImageBitmap(backIcon);
        getTitleDelegate().getBackButton().getDrawable()
                .setColorFilter(SkinManager2.getSkinColor(getResources().getColor(R.color.az)));
        delegate.setTitle(R.string.cth);
        delegate.setTitleBarBackgroundColor(Color.WHITE);
    }

    private void reloadFirstPage() {
        pageIndex = 1;
        // Restarting at page 1 re-enables load-more, which an earlier short page may have turned
        // off.
        topicListView.setLoadingEnable(true);
        requestTopics();
    }

    private void loadNextPage() {
        // The page number moves before the request, so the new request asks for the next page;
        // nothing moves it back if that page fails.
        pageIndex += 1;
        requestTopics();
    }

    private void requestTopics() {
        // The keyword and page number are copied into finals here. The background work uses both,
        // while the result handlers use the keyword but check the pageIndex field.
        final String keyword = inputEditText.getText().toString().trim();
        final int page = pageIndex;
        if (topicRequest != null && !topicRequest.isUnsubscribed()) {
            topicRequest.unsubscribe();
        }
        // Runs the API calls on the io scheduler, ties the stream to the fragment lifecycle and
        // delivers results on the main thread.
        topicRequest = Observable.just(keyword).subscribeOn(Schedulers.io())
                .map(new Func1<String, List<TopicAdapter.TopicItem>>() {
                    @Override
                    public List<TopicAdapter.TopicItem> call(String keyword) {
                        List<TopicAdapter.TopicItem> items = new ArrayList<>();
                        // Any exception is logged and the rows gathered so far are returned. A
                        // failing API call therefore ends the stream normally, often with an empty
                        // list, instead of reaching the error handler.
                        try {
                            // An empty keyword shows hot topics and the user's own topics; otherwise search.
                            if (TextUtils.isEmpty(keyword)) {
                                // Hot topics (type 0) come first, then the user's topics (type 2),
                                // both for the same page number. An empty or missing hot list
                                // still lets the user topics load, but an exception from the hot
                                // call skips them.
                                HotTopicEntity hotTopicEntity = TopicApi.getHotTopics(page).a().d();
                                if (hotTopicEntity != null && hotTopicEntity.getData() != null &&
                                        hotTopicEntity.getData().getList() != null) {
                                    List<HotTopicEntity.DataBean.ListBean> tempList = hotTopicEntity.getData().getList();
                                    if (tempList.size() > 0) {
                                        for (HotTopicEntity.DataBean.ListBean bean : tempList) {
                                            items.add(new TopicAdapter.TopicItem().setData(bean).setType(0));
                                        }
                                    }
                                }

                                PostedTopicEntity userTopicEntity = TopicApi.getUserTopics(page).a().d();
                                if (userTopicEntity != null && userTopicEntity.getData() != null &&
                                        userTopicEntity.getData().getUser_topic() != null) {
                                    List<PostedTopicEntity.DataBean.UserTopicBean> tempList = userTopicEntity.getData().getUser_topic();
                                    if (tempList.size() > 0) {
                                        for (PostedTopicEntity.DataBean.UserTopicBean bean : tempList) {
                                            items.add(new TopicAdapter.TopicItem().setData(bean).setType(2));
                                        }
                                    }
                                }
                            } else {
                                // Search results are tagged type 1, so the click handler reads
                                // them as SearchTopicEntity.DataBean.
                                SearchTopicEntity entity = TopicApi.searchTopics(keyword, page).a().d();
                                if (entity != null && entity.getData() != null) {
                                    for (SearchTopicEntity.DataBean bean : entity.getData()) {
                                        items.add(new TopicAdapter.TopicItem().setData(bean).setType(1));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.logError(e);
                        }
                        return items;
                    }
                })
                .compose(this.<List<TopicAdapter.TopicItem>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<TopicAdapter.TopicItem>>() {
                    @Override
                    public void call(List<TopicAdapter.TopicItem> items) {
                        onTopicsLoaded(items);
                    }

                    public void onTopicsLoaded(List<TopicAdapter.TopicItem> topicLists) {
                        // On a first page, the adapter's pending flag is set true for a non-empty
                        // keyword and false otherwise.
                        if (pageIndex == 1) {
                            topicAdapter.setPendingVisible(!TextUtils.isEmpty(keyword));
                            topicAdapter.notifyDataSetChanged();
                        }
                        topicAdapter.setKeyword(keyword);
                        // Page 1 emptied the list above; each page's topics are appended.
                        topicAdapter.setItems(topicLists);
                        topicAdapter.notifyDataSetChanged();
                        // Fewer than a full page means there is nothing more to load.
                        if (topicLists.size() < 20) {
                            topicListView.setLoadingEnable(false);
                        }
                        // Clears the list's loading state each time a page arrives.
                        topicListView.setLoading(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onTopicsError(throwable);

                    }

                    // On error no rows are added. On a first page, the pending flag is set just as
                    // in the success path.
                    public void onTopicsError(Throwable throwable) {
                        updateEmptyState(!TextUtils.isEmpty(keyword));
                        DebugLog.logError(throwable);
                    }
                });
    }

    /**
     * Acts only when pageIndex is 1, so an error while loading a later page leaves the adapter
     * untouched.
     */
    private void updateEmptyState(boolean isSearch) {
        if (pageIndex == 1) {
            topicAdapter.setPendingVisible(isSearch);
            topicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        setFixInputManagerLeakEnable(false);
        // Any request still running is unsubscribed before the view is torn down, so no result is
        // delivered after this point.
        if (topicRequest != null && !topicRequest.isUnsubscribed()) {
            topicRequest.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public int getStatusBarActionType() {
        return 1;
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
