/*
 * Search statistics task holding a keyword, category, search type code, extra info, a key and an
 * ivar1 override. assembleKeyValueList writes them under fixed report keys, and describeSearchType
 * turns the numeric type into the entry label used for "svar1".
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

public class SearchTraceTask extends EasyTraceTask {
    public String category = "";
    public String keyword = "";//关键字
    /**
     * -1 is the default when no type is given; describeSearchType maps it to the "other search"
     * label.
     */
    public int searchType = -1;//搜索类型
    public String extraInfo = "";//附加信息
    private String key;
    /**
     * When true, "sap" and "svar3" are left out of the report.
     */
    public boolean isSimpleMode = false;
    private String extraIvar1;

    /**
     * Redirects the inherited ivar1 setter into extraIvar1, which is written only when non-empty.
     */
    @Override
    public StatisticsEvent setIvar1(String ivar1) {
        return setExtraIvar1(ivar1);
    }

    /** A search event whose fields the caller sets afterwards. */
    public SearchTraceTask(Context context, StatisticsItem evt) {
        super(context, evt);
    }

    public SearchTraceTask(StatisticsItem evt) {
        super(evt);
    }

    /** A search event about the keyword searched; the other fields the caller sets afterwards. */
    public SearchTraceTask(Context context, StatisticsItem evt, String keyword) {
        super(context, evt);
        this.keyword = keyword;
    }

    /**
     * Full constructor; it is the only one that sets key, which otherwise stays null and is still
     * put as "ivar5".
     */
    public SearchTraceTask(Context context, StatisticsItem evt, String category, String keyword, int searchType, String extraInfo, String key, String extraIvar1) {
        super(context, evt);
        this.category = category;
        this.keyword = keyword;
        this.searchType = searchType;
        this.extraInfo = extraInfo;
        this.key = key;
        this.extraIvar1 = extraIvar1;
    }

    /**
     * Leaves key and extraIvar1 unset.
     */
    public SearchTraceTask(Context context, StatisticsItem evt, String category, String keyword, int searchType, String extraInfo, boolean isSimpleCollect) {
        super(context, evt);
        this.category = category;
        this.keyword = keyword;
        this.searchType = searchType;
        this.extraInfo = extraInfo;
        this.isSimpleMode = isSimpleCollect;
    }

    public SearchTraceTask setExtraIvar1(String ivar1) {
        this.extraIvar1 = ivar1;
        return this;
    }

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        // kw and svar2 are always put, even when empty.
        mKeyValueList.put("kw", keyword);
        if (!isSimpleMode) {
            mKeyValueList.put("sap", searchType);
            if (!TextUtils.isEmpty(extraInfo)) {
                mKeyValueList.put("svar3", extraInfo);
            }
        }
        mKeyValueList.put("svar2", category);
        // The local string shadows the int field, hence this.searchType; unknown codes map to ""
        // and svar1 is then left out.
        String searchType = describeSearchType(this.searchType);
        if (!TextUtils.isEmpty(searchType)) {
            mKeyValueList.put("svar1", searchType);
        }
        mKeyValueList.put("ivar5", key);
        // Put after the base keys, so a non-empty value replaces any "ivar1" already in the list.
        if (!TextUtils.isEmpty(this.extraIvar1)) {
            mKeyValueList.put("ivar1", this.extraIvar1);
        }
    }

    /** 搜索的入口描述一般设置到 svar1 */
    public static String describeSearchType(int searchStyle) {
        // Returns the Chinese entry label for each known code; codes -1 and 6 share the "other
        // search" label.
        String destrib = "";
        // Code 3 gives the no-focus label that SearchResultTraceTask.setZtcmark checks for. For
        // example, 5 gives the hot-search label, and 10 or any unlisted code gives "".
        switch (searchStyle) {
            case 3:
                destrib = "无焦点";
                break;
            case 4:
                destrib = "历史搜索";
                break;
            case 5:
                destrib = "热门搜索";
                break;
            case 2:
                destrib = "下拉框";
                break;
            case 1:
                destrib = "手动输入";
                break;
            case 7:
                destrib = "纠错搜索";
                break;
            case 8:
                destrib = "标签搜索";
                break;
            case 9:
                destrib = "浮浮雷达拉起跳转搜索";
                break;
            case 11:
                destrib = "他人在搜搜索";
                break;
            case -1:
            case 6:
                destrib = "其他搜索";
                break;
            default:
                destrib = "";
                break;
        }
        return destrib;
    }
}
