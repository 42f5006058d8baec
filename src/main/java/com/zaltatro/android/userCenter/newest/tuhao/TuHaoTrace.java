/*
 * Keeps a user-level integer state in two stores and builds statistics traces: newTrace wraps an
 * EasyTraceTask, the chained setters fill its fields, and report sends it. setPosition embeds
 * getState, so each trace carries the state read while it is built.
 */
package com.zaltatro.android.userCenter.newest.tuhao;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class TuHaoTrace {

    /**
     * Writes the same value to both SettingPreferences and UserPrefs.
     */
    public static void setState(int state) {
        SettingPreferences.getInstance().setTuhaoValue(state);
        UserPrefs.setAuthRetryCount(state);
    }

    /**
     * Returns -1 without a valid user. Otherwise it reads the UserPrefs copy; if that is -1 it
     * falls back to the SettingPreferences value and records it in CommonStats under 10117, e.g.
     * UserPrefs -1 and settings 2 returns 2.
     */
    public static int getState() {
        if (!UserPrefs.hasValidUser()) {
            return -1;
        }
        int value = UserPrefs.getAuthRetryCount();
        if (value == -1) {
            value = SettingPreferences.getInstance().getTuhaoValue();
            CommonStats.getInstance().setValue(10117, value);
        }
        return value;
    }

    public static TraceBuilder newTrace(EasyTraceEvent trace) {
        return new TraceBuilder(trace);
    }

    public static class TraceBuilder {

        private EasyTraceTask task;

        public TraceBuilder(EasyTraceEvent event) {
            task = new EasyTraceTask(KGCommonApplication.getContext(), event);
        }

        /**
         * svar1 marks whether the current user owns the page; svar2 holds the owner id.
         */
        public TraceBuilder setOwnerState(long ownerId) {
            if (UserPrefs.getValidUserId() == ownerId) {
                task.setSvar1("主态");
            } else {
                task.setSvar1("客态");
            }
            task.setSvar2(String.valueOf(ownerId));
            return this;
        }

        public TraceBuilder setPosition(int position) {
            // Stores "state,position": state 1 and position 4 give "1,4", and without a logged-in
            // user "-1,4".
            task.setAbsSvar3(TuHaoTrace.getState() + "," + position);
            return this;
        }

        /**
         * Overwrites the value set by setOwnerState when called after it; the last call wins.
         */
        public TraceBuilder setSvar1(String text) {
            task.setSvar1(text);
            return this;
        }

        public TraceBuilder setIvar1(String text) {
            task.setIvar1(text);
            return this;
        }

        public TraceBuilder setIvar2(String text) {
            task.setIvarr2(text);
            return this;
        }

        public TraceBuilder setFo(String fo) {
            task.setFo(fo);
            return this;
        }

        /** The entry the panel was opened from. */
        public TraceBuilder setSource(String source) {
            task.setSource(source);
            return this;
        }

        public void report() {
            StatisticsReporter.report(task);
        }
    }
}
