/*
 * Renders a singer banner row in search results and handles its actions. Two bind paths fill
 * either an image-style holder or a text-style holder from the shared item, choosing between
 * question-and-answer mode, a live-room entry and plain song, MV and album counts. The constructor
 * registers a login broadcast receiver and an EventBus subscription, and expose() removes both and
 * cancels special-radio requests; until then the follow state held in focused tracks login changes
 * and follow events. Follow, live, QA and banner-body taps each send a search banner click report
 * tagged with their own suffix.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.userCenter.event.SingerFollowEvent;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailLoader;
import com.zaltatro.android.netmusic.bills.singer.main.display.NumberFormatter;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.netmusic.search.widget.BannerFunctionView;
import com.zaltatro.android.netmusic.search.widget.SingerLiveView;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.event.UserFollowChangeEvent;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.netmusic.entity.ListResponse;
import com.zaltatro.framework.netmusic.entity.SongInfo3;
import com.zaltatro.framework.netmusic.label.ItemTypeLabel;
import com.zaltatro.framework.specialradio.SpecialRadioEntranceDelegate;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.KeywordTraceTask;

import de.greenrobot.event.EventBus;

/**
 * 歌手横幅
 */
public class RowSingerBannerItemView extends RowBannerItemView<SongInfo3> {
    /**
     * Current follow state for the shown singer. It is written by updateFocusButton, by
     * FocusClickListener's loader callbacks and by both EventBus handlers, and read by
     * FocusClickListener to choose between following and the unfollow dialog.
     */
    boolean focused = false;
    /**
     * Guards the special-radio show trace so notifyShowNormal sends it at most once for this view,
     * even if the delegate calls it repeatedly.
     */
    private boolean statReported = false;

    /**
     * Login success and logout both re-run updateFocusButton, so the follow button reflects the
     * new account or resets to unfollowed when no valid user remains.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.android.user_login_success".equals(intent.getAction())) {
                updateFocusButton();
            } else if ("com.zaltatro.android.user_logout".equals(intent.getAction())) {
                updateFocusButton();
            }
        }
    };

    public RowSingerBannerItemView(Context context, SearchMainFragment fragment, SearchPageContract pageDelegate,
                                   SongInfo3 songInfo, int position, BannerItemListener listener) {
        super(context, fragment, pageDelegate, songInfo, position, listener);
        // Registration happens here at construction; expose() is where the receiver and the
        // EventBus subscription are removed again.
        registerListeners();
    }

    @Override
    protected void bindImageHolder(UserFollowViewHolder holder) {
        // The avatar is loaded through Glide, with the banner icon resource shown as placeholder
        // until the load completes.
        com.bumptech.glide.Glide.with(getContext()).load(BannerUtils.getSubtitle(getContext(), item)).placeholder(BannerUtils.getBannerIconRes(item)).into(holder.avatarImage);
        holder.followText.setText(BannerUtils.getCategoryLabel(item) + item.getTitle());

        // Display type 12 gets no special-radio entrance; every other type builds the radio
        // delegate from the author id.
        if (item.getDisplayType() != 12) {
            setupSpecialRadioView("" + item.getAuthorId());
        }
        holder.nameText.setText(item.getIntro()); // 配置歌手信息
        holder.moreIcon.setVisibility(View.VISIBLE);

        holder.nameText.setVisibility(View.VISIBLE);
        holder.subTitleText.setVisibility(View.VISIBLE);
        holder.descText.setVisibility(View.VISIBLE);

        holder.moreIcon.setVisibility(View.GONE);
        holder.avatarImage.setOval(true);

        // When the banner's user id equals the signed-in user's id the follow button is hidden, so
        // a user viewing their own banner gets none; otherwise it is shown and its state
        // refreshed.
        if (UserPrefs.hasValidUser() && item.getUserId() == UserPrefs.getValidUserId()) {
            holder.singerFollowView.setVisibility(View.GONE);
        } else {
            holder.singerFollowView.setVisibility(View.VISIBLE);
            updateFocusButton();
        }


        //数字为0就隐藏
        holder.nameText.setVisibility(item.getSongCount() <= 0 ? View.GONE : View.VISIBLE);
        holder.subTitleText.setVisibility(item.getMvCount() <= 0 ? View.GONE : View.VISIBLE);
        holder.descText.setVisibility(item.getAlbumCount() <= 0 ? View.GONE : View.VISIBLE);
        holder.nameText.setText("歌曲:" + item.getSongCount());
        holder.subTitleText.setText("MV:" + item.getMvCount());
        holder.descText.setText("专辑:" + item.getAlbumCount());

        // Question mode is checked first; because isQuestionMode is false whenever a live room
        // exists with a non-zero show flag, such banners fall through to the live branch.
        if (isQuestionMode()) {
            holder.extraText.setText(getQAText());
            holder.actionContainer.setVisibility(View.GONE);// 配置功能按钮（直播/问答）
            holder.extraText.setVisibility(View.VISIBLE);
            holder.extraText.setOnClickListener(getQAClickListener());
            reportExposure();
        } else if (item.hasLiveRoom()) {
            if (eventListener != null) {
                eventListener.onItemClick(item);
            }
            // Status 1 shows the animated live button; otherwise the static live-room button
            // appears only when the last broadcast lies within sixty days, and older rooms leave
            // the action container as it was.
            if (item.getLiveStatus() == 1) {
                holder.actionContainer.setVisibility(View.VISIBLE);
                showLiveButton(true, holder.functionView);
            } else if (!isOlderThanSixtyDays(item.getLastLiveTime())) {
                holder.actionContainer.setVisibility(View.VISIBLE);
                showLiveButton(false, holder.functionView);
            }
            // The listener is attached for every banner with a live room, whether or not one of
            // the two cases above made the button visible.
            holder.functionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The try block swallows any Throwable from click tracking, so the
                        // live-room navigation below still runs.
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {}
                    onLiveClick();
                }
            });

        }
    }

    /**
     * Sends the QA-entry show trace with the fragment's source path and the author id; both bind
     * paths call it each time question mode is bound.
     */
    private void reportExposure() {
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SEARCH_SINGER_QA_SHOW).setFo(fragment.getSourcePath())
                .setSvar2(String.valueOf(item.getAuthorId())));
    }

    private View.OnClickListener getQAClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {}
                // Two separate gates: no network connection shows a toast, and when EnvManager
                // reports not online the offline tip is shown instead; only past both does the QA
                // page open.
                if (!DisplayUtils.isNetworkAvailable(fragment.getContext())) {
                    fragment.showToast(R.string.c2a);
                    return;
                }
                // 没有网络
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineTip(fragment.getContext());
                    return;
                }
                // open web
                NavigationUtils.startFelxoWebFragment(fragment, "",
                        (item.getQaUrl()));
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SEARCH_SINGER_QA_CLICK)
                        .setFo(fragment.getSourcePath()).setSvar2(String.valueOf(item.getAuthorId())));
                reportPlayAction(item.getTargetName());
                SearchReportHelper.reportClick(delegate, EasyTraceKeys.SEARCH_BANNER_CLICK,
                        getBannerClickDescStr() + ":粉丝说", fragment.searchText, fragment.getSearchKeyword(), getBannerFromSearchTab());
            }
        };
    }

    @Override
    protected void bindTextHolder(UserRankViewHolder holder) {

        // Avatar and title are set as in bindImageHolder, but the count lines are compacted:
        // non-zero counts fill nameText, then subTitleText, then descText in song, MV, album
        // order, leaving no gaps.
        com.bumptech.glide.Glide.with(getContext()).load(BannerUtils.getSubtitle(getContext(), item)).placeholder(BannerUtils.getBannerIconRes(item)).into(holder.avatarImage);
        holder.followText.setText(BannerUtils.getCategoryLabel(item) + item.getTitle());
        holder.avatarImage.setOval(true);
        // Worked case: songs 0, MV 3, albums 7 gives nameText "MV:3", subTitleText "专辑:7" and
        // descText hidden; songs 5, MV 0, albums 0 shows only nameText "歌曲:5".
        if (item.getSongCount() > 0) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText("歌曲:" + item.getSongCount());
            if (item.getMvCount() > 0) {
                holder.subTitleText.setVisibility(View.VISIBLE);
                holder.subTitleText.setText("MV:" + item.getMvCount());
                if (item.getAlbumCount() > 0) {
                    holder.descText.setVisibility(View.VISIBLE);
                    holder.descText.setText("专辑:" + item.getAlbumCount());
                } else {
                    holder.descText.setVisibility(View.GONE);
                }
            } else { // mv == 0
                if (item.getAlbumCount() > 0) {
                    holder.subTitleText.setVisibility(View.VISIBLE);
                    holder.subTitleText.setText("专辑:" + item.getAlbumCount());
                    holder.descText.setVisibility(View.GONE);
                } else { // mv == 0 album == 0
                    holder.subTitleText.setVisibility(View.GONE);
                    holder.descText.setVisibility(View.GONE);
                }
            }
        } else { // song == 0
            // With no songs at most two counts remain to show, so descText is hidden straight
            // away.
            holder.descText.setVisibility(View.GONE);
            if (item.getMvCount() > 0) {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText("MV:" + item.getMvCount());
                if (item.getAlbumCount() > 0) {
                    holder.subTitleText.setVisibility(View.VISIBLE);
                    holder.subTitleText.setText("专辑:" + item.getAlbumCount());
                } else { //songCount == 0 mv > 0 album == 0
                    holder.subTitleText.setVisibility(View.GONE);
                }
            } else { // mv == 0 songCount == 0
                if (item.getAlbumCount() > 0) {
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.nameText.setText("专辑:" + item.getAlbumCount());
                    holder.subTitleText.setVisibility(View.GONE);
                } else { //mv == 0 songCount == 0 album == 0
                    holder.nameText.setVisibility(View.GONE);
                    holder.subTitleText.setVisibility(View.GONE);
                }
            }
        }

        // Called after the count lines are settled, so it receives descText in its final
        // visibility state.
        setSingleLineTitle(holder.followText, holder.followText.getText().toString(), holder.descText);


        // In question mode and in both visible live cases the title is forced to one line and all
        // three count lines are hidden, leaving the row to singerLiveView; a live room older than
        // sixty days keeps the counts but still gets the click listener below.
        if (isQuestionMode()) {//问问模式
            showQAView(true, holder.singerLiveView);
            holder.followText.setMaxLines(1);
            holder.followText.setSingleLine(true);
            holder.nameText.setVisibility(View.GONE);
            holder.subTitleText.setVisibility(View.GONE);
            holder.descText.setVisibility(View.GONE);

            holder.singerLiveView.setOnClickListener(getQAClickListener());
            reportExposure();
        } else if (item.hasLiveRoom()) {
            if (eventListener != null) {
                eventListener.onItemClick(item);
            }
            if (item.getLiveStatus() == 1) {
                showLiveStatus(true, holder.singerLiveView);
                holder.followText.setMaxLines(1);
                holder.followText.setSingleLine(true);
                holder.nameText.setVisibility(View.GONE);
                holder.subTitleText.setVisibility(View.GONE);
                holder.descText.setVisibility(View.GONE);
            } else if (!isOlderThanSixtyDays(item.getLastLiveTime())) {
                showLiveStatus(false, holder.singerLiveView);
                holder.followText.setMaxLines(1);
                holder.followText.setSingleLine(true);
                holder.nameText.setVisibility(View.GONE);
                holder.subTitleText.setVisibility(View.GONE);
                holder.descText.setVisibility(View.GONE);
            }
            holder.singerLiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {}
                    onLiveClick();
                }
            });
        }
    }

    /**
     * Listens for the two account broadcasts and subscribes this view to EventBus; the
     * isRegistered check keeps the same object from being registered twice.
     */
    private void registerListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(loginReceiver, filter);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        if (DebugLog.isDebug)
            DebugLog.d("RowSingerBannerItemView", "RowSingerBannerItemView init");
    }

    /**
     * After the superclass work, this undoes what the constructor set up, removing the login
     * receiver and the EventBus subscription, and cancels any pending special-radio requests.
     */
    @Override
    public void expose() {
        super.expose();
        BroadcastHelper.unregisterReceiver(loginReceiver);
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if (DebugLog.isDebug)
            DebugLog.d("RowSingerBannerItemView", "RowSingerBannerItemView destroy");
        if (specialRadioView != null) {
            specialRadioView.cancelRequests();
        }
    }

    /**
     * Assigned only in setupSpecialRadioView, so it stays null when the image holder has no bottom
     * view or the display type is 12; expose checks for that.
     */
    private SpecialRadioEntranceDelegate specialRadioView;

    /**
     * Nothing is created when imageHolder.bottomView is null. The delegate is keyed by author id
     * for both load and getRadioId.
     */
    private void setupSpecialRadioView(final String singerId) {
        if (imageHolder.bottomView != null) {
            specialRadioView = new SpecialRadioEntranceDelegate(fragment, "singer", imageHolder.bottomView, null);
            specialRadioView.setCallback(new SpecialRadioEntranceDelegate.EntranceCallback() {

                @Override
                public String getRadioId() {
                    return "" + item.getAuthorId();
                }

                @Override
                public String getTargetId() {
                    return item.getTargetName();
                }

                @Override
                public void notifyBeforeClick() {
                    reportPlayAction(item.getTargetName());
                    SearchReportHelper.reportClick(delegate, EasyTraceKeys.SEARCH_BANNER_CLICK,
                            getBannerClickDescStr() + ":歌手电台", fragment.searchText, fragment.getSearchKeyword(),
                            getBannerFromSearchTab());
                }

                @Override
                public void notifyShowNormal() {
                    // The show trace carries the search text as keyword, the click description
                    // with ":歌手电台", the tab name and "/搜索/" plus the search text as source.
                    if (statReported)
                        return;

                    statReported = true;
                    SearchTraceReporter.traceEvent(new KeywordTraceTask(getContext(), EasyTraceKeys.SEARCH_SINGER_RADIO_SHOW)
                            .setKeyword(fragment.searchText).setSvar1(getBannerClickDescStr() + ":歌手电台")
                            .setCustom("sct",
                                    BannerUtils.getTabName(delegate))
                            .setFo("/搜索/" + fragment.searchText));
                }
            });
            specialRadioView.updateRadioState(singerId);
        }
    }

    /**
     * Needs QA status 1 and a non-empty QA url, and also either no live room or a live show flag
     * of 0; status 1 with a url and a live room flagged 1 returns false, so the live display takes
     * over.
     */
    private boolean isQuestionMode() {
        return item.getQaStatus() == 1 && !StringUtils.isEmpty(item.getQaUrl())
                && (!item.hasLiveRoom() || item.getLiveShowFlag() == 0);
    }

    private void showQAView(boolean show, SingerLiveView liveStatusView) {
        liveStatusView.setVisibility(View.VISIBLE);
        liveStatusView.setQAStatus(getQAText());
    }

    /**
     * A null item or a non-positive count gives plain "问答"; otherwise the formatted count follows
     * "问答 ", and the span from index 3 (after the two characters and the space) to the end is
     * styled separately.
     */
    private CharSequence getQAText() {
        int count;
        if (item != null) {
            count = item.getQaCount();
        } else {
            count = 0;
        }
        if (count <= 0) {
            return "问答";
        }
        String text = "问答 " + NumberFormatter.formatWithSuffix(count, "w");
        // 数量部分单独设置样式
        return StringUtils.createSpannable(text, 3, text.length());
    }

    /**
     * Handles taps on the follow button; focused and the button only change inside the loader
     * callbacks, so the state flips after the follow or unfollow request reports back, not at tap
     * time.
     */
    private class FocusClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {}
            // Without a valid user the login screen opens, and the tap is still reported as a
            // follow attempt.
            if (!UserPrefs.hasValidUser()) {
                KGSystemUtil.startLoginFragment(fragment.getContext(), true, "关注");
                reportFollowClick(true);
            } else {
                // Already following: the tap is reported as unfollow and a confirmation dialog
                // comes first; the positive button's loader callback sets focused to false and
                // posts a UserFollowChangeEvent with false, which this view's own handler also
                // receives while subscribed.
                if (focused) {
                    reportFollowClick(false);
                    //已经关注过
                    final MessageDialog dialog = new MessageDialog(fragment.getContext());
                    dialog.setTitleVisible(false);
                    dialog.setMessage(getContext().getString(com.zaltatro.common.R.string.unfocus_singer_tip));
                    dialog.setNegativeHint(getContext().getString(com.zaltatro.common.R.string.unfocus_singer_cancel));
                    dialog.setPositiveHint(getContext().getString(com.zaltatro.common.R.string.unfocus_singer_btn));
                    dialog.setOnDialogClickListener(new DialogClickListener() {
                        @Override
                        public void onOptionClick(DialogOption option) {
                        }

                        @Override
                        public void onPositiveClick() {
                            SingerDetailLoader.followBillFromFragment(fragment, item.getAuthorId(), new Runnable() {
                                @Override
                                public void run() {
                                    focused = false;
                                    imageHolder.singerFollowView.setFocusStatus(focused);
                                    EventBus.getDefault().post(new UserFollowChangeEvent(item.getAuthorId(), UserPrefs.getValidUserId(), false));
                                }
                            });
                        }

                        @Override
                        public void onNegativeClick() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    //没有关注过
                    reportFollowClick(true);
                    // Not following: the follow request's callback sets focused to true, updates
                    // the button and posts the matching event with true.
                    SingerDetailLoader.followBill(fragment, item.getAuthorId(), new Runnable() {
                        @Override
                        public void run() {
                            focused = true;
                            imageHolder.singerFollowView.setFocusStatus(focused);
                            EventBus.getDefault().post(new UserFollowChangeEvent(item.getAuthorId(), UserPrefs.getValidUserId(), true));
                        }
                    });
                }
            }
        }
    }

    /**
     * Does nothing unless isTypeAlbum() is true. Logged out, the state resets at once; logged in,
     * the button keeps its old state until queryFollowState answers. Both paths attach a new
     * FocusClickListener, so follow taps are wired only once this has run.
     */
    private void updateFocusButton() {
        if (!isTypeAlbum()) {
            return;
        }

        if (!UserPrefs.hasValidUser()) {
            focused = false;
            imageHolder.singerFollowView.setFocusStatus(focused);
            imageHolder.singerFollowView.setOnClickListener(new FocusClickListener());
        } else {
            SingerDetailLoader.queryFollowState(fragment, item.getAuthorId(), new SingerDetailLoader.BooleanCallback() {
                @Override
                public void onResult(boolean result) {
                    focused = result;
                    imageHolder.singerFollowView.setFocusStatus(focused);
                    imageHolder.singerFollowView.setOnClickListener(new FocusClickListener());
                }
            });
        }
    }

    /**
     * Same two connectivity gates as the QA click; past them it reports the click with ":直播中" or
     * ":直播间", records the play action and enters the room from the item's room id and target name.
     */
    private void onLiveClick() {
        if (!DisplayUtils.isNetworkAvailable(fragment.getContext())) {
            fragment.showToast(R.string.c2a);
            return;
        }
        // 没有网络
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(fragment.getContext());
            return;
        }
        SearchReportHelper.reportClick(delegate, EasyTraceKeys.SEARCH_BANNER_CLICK,
                getBannerClickDescStr() + ":" + getLiveStatusText(item), fragment.searchText, fragment.getSearchKeyword(),
                getBannerFromSearchTab());
        reportPlayAction(item.getTargetName());

        ListResponse.PageItem pageItem = new ListResponse.PageItem();
        pageItem.setRoomId(item.getRoomId());
        pageItem.setSongName(item.getTargetName());
        openLiveRoom(pageItem);
        if (eventListener != null) {
            eventListener.onItemExpose(item);
        }
    }

    /**
     * A tap on the banner body reports the singer name as play action and tags the click ":歌手页".
     */
    @Override
    protected void reportBannerClick() {
        reportPlayAction(item.getSingerName());
        SearchReportHelper.reportClick(delegate, EasyTraceKeys.SEARCH_BANNER_CLICK,
                getBannerClickDescStr() + ":歌手页", fragment.searchText, fragment.getSearchKeyword(),
                getBannerFromSearchTab());
    }

    /**
     * The code treats time as epoch seconds, since it is compared with the current time divided by
     * 1000. Non-positive times count as no live room and return true. THIRTY_DAYS is 2,592,000 s,
     * so the limit is 5,184,000 s: a gap of exactly 5,184,000 returns false, 5,184,001 returns
     * true.
     */
    private boolean isOlderThanSixtyDays(long time) {
        if (time <= 0) {//认为这不是一个直播间
            return true;
        }
        long now = System.currentTimeMillis() / 1000;
        long THIRTY_DAYS = 30 * 24 * 3600;
        return (now - time) > THIRTY_DAYS * 2;
    }


    /**
     * true shows the animated "直播中" state; false shows the static icon labelled "直播间".
     */
    private void showLiveButton(boolean liveStatus, BannerFunctionView functionView) {
        functionView.setVisibility(View.VISIBLE);
        if (liveStatus) {
            functionView.setLiveAnimStatus("直播中");
        } else {
            functionView.showIconStatus(R.drawable.ffh, "直播间");
        }
    }

    private void showLiveStatus(boolean liveStatus, SingerLiveView liveStatusView) {
        liveStatusView.setVisibility(View.VISIBLE);
        liveStatusView.setLiveStatus(liveStatus);
    }

    /**
     * Two steps in order: KanLiveFragmentOut is pushed first with a new-instance flag and a source
     * tag, then the builder enters the room as a PC room with the search-playing-anchor source.
     */
    private void openLiveRoom(ListResponse.PageItem pageItem) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("flag_new_instance", true);
        bundle.putString("source", "fx_click_ting_play_bubble");
        fragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);

        LiveRoomEnterBuilder.obtain()
                .setRoomId(pageItem.getRoomId()) //房间id
                .setSongName(pageItem.getSongName())//当前直播歌曲名称
                .setSource(Source.KAN_FROM_TING_SEARCH_PLAYING_ANCHOR)//跳转到直播的来源。格式参照 Source 文件中有定义.
                .setLiveRoomType(LiveRoomType.PC) //直播间类型
                .enter(fragment.getContext());
    }

    /**
     * Status 1 maps to "直播中" and anything else to "直播间", the same labels showLiveButton displays.
     */
    private String getLiveStatusText(SongInfo3 song) {
        return song.getLiveStatus() == 1 ? "直播中" : "直播间";
    }

    /**
     * The bundle carries singer name and id with fixed title type 2, activity index 36 and the
     * from-search flag; before navigating, the search fragment's own arguments get a custom
     * identifier made of the search source followed by the item title.
     */
    @Override
    protected void openDetail() {
        SingerInfo info = new SingerInfo();
        info.singerId = item.getSingerId();
        info.mvCount = item.getMvCount();
        info.singerName = item.getSingerName();
        info.songCount = item.getSongCount();
        info.albumCount = item.getAlbumCount();
        info.imgUrl = item.getImageUrl();
        Bundle bundle = new Bundle();
        bundle.putString("singer_search", item.getSingerName());
        bundle.putInt("singer_id_search", item.getSingerId());
        bundle.putString("title_key", item.getSingerName());
        bundle.putString("apm_from_page_source", "search");
        bundle.putInt("title_type_key", 2);
        bundle.putInt("activity_index_key", 36);
        bundle.putBoolean("statis_from_search_key", true);
        fragment.getArguments().putString("key_custom_identifier",
                getSearchSource() + item.getTitle());
        // isFirstLoad is true only for the duration of the startFragment call and is reset right
        // after it returns.
        fragment.isFirstLoad = true;
        fragment.startFragment(SingerDetailFragment.class, bundle);
        fragment.isFirstLoad = false;
    }

    /**
     * Click descriptions take the form "type label:sanitized title", which the other click reports
     * extend with a suffix such as ":歌手页" or ":关注".
     */
    @Override
    public String getBannerClickDescStr() {
        return ItemTypeLabel.describe(item) + ":" + sanitizeDesc(item.getTitle());
    }

    /**
     * Expose descriptions add buildExposeExtra as a third part; when it returns "" the string ends
     * with a trailing colon.
     */
    @Override
    public String getBannerExposeDescStr() {
        return ItemTypeLabel.describe(item) + ":" + sanitizeDesc(item.getTitle()) + ":" + buildExposeExtra(item);
    }

    /**
     * Produces "mv:live:qa" codes for banner type 4. Album type: mvInfo is "1" when live now, "0"
     * with no room, an older room or question mode, and stays "2" for a room live within sixty
     * days; liveInfo is "1" for rank 1 to 99; qaInfo is "1" only in question mode. Live now, rank
     * 5, no QA gives "1:1:0". Countersign gives mvInfo plus ":0:0"; anything else, including album
     * with another banner type, gives "".
     */
    private String buildExposeExtra(SongInfo3 item) {
        String mvInfo = "2";
        String qaInfo = "1";
        if (isTypeAlbum()) {
            if (item != null
                    && item.getBannerType() == 4) {
                String liveInfo = item.getRank() > 0 && item.getRank() < 100 ? "1" : "0";
                if (item.hasLiveRoom()) {
                    if (item.getLiveStatus() == 1) {
                        mvInfo = "1";
                    } else if (isOlderThanSixtyDays(item.getLastLiveTime())) {
                        mvInfo = "0";
                    }
                } else {
                    mvInfo = "0";
                }
                if (isQuestionMode()) {
                    mvInfo = "0";
                } else {
                    qaInfo = "0";
                }
                return mvInfo + ":" + liveInfo + ":" + qaInfo;
            }
        } else if (isTypeCountersign() && item != null
                && item.getBannerType() == 4) {
            if (item.hasLiveRoom()) {
                if (item.getLiveStatus() == 1) {
                    mvInfo = "1";
                } else if (isOlderThanSixtyDays(item.getLastLiveTime())) {
                    mvInfo = "0";
                }
            } else {
                mvInfo = "0";
            }
            return mvInfo + ":0:0";
        }
        return "";
    }

    ///// 事件///////

    public void onEventMainThread(SingerFollowEvent event) {
        // EventBus calls this on the main thread by its onEventMainThread name; it is ignored
        // unless isTypeAlbum(), and applied only when the event's singer id matches the author id.
        if (!isTypeAlbum()) {
            return;
        }
        if (event.getSingerId() == item.getAuthorId()) {
            focused = event.isFocus();
            if (focused) {
                imageHolder.singerFollowView.setFocusStatus(focused);
            } else {
                imageHolder.singerFollowView.setFocusStatus(focused);
            }
        }
    }

    /**
     * Same handling for follow changes, including those FocusClickListener posts, matched on the
     * event's target id against the author id.
     */
    public void onEventMainThread(UserFollowChangeEvent event) {
        if (!isTypeAlbum()) {
            return;
        }
        if (event.getTargetId() == item.getAuthorId()) {
            focused = event.isFollowed();
            if (focused) {
                imageHolder.singerFollowView.setFocusStatus(focused);
            } else {
                imageHolder.singerFollowView.setFocusStatus(focused);
            }
        }
    }

    /**
     * true also records the play action; the click is tagged ":关注" for follow or ":取消关注" for
     * unfollow.
     */
    private void reportFollowClick(boolean att) {
        if (att) {
            reportPlayAction(item.getTargetName());
        }
        String subText = att ? "关注" : "取消关注";
        SearchReportHelper.reportClick(delegate, EasyTraceKeys.SEARCH_BANNER_CLICK, getBannerClickDescStr() + ":" + subText, fragment.searchText, fragment.getSearchKeyword(),
                getBannerFromSearchTab());
    }
}
