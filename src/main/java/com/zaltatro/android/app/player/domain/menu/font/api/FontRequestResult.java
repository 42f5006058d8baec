package com.zaltatro.android.app.player.domain.menu.font.api;

import java.util.List;

/**
 * The font list service's answer, as Gson reads it: errcode 0 on success, and a page of fonts
 * with the number of fonts in all.
 */
public class FontRequestResult {
    private int errcode;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int total;
        private List<FontsBean> fonts;

        public int getTotal() {
            return total;
        }

        public List<FontsBean> getFonts() {
            return fonts;
        }

        /**
         * One font: its id, name and preview image, its file size, the goods (bid) and payment
         * code it is sold under, and its categories.
         */
        public static class FontsBean {
            private int id;
            private String name;
            private int bid;
            private int size;
            private String img;
            private int payment;
            private int category;
            private int category2;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getBid() {
                return bid;
            }

            public void setBid(int bid) {
                this.bid = bid;
            }

            public int getSize() {
                return size;
            }

            public void setSize(int size) {
                this.size = size;
            }

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public int getPayment() {
                return payment;
            }

            public void setPayment(int payment) {
                this.payment = payment;
            }

            public int getCategory() {
                return category;
            }

            public void setCategory(int category) {
                this.category = category;
            }

            public int getCategory2() {
                return category2;
            }
        }
    }
}
