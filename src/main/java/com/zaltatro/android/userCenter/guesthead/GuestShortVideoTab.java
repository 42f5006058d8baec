/*
 * Shows a user's short-video works as a horizontal list of at most ten cards in a user-center tab,
 * and handles playing and sharing one of them. Data comes either from the network in loadData or
 * from a JSON cache in loadLocalData. Both paths end in showOpus, which fills OpusAdapter, sets
 * the tab's load state and rewrites the cache when the shown user is the logged-in user. Card taps
 * and the title's "more" button go out through OpusActionListener, so the host decides what they
 * do, while playOpus and doShare are public entry points for the host to call. The constructor
 * registers with EventBus, and release must be called to unregister it, cancel a pending play
 * check and dismiss the loading dialog.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.navigation.cctab.stats.CcTabStats;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.sv.SvModeUtils;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.share.callback.ShareListener;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.wid.SkinGuestHeadTextView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.fanxing.ShortVideoConfig;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.core.util.NumberUtils;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.JsonUtils;
import com.zaltatro.fanxing.shortvideo.event.SvLvOpusEditEvent;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.util.FanxingUtils;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.framework.musicfees.MusicFeesHelper;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.shortvideo.provider.ISvInvokMainFuncProvider;
import com.zaltatro.shortvideo.provider.SvDataProvider;
import com.zaltatro.shortvideo.rx.SimpleErrorAction;
import com.zaltatro.shortvideo.util.SvDialogUtil;
import com.zaltatro.shortvideoplay.shortvideo.usercenter.entity.SvpLvOpus;
import com.zaltatro.shortvideoplay.shortvideo.usercenter.protocol.OpusListRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Uses many members of BaseGuestHeadDelegate, such as context, rootView, kgRecyclerView,
 * layoutManager, mUserId, guestMode, autoLoad and the load-state calls. initRecyclerView runs
 * inside this constructor and uses kgRecyclerView, so the base constructor has to create it first.
 */
public class GuestShortVideoTab extends BaseGuestHeadDelegate {
    private static final String TAG = GuestShortVideoTab.class.getSimpleName();

    /**
     * Callbacks to the host. onItemClick fires when a card is tapped. onOpusLoaded fires only from
     * the title's "more" button, with the last shown data, and not when loading finishes.
     */
    public interface OpusActionListener {
        void onItemClick(SvpLvOpus.SvpLvItem item);

        void onOpusLoaded(SvpLvOpus opus);
    }

    /**
     * Base of the share page link; doShare appends the query string to it.
     */
    protected final String CC_URL = "http://share.example/staticPub/rmobile/shortVideo/views/index.html";
    private OpusActionListener listener;
    private OpusAdapter guestChuanChuanAdapter;
    private SvpLvOpus currentOpus; // 当前数据实例，用于点击更多时透传参数
    /**
     * The pending fee check started by playOpus, kept so that a newer tap or release can cancel it
     * before it opens the player.
     */
    private Subscription playSubscription;
    /**
     * Created on the first showLoading call and reused after that.
     */
    private Dialog loadingDialog;

    private SkinGuestHeadTextView titleView;
    /**
     * String resources used as share title formats: the first takes the nickname and the song
     * name, the second only the song name.
     */
    private int mShareTitleWithAuthorName = R.string.crn;
    private int mShareTitleWithoutAuthorName = R.string.cro;
    /**
     * Set by loadData only when the request is actually sent; onEventMainThread reloads with this
     * value.
     */
    private long userid;

    private View headerView;

    /**
     * Registers this object with EventBus as its last step, so release must run to unregister it,
     * or the bus keeps a reference to the tab.
     */
    public GuestShortVideoTab(Context context, long userid) {
        super(context, R.layout.bg5, userid);
        initRecyclerView(rootView);
        initTitle("竖屏MV", "更多", new View.OnClickListener() {
            // Calls the listener only when one is set, but reports the click statistic either way,
            // tagged with guest or owner mode and the shown user id.
            private void handleMoreClick(View v) {
                if (listener != null) {
                    listener.onOpusLoaded(currentOpus);
                    UmsAgent.onEventWithId(GuestShortVideoTab.this.context, "fx_cc_ucenter_opus_tab_more_btn_click");
                }
                StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.MUSIC_TAB_MORE_CLICK)
                        .setFt("音乐tab各栏目点击更多-竖屏MV").setSvar1(guestMode ? "客态" : "主态")
                        .setSvar2("" + mUserId));
            }

            @Override
            public void onClick(View v) {
                // Errors from click collection are swallowed, so a failing collector never blocks
                // the button's own action.
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable throwable) {
                }
                handleMoreClick(v);
            }
        });
        EventBus.getDefault().register(this);
    }

    /**
     * The passed view serves only as a null check; the adapter is set on the inherited
     * kgRecyclerView.
     */
    public void initRecyclerView(View headerView) {
        if (null == headerView)
            return;

        guestChuanChuanAdapter = new OpusAdapter();
        kgRecyclerView.setAdapter(guestChuanChuanAdapter);
        kgRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reports only when scrolling stops and the list can move in at least one
                // direction, so a list that fits on screen sends no slide event.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        (kgRecyclerView.canScrollHorizontally(1) || kgRecyclerView.canScrollHorizontally(-1))) {
                    // Observable.just reads the last visible position at once, when the scroll
                    // stops. Only the report waits one second, so it carries the resting position,
                    // e.g. 6 if the card at index 6 was the last one visible.
                    Observable.just(layoutManager.findLastVisibleItemPosition())
                            .delaySubscription(1000L, TimeUnit.MILLISECONDS).subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer pos) {
                            StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.MUSIC_TAB_SLIDE)
                                    .setFt("音乐tab滑动-竖屏MV").setIvarr2(pos + "").setSvar1(guestMode ? "客态" : "主态")
                                    .setSvar2("" + mUserId));
                        }
                    });
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Undoes the constructor's EventBus registration and cancels the pending play check, so its
     * callback cannot open the player after the tab is gone.
     */
    @Override
    public void release() {
        super.release();

        EventBus.getDefault().unregister(this);
        if (playSubscription != null) {
            playSubscription.unsubscribe();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * EventBus calls this on the main thread for each SvLvOpusEditEvent. It reloads only while the
     * tab is alive and the stored userid is the logged-in user.
     */
    public void onEventMainThread(SvLvOpusEditEvent event) {
        if (!isReleased() && userid == UserPrefs.getValidUserId()) {
            loadData(userid);
        }
    }

    public void setListener(OpusActionListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the share link from CC_URL with pageType=0, videoId, videoType=1 and a fromType
     * picked by a config flag. The two user-id parameters are added only when each id is positive,
     * so a user whose ids are both 0 gets neither.
     */
    public void doShare(final SvpLvOpus.SvpLvItem item) {
        final StringBuilder builder = new StringBuilder();
        builder.append(CC_URL);
        builder.append("?");
        builder.append("pageType=" + 0);
        builder.append("&videoId=" + item.getLvId());
        builder.append("&videoType=" + 1);
        if (ConfigManager.getInstance().getBoolean(AppConstants.CONFIG_SHARE_FROM_KUGOU)) {
            builder.append("&fromType=kugou");
        } else {
            builder.append("&fromType=duanku");
        }
        if (builder.length() > 0) {
            long fxUserId = GlobalUser.getFanxingUserId();
            if (fxUserId > 0) {
                builder.append("&fxid=" +
                        fxUserId);
            }
        }
        if (builder.length() > 0) {
            long kugouId = GlobalUser.getKugouUserId();
            if (kugouId > 0) {
                builder.append("&kugouId=" +
                        GlobalUser.getKugouUserId());

            }
        }

        // Uses the title format without an author when nick_name is empty, so the title never
        // shows a blank author.
        final String title = TextUtils.isEmpty(item.nick_name) ? context.getResources().getString(mShareTitleWithoutAuthorName, item.songName) :
                context.getResources().getString(mShareTitleWithAuthorName, item.nick_name, item.songName);
        // The first entry of item.covers is the share image. An empty or missing list shares no
        // image.
        final String img = CollectionUtils.isEmpty(item.covers) ? "" : item.covers.get(0);
        final String shareUrl = builder.toString();
        final ShareCustomContent shareContent = new ShareCustomContent();
        shareContent.setTitle(title);
        shareContent
                .setContent("来星河短片，轻松导演专属音乐剧情");
        shareContent.setImageUrl(img);
        shareContent.setUrl(shareUrl);
        shareContent.setSource("我的/竖屏MVtab");
        final Initiator initiator = Initiator.create(1213L, "");
        // Map of the work's fields handed to the share call along with shareContent; sourceFrom is
        // always the string "5".
        HashMap<String, Object> ccDataMap = new HashMap<>();
        ccDataMap.put("lvid", item.lvidstr);
        ccDataMap.put("mixid", item.mixid);
        ccDataMap.put("hash", item.hash);
        ccDataMap.put("singer", item.singer);
        ccDataMap.put("songName", item.songName);
        ccDataMap.put("covers", item.covers);
        ccDataMap.put("sourceFrom", "5");
        ccDataMap.put("chunType", item.type);
        // lvItemType is set to 5 on the item itself before the exposure report, so the stats calls
        // and any later user of this item see that value.
        item.lvItemType = 5;
        CcTabStats.reportShareExpo(item);

        ShareUtils.shareCCContent(context, initiator, shareContent,
                ccDataMap, false, new ShareListener() {
                    @Override
                    public void onShareSuccess() {
                        // Reads the shareType field last written by onShareProgress; it holds 0 if
                        // no progress callback has come yet.
                        CcTabStats.reportShareSuccess(item, shareType);
                    }

                    @Override
                    public void onShareStart() {
                    }

                    @Override
                    public void onShareProgress(int shareType) {
                        // The share type is kept on the tab because onShareSuccess reads this field,
                        // not a parameter of its own.
                        GuestShortVideoTab.this.shareType = shareType;
                        CcTabStats.reportShareClick(item, GuestShortVideoTab.this.shareType);
                    }

                    @Override
                    public void onShareFailure() {
                    }
                }, 3, "分享到");
    }

    /**
     * Starts at 0 and is written only by onShareProgress.
     */
    int shareType = 0;

    /**
     * True once showOpus has received any non-null result, even one with an empty list.
     */
    public boolean isLoadSucceed() {
        return isLoadSucceed;
    }

    boolean isLoadSucceed = false;


    @Override
    public void loadData(long userid) {
        // Only a config value of exactly 1 turns the request on. The default 0, any other value,
        // or a userid of 0 goes straight to loadEmpty.
        int switch_enable = ShortVideoConfig.getInt("sv_enable_new_opus_list", 0);
        boolean enableNewOpusList = switch_enable == 1;
        if (userid != 0 && enableNewOpusList) {
            this.userid = userid;

            // A failure shows the fail state while nothing is shown yet, and leaves the cache alone.
            new OpusListRequest(context).request(userid, 0, 10, new DataCallback(SvpLvOpus.class) {
                @Override
                public void success(Object data, long tagReq) {
                    // data is cast without a check, so a null result reaches showOpus and appears
                    // as a failure, unless a list is already on screen.
                    handleOpusResult((SvpLvOpus) data, tagReq);
                }

                private void handleOpusResult(SvpLvOpus svpLvOpus, long tagReq) {
                    // Drops responses that arrive after release.
                    if (isReleased())
                        return;
                    showOpus(svpLvOpus);
                }

                @Override
                public void fail(int errCode, String errMsg, ErrorType errorType) {
                    if (isReleased() || autoLoad)
                        return;
                    loadFail(9);
                }
            });
            return;
        }
        loadEmpty(9);
    }

    /**
     * Shows the cached copy of the logged-in user's list, if there is one, without a network call;
     * it returns at once when isGuest(userid) is true.
     */
    public void loadLocalData(final long userid) {
        if (isGuest(userid)) {
            return;
        }

        // observeOn(Schedulers.io()) right after just moves the map, with its preference read and
        // Gson parse, off the main thread. The result then comes back on the main thread for the
        // views.
        Subscription sub = Observable.just(userid).observeOn(Schedulers.io())
                .map(new Func1<Long, SvpLvOpus>() {
                    @Override
                    public SvpLvOpus call(Long uid) {
                        SvpLvOpus opus = null;
                        // Reads the cache only when uid is the logged-in user, the same rule
                        // showOpus uses to write it; for anyone else opus stays null.
                        if (UserPrefs.getValidUserId() == uid) {
                            String ccVideo = getPreferenceValue("UserCenterCCVideo", uid + "");
                            // An empty or absent value, which showOpus writes for an empty list,
                            // leaves opus null, so nothing is shown.
                            if (!TextUtils.isEmpty(ccVideo))
                                opus = new Gson().fromJson(ccVideo, SvpLvOpus.class);
                        }
                        FxLog.debug("loadLocalData  SvpLvOpus = " + opus);
                        return opus;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SvpLvOpus>() {

                    @Override
                    public void call(SvpLvOpus svpLvOpus) {
                        applyOpus(svpLvOpus);
                    }


                    private void applyOpus(SvpLvOpus svpLvOpus) {
                        // A missing cache leaves the tab as it is instead of showing a fail state.
                        if (svpLvOpus == null) {
                            return;
                        }
                        showOpus(svpLvOpus);
                    }
                });
        // Kept in the inherited subscriptions collection rather than in a field of its own.
        subscriptions.add(sub);
    }

    /**
     * Single sink for both network and cached results. The cache write uses the same key and
     * user-id string that loadLocalData reads back with getPreferenceValue.
     */
    public void showOpus(final SvpLvOpus svpLvOpus) {
        if (svpLvOpus != null && !isLoadSucceed) {
            isLoadSucceed = true;
        }
        // Non-empty list case. For example, a result with count 25 and 12 items sets the title tip
        // to 25 and hands all 12 to the adapter, which shows 10.
        if (svpLvOpus != null && !CollectionUtils.isEmpty(svpLvOpus.list)) {
            if (UserPrefs.getValidUserId() == mUserId) { // 只缓存登录用户数据
                try {
                    String json = JsonUtils.toJson(svpLvOpus);
                    FxLog.debug("put json " + json);
                    reportAsync("UserCenterCCVideo", UserPrefs.getValidUserId() + "", json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            currentOpus = svpLvOpus;
            // autoLoad marks that cards are on screen; later empty results and failed loads leave
            // those cards in place.
            autoLoad = true;
            itemTitleView.setTipNum(svpLvOpus.count);
            UmsAgent.onEventWithId(context, "fx_cc_ucenter_opus_tab_expose");
            guestChuanChuanAdapter.setData(svpLvOpus.list);
            loadResult(9, true, true);
        } else {
            if (UserPrefs.getValidUserId() == mUserId) {
                try {
                    // Writes an empty string, so the next loadLocalData finds no cached list for
                    // this user.
                    reportAsync("UserCenterCCVideo", UserPrefs.getValidUserId() + "", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (autoLoad) {
                return;
            }

            // A null result means no data at all and gives the fail state; a non-null result with
            // an empty list gives the empty state.
            if (svpLvOpus == null)
                loadFail(9);
            else
                loadEmpty(9);
        }
    }


    /**
     * Keeps its own list of items, filled only by setData.
     */
    private class OpusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<SvpLvOpus.SvpLvItem> items = new ArrayList<>();

        OpusAdapter() {

        }

        /**
         * A null list is ignored and the current items stay; any other list replaces them all.
         */
        void setData(List<SvpLvOpus.SvpLvItem> items) {
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OpusViewHolder(LayoutInflater.from(context)
                    .inflate(com.zaltatro.common.R.layout.sv_userpage_cc_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SvpLvOpus.SvpLvItem item = getItem(position);
            ((OpusViewHolder) holder).bindItem(item);
        }

        private SvpLvOpus.SvpLvItem getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public int getItemCount() {
            int size = items.size();
            // Caps the rows at 10: a list of 12 shows 10 cards, a list of 3 shows 3.
            return size > 10 ? 10 : size;
        }

        private class OpusViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout cardLayout;
            public ImageView playIcon;
            public ImageView coverImage;
            public ImageView cover1;
            public ImageView cover2;
            public ImageView cover3;
            public ImageView cover4;
            public TextView songNameView;
            public View rewardView;
            public LinearLayout imageLayout;
            private final View infoLayout;
            private View rootView;
            private TextView likeView;

            /**
             * Looks up every child view once per holder, and tints the song-name icons here so it
             * happens once per holder and not on every bind.
             */
            public OpusViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                cardLayout = (RelativeLayout) itemView.findViewById(com.zaltatro.common.R.id.rl_sv_cc);
                infoLayout = itemView.findViewById(com.zaltatro.common.R.id.ll_cc_info_layout);
                imageLayout = (LinearLayout) itemView.findViewById(com.zaltatro.common.R.id.dk_montage_imgs_layout);
                rewardView = itemView.findViewById(com.zaltatro.common.R.id.sv_cc_opus_reward);
                coverImage = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.dk_montage_img);
                cover1 = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.dk_montage_img_1);
                cover2 = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.dk_montage_img_2);
                cover3 = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.dk_montage_img_3);
                cover4 = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.dk_montage_img_4);
                playIcon = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.dk_montage_play_icon);
                songNameView = (TextView) itemView.findViewById(com.zaltatro.common.R.id.tv_song_name);
                tintDrawables(songNameView);
                likeView = (TextView) itemView.findViewById(com.zaltatro.common.R.id.svp_like_tv);
            }

            private void tintDrawables(TextView textView) {
                Drawable[] drawables = textView.getCompoundDrawables();
                if (drawables == null) return;
                for (Drawable d : drawables) {
                    if (d != null) {
                        // mutate gives this view its own drawable state, so the color filter does
                        // not change the same drawable used elsewhere.
                        Drawable drawable = d.mutate();
                        int color = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT, 0.8f);
                        // An alpha of 255 gives 255 % 255 = 0 and therefore the plain color
                        // filter. A partly transparent color, e.g. alpha 204, gives 0.8 and the
                        // alpha-aware filter.
                        float alpha = (Color.alpha(color) % 255) / 255.0f;
                        ColorFilter tintFilter = alpha > 0.0f ? SkinManager2.createAlphaColorFilter(color) : SkinManager2.createColorFilter(color);
                        drawable.setColorFilter(tintFilter);
                    }
                }
            }

            /**
             * 加载封面
             */
            private void loadCover(ImageView view, String url, final int defaultResId) {
                // null becomes "", so the url can be stored as the tag and compared.
                if (url == null) {
                    url = "";
                }
                if (ViewUtils.isTagEqual(view, url)) {
                    // 如果要加载的url已经加载过则不再自动获取
                    return;
                }
                // Stored before the Glide request starts, so a rebind with the same url while the
                // image is still loading is also skipped.
                view.setTag(url);
                com.bumptech.glide.Glide.with(view.getContext())
                        .load(url)
                        .placeholder(defaultResId)
                        .error(defaultResId)
                        .into(view);
            }

            /**
             * A null item leaves whatever the recycled holder showed last.
             */
            public void bindItem(final SvpLvOpus.SvpLvItem item) {
                if (null == item)
                    return;

                cardLayout.setVisibility(View.VISIBLE);
                // A new listener is made on each bind and captures this item, so a recycled holder
                // never reports the card it showed before.
                cardLayout.setOnClickListener(new View.OnClickListener() {

                    private void handleCardClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().collectClick(v);
                        } catch (Throwable throwable) {
                        }
                        handleCardClick(v);
                    }
                });

                final List<String> covers = item.covers;
                String cover = item.cover;
                if (!CollectionUtils.isEmpty(covers)) {
                    // item.cover takes priority; the first entry of covers is used only when
                    // item.cover is empty.
                    if (TextUtils.isEmpty(cover)) {
                        cover = getCoverAt(covers, 0);
                    }
                    // Non-vertical works show a four-tile montage from covers 0 to 3. getCoverAt
                    // gives "" past the end of the list, so with 2 covers, tiles 3 and 4 get ""
                    // and show the default image set as placeholder and error.
                    if (!item.vertical) {
                        imageLayout.setVisibility(View.VISIBLE);
                        loadCover(cover1, getCoverAt(covers, 0), com.zaltatro.common.R.drawable.fx_listen_short_video_default_img);
                        loadCover(cover2, getCoverAt(covers, 1), com.zaltatro.common.R.drawable.fx_listen_short_video_default_img);
                        loadCover(cover3, getCoverAt(covers, 2), com.zaltatro.common.R.drawable.fx_listen_short_video_default_img);
                        loadCover(cover4, getCoverAt(covers, 3), com.zaltatro.common.R.drawable.fx_listen_short_video_default_img);
                    } else {
                        imageLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    coverImage.setImageResource(com.zaltatro.common.R.drawable.fx_listen_short_video_default_img);
                    // Tags are cleared together with the default images, so the tag no longer
                    // names the url the view showed before, and a later loadCover of that url
                    // loads it again.
                    coverImage.setTag(null);
                    if (!item.vertical) {
                        imageLayout.setVisibility(View.VISIBLE);
                        cover1.setImageResource(com.zaltatro.common.R.drawable.fx_listen_short_video_default_img);
                        cover2.setImageResource(com.zaltatro.common.R.drawable.fx_listen_short_video_default_img);
                        cover3.setImageResource(com.zaltatro.common.R.drawable.fx_listen_short_video_default_img);
                        cover4.setImageResource(com.zaltatro.common.R.drawable.fx_listen_short_video_default_img);
                        cover1.setTag(null);
                        cover2.setTag(null);
                        cover3.setTag(null);
                        cover4.setTag(null);
                    } else {
                        imageLayout.setVisibility(View.INVISIBLE);
                    }
                }
                // 加载显示图片
                loadCover(coverImage, cover, com.zaltatro.common.R.drawable.fx_listen_short_video_default_img);
                // Any nonzero rewardStatus counts as rewarded. INVISIBLE keeps the view's space,
                // so the card layout stays the same either way.
                final boolean isReward = item.rewardStatus != 0;
                rewardView.setVisibility(isReward ? View.VISIBLE : View.INVISIBLE);
                rewardView.setOnClickListener(new View.OnClickListener() {

                    private void handleRewardClick(View v) {
                        ISvInvokMainFuncProvider mainFuncProvider = (ISvInvokMainFuncProvider) SvDataProvider.getInstance().getProvider
                                ("ISvInvokMainFuncProvider");
                        // Does nothing when the provider is not registered or the item has no
                        // videoId, because the url is built from it.
                        if (mainFuncProvider == null || TextUtils.isEmpty(item.videoId))
                            return;
                        String url = SvModeUtils.getRewardUrl() + "?videoId=" + item.videoId;
                        mainFuncProvider.openWebActivity(v.getContext(), url, "短视频");
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().collectClick(v);
                        } catch (Throwable throwable) {
                        }
                        handleRewardClick(v);
                    }
                });

                // Shows the item's views count as formatted by NumberUtils.
                likeView.setText(NumberUtils.formatCount(item.views));

                // Both the song name and the hash must be present. The text is "song - singer",
                // e.g. songName "Rain" and singer "Lee" give "Rain - Lee".
                if (!TextUtils.isEmpty(item.songName) && !TextUtils.isEmpty(item.hash)) {
                    final String singerAuthor = " - " + item.singer;
                    String songDesc = item.songName + singerAuthor;

                    songNameView.setVisibility(View.VISIBLE);
                    songNameView.setText(songDesc);
                } else {
                    songNameView.setVisibility(View.INVISIBLE);
                }
            }

            /**
             * Returns "" instead of throwing when the position is past the end of the list.
             */
            private String getCoverAt(List<String> covers, int position) {
                return covers.size() > position ? covers.get(position) : "";
            }


        }
    }

    /**
     * Checks network, network readiness, player style and system support, in that order; each
     * failed check ends the call. Only after all of them pass does the fee check start.
     */
    public void playOpus(final SvpLvOpus.SvpLvItem item) {
        if (null == item) return;

        // Cancels an earlier unfinished check, so only the latest tap can open the player.
        if (playSubscription != null) {
            playSubscription.unsubscribe();
        }

        if (!DisplayUtil.isNetworkAvailable(context)) {
            ToastUtils.show(context, "未找到可用的网络连接");
            return;
        }
        if (!UserPrefs.isNetworkReady()) {
            // handleNotReady runs only while the context is an Activity that is not finishing; in
            // every case the method then returns.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                FanxingUtils.handleNotReady(context);
            }
            return;
        }

        if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.Run) {
            ToastUtils.show(context, "该模式暂不支持播放竖屏MV");
            return;
        }

        if (!SvModeUtils.isSupportSvMode()) {
            ToastUtils.show(context, "当前系统暂不支持播放，请升级到高版本系统");
            return;
        }

        UmsAgent.onEventWithTwoParams(context, "fx_cc_ucenter_opus_tab_enter_player", "", item.getLvId(), "" + item.mixLvType);
        showLoading(true);
        // The fee check runs on the io scheduler, and its result is handled on the main thread,
        // where the toasts, the player start and the dialog are touched.
        playSubscription = Observable.just(1)
                .map(new Func1<Integer, MusicFeesHelper.Result>() {
                    @Override
                    public MusicFeesHelper.Result call(Integer next) {
                        return MusicFeesHelper.check(item.singer, item.songName, item.hash, item.mixid);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MusicFeesHelper.Result>() {
                    @Override
                    public void call(MusicFeesHelper.Result info) {
                        // Only a successful and playable result opens the player. Every path here,
                        // and the error action too, ends by hiding the loading dialog.
                        if (info.isSuccess()) {
                            if (info.isPlayable()) {
                                startPlayActivity(buildPlayBundle(item.getLvId(), info.getSong()));
                            } else {
                                ToastUtils.show(KGCommonApplication.getContext(),
                                        "因歌曲版权所限，暂无法播放视频");
                            }
                        } else {
                            ToastUtils.show(KGCommonApplication.getContext(), "播放竖屏MV失败");
                        }
                        showLoading(false);
                    }
                }, new SimpleErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        ToastUtils.show(KGCommonApplication.getContext(), "播放竖屏MV失败");
                        showLoading(false);
                    }
                });
    }

    /**
     * 初始化参数
     */
    private Bundle buildPlayBundle(String lvId, KGSong song) {
        // Besides building the extras, this sets the play source in PlayerSettings, so calling it
        // changes that setting even if the player never starts.
        Bundle args = new Bundle();
        args.putString("vstr_id", lvId);
        args.putParcelable("song", song);
        PlayerSettings.setCcPlaySource(4);
        return args;
    }

    private void startPlayActivity(final Bundle args) {
        // Uses the root view's context, not the field. The player activity class is found by name
        // at run time, and if it is absent the exception is caught and a failure toast is shown.
        final Context context = getRootView().getContext();
        try {
            Class<?> mediaActivityClass = Class.forName("com.zaltatro.android.app.MediaActivity");
            Intent intent = new Intent();
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of that activity forward by
            // finishing the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("com.zaltatro.android.show_playpage");
            intent.setClass(context, mediaActivityClass);
            if (args != null) intent.putExtras(args);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(KGCommonApplication.getContext(), "播放竖屏MV失败");
        }
    }

    /**
     * Creates the dialog on first use. A true value skips show when the dialog is already showing,
     * so repeated calls don't stack; false always dismisses, whether or not it is shown.
     */
    public void showLoading(boolean isLoading) {
        if (loadingDialog == null) {
            loadingDialog = SvDialogUtil.createLoadingDialog(context);
        }
        if (isLoading) {
            if (!loadingDialog.isShowing()) loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }
}
