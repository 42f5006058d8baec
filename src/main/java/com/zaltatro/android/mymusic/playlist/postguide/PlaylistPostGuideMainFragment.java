/*
 * Hosts a child guide fragment under a custom title bar and closes itself when the user logs out.
 * onActivityCreated reads the entrance source from the arguments, sets up the title bar, registers
 * a logout receiver and then adds the child fragment with the same arguments. The shared
 * subFragment field receives title taps and skin changes. onDestroyView undoes this setup by
 * removing the child and unregistering the receiver, so the two methods must stay paired.
 */
package com.zaltatro.android.mymusic.playlist.postguide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.mymusic.playlist.postguide.helper.PostGuideStatistics;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;

import java.lang.ref.WeakReference;

/**
 * 歌单投稿指南
 */
@FragmentId(id = 425084738)
public class PlaylistPostGuideMainFragment extends DelegateFragment {

    /**
     * Child fragment created lazily in addSubFragment; title taps, skin changes and the help
     * statistics event all go through this reference.
     */
    protected PlaylistPostGuideSubFragment subFragment;
    /**
     * Created and registered in registerLogoutReceiver, unregistered in onDestroyView.
     */
    private LogoutReceiver logoutReceiver;
    /**
     * Taken from the ENTRANCE_SOURCE argument and sent with each help button event; it stays null
     * when the fragment has no arguments.
     */
    public String entranceSource;
    public static long moduleId = 1287576409L;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playlist_post_guide_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //入口统计
        if (null != getArguments()) {
            entranceSource = getArguments().getString("ENTRANCE_SOURCE");
        }
        // The title bar calls below depend on the delegate that these two calls enable and
        // initialize, so they must come first.
        enableTitleDelegate();

        initDelegates();

        //设置标题：使用titlebar delegate
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle((CharSequence) "歌单投稿指南");
        getTitleDelegate().setRightTextVisible(true);
        getTitleDelegate().setRightText("帮助与反馈");
        // Colour is applied after the title text is set, and onSkinAllChanged applies it again
        // when the skin changes.
        updateTitleColor();
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }
        });
        getTitleDelegate().setRightButtonListener(new TitleDelegate.RightButtonListener() {
            @Override
            public void onRightButtonClick(View v) {
                // Opens the help page from whichever fragment is current, then records the click
                // with the child fragment and the entrance source.
                openHelpFeedback(getCurrentFragment());
                PostGuideStatistics.trackEvent(subFragment, entranceSource, "帮助与反馈");
            }
        });
        // 标题点击交给子页面处理
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                // Tapping the title does not navigate; it only asks the child to scroll its
                // content back to the top.
                subFragment.scrollToTop(v);
            }
        });

        registerLogoutReceiver();
        // Runs last, so the title bar and receiver are ready before the child is attached.
        addSubFragment(getArguments());
    }

    private void registerLogoutReceiver() {
        logoutReceiver = new LogoutReceiver(this);
        IntentFilter inFilter = new IntentFilter();
        // This action string must match the one checked in LogoutReceiver.onReceive, or logouts
        // are ignored.
        inFilter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(logoutReceiver, inFilter);
    }

    private void updateTitleColor() {
        TextView titleTV = getTitleDelegate().getTitleView();
        if (titleTV != null) {
            // The default skin uses a fixed resource colour; any other skin uses the skin
            // manager's common widget colour.
            if (SkinUtils.isDefaultSkin()) {
                titleTV.setTextColor(getResources().getColor(R.color.playlist_post_guide_title_color));
            } else {
                titleTV.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            }
        }
    }

    private void addSubFragment(Bundle bundle) {
        FragmentTransaction mTransaction = getChildFragmentManager().beginTransaction();
        // An existing child instance is reused rather than replaced, so the same object is
        // attached again when the view is recreated.
        if (null == subFragment) {
            subFragment = new PlaylistPostGuideSubFragment();
        }
        // The child always gets a Bundle, since an empty one stands in for missing arguments.
        subFragment.setArguments(null == bundle ? new Bundle() : bundle);
        mTransaction.add(R.id.playlist_post_guide_container, subFragment);
        mTransaction.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentTransaction mTransaction = getChildFragmentManager().beginTransaction();
        mTransaction.remove(subFragment);
        // State loss is allowed because onDestroyView may run after state has been saved, when a
        // plain commit would throw IllegalStateException.
        mTransaction.commitAllowingStateLoss();
        BroadcastHelper.unregisterReceiver(logoutReceiver);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        updateTitleColor();
        if (null != subFragment) {
            // Forwarded so the child restyles together with the title.
            subFragment.onSkinAllChanged();
        }
    }

    static class LogoutReceiver extends BroadcastReceiver {

        /**
         * A weak reference keeps the registered receiver from holding a finished fragment in
         * memory.
         */
        private WeakReference<PlaylistPostGuideMainFragment> fragmentRef;

        public LogoutReceiver(PlaylistPostGuideMainFragment fragment) {
            fragmentRef = new WeakReference<PlaylistPostGuideMainFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            PlaylistPostGuideMainFragment fragment = fragmentRef.get();
            // Finishes only if the fragment still exists, is alive and the action matches, so late
            // or foreign broadcasts do nothing.
            if (fragment != null && fragment.isAlive() && "com.zaltatro.android.user_logout".equals(intent.getAction())) {
                fragment.finish();
            }
        }
    }

    /**
     * 打开帮助与反馈
     */
    public static void openHelpFeedback(AbsFrameworkFragment fragment) {
        // The flags turn off the web page's menu, playing bar and title menu and set can_back_web;
        // the page title is given separately.
        Bundle b = new Bundle();
        b.putString("web_url", "http://feedback.example/fb/app/home/100050");
        b.putBoolean("felxo_fragment_has_menu", false);
        b.putBoolean("felxo_fragment_has_playing_bar", false);
        b.putBoolean("can_back_web", true);
        b.putBoolean("felxo_fragment_has_title_menu", false);
        b.putString("web_title", "帮助和反馈");
        fragment.startFragment(KGFelxoWebFragment.class, b);
    }

    @Override
    public boolean hasPlayingBar() {
        // This screen shows neither the playing bar nor the menu.
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

}
