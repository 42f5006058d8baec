package com.zaltatro.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.zaltatro.android.app.about.ContractUsFragment;
import com.zaltatro.android.app.eq.fragment.EQSettingFragment;
import com.zaltatro.android.app.flexowebview.KGFlexoWebActivity;
import com.zaltatro.android.app.eq.fragment.multiroom.MultiRoomFragment;
import com.zaltatro.android.audioidentify.NewAudioIdentifyFragment;
import com.zaltatro.android.monthlyproxy.MonthlyProxyOpenCloseActivity;
import com.zaltatro.android.mv.MVTabFragment;
import com.zaltatro.android.netmusic.discovery.ui.DiscoveryMainFragment;
import com.zaltatro.android.tool.KgToolFragment;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.router.FragmentRouter;
import com.zaltatro.framework.musicfees.ui.walletrecharge.WalletRechargeActivity;
import com.zaltatro.ktv.android.main.activity.KtvXMainFragment;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The entries of the "more" functions that other pages, pushes and web pages open: song recognition,
 * the audio effects, the multi-room party, ringtones, the music tools, the MV page, the VIP page and
 * a live room. Each opens its page over the given one.
 */
public class NavigationMoreUtils {

    /** Opens song recognition; the bundle carries its "from_source" and "is_start_identify". */
    public static void startAudioIdentify(AbsFrameworkFragment fragment, Bundle args) {
        if (fragment != null) {
            fragment.startFragment(NewAudioIdentifyFragment.class, args);
        }
    }

    /** Opens the audio effects page; the bundle names a car brand when opened at one. */
    public static void startAudioEffectFragment(AbsFrameworkFragment fragment, int from, int tab,
                                                boolean animate, boolean fromMain, Bundle args) {
        if (fragment != null) {
            fragment.startFragment(EQSettingFragment.class, args);
        }
    }

    /** Opens the audio effects page from a web page's or push's json. */
    public static void startAudioEffectFragmentWithJson(AbsFrameworkFragment fragment, int from, String source,
                                                        int tab, boolean animate, boolean fromMain,
                                                        boolean fromPlayer, Bundle args, String json) {
        startAudioEffectFragment(fragment, from, tab, animate, fromMain, args);
    }

    public static void startEqualizer(AbsFrameworkFragment fragment, int tab) {
        startAudioEffectFragment(fragment, 0, tab, true, false, null);
    }

    /** Opens the multi-room party; a party number joins that party. */
    public static void startMultiRoom(AbsFrameworkFragment fragment, String partyNumber) {
        if (fragment == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("key_party_number", partyNumber);
        fragment.startFragment(MultiRoomFragment.class, args);
    }

    public static void startRingtonePage(MediaActivity activity, String from) {
        if (activity != null && activity.getCurrentFragment() != null) {
            NavigationUtils.startRingtoneMainFragment(activity.getCurrentFragment());
        }
    }

    /** Opens the music tools (the toolbox) over the main screen's page in front. */
    public static void startToolboxPage(MediaActivity activity) {
        if (activity != null && activity.getCurrentFragment() != null) {
            activity.getCurrentFragment().startFragment(KgToolFragment.class, null);
        }
    }

    /** Opens the MV page over the page in front. */
    public static void startMvHomeFragment(Context context) {
        FragmentLauncher.startFragment(MVTabFragment.class, null);
    }

    /** Opens the VIP page; the source id tells where from. */
    public static void startVipPage(Context context, int fromType, Object extras, int sourceId, String from) {
        NavigationUtils.startVipInfoFragmetn(context);
    }

    public static void openVipPurchasePage(Context context, int fromType, Object extras, int sourceId, String from) {
        NavigationUtils.startVipInfoFragmetn(context);
    }

    public static void openVipCenter(Context context, int sourceId) {
        NavigationUtils.startVipInfoFragmetn(context);
    }

    /**
     * Opens the page of the operator's monthly data service, where it is bought; from tells where
     * the user came from, giveVipEntry whether the VIP that comes with it is offered.
     */
    public static void goToUnicomBuy(FragmentActivity activity, String from, boolean giveVipEntry) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MonthlyProxyOpenCloseActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("give_vip_entry", giveVipEntry);
        activity.startActivity(intent);
    }

    /** Opens the page of the operator's monthly data service. */
    public static void startMonthlyTrafficActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MonthlyProxyOpenCloseActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the about page: how to reach the app's makers. */
    public static void startAboutPage(MediaActivity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ContractUsFragment.class));
        }
    }

    /** Enters the live room of the given id (nothing happens without a valid id). */
    public static void enterLiveRoom(AbsFrameworkFragment fragment, String roomId, String from) {
        if (TextUtils.isEmpty(roomId) || !TextUtils.isDigitsOnly(roomId)) {
            return;
        }
        LiveRoomEnterBuilder.obtain().setLiveRoomType(LiveRoomType.PC)
                .setRoomIdFromLong(Long.parseLong(roomId)).enter(KGCommonApplication.getContext());
    }

    /** Opens the music tools from the search page: the keyword searched and the search page's path go along. */
    public static void startSearchToolFragment(AbsFrameworkFragment fragment, String keyword, String pagePath) {
        if (fragment == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("search_keyword", keyword);
        args.putString("source_path", pagePath);
        fragment.startFragment(KgToolFragment.class, args);
    }

    /** Opens the sing (KTV) home page; from tells where the user came from. */
    public static void startSingFragment(AbsFrameworkFragment fragment, String from) {
        if (fragment == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("from", from);
        fragment.startFragment(KtvXMainFragment.class, args);
    }

    /** Opens the music library (the discovery page). */
    public static void startMusicLibraryFragment(AbsFrameworkFragment fragment) {
        if (fragment != null) {
            fragment.startFragment(DiscoveryMainFragment.class, null);
        }
    }

    /**
     * Opens the page that a web page names by route ({"route":"kugou@common@PAGE","args":{...}}),
     * over the given page; the args' values go along as strings.
     */
    public static void openPageFromJson(AbsFrameworkFragment fragment, JSONObject json) {
        if (json == null) {
            return;
        }
        FragmentRouter.getInstance().startFragment(json.optString("route"), argsOf(json));
    }

    /** Starts the activity that a web page names by route, as openPageFromJson. */
    public static void openActivityFromJson(MediaActivity activity, JSONObject json) {
        if (activity == null || json == null) {
            return;
        }
        FragmentRouter.getInstance().start(activity, json.optString("route"), argsOf(json));
    }

    /** Opens a web page in its own activity, under the title. */
    public static void openH5Page(Context context, String title, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, KGFlexoWebActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("web_title", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the coin recharge page; coin is the amount that the web page asked for. */
    public static void startCoinPage(Context context, double coin) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WalletRechargeActivity.class);
        intent.putExtra("coin", coin);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the logged-in user's own page (their account's home); nothing without a login. */
    public static void startMyRoomFragment(AbsFrameworkFragment fragment) {
        long userId = UserPrefs.getValidUserId();
        if (fragment == null || userId <= 0) {
            return;
        }
        Bundle args = new Bundle();
        args.putLong("guest_user_id", userId);
        fragment.startFragment(NewestUserCenterMainFragment.class, args);
    }

    /** Enters drive mode (the queue only moves forward) through the frame that shows the page. */
    public static void startDriveMode(AbsFrameworkFragment fragment, String from) {
        ViewPagerFrameworkDelegate delegate = fragment == null ? null : fragment.getDelegate();
        if (delegate != null) {
            delegate.startDriveMode(true);
        }
    }

    /** Opens the "more" page of the navigation (the music tools) over the given page. */
    public static void openMoreNavigation(AbsFrameworkFragment fragment) {
        openMore(fragment, null, null);
    }

    /** Opens the "more" page over the given page; from and the source path tell where it came from. */
    public static void openMore(AbsFrameworkFragment fragment, String from, String sourcePath) {
        if (fragment != null) {
            fragment.startFragment(KgToolFragment.class, moreArgs(from, sourcePath));
        }
    }

    /** The same from a page that has only its activity: over the page in front. */
    public static void openMore(Context context, String from, String sourcePath) {
        FragmentLauncher.startFragment(KgToolFragment.class, moreArgs(from, sourcePath));
    }

    public static void showMore(AbsFrameworkFragment fragment, String from, String sourcePath) {
        openMore(fragment, from, sourcePath);
    }

    /** Opens the recommendations (the discovery page); from tells where the user came from. */
    public static void openRecommendPage(AbsFrameworkFragment fragment, String from) {
        if (fragment != null) {
            Bundle args = new Bundle();
            args.putString("from", from);
            fragment.startFragment(DiscoveryMainFragment.class, args);
        }
    }

    private static Bundle moreArgs(String from, String sourcePath) {
        Bundle args = new Bundle();
        args.putString("from", from);
        args.putString("source_path", sourcePath);
        return args;
    }

    /** Opens the page or activity that a web page names by route, as openPageFromJson reads it. */
    public static void openByJson(Activity activity, String json) {
        if (activity == null || TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            FragmentRouter.getInstance().start(activity, object.optString("route"), argsOf(object));
        } catch (org.json.JSONException e) {
            // a malformed request opens nothing
        }
    }

    private static Bundle argsOf(JSONObject json) {
        Bundle args = new Bundle();
        JSONObject values = json.optJSONObject("args");
        if (values != null) {
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                args.putString(key, values.optString(key));
            }
        }
        return args;
    }

    // Pages that web pages and the playlist share name but this version of the app doesn't hold:
    // like startShareContactsFragment in NavigationUtils, their entries open nothing.

    public static void startMyCouponFragment(AbsFrameworkFragment fragment) {
    }

    public static void startDeviceManageFragment(AbsFrameworkFragment fragment, String from, String sourcePath) {
    }

    public static void startInteractModeFragment(AbsFrameworkFragment fragment, int from) {
    }

    public static void startHotFragment(Context context) {
    }

    public static void startMusicZoneShare(Context context, Bundle args) {
    }
}
