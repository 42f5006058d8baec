/*
 * Shows a user-center section with how many comments a user has posted and their comment
 * contribution value, plus a button that opens a contribution web page. Data arrives in two
 * passes: loadLocalData fills the views from values cached in preferences under
 * "UserCenterComment", while loadData fetches the count remotely and then chains
 * getContributeInfo. Results are written back to that cache only when the viewed user is the
 * signed-in user. Both paths reveal the section only for a positive count and a non-empty poster
 * name. The listener set through setListener hears load results from loadData and taps on the
 * entry, and it must be set before a load for the tap handler to be attached.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.request.ContributionApi;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.player.comment.data.CommentConfig;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.event.LoginStateEvent;
import com.zaltatro.android.userCenter.newest.event.StatusIdHolder;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.framework.common.utils.DataCallback2;
import com.zaltatro.framework.share.entity.ShareCmtContributeResult;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GuestHeadCommentView extends BaseGuestHeadDelegate {

    private CommentHelper commentLoader = null;

    private LinearLayout commentEntryLayout = null;

    private ImageView commentIcon = null;

    private TextView posterTitleView = null;

    private TextView postedCountView = null;
    private TextView tvContribute = null;

    /**
     * Name put into the title. When it is empty, no load path shows the section. Once the
     * signed-in user's own id is loaded it is replaced by "我", and that value stays for later
     * loads.
     */
    private String posterName = null;

    /**
     * Optional; when it is null, loads still update the views but no entry click handler is
     * attached.
     */
    private CommentEntryListener listener = null;

    /**
     * Set through setmUserId and the load methods, and sent with the LoginStateEvent posted after
     * a successful remote count.
     */
    private long mUserId;


    /**
     * Inflates the layout through the base delegate, binds the views and styles the contribute
     * button; nothing is loaded until a load method is called.
     */
    public GuestHeadCommentView(Context context, long mUserId, String posterName) {
        super(context, R.layout.bin, mUserId);

        commentLoader = new CommentHelper();

        this.posterName = posterName;

        commentEntryLayout = (LinearLayout) getRootView().findViewById(R.id.c5k);
        commentIcon = (ImageView) getRootView().findViewById(R.id.aym);
        posterTitleView = (TextView) getRootView().findViewById(R.id.dzo);
        postedCountView = (TextView) getRootView().findViewById(R.id.dzn);
        tvContribute = (TextView) getRootView().findViewById(R.id.jo1);
        tvContribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Click tracking is wrapped so that any failure there cannot stop the button's own
                // action.
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {}
                // Nothing is reported or opened unless this availability check passes.
                if (!MusicZoneUtils.checkAvailable(v.getContext(), true)) {
                    return;
                }

                StatisticsEvent statisticsEvent = new StatisticsEvent(
                        KGApplication.getContext(),
                        EasyTraceKeys.CLICK_COMMENT_CONTRIBUTION);
                statisticsEvent.setSvar1("我的音乐评论");
                StatisticsReporter.report(statisticsEvent);

                KugouWebUtils.openWebFragment("", CommentConfig.buildUidUrl(mUserId));
            }
        });

        // The background is the skin's common widget color at 10% alpha. It is computed once here,
        // so it uses the skin that is active at construction.
        int bgColor = SkinColorUtils.getAlphaColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), 0.1f);
        GradientDrawable gradientDrawable = DrawableUtils.createGradientDrawable(0, -1, -1, bgColor);
        gradientDrawable.setCornerRadius(DisplayUtils.dipToPx(5.0f));
        tvContribute.setBackground(gradientDrawable);


        Glide.with(context).load(com.zaltatro.common.R.drawable.kg_ucenter_music_comment_icon)
                .into(commentIcon);

    }

    public void setPosterName(String posterName) {
        this.posterName = posterName;
    }

    public void setmUserId(long mUserId) {
        this.mUserId = mUserId;
    }

    /**
     * Both shared fields are updated before the remote load starts, so its callback sees the new
     * poster name and id.
     */
    public void loadData(long userId, String posterName) {
        setmUserId(userId);
        setPosterName(posterName);
        loadData(userId);
    }


    /**
     * Fills the section from preferences without a network call. It returns at once if no count is
     * cached for this id, and loadData only caches counts under the signed-in user's own id.
     */
    public void loadLocalData(final long userId) {
        setmUserId(userId);
        String value = getPreferenceValue(
                "UserCenterComment",
                userId + "-count");
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (!TextUtils.isEmpty(posterName)) {
            // The current user's own page shows "我" instead of the name
            if (UserPrefs.getUserId() == userId) {
                posterName = "我";
            }
            // A cached value that is not an integer is logged and treated as 0, which leaves the
            // views untouched. For example, "12" shows a count of 12 and "abc" shows nothing.
            int count = 0;
            try {
                count = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                DebugLog.e(e);
                count = 0;
            }
            if (!TextUtils.isEmpty(posterName) && count > 0) {
                posterTitleView.setText(context.getString(com.zaltatro.common.R.string.comment_poster_title, posterName));
                postedCountView.setText(context.getString(com.zaltatro.common.R.string.comment_count_user_had_posted, count));
                commentEntryLayout.setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);

                // The click handler is attached only if a listener is already set; the handler
                // checks the listener again at tap time.
                if (listener != null) {
                    commentEntryLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().onViewClick(v);
                            } catch (Throwable e) {}
                            if (listener != null) {
                                listener.onEntryClicked();
                            }

                        }
                    });
                }
                // The cached contribution is tried only after the count path succeeds, so a
                // contribution without a positive count never appears.
                loadLocalContribute(userId);
                EventBus.getDefault().post(new StatusIdHolder(userId));

            }
        }
    }

    /**
     * Reads the contribution value cached by getContributeInfo. It is parsed as an int, so a
     * stored value that is not a whole number is logged and skipped. A zero or missing value
     * leaves the button's visibility as it was.
     */
    public void loadLocalContribute(final long userId) {
        String value = getPreferenceValue(
                "UserCenterComment",
                userId + "-contribution_val");
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (!TextUtils.isEmpty(posterName)) {
            if (UserPrefs.getUserId() == userId) {
                posterName = "我";
            }
            int count = 0;
            try {
                count = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                DebugLog.e(e);
                count = 0;
            }
            if (!TextUtils.isEmpty(posterName) && count > 0) {
                PlayerUtils.setViewsVisible(true, tvContribute);
                tvContribute.setText("评论贡献值:" + count);

            }
        }
    }

    @Override
    public void loadData(final long userId) {
        // The callback result is cast to Integer; a null count takes the empty branch without
        // hiding the root view.
        commentLoader.loadCommentCount(userId, new DataCallback2() {
            @Override
            public void onResult(Object counts) {
                handleCount((Integer) counts);
            }

            void handleCount(Integer count) {
                if (!TextUtils.isEmpty(posterName)) {
                    if (UserPrefs.getUserId() == userId) {
                        posterName = "我";
                    }
                    // For a count of 5 the title and count are filled in and the section is shown;
                    // for a count of 0 the section is hidden instead.
                    if (!TextUtils.isEmpty(posterName) && count != null && count > 0) {
                        posterTitleView.setText(context.getString(com.zaltatro.common.R.string.comment_poster_title, posterName));
                        postedCountView.setText(context.getString(com.zaltatro.common.R.string.comment_count_user_had_posted, count));
                        commentEntryLayout.setVisibility(View.VISIBLE);
                        rootView.setVisibility(View.VISIBLE);
                        // The event carries the mUserId field rather than the userId argument, so
                        // the field should be set first, as loadData(long, String) does.
                        EventBus.getDefault().post(new LoginStateEvent(true, mUserId));

                        if (listener != null) {
                            listener.onDataLoaded();
                            commentEntryLayout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        DataCollector.getInstance().onViewClick(v);
                                    } catch (Throwable e) {}
                                    if (listener != null) {
                                        listener.onEntryClicked();
                                    }

                                }
                            });
                        }

                        EventBus.getDefault().post(new StatusIdHolder(userId));
                        // Only the signed-in user's own count is cached, and that entry is what
                        // loadLocalData later reads.
                        if (UserPrefs.getUserId() == userId) {
                            reportAsync("UserCenterComment",
                                    UserPrefs.getUserId() + "-count", count + "");
                        }
                        // Contribution is fetched only after a positive count.
                        getContributeInfo(userId);
                    } else {
                        // A non-null count of zero or less clears the cached count (own page only)
                        // and hides the whole section; a null count leaves visibility unchanged.
                        if (count != null) {
                            if (UserPrefs.getUserId() == userId) {
                                reportAsync("UserCenterComment",
                                        UserPrefs.getUserId() + "-count", "");
                            }
                            rootView.setVisibility(View.GONE);
                        }
                        if (listener != null) {
                            listener.onDataEmpty();
                        }
                    }
                } else {
                    // An empty poster name skips all view updates and reports the section as
                    // empty.
                    if (listener != null) {
                        listener.onDataEmpty();
                    }

                }
            }

        });
    }

    /**
     * Fetches on the io scheduler and handles the result on the main thread, because the handler
     * touches views.
     */
    public void getContributeInfo(long userId) {
        ContributionApi api = new ContributionApi();
        api.fetchContribution(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShareCmtContributeResult>() {
                    @Override
                    public void call(ShareCmtContributeResult shareCmtContributeResult) {
                        handleResult(shareCmtContributeResult);
                    }

                    private void handleResult(ShareCmtContributeResult shareCmtContributeResult) {

                        // The value is shown only if the section is still visible and every level
                        // down to a non-empty val is present; in any other case the button is
                        // hidden.
                        if (PlayerUtils.isViewVisible(rootView) && shareCmtContributeResult != null && shareCmtContributeResult.isOk()
                                && shareCmtContributeResult.getData() != null && shareCmtContributeResult.getData().getContribution() != null
                                && !TextUtils.isEmpty(shareCmtContributeResult.getData().getContribution().getVal())) {
                            PlayerUtils.setViewsVisible(true, tvContribute);
                            String value = shareCmtContributeResult.getData().getContribution().getVal();
                            tvContribute.setText("评论贡献值:" + value);
                            // Caches the raw string, which loadLocalContribute later parses as an
                            // int.
                            if (UserPrefs.getUserId() == userId) {
                                reportAsync("UserCenterComment",
                                        UserPrefs.getUserId() + "-contribution_val", value + "");
                            }
                        } else {
                            // A missing or failed result clears the own user's cached value, so
                            // the next local load shows no old number.
                            if (UserPrefs.getUserId() == userId) {
                                reportAsync("UserCenterComment",
                                        UserPrefs.getUserId() + "-contribution_val", "");
                            }
                            PlayerUtils.setViewsVisible(false, tvContribute);

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    // Errors are dropped: the button keeps its current state and the cache is left
                    // unchanged.
                    private void handleError(Throwable throwable) {

                    }
                });

    }

    /**
     * Reveals the bottom view only when the inflated layout contains it; otherwise it does
     * nothing.
     */
    public void showCommentEntry() {
        View bottomLayout = getRootView().findViewById(R.id.a_s);
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(CommentEntryListener listener) {
        this.listener = listener;
    }

    /**
     * onDataLoaded and onDataEmpty come only from loadData. onEntryClicked comes from taps on the
     * entry layout after a successful load.
     */
    public interface CommentEntryListener {
        void onDataLoaded();

        void onEntryClicked();
        void onDataEmpty();
    }

}
