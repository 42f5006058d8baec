package com.zaltatro.android.app.userfeedback.history;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.android.remix.R;

/**
 * The user's feedback history page, opened as an activity by the web page's feedback-list entry.
 * This device keeps no list of the user's feedback threads (only the ids marked read), so the
 * page shows its title bar.
 */
public class FeedbackListFragment extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.feedback_list_title);
    }
}
