/*
 * Plain mutable record for one task's details: name, description, label, status, progress and
 * count, each with a setter and, except for description, a getter. Numeric fields start at 0 and
 * strings at null until set.
 */
package com.zaltatro.framework.tasksys.entity;

public class TaskInfo {
    private String name;
    private String description;
    private int status;
    private int progress;
    private String label;
    private int count;


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
