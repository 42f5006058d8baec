package com.zaltatro.android.app.minigame.gift.model;

/**
 * 礼物类型检查工具类
 */
public class GiftTypeChecker {

    // 特殊礼物类型常量
    private static final int LION_GIFT = 19;
    private static final int CAR_GIFT = 18;

    /**
     * 判断礼物是否为特殊礼物（类型 19 或 18）
     *
     * @param script 礼物类型
     * @return true表示是特殊礼物
     */
    public static boolean isSpecialGift(int script) {
        // Both special values share one branch; a new special type needs its own case label here,
        // and isSpecialGiftAnim then follows automatically.
        switch (script) {
            case LION_GIFT:
            case CAR_GIFT:
                return true;
            default:
                return false;
        }
    }

    /**
     * 判断礼物是否为特殊动画礼物
     * 与 isSpecialGift 判断条件相同
     *
     * @param script 礼物类型
     * @return true表示需要显示特殊动画
     */
    public static boolean isSpecialGiftAnim(int script) {
        return isSpecialGift(script);
    }
}
