package com.zaltatro.common.skinpro.color;

/**
 * The colour roles of a skin. Each role is a colour resource named {@link #getResName()} (for
 * example {@code skin_primary_text}); a skin other than the default may override it with a
 * resource of that name followed by {@code _<skin id>}.
 */
public enum SkinColorType {
    COMMON_WIDGET("skin_common_widget"),
    BASIC_WIDGET("skin_basic_widget"),
    BASIC_ALPHA_WIDGET("skin_basic_alpha_widget"),
    BASIC_WIDGET_DISABLE("skin_basic_widget_disable"),
    PRIMARY_TEXT("skin_primary_text"),
    SECONDARY_TEXT("skin_secondary_text"),
    PRIMARY_DISABLE_TEXT("skin_primary_disable_text"),
    HEADLINE_TEXT("skin_headline_text"),
    HEADLINE_PRESSED_TEXT("skin_headline_pressed_text"),
    LOCAL_TEXT("skin_local_text"),
    DATE_TEXT("skin_date_text"),
    TITLE("skin_title"),
    TITLE_PRIMARY_COLOR("skin_title_primary_color"),
    LIST_TITLE_COLOR("skin_list_title_color"),
    LIST_TITLE_UNSELECTED_COLOR("skin_list_title_unselected_color"),
    LINE("skin_line"),
    BOLD_LINE("skin_bold_line"),
    GRADIENT_COLOR("skin_gradient_color"),
    USER_RANK("skin_user_rank"),
    TAB("skin_tab"),
    TAB_COLOR("skin_tab_color"),
    COMMENT_NAME("skin_comment_name"),
    MSG_BOX("skin_msg_box"),
    MSG_LABEL_SHADOW("skin_msg_label_shadow"),
    LABEL("skin_label"),
    INPUT_BOX("skin_input_box"),
    DIALOG("skin_dialog"),
    PLAYINGBAR_PRIMARY_TEXT("skin_playerbar_primary_text"),
    PLAYINGBAR_PROGRESS("skin_playing_bar_progress"),
    PLAYERPAGE_CONTROL("skin_playerpage_control");

    private final String resName;

    SkinColorType(String resName) {
        this.resName = resName;
    }

    /** The name of the colour resource that holds this role's colour in the default skin. */
    public String getResName() {
        return resName;
    }
}
