package com.zaltatro.android.app.player.shortvideo.entity;

import java.util.List;

/**
 * The floor (stand-in) videos reply: for each segment time, the videos that can fill it.
 */
public class SvFloorsVideoEntity {
    private int status;
    private int next_page;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public int getNext_page() {
        return next_page;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int slice_time;
        private List<VideoDataBean> video_data;

        public int getSlice_time() {
            return slice_time;
        }

        public List<VideoDataBean> getVideo_data() {
            return video_data;
        }

        public static class VideoDataBean {
            private String video_id;
            private String line;
            private long views;
            private String _exp;

            public String getVideo_id() {
                return video_id;
            }

            public String getLine() {
                return line;
            }

            public long getViews() {
                return views;
            }

            public String get_exp() {
                return _exp;
            }
        }
    }
}
