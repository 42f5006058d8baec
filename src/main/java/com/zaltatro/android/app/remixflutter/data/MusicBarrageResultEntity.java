package com.zaltatro.android.app.remixflutter.data;

import java.util.List;

/**
 * The barrages of a song as the server returns them: status (1 is success), error code, the total
 * count, and one BarrageDataBean per playback offset, each holding the entries shown at it.
 */
public class MusicBarrageResultEntity {
    private int status;
    private int errcode;
    private String error;
    private int total;
    private List<BarrageDataBean> data;

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getError() {
        return error;
    }

    public int getTotal() {
        return total;
    }

    public List<BarrageDataBean> getData() {
        return data;
    }

    /** The entries shown at one playback offset. */
    public static class BarrageDataBean {
        private int offset;
        private List<BarrageContentBean> list;

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public List<BarrageContentBean> getList() {
            return list;
        }

        public void setList(List<BarrageContentBean> list) {
            this.list = list;
        }

        @Override
        public String toString() {
            return "BarrageDataBean{offset=" + offset + ", list=" + list + "}";
        }

        /** One barrage: its id, the author's name and avatar, and the text. */
        public static class BarrageContentBean {
            private int id;
            private String nickname;
            private String headimg;
            private String content;

            public int getId() {
                return id;
            }

            public String getNickname() {
                return nickname;
            }

            public String getHeadimg() {
                return headimg;
            }

            public String getContent() {
                return content;
            }

            @Override
            public String toString() {
                return "BarrageContentBean{id=" + id + ", nickname=" + nickname + ", content=" + content + "}";
            }
        }
    }
}
