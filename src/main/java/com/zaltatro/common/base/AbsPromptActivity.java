package com.zaltatro.common.base;

import android.content.Context;

import com.zaltatro.android.common.activity.AbsBaseActivity;

/**
 * A stand-alone activity that shows its own prompts (toasts, network tips) outside the main frame:
 * the activity itself is the context of those prompts.
 */
public class AbsPromptActivity extends AbsBaseActivity {

    /** The context that the activity's prompts are shown in: the activity. */
    protected final Context sqMarkDrawable = this;
}
