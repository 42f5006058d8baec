package com.zaltatro.framework.tasksys.entity;

/**
 * One condition of a metric's group: the value to match and the rule (algo) that compares it with
 * the reported value; "accumulate" marks the reported value as the progress to add.
 */
public class ConditionItem {
    private final String matchValue;
    private final String algo;

    public ConditionItem(String matchValue, String algo) {
        this.matchValue = matchValue;
        this.algo = algo;
    }

    public String getMatchValue() {
        return matchValue;
    }

    public String getAlgo() {
        return algo;
    }
}
