/*
 * Screen listing the user's playlist submission records, with a search mode over the same records.
 * The presenter loads data and calls back through the view methods, and those calls may come from
 * a background thread. Each callback either updates views directly or posts a coded message to
 * UpdateHandler, which replays it on the main thread. The main list lives in recyclerView (page
 * state 4) and search results in secondRecyclerView (state 5), and SearchBarController callbacks
 * move between them. Broadcasts and EventBus events handle logout, favorites, post results and
 * playlist updates. pendingPlaylistId links an opened edit page to the update event that follows
 * it.
 */
package com.zaltatro.android.mymusic.playlist.postrecord.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.playlist.postrecord.adapter.PostRecordAdapter;
import com.zaltatro.android.mymusic.playlist.postrecord.PostRecordContract.PostRecordPresenter;
import com.zaltatro.android.mymusic.playlist.postrecord.PostRecordContract.PostRecordView;
import com.zaltatro.android.mymusic.playlist.postrecord.model.PlaylistChoice;
import com.zaltatro.android.mymusic.playlist.postrecord.model.PlaylistInfo;
import com.zaltatro.android.mymusic.playlist.postrecord.search.SearchBarController;
import com.zaltatro.android.mymusic.playlist.postrecord.state.Counter;
import com.zaltatro.android.mymusic.playlist.postrecord.state.PostResult;
import com.zaltatro.android.mymusic.playlist.postrecord.util.PostRecordHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.event.PlaylistUpdateEvent;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinBasicTransText;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewClickUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGPlayListDao;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 395855821)
public class PostRecordFragment extends PostRecordBaseFragment implements
        TitleDelegate.OnBackClickListener,
        TitleDelegate.OnTitleClickListener2,
        TitleDelegate.RightButtonListener,
        PostRecordView,
        PostRecordAdapter.OnItemActionListener,
        SearchBarController.SearchCallback {

    public static final String TAG = PostRecordFragment.class.getSimpleName();

    private PostRecordAdapter mainAdapter;
    private PostRecordAdapter searchAdapter;
    private PostRecordPresenter presenter;
    private View footerView;
    private UpdateHandler handler;
    private SearchBarController headerPresenter;
    /**
     * Gates playlist update events; it is not changed anywhere in the code shown here.
     */
    private boolean canHandleUserState = true;
    private boolean isCreatorQualified;
    private String dataFrom;
    private TextView footerText;
    private String keyword;
    private boolean searchMode;
    private View searchFooterView;
    private TextView searchFooterText;
    private ActionReceiver actionReceiver;
    /**
     * songListId of the record whose edit page was opened last; 0 means nothing is awaiting an
     * update event.
     */
    private int pendingPlaylistId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b3c, container, false);
    }

    @Override
    public void onRetryClick(View v) {
        super.onRetryClick(v);
        // Ignores repeated taps within 400 ms before retrying.
        ViewClickUtils.preventRepeatClick(v, 400);
        if (checkNetwork(true)) {
            showHeader();
            if (presenter != null) {
                presenter.loadMore();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so events are only delivered while
        // the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super runs initViews, which must finish before initMainList uses recyclerView.
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setSearchButtonVisible(false);
        getTitleDelegate().setMenuButtonVisible(false);
        getTitleDelegate().setTitle((CharSequence) "投稿记录");
        getTitleDelegate().setOnBackClickListener((TitleDelegate.OnBackClickListener) this);
        getTitleDelegate().setOnTitleClickListener((TitleDelegate.OnTitleClickListener2) this);
        setupTitle();
        if (getArguments() != null) {
            dataFrom = getArguments().getString("BUNDLE_DATA_FROM");
        }
        // The presenter and handler must exist before refreshData, because presenter callbacks
        // from other threads post to the handler.
        initMainList();
        initPresenter();
        initHandler();
        registerLoginReceiver();
        refreshData();
        loadData();
    }

    private void loadData() {
        if (presenter != null) {
            presenter.showDialog(dataFrom);
        }
    }

    private void registerLoginReceiver() {
        actionReceiver = new ActionReceiver(this);
        IntentFilter filter = new IntentFilter();
        // Login success is registered, but ActionReceiver only acts on logout and favorite
        // success.
        filter.addAction("com.zaltatro.android.user_login_success");//用户登陆
        filter.addAction("com.zaltatro.android.user_logout");//用户退出
        filter.addAction("com.zaltatro.android.add_net_fav_success");
        BroadcastHelper.registerReceiver(actionReceiver, filter);
    }

    private void initHandler() {
        handler = new UpdateHandler();
    }

    private void initMainList() {
        mainAdapter = new PostRecordAdapter(this);
        mainAdapter.setUseAbstract(false);
        mainAdapter.setItemListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mainAdapter);
        recyclerView.addOnScrollListener(mainAdapter.createScrollListener());
    }

    private void showSearchFooter(int count) {
        // The footer is inflated and attached once; later calls only update its text. A count of 0
        // or less shows the no-results text, while 3, for example, shows the text built from 3.
        if (searchFooterView == null) {
            searchFooterView = LayoutInflater.from(getContext()).inflate(R.layout.b3d, null);
            searchFooterText = (TextView) searchFooterView.findViewById(R.id.ivm);
            secondRecyclerView.addFooterView(searchFooterView);
        }
        if (searchFooterText != null) {
            if (count <= 0) {
                searchFooterText.setText("没有搜到相关歌单");
            } else {
                searchFooterText.setText("共" + count + "个歌单");
            }
        }
    }

    private void showFooter(int count) {
        // A count of 0 leaves the footer text as it was, which is empty on first inflation.
        if (footerView == null) {
            footerView = LayoutInflater.from(getContext()).inflate(R.layout.b3d, null);
            footerText = (TextView) footerView.findViewById(R.id.ivm);
            recyclerView.addFooterView(footerView);
        }
        if (footerText != null) {
            if (count > 0) {
                footerText.setText("共" + count + "个歌单");
            }
        }
    }

    private void setupTitle() {
        // The right-hand title button is shown only when the stored expert level is 0 or less.
        isCreatorQualified = PreferenceManager2.getInstance().getPlaylistExpertLevel() > 0;
        if (!isCreatorQualified) {
            TextView textView = getTitleDelegate().getRightTextView();
            getTitleDelegate().setRightTextVisible(true);
            getTitleDelegate().setRightText("申请歌单达人");
            getTitleDelegate().setRightButtonListener((TitleDelegate.RightButtonListener) this);
            if (SkinUtils.isDefaultSkin()) {
                // The color depends on the skin, and onSkinAllChanged repeats this choice so the
                // button follows skin changes.
                textView.setTextColor(getResources().getColor(R.color.a63));
            } else {
                textView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            // 16 dp text with a 15 dp right margin converted to pixels.
            layoutParams.rightMargin = DisplayUtils.dip2px(15f);
            textView.setLayoutParams(layoutParams);
        }
    }

    private PostRecordAdapter getSearchAdapter() {
        // Created lazily on first search results, with abstracts enabled, unlike the main adapter.
        if (searchAdapter == null) {
            searchAdapter = new PostRecordAdapter(this);
            searchAdapter.setUseAbstract(true);
            searchAdapter.setItemListener(this);
            secondRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            secondRecyclerView.setAdapter(searchAdapter);
        }
        return searchAdapter;
    }

    private void initPresenter() {
        presenter = new com.zaltatro.android.mymusic.playlist.postrecord.presenter.PostRecordPresenter();
        presenter.attachView(this);
    }

    private void initHeaderPresenter() {
        // Bound once, after the first main list result arrives, so search is only available once
        // the list has loaded.
        if (headerPresenter == null) {
            headerPresenter = new SearchBarController(this);
            headerPresenter.bind(findViewById(R.id.fby), findViewById(R.id.hsm));
            headerPresenter.setCallback(this);
        }
    }

    private void refreshData() {
        // Without a network the retry area (state 2) is shown instead of loading.
        if (checkNetwork(true)) {
            showHeader();
            presenter.loadMore();
        } else {
            showEmpty();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Leaving the screen with an active but empty search collapses the search bar; a typed
        // keyword keeps it open.
        if (searchMode) {
            if (TextUtils.isEmpty(keyword) && headerPresenter != null) {
                headerPresenter.collapseSearch();
            }
        }
    }

    @Override
    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void onTitleClick(View v) {
        // Tapping the title scrolls to the top only while the main list is visible.
        if (getPageState() == 4) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.start();
        // Drops queued UI messages so no posted update runs after the view is gone.
        handler.removeCallbacksAndMessages(null);
        BroadcastHelper.unregisterReceiver(actionReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRightButtonClick(View view) {
        ViewClickUtils.preventRepeatClick(view, 400);
        NavigationUtils.startFelxoWebFragment(this, "", "https://h5.app.example/apps/superman/html/songlist.html");
    }

    public void showHeader() {
        if (isMainThread()) {
            updatePageState(1);
        } else {
            // Removing pending messages with the same code first keeps at most one queued, so the
            // latest request wins.
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void showEmpty() {
        if (isMainThread()) {
            // Message code 0 maps to page state 2 in UpdateHandler.
            updatePageState(2);
        } else {
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void hideLoading() {
        if (isMainThread()) {
            // Message code 4 maps to page state 3.
            updatePageState(3);
        } else {
            handler.removeMessages(4);
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void showSongs(List<PlaylistChoice> result) {
        if (isMainThread()) {
            updateMainList(result);
        } else {
            // Only the newest pending list is kept; the list travels in msg.obj and is rendered on
            // the main thread.
            handler.removeMessages(2);
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void showContent() {
        // Both refresh hooks only redraw existing adapter data and do not change the page state.
        if (mainAdapter != null) {
            mainAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showNetworkError() {
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    private void updateMainList(List<PlaylistChoice> result) {
        // The main list becomes visible even for an empty result, but the footer and Counter event
        // are skipped unless there is at least one item.
        mainAdapter.setData(result);
        mainAdapter.notifyDataSetChanged();
        updatePageState(4);
        initHeaderPresenter();
        if (result != null && result.size() > 0) {
            showFooter(presenter.getSelectedCount());
            // Posts the presenter's selected count so other subscribers can react to the new
            // total.
            Counter count = new Counter(presenter.getSelectedCount());
            EventBus.getDefault().post(count);
        }
    }

    private void updateSearchList(List<PlaylistChoice> result, int total) {
        // A null result becomes an empty list so old search rows are cleared rather than kept.
        getSearchAdapter().setData(result != null ? result : new ArrayList<PlaylistChoice>());
        getSearchAdapter().notifyDataSetChanged();
        showSearchFooter(total);
        // Search results always switch the screen to the search list (state 5).
        updatePageState(5);
    }

    @Override
    public void appendSongs(List<PlaylistChoice> result, int total) {
        if (isMainThread()) {
            updateSearchList(result, total);
        } else {
            handler.removeMessages(3);
            Message message = Message.obtain();
            message.what = 3;
            message.obj = result;
            // total goes in arg1 and the list in obj; UpdateHandler unpacks both for code 3.
            message.arg1 = total;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onOpened() {

    }

    @Override
    public void onActiveChanged(boolean active) {
        // Only the recorded state changes here; views switch later when search results arrive
        // (state 5) or when search closes (state 4).
        searchMode = active;
        if (searchMode) {
            setPageState(5);
        } else {
            setPageState(4);
        }
    }

    @Override
    public void onQueryChanged(CharSequence text) {
        // A null or whitespace-only query is treated as closing search; otherwise the keyword is
        // trimmed and lowercased, so " Rock " becomes "rock".
        if (text == null || TextUtils.isEmpty(text.toString().trim())) {
            onClosed(false);
        } else {
            keyword = text.toString().trim().toLowerCase();
            presenter.showTip(keyword);
            presenter.showToast(keyword);
        }
    }

    @Override
    public void onClosed(boolean isCleanSearchText) {
        // Resets the keyword, returns to the main list, and empties the search adapter's list in
        // place.
        keyword = "";
        presenter.showTip(keyword);
        updatePageState(4);

        if (searchAdapter != null && searchAdapter.getDatas() != null) {
            searchAdapter.getDatas().clear();
            searchAdapter.notifyDataSetChanged();
        }

        if (presenter != null) {
            presenter.setLoading(isCleanSearchText);
        }
    }

    @Override
    public void onSongToggled(PlaylistChoice choice) {
        List<PlaylistChoice> result = null;
        // The toggle is re-filtered against whichever list is visible: search results use the
        // presenter's max song count as the total. In other states, or when the filter returns
        // null, nothing happens.
        if (getPageState() == 5) {
            result = presenter.filterSongs(choice, true);
            if (result != null) {
                appendSongs(result, presenter.getMaxSongCount());
            }
        } else if (getPageState() == 4) {
            result = presenter.filterSongs(choice, false);
            if (result != null) {
                showSongs(result);
            }
        }
    }

    @Override
    public void onPlaylistAction(final PlaylistInfo info) {
        // Submittable records open the web edit page with a Playlist built from the record. The
        // songListId is remembered so the later PlaylistUpdateEvent can be matched to it.
        if (PostRecordHelper.isRecordSubmittable(info)) {
            Playlist playlist = new Playlist();
            playlist.setCollected(true);
            playlist.setSyncStatus(info.status);
            playlist.setGlobalId(info.globalCollectionId);
            playlist.setFavoriteCount(info.songListId);
            com.zaltatro.android.userCenter.newest.task.PlaylistActions.startEditWeb(this, playlist, -1);
            pendingPlaylistId = info.songListId;
        } else {
            // Otherwise the local playlist is looked up on an IO thread and handled on the main
            // thread. The fragment may have closed meanwhile, hence the isAlive check, and a
            // missing playlist does nothing. The deny reason and entrance source 3 travel in the
            // bundle.
            Observable.just(info).map(new Func1<PlaylistInfo, Playlist>() {
                @Override
                public Playlist call(PlaylistInfo info) {
                    Playlist playlist = KGPlayListDao.queryPlaylist(info.listId, info.listCreatorId);
                    return playlist;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Playlist>() {
                @Override
                public void call(Playlist playlist) {
                    if (!isAlive()) {
                        return;
                    }
                    if (playlist != null) {
                        playlist.setDescription(info.denyReason);
                        Bundle bundle = new Bundle();
                        bundle.putString("deny_reason", playlist.getDescription());
                        bundle.putInt("entrance_source", 3);
                        PlaylistActions.checkAndSubmitPlaylist(PostRecordFragment.this, "", playlist, false, bundle);
                    }
                }
            });
        }
    }

    @Override
    public void onScreenStateChanged(int state) {
        super.onScreenStateChanged(state);
        // Screen state 0 clears focus from the search bar.
        if (headerPresenter != null && state == 0) {
            headerPresenter.clearFocus();
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (mainAdapter != null) {
            mainAdapter.notifyDataSetChanged();
        }
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
        if (!isCreatorQualified) {
            if (SkinUtils.isDefaultSkin()) {
                getTitleDelegate().getRightTextView().setTextColor(getResources().getColor(R.color.a63));
            } else {
                getTitleDelegate().getRightTextView().setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            }
        }
    }

    public void onEventMainThread(PostResult result) {
        if (result != null && isAlive()) {
            // A retry count of 0 reports the post result, 1 passes the reference as a selected
            // category, and any other count is ignored.
            if (result.getRetryCount() == 0) {
                presenter.onPostResult(result.getResult(), result.getFlags());
            } else if (result.getRetryCount() == 1) {
                presenter.onCategorySelected(result.getReference());
            }
        }
    }

    public void onEventMainThread(PlaylistUpdateEvent event) {
        if (event != null) {
            // Success requires a positive song list id and the success flag. The pending id is
            // consumed once and reset to 0, so repeated events do nothing.
            boolean success = event.songListId > 0 && event.success;
            if (success && canHandleUserState) {
                if (pendingPlaylistId > 0) {
                    presenter.onUserLoaded(event, pendingPlaylistId);
                    pendingPlaylistId = 0;
                }
            }
        }
    }

    @Override
    public DelegateFragment getFragment() {
        return this;
    }

    @Override
    public android.content.Context getViewContext() {
        return getContext();
    }

    public void onFavoriteAdded() {
        if (presenter != null) {
            presenter.close();
        }
    }

    /**
     * Holds the fragment weakly so the registered receiver does not keep a finished fragment in
     * memory; events are ignored once the fragment is gone or not alive.
     */
    static class ActionReceiver extends BroadcastReceiver {
        private WeakReference<PostRecordFragment> fragmentRef;

        public ActionReceiver(PostRecordFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            PostRecordFragment f = fragmentRef.get();
            if (f != null && f.isAlive()) {
                String action = intent.getAction();
                if ("com.zaltatro.android.user_logout".equals(action)) {
                    f.finish();
                } else if ("com.zaltatro.android.add_net_fav_success".equals(action)) {
                    f.onFavoriteAdded();
                }
            }
        }
    }

    /**
     * Replays background callbacks on the main thread: codes 1, 0 and 4 set page states 1, 2 and
     * 3, code 2 renders the main list, and code 3 renders search results with arg1 as the total.
     */
    class UpdateHandler extends SafeHandler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    updatePageState(1);
                    break;
                case 4:
                    updatePageState(3);
                    break;
                case 0:
                    updatePageState(2);
                    break;
                case 3:
                    // A message without a List in obj is dropped.
                    if (msg.obj instanceof List) {
                        List<PlaylistChoice> result = (List<PlaylistChoice>) msg.obj;
                        int total = msg.arg1;
                        updateSearchList(result, total);
                    }
                    break;
                case 2:
                    if (msg.obj instanceof List) {
                        List<PlaylistChoice> result = (List<PlaylistChoice>) msg.obj;
                        updateMainList(result);
                    }
                    break;
            }
        }
    }
}
