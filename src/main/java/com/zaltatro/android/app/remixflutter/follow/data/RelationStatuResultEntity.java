package com.zaltatro.android.app.remixflutter.follow.data;

/** The answer to "how is the signed-in user related to this user": the relation code in data. */
public class RelationStatuResultEntity {
    public int status;
    public int error_code;
    public DataBean data;

    public static class DataBean {
        private int relation;

        public int getRelation() {
            return relation;
        }

        public void setRelation(int relation) {
            this.relation = relation;
        }

        @Override
        public String toString() {
            return "DataBean{relation=" + relation + '}';
        }
    }

    @Override
    public String toString() {
        return "RelationStatuResultEntity{status=" + status + ", error_code=" + error_code + ", data=" + data + '}';
    }
}
