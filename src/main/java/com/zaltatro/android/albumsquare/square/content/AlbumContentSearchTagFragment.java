/*
 * Lets the user pick a topic for an album post and posts the choice on EventBus before closing. On
 * start it reads one argument flag, loads recommended tag tabs whose first tab's conversations
 * fill the result list, and replaces the input hint with the first hot word, cached or fetched.
 * Typing a keyword clears pending search messages and sends one to the base class handler 300 ms
 * later. Results come from doSearch in 20-item pages, and loadMore adds later pages. The
 * pageIndex, hasMore and isLoading fields are shared between the keystroke path, loadMore and the
 * async callbacks, which all run on the main thread.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.albumsquare.square.adapter.AlbumConversationAdapter2;
import com.zaltatro.android.albumsquare.square.adapter.AlbumTagAdapter;
import com.zaltatro.android.albumsquare.square.content.inter.AlbumContentCallback;
import com.zaltatro.android.albumsquare.square.content.like.AlbumContentApi;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentHotWord;
import com.zaltatro.android.albumsquare.square.entity.AlbumConversationListEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumNewConversation;
import com.zaltatro.android.albumsquare.square.entity.AlbumTagEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumTagList;
import com.zaltatro.android.albumsquare.square.util.HotWordCache;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.shortvideo.rx.manager.SubscriptionManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(406253756)
public class AlbumContentSearchTagFragment extends AlbumContentSearchBaseFragment {

    /**
     * Created in setupAdapters and replaced in the tag click handler only if null. Search results
     * go into its list directly, not into the conversations field.
     */
    private AlbumConversationAdapter2 conversationAdapter;
    /**
     * Holds the conversations of the latest clicked tag or of the first recommended tag. Clearing
     * the input shows this list again. It is null until tags load.
     */
    private List<AlbumNewConversation> conversations;

    private AlbumTagAdapter tagAdapter;
    private List<AlbumTagEntity> tagEntities;

    /**
     * Read from the fragment arguments in handleIntent and passed to every
     * AlbumConversationAdapter2 built here.
     */
    private volatile boolean hasSelectedConversation = false;

    /**
     * Gates loadMore. Every new non-empty keyword sets it back to true. It turns false when a
     * later page comes back with no data.
     */
    private boolean hasMore = true;
    /**
     * Set only by loadMore and cleared by both doSearch callbacks, so a keystroke search never
     * blocks itself. This stops a second page request while one is in flight.
     */
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setupAdapters, because the adapter constructor takes
        // hasSelectedConversation.
        handleIntent();
        StatusBarUtils.setStatusBarDark(getActivity(), false);
        setupAdapters();
        // A default hint that loadHotWords may overwrite with the first hot word.
        searchInput.setHint("搜索话题");
        loadHotWords();
    }

    @Override
    protected void initResultList() {
        super.initResultList();
        // The footer serves as the loading indicator that setFooterVisible toggles.
        View footerView = getFooterView();
        resultList.addFooterView(footerView);
    }

    /**
     * Uses the HotWordCache singleton first, so the network is called at most once while that
     * cache holds data. A null, status 0 or data-less response is mapped to null. That null is
     * stored in the cache and ignored by showHotWordHint.
     */
    public void loadHotWords() {
        if(HotWordCache.getInstance().hasHotWordData()){
            showHotWordHint(HotWordCache.getInstance().getHotWord());
        }else{
            AlbumContentApi.getSearchHotWords().subscribeOn(Schedulers.io())
                    .map(new Func1<AlbumContentHotWord, AlbumContentHotWord>() {
                        @Override
                        public AlbumContentHotWord call(AlbumContentHotWord response) {
                            if (DebugLog.isDebug) {
                                DebugLog.d("AlbumContentSearchTag", "response: " + response);
                            }
                            if (response == null || response.getStatus() == 0 || response.getData() == null) {
                                return null;
                            }
                            return response;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<AlbumContentHotWord>() {
                        @Override
                        public void call(AlbumContentHotWord hotWord) {
                            HotWordCache.getInstance().setHotWord(hotWord);
                            showHotWordHint(hotWord);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (DebugLog.isDebug) {
                                ToastUtils.showToast(throwable.toString());
                            }
                            DebugLog.e(throwable);

                        }
                    });
        }
    }

    /**
     * Only the first hot word is used, and only when it is non-empty. Otherwise the current hint
     * stays.
     */
    public void showHotWordHint(AlbumContentHotWord hotWord){
        if (hotWord != null && hotWord.getData() != null && !hotWord.getData().isEmpty()
                && !TextUtils.isEmpty(hotWord.getData().get(0).getHotWord())) {
            searchInput.setHint(hotWord.getData().get(0).getHotWord());
        }
    }

    private void handleIntent() {
        if (getArguments() != null) {
            hasSelectedConversation = getArguments().getBoolean("has_selected_conversation");
            DebugLog.i("devuser", "handleIntent: hasSelectedConversation = " + hasSelectedConversation);
        }
    }

    /**
     * loadTags only starts an async call, and its result arrives on the main thread after this
     * method returns. By then tagAdapter exists, even though tagEntities and conversations are
     * still null when the adapters are built here.
     */
    public void setupAdapters() {
        pageIndex = 1;
        loadTags();
        tagAdapter = new AlbumTagAdapter(tagEntities);
        horizontalList.setAdapter(tagAdapter);
        tagAdapter.setTagClickListener(new AlbumContentCallback() {
            @Override
            public void onItemClick(int position) {
                // The clicked tag's list becomes the conversations field, so clearing the search
                // later restores this tag rather than the first one.
                conversations = tagEntities.get(position).getConversationList();
                if (conversationAdapter == null) {
                    conversationAdapter = new AlbumConversationAdapter2(conversations, keyword, hasSelectedConversation);
                    resultList.setAdapter(conversationAdapter);
                } else {
                    conversationAdapter.setConversations(conversations, keyword);
                }
                conversationAdapter.setConversations(conversations, keyword);
            }
        });

        conversationAdapter = new AlbumConversationAdapter2(conversations, keyword, hasSelectedConversation);
        resultList.setAdapter(conversationAdapter);

        conversationAdapter.setListener(new AlbumContentCallback() {
            @Override
            public void onItemClick(int position) {
                AlbumNewConversation en = new AlbumNewConversation();
                // The adapter decides the row type from the position. Type 0 uses the typed
                // keyword and type 2 uses an existing conversation.
                int type = conversationAdapter.getItemType(position);
                // 1: no topic, 0: new topic from the typed keyword, 2: existing topic
                if (type == 1) {
                    en.setName(getString(R.string.gg));
                } else if (type == 0) {
                    if (TextUtils.isEmpty(keyword.trim())) {
                        ToastUtils.showToast(getContext(), "新话题不能为空");
                        return;
                    }
                    // A keyword longer than 12 characters, for example 13, is rejected with no
                    // toast and the page stays open.
                    if(keyword.length() > 12){
                        return;
                    }
                    en.setName(keyword);
                } else if (type == 2) {
                    // The row position is mapped to an index in the adapter's list by
                    // getDataPosition. The adapter's own object is then reused, so setType below
                    // changes it in place.
                    en = conversationAdapter.getConversations().get(conversationAdapter.getDataPosition(position));
                }
                en.setType(type);
                EventBus.getDefault().post(en);
                finish();
            }
        });
    }

    /**
     * Keeps the field and the adapter pointing at the same list, so tag clicks index into what is
     * shown.
     */
    private void updateTagList(List<AlbumTagEntity> tagList){
        this.tagEntities = tagList;
        tagAdapter.setTags(tagEntities);
    }

    /**
     * Also updates the conversations field, so the first tag's list becomes the list restored when
     * the input is cleared.
     */
    private void updateConversations(List<AlbumNewConversation> conversations) {
        this.conversations = conversations;
        conversationAdapter.setConversations(this.conversations, keyword);
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        super.beforeTextChanged(s, start, count, after);

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        // The keyword field is compared against in doSearch callbacks, so any response for older
        // text is dropped.
        keyword = s.toString();
        pageIndex = 1;
        // Drops any search still waiting. Only the last change within 300 ms goes out, and
        // clearing the text cancels the pending search.
        searchHandler.removeCallbacksAndMessages(null);
        if (keyword.length() > 0) {
            Message msg = Message.obtain();
            msg.what = 3;
            Bundle data = new Bundle();
            data.putString("keyword", keyword);
            msg.setData(data);
            searchHandler.sendMessageDelayed(msg, 300);
            // A new keyword may have pages again even if the last one ran out.
            hasMore = true;
            horizontalList.setVisibility(View.GONE);
        } else {
            // With no keyword the list returns to the stored tag conversations and the tag row is
            // shown again.
            conversationAdapter.setConversations(conversations, keyword);
            horizontalList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the footer while waiting, and hides it through showResultList, showEmptyState or
     * showTimeoutState. The timeout sits after observeOn and fails the call after 10 seconds
     * without a response.
     */
    public void doSearch(final String keyword) {
        setFooterVisible(true);
        resultList.setVisibility(View.VISIBLE);
        DebugLog.i("devuser", "doSearch: keyword = " + keyword);
        // Pages are 1-based with 20 items each. pageIndex is read from the field when the call is
        // made.
        Subscription subscription = AlbumContentApi.searchTopics(keyword, pageIndex, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(10, TimeUnit.SECONDS)
                .subscribe(new Action1<AlbumConversationListEntity>() {
                    @Override
                    public void call(AlbumConversationListEntity albumConversationListEntity) {
                        DebugLog.i("devuser", "doSearch: call : keyword = " + keyword);
                        isLoading = false;
                        // isLoading is cleared before this check, so a stale response still
                        // unblocks loadMore.
                        if (!keyword.equals(AlbumContentSearchTagFragment.this.keyword)) {
                            return;
                        }
                        showResultList();
                        // No data on page 1 clears the list. On a later page it marks the end; the
                        // toast shows when the count equals the total, for example 40 of 40.
                        if (albumConversationListEntity.getData() == null || albumConversationListEntity.getData().isEmpty()) {
                            if(pageIndex == 1){
                                ArrayList<AlbumNewConversation> listEmpty = new ArrayList<>();
                                conversationAdapter.setConversations(listEmpty, keyword);
                            }else if (pageIndex > 1) {
                                hasMore = false;
                                if (conversationAdapter.getConversations().size() == albumConversationListEntity.getTotal()) {
                                    ToastUtils.showToast("已加载完全部");
                                }
                            }
                        } else {
                            if (pageIndex == 1) {
                                // Page 1 replaces the adapter list. Later pages append to the list
                                // the adapter returns, then pass the keyword again through
                                // setKeyword.
                                conversationAdapter.setConversations(albumConversationListEntity.getData(), keyword);
                            }else if(pageIndex > 1){
                                conversationAdapter.getConversations().addAll(albumConversationListEntity.getData());
                                conversationAdapter.setKeyword(keyword);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.i("devuser", "doSearch: throwable : keyword = " + keyword);
                        isLoading = false;
                        // Errors for an older keyword leave pageIndex and the views alone.
                        if (!keyword.equals(AlbumContentSearchTagFragment.this.keyword)) {
                            return;
                        }
                        // The failed page is asked for again on the next scroll.
                        if (pageIndex > 1) {
                            // Example: page 3 fails, pageIndex goes back to 2, and the next
                            // loadMore asks for 3 again. Page 1 stays at 1.
                            pageIndex--;
                        }
                        if (throwable instanceof TimeoutException) {
                            // Already on the main thread through observeOn, but the view changes
                            // are posted through ThreadUtils anyway.
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    showTimeoutState();
                                }
                            });
                        } else {
                            showEmptyState();
                        }
                    }
                });
        SubscriptionManager.getInstance().add(subscription);
    }

    /**
     * Recommended tags come back as a list whose first entry supplies the initial result list. An
     * empty or null response hides both the tag row and the results.
     */
    public void loadTags() {
        setFooterVisible(true);
        Subscription ts = AlbumContentApi.getTopicTabRecommend().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(10, TimeUnit.SECONDS)
                .subscribe(new Action1<AlbumTagList>() {
                    @Override
                    public void call(AlbumTagList response) {
                        if(response == null || response.getData() == null || response.getData().size() == 0){
                            horizontalList.setVisibility(View.GONE);
                            showEmptyState();
                            return;
                        }
                        horizontalList.setVisibility(View.VISIBLE);
                        updateTagList(response.getData());

                        List<AlbumNewConversation> conversationList = response.getData().get(0).getConversationList();
                        // With tags but no conversations in the first one, the footer stays
                        // visible and the result list keeps its earlier state.
                        if(conversationList != null && conversationList.size() > 0){
                            showResultList();
                            updateConversations(conversationList);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        if (e instanceof TimeoutException) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    horizontalList.setVisibility(View.GONE);
                                    showTimeoutState();
                                }
                            });
                        } else {
                            showEmptyState();
                        }
                        DebugLog.i("devuser", "call: " + e.toString());
                        DebugLog.e(e);
                    }
                });
        SubscriptionManager.getInstance().add(ts);
    }

    /**
     * Used once data is ready to show. It hides the footer loading indicator.
     */
    private void showResultList(){
        resultList.setVisibility(View.VISIBLE);
        setFooterVisible(false);
    }

    /**
     * Hides the whole list, so an empty result and a non-timeout failure look the same.
     */
    private void showEmptyState(){
        setFooterVisible(false);
        resultList.setVisibility(View.GONE);
    }

    /**
     * Like showEmptyState, but it also tells the user with a toast that the request timed out.
     */
    private void showTimeoutState(){
        ToastUtils.showToast(getActivity(),"请求网络超时");
        setFooterVisible(false);
        resultList.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the shared SubscriptionManager to release what it holds, which includes the
        // subscriptions from doSearch and loadTags.
        SubscriptionManager.getInstance().release();
    }

    /**
     * Called by the base class when more results are wanted. With page 2 loaded and no request in
     * flight, pageIndex becomes 3 and doSearch asks for items 41 to 60.
     */
    @Override
    protected void loadMore() {
        if(!hasMore || isLoading){
            return;
        }
        isLoading = true;
        pageIndex++;
        doSearch(keyword);
    }

    @Override
    String getPageName() {
        return "话题选择页";
    }
}
