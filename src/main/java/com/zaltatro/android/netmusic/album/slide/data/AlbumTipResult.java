package com.zaltatro.android.netmusic.album.slide.data;

/**
 * The album store entrance's tip as the server answers it: the status (1 for a good answer) and
 * the tip, read from JSON by field name.
 */
public class AlbumTipResult {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    /** The tip: its main title, the line under it, and whether the entrance shows it (1). */
    public static class DataBean {
        private String master_title;
        private String slave_title;
        private int open_status;

        public String getMaster_title() {
            return master_title;
        }

        public void setMaster_title(String master_title) {
            this.master_title = master_title;
        }

        public String getSlave_title() {
            return slave_title;
        }

        public void setSlave_title(String slave_title) {
            this.slave_title = slave_title;
        }

        public int getOpen_status() {
            return open_status;
        }

        public void setOpen_status(int open_status) {
            this.open_status = open_status;
        }
    }
}
