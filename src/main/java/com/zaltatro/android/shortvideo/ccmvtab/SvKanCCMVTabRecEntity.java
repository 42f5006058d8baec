/*
 * Holds one page of recommendations (offset, hasNext and the items) together with each item's
 * display, content-type and ranking fields. An item's identity comes from mixid, cover, hash, mvid
 * and link, and HashSet checks elsewhere match items on exactly that identity. Three predicates
 * sort items by type and by which identifier is present.
 */
package com.zaltatro.android.shortvideo.ccmvtab;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

import java.util.List;
import java.util.Objects;

public class SvKanCCMVTabRecEntity implements INotObfuscateEntity {
    public int offset;
    public boolean hasNext;
    public List<SvCCMVItemData> list;

    public static class SvCCMVItemData implements INotObfuscateEntity {

        public long mixid;
        /**
         * The string fields start as empty strings, so they are null only if something assigns
         * null.
         */
        public String cover = "";
        public String hash = "";
        public String mvid = "";
        public String song = "";
        public String singer = "";
        public String tag = "";
        public String link = "";
        public String title = "";
        public String title2 = "";
        public int height;
        public int type = 1;//内容类型，1-MV，2-H5，3-置顶模式
        public int top_mode = 1;//置顶模式下使用的策略
        public int top_max;//最多置顶条数
        public long likes = 0;//点赞数
        public int index;//位于列表中第几个

        /**
         * Only the five identity fields are compared; two items that differ just in title, likes
         * or index are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null)
                return false;
            SvCCMVItemData that = (SvCCMVItemData) o;
            return mixid == that.mixid &&
                    Objects.equals(cover, that.cover) &&
                    Objects.equals(hash, that.hash) &&
                    Objects.equals(mvid, that.mvid) &&
                    Objects.equals(link, that.link);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mixid, cover, hash, mvid, link);
        }

        /**
         * Any type other than 2 counts when mvid is non-empty, so a type 3 item with an mvid is
         * also MV.
         */
        public boolean isMvType() {
            return type != 2 && !TextUtils.isEmpty(mvid);
        }

        /**
         * Type 2 counts only when link is non-empty.
         */
        public boolean isH5Type() {
            return type == 2 && !TextUtils.isEmpty(link);
        }

        public boolean isTopMode() {
            return type == 3;
        }
    }

}
