/*
 * A singleton created when the class loads, mapping the ids "1", "2" and "3" to the bi, apm and
 * crash collector configs. getTask returns null for any id that isn't registered.
 */
package com.zaltatro.datacollect.base;

import java.util.HashMap;

public class TaskRegistry {

    private static volatile TaskRegistry instance = new TaskRegistry();

    TaskRegistry() {
        // The tasks field initializer has already run by the time this is called, so the map is
        // non-null here.
        registerTasks();
    }

    public static TaskRegistry getInstance() {
        return instance;
    }

    public CollectorConfig getTask(String id) {
        return tasks.get(id);
    }

    HashMap<String, CollectorConfig> tasks = new HashMap<String, CollectorConfig>();

    public HashMap<String, CollectorConfig> getTasks() {
        // This returns the same HashMap instance, so a caller's changes affect every later getTask
        // lookup.
        return tasks;
    }

    void registerTasks() {
        CollectorConfig biConfig = new CollectorConfig("1",
                new com.zaltatro.datacollect.bi.BiRecordFactory(),
                new com.zaltatro.datacollect.bi.BiAggregator(),
                new com.zaltatro.datacollect.bi.BiFilter(), true, false);
        tasks.put("1", biConfig);

        CollectorConfig apmConfig = new CollectorConfig("2",
                new com.zaltatro.datacollect.apm.ApmRecordFactory(),
                new com.zaltatro.datacollect.apm.ApmAggregator(),
                new com.zaltatro.datacollect.apm.ApmFilter(), false, false);
        // Only the apm config starts with sent set to true, and it is also the only one that is
        // not reportable.
        apmConfig.setSent(true);
        tasks.put("2", apmConfig);

        CollectorConfig crashConfig = new CollectorConfig("3",
                new com.zaltatro.datacollect.crash.CrashRecordFactory(),
                new com.zaltatro.datacollect.crash.CrashAggregator(),
                new com.zaltatro.datacollect.crash.CrashFilter(), true, true);
        tasks.put("3", crashConfig);
    }
}
