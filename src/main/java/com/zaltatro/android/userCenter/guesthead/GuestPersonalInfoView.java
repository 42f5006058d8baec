/*
 * Builds a user-center header's personal-info section as a column of text rows. rebuildInfoViews
 * rebuilds the column from scratch whenever an input changes: the private profile info, the guest
 * entity holding level and listening minutes, or a grade update. Private info arrives by two
 * paths, and both end in rebuildInfoViews on the main thread. loadLocalData reads a cached JSON
 * copy for the signed-in user. loadData fetches the info on an io thread and, for the signed-in
 * user, writes the result back under the same cache key. Outside guest mode the section also
 * offers an edit button, a clickable grade row and a grade listener, which release unregisters.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.usergrade.UserGradeInfoHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.LevelUpgradeDialog;
import com.zaltatro.android.userCenter.UserCenterInfoItemTitleView;
import com.zaltatro.android.userCenter.event.UserInfoEditEvent;
import com.zaltatro.android.userCenter.newest.widget.UserCenterHobbyLayout;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.useraccount.UserGradeInfoNew;
import com.zaltatro.common.useraccount.api.UserInfoLoader2;
import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.android.msgcenter.MessageNavigator;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GuestPersonalInfoView extends BaseGuestHeadDelegate {
    /**
     * Called after each rebuild with true when there is no valid info. Otherwise it receives
     * whether the root view is not visible.
     */
    public interface OnVisibilityChangeListener {
        void onVisibilityChanged(boolean isEmpty);
    }

    private UserCenterInfoItemTitleView mTitleView;
    private LinearLayout mInfoLinearLayout;
    private UserCenterHobbyLayout hobbyLayout;
    private UserPrivateInfoResultInfo privateInfo;
    private OnVisibilityChangeListener changeListener;
    /**
     * Feeds the grade row: its visit count is shown as the level and its register time as
     * listening minutes.
     */
    private GuestUserInfoEntity guestUserInfo;

    /**
     * Registered in the constructor only outside guest mode, and unregistered in release. The
     * guestMode check also keeps it from acting in guest mode.
     */
    private UserGradeInfoHelper.UserGradeListener userGradeInfoHelperCall = new UserGradeInfoHelper.UserGradeListener() {
        @Override
        public void onGradeChanged(UserGradeInfoNew ugin) {
            if (guestMode) {
                return;
            }
            // The millis are turned into whole minutes. For example, 7,260,000 / 1000 / 60 = 121,
            // shown as "121分钟". A null grade stores 0, which hides the grade row because that row
            // needs a positive value.
            long localMillis = ugin == null ? 0 : ugin.localMillis;
            if (guestUserInfo != null) {
                guestUserInfo.setRegisterTime(localMillis / 1000 / 60);
            }
            rebuildInfoViews();
        }

        @Override
        public void onCleared() {
        }
    };

    public GuestPersonalInfoView(Context context, long userId) {
        super(context, R.layout.bh9, userId);
        initTitle();
        mInfoLinearLayout = (LinearLayout) rootView.findViewById(R.id.jpg);
        hobbyLayout = (UserCenterHobbyLayout) rootView.findViewById(R.id.jph);
        if (!guestMode) {
            // The listener is registered before the refresh so that a grade produced by this
            // refresh can reach it.
            UserGradeInfoHelper.getInstance().registerListener(userGradeInfoHelperCall);
            UserGradeInfoHelper.getInstance().refreshUserGrade(false);
        }
    }

    private void initTitle() {
        mTitleView = (UserCenterInfoItemTitleView) rootView.findViewById(R.id.dxq);
        mTitleView.getTitleView().setText("个人信息");
        // The edit button exists only outside guest mode. A tap posts UserInfoEditEvent and
        // reports a trace event tagged "资料tab".
        if (!guestMode) {
            mTitleView.setRightLayoutVisible(true);
            mTitleView.getRightTextView().setVisibility(View.VISIBLE);
            mTitleView.getRightTextView().setText("编辑资料");
            mTitleView.setRightLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    EventBus.getDefault().post(new UserInfoEditEvent());
                    StatisticsReporter.report(
                            new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.WE)
                                    .setFo("资料tab"));
                }
            });
        }
    }

    @Override
    public void onShow() {
        // Hobby tags are asked to re-read skin colors. The rows are then rebuilt, because each row
        // takes its text color from SkinManager2 only when it is created.
        if (hobbyLayout != null) {
            for (int i = 0; i < hobbyLayout.getChildCount(); i++) {
                View view = hobbyLayout.getChildAt(i);
                if (view instanceof SkinAware) {
                    ((SkinAware) view).updateSkin();
                }
            }
        }
        rebuildInfoViews();
    }

    public void loadLocalData(final long userId) {
        mUserId = userId;
        // 在 io 线程读取本地缓存，回到主线程刷新界面
        Subscription subscription = Observable.just(userId)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, UserPrivateInfoResultInfo>() {
                    @Override
                    public UserPrivateInfoResultInfo call(Object o) {
                        UserPrivateInfoResultInfo cachedResultInfo = new UserPrivateInfoResultInfo();
                        // Only the signed-in user has a cache. For anyone else, the freshly
                        // constructed result is passed on, and the subscriber ignores it unless
                        // isValid() reports true.
                        if (UserPrefs.getValidUserId() == userId) {
                            String private_info = getPreferenceValue("UserCenterPrivateInfo", userId + "");
                            if (!TextUtils.isEmpty(private_info)) {
                                try {
                                    cachedResultInfo =
                                            new Gson().fromJson(private_info, UserPrivateInfoResultInfo.class);
                                } catch (Exception e) {
                                    // Unparseable JSON marks the empty result invalid, so the
                                    // subscriber leaves the current rows unchanged.
                                    cachedResultInfo.setValid(false);
                                }
                            }
                        }
                        return cachedResultInfo;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserPrivateInfoResultInfo>() {
                    @Override
                    public void call(UserPrivateInfoResultInfo cachedResultInfo) {
                        // An invalid or missing cache never clears info that is already shown;
                        // privateInfo is replaced only by a valid result.
                        if (cachedResultInfo != null && cachedResultInfo.isValid()) {
                            privateInfo = cachedResultInfo;
                            rebuildInfoViews();
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void addTextItem(String title, String value) {
        addTextItem(title, value, null);
    }

    /**
     * Each row is a new TextView reading "title： value", with the skin's secondary text color,
     * 13dip text and a 20dip top gap, appended to the info column. A null listener means taps do
     * nothing.
     */
    private void addTextItem(String title, String value, View.OnClickListener onClickListener) {
        TextView textView = new TextView(context);
        textView.setText(title + "： " + value);
        textView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setOnClickListener(onClickListener);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DisplayUtils.dipToPx(context, 20);
        textView.setLayoutParams(layoutParams);
        mInfoLinearLayout.addView(textView);
    }

    /**
     * Builds one horizontal row with three parts. First comes "title： ". Next, the grade sits in a
     * smaller 10dip badge on a half-transparent background (alpha 128 of 255) with 5dp side
     * padding. Last, "听歌时长： value" follows 6dp to the right. Outside guest mode, tapping the row
     * opens the growth page from LevelUpgradeDialog.
     */
    private void addListenerGrade(String title, String grade, String value) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DisplayUtils.dipToPx(context, 20);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        layout.setLayoutParams(layoutParams);
        // 项目
        TextView textView = new TextView(context);
        textView.setText(title + "： ");
        textView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        layout.addView(textView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        // 等级
        TextView tvLevel = new TextView(context);
        tvLevel.setText(grade);
        tvLevel.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        tvLevel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        Drawable bg = context.getResources().getDrawable(R.drawable.aam);
        bg.setAlpha(128);
        int lp = DisplayUtils.dipToPx(5);
        tvLevel.setBackground(bg);
        tvLevel.setPadding(lp, 0, lp, 0);
        layout.addView(tvLevel,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        // 分钟
        TextView textView2 = new TextView(context);
        textView2.setText("听歌时长： " + value);
        textView2.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.leftMargin = DisplayUtils.dipToPx(6);
        layout.addView(textView2, lp2);

        if (!guestMode) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    MessageNavigator.openWebPage(context, LevelUpgradeDialog.growthPlayUrl,
                            com.zaltatro.common.R.string.grade_title_and_listensong_time);
                }
            });
        }
        mInfoLinearLayout.addView(layout);
    }

    /**
     * Copies the user ID to the clipboard and shows a toast. It returns false without copying when
     * there is no info, the ID is empty or no clipboard service is returned.
     */
    private boolean copyKugouID() {
        if (privateInfo != null && !TextUtils.isEmpty(privateInfo.getUserId())) {
            final Context context = KGApplication.getContext();
            ClipboardManager myClipboard =
                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (myClipboard != null) {
                ClipData myClip =
                        ClipData.newPlainText(null, privateInfo.getUserId());
                myClipboard.setPrimaryClip(myClip);
                ToastUtils.show(context, "已复制ID到剪贴板");
                return true;
            }
        }
        return false;
    }

    private void rebuildInfoViews() {
        // With no valid info, nothing is cleared: existing rows stay and the listener is told the
        // section is empty.
        if (privateInfo == null || !privateInfo.isValid()) {
            if (changeListener != null) {
                changeListener.onVisibilityChanged(true);
            }
            return;
        }
        // All rows are removed first so repeated rebuilds don't duplicate them. Rows are then
        // added in a fixed order: ID, music age, grade, gender, age/constellation, region,
        // hobbies, signature.
        mInfoLinearLayout.removeAllViews();
        // The ID row is the only row always shown, and tapping it copies the ID.
        addTextItem("悦听ID", privateInfo.getUserId(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                copyKugouID();
            }
        });

        // Music age needs both birthday fields; if either is empty, the row is skipped.
        if (!TextUtils.isEmpty(privateInfo.getBirthday()) && !TextUtils.isEmpty(privateInfo.getBirthMonth())) {
            String birthday = UserAccountUtils
                    .getMusicAge(privateInfo.getBirthday(),
                            privateInfo.getBirthMonth());
            addTextItem("乐龄", birthday);
        }

        // The grade row needs guest info with a positive register time. For example, visit count 5
        // and 121 minutes give "LV.5" and "121分钟".
        if (guestUserInfo != null && guestUserInfo.getRegisterTime() > 0) {
            addListenerGrade("听歌等级", String.format(Locale.getDefault(), "LV.%d", guestUserInfo.getVisitCount()),
                    guestUserInfo.getRegisterTime() + "分钟");
        }

        String sex = "保密";
        int gender = privateInfo.getGender();
        // Gender 0 maps to 女 and 1 to 男; any other value, such as -1, keeps 保密.
        if (gender == 0) {
            sex = "女";
        } else if (gender == 1) {
            sex = "男";
        }

        addTextItem("性别", sex);

        String constellation = UserAccountUtils
                .getConstellation(privateInfo.getBirthDate(), "");
        String age = DateUtils2
                .getAge(privateInfo.getBirthdayMillis());
        // Age and constellation share one row when both are non-empty. Otherwise whichever one is
        // present gets its own label, and when both are empty no row is added.
        if (!TextUtils.isEmpty(age) && !TextUtils.isEmpty(constellation)) {
            addTextItem("年龄星座", age + "  " + constellation);
        } else if (!TextUtils.isEmpty(age)) {
            addTextItem("年龄", age);
        } else if (!TextUtils.isEmpty(constellation)) {
            addTextItem("星座", constellation);
        }

        // Whether the region row appears depends on the city alone; the province is printed beside
        // it as returned.
        if (!TextUtils.isEmpty(privateInfo.getCity())) {
            addTextItem("地区", privateInfo.getProvince() + "  " + privateInfo.getCity());
        }

        // On every rebuild hobbyLayout is removed from rootView and hidden. It is re-added to the
        // info column only when there are hobbies. A view can have only one parent, so it must
        // leave its old one before addView; on later rebuilds removeAllViews has already detached
        // it from the column.
        if (hobbyLayout != null) {
            rootView.removeView(hobbyLayout);
            hobbyLayout.setVisibility(View.GONE);
            String hobbies = privateInfo.getHobbies();
            if (!TextUtils.isEmpty(hobbies)) {
                // Hobbies are split on comma, semicolon or the bell character. For example,
                // "swim,run;read" gives three tags, each with a 7dp right margin.
                String[] hobbs = hobbies.split("[,;\\a]");
                if (hobbs.length > 0) {
                    hobbyLayout.setVisibility(View.VISIBLE);
                    // 保留第一个子 View，移除之前添加的爱好标签
                    hobbyLayout.removeViews(1, hobbyLayout.getChildCount() - 1);
                    for (String s : hobbs) {
                        View hobbyTextView = LayoutInflater.from(hobbyLayout.getContext())
                                .inflate(R.layout.bh8, hobbyLayout, false);
                        ((TextView) hobbyTextView).setText(s);
                        UserCenterHobbyLayout.LayoutParams hobnLayoutParams =
                                (UserCenterHobbyLayout.LayoutParams) hobbyTextView.getLayoutParams();
                        hobnLayoutParams.rightMargin = DisplayUtils.dipToPx(hobbyLayout.getContext(), 7);
                        hobbyLayout.addView(hobbyTextView);
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = DisplayUtils.dipToPx(context, 20);
                    hobbyLayout.setLayoutParams(layoutParams);
                    mInfoLinearLayout.addView(hobbyLayout);
                }
            }
        }

        if (!TextUtils.isEmpty(privateInfo.getSignature())) {
            addTextItem("个性签名", privateInfo.getSignature());
        }
        // Reported last, after all rows exist. The value reflects rootView's visibility, not how
        // many rows were added.
        if (changeListener != null) {
            changeListener.onVisibilityChanged(rootView.getVisibility() != View.VISIBLE);
        }
    }

    @Override
    public void loadData(final long userId) {
        // For the signed-in user the cached copy is shown first, and the fetched result replaces
        // it when it arrives.
        if (userId == UserPrefs.getValidUserId()) {
            loadLocalData(userId);
        }
        // 在 io 线程请求资料，回到主线程刷新界面
        Subscription subscription = Observable.just(userId)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, UserPrivateInfoResultInfo>() {
                    @Override
                    public UserPrivateInfoResultInfo call(Object o) {
                        UserInfoLoader2 userInfoLoader = new UserInfoLoader2();
                        // The signed-in user is loaded with the login account name, anyone else by
                        // ID only. Both calls run on the io scheduler and use the inherited
                        // fragment's context.
                        if (UserPrefs.getValidUserId() == userId) {
                            return userInfoLoader.loadWithAccount(fragment.getContext(),
                                    userId, UserPrefs.getLoginAccountName());
                        }
                        return userInfoLoader.loadUserInfo(fragment.getContext(), userId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserPrivateInfoResultInfo>() {
                    @Override
                    public void call(UserPrivateInfoResultInfo resultInfo) {
                        // A null result keeps the current rows and reports failure with no error.
                        // A thrown error goes to the second action instead and is passed on to the
                        // listener.
                        if (resultInfo != null) {
                            setPrivateInfo(resultInfo);
                            // 缓存
                            if (userId == UserPrefs.getValidUserId()) {
                                // Only the signed-in user's result is written back, as JSON under
                                // the same key pair that loadLocalData reads.
                                reportAsync("UserCenterPrivateInfo", UserPrefs.getValidUserId() + "",
                                        new Gson().toJson(resultInfo));
                            }
                            if (loadDataListener != null) {
                                loadDataListener.onDataLoaded(true, resultInfo, null);
                            }
                        } else if (loadDataListener != null) {
                            loadDataListener.onDataLoaded(false, null, null);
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
        subscriptions.add(subscription);
    }

    private void setPrivateInfo(UserPrivateInfoResultInfo resultInfo) {
        privateInfo = resultInfo;
        rebuildInfoViews();
    }


    public void setChangeListener(OnVisibilityChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void updataUserPrivateInfoResultInfo(UserPrivateInfoResultInfo userPrivateInfoResultInfo) {
        try {
            // The info is cached only when its ID matches the signed-in user. Any exception while
            // caching is swallowed, so the rows are still rebuilt from the given info.
            if (TextUtils.equals(userPrivateInfoResultInfo.getUserId(), UserPrefs.getValidUserId() + "")) {
                reportAsync("UserCenterPrivateInfo", UserPrefs.getValidUserId() + "",
                        new Gson().toJson(userPrivateInfoResultInfo));
            }
        } catch (Exception ignored) {
        }
        setPrivateInfo(userPrivateInfoResultInfo);
    }

    public void setGuestInfo(GuestUserInfoEntity guestUserInfo) {
        // Rebuilds right away so the grade row appears or disappears with the new guest info.
        this.guestUserInfo = guestUserInfo;
        rebuildInfoViews();
    }

    @Override
    public void release() {
        // Counterpart of the constructor's registration: the grade listener is dropped after the
        // base release.
        super.release();
        UserGradeInfoHelper.getInstance().unregisterListener(userGradeInfoHelperCall);
    }
}
