/*
 * Mutable carrier for one MV fee check, passed from the caller through the query, the dialogs,
 * payment and the reports; the tag lets a caller attach its own callback object.
 */
package com.zaltatro.framework.musicfees.mvfee.purchase;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.entity.AudioQuality;

public class MvFeeRequest {
    private String mvName = "";
    /**
     * Chooses in requestPayment between starting payment (reported as 4001) and showing a message
     * (4000).
     */
    private boolean feeNeeded;
    /**
     * Forwarded as the applyFeeResult flag by onFeeSuccess and onFeeGranted.
     */
    private boolean fromCache;
    /**
     * Set from the task result in handleCheck; when true, requestPayment reports 4004.
     */
    private boolean qualityLocked;
    /**
     * Report ids used unless a flow overrides them, as startOtherFlow does.
     */
    private int categoryId = 3060;
    private int sourceId = 2095;
    /**
     * Key used for payment and reports; setMv sets it to the MV's singer name, and startOtherFlow
     * may replace it with a per-quality hash.
     */
    private String hash;
    private AudioQuality quality;
    private boolean hasPermission;
    private MV mv;
    private String sourceName;
    /**
     * Checked with instanceof against FeeCheckCallback and PayDialogCallback; the flows ignore any
     * other object.
     */
    private Object tag;

    public String getMvName() {
        return this.mvName;
    }

    public boolean isFeeNeeded() {
        return this.feeNeeded;
    }

    public void setFeeNeeded(boolean feeNeeded) {
        this.feeNeeded = feeNeeded;
    }

    public boolean isFromCache() {
        return this.fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public boolean isQualityLocked() {
        return this.qualityLocked;
    }

    public void setQualityLocked(boolean qualityLocked) {
        this.qualityLocked = qualityLocked;
    }

    public int getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getHash() {
        return this.hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getSourceId() {
        return this.sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public AudioQuality getQuality() {
        return this.quality;
    }

    public void setQuality(AudioQuality quality) {
        this.quality = quality;
    }

    public void setHasPermission(boolean hasPermission) {
        this.hasPermission = hasPermission;
    }

    public boolean getHasPermission() {
        return this.hasPermission;
    }

    public MV getMv() {
        return this.mv;
    }

    public void setMv(MV mv) {
        this.mv = mv;
        // mv must be non-null. Setting it also overwrites hash, so any other key has to be set
        // after this call.
        this.hash = mv.getSingerName();

    }

    public String getSourceName() {
        return this.sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public Object getTag() {
        return this.tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
