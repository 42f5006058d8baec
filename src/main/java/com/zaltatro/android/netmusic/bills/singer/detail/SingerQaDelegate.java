/*
 * Shows a fan question section in the singer detail header and keeps it in step with the host
 * fragment and the header presenter. Whenever the singer changes, it fetches the first page of
 * questions on an IO thread and renders on the main thread. The layout depends on how many
 * questions came back: an empty prompt, a single summary row, or a horizontal list. After each
 * render the presenter and fragment are asked to re-measure the header, and getPageSource reports
 * this section's height from the same visibility and padding state. Clicks on the action text, the
 * list header, the list footer or an item open a web Q&A page.
 */
package com.zaltatro.android.netmusic.bills.singer.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.adapter2.QuestionAdapter;
import com.zaltatro.android.netmusic.bills.singer.detail.data.SingerQuestionResult2;
import com.zaltatro.android.netmusic.bills.singer.detail.header.SingerHeaderDelegate;
import com.zaltatro.android.netmusic.bills.singer.detail.util.SingerColors;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailRequests;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.LoadMoreRecyclerView;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.SingerQABGLayout;
import com.zaltatro.android.netmusic.bills.singer.main.display.NumberFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Views are looked up lazily after the first successful response, so most view fields stay null
 * until then and later callbacks null-check them.
 */
public class SingerQaDelegate implements View.OnClickListener, SingerDetailCallback, SingerQaController {

    private Context context;
    private SingerHeaderDelegate presenter;
    private SingerDetailFragment fragment;

    private QuestionAdapter adapter;
    private View rootView;
    private View divider;
    private View tipView;
    private TextView titleView;
    private TextView countView;
    private TextView actionView;

    private SingerQABGLayout headerLayout;
    private LoadMoreRecyclerView recyclerView;

    /**
     * The in-flight question request; it is replaced on every singer change and cancelled in
     * refreshCurrentUser.
     */
    private Subscription subscription;
    /**
     * Divider height in dp. It starts at 40 and becomes 45 when fewer than two questions are
     * shown; getPageSource reuses it.
     */
    private int bottomPadding = 40;
    /**
     * Read once from config in initViews; while false, no request is made and no web page opens.
     */
    private boolean enabled = false;
    private int totalCount;

    public SingerQaDelegate(SingerDetailFragment fragment, SingerHeaderDelegate presenter) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.presenter = presenter;

        initViews();
    }

    private void initViews() {
        // Only a config value of exactly 1 enables the section.
        if (ConfigManager.getInstance().getConfigName(AppConstants.SINGER_QA_SWITCH) == 1) {
            enabled = true;
        } else {
            enabled = false;
        }

        rootView = fragment.findViewById(R.id.m0s);
        // The section stays hidden until a response with a non-negative total arrives.
        rootView.setVisibility(View.GONE);
        if (!enabled) {
            // When disabled, no request will ever report completion, so the presenter is told
            // right away that loading is done.
            presenter.onLoadFinished();
        }
    }

    @Override
    public void onDataReload() {
    }

    @Override
    public void onSingerInfoChanged(long authorID, String singerName) {
        if (!enabled) return;
        if (authorID <= 0) return;

        // Without a network the method returns before any request is made.
        if (!DisplayUtils.checkNetwork(context, true)) {
            return;
        }

        // Cancels any earlier request so a late response for a previous singer cannot overwrite
        // this one.
        RxUtils.unsubscribe(subscription);
        subscription = SingerDetailRequests.getSingerQuestions(authorID, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SingerQuestionResult2>() {
                    @Override
                    public void call(SingerQuestionResult2 result) {
                        if (DebugLog.isDebug) {
                            Gson gson = new Gson();
                            DebugLog.log("SingerQADelegate", gson.toJson(result));
                        }

                        // Status 1 means success. Missing data is shown as an empty list (total
                        // 0), and any other status maps to -1, which hides the section.
                        if (result != null && result.getStatus() == 1) {
                            if (result.getData() != null) {
                                showQuestions(result.getData().getTotal(), result.getData().getQuestion_list());
                            } else {
                                showQuestions(0, null);
                            }
                        } else {
                            showQuestions(-1, null);
                        }
                        // The presenter is told loading finished on both the success and the error
                        // path.
                        presenter.onLoadFinished();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showQuestions(-1, null);
                        presenter.onLoadFinished();
                        if (DebugLog.isDebug){
                            DebugLog.logException(throwable);
                        }
                    }
                });
    }

    /**
     * A negative total hides the section. Otherwise the question count picks the layout; for
     * example, total 5 with one question shows a count of "5" and the "more" action text.
     */
    private void showQuestions(int total, List<SingerQuestionResult2.DataBean.QuestionListBean> questions) {
        if (total >= 0) {
            totalCount = total;
            divider = rootView.findViewById(R.id.m3c);
            titleView = rootView.findViewById(R.id.gxb);
            countView = rootView.findViewById(R.id.m3d);
            actionView = rootView.findViewById(R.id.gxi);
            actionView.setOnClickListener(this);

            updateActionDrawable();

            divider.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
            int size = questions == null ? 0 : questions.size();
            // Hides a list that an earlier render with two or more questions left visible.
            if (size < 2 && recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
            if (size == 0) {
                titleView.setText("粉丝说");
                countView.setText("");
                actionView.setText("你会成为第一个发帖的人吗？");
                bottomPadding = 45;
                divider.setVisibility(View.VISIBLE);
            } else if (size == 1) {
                titleView.setText("粉丝说");
                countView.setText(total + "");
                actionView.setText("更多");
                bottomPadding = 45;
                divider.setVisibility(View.VISIBLE);
            } else if (size >= 2) {
                setupAdapter(total, questions);
                divider.setVisibility(View.GONE);
            }
            // The divider acts as bottom spacing, sized to bottomPadding dp converted to pixels
            // for the current density.
            ViewUtils.setLayoutSize(divider, LinearLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dip2px(KGApplication.getContext(), bottomPadding));

            // Exposure event carrying the singer id and the comma-joined ids of the shown
            // questions.
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SINGER_QA_EXPOSE)
                    .setSvar1(String.valueOf(fragment.getSingerId()))
                    .setSvar2(buildQuestionIds(questions)));

            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
        // Runs on every branch, including the hidden one, so the header re-measures after each
        // visibility change.
        presenter.refreshHeader();
        fragment.updateHeaderHeight();
        ViewUtils.setLayoutSize(rootView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Appends a comma after every id, so ids 7 and 9 give "7,9,". A null or empty list gives an
     * empty string.
     */
    public static String buildQuestionIds(List<SingerQuestionResult2.DataBean.QuestionListBean> questions) {
        if (CollectionUtils.isEmpty(questions)) return "";

        StringBuffer buffer = new StringBuffer();
        for (SingerQuestionResult2.DataBean.QuestionListBean question : questions) {
            buffer.append(question.getId());
            buffer.append(",");
        }
        return buffer.toString();
    }

    /**
     * Called on every render with two or more questions; each call creates a new adapter and
     * footer for the list.
     */
    private void setupAdapter(int total, List<SingerQuestionResult2.DataBean.QuestionListBean> questions) {
        if (CollectionUtils.isEmpty(questions)) return;

        recyclerView = rootView.findViewById(R.id.gx5);
        adapter = new QuestionAdapter(fragment);

        headerLayout = rootView.findViewById(R.id.m3j);
        tipView = rootView.findViewById(R.id.m3l);

        headerLayout.setColor(SingerColors.getBoldLineColor());
        ViewUtils.setMargins(headerLayout,
                DisplayUtil.dip2px(fragment.getContext(),14f),0,0,0);
        ViewUtils.setMargins(headerLayout.findViewById(R.id.gxb),
                0, DisplayUtil.dip2px(fragment.getContext(),1f),0,0);
        headerLayout.setOnClickListener(this);

        // The tip shows only when the total is at least 2 and it has not been dismissed before;
        // onTipClosed stores the dismissal.
        if (total >= 2 && !PreferenceManager2.getInstance().isTipDismissed()) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }

        TextView countView = headerLayout.findViewById(R.id.m3d);
        countView.setText(NumberFormatter.formatWithW(total));

        // Pulling the footer opens the full Q&A page rather than loading more items here.
        QuestionAdapter.LoadMoreFooter footer = new QuestionAdapter.LoadMoreFooter(fragment) {
            @Override
            public void onLoadMore() {
                openQaPage();
            }
        };

        recyclerView.setOnFooterView(footer);
        adapter.setFooterView(footer.getRootView());
        recyclerView.setEnablePull(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.HORIZONTAL,
                false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setDisallowIntercept(true);
        recyclerView.setAdapter(adapter);

        // The click listener is set after the data; tapping an item opens that question's page.
        adapter.setQuestions(questions);
        adapter.notifyDataSetChanged();
        adapter.setClickListener(new QuestionAdapter.OnQuestionClickListener() {
            @Override
            public void onQuestionClick(View v, SingerQuestionResult2.DataBean.QuestionListBean item) {
                openWebPage(true, item.getId());
            }
        });
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateTitleBar() {
    }

    private void updateActionDrawable() {
        if (actionView != null) {
            // Mutating keeps the tint from spreading to other users of the same drawable resource.
            // Explicit bounds are needed because setCompoundDrawables uses the drawable's own
            // bounds.
            Drawable arrow = fragment.getContext().getResources().getDrawable(R.drawable.byx).mutate();
            arrow.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT)));
            arrow.setBounds(0, 0,
                    DisplayUtil.dip2px(fragment.getContext(), 4.8f),
                    DisplayUtil.dip2px(fragment.getContext(), 8.8f));
            actionView.setCompoundDrawables(null, null, arrow, null);
        }
    }

    @Override
    public void onBlacklistChanged() {

    }

    // Height in pixels that this section takes up in the header.
    @Override
    public int getPageSource() {
        // A hidden section adds no height.
        if (rootView.getVisibility() == View.GONE) return 0;

        int pixels = 0;
        // For example, a visible divider with 45 dp padding at density 2 adds about 90 px.
        if (divider != null && divider.getVisibility() == View.VISIBLE) {
            pixels += DisplayUtil.dip2px(KGApplication.getContext(),
                    bottomPadding);
        }

        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            pixels += (int) fragment.getContext().getResources()
                    .getDimension(com.zaltatro.common.R.dimen.singer_detail_head_qa_list_height);
            // Adds a fixed 23 dp on top of the list height from the dimension resource.
            pixels += DisplayUtil.dip2px(KGApplication.getContext(), 23f);
        }

        return pixels;
    }

    @Override
    public void onClick(View v) {
        // Any failure in click data collection is swallowed so the click still goes on to open the
        // page.
        try {
            DataCollector.getInstance().collect(v);

        } catch (Throwable error) {
        }
        // Every registered click (the action text and the list header) dismisses the tip for good
        // and opens the Q&A page.
        onTipClosed(v);
    }

    public void onTipClosed(View v) {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
        PreferenceManager2.getInstance().setTipDismissed(true);
        openQaPage();
    }

    private void openQaPage() {
        openWebPage(false, "");
    }

    /**
     * Builds the page address from the singer id, the encoded singer name and the presenter's fan
     * count. A question path is added only when openQuestion is true.
     */
    private void openWebPage(boolean openQuestion, String questionID) {
        if (!enabled) return;
        if (fragment == null) return;

        String prefix = "https://h5.example/apps/singer-qa-v2/#/singer";
        String identity = fragment.getSingerId() + "/" + EncodeUtils.encode(fragment.getSingerName());
        String num = presenter.getFansCount() + "";

        String url;
        if (openQuestion) {
            url = prefix + "/" + identity + "/" + num + "/question/" + questionID;
        } else {
            url = prefix + "/" + identity + "/" + num;
        }

        Bundle args = new Bundle();
        args.putString("web_url", url);
        args.putString("web_title", "");
        args.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", true);

        // Passes the fragment's source path on to the web fragment.
        args.putString("key_identifier", fragment.getSourcePath());
        fragment.startFragment(KGFelxoWebFragment.class, args);
        // Click event; when the general page is opened, the question id is an empty string.
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SINGER_QA_CLICK)
                .setSvar1(String.valueOf(fragment.getSingerId()))
                .setSvar2(String.valueOf(questionID)));
    }

    @Override
    public void setFavoriteState(boolean favorite) {
    }

    @Override
    public void dismissLoading() {
        // Reapplies the current skin colors to every view that has been created; views never
        // created are skipped.
        updateActionDrawable();
        if (adapter != null) {
            adapter.updateSkin();
        }
        if (headerLayout != null) {
            headerLayout.setColor(SingerColors.getBoldLineColor());
        }
        if (divider != null) {
            divider.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        }
    }

    @Override
    public void refreshHeader() {
    }

    @Override
    public void refreshCurrentUser() {
        // Cancels the pending question request so its callbacks no longer run.
        RxUtils.unsubscribe(subscription);
    }
}
