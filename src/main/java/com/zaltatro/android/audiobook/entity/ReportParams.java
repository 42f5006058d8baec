package com.zaltatro.android.audiobook.entity;

/**
 * What a report of an AI radio or an AI-read work sends: the report category, the radio or the
 * work reported, and the user's reason (which may be left empty).
 */
public class ReportParams {
    private int categoryId;
    private String radioId;
    private String productionId;
    private String reason;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getRadioId() {
        return radioId;
    }

    public void setRadioId(String radioId) {
        this.radioId = radioId;
    }

    public String getProductionId() {
        return productionId;
    }

    public void setProductionId(String productionId) {
        this.productionId = productionId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
