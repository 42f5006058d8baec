/*
 * Shows a web page inside the base web fragment with no title bar or menus, pushed below the
 * status bar. It writes fixed option flags and the page address into its argument bundle when the
 * view is created. It also sets base fields around the base attach and view creation.
 */
package com.zaltatro.android.app.minigame.home.tab.gamelive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageTitle;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.utils.DisplayUtils;

@FragmentId(id = 711417523)
@PageTitle(title = "游戏直播Tab")
public class GameLiveFragment extends KGFelxoWebFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assigned after the base attach, so this value replaces whatever the base set.
        mShouldSetStatusBarColor = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Writes into the existing argument bundle, so these options persist in the fragment's
        // arguments.
        bundle.putBoolean("is_hide_titlebar", true);
        bundle.putBoolean("is_show_title_back_arrow", false);
        bundle.putString("web_url", "https://games.example/ether/game_list.html?source=gameCenterSource");
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putBoolean("web_activity", true);
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("skin_change", false);
        bundle.putBoolean("kg_felxo_web_fragment_hide_progressbar", false); // 不隐藏progressbar
        View contentView = SkinManager.getInflater(container.getContext()).inflate(R.layout.c0d,container, false);
        // 按状态栏高度下移该子view
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams)contentView.findViewById(R.id.c5f).getLayoutParams();
        layoutParams1.topMargin = DisplayUtils.getStatusBarHeight(getContext());
        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Cleared before the base attach runs so the base sees it false, while mIsAutoWebView is
        // set only after the base returns.
        canIgnoreWebView = false;
        super.onAttach(activity);
        mIsAutoWebView = true;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Placed after the base call so these values override whatever the base view setup left.
        mProxy.setTingFlag(true);
        headerView = rootView.findViewById(R.id.sx);
    }

    @Override
    public int getStatusBarActionType() {
        return 1;
    }

    /**
     * Both this and loadUrl only forward to the base class.
     */
    @Override
    protected void showRefreshBar() {
        super.showRefreshBar();
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    public boolean hasMenu() {
        return false;
    }
}
