package com.zaltatro.android.audiobook.asset.purchased;

import java.util.List;

/**
 * One page of the audio books the user bought, read by Gson: status 1 is a good answer; data holds
 * the total count and the bought goods (programs) of the page.
 */
public class PurchasedAbumDataListEntity {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public boolean isSuccess() {
        return status == 1 && data != null;
    }

    /** The number of goods on this page. */
    public int getCurDataSize() {
        return data == null || data.getGoods() == null ? 0 : data.getGoods().size();
    }

    public static class DataBean {
        private int total;
        private List<GoodsBean> goods;

        public int getTotal() {
            return total;
        }

        public List<GoodsBean> getGoods() {
            return goods;
        }

        public static class GoodsBean {
            private int id;
            private String name;
            private String hash;
            private String type;
            private long album_id;
            private long album_audio_id;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getHash() {
                return hash;
            }

            public String getType() {
                return type;
            }

            public long getAlbum_id() {
                return album_id;
            }

            public long getAlbum_audio_id() {
                return album_audio_id;
            }
        }
    }
}
