package com.zaltatro.android.skin.model;

import java.io.Serializable;

/** The skin behind a theme: its id, name and the version of its extra resources. */
public class SkinInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int skinId;
    public String skinName;
    private String extraVersion;

    public String getExtraVersion() {
        return extraVersion;
    }

    public void setExtraVersion(String extraVersion) {
        this.extraVersion = extraVersion;
    }
}
