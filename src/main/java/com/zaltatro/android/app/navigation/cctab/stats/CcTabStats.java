/*
 * Static helpers that turn tab, item, share, menu and dialog actions into analytics events. Many
 * send two records: a UmsAgent event with a name and two string fields, and an EasyTraceTask
 * passed to StatisticsReporter. A numeric tab type from 1 to 4 picks the UmsAgent event name and,
 * through getTabName, the label put in svar1. Several helpers call each other. reportMenuExpo also
 * reports an item click and item status, and confirmDelete and reportBatchDeleteClick end in
 * reportDialogClick.
 */
package com.zaltatro.android.app.navigation.cctab.stats;

import android.text.TextUtils;

import com.zaltatro.android.app.navigation.cctab.CcTabPresenter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.shortvideoplay.shortvideo.usercenter.entity.SvpLvOpus;

public class CcTabStats {

    /**
     * lvItemType picks the event name, one per tab from 1 to 4, and any other value sends nothing.
     * The last field joins fromertab and item.type with a comma, so fromertab 2 and type 5 give
     * "2,5".
     */
    public static void reportItemClick(SvpLvOpus.SvpLvItem item, int fromertab) {
        switch (item.lvItemType) {
            case 1:
                UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_mine_cc_tab_cc_opus",
                    "", item.getLvId() + "", fromertab + "," + item.type);
                break;
            case 2:
                UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_mine_cc_tab_cc_fav",
                    "", item.getLvId() + "", fromertab + "," + item.type);
                break;
            case 3:
                UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_mine_cc_tab_cc_follow",
                    "", item.getLvId() + "", fromertab + "," + item.type);
                break;
            case 4:
                // Only a recommend item reached with fromertab 1 also reports a play, with the
                // value 3, before its click event.
                if (fromertab ==1) {
                    CcTabPresenter.reportPlay(item, 3);
                }
                UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_mine_cc_tab_cc_recommend",
                    "", item.getLvId() + "", fromertab+","+ item.type);
                break;
        }
    }

    /**
     * Uses the same event names as reportItemClick but keys them on the tab type alone. The id
     * field is empty and the position is sent as text. Types outside 1 to 4 are dropped.
     */
    public static void reportTabClick(int type, int pos) {
        switch (type) {
            case 1:
                UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_mine_cc_tab_cc_opus",
                    "", "", pos+"");
                break;
            case 2:
                UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_mine_cc_tab_cc_fav",
                    "", "", pos+"");
                break;
            case 3:
                UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_mine_cc_tab_cc_follow",
                    "", "", pos+"");
                break;
            case 4:
                UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_mine_cc_tab_cc_recommend",
                    "", "", pos+"");
                break;
        }
    }

    /**
     * Null items are ignored, and only lvItemType 1 and 2 report anything. isEdit is sent as "2"
     * when true and "1" when false. It also picks the 删除 or 取消 label for the dialog click, which
     * always carries a count of 1.
     */
    public static void confirmDelete(SvpLvOpus.SvpLvItem item, boolean isEdit) {
        if (item == null) {
            return;
        }
        switch (item.lvItemType) {
            case 1:
                UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_mine_cc_tab_mine_del_dialog_click",
                    "", item.getLvId() + "", item.type+","+(isEdit? "2": "1"));

                reportDialogClick(isEdit?"删除":"取消", "作品单个删除", 1);
                break;
            case 2:
                UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_mine_cc_tab_fav_del_dialog_click",
                    "", item.getLvId() + "", item.type+","+(isEdit? "2": "1"));

                reportDialogClick(isEdit?"删除":"取消", "喜欢单个删除", 1);
                break;
        }
    }
     /**
      * The UmsAgent field carries the channel after getShareChannel maps it, but the trace's ivar1
      * carries the raw shareChannel. So the two records number the same share differently.
      */
     public static void reportShareClick(SvpLvOpus.SvpLvItem item,int shareChannel) {
         UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_mine_cc_tab_cc_item_share_click",
             "", item.getLvId() + "", item.lvItemType+","+item.type+","+getShareChannel(shareChannel));

         EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.CC_TAB_ITEM_SHARE_CLICK);
         task.setSvar1(getTabName(item.lvItemType)).setSvar2(item.getLvId() + "").setIvar1(shareChannel + "").setIvarr2(item.type + "");
         StatisticsReporter.report(task);
     }

    /**
     * Mirrors reportShareClick under the success event names, with the same split between mapped
     * and raw channel numbers.
     */
    public static void reportShareSuccess(SvpLvOpus.SvpLvItem item,int shareChannel) {
        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_mine_cc_tab_cc_item_share_success",
            "", item.getLvId() + "", item.lvItemType+","+item.type+","+getShareChannel(shareChannel));

        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.CC_TAB_ITEM_SHARE_SUCCESS);
        task.setSvar1(getTabName(item.lvItemType)).setSvar2(item.getLvId() + "").setIvar1(shareChannel + "").setIvarr2(item.type + "");
        StatisticsReporter.report(task);
    }

    /**
     * ivar1 is left unset here, and only tab, id and item type are reported.
     */
    public static void reportShareExpo(SvpLvOpus.SvpLvItem item) {
        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_mine_cc_tab_cc_item_share_expo",
            "", item.getLvId() + "", item.lvItemType+","+item.type);

        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.CC_TAB_ITEM_SHARE_EXPO);
        task.setSvar1(getTabName(item.lvItemType)).setSvar2(item.getLvId() + "").setIvarr2(item.type + "");
        StatisticsReporter.report(task);
    }

    /**
     * op leads the comma list in the UmsAgent field, so op 2, tab 1 and type 3 give "2,1,3". op
     * alone also goes into ivar1.
     */
    public static void reportMenuClick(SvpLvOpus.SvpLvItem item, int op) {
        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_mine_cc_tab_cc_item_menu_click",
            "", item.getLvId() + "", op+","+item.lvItemType+","+item.type);

        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.CC_TAB_ITEM_MENU_CLICK);
        task.setSvar1(getTabName(item.lvItemType)).setSvar2(item.getLvId() + "").setIvar1(op + "").setIvarr2(item.type + "");
        StatisticsReporter.report(task);
    }

    /**
     * Before its own two records, this fires reportItemClick with fromertab 2 and reportItemStatus
     * with status type 2, so one exposure yields four or more records. Because fromertab is 2, the
     * play report inside reportItemClick is never reached from here.
     */
    public static void reportMenuExpo(SvpLvOpus.SvpLvItem item) {
        CcTabStats.reportItemClick(item, 2);
        CcTabStats.reportItemStatus(item, item.lvItemType, 2);
        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_mine_cc_tab_cc_item_menu_expo",
            "", item.getLvId() + "", item.lvItemType+","+item.type);

        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.CC_TAB_ITEM_MENU_EXPO);
        task.setSvar1(getTabName(item.lvItemType)).setSvar2(item.getLvId() + "").setIvarr2(item.type + "");
        StatisticsReporter.report(task);
    }

    public static void reportItemExpo(SvpLvOpus.SvpLvItem item) {
        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_mine_cc_tab_cc_item_expo",
            "", item.getLvId() + "", item.lvItemType+","+item.type);

        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.CC_TAB_ITEM_EXPO);
        task.setSvar1(getTabName(item.lvItemType)).setSvar2(item.getLvId() + "").setIvarr2(item.type + "");
        StatisticsReporter.report(task);
    }


    /**
     * type is a tab number here: it goes raw into the UmsAgent field and as a label into svar1,
     * while the title string fills ivar1.
     */
    public static void reportTitleShow(int type, String title) {
        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_mine_cc_tab_title",
            "", type + "", title);

        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.CC_TAB_TITLE);
        task.setSvar1(getTabName(type)+"").setIvar1(title);
        StatisticsReporter.report(task);
    }

    /**
     * Success is sent as "1" and failure as "2", with no trace record.
     */
    public static void reportMgrResult(boolean isSucc) {
        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_mine_cc_mgr_result",
            "", isSucc?"1":"2", "");
    }

    /**
     * The count goes only into the UmsAgent event. The trace side always labels the batch as
     * 喜欢批量删除, whatever the count.
     */
    public static void reportBatchDeleteExpo(int count) {
        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_mine_cc_mgr_del_dialog_expo",
            "", count + "", "");

        reportBatchAction("喜欢批量删除");
    }

    /**
     * isDeleteAction is sent as "2" for delete and "1" for cancel. The count is passed on to
     * reportDialogClick, where zero or less leaves ivar1 unset.
     */
    public static void reportBatchDeleteClick(int count, boolean isDeleteAction) {
        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_mine_cc_mgr_del_dialog_click",
            "", count + "", isDeleteAction?"2":"1");

        reportDialogClick(isDeleteAction?"删除":"取消", "喜欢批量删除", count);
    }

    /**
     * t1 is always set. A null or empty t2 leaves svar2 unset, and i1 of zero or below leaves
     * ivar1 unset, so callers can omit either by passing those values.
     */
    public static void reportCustomEvent(String t1, String t2, int i1) {
        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.CC_TAB_CUSTOM_EVENT);
        task.setSvar1(t1);
        if (!TextUtils.isEmpty(t2)) {
            task.setSvar2(t2);
        }
        if (i1 > 0) {
            task.setIvar1(i1+"");
        }
        StatisticsReporter.report(task);
    }

    /**
     * Only svar2 is filled, and only when t2 is non-empty; svar1 and the int fields stay unset.
     */
    public static void reportBatchAction(String t2) {
        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.CC_TAB_DIALOG_EXPO);
        if (!TextUtils.isEmpty(t2)) {
            task.setSvar2(t2);
        }
        StatisticsReporter.report(task);
    }

    /**
     * Follows the same optional-field rules as reportCustomEvent, but under the dialog-click key.
     */
    public static void reportDialogClick(String t1, String t2, int i1) {
        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.CC_TAB_DIALOG_CLICK);
        task.setSvar1(t1);
        if (!TextUtils.isEmpty(t2)) {
            task.setSvar2(t2);
        }
        if (i1 > 0) {
            task.setIvar1(i1+"");
        }
        StatisticsReporter.report(task);
    }


    /**
     * A null item is allowed and yields empty strings for the id and item type. ft is fixed to 串串,
     * tab becomes its label through getTabName, and type is sent as text in ivar1.
     */
    public static void reportItemStatus(SvpLvOpus.SvpLvItem item, int tab, int type) {
        String lvId;
        String itemType;
        if (item != null) {
            lvId = item.getLvId();
            itemType = item.type + "";
        } else {
            itemType = "";
            lvId = "";
        }

        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.CC_TAB_ITEM_STATUS);
        String tabName = getTabName(tab);
        String typeText = type + "";
        // A null id from getLvId becomes an empty string here, because TextUtils.isEmpty treats
        // null as empty.
        String lvIdText = TextUtils.isEmpty(lvId) ? "" : lvId;
        String itemTypeText = TextUtils.isEmpty(itemType) ? "" : itemType;
        task.setFt("串串");
        task.setSvar1(tabName);
        task.setSvar2(lvIdText);
        task.setIvar1(typeText);
        task.setIvarr2(itemTypeText);
        StatisticsReporter.report(task);
    }

    /**
     * Types outside 1 to 4 map to an empty string rather than failing, so callers still send a
     * record with a blank label.
     */
    private static String getTabName(int type) {
        switch (type) {
            case 1:
                return "我的串串作品";
            case 2:
                return "我收藏的";//即收藏夹
            case 3:
                return "我关注的";//即关注列表
            case 4:
                return "感兴趣的串串";//即推荐
        }
        return "";
    }

    // 将分享渠道转换为上报使用的编号
    public static int getShareChannel(int channel) {
        // Maps case by case, not by order. 0 becomes 2, 1, 3, 4 and 5 keep their value, 8 becomes
        // 6 and 12 becomes 7. Any other value, 2 included, gives 0.
        switch (channel) {
            case 0:
                return 2;
            case 1:
                return 1;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 12:
                return 7;
            case 8:
                return 6;
            default:
                return 0;
        }

    }
}
