/*
 * Holds a category's id, label name and icon together with a local selection flag, and defines
 * equality and hashing over the first three fields so entities from different loads compare equal.
 * The selection flag is transient, so serialization skips it, and switchState flips it.
 */
package com.zaltatro.android.app.fanxing.live.bean;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

public class ClassifyEntity implements INoProguard {
    private int cId;

    private String labelName = "";

    private String icon = "";

    /**
     * Changed only through switchState; starts unselected.
     */
    private transient boolean isSelected = false;

    public int getCId() {
        return cId;
    }

    public void setCId(int cId) {
        this.cId = cId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void switchState() {
        isSelected = !isSelected;
    }

    @Override
    public int hashCode() {
        // Folds cId, labelName and icon with the 17/31 scheme; a null string adds 0, matching
        // equals, where two nulls count as equal.
        int code = 17;
        code = code * 31 + cId;
        code = code * 31 + (labelName == null ? 0 : labelName.hashCode());
        code = code * 31 + (icon == null ? 0 : icon.hashCode());
        return code;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof ClassifyEntity) {
            ClassifyEntity other = (ClassifyEntity) object;
            // Two entities are equal exactly when cId, labelName and icon match; selection state is
            // ignored.
            return cId == other.cId
                    && (labelName == null ? other.labelName == null : labelName.equals(other.labelName))
                    && (icon == null ? other.icon == null : icon.equals(other.icon));
        }
        return false;
    }
}
