/*
 * Reports one enter measurement on APM_FX_KAN_ENTER through ApmReporter2, guarded by three flags.
 * enabled gates both reportStart and reportEnter. started lets reportStart record its time point
 * once. reportEnter sets reported, which turns both methods into no-ops from then on. reportEnd
 * works separately: it writes to the enum that the passed ApmParams carries, checks none of the
 * flags, and can run any number of times.
 */
package com.zaltatro.fanxing.stat;

import android.text.TextUtils;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.fanxing.util.FsStatUtil;

public class KanEnterApmReporter {
    private ApmDataEnum dataEnum;
    private static volatile KanEnterApmReporter instance;
    //true 代表已上报，后续不再进来
    private boolean reported;
    //true 代表已经开始，正在计时
    private boolean started;

    private boolean enabled = true;

    private KanEnterApmReporter() {
        dataEnum = ApmDataEnum.APM_FX_KAN_ENTER;
    }

    /**
     * This uses double-checked locking. The volatile field makes the instance built inside the
     * lock visible to threads that skip the lock.
     */
    public static KanEnterApmReporter getInstance() {
        if (null == instance) {
            synchronized (KanEnterApmReporter.class) {
                if (null == instance) {
                    instance = new KanEnterApmReporter();
                }
            }
        }
        return instance;
    }

    public void reportStart() {
        // Only the first call while enabled and before any reportEnter records the time point.
        if (!enabled || reported || started) return;
        started = true;
        ApmReporter2.getInstance().recordTimePoint(dataEnum, -2L);
    }

    public void reportEnter(ApmParams apmParams) {
        if (!enabled || reported) return;

        if (!TextUtils.isEmpty(apmParams.getState())) {
            // A state of "1" gives para "1". Any other non-empty state, such as "2", gives "0". An
            // empty or null state writes no para.
            String para = TextUtils.equals("1", apmParams.getState()) ? "1" : "0";
            ApmReporter2.getInstance().putString(dataEnum, "para", para);
        }

        // Failure details go in before the flag and the closing recordDuration(-2L). A success
        // adds none of te, position or fs.
        if (!apmParams.isSuccess()) {
            ApmReporter2.getInstance().putString(dataEnum, "te", apmParams.getTe());
            ApmReporter2.getInstance().putString(dataEnum, "position", apmParams.getPosition());
            ApmReporter2.getInstance().putString(dataEnum, "fs", apmParams.getFs());
        }
        ApmReporter2.getInstance().putFlag(dataEnum, apmParams.isSuccess());
        ApmReporter2.getInstance().recordDuration(dataEnum, -2L);

        // This is set only after recording, so the first reportEnter always records in full. Later
        // calls return at once.
        reported = true;
    }

    /**
     * This method is synchronized, but reportStart and reportEnter are not.
     */
    public synchronized void reportEnd(ApmParams apmParams, long time, long value) {

        ApmDataEnum apmDataEnum = apmParams.getDataEnum();
        // time is passed both as the time point and as the count.
        ApmReporter2.getInstance().recordTimePoint(apmDataEnum, time);

        ApmReporter2.getInstance().recordCount(apmDataEnum, time);

        if (apmParams.hasStateFlag()) {
            ApmReporter2.getInstance().putString(apmDataEnum, "state_1", "5");
        }

        if (!apmParams.isSuccess()) {
            // On failure, fs is also reported through FsStatUtil before the te, position and fs
            // fields are added.
            FsStatUtil.report(apmParams.getFs());
            ApmReporter2.getInstance().putString(apmDataEnum, "te", apmParams.getTe());
            ApmReporter2.getInstance().putString(apmDataEnum, "position", apmParams.getPosition());
            ApmReporter2.getInstance().putString(apmDataEnum, "fs", String.valueOf(apmParams.getFs()));
        }

        // para is written whether or not it is empty, unlike state_2, para1 and para2 below.
        ApmReporter2.getInstance().putString(apmDataEnum, "para", apmParams.getPara());

        if (!TextUtils.isEmpty(apmParams.getState())) {
            ApmReporter2.getInstance().putString(apmDataEnum, "state_2", String.valueOf(apmParams.getState()));
        }

        if (!TextUtils.isEmpty(apmParams.getPara1())) {
            ApmReporter2.getInstance().putString(apmDataEnum, "para1", apmParams.getPara1());
        }

        if (!TextUtils.isEmpty(apmParams.getPara2())) {
            ApmReporter2.getInstance().putString(apmDataEnum, "para2", apmParams.getPara2());
        }

        //不管是否成功都存在
        ApmReporter2.getInstance().putFlag(apmDataEnum, apmParams.isSuccess());

        //最后数据上报
        ApmReporter2.getInstance().recordValue(apmDataEnum, value);
    }

    public boolean isReported() {
        return this.reported;
    }

    /**
     * Turning this off makes reportStart and reportEnter no-ops but leaves reportEnd working. It
     * does not reset reported or started.
     */
    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }
}
