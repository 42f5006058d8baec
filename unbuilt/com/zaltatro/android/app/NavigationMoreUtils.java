package com.zaltatro.android.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.zaltatro.android.app.about.ContractUsFragment;
import com.zaltatro.android.app.eq.fragment.EQSettingFragment;
import com.zaltatro.android.app.eq.fragment.multiroom.MultiRoomFragment;
import com.zaltatro.android.audioidentify.NewAudioIdentifyFragment;
import com.zaltatro.android.monthlyproxy.MonthlyServiceDetailsActivity;
import com.zaltatro.android.mv.MVTabFragment;
import com.zaltatro.android.tool.KgToolFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;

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
        Intent intent = new Intent(activity, MonthlyServiceDetailsActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("give_vip_entry", giveVipEntry);
        activity.startActivity(intent);
    }

    /** Opens the page of the operator's monthly data service. */
    public static void startMonthlyTrafficActivity(MediaActivity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MonthlyServiceDetailsActivity.class));
        }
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
}
