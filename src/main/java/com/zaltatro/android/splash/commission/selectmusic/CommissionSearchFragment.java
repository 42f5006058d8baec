/*
 * Runs a song search screen. On resume the keyboard opens, typing fetches keyword suggestions, and
 * Enter or a tapped suggestion runs a full search whose results page in as the list is scrolled to
 * its end. One RecyclerView is shared by SearchResultAdapter (suggestions) and SongListAdapter
 * (songs); the code swaps between them and adds or removes the single spacing decoration to match.
 * Tapping a song row resolves it through SharePlayer and previews it on the second player. Tapping
 * its action resolves it the same way and hands it back to the calling activity as the result.
 */
package com.zaltatro.android.splash.commission.selectmusic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.android.app.fanxing.network.exception.FanxingApiException;
import com.zaltatro.android.app.fanxing.network.exception.FanxingCancelException;
import com.zaltatro.android.app.player.comment.topic.highlight.TopicSearchManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.commission.share.SharePlayer;
import com.zaltatro.android.splash.exception.SplashException;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.useraccount.utils.RequestItem;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.DataCallback;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;
import com.zaltatro.framework.netmusic.entity.MusicResponse;
import com.zaltatro.framework.netmusic.entity.SongGroup;
import com.zaltatro.framework.netmusic.search.protocol.SearchRequest;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.ktv.android.common.widget.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 任务圈 搜索歌曲
 */
@FragmentId(value = 984332956)
public class CommissionSearchFragment extends DelegateFragment {

    private static final String TAG = "CommissionSearchFrag";

    private EditText searchInput;
    private ImageView clearButton;
    private RecyclerView recyclerView;
    /**
     * Shown only while song results are on screen, and hidden whenever the suggestion adapter is
     * put back.
     */
    private View resultContainer;
    private View overlayView;
    /**
     * Child 0 holds the list; child 1 is shown when a search finds no usable songs or fails.
     */
    private ViewFlipper viewFlipper;

    /**
     * Both adapters feed the same recyclerView, and which one is attached decides whether scroll
     * paging runs.
     */
    private SearchResultAdapter suggestionAdapter;
    private SongListAdapter songAdapter;

    /**
     * Filled lazily by getInputMethodManager.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Attached in onResume and detached in onPause and around programmatic text changes, so only
     * the user's typing reaches fetchSuggestions.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text, as after clearSearch's setText(""), fetches nothing, so the list on
            // screen stays as it is.
            if (s == null || s.length() < 1) {
                return;
            }
            String keyword = s.toString();
            // Each edit that leaves text fetches suggestions for the whole current text. Typing
            // "ab" makes two requests, for "a" and then "ab".
            fetchSuggestions(keyword);
        }
    };

    /**
     * One shared instance, so ensureItemDecoration can find it by identity and showResults can
     * remove exactly this decoration.
     */
    private VerticalSpaceItemDecoration itemDecoration = new VerticalSpaceItemDecoration(0, 0, DisplayUtils.dp2px(10.0F), DisplayUtils.dp2px(10.0F));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ry, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewFlipper = (ViewFlipper) view.findViewById(R.id.el4);

        overlayView = view.findViewById(R.id.fu8);
        // The overlay swallows every touch, so no view beneath it receives events.
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    // Touch tracking sits in a catch-all, so a failure there cannot stop the touch
                    // from being consumed.
                    DataCollector.getInstance().collectTouch(view, motionEvent);
                } catch (Throwable e) {
                }
                return consumeTouch(view, motionEvent);
            }

            /** 消费触摸事件，不向下传递 */
            private boolean consumeTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        clearButton = (ImageView) view.findViewById(R.id.fua);
        ImageView searchIcon = (ImageView) view.findViewById(R.id.fu9);
        searchInput = (EditText) view.findViewById(R.id.fu_);
        // Both icons are tinted with the widget skin color at 50% alpha, and the text and hint
        // both use the primary text color.
        clearButton.setColorFilter(SkinManager2.getInstance().getColorWithAlpha(SkinColorType.BASIC_WIDGET, .5F), PorterDuff.Mode.SRC_IN);
        searchIcon.setColorFilter(SkinManager2.getInstance().getColorWithAlpha(SkinColorType.BASIC_WIDGET, .5F), PorterDuff.Mode.SRC_IN);
        searchInput.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        searchInput.setHintTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));

        Drawable searchBackground = getResources().getDrawable(R.drawable.aqq);
        // The search box background uses the same widget color at 5% alpha.
        searchBackground.setColorFilter(SkinManager2.getInstance().getColorWithAlpha(SkinColorType.BASIC_WIDGET, .05F), PorterDuff.Mode.SRC_IN);
        searchInput.setBackground(searchBackground);

        resultContainer = view.findViewById(R.id.fub);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Click tracking failures are swallowed, so the clear still runs.
                    DataCollector.getInstance().collectClick(view);
                } catch (Throwable e) {
                }
                clearSearch(view);
            }

            // setText("") runs with the watcher attached, but afterTextChanged returns early on
            // empty text, so no request follows. Suggestions are emptied and reattached with their
            // decoration, and the song area is hidden.
            private void clearSearch(View view) {
                searchInput.setText("");
                suggestionAdapter.clearData();
                // 切换adapter
                ensureItemDecoration();
                recyclerView.setAdapter(suggestionAdapter);
                resultContainer.setVisibility(View.GONE);

                viewFlipper.setDisplayedChild(0);
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only an Enter key event starts a search, using the trimmed text. IME actions
                // that arrive with a null event return false and get default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (!TextUtils.isEmpty(textView.getText().toString().trim())) {
                        getInputMethodManager().hideSoftInputFromWindow(textView.getWindowToken(), 0);
                        performSearch(textView.getText().toString().trim());
                    }
                    // Enter is consumed even when the text is blank, in which case nothing
                    // happens.
                    return true;
                }
                return false;
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.fuc);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Paging runs only while the fragment's list shows song results, never while it
                // shows suggestions.
                if (!(CommissionSearchFragment.this.recyclerView.getAdapter() instanceof SongListAdapter)) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItemPosition = -1;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    // With 20 songs, the load starts once index 19 is visible after scrolling
                    // stops. If the layout manager were not linear, the default -1 would pass only
                    // for an empty list.
                    if (lastVisibleItemPosition >= songAdapter.getCount() - 1) {
                        // Passes the current page field. loadMoreResults ignores the call while a
                        // load is running or after the last page.
                        loadMoreResults(page);
                        DebugLog.log(TAG, "滑动到底了");
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        songAdapter = new SongListAdapter(this);
        songAdapter.setItemClickListener(new RequestItem<ShareSong>() {
            @Override
            public void onResult(ShareSong shareSong) {
                playSong(shareSong);
            }

            /**
             * 下发item播放
             */
            private void playSong(final ShareSong shareSong) {
                // A new SharePlayer resolves the tapped song. Success hands the wrapper to
                // playPreview; failure toasts the message and clears the adapter's selection.
                SharePlayer player = new SharePlayer();
                player.play(shareSong, "play", new SharePlayer.PlayCallback() {
                    @Override
                    public void onSuccess(KGMusicWrapper musicWrapper) {
                        playPreview(shareSong, musicWrapper);
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtils.show(getContext(), message);
                        songAdapter.clearSelection();
                    }
                });
            }
        });
        songAdapter.setActionClickListener(new RequestItem<ShareSong>() {
            @Override
            public void onResult(ShareSong shareSong) {

                selectSong(shareSong);
            }

            private void selectSong(final ShareSong shareSong) {
                // Resolves the song as a row tap does, but on success returns it to the caller
                // instead of previewing it. Failure only shows a toast.
                SharePlayer player = new SharePlayer();
                player.play(shareSong, "play", new SharePlayer.PlayCallback() {
                    @Override
                    public void onSuccess(KGMusicWrapper musicWrapper) {
                        returnSelectedSong(shareSong, musicWrapper);
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtils.show(getContext(), message);
                    }
                });


            }
        });
        suggestionAdapter = new SearchResultAdapter();
        // 高亮采用主题色
        suggestionAdapter.setHighlightColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        suggestionAdapter.setItemClickListener(new RequestItem<String>() {
            @Override
            public void onResult(String key) {
                searchSuggestion(key);
            }

            // performSearch rewrites the box with the suggestion, and then the keyboard is hidden.
            private void searchSuggestion(String suggestion) {
                performSearch(suggestion);
                DisplayUtils.hideSoftInput(getActivity(), searchInput);
            }
        });
    }

    /**
     * 回调结果
     */
    private void returnSelectedSong(ShareSong shareSong, KGMusicWrapper musicWrapper) {
        // Both extras are put before the activity check. With no activity the result is dropped
        // and nothing is finished.
        Intent intent = new Intent();
        intent.putExtra("bundle_key_select_sharesong", shareSong);
        intent.putExtra("bundle_key_select_kgmusicwarpper", musicWrapper);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // RESULT_OK carries the song and its wrapper, and finishing the activity means a tapped
        // action always ends this screen.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * 播放搜索到的歌曲
     */
    private void playPreview(final ShareSong shareSong, KGMusicWrapper musicWrapper) {
        final KGMusicWrapper wrapper = musicWrapper;
        // The order is source, then listener, then start. Each preview replaces the previous
        // listener, so only the latest song's events update the list.
        PlaybackServiceUtil.setKGSecondPlayerSource(wrapper);
        PlaybackServiceUtil.setKGSecondPlayerListener(new PlayerEventAdapter() {
            @Override
            public void onPrepared() throws RemoteException {
                super.onPrepared();
                Log.d(TAG, "onPrepared: ");
                // Player callbacks are posted to the UI thread and dropped once the fragment is no
                // longer added, because they touch the adapter.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && !isDetached()) {
                            // Marks the song as playing only once the player has prepared it.
                            songAdapter.setPlayingSong(shareSong);
                        }
                    }
                });
            }

            @Override
            public void onCompletion() throws RemoteException {
                super.onCompletion();
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && !isDetached()) {
                            // Clears the playing mark when the preview ends on its own.
                            songAdapter.setPlayingSong(null);
                        }
                    }
                });
            }

            @Override
            public void onProgressUpdate(final int playProgress, int bufferedProgress) throws RemoteException {
                super.onProgressUpdate(playProgress, bufferedProgress);
            }
        });
        PlaybackServiceUtil.startKGSecondPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus and keyboard are posted 200 ms later, after the text below has been cleared. The
        // caret then moves to the end of whatever text the box holds at that point.
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
                searchInput.requestFocus();
                getInputMethodManager().showSoftInput(searchInput, 0);
                searchInput.setSelection(searchInput.getText().length());
            }
        }, 200L);


        // Cleared before the watcher is attached at the end of this method (onPause detaches it),
        // so this reset sends no suggestion request.
        searchInput.setText("");
        suggestionAdapter.clearData();
        recyclerView.setAdapter(suggestionAdapter);

        //重新加入装饰器
        ensureItemDecoration();

        // Paired with the removal in onPause. Because adapter, data and decoration are reset on
        // every resume, returning to the screen starts from empty suggestions.
        setSearchWatcherEnabled(true);
    }

    /**
     * Additions and removals must stay paired. TextView keeps a list of watchers, so adding twice
     * would fetch suggestions twice for each edit.
     */
    private void setSearchWatcherEnabled(boolean enable) {
        if (enable) {
            searchInput.addTextChangedListener(searchTextWatcher);
        } else {
            searchInput.removeTextChangedListener(searchTextWatcher);
        }
    }

    /**
     * 搜索建议
     */
    private void fetchSuggestions(final String keyword) {
        TopicSearchManager.getInstance().loadSuggestions(keyword, new DataCallback() {
            @Override
            public void onSuccess(Object list) {
                // The callback's Object is cast, unchecked, to a list of CharSequence.
                showSuggestions((ArrayList<CharSequence>) list);
            }

            private void showSuggestions(ArrayList<CharSequence> list) {
                // The response can arrive after the fragment has left, so views are touched only
                // while it is added.
                if (!isAdded() || isDetached()) {
                    return;
                }
                // A null or empty list leaves whatever is on screen unchanged, song results
                // included.
                if (list != null && !list.isEmpty()) {
                    suggestionAdapter.updateResults(keyword, list);
                    // Switching back from song results restores the decoration and hides the
                    // result container. If suggestions are already attached, only their data
                    // changes.
                    if (recyclerView.getAdapter() != suggestionAdapter) {
                        recyclerView.setAdapter(suggestionAdapter);
                        ensureItemDecoration();
                        resultContainer.setVisibility(View.GONE);
                    }
                    viewFlipper.setDisplayedChild(0);
                }
            }

            @Override
            public void onError(Object data) {
                showError((Exception) data);
            }

            private void showError(Exception ex) {
                // SplashException shows a fixed string resource and a cancel is silent. An API
                // error toasts its message only when it has one, and any other exception is
                // ignored.
                if (ex instanceof SplashException) {
                    ToastUtils.showResource(getContext(), R.string.c1l);
                } else if (ex instanceof FanxingCancelException) {

                } else if (ex instanceof FanxingApiException) {
                    if (!TextUtils.isEmpty(ex.getMessage())) {
                        ToastUtils.show(getContext(), ex.getMessage());
                    }
                }
            }

        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the second player and clearing the playing mark keep a preview from running
        // while the screen is hidden.
        PlaybackServiceUtil.stopKGSecondPlayer();
        this.songAdapter.setPlayingSong(null);
        getInputMethodManager().hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        setSearchWatcherEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener that playPreview set, so later second-player events no longer reach
        // this fragment's adapter.
        PlaybackServiceUtil.setKGSecondPlayerListener(null);
    }

    /**
     * 确加分割线
     */
    private void ensureItemDecoration() {
        // Only index 0 is compared, by identity. That is enough because itemDecoration is the only
        // decoration added here and showResults removes it. On a second resume the count is 1 and
        // index 0 is itemDecoration, so nothing is added.
        RecyclerView.ItemDecoration itemDecorationAt = recyclerView.getItemDecorationCount() > 0 ? recyclerView.getItemDecorationAt(0) : null;
        if (itemDecorationAt == this.itemDecoration) {
            return;
        }
        recyclerView.addItemDecoration(itemDecoration);

    }

    /**
     * 点击执行搜索
     */
    private void performSearch(String keyword) {
        // The watcher is detached while the box is rewritten. Otherwise the new text would fetch
        // suggestions, and showSuggestions would swap the song results back out.
        setSearchWatcherEnabled(false);
        searchInput.setText(keyword);
        searchInput.setSelection(keyword.length());
        setSearchWatcherEnabled(true);
        page=2;
        // Clearing the end flag lets paging run again for the new keyword.
        noMoreResults = false;
        // The chain is bound until the DESTROY lifecycle event.
        enableRxLifeDelegate();
        // Each new search loads page 1 and sets page to 2 so that scrolling pagination continues
        // with the next page of this keyword's results.
        rx.Observable.just(keyword)
                .map(new Func1<String, MusicResponse>() {
                    @Override
                    public MusicResponse call(String s) {
                        // Always requests page 1. The request runs on the io scheduler, and the
                        // result is handled on the main thread.
                        return SearchRequest.searchSongs(s, 1, "", true, false, "");
                    }
                })
                .subscribeOn(Schedulers.io())
                .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MusicResponse>() {
                    @Override
                    public void call(MusicResponse response) {
                        showResults(response);
                    }

                    private void showResults(MusicResponse response) {
                        // A null response, or a fragment that has left, ends here with only a
                        // debug log.
                        if (!isAdded() || isDetached() || response == null) {
                            if (DebugLog.isDebug) DebugLog.debug(TAG, "is null");
                            return;
                        }
                        ArrayList<SongGroup> groups = response.getSongGroups();
                        List<ShareSong> list = new ArrayList<>(response.getSongGroups().size());

                        // No groups shows the second flipper child and leaves the current adapter
                        // attached.
                        if (response.getSongGroups() == null || groups.size() == 0) {
                            viewFlipper.setDisplayedChild(1);
                        } else {
                            for (int i = 0; i < groups.size(); i++) {
                                ShareSong shareSong = ShareSong.fromKGSong(groups.get(i).getSong());
                                // Null conversions and songs whose sourceFlag is 5 are dropped.
                                // For example, 20 groups with 3 such songs give a list of 17.
                                if (shareSong != null && shareSong.sourceFlag != 5) {
                                    list.add(shareSong);
                                }
                            }

                            // If every song was filtered out, the result counts as empty.
                            if (list.isEmpty()) {
                                viewFlipper.setDisplayedChild(1);
                                return;
                            }
                            resultContainer.setVisibility(View.VISIBLE);
                            // The keyword passed is the box text that performSearch just set.
                            songAdapter.setSearchResults(searchInput.getText().toString(), list);
                            recyclerView.setAdapter(songAdapter);
                            // Song results are shown without the spacing decoration that
                            // suggestions use.
                            recyclerView.removeItemDecoration(itemDecoration);
                            viewFlipper.setDisplayedChild(0);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showFailure(throwable);
                    }

                    private void showFailure(Throwable throwable) {
                        // Any error shows the second flipper child, with no toast.
                        viewFlipper.setDisplayedChild(1);
                    }
                });
    }

    /**
     * Set before a page request and cleared in both handlers, so a second scroll to the end during
     * a load is ignored.
     */
    private boolean loading = false;
    /**
     * The next page number to request. performSearch sets it to 2, and appendPage increments it on
     * each non-null response that arrives while the fragment is added.
     */
    private int page = 1;
    /**
     * Set when a page comes back empty, and cleared only by performSearch.
     */
    private boolean noMoreResults = false;

    /**
     * The page parameter is fixed for this request, while the field is incremented only when a
     * response arrives. The keyword is read from the box at call time.
     */
    private void loadMoreResults(final int page) {
        if (noMoreResults) {
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        final String keyword = searchInput.getText().toString().trim();
        enableRxLifeDelegate();
        rx.Observable.just(keyword)
                .map(new Func1<String, MusicResponse>() {
                    @Override
                    public MusicResponse call(String s) {
                        return SearchRequest.searchSongs(s, page, "", true, false, "");
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        showProgressDialog();
                    }
                })
                .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MusicResponse>() {
                    @Override
                    public void call(MusicResponse response) {
                        // Cleared before appendPage runs, so the load ends even if appendPage
                        // returns early.
                        loading = false;
                        appendPage(response);
                    }

                    private void appendPage(MusicResponse response) {
                        dismissProgressDialog();
                        if (!isAdded() || isDetached() || response == null) {
                            if (DebugLog.isDebug) DebugLog.debug(TAG, "is null");
                            return;
                        }
                        List<ShareSong> list = new ArrayList<>();
                        ArrayList<SongGroup> groups = response.getSongGroups();
                        // Incremented for every response that reaches this point, empty or not.
                        // After the page-2 response the field becomes 3.
                        CommissionSearchFragment.this.page++;
                        if (response.getSongGroups() == null || groups.size() == 0) {
                            // An empty page marks the end, and no further loads happen until the
                            // next performSearch.
                            noMoreResults = true;
                        } else {
                            for (int i = 0; i < groups.size(); i++) {
                                ShareSong shareSong = ShareSong.fromKGSong(groups.get(i).getSong());
                                if (shareSong != null && shareSong.sourceFlag != 5) {
                                    list.add(shareSong);
                                }
                            }
                            // If every song was filtered out, nothing is appended. The end flag
                            // stays false, so the next scroll to the bottom requests the following
                            // page.
                            if (list.isEmpty()) {
                                return;
                            }
                            // New songs are appended after the existing ones under the current box
                            // text.
                            songAdapter.appendSearchResults(searchInput.getText().toString(), list);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the page field is not incremented, so the next scroll to the
                        // bottom retries the same page.
                        loading = false;
                        dismissProgressDialog();
                        showFailure(throwable);
                    }

                    private void showFailure(Throwable throwable) {
                        DebugLog.printStackTrace(throwable);

                    }
                });
    }

    /**
     * Cached after the first call. The first call needs an attached activity to reach the system
     * service.
     */
    private InputMethodManager getInputMethodManager() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }
}
