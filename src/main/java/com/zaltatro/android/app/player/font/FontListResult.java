/*
 * Gson model of the font list reply: errcode, errmsg and a list of items. Each item pairs a
 * font_conf block of integer settings with a font_base block that describes one font. Gson fills
 * the fields through their @SerializedName keys, and the class exposes them only through getters.
 * FontListPresenter checks getErrCode and copies the first item's font_base into a FontsBean.
 */
package com.zaltatro.android.app.player.font;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 字体列表接口返回的response内容
 */

public class FontListResult {
    /**
     * Has no getter; only toString reads it.
     */
    @SerializedName("errmsg")
    private String errMsg;
    /**
     * Callers treat 0 as success. If the key is missing, Gson leaves the int at 0, which reads the
     * same way.
     */
    @SerializedName("errcode")
    private int errCode;
    /**
     * Null when the key is absent or JSON null; toString prints "null" in that case.
     */
    @SerializedName("data")
    private List<FontDataItem> data;

    public int getErrCode() {
        return errCode;
    }

    public List<FontDataItem> getData() {
        return data;
    }

    public class FontDataItem{
        @SerializedName("font_conf")
        private FontConfig fontConf;
        @SerializedName("font_base")
        private FontInfo fontBase;

        public FontConfig getFontConf() {
            return fontConf;
        }

        public FontInfo getFontBase() {
            return fontBase;
        }
    }

    /**
     * Integers read from font_conf; a missing key reads as 0.
     */
    public class FontConfig{
        @SerializedName("font_normal_size")
        private int fontNormalSize;
        @SerializedName("zoom_size")
        private int zoomSize;
        @SerializedName("row_margin")
        private int rowMargin;
        @SerializedName("trans_size")
        private int transSize;
        @SerializedName("line_margin")
        private int lineMargin;

        public int getFontNormalSize() {
            return fontNormalSize;
        }

        public int getZoomSize() {
            return zoomSize;
        }

        public int getRowMargin() {
            return rowMargin;
        }

        public int getTransSize() {
            return transSize;
        }

        public int getLineMargin() {
            return lineMargin;
        }
    }

    /**
     * bid, id, size and payment are ints, so a missing key reads as 0, and a value Gson cannot
     * turn into a number fails the whole parse.
     */
    public class FontInfo{
        @SerializedName("name")
        private String name;
        @SerializedName("img")
        private String img;
        @SerializedName("bid")
        private int bid;
        @SerializedName("id")
        private int id;
        @SerializedName("size")
        private int size;
        @SerializedName("payment")
        private int payment;

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public int getBid() {
            return bid;
        }

        public int getId() {
            return id;
        }

        public int getSize() {
            return size;
        }

        public int getPayment() {
            return payment;
        }
    }

    @Override
    public String toString(){
        // Example: errcode 0, errmsg "ok" and three items print as "code 0 msg ok data 3"; only
        // the item count is shown.
        return "code " + errCode +" msg "+errMsg + " data "+(data == null ? "null" : data.size());
    }
}
