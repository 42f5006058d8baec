package com.zaltatro.android.app.common.comment.entity;

/**
 * An ad row of a comment list: its kind (image and text, or video), its texts and media, where in the list it
 * goes, and whether it came from the GDT network (adClassifyType 2) rather than the app's own ads.
 */
public class CommentAdEntity {
    public static final int AD_TYPE_IMG_TEXT = 1;
    public static final int AD_TYPE_VIDEO = 2;

    public long commentType;
    public int position;
    public String content;
    public String text;
    public String imageUrl;
    public String videoUrl;
    private int ad_type;
    private int adClassifyType;
    private com.qq.e.tg.nativ.NativeUnifiedADData nativeUnifiedADData;

    public int getAd_type() {
        return ad_type;
    }

    public void setAd_type(int adType) {
        this.ad_type = adType;
    }

    public void setAdClassifyType(int adClassifyType) {
        this.adClassifyType = adClassifyType;
    }

    public com.qq.e.tg.nativ.NativeUnifiedADData getNativeUnifiedADData() {
        return nativeUnifiedADData;
    }

    public void setNativeUnifiedADData(com.qq.e.tg.nativ.NativeUnifiedADData nativeUnifiedADData) {
        this.nativeUnifiedADData = nativeUnifiedADData;
    }

    public boolean isGdtAd() {
        return adClassifyType == 2;
    }
}
