/*
 * Shows scene playlists in a three-column grid below two header views, loading them when the
 * activity is created and again on reload. The list is fetched on an IO thread and handled on the
 * main thread: it fills the adapter, asks the parent fragment for a banner, and is kept in
 * lastResponse so the banner can be asked for again whenever the fragment becomes visible. Scroll
 * callbacks drive exposure reporting, pause and resume requestManager, and show a one-time
 * end-of-list toast, while a long press opens a reason dialog that can lead to the playlist's song
 * list.
 */
package com.zaltatro.android.netmusic.discovery.special.master.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import com.zaltatro.android.netmusic.bills.special.superior.widget.RecommendReasonDialog;
import com.zaltatro.android.netmusic.discovery.exposure.PlaylistExposureHandler;
import com.zaltatro.android.netmusic.discovery.special.master.adapter2.ScenePlaylistAdapter;
import com.zaltatro.android.recommend.scene.SceneSongListFragment;
import com.zaltatro.android.recommend.scene.enity.ScenePlaylist;
import com.zaltatro.android.recommend.scene.protocol.SceneListResponse;
import com.zaltatro.android.recommend.scene.protocol.ThemePlaylistFetcher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Observer;
import rx.schedulers.Schedulers;

@FragmentId(id = 245829662)
public class DiscoveryScenePlaylistSubFragment extends DiscoverySpecialChildFragment<ScenePlaylistAdapter> {
    /**
     * Receives the scroll states, the visible ranges and a delayed first report for the adapter's
     * items.
     */
    private PlaylistExposureHandler exposureTracker = new PlaylistExposureHandler();
    /**
     * Holds the last successful response, which setUserVisibleHint reads to repeat the banner
     * request; it stays null until a load succeeds.
     */
    private SceneListResponse lastResponse;
    /**
     * Set once the end-of-list toast has appeared and never cleared in this class, so the toast
     * shows at most once per fragment instance.
     */
    private boolean noMoreShown;

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        // Items of view type -100 or -101 fill all three spans of a row, and every other item
        // takes one column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                int itemType = DiscoveryScenePlaylistSubFragment.this.adapter.getItemViewType(i);
                return (itemType == -101 || itemType == -100) ? 3 : 1;
            }
        });
        return gridLayoutManager;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // Splits the gap so that each column's left plus right offset equals listWidth/3 minus the
        // adapter's item width, with a 15dp margin at the outer edges. Example: listWidth 1080,
        // item width 300 and 15dp = 45px give a column of 360, so column 0 gets 45 left and 15
        // right, column 2 gets 15 and 45, and column 1 gets 30 on each side; all three total 60.
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
                int itemPosition = recyclerView.getLayoutManager().getPosition(view);
                // the first position is the header
                if (itemPosition <= 0) {
                    return;
                }
                // Positions are shifted down by one before the column is taken, so position 1
                // counts as column 0.
                int position = itemPosition - 1;
                int dimensionPixelOffset2 = DisplayUtils.dip2px(15.0f);
                if (DiscoveryScenePlaylistSubFragment.this.listWidth <= 0) {
                    DiscoveryScenePlaylistSubFragment.this.listWidth = DisplayUtils.getScreenWidth(view.getContext());
                }
                int columnWidth = DiscoveryScenePlaylistSubFragment.this.listWidth / 3;
                // This is the inner gap on the side of an edge column facing away from its 15dp
                // margin, not an item width.
                int itemWidth = (columnWidth - DiscoveryScenePlaylistSubFragment.this.adapter.getItemWidth()) - dimensionPixelOffset2;
                int dimensionPixelOffset = (columnWidth - DiscoveryScenePlaylistSubFragment.this.adapter.getItemWidth()) / 2;
                int column = position % 3;
                if (column == 0) {
                    rect.left = dimensionPixelOffset2;
                    rect.right = itemWidth;
                } else if (column == 2) {
                    rect.left = itemWidth;
                    rect.right = dimensionPixelOffset2;
                } else {
                    rect.left = dimensionPixelOffset;
                    rect.right = dimensionPixelOffset;
                }
            }
        };
    }

    @Override
    protected void initRecyclerView(KGRecyclerView kGRecyclerView) {
        // Two headers are added, a 15dp space and an inflated layout, and the scroll code
        // subtracts these two positions when it works out which data items are visible.
        Space space = new Space(getContext());
        kGRecyclerView.addHeaderView(space);
        space.getLayoutParams().height = DisplayUtils.dip2px(15.0f);
        View inflate = LayoutInflater.from(getContext()).inflate(com.zaltatro.android.remix.R.layout.aek, null, false);
        this.recyclerView.addHeaderView(inflate);
    }

    @Override
    protected void initSubViews() {
        this.adapter = new ScenePlaylistAdapter(this);
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(com.zaltatro.android.remix.R.layout.ael, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        initStateHelper();
    }

    private void initStateHelper() {
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                DiscoveryScenePlaylistSubFragment.this.exposureTracker.sendRecyclerScrollState(DiscoveryScenePlaylistSubFragment.this.adapter, newState);
                // State 2 is RecyclerView.SCROLL_STATE_SETTLING: requests pause while a fling
                // settles and resume on any other state, and the isPaused checks make each call
                // happen only on a change.
                if (2 == newState) {
                    if (!DiscoveryScenePlaylistSubFragment.this.requestManager.isPaused()) {
                        DiscoveryScenePlaylistSubFragment.this.requestManager.pauseRequests();
                    }
                } else if (DiscoveryScenePlaylistSubFragment.this.requestManager.isPaused()) {
                    DiscoveryScenePlaylistSubFragment.this.requestManager.resumeRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (gridLayoutManager == null) {
                    return;
                }
                int findFirstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                // Despite its name this holds the count of visible items, last minus first plus
                // one.
                int findLastVisibleItemPosition = (gridLayoutManager.findLastVisibleItemPosition() - findFirstVisibleItemPosition) + 1;
                int itemCount = gridLayoutManager.getItemCount();
                // leave out the two header views
                if (findFirstVisibleItemPosition < 2) {
                    // Example: first 1 and last 7 give a count of 7, and with one header in view
                    // the count drops to 6 and the first data index becomes 0; first 5 and last 11
                    // keep the count at 7 and give a first data index of 3.
                    findLastVisibleItemPosition -= 2 - findFirstVisibleItemPosition;
                    findFirstVisibleItemPosition = 0;
                } else {
                    findFirstVisibleItemPosition -= 2;
                }
                // The toast fires when the visible window reaches past the adapter count minus
                // three and the adapter is not empty; with 20 items, a first index of 12 and 6
                // visible give 18 > 17.
                if (!DiscoveryScenePlaylistSubFragment.this.noMoreShown && findFirstVisibleItemPosition + findLastVisibleItemPosition > DiscoveryScenePlaylistSubFragment.this.adapter.getCount() - 3 && DiscoveryScenePlaylistSubFragment.this.adapter.getCount() > 0) {
                    DiscoveryScenePlaylistSubFragment.this.noMoreShown = true;
                    ToastUtils.show(DiscoveryScenePlaylistSubFragment.this.getContext(), "没有更多了");
                }
                // itemCount is the layout manager's total, which still includes the header
                // positions, while the first index and count are data-relative.
                DiscoveryScenePlaylistSubFragment.this.exposureTracker.sendRecyclerExposure(DiscoveryScenePlaylistSubFragment.this.adapter, findFirstVisibleItemPosition, findLastVisibleItemPosition, itemCount);
            }
        });
        this.recyclerView.setOnItemLongClickListener(new KGRecyclerView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(KGRecyclerView kGRecyclerView, View view, int position, long id) {
                final ScenePlaylist item = DiscoveryScenePlaylistSubFragment.this.adapter.getItem(position);
                // Confirming the dialog opens SceneSongListFragment with the long-pressed playlist
                // in the bundle; a scene change does nothing here.
                new RecommendReasonDialog(DiscoveryScenePlaylistSubFragment.this.getContext()).bindPlaylist(item, 9).setListener(new RecommendReasonDialog.OnReasonActionListener() {
                    @Override
                    public void onSceneChanged(int index) {
                    }

                    @Override
                    public void onConfirm() {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("BUNDLE_KEY_SCENE_LIST", item);
                        // The identifier is written into this fragment's own arguments, not into
                        // the bundle passed to the new fragment.
                        DiscoveryScenePlaylistSubFragment.this.getArguments().putString("key_custom_identifier", "主题歌单");
                        bundle.putString("BUNDLE_KEY_EXPOSE_R", "主题歌单-歌单广场");
                        DiscoveryScenePlaylistSubFragment.this.startFragment(SceneSongListFragment.class, bundle);
                    }
                }).show();
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        loadSpecialMasterData();
    }

    @Override
    public void reload() {
        super.reload();
        loadSpecialMasterData();
    }

    private void loadSpecialMasterData() {
        // Without a network the error view is shown and nothing is fetched.
        if (!isNetworkAvailable()) {
            showErrorView();
            return;
        }
        // The empty view stays up while the request runs and is replaced by the content or error
        // view when it ends.
        showEmptyView();
        // The empty string only starts the chain and fetchScenes ignores it; ThemePlaylistFetcher
        // runs its request on the IO scheduler, and the result is delivered on the main thread.
        rx.Observable.just("").subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(Object o) {
                return fetchScenes((String) o);
            }

            public SceneListResponse fetchScenes(String s) {
                return new ThemePlaylistFetcher().fetchThemePlaylists();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable th) {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.e(th);
                }
                DiscoveryScenePlaylistSubFragment.this.showErrorView();
            }

            @Override
            public void onNext(Object o) {
                handleResponse((SceneListResponse) o);
            }

            public void handleResponse(SceneListResponse response) {
                // Only status 1 counts as success, and a null response or any other status shows
                // the error view.
                if (response != null && response.status == 1) {
                    DiscoveryScenePlaylistSubFragment.this.lastResponse = response;
                    // A success with null playlists still shows the content view but leaves the
                    // adapter, the banner and the exposure report untouched.
                    if (response.playlists != null) {
                        DiscoveryScenePlaylistSubFragment.this.adapter.setData(response.playlists);
                        DiscoveryScenePlaylistSubFragment.this.adapter.notifyDataSetChanged();
                        // The banner is only requested when there is at least one playlist.
                        if (response.playlists.size() > 0) {
                            DiscoveryScenePlaylistSubFragment.this.parentFragment.requestBanner(response.playlists.get(0).detailCoverUrl);
                        }
                        // The first exposure report is posted 500 ms after notifyDataSetChanged
                        // instead of running at once.
                        DiscoveryScenePlaylistSubFragment.this.recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (DiscoveryScenePlaylistSubFragment.this.exposureTracker != null) {
                                    DiscoveryScenePlaylistSubFragment.this.exposureTracker.sendRecyclerMessage(DiscoveryScenePlaylistSubFragment.this.adapter);
                                }
                            }
                        }, 500L);
                    }
                    DiscoveryScenePlaylistSubFragment.this.showContentView();
                } else {
                    DiscoveryScenePlaylistSubFragment.this.showErrorView();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.parentFragment != null) {
            SceneListResponse sceneListResponse = this.lastResponse;
            // Each time the fragment becomes visible after a load that returned playlists, the
            // parent is asked again for the first playlist's cover; before any successful load
            // lastResponse is null and nothing happens.
            if (sceneListResponse != null && sceneListResponse.playlists != null && this.lastResponse.playlists.size() > 0 && isVisibleToUser) {
                this.parentFragment.requestBanner(this.lastResponse.playlists.get(0).detailCoverUrl);
            }
        }
    }
}
