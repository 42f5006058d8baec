package com.zaltatro.android.app.remixflutter.follow.data;

import java.util.ArrayList;

/**
 * One page of a follow or fans list as the list converters parse it: the answer's status and
 * error_code, and the page (null when the answer held none).
 */
public class FollowListResult {
    public int status;
    public int error_code;
    public DataBean data;

    public static class DataBean {
        private int total;
        private int list_ver;
        private int page;
        private int pagesize;
        private int nextpage;
        private final ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getList_ver() {
            return list_ver;
        }

        public void setList_ver(int list_ver) {
            this.list_ver = list_ver;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getPagesize() {
            return pagesize;
        }

        public void setPagesize(int pagesize) {
            this.pagesize = pagesize;
        }

        /** The next page's number; 0 when this page is the last. */
        public int getNextpage() {
            return nextpage;
        }

        public void setNextpage(int nextpage) {
            this.nextpage = nextpage;
        }

        public ArrayList<UserInfo> getUserInfos() {
            return userInfos;
        }

        public void addUserInfo(UserInfo userInfo) {
            userInfos.add(userInfo);
        }

        @Override
        public String toString() {
            return "DataBean{total=" + total + ", list_ver=" + list_ver + ", page=" + page + ", pagesize=" + pagesize
                    + ", nextpage=" + nextpage + ", userInfos=" + userInfos + '}';
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{status=" + status + ", error_code=" + error_code + ", data=" + data + '}';
    }
}
