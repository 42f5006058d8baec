package com.zaltatro.common.business.unicom;

/**
 * Keeps a SIM record's flow amounts in step with the clock: a new day starts the day's used flow
 * at zero, a new month the month's.
 */
public class UnicomFlowManager {

    private static final UnicomFlowManager instance = new UnicomFlowManager();

    public static UnicomFlowManager getInstance() {
        return instance;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** Starts the used amounts over when now lies in another day or month than the record. */
    public void refreshFlow(long now, SimFlowInfo sim) {
        if (!SimFlowInfo.dayDateOf(now).equals(sim.getDayDate())) {
            sim.setUsedDayFlow(0);
        }
        if (!SimFlowInfo.monthDateOf(now).equals(sim.getMonthDate())) {
            sim.setUsedMonthFlow(0);
        }
    }

    /** Clears the record's flow amounts (no free flow to count). */
    public void resetFlow(SimFlowInfo sim) {
        sim.setDayFlow(0);
        sim.setMonthFlow(0);
        sim.setUsedDayFlow(0);
        sim.setUsedMonthFlow(0);
    }
}
