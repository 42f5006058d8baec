package com.zaltatro.android.app.tabting.recommend.protocol;

import com.zaltatro.android.netmusic.bills.special.superior.protocol.SpecialRequestBase;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;

/**
 * 推荐歌单
 */
public class RecommendBill extends SpecialRequestBase {

    /**
     * 推荐歌单条目
     */
    @Deprecated
    public static class RecommendBillItem extends CategorySpecialResult.SpecialItem {
        /**
         * Adds label and description to the fields inherited from the special item.
         */
        public String label;
        public String description;
        /** Cover, creator, cover picture and extra tag of the recommended playlist; showTag shows the label. */
        public String cover;
        public String author;
        public String picUrl;
        public String extraTag;
        public boolean showTag;

    }
}
