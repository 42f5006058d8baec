/*
 * Builds the authentication-status block of a user profile header and keeps it in step with two
 * data sources. bindGuestInfo turns a GuestUserInfoEntity into status rows for the ability,
 * real-name and face checks. loadData and loadLocalData obtain a StudentInfo, first from a cached
 * JSON string and then from StudentInfoApi, and setStudentAndWechatAccount turns it into a student
 * row plus the account-subscription flag. Both paths end in refreshAuthItems, which merges the
 * shared state, orders the rows by itemOrder, inflates them and tells the AuthStateListener
 * whether the block is shown.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.msgcenter.SubscribeWeChatAccountFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.FaceAuthActivity;
import com.zaltatro.android.userCenter.UserCenterInfoItemTitleView;
import com.zaltatro.android.userCenter.newest.UserCenterAbilityFragment;
import com.zaltatro.android.userCenter.newest.entity.StatusGroup;
import com.zaltatro.android.userCenter.collect.StudentInfoApi;
import com.zaltatro.android.userCenter.collect.StudentInfoApi.StudentInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GuestAuthView extends BaseGuestHeadDelegate {

    private UserCenterInfoItemTitleView mAuthTitle;
    private LinearLayout authContainer;
    /**
     * Kept apart from the other subscriptions so a successful network result in loadData can
     * cancel a cache read still in flight.
     */
    private Subscription localSubscription;
    private StudentInfo mGuestOtherInfo;
    /**
     * Holds the rows from the last bindGuestInfo call; refreshAuthItems edits this list in place
     * by swapping in the current student row and sorting it.
     */
    private final StatusGroup authEntity;
    /**
     * The row built from the latest StudentInfo, or null when the student status is not 2; it is
     * merged into authEntity on each refresh, not stored there directly.
     */
    private StatusGroup.StatusGroupItem studentAuthData;
    /**
     * Set from StudentInfo subscribe status 1; decides whether the subscription row is shown and
     * whether that row is clickable.
     */
    private boolean followWechatAccount;
    private GuestUserInfoEntity guestUserInfo;
    private AuthStateListener authListener;
    private DelegateFragment delegateFragment;

    /**
     * The base constructor receives the layout id, so rootView is already inflated when the title
     * and container are looked up here.
     */
    public GuestAuthView(DelegateFragment fragment, long userId) {
        super(fragment.getContext(), R.layout.bgk, userId);
        delegateFragment = fragment;
        this.authEntity = new StatusGroup();
        mAuthTitle = rootView.findViewById(R.id.jo7);
        mAuthTitle.getTitleView().setText("");
        authContainer = rootView.findViewById(R.id.jo8);
    }

    /**
     * Re-applies the skin's secondary text color when the block is shown. getChildAt reaches only
     * direct children of the container, and only those that are TextView instances are recolored.
     */
    @Override
    public void onShow() {
        if (authContainer != null) {
            for (int i = 0; i < authContainer.getChildCount(); i++) {
                View view = authContainer.getChildAt(i);
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                }
            }
        }
    }


    /**
     * Builds the subscription row from the shared row layout, labelled from the configured account
     * name. A subscribed user gets no click handler and a hidden marker view. Anyone else gets the
     * marker shown and a click that opens the subscribe page.
     */
    private View getFollowWechatAccountView() {
        View itemView = LayoutInflater.from(context).inflate(R.layout.bfx, authContainer, false);
        TextView authLabel = itemView.findViewById(R.id.dxl);
        ImageView typeIcon = itemView.findViewById(R.id.jn4);
        typeIcon.setImageResource(com.zaltatro.common.R.drawable.auth_crown_icon_wechat);
        View dividerV = itemView.findViewById(R.id.i6_);
        String acc = ConfigManager.getInstance().getConfig(ConfigKeys.WECHAT_OFFICIAL_ACCOUNT_NAME);
        if (followWechatAccount) {
            if (acc == null || TextUtils.isEmpty(acc)) {
                authLabel.setText("");
            } else {
                authLabel.setText("" + acc + "");
            }
            dividerV.setVisibility(View.GONE);
        } else {
            dividerV.setVisibility(View.VISIBLE);
            if (acc == null || TextUtils.isEmpty(acc)) {
                authLabel.setText("");
            } else {
                authLabel.setText("" + acc + "");
            }
            itemView.setOnClickListener(wecherAuchClick);
        }
        return itemView;
    }

    /**
     * Rebuilds every row from scratch; each row is freshly inflated, so a marker shown for one
     * selected item never leaks into another.
     */
    private void refreshAuthItems() {
        authContainer.removeAllViews();
        if (authEntity.groupItems != null && authEntity.groupItems.size() > 0) {
            // replace the previous student item with the current one
            StatusGroup.StatusGroupItem officialD = null;
            // Only one row can carry itemOrder 1, because rows from bindGuestInfo use orders 0, 2
            // and 3 and each refresh removes one order-1 row before adding at most one. That keeps
            // the student row from piling up over repeated refreshes.
            for (StatusGroup.StatusGroupItem item : authEntity.groupItems) {
                if (item.itemOrder == 1) {
                    officialD = item;
                    break;
                }
            }
            if (officialD != null) {
                authEntity.groupItems.remove(officialD);
            }
            if (studentAuthData != null) {
                authEntity.groupItems.add(studentAuthData);
            }
            // Ascending by itemOrder, giving ability (0), student (1), real-name (2), face (3).
            // Collections.sort is stable, so rows with equal order keep their insertion order.
            Collections.sort(authEntity.groupItems, new Comparator<StatusGroup.StatusGroupItem>() {
                @Override
                public int compare(StatusGroup.StatusGroupItem first, StatusGroup.StatusGroupItem second) {
                    if (first.itemOrder == second.itemOrder) {
                        return 0;
                    } else {
                        if (first.itemOrder > second.itemOrder) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                }
            });
            boolean hasAuth = false;
            for (int i = 0; i < authEntity.groupItems.size(); i++) {
                final StatusGroup.StatusGroupItem groupItem = authEntity.groupItems.get(i);
                View itemView = LayoutInflater.from(context).inflate(R.layout.bfx, authContainer, false);
                TextView authLabel = itemView.findViewById(R.id.dxl);
                authLabel.setText(groupItem.itemLabel);
                LinearLayout itemContainer = itemView.findViewById(R.id.jn3);
                // The ability row (order 0) may wrap to many lines and aligns top-left; every
                // other row is a single vertically centered line.
                if (groupItem.itemOrder == 0) {
                    itemContainer.setGravity(Gravity.TOP | Gravity.LEFT);
                    authLabel.setMaxLines(100);
                } else {
                    itemContainer.setGravity(Gravity.CENTER_VERTICAL);
                    authLabel.setMaxLines(1);
                }
                ImageView typeIcon = itemView.findViewById(R.id.jn4);
                // itemType is used directly as a drawable resource id; 0 or less means no icon.
                if (groupItem.itemType > 0) {
                    typeIcon.setVisibility(View.VISIBLE);
                    typeIcon.setImageResource(groupItem.itemType);
                } else {
                    typeIcon.setVisibility(View.GONE);
                }
                if (groupItem.selected) {
                    View v = itemView.findViewById(R.id.i6_);
                    v.setVisibility(View.VISIBLE);
                }
                if (groupItem.callback != null) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The analytics call is wrapped so any Throwable it raises cannot stop
                            // the item's callback from running.
                            try {
                                DataCollector.getInstance().onViewClick(v);
                            } catch (Throwable e) {
                            }
                            groupItem.callback.onAction();
                        }
                    });
                }
                authContainer.addView(itemView);
                hasAuth = true;
            }
            // The subscription row is appended after the sorted rows when the user is subscribed
            // or the profile is not in guest mode.
            if (followWechatAccount || !guestMode) {
                authContainer.addView(getFollowWechatAccountView());
                hasAuth = true;
            }
            if (hasAuth) {
                mAuthTitle.setVisibility(View.VISIBLE);
                authContainer.setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);
                // The listener receives false when the block is visible and true when it is
                // hidden.
                if (authListener != null) {
                    authListener.onVisibilityChanged(false);
                }
            } else {
                mAuthTitle.setVisibility(View.GONE);
                authContainer.setVisibility(View.GONE);
                if (authListener != null) {
                    authListener.onVisibilityChanged(true);
                }
            }
        } else {
            // Reached before bindGuestInfo has supplied rows, or when it produced none. In that
            // case the student row is not shown even if known, and only a subscribed account keeps
            // the block visible.
            if (followWechatAccount) {
                authContainer.removeAllViews();
                authContainer.addView(getFollowWechatAccountView());
                mAuthTitle.setVisibility(View.VISIBLE);
                authContainer.setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);
                if (authListener != null) {
                    authListener.onVisibilityChanged(false);
                }
            } else {
                if (authListener != null) {
                    authListener.onVisibilityChanged(true);
                }
                rootView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing in guest mode. Otherwise it reads the stored JSON for this id on the io
     * scheduler, parses it with Gson and applies it on the main thread. Parse or read errors are
     * silently dropped, since the network result from loadData follows anyway.
     */
    public void loadLocalData(final long guestId) {
        if (guestMode) {
            return;
        }
        localSubscription = Observable.just(guestId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, StudentInfo>() {
                    @Override
                    public StudentInfo call(Long uid) {
                        StudentInfo userInfo = null;
                        String key = "UserCenterInfo";
                        String cache = getPreferenceValue(key, uid + "");
                        if (!TextUtils.isEmpty(cache)) {
                            userInfo = new Gson().fromJson(cache, StudentInfo.class);
                        }
                        return userInfo;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<StudentInfo>() {
                    @Override
                    public void call(StudentInfo cache) {
                        // An empty cache maps to null, so nothing is applied and the block keeps
                        // its current state.
                        if (cache != null) {
                            setStudentAndWechatAccount(cache);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
        // Registered with the shared subscriptions as well as kept in localSubscription.
        subscriptions.add(localSubscription);
    }

    /**
     * Starts the cache read first so stored data can fill the block while StudentInfoApi is
     * queried. The network step runs even in guest mode, where loadLocalData returns early.
     */
    @Override
    public void loadData(long userId) {
        loadLocalData(userId);
        Subscription fetchSubscription = Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, StudentInfo>() {
                    @Override
                    public StudentInfo call(Long uid) {
                        StudentInfo guestStudentInfo = StudentInfoApi.fetchStudentInfo(uid);
                        // The serialized result is passed to reportAsync under the same key and
                        // uid pair that loadLocalData reads through getPreferenceValue.
                        if (guestStudentInfo != null) {
                            String key = "UserCenterInfo";
                            reportAsync(key, uid + "", new Gson().toJson(guestStudentInfo));
                        }
                        return guestStudentInfo;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<StudentInfo>() {
                    @Override
                    public void call(StudentInfo studentInfo) {
                        if (studentInfo != null) {
                            // Cancelling the cache read here stops a slower cache result from
                            // overwriting the fresher network data.
                            RxUtils.unsubscribeAll(localSubscription);
                            setStudentAndWechatAccount(studentInfo);
                            if (loadDataListener != null) {
                                loadDataListener.onDataLoaded(true, studentInfo, null);
                            }
                        } else {
                            if (loadDataListener != null) {
                                loadDataListener.onDataLoaded(false, null, null);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (loadDataListener != null) {
                            loadDataListener.onDataLoaded(false, null, throwable);
                        }
                    }
                });
        subscriptions.add(fetchSubscription);
    }

    /**
     * Rebuilds the auth rows from scratch each call and ignores null input. The student row is not
     * part of this list; refreshAuthItems adds it back from studentAuthData.
     */
    public void bindGuestInfo(final GuestUserInfoEntity userInfo) {
        if (userInfo == null) {
            return;
        }
        this.guestUserInfo = userInfo;
        // When medal level equals 1, the face row's click shows a toast instead of starting
        // FaceAuthActivity.
        boolean reviewing = userInfo.getMedalLevel() == 1;
        final int starLevel = userInfo.getStarLevel();
        final int shareFlag = userInfo.getShareFlag();
        userInfo.getLevel();
        boolean hadKnock = userInfo.hasKnock();
        List<StatusGroup.StatusGroupItem> authGroup = new ArrayList<>();
        StatusGroup.StatusGroupItem item;
        // With hasKnock the ability row uses the email as its label, with a fallback when it is
        // empty. Without it, only non-guest views get a selected prompt row, so guests see no
        // ability row.
        if (hadKnock) {
            item = new StatusGroup.StatusGroupItem();
            String authLabel = userInfo.getEmail();
            item.itemType = com.zaltatro.common.R.drawable.auth_crown_icon_tarento;
            item.itemOrder = 0;
            if (TextUtils.isEmpty(authLabel)) {
                if (DisplayUtils.isSuperManBrand()) {
                    authLabel = "";
                } else {
                    authLabel = "";
                }
            }
            item.itemLabel = authLabel;
            item.callback = mKugouSuperMan;
            authGroup.add(item);
        } else if (!guestMode) {
            item = new StatusGroup.StatusGroupItem();
            item.itemType = com.zaltatro.common.R.drawable.auth_crown_icon_tarento;
            item.itemOrder = 0;
            if (DisplayUtils.isSuperManBrand()) {
                item.itemLabel = "\u672a\u8ba4\u8bc1\u9177\u72d7\u8d85\u4eba\uff0c\u53bb\u8ba4\u8bc1";
            } else {
                item.itemLabel = "\u672a\u8ba4\u8bc1\u9177\u72d7\u8fbe\u4eba\uff0c\u53bb\u8ba4\u8bc1";
            }
            item.selected = true;
            item.callback = mKugouSuperMan;
            authGroup.add(item);
        }
        // && binds tighter than ||, so guests see this row only for shareFlag 2, while non-guests
        // see it for 0 to 3. Example: shareFlag 1 is skipped for a guest but gives an unselected
        // order-2 row for the owner.
        if (shareFlag == 2 || !guestMode && shareFlag >= 0 && shareFlag <= 3) {
            item = new StatusGroup.StatusGroupItem();
            item.itemType = com.zaltatro.common.R.drawable.auth_crown_icon_real_auth;
            item.itemOrder = 2;
            if (shareFlag == 0) {
                item.selected = true;
                item.itemLabel = "";
            } else if (shareFlag == 1) {
                item.itemLabel = "\u5b9e\u540d\u8ba4\u8bc1\u5ba1\u6838\u4e2d";
            } else if (shareFlag == 2) {
                item.itemLabel = "";
            } else {
                item.selected = true;
                item.itemLabel = "\u5b9e\u540d\u8ba4\u8bc1\u5ba1\u6838\u4e0d\u901a\u8fc7\uff0c\u91cd\u65b0\u8ba4\u8bc1";
            }
            item.setCallback(realAuthClickListener);
            authGroup.add(item);
        }
        // Same visibility rule as the real-name row: guests only for starLevel 2, non-guests for 0
        // to 3, with 0 and 3 selected.
        if (starLevel == 2 || !guestMode && starLevel >= 0 && starLevel <= 3) {
            item = new StatusGroup.StatusGroupItem();
            item.itemType = com.zaltatro.common.R.drawable.auth_crown_icon_faceauth;
            item.itemOrder = 3;
            if (starLevel == 0) {
                item.selected = true;
                item.itemLabel = "\u672a\u771f\u4eba\u5934\u50cf\u8ba4\u8bc1\uff0c\u53bb\u8ba4\u8bc1";
            } else if (starLevel == 1) {
                item.itemLabel = "\u771f\u4eba\u5934\u50cf\u5ba1\u6838\u4e2d";
            } else if (starLevel == 2) {
                item.itemLabel = "\u5df2\u771f\u4eba\u5934\u50cf\u8ba4\u8bc1";
            } else {
                item.selected = true;
                item.itemLabel = "\u771f\u4eba\u5934\u50cf\u8ba4\u8bc1\u5ba1\u6838\u4e0d\u901a\u8fc7\uff0c\u91cd\u65b0\u8ba4\u8bc1";
            }
            // Captured as final copies so the anonymous callback can read them after this method
            // returns.
            final boolean finalReviewing = reviewing;
            item.setCallback(new StatusGroup.StatusGroupItem.ActionCallback() {
                @Override
                public void onAction() {
                    // A missing network shows the no-network tip and skips both the launch and the
                    // reports.
                    if (!UserPrefs.isNetworkReady()) {
                        DisplayUtils.showNoNetworkTip(context);
                    } else {
                        if (finalReviewing) {
                            ToastUtils.showToast(delegateFragment.getActivity(),
                                    "\u5934\u50cf\u6b63\u5728\u5ba1\u6838\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                        } else {
                            StatisticsReporter.reportKey(EasyTraceKeys.FACE_AUTH_START);
                            // The current starLevel is handed to FaceAuthActivity, so the flow
                            // starts from the state shown in the row.
                            FaceAuthActivity.start(delegateFragment.getActivity(), starLevel);
                            StatisticsReporter.reportTask(
                                    new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_PROFILE_OTHER_ENTRY)
                                            .setSvar1(guestMode ? "" : "")
                                            .setSvar2(mUserId + "")
                                            .setFt("\u70b9\u51fb\u8d44\u6599\u9875\u5176\u4ed6\u5165\u53e3-\u771f\u4eba\u5934\u50cf\u8ba4\u8bc1"));
                        }
                    }
                }
            });
            authGroup.add(item);
        }
        // Replacing the list discards any student row merged earlier; refreshAuthItems restores it
        // from studentAuthData.
        authEntity.groupItems = authGroup;
        refreshAuthItems();
    }

    /**
     * Opens UserCenterAbilityFragment for mUserId, passing two true flags, and reports the click
     * with guest mode and user id.
     */
    private StatusGroup.StatusGroupItem.ActionCallback mKugouSuperMan = new StatusGroup.StatusGroupItem.ActionCallback() {
        @Override
        public void onAction() {
            Bundle bundle = new Bundle();
            bundle.putLong("extra_userid", mUserId);
            bundle.putBoolean("extra_singer_detail", true);
            bundle.putBoolean("extra_user_center", true);
            delegateFragment.startFragment(UserCenterAbilityFragment.class, bundle);
            StatisticsReporter.reportTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_PROFILE_OTHER_ENTRY)
                    .setSvar1(!guestMode ? "" : "")
                    .setSvar2(mUserId + "")
                    .setFt("\u70b9\u51fb\u8d44\u6599\u9875\u5176\u4ed6\u5165\u53e3-\u9177\u72d7\u8d85\u4eba"));
        }
    };
    private StatusGroup.StatusGroupItem.ActionCallback applyClickListener =
            new StatusGroup.StatusGroupItem.ActionCallback() {
                @Override
                public void onAction() {
                    // Returns early until bindGuestInfo has stored guest info, because the trace
                    // below reads from it.
                    if (guestUserInfo == null) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", "http://m.app.example/webapp/apply.html");
                    FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
                    BackgroundServiceUtil.trace(new StatisticsEvent(context, EasyTraceEvent.TALENT_APPLY_CLICK)
                            .setSvar1(UserPrefs.getUserId() == guestUserInfo.getCreateTime() ? "" : "")
                            .setSvar2(guestUserInfo.getCreateTime() + ""));
                }
            };
    private StatusGroup.StatusGroupItem.ActionCallback studentClickListener =
            new StatusGroup.StatusGroupItem.ActionCallback() {
                @Override
                public void onAction() {
                    // Falls back to a built-in page when no student auth URL is stored in
                    // preferences.
                    String studentLink = PreferenceManager2.getInstance().getStudentAuthUrl();
                    KugouWebUtils.openWebPage(context,
                            "\u5728\u6821\u5b66\u751f\u8ba4\u8bc1",
                            TextUtils.isEmpty(studentLink) ? "http://www2.app.example/apps/studentAccount/html/upload.html" : studentLink);
                    // The extra trace runs only when guest info exists and its getCreateTime()
                    // value differs from the current user id.
                    if (guestUserInfo != null && guestUserInfo.getCreateTime() != UserPrefs.getUserId()) {
                        BackgroundServiceUtil.trace(new StatisticsEvent(context, EasyTraceEvent.STUDENT_AUTH_CLICK)
                                .setSvar1(""));
                    }
                    StatisticsReporter.reportTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_PROFILE_OTHER_ENTRY)
                            .setSvar1(!guestMode ? "" : "")
                            .setSvar2(mUserId + "")
                            .setFt("\u70b9\u51fb\u8d44\u6599\u9875\u5176\u4ed6\u5165\u53e3-\u5b66\u751f\u8ba4\u8bc1"));
                }
            };

    private View.OnClickListener wecherAuchClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Errors from the analytics call are caught so they cannot block opening the subscribe
            // page.
            try {
                DataCollector.getInstance().onViewClick(v);
            } catch (Throwable e) {
            }
            openWechatAccount(v);
        }

        public void openWechatAccount(View parent) {
            Bundle bundle = new Bundle();
            bundle.putString("key_wechat_source_page", "");
            delegateFragment.startFragment(SubscribeWeChatAccountFragment.class, bundle);
            StatisticsReporter.reportTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_PROFILE_OTHER_ENTRY)
                    .setSvar1(!guestMode ? "" : "")
                    .setSvar2(mUserId + "")
                    .setFt(""));
        }
    };

    /**
     * Checks the network, then asks for the CAMERA permission. If it is granted and a camera is
     * present, the ID-card web page opens and the start is reported; a missing camera or a denied
     * permission shows the same failure toast. The click report below sits outside both runnables,
     * so it is sent whichever outcome follows.
     */
    private StatusGroup.StatusGroupItem.ActionCallback realAuthClickListener = new StatusGroup.StatusGroupItem.ActionCallback() {
        @Override
        public void onAction() {
            if (!UserPrefs.isNetworkReady()) {
                DisplayUtils.showNoNetworkTip(context);
            } else {
                PermissionHandler.requestPermission(context, "android.permission.CAMERA", R.string.b7m, new Runnable() {
                    @Override
                    public void run() {
                        if (DisplayUtil.isCameraAvailable(context)) {
                            KugouWebUtils.startWebActivity(context, "", "https://h5.app.example/apps/accountmanager/dist/#/idcard");
                            StatisticsReporter.reportKey(EasyTraceKeys.REAL_NAME_AUTH_START);
                        } else {
                            ToastUtils.showStateToast(context, false, context.getString(R.string.ald));
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showStateToast(context, false, context.getString(R.string.ald));
                    }
                });
                StatisticsReporter.reportTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_PROFILE_OTHER_ENTRY)
                        .setSvar1(!guestMode ? "" : "")
                        .setSvar2(mUserId + "")
                        .setFt(""));
            }
        }
    };

    public void setAuthListener(AuthStateListener authListener) {
        this.authListener = authListener;
    }

    /**
     * Applied from both the cache and the network path; the later call wins. Null input clears
     * both the subscription flag and the student row.
     */
    private void setStudentAndWechatAccount(StudentInfo guestStudentInfo) {
        this.mGuestOtherInfo = guestStudentInfo;
        if (guestStudentInfo != null) {
            followWechatAccount = guestStudentInfo.getSubscribeStatus() == 1;
            // Only student status 2 produces a row. It gets order 1, so it sorts between the
            // ability and real-name rows. It is clickable only when a school name is present, and
            // then it is labelled with that school.
            if (guestStudentInfo.getStudentStatus() == 2) {
                StatusGroup.StatusGroupItem item = new StatusGroup.StatusGroupItem();
                item.itemOrder = 1;
                item.itemType = R.drawable.bfh;
                if (!TextUtils.isEmpty(guestStudentInfo.getStudentSchool())) {
                    item.itemLabel = String.format(Locale.getDefault(), "\u5df2\u8ba4\u8bc1\uff1a%s\u5b66\u751f",
                            guestStudentInfo.getStudentSchool());
                    item.setCallback(studentClickListener);
                } else {
                    item.itemLabel = "";
                }
                studentAuthData = item;
            } else {
                studentAuthData = null;
            }
        } else {
            followWechatAccount = false;
            studentAuthData = null;
        }
        refreshAuthItems();
    }

    /**
     * Receives true when the block becomes hidden and false when it is shown, as called from
     * refreshAuthItems.
     */
    public interface AuthStateListener {
        void onVisibilityChanged(boolean hasAuth);
    }
}
