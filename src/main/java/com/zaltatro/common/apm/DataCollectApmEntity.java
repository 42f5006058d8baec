package com.zaltatro.common.apm;

import com.zaltatro.datacollect.apm.ApmData;

/**
 * One finished APM record, built by its caller and handed to the data collect queue as it is
 * (ApmReporter2.report), without a measurement under way.
 */
public class DataCollectApmEntity extends ApmData {

    public DataCollectApmEntity(String type) {
        super(type);
    }

    public DataCollectApmEntity(ApmDataEnum dataEnum) {
        super(dataEnum.getKey());
    }
}
