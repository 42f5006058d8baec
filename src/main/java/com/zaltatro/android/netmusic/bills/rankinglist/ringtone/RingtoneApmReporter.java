/*
 * Wraps the shared APM reporter for one fixed metric key. reportStart opens the event. Then either
 * reportRecord closes it with state "0" plus detail fields, or reportEnd closes it with state "1".
 * buildRecord packs the detail values into an ApmRecord for reportRecord.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.ringtone;

import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.apm.data.record.ApmRecord;

public class RingtoneApmReporter {
    /**
     * 开始打点
     */
    public static void reportStart(){
        ApmReporter.getInstance().start("42294");
    }

    public static void reportRecord(ApmRecord record){
        String value="";
        if(record!=null){
            ApmReporter.getInstance().addParam("42294","te",record.getTe());
            ApmReporter.getInstance().addParam("42294","fs",record.getFs());
            // The position is sent with a leading zero: a record built with position 3 holds "3"
            // and is sent as "03".
            ApmReporter.getInstance().addParam("42294","position","0"+record.getPosition());
            // A null para is sent as an empty string, so the parameter is always present.
            if(record.getPara()!=null){//是否有携带数据
                value = record.getPara();
            }
            ApmReporter.getInstance().addParam("42294","para",value);
        }else{//异常处理
            // Without a record, fixed fallback values fill the same three fields, so the event
            // still closes with state "0".
            ApmReporter.getInstance().addParam("42294","te","E2");
            ApmReporter.getInstance().addParam("42294","fs","0");
            ApmReporter.getInstance().addParam("42294","position","04");
        }
        ApmReporter.getInstance().addParam("42294","state","0");
        ApmReporter.getInstance().end("42294");
    }

    public static void reportEnd(){
        ApmReporter.getInstance().addParam("42294","state","1");
        ApmReporter.getInstance().end("42294");
    }

    public static ApmRecord buildRecord(String te,String fs,int position,String para){
        ApmRecord record = new ApmRecord();
        record.setTe(te);
        record.setFs(fs);
        // Stored as plain decimal text; reportRecord adds the leading zero when sending.
        record.setPosition(String.valueOf(position));
        record.setPara(para);
        return record;
    }
}
