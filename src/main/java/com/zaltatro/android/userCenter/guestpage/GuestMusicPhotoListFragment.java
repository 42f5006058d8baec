/*
 * Lists one user's music photo and video posts in a two-column staggered grid, fetching pages of
 * fifteen from MusicPhotoProtocol on an IO thread and applying each result on the main thread.
 * onActivityCreated reads the user id, builds the views and starts the first request. After that,
 * the scroll listener and the footer retry call loadNextPage, whose page, hasMore and isLoading
 * fields gate every further request. Like taps, event-bus updates and deletions change the
 * adapter's beans and redraw the grid, and every Rx subscription is kept so onDestroyView can
 * cancel it along with the bus registration.
 */
package com.zaltatro.android.userCenter.guestpage;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.albumsquare.square.entity.AlbumEntityEvent;
import com.zaltatro.android.albumsquare.square.entity.AlbumVideoEntity;
import com.zaltatro.android.albumsquare.square.event.AlbumNameEvent;
import com.zaltatro.android.albumsquare.square.event.AlbumVideoEvent;
import com.zaltatro.android.app.common.comment.entity.CommentConfigEntity;
import com.zaltatro.android.app.common.comment.helper.CommentConfigPrefs;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.msgchat.revenuechat.adapter.RevenueChatAdapter;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.event.NameCountEvent;
import com.zaltatro.android.userCenter.newest.entity.UserCenterMusicPhotoInfoEntity;
import com.zaltatro.android.userCenter.newest.protocol.MusicPhotoProtocol;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@com.zaltatro.common.base.FragmentId(419185277)
public class GuestMusicPhotoListFragment extends DelegateFragment {
    /**
     * Items requested per page; showPageData also uses it to decide whether the last page has been
     * reached.
     */
    private static int pageSize = 15;
    private View footerView = null;
    private TextView footerText;
    private View footerLoadingView;
    protected View headerView;
    protected KGRecyclerView recyclerView;
    protected View emptyView;
    protected View loadingView;
    protected View errorView;
    private PhotoListAdapter adapter;
    private long userId;
    /**
     * One-based number of the next page to request; it advances only after a response with a
     * non-zero total has been shown.
     */
    private int page = 1;
    /**
     * Cleared when the server reports a total of zero or when showPageData finds everything
     * loaded; once false, loadNextPage returns at once and the scroll listener does nothing.
     */
    private boolean hasMore = true;
    /**
     * Set before a page request and cleared by its result or error handler, so overlapping scroll
     * events and retry taps cannot start a second request while one is running.
     */
    private boolean isLoading;
    private int highlightColor;
    /**
     * Collects like, update and delete subscriptions so they can be cancelled in onDestroyView; it
     * stays null when the fragment finishes early for a missing user id.
     */
    private ArrayList<Subscription> subscriptions;

    /**
     * Holds only the most recent page request; earlier ones are not kept here.
     */
    private Subscription pendingRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.biz, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A zero or negative id closes the fragment, and none of the views, subscriptions or bus
        // registration below are set up.
        this.userId = getArguments().getLong("userid");
        if (userId <= 0) {
            finishWithoutAnimation();
        } else {
            CommentConfigEntity.DataBean.ConfigBean.LikeBean likeConfig = CommentConfigPrefs.getInstance().getLikeConfig();
            // A missing config gives an empty string, so the parse is skipped; a value
            // Color.parseColor rejects is caught and leaves highlightColor unchanged.
            String highlightColorValue = likeConfig == null ? "" : likeConfig.getHighlightColor();
            if (!TextUtils.isEmpty(highlightColorValue)) {
                try {
                    highlightColor = Color.parseColor(highlightColorValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Created before initViews and the first load, so every handler that later adds a
            // subscription finds the list in place.
            subscriptions = new ArrayList<>();
            enableTitleDelegate();
            initDelegates();
            getTitleDelegate().setMenuEnabled(false);
            getTitleDelegate().setTitle((CharSequence) "音乐故事");
            initViews();
            resetAndLoad();
            // Registration comes after the adapter exists, so the onEventMainThread handlers below
            // can always reach it.
            EventBus.getDefault().register(this);
        }
    }

    private void initViews() {
        headerView = findViewById(R.id.dao);
        loadingView = findViewById(R.id.c6p);
        errorView = findViewById(R.id.d5n);
        emptyView = findViewById(R.id.a8o);
        recyclerView = (KGRecyclerView) findViewById(com.tencent.talvarix.R.id.content);
        // Retry button: with no network it shows a toast, when UserPrefs reports the network is
        // not ready it opens the offline dialog, and only otherwise does it reload from the
        // loading state.
        findViewById(R.id.ml).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // tracking failures must not affect the click
                }
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.c2a);
                } else if (!UserPrefs.isNetworkReady()) {
                    DisplayUtils.showOfflineDialog(getActivity());
                } else {
                    resetAndLoad();
                }
            }
        });
        // The layout manager, footer, adapter and all listeners below are attached to the view
        // with the platform list id.
        recyclerView = (KGRecyclerView) findViewById(android.R.id.list);
        // Two vertical columns whose cells keep their own heights, which bindItem derives from
        // each cover ratio.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The footer is created here so footerView, footerText and footerLoadingView exist before
        // any footer show or hide method runs.
        recyclerView.addFooterView(createFooterView());
        adapter = new PhotoListAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs only when the scroll state changes, and is skipped while a request is in
                // flight or after the last page.
                if (hasMore && !isLoading) {

                    StaggeredGridLayoutManager slm = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    if (slm == null) {
                        return;
                    }
                    // A staggered grid reports one position per span, so two-element arrays are
                    // filled; the smaller first and the larger last position cover both columns.
                    int[] startIndex = new int[2];
                    slm.findFirstVisibleItemPositions(startIndex);
                    int fi = Math.min(startIndex[0], startIndex[1]);

                    int[] lastIndex = new int[2];
                    slm.findLastVisibleItemPositions(lastIndex);
                    int li = Math.max(lastIndex[0], lastIndex[1]);

                    int visibleChildCount = li - fi + 1;
                    int totalItemCount = slm.getItemCount();

                    if (DebugLog.enabled) {
                        DebugLog.log("dev-log-", "firstVisibleItem:" + fi + " lastVisibleItem:" + li + " visibleItemCount:" + visibleChildCount
                                + " total:" + totalItemCount);
                    }
                    // start loading the next page when within four items of the end
                    totalItemCount -= 4;
                    // Example: with 30 items, first visible 20 and last visible 27, the visible
                    // count is 8 and the threshold 26, so 28 > 26 starts a load; with first 10 and
                    // last 17 the sum 18 stays below it.
                    if (fi + visibleChildCount > totalItemCount) {
                        // The check is silent; without a network the footer switches to its retry
                        // state and no request is sent.
                        boolean hasNetwork = checkNetwork(false);
                        if (hasNetwork) {
                            showFooterLoading();
                            loadNextPage();
                        } else {
                            showLoadError(false);
                        }
                    }
                }
            }
        });

        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {
                    // tracking failures must not affect the click
                }
                // A null item ends the handling before any tracking-free work is done.
                UserCenterMusicPhotoInfoEntity.DataBean.ListBean item = adapter.getItem(position);
                if (item == null) return;
                // When showVideoUpgradeTip returns true the tap stops there and nothing is opened.
                boolean isInvalid = RevenueChatAdapter.showVideoUpgradeTip(item);

                if (isInvalid) return;
                RevenueChatAdapter.openAlbumContent(item.getArticle_id(), item.getStatus(), "个人空间资料");

            }
        });

    }

    /**
     * Used by each cell's detail button; applies the same upgrade-tip check as an item tap but
     * calls openAlbumComment instead of openAlbumContent.
     */
    private void reportItemClick(UserCenterMusicPhotoInfoEntity.DataBean.ListBean item) {
        boolean isInvalid = RevenueChatAdapter.showVideoUpgradeTip(item);
        if (isInvalid) return;
        RevenueChatAdapter.openAlbumComment(item.getArticle_id(), true, "个人空间资料");

    }

    /**
     * Flips the like state of one item on the server, then updates the bean, shows a toast and
     * redraws the grid.
     */
    private void toggleLike(final UserCenterMusicPhotoInfoEntity.DataBean.ListBean item) {
        if (DebugLog.enabled) {
            DebugLog.log("GuestMusicPhotoDelegate", "like");
        }

        boolean isNetAvailable = checkNetwork(true);
        if (!isNetAvailable) return;
        // The bean's own requesting flag blocks repeated taps on the same item until the result or
        // error arrives; other items can still be liked in parallel.
        if (item.isLikeRequesting()) return;
        item.setLikeRequesting(true);


        // Observable.just captures the bean on the calling thread; the request runs on an IO
        // thread and the result is handled on the main thread.
        Subscription likeSubscription = Observable.just(item).observeOn(Schedulers.io())
                .map(new Func1<UserCenterMusicPhotoInfoEntity.DataBean.ListBean, Boolean>() {
                    @Override
                    public Boolean call(UserCenterMusicPhotoInfoEntity.DataBean.ListBean item) {
                        // The type sent is the opposite of the current state: 1 when the item is
                        // not liked, 0 when it is.
                        int type = 1;
                        if (item.getIs_like() == 1) {
                            type = 0;
                        }
                        return MusicPhotoProtocol.requestLike(item.getArticle_id(), type);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        if (result != null && result) {
                            // The event carries the new state, computed before the bean changes:
                            // an item with is_like 1 posts 0.
                            EventBus.getDefault().post(new NameCountEvent(item.getArticle_id(), item.getIs_like() == 1 ? 0 : 1));
                            if (item.getIs_like() == 1) {
                                showToastText("已取消点赞");
                                item.setIs_like(0);
                                // The count never goes below zero: a count of 0 on an unlike would
                                // become -1 and is reset to 0.
                                item.setLike_num(item.getLike_num() - 1);
                                if (item.getLike_num() <= 0) {
                                    item.setLike_num(0);
                                }
                            } else {
                                showToastText("已点赞");
                                item.setIs_like(1);
                                item.setLike_num(item.getLike_num() + 1);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Reset on both a true and a false result; the error handler below resets
                        // it too, so the item never stays locked.
                        item.setLikeRequesting(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        item.setLikeRequesting(false);
                    }
                });
        subscriptions.add(likeSubscription);
    }

    /**
     * Shows the full-screen loading view and requests a page; page and hasMore are left as they
     * are, so loadNextPage's guards still apply.
     */
    private void resetAndLoad() {
        PlayerUtils.showViews(new View[]{loadingView});
        PlayerUtils.hideViews(recyclerView, errorView);
        loadNextPage();
    }

    /**
     * Same as checkNetwork with feedback turned on, so the user sees a toast or dialog when it
     * returns false.
     */
    public boolean ensureNetwork() {
        return this.checkNetwork(true);
    }

    /**
     * Returns true only when a network is present and EnvManager reports online; the flag chooses
     * whether a failed check shows a toast (no network) or the offline dialog (not online).
     */
    public boolean checkNetwork(boolean showToastMsg) {
        if (!DisplayUtils.isNetworkAvailable(this.getContext())) {
            if (showToastMsg) ToastUtils.show(this.getContext(), R.string.c2a);
            return false;
        } else if (!EnvManager.isOnline()) {
            if (showToastMsg) DisplayUtils.showOfflineDialog(this.getContext());
            return false;
        } else {
            return true;
        }
    }


    /**
     * Requests the page numbered by page unless all pages are loaded or a request is already
     * running.
     */
    private void loadNextPage() {
        if (!hasMore) {
            return;
        }

        if (isLoading) {
            return;
        }
        isLoading = true;
        // The page number is boxed when the chain is built, so later changes to page do not affect
        // this request.
        pendingRequest = Observable.just(page)
                .observeOn(Schedulers.io())
                .map(new Func1<Integer, UserCenterMusicPhotoInfoEntity>() {
                    @Override
                    public UserCenterMusicPhotoInfoEntity call(Integer integer) {
                        return MusicPhotoProtocol.requestOpusPage(userId, integer, pageSize);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserCenterMusicPhotoInfoEntity>() {
                    @Override
                    public void call(UserCenterMusicPhotoInfoEntity responseEntity) {
                        isLoading = false;
                        // A null response, missing data or a status other than 1 is treated as a
                        // failure; page == 1 chooses the full-screen error over the footer retry.
                        if (responseEntity == null || responseEntity.getData() == null || responseEntity.getStatus() != 1) {
                            showLoadError(page == 1);
                        } else {
                            // A total of zero means the user has no posts, so the empty view
                            // replaces the list and no further page is requested.
                            if (responseEntity.getData().getTotal() == 0) {
                                hasMore = false;
                                showEmptyState();
                            } else {
                                // showPageData runs before the increment, so its first-page flag
                                // and its last-page check both see the page just fetched.
                                showPageData(responseEntity, page == 1);
                                page++;
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        isLoading = false;
                        showLoadError(page == 1);
                    }
                });
    }

    /**
     * Copies like and comment counts from an album entity into the matching list bean, then
     * redraws the grid.
     */
    public void updateItem(final AlbumVideoEntity item) {
        if (DebugLog.enabled) {
            DebugLog.log("dev-log-music-photo", "updateItem");
        }
        if (item == null || TextUtils.isEmpty(item.getArticleId())) return;

        // The copy holds the same bean references as the list from getDatas, so the setters in the
        // search change the beans the adapter draws, while the search itself runs on an IO thread.
        Subscription updateSubscription = Observable.just(new ArrayList<>(adapter.getDatas()))
                .subscribeOn(Schedulers.io())
                .map(new Func1<List<UserCenterMusicPhotoInfoEntity.DataBean.ListBean>, Integer>() {
                    @Override
                    public Integer call(List<UserCenterMusicPhotoInfoEntity.DataBean.ListBean> listBeans) {
                        if (null != listBeans && !listBeans.isEmpty()) {
                            for (int i = 0; i < listBeans.size(); i++) {
                                UserCenterMusicPhotoInfoEntity.DataBean.ListBean info = listBeans.get(i);
                                // Only the first bean with the matching article id is updated.
                                if (item.getArticleId().equals(info.getArticle_id())) {
                                    info.setLike_num(item.like_num);
                                    info.setIs_like(item.is_like);
                                    info.setComment_num(item.comment_num);
                                    return i;
                                }

                            }
                        }
                        return -1;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer position) {
                        // The whole grid is redrawn whatever the result; the position, -1 when
                        // nothing matched, is only logged.
                        adapter.notifyDataSetChanged();
                        if (DebugLog.enabled) {
                            DebugLog.log("dev-log-", "update position :" + position);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
        subscriptions.add(updateSubscription);
    }

    /**
     * Removes the bean with the given article id from the grid and shows the empty view when none
     * remain.
     */
    public void deleteItem(final String articleId) {
        if (DebugLog.enabled) {
            DebugLog.log("dev-log-", "deleteItem");
        }
        if (TextUtils.isEmpty(articleId)) return;

        Subscription deleteSubscription = Observable.just(new ArrayList<>(adapter.getDatas())).subscribeOn(Schedulers.io())
                .map(new Func1<List<UserCenterMusicPhotoInfoEntity.DataBean.ListBean>, Integer>() {
                    @Override
                    public Integer call(List<UserCenterMusicPhotoInfoEntity.DataBean.ListBean> s) {
                        // The position is searched on a copy of the adapter's list. The removal by
                        // index happens later, on the main thread, after the index is checked again.
                        List<UserCenterMusicPhotoInfoEntity.DataBean.ListBean> datas = s;
                        // The search returns -1 for an empty copy and null when a non-empty copy
                        // has no match; the main-thread handler treats both as not found.
                        if (datas.isEmpty()) {
                            return -1;
                        } else {
                            int position = 0;
                            for (UserCenterMusicPhotoInfoEntity.DataBean.ListBean listBean : datas) {
                                if (!(listBean == null) && articleId.equals(listBean.getArticle_id())) {
                                    return position;
                                }
                                position++;
                            }
                        }
                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer position) {
                        // The adapter can change between copying and this callback, so the index
                        // is used only if it is still in range and still points at the same
                        // article; otherwise a linear scan finds the current position.
                        if (position == null || position < 0 || position >= adapter.getCount() || adapter.getItem(position) == null
                                || !articleId.equals(adapter.getItem(position).getArticle_id())) {
                            position = -1;
                            for (int i = 0; i < adapter.getCount(); i++) {
                                if (adapter.getItem(i) != null && articleId.equals(adapter.getItem(i).getArticle_id())) {
                                    position = i;
                                    break;
                                }
                            }
                        }
                        // When no match exists nothing is removed, but the empty check and redraw
                        // below still run.
                        if (position != null && position >= 0) {
                            adapter.removeItem(position);
                        }
                        // Removing the last item switches to the empty view instead of an empty
                        // grid.
                        if (adapter.getCount() == 0) {
                            showEmptyState();
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        if (DebugLog.enabled) {
                            DebugLog.log("dev-log-", "deleteItem position :" + position);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
        subscriptions.add(deleteSubscription);
    }


    /**
     * Player data updates with an entity are forwarded to updateItem; events without one are
     * ignored.
     */
    public void onEventMainThread(AlbumVideoEvent albumPlayerDataUpdateEvent) {
        if (DebugLog.enabled) {
            DebugLog.log("dev-log-", "AlbumPlayerDataUpdateEvent " + albumPlayerDataUpdateEvent.albumVideoEntity);
        }

        if (albumPlayerDataUpdateEvent.albumVideoEntity != null) {
            updateItem(albumPlayerDataUpdateEvent.albumVideoEntity);
        }
    }

    /**
     * Forwarded only when the entity has a non-empty article_id.
     */
    public void onEventMainThread(AlbumEntityEvent albumEntityEvent) {
        if (albumEntityEvent != null && albumEntityEvent.getAlbumVideoEntity() != null
                && !TextUtils.isEmpty(albumEntityEvent.getAlbumVideoEntity().article_id)) {
            updateItem(albumEntityEvent.getAlbumVideoEntity());
        }
    }

    public void onEventMainThread(AlbumNameEvent albumNameEvent) {
        // The name carried by the event is used as the article id; a null event gives an empty id,
        // which deleteItem rejects at once.
        String articleId = albumNameEvent == null ? "" : albumNameEvent.getName();
        deleteItem(articleId);
    }

    /**
     * Cancels every stored subscription and the page request, then stops receiving bus events.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list is null when onActivityCreated finished early, so the loop is skipped.
        if (subscriptions != null) {
            for (Subscription s : subscriptions) {
                RxUtils.unsubscribe(s);
            }
        }
        RxUtils.unsubscribe(pendingRequest);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Removes the retry listener so taps while loading do nothing, and shows the spinner in place
     * of the text.
     */
    protected void showFooterLoading() {
        this.footerView.setOnClickListener(null);
        this.footerLoadingView.setVisibility(View.VISIBLE);
        this.footerText.setVisibility(View.GONE);
        this.footerText.setText(R.string.bs5);
    }


    /**
     * Hides both the spinner and the text, leaving the footer empty.
     */
    protected void hideFooter() {
        this.footerLoadingView.setVisibility(View.GONE);
        this.footerText.setVisibility(View.GONE);
    }

    /**
     * Shows a failure message and makes the whole footer tappable to request the same page again.
     */
    protected void showFooterRetry() {
        this.footerLoadingView.setVisibility(View.GONE);
        this.footerText.setVisibility(View.VISIBLE);
        this.footerText.setText("加载失败，点击重试");
        this.footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // tracking failures must not affect the click
                }
                // ensureNetwork gives the user a toast or dialog when it fails, so the retry
                // simply stops.
                if (!GuestMusicPhotoListFragment.this.ensureNetwork()) {
                    return;
                }
                GuestMusicPhotoListFragment.this.showFooterLoading();
                GuestMusicPhotoListFragment.this.loadNextPage();
            }
        });
    }

    /**
     * Inflated with the list as parent for its layout parameters but not attached; KGRecyclerView
     * adds it as a footer.
     */
    protected View createFooterView() {
        this.footerView = getContext().getLayoutInflater().inflate(R.layout.bt9, recyclerView, false);
        this.footerLoadingView = this.footerView.findViewById(R.id.dcl);
        this.footerText = (TextView) this.footerView.findViewById(R.id.d13);
        return footerView;
    }

    /**
     * Marks loading as finished and shows the end text in place of the spinner.
     */
    private void showAllLoaded() {
        isLoading = false;
        footerLoadingView.setVisibility(View.GONE);
        footerText.setVisibility(View.VISIBLE);
        footerText.setText("已加载全部内容");
    }

    /**
     * Replaces the adapter data on the first page and appends on later ones, then decides whether
     * more pages remain.
     */
    public void showPageData(UserCenterMusicPhotoInfoEntity entity, boolean isFirstPage) {
        isLoading = false;
        if (isFirstPage) {
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            adapter.setData(entity.getData().getList());
        } else {
            adapter.addData(entity.getData().getList());
        }

        // Example with total 20: page 1 brings 15 items, 0 and 15 are both below 20 and the footer
        // hides; page 2 brings 5, the count reaches 20 and loading ends.
        if ((page - 1) * pageSize >= entity.getData().getTotal() || adapter.getCount() >= entity.getData().getTotal()) {
            hasMore = false;
            showAllLoaded();
        } else {
            hideFooter();
        }

        // Redraws after either branch so new rows and footer state appear together.
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides the footer and every other state view, leaving only the empty view visible.
     */
    private void showEmptyState() {
        hideFooter();
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * On the first page a load failure replaces the whole list with the error view; on later pages
     * the loaded items stay and only the footer offers a retry.
     */
    public void showLoadError(boolean isFirstPage) {
        isLoading = false;
        if (isFirstPage) {
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        } else {
            showFooterRetry();
        }
    }

    /**
     * Rebinding reapplies the like colors that bindItem reads from SkinManager2.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }


    /**
     * Binds each list bean to a PhotoViewHolder and widens header and footer rows to both grid
     * columns.
     */
    private class PhotoListAdapter extends AbstractKGRecyclerAdapter<UserCenterMusicPhotoInfoEntity.DataBean.ListBean> {

        @Override
        public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
            return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.beg, parent, false));
        }

        @Override
        public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            UserCenterMusicPhotoInfoEntity.DataBean.ListBean item = getItem(position);
            photoViewHolder.bindItem(item, position);
        }


        @Override
        public void onViewAttachedToWindow(KGRecyclerView.ViewHolder holder) {
            // applyFullSpan runs the superclass attach handling itself, so no separate super call
            // is needed here.
            applyFullSpan(holder);
        }

        // header and footer items span both columns
        public void applyFullSpan(final KGRecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                int itemType = holder.getItemViewType();
                if (itemType == -101 || itemType == -100) {
                    StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                    p.setFullSpan(true);
                }
            }
        }

        /**
         * Views are looked up once in the constructor; bindItem sets every one of them on each
         * bind because holders are reused for other items.
         */
        private class PhotoViewHolder extends KGRecyclerView.ViewHolder {

            private ImageView coverImage;
            private TextView qualityBadge;
            private View videoIcon;
            private View songHashView;
            private View playButton;
            private TextView songNameText;
            private TextView titleText;
            private View songContainer;
            private View likeButtonContainer;
            private TextView likeCountText;
            private SkinBasicTransIconBtn likeIcon;
            private View detailButton;
            private TextView commentCountText;
            private View invalidPanel;
            /**
             * Cell width in pixels, computed once per holder and applied to the cover on every
             * bind.
             */
            private int itemWidth;

            /**
             * Sets click targets, cover size, song or video labels, quality badge, counts and like
             * colors for one bean.
             */
            private void bindItem(final UserCenterMusicPhotoInfoEntity.DataBean.ListBean item, int position) {
                // The bean is stored as the tag so the click reads whichever item is bound at tap
                // time, not one held from an earlier bind.
                likeButtonContainer.setTag(item);
                likeButtonContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                            // tracking failures must not affect the click
                        }
                        if (v.getTag() instanceof UserCenterMusicPhotoInfoEntity.DataBean.ListBean) {
                            toggleLike((UserCenterMusicPhotoInfoEntity.DataBean.ListBean) v.getTag());
                        }
                    }
                });

                detailButton.setTag(item);
                detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                            // tracking failures must not affect the click
                        }
                        if (v.getTag() instanceof UserCenterMusicPhotoInfoEntity.DataBean.ListBean) {
                            reportItemClick((UserCenterMusicPhotoInfoEntity.DataBean.ListBean) v.getTag());
                        }
                    }
                });


                // The cast relies on the cover's parent being a RelativeLayout in this item
                // layout.
                RelativeLayout.LayoutParams coverLp = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();

                coverLp.width = itemWidth;

                // cover ratio is given in percent and clamped to [0.5, 2.0]
                if (item.getCover_ratio() > 0) {
                    // Example with a 495 px width: a cover_ratio of 150 gives 1.5 and a height of
                    // 330; 40 clamps to 0.5 and gives 990; 250 clamps to 2.0 and gives 247.
                    float ratio = item.getCover_ratio() / 100f;
                    if (ratio <= 0.5f) {
                        coverLp.height = (int) (coverLp.width / 0.5f);
                    } else if (ratio >= 2.0f) {
                        coverLp.height = (int) (coverLp.width / 2.0f);
                    } else {
                        coverLp.height = (int) (coverLp.width / ratio);
                    }
                } else {
                    // A zero or negative ratio gives a square cover.
                    coverLp.height = coverLp.width;
                }

                int margin = DisplayUtils.dpToPx(15f);
                coverLp.topMargin = margin;
                coverImage.setLayoutParams(coverLp);

                // Both song views depend only on whether a song hash is present, whatever the post
                // type.
                boolean hasSong = !TextUtils.isEmpty(item.getSong_hash());
                songHashView.setVisibility(hasSong ? View.VISIBLE : View.GONE);
                playButton.setVisibility(hasSong ? View.VISIBLE : View.GONE);
                titleText.setText(item.getTitle());

                // Video posts show the video icon and never the song line; other posts show the
                // song line only when a song name exists.
                boolean isVideo = "video".equals(item.getType());
                if (isVideo) {
                    PlayerUtils.showViews(new View[]{videoIcon});
                    PlayerUtils.hideViews(new View[]{songContainer});
                } else {
                    PlayerUtils.hideViews(new View[]{videoIcon});
                    String songName = item.getSong_name();
                    DebugLog.print("trace-log", " song name: " + songName);
                    if (!TextUtils.isEmpty(songName)) {
                        // Example: song name "A" with singer "B" shows "A - B"; with no singer it
                        // shows "A" alone.
                        String songInfo = songName;
                        if (!TextUtils.isEmpty(item.getSinger_name())) {
                            songInfo += " - " + item.getSinger_name();
                        }
                        PlayerUtils.showViews(new View[]{songContainer});
                        songNameText.setText(songInfo);
                    } else {
                        PlayerUtils.hideViews(new View[]{songContainer});
                    }

                }
                // Only a quality value of 1 shows the badge.
                if (item.getQuality() == 1) {
                    qualityBadge.setVisibility(View.VISIBLE);
                } else {
                    qualityBadge.setVisibility(View.GONE);
                }

                // Status 2 hides the like and detail buttons, shows the invalid panel and a fixed
                // image; every other status shows counts and loads the cover.
                if (item.getStatus() != 2) {
                    PlayerUtils.showViews(new View[]{likeButtonContainer, detailButton});
                    PlayerUtils.hideViews(new View[]{invalidPanel});
                    likeCountText.setText(CountFormatter.format(item.getLike_num()));
                    commentCountText.setText(CountFormatter.format(item.getComment_num()));
                    // Liked items use the COMMON_WIDGET color for icon and count; others fall back
                    // to BASIC_WIDGET and SECONDARY_TEXT.
                    if (item.getIs_like() == 1) {
                        likeIcon.setSkinColor(
                                SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
                        likeCountText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
                    } else {
                        likeIcon.setSkinColorType(SkinColorType.BASIC_WIDGET);
                        likeCountText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                    }
                    // The placeholder differs for video and photo posts until Glide delivers the
                    // cover.
                    com.bumptech.glide.Glide.with(itemView.getContext())
                            .load(item.getCover())
                            .placeholder(isVideo ? com.zaltatro.common.R.drawable.kg_dymanic_music_video_default_img : com.zaltatro.common.R.drawable.kg_dymanic_music_photo_default_img)
                            .into(coverImage);
                } else {
                    coverImage.setImageResource(com.zaltatro.common.R.drawable.kg_dymanic_music_unvalid_img);
                    PlayerUtils.showViews(new View[]{invalidPanel});
                    PlayerUtils.hideViews(likeButtonContainer, detailButton);
                }
            }

            /**
             * Example of the width: a 1080 px screen at 3x density loses 90 px to the 30dp
             * spacing, giving (1080 - 90) / 2 = 495 px per cell.
             */
            PhotoViewHolder(View itemView) {
                super(itemView);
                coverImage = (ImageView) itemView.findViewById(R.id.ijx);
                videoIcon = itemView.findViewById(R.id.ijy);
                qualityBadge = (TextView) itemView.findViewById(R.id.ijz);
                songContainer = itemView.findViewById(R.id.ik1);
                likeButtonContainer = itemView.findViewById(R.id.ik6);
                likeCountText = (TextView) itemView.findViewById(R.id.ik8);
                likeIcon = (SkinBasicTransIconBtn) itemView.findViewById(R.id.ik7);
                detailButton = itemView.findViewById(R.id.ik9);
                commentCountText = (TextView) itemView.findViewById(R.id.ika);
                titleText = (TextView) itemView.findViewById(R.id.ik4);

                songNameText = (TextView) itemView.findViewById(R.id.ik3);
                invalidPanel = itemView.findViewById(R.id.ikb);
                songHashView = itemView.findViewById(R.id.ik2);
                playButton = itemView.findViewById(R.id.ik0);
                // two columns with 30dp of total horizontal spacing
                itemWidth = (DisplayUtil.getScreenWidth(GuestMusicPhotoListFragment.this.getContext())
                        - DisplayUtil.dip2px(GuestMusicPhotoListFragment.this.getContext(), 30f)) / 2;
            }
        }
    }
}
