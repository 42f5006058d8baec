/*
 * Drives the singer page's fan Q&A header block. The constructor reads the feature switch, looks
 * up the views and hides the block. onSingerInfoChanged then starts two independent Rx requests
 * that run on the io scheduler and deliver on the main thread: one fills the auto-scrolling
 * question strip, and the other fills the album content count on a second block. The question
 * result decides whether the root block is shown, and every outcome ends by refreshing the host's
 * follow state and the fragment's header height. Other fragment callbacks start or stop the
 * auto-scroll, reapply colors, or drop both pending subscriptions.
 */
package com.zaltatro.android.netmusic.bills.singer.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.albumsquare.square.content.AlbumContentSearchFragment;
import com.zaltatro.android.albumsquare.square.content.like.AlbumContentApi;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentResponse;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.adapter2.SingerQuestionScrollAdapter;
import com.zaltatro.android.netmusic.bills.singer.detail.data.SingerQuestionResult2;
import com.zaltatro.android.netmusic.bills.singer.detail.header.SingerHeaderDelegate;
import com.zaltatro.android.netmusic.bills.singer.detail.util.SingerColors;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailRequests;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.SingerQABGLayout;
import com.zaltatro.android.netmusic.bills.singer.main.display.NumberFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.AutoHorizontalScrollView;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.Collection;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SingerQaPresenter implements View.OnClickListener, SingerDetailCallback, SingerQaController {

    private boolean qaEnabled = false;
    private View rootView;
    private SingerQABGLayout mainQaLayout;
    private TextView emptyHintView;
    private AutoHorizontalScrollView questionScrollView;
    private TextView answerCountView;
    private SingerQABGLayout questionBlock;
    private TextView publishLabel;
    private TextView totalCountView;
    /**
     * Milliseconds, used both as the scroller's per-step delay and as the delay passed to start
     * whenever scrolling resumes.
     */
    private int scrollDelay = 2000;
    private Subscription questionSubscription;
    private Subscription albumSubscription;
    /**
     * Set from the size of the last shown question list. Scrolling is started or stopped only when
     * this is at least 2, and the strip click uses it as a modulus.
     */
    private int questionCount = 0;
    /**
     * Written only by the album count callbacks and read by the question block's click, so it is 0
     * until that request answers.
     */
    private int totalAnswerCount = 0;
    private SingerHeaderDelegate host;
    private SingerDetailFragment fragment;
    private Context context;
    private SingerQuestionScrollAdapter questionAdapter;
    private View dismissView;

    /**
     * The fragment's views must already exist, because initViews looks them up by id and
     * dereferences them without null checks.
     */
    public SingerQaPresenter(SingerDetailFragment fragment, SingerHeaderDelegate host) {
        this.fragment = fragment;
        context = fragment.getContext();
        this.host = host;
        initViews();
    }

    private void initViews() {
        // Only a config value of exactly 1 turns the feature on. When it is off, both loaders and
        // openWebPage return early, so the block never leaves GONE.
        qaEnabled = ConfigManager.getInstance().getIntValue(AppConstants.SINGER_QA_SWITCH) == 1;
        rootView = fragment.findViewById(R.id.m0t);
        mainQaLayout = (SingerQABGLayout)rootView.findViewById(R.id.gxa);

        emptyHintView = (TextView)mainQaLayout.findViewById(R.id.m3s);
        questionScrollView = (AutoHorizontalScrollView)mainQaLayout.findViewById(R.id.m3v);
        answerCountView = (TextView)mainQaLayout.findViewById(R.id.m3d);

        questionBlock = (SingerQABGLayout)rootView.findViewById(R.id.m3w);
        publishLabel = (TextView)questionBlock.findViewById(R.id.m3z);
        totalCountView = (TextView)questionBlock.findViewById(R.id.m3y);

        View questionDimHint = rootView.findViewById(R.id.m3k);
        questionDimHint.setAlpha(0.3f);

        View publishDimHint = rootView.findViewById(R.id.m40);
        publishDimHint.setAlpha(0.3f);

        // The root block stays hidden until showQuestions receives a total other than -1.
        rootView.setVisibility(View.GONE);

        mainQaLayout.setColor(SingerColors.getBoldLineColor());
        questionBlock.setColor(SingerColors.getBoldLineColor());

        // totalAnswerCount is read at click time, so a click before the album request answers sees
        // 0 and takes the publish path.
        questionBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                // No album content yet: go publish; otherwise search the content for this singer
                if (totalAnswerCount <= 0) {
                    NavigationUtils.openAlbumContentWithStoragePermission(fragment, "歌手页", false);
                } else {
                    // When this check fails, the click does nothing: no report is sent and no
                    // search page opens.
                    if (!NavigationUtils.checkNetworkAndOsReady(fragment)) {
                        return;
                    }
                    StatisticsReporter.report(new EasyTraceTask(TraceEvents.ALBUM_CONTENT_SEARCH_CLICK).setSvar2(String.valueOf(fragment.getSingerId())));
                    Bundle bundle = new Bundle();
                    bundle.putString("key_search_word", fragment.getSingerName());
                    fragment.startFragment(AlbumContentSearchFragment.class, bundle);
                }
            }
        });

        // These three views stay hidden until a callback decides which of them applies.
        emptyHintView.setVisibility(View.GONE);
        answerCountView.setVisibility(View.GONE);
        totalCountView.setVisibility(View.GONE);
    }

    @Override
    public void onSingerInfoChanged(long singerId, String singerName) {
        // The two loads run in parallel and finish in either order. Each callback touches its own
        // views, so the order does not matter.
        loadQuestions(singerId);
        loadAlbumCount(singerName);
    }

    public void loadQuestions(final long singerId) {
        if (!qaEnabled) {
            return;
        }
        if (singerId <= 0) {
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(context, true)) {
            return;
        }

        // The earlier question subscription is passed to RxUtils.unsubscribe before the field is
        // replaced, so only the newest request stays referenced here.
        RxUtils.unsubscribe(questionSubscription);
        questionSubscription = SingerDetailRequests.getSingerQuestions(singerId, 1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SingerQuestionResult2>() {
            @Override
            public void call(SingerQuestionResult2 result) {
                // A null result, a status other than 1, or an error (handled below) all become -1,
                // which hides the block. Status 1 without data becomes 0 with no list, which shows
                // the empty hint.
                if (result != null && result.getStatus() == 1) {
                    if (result.getData() != null) {
                        showQuestions(result.getData().getTotal(), result.getData().getQuestion_list());
                    } else {
                        showQuestions(0, null);
                    }
                } else {
                    showQuestions(-1, null);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                showQuestions(-1, null);
                if (DebugLog.e) {
                    DebugLog.e(throwable);
                }
            }
        });
    }

    /**
     * Each id is followed by a comma, so ids 5 and 9 give "5,9," with a trailing comma. A null or
     * empty list gives an empty string. The result is sent as the list-show report's second
     * variable.
     */
    public static String joinQuestionIds(List<SingerQuestionResult2.DataBean.QuestionListBean> questions) {
        if (!CollectionUtils.isEmpty((Collection) questions)) {
            StringBuffer questionIds = new StringBuffer();
            for (SingerQuestionResult2.DataBean.QuestionListBean question : questions) {
                questionIds.append(question.getId());
                questionIds.append(",");
            }
            return questionIds.toString();
        } else {
            return "";
        }
    }

    // total == -1 means the request failed and the whole block is hidden
    private void showQuestions(final int total, final List<SingerQuestionResult2.DataBean.QuestionListBean> questions) {
        // The follow state and header height are refreshed here as on the success path, because
        // hiding the block changes the header's layout too.
        if (total == -1) {
            rootView.setVisibility(View.GONE);
            host.refreshFollowState();
            fragment.updateHeaderHeight();
            return;
        }

        // These views are looked up on every call. The help icon is wired to this presenter, so a
        // tap goes through onClick into onDismissClick.
        TextView question_answer_title = (TextView)mainQaLayout.findViewById(R.id.gxb);
        View divider = mainQaLayout.findViewById(R.id.m3t);
        View helpIcon = mainQaLayout.findViewById(R.id.m3j);
        helpIcon.setOnClickListener(this);
        dismissView = mainQaLayout.findViewById(R.id.m3l);
        question_answer_title.setText("粉丝说");
        if (dismissView != null) {
            // The dismiss view appears only when total is at least 1 and the stored dismissed flag
            // is unset. Once onDismissClick sets that flag, later loads keep it hidden.
            if (total < 1 || PreferenceManager2.getInstance().isQaDismissed()) {
                dismissView.setVisibility(View.GONE);
            } else {
                dismissView.setVisibility(View.VISIBLE);
            }
        }
        // The empty state depends on the list size and not on total. For example, a total of 12
        // with an empty list still shows the empty hint.
        questionCount = questions == null ? 0 : questions.size();
        if (questionCount <= 0) {
            emptyHintView.setText("你会成为第一个发帖的人吗");
            emptyHintView.setVisibility(View.VISIBLE);
            answerCountView.setVisibility(View.GONE);
            // In the empty state the whole main layout becomes clickable through onClick, which
            // stores the dismissed flag and opens the general Q&A page.
            mainQaLayout.setOnClickListener(this);
            divider.setVisibility(View.GONE);
            questionScrollView.setVisibility(View.GONE);
        } else {
            answerCountView.setText(NumberFormatter.formatWithW(total));
            emptyHintView.setVisibility(View.GONE);
            answerCountView.setVisibility(View.VISIBLE);
            questionScrollView.setVisibility(View.VISIBLE);
            questionScrollView.initScroller(new AccelerateDecelerateInterpolator());
            questionScrollView.setDuration(400);
            questionScrollView.setDelayed(scrollDelay);
            questionScrollView.setChildAlpha(true);
            questionScrollView.setHeightScale(0.4f);
            // A new adapter is built on every successful load and replaces the one the strip held
            // before.
            questionAdapter = new SingerQuestionScrollAdapter(fragment);
            questionAdapter.setData(questions);
            questionScrollView.setAdapter(questionAdapter);
            // With a single question the strip is filled but never starts auto-scrolling.
            if (questionCount >= 2) {
                questionScrollView.start(scrollDelay);
            }
            questionScrollView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    // The scroller position is taken modulo questionCount and then bounds-checked
                    // before the list is read. For example, position 7 with 3 questions gives
                    // index 1.
                    int index = questionScrollView.getCurPosition() % questionCount;
                    if (index >= 0 && index < questions.size()) {
                        if (questions.get(index) != null) {
                            openWebPage(true, questions.get(index).getId());
                        }
                    }
                }
            });
            divider.setVisibility(View.VISIBLE);
        }

        // The block also becomes visible when total is 0, showing the empty hint instead of the
        // strip.
        rootView.setVisibility(View.VISIBLE);
        host.refreshFollowState();
        fragment.updateHeaderHeight();
        // Both show events are reported on every successful load, including the empty state, where
        // the id string is empty.
        StatisticsReporter.report(new EasyTraceTask(TraceEvents.SINGER_QA_LIST_SHOW).setSvar1(String.valueOf(fragment.getSingerId())).setSvar2(joinQuestionIds(questions)));
        StatisticsReporter.report(new EasyTraceTask(TraceEvents.ALBUM_CONTENT_ENTRY_SHOW).setSvar2(String.valueOf(fragment.getSingerId())));
    }

    @Override
    public int getPageSource() {
        // Returns 0 while the block is hidden. Otherwise it returns the list-height dimension in
        // pixels plus 23dp converted to pixels.
        if (rootView.getVisibility() == View.GONE) {
            return 0;
        }
        return DisplayUtils.getDimensionPixelSize(KGApplication.getContext(), com.zaltatro.common.R.dimen.singer_detail_head_qa_list_height) + DisplayUtil.dip2px(KGApplication.getContext(), 23.0f);
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignored) {
        }
        // Every view that registers this presenter as its click listener, namely the help icon and
        // the empty-state main layout, ends in the dismissal path.
        onDismissClick(v);
    }

    public void onDismissClick(View v) {
        if (dismissView != null) {
            dismissView.setVisibility(View.GONE);
        }
        // The flag is persisted before navigation, so it takes effect even if the page does not
        // open because the feature is off.
        PreferenceManager2.getInstance().setQaDismissed(true);
        openSingerQa();
    }

    private void openSingerQa() {
        openWebPage(false, "");
    }

    /**
     * The page address is built from the singer id, the encoded singer name and the host's fan
     * count. A question segment is appended only when isQuestionId is true. The method returns
     * without navigating or reporting when the feature is off or the fragment is null.
     */
    private void openWebPage(boolean isQuestionId, String questionId) {
        if (!qaEnabled) {
            return;
        }
        if (fragment == null) {
            return;
        }
        String wishUrl = "https://h5.app.example/apps/singer-qa-v2/#/singer/" + fragment.getSingerId() + "/" + EncodeUtils.encode(fragment.getSingerName()) + "/" + host.getFansCount();
        if (isQuestionId) {
            wishUrl += "/question/" + questionId;
        }
        Bundle bundle = new Bundle();
        bundle.putString("web_url", wishUrl);
        bundle.putString("web_title", "");
        // These bundle keys configure the web fragment that is opened next. key_identifier carries
        // the fragment's source path.
        bundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", true);
        bundle.putString("key_identifier", fragment.getSourcePath());
        fragment.startFragment(KGFelxoWebFragment.class, bundle);
        // The question id is reported as is, so opening the general page reports an empty second
        // variable.
        StatisticsReporter.report(new EasyTraceTask(TraceEvents.SINGER_QA_PAGE_CLICK).setSvar1(String.valueOf(fragment.getSingerId())).setSvar2(String.valueOf(questionId)));
    }

    @Override
    public void dismissLoading() {
        // Both blocks and the adapter are null-checked: the adapter exists only after a non-empty
        // question list has been shown, and the null checks keep this callback from throwing
        // before then.
        if (mainQaLayout != null) {
            mainQaLayout.setColor(SingerColors.getBoldLineColor());
        }
        if (questionBlock != null) {
            questionBlock.setColor(SingerColors.getBoldLineColor());
        }
        if (questionAdapter != null) {
            questionAdapter.updateSkin();
        }
    }

    @Override
    public void updateTitleBar() {
        // updateTitleBar and onBlacklistChanged pause scrolling, while onDataReload and
        // refreshHeader resume it, all through the guarded helpers below.
        stopScroll();
    }

    @Override
    public void onBlacklistChanged() {
        stopScroll();
    }

    @Override
    public void onDataReload() {
        startScroll();
    }

    @Override
    public void refreshHeader() {
        startScroll();
    }

    private void stopScroll() {
        // Scrolling is stopped only for two or more questions and while the strip is visible,
        // which matches the conditions under which it was started.
        if (questionCount >= 2) {
            if (questionScrollView != null && questionScrollView.getVisibility() == View.VISIBLE) {
                questionScrollView.stop();
            }
        }
    }

    private void startScroll() {
        if (questionCount >= 2) {
            // Resuming uses the same delay as the first start, so a restart waits scrollDelay
            // milliseconds before moving.
            if (questionScrollView != null && questionScrollView.getVisibility() == View.VISIBLE) {
                questionScrollView.start(scrollDelay);
            }
        }
    }

    @Override
    public void setFavoriteState(boolean isFavorite) {
        // A true favorite state resumes scrolling, and false pauses it, under the same guards.
        if (isFavorite) {
            startScroll();
        } else {
            stopScroll();
        }
    }

    @Override
    public void refreshCurrentUser() {
        // Both subscriptions are cancelled, but the views and counts keep their last values.
        RxUtils.unsubscribe(questionSubscription);
        RxUtils.unsubscribe(albumSubscription);
    }

    public void loadAlbumCount(String singerName) {
        if (!qaEnabled) {
            return;
        }
        // An empty singer name skips the request, which leaves the publish label and
        // totalAnswerCount unchanged.
        if (StringUtils.isEmpty(singerName)) {
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(context, true)) {
            return;
        }

        // The earlier album subscription is passed to RxUtils.unsubscribe before the field is
        // replaced, so only the newest request stays referenced here.
        RxUtils.unsubscribe(albumSubscription);
        albumSubscription = new AlbumContentApi().searchArticlesWithPageSize(1, 1, 2, singerName).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AlbumContentResponse>() {
            @Override
            public void call(AlbumContentResponse response) {
                // A null response, a status other than 1, or a total of zero or less resets the
                // block to the publish label with a count of 0, the same as the error callback
                // below.
                if (response == null || response.status != 1 || response.total <= 0) {
                    totalAnswerCount = 0;
                    publishLabel.setText("去发布");
                    totalCountView.setVisibility(View.GONE);
                    publishLabel.setVisibility(View.VISIBLE);
                } else {
                    // A positive total is stored here, and 0 otherwise. The block click checks this
                    // value to choose between publishing and searching.
                    totalAnswerCount = response.total;
                    totalCountView.setText(NumberFormatter.formatWithW(response.total));
                    totalCountView.setVisibility(View.VISIBLE);
                    publishLabel.setVisibility(View.GONE);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On error the block falls back to the publish state, so clicks go to publishing
                // rather than searching.
                totalAnswerCount = 0;
                publishLabel.setText("去发布");
                totalCountView.setVisibility(View.GONE);
                publishLabel.setVisibility(View.VISIBLE);
            }
        });
    }
}
