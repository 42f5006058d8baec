package com.zaltatro.common.skinpro.color;

/**
 * The pictures of a skin: each is a drawable resource named {@link #getResName()}, which a skin
 * other than the default may override with a resource of that name followed by
 * {@code _<skin id>}.
 */
public enum SkinResourceType {
    MAIN("skin_main_bg"),
    DIALOG("skin_dialog_bg"),
    PLAYER("skin_player_bg"),
    MENU("skin_menu_bg");

    private final String resName;

    SkinResourceType(String resName) {
        this.resName = resName;
    }

    public String getResName() {
        return resName;
    }
}
