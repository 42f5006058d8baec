/*
 * Shows the recommended-books popup: a titled RecyclerView of NavRecBook items with a close view
 * and a confirm button. Books are passed in through setBooks before the dialog is first created,
 * because onCreate builds the views, fills the adapter and sets the title only once. Scroll events
 * feed a RecExposureCollector. Replacements go through the RecBookListener given to the
 * constructor and come back through replaceItem. dismiss releases the collector, and show, close
 * and confirm each send a statistics event.
 */
package com.zaltatro.android.audiobook.nav.recmodule;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.nav.anim.RecChangeAnimator;
import com.zaltatro.android.audiobook.nav.recmodule.data.LBookPersonRecModel.NavRecBook;
import com.zaltatro.android.audiobook.nav.recmodule.listener.RecBookListener;
import com.zaltatro.android.audiobook.nav.recmodule.helper.RecDisplayUtil;
import com.zaltatro.android.audiobook.nav.recmodule.helper.RecPromptPolicy;
import com.zaltatro.android.audiobook.ticket.BaseTicketDialog2;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.support.dexfail.DexFailHandler2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.List;

public class RecPopupDialog extends BaseTicketDialog2 implements View.OnClickListener, RecBookListener {

    protected AbsFrameworkActivity activity;

    private TextView titleView;
    private KGCommonButton confirmButton;
    private View closeView;
    private TextView hintView;

    private DelegateFragment fragment;

    private KGRecyclerView recyclerView;
    private NavRecBookAdapter adapter;
    private RecBookListener listener;
    private List<NavRecBook> books;
    private RecExposureCollector exposureCollector;

    public RecPopupDialog(DelegateFragment fragment, RecBookListener listener) {
        super(fragment.getActivity(), R.style.ew);
        // The content view is set here rather than in onCreate so findViewById works once onCreate
        // runs; the fragment's activity must be an AbsFrameworkActivity or the cast below throws.
        initView(fragment.getActivity());
        activity = (AbsFrameworkActivity) fragment.getActivity();
        this.fragment = fragment;
        this.listener = listener;
        // Touches outside the dialog do not cancel it.
        setCanceledOnTouchOutside(false);
    }

    protected void checkDexFail(Context context) {
        DexFailHandler2.handle(this);
    }

    private void initView(Context context) {
        // Runs before setContentView, handing the dialog to DexFailHandler2.
        checkDexFail(context);
        setContentView(R.layout.a6b);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: views and the recycler must be found and the adapter built before the
        // height is adjusted and content is filled in.
        bindViews();
        initRecyclerView();
        adjustRecyclerHeight();
        bindClickListeners();
        updateContent();
        // Created last; the scroll listener reads this field only when a scroll event fires.
        exposureCollector = new RecExposureCollector();
    }

    public void showAndReport() {
        // Calls the superclass show directly because show is overridden to call back into this
        // method; the show time is then recorded through RecPromptPolicy.
        super.show();
        RecPromptPolicy.recordShowTime();
        RecPromptPolicy.disableRecommend();
        StatisticsReporter.onEvent(EasyTraceKeys.REC_POPUP_SHOW);
    }

    private void bindViews() {
        closeView = findViewById(R.id.gnn);
        titleView = (TextView) findViewById(R.id.gq9);
        confirmButton = (KGCommonButton) findViewById(R.id.em1);
        hintView = (TextView) findViewById(R.id.gqa);
        // Narrow screens get a 12dip hint, others 14dip.
        if (RecDisplayUtil.isNarrowScreen()) {
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        } else {
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
    }

    /**
     * Runs a second after a replacement: the confirm button appears and the hint is hidden.
     */
    private void toggleViewState() {
        PlayerUtils.showViews(confirmButton);
        PlayerUtils.hideViews(hintView);
    }

    private void bindClickListeners() {
        closeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void handleClick(View view) {
        // Clicks on any other view fall through without effect.
        switch (view.getId()) {
            case R.id.em1:
                onConfirmClick();
                break;

            case R.id.gnn:
                onCloseClick();
                break;
        }
    }

    private void onCloseClick() {
        dismiss();
        StatisticsReporter.onEvent(EasyTraceKeys.REC_POPUP_CLOSE);
    }

    private void onConfirmClick() {
        ToastUtils.show(KGCommonApplication.getContext(), "已订阅电台可在\"我的电台\"查看");
        dismiss();
        StatisticsReporter.onEvent(EasyTraceKeys.REC_POPUP_CONFIRM);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The collector is only created in onCreate, so it is null if the dialog is dismissed
        // before it was ever created.
        if (exposureCollector != null) {
            exposureCollector.release();
        }
    }

    @Override
    public boolean hasMore() {
        // Without a listener this reports false.
        if (listener != null) {
            return listener.hasMore();
        }
        return false;
    }

    @Override
    public NavRecBook replaceBook(NavRecBook oldBook, int position) {
        // The button swap waits 1000 ms on the recycler's message queue, while the replacement is
        // returned at once from the listener, or null without one.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleViewState();
            }
        }, 1000);
        if (listener != null) {
            return listener.replaceBook(oldBook, position);
        }
        return null;
    }

    private void initRecyclerView() {
        recyclerView = (KGRecyclerView) findViewById(R.id.gq_);
        adapter = new NavRecBookAdapter(fragment, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new RecChangeAnimator());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Forwards each scroll state change, with the adapter, to the collector's base
                // class.
                exposureCollector.sendRecyclerScrollState(adapter, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (manager == null) {
                    return;
                }
                int size = manager.getItemCount();
                // 位置减去列表头的偏移
                int start = manager.findFirstVisibleItemPosition() - 1;
                int end = manager.findLastVisibleItemPosition() - 1;
                // E.g. first visible 0 and last visible 4 give start -1, end 3 and length 5.
                int length = end - start + 1;
                exposureCollector.sendRecyclerExposure(adapter, start, length, size);
            }
        });
    }

    private void adjustRecyclerHeight() {
        // Height is a multiple of RecDisplayUtil.widthPx using integer math: with widthPx 200 a
        // narrow screen gets 700 and others 900, before marginPx is added.
        int totalHeight = RecDisplayUtil.isNarrowScreen() ? (RecDisplayUtil.widthPx * 7 / 2) :
                (RecDisplayUtil.widthPx * 9 / 2);
        totalHeight += RecDisplayUtil.marginPx;
        // The recycler must sit in a LinearLayout, since its layout params are cast to
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.height = totalHeight;
        recyclerView.setLayoutParams(layoutParams);
    }

    private void updateContent() {
        // With no books set, the adapter keeps its existing data.
        if (CollectionUtils.isNotEmpty(books)) {
            adapter.setData(books);
            adapter.notifyDataSetChanged();
        }

        // The nickname fills the title only when logged in with a non-empty nickname; otherwise a
        // fixed word is used.
        String title = UserPrefs.isLogin() && !TextUtils.isEmpty(UserPrefs.getNickName())
                ? fragment.getString(com.zaltatro.common.R.string.kg_lbook_nav_pop_rec_title_format, UserPrefs.getNickName())
                : fragment.getString(com.zaltatro.common.R.string.kg_lbook_nav_pop_rec_title_format, "用户");
        titleView.setText(title);
    }

    /**
     * Only read by updateContent in onCreate, so calling this after the dialog has been created
     * leaves the list unchanged.
     */
    public void setBooks(List<NavRecBook> books) {
        this.books = books;
    }

    /**
     * 替换单项
     *
     * @param index   位置
     * @param oldBook 原Book
     * @param newBook 新Book
     */
    public void replaceItem(int index, NavRecBook oldBook, NavRecBook newBook) {
        // Does nothing until the adapter is built or when newBook is null. Remove-then-insert at
        // index keeps the list length; the refreshed adapter row is index + 1 because the header
        // holds position 0, matching the -1 offset in onScrolled.
        if (adapter != null && newBook != null) {
            // 同步数据
            adapter.removeItem(index);
            adapter.insertData(index, java.util.Collections.singletonList(newBook));
            // 局部刷新
            adapter.notifyItemChanged(index + 1);
            if (exposureCollector != null) {
                exposureCollector.exposeBook(newBook); // 上报替换后新书的曝光
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Data collection failures are swallowed so the click is still handled.
        try {
            /** hook 代码，用于数据采集 **/
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable ignored) {
        }
        handleClick(v);
    }

    @Override
    public void show() {
        showAndReport();
        // Collection errors are swallowed after the dialog is already shown and reported.
        try {
            DataCollector.getInstance().collectDialogShow(this);
        } catch (Throwable ignored) {
        }
    }
}
