package com.zaltatro.android.app.minigame.home;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.android.app.minigame.GameHomeManager;
import com.zaltatro.android.app.minigame.MiniGameViewModel;
import com.zaltatro.android.app.minigame.achievement.GameLifeFragment;
import com.zaltatro.android.app.minigame.home.tab.BaseTabFragment;
import com.zaltatro.android.app.minigame.home.tab.square.GameFragment;
import com.zaltatro.android.app.minigame.home.tab.square.RechargeFragment;
import com.zaltatro.android.app.minigame.home.tab.square.SquareFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;

/**
 * The game home: its tabs (the game list, the square, recharge) swiped through the page's
 * {@link SwipeDelegate}. The page's arguments go on to each tab ("rankActivity", "tab_type"...);
 * "intent_type" picks the tab shown first.
 */
public class MgrFragment extends DelegateFragment {

    /** A tab asks the home to switch to another tab. */
    public interface TabListener {
        void onTabChange(int index);
    }

    private final BaseTabFragment[] tabs = new BaseTabFragment[3];

    /** Opens the game record page of the user. */
    public static void openGameLife(Context context, String kugouId, String userName, String userAvatar) {
        AbsFrameworkFragment fragment = FragmentLauncher.getTopFragment();
        if (fragment == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("kugouId", kugouId);
        bundle.putString("userName", userName);
        bundle.putString("userAvatar", userAvatar);
        fragment.startFragment(GameLifeFragment.class, bundle);
    }

    /** Opens the game page of the user: their game record. */
    public static void start(Context context, String userId, String nickname, String headImg) {
        openGameLife(context, userId, nickname, headImg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(R.layout.common_title_bar, root, true);
        SwipeTabView tabView = new SwipeTabView(inflater.getContext());
        tabView.setId(R.id.swipe_tab_view);
        root.addView(tabView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        SwipeViewPage pager = new SwipeViewPage(inflater.getContext());
        pager.setId(R.id.swipe_view_page);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The game tab observes the home's state: it is bound before the tabs are made.
        MiniGameViewModel viewModel = ViewModelProviders.of(this).get(MiniGameViewModel.class);
        GameHomeManager.getInstance().bind(this, viewModel.getGameHomeState(), viewModel.getMiniAppState());
        enableTitleDelegate();
        enableSwipeDelegate(new DelegateHelper.DelegateListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabs.length; i++) {
                    tabs[i].setTabVisible(i == position);
                }
            }
        });
        initDelegates();
        getTitleDelegate().setTitle("游戏");
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        tabs[0] = new GameFragment();
        tabs[1] = new SquareFragment();
        tabs[2] = new RechargeFragment();
        SwipeDelegate.PageAdapter adapter = new SwipeDelegate.PageAdapter();
        String[] titles = {"游戏", "广场", "充值"};
        TabListener listener = new TabListener() {
            @Override
            public void onTabChange(int index) {
                if (index >= 0 && index < tabs.length) {
                    getSwipeDelegate().setCurrentItem(index, true);
                }
            }
        };
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setArguments(new Bundle(args));
            tabs[i].setOnTabChangeListener(listener);
            adapter.addPage(tabs[i], titles[i], "game_tab_" + i);
        }
        int first = args.getInt("intent_type", 0);
        getSwipeDelegate().setAdapter(adapter, first >= 0 && first < tabs.length ? first : 0);
    }
}
