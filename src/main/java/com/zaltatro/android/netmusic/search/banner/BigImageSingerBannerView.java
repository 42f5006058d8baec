/*
 * Renders a search-result banner for one singer entry. The constructor inflates the layout and
 * picks the singer item from the PlayStat events, then bindBanner fills in the image, title, count
 * line, two function buttons and an optional singer-radio chip. Each click handler runs the same
 * network and online checks first. It then records the search through playSong, reports a click
 * trace built from getBannerClickDescStr, and opens singer detail, a web page, a live room or an
 * album page. singerItem is read by most methods and may stay null, in which case nothing is
 * bound. Small banners added through addSmallBanner have their auto-scroll views restarted,
 * resumed and stopped by the lifecycle callbacks.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.zaltatro.android.albumsquare.square.content.AlbumContentAggregatedBaseFragment;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.netmusic.search.presenter.SearchRecommendPresenter;
import com.zaltatro.android.netmusic.search.widget.AutoHeadScrollView;
import com.zaltatro.android.netmusic.search.widget.BigBannerSingerFunctionView;
import com.zaltatro.android.netmusic.search.widget.SmallBannerView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import android.support.percent.PercentRelativeLayout;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.netmusic.entity.ListResponse;
import com.zaltatro.framework.netmusic.entity.PlayStat;
import com.zaltatro.framework.netmusic.entity.SongInfo3;
import com.zaltatro.framework.netmusic.label.ItemTypeLabel;
import com.zaltatro.framework.specialradio.SpecialRadioEntranceDelegate;
import com.zaltatro.framework.specialradio.util.RadioUiHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.KeywordTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceTask;

import java.util.ArrayList;
import java.util.List;

public class BigImageSingerBannerView extends BannerItemView {
    private ImageView bannerImage;
    private TextView titleText;
    private TextView subtitleText;
    private BigBannerSingerFunctionView primaryFunctionView;
    private BigBannerSingerFunctionView secondaryFunctionView;
    private View functionDivider;
    private LinearLayout smallBannerContainer;

    /**
     * The last event that passes the test in pickSingerItem, or null when none does; when null,
     * bindBanner binds nothing and the image click does nothing after the network checks.
     */
    private SongInfo3 singerItem;
    /**
     * Set only when setupRadioBanner builds the radio chip, so expose() has to null-check it.
     */
    private SpecialRadioEntranceDelegate specialRadio;
    private boolean initialized = false;
    /**
     * One entry per small banner added through addSmallBanner; an entry is null when the added
     * view has no scroll child, which is why every lifecycle loop checks for null.
     */
    private List<AutoHeadScrollView> scrollViews = new ArrayList<>();
    private PlayStat bannerData;

    public BigImageSingerBannerView(Context context, SearchMainFragment searchMainFragment, SearchPageContract searchPageContract, PlayStat data) {
        super(context, searchMainFragment, searchPageContract);
        this.bannerData = data;
        inflate(getContext(), R.layout.ccd, this);
        this.bannerImage = (ImageView) findViewById(R.id.luy);
        // Runs after layout so the image has a measured height, then gives the percent layout that
        // same height; if the image height is still 0 the layout params are left unchanged.
        bannerImage.post(new Runnable() {
            @Override
            public void run() {
                PercentRelativeLayout relativeLayout = (PercentRelativeLayout) findViewById(R.id.luz);
                ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
                if (params != null && bannerImage.getHeight() > 0) {
                    params.height = bannerImage.getHeight();
                    relativeLayout.setLayoutParams(params);
                }
            }
        });
        this.titleText = (TextView) findViewById(R.id.lv1);
        this.subtitleText = (TextView) findViewById(R.id.lv2);
        this.primaryFunctionView = (BigBannerSingerFunctionView) findViewById(R.id.lv3);
        this.secondaryFunctionView = (BigBannerSingerFunctionView) findViewById(R.id.lv5);
        this.functionDivider = findViewById(R.id.lv4);
        this.smallBannerContainer = (LinearLayout) findViewById(R.id.lv6);
        // Must run before bindBanner, which reads singerItem and binds nothing while it is null.
        pickSingerItem();
        bindBanner();
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {}
                // Offline states are checked in order: no network shows a toast, no online
                // environment shows the offline tip, and only after both pass does the click
                // record, report and navigate.
                if (!DisplayUtils.isNetworkAvailable(BigImageSingerBannerView.this.fragment.getContext())) {
                    BigImageSingerBannerView.this.fragment.showToast(R.string.c2a);
                    return;
                } else if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineTip(BigImageSingerBannerView.this.fragment.getContext());
                    return;
                } else if (BigImageSingerBannerView.this.singerItem != null) {
                    reportAndPlay();
                    openSingerDetail();
                }
            }
        });
        // An empty listener still makes the root clickable, so taps on the banner body are
        // consumed here rather than reaching the parent.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private Drawable getFollowBackground() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius((float) DisplayUtil.dpToPx(getContext(), 10.0f));
        gd.setColor(-1);
        gd.setAlpha(25);
        return gd;
    }

    private void reportAndPlay() {
        // Records the search with the singer name, whereas the radio, follow, live and pictorial
        // handlers pass the target id instead.
        playSong(this.singerItem.getSingerName());
        SearchReportHelper.reportBannerClick(this.delegate, EasyTraceKeys.EVENT_BANNER_CLICK, getBannerClickDescStr() + ":歌手页", this.fragment.searchText, this.fragment.getSearchKeyword(), BannerUtils.getTabName(this.delegate));
    }

    protected void playSong(String hashValue) {
        // Tab 1 adds a search record; tab 2 counts the action and enables tab 1; any other tab id
        // records nothing.
        if (this.delegate.getTabId() == 1) {
            this.fragment.addSearchRecord(7, hashValue, 0, 1);
        } else if (this.delegate.getTabId() == 2) {
            this.fragment.countSearchAction(7, hashValue, 0, 1);
            this.fragment.setTabEnabled(1, true);
        }
    }

    protected void openSingerDetail() {
        SingerInfo info = new SingerInfo();
        info.singerId = this.singerItem.getSingerId();
        info.mvCount = this.singerItem.getMvCount();
        info.singerName = this.singerItem.getSingerName();
        info.songCount = this.singerItem.getSongCount();
        info.albumCount = this.singerItem.getAlbumCount();
        info.imgUrl = this.singerItem.getImgUrl();
        Bundle bundle = new Bundle();
        bundle.putString("singer_search", this.singerItem.getSingerName());
        bundle.putInt("singer_id_search", this.singerItem.getSingerId());
        bundle.putString("title_key", this.singerItem.getSingerName());
        bundle.putString("apm_from_page_source", "search");
        bundle.putInt("title_type_key", 2);
        bundle.putInt("activity_index_key", 36);
        bundle.putBoolean("statis_from_search_key", true);
        // The identifier written into the fragment's own arguments is the path from
        // getSearchSource followed directly by the item title, with no separator.
        this.fragment.getArguments().putString("key_custom_identifier", getSearchSource() + this.singerItem.getTitle());
        // isFirstLoad is true only for the duration of startFragment and is reset right after it
        // returns.
        this.fragment.isFirstLoad = true;
        this.fragment.startFragment(SingerDetailFragment.class, bundle);
        this.fragment.isFirstLoad = false;
    }

    protected String getSearchSource() {
        int tabId = this.fragment.getTabValueAt(0);
        String tabName = SearchTraceTask.describeSearchType(tabId);
        // Only for tab value 5 with a non-empty current recommend tab name is that name appended
        // after a dash, giving a result shaped like type-name/bannerTab/拦截/歌手.
        if (5 == tabId && !TextUtils.isEmpty(SearchRecommendPresenter.currentTabName)) tabName = tabName + "-" + SearchRecommendPresenter.currentTabName;
        return tabName + "/" + BannerUtils.getTabName(this.delegate) + "/拦截/歌手";
    }

    public PlayStat getOtherInfoExcludeSinger() {
        PlayStat dataHolder = null;
        // Returns null when there is no banner data or no events; otherwise it works on a copy
        // whose event list is replaced, so bannerData keeps its events.
        if (!(this.bannerData == null || this.bannerData.getEvents() == null || this.bannerData.getEvents().isEmpty())) {
            dataHolder = PlayStat.copyOf(this.bannerData);
            List<SongInfo3> list = dataHolder.getEvents();
            List<SongInfo3> temp = new ArrayList<>();
            // At most two non-singer items are kept, or one when the singer radio entry is shown.
            int maxInterceptor = 2;
            if (isSpecialRadioAvailable()) {
                maxInterceptor = 1;
            }
            // Tracks whether the last kept item was pinned; skipped items do not update it, so a
            // pinned item directly after a kept pinned item is dropped.
            boolean lastPinned = false;
            for (int i = 0; i < list.size(); i++) {
                SongInfo3 item = list.get(i);
                // Drops the singer banner item itself using the same test as pickSingerItem, and
                // drops a pinned item that follows a kept pinned item.
                if (item.getItemType() == 4 && item.getStatusFlag() == 1 && !TextUtils.isEmpty(item.getBannerUrl()) || (lastPinned && item.isPinned())) {
                    continue;
                }
                lastPinned = item.isPinned();
                // Pinned items go to the front and non-pinned ones are appended only while there
                // is room; the trim below then drops the tail. Example with max 2 and events [A, B
                // pinned, C pinned, D]: A gives [A], B gives [B, A], C is skipped, and D is not
                // added because the list is full, so the result is [B, A].
                if (item.isPinned()) {
                    temp.add(0, item);
                } else if (temp.size() < maxInterceptor) {
                    temp.add(item);
                }
                int length = temp.size();
                if (length > maxInterceptor) {
                    temp.remove(length - 1);
                }
            }
            dataHolder.setEvents(temp);
        }
        return dataHolder;
    }

    public LinearLayout getLayoutSmallBanner() {
        return this.smallBannerContainer;
    }

    private void pickSingerItem() {
        if (this.bannerData != null && this.bannerData.getEvents() != null && !this.bannerData.getEvents().isEmpty()) {
            // Does not stop at the first match, so the last matching event wins.
            for (SongInfo3 item : this.bannerData.getEvents()) {
                if (item.getItemType() == 4 && item.getStatusFlag() == 1 && !TextUtils.isEmpty(item.getBannerUrl())) {
                    this.singerItem = item;
                }
            }
        }
    }

    private void bindBanner() {
        if (this.singerItem != null) {
            // Loads the banner as an ARGB_8888 bitmap with a fixed grey placeholder shown until
            // the image arrives.
            com.bumptech.glide.Glide.with(getContext()).load(this.singerItem.getBannerUrl()).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).placeholder(new ColorDrawable(Color.parseColor("#FFBDC0C3"))).into(this.bannerImage);
            this.titleText.setText(this.singerItem.getTitle());
            this.subtitleText.setText(buildCountText(this.singerItem));
            setupFunctionButtons(this.singerItem);
            setupRadioBanner(this.singerItem);
        }
    }

    private void setupRadioBanner(SongInfo3 item) {
        if (isSpecialRadioAvailable()) {
            this.smallBannerContainer.setVisibility(View.VISIBLE);
            SmallBannerView smallBannerView = new SmallBannerView(getContext());
            smallBannerView.setLeftDrawable(R.drawable.ejc);
            smallBannerView.setBannerText("歌手电台");
            // Width and height are both WRAP_CONTENT (-2), with a 10dp right margin separating the
            // chip from any later small banner.
            LinearLayout.LayoutParams linearLp = new LinearLayout.LayoutParams(-2, -2);
            linearLp.rightMargin = DisplayUtil.dpToPx(getContext(), 10.0f);
            addSmallBanner(smallBannerView, linearLp);
            // Sends a keyword exposure trace for the radio chip as soon as it is built, before any
            // click.
            SearchTraceReporter.traceEvent(new KeywordTraceTask(getContext(), EasyTraceKeys.EVENT_BANNER_KEYWORD).setKeyword(this.fragment.searchText).setSvar1(getBannerClickDescStr() + ":" + "歌手电台").setCustom("sct", BannerUtils.getTabName(this.delegate)).setFo("/搜索/" + this.fragment.searchText));
            this.specialRadio = new SpecialRadioEntranceDelegate(this.fragment, "singer", smallBannerView, null);
            this.specialRadio.setCallback(new SpecialRadioEntranceDelegate.EntranceCallback() {
                @Override
                public void notifyShowNormal() {
                }

                @Override
                public void notifyBeforeClick() {
                    // Runs before the delegate handles the click, recording the search with the
                    // singer's target id and reporting a radio click.
                    BigImageSingerBannerView.this.playSong(BigImageSingerBannerView.this.singerItem.getTargetId());
                    SearchReportHelper.reportBannerClick(BigImageSingerBannerView.this.delegate, EasyTraceKeys.EVENT_BANNER_CLICK, BigImageSingerBannerView.this.getBannerClickDescStr() + ":" + "歌手电台", BigImageSingerBannerView.this.fragment.searchText, BigImageSingerBannerView.this.fragment.getSearchKeyword(), BannerUtils.getTabName(BigImageSingerBannerView.this.delegate));
                }

                @Override
                public String getRadioId() {
                    // The radio id is the entity id turned into a string.
                    return "" + BigImageSingerBannerView.this.singerItem.getEntityId();
                }

                @Override
                public String getTargetId() {
                    return BigImageSingerBannerView.this.singerItem.getTargetId();
                }
            });
        }
    }

    private void setupFunctionButtons(SongInfo3 item) {
        // The follow mode takes precedence: a live singer that can be followed (room status 0)
        // gets mode 1, not a live mode.
        if (canFollow(item)) {
            this.primaryFunctionView.setBannerMode(1);
            this.primaryFunctionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {}
                    if (!DisplayUtils.isNetworkAvailable(BigImageSingerBannerView.this.fragment.getContext())) {
                        BigImageSingerBannerView.this.fragment.showToast(R.string.c2a);
                        return;
                    } else if (!EnvManager.isOnline()) {
                        DisplayUtils.showOfflineTip(BigImageSingerBannerView.this.fragment.getContext());
                        return;
                    } else {
                        NavigationUtils.startFelxoWebFragment(BigImageSingerBannerView.this.fragment, "", BigImageSingerBannerView.this.singerItem.getSourceUrl());
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.EVENT_FAN_CLICK).setFo(BigImageSingerBannerView.this.fragment.getSourcePath()).setSvar2(String.valueOf(BigImageSingerBannerView.this.singerItem.getEntityId())));
                        BigImageSingerBannerView.this.playSong(BigImageSingerBannerView.this.singerItem.getTargetId());
                        SearchReportHelper.reportBannerClick(BigImageSingerBannerView.this.delegate, EasyTraceKeys.EVENT_BANNER_CLICK, BigImageSingerBannerView.this.getBannerClickDescStr() + ":" + "粉丝说", BigImageSingerBannerView.this.fragment.searchText, BigImageSingerBannerView.this.fragment.getSearchKeyword(), BannerUtils.getTabName(BigImageSingerBannerView.this.delegate));
                    }
                }
            });
            // The fan-entry exposure event is reported at bind time, only in the follow branch.
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.EVENT_FAN_EXPOSE).setFo(this.fragment.getSourcePath()).setSvar2(String.valueOf(this.singerItem.getEntityId())));
        } else if (item.isLive()) {
            // Live exposure goes to the event listener whatever the live mode turns out to be.
            if (this.eventListener != null) {
                this.eventListener.onItemExpose(item);
            }
            // Mode 3 while live status is 1; otherwise mode 2 if the expire time is within the
            // last 60 days; otherwise the button and the divider are hidden, though the click
            // listener below is still set.
            if (item.getLiveStatus() == 1) {
                this.primaryFunctionView.setBannerMode(3);
            } else if (!isExpired(item.getExpireTime())) {
                this.primaryFunctionView.setBannerMode(2);
            } else {
                this.primaryFunctionView.setVisibility(View.GONE);
                this.functionDivider.setVisibility(View.GONE);
            }
            this.primaryFunctionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {}
                    if (!DisplayUtils.isNetworkAvailable(BigImageSingerBannerView.this.fragment.getContext())) {
                        BigImageSingerBannerView.this.fragment.showToast(R.string.c2a);
                        return;
                    } else if (!EnvManager.isOnline()) {
                        DisplayUtils.showOfflineTip(BigImageSingerBannerView.this.fragment.getContext());
                        return;
                    } else {
                        SearchReportHelper.reportBannerClick(BigImageSingerBannerView.this.delegate, EasyTraceKeys.EVENT_BANNER_CLICK, BigImageSingerBannerView.this.getBannerClickDescStr() + ":" + BigImageSingerBannerView.this.getLiveStateText(BigImageSingerBannerView.this.singerItem), BigImageSingerBannerView.this.fragment.searchText, BigImageSingerBannerView.this.fragment.getSearchKeyword(), BannerUtils.getTabName(BigImageSingerBannerView.this.delegate));
                        BigImageSingerBannerView.this.playSong(BigImageSingerBannerView.this.singerItem.getTargetId());
                        ListResponse.PageItem pageItem = new ListResponse.PageItem();
                        pageItem.setAnchorId(BigImageSingerBannerView.this.singerItem.getAnchorId());
                        pageItem.setTargetId(BigImageSingerBannerView.this.singerItem.getTargetId());
                        BigImageSingerBannerView.this.openLiveRoom(pageItem);
                        if (BigImageSingerBannerView.this.eventListener != null) {
                            BigImageSingerBannerView.this.eventListener.onItemClick(BigImageSingerBannerView.this.singerItem);
                        }
                    }
                }
            });
        } else {
            this.primaryFunctionView.setVisibility(View.GONE);
            this.functionDivider.setVisibility(View.GONE);
        }
        // The secondary button shows mode 4 only when the pictorial flag is 1; every other value
        // hides it together with the divider.
        if (item.getPictorialFlag() == 1) {
            this.secondaryFunctionView.setBannerMode(4);
            this.secondaryFunctionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {}
                    // Checks readiness through NavigationUtils first and returns silently on
                    // failure, then runs the same network and online checks as the other handlers.
                    if (!NavigationUtils.checkNetworkAndOsReady(BigImageSingerBannerView.this.fragment)) {
                        return;
                    }
                    if (!DisplayUtils.isNetworkAvailable(BigImageSingerBannerView.this.fragment.getContext())) {
                        BigImageSingerBannerView.this.fragment.showToast(R.string.c2a);
                    } else if (!EnvManager.isOnline()) {
                        DisplayUtils.showOfflineTip(BigImageSingerBannerView.this.fragment.getContext());
                    } else {
                        AlbumContentAggregatedBaseFragment.launchFromSearch(BigImageSingerBannerView.this.fragment, String.valueOf(BigImageSingerBannerView.this.singerItem.getEntityId()), BigImageSingerBannerView.this.singerItem.getTargetId());
                        BigImageSingerBannerView.this.playSong(BigImageSingerBannerView.this.singerItem.getTargetId());
                        SearchReportHelper.reportBannerClick(BigImageSingerBannerView.this.delegate, EasyTraceKeys.EVENT_BANNER_CLICK, BigImageSingerBannerView.this.getBannerClickDescStr() + ":" + "音乐画报", BigImageSingerBannerView.this.fragment.searchText, BigImageSingerBannerView.this.fragment.getSearchKeyword(), BannerUtils.getTabName(BigImageSingerBannerView.this.delegate));
                    }
                }
            });
            // Returns early so the hiding code below runs only when there is no pictorial entry;
            // the divider is hidden whenever either button is hidden.
            return;
        }
        this.secondaryFunctionView.setVisibility(View.GONE);
        this.functionDivider.setVisibility(View.GONE);
    }

    private void openLiveRoom(ListResponse.PageItem pageItem) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("flag_new_instance", true);
        bundle.putString("source", "fx_click_ting_play_bubble");
        this.fragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);
        LiveRoomEnterBuilder.obtain().setRoomId(pageItem.getRoomId()).setSongName(pageItem.getSongName()).setSource(Source.KAN_FROM_TING_SEARCH_PLAYING_ANCHOR).setLiveRoomType(LiveRoomType.PC).enter(this.fragment.getContext());
    }

    private String getLiveStateText(SongInfo3 item) {
        if (item.getLiveStatus() == 1) {
            return "直播中";
        }
        return "直播间";
    }

    private boolean isExpired(long expireTime) {
        // Zero or negative means no expire time and counts as expired.
        if (expireTime <= 0) {
            return true;
        }
        // Times are in seconds; 5184000 s is 60 days. For example, an expire time 61 days before
        // now gives 5270400 > 5184000, so it counts as expired, while one 10 days ago does not.
        if ((System.currentTimeMillis() / 1000) - expireTime > 5184000) {
            return true;
        }
        return false;
    }

    private String buildCountText(SongInfo3 item) {
        StringBuilder builder = new StringBuilder();
        // Each part is added only when its count is positive. For example, songs 12, MV 0 and
        // albums 3 give "歌曲:12   专辑:3"; if albums were 0 the text would end with three spaces.
        if (item.getSongCount() > 0) {
            builder.append("歌曲:").append(item.getSongCount()).append("   ");
        }
        if (item.getMvCount() > 0) {
            builder.append("MV:").append(item.getMvCount()).append("   ");
        }
        if (item.getAlbumCount() > 0) {
            builder.append("专辑:").append(item.getAlbumCount());
        }
        return builder.toString();
    }

    private boolean canFollow(SongInfo3 item) {
        // Requires follow flag 1 and a non-empty source URL, and, for live items, room status 0.
        return item.getFollowFlag() == 1 && !StringUtils.isEmpty(item.getSourceUrl()) && (!item.isLive() || item.getRoomStatus() == 0);
    }

    /**
     * The click text needs a singer entry; the expose text is empty without one.
     */
    @Override
    public String getBannerClickDescStr() {
        return ItemTypeLabel.describe(this.singerItem) + ":" + sanitizeDesc(this.singerItem.getTitle());
    }

    @Override
    public String getBannerExposeDescStr() {
        // Without a singer the exposure text is empty rather than built from a null item.
        if (this.singerItem == null) return "";
        return ItemTypeLabel.describe(this.singerItem) + ":" + sanitizeDesc(this.singerItem.getTitle()) + ":" + buildExposeSuffix(this.singerItem);
    }

    private String buildExposeSuffix(SongInfo3 item) {
        // Any item whose type is not 4 gets an empty suffix.
        if (item == null || item.getItemType() != 4) {
            return "";
        }
        String isLiveText = "0";
        if (item.isLive()) {
            if (item.getLiveStatus() == 1) {
                isLiveText = "1";
            } else if (!isExpired(item.getExpireTime())) {
                isLiveText = "2";
            }
        }
        String isFollowText = "0";
        // Follow overrides the live value, matching setupFunctionButtons, where a followable item
        // shows the follow mode instead of a live mode.
        if (canFollow(item)) {
            isFollowText = "1";
            isLiveText = "0";
        }
        // Format is live:0:follow:pictorial, where the second field is always 0. For example, a
        // live item with status 1, not followable and with pictorial flag 1 gives "1:0:0:1".
        return isLiveText + ":" + 0 + ":" + isFollowText + ":" + (item.getPictorialFlag() == 1 ? "1" : "0");
    }

    @Override
    public void expose() {
        // Exposing the banner cancels any requests the radio delegate has started.
        if (this.specialRadio != null) {
            this.specialRadio.cancelRequests();
        }
    }

    private boolean isSpecialRadioAvailable() {
        // The radio chip needs a singer, radio flag 1 and permission from RadioUiHelper;
        // getOtherInfoExcludeSinger uses the same check to drop its limit to one item.
        return this.singerItem != null && this.singerItem.getRadioFlag() == 1 && RadioUiHelper.isSeekAllowed();
    }

    public void addSmallBanner(View smallBanner, ViewGroup.LayoutParams lp) {
        this.smallBannerContainer.addView(smallBanner, lp);
        // findViewById may return null here when the banner has no scroll child; the lifecycle
        // loops skip such entries.
        this.scrollViews.add(smallBanner.findViewById(R.id.kif));
        // Runs only once a second banner has been added, and adjusts the first child, which is
        // either a SmallBannerView itself or contains one.
        if (this.smallBannerContainer.getChildCount() > 1) {
            View childView = this.smallBannerContainer.getChildAt(0);
            SmallBannerView radioSmallBanner = null;
            if (childView instanceof SmallBannerView) {
                radioSmallBanner = (SmallBannerView) childView;
            } else {
                radioSmallBanner = (SmallBannerView) childView.findViewById(R.id.lvk);
            }
            TextView mTvText1 = (TextView) childView.findViewById(R.id.kie);
            // The first child's text is capped only when it has a text view and no radio banner
            // with visible content. For example, a 1080px-wide screen gives a maximum width of
            // 594px.
            if (mTvText1 != null && (radioSmallBanner == null || !radioSmallBanner.hasVisibleContent())) {
                mTvText1.setMaxWidth((int) (((double) DisplayUtils.getScreenWidth()) * 0.55d));
            }
            if (radioSmallBanner != null) {
                radioSmallBanner.setLimitText(true);
            }
        }
    }

    @Override
    public void onShow() {
        // Showing the banner restarts every recorded scroll view from the beginning.
        for (AutoHeadScrollView view : this.scrollViews) {
            if (view != null) {
                view.restart();
            }
        }
    }

    @Override
    public void onBannerClick() {
        // A banner click resumes scrolling rather than restarting it.
        for (AutoHeadScrollView view : this.scrollViews) {
            if (view != null) {
                view.resume();
            }
        }
    }

    @Override
    public void onHide() {
        for (AutoHeadScrollView view : this.scrollViews) {
            // Hiding stops scrolling; onShow or onRecycle restarts it.
            if (view != null) {
                view.stop();
            }
        }
    }

    @Override
    public void onRecycle() {
        for (AutoHeadScrollView view : this.scrollViews) {
            if (view != null) {
                // Recycling restarts the scroll views, the same as onShow.
                view.restart();
            }
        }
    }
}
