/*
 * Shows the songs of one resumable playlist. The songs are fetched on an io thread in pages of
 * 500, then shown on the main thread in a recycler list, switching between loading, empty, failure
 * and content states. Arguments supply the list id, name, expected song count, selection mode and
 * isMine, which turns on per-item checkboxes and a select-all bar. The selected count changes
 * through item clicks and ResumeListChangedEvent on EventBus. The bus registration made in
 * onActivityCreated is undone in onDestroyView, together with the fetch subscription and the load
 * task.
 */
package com.zaltatro.android.resumeplaylist.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.resumeplaylist.PlaylistCountEvent;
import com.zaltatro.android.resumeplaylist.ResumeListChangedEvent;
import com.zaltatro.android.resumeplaylist.entity.ResumePlaylistPageResult;
import com.zaltatro.android.resumeplaylist.entity.ResumeSong;
import com.zaltatro.android.resumeplaylist.request.ResumePlaylistRepository;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.loadinfo.LoadCallback;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.skinpro.widget.SkinBasicTextView;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 播放列表
 */
@FragmentId(id = 912774643)
public class ResumeMusicListFragment extends DelegateFragment {

    /**
     * Defaults to 0 when the "listid" argument is absent. It is sent with every page request and
     * given to the adapter.
     */
    private int listId;
    private String listName;
    private ResumeMusicAdapter musicAdapter;
    private SkinCustomCheckbox selectAllCheckbox;
    /**
     * The expected song count from the arguments. It sets pageCount and is compared with the
     * fetched size to detect a mismatch.
     */
    private int totalCount;
    /**
     * 3 selects every song, 2 preselects the songs in the "fileids" argument, and any other value
     * selects none.
     */
    private int selectType;
    /**
     * Updated by item clicks, by selection mode 2 and by ResumeListChangedEvent, then shown by
     * refreshSelection.
     */
    private int selectedCount;
    private int pageCount;
    private boolean fromSetting;
    private View emptyView;
    private SkinBasicTextView selectAllText;
    private ArrayList<Integer> fileIds;
    private ArrayList<ResumeSong> resumeList;
    private View loadingView;
    private KGLoadFailureCommonView1 failureView;
    private LoadInfo loadTask;
    private View contentView;
    private TextView countText;
    /**
     * The running fetch. loadData cancels it before starting a new one, so only the latest fetch
     * delivers a result.
     */
    private Subscription subscription;
    private boolean isMine;
    private View editBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b7g, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        EventBus.getDefault().register(this);

        emptyView = findViewById(R.id.a8o);
        loadingView = findViewById(R.id.c6v);
        failureView = (KGLoadFailureCommonView1) findViewById(R.id.i8a);
        // Tapping the failure view retries the whole fetch from page 1.
        failureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {

                }
                handleClick(v);
            }

            public void handleClick(View v) {
                loadData();
            }
        });
        contentView = findViewById(com.zaltatro.common.R.id.content_layout);
        selectAllText = (SkinBasicTextView) findViewById(com.zaltatro.common.R.id.tx_bar_checkbox);
        enableRecyclerViewDelegate(new RecyclerViewDelegate.Callback() {
            @Override
            public void onItemClick(KGRecyclerView rv, View v, int position, long id) {
                // Only the user's own list is selectable. The checkbox is read before toggle(), so
                // a box that was checked means the song is being unselected.
                if (isMine) {
                    CheckBox cb = (CheckBox) v.findViewById(R.id.qa);
                    if (cb.isChecked()) {
                        musicAdapter.unselect(musicAdapter.getItem(position));
                    } else {
                        musicAdapter.select(musicAdapter.getItem(position));
                    }
                    selectedCount = musicAdapter.getSelectedCount();
                    cb.toggle();
                }
            }

            @Override
            public void onMenuItemClick(MenuItem menuItem, int position, View v) {

            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }

            @Override
            public void onItemSelected(int position) {

            }
        });
        listId = getArguments().getInt("listid", 0);
        fromSetting = getArguments().getBoolean("is_from_setting");
        listName = getArguments().getString("name");
        selectType = getArguments().getInt("selecttype");
        totalCount = getArguments().getInt("count");
        // isMine must be set before initSelectAll below, which uses it to show or hide the edit
        // bar.
        isMine = getArguments().getBoolean("isMine");

        // songs are fetched in pages of 500
        int i = totalCount % 500;
        // Rounds up so that a partial last page is still fetched. For example, 1001 gives base 2
        // and remainder 1, so 3 pages; 1000 gives 2 pages; 0 gives no requests and ends in the
        // empty state.
        int base = totalCount / 500;
        pageCount = i == 0 ? base : base + 1;

        enableTitleDelegate(null);
        initDelegates();
        initSelectAll();
        getTitleDelegate().setTitle((CharSequence) listName);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setDividerVisible(false);
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                if (fromSetting)
                    getActivity().finish();
                else
                    finish();
            }
        });
        loadData();

    }

    private void loadData() {
        // Each load gets a new LoadInfo whose callback is the failure view, so the success,
        // failure and cancel calls act on the current attempt.
        buildLoadTask(failureView);
        showLoading();

        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        // The single "" item only triggers the work. map runs on an io thread and requests pages 1
        // through pageCount one after another. Any page with status 0 discards everything, so if
        // page 2 of 3 fails, the songs of page 1 are dropped too and null is returned. A page with
        // null songs is skipped.
        subscription = rx.Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<ResumeSong>>() {
                    @Override
                    public ArrayList<ResumeSong> call(String s) {
                        ArrayList<ResumeSong> list = new ArrayList<>();
                        ResumePlaylistRepository repository = new ResumePlaylistRepository();
                        for (int i = 1; i <= pageCount; i++) {
                            ResumePlaylistPageResult result = repository.requestPage(listId, i);
                            if (result.getStatus() == 0)
                                return null;
                            if (result.getSongs() != null)
                                list.addAll(result.getSongs());
                        }
                        return list;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<ResumeSong>>() {
                    @Override
                    public void call(ArrayList<ResumeSong> playlists) {
                        // Null means some page failed. A non-null list, even an empty one, is
                        // treated as a successful load.
                        if (playlists == null) {
                            showFailure();
                        } else {
                            PlaylistActions.setLoadingSuccess(loadTask);
                            resumeList = playlists;
                            showList();
                        }
                    }
                });
    }

    /**
     * For the user's own list the text shows "selected of total"; otherwise it shows only the
     * size. The select-all box is checked exactly when the selected count equals the adapter
     * count, so 0 of 0 counts as all selected.
     */
    private void refreshSelection() {

        int count = selectedCount;
        if (countText != null) {
            if (isMine)
                countText.setText(getString(com.zaltatro.common.R.string.cloud_playlist_edit_selected_count, count, musicAdapter.getCount()));
            else
                countText.setText(getString(com.zaltatro.common.R.string.edit_mode_title_count_no_check, resumeList.size()));
        }
        if (musicAdapter != null && selectAllCheckbox != null) {
            if (musicAdapter.getCount() == count) {
                selectAllCheckbox.setChecked(true);
            } else {
                selectAllCheckbox.setChecked(false);
            }
            getRecyclerViewDelegate().refreshAdapter(musicAdapter);
        }
    }

    private void showList() {
        // Also reached when pageCount was 0 or every page came back without songs.
        if (resumeList == null || resumeList.isEmpty()) {
            showEmpty();
            return;
        }
        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
        if (DebugLog.enabled) DebugLog.debug("resume_main", "ismain " + isMainThread);
        showContent();
        countText = (TextView) findViewById(R.id.zu);

        if (isMine)
            countText.setText(getString(com.zaltatro.common.R.string.cloud_playlist_edit_selected_count, 0, resumeList.size()));
        else {
            // Without checkboxes, the count text gets an 18 dp start margin and start/center
            // gravity.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) countText.getLayoutParams();
            layoutParams.setMargins(DisplayUtils.dpToPx(18.0F), 0, 0, 0);
            countText.setLayoutParams(layoutParams);
            countText.setGravity(Gravity.START | Gravity.CENTER);
            countText.setText(getString(com.zaltatro.common.R.string.edit_mode_title_count_no_check, resumeList.size()));
        }
        // When the fetched size differs from the expected count, the real size is posted with the
        // list id.
        if (totalCount != resumeList.size()) {
            EventBus.getDefault().post(new PlaylistCountEvent(listId, resumeList.size()));
        }
        // A fresh adapter is built each time the list is shown, so a retry drops the previous
        // adapter and its selection.
        musicAdapter = new ResumeMusicAdapter(this, listId, isMine);
        getRecyclerViewDelegate().setAdapter(musicAdapter);
        musicAdapter.setData(resumeList);
        if (selectType == 3) {
            musicAdapter.setAllSelected(true);
        } else if (selectType == 2) {
            fileIds = getArguments().getIntegerArrayList("fileids");
            musicAdapter.setSelectedFileIds(fileIds);
            // Counts only the passed ids that matched a fetched song.
            selectedCount = musicAdapter.getSelectedCount();
        } else {
            musicAdapter.setAllSelected(false);
        }

        // The same mismatch is also reported with the user id, list id, list name and both counts.
        if (resumeList.size() != totalCount) {
            ExceptionReporter.getInstance().report(11689146, "uid:" + UserPrefs.getValidUserId() + ",pid:" + listId + ",pname" + listName + ",play:" + totalCount + ",music:" + resumeList.size());
        }
        musicAdapter.notifyDataSetChanged();
        // Runs after the adapter has its data and selection, so the count text and select-all box
        // reflect them.
        refreshSelection();
    }

    private void initSelectAll() {
        selectAllCheckbox = (SkinCustomCheckbox) findViewById(R.id.gn);
        editBar = findViewById(R.id.xn);
        editBar.setOnClickListener(selectAllClickListener);
        // The select-all bar appears only for the user's own list. A click anywhere on it toggles
        // every song.
        editBar.setVisibility(isMine ? View.VISIBLE : View.GONE);
    }

    private View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        public void handleClick(View v) {
            // The new state is the inverse of the box as currently shown. This handler changes
            // neither selectedCount nor the box; both change later in refreshSelection.
            boolean checked = !selectAllCheckbox.isChecked();
            musicAdapter.setAllSelected(checked);
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {

            }
            handleClick(v);
        }
    };


    /**
     * Each of the four state methods hides the other three views. The failure view alone is shown
     * through PlaylistActions rather than a direct visibility change.
     */
    private void showEmpty() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        failureView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        failureView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    private void showFailure() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        PlaylistActions.showLoadingRefresh(loadTask, failureView);
        contentView.setVisibility(View.GONE);
    }

    private void showContent() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        failureView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Cancelling keeps a late main-thread result from touching views that are already
        // destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        PlaylistActions.cancelLoading(loadTask);
    }

    /**
     * Ignored until the adapter holds data. The selected count is taken from the size of the
     * event's selection, and the texts and select-all box are then redrawn.
     */
    public void onEventMainThread(ResumeListChangedEvent event) {
        if (event != null) {
            if (musicAdapter != null && musicAdapter.getDatas() != null) {
                selectedCount = event.getSelection().size();
                refreshSelection();
            }
        }
    }

    private void buildLoadTask(LoadCallback callback) {
        loadTask = LoadReporter.newBuilder()
                .setCallback(callback)
                .build();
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
