/*
 * Shows a paged list of interaction messages read from the message center under one fixed key,
 * keeping only entries whose parsed type is 1, with loading, empty and error states. initViews
 * shows only the error view when the network is unavailable or not ready. Otherwise it creates the
 * adapter and loads the first page, and tapping the error view retries. loadMessages requests 10
 * messages at a time from nextCursor: the first page replaces the adapter data and later pages
 * append. The cursor advances until the last page, when loading stops and an end footer is added.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.miniapp.utils.MiniAppMessageCenter;
import com.zaltatro.android.app.minigame.utils.PageStayTimer;
import com.zaltatro.android.app.minigame.home.tab.msglist.adapter.MsgSummaryAdapter;
import com.zaltatro.android.app.minigame.home.tab.msglist.entity.GiftMsgParser;
import com.zaltatro.android.app.player.comment.topic.views.LoadMoreListView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageTitle;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;

import java.util.ArrayList;
import java.util.List;

@FragmentId(id = 416011667)
@PageTitle(title = "互动通知")
public class InteractMsgFragment extends DelegateFragment {
    /**
     * Null until the network checks in initViews pass or a retry creates it; loadMessages uses it
     * without a null check.
     */
    private MsgSummaryAdapter adapter;
    private KGLoadFailureCommonView1 failureView;
    private LoadMoreListView listView;
    private View emptyView;
    /**
     * -1 marks the first page; after a non-last page it holds the msgId of the last item kept from
     * that page, or of its last message when none was kept.
     */
    private long nextCursor = -1;
    /**
     * Built around failureView in initStatusViews, which runs before any network check or load
     * that uses it.
     */
    private LoadInfo statusController;
    /**
     * Timer runs between each resume and pause, at both activity and fragment level.
     */
    private PageStayTimer logger = new PageStayTimer(getClass());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return SkinManager.getInflater(container.getContext()).inflate(com.zaltatro.android.remix.R.layout.bzf,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        listView = (LoadMoreListView) findViewById(com.zaltatro.android.remix.R.id.l3t);
        emptyView = findViewById(com.zaltatro.android.remix.R.id.l3u);
        // Must run before the network checks, since both failure branches use statusController and
        // loadingView.
        initStatusViews();
        enableTitleDelegate();
        // With no network, or network not ready, only the error state is shown; adapter is created
        // in the else branch, or by a later retry.
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            statusController.showLoadFailed();
            loadingView.setVisibility(View.GONE);
        } else if (!UserPrefs.isNetworkReady()) {
            DisplayUtils.showNetworkTip(getActivity());
            statusController.showLoadFailed();
            loadingView.setVisibility(View.GONE);
        } else {
            adapter = new MsgSummaryAdapter(getActivity());
            listView.setAdapter(adapter);
            MiniAppMessageCenter.getInstance().getLatestEntity();
            loadMessages();
        }
        // Registered in every branch, so load-more requests always go to loadMessages.
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMessages();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        logger.stop();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        logger.start();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        logger.stop();
    }

    private long lastLoadTime = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
    }

    /**
     * Called from onActivityCreated; initDelegates runs before getTitleDelegate is read.
     */
    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        TitleDelegate delegate = getTitleDelegate();
        delegate.setMenuEnabled(false);
        delegate.setBackVisible(true);
        delegate.setTitleBarBackgroundColor(Color.BLACK);
        // The back icon is swapped for a decoded bitmap and then tinted through a color filter.
        Bitmap backBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.fm8);
        getTitleDelegate().getBackIcon().setImageBitmap(backBitmap);
        getTitleDelegate().getBackIcon()
                .getDrawable()
                .setColorFilter(SkinManager2.getColorFilter(getResources().getColor(R.color.az)));
        delegate.setTitle((CharSequence) "互动消息");
        delegate.setTitleColor(Color.WHITE);

    }

    /**
     * Fetches up to 10 messages after nextCursor under one fixed key and updates the views before
     * returning. A null entity or list shows the empty state and stops further loading, whatever
     * page this was.
     */
    private void loadMessages() {
        String key = "mchat:" + 1356336959;
        MsgListEntity entity = MsgCenterManager.getMsgListPageWithFlag(key, nextCursor, 10, true);
        if (entity == null || entity.msgList == null) {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            listView.setLoadingEnable(false);
            listView.removeLoadingFooter();
            return;
        }
        List<GiftMsgParser> items = toInteractItems(entity.msgList);
        if (items == null) {
            loadingView.setVisibility(View.GONE);
            statusController.showLoadFailed();
            return;
        }
        // A cursor of -1 marks the first page: its items replace the adapter data and the loading
        // and status views are settled; later pages only append.
        if (nextCursor == -1) {
            if (items.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                listView.setLoadingEnable(false);
                listView.removeLoadingFooter();
            } else {
                adapter.setData(items);
            }
            loadingView.setVisibility(View.GONE);
            statusController.notifyContentShown();
            statusController.succeed();
        } else {
            adapter.addData(items);
        }
        // Called after both setData and addData, so one refresh covers either path.
        adapter.notifyDataSetChanged();
        if (entity.isLastPage()) {
            listView.setLoadingEnable(false);
            listView.removeLoadingFooter();
            // An end-of-list footer replaces the loading footer; inflated with a null root, so
            // layout attributes on its root element are not applied.
            View footerView = getActivity().getLayoutInflater().inflate(com.zaltatro.android.remix.R.layout.aqf, null);
            listView.addFooterView(footerView);
        } else {
            listView.setLoading(false);
            // The cursor comes from the last kept item; if nothing was kept, it comes from the
            // last raw message.
            if (!items.isEmpty()) {
                // Example: a page of ten messages with ids 100 down to 91 where only 98 and 95
                // have type 1 sets the cursor to 95; with no type 1 it becomes 91. An empty page
                // that is not the last leaves the cursor unchanged, so the next load asks again
                // from the same point.
                nextCursor = items.get(items.size() - 1).getMsgId();
            } else if (!entity.msgList.isEmpty()) {
                nextCursor = new GiftMsgParser(entity.msgList.get(entity.msgList.size() - 1)).getMsgId();
            }
        }
    }

    /**
     * Shown in initStatusViews and on retry; hidden once a fetch returns no list, fails, or the
     * first page is shown.
     */
    View loadingView;

    private void initStatusViews() {
        loadingView = findViewById(R.id.c6p);
        loadingView.setVisibility(View.VISIBLE);
        failureView = (KGLoadFailureCommonView1) findViewById(R.id.d5n);
        statusController = LoadReporter.newBuilder()
                .setFailureView(failureView)
                .build();
        // When offline, a retry shows a toast, marks the load as failed and keeps the error shown.
        // When the network is not ready, it only shows the tip. Otherwise it hides the error, shows
        // the loading view and loads the messages.
        failureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking errors are swallowed so they never block the retry.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    KuqunUtils.showErrorToast(com.zaltatro.android.remix.R.string.b2u);
                    statusController.fail();
                    statusController.showLoadFailed();
                    return;
                }
                if (!UserPrefs.isNetworkReady()) {
                    DisplayUtils.showNetworkTip(getActivity());
                    return;
                }
                statusController.notifyContentShown();
                loadingView.setVisibility(View.VISIBLE);
                // Creates the adapter when initViews skipped it, so loadMessages has one on this
                // path.
                if (adapter == null) {
                    adapter = new MsgSummaryAdapter(getActivity());
                    listView.setAdapter(adapter);
                }
                loadMessages();
            }
        });
    }

    /**
     * Returns a new list, empty for null or empty input, holding only wrapped entities whose type
     * is 1, in input order. Example: entities of types 1, 2, 1 give two items.
     */
    public static List<GiftMsgParser> toInteractItems(List<MsgEntity> entities) {
        if (entities == null || entities.size() <= 0) {
            return new ArrayList<GiftMsgParser>();
        }
        List<GiftMsgParser> ret = new ArrayList<>();
        for (MsgEntity entity : entities) {
            GiftMsgParser item = new GiftMsgParser(entity);
            if (item.getType() == 1) {
                ret.add(item);
            }
        }
        return ret;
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
