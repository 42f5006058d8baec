package com.zaltatro.common.utils;

/** The names of the flags that FlagStore keeps. */
public class FlagKeys {

    /** Whether the cloud lists sync (a copy of the app setting, for the other processes). */
    public static final String SYNC_FLAG = "flag_sync";
    /** Whether the skin update dialog has been shown. */
    public static final String SKIN_DIALOG_SHOWN = "flag_skin_dialog_shown";
    /** Whether an update prompt has been shown in this run of the app. */
    public static final String UPDATE_PROMPT_SHOWN = "flag_update_prompt_shown";
}
