/*
 * Shows a ringtone ranking list for one rank and one published volume of that rank, with a header,
 * a volume picker, sharing and an entry button for a separate ringtone app. Launch arguments are
 * read into fields in onViewCreated. onActivityCreated may fetch rank details through RxJava and
 * starts LoadRankTask, which loads the staging volumes on a background executor. The task then
 * sends message 1 to RingtoneListHandler, which picks the current volumeId, updates the header
 * views and calls requestLoadMore. The volume dialog and rank-change events go through the same
 * handler as messages 2 and 3 to clear and reload the list. The share, title and detail actions
 * share lastClickTime and dialogShowing, which keep a second dialog or action from starting while
 * one is open.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.ringtone;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.utils.ChannelUtil;
import com.zaltatro.android.netmusic.handler.FragmentMessageHandler;
import com.zaltatro.android.netmusic.bills.rankinglist.RankChangeEvent;
import com.zaltatro.android.netmusic.bills.rankinglist.RankDetail;
import com.zaltatro.android.netmusic.bills.rankinglist.ringtone2.RankingDataLoader;
import com.zaltatro.android.netmusic.bills.rankinglist.ringtone2.RingtoneRankListFetcher;
import com.zaltatro.android.netmusic.bills.rankinglist.ringtone2.RingtoneStagingFetcher;
import com.zaltatro.android.netmusic.bills.singer.dialog.DetailInfoDialog;
import com.zaltatro.android.netmusic.discovery.exposure.ScrollStatisticsListener;
import com.zaltatro.android.netmusic.ScrollTrackerUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.ringtone.model.RingtoneRankListRetEntity;
import com.zaltatro.common.module.ringtone.model.RingtoneStagingRetEntity;
import com.zaltatro.common.network.NetworkRequest2;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.player.queue.FmQueueInfo;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.service.ringtone.KGRingtonePlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id=255438529)
public class RankingRingtoneListFragment extends AbsRanklistNetRingtoneListFragment implements android.view.View.OnClickListener, TitleDelegate.TitleBarCallback
{

    /**
     * Set from the "extra_from_myasset" argument; when true, createLoadMoreView appends an extra
     * space to the timestamp text.
     */
    private boolean fromMyAsset;
    /**
     * JSON form of an FmQueueInfo, built on an io thread by showEmptyView and assigned on the main
     * thread.
     */
    private String shareParamsJson;
    View headerView;
    private TextView headerTitleView;
    private TextView lastTimeView;
    private TextView descriptionView;
    private TextView footerTextView2;
    private ScrollStatisticsListener scrollTracker;
    /**
     * Holds the rank-detail request so onDestroyView can unsubscribe, and a late result is then
     * not applied to views that are gone.
     */
    Subscription loadSubscription;
    private String sourceIdentifier;
    private String rankName;
    private String listImageUrl;
    private String rankDescription;
    private int rankId;
    private int rankType;
    private int dependId;
    private int dependType;
    private String jumpTitle;
    private String jumpUrl;
    /**
     * Id of the volume being shown. It is empty until the launch argument or message 1 fills it,
     * and message 2 replaces it. fetchRankList sends no request while it is empty, and
     * onShareClick uses it as the share date when it is set.
     */
    private String volumeId;
    private String volumeName;
    /**
     * Seconds since the epoch. formatDate converts it for sharing when volumeId is empty.
     */
    private long publishTime;
    /**
     * Volume timestamp. initStateHelper formats it only when it is positive and returns an empty
     * string otherwise.
     */
    private int volumeTime;
    private com.zaltatro.common.network.NetworkRequest2 networkRequest;
    /**
     * Written by LoadRankTask on the executor thread, then read by handler message 1 and by
     * createSongCountView.
     */
    private RingtoneStagingRetEntity stagingEntity;
    private TextView volumeNameView;
    private RingtoneListHandler messageHandler;
    /**
     * Pair of indexes passed to the staging dialog and to its getVolumeId/getVolumeTime. The
     * confirm listener updates it from elements 2 and 3 of the dialog's selection.
     */
    private int[] volumeIndexes;
    /**
     * List position to jump to once after the first load. -1 means no jump.
     */
    private int defaultPosition;
    private View bottomDivider;
    /**
     * Rechecked on each findFooterTextView call. It picks the entry layout, its text, its
     * placement and its corner radius.
     */
    private boolean ringtoneAppInstalled;
    /**
     * Entry button added to the root RelativeLayout. It is null while not shown, and
     * findFooterTextView and the close button both rely on that.
     */
    private View ringtoneEntryView;
    private final String hashCodeString;
    /**
     * Created lazily on the first volume-picker open and reused after that. Its isShowing state
     * blocks share, detail and title actions.
     */
    private RingtoneStagingDialog ringtoneController;
    /**
     * Time of the last accepted share click. The share, title, detail and volume actions ignore
     * input within 500 ms of it. Only onShareClick updates it.
     */
    Long lastClickTime;
    /**
     * True from showing the rank detail dialog until its dismiss listener runs. While true, share,
     * title menu and volume picker are blocked.
     */
    private boolean dialogShowing;
    /**
     * Group name and volume name joined by "-". hideBottomViews passes it to the scroll tracker as
     * extra data.
     */
    private String volumeLabel;
    private View headerDividerView;
    private FrameLayout volumeButtonLayout;
    /**
     * Page opened in a web fragment when the ringtone app is not installed.
     */
    public static String ringtoneGuideUrl = "https://ringweb.musicapp.example/m/push/p1.html";
    /**
     * Click on the header area. It counts the click, then opens the detail page with allList
     * false, so a configured jump URL takes precedence over the description dialog.
     */
    private View.OnClickListener headerClickListener;

    /**
     * Sets defaults before any lifecycle call. The volume indexes start at group 0, volume 0, and
     * lastClickTime starts at 0 so the first click always passes the 500 ms check.
     */
    public RankingRingtoneListFragment() {
        super();
        this.fromMyAsset = false;
        this.lastTimeView = null;
        this.networkRequest = null;
        this.volumeIndexes = new int[]{0, 0};
        this.defaultPosition = -1;
        this.ringtoneAppInstalled = false;
        this.ringtoneEntryView = null;
        this.hashCodeString = String.valueOf(this.hashCode());
        this.lastClickTime = Long.valueOf(0);
        this.dialogShowing = false;
        this.headerClickListener = new View.OnClickListener() {
            public void onHeaderClick(View view) {
                RankingRingtoneListFragment.this.openDetailPage(false);
            }

            @Override // android.view.View$OnClickListener
            public void onClick(View v) {
                // Click tracking is wrapped to swallow any Throwable, so a failure there never
                // stops the click from being handled.
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch(Throwable e) {
                }

                this.onHeaderClick(v);
            }
        };
    }

    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Launch arguments are copied into fields here, before onActivityCreated uses rankId,
     * headerImageUrl and the title values.
     */
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initListDelegate();
        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceKeys.RANK_RINGTONE_PAGE_ENTER));
    }

    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
    }

    /**
     * Configures the title bar and the handler, then starts loading volumes. The handler must
     * exist before LoadRankTask runs, because the task sends message 1 to it.
     */
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rank details are fetched only when no header image URL came with the arguments, on the
        // premise that such launches lack the other detail fields too.
        if(TextUtils.isEmpty(this.headerImageUrl)) {
            this.loadRankInfo(this.initTitleScroll());
        }

        sourceFragment = this;
        this.resetNextPage();
        this.messageHandler = new RingtoneListHandler(this);
        // The load measurement is started only when a network is available. reportPending lets
        // message 1 report a failed volume load at most once.
        if(DisplayUtils.checkNetwork(this.getActivity())) {
            RingtoneApmReporter.reportStart();
            this.reportPending = true;
        }

        BackgroundExecutor.getInstance().execute(new LoadRankTask());
    }

    protected String getRankListId() {
        return this.volumeId;
    }

    /**
     * Reloading the first page means refetching the volumes. Message 1 then decides the volume and
     * calls requestLoadMore.
     */
    protected void reloadFirstPage() {
        BackgroundExecutor.getInstance().execute(new LoadRankTask());
    }

    /**
     * A retry refetches only the rank details, and only when the header image is still missing.
     */
    protected void onRetryLoad() {
        if(TextUtils.isEmpty(this.headerImageUrl)) {
            this.loadRankInfo(this.initTitleScroll());
        }
    }

    /**
     * Runs RankingDataLoader on an io thread and applies the result on the main thread. A null
     * detail leaves every field as it was. A non-null detail replaces names, image URLs and
     * description, reloads the header background and sets the title in both the title bar and
     * titleText.
     */
    private void loadRankInfo(int id) {
        this.loadSubscription = Observable.just(Integer.valueOf(id)).subscribeOn(Schedulers.io()).map(new Func1<Integer, RankDetail>() {
            @Override
            public RankDetail call(Integer rankId) {
                return this.loadRankDetail(rankId);
            }

            public RankDetail loadRankDetail(Integer rankId) {
                return new RankingDataLoader(RankingRingtoneListFragment.this.getContext()).loadRankDetail(rankId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RankDetail>() {
            @Override
            public void call(RankDetail detail) {
                this.applyRankDetail(detail);
            }

            public void applyRankDetail(RankDetail detail) {
                if(detail != null) {
                    RankingRingtoneListFragment.this.rankName = detail.getRankName();
                    RankingRingtoneListFragment.this.rankType = detail.getRankType();
                    RankingRingtoneListFragment.this.listImageUrl = detail.getListImageUrl();
                    RankingRingtoneListFragment.this.rankDescription = detail.getDescription();
                    RankingRingtoneListFragment.this.imageSourceUrl = detail.getDetailImageUrl();
                    RankingRingtoneListFragment.this.headerImageUrl = detail.getAlbumImageUrl();
                    RankingRingtoneListFragment.this.pendingUrl = detail.getShareImageUrl();
                    RankingRingtoneListFragment.this.rankListName = RankingRingtoneListFragment.this.rankName;
                    RankingRingtoneListFragment.this.loadHeaderBackground();
                    RankingRingtoneListFragment.this.getTitleDelegate().setTitle(RankingRingtoneListFragment.this.rankListName);
                    RankingRingtoneListFragment.this.titleText.setText(RankingRingtoneListFragment.this.rankListName);
                }
            }
        });
    }

    /**
     * Sets up the title bar. The title starts hidden. The share button shows only when the
     * RANK_SHARE_SWITCH config value is nonzero, and only then is this fragment registered for
     * onShareClick.
     */
    private void resetNextPage() {
        this.rankListName = this.rankName;
        this.getTitleDelegate().setTitle(this.rankListName);
        this.titleText.setText(this.rankListName);
        this.titleText.setVisibility(View.GONE);
        this.getTitleDelegate().setTitleVisible(false);
        if(com.zaltatro.common.config.ConfigManager.getInstance().getInt(com.zaltatro.common.config.ConfigKeys.RANK_SHARE_SWITCH) == 0) {
            this.getTitleDelegate().setShareButtonVisible(false);
        }
        else {
            this.getTitleDelegate().setShareButtonVisible(true);
            this.getTitleDelegate().setTitleBarCallback(((TitleDelegate.TitleBarCallback)this));
        }

        this.getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            public void onBackClick(View v) {
                RankingRingtoneListFragment.this.finish(true);
            }
        });
        this.getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener() {
            public void onTitleClick(View v) {
                // The title menu opens only when neither the volume dialog nor the detail dialog
                // is showing.
                if((RankingRingtoneListFragment.this.ringtoneController == null || !RankingRingtoneListFragment.this.ringtoneController.isShowing()) && !RankingRingtoneListFragment.this.dialogShowing) {
                    long now = System.currentTimeMillis();
                    // Example: the last share click was at 10000 ms and now is 10300 ms; the gap
                    // is 300 < 500, so the menu stays closed.
                    if(now - RankingRingtoneListFragment.this.lastClickTime >= 500) {
                        RankingRingtoneListFragment.this.getTitleDelegate().showTitleMenu();
                    }
                }
            }
        });
        // A second title tap handler jumps back to the top of a non-empty list.
        this.getTitleDelegate().setOnTitleClickListener2(new TitleDelegate.OnTitleClickListener2() {
            public void onTitleClick(View view) {
                if(RankingRingtoneListFragment.this.getKGPullListDelegate().getListView() != null && RankingRingtoneListFragment.this.getKGPullListDelegate().getListView().getCount() > 0) {
                    RankingRingtoneListFragment.this.getKGPullListDelegate().getListView().setSelection(0);
                }
            }
        });
    }

    /**
     * Copies launch arguments into fields. Missing int extras read as 0.
     */
    private void initListDelegate() {
        this.rankName = this.getArguments().getString("rank_name");
        this.rankId = this.getArguments().getInt("rank_id");
        this.rankType = this.getArguments().getInt("rank_type");
        this.dependId = this.getArguments().getInt("depend_id");
        this.dependType = this.getArguments().getInt("depend_type");
        // Source path for statistics: the caller's identifier, "/" and the rank name.
        this.sourceIdentifier = this.getArguments().getString("key_identifier") + "/" + this.rankName;
        this.listImageUrl = this.getArguments().getString("list_image_url");
        this.rankDescription = this.getArguments().getString("rank_description_intro");
        this.imageSourceUrl = this.getArguments().getString("detail_image_url");
        this.headerImageUrl = this.getArguments().getString("detail_album_img_url");
        this.pendingUrl = this.getArguments().getString("detail_share_image_url");
        this.rankListName = this.rankName;
        this.jumpTitle = this.getArguments().getString("extra_rank_jump_title");
        this.jumpUrl = this.getArguments().getString("extra_rank_jump_url");
        this.fromMyAsset = this.getArguments().getBoolean("extra_from_myasset");
        // The "" default keeps volumeId non-null when the extra is absent, and message 1 then
        // picks the first volume.
        this.volumeId = this.getArguments().getString("extra_vol_id", "");
        // Clamps anything below -1 to -1. For example, -5 becomes -1, which means no jump.
        this.defaultPosition = Math.max(this.getArguments().getInt("extra_default_position", -1), -1);
    }

    /**
     * Posts the jump so it runs after the list has laid out. The position is shifted by the header
     * count and placed below the title area. Example: position 3 with 2 headers selects row 5. The
     * offset is the sum of two dimension resources, plus the status bar height on SDK 19 and
     * above.
     */
    private void scrollToPosition(final int position) {
        if(null != this.getKGPullListDelegate()) {
            this.getKGPullListDelegate().getListView().post(new Runnable() {
                public void run() {
                    android.widget.ListView listView = RankingRingtoneListFragment.this.getKGPullListDelegate().getListView();
                    int offset = RankingRingtoneListFragment.this.getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.oh) + RankingRingtoneListFragment.this.getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.ajj);
                    if(DisplayUtils.getSdkVersion() >= 19) {
                        offset += DisplayUtils.getStatusBarHeight();
                    }

                    listView.setSelectionFromTop(position + listView.getHeaderViewsCount(), offset);
                }
            });
            return;
        }
    }

    /**
     * Reacts to a rank change. It leaves edit mode, does nothing without a network, and otherwise
     * queues message 3. Removing pending message 3 first means a burst of events leads to one
     * reload.
     */
    public void onEvent(com.zaltatro.android.netmusic.bills.rankinglist.RankChangeEvent event) {
        if(event == null) {
            return;
        }

        if(this.getEditModeDelegate() != null && this.getEditModeDelegate().isEditMode()) {
            this.getEditModeDelegate().exitEditMode();
        }

        if(!DisplayUtils.checkNetwork(this.getActivity())) {
            return;
        }

        android.os.Message message = new android.os.Message();
        message.what = 3;
        message.arg1 = event.getRankId();
        this.messageHandler.removeMessages(3);
        this.messageHandler.sendMessage(message);
        return;
    }

    /**
     * Supplies the rank id that loadRankInfo fetches details for.
     */
    public int initTitleScroll() {
        return this.rankId;
    }

    /**
     * Inflates the header and wires the volume area and the detail button to onClick. Description,
     * volume name, volume button and the d3t view start hidden. The bottom divider is INVISIBLE,
     * so it keeps its space. Message 1 reveals the volume controls once a volume is found.
     */
    protected android.view.View createSlideHeaderView() {
        this.headerView = ((LayoutInflater)this.getContext().getSystemService("layout_inflater")).inflate(com.zaltatro.android.remix.R.layout.b6m, null);
        this.headerTitleView = (TextView)this.headerView.findViewById(com.zaltatro.android.remix.R.id.cup);
        this.lastTimeView = (TextView)this.headerView.findViewById(com.zaltatro.android.remix.R.id.d3w);
        this.descriptionView = (TextView)this.headerView.findViewById(com.zaltatro.android.remix.R.id.d3u);
        this.footerTextView2 = (TextView)this.headerView.findViewById(com.zaltatro.android.remix.R.id.dut);
        this.headerDividerView =  this.headerView.findViewById(com.zaltatro.android.remix.R.id.duu);
        this.bottomDivider = this.headerView.findViewById(com.zaltatro.android.remix.R.id.a5k);
        this.volumeButtonLayout = (FrameLayout)this.headerView.findViewById(com.zaltatro.android.remix.R.id.dq7);
        this.volumeNameView = (TextView)this.headerView.findViewById(com.zaltatro.android.remix.R.id.dq6);
        this.volumeButtonLayout.setOnClickListener(this);
        this.volumeNameView.setClickable(false);
        this.headerTitleView.setText(this.getRankListName());
        this.descriptionView.setText(this.rankDescription);
        this.headerView.setOnClickListener(this.headerClickListener);
        this.headerView.findViewById(com.zaltatro.android.remix.R.id.dq8).setOnClickListener(this);
        this.descriptionView.setVisibility(View.GONE);
        this.volumeNameView.setVisibility(View.GONE);
        this.volumeButtonLayout.setVisibility(View.GONE);
        this.bottomDivider.setVisibility(View.INVISIBLE);
        this.headerView.findViewById(com.zaltatro.android.remix.R.id.d3t).setVisibility(View.GONE);
        return this.headerView;
    }

    /**
     * Shares the current rank and volume. It requires a network, no open dialog and 500 ms since
     * the last accepted share click. The timestamp is updated before the list check, so a click on
     * an empty list still starts the 500 ms wait.
     */
    @Override
    public void onShareClick(View v) {
        if(!DisplayUtils.checkNetwork(this.getActivity())) {
            return;
        }

        if(this.ringtoneController != null && (this.ringtoneController.isShowing())) {
            return;
        }

        if(this.dialogShowing) {
            return;
        }

        if(System.currentTimeMillis() - this.lastClickTime < 500) {
            return;
        }

        this.lastClickTime = Long.valueOf(System.currentTimeMillis());
        // Sharing needs at least one loaded ringtone, because the name and singer of the first
        // item go into the share.
        if(this.ringtoneAdapter != null && this.ringtoneAdapter.getDatas() != null && this.ringtoneAdapter.getDatas().size() != 0) {
            // The volume id serves as the share date. Without one, publishTime is formatted as
            // yyyyMMdd.
            String date = TextUtils.isEmpty(this.volumeId) ? this.formatDate(this.publishTime) : this.volumeId;
            String imageUrl = DisplayUtils.getSizedImageUrl(this.getContext(), this.pendingUrl, 1, false);
            String volName = this.volumeNameView.getText().toString();
            String hot = this.ringtoneAdapter.getRingtone(0).getName();
            String highQ = this.ringtoneAdapter.getRingtone(0).getName();
            String soundQuality = this.ringtoneAdapter.getRingtone(0).getSingerName();
            Initiator initiator = Initiator.create(this.getPageKey());
            com.zaltatro.framework.share.common.ShareUtils.shareRankList(this.getActivity(), initiator, String.valueOf(this.rankId), String.valueOf(this.rankType), date, this.rankListName, imageUrl, "", volName, hot, highQ, soundQuality);
            BackgroundServiceUtil.trace(new EasyTraceTask(this.getApplicationContext(), EasyTraceEvent.SHARE_RANK_LIST).setSource(this.getSourcePath()));
            BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceKeys.RANK_RINGTONE_SHARE));
        }
    }

    /**
     * Converts seconds to milliseconds and formats the date in the device's default time zone.
     * Example: 86400 becomes 86,400,000 ms, which is "19700102" in UTC.
     */
    public String formatDate(long seconds) {
        Date date = new Date(Long.valueOf(1000 * seconds).longValue());
        return new SimpleDateFormat("yyyyMMdd").format(date);
    }

    /**
     * Routes header clicks. The volume name and volume button open the volume picker. dq8 opens
     * the detail page with allList true, which skips the jump URL.
     */
    public void handleClick(android.view.View v) {
        switch(v.getId()) {
            case com.zaltatro.android.remix.R.id.dq6:
            case com.zaltatro.android.remix.R.id.dq7: {
                this.createSongCountView();
                break;
            }
            case com.zaltatro.android.remix.R.id.dq8: {
                this.openDetailPage(true);
                break;
            }
        }
    }

    protected android.view.View createListLoadingView() {
        return ((android.view.LayoutInflater)this.getContext().getSystemService("layout_inflater")).inflate(com.zaltatro.android.remix.R.layout.bt9, null);
    }

    /**
     * With allList false and both jump values set, it opens the jump URL in a web fragment and
     * returns. Otherwise it shows the rank description dialog, provided the volume dialog is
     * closed, 500 ms have passed since the last share click, no detail dialog is open and a
     * description exists.
     */
    private void openDetailPage(boolean allList) {
        if(!allList && !TextUtils.isEmpty(this.jumpTitle) && !TextUtils.isEmpty(this.jumpUrl)) {
            Bundle webArgs = new Bundle();
            webArgs.putString("web_url", this.jumpUrl);
            webArgs.putString("web_title", this.jumpTitle);
            if(this.getCurrentFragment() != null) {
                this.getCurrentFragment().startFragment(KGFelxoWebFragment.class, webArgs);
            }
            return;
        }

        if(this.ringtoneController != null && (this.ringtoneController.isShowing())) {
            return;
        }

        long now = System.currentTimeMillis();
        if(now - this.lastClickTime < 500) {
            return;
        }

        if(!this.dialogShowing && !TextUtils.isEmpty(this.rankDescription)) {
            // Set before showing, and cleared only by the dismiss listener, so the flag covers the
            // dialog's whole lifetime.
            this.dialogShowing = true;
            Bundle dialogArgs = new Bundle();
            dialogArgs.putString("rank_title", this.rankListName);
            dialogArgs.putString("description", this.rankDescription);
            dialogArgs.putString("imageurl", this.imageSourceUrl);
            dialogArgs.putString("path", this.imageCacheKey);
            dialogArgs.putInt("type", DetailInfoDialog.TYPE_RANK);
            DetailInfoDialog dialog = new DetailInfoDialog(((DelegateFragment) this), dialogArgs, this.getSourcePath());
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    RankingRingtoneListFragment.this.dialogShowing = false;
                }
            });
            dialog.show();

            BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.RANK_RINGTONE_INTRO_CLICK));
            return;
        }

    }

    /**
     * Opens the volume picker. It needs a network and loaded staging data with at least one group.
     * The same guards as share and detail apply, except that this method does not update
     * lastClickTime.
     */
    private void createSongCountView() {
        if(!DisplayUtils.checkNetwork(this.getActivity())) {
            return;
        }

        if(this.stagingEntity == null || this.stagingEntity.getResponse() == null || this.stagingEntity.getInfos() == null || this.stagingEntity.getInfos().size() == 0) {
            return;
        }

        // The dialog is built once, so the staging data and start indexes given here are the ones
        // from the first open.
        if(this.ringtoneController == null) {
            this.ringtoneController = new RingtoneStagingDialog(this.getContext(), this.stagingEntity, this.volumeIndexes[0], this.volumeIndexes[1]);
        }

        if(this.ringtoneController != null && (this.ringtoneController.isShowing())) {
            return;
        }

        if(this.dialogShowing) {
            return;
        }

        long now = System.currentTimeMillis();
        if(now - this.lastClickTime < 500) {
            return;
        }

        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceKeys.RANK_RINGTONE_VOLUME_SELECT));
        // The confirm listener is replaced on every open. It reads the selection into
        // volumeIndexes, looks up the volume id and time, and sends them to the handler as message
        // 2. It dismisses the dialog in every case.
        this.ringtoneController.setOnConfirmListener(new View.OnClickListener() {
            public void onConfirm(View view) {
                String volId;
                int volTime;
                if(!DisplayUtils.checkNetwork(RankingRingtoneListFragment.this.getActivity())) {
                    RankingRingtoneListFragment.this.ringtoneController.dismiss();
                    return;
                }

                // Selection layout as used here and in message 2: [0] group name, [1] volume name,
                // [2] and [3] the index pair. Integer.valueOf throws if an index is not numeric.
                String[] selectInfo = RankingRingtoneListFragment.this.ringtoneController.getSelectedInfo();
                RankingRingtoneListFragment.this.volumeIndexes[0] = Integer.valueOf(selectInfo[2]).intValue();
                RankingRingtoneListFragment.this.volumeIndexes[1] = Integer.valueOf(selectInfo[3]).intValue();
                volId = RankingRingtoneListFragment.this.ringtoneController.getVolumeId(RankingRingtoneListFragment.this.volumeIndexes[0], RankingRingtoneListFragment.this.volumeIndexes[1]);
                volTime = RankingRingtoneListFragment.this.ringtoneController.getVolumeTime(RankingRingtoneListFragment.this.volumeIndexes[0], RankingRingtoneListFragment.this.volumeIndexes[1]);
                android.os.Message msg = new android.os.Message();
                msg.what = 2;
                msg.obj = selectInfo;
                Bundle bundle = new Bundle();
                bundle.putString("volid", volId);
                bundle.putInt("voltime", volTime);
                msg.setData(bundle);
                // Dropping a pending message 2 leaves only the latest pick to apply.
                RankingRingtoneListFragment.this.messageHandler.removeMessages(2);
                RankingRingtoneListFragment.this.messageHandler.sendMessage(msg);
                RankingRingtoneListFragment.this.ringtoneController.dismiss();
            }

            @Override
            public void onClick(View view) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(view);
                } catch(Throwable e) {
                }

                this.onConfirm(view);
            }
        });
        this.ringtoneController.show();
    }

    protected void showFailedState() {
        super.showFailedState();
}

    /**
     * Before the base class shows the list, it updates the tracker label, the timestamp text and
     * the share parameters.
     */
    protected void showListState() {
        this.hideBottomViews();
        this.createLoadMoreView();
        this.showEmptyView();
        super.showListState();
    }

    /**
     * Passes the volume label to the scroll tracker as extra data when a label exists.
     */
    private void hideBottomViews() {
        if(!TextUtils.isEmpty(this.volumeLabel)) {
            this.updateTitleSkin().setExtra(this.volumeLabel);
        }
    }

    /**
     * The first call after the launch uses the requested jump and then resets defaultPosition to
     * -1, so later calls fall back to the base behaviour.
     */
    protected void adjustListPadding() {
        if(this.defaultPosition >= 0) {
            this.scrollToPosition(this.defaultPosition);
            this.defaultPosition = -1;
        }
        else {
            super.adjustListPadding();
        }
    }

    /**
     * Creates the exposure tracker on first use with the rank name current at that time, then
     * returns the same instance. Scroll callbacks and showListState go through here, so the
     * tracker exists before scrolling is reported.
     */
    public ScrollStatisticsListener updateTitleSkin() {
        if(this.scrollTracker == null) {
            EasyTraceEvent event = new EasyTraceEvent(12086, "乐库排行榜-内页", "曝光", this.rankName);
            this.scrollTracker = new ScrollStatisticsListener(event, this.ringtoneAdapter);
            this.scrollTracker.setSource(this.getSourcePath());
        }
        return this.scrollTracker;
    }

    protected void onListScrollStateChanged(android.widget.AbsListView view, int scrollState) {
        super.onListScrollStateChanged(view, scrollState);
        this.updateTitleSkin().onScrollStateChanged(view, scrollState);
    }

    protected void onListScrolled(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        this.updateTitleSkin().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    protected void showEmptyResult() {
        if(com.zaltatro.common.utils.DebugLog.isDebug) {
            com.zaltatro.common.utils.DebugLog.log("BLUE", "rankingSongListFragment show no data");
        }

        super.showEmptyResult();
    }

    /**
     * Returns null while no volume is chosen. Otherwise it fetches the ringtones of volumeId.
     */
    protected RingtoneRankListRetEntity fetchRankList() throws Exception {
        return TextUtils.isEmpty(this.volumeId) ? null : new RingtoneRankListFetcher(this.getContext()).fetchRankList(this.volumeId, "");
    }

    /**
     * Writes the volume timestamp into the header. Example: a positive volumeTime formats to some
     * text T, and the view shows T, a space and the last-time-stamp string. With volumeTime 0 the
     * view keeps its previous text.
     */
    private void createLoadMoreView() {
        String text = this.initStateHelper();
        if(!TextUtils.isEmpty(text)) {
            text = text + " " + this.getContext().getString(com.zaltatro.common.R.string.kg_ranklist_last_time_stamp);
            if(this.fromMyAsset) {
                text = text + " ";
            }

            this.lastTimeView.setText(text);
        }
    }

    private String initStateHelper() {
        String text;
        if(this.volumeTime > 0) {
            text = StringUtils.formatTime(this.volumeTime);
        }
        else {
            text = "";
        }

        return text;
    }

    /**
     * After a skin change, the adapter refreshes and the entry button is repainted with the new
     * skin colors.
     */
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if(this.ringtoneAdapter != null) {
            this.ringtoneAdapter.refresh();
        }

        this.showLoadFailedView();
    }

    /**
     * The entry button is rebuilt on each resume, so an app installed or removed while away is
     * picked up.
     */
    public void onResume() {
        super.onResume();
        this.findFooterTextView(this.getView());
    }

    /**
     * Stops the rank-detail callback and releases the exposure tracker together with the view.
     */
    public void onDestroyView() {
        super.onDestroyView();
        if(this.loadSubscription != null) {
            this.loadSubscription.unsubscribe();
        }

        ScrollTrackerUtils.release(this.scrollTracker);
    }

    /**
     * Rank name followed by the formatted volume time. The time part is empty when volumeTime is
     * not positive.
     */
    public String getCloudIdentifySourceName() {
        return this.rankName + this.initStateHelper();
    }

    /**
     * Packs the rank and volume fields into an FmQueueInfo and serializes it with ChannelUtil.
     */
    private String showListContent() {
        FmQueueInfo fmQueueInfo = new FmQueueInfo();
        fmQueueInfo.rankId = this.rankId;
        fmQueueInfo.rankType = this.rankType;
        fmQueueInfo.dependId = this.dependId;
        fmQueueInfo.dependType = this.dependType;
        fmQueueInfo.rankName = this.rankName;
        fmQueueInfo.volumeId = this.volumeId;
        fmQueueInfo.description = this.rankDescription;
        return ChannelUtil.toJson(fmQueueInfo);
    }

    /**
     * Builds the share parameters off the main thread and stores them on it. The subscription is
     * not kept, so it is not cancelled with the view.
     */
    private void showEmptyView() {
        Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, String>() {
            @Override
            public String call(String input) {
                return this.buildShareParams(input);
            }

            public String buildShareParams(String input) {
                return RankingRingtoneListFragment.this.showListContent();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String shareParams) {
                this.applyShareParams(shareParams);
            }

            public void applyShareParams(String shareParams) {
                RankingRingtoneListFragment.this.shareParamsJson = shareParams;
            }
        });
    }

    /**
     * Adds the ringtone-app entry button to the root view, which is cast to RelativeLayout. Any
     * earlier button is removed first, so repeated resumes never stack buttons. The button appears
     * only when customType equals 8.
     */
    private void findFooterTextView(android.view.View view) {
        if(view == null) {
            return;
        }
        final RelativeLayout frameLayout = (RelativeLayout)view;
        if(this.ringtoneEntryView != null) {
            frameLayout.removeView(this.ringtoneEntryView);
            this.ringtoneEntryView = null;
        }

        this.ringtoneAppInstalled = this.isRingtoneAppInstalled();
        boolean hasFooter = false;
        if(customType == 8) {
            hasFooter = true;
        }

        if(!hasFooter) {
            return;
        }

        // Inflating with the root as parent but not attached gives RelativeLayout.LayoutParams,
        // which the cast below depends on.
        this.ringtoneEntryView = LayoutInflater.from(this.getContext()).inflate(this.ringtoneAppInstalled ? com.zaltatro.android.remix.R.layout.b6b : com.zaltatro.android.remix.R.layout.b6a, frameLayout, false);
        this.ringtoneEntryView.setOnClickListener(new View.OnClickListener() {
            public void onEntryClick(View v) {
                // When installed, it launches the app's start activity in a new task and shows a
                // toast. A missing activity shows a failure toast instead. The click is traced in
                // both cases.
                if(RankingRingtoneListFragment.this.ringtoneAppInstalled) {

                    try {
                        android.content.Intent intent = new Intent();
                        ComponentName cn = new ComponentName("com.zaltatro.android.ringtone", "com.zaltatro.android.ringtone.activity.WecomeActivity");
                        intent.setAction("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.LAUNCHER");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cn);
                        RankingRingtoneListFragment.this.startActivity(intent);
                        RankingRingtoneListFragment.this.showToast("正在打开乐听铃声，请稍候");
                    }
                    catch(ActivityNotFoundException e) {
                        RankingRingtoneListFragment.this.showFailToast("打开乐听铃声失败");
                    }

                    BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceKeys.RANK_RINGTONE_APP_ENTRY_CLICK).setIvar1("拉起独立铃声"));
                }
                else {
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", RankingRingtoneListFragment.ringtoneGuideUrl);
                    bundle.putBoolean("felxo_fragment_has_playing_bar", false);
                    RankingRingtoneListFragment.this.startFragment(KGFelxoWebFragment.class, bundle);
                    BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceKeys.RANK_RINGTONE_APP_ENTRY_CLICK).setIvar1("进入导量页"));
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                }
                catch(Throwable e) {
                }

                this.onEntryClick(v);
            }
        });
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.ringtoneEntryView.getLayoutParams();
        layoutParams.addRule(12);
        // Bottom margin is 105 dp when DisplayUtils asks for a large margin, else 85 dp.
        layoutParams.bottomMargin = DisplayUtils.dipToPx(DisplayUtils.needsLargeBottomMargin()? 105f:85f);

        // The installed variant gets a different alignment rule, a 15 dp right margin and a close
        // button that removes the entry until the next resume.
        if(this.ringtoneAppInstalled) {
            layoutParams.addRule(11);
            ((TextView)this.ringtoneEntryView.findViewById(com.tencent.talvarix.R.id.text)).setText("打开乐听铃声");
            layoutParams.rightMargin = DisplayUtils.dipToPx(15f);
            this.ringtoneEntryView.findViewById(com.zaltatro.common.R.id.close).setOnClickListener(new View.OnClickListener() {
                public void onCloseClick(View v) {
                    // Removal checks the root type again, since the close click can come after the
                    // view was replaced.
                    if(RankingRingtoneListFragment.this.ringtoneEntryView != null && RankingRingtoneListFragment.this.getView() instanceof RelativeLayout) {
                        ((RelativeLayout)RankingRingtoneListFragment.this.getView()).removeView(RankingRingtoneListFragment.this.ringtoneEntryView);
                        RankingRingtoneListFragment.this.ringtoneEntryView = null;
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                    }
                    catch(Throwable e) {
                    }

                    this.onCloseClick(v);
                }
            });
        }
        else {
            layoutParams.addRule(14);
            ((TextView)this.ringtoneEntryView.findViewById(com.tencent.talvarix.R.id.text)).setText("下载乐听铃声，畅享海量个性铃声");
        }

        // Adds the button, then paints its gradient background.
        frameLayout.addView(this.ringtoneEntryView, ((android.view.ViewGroup.LayoutParams)layoutParams));
        this.showLoadFailedView();
    }

    /**
     * Paints a left-to-right gradient between two skin colors. The corner radius is 17 dp for the
     * installed layout and 18 dp for the other.
     */
    private void showLoadFailedView() {
        if(this.ringtoneEntryView == null) {
            return;
        }

        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
        drawable.setCornerRadius(((float)DisplayUtils.dipToPx(this.ringtoneAppInstalled ? 17f : 18f)));
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        drawable.setColors(new int[]{SkinManager2.getInstance().getColor(SkinColorType.GRADIENT_COLOR), SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET)});
        this.ringtoneEntryView.setBackground(drawable);
    }

    /**
     * Any exception from the package lookup, including the one thrown for a missing package,
     * counts as not installed.
     */
    private boolean isRingtoneAppInstalled() {
        try {
            if(KGCommonApplication.getContext().getPackageManager().getPackageInfo("com.zaltatro.android.ringtone", 1) != null) {
                return true;
            }
        }
        catch(Exception e) {
        }

        return false;
    }

    public int getThisPage() {
        return 23;
    }

    /**
     * Shared click handler for the header's volume area and detail button. Tracking failures are
     * swallowed before dispatch.
     */
    public void onClick(View v) {
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
        }
        catch(Throwable e) {
        }

        this.handleClick(v);
    }

    /**
     * Runs on the background executor. It stores the fetched volumes in the field and then sends
     * message 1. The view updates happen in the handler, not in the task.
     */
    protected class LoadRankTask implements Runnable {
        protected LoadRankTask() {
            super();
        }

        public void run() {
            RingtoneStagingFetcher fetcher = new RingtoneStagingFetcher();
            RankingRingtoneListFragment.this.stagingEntity = fetcher.fetchStagingRingtones();
            // Removing a pending message 1 means overlapping reloads produce one handling of the
            // latest stored data.
            RankingRingtoneListFragment.this.messageHandler.removeMessages(1);
            RankingRingtoneListFragment.this.messageHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Static nested handler. dispatchMessage casts the fragment it was built with and routes by
     * msg.what.
     */
    private static class RingtoneListHandler extends FragmentMessageHandler {
        public RingtoneListHandler(RankingRingtoneListFragment fragment) {
            super(fragment);
        }

        protected void handleRankingMessage(RankingRingtoneListFragment fragment, android.os.Message msg) {
            switch(msg.what) {
                case 1: {  // staging volumes loaded
                    // Requires an OK response with a non-empty info list. The groups themselves
                    // come from getInfos, a TreeMap, so its keys are in ascending order.
                    if(fragment.stagingEntity != null && fragment.stagingEntity.isOK() && (fragment.stagingEntity.getResponse() != null) && fragment.stagingEntity.getResponse().getInfo_list() != null && fragment.stagingEntity.getResponse().getInfo_list().size() > 0) {
                        String[] keyArray = new String[0];
                        String[] groups = fragment.stagingEntity.getInfos().keySet().toArray(keyArray);
                        TreeMap<String, ArrayList<RingtoneStagingRetEntity.RingtoneStagingVol>> infos = fragment.stagingEntity.getInfos();
                        boolean find = false;
                        // With a volume id from the launch, every group is searched for it. The
                        // inner break and the find flag stop both loops at the first match.
                        if(!TextUtils.isEmpty(fragment.volumeId)) {
                            for(int i = 0; i < groups.length && !find; ++i) {
                                ArrayList<RingtoneStagingRetEntity.RingtoneStagingVol> vols = infos.get(groups[i]);
                                for(RingtoneStagingRetEntity.RingtoneStagingVol vol : vols) {
                                    if(!TextUtils.equals(fragment.volumeId, vol.getId())) {
                                        continue;
                                    }
                                    find = true;
                                    fragment.volumeName = vol.getVolume_Name();
                                    fragment.volumeTime = vol.getVolume_time();
                                    fragment.volumeLabel = groups[i] + "-" + vol.getVolume_Name();
                                    fragment.volumeNameView.setText(vol.getVolume_Name());
                                    break;
                                }
                            }
                        }
                        else if(groups.length > 0 && infos.get(groups[0]).size() > 0) {//设置默认选中的期
                            String title = (infos.get(groups[0]).get(0)).getVolume_Name();
                            fragment.volumeId = (infos.get(groups[0]).get(0)).getId();
                            fragment.volumeTime = (infos.get(groups[0]).get(0)).getVolume_time();
                            fragment.volumeName = title;
                            fragment.volumeLabel = groups[0] + "-" + title;
                            fragment.volumeNameView.setText(title);
                            find = true;
                        }

                        // A found volume reveals the picker controls. With none found, nextPage is
                        // reset to "".
                        if(find) {
                            fragment.volumeNameView.setVisibility(View.VISIBLE);
                            fragment.volumeButtonLayout.setVisibility(View.VISIBLE);
                            fragment.bottomDivider.setVisibility(View.VISIBLE);
                        }
                        else {
                            fragment.nextPage = "";
                        }
                    }
                    else {
                        // Failed or empty data hides the volume controls and sends the pending
                        // load report once, with the response code or "" when nothing came back.
                        fragment.volumeNameView.setVisibility(View.GONE);
                        fragment.bottomDivider.setVisibility(View.GONE);
                        fragment.volumeButtonLayout.setVisibility(View.GONE);
                        if(fragment.reportPending) {
                            fragment.reportPending = false;
                            RingtoneApmReporter.reportRecord(RingtoneApmReporter.buildRecord("E2", fragment.stagingEntity == null ? "" : fragment.stagingEntity.getResCode(), 1, ""));
                        }
                    }

                    // The load request is made on every path. fetchRankList returns null while
                    // volumeId is empty.
                    fragment.requestLoadMore();
                    break;
                }
                case 2: {  // volume picked in the dialog
                    String id = msg.getData().getString("volid");
                    int voltime = msg.getData().getInt("voltime");
                    // Only a different volume triggers a reload. It stops ringtone playback on the
                    // executor, clears headers, adapter and paging, and requests the new volume.
                    // Picking the current volume again skips all of this.
                    if(!fragment.volumeId.equals(id)) {
                        Runnable runnable = new Runnable() {
                            public void run() {
                                KGRingtonePlaybackServiceUtil.stopRingtone();
                            }
                        };

                        BackgroundExecutor.getInstance().execute(runnable);
                        fragment.removeHeaderViews();
                        fragment.volumeId = id;
                        fragment.volumeTime = voltime;
                        fragment.nextPage = "";
                        fragment.showContentHeader();
                        fragment.ringtoneAdapter.clearData();
                        fragment.notifyDataSetChanged(fragment.ringtoneAdapter);
                        fragment.requestLoadMore();
                    }

                    String[] selectedInfo = (String[])msg.obj;
                    // The name and label are updated even when the volume is unchanged, as long as
                    // a name was selected.
                    if(!TextUtils.isEmpty(selectedInfo[1])) {
                        fragment.volumeName = selectedInfo[1];
                        fragment.volumeLabel = selectedInfo[0] + "-" + selectedInfo[1];
                        fragment.volumeNameView.setText(selectedInfo[1]);
                    }
                    break;
                }
                case 3: {  // rank changed, reload the list
                    // Same reset as a new volume in message 2, but it keeps volumeId and does not
                    // stop playback.
                    fragment.removeHeaderViews();
                    fragment.nextPage = "";
                    fragment.showContentHeader();
                    fragment.ringtoneAdapter.clearData();
                    fragment.notifyDataSetChanged(fragment.ringtoneAdapter);
                    fragment.requestLoadMore();
                    break;
                }
            }
        }

        @Override
        protected void dispatchMessage(com.zaltatro.android.common.delegate.DelegateFragment fragment, Message msg) {
            this.handleRankingMessage(((RankingRingtoneListFragment)fragment), msg);
        }
    }

}
