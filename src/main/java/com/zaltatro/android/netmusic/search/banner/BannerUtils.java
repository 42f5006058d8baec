/*
 * Static helpers that turn a SongInfo3 banner item into display values. The two image helpers pass
 * a non-empty address through DisplayUtils.getSizedImageUrl at a fixed size level. The other
 * helpers map numeric codes to constants: the item's type to a drawable resource, the item's type
 * and subtype to a category prefix, and the page's search type to a tab name. No state is kept, so
 * the helpers can be called in any order.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.entity.SongInfo3;

public class BannerUtils {
    /**
     * The banner's image address (its "subtitle" field), sized for the row (level 3); a null or
     * empty one is returned unchanged.
     */
    public static String getSubtitle(Context context, SongInfo3 item) {
        String subTitle = item.getSubTitle();
        if (!TextUtils.isEmpty(subTitle)) {
            return DisplayUtils.getSizedImageUrl(context, subTitle, 3, false);
        }
        return subTitle;
    }

    /**
     * Same as getSubtitle for the label's image address, at size level 1.
     */
    public static String getTypeLabel(Context context, SongInfo3 item) {
        String label = item.getLabel();
        if (!TextUtils.isEmpty(label)) {
            return DisplayUtils.getSizedImageUrl(context, label, 1, false);
        }
        return label;
    }

    /**
     * The mapping is many-to-one. Types 1 and 10 and every unlisted type share one drawable, 4 and
     * 15 share another, and 6 and 16 share a third. For example, type 7 has no case, so it falls
     * to the default and gets the same icon as type 1.
     */
    public static int getBannerIconRes(SongInfo3 item) {
        int resId;
        switch (item.getType()) {
            case 1:
                resId = R.drawable.e38;
                break;
            case 4:
                resId = R.drawable.e39;
                break;
            case 5:
                resId = R.drawable.e33;
                break;
            case 6:
                resId = R.drawable.e34;
                break;
            case 8:
                resId = R.drawable.e36;
                break;
            case 10:
                resId = R.drawable.e38;
                break;
            case 12:
                resId = R.drawable.e35;
                break;
            case 15:
                resId = R.drawable.e39;
                break;
            case 16:
                resId = R.drawable.e34;
                break;
            case 18:
                resId = R.drawable.d3l;
                break;
            default:
                resId = R.drawable.e38;
        }
        return resId;
    }

    /**
     * Each prefix ends in a full-width colon so a name can be appended directly. Type 4 is the
     * only type split by subtype: subtype 12 gives 综艺, and any other subtype gives 歌手. Types 6 and
     * 17 give the same 电台 prefix. Unlisted types, such as 1 or 3, return an empty string, so
     * appending a name to the result leaves the name alone.
     */
    public static String getCategoryLabel(SongInfo3 item) {
        String label;
        switch (item.getType()) {
            case 2:
                label = "歌单：";
                break;
            case 4:
                // The subtype is checked only inside the type 4 case, so other types ignore it.
                if (item.getSubType() == 12) {
                    label = "综艺：";
                } else {
                    label = "歌手：";
                }
                break;
            case 5:
                label = "专辑：";
                break;
            case 6:
                label = "电台：";
                break;
            case 8:
                label = "视频：";
                break;
            case 11:
                label = "功能：";
                break;
            case 13:
                label = "排行榜：";
                break;
            case 14:
                label = "主播：";
                break;
            case 15:
                label = "超人：";
                break;
            case 17:
                label = "电台：";
                break;
            default:
                label = "";
                break;
        }
        return label;
    }

    /**
     * Maps search types 1 to 10 to a tab name. Zero, negative and out-of-range values fall back to
     * 综合, the same name as type 1.
     */
    public static String getTabName(SearchPageContract delegate) {
        String tabName;
        switch (delegate.getSearchType()) {
            case 1:
                tabName = "综合";
                break;
            case 2:
                tabName = "单曲";
                break;
            case 3:
                tabName = "视频";
                break;
            case 4:
                tabName = "歌单";
                break;
            case 5:
                tabName = "电台";
                break;
            case 6:
                tabName = "专辑";
                break;
            case 7:
                tabName = "k歌";
                break;
            case 8:
                tabName = "超人";
                break;
            case 9:
                tabName = "歌词";
                break;
            case 10:
                tabName = "歌手";
                break;
            default:
                tabName = "综合";
                break;
        }
        return tabName;
    }
}
