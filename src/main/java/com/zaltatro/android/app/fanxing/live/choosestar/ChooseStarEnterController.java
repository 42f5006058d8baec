/*
 * Controls a homepage "choose star" entrance whose mode comes from the config key
 * fx_homepage_chooseanchor_enable. checkShow reads the mode and builds the entrance view once;
 * mode 1 opens a configured web link, mode 2 opens a video player and shows animated avatars from
 * a recommend list fetched over HTTP. setPageShow triggers that fetch at most once per refresh
 * interval and otherwise redraws from the cached list. The controller registers with EventBus on
 * construction and unregisters in deactivate; its events force a fetch or re-run checkShow and
 * replay the last page state.
 */
package com.zaltatro.android.app.fanxing.live.choosestar;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.fanxing.classify.convert.ClickThrottle;
import com.zaltatro.android.app.fanxing.delegate.BaseDelegate;
import com.zaltatro.android.app.fanxing.live.view.ChooseStarAvatarAnimView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.SystemConfig;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.core.net.http.FanxingHttpClient;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.event.SystemConfigUpdateFinishEvent;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.shortvideo.choosestar.entity.RecommendListEntity;
import com.zaltatro.fanxing.shortvideo.choosestar.entity.RefreshChooseStarEnterAvatarEvent;
import com.zaltatro.fanxing.shortvideo.choosestar.entity.VideoCardEntity;
import com.zaltatro.fanxing.shortvideo.choosestar.statistics.ChooseStarStatistics;
import com.zaltatro.fanxing.shortvideo.player.mvp.playlist.PlaylistCache;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.fanxing.util.HookLauncher;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 速选主播控制器
 */
public class ChooseStarEnterController extends BaseDelegate {
    private static final String TAG = ChooseStarEnterController.class.getSimpleName();
    private View rootView;
    private ChooseStarAvatarAnimView animView;
    private ImageView avatarView;
    private List<OpusInfo> videoList = new ArrayList<>();
    /**
     * Guards every path that touches rootView, animView or avatarView, since they are only looked
     * up in initView.
     */
    private boolean isViewInitialized = false;
    private int enterSwitch = 0;//入口开关：0不显示，1跳转链接，2显示动态头像
    /**
     * Keeps at most one recommend-list request in flight; success, a null model and failure all
     * clear it.
     */
    private boolean isLoading = false;
    /**
     * Default 300000 ms; replaced by the server's refresh field in seconds times 1000 after each
     * successful fetch.
     */
    private long refreshIntervalMs = 5 * 60 * 1000;//请求刷新间隔
    /**
     * 0 means no request has been made yet, which forces the first page show to fetch.
     */
    private long lastRequestTime = 0;//最近一次请求时间
    private int maxVideoCount = 3;
    /**
     * Remembered even before the view exists so a config update can replay it.
     */
    private boolean isPageShown = false;

    public ChooseStarEnterController(Activity activity) {
        super(activity);
        // Events arrive through the onEventMainThread methods below.
        EventBus.getDefault().register(this);
    }

    @Override
    public String getTag() {
        return getClass().getSimpleName();
    }

    @Override
    public void setView(View view) {
        super.setView(view);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        // Later calls only re-show the existing root view, so the click listener and the show
        // statistic are set up once.
        if (isViewInitialized) {
            rootView.setVisibility(View.VISIBLE);
            return;
        }
        // Without a bound view the flag stays false and a later call retries.
        if (view == null) {
            return;
        }
        FxLog.log(TAG,"initVIew()");
        rootView = view.findViewById(R.id.hn5);
        rootView.setVisibility(View.VISIBLE);
        animView = (ChooseStarAvatarAnimView) rootView.findViewById(R.id.gbv);
        avatarView = (ImageView) rootView.findViewById(R.id.gbu);
        // A configured image URL loads through Glide with the bundled drawable as placeholder and
        // fallback; an empty URL uses that drawable directly.
        if (TextUtils.isEmpty(getImageUrl())) {
            avatarView.setImageResource(R.drawable.brs);
        } else {
            Glide.with(getActivity()).load(getImageUrl())
                    .placeholder(R.drawable.brs).
                    error(R.drawable.brs).into(avatarView);
        }
        TextView textView = (TextView) rootView.findViewById(R.id.gbw);
        textView.setText(getTitle());

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
		    try {
			    DataCollector.getInstance().collect(v);
		    } catch (Throwable e) {
		    }
                    // Clicks inside ClickThrottle's 1 s window are ignored.
                    if (!ClickThrottle.allowClickAfter1s()) {
                        return;
                    }
                    ChooseStarStatistics.reportEvent(getActivity(), "fx_select_star_click");
                    if (enterSwitch == 1) {
                        HookLauncher.startWebActivityWithFlag(getActivity(), "", getLink(), true);
                    } else if (enterSwitch == 2) {
                        Bundle param = new Bundle();
                        param.putInt("key.from", 60);
                        // The list is copied so a later clear and addAll on videoList cannot
                        // change the cached playlist; an empty list leaves the cache as it was.
                        if (!CollectionUtils.isEmpty(videoList)) {
                            PlaylistCache.setCurrentList(new ArrayList<>(videoList));
                        }
                        LiveListNavigator.startChooseStarPlayerActivity(getActivity(), param);
                    }
            }
        });
        isViewInitialized = true;
        // Reported only on the first initialization, not on re-shows.
        ChooseStarStatistics.reportEvent(getActivity(), "fx_select_star_show");
    }

    /**
     * Returns whether the root view ends up visible. Mode 1 with an empty link does not build the
     * view, so it returns false unless the view was already built and visible.
     */
    public boolean checkShow() {
        boolean isShow = false;
        // Read on every call so a changed config switches the mode.
        enterSwitch = SystemConfig.getInt("fx_homepage_chooseanchor_enable", 0);
        if (enterSwitch == 1) {
            String link = getLink();
            if (!TextUtils.isEmpty(link)) {
                initView();
            }
        } else if (enterSwitch == 2) {
            initView();
        } else {
            if (rootView != null) {
                rootView.setVisibility(View.GONE);
            }
        }
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
            isShow = true;
        }
        FxLog.log(TAG,"checkShow()->mEnterSwitch:" + enterSwitch + " isShow:" + isShow);
        return isShow;
    }

    /**
     * Depends on checkShow having run, since only it sets enterSwitch and builds the view; outside
     * mode 2 only the flag is kept.
     */
    public void setPageShow(boolean isShow) {
        isPageShown = isShow;
        if (!isViewInitialized || enterSwitch != 2) {
            return;
        }
        FxLog.log(TAG,"pageShow()->mIsPageShow:" + isPageShown);
        // Showing either starts a fetch, whose success redraws the avatars, or redraws at once
        // from the cached list.
        if (isShow) {
            if (!shouldRefresh()) {//未发起请求时用已有数据刷新头像
                updateAnimLayout(videoList);
            }
        } else {
            // Hiding stops the avatar animation but keeps the list for the next show.
            if (animView != null) {
                animView.stopAnimation();
            }
        }
    }

    /**
     * Example: a last request at 1000000 ms with a 300000 ms interval fetches again once the clock
     * reaches 1300000. With a server interval of 0, every page show fetches.
     */
    private boolean shouldRefresh() {
        long currentMs = System.currentTimeMillis();
        boolean isRefresh = false;
        if (lastRequestTime == 0) {//没请求过数据
            isRefresh = true;
        } else if (lastRequestTime + refreshIntervalMs > currentMs) {//未到刷新间隔时间
            isRefresh = false;
        } else {//需要刷新
            isRefresh = true;
        }
        if (!isRefresh) {
            return false;
        }
        // Recorded before the request, so a request that is dropped or fails still waits a full
        // interval.
        lastRequestTime = currentMs;
        requestVideoCards();
        return true;
    }

    private void requestVideoCards() {
        // A call during an in-flight request is dropped, not queued.
        if (isLoading) {
            return;
        }
        FxLog.log(TAG,"getVideoCardData()");
        Activity activity = getActivity();
        isLoading = true;
        HashMap<String, Object> args = new HashMap<>();
        args.put("appid", String.valueOf(DisplayUtils.getAppId()));
        // User id and token are sent only for a logged-in user with a positive id.
        if (GlobalUser.getKugouUserId() > 0) {
            args.put("kugouId", String.valueOf(GlobalUser.getKugouUserId()));
            args.put("token", GlobalUser.getToken());
        }
        args.put("page", "1");
        args.put("pageSize", "10");
        if (activity != null) {
            args.put("deviceid", DisplayUtil.getDeviceId(getActivity()));
        }
        String url = ConfigManager.getInstance().getConfigValue(ConfigKeys.CHOOSE_STAR_RECOMMEND_LIST_URL);
        // Falls back to the built-in endpoint when the config has no URL.
        if (TextUtils.isEmpty(url)) {
            url = "https://fx1.service.example/fxservice/offline_content/chooseStar/recommendList";
        }
        FanxingHttpClient.getInstance().newRequest().url(url).params(args).
                execute(new DataCallback(RecommendListEntity.class) {
                    @Override
                    public void success(Object _model, long startTime) {
                        RecommendListEntity model = (RecommendListEntity) _model;
                        // A null model clears the loading flag without touching the list or the
                        // interval.
                        if (model == null) {
                            isLoading = false;
                            return;
                        }
                        // Null entries and entries whose conversion returns null are skipped.
                        List<OpusInfo> list = new ArrayList<>();
                        if (!CollectionUtils.isEmpty(model.list)) {
                            for (VideoCardEntity entity : model.list) {
                                if (entity == null) {
                                    continue;
                                }
                                OpusInfo info = entity.coverToOpusInfo();
                                if (info == null) {
                                    continue;
                                }
                                list.add(info);
                            }
                        }
                        if (!CollectionUtils.isEmpty(list)) {//过滤掉空数据，避免之前有数据之后数据为空
                            videoList.clear();
                            videoList.addAll(list);
                        }
                        // Redraws even when the response was empty, using the previous list.
                        updateAnimLayout(videoList);
                        refreshIntervalMs = model.refresh * 1000;
                        isLoading = false;
                    }

                    @Override
                    public void fail(int errCode, String errMsg, ErrorType errorType) {
                        isLoading = false;
                    }
                });
    }

    private void updateAnimLayout(List<OpusInfo> videoList) {
        // Skips before initView has found animView and avatarView, and after deactivation.
        if (!isViewInitialized || isInactive()) {
            return;
        }
        FxLog.log(TAG,"initAnimLayout()->videoList.size:" + (CollectionUtils.isEmpty(videoList) ?
                0 : videoList.size()));
        // The animated view is shown when showAvatars reports it can display the list; otherwise
        // the static avatar stays.
        boolean isShowAnim = animView.showAvatars(videoList);
        if (isShowAnim) {
            avatarView.setVisibility(View.GONE);
            animView.setVisibility(View.VISIBLE);
        } else {
            avatarView.setVisibility(View.VISIBLE);
            animView.setVisibility(View.GONE);
        }
    }

    /**
     * Forces a fetch regardless of the refresh interval and without updating lastRequestTime.
     */
    public void onEventMainThread(RefreshChooseStarEnterAvatarEvent event) {
        if (isInactive()) {
            return;
        }
        FxLog.log(TAG,"RefreshChooseStarEnterAvatarEvent");
        requestVideoCards();
    }

    public void onEventMainThread(SystemConfigUpdateFinishEvent event) {
        if (isInactive()) {
            return;
        }
        FxLog.log(TAG,"SystemConfigUpdateFinishEvent");
        // checkShow runs first so setPageShow sees the new mode and an initialized view.
        checkShow();
        setPageShow(isPageShown);
    }

    private String getLink() {
        return SystemConfig.getString("fx_homepage_chooseanchor_link", "");
    }

    private String getImageUrl() {
        return SystemConfig.getString("fx_homepage_chooseanchor_imageurl", "");
    }

    private String getTitle() {
        return SystemConfig.getString("fx_homepage_chooseanchor_title", "速选主播");
    }
}
