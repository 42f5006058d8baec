/*
 * Binds a list of recommended experts to rows that show an avatar, a name, an intro, a
 * recent-playlist badge and a follow button, and lets the user follow or unfollow each expert. The
 * host supplies the list and an id-keyed map through setExpertData. loadFollowedUsers fetches the
 * current user's follow list on an IO thread into userInfoById, and refreshFollowStates then
 * copies that into each expert's status before the rows are redrawn. A tap on the follow button
 * creates a FollowClickHandler, which sends the follow or unfollow request off the main thread,
 * updates the expert's status, posts events and redraws the list. The network subscriptions are
 * registered with the shared SubscriptionManager2 instance.
 */
package com.zaltatro.android.userCenter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.SingerFocusHelper;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.UserInfo2;
import com.zaltatro.common.userCenter.request.FollowListProtocol;
import com.zaltatro.common.userCenter.request.UserFollowManager;
import com.zaltatro.common.userCenter.request.UserRelationFetcher;
import com.zaltatro.common.userCenter.wid.SkinSelectorTextView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGAuthImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 推荐达人列表适配器
 * 推荐达人关注：增加/取消
 */
public class RecExpertAdapter extends KGRecyclerView.Adapter {
    private final String logTag = getClass().getSimpleName();
    // 推荐达人列表
    private ArrayList<UserInfo2> expertList;
    // 推荐达人，按用户id索引
    private HashMap<Long, UserInfo2> expertById;
    // 已关注用户，按用户id索引
    private HashMap<Long, RoomUser> userInfoById;
    // 对于code=34139，已关注的情况处理；
    private final int alreadyFollowedCode = 34139;
    /**
     * 外部资源
     */
    private LayoutInflater inflater;
    /**
     * Host fragment, used for context, dialogs, navigation and statistics. A successful follow or
     * unfollow casts it to AddFollowRecExpertFragment, and opening the user center casts it to
     * AbsFrameworkFragment, so it must be both for those paths to work.
     */
    private DelegateFragment fragment;
    // 处理关注或取消关注的点击
    private FollowClickHandler followAction;
    // 跳转歌单详情的背景
    private GradientDrawable cornerBackground;
    // 统一管理的订阅
    public SubscriptionManager2 subscriptions = SubscriptionManager2.getInstance();

    /**
     * 处理点击关注 或者 取消关注
     *
     */
    class FollowClickHandler {
        /**
         * These values are captured when the handler is built. Because a new handler is created on
         * every tap, isFriend reflects isActiveStatus() at tap time and decides between the
         * unfollow request and the follow request.
         */
        long userId;
        boolean isFriend;
        UserInfo2 expert;
        View view;

        public FollowClickHandler(UserInfo2 expert, View view) {
            this.expert = expert;
            this.view = view;
            userId = expert.getUserId();
            isFriend = expert.isActiveStatus();
        }

        /**
         * Checks login and shows a progress dialog, then runs either the unfollow request or the
         * follow request on an IO thread. The result is handled on the main thread, where the
         * dialog is dismissed before anything else.
         */
        public void onFollowClick() {
            if (DebugLog.enabled) {
                DebugLog.print(logTag, "点击关注按钮");
            }
            // Returns early when the user is not logged in, before any dialog is shown.
            if (!MusicStoreUtils.checkLogin(fragment.getContext()))
                return;
            // A non-positive user id sends no request; the user gets a toast instead.
            if (expert != null && userId > 0) {
                fragment.showProgressDialog();

                if (isFriend) {
                    // Unfollow path: subscribeOn moves the just() emission and the
                    // fetchUserRelation call onto the IO scheduler, and observeOn brings the
                    // result back to the main thread for UI updates.
                    Subscription followSubscription = rx.Observable.just(expert.getUserId())
                            .subscribeOn(Schedulers.io())
                            .map(new Func1<Long, FollowResult2>() {
                                @Override
                                public FollowResult2 call(Long aLong) {
                                    UserRelationFetcher fetcher = new UserRelationFetcher();
                                    FollowResult2 followResult2 = fetcher.fetchUserRelation(40, userId);
                                    return followResult2;
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<FollowResult2>() {
                                @Override
                                public void call(FollowResult2 followResult2) {
                                    fragment.dismissProgressDialog();
                                    // On success the expert goes to status 2, the host and
                                    // EventBus subscribers get the server's follow state, and
                                    // every row is redrawn. Any other result, including null,
                                    // shows a retry toast.
                                    if (followResult2 != null && followResult2.isSuccess()) {
                                        SingerFocusHelper.showUnfocusSuccessToast(fragment.getContext());
                                        expert.setStatus(2);
                                        ((AddFollowRecExpertFragment) fragment).postFollowEvent(userId, 2, followResult2.getFollowState());
                                        EventBus.getDefault().post(new ActionRecord(0, userId, followResult2.getFollowState()));
                                        notifyDataSetChanged();
                                        // 统计移除好友操作
                                        StatisticsReporter.report(StatEventFactory.createRemoveFriendEvent("添加好友-推荐达人", fragment.getSourcePath(), String.valueOf(userId)));
                                    } else
                                        ToastUtils.show(fragment.getContext(), "网络繁忙，请稍后重试");
                                }
                            });
                    // Held by the shared manager rather than by the handler, which is replaced on
                    // the next tap.
                    subscriptions.addSubscription(followSubscription);
                } else {
                    // Follow path: here observeOn(Schedulers.io()) is what moves the follow call
                    // off the caller's thread, since just() emits on whichever thread subscribes.
                    Subscription followSubscription = rx.Observable.just(userId)
                            .observeOn(Schedulers.io())
                            .map(new Func1<Long, FollowResult2>() {
                                @Override
                                public FollowResult2 call(Long aLong) {
                                    UserFollowManager userFollowManager = new UserFollowManager();
                                    FollowResult2 followResult2 = userFollowManager.follow(40, userId);
                                    return followResult2;
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    new Action1<FollowResult2>() {
                                        @Override
                                        public void call(FollowResult2 followResult2) {
                                            fragment.dismissProgressDialog();
                                            // Error code 31702 is handled the same as a success.
                                            // Otherwise a null result, or any code except
                                            // alreadyFollowedCode, shows the retry toast, while
                                            // 34139 leaves the row unchanged with no message. The
                                            // dialog is dismissed first in every case.
                                            if (followResult2 != null &&
                                                    (followResult2.isSuccess() || followResult2.getErrorCode() == 31702)) {
                                                // 关注状态为1时置为3，否则置为1
                                                expert.setStatus(followResult2.getFollowState() == 1 ? 3 : 1);
                                                // 刷新展示UI
                                                ((AddFollowRecExpertFragment) fragment).postFollowEvent(userId, 1, expert.getStatus());
                                                // Unlike the unfollow path, which posts the server's
                                                // follow state, this path posts the status that was
                                                // just set locally.
                                                EventBus.getDefault().post(new ActionRecord(0, userId, expert.getStatus()));
                                                notifyDataSetChanged();
                                                StatisticsReporter.report(StatEventFactory.createAddFriendEvent("添加好友-推荐达人",
                                                        fragment.getSourcePath(), String.valueOf(userId)));
                                                SingerFocusHelper.showFocusSuccessToast(fragment.getContext());
                                            } else if (followResult2 == null || followResult2.getErrorCode() != alreadyFollowedCode) {
                                                // 已关注时不提示
                                                ToastUtils.show(fragment.getContext(), "网络繁忙，请稍后重试");
                                            }
                                        }
                                    }, new Action1<Throwable>() {
                                        // Failures thrown by the follow call end here and are only
                                        // printed.
                                        @Override
                                        public void call(Throwable throwable) {
                                            // 打印异常
                                            throwable.printStackTrace();
                                        }
                                    });
                    subscriptions.addSubscription(followSubscription);
                }
            } else
                fragment.showToast("未获取到用户信息");
        }
    }

    /**
     * 展示推荐达人Item的ViewHolder
     * 异步加载图片，展示认证信息，展示是否是好友，都要区分不同的状态
     */
    class ExpertViewHolder extends KGRecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView introView;
        private SkinSelectorTextView typeLabel;
        private View followButton;
        private KGAuthImageView authView;
        private View talentBadge;
        private TextView badgeText;
        private View userCenterEntry;
        /**
         * The current click stream on followButton, kept so that the next refresh can cancel it
         * before subscribing again.
         */
        private Subscription followClickSubscription;

        public ExpertViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.jqv);
            nameView = itemView.findViewById(R.id.jra);
            introView = itemView.findViewById(R.id.jrb);
            typeLabel = itemView.findViewById(R.id.gdd);
            followButton = itemView.findViewById(R.id.jqy);
            authView = itemView.findViewById(R.id.jr8);
            talentBadge = itemView.findViewById(R.id.hdt);
            badgeText = itemView.findViewById(R.id.hdv);
            userCenterEntry = itemView.findViewById(R.id.jr6);
        }

        /**
         * Rebinds every view of a row for one expert. Because holders are recycled, each branch
         * sets both the shown and the hidden state and every listener is replaced, so nothing from
         * the previous row survives.
         */
        @Override
        public void refresh(Object data, int position) {
            super.refresh(data, position);
            // data must be a UserInfo2. The avatar image is loaded from getNickName() with each
            // "{size}" replaced by 150, so "img/{size}/a.jpg" becomes "img/150/a.jpg". The name
            // text comes from getAvatar().
            final UserInfo2 userInfo = ((UserInfo2) data);
            // 图片尺寸指定为150
            com.bumptech.glide.Glide.with(fragment).load(userInfo.getNickName().replace("{size}", "150"))
                    .placeholder(R.drawable.c82)
                    .crossFade()
                    .into(avatarView);
            // 名字
            nameView.setText(userInfo.getAvatar());
            // 简介
            if (!TextUtils.isEmpty(userInfo.getDisplayName())) {
                // GONE rather than INVISIBLE, so a row with an empty intro collapses that line.
                introView.setVisibility(View.VISIBLE);
                introView.setText(userInfo.getDisplayName());
            } else {
                introView.setVisibility(View.GONE);
            }
            // 最近发布的歌单的属性
            final UserInfo2.Relation2 relation = userInfo.getRelation();
            if (relation != null) {
                // The badge shows relation.getOpenId() as its text. With no relation the badge is
                // hidden, yet its click listener below is still set and simply does nothing.
                talentBadge.setVisibility(View.VISIBLE);
                badgeText.setText(relation.getOpenId());
                // Every badge shares the single lazily built drawable from getBubbleBackground.
                talentBadge.setBackgroundDrawable(getBubbleBackground());
            } else {
                talentBadge.setVisibility(android.view.View.GONE);
            }

            // 歌单详情
            talentBadge.setOnClickListener(new android.view.View.OnClickListener() {
                // Opens the playlist detail page with relation.getNickName() as the collection id,
                // getOpenId() as the title and playlist name, and getAvatar() as the image, then
                // reports the visit. A null relation makes it a no-op.
                private void openSpecialDetail(android.view.View v) {
                    if (relation != null) {
                        Bundle args = new Bundle();
                        args.putString("global_collection_id", relation.getNickName());
                        args.putString("title_key", relation.getOpenId());
                        args.putString("playlist_name", relation.getOpenId());
                        args.putLong("list_user_id", userInfo.getUserId());
                        args.putString("extra_image_url", relation.getAvatar());
                        fragment.startFragment(SpecialDetailFragment.class, args);
                        // 统计对应歌单的统计
                        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.RT_KEY);
                        task.setIvar1(String.valueOf(userInfo.getUserId()));
                        task.setSvar1("访问歌单详情页");
                        task.setGlobalCollectionId(relation.getNickName());
                        // Positions are reported one-based: the first row, position 0, is sent as
                        // "1".
                        task.setIvarr2(String.valueOf(position + 1));
                        task.setAbsSvar3(userInfo.getAvatar());
                        StatisticsReporter.report(task);
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        // Collection failures are swallowed so they never block the navigation
                        // that follows.
                        DataCollector.getInstance().collect(v);
                    } catch (Throwable ignored) {
                    }
                    openSpecialDetail(v);
                }
            });
            // 个人中心统计
            userCenterEntry.setOnClickListener(new android.view.View.OnClickListener() {
                // Opens the user center for this expert on tab 1 with source 29, and tags the
                // source page with this screen's path. If there is a relation, it is attached as a
                // serializable extra and its collection id is reported.
                private void openUserCenter(android.view.View v) {
                    Bundle args = new Bundle();
                    args.putInt("source", 29);
                    args.putString("user_info_source_page", fragment.getSourcePath() + "/添加好友-推荐达人");
                    args.putLong("guest_user_id", userInfo.getUserId());
                    args.putInt("extra_ucenter_jump_tab", 1);
                    args.putBoolean("is_special_talent", true);
                    // 统计最近一次歌单的id
                    EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.RT_KEY);
                    if (relation != null) {
                        task.setSvar2(relation.getNickName());
                        // setTimestamp receives the expert's user id before the relation is
                        // serialized into the arguments.
                        relation.setTimestamp(userInfo.getUserId());
                        args.putSerializable("expert_recent_publish_info", relation);
                    }
                    NavigationUtils.openUserCenter((AbsFrameworkFragment) fragment, args);
                    // 上报统计参数；ivar1:用户id；svar1:行为标识；ivarr2:当前所在位置；absSvar3:达人名称
                    task.setIvar1(String.valueOf(userInfo.getUserId()));
                    task.setSvar1("访问个人中心");
                    task.setIvarr2(String.valueOf(position + 1));
                    task.setAbsSvar3(userInfo.getAvatar());
                    StatisticsReporter.report(task);
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().collect(v);
                    } catch (Throwable ignored) {
                    }
                    openUserCenter(v);
                }
            });
            // 关注或取消关注的统计
            if (followClickSubscription != null) {
                followClickSubscription.unsubscribe();
            }
            // throttleFirst passes the first tap and drops any others within the next 500 ms. For
            // taps at 0, 200 and 600 ms, the handler runs at 0 and at 600 only.
            Subscription result = RxViewUtil.clicks(followButton).throttleFirst(500L, TimeUnit.MILLISECONDS)
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.RT_KEY);
                            // 上报统计参数；ivar1:用户id；svar1:行为标识；ivarr2:当前所在位置；absSvar3:达人名称
                            task.setIvar1(String.valueOf(userInfo.getUserId()));
                            // The action label is chosen from isActiveStatus() at tap time, the
                            // same flag that FollowClickHandler uses to choose unfollow over
                            // follow.
                            task.setSvar1(userInfo.isActiveStatus() ? "取消关注达人" : "关注达人");
                            task.setIvarr2(String.valueOf(position + 1));
                            if (relation != null)
                                task.setSvar2(relation.getNickName());
                            task.setAbsSvar3(userInfo.getAvatar());
                            StatisticsReporter.report(task);
                            // A fresh handler per tap replaces followAction, so it always carries
                            // the current status; typeLabel is passed in as its view.
                            followAction = new FollowClickHandler(userInfo, typeLabel);
                            followAction.onFollowClick();
                        }
                    });
            followClickSubscription = result;
            // 设置好友状态：关注或者互相关注
            typeLabel.setCurrType(userInfo.getStatus());
            // The button style follows isActiveStatus(), while the label above follows
            // getStatus().
            if (userInfo.isActiveStatus()) {
                followButton.setBackgroundDrawable(SkinDrawableFactory.getCommonStrokeDrawable(fragment.getContext()));
            } else {
                followButton.setBackgroundDrawable(SkinDrawableFactory
                        .createSkinFillDrawable(fragment.getContext(), SkinColorType.COMMON_WIDGET));
            }
            // 认证头像的认证信息
            authView.applyAuth(false, false, true);
        }
    }

    /**
     * Builds the badge background once, with 6 dp corners and the MSG_BOX skin color read at build
     * time. It then returns the same instance to every caller until resetBackground clears it.
     */
    public GradientDrawable getBubbleBackground() {
        if (cornerBackground == null) {
            cornerBackground = new GradientDrawable();
            cornerBackground.setCornerRadius(DisplayUtils.dp2px(6f));
            cornerBackground.setColor(SkinManager2.getInstance().getColor(SkinColorType.MSG_BOX));
        }
        return cornerBackground;
    }

    /**
     * userInfoById starts empty, so calling refreshFollowStates before a successful
     * loadFollowedUsers sets every expert to status 2. fragment.getContext() must be non-null here
     * to obtain the inflater.
     */
    public RecExpertAdapter(DelegateFragment fragment) {
        userInfoById = new HashMap<>();
        this.fragment = fragment;
        inflater = (LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the list attaches the row itself.
        return new ExpertViewHolder(inflater.inflate(R.layout.bi7, viewGroup, false));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int i) {
        // Only reached while getCount() is positive, so expertList is non-null here.
        UserInfo2 userInfo = expertList.get(i);
        ((ExpertViewHolder) holder).refresh(userInfo, i);
    }

    @Override
    public int getCount() {
        // A null list, as before setExpertData is called, counts as empty.
        if (expertList == null) return 0;
        return expertList.size();
    }

    /**
     * 设置推荐达人的数据源
     */
    public void setExpertData(ArrayList<UserInfo2> expertList, HashMap<Long, UserInfo2> expertById) {
        // Stores the caller's references and triggers no redraw. Status updates made through
        // expertById only show in the rows if the map holds the same UserInfo2 instances as the
        // list.
        this.expertList = expertList;
        this.expertById = expertById;
    }

    /**
     * 关注状态刷新
     *
     */
    public void refreshFollowStates() {
        // 有关注数据
        if (userInfoById != null && userInfoById.size() != 0) {
            // 按id索引刷新
            if (expertById != null) {
                // With follow data and an id map, each followed user updates its matching expert:
                // isFollowed() gives 3, otherwise 1. Experts not in the follow list keep their
                // status. Example: with follow map {7: followed, 8: not followed} and experts 7
                // and 9, expert 7 gets status 3 and expert 9 is unchanged.
                Collection<RoomUser> followedUsers = userInfoById.values();
                for (RoomUser user : followedUsers) {
                    UserInfo2 info2 = expertById.get(user.getUserId());
                    if (info2 != null) {
                        if (user.isFollowed()) {
                            info2.setStatus(3);
                        } else {
                            info2.setStatus(1);
                        }
                    }
                }
            }
            // 遍历列表刷新
            else if (expertList != null && expertList.size() > 0) {
                // Used only when no id map was supplied. It scans the list and looks up each
                // expert in the follow map, with the same 3 or 1 result.
                for (int i = 0; i < expertList.size(); i++) {
                    UserInfo2 info2 = expertList.get(i);
                    RoomUser user = userInfoById.get(info2.getUserId());
                    if (user != null) {
                        if (user.isFollowed()) {
                            info2.setStatus(3);
                        } else {
                            info2.setStatus(1);
                        }
                    }
                }
            }
        }
        // 无关注数据
        else {
            // An empty follow map resets every expert to 2, which is also what happens before the
            // first successful load.
            if (expertList != null && expertList.size() > 0) {
                for (int i = 0; i < expertList.size(); i++) {
                    expertList.get(i).setStatus(2);
                }
            }
        }
    }

    /**
     * 更新列表的局部关注状态
     *
     * @param userId        点击ID
     * @param followOrClick 是否为关注还是取消关注的操作
     * @param status        用户返回的数据状态
     */
    public void updateFollowState(long userId, int followOrClick, int status) {
        // followOrClick 1 copies the given status, and any other value sets 2. Nothing is redrawn
        // when the id is not in expertById.
        if (expertById != null) {
            UserInfo2 expert = expertById.get(userId);
            if (expert != null) {
                // 关注操作：更新为返回的状态
                if (followOrClick == 1) {
                    expert.setStatus(status);
                }
                // 取消关注：恢复为可关注的状态
                else {
                    expert.setStatus(2);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 重置歌单气泡的背景，下次获取时重新创建
     */
    public void resetBackground() {
        // The next getBubbleBackground call then rebuilds the drawable, picking up the current
        // skin color.
        cornerBackground = null;
    }

    /**
     * 加载关注列表数据
     */
    public void loadFollowedUsers() {
        // 异步加载
        Subscription result = rx.Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<RoomUser>>() {
                    @Override
                    public ArrayList<RoomUser> call(String s) {
                        // Runs on the IO scheduler; getFollowList(0) is called synchronously here.
                        FollowListProtocol protocol = new FollowListProtocol();
                        FriendListResult listResult = protocol.getFollowList(0);
                        // Only result code 1 replaces the cached follow map. Any other code
                        // returns null, and the existing map and statuses stay as they were.
                        if (listResult.getResultCode() == 1) {
                            ArrayList<RoomUser> userList = listResult.getUsers();
                            // The map is cleared and refilled on the IO thread; a user id that
                            // appears twice keeps its last entry.
                            userInfoById.clear();
                            if (userList != null && !userList.isEmpty()) {
                                for (RoomUser user : userList) {
                                    userInfoById.put(user.getUserId(), user);
                                }
                            }
                            // A missing list becomes an empty one so that the subscriber still
                            // refreshes, which then resets every expert to status 2.
                            return userList != null ? userList : new ArrayList<RoomUser>();
                        }
                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<RoomUser>>() {
                    @Override
                    public void call(ArrayList<RoomUser> roomUsers) {
                        // null marks a non-success response, so no refresh is done.
                        if (roomUsers == null) {
                            return;
                        }
                        // 刷新关注状态
                        refreshFollowStates();
                        // Statuses are updated before the redraw so the rows bind with the new
                        // values.
                        notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors, including any thrown by getFollowList, are only logged, and only
                        // when debug logging is on.
                        if (DebugLog.enabled) DebugLog.print(logTag, "关注数据出错");
                    }
                });
        // Kept in the shared manager alongside the follow requests.
        subscriptions.addSubscription(result);
    }

}
