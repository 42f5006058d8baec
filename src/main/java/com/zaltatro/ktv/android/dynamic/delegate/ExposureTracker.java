package com.zaltatro.ktv.android.dynamic.delegate;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;

/**
 * The header of the followed feed's list: its state line (0 the feed, 1 logged out, 2 nothing
 * followed yet), the tip the server sends with the feed, and the "new posts" tip.
 */
public class ExposureTracker {

    public static final int STATE_FEED = 0;
    public static final int STATE_LOGGED_OUT = 1;
    public static final int STATE_NO_EVENT = 2;

    private final KtvBaseFragment fragment;
    private LinearLayout headerView;
    private TextView stateView;
    private TextView tipsView;
    private TextView newTipView;
    private boolean onlyFriend;
    private boolean headerEnabled;
    private int state = STATE_LOGGED_OUT;

    public ExposureTracker(KtvBaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setOnlyFriend(boolean onlyFriend) {
        this.onlyFriend = onlyFriend;
    }

    /** Puts the header above the list's rows. */
    public void attachListView(KtvPullToRefreshListView listView) {
        if (listView == null || fragment.getActivity() == null || headerView != null) {
            return;
        }
        headerView = new LinearLayout(fragment.getActivity());
        headerView.setOrientation(LinearLayout.VERTICAL);
        stateView = newLine();
        tipsView = newLine();
        newTipView = newLine();
        listView.getRefreshableView().addHeaderView(headerView, null, false);
        updateViews();
    }

    private TextView newLine() {
        TextView view = new TextView(fragment.getActivity());
        int padding = (int) (10 * fragment.getActivity().getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(View.GONE);
        headerView.addView(view);
        return view;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        updateViews();
    }

    /** Whether the header shows the feed of a logged-in user. */
    public boolean isReady() {
        return state == STATE_FEED && GlobalUser2.isKtvLoggedIn();
    }

    /** The header shows the user logged in (the feed) or logged out. */
    public void setLoginState(boolean loggedIn) {
        setState(loggedIn ? STATE_FEED : STATE_LOGGED_OUT);
    }

    /** Reads the login again: the feed when logged in, else the logged-out line. */
    public void refreshHeader() {
        setLoginState(GlobalUser2.isKtvLoggedIn());
    }

    /** Lets the header show (until then it stays hidden). */
    public void setHeaderEnabled(boolean enabled) {
        this.headerEnabled = enabled;
        updateViews();
    }

    public void setTips(String tips) {
        if (tipsView != null) {
            tipsView.setText(tips);
            tipsView.setVisibility(TextUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);
        }
    }

    public void clearTips() {
        setTips(null);
    }

    /** Shows that new posts came in. */
    public void showTip() {
        if (newTipView != null) {
            newTipView.setText("有新动态");
            newTipView.setVisibility(View.VISIBLE);
        }
    }

    /** Hides the new posts tip. */
    public void resetTip() {
        if (newTipView != null) {
            newTipView.setVisibility(View.GONE);
        }
    }

    public void updateSkin() {
        if (headerView == null) {
            return;
        }
        int color = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        stateView.setTextColor(color);
        tipsView.setTextColor(color);
        newTipView.setTextColor(color);
    }

    private void updateViews() {
        if (stateView == null) {
            return;
        }
        String text = null;
        if (state == STATE_LOGGED_OUT) {
            text = onlyFriend ? "登录后查看好友动态" : "登录后查看关注的动态";
        } else if (state == STATE_NO_EVENT) {
            text = "这里空空哒，先去关注几个歌友再来吧";
        }
        stateView.setText(text);
        stateView.setVisibility(headerEnabled && text != null ? View.VISIBLE : View.GONE);
        updateSkin();
    }
}
