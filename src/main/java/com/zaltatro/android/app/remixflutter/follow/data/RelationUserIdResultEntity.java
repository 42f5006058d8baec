package com.zaltatro.android.app.remixflutter.follow.data;

/** The answer to "which user is this singer": the user's id and fans count in data. */
public class RelationUserIdResultEntity {
    private int status;
    private int error_code;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private long t_userid;
        private int t_fans_total;

        public long getT_userid() {
            return t_userid;
        }

        public void setT_userid(long t_userid) {
            this.t_userid = t_userid;
        }

        public int getT_fans_total() {
            return t_fans_total;
        }

        public void setT_fans_total(int t_fans_total) {
            this.t_fans_total = t_fans_total;
        }

        @Override
        public String toString() {
            return "DataBean{t_userid=" + t_userid + ", t_fans_total=" + t_fans_total + '}';
        }
    }

    @Override
    public String toString() {
        return "RelationUserIdResultEntity{status=" + status + ", error_code=" + error_code + ", data=" + data + '}';
    }
}
