/*
 * Builds the ordered list of badges shown in a guest's header from one user entity. buildBadges
 * creates the list and passes it to each helper in a fixed sequence, so the result runs relation
 * badge (type 6), source badge (type 5), level text (type 7), system badge (type 1), then app
 * badges of types 1, 2 and 3. Each helper only appends, and adds nothing when its field holds none
 * of the values it checks.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;

import com.zaltatro.android.app.common.comment.helper.CommentLevelBadge;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class GuestBadgeBuilder {
    //所有的badges
    public static List<GuestBadgeItem> buildBadges(Context context, GuestUserInfoEntity entity) {
        List<GuestBadgeItem> list = new ArrayList<>();
        // Relation status 1 and 0 pick different drawables; any other value adds no type-6 badge.
        if (entity.getRelationStatus() == 1) {
            list.add(new GuestBadgeItem(6, R.drawable.f02));
        } else if (entity.getRelationStatus() == 0) {
            list.add(new GuestBadgeItem(6, R.drawable.ezn));
        }

        //来源
        handleFromBadge(list, entity);

        //等级
        handleLevelBadge(list, entity);

        handleSystemBadge(list, entity);

        handleMusicBadge(context, list, entity);
        return list;
    }

    private static void handleFromBadge(List<GuestBadgeItem> list, GuestUserInfoEntity entity) {
        // Only source types 1 and 3 get the source badge.
        if (entity.getSourceType() == 3 || entity.getSourceType() == 1) {
            list.add(new GuestBadgeItem(5, R.drawable.erv));
        }
    }

    private static void handleLevelBadge(List<GuestBadgeItem> list, GuestUserInfoEntity entity) {
        // Zero still counts, so a value of 0 gives the text "LV.0" while -1 or lower adds nothing;
        // resId -1 marks this as a text-only badge.
        if (entity.getVisitCount() > -1) {
            list.add(new GuestBadgeItem(7, -1, "LV." + entity.getVisitCount()));
        }
    }

    private static void handleSystemBadge(List<GuestBadgeItem> list, GuestUserInfoEntity entity) {
        boolean vipValid = entity.getVipFlag() == 1;
        boolean hasV = entity.getVerifiedFlag() == 1;
        boolean isBuddy = entity.getFriendStatus() == 1;
        // At most one badge comes from here, chosen by priority: a user with both the VIP and
        // verified flags set to 1 gets only the VIP drawable.
        if (vipValid || hasV || isBuddy) {
            if (vipValid) {
                list.add(new GuestBadgeItem(1, R.drawable.bfg));
            } else if (hasV) {
                list.add(new GuestBadgeItem(1, R.drawable.di8));
            } else if (isBuddy) {
                list.add(new GuestBadgeItem(1, R.drawable.di9));
            }
        }
    }

    /**
     * 处理应用的 badge
     */
    private static void handleMusicBadge(Context context, List<GuestBadgeItem> list, GuestUserInfoEntity entity) {
        // The first chain below adds at most one more type-1 badge, so an entity can end up with
        // two type-1 badges, one from handleSystemBadge and one from here; the checks run in order
        // and the first match wins.
        boolean specialCid = CommentLevelBadge.isSpecialGroup(entity.getAttentionCount());
        boolean vipNormal = CommentLevelBadge.isTypeOneOrThree(entity.getAttentionCount());
        int vipType = CommentLevelBadge.resolveVipType(entity.getOnlineStatus(), 0);
        int greenType = CommentLevelBadge.getNameStyleType(entity.getUserFlag(), 0);
        if (specialCid) {
            list.add(new GuestBadgeItem(1, R.drawable.e4l));
        } else if (vipNormal) {
            list.add(new GuestBadgeItem(1, R.drawable.e4k));
        } else if (vipType == 2) {
            list.add(new GuestBadgeItem(1, R.drawable.e49));
        } else if (greenType > 0) {
            list.add(new GuestBadgeItem(1, R.drawable.e48));
        } else if (entity.getCreateTime() == UserPrefs.getValidUserId()){
            //您自己
            list.add(new GuestBadgeItem(1, R.drawable.e4h));
        }


        // The drawable is found by name, e.g. a count of 3 looks up "fx_fanxing_rich_3";
        // getIdentifier returns 0 when no such drawable exists, so values without a matching
        // resource add nothing, and an exception is logged and skips only this badge.
        if (entity.getFansCount() > 0) {
            try {
                int fansCount = entity.getFansCount();
                int resID = context.getResources().getIdentifier("fx_fanxing_rich_" + fansCount, "drawable",
                        context.getPackageName());
                if (resID > 0) {
                    list.add(new GuestBadgeItem(2, resID));
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
        // Same name lookup as above with the "fx_fanxing_star_" prefix, so the star badge also
        // shows only for values that have a packaged drawable.
        if (entity.getRelationType() > 0) {
            try {
                int relationType = entity.getRelationType();
                int resID = context.getResources().getIdentifier("fx_fanxing_star_" + relationType, "drawable",
                        context.getPackageName());
                if (resID > 0) {
                    list.add(new GuestBadgeItem(2, resID));
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
        // Only values 1 and 2 map to a type-2 VIP drawable; other values add nothing.
        switch (entity.getFollowCount()) {
            case 1:
                list.add(new GuestBadgeItem(2, com.zaltatro.common.R.drawable.fx_vip_1));
                break;
            case 2:
                list.add(new GuestBadgeItem(2, com.zaltatro.common.R.drawable.fx_vip_2));
                break;
        }
        // Switching on a String requires getGreeting to be non-null, since a null selector throws
        // NullPointerException; unmatched codes add no badge.
        switch (entity.getGreeting()) {
            case "A1":
                list.add(new GuestBadgeItem(3, R.drawable.cyb));
                break;
            case "A2":
                list.add(new GuestBadgeItem(3, R.drawable.cyc));
                break;
            case "A3":
                list.add(new GuestBadgeItem(3, R.drawable.cyd));
                break;
        }

        // Codes B1 to B4 map in order to the first through fourth singer drawables, with the same
        // non-null requirement.
        switch (entity.getRemarkName()) {
            case "B1":
                list.add(new GuestBadgeItem(3, com.zaltatro.common.R.drawable.ktv_zone_singer_first));
                break;
            case "B2":
                list.add(new GuestBadgeItem(3, com.zaltatro.common.R.drawable.ktv_zone_singer_second));
                break;
            case "B3":
                list.add(new GuestBadgeItem(3, com.zaltatro.common.R.drawable.ktv_zone_singer_third));
                break;
            case "B4":
                list.add(new GuestBadgeItem(3, com.zaltatro.common.R.drawable.ktv_zone_singer_fourth));
                break;
        }
        // Codes C1 to C5 map to the jury tiers from iron up to pt; any other code adds nothing.
        switch (entity.getDescription()) {
            case "C1":
                list.add(new GuestBadgeItem(3, com.zaltatro.common.R.drawable.ktv_zone_jury_iron));
                break;
            case "C2":
                list.add(new GuestBadgeItem(3, com.zaltatro.common.R.drawable.ktv_zone_jury_copper));
                break;
            case "C3":
                list.add(new GuestBadgeItem(3, com.zaltatro.common.R.drawable.ktv_zone_jury_silver));
                break;
            case "C4":
                list.add(new GuestBadgeItem(3, com.zaltatro.common.R.drawable.ktv_zone_jury_gold));
                break;
            case "C5":
                list.add(new GuestBadgeItem(3, com.zaltatro.common.R.drawable.ktv_zone_jury_pt));
                break;
        }
    }
}
