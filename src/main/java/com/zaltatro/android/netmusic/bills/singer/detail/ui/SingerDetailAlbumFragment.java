/*
 * Album tab of a singer detail page. It lists the singer's albums page by page and opens an
 * album's detail screen when a row is tapped. The parent singerFragment supplies the singer id,
 * info and favourite flag. loadData starts the first load and loadMore each further page, both
 * through loadAlbums. loadAlbums keeps a single subscription and updates the shared paging fields
 * pageNum, totalCount, isLoading and isEnd.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailLoader;
import com.zaltatro.android.netmusic.bills.songlist.SingerAlbumAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.Collection;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 歌手详情 专辑页面
 */
@FragmentId(id = 693615988)
public class SingerDetailAlbumFragment extends SingerDetailSubFragment {

    private SingerAlbumAdapter albumAdapter;
    private Subscription subscription;

    @Override
    public AbstractKGAdapter getDataAdapter() {
        return getAlbumAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view itself.
        return inflater.inflate(R.layout.cey, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created before loadData because the load callback writes into it.
        initAlbumList();

        loadData();
    }

    public SingerAlbumAdapter getAlbumAdapter() {
        return albumAdapter;
    }

    @Override
    public String getSourcePathSuffix() {
        return getString(com.zaltatro.common.R.string.singer_album);
    }

    private void initAlbumList() {
        albumAdapter = new SingerAlbumAdapter(this);
        // The favourite flag and singer info for the adapter both come from the parent singer
        // page.
        albumAdapter.setFromFavorite(singerFragment.isFromMyFav());
        //添加footerview
        initFooterView();
        getListView().setAdapter(albumAdapter);
        albumAdapter.setSingerInfo(singerFragment.getSingerInfo());
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onAlbumItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openAlbum(position);
            }

            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                try {
                    DataCollector.getInstance().trackItemClick(adapterView, view, i, l);
                } catch (Throwable th) {
                }
                onAlbumItemClick(adapterView, view, i, l);
            }
        });
    }

    @Override
    protected void loadMore() {
        loadAlbums();
    }

    @Override
    protected void loadData() {
        // Without a network the empty state is shown and no request is made.
        if (!checkNetwork(true)) {
            handleLoadEmpty();
            return;
        }
        loadAlbums();
    }

    private void loadAlbums() {
        // Any earlier request is cancelled first, so an older response cannot append albums after
        // a newer load has started.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        showLoadingIndicator();
        isLoading=true;
        // pageNum is the next page to fetch; it advances only when a page returns albums.
        subscription = SingerDetailLoader.loadBillData(singerFragment.getSingerId(), pageNum,
                new Action1<BillInfo.AlbumResponse>() {
                    @Override
                    public void call(BillInfo.AlbumResponse result) {
                        // A null or unsuccessful result shows the error state, while a successful
                        // but empty page shows the empty state. Both paths clear isLoading and
                        // hide the footer.
                        if (result == null || !result.success) {
                            handleLoadError();
                        } else {
                            totalCount = result.total;
                            // The reported total and this tab's suffix are passed to onDataError
                            // on every successful response.
                            onDataError(totalCount,getSourcePathSuffix());
                            if (!CollectionUtils.isEmpty((Collection) result.albums)) {
                                albumAdapter.addData(result.albums);
                                albumAdapter.notifyDataSetChanged();
                                pageNum++;
                                // Paging ends once the adapter holds at least the reported total.
                                // With a total of 45 and pages of 20, 20 and 5, the third page
                                // makes 45 >= 45 and sets isEnd.
                                if (albumAdapter.getDatas().size() >= result.total) {
                                    isEnd = true;
                                }
                                showContent();
                            } else {
                                handleLoadEmpty();
                            }
                        }
                        isLoading = false;
                        hideFooterLoading();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed request clears isLoading just as a finished one does, so
                        // another load can start.
                        isLoading = false;
                        handleLoadError();
                        hideFooterLoading();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending request so its callback does not run against a destroyed view.
        if (subscription != null)
            subscription.unsubscribe();
    }

    private void openAlbum(int pos) {
        // Taps while offline show the R.string.c2a toast and open nothing.
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.c2a);
            return;
        }
        // List positions include header views, so those are subtracted: with one header, position
        // 1 maps to album 0.
        SingerAlbum data = albumAdapter.getItem(pos - getListView().getHeaderViewsCount());
        SingerInfo siger = singerFragment.getSingerInfo();
        // Nothing opens if either the album or the singer info is missing.
        if (data != null && siger != null) {
            Bundle bundle = new Bundle();
            // The album and singer ids are narrowed to int for the bundle.
            bundle.putInt("albumid", (int) data.getAlbumId());
            bundle.putString("time", data.getPublishTime());
            bundle.putString("singer", data.getSingerName());
            bundle.putString("description", data.getIntro());
            bundle.putString("imageurl", DisplayUtils.getSizedImageUrl(getContext(), data.getImgUrl(), 1, true));
            bundle.putString("mTitle", data.getAlbumName());
            bundle.putString("mTitleClass", data.getAlbumName());
            bundle.putInt("singerid", (int) siger.singerId);
            bundle.putInt("album_charge", data.getCharge());
            bundle.putInt("album_count", data.getBuyCount());
            bundle.putBoolean("is_from_my_fav", singerFragment.isFromMyFav());
            // is_from_singer is always true for albums opened from this tab.
            bundle.putBoolean("is_from_singer", true);
            startFragment(AlbumDetailFragment.class, bundle);
        }
    }
}
