/*
 * Shows one group card in a user's profile header. On the own profile it is filled first from a
 * locally cached copy, then from a network fetch. Both loads parse off the main thread and bind on
 * it, and the isLoaded flag lets the network result win, so a slower cache read cannot overwrite
 * it. refreshData fills the CardHolder wired in initBase through the public static helpers, which
 * take the holder and bean as arguments and read no instance state. The network path also keeps
 * the owner's cache in step, either storing new data or blanking an outdated entry.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.kuqun.KuqunBgTransTextView;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.kuqun.main.entity.ChildBean;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.UserCenterChildInfo;
import com.zaltatro.android.userCenter.collect.ChildInfoApi;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinInverseBtn;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GuestKuqunDelegate extends BaseGuestHeadDelegate {
    private View childView;
    private GuestKuqunCard.CardHolder cardHolder;
    /**
     * Set once a network result arrives; cached data that arrives after that is discarded.
     */
    private boolean isLoaded;
    private int titleColor;//标题颜色
    /**
     * Color for the description line, applied by bindGroupInfo and by the status branches that
     * keep the normal color.
     */
    private int secondaryTextColor;//次级文本颜色
    /**
     * Hides the inherited mUserId within this class. It is 0 until loadData or loadLocalData sets
     * it, and the click handlers and trace events read this copy.
     */
    private long mUserId;

    public GuestKuqunDelegate(Context context, long userId) {
        super(context, R.layout.bgx, userId);
        // The more link opens the group main page and traces the click. The trace is tagged with
        // whether the viewer is a guest and with this class's mUserId.
        initTitle(KuqunUtils.replaceKuqunName("所在酷群"), "更多", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                KuqunCommonNavUtil.openMainPage("/个人中心");
                StatisticsReporter.onEvent(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_MORE).setFt("音乐tab各栏目点击更多-" + KuqunUtils.replaceKuqunName("所在酷群")).setSvar1(guestMode ? "客态" : "主态").setSvar2(mUserId + ""));
            }
        });
    }

    /**
     * Wires the first child of rootView into cardHolder and reads the colors; refreshData relies
     * on cardHolder having been set up here.
     */
    @Override
    protected void initBase() {
        childView = rootView.getChildAt(0);
        cardHolder = new GuestKuqunCard.CardHolder();
        bindViews(cardHolder, childView);
        titleColor = KuqunUtils.getDefaultPadding(context);
        secondaryTextColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
    }

    /**
     * Guests return at once. For the owner it parses the JSON cached under UserCenterKuqun plus
     * the id on an IO thread, and draws it only if the network has not answered yet.
     */
    public void loadLocalData(final long userId) {
        if (isGuest(userId))
            return;
        this.mUserId = userId;
        Subscription subscription = rx.Observable.just(userId).observeOn(Schedulers.io()).map(new Func1<Long, UserCenterChildInfo>() {

            @Override
            public UserCenterChildInfo call(Long aLong) {

                UserCenterChildInfo childInfo = new UserCenterChildInfo();
                if (UserPrefs.getValidUserId() == userId) {
                    String json = getPreferenceValue("UserCenterKuqun", "" + userId);
                    if (!TextUtils.isEmpty(json)) {
                        ChildInfoApi.parseChildResponse(childInfo, json);
                    }
                }
                return childInfo;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserCenterChildInfo>() {

            @Override
            public void call(UserCenterChildInfo userCenterChildInfo) {
                if (isLoaded) return;
                // Only cached data with index 1 and a group bean is drawn; anything else leaves
                // the card untouched rather than showing an empty or failed state.
                if (userCenterChildInfo.getIndex() == 1 && userCenterChildInfo.getChildBean() != null) {
                    refreshData(userCenterChildInfo, false);
                }
            }
        });
        subscriptions.add(subscription);
    }

    @Override
    public void loadData(final long userId) {
        if (DebugLog.isDebug()) {
            DebugLog.log("torahlog", "GuestKuqunDelegate.loadData --- userid:" + userId);
        }
        this.mUserId = userId;
        // The cache load starts first so the own profile can show something quickly; the fetch
        // below runs for every user.
        if (userId == UserPrefs.getValidUserId()) {
            loadLocalData(userId);
        }
        Subscription subscription = rx.Observable.just(userId).observeOn(Schedulers.io()).map(new Func1<Long, UserCenterChildInfo>() {

            @Override
            public UserCenterChildInfo call(Long userId) {

                UserCenterChildInfo userCenterChildInfo = ChildInfoApi.fetchChildInfo(userId);
                return userCenterChildInfo;
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserCenterChildInfo>() {

                    @Override
                    public void call(UserCenterChildInfo info) {
                        // Set before binding, so a cached result still queued behind this one is
                        // ignored.
                        isLoaded = true;
                        // Index 1 with a bean draws the card, index 1 without one shows the empty
                        // state, and any other index shows the failure state.
                        if (info.getIndex() == 1 && info.getChildBean() != null) {
                            refreshData(info, true);
                            StatisticsReporter.onEventKey(EasyTraceEvent.KUQUN_SHOW);
                        } else if (info.getIndex() == 1) {
                            loadEmpty(12);
                        } else {
                            loadFail(12);
                        }
                        // Cache upkeep happens only in owner mode and only when the fetch result
                        // has index 1, so a failed fetch never touches the stored value.
                        if (!guestMode && info.getIndex() == 1) {
                            if (info.getChildBean() != null) {
                                // Stores info.title under the owner's key for the next
                                // loadLocalData.
                                reportAsync("UserCenterKuqun", UserPrefs.getValidUserId() + "", info.title);
                            } else {

                                // The owner has no group now, so a non-empty cached entry is
                                // overwritten with an empty string, and loadLocalData then finds
                                // nothing to parse. The preference read runs on a background
                                // executor because this callback runs on the main thread.
                                BackgroundExecutor.getInstance().execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(getPreferenceValue("UserCenterKuqun", userId + ""))) {
                                            reportAsync("UserCenterKuqun", UserPrefs.getValidUserId() + "", "");
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    protected void loadEmpty(int typeId) {
        super.loadEmpty(typeId);
        if (DebugLog.isDebug()) {
            DebugLog.logStack("torahlog");
        }
    }

    @Override
    public String getEmptyText() {
        return KuqunUtils.replaceKuqunName("男神女神都在玩酷群，一起听歌一起嗨");
    }

    @Override
    public String getEmptyBtnTxt() {
        return "去看看";
    }

    /**
     * Opens the same page as the title's more link, without sending the trace event.
     */
    @Override
    public void onEmptyBtnClick() {
        KuqunCommonNavUtil.openMainPage("/个人中心");
    }

    /**
     * Fills every card view from the bean and sets their visibility, then ends with loadResult,
     * passing fromNet so the base can tell a network result from a cached one.
     */
    private void refreshData(final UserCenterChildInfo userCenterChildInfo, boolean fromNet) {
        if (userCenterChildInfo == null || userCenterChildInfo.getChildBean() == null) {

            loadEmpty(12);
            return;
        }
        final ChildBean bean = userCenterChildInfo.getChildBean();

        resetNameStyle(bean, cardHolder, titleColor, false);

        cardHolder.childLayout.setVisibility(View.VISIBLE);
        bindTagViews(bean, cardHolder);
        cardHolder.nameView.setText(bean.name);

        cardHolder.onlineView.setText(String.format(context.getString(com.zaltatro.common.R.string.coolgroup_group_online_size), String.valueOf(bean.onlineCount)));

        // bindStatus below may replace the description set here, for frozen, status-3 or audited
        // groups.
        bindGroupInfoDefault(cardHolder, bean, secondaryTextColor);
        bindStatus(context, bean, cardHolder, secondaryTextColor);
        cardHolder.heatText.setText(KuqunUtils.formatCount(bean.heat));
        cardHolder.heatLayout.setVisibility(View.VISIBLE);

        loadKuqunImage(context, cardHolder.coverView, bean);

        // Shows the full badge once the online count reaches capacity: 50 online of 50 shows it,
        // while 49 of 50 hides it.
        if (bean.onlineCount >= bean.capacity) {
            cardHolder.fullIcon.setVisibility(View.VISIBLE);
        } else {
            cardHolder.fullIcon.setVisibility(View.GONE);
        }
        cardHolder.childLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The owner always opens the full group page. Other viewers open it only for
                // status 1, and statuses 0, 2, 3 or any other value get a toast instead. The trace
                // event is sent in every case.
                if (UserPrefs.getValidUserId() == mUserId) {
                    KuqunCommonNavUtil.openFragmentFull(fragment, bean.groupId, 0, bean.name, bean.getExtraInfo(), "/个人中心", 0);
                } else {
                    if (bean.status == 0) {
                        fragment.showToast("该群已被删除");
                    } else if (bean.status == 2) {
                        fragment.showToast("该群已被冻结");
                    } else if (bean.status == 3) {
                        fragment.showToast("该群已被整改");
                    } else if (bean.status == 1) {
                        KuqunCommonNavUtil.openFragment((AbsFrameworkFragment) fragment.getParentFragment(), bean.groupId, "个人中心");
                    } else {
                        fragment.showToast("该群出现异常");
                    }
                }
                BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.KUQUN_CLICK).setSvar2(mUserId + ""));
            }
        });
        cardHolder.coverView.setTag(bean);
        cardHolder.heatIcon.setVisibility(View.GONE);
        cardHolder.heatText.setVisibility(View.GONE);
        cardHolder.heatLayout.setVisibility(View.GONE);
        // Syncs the voice button's animation with current playback; resetNameStyle has already
        // hidden that button.
        updateVoicePlayState(bean, cardHolder);
        loadResult(12, fromNet, true);
    }

    /**
     * Tag views start INVISIBLE, keeping their space, until bindTagViews shows or removes them;
     * tagViews holds them in display order for index access.
     */
    private void bindViews(GuestKuqunCard.CardHolder cardHolder, View childView) {
        cardHolder.childLayout = (RelativeLayout) childView.findViewById(com.zaltatro.common.R.id.rl_child);
        cardHolder.infoLayout = (RelativeLayout) childView.findViewById(R.id.da0);
        cardHolder.coverView = (ImageView) childView.findViewById(R.id.ayd);
        cardHolder.nameView = (TextView) childView.findViewById(R.id.dzr);
        cardHolder.descView = (TextView) childView.findViewById(R.id.dzt);

        cardHolder.tagView1 = (TextView) childView.findViewById(R.id.dzv);
        cardHolder.tagView1.setVisibility(View.INVISIBLE);
        cardHolder.tagView2 = (TextView) childView.findViewById(R.id.dzw);
        cardHolder.tagView2.setVisibility(View.INVISIBLE);
        cardHolder.tagView3 = (TextView) childView.findViewById(R.id.dzx);
        cardHolder.tagView3.setVisibility(View.INVISIBLE);
        cardHolder.tagViews = new TextView[]{cardHolder.tagView1, cardHolder.tagView2, cardHolder.tagView3};

        cardHolder.onlineView = (TextView) childView.findViewById(R.id.dzs);
        cardHolder.statusHintView = (TextView) childView.findViewById(R.id.dzu);
        cardHolder.statusIcon = (ImageView) childView.findViewById(R.id.aye);
        cardHolder.voiceBtn = (SkinInverseBtn) childView.findViewById(R.id.lg);
        cardHolder.badgeView = (ImageView) childView.findViewById(R.id.az3);
        cardHolder.badgeText = (TextView) childView.findViewById(R.id.e1l);
        cardHolder.fullIcon = (ImageView) childView.findViewById(R.id.atq);
        cardHolder.heatLayout = childView.findViewById(R.id.jp5);
        cardHolder.heatText = (TextView) childView.findViewById(R.id.ho9);
        cardHolder.heatIcon = (ImageView) childView.findViewById(R.id.ho8);
        cardHolder.liveStatusView = (KuqunBgTransTextView) childView.findViewById(R.id.e1_);
    }

    @Override
    public void release() {
        super.release();

    }

    /**
     * Hides the voice button and clears the name's padding.
     */
    public static void resetNameStyle(ChildBean bean, GuestKuqunCard.CardHolder holder, int titleNorColor, boolean needLoadBg) {
        holder.voiceBtn.setVisibility(View.GONE);
        holder.nameView.setPadding(0, 0, 0, 0);
    }

    /**
     * Shows up to three tags in order and removes the unused slots from layout. With 5 tags the
     * first 3 show; with 1 tag, slot 0 shows and the second loop hides slots 2 and 1. bean.tags
     * must not be null, and tagViews must hold three views.
     */
    public static void bindTagViews(final ChildBean bean, final GuestKuqunCard.CardHolder holder) {
        int length = bean.tags.size();
        if (length > 3)
            length = 3; //最多显示3个标签
        int visibleTagCount = length;
        for (int i = 0; i < visibleTagCount; i++) {
            final String tag = bean.tags.get(i);
            final TextView tagView = holder.tagViews[i];
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(tag);
            // After the first layout pass, a tag whose right edge reaches the parent's width is
            // hidden so it is not drawn cut off. The listener then removes itself, so the check
            // runs once per bind.
            tagView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, final int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    final int textRight = tagView.getRight();
                    final int parentWidth = ((View) tagView.getParent()).getWidth();
                    if (textRight > 0 && textRight >= parentWidth) {
                        tagView.setVisibility(View.GONE);
                    }
                    tagView.removeOnLayoutChangeListener(this);
                }
            });
        }
        for (int i = 0; i < 3 - visibleTagCount; i++) {
            holder.tagViews[2 - i].setVisibility(View.GONE);//先预设好隐藏起来
        }
    }

    public static void bindGroupInfoDefault(GuestKuqunCard.CardHolder holder, ChildBean bean, int secondaryTextColor) {
        bindGroupInfo(holder, bean, secondaryTextColor, false);
    }

    /**
     * Resets the status icon and hint, sets the intro as the description, and updates the
     * live-status label unless needLoadBg is true.
     */
    public static void bindGroupInfo(GuestKuqunCard.CardHolder holder, ChildBean bean, int secondaryTextColor, boolean needLoadBg) {
        holder.statusIcon.setVisibility(View.GONE);
        holder.statusHintView.setVisibility(View.GONE);
        holder.descView.setTextColor(secondaryTextColor);
        holder.descView.setText(bean.intro);
        if (!needLoadBg) {
            bindBgText(holder, bean);
        }
    }

    private static void bindBgText(GuestKuqunCard.CardHolder holder, ChildBean bean) {
        KuqunUtils.updateStatusView(bean.liveStatus, bean.liveLabel, holder.liveStatusView);
    }

    public static void bindStatus(Context context, ChildBean bean, GuestKuqunCard.CardHolder holder, int secondaryTextColor) {
        // Groups with a status other than 2 or 3 get the default info and no badge. Status 2
        // (frozen) and status 3 get the status icon and a fixed description, with the voice button
        // and live label hidden.
        if (bean.status != 2 && bean.status != 3) {
            bindGroupInfoDefault(holder, bean, secondaryTextColor);
            holder.badgeView.setVisibility(View.GONE);
            holder.badgeText.setText("");
        } else if (bean.status == 2) {
            holder.badgeView.setVisibility(View.GONE);
            holder.badgeText.setText("");
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.voiceBtn.setVisibility(View.GONE);
            holder.descView.setTextColor(context.getResources().getColor(com.zaltatro.common.R.color.mykuqun_freeze));
            holder.descView.setText(context.getString(com.zaltatro.common.R.string.coolgroup_forst));
            // The frozen hint shows only when role is 0.
            holder.statusHintView.setVisibility(bean.role != 0 ? View.GONE : View.VISIBLE);
            holder.liveStatusView.setVisibility(View.GONE);
        } else if (bean.status == 3) {
            holder.badgeView.setVisibility(View.GONE);
            holder.badgeText.setText("");
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.voiceBtn.setVisibility(View.GONE);
            holder.descView.setText(context.getString(com.zaltatro.common.R.string.coolgroup_blackhouse));
            holder.descView.setTextColor(secondaryTextColor);
            holder.statusHintView.setVisibility(View.GONE);
            holder.liveStatusView.setVisibility(View.GONE);
        }
        // For groups with a status other than 2 or 3, audit status 2 or 3 replaces the description
        // with an under-review or rejected note; other audit values keep the intro.
        if (bean.status != 2 && bean.status != 3) {
            if (bean.auditStatus == 2) {
                holder.descView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
                holder.descView.setText("审核中");
            } else if (bean.auditStatus == 3) {
                holder.descView.setTextColor(context.getResources().getColor(com.zaltatro.common.R.color.mykuqun_freeze));
                holder.descView.setText("审核不通过");
            }
        }
    }

    public static void loadKuqunImage(Context context, ImageView imageView, ChildBean childBean) {
        // A null image URL is replaced by "" before sizing, so getSizedImageUrl is never given
        // null.
        String imageUrl = childBean.getImageUrl() == null ? "" : DisplayUtils.getSizedImageUrl(context, childBean.getImageUrl(), 4, false);
        // An OutOfMemoryError while starting the image load is logged and swallowed, leaving the
        // view as it was.
        try {
            com.bumptech.glide.Glide.with(context).load(imageUrl).placeholder(R.drawable.cd1).into(imageView);
        } catch (OutOfMemoryError e) {
            DebugLog.printException(e);
        }
    }

    /**
     * Requires the voice button's left compound drawable to be an AnimationDrawable. The animation
     * runs only while the second player is playing this bean's non-empty voice URL; otherwise it
     * is rewound to frame 0 and stopped.
     */
    public static void updateVoicePlayState(ChildBean childBean, GuestKuqunCard.CardHolder holder) {
        AnimationDrawable ad = (AnimationDrawable) holder.voiceBtn.getCompoundDrawables()[0];
        if (PlaybackServiceUtil.isSecondPlayerPlaying()) {
            if (!TextUtils.isEmpty(childBean.voiceUrl) && !TextUtils.isEmpty(PlaybackServiceUtil.getCurVoiceUrl()) && childBean.voiceUrl.equals(PlaybackServiceUtil.getCurVoiceUrl())) {
                ad.start();
            } else {
                ad.selectDrawable(0);
                ad.stop();
            }
        } else {
            ad.selectDrawable(0);
            ad.stop();
        }
    }
}
