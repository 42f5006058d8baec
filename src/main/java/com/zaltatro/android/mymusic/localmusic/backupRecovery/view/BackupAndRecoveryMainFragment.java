/*
 * Shows the backup-and-recovery screen, which lists the devices that hold backed-up songs and lets
 * the user restore one device's songs into local downloads. The view is built first, then the
 * arguments are read, a device list is fetched on an io thread and applied on the main thread,
 * which switches among loading, list, empty and error layouts. Tapping a device row opens the
 * resume-recovery page. The adapter's delete callback instead pages through that device's song
 * list, drops songs that cannot be restored, and hands the rest to the download selector. EventBus
 * events update or remove devices, and an intro animation on the header plays three times.
 */
package com.zaltatro.android.mymusic.localmusic.backupRecovery.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mymusic.LocalMusicActions;
import com.zaltatro.android.mymusic.localmusic.event.LocalMusicEvent;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.event.BackupSongCountEvent;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.SongsResult;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.protocol.DeviceInfosProtocol;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.protocol.LocalSongsRequest;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.util.RecoveryNavigator;
import com.zaltatro.android.mymusic.localmusic.recoveryguide.LocalMusicRecoveryManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ListIterator;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 114027533)
public class BackupAndRecoveryMainFragment extends DelegateFragment implements View.OnClickListener {
    
    /**
     * Tag for the debug log entry written in downloadSelectedSongs.
     */
    private final String logTag = "BackupAndRecoveryMainFragment";
    /**
     * Holds the device rows; it is replaced with the latest list after each fetch and after each
     * song-count event.
     */
    private DeviceListAdapter adapter;
    /**
     * Last successful device response; onEventMainThread edits its list in place, so it must be
     * set before those events have any effect.
     */
    private DeviceInforsResult deviceInfo;
    private View emptyView;
    private View loadingView;
    private View headerView;
    private View actionButton;
    private View backupView;
    private View bottomView;
    private View bottomBar;
    private View cornerView;
    private View gradientView;
    /**
     * Running song total for the device being restored. It is set from page 1 of loadLocalSongs
     * and reduced by filterDownloadableSongs, so it is only meaningful during one restore pass.
     */
    private long totalCount;
    private String entranceSource;
    /**
     * Read from the arguments; the value 2 makes onDestroyView report that recovery is done.
     */
    private int fromType;
    /**
     * Chooses activity-based navigation and closing (true) over fragment-based (false) for back,
     * resume and entrance actions.
     */
    private boolean fromSetting;
    private String sourceFo;
    private ImageView slideImage;
    private ImageView iconTwo;
    private ImageView iconThree;
    /**
     * Guards startIntroAnimation so the animator set is built and started at most once per
     * fragment instance.
     */
    private boolean animationStarted;
    private ImageView iconOne;
    /**
     * Counts finished plays of the intro animation, starting at 1; buildAnimatorSet restarts the
     * set while it is below 3.
     */
    private int animationRound = 1;
    private AnimatorSet animatorSet;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a7i, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must exist before initArguments, because loadDeviceInfo immediately toggles the
        // loading, retry and bottom views.
        initViews();
        initArguments();
    }
    
    private void initArguments() {
        if (getArguments() != null) {
            entranceSource = getArguments().getString("entrance_source", "");
            fromType = getArguments().getInt("from_type", 0);
            fromSetting = getArguments().getBoolean("is_from_setting");
            sourceFo = getArguments().getString("fo");
        }
        // Fetch first, then register for events; any song-count event that arrives before the
        // fetch completes finds deviceInfo null and is ignored.
        loadDeviceInfo();
        EventBus.getDefault().register(this);
    }
    
    private void initViews() {
        initTitleBar();
        initHeaderView();
        initLoadingView();
        initRetryButton();
        initRecyclerView();
        updateGradientBackground();
        updateButtonBackgrounds();
        updateTitleColor();
        startIntroAnimation();
    }
    
    private void initLoadingView() {
        loadingView = findViewById(R.id.c6p);
    }
    
    private void initRetryButton() {
        emptyView = findViewById(R.id.d5n);
        // This view is shown only by showErrorState, so tapping it retries the whole device fetch.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Click tracking is wrapped so that any failure in it cannot stop the reload.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignore) {
                
                }
                loadDeviceInfo();
            }
        });
    }
    
    private void initTitleBar() {
        enableTitleDelegate();
        getTitleDelegate().initTitleBar();
        getTitleDelegate().setTitleStyle(0);
        // 去除阴影分割线
        getTitleDelegate().setDividerVisible(false);
        // fromSetting is read when the button is pressed, not here, so the value set later by
        // initArguments is the one used.
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View view) {
                if (fromSetting) {
                    getActivity().finish();
                } else {
                    finish();
                }
            }
        });
    }
    
    private void initHeaderView() {
        // 创建header布局
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.a7h, null, false);
        backupView = headerView.findViewById(R.id.gsr);
        actionButton = headerView.findViewById(R.id.gsq);
        gradientView = headerView.findViewById(R.id.gsj);
        // 设置按钮点击事件
        backupView.setOnClickListener(this);
        cornerView = headerView.findViewById(R.id.gsu);
        // Needs cornerView, so it must stay after the lookup above; it is also re-run on skin
        // changes.
        updateHeaderBackground();
        bottomView = headerView.findViewById(R.id.gst);
        bottomBar = headerView.findViewById(R.id.gsv);
        iconOne = (ImageView) headerView.findViewById(R.id.gsk);
        iconThree = (ImageView) headerView.findViewById(R.id.gsm);
        iconTwo = (ImageView) headerView.findViewById(R.id.gsl);
        slideImage = (ImageView) headerView.findViewById(R.id.gsn);
    }
    
    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        
        enableRecyclerViewDelegate(new RecyclerViewDelegate.Callback() {
            @Override
            public boolean onItemLongClick(int i) {
                return false;
            }
            
            @Override
            public void onItemClick(KGRecyclerView parent, View v, int pos, long id) {
                // Rows carry their device entity as the view tag; clicks on views without such a
                // tag, for example the header, do nothing.
                if (v != null && v.getTag() != null) {
                    Object tag = v.getTag();
                    if (tag instanceof DeviceInforsResult.DeviceSubEntity) {
                        resumeRecovery((DeviceInforsResult.DeviceSubEntity) tag);
                    }
                }
            }
            
            @Override
            public void onScrollStateChanged(int newState) {
            
            }
            
            @Override
            public void onMenuItemClick(MenuItem menuItem, int pos, View v) {
            
            }
        });
        
        getRecyclerViewDelegate().initRecyclerView();
        
        adapter = new DeviceListAdapter(this);
        // The adapter must be set before the header is added and before loadDeviceInfo can call
        // setData on it.
        getRecyclerViewDelegate().setAdapter(adapter);
        
        // 添加header view
        addHeaderView();
        // The delete request from a row runs recoverDeviceSongs for that device; it does not
        // remove the row here.
        adapter.setOnDeviceDeleteListener(new DeviceListAdapter.OnDeviceDeleteListener() {
            @Override
            public void onDeleteRequested(DeviceInforsResult.DeviceSubEntity item) {
                recoverDeviceSongs(item);
            }
        });
    }
    
    private void addHeaderView() {
        getRecyclerViewDelegate().addHeaderView(headerView);
    }
    
    private void loadDeviceInfo() {
        // No connection at all gives a toast plus the retry view; a connected but offline app
        // environment opens network settings instead. Both stop before any request is made.
        if (!DisplayUtils.isNetworkConnected(getContext())) {
            ToastUtils.show(getContext(), R.string.c2a);
            showErrorState();
            return;
        }
        
        if (!EnvManager.isOnline()) {
            DisplayUtils.openNetworkSettings(getContext());
            showErrorState();
            return;
        }
        
        showLoadingState();
        
        
        // The request runs on an io thread and the result is handled on the main thread, since
        // only the main thread may touch the views and adapter.
        rx.Observable.just("")
                  .subscribeOn(Schedulers.io())
                  .map(new Func1() {
                      @Override
                      public Object call(Object o) {
                          //获取当前账号下的所有设备id
                          DeviceInfosProtocol request = new DeviceInfosProtocol();
                          DeviceInforsResult result = request.request();
                          return result;
                      }
                  })
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new rx.functions.Action1() {
                      @Override
                      public void call(Object o) {
                          DeviceInforsResult result = (DeviceInforsResult) o;
                          // Only status 1 counts as success; a null result or any other status
                          // shows the retry view, as does an exception in the error callback.
                          if (result != null && result.getStatus() == 1) {
                              deviceInfo = result;
                              if (deviceInfo.getDeviceList() != null && !deviceInfo.getDeviceList().isEmpty()) {
                                  showListState();
                                  if (adapter != null) {
                                      adapter.setData(result.getDeviceList());
                                      adapter.notifyDataSetChanged();
                                  }
                              } else {
                                  // 没有设备，显示空状态
                                  showEmptyState();
                              }
                          } else {
                              showErrorState();
                          }
                      }
                  }, new rx.functions.Action1() {
                      @Override
                      public void call(Object throwable) {
                          showErrorState();
                      }
                  });
    }
    
    /**
     * Called on the main thread by EventBus. Every device whose id matches gets the new count; a
     * count of zero or less removes that device from the list. An iterator is used so removal
     * during the loop does not throw ConcurrentModificationException. If the device list becomes
     * empty, the list state is kept rather than switched to the empty state.
     */
    public void onEventMainThread(BackupSongCountEvent event) {
        if (event != null && deviceInfo != null && deviceInfo.getDeviceList() != null) {
            Iterator<DeviceInforsResult.DeviceSubEntity> iterator = deviceInfo.getDeviceList().iterator();
            while (iterator.hasNext()) {
                DeviceInforsResult.DeviceSubEntity subEntity = iterator.next();
                if (subEntity != null && !TextUtils.isEmpty(subEntity.deviceId) && subEntity.deviceId.equals(event.deviceId)) {
                    if (event.count > 0) {
                        subEntity.songCount = event.count;
                    } else {
                        iterator.remove();
                    }
                }
            }
            if (adapter != null){
                adapter.setData(deviceInfo.getDeviceList());
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Keeps the recycler visible so the header with the backup button still shows, with no device
     * rows and the bottom area hidden.
     */
    private void showEmptyState() {
        if (getRecyclerViewDelegate().getRecyclerView() != null) {
            getRecyclerViewDelegate().getRecyclerView().setVisibility(View.VISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (bottomView != null) {
            bottomView.setVisibility(View.GONE);
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
    }
    
    /**
     * Only this state shows bottomView and bottomBar from the header.
     */
    private void showListState() {
        if (getRecyclerViewDelegate().getRecyclerView() != null) {
            getRecyclerViewDelegate().getRecyclerView().setVisibility(View.VISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (bottomView != null) {
            bottomView.setVisibility(View.VISIBLE);
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }
    
    private void startIntroAnimation() {
        // initViews calls this after initHeaderView, so headerView is normally set here; the flag
        // stops any second start.
        if (headerView == null || animationStarted) {
            return;
        }
        animationStarted = true;
        buildAnimatorSet();
        // Starting is posted to the header so it happens after the view is attached and laid out;
        // the isRunning check avoids restarting a set that is already playing.
        headerView.post(new Runnable() {
            @Override
            public void run() {
                if (!animatorSet.isRunning()) {
                    animatorSet.start();
                }
            }
        });
    }
    
    /**
     * Hides the list entirely and shows the tap-to-retry view.
     */
    private void showErrorState() {
        if (getRecyclerViewDelegate().getRecyclerView() != null) {
            getRecyclerViewDelegate().getRecyclerView().setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        
        if (bottomView != null) {
            bottomView.setVisibility(View.GONE);
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
    }
    
    /**
     * Only the loading view stays visible while a request is running.
     */
    private void showLoadingState() {
        if (getRecyclerViewDelegate().getRecyclerView() != null) {
            getRecyclerViewDelegate().getRecyclerView().setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (bottomView != null) {
            bottomView.setVisibility(View.GONE);
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
    }
    
    private void updateGradientBackground() {
        if (gradientView == null) {
            return;
        }
        
        // Dark and custom skins get a vertical gradient whose first color is at the bottom and
        // second at the top; every other skin clears the background.
        if (SkinUtils.isDarkSkin() || SkinUtils.isCustomSkin()) {
            int themeColor = Color.parseColor("#e7f3ff");
            int[] colors = {Color.parseColor("#ffffff"), themeColor};
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            gradientView.setBackground(gradientDrawable);
        } else {
            // 其他皮肤为：透明
            gradientView.setBackground(null);
        }
    }
    
    private void updateButtonBackgrounds() {
        if (actionButton == null || backupView == null) {
            return;
        }
        // Both backgrounds come from LocalMusicActions, so they follow the current skin;
        // onSkinAllChanged calls this again.
        Drawable backscrollDrawable = LocalMusicActions.createCardBackground(getContext(), 10, 1);
        actionButton.setBackground(backscrollDrawable);
        
        Drawable startDrawable = LocalMusicActions.createButtonBackground(getContext(), 10);
        backupView.setBackground(startDrawable);
    }
    
    /**
     * 更新Header的背景（右侧两个1dp圆角，皮肤色填充）
     */
    private void updateHeaderBackground() {
        if (cornerView == null) {
            return;
        }
        // 1dp转换为像素
        int strokeWidthPx = DisplayUtil.dipToPx(getContext(), 1f);
        int colorValue = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // GradientDrawable takes x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left in that order, so only the two right corners are rounded.
        gradientDrawable.setCornerRadii(new float[]{0, 0, strokeWidthPx, strokeWidthPx, strokeWidthPx, strokeWidthPx, 0, 0});
        gradientDrawable.setColor(colorValue);
        cornerView.setBackground(gradientDrawable);
    }
    
    @Override
    public boolean hasPlayingBar() {
        return false;
    }
    
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignore) {
        
        }
        handleViewClick(v);
    }
    
    public void handleViewClick(View v) {
        // Only the header's backup button is handled; other views that use this listener are
        // ignored.
        if (v.getId() == R.id.gsr) {
            openEntrance();
        }
    }
    
    private void resumeRecovery(DeviceInforsResult.DeviceSubEntity subEntity) {
        if (fromSetting) {
            // The entrance source is passed in both source slots, with 1 and the chosen device as
            // the last two arguments.
            RecoveryNavigator.openFromActivity(getActivity(), "backup_recovery_resume", getEntranceSource(), getEntranceSource(), 1, subEntity);
        } else {
            RecoveryNavigator.openFromFragment(this, "backup_recovery_resume", getEntranceSource(), getEntranceSource(), 1, subEntity);
        }
    }
    
    private void openEntrance() {
        if (fromSetting) {
            // The download history page is opened as an activity when the screen came from
            // settings, otherwise as a fragment on the current stack.
            NavigationUtils.startDownloadHistoryActivity(getActivity(), entranceSource);
        } else {
            NavigationUtils.startDownloadHistoryFragment(this, entranceSource);
        }
    }
    
    @Override
    protected void onSkinAllChanged() {
        // Skin changes re-apply every skin-dependent drawable and the title icon tint, because
        // they are built once from the skin at that moment.
        super.onSkinAllChanged();
        updateGradientBackground();
        updateButtonBackgrounds();
        updateHeaderBackground();
        updateTitleColor();
    }
    
    private void updateTitleColor() {
        // Does nothing if the title delegate or its icon is not available.
        if (getTitleDelegate() == null || getTitleDelegate().getTitleIcon() == null) {
            return;
        }
        int colorValue;
        // Dark, custom and white skins tint the title icon black; the rest use the skin's title
        // color.
        if (SkinUtils.isDarkSkin() || SkinUtils.isCustomSkin() || SkinUtils.isWhiteSkin()) {
            //该皮肤：#000000
            colorValue = Color.parseColor("#000000");
        } else {
            colorValue = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
        }
        ColorFilter colorFilter = SkinManager2.createColorFilter(colorValue);
        getTitleDelegate().getTitleIcon().setColorFilter(colorFilter);
    }
    
    private String getEntranceSource() {
        return entranceSource;
    }
    
    /**
     * Runs on an io thread. It fetches pages starting at 1 and stops once the collected size
     * reaches the total reported by page 1. For example, a total of 250 with 100 songs per page
     * gives 100, 200 then 250 and stops after page 3. A status-1 page with no songs also ends the
     * loop and keeps what was collected. Any other result returns null, dropping all pages
     * gathered so far. The result is filtered to restorable songs and sorted by sort order.
     */
    protected ArrayList<KGSong> loadLocalSongs(String hash) {
        int page = 1;
        ArrayList<KGSong> list = new ArrayList<KGSong>();
        boolean hasMore;
        do {
            LocalSongsRequest request = new LocalSongsRequest();
            SongsResult result = request.execute(hash, page, 1001, "kLocalSong", FeeListUtils.SOURCE_LOCAL, getEntranceSource());
            if (hasSongs(result)) {
                if (page == 1) {
                    totalCount = result.getTotalCount();
                }
                list.addAll(result.getSongs());
                // Compared against totalCount from page 1; later pages do not update the total.
                hasMore = totalCount > list.size();
                if (hasMore) {
                    page++;
                }
            } else if (isEmptyResult(result)) {
                hasMore = false;
            } else {
                return null;
            }
        } while (hasMore);
        
        if (list.size() > 0) {
            // Filtering can remove every song, so the size is checked again before sorting.
            filterDownloadableSongs(list);
            if (list.size() > 0) {
                Collections.sort(list, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        KGSong song_1 = (KGSong) o1;
                        KGSong song_2 = (KGSong) o2;
                        // Long.signum turns the long difference into -1, 0 or 1 so the comparator
                        // can return an int.
                        int re = Long.signum(song_1.getSortOrder() - song_2.getSortOrder());
                        return re;
                    }
                });
                for (int i = 0; i < list.size(); i++) {
                    // The sort order is cleared after sorting, so the songs handed to download
                    // carry 0.
                    list.get(i).setSortOrder(0);
                }
            }
        }
        
        return list;
    }
    
    private boolean hasSongs(SongsResult result) {
        // Both checks require status 1 and differ only in whether songs are present, so at most
        // one of them is true; a null result fails both.
        return result != null && result.getStatus() == 1 && result.getSongs() != null && result.getSongs().size() > 0;
    }
    
    private boolean isEmptyResult(SongsResult result) {
        return result != null && result.getStatus() == 1 && (result.getSongs() == null || result.getSongs().size() <= 0);
    }
    
    private void filterDownloadableSongs(ArrayList<KGSong> list) {
        // Removes every non-null song whose status is not 1, lowering totalCount by one for each;
        // null entries are kept. For example, 250 songs with 3 removed leaves totalCount at 247.
        if (list != null && list.size() > 0) {
            Iterator itor = list.iterator();
            while (itor.hasNext()) {
                KGSong songTemp = (KGSong) itor.next();
                if (songTemp != null && songTemp.getStatus() != 1) {
                    itor.remove();
                    totalCount--;
                }
            }
        }
    }
    
    private void recoverDeviceSongs(DeviceInforsResult.DeviceSubEntity item) {
        // Network checks run first: with no connection it shows a toast and returns, and if
        // network use is not ready it opens network settings; in neither case is the loading
        // dialog shown.
        if (!DisplayUtils.isNetworkConnected(getContext())) {
            showToast("未找到可用的网络连接");
            return;
        }
        if (!UserPrefs.isNetworkReady()) {
            DisplayUtils.openNetworkSettings(getContext());
            return;
        }
        showLoadingDialog();
        rx.Observable.just(item)
                  .subscribeOn(Schedulers.io())
                  .map(new Func1() {
                      @Override
                      public Object call(Object o) {
                          DeviceInforsResult.DeviceSubEntity subEntity = (DeviceInforsResult.DeviceSubEntity) o;
                          //获取当前设备下的歌曲
                          boolean empty = false;
                          // The device id is passed as the hash argument of the song-list request.
                          ArrayList<KGSong> localSongs = loadLocalSongs(subEntity.deviceId);
                          if (localSongs != null && !localSongs.isEmpty()) {
                              // Counts songs that are paid and still need to be bought;
                              // downloadSelectedSongs uses this count to decide whether to drop
                              // them.
                              int feeSongCount = 0;
                              for (KGSong song : localSongs) {
                                  if (MusicFeeUtils.isFeeSong(song.getHash())) {
                                      if (MusicFeeUtils.isNeedBuy(song.getHash())) {
                                          feeSongCount++;
                                      }
                                  }
                              }
                              downloadSelectedSongs(localSongs, feeSongCount);
                              // The flag becomes true only when songs were found and passed on;
                              // false, which covers both a null list and an empty one, leads to
                              // the failure toast.
                              empty = true;
                          }
                          return empty;
                      }
                  })
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new rx.functions.Action1() {
                      @Override
                      public void call(Object o) {
                          Boolean empty = (Boolean) o;
                          // The dialog is dismissed on both success and error, so it cannot stay
                          // on screen after the request ends.
                          dismissLoadingDialog();
                          if (!empty) {
                              ToastUtils.show(getContext(), "歌曲列表获取失败");
                          }
                      }
                  }, new rx.functions.Action1() {
                      @Override
                      public void call(Object throwable) {
                          dismissLoadingDialog();
                          ToastUtils.show(getContext(), "歌曲列表获取失败");
                      }
                  });
    }
    
    private void downloadSelectedSongs(ArrayList<KGSong> localList, int count) {
        if (localList == null || localList.isEmpty()) {
            return;
        }
        // Paid songs that need buying are removed only when some, but not all, songs are of that
        // kind. For example, 10 songs with 3 to buy leaves 7, while 10 songs with all 10 to buy
        // keeps all 10. A count of 0 skips this step.
        if (localList.size() != count && count > 0) {
            //去掉需要单独购买的收费歌曲
            for (ListIterator<KGSong> itor = localList.listIterator(); itor.hasNext(); ) {
                KGSong songTemp = itor.next();
                if (MusicFeeUtils.isFeeSong(songTemp.getHash())) {
                    if (MusicFeeUtils.isNeedBuy(songTemp.getHash())) {
                        itor.remove();
                    }
                }
            }
        }
        
        // The trace records how many songs remain after that removal.
        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.BACKUP_RECOVERY_RESTORE_LOCAL).setFo(getSourcePath() + "/恢复本地").setSvar1(String.valueOf(localList.size())));
        // The list is copied into an array of the same size, so the array keeps the order produced
        // by the earlier sort.
        KGSong[] downloadList = new KGSong[localList.size()];
        localList.toArray(downloadList);
        if (downloadList.length > 0) {
            if (DebugLog.enabled) {
                DebugLog.log(logTag, "开始弹窗选择下载");
            }
            String dir = DownloadPaths.resolveDownloadPath("/mixes/down_c/default/");
            /**
             * 下载歌曲
             */
            DownloadTraceModel traceModel = new DownloadTraceModel();
            traceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.BACKUP_RECOVERY);
            traceModel.setMediaType("单曲");
            traceModel.setExtraInfo("下载弹窗");
            traceModel.setItemType(downloadList.length);
            if (downloadList.length > 0) {
                traceModel.setItemType(downloadList[0].getFileType());
            }
            
            // The songs, the resolved download directory and the trace model are handed to the
            // selector in one call.
            downloadMusicWithSelector(downloadList, dir, traceModel);
        }
    }
    
    /**
     * Called on the main thread. Only type 1 carrying a device entity is handled: that device is
     * removed from the adapter, and the empty state is shown once no devices remain. Other event
     * types are ignored.
     */
    public void onEventMainThread(LocalMusicEvent event) {
        if (event != null) {
            switch (event.type) {
                case 1: {
                    Object data = event.data;
                    if (data != null && data instanceof DeviceInforsResult.DeviceSubEntity) {
                        DeviceInforsResult.DeviceSubEntity deviceSubEntity = (DeviceInforsResult.DeviceSubEntity) data;
                        adapter.removeDevice(deviceSubEntity);
                        adapter.notifyDataSetChanged();
                        if (adapter.getDatas() == null || adapter.getDatas().isEmpty()) {
                            showEmptyState();
                        }
                    }
                    
                    break;
                }
            }
        }
    }
    
    private void buildAnimatorSet() {
        // The slide distance is the gap between the two offsets, -14 dp. For example, at density 3
        // it is -87 - (-45) = -42 px, so the image moves left.
        int originLeft = DisplayUtils.dipToPx(getContext(), -15.0F);
        int targetLeft = DisplayUtils.dipToPx(getContext(), -29.0F);
        int transY = targetLeft - originLeft;
        animatorSet = new AnimatorSet();
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(slideImage, "translationX", new float[]{0f, transY});
        transAnim.setDuration(600);
        // iconTwo and iconThree are hidden each time the slide starts, so they fade in again on
        // every round.
        transAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                iconTwo.setAlpha(0f);
                iconThree.setAlpha(0f);
            }
        });
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(slideImage, "alpha", new float[]{0.0f, 1.0f,});
        fadeAnim.setDuration(600);
        // iconTwo fades in from 600 to 900 ms and iconThree from 800 to 1100 ms, after the 600 ms
        // slide and fade of slideImage, so one round lasts about 1100 ms.
        ObjectAnimator iconTwoFadeAnim = ObjectAnimator.ofFloat(iconTwo, "alpha", new float[]{0.0f, 1.0f,});
        iconTwoFadeAnim.setStartDelay(600);
        iconTwoFadeAnim.setDuration(300);
        ObjectAnimator iconThreeFadeAnim = ObjectAnimator.ofFloat(iconThree, "alpha", new float[]{0.0f, 1.0f,});
        iconThreeFadeAnim.setStartDelay(800);
        iconThreeFadeAnim.setDuration(300);
        animatorSet.playTogether(transAnim, fadeAnim, iconThreeFadeAnim, iconTwoFadeAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The round is checked before it is increased. Ends of rounds 1 and 2 restart the
                // set with a 1000 ms delay, and the end of round 3 pins the final position and
                // full opacity, so the animation plays three times.
                if (animationRound < 3) {
                    //loop
                    animatorSet.setStartDelay(1000);
                    animatorSet.start();
                } else {
                    //finish
                    slideImage.setTranslationX(transY);
                    iconTwo.setAlpha(1f);
                    iconThree.setAlpha(1f);
                }
                animationRound++;
            }
        });
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initArguments so that events stop arriving once the view
        // is destroyed.
        EventBus.getDefault().unregister(this);
        if (fromType == 2) {
            LocalMusicRecoveryManager.getInstance().notifyRecoveryDone();
        }
    }
    
    @Override
    public boolean hasMenu() {
        // This screen adds no options menu, just as hasPlayingBar above turns off the playing bar.
        return false;
    }
}
