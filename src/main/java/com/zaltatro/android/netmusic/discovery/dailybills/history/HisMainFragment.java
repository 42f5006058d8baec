/*
 * Lists past daily recommendation bills under a header that collapses as the list scrolls, fading
 * from the plain header image to a blurred copy of it. Once the activity exists, a network check
 * starts loadHistory, which fetches the bills on an io thread, fills HistoryBillAdapter on the
 * main thread and then refreshFavStatus. refreshFavStatus marks each bill as liked when a local
 * playlist named after the bill's date exists. The adapter's bill callback loads that bill's songs
 * and hands them to toggleFavorite, which either asks to delete the existing playlist or saves the
 * songs as a new one. A local broadcast receiver, registered in onActivityCreated and unregistered
 * in onDestroy, reruns refreshFavStatus whenever a favourite or cloud-music event arrives.
 */
package com.zaltatro.android.netmusic.discovery.dailybills.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsPurchaseGuide;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsUtil;
import com.zaltatro.android.netmusic.discovery.dailybills.protocol.HistoryBillsProtocol;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 369186641)
public class HisMainFragment extends DelegateFragment implements DailyBillsPurchaseGuide.RefreshCallback {
    private HistoryBillAdapter adapter;
    /**
     * Reacts to exactly the seven actions registerFavReceiver subscribes to; each one only
     * re-reads the favourite flags, whether the event reports a save, a delete or an out-of-space
     * failure.
     */
    BroadcastReceiver favReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.zaltatro.android.add_net_fav_success":
                case "com.zaltatro.android.cloud_music_saved":
                case "com.zaltatro.android.add_net_has_fav_list":
                case "com.zaltatro.android.cloud_music_delete_success":
                case "android.intent.action.cloudmusic.success":
                case "android.intent.action.cloudmusic.fail.song.outofspace":
                case "android.intent.action.cloudmusic.fail.fav.outofspace":
                    refreshFavStatus();
                    break;
            }
        }
    };
    private View errorView;
    private View loadingView;
    private View emptyView;
    private View listContainer;
    protected KtvScrollableLayout scrollableLayout;
    private View slideHeaderView;
    private ImageView headerImage;
    private ImageView blurBackground;
    /**
     * Holds whichever of the two state views showLoginPrompt or showHistoryList made visible last;
     * onScroll fades it, and initHeaderBlur always sets it before the list can scroll.
     */
    private View currentStateView;
    private DailyBillsPurchaseGuide dailyPresenter;
    /**
     * Set on every list item click so that onRefresh can reopen the same bill's detail page later.
     */
    HistoryBillsProtocol.BillItem selectedItem;
    /**
     * Kept so that showDeleteFavDialog can dismiss a prompt that is still showing before it opens
     * a new one.
     */
    MessageDialog deleteDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.android.remix.R.layout.lc, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here, before onActivityCreated, because checkNetworkAndLoad reads
        // errorView and loadingView.
        this.initViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts before the purchase guide is created; dailyPresenter is read only from
        // item clicks, which come after the load has started.
        this.checkNetworkAndLoad();
        this.registerFavReceiver();
        dailyPresenter = new DailyBillsPurchaseGuide(this, this, 2);
    }

    private void checkNetworkAndLoad() {
        // loadHistory is handed to checkNetwork as the action to run; a false return shows the
        // error view straight away.
        if (!NetworkUtils.checkNetwork(this.getContext(), new Action1() {
            @Override
            public void call(Object o) {
                loadHistory();
            }
        })) {
            this.errorView.setVisibility(View.VISIBLE);
        }
    }

    private void loadHistory() {
        loadingView.setVisibility(View.VISIBLE);
        // The fetch runs in map on an io thread because of subscribeOn, and the result is switched
        // back to the main thread before any view is touched.
        Observable observable = Observable.just("").subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(Object o) {
                return new HistoryBillsProtocol().fetchHistory();
            }
        });
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                HistoryBillsProtocol.HistoryBillsResponse response = (HistoryBillsProtocol.HistoryBillsResponse) o;
                loadingView.setVisibility(View.GONE);
                // Only a non-null response with status 1 counts as success; a null response or any
                // other status shows the error view and keeps the old list.
                if (response != null && response.status == 1) {

                    adapter.setData(response.bills);
                    adapter.notifyDataSetChanged();
                    // refreshFavStatus runs after the new bills are set, so it overwrites each
                    // fresh bill's likeCount with its local favourite state.
                    refreshFavStatus();
                    errorView.setVisibility(View.GONE);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        }, new Action1() {
            // Any exception thrown during the fetch lands here and ends with the loading view
            // hidden and the error view shown.
            @Override
            public void call(Object o) {
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * fdq and fdp are mutually exclusive: each method hides the other view before it shows its
     * own.
     */
    private void showLoginPrompt() {
        findViewById(com.zaltatro.android.remix.R.id.fdp).setVisibility(View.GONE);
        currentStateView = findViewById(com.zaltatro.android.remix.R.id.fdq);
        currentStateView.setVisibility(View.VISIBLE);
    }

    private void showHistoryList() {

        findViewById(com.zaltatro.android.remix.R.id.fdq).setVisibility(View.GONE);
        currentStateView = findViewById(com.zaltatro.android.remix.R.id.fdp);
        currentStateView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onRefresh() {
        // Called back by DailyBillsPurchaseGuide; it switches to the fdq view, opens the detail
        // page for the last clicked bill (nothing happens if none was clicked) and redraws the
        // list.
        showLoginPrompt();
        openHistoryDetail(selectedItem);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerFavReceiver in onActivityCreated, so no broadcast reaches the
        // fragment after it is destroyed.
        BroadcastHelper.unregisterLocalReceiver(this.favReceiver);
    }

    private void initViews(View view) {
        // Delegates are enabled first because initFeedbackView uses the title delegate and
        // initHeaderBlur uses the pull list delegate.
        this.initAdapterAndDelegates();
        this.initFeedbackView();
        view.findViewById(com.zaltatro.android.remix.R.id.fdk).setVisibility(View.VISIBLE);
        // Top padding equal to the status bar padding keeps this view's content below the status
        // bar.
        view.findViewById(com.zaltatro.android.remix.R.id.c0w).setPadding(0, DisplayUtils.getStatusBarPadding(), 0, 0);
        this.loadingView = view.findViewById(com.zaltatro.android.remix.R.id.c6p);
        this.errorView = view.findViewById(com.zaltatro.android.remix.R.id.d5n);
        // The retry button reruns the same network check and load that onActivityCreated started.
        this.errorView.findViewById(com.zaltatro.android.remix.R.id.ml).setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                HisMainFragment.this.onRetry();

            }

            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        this.emptyView = view.findViewById(com.zaltatro.common.R.id.common_empty);
        this.listContainer = view.findViewById(com.zaltatro.android.remix.R.id.dn2);
        TextView emptyText = (TextView) this.emptyView.findViewById(com.zaltatro.android.remix.R.id.dhz);
        emptyText.setText("无推荐记录");
        emptyText.setVisibility(View.VISIBLE);

        this.initHeaderBlur();
        // dn2 is both listContainer and the scrollable layout; the scrolling view it follows is
        // the pull list view.
        scrollableLayout = (KtvScrollableLayout) this.findViewById(com.zaltatro.android.remix.R.id.dn2);
        scrollableLayout.setHandleCancalCus(true);
        scrollableLayout.getHelper().setCurrentScrollableContainer(new ScrollableHelper.ScrollableContainer() {
            @Override
            public View getScrollableView() {
                return getKGPullListDelegate().getPullListView();
            }
        });

        // The header can collapse until only the title bar remains
        scrollableLayout.setMaxY(
                DisplayUtil.dip2px(getContext(), 200.0F)
                        - (int) getContext().getResources()
                        .getDimension(com.zaltatro.android.remix.R.dimen.oh) - DisplayUtils.getStatusBarHeight(getContext())
                        - (int) getResources().getDimension(com.zaltatro.android.remix.R.dimen.a6f), true);

        // per is the share of the collapse done: with maxY 300 and currentY 150, per is 0.5, so
        // the blur, header image and state view all sit at half opacity; at currentY equal to maxY
        // only the blur shows.
        scrollableLayout.setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY, int delta) {
                float per = (float) currentY / (float) maxY;
                blurBackground.setAlpha(per);
                headerImage.setAlpha(1 - per);
                currentStateView.setAlpha(1 - per);

            }

            @Override
            public void onAction(MotionEvent event, int currentY, int maxY, int delta) {
            }
        });

    }


    private void initFeedbackView() {
        this.getTitleDelegate().setTitle((CharSequence) "历史推荐");
        this.getTitleDelegate().setBackEnabled(true);
        this.getTitleDelegate().setMenuVisible(false);
        this.getTitleDelegate().setRightIconVisible(false);
        // The title bar starts fully transparent so the header image shows through it at the top.
        this.getTitleDelegate().setTitleBarAlpha(0);
    }

    public void initHeaderBlur() {
        slideHeaderView = findViewById(com.zaltatro.android.remix.R.id.fdl);
        getKGPullListDelegate().getPullListView().setSlideHeaderView(slideHeaderView);
        // The default slide header height is the same 200dp that setMaxY starts from, so the
        // collapse range matches the header's height.
        getKGPullListDelegate().getPullListView().setDefaultSlideHeaderViewHeight(DisplayUtil.dip2px(getContext(), 200.0F));
        headerImage = (ImageView) slideHeaderView.findViewById(com.zaltatro.android.remix.R.id.epj);
        blurBackground = (ImageView) slideHeaderView.findViewById(com.zaltatro.android.remix.R.id.fdn);
        // The header drawable must be a BitmapDrawable for this cast; blurring runs on io, and
        // bindUntilEvent drops the result if the fragment is destroyed first.
        Observable.just(((BitmapDrawable) headerImage.getDrawable()).getBitmap()).map(new Func1<Bitmap, Bitmap>() {
            @Override
            public Bitmap call(Bitmap bitmap) {
                return blurBitmap(getContext(), bitmap, 1);

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.bindUntilEvent(FragmentLifecycleEvent.DESTROY)).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                if (blurBackground != null) {
                    blurBackground.setBackground(new BitmapDrawable(getResources(), bitmap));
                    blurBackground.setVisibility(View.VISIBLE);
                }
            }
        });

        headerImage.getDrawable();
        // isNotVip true shows the fdp view; otherwise the fdq view is shown.
        if (DailyBillsPurchaseGuide.isNotVip()) {
            showHistoryList();
        } else {
            showLoginPrompt();
        }

    }

    /**
     * Halves each side with integer division (400x301 becomes 200x150), darkens the copy with a
     * translucent black overlay, then blurs it with radius times 25, so the radius 1 used here
     * gives 25; the blur uses the application context, not the one passed in.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        bitmap = Bitmap.createScaledBitmap(bitmap, width / 2, height / 2, true);
        bitmap = BitmapUtils.overlayColor(bitmap, Color.parseColor("#30000000"));
        return BlurUtils.blur(KGCommonApplication.getContext(), bitmap, (int) (radius * 25));
    }

    private void initAdapterAndDelegates() {
        // All enable calls come before initDelegates, and the title and pull list delegates are
        // read only after it.
        this.enableRxLifeDelegate();
        this.enableSongSourceDelegate();
        this.enableTitleDelegate(null);
        this.enablePlayModeDelegate();
        this.enableKGPullListDelegate(null);
        this.initDelegates();
        this.adapter = new HistoryBillAdapter(this.getContext());

        adapter.setOnBillClickListener(new HistoryBillAdapter.OnBillClickListener() {
            @Override
            public void onBillClick(final HistoryBillsProtocol.BillItem item) {

                // The bill's songs are loaded off the main thread; loadSongs returning false maps
                // to null, which gets the same failure toast as a thrown error.
                loadingView.setVisibility(View.VISIBLE);
                Observable<HistoryBillsProtocol.BillItem> observable = Observable.just(item).subscribeOn(Schedulers.io()).map(new Func1<HistoryBillsProtocol.BillItem, HistoryBillsProtocol.BillItem>() {
                    @Override
                    public HistoryBillsProtocol.BillItem call(HistoryBillsProtocol.BillItem item) {
                        boolean loaded = item.loadSongs(HisMainFragment.this);
                        if (loaded) {
                            return item;
                        }
                        return null;
                    }
                });
                observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<HistoryBillsProtocol.BillItem>() {
                    @Override
                    public void call(HistoryBillsProtocol.BillItem result) {
                        loadingView.setVisibility(View.GONE);
                        if (result != null) {
                            // Only a bill whose songs loaded reaches toggleFavorite, so its songs
                            // list is filled for the save path.
                            toggleFavorite(result);
                        } else {
                            ToastUtils.show(getContext(), "收藏失败请稍后再试");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtils.show(getContext(), "收藏失败请稍后再试");
                        loadingView.setVisibility(View.GONE);
                    }
                });


            }
        });

        getKGPullListDelegate().getPullListView().setAdapter(adapter);
        getKGPullListDelegate().setPullEnabled(true);
        this.getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View view) {
                // Tapping the title jumps the list back to its first row, but only when the pull
                // list delegate and its list view exist.
                if (HisMainFragment.this.getKGPullListDelegate() != null
                        && HisMainFragment.this.getKGPullListDelegate().getListView() != null) {
                    getKGPullListDelegate().getListView().setSelection(0);
                }
            }
        });
        getKGPullListDelegate().getPullListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                HistoryBillsProtocol.BillItem item = adapter.getItem(position);
                selectedItem = item;

                // Row 0 opens its detail page directly; any other row goes to the purchase guide,
                // with selectedItem already stored for a later onRefresh.
                if (position == 0) {
                    openHistoryDetail(item);
                } else {
                    dailyPresenter.onVipEntryClick();
                }
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent,view,position,id);
                } catch (Throwable e) {
                }
                handleItemClick(parent,view,position,id);
            }
        });
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Leave the page shortly after resuming when no user is logged in
        if (!UserPrefs.hasValidUser()) {
            // When no valid user exists, finish runs on the main thread about 100 ms after resume;
            // with a valid user nothing happens.
            Observable.just("").subscribeOn(Schedulers.io()).delay(100L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    HisMainFragment.this.finish();
                }
            });
        }
    }

    private void openHistoryDetail(HistoryBillsProtocol.BillItem item) {
        // A null bill is ignored; the detail page receives the bill's date and history name under
        // KEY_DATE and KEY_HISTORY_NAME.
        if (item != null) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_DATE", item.date);
            bundle.putString("KEY_HISTORY_NAME", item.historyName);

            this.startFragment(HisDetailFragment.class, bundle);
        }
    }

    private void refreshFavStatus() {
        // Bills are updated in place on an io thread, then the list is redrawn on the main thread;
        // the cast needs getDatas to return an ArrayList.
        Observable.just((Object) adapter.getDatas()).subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(Object o) {
                ArrayList<HistoryBillsProtocol.BillItem> bills = (ArrayList<HistoryBillsProtocol.BillItem>) o;
                for (HistoryBillsProtocol.BillItem item : bills) {
                    // likeCount is 1 when a playlist of type 2 named by buildTitle from the bill's
                    // date exists, else 0, so it is a flag, not a count.
                    item.likeCount = isFavorited(DailyBillsUtil.buildTitle(item.date)) ? 1 : 0;
                }
                return bills;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    protected void toggleFavorite(HistoryBillsProtocol.BillItem item) {
        // The device network check comes first and shows a toast; the app's online state is
        // checked second and shows the offline dialog.
        if (!DisplayUtils.isNetworkConnected(this.getApplicationContext())) {
            this.showToast(com.zaltatro.android.remix.R.string.c2a);
        } else if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(this.getContext());
        } else {
            int local = KGPlayListDao.getPlaylistIdByName(DailyBillsUtil.buildTitle(item.date), 2);
            // A positive id means a playlist for this date already exists, so the action becomes a
            // delete prompt carrying the song count, or 0 when songs is null.
            if (local > 0) {
                if (DebugLog.isDebug)
                    DebugLog.d("SpecialDetailFragment", "删除每日推荐");
                this.showDeleteFavDialog(local, item.songs != null ? item.songs.size() : 0);
            } else if (item.songs != null && item.songs.size() > 0) {
                ArrayList nonLocalTracks = new ArrayList();
                List<KGSong> songs = item.songs;
                if (songs != null) {
                    for (KGSong song : songs) {
                        nonLocalTracks.add(song.toMusic());
                    }
                }
                // The new playlist is named with the same buildTitle(date) that isFavorited and
                // getPlaylistIdByName look up, which ties saving to the liked flag.
                Playlist dield = new Playlist();
                dield.setListName(DailyBillsUtil.buildTitle(item.date));
                dield.setSource(1);
                dield.setPosition(2);
                dield.setListType(0);
                CloudMusicModel cloudPlaylist = new CloudMusicModel();
                cloudPlaylist.setTitle(this.getContext().getString(com.zaltatro.android.remix.R.string.ah7));
                cloudPlaylist.setShowToast(true);
                cloudPlaylist.setTraceSourcePath("");
                cloudPlaylist.setSource(DownloadTraceTypes.EasyTraceSourceType.ALl);
                cloudPlaylist.setPlace("歌单封面");
                Initiator initiator = Initiator.create(this.getPageKey());
                CloudMusicUtil.getInstance().favoriteMusicsWithModel(initiator, nonLocalTracks, dield, cloudPlaylist, this.getActivity(), this.getContext().getMusicFeesDelegate());
            } else {
                this.showToast(com.zaltatro.common.R.string.all_favorite_song_is_empty);
            }
            // Runs on every online path, even before the cloud save or delete finishes; the
            // broadcast receiver refreshes again once those operations report back.
            refreshFavStatus();
        }
    }

    /**
     * index carries the song count from toggleFavorite and goes into the trace model as the delete
     * count.
     */
    private void showDeleteFavDialog(final int deletePlaylistId, final int index) {
        if (this.deleteDialog != null && this.deleteDialog.isShowing()) {
            this.deleteDialog.dismiss();
        }
        this.deleteDialog = new MessageDialog(this.getContext());
        // Touching outside does not close the prompt; only its buttons do, and only the positive
        // one deletes.
        this.deleteDialog.setCanceledOnTouchOutside(false);
        this.deleteDialog.setTitleVisible(false);
        this.deleteDialog.setMessage(this.getContext().getString(com.zaltatro.common.R.string.kg_tip_delete_playlist));
        this.deleteDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onPositiveClick() {
                int deleteCount = index;
                Initiator self = Initiator.create(getPageKey());
                CloudFavTraceModel cloudFavTraceModel = CloudFavTraceModel.create("收藏歌单", getSourcePath(), "歌单", DownloadTraceTypes.EasyTraceSourceType.ALl, deleteCount, "歌单封面");
                // The playlist is removed by the id found in toggleFavorite, with success and
                // failure messages passed from string resources.
                CloudPlaylistManager.getInstance().deletePlaylistFromFav(getContext(), self, deletePlaylistId, getContext().getString(com.zaltatro.common.R.string.kg_tip_unfoucusplaylist_success), getContext().getString(com.zaltatro.common.R.string.kg_tip_unfoucusplaylist_fail), cloudFavTraceModel);
                refreshFavStatus();
            }
        });
        this.deleteDialog.show();
    }

    private boolean isFavorited(String title) {
        // Uses the same playlist type 2 as toggleFavorite's id lookup, so both agree on whether a
        // date is already favourited.
        return KGPlayListDao.hasPlaylistWithName(title, 2);
    }

    private void registerFavReceiver() {
        // This action list must match the receiver's switch cases; an action added here but not
        // there is received and ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.add_net_fav_success");
        filter.addAction("com.zaltatro.android.cloud_music_saved");
        filter.addAction("com.zaltatro.android.add_net_has_fav_list");
        filter.addAction("com.zaltatro.android.cloud_music_delete_success");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("android.intent.action.cloudmusic.fail.song.outofspace");
        filter.addAction("android.intent.action.cloudmusic.fail.fav.outofspace");
        BroadcastHelper.registerLocalReceiver(this.favReceiver, filter);
    }

    private void onRetry() {
        this.checkNetworkAndLoad();
    }

    @Override
    public boolean hasMenu() {
        return false;
    }


}
