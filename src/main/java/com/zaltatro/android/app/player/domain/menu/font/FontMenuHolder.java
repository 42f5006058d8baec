package com.zaltatro.android.app.player.domain.menu.font;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.domain.menu.font.api.FontDownloadUrlResult;
import com.zaltatro.android.app.player.domain.menu.font.api.FontRequestResult.DataBean.FontsBean;
import com.zaltatro.android.app.player.domain.menu.font.download.FontDownloadListener;
import com.zaltatro.android.app.player.domain.menu.font.download.FontDownloadTask;
import com.zaltatro.android.app.player.domain.menu.font.event.FontResultEvent;
import com.zaltatro.android.app.player.domain.menu.font.fontlist.FontListAdapter;
import com.zaltatro.android.app.player.domain.menu.font.fontlist.FontListPresenter;
import com.zaltatro.android.app.player.domain.menu.font.fontlist.FontListView;
import com.zaltatro.android.app.player.domain.menu.font.loadmore.LoadMoreWrapper;
import com.zaltatro.android.app.player.domain.menu.font.util.FontFileUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.useraccount.VIPInfoFragment;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.FontDao;
import com.zaltatro.framework.font.FontEntity;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The full lyric font page of the player: every font the server offers, in pages, over the player
 * page. Picking one fetches it (asking first, and asking members-only fonts to open membership);
 * picking the built-in font goes back to the system's own. One page is kept per player page:
 * {@link #create} builds it on the first call, {@link #release} drops it with the page.
 */
public class FontMenuHolder implements FontListView, FontActionListener, FontDownloadListener,
        LoadMoreWrapper.OnLoadMoreListener {

    private static FontMenuHolder instance;

    private PlayerFragment playerFragment;
    private Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private View panelView;
    private RecyclerView listView;
    private View loadingView;
    private View errorView;
    private View emptyView;

    private FontListPresenter presenter;
    private FontListAdapter adapter;
    private LoadMoreWrapper loadMoreWrapper;
    private boolean listening;

    public static FontMenuHolder getInstance() {
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    public static boolean isCreated() {
        return hasInstance();
    }

    public static boolean isInitialized() {
        return hasInstance();
    }

    /** Builds the page for the player page on the first call; later calls keep the first one. */
    public static FontMenuHolder create(PlayerFragment playerFragment) {
        if (instance == null) {
            instance = new FontMenuHolder(playerFragment);
        }
        return instance;
    }

    public static void init(PlayerFragment playerFragment) {
        create(playerFragment);
    }

    /** Drops the page with the player page: removes its view and stops hearing downloads. */
    public static void release() {
        if (instance == null) {
            return;
        }
        FontMenuHolder holder = instance;
        instance = null;
        holder.stopListening();
        holder.mainHandler.removeCallbacksAndMessages(null);
        if (holder.presenter != null) {
            holder.presenter.detachView();
        }
        if (holder.panelView != null && holder.panelView.getParent() instanceof ViewGroup) {
            ((ViewGroup) holder.panelView.getParent()).removeView(holder.panelView);
        }
        holder.playerFragment = null;
        holder.activity = null;
    }

    private FontMenuHolder(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
        this.activity = playerFragment.getActivity();
        setPresenter(new FontListPresenter());
    }

    private void ensureViews() {
        if (panelView != null || playerFragment == null || !(playerFragment.getView() instanceof ViewGroup)) {
            return;
        }
        ViewGroup root = (ViewGroup) playerFragment.getView();
        panelView = LayoutInflater.from(root.getContext()).inflate(R.layout.player_font_menu_panel, root, false);
        root.addView(panelView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView = (RecyclerView) panelView.findViewById(R.id.font_menu_list);
        loadingView = panelView.findViewById(R.id.font_menu_loading);
        errorView = panelView.findViewById(R.id.font_menu_error);
        emptyView = panelView.findViewById(R.id.font_menu_empty);
        panelView.findViewById(R.id.font_menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFonts();
            }
        });
    }

    /** Shows the page over the player and loads the fonts anew. */
    public void show() {
        ensureViews();
        if (panelView == null) {
            return;
        }
        playerFragment.registerIgnoredView(panelView);
        panelView.setVisibility(View.VISIBLE);
        panelView.bringToFront();
        if (!listening) {
            FontFileUtils.getInstance().addDownloadListener(this);
            listening = true;
        }
        loadFonts();
    }

    /** Takes the page away; it stays built for the next {@link #show()}. */
    public void hide() {
        if (panelView == null) {
            return;
        }
        if (playerFragment != null) {
            playerFragment.unregisterIgnoredView(panelView);
        }
        panelView.setVisibility(View.GONE);
        stopListening();
    }

    /** Same as {@link #hide()}, also closing the progress dialog a font fetch may have left. */
    public void dismiss() {
        hide();
        if (playerFragment != null) {
            playerFragment.dismissProgressDialog();
        }
    }

    public boolean isShowing() {
        return panelView != null && panelView.getVisibility() == View.VISIBLE;
    }

    /** Tints the page with the player page's overlay colour, as the other panels over the player take it. */
    public void updateColor(int color) {
        if (panelView != null) {
            panelView.setBackgroundColor(color);
        }
    }

    private void stopListening() {
        if (listening) {
            FontFileUtils.getInstance().removeDownloadListener(this);
            listening = false;
        }
    }

    private void loadFonts() {
        if (activity == null) {
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(activity) || !EnvManager.isOnline()) {
            showLoadError();
            return;
        }
        presenter.loadFirstPage();
    }

    // ---- FontListView

    @Override
    public void setPresenter(FontListPresenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Override
    public void showLoading() {
        showState(loadingView);
    }

    @Override
    public void showLoadError() {
        showState(errorView);
    }

    @Override
    public void showEmpty() {
        showState(emptyView);
    }

    private void showState(View visible) {
        if (panelView == null) {
            return;
        }
        listView.setVisibility(visible == listView ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(visible == loadingView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(visible == errorView ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(visible == emptyView ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFontsLoaded(List<FontsBean> fonts) {
        if (panelView == null) {
            return;
        }
        showState(listView);
        adapter = new FontListAdapter(activity, fonts);
        adapter.setListener(this);
        // The wrapper's footer spans the whole grid row.
        listView.setLayoutManager(new GridLayoutManager(activity, 3));
        loadMoreWrapper = LoadMoreWrapper.with(adapter).setOnLoadMoreListener(this).into(listView);
    }

    @Override
    public void onMoreFontsLoaded(List<FontsBean> fonts) {
        if (adapter == null) {
            return;
        }
        adapter.appendFonts(fonts);
        adapter.notifyDataSetChanged();
        if (loadMoreWrapper != null) {
            loadMoreWrapper.setHasMore(true);
        }
    }

    @Override
    public void showNoMore() {
        if (loadMoreWrapper != null) {
            loadMoreWrapper.setHasMore(false);
        }
    }

    @Override
    public void onLoadMoreError() {
        if (loadMoreWrapper != null) {
            loadMoreWrapper.setLoadFailed(true);
        }
    }

    @Override
    public void onLoadMore(LoadMoreWrapper.LoadMoreCallback callback) {
        presenter.loadNextPage();
    }

    @Override
    public void showDownloadProgress() {
        if (playerFragment != null) {
            playerFragment.showProgressDialog();
        }
    }

    @Override
    public void hideDownloadProgress() {
        if (playerFragment != null) {
            playerFragment.dismissProgressDialog();
        }
    }

    @Override
    public void resetDownloadState(String message) {
        if (activity != null && message != null && message.length() > 0) {
            ToastUtils.show(activity, message);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloadUrlReady(FontsBean font, FontDownloadUrlResult result) {
        if (FontFileUtils.isDownloaded(font.getId())) {
            // Already on disk: it becomes the font in use at once.
            FontEntity entity = new FontEntity();
            entity.setId(font.getId());
            entity.setName(font.getName());
            entity.setPayment(font.getPayment());
            entity.setCategory(font.getCategory());
            entity.setCategory2(font.getCategory2());
            entity.setSize(font.getSize());
            entity.setImg(font.getImg());
            entity.setBid(font.getBid());
            FontDao.save(entity);
            UserPrefs.setKey144Value(font.getId());
            EventBus.getDefault().post(new FontResultEvent(2,
                    FontFileUtils.getFontPath(FontFileUtils.getFontName(font.getId()))));
            if (adapter != null) {
                adapter.refreshPlayingInfo();
            }
        } else {
            UserPrefs.setKey144Value(font.getId());
            FontDownloadTask task = new FontDownloadTask();
            task.setFont(font);
            task.setDownloadUrlResult(result);
            task.setFrom("1");
            FontFileUtils.getInstance().startDownload(task);
        }
    }

    @Override
    public void onPaymentRequired(FontsBean font, boolean showDialog) {
        if (activity == null) {
            return;
        }
        if (!showDialog) {
            openMembership();
            return;
        }
        FontDialog dialog = new FontDialog(activity, font, FontDialog.TYPE_MEMBER, true);
        dialog.setOnConfirmListener(new FontDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                openMembership();
            }
        });
        dialog.show();
    }

    private void openMembership() {
        if (activity != null) {
            VipJumpUtils.create().setIntent(new Intent(activity, VIPInfoFragment.class)).jump(activity);
        }
    }

    // ---- FontActionListener

    @Override
    public void onDefaultFontClick() {
        FontDao.save(FontEntity.createDefault());
        UserPrefs.setKey144Value(-1);
        EventBus.getDefault().post(new FontResultEvent(1, ""));
        if (adapter != null) {
            adapter.refreshPlayingInfo();
        }
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FONT_SELECT)
                .setSvar1("").setSvar2("").setAbsSvar3(String.valueOf(2)));
    }

    @Override
    public void onFontClick(final FontsBean font) {
        if (activity == null) {
            return;
        }
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FONT_SELECT)
                .setSvar1("").setSvar2(font.getName()).setAbsSvar3(String.valueOf(2)));
        if (font.getPayment() == 1 && !UserPrefs.hasValidUser()) {
            KGSystemUtil.startLoginFragment(activity, false, "");
            return;
        }
        if (FontFileUtils.isDownloaded(font.getId())) {
            fetchFont(font, true, true);
            return;
        }
        int fontType = font.getPayment() == 1 ? FontDialog.TYPE_MEMBER : FontDialog.TYPE_FREE;
        FontDialog dialog = new FontDialog(activity, font, fontType, false);
        dialog.setOnConfirmListener(new FontDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                fetchFont(font, false, false);
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FONT_CONFIRM)
                        .setSvar1("").setSvar2(font.getName()).setAbsSvar3(String.valueOf(2)));
            }
        });
        dialog.show();
    }

    private void fetchFont(final FontsBean font, final boolean forceDownload, final boolean showPaymentDialog) {
        Context context = activity;
        if (!DisplayUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, "网络未连接，请检查网络设置");
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(context);
            return;
        }
        if (DisplayUtils.needMobileNetworkConfirm(context)) {
            DisplayUtils.showMobileNetworkDialog(context, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.downloadFont(font, forceDownload, showPaymentDialog);
                }
            });
        } else {
            presenter.downloadFont(font, forceDownload, showPaymentDialog);
        }
    }

    // ---- FontDownloadListener (called on the downloading thread)

    @Override
    public void onDownloadTasksChanged(final HashMap<Long, FontDownloadTask> tasks) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setDownloadTasks(tasks);
                }
            }
        });
    }
}
