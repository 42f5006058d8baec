package com.zaltatro.dto.sing.kingpk;

/**
 * How a King PK level is shown: its name, the colour of that text, the stretchable (nine-patch)
 * badge drawn behind it (androidImg2) and its small icon (androidImg3).
 */
public class KingPkLevelConfig {
    private String honorContent;
    private String typeColor2;
    private String androidImg2;
    private String androidImg3;
    private int level;

    public String getHonorContent() {
        return honorContent;
    }

    public String getTypeColor2() {
        return typeColor2;
    }

    public String getAndroidImg2() {
        return androidImg2;
    }

    public String getAndroidImg3() {
        return androidImg3;
    }

    /** The level this config draws. */
    public int getLevel() {
        return level;
    }
}
