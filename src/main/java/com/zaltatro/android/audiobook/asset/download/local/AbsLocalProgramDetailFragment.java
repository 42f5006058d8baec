package com.zaltatro.android.audiobook.asset.download.local;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.LocalProgramAudio;
import com.zaltatro.android.mymusic.program.ProgramFollowDb;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.List;

/**
 * Base of the page that lists the downloaded programmes of one album: a header with the album's
 * name, count, intro and its play-all, subscribe and edit buttons, the list with its location
 * button and edit mode, and the loading and empty states. The page beneath loads the audios
 * (album_id, title_key and classification_value in its arguments) and hands them to the adapter.
 */
public abstract class AbsLocalProgramDetailFragment extends DelegateFragment implements LocationDelegate.ClickListener {

    /** The album the page shows, as the arguments and the saved album detail give it. */
    protected static class AlbumInfo {
        public int albumId;
        public String albumName;
        public String coverUrl;
        public String intro;
        public int audioCount;
        /** Whether the signed-in user subscribes to the album (the header's subscribe state). */
        public boolean canRefresh;
    }

    /** Where the page stands in its album: the album the audios belong to. */
    protected static class PageInfo {
        private final long position;

        PageInfo(long position) {
            this.position = position;
        }

        public long getPosition() {
            return position;
        }
    }

    /** The header row above the audios. */
    protected class HeaderDelegate implements View.OnClickListener {
        private final View headerView;
        private final TextView nameView;
        private final TextView countView;
        private final TextView introView;
        private final TextView subscribeView;

        HeaderDelegate(View headerView) {
            this.headerView = headerView;
            nameView = (TextView) headerView.findViewById(R.id.local_program_name);
            countView = (TextView) headerView.findViewById(R.id.local_program_count);
            introView = (TextView) headerView.findViewById(R.id.local_program_intro);
            subscribeView = (TextView) headerView.findViewById(R.id.local_program_subscribe);
            headerView.findViewById(R.id.local_program_play_all).setOnClickListener(this);
            subscribeView.setOnClickListener(this);
            headerView.findViewById(R.id.edit_button).setOnClickListener(this);
            refreshAlbumInfo();
        }

        /** The header is the list's first row. */
        public int getHeaderPosition() {
            return 0;
        }

        public void setAudioCount(int count) {
            albumInfo.audioCount = count;
            countView.setText(getString(R.string.local_program_count, count));
        }

        public void setCanRefresh(boolean canRefresh) {
            subscribeView.setText(canRefresh ? R.string.local_program_subscribed : R.string.local_program_subscribe);
            subscribeView.setSelected(canRefresh);
        }

        public void refreshAlbumInfo() {
            nameView.setText(albumInfo.albumName);
            introView.setText(albumInfo.intro);
            introView.setVisibility(TextUtils.isEmpty(albumInfo.intro) ? View.GONE : View.VISIBLE);
            setCanRefresh(albumInfo.canRefresh);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.local_program_play_all) {
                onHeaderLeftClick(v);
            } else if (v == subscribeView) {
                onHeaderRightClick(v);
            } else {
                onHeaderClick(v);
            }
        }
    }

    protected LocalProgramAdapter adapter;
    protected KGRecyclerView recyclerView;
    protected AlbumInfo albumInfo = new AlbumInfo();
    protected PageInfo pageInfo = new PageInfo(0);
    protected HeaderDelegate headerDelegate;
    protected LocationDelegate.RecyclerViewLocationTarget locationTarget;
    protected View emptyView;
    private View loadingView;

    /** Plays the audio that was tapped, from there on through the album's list. */
    protected final RecyclerViewDelegate.ItemListener recyclerDelegate = new RecyclerViewDelegate.ItemListener() {
        @Override
        public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
            if (getRecyclerEditModeDelegate() != null && getRecyclerEditModeDelegate().isEditMode()) {
                return;
            }
            int index = position - parent.headerAreaCount();
            List<LocalProgramAudio> audios = adapter == null ? null : adapter.getProgramAudios();
            if (audios == null || index < 0 || index >= audios.size()) {
                return;
            }
            PlaybackServiceUtil.playAll(getContext(), audios, index, -1L,
                    Initiator.create(getPageKey()), getMusicFeesDelegate());
            refreshPlayingAudio(audios.get(index).getKGFile(), false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.local_program_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readAlbumArguments(getArguments());
        loadingView = view.findViewById(R.id.local_program_loading);
        emptyView = view.findViewById(R.id.local_program_empty);
        setupDelegates();
        View header = LayoutInflater.from(getContext()).inflate(R.layout.local_program_header, null);
        headerDelegate = new HeaderDelegate(header);
        getRecyclerViewDelegate().addHeaderView(header);
        loadFollowState();
    }

    private void readAlbumArguments(Bundle arguments) {
        if (arguments == null) {
            return;
        }
        try {
            albumInfo.albumId = Integer.parseInt(arguments.getString("album_id", "0"));
        } catch (NumberFormatException e) {
            albumInfo.albumId = 0;
        }
        albumInfo.albumName = arguments.getString("title_key");
        pageInfo = new PageInfo(albumInfo.albumId);
    }

    /** Reads whether the user subscribes to the album; the header shows it. */
    private void loadFollowState() {
        final long userId = UserPrefs.getValidUserId();
        final int albumId = albumInfo.albumId;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final boolean following = ProgramFollowDb.isFollowing(userId, albumId);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (headerDelegate != null) {
                            showFollowState(following);
                        }
                    }
                });
            }
        });
    }

    private void showFollowState(boolean following) {
        albumInfo.canRefresh = following;
        headerDelegate.setCanRefresh(following);
    }

    /** Switches on the delegates the page uses; initDelegates binds them to the views. */
    protected abstract void setupDelegates();

    /** The list type its songs are played and reported under. */
    public abstract int getListType();

    /** Whether the page is the one that shows the given album's audios. */
    public abstract boolean accepts(String bookId);

    protected void startLoading() {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void showListView() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    protected void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    /** Marks the playing audio in the list; audio is the one the user just started, or null. */
    public void refreshPlayingAudio(KGFile audio, boolean isSongChanged) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Moves the location button to the playing audio. */
    protected void updatePlayingView() {
        if (adapter != null && getLocationViewDeleagate() != null) {
            getLocationViewDeleagate().updateLocation(adapter.getPlayingPosition());
        }
    }

    /** Plays the album's audios from the first; false when there is none. */
    public boolean playAll() {
        List<LocalProgramAudio> audios = adapter == null ? null : adapter.getProgramAudios();
        if (audios == null || audios.isEmpty()) {
            return false;
        }
        PlaybackServiceUtil.playAll(getContext(), audios, 0, -1L, Initiator.create(getPageKey()), getMusicFeesDelegate());
        refreshPlayingAudio(audios.get(0).getKGFile(), false);
        return true;
    }

    @Override
    public void onLocateClick(View view) {
        if (adapter != null && recyclerView != null) {
            recyclerView.scrollToPosition(adapter.getPlayingPosition() + recyclerView.headerAreaCount());
        }
    }

    protected void onHeaderClick(View itemView) {
    }

    /** The header's play-all button. */
    public void onHeaderLeftClick(View itemView) {
        playAll();
    }

    /** The header's subscribe button: cancels a subscription, or subscribes again. */
    public void onHeaderRightClick(View itemView) {
        onSubscribeClick(albumInfo.canRefresh);
    }

    protected void onSubscribeClick(boolean isCancel) {
        if (isCancel) {
            final long userId = UserPrefs.getValidUserId();
            final int albumId = albumInfo.albumId;
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ProgramFollowDb.unfollowProgram(userId, albumId);
                }
            });
        }
        showFollowState(!isCancel);
    }

    /** Loads the given page of the audios; the subclass requests them. */
    protected void onPageLoad(int page) {
    }

    /** Loads the audios again from the first page. */
    protected void onRefresh() {
    }

    /** Asks for the album's saved detail; the subclass requests it. */
    protected void requestAlbumInfo() {
    }

    /** Asks for the album's saved detail again, after it may have changed. */
    protected void reloadAlbumInfo() {
    }

    /** Called once audios of the list were deleted, so the rest are saved again. */
    protected void onAudiosDeleted() {
    }

    /** The subscribe state could not be read: the header shows the album as not subscribed. */
    protected void disableRefresh() {
        albumInfo.canRefresh = false;
    }

    /** The list moved; firstVisibleItem counts the header. */
    public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (adapter != null) {
            reloadAlbumInfo();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(android.support.v7.widget.RecyclerView view, int dx, int dy) {
                    android.support.v7.widget.RecyclerView.LayoutManager manager = view.getLayoutManager();
                    if (manager instanceof android.support.v7.widget.LinearLayoutManager) {
                        android.support.v7.widget.LinearLayoutManager linear = (android.support.v7.widget.LinearLayoutManager) manager;
                        int first = linear.findFirstVisibleItemPosition();
                        int last = linear.findLastVisibleItemPosition();
                        onScroll(first, last - first + 1, manager.getItemCount());
                    }
                }
            });
        }
    }
}
