/*
 * Restyles the inherited friend list for this tab and adds a login overlay for users without a
 * valid account. On view creation it hides one view and makes the tab strip transparent with
 * custom text and indicator colors. It also shows a white mask and a login button when no user is
 * signed in. On resume, if the mask is up and a user is now valid, it hides the mask and posts a
 * login event.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zaltatro.common.event.LoginSuccessEvent2;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.friend.MyFriendFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageTitle;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtil;

import de.greenrobot.event.EventBus;

@FragmentId(id = 383664766)
@PageTitle(title = "好友列表页")
public class GameFriendFragment extends MyFriendFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // INVISIBLE rather than GONE, so the view keeps its layout space.
        findViewById(com.zaltatro.android.remix.R.id.yz).setVisibility(View.INVISIBLE);
        // Posted to the view's queue, so the visible hint is set after the current setup finishes.
        view.post(new Runnable() {
            @Override
            public void run() {
                setUserVisibleHint(true);
            }
        });
        SwipeTabView tabView = getSwipeDelegate().getTabView();
        tabView.setBackgroundColor(Color.TRANSPARENT);
        ColorStateList colorStateList = DisplayUtil.createColorStateList(getResources().getColor(com.zaltatro.common.R.color.v8_edit_text_hint), getResources().getColor(com.zaltatro.android.remix.R.color.yd));
        tabView.setTabTextColor(colorStateList, com.zaltatro.android.remix.R.id.dsv, com.zaltatro.android.remix.R.id.dsw);
        tabView.setTabIndicatorColor(getResources().getColor(com.zaltatro.android.remix.R.color.yd));
        tabView.setForbiddenSetBackground(true);
        tabView.setBackground(null);
        tabView.setAutoSetBg(false);
        loginMask = view.findViewById(com.zaltatro.android.remix.R.id.sx);
        loginButton = (Button) view.findViewById(com.zaltatro.android.remix.R.id.v_);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure in click tracking is swallowed so the login screen still opens.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                KGSystemUtil.startLoginFragment(getContext(), false, "其他");
            }
        });
        if (!UserPrefs.hasValidUser()) {
            loginMask.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            loginMask.setBackgroundColor(Color.WHITE);
        }
    }

    private View loginMask;
    private Button loginButton;

    @Override
    public void onResume() {
        super.onResume();
        // Needs onViewCreated to have set loginMask. Once hidden, the mask fails this check on
        // later resumes, so the event is posted once per detected login.
        if (loginMask.getVisibility() == View.VISIBLE && UserPrefs.hasValidUser()) {
            loginMask.setVisibility(View.GONE);
            EventBus.getDefault().post(new LoginSuccessEvent2());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return SkinManager.getInflater(container.getContext()).inflate(com.zaltatro.android.remix.R.layout.av3,
                container, false);
    }

    /**
     * Empty override, so the base handling for a full skin change is skipped.
     */
    @Override
    protected void onSkinAllChanged() {
    }
}
