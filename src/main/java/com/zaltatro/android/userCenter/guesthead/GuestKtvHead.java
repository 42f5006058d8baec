/*
 * Shows a user-centre header section with a user's karaoke works in a fixed set of item slots
 * taken from the layout. The constructor collects one holder per child ViewGroup and registers on
 * EventBus; release unregisters. loadData fetches the works on an IO thread, and loadLocalData
 * reads the cached copy for the logged-in user. Both bind through bindGuestInfo on the main
 * thread, which fills the slots, shows badges and score icons, and switches between the content,
 * empty and failed states. A UserCenterRefreshEvent rebinds the last good data.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.event.UserCenterRefreshEvent;
import com.zaltatro.android.userCenter.util.CountTextFormatter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.plugin.loader.ClassLoaderHelper;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.ShareInfo;
import com.zaltatro.common.userCenter.PlayerOpus;
import com.zaltatro.common.userCenter.request.PlayerInfoApi;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.icon.BadgeManager;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GuestKtvHead extends BaseGuestHeadDelegate {
    /**
     * Ensures that the exposure statistic is reported at most once per instance.
     */
    private boolean hasExposed = false;

    private View contentView;
    private ViewGroup itemContainer;
    private ArrayList<OpusItemHolder> itemHolders;
    private KtvListener listener;
    /**
     * Last info that had items; kept so that a refresh event can rebind it without a new request.
     */
    private ShareInfo guestInfo;

    public GuestKtvHead(Context context, long userId) {
        super(context, R.layout.bgl, userId);

        contentView = rootView.getChildAt(0);
        itemContainer = (ViewGroup) rootView.findViewById(R.id.brm);
        itemHolders = new ArrayList<>();
        int count = itemContainer.getChildCount();
        // Only ViewGroup children become slots, so the number of slots equals the number of
        // ViewGroup children in the container, and that number limits how many works are shown.
        for (int i = 0; i < count; i++) {
            if (itemContainer.getChildAt(i) instanceof ViewGroup) {
                itemHolders.add(new OpusItemHolder(itemContainer.getChildAt(i)));
            }
        }

        // 添加标题控件
        initTitle("K歌", "更多", new View.OnClickListener() {
            public void handleClick(View v) {
                if (listener != null) {
                    listener.onMoreClick();
                }
                // Unlike the listener call, this statistic is reported on every click, even
                // without a listener; svar1 tells guest mode from owner mode.
                StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.KTV_MORE_CLICK)
                        .setFt("音乐tab各栏目点击更多-K歌")
                        .setSvar1(guestMode ? "客态" : "主态")
                        .setSvar2(mUserId + ""));
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        // Needed for onEventMainThread to receive refresh events; release must be called to undo
        // it.
        EventBus.getDefault().register(this);
    }

    @Override
    public String getEmptyText() {
        return "您还没有K歌作品，让声音展现魅力吧";
    }

    @Override
    public String getEmptyBtnTxt() {
        return "去试试";
    }

    @Override
    public void onEmptyBtnClick() {
        startKtvPlayOpusFragment();
    }

    /**
     * Waits for the KTV module through observeModule, then opens "SongMainFragment" with an empty
     * Bundle; errors go to EmptyCallback.
     */
    private void startKtvPlayOpusFragment() {
        KtvModuleManager.observeModule("ContactListAdapter.java#startKtvPlayOpusFragment").subscribe(new Action1() {
            @Override
            public void call(Object ob) {
                openOpusFragment((KtvDialogFactory) ob);
            }
            private void openOpusFragment(KtvDialogFactory ktvDialogFactory) {
                ktvDialogFactory.getKtvTarget().startFragment("SongMainFragment", new Bundle());
            }
        }, new EmptyCallback());
    }

    @Override
    public void expose() {
        if (!hasExposed) {
            hasExposed = true;
            StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.KTV_EXPOSE)
                    .setSvar1(guestMode ? "客态" : "主态")
                    .setSvar2(mUserId + ""));
        }
    }

    @Override
    public void release() {
        super.release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread; with no successful bind yet there is nothing to
     * refresh.
     */
    public void onEventMainThread(UserCenterRefreshEvent event) {
        if (guestInfo != null) {
            bindGuestInfo(guestInfo);
        }
    }

    public void setListener(KtvListener listener) {
        this.listener = listener;
    }

    /**
     * A null info or a total other than 1 counts as failure, and calls loadFail only while
     * autoLoad is false, so content that is already shown stays. With items, the slots are filled
     * in order; without items, loadEmpty is called, again only before the first successful bind.
     */
    public void bindGuestInfo(final ShareInfo guestInfo) {
        if (guestInfo == null || guestInfo.getTotal() != 1) {
            if (!autoLoad) {
                loadFail(6);
            }
            return;
        }

        if (guestInfo.hasItems()) {
            this.guestInfo = guestInfo;
            contentView.setVisibility(View.VISIBLE);
            loadResult(6, true, true);
            autoLoad = true;

            // The title badge shows the value from getPage.
            itemTitleView.setTipNum(guestInfo.getPage());

            int itemCount = guestInfo.getItems().size();
            int holderCount = itemHolders.size();
            for (int i = 0; i < holderCount; i++) {
                final OpusItemHolder holder = itemHolders.get(i);
                // Slots beyond the number of works are made INVISIBLE, so they keep their space;
                // for example, 2 works in 3 slots leave the third slot blank but still laid out.
                if (i >= itemCount) {
                    holder.itemView.setVisibility(View.INVISIBLE);
                    continue;
                }

                holder.itemView.setVisibility(View.VISIBLE);
                final PlayerOpus item = guestInfo.getItems().get(i);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable e) {
                        }
                        handleClick(v);
                    }
                });

                final PlayerOpus detail = guestInfo.getItems().get(i);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.coverImage.getLayoutParams();
                // The cover is forced to a square whose side is getSamllWidth.
                params.width = getSamllWidth();
                params.height = getSamllWidth();
                holder.coverImage.setLayoutParams(params);

                holder.titleText.setText(detail.getOpusName());
                holder.countText.setText(CountTextFormatter.formatCount(detail.getListenNum()));
                if (TextUtils.isEmpty(detail.getScore())) {
                    holder.levelIcon.setVisibility(View.GONE);
                } else {
                    holder.levelIcon.setVisibility(View.VISIBLE);
                    // A zero result means no level icon could be resolved, so the icon is hidden
                    // as when there is no score.
                    int res = getScoreLevel(detail.getScore());
                    if (res > 0) {
                        holder.levelIcon.setImageResource(res);
                    } else {
                        holder.levelIcon.setVisibility(View.GONE);
                    }
                }

                // Opus types 8, 3, 5, 10 and 6 each map to their own badge from BadgeManager; any
                // other type hides the tag icon.
                if (detail.getOpusType() == 8) {
                    holder.tagIcon.setVisibility(View.VISIBLE);
                    holder.tagIcon.setImageDrawable(BadgeManager.getInstance().getBadge(context, 163857));
                } else if (detail.getOpusType() == 3) {
                    holder.tagIcon.setVisibility(View.VISIBLE);
                    holder.tagIcon.setImageDrawable(BadgeManager.getInstance().getBadge(context, 163858));
                } else if (detail.getOpusType() == 5) {
                    holder.tagIcon.setVisibility(View.VISIBLE);
                    holder.tagIcon.setImageDrawable(BadgeManager.getInstance().getBadge(context, 163859));
                } else if (detail.getOpusType() == 10) {
                    holder.tagIcon.setVisibility(View.VISIBLE);
                    holder.tagIcon.setImageDrawable(BadgeManager.getInstance().getBadge(context, 163860));
                } else if (detail.getOpusType() == 6) {
                    holder.tagIcon.setVisibility(View.VISIBLE);
                    holder.tagIcon.setImageDrawable(BadgeManager.getInstance().getBadge(context, 163861));
                } else {
                    holder.tagIcon.setVisibility(View.GONE);
                }

                // 封面使用240尺寸
                String coverUrl = !TextUtils.isEmpty(detail.getCoverUrl()) ? detail.getCoverUrl().replaceFirst("/120/", "/240/") : "";
                // An empty cover URL is passed to Glide as an empty string, with the placeholder
                // set.
                Glide.with(context).load(coverUrl).placeholder(R.drawable.f4k).crossFade().into(holder.coverImage);
            }

        } else if (!autoLoad) {
            loadEmpty(6);
        }
    }

    /**
     * Returns a drawable resource id, or 0. If the check on ANDROIDKTV passes, it loads the helper
     * class by name and calls decryptAverageScore by reflection; that call fills the one-element
     * levelText array as an out-parameter. The first float and that text then go to
     * getLevelForSmallIconRest. Any exception is logged and leaves 0. If the check fails,
     * onKtvUnavailable fires, once for every scored work bound.
     */
    private int getScoreLevel(String score) {
        int result = 0;
        String[] levelText = new String[1];
        if (net.wequick.small.a.f_2.a(context).a(net.wequick.small.g_2.ANDROIDKTV)) {
            try {
                Class<?> clz = ClassLoaderHelper.loadClass("com.zaltatro.ktv.android.record.helper.SongScoreHelper");
                if (clz != null) {
                    float[] encodedScore = (float[]) clz.getDeclaredMethod("decryptAverageScore", String.class, String[].class)
                            .invoke(null, score, levelText);
                    result = (int) clz.getDeclaredMethod("getLevelForSmallIconRest", float.class, String.class)
                            .invoke(null, encodedScore[0], levelText[0]);
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        } else {
            if (listener != null) {
                listener.onKtvUnavailable();
            }
        }
        return result;
    }

    public void loadLocalData(long userId) {
        // Guests have no local cache, so nothing is read for them.
        if (isGuest(userId)) {
            return;
        }

        Subscription subscription = rx.Observable.just(userId)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, ShareInfo>() {
                    @Override
                    public ShareInfo call(Long userId) {
                        ShareInfo shareInfo = new ShareInfo();
                        if (UserPrefs.getValidUserId() == userId) {
                            String jsonStr = getPreferenceValue("UserCenterKTVProduction", userId + "");
                            // Returning null makes the subscriber skip binding, so an empty cache
                            // leaves the section unchanged.
                            if (TextUtils.isEmpty(jsonStr)) {
                                return null;
                            }
                            PlayerInfoApi.parsePlayerInfo(shareInfo, jsonStr);
                        }
                        return shareInfo;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShareInfo>() {
                    @Override
                    public void call(ShareInfo shareInfo) {
                        if (shareInfo != null) {
                            bindGuestInfo(shareInfo);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void loadData(long userId) {
        // Unlike the effect section, this method does not read the cache; loadLocalData is a
        // separate entry point.
        Subscription subscription = rx.Observable.just(userId)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, ShareInfo>() {
                    @Override
                    public ShareInfo call(Long userId) {
                        return PlayerInfoApi.fetchPlayerInfo(userId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShareInfo>() {
                    @Override
                    public void call(ShareInfo shareInfo) {
                        bindGuestInfo(shareInfo);

                        // Caches the value of url under "UserCenterKTVProduction", keyed by user
                        // id, only on success and only when the viewed user is the logged-in user;
                        // loadLocalData reads the same name and key.
                        if (shareInfo != null && shareInfo.getTotal() == 1 && UserPrefs.getValidUserId() == mUserId) {
                            String jsonStr = shareInfo.url;
                            reportAsync("UserCenterKTVProduction", UserPrefs.getValidUserId() + "", jsonStr);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Caches the views of one fixed slot; the five lookups assume that every slot child has these
     * ids.
     */
    private static class OpusItemHolder {
        private View itemView;
        private ImageView coverImage, tagIcon, levelIcon;
        private TextView titleText, countText;

        public OpusItemHolder(View itemView) {
            this.itemView = itemView;
            this.coverImage = (ImageView) itemView.findViewById(R.id.aqk);
            this.tagIcon = (ImageView) itemView.findViewById(R.id.aqp);
            this.titleText = (TextView) itemView.findViewById(R.id.aqn);
            this.levelIcon = (ImageView) itemView.findViewById(R.id.aqo);
            this.countText = (TextView) itemView.findViewById(R.id.aqm);
        }
    }

    /**
     * Callbacks for the owning screen; onKtvUnavailable comes from getScoreLevel when the
     * ANDROIDKTV check fails.
     */
    public interface KtvListener {
        /**
         * 点击更多
         */
        void onMoreClick();

        /**
         * 点击条目
         */
        void onItemClick(PlayerOpus item);

        /**
         * ktv模块不可用
         */
        void onKtvUnavailable();
    }

}
