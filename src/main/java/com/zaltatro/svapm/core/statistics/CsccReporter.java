/*
 * Null-safe entry point that hands a cscc entity to the shared CsccManager; the flag picks
 * immediate flush or scheduled sending.
 */
package com.zaltatro.svapm.core.statistics;

import com.zaltatro.svapm.core.statistics.cscc.entity.CsccEntity;

public class CsccReporter {

    /**
     * 发送cscc数据到服务器
     * @param cc cscc数据
     * @param ignoreTYpe true:立即发送，false：按照策略发送
     */
    public static void report(CsccEntity cc, boolean ignoreTYpe) {
        if(cc!=null){
            CsccManager manager = CsccManager.getInstance();
            manager.enqueue(cc, ignoreTYpe);
        }
    }

}
