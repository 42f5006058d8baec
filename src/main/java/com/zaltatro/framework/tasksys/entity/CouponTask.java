package com.zaltatro.framework.tasksys.entity;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupon tasks that the task system answers: a status and error code, and the data with the
 * list of tasks, each with the metrics that complete it.
 */
public class CouponTask {
    private int status;
    private int errorCode;
    private int totalCount;
    private CouponTaskData data;

    /** One metric of a task: its name, type, value and the type's extra data (of type T). */
    public static class Metrics<T> {
        private String metricsName;
        private int metricsType;
        private int metricsValue;
        private T metricsExtend;
        private JSONArray metricsJsonArray;

        public String getMetricsName() {
            return metricsName;
        }

        public void setMetricsName(String metricsName) {
            this.metricsName = metricsName;
        }

        public int getMetricsType() {
            return metricsType;
        }

        public void setMetricsType(int metricsType) {
            this.metricsType = metricsType;
        }

        public int getMetricsValue() {
            return metricsValue;
        }

        public void setMetricsValue(int metricsValue) {
            this.metricsValue = metricsValue;
        }

        /** what MetricsParser made of the type's extra data; null for none */
        public T getMetricsExtend() {
            return metricsExtend;
        }

        public void setMetricsExtend(T metricsExtend) {
            this.metricsExtend = metricsExtend;
        }

        public JSONArray getMetricsJsonArray() {
            return metricsJsonArray;
        }

        public void setMetricsJsonArray(JSONArray metricsJsonArray) {
            this.metricsJsonArray = metricsJsonArray;
        }
    }

    /** One task. */
    public static class SimpleTask {
        private int taskId;
        private String taskName;
        private int taskType;
        private String taskAction;
        private String taskIcon;
        private String taskDesc;
        private String buttonName;
        private String jumpType;
        private String startTime;
        private String endTime;
        private int status;
        private int seriesType;
        private int completeLimit;
        private int totalLimit;
        private int awardGoods;
        private int awardQuota;
        private int ticketType;
        private int ticketQuota;
        private int position;
        private List<Metrics> metrics = new ArrayList<Metrics>();

        public int getTaskId() {
            return taskId;
        }

        public void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }

        public int getTaskType() {
            return taskType;
        }

        /** the type as the server writes it; 0 when it is no number */
        public void setTaskType(String taskType) {
            try {
                this.taskType = Integer.parseInt(taskType);
            } catch (NumberFormatException e) {
                this.taskType = 0;
            }
        }

        public void setTaskAction(String taskAction) {
            this.taskAction = taskAction;
        }

        public void setTaskIcon(String taskIcon) {
            this.taskIcon = taskIcon;
        }

        public void setTaskDesc(String taskDesc) {
            this.taskDesc = taskDesc;
        }

        public void setButtonName(String buttonName) {
            this.buttonName = buttonName;
        }

        public void setJumpType(String jumpType) {
            this.jumpType = jumpType;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getSeriesType() {
            return seriesType;
        }

        public void setSeriesType(int seriesType) {
            this.seriesType = seriesType;
        }

        public void setCompleteLimit(int completeLimit) {
            this.completeLimit = completeLimit;
        }

        public void setTotalLimit(int totalLimit) {
            this.totalLimit = totalLimit;
        }

        public void setAwardGoods(int awardGoods) {
            this.awardGoods = awardGoods;
        }

        public void setAwardQuota(int awardQuota) {
            this.awardQuota = awardQuota;
        }

        public void setTicketType(int ticketType) {
            this.ticketType = ticketType;
        }

        public void setTicketQuota(int ticketQuota) {
            this.ticketQuota = ticketQuota;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public List<Metrics> getMetrics() {
            return metrics;
        }

        public void setMetrics(List<Metrics> metrics) {
            this.metrics = metrics;
        }
    }

    /** The answer's data: the tasks and how many may be done a day. */
    public static class CouponTaskData {
        private List<SimpleTask> list;
        private int limitPerDay;

        public List<SimpleTask> getTasks() {
            return list;
        }

        public List<SimpleTask> getTaskList() {
            return list;
        }

        public void setList(List<SimpleTask> list) {
            this.list = list;
        }

        public int getLimitPerDay() {
            return limitPerDay;
        }

        public void setLimitPerDay(int limitPerDay) {
            this.limitPerDay = limitPerDay;
        }
    }

    public CouponTaskData getData() {
        return data;
    }

    public void setData(CouponTaskData data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /** status 1 is success */
    public boolean isSuc() {
        return status == 1;
    }

    /** no tasks */
    public boolean isEmpty() {
        return data == null || data.list == null || data.list.isEmpty();
    }
}
