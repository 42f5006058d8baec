/*
 * Builds the Fanxing2 route tables and registers them with ActivityRouter in one static call: four
 * fragment ids in mapMec and nine activity ids in map. Because all are registered under
 * ModuleType.Fanxing2, routing any of these ids, including activities whose classes sit outside
 * the fanxing2 package, waits for Fanxing2Module to load first. Class names are plain strings
 * resolved later by Class.forName, so a renamed class fails only at launch time.
 */
package com.zaltatro.fanxing.router;

import com.zaltatro.framework.router.modules.ModuleType;

import java.util.HashMap;
import java.util.Map;

public class Fanxing2ModuleMap {

    public static void registerFanxing2Modules() {
        // ActivityRouter finds the module type by id alone, so these ids share one space with
        // every other module's ids.
        Map<Integer, String> map = new HashMap<>();
        Map<Integer, String> mapMec = new HashMap<>();
        mapMec.put(968285754, "com.zaltatro.fanxing2.search.FxSearchMainFragment");
        // fanxing2
        mapMec.put(413633814, "com.zaltatro.fanxing2.kglive.livehall.KugouLiveHallFragment");
        mapMec.put(593641275, "com.zaltatro.fanxing2.kglive.staremcee.KugouLiveStarEmceeFragment");
        mapMec.put(813638458, "com.zaltatro.fanxing2.kglive.playbill.KugouLivePlaybillFragment");

        map.put(436429566, "com.zaltatro.fanxing2.kglive.review.KugouliveReviewPlayActivity");
        map.put(116851165, "com.zaltatro.fanxing2.allinone.watch.mv.ui.NewMvPlayActivity");

        // 关注粉丝
        map.put(627383472, "com.zaltatro.fanxing.allinone.user.follow.MyFollowerActivity");
        // 编辑个人资料
        map.put(364476874, "com.zaltatro.fanxing.allinone.user.space.guest.InformationMyInfoActivity");
        // 我，个人主页
        map.put(327996749, "com.zaltatro.fanxing.allinone.user.space.mime.FxUserInfoActivity");

        // 订阅管理
        map.put(843868783, "com.zaltatro.fanxing.allinone.user.subscribe.SubscribeManagerActivity");

        // 充值主页
        map.put(435726274, "com.zaltatro.fanxing.recharge.activity.RechargeActivity");
        // 半屏充值页
        map.put(643029982, "com.zaltatro.fanxing.recharge.activity.RechargeHalfActivity");
        map.put(145437947, "com.zaltatro.fanxing.recharge.activity.RechargeForGiftActivity");

        ActivityRouter.getInstance().registerModule(ModuleType.Fanxing2, map, mapMec);
    }
}
