package com.zaltatro.framework.musicfees.audiobook;

import java.util.ArrayList;

/**
 * The server's page of an audio book album's programs for the select-and-pay list, read by Gson:
 * status 1 is a good answer; data holds the page, the album's program total and the programs with
 * their prices and the listener's right on each.
 */
public class AudioBookSelectListPayInfoEntity {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int page;
        private int total;
        private ArrayList<AudioBookInfo> list;

        public int getPage() {
            return page;
        }

        public int getTotal() {
            return total;
        }

        public ArrayList<AudioBookInfo> getList() {
            return list;
        }

        public static class AudioBookInfo {
            private long album_audio_id;
            private long album_id;
            private String hash;
            private String filename;
            /** The price in coins. */
            private int price;
            /** The program's fee flags; the album flag marks one that the listen-book VIP covers. */
            private int fail_process;
            /** 1 when a listen ticket may pay for the program. */
            private int support_ticket;
            /** The listener's right on the program; its status bits 2 and 4 mean bought. */
            private PrivilegeInfo privilege_info;
            /** Bought in this session, before the server's list tells it. */
            private transient boolean localBuyed;

            public long getAlbum_audio_id() {
                return album_audio_id;
            }

            public long getAlbum_id() {
                return album_id;
            }

            public String getHash() {
                return hash;
            }

            public String getFilename() {
                return filename;
            }

            public int getPrice() {
                return price;
            }

            public int getFail_process() {
                return fail_process;
            }

            public boolean isSupportTicket() {
                return support_ticket == 1;
            }

            public PrivilegeInfo getPrivilege_info() {
                return privilege_info;
            }

            public boolean isLocalBuyed() {
                return localBuyed;
            }

            public void setLocalBuyed(boolean localBuyed) {
                this.localBuyed = localBuyed;
            }
        }

        public static class PrivilegeInfo {
            /** The goods id the pay order names the program by. */
            private long id;
            private int status;

            public long getId() {
                return id;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
