/*
 * Lets the user find a song by text and hand it back to the calling activity. As the text changes,
 * keyword suggestions are fetched and shown. Pressing Enter or tapping a suggestion runs a song
 * search, and its results replace the suggestions in the same RecyclerView. A ViewFlipper shows
 * child 0 with the list or child 1 when a search finds nothing or fails. A result's play control
 * previews it on the second player. Choosing a result fetches its cover image, then sets the song
 * as the activity result and finishes. The text watcher is attached only while resumed and is
 * detached around text the code sets itself, so that setting the text does not load suggestions.
 */
package com.zaltatro.android.app.lyrics_video.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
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
import android.widget.TextView;
import android.widget.ViewFlipper;

import c.s;

import com.zaltatro.android.aiRead.api.AlbumAudioLoader;
import com.zaltatro.android.aiRead.entity.AIOpusBgMusicListModel;
import com.zaltatro.android.aiRead.entity.AIResponse;
import com.zaltatro.android.aiRead.util.AIResponseParser;
import com.zaltatro.android.app.lyrics_video.HighlightAdapter;
import com.zaltatro.android.app.lyrics_video.ShareSongAdapter;
import com.zaltatro.android.app.player.comment.topic.highlight.TopicSearchManager;
import com.zaltatro.android.app.fanxing.network.exception.FanxingApiException;
import com.zaltatro.android.app.fanxing.network.exception.FanxingCancelException;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.exception.SplashException;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.useraccount.utils.RequestItem;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.DataCallback;
import com.zaltatro.framework.netmusic.search.protocol.SearchRequest;
import com.zaltatro.framework.netmusic.entity.MusicResponse;
import com.zaltatro.framework.netmusic.entity.SongGroup;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.ktv.android.common.widget.VerticalSpaceItemDecoration;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(value = 973939249)
public class SearchFragment extends Fragment {
    /**
     * Child 0 holds the result list and child 1 is the empty or failed view; search results,
     * suggestions and the clear button all return to child 0.
     */
    private ViewFlipper resultFlipper;
    private View backgroundView;
    private View clearButton;
    private EditText searchInput;
    /**
     * Shows suggestionAdapter, searchAdapter or no adapter at a time; loadSuggestions checks which
     * adapter is current before it replaces what is shown.
     */
    private RecyclerView resultList;

    private HighlightAdapter suggestionAdapter;// 搜索前的提示列表适配器
    private ShareSongAdapter searchAdapter;// 搜索结果列表适配器

    private InputMethodManager inputMethodManager;

    /**
     * Kept as one instance so setSearchTextWatcherEnabled can remove exactly the listener it
     * added.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable != null && editable.length() >= 1) { // 文本为1个字符以上才进行搜索
                String keyword = editable.toString();
                // Each qualifying edit sends its own request, and responses are handled in
                // whatever order they arrive.
                loadSuggestions(keyword);
            }
        }
    };

    public SearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ss, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resultFlipper = (ViewFlipper) view.findViewById(R.id.el4);
        backgroundView = view.findViewById(R.id.fu8);
        // Returning true consumes every touch on the background, so touches do not pass through to
        // views underneath.
        backgroundView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Analytics failures are swallowed so tracking can never stop the touch from being
                // consumed.
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable e) {
                }
                return true;
            }
        });
        clearButton = view.findViewById(R.id.fua);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // Clearing the text fires the watcher, but with length 0 it requests no
                // suggestions.
                searchInput.setText("");
                // A null adapter empties the list, and child 0 is selected so the empty view is
                // hidden as well.
                resultList.setAdapter(null);
                resultFlipper.setDisplayedChild(0);
            }
        });
        searchInput = (EditText) view.findViewById(R.id.fu_);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only key events carrying Enter are handled; an editor action with a null event
                // returns false and gets the default IME behaviour.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Whitespace-only input is ignored, but the Enter is still consumed.
                    if (!TextUtils.isEmpty(v.getText().toString().trim())) {
                        getInputMethodManager().hideSoftInputFromWindow(v.getWindowToken(), 0);
                        search(v.getText().toString().trim());
                    }
                    return true;
                }
                return false;
            }
        });
        resultList = (RecyclerView) view.findViewById(R.id.fuc);
        resultList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        searchAdapter = new ShareSongAdapter();
        // The play control previews a song on the second player without leaving the screen.
        searchAdapter.setPlayListener(new RequestItem() {
            @Override
            public void onItem(Object object) {
                playSong((ShareSong) object);
            }

            public void playSong(final ShareSong item) {
                PlaybackServiceUtil.setKGSecondPlayerSource(new com.zaltatro.framework.service.entity.KGMusicWrapper(KGMusic.fromShareSong(item), ""));
                // Player callbacks are posted to the main thread, and each checks that the
                // fragment is still attached before touching the adapter.
                PlaybackServiceUtil.setKGSecondPlayerListener(new PlayerEventAdapter() {
                    @Override
                    public void onPrepared() throws RemoteException {
                        super.onPrepared();
                        Log.d("SearchFragment", "onPrepared: ");
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && !isDetached()) {
                                    searchAdapter.setPlayingSong(item);
                                }
                            }
                        });
                    }

                    @Override
                    public void onStopped() throws RemoteException {
                        super.onStopped();
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && !isDetached()) {
                                    searchAdapter.setPlayingSong(null);
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgress(int pos, int duration) throws RemoteException {
                        super.onProgress(pos, duration);
                    }
                });
                // Source and listener must be set before starting, so the callbacks belong to this
                // song.
                PlaybackServiceUtil.startKGSecondPlayer();

            }
        });

        // Choosing a result looks up its cover image before returning it to the caller.
        searchAdapter.setSelectListener(new RequestItem() {
            @Override
            public void onItem(Object object) {
                selectSong((ShareSong) object);
            }

            public void selectSong(final ShareSong item) {
                // The lookup is built from a one-element list that carries only the song's mix id.
                List<AIOpusBgMusicListModel.BGSongSummaryInfo> songSummaryInfoList = new ArrayList<>(1);
                AIOpusBgMusicListModel.BGSongSummaryInfo songSummaryInfo = new AIOpusBgMusicListModel.BGSongSummaryInfo();
                songSummaryInfo.setMixsongid(String.valueOf(item.mixId));
                songSummaryInfoList.add(songSummaryInfo);
                // The request runs on the io scheduler and the result is delivered on the main
                // thread.
                AlbumAudioLoader.fetchAlbumAudio(songSummaryInfoList).map(new Func1<s<ResponseBody>, KGSong>() {
                    @Override
                    public KGSong call(s<ResponseBody> responseBodyApiResponse) {
                        return toSong(responseBodyApiResponse);
                    }

                    public KGSong toSong(s<ResponseBody> apiResponse) {
                        AIResponse albumAudioResponse = AIResponseParser.parseResponse(apiResponse, "");
                        // Only the first returned song is used; a missing response or one without
                        // song info maps to null.
                        if (albumAudioResponse != null && albumAudioResponse.hasSongInfo()) {
                            return albumAudioResponse.getSongs().get(0);
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<KGSong>() {
                            @Override
                            public void call(KGSong song) {
                                handleSong(song);
                            }

                            public void handleSong(KGSong KGSong) {
                                Intent intent = new Intent();
                                // Fills the size placeholder of the cover URL and stores it in
                                // remixId; for example, ".../{size}/a.jpg" becomes
                                // ".../150/a.jpg".
                                item.remixId  = KGSong.getImageUrl().replace("{size}","150");
                                intent.putExtra("music", item);
                                Activity activity = getActivity();
                                // The response can arrive after the fragment has left its
                                // activity, in which case nothing is returned.
                                if (activity == null) {
                                    return;
                                }
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                handleError(throwable);
                            }

                            // On any failure the song is still returned, only without the cover
                            // URL set in handleSong.
                            public void handleError(Throwable throwable) {
                                Intent intent = new Intent();
                                intent.putExtra("music", item);
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }
                        });
            }
        });

        // The list stays empty until suggestions or search results arrive.
        resultList.setAdapter(null);
        // 14 dp is converted to pixels and used as the vertical spacing around each row.
        int marginVertical = DisplayUtils.dipToPx(14.0F);
        resultList.addItemDecoration(new VerticalSpaceItemDecoration(0, 0, marginVertical, marginVertical));
        // Touching the list hides the keyboard; returning false lets the RecyclerView still scroll
        // and deliver clicks.
        resultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(view, event);
                } catch (Throwable e) {
                }
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return false;
            }
        });
        suggestionAdapter = new HighlightAdapter();
        // Tapping a suggestion runs the full search with that keyword, exactly as Enter does.
        suggestionAdapter.setClickListener(new RequestItem() {
            @Override
            public void onItem(Object o) {
                handleKeywordClick((String) o);
            }

            public void handleKeywordClick(String keyword) {
                search(keyword);
            }
        });
    }

    /**
     * Calls must stay paired, because adding the watcher twice would make every edit load
     * suggestions twice.
     */
    private void setSearchTextWatcherEnabled(boolean searchTextWatcherEnabled) {
        if (searchTextWatcherEnabled) {
            searchInput.addTextChangedListener(searchTextWatcher);
        } else {
            searchInput.removeTextChangedListener(searchTextWatcher);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs 200 ms later, after the setText below, so the cursor ends up at the end of the
        // now-empty text.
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

        // Text is cleared before the watcher is attached, so every resume starts blank and sends
        // no suggestion request.
        searchInput.setText("");
        resultList.setAdapter(null);
        setSearchTextWatcherEnabled(true);
    }

    /**
     * Fetches suggestions for keyword and shows them unless search results for the same keyword
     * are already on screen.
     */
    private void loadSuggestions(final String keyword) {
        TopicSearchManager.getInstance().loadSuggestions(keyword, new DataCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSuggestions((ArrayList<CharSequence>) o);
            }

            public void handleSuggestions(ArrayList<CharSequence> list) {
                // Empty or null lists and responses that arrive after the fragment is detached
                // leave the current list untouched.
                if (isAdded() && !isDetached() && list != null && !list.isEmpty()) {
                    // Drops a late suggestion response for a keyword that has already been
                    // searched; for example, typing "abc" and pressing Enter keeps the "abc"
                    // results even if the "abc" suggestions return afterwards.
                    if (resultList.getAdapter() == searchAdapter && TextUtils.equals(searchAdapter.getKeyword(), keyword)) {
                        return;
                    }
                    suggestionAdapter.setData(keyword, list);
                    // The adapter is swapped only when needed; setData has already refreshed
                    // suggestionAdapter's contents.
                    if (resultList.getAdapter() != suggestionAdapter) {
                        resultList.setAdapter(suggestionAdapter);
                    }
                    resultFlipper.setDisplayedChild(0);
                }
            }

            @Override
            public void onError(Object o) {
                handleError((Exception) o);
            }

            public void handleError(Exception exception) {
                // SplashException shows a fixed message, cancelled requests stay silent, and API
                // errors show their message only when it is non-empty; any other error is ignored.
                if (exception instanceof SplashException) {
                    ToastUtils.showToast(getContext(), R.string.c1l);
                } else if (exception instanceof FanxingCancelException) {
                    // 取消的请求不提示
                } else if (exception instanceof FanxingApiException) {
                    if (!TextUtils.isEmpty(exception.getMessage())) {
                        ToastUtils.showToast(getContext(), exception.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any preview and clears the playing mark, then detaches the watcher so text changes
        // while paused load nothing.
        PlaybackServiceUtil.stopKGSecondPlayer();
        searchAdapter.setPlayingSong(null);
        getInputMethodManager().hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        setSearchTextWatcherEnabled(false);
    }

    /**
     * Puts keyword into the input without loading suggestions, then runs the song search off the
     * main thread and shows the results or child 1.
     */
    private void search(final String keyword) {
        // The watcher is off while the text is set, so the keyword does not also trigger a
        // suggestion request.
        setSearchTextWatcherEnabled(false);
        searchInput.setText(keyword);
        searchInput.setSelection(keyword.length());
        setSearchTextWatcherEnabled(true);
        Observable.just(keyword).map(new Func1<String, MusicResponse>() {
            @Override
            public MusicResponse call(String s) {
                return toMusicResponse(s);
            }

            public MusicResponse toMusicResponse(String s) {
                MusicResponse response = SearchRequest.searchSongs(s, 1, "", true, false, "");
                return response;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MusicResponse>() {
            @Override
            public void call(MusicResponse response) {
                handleSearchResult(response);
            }

            public void handleSearchResult(MusicResponse response) {
                // A detached fragment or a null response only logs in debug builds and leaves the
                // screen as it was.
                if (isAdded() && !isDetached() && response != null) {
                    List<ShareSong> shareSongList = new ArrayList<ShareSong>(response.getSongGroups().size());
                    ArrayList<SongGroup> groups = response.getSongGroups();
                    if (response.getSongGroups() == null || groups.size() == 0) {
                        resultFlipper.setDisplayedChild(1);
                    } else {
                        for (int index = 0; index < groups.size(); index++) {
                            ShareSong shareSong = ShareSong.fromKGSong(groups.get(index).getSong());
                            // Keeps the part after the first " - "; for example, "A - B" becomes
                            // "B" and "A - B - C" also becomes "B", and names without the
                            // separator stay unchanged.
                            String[] fileNames = shareSong.fileName.split(" - ");
                            if (fileNames != null && fileNames.length > 1) {
                                shareSong.fileName = fileNames[1];
                            }
                            // Songs whose sourceFlag is 5 are left out of the list.
                            if (shareSong.sourceFlag != 5) {
                                shareSongList.add(shareSong);
                            }
                        }
                        if (shareSongList.isEmpty()) { // 可能过滤后不足一条显示
                            resultFlipper.setDisplayedChild(1);
                        } else {
                            // The adapter's keyword is taken from the input, which search has just
                            // set to keyword; loadSuggestions compares against this value.
                            searchAdapter.setData(searchInput.getText().toString(), shareSongList);
                            resultList.setAdapter(searchAdapter);
                            resultFlipper.setDisplayedChild(0);
                        }
                    }
                } else {
                    if (DebugLog.enabled) {
                        DebugLog.print("SearchFragment", "is null");
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                handleSearchError(throwable);
            }

            public void handleSearchError(Throwable throwable) {
                // Every failure shows the empty view and leaves the previous adapter in place.
                resultFlipper.setDisplayedChild(1);
            }
        });
    }

    /**
     * Cached on first use; it needs the fragment to be attached to an activity.
     */
    private InputMethodManager getInputMethodManager() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }
}
