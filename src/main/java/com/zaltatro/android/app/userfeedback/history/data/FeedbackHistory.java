package com.zaltatro.android.app.userfeedback.history.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The user's feedback threads as this device has seen them: the ids (fid) whose replies were
 * marked read, kept across starts.
 */
public class FeedbackHistory {

    private static final String PREFS = "feedback_history";
    private static final String KEY_READ = "read_fids";

    private static FeedbackHistory instance;

    private final SharedPreferences prefs;

    private FeedbackHistory(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** context may be null: the application's is used then. */
    public static synchronized FeedbackHistory getInstance(Context context) {
        if (instance == null) {
            Context app = context != null ? context.getApplicationContext() : KGCommonApplication.getContext();
            instance = new FeedbackHistory(app);
        }
        return instance;
    }

    /** A negative fid (none given) is not recorded. */
    public synchronized void markRead(int fid) {
        if (fid < 0) {
            return;
        }
        Set<String> read = new HashSet<>(prefs.getStringSet(KEY_READ, new HashSet<String>()));
        if (read.add(String.valueOf(fid))) {
            prefs.edit().putStringSet(KEY_READ, read).apply();
        }
    }
}
