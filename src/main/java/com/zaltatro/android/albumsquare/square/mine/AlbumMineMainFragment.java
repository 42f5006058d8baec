/*
 * Builds the album profile page, either for the logged-in user or, in guest mode, for another
 * user. Arguments choose the user id and the guest flag. A presenter loads the follow state and
 * the user info, and bindUserInfo fills the header and both tab titles. Two swipe tabs, works and
 * liked, are child fragments that report their counts back through tabCountListener, and the
 * titles show numbers capped at "99+". In guest mode a follow button calls the presenter, asks for
 * confirmation before unfollowing, and is repainted by onFollowStatusChanged. Switching tabs
 * pauses the old child and resumes the new one, and the page stays on EventBus from onViewCreated
 * until onDestroyView.
 */
package com.zaltatro.android.albumsquare.square.mine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.zaltatro.android.albumsquare.square.entity.AlbumMineUserInfoEntity;
import com.zaltatro.android.albumsquare.square.event.AlbumRefreshEvent;
import com.zaltatro.android.albumsquare.square.mine.presenter.AlbumMineMainPresenter;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.common.widget.KGTransButton;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

/**
 * 其他人、自己 主页
 */
@FragmentId(id = 138078683)
public class AlbumMineMainFragment extends DelegateFragment implements View.OnClickListener, DelegateHelper.DelegateListener {
    public final int defaultTab = 1;
    private CircleImageView avatarView;
    private TextView nicknameView;
    private TextView infoView;
    private ImageView genderView;
    /**
     * Holds one slot per tab, with 0 for works and 1 for liked. getTabFragment fills the slots,
     * and the pause and resume paths read them through currentTab.
     */
    private AlbumMineTabBaseFragment[] tabFragments = new AlbumMineTabBaseFragment[2];

    /**
     * The titles serve as the child-fragment lookup tags in getTabFragment and as the base text
     * that counts are appended to.
     */
    private String[] tabTitles = new String[]{"作品", "赞过"};
    private int currentTab = 0;
    /**
     * These are cached counts, so decreaseTabCount can step a title down without reloading;
     * bindUserInfo and updateTabCount set them.
     */
    private int workCount = 0, likeCount = 0;
    /**
     * When this is false, initArguments replaces any passed userId with the logged-in user's id.
     */
    private boolean isGuest = false; // 是否为客态页
    private KGTransButton followButton;
    /**
     * A value of 1 means followed and any other value means not followed. It sets the button's
     * look and decides whether a click asks for unfollow confirmation first.
     */
    private int followStatus = 0;
    private MessageDialog confirmDialog;
    private ColorFilter mainColorFilter, grayColorFilter;
    private AlbumMineUserInfoEntity userInfo;
    long userId;

    AlbumMineMainPresenter userPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.log("xkr", "我的页 onCreateView");
        return inflater.inflate(R.layout.d2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both filters are built before initViews because updateFollowButton applies one of them
        // to the button background.
        mainColorFilter = SkinManager2.createColorFilter(getResources().getColor(com.zaltatro.common.R.color.album_square_main_color));
        grayColorFilter = SkinManager2.createColorFilter(Color.parseColor("#99888888"));
        DisplayUtils.fitStatusBar((Space) findViewById(R.id.eze), getContext());
        // The title area starts hidden, and initSwipeAndTitle shows it again only in guest mode.
        findViewById(R.id.yz).setVisibility(View.GONE);
        // Arguments must be read first, because initViews, getTabFragment and requestUserInfo all
        // use isGuest and userId.
        initArguments();
        initViews();
        initSwipeAndTitle(savedInstanceState);

        // This is paired with the unregister in onDestroyView, so refresh events only arrive while
        // the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // userPresenter is created in initViews, so this relies on onViewCreated having run for
        // this view.
        userPresenter.release();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    // 初始化参数
    private void initArguments() {
        // With no arguments the defaults remain: own-profile mode, userId 0 and not followed.
        // userId is not replaced by the logged-in id in that case.
        Bundle arguments = getArguments();
        if (null != arguments) {
            isGuest = arguments.getBoolean("key_guest", false);
            userId = arguments.getLong("key_user_id", 0);
            // On one's own page the passed id is ignored. For example, key_user_id 42 with
            // key_guest false still ends up as the logged-in user's id.
            if (!isGuest) {
                userId = UserPrefs.getValidUserId();
            }
            followStatus = arguments.getInt("key_is_follow", 0);
            if (DebugLog.isDebug)
                DebugLog.log("AlbumMineMainFragment", "是否为客态页：" + isGuest + ", mCurrUserId:" + userId + ", mFollowStatus:" + followStatus);
        }
    }

    // 初始化
    private void initViews() {
        // The presenter is created here, before initSwipeAndTitle calls requestUserInfo on it.
        userPresenter = new AlbumMineMainPresenter(this);
        userPresenter.loadFollowState();

        avatarView = (CircleImageView) findViewById(R.id.e6y);
        nicknameView = (TextView) findViewById(R.id.ezg);
        infoView = (TextView) findViewById(R.id.ezi);
        genderView = (ImageView) findViewById(R.id.ezj);
        followButton = (KGTransButton) findViewById(R.id.ezh);

        // Only in guest mode does the button get its look and a click listener, so onFollowClick
        // can only be reached here.
        if (isGuest) {// 处于客态页，显示关注按钮
            updateFollowButton();
            followButton.setVisibility(View.VISIBLE);
            followButton.setOnClickListener(this);
        } else
            followButton.setVisibility(View.GONE);
    }

    /**
     * followStatus 1 gives a gray background, gray text and "已关注". Any other value gives the main
     * color and "+关注".
     */
    private void updateFollowButton() {
        followButton.getBackground().setColorFilter(followStatus == 1 ? grayColorFilter : mainColorFilter);
        followButton.setTextColor(followStatus == 1 ? Color.parseColor("#888888") :
                getResources().getColor(com.zaltatro.common.R.color.album_square_main_color));
        followButton.setText(followStatus == 1 ? "已关注" : "+关注");
    }

    private void initSwipeAndTitle(Bundle savedInstanceState) {
        // The swipe and title delegates are enabled and initialised before setupTabs and the guest
        // title setup, which read them through the getters.
        enableSwipeDelegate(this);
        enableTitleDelegate();
        initDelegates();
        setupTabs(savedInstanceState);
        if (isGuest) {
            findViewById(R.id.yz).setVisibility(View.VISIBLE);
            getTitleDelegate().setTitle("音乐相册");
            getTitleDelegate().setBackVisible(true);
            getTitleDelegate().setMenuButtonVisible(false);
            getTitleDelegate().setChatVisible(false);
            getTitleDelegate().getBackButton().getDrawable().setColorFilter(SkinManager2.createColorFilter(getResources().getColor(R.color.az)));
            getTitleDelegate().setTitleColor(Color.BLACK);
            getTitleDelegate().setDividerVisible(false);
            getTitleDelegate().setTitleBarBackground(R.drawable.aus);
        }
        // User info is requested after the tabs exist, because bindUserInfo writes both tab titles
        // through the swipe tab view.
        requestUserInfo();
    }

    private void requestUserInfo() {
        userPresenter.requestUserInfo(userId, isGuest);
    }

    private void setupTabs(Bundle savedInstanceState) {
        getSwipeDelegate().setOffscreenPageLimit(3);
        getSwipeDelegate().getTabView().setHideIndicator(true);
        getSwipeDelegate().getTabView().setBottomLineVisible(false);
        getSwipeDelegate().getTabView().setForbiddenSetBackground(true);
        getSwipeDelegate().getTabView().setBackground(null);
        getSwipeDelegate().getTabView().setAutoSetBg(false);
        getSwipeDelegate().getTabView().setTabItemColor(DisplayUtil.createColorStateList(Color.parseColor("#888888"), Color.parseColor("#000000")));
        getSwipeDelegate().setSwipeEnabled(true);
        // Page order fixes tab positions: works at 0 and liked at 1, which matches the tabType
        // values used by tabCountListener.
        SwipeDelegate.PageAdapter adapter = new SwipeDelegate.PageAdapter();
        adapter.addPage(getTabFragment(0, savedInstanceState, tabTitles[0]), tabTitles[0], tabTitles[0]);
        adapter.addPage(getTabFragment(1, savedInstanceState, tabTitles[1]), tabTitles[1], tabTitles[1]);
        getSwipeDelegate().setAdapter(adapter);

        // Selecting the first tab is posted, so it runs on a later message-loop pass, after the
        // adapter has been set.
        new SafeHandler().post(new Runnable() {
            @Override
            public void run() {
                getSwipeDelegate().setCurrentItem(0, false);
            }
        });
    }

    /**
     * 刷新相关事件，切回第一个 tab
     *
     * @param event
     */
    public void onEventMainThread(AlbumRefreshEvent event) {
        // Any refresh event jumps back to the works tab without animation, whichever tab is
        // showing.
        getSwipeDelegate().setCurrentItem(0, false);
    }

    /**
     * Returns null only for a position other than 0 or 1. Every other call leaves
     * tabFragments[position] set and the count callback attached.
     */
    public AlbumMineTabBaseFragment getTabFragment(int position, Bundle savedInstanceState, String tabTitle) {
        AlbumMineTabBaseFragment fragment = null;
        // After a restore, an existing child fragment is looked up by its tab title and gets the
        // callback and a tabFragments slot. Only new fragments get arguments.
        if (savedInstanceState != null) {
            fragment = (AlbumMineTabBaseFragment)
                    getChildFragmentManager().findFragmentByTag(tabTitle);
            if (fragment != null) {
                fragment.setParentCallback(tabCountListener);
                tabFragments[position] = fragment;
            }
        }
        if (fragment == null) {
            switch (position) {
                case 0:
                    fragment = new AlbumMineWorkFragment(); // 作品
                    fragment.setParentCallback(tabCountListener);
                    tabFragments[0] = fragment;
                    break;
                case 1:
                    fragment = new AlbumMineLikeFragment(); // 赞过
                    fragment.setParentCallback(tabCountListener);
                    tabFragments[1] = fragment;
                    break;
                default:
                    break;
            }

            if (fragment == null) return null;

            // New children receive the page's userId and isGuest under the same keys this page
            // reads from its own arguments.
            Bundle bundle = new Bundle();
            bundle.putLong("key_user_id", userId);
            bundle.putBoolean("key_guest", isGuest);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Children use this callback to report list counts, to take one off a count after a removal,
     * and to fetch the viewed user's id, avatar and nickname.
     */
    public interface TabCountListener {
        void updateTabCount(int tabType, int count);

        void decreaseTabCount(int tabType);

        Bundle getUserInfoBundle();
    }

    /**
     * One instance is shared by both tabs. tabType 0 means works, 1 means liked, and other values
     * are ignored.
     */
    private TabCountListener tabCountListener = new TabCountListener() {

        @Override
        public void updateTabCount(int tabType, int count) {
            String numStr;
            if (tabType == 0) {
                workCount = count;
                // For example, count 5 gives "作品 5", count 150 gives "作品 99+", and 0 or a negative
                // count leaves "作品 " with a trailing space.
                if (count > 0)
                    numStr = count <= 99 ? String.valueOf(count) : "99+";
                else
                    numStr = "";
                getSwipeDelegate().getTabView().setTabTitle(0, tabTitles[0] + " " + numStr);
            } else if (tabType == 1) {
                likeCount = count;
                if (count > 0)
                    numStr = count <= 99 ? String.valueOf(count) : "99+";
                else
                    numStr = "";
                getSwipeDelegate().getTabView().setTabTitle(1, tabTitles[1] + " " + numStr);
            }
        }

        @Override
        public void decreaseTabCount(int tabType) {
            // The decrement is clamped at 0. If workCount is 0, it goes to -1, is reset to 0, and
            // the title shows no number.
            if (tabType == 0) {
                workCount--;
                workCount = workCount < 0 ? 0 : workCount;
                refreshTabTitle(tabType, workCount);
            } else if (tabType == 1) {
                likeCount--;
                likeCount = likeCount < 0 ? 0 : likeCount;
                refreshTabTitle(tabType, likeCount);
            }
        }

        @Override
        public Bundle getUserInfoBundle() {
            // Returns null until bindUserInfo has stored a userInfo.
            if (userInfo != null) {
                Bundle bundle = new Bundle();
                bundle.putLong("userid", userInfo.userid);
                bundle.putString("header", userInfo.header);
                bundle.putString("nickname", userInfo.nickname);
                return bundle;
            }
            return null;
        }
    };

    public void onFollowClick(View v) {
        // Only clicks on the follow button go on, and only in guest mode.
        if (v.getId() != R.id.ezh) return;
        if (!isGuest)
            return;
        // Checks run in order: network first, then login, then the follow action. A failed check
        // stops there without calling the presenter.
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
            return;
        }
        if (!UserPrefs.isLoggedIn()) {
            NavigationUtils.startFlutterRoute(this, "其他");
            return;
        }
        // Both branches call followUser with the same id; when already following, the call only
        // runs after the dialog's positive button is pressed.
        if (followStatus == 1) {// 关注状态
            showUnfollowConfirm(new Runnable() {
                @Override
                public void run() {
                    userPresenter.followUser(userId);
                }
            });
        } else
            userPresenter.followUser(userId);
    }

    @Override
    public void onClick(View v) {
        // Failures in the data collector are swallowed, so click tracking can never stop the
        // follow handling.
        try {
            DataCollector.getInstance().onViewClick(v);
        } catch (Throwable e) {
        }
        onFollowClick(v);
    }

    /**
     * 关注状态发生变化时，若为当前客态页的用户则刷新关注按钮
     *
     * @param status
     * @param userId
     */
    public void onFollowStatusChanged(boolean status, String userId) {
        // The stored long is compared as text, so userId 123 matches "123". Outside guest mode,
        // changes are ignored.
        if (isGuest && String.valueOf(this.userId).equals(userId)) {// 判断当前是否为客态页
            followStatus = status ? 1 : 0;
            updateFollowButton();
        }
    }

    // 取关确认弹窗
    private void showUnfollowConfirm(final Runnable onConfirm) {
        // Any dialog still showing is dismissed before it is replaced, so at most one confirmation
        // is on screen.
        if (confirmDialog != null && confirmDialog.isShowing())
            confirmDialog.dismiss();
        confirmDialog = new MessageDialog(getContext());
        confirmDialog.setTitleVisible(false);
        confirmDialog.setMessage("确定对ta取消关注？");
        confirmDialog.setIcon(false, R.drawable.b00);
        confirmDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onOptionClick(DialogOption dialogOption) {
            }

            @Override
            public void onPositiveClick() {
                // The negative and option buttons do nothing, so only the positive button leads to
                // the follow call.
                if (onConfirm != null)
                    onConfirm.run();
            }

            @Override
            public void onNegativeClick() {
            }
        });
        confirmDialog.show();
    }

    /**
     * 更新tab tag的数量显示
     *
     * @param tabType
     * @param cret_count
     */
    private void refreshTabTitle(int tabType, int cret_count) {
        // Uses the same formatting as updateTabCount but does not touch the cached counts. Callers
        // pass the already-adjusted value.
        String numStr;
        if (tabType == 0) {
            if (cret_count > 0)
                numStr = cret_count <= 99 ? String.valueOf(cret_count) : "99+";
            else
                numStr = "";
            getSwipeDelegate().getTabView().setTabTitle(0, tabTitles[0] + " " + numStr);
        } else if (tabType == 1) {
            if (cret_count > 0)
                numStr = cret_count <= 99 ? String.valueOf(cret_count) : "99+";
            else
                numStr = "";
            getSwipeDelegate().getTabView().setTabTitle(1, tabTitles[1] + " " + numStr);
        }
    }

    /**
     * 显示用户信息（个人信息、tab）
     *
     * @param data
     */
    public void bindUserInfo(AlbumMineUserInfoEntity data) {
        if (DebugLog.isDebug) {
            DebugLog.log("AlbumMineMainFragment", "AlbumMineUserInfoEntity " + data);
        }
        userInfo = data;
        // Caching the server counts here means later decreaseTabCount calls start from these
        // values.
        workCount = data.total;
        likeCount = data.like_video_num;
        // For example, total 120 gives "99+", 7 gives "7", and 0 gives an empty suffix.
        String workNum = data.total > 0 ? (data.total > 99 ? "99+" : String.valueOf(data.total)) : "";// 作品
        String likeNum = data.like_video_num != 0 ? (data.like_video_num > 99 ? "99+" : String.valueOf(data.like_video_num)) : "";// 赞过
        if (DebugLog.isDebug) {
            DebugLog.log("AlbumMineMainFragment", "updateUserInfoUI workNum:" + workNum + ", likeNum:" + likeNum);
        }
        getSwipeDelegate().getTabView().setTabTitle(0, tabTitles[0] + " " + workNum);
        getSwipeDelegate().getTabView().setTabTitle(1, tabTitles[1] + " " + likeNum);
        nicknameView.setText(TextUtils.isEmpty(data.nickname) ? "" : data.nickname);
        StringBuilder stringBuilder = new StringBuilder();
        // The info line joins city and age. City "北京" with age 25 gives "北京·25岁", an empty city
        // gives "25岁", and an age outside 1 to 99 is left out.
        if (!TextUtils.isEmpty(data.city))
            stringBuilder.append(data.city);
        if (data.age > 0 && data.age < 100) {
            if (!TextUtils.isEmpty(data.city))
                stringBuilder.append("·");
            stringBuilder.append(data.age).append("岁");
        }
        infoView.setText(stringBuilder.toString());
        // The avatar is loaded as a bitmap only when header is non-empty; otherwise avatarView
        // keeps whatever image it already had.
        if (!TextUtils.isEmpty(data.header))
            com.bumptech.glide.Glide.with(getContext()).load(data.header).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                    onBitmapReady((Bitmap) resource, glideAnimation);
                }

                public void onBitmapReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                    avatarView.setImageBitmap(bitmap);
                }
            });
        // Gender 2 hides the icon but keeps its layout space. Gender 0 shows one drawable and any
        // other value shows the other.
        if (data.gender != 2) {// 2：不展示
            genderView.setVisibility(View.VISIBLE);
            genderView.setImageResource(data.gender == 0 ? R.drawable.ezm : R.drawable.f01);
        } else
            genderView.setVisibility(View.INVISIBLE);
    }

    /**
     * Pauses the child that was showing and resumes the newly selected one, skipping slots that
     * are empty or not alive. currentTab is updated in between.
     */
    public void onTabSelected(int position) {
        if (tabFragments != null && tabFragments.length > currentTab - 1 && tabFragments[currentTab] != null
                && tabFragments[currentTab].isAlive()) {
            tabFragments[currentTab].onFragmentPause();
        }
        currentTab = position;
        if (tabFragments != null && tabFragments.length > currentTab - 1 && tabFragments[currentTab] != null
                && tabFragments[currentTab].isAlive()) {
            tabFragments[currentTab].onFragmentResume();
        }
        // Selecting the liked tab also reports a trace event each time.
        if (currentTab == 1) {
            StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(),
                    EasyTraceKeys.LIKE_TAB_SELECTED));
        }
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // A page-tracking failure is ignored, so tab switching still runs.
            DataCollector.getInstance().trackPage((Object) this);
        } catch (Throwable e) {
        }
        onTabSelected(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Forwards the parent's pause to the visible child only; the hidden tab is already paused
        // by onTabSelected.
        if (tabFragments != null && currentTab < tabFragments.length && tabFragments[currentTab] != null
                && tabFragments[currentTab].isAlive()) {
            tabFragments[currentTab].onFragmentPause();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Forwards the parent's resume to the visible child only.
        if (tabFragments != null && currentTab < tabFragments.length && tabFragments[currentTab] != null
                && tabFragments[currentTab].isAlive()) {
            tabFragments[currentTab].onFragmentResume();
        }
        // Reported on every resume of the page, not only the first.
        StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(),
                EasyTraceKeys.MINE_PAGE_RESUMED));
    }

    @Override
    public void onPageReselected(int position) {
    }

    @Override
    public boolean hasMenu() {
        return false;
    }
}
